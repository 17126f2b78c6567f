/*
 * Stand-in for the SuperSaiyanScrollView library (no registry serves it): the size of the section
 * overlay, as its text size in sp.
 */
package com.talneria.supersaiyan;

public enum OverlaySizeScheme {
	Small(24), Normal(32), Large(44);

	public final int textSize;

	OverlaySizeScheme(int textSize) {
		this.textSize = textSize;
	}
}
