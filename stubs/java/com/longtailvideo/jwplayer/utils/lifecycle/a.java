// Stand-in for the lifecycle event enum com.longtailvideo.jwplayer.utils.lifecycle.a of the JW Player
// Android SDK (not served by any registry): only the constant that com.longtailvideo.jwplayer.vast.a.a names.
package com.longtailvideo.jwplayer.utils.lifecycle;

public enum a {
	ON_DESTROY
}
