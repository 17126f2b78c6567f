/*
 * Root of the text tree: paragraphs hold sentences, and sentences hold words.
 */
package com.quavevik.ccmodel;

import java.util.ArrayList;

public class Subtitle {
	
	public ArrayList<Paragraph> paragraphs;
		
	public Subtitle(){
		paragraphs = new ArrayList<Paragraph>();
	}
}
