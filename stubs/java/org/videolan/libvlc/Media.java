/*
 * Stand-in for libVLC (a native player no registry serves): a media by its location.
 */
package org.videolan.libvlc;

public class Media {
	final String location;

	public Media(LibVLC libVLC, String location) {
		this.location = location;
	}
}
