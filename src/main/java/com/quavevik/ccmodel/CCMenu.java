/*
 * Lists the app's screens and menus, each tied to an integer code. createCCMenu turns a stored or
 * passed code back into a constant, and toValue gives the code out again. toString prints some
 * constants to standard output as a side effect and returns the constant's name.
 */
package com.quavevik.ccmodel;

public enum CCMenu {
	// 자료구분
	CORELIBRARY(100), // 교과가이드 라이브러리 
	INTENSIVELIBRARY(101), // 리딩스킬 라이브러리   
	EXTENSIVELIBRARY(102), // 원서읽기(다독) 라이브러리 
	MYLIBRARY(103),  // 내 라이브러리
	FILE_DOWNLOAD(105), // 파일 다운로드
	FREELIBRARY(106), //자유게시판
	FILE_SOUND(107), // 파일 사운드
	EXTENSIVELIBRARYLIST(108), // 다독 리스트용
	
	VOCABULARY(90), // 단어
	WEB_VIEW(91), // 웹뷰
	INTRODUCE_KANGAROO(92), // 캥거루 소개 or 컨텐츠 소개 
	LOGIN(93), //로그인
	SETTING(94), //설정
	LOGINSETTING(95), //로그인설정
	VIDEOSETTING(96), //비디오설정
	OPERATIONGUIDE(97), //사용방법
	VERSIONINFO(98), // 버전정보
	NOTICE(99),

	LISTENING_RESULT(10), // 리스닝 결과창
	/**
	 * Declaration order is not code order: READING (15) comes before LISTENING (11), so ordinal()
	 * and compareTo follow this order, not the codes.
	 */
	READING(15), // 리딩
	LISTENING(11), // 리스닝
	UNSCRAMBLE(12), // 언스크램블
	DICTATION(13), // 딕테이션
	RESULT(14), // 결과창
	INTEREST(16), // 좋아요
	
	SHADOWING_RESULT(20), // 쉐도잉 결과창
	SHADOWING(21), // 쉐도잉
	SENTENCE(22), // 문제은행
	HEARING(23), //듣기쉐도잉
	

	// 로그인
	AGREEMENT(30),
	REGISTER(31),
	FINDID(32),
	FINDPW(33),
	MYPAGE(34),
	FINDPWSAVE(35),
	INFORCHANGE(36),
	
	// 결재
	PAYMENT(40),
	PAYMENTLIST(41);

	/**
	 * The code given in the constructor; nothing changes it afterwards.
	 */
	private int value;

	CCMenu(int value) {
		this.value = value;
	}

	/**
	 * Maps a code to its constant with an explicit switch that has one case per constant, so
	 * toValue followed by createCCMenu gives back the same constant. Any other code, such as 0 or
	 * 104, falls through to the CORELIBRARY default, the same result as 100. A new constant needs
	 * its own case here, or its code will come back as CORELIBRARY.
	 */
	public static CCMenu createCCMenu(int value) {
		// 알 수 없는 값은 CORELIBRARY
		CCMenu ccmenu = CORELIBRARY;
		switch (value) {
		case 10:
			ccmenu = LISTENING_RESULT;
			break;
		case 11:
			ccmenu = LISTENING;
			break;
		case 12:
			ccmenu = UNSCRAMBLE;
			break;
		case 13:
			ccmenu = DICTATION;
			break;
		case 14:
			ccmenu = RESULT;
			break;
		case 15:
			ccmenu = READING;	
			break;	
		case 16:
			ccmenu = INTEREST;	
			break;	
		case 20:
			ccmenu = SHADOWING_RESULT;
			break;
		case 21:
			ccmenu = SHADOWING;
			break;
		case 22:
			ccmenu = SENTENCE;
			break;
        case 23:
			ccmenu = HEARING;
			break;        
		case 30:
			ccmenu = AGREEMENT;
			break;
		case 31:
			ccmenu = REGISTER;
			break;
		case 32:
			ccmenu = FINDID;
			break;
		case 33:
			ccmenu = FINDPW;
			break;
		case 34:
			ccmenu = MYPAGE;
			break;
		case 35:
			ccmenu = FINDPWSAVE;
			break;
		case 36:
			ccmenu = INFORCHANGE;
			break;
		case 40:
			ccmenu = PAYMENT;
			break;		
		case 41:
			ccmenu = PAYMENTLIST;
			break;
		case 90:
			ccmenu = VOCABULARY;
			break;
		case 91:
			ccmenu = WEB_VIEW;
			break;
		case 92:
			ccmenu = INTRODUCE_KANGAROO;
			break;
		case 93:
			ccmenu = LOGIN;
			break;
		case 94:
			ccmenu = SETTING;
			break;
		case 95:
			ccmenu = LOGINSETTING;
			break;
		case 96:
			ccmenu = VIDEOSETTING;
			break;
		case 97:
			ccmenu = OPERATIONGUIDE;
			break;
		case 98:
			ccmenu = VERSIONINFO;
			break;
		case 99:
			ccmenu = NOTICE;
			break;	
		case 100:
			ccmenu = CORELIBRARY;
			break;
		case 101:
			ccmenu = INTENSIVELIBRARY;
			break;
		case 102:
			ccmenu = EXTENSIVELIBRARY;
			break;	
		case 103:
			ccmenu = MYLIBRARY;
			break;	
		case 105:
			ccmenu = FILE_DOWNLOAD;
			break;	
		case 106:
			ccmenu = FREELIBRARY;
			break;	
		case 107:
			ccmenu = FILE_SOUND;
			break;	
		case 108:
			ccmenu = EXTENSIVELIBRARYLIST;
			break;
		}
		return ccmenu;
	}

	/**
	 * Each call prints "NAME:code" for the library, vocabulary, web view, introduce, listening,
	 * unscramble, dictation and shadowing constants, so string concatenation and logging print
	 * too. SENTENCE prints under the label SPEAKINGSENTENCE. Every constant then gets its plain
	 * name from Enum.toString, e.g. "SENTENCE".
	 */
	@Override
	public String toString() {
		switch (this) {
		case CORELIBRARY:
			System.out.println("CORELIBRARY:" + value);
			break;
		case INTENSIVELIBRARY:
			System.out.println("INTENSIVELIBRARY:" + value);
			break;
		case EXTENSIVELIBRARY:
			System.out.println("EXTENSIVELIBRARY:" + value);
			break;
		case MYLIBRARY:
			System.out.println("MYLIBRARY:" + value);
			break;
		case FREELIBRARY:
			System.out.println("FREELIBRARY:" + value);
			break;
		case VOCABULARY:
			System.out.println("VOCABULARY:" + value);
			break;
		case WEB_VIEW:
			System.out.println("WEB_VIEW:" + value);
			break;
		case INTRODUCE_KANGAROO:
			System.out.println("INTRODUCE_KANGAROO:" + value);
			break;
		case LISTENING_RESULT:
			System.out.println("LISTENING_RESULT:" + value);
			break;
		case LISTENING:
			System.out.println("LISTENING:" + value);
			break;
		case UNSCRAMBLE:
			System.out.println("UNSCRAMBLE:" + value);
			break;
		case DICTATION:
			System.out.println("DICTATION:" + value);
			break;
		case SHADOWING_RESULT:
			System.out.println("SHADOWING_RESULT:" + value);
			break;
		case SHADOWING:
			System.out.println("SHADOWING:" + value);
			break;
		case SENTENCE:
			System.out.println("SPEAKINGSENTENCE:" + value);
			break;
		}

		return super.toString();
	}

	/**
	 * Gives the number that createCCMenu accepts, e.g. SHADOWING gives 21.
	 */
	public int toValue(){
		return this.value;
	}
}
