/*
 * Stand-in for the SuperSaiyanScrollView library (no registry serves it): the section of an item.
 */
package com.talneria.supersaiyan;

public interface Sectionizer<T> {
	CharSequence toSection(T input);
}
