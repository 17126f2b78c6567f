/*
 * Holds one sentence's strings, timing and numbering fields, and a word list that starts empty.
 * Its numbers start at zero and isEnd starts false.
 */
package com.quavevik.ccmodel;

import java.util.ArrayList;

public class Sentence {
	public String sent;
	public String sent_kr;
	public String word_info;
	public long sync_start;
	public long sync_end;
	public long sync;
	public ArrayList<Word> words;
	public String title;
	public String wordsCheck;
	public int id;
	public int num;
	public int select_num;
	public int select_sentence_length;
	public int page_num;
	public boolean isEnd = false; //쉐도잉(리딩) 결과창

	public Sentence() {
		words = new ArrayList<Word>();
	}
}
