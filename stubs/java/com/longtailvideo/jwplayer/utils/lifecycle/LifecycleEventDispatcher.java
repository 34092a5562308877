// Stand-in for com.longtailvideo.jwplayer.utils.lifecycle.LifecycleEventDispatcher of the JW Player
// Android SDK (not served by any registry): only the members that com.longtailvideo.jwplayer.vast.a.a calls,
// plus dispatch to deliver an event.
package com.longtailvideo.jwplayer.utils.lifecycle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class LifecycleEventDispatcher {

	private final Map<a, List<c>> listeners = new EnumMap<>(a.class);

	/** Registers listener for event. */
	public void a(a event, c listener) {
		List<c> list = listeners.get(event);
		if (list == null) {
			list = new ArrayList<>();
			listeners.put(event, list);
		}
		list.add(listener);
	}

	/** Calls every listener registered for event. */
	public void dispatch(a event) {
		List<c> list = listeners.get(event);
		if (list != null) {
			for (c listener : new ArrayList<>(list))
				listener.a();
		}
	}
}
