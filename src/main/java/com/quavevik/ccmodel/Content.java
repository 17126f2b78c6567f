/*
 * Holds one library content item. The constructor fills it from the string fields of a listing
 * record, and setters set download, sound, bookmark and library-type state later. Fields the
 * constructor does not touch keep their defaults: "none" for most strings, 0 for numbers and false
 * for flags. toString joins a few identifying and state fields with "/".
 */
package com.quavevik.ccmodel;

public class Content {
	private int code; //관리번호
	/**
	 * These "none" defaults stay only for fields the constructor does not assign. Assigned fields
	 * take whatever is passed, including null.
	 */
	private String title = "none";
	private String grl = "";
	private String imgCount = ""; //총 페이지, 이미지 갯수
	private String level = "none";
	/**
	 * The constructor never sets this, so it stays 0 until setGenreCode is called.
	 */
	private int genreCode; 
	private String genre = "none";
	private String thumbnail = "none";
	private String coreEum = "none"; //핵심단어리스트
	private String mp3 = "none";
	private String mov = "none";
	private int starGrade; //별점
	private String subject = "none";
	private String regDate = "none"; //등록일
	private String lexile = "none"; //렉사일
	
	/**
	 * Stays 0 until setContentSize is called.
	 */
	private int contentSize;
	private boolean downloaded = false;
	private boolean soundfile = false;
	/**
	 * The default state marker, replaced only through setDown.
	 */
	private String down = "downNo";
	private String downdate = "none";
	private String savedate = "none";
	private boolean bookmark = false;
	private String bookmarkdate = "none";
	
	/**
	 * Stays 0 until setLibraryType is called.
	 */
	private int libraryType = 0;

	/**
	 * Title comes from orig_subject and subject from parent_thema. Lexile comes from recxile, and
	 * mov from mp4. The level_nm and subject arguments are not stored in any field.
	 */
	public Content(String project_sn, String level_nm, String level, String star_avg_count, String img_path,
			String subject, String orig_subject, String grl, String recxile, String parent_thema, String genre,
			String mp3, String mp4, String reg_date, String imgCount, String coreEum) {

		// Integer.parseInt throws NumberFormatException for null, empty or non-integer text. Both
		// this line and the star value need whole numbers: "4.5" would fail.
		this.setCode(Integer.parseInt(project_sn));
		this.setTitle(orig_subject);
		this.setLevel(level);
		this.setGrl(grl);
		this.setGenre(genre);
		this.setStarGrade(Integer.parseInt(star_avg_count)); // 별점
		this.setSubject(parent_thema);
		// Prepends a fixed host to img_path, so the path is expected to begin with "/". For
		// example, "/a.jpg" becomes host + "/a.jpg", and a null path yields host + "null".
		this.setThumbnail("http://content.library.example" + img_path);
		this.setMp3(mp3);
		this.setMov(mp4);
		this.setLexile(recxile); // 렉사일지수
		this.setRegDate(reg_date);
		this.setImgCount(imgCount); //총 페이지 이미지 갯수
		this.setCoreEum(coreEum);  //핵심단어
	}
	
	/**
	 * With code 12, title "Cat", genre "Story", downloads left unset and default library type, the
	 * result is "12/Cat/Story/<thumbnail>/<regDate>/0/false".
	 */
	@Override
	public String toString() {
		String str = String.valueOf(getCode()) + "/"
				+ getTitle() + "/"
				+ getGenre() + "/"
				+ getThumbnail() + "/"
				+ getRegDate() + "/"
				+ getLibraryType() + "/"
				+ getDownloaded();
		return str;
	}
	
	// Getter/Setter
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getGrl() {
		return grl;
	}

	public void setGrl(String grl) {
		this.grl = grl;
	}
	
	public String getImgCount() {
		return imgCount;
	}

	public void setImgCount(String imgCount) {
		this.imgCount = imgCount;
	}
	
	public String getLevel() {
		return level;
	}


	public void setLevel(String level) {
		this.level = level;
	}

	
	/** 장르 코드 **/
	public int getGenreCode() {
		return genreCode;
	}

	public void setGenreCode(int genreCode) {
		this.genreCode = genreCode;
	}
	
	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	
	public String getCoreEum() {
		return coreEum;
	}

	public void setCoreEum(String coreEum) {
		this.coreEum = coreEum;
	}

	public String getMp3() {
		return mp3;
	}

	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	public String getMov() {
		return mov;
	}

	public void setMov(String mov) {
		this.mov = mov;
	}
	
	
	public int getStarGrade() {
		return starGrade;
	}

	public void setStarGrade(int starGrade) {
		this.starGrade = starGrade;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getLexile() {
		return lexile;
	}

	public void setLexile(String lexile) {
		this.lexile = lexile;
	}

	public int getContentSize() {
		return contentSize;
	}

	public void setContentSize(int size) {
		this.contentSize = size;
	}

	public boolean getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	
	/**
	 * Reads the soundfile field, which only setSound changes.
	 */
	public boolean getSound() {
		return soundfile;
	}

	public void setSound(boolean soundfile) {
		this.soundfile = soundfile;
	}
	
	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}
	
	public String getDownDate() {
		return downdate ;
	}

	public void setDownDate(String date) {
		this.downdate  = date;
	}
	
	public String getSaveDate() {
		return savedate ;
	}

	public void setSaveDate(String date) {
		this.savedate  = date;
	}

	public boolean getBookmark() {
		return bookmark;
	}

	public void setBookmark(boolean b) {
		this.bookmark = b;
	}
	
	public String getBookmarkDate() {
		return bookmarkdate ;
	}

	public void setBookmarkDate(String date) {
		this.bookmarkdate  = date;
	}
	
	public int getLibraryType() {
		return libraryType;
	}
	
	public void setLibraryType(int libraryType) {
		this.libraryType = libraryType;
	}

}
