// Stand-in for the lifecycle listener interface com.longtailvideo.jwplayer.utils.lifecycle.c of the JW Player
// Android SDK (not served by any registry): the one callback com.longtailvideo.jwplayer.vast.a.a implements.
package com.longtailvideo.jwplayer.utils.lifecycle;

public interface c {
	void a();
}
