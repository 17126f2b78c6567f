/*
 * Groups a book string with a list of marks, each a start–end span plus a description.
 */
package com.quavevik.ccmodel;

import java.util.ArrayList;

public class BookMark {
	public ArrayList<Mark> markings;
	public String book;
	
	public BookMark() {
		markings = new ArrayList<Mark>();
	}

	private class Mark {
		public int start;
		public int end;
		public String discription;
	}
}
