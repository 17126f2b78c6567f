/*
 * Holds one word, a user answer string and two flags starting false.
 */
package com.quavevik.ccmodel;

public class Word {
	public String word;
	public String userAnser;
	public boolean unscramble = false;
	public boolean dictation = false;
}
