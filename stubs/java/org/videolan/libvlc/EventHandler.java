/*
 * Stand-in for libVLC (a native player no registry serves): hands player events to the handlers
 * added, as a message whose data holds the event under "event".
 */
package org.videolan.libvlc;

import java.util.ArrayList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class EventHandler {
	public static final int MediaPlayerEndReached = 0x109;

	private static final EventHandler instance = new EventHandler();
	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	public static EventHandler getInstance() {
		return instance;
	}

	public void addHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	void callback(int event) {
		for (Handler h : new ArrayList<Handler>(handlers)) {
			Message msg = Message.obtain(h);
			Bundle b = new Bundle();
			b.putInt("event", event);
			msg.setData(b);
			h.sendMessage(msg);
		}
	}
}
