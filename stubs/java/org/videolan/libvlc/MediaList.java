/*
 * Stand-in for libVLC (a native player no registry serves): the media that playIndex picks from.
 */
package org.videolan.libvlc;

import java.util.ArrayList;

public class MediaList {
	final ArrayList<Media> media = new ArrayList<Media>();

	public void clear() {
		media.clear();
	}

	/**
	 * noVideo is ignored here; libVLC plays such media without video.
	 */
	public void add(Media m, boolean noVideo) {
		media.add(m);
	}
}
