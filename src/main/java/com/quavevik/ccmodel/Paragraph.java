/*
 * Holds an ordered, initially empty list of sentences for one paragraph.
 */
package com.quavevik.ccmodel;

import java.util.ArrayList;

public class Paragraph {
	public ArrayList<Sentence> sentences;

	public Paragraph() {
		sentences = new ArrayList<Sentence>();
	}
}
