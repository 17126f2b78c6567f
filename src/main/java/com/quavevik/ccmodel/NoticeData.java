/*
 * Holds one notice's title, body text and registration date, plus a select flag starting false.
 */
package com.quavevik.ccmodel;

public class NoticeData {
	public String title;
	public String substance;
	public String regDate;
	public boolean select;
	
	public NoticeData(String title, String substance, String regDate) {
		select = false;
		this.title = title;
		this.substance = substance;
		this.regDate = regDate;
	}
}
