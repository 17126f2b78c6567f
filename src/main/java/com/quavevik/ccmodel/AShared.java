package com.quavevik.ccmodel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.StatFs;
import android.util.Log;
import android.widget.TextView;

import com.quavevik.component.DRMAsyncTask;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.fragments.MenuFragment;
import com.quavevik.util.JSONParser;
import com.quavevik.util.StringUtils;

/**
 * AShared : the state the screens share: the preferences, the book lists, the sentences of the
 * book being studied, the member's data from the server and the book's folder.
 *
 */
public class AShared {
	private static final AShared instance = new AShared();

	public static AShared getInstance() {
		return instance;
	}

	public String ApplicationKey = "Highlights";

	private SharedPreferences pref;
	private BaseActivity baseActivity;
	private MenuFragment menuFragment;
	private JSONParser jsonParser;
	private float density;

	public int screenWidth;
	public int width;
	public int height;
	public boolean clickable = true;
	public String extensiveMenu = "basic";
	private boolean softKeyboard = false;
	public int softKeyboardHeight;
	public int thumbnailDelayTime = 100;
	private int subtitleFontSize = 20;

	// book lists
	public ArrayList<Content> contents = new ArrayList<Content>();
	public ArrayList<ArrayList<Content>> levelArray = new ArrayList<ArrayList<Content>>();
	public ArrayList<Content> myContents = new ArrayList<Content>();
	public ArrayList<Content> intensiveContents = new ArrayList<Content>();
	public ArrayList<Content> extensiveContents = new ArrayList<Content>();
	public ArrayList<Content> freeContents = new ArrayList<Content>();
	public ArrayList<Content> downContents = new ArrayList<Content>();
	public ArrayList<Content> recodingContents = new ArrayList<Content>();
	private int level = 0;
	private Content content;

	// server data
	public HashMap<String, String> myPage = new HashMap<String, String>();
	public ArrayList<NoticeData> noticeList = new ArrayList<NoticeData>();
	private ArrayList<HashMap<String, String>> paymentList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> cashList = new ArrayList<HashMap<String, String>>();
	public String paymentListSuccess = "";
	private ArrayList<HashMap<String, String>> extensiveList = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> interestList = new ArrayList<String>();
	public String coinCnt = "0";
	public String cType = "";
	public String modifyLevel = "";
	public String changeId = "";

	// sentences and study progress
	private ArrayList<Sentence> sentList = new ArrayList<Sentence>();
	private Subtitle subtitle = new Subtitle();
	private ArrayList<Sentence> sentCheckList = new ArrayList<Sentence>();
	private ArrayList<Sentence> readCheckList = new ArrayList<Sentence>();
	private HashMap<String, String> sentResultList = new HashMap<String, String>();
	private int dictationTotal;
	private int dictationPoint;
	private int sentencePoint;
	private String saveGrade = "0";
	private String savePassCnt = "0";
	private String saveCompSentence = "0";
	private String saveSentence = "0";
	private String saveStep = "0";
	private ArrayList<HashMap<String, String>> hearingList = new ArrayList<HashMap<String, String>>();
	private String soundName = "";

	// the book's folder
	private String fileDir = "";
	public String mp3Exist = ".mp3";
	public int reCnt = 0;

	private AShared() {
	}

	public SharedPreferences getPref() {
		return pref;
	}

	public void setPref(SharedPreferences pref) {
		this.pref = pref;
	}

	public SharedPreferences.Editor getEditor() {
		return pref.edit();
	}

	public BaseActivity getBaseActivity() {
		return baseActivity;
	}

	public void setBaseActivity(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	public MenuFragment getMenuFragment() {
		return menuFragment;
	}

	public void setMenuFragment(MenuFragment menuFragment) {
		this.menuFragment = menuFragment;
	}

	public JSONParser getJSONParser() {
		if (jsonParser == null) {
			jsonParser = new JSONParser();
		}
		return jsonParser;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public boolean getSoftKeyboard() {
		return softKeyboard;
	}

	public void setSoftKeyboard(boolean softKeyboard) {
		this.softKeyboard = softKeyboard;
	}

	public int getSubtitleFontSize() {
		return subtitleFontSize;
	}

	public void setSubtitleFontSize(int subtitleFontSize) {
		this.subtitleFontSize = subtitleFontSize;
	}

	/**
	 * The action bar's title in the app's font.
	 */
	public void setNavitationTitleTypeface() {
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView title = (TextView) baseActivity.findViewById(titleId);
		if (title != null) {
			title.setTypeface(Typeface.createFromAsset(baseActivity.getAssets(), "fonts/NanumBarunGothic.ttf"));
		}
	}

	// ---------------------------------------------------------------- book lists

	/**
	 * Parses the book list of a server answer, {"bookList":[...]}, into target, which is emptied
	 * first. The core list also fills levelArray: slot 0 holds every book of the list, slots 1 to
	 * 6 the books of that level. key names the array; an empty key stands for "bookList".
	 */
	public void setContents(String json, String key, ArrayList<Content> target) {
		target.clear();
		try {
			JSONArray books = new JSONObject(json).getJSONArray(key.isEmpty() ? "bookList" : key);
			for (int i = 0; i < books.length(); i++) {
				JSONObject b = books.getJSONObject(i);
				target.add(new Content(b.getString("project_sn"), b.optString("level_nm"), b.optString("level"),
						b.getString("star_avg_count"), b.optString("img_path"), b.optString("subject"),
						b.getString("orig_subject"), b.optString("grl"), b.optString("recxile"),
						b.optString("parent_thema"), b.optString("genre"), b.optString("mp3"), b.optString("mp4"),
						b.optString("reg_date"), b.optString("imgCount"), b.optString("coreEum")));
				// My library's books come with the date they were bookmarked.
				if (b.has("bookmark_date")) {
					target.get(i).setBookmark(true);
					target.get(i).setBookmarkDate(b.getString("bookmark_date"));
				}
			}
		} catch (JSONException e) {
			Log.e(ApplicationKey, "book list: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(ApplicationKey, "book list: no answer");
		}
		if (target == contents) {
			levelArray.clear();
			levelArray.add(new ArrayList<Content>(contents));
			for (int lv = 1; lv <= 6; lv++) {
				ArrayList<Content> list = new ArrayList<Content>();
				for (Content c : contents) {
					if (c.getLevel().equals(String.valueOf(lv))) {
						list.add(c);
					}
				}
				levelArray.add(list);
			}
		}
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * Called after the downloaded and recorded books change. Those lists are rebuilt from the
	 * preferences, which the callers have already written, so nothing more is kept here.
	 */
	public void deserialize() {
	}

	// ---------------------------------------------------------------- server data

	public ArrayList<HashMap<String, String>> getPaymentList() {
		return paymentList;
	}

	public void setPaymentList(ArrayList<HashMap<String, String>> paymentList) {
		this.paymentList = paymentList;
	}

	public ArrayList<HashMap<String, String>> getCashList() {
		return cashList;
	}

	public void setCashList(ArrayList<HashMap<String, String>> cashList) {
		this.cashList = cashList;
	}

	public ArrayList<HashMap<String, String>> getExtensiveList() {
		return extensiveList;
	}

	public void setExtensiveList(ArrayList<HashMap<String, String>> extensiveList) {
		this.extensiveList = extensiveList;
	}

	public ArrayList<String> getInterestList() {
		return interestList;
	}

	public void setInterestList(ArrayList<String> interestList) {
		this.interestList = interestList;
	}

	// ---------------------------------------------------------------- sentences

	/**
	 * Sentences of a server answer, {"info":[{"num","page_num","sent","sent_kr","sync_start",
	 * "sync_end","word_info","select_num","select_sentence_length"}, ...]}, times in ms. Each
	 * sentence's words are its text split at spaces.
	 */
	private ArrayList<Sentence> parseSentences(JSONObject json) {
		ArrayList<Sentence> list = new ArrayList<Sentence>();
		try {
			JSONArray info = json.getJSONArray("info");
			for (int i = 0; i < info.length(); i++) {
				JSONObject o = info.getJSONObject(i);
				Sentence s = new Sentence();
				s.id = i;
				s.num = o.optInt("num", i + 1);
				s.page_num = o.optInt("page_num");
				s.sent = o.getString("sent");
				s.sent_kr = o.optString("sent_kr");
				s.sync_start = o.optLong("sync_start");
				s.sync_end = o.optLong("sync_end");
				s.sync = s.sync_start;
				s.word_info = o.optString("word_info");
				s.select_num = o.optInt("select_num");
				s.select_sentence_length = o.optInt("select_sentence_length");
				for (String w : s.sent.split(" ")) {
					Word word = new Word();
					word.word = w;
					s.words.add(word);
				}
				list.add(s);
			}
		} catch (JSONException e) {
			Log.e(ApplicationKey, "sentences: " + e.getMessage());
		}
		return list;
	}

	/**
	 * The synchronised sentences of the book, one paragraph a page, closed by an end entry on the
	 * last page that the reading and shadowing screens stop at.
	 */
	public void setSubtitles(JSONObject json) {
		sentList = parseSentences(json);
		subtitle = new Subtitle();
		Paragraph paragraph = null;
		for (Sentence s : sentList) {
			if (paragraph == null || s.page_num != paragraph.sentences.get(0).page_num) {
				paragraph = new Paragraph();
				subtitle.paragraphs.add(paragraph);
			}
			paragraph.sentences.add(s);
		}
		Sentence end = new Sentence();
		end.isEnd = true;
		end.sent = "";
		end.sent_kr = "";
		if (!sentList.isEmpty()) {
			Sentence last = sentList.get(sentList.size() - 1);
			end.page_num = last.page_num;
			end.sync = last.sync_end;
			end.sync_start = last.sync_end;
			end.sync_end = last.sync_end;
		}
		sentList.add(end);
	}

	public ArrayList<Sentence> getSentList() {
		return sentList;
	}

	public Subtitle getSubtitle() {
		return subtitle;
	}

	/**
	 * The listening sentences. Unscramble keeps which words of a sentence are solved in the
	 * preferences, one '0' or '1' a word under the book's title and the sentence's index; the
	 * words take their state from there, and a sentence without one starts unsolved.
	 */
	public void setCheckSentence(JSONObject json) {
		sentCheckList = parseSentences(json);
		String title = pref.getString("title", "");
		SharedPreferences.Editor editor = pref.edit();
		for (int i = 0; i < sentCheckList.size(); i++) {
			ArrayList<Word> words = sentCheckList.get(i).words;
			String solved = pref.getString(title + i, "");
			if (solved.length() != words.size()) {
				solved = new String(new char[words.size()]).replace('\0', '0');
				editor.putString(title + i, solved);
			}
			for (int j = 0; j < words.size(); j++) {
				words.get(j).unscramble = solved.charAt(j) == '1';
			}
		}
		editor.commit();
	}

	public ArrayList<Sentence> getSentCheckList() {
		return sentCheckList;
	}

	public void setReadAloudSentence(JSONObject json) {
		readCheckList = parseSentences(json);
	}

	public ArrayList<Sentence> getReadCheckList() {
		return readCheckList;
	}

	public void sentResultList(HashMap<String, String> result) {
		sentResultList = result;
	}

	public HashMap<String, String> getSentResultList() {
		return sentResultList;
	}

	public int getDictationTotal() {
		return dictationTotal;
	}

	public void setDictationTotal(int dictationTotal) {
		this.dictationTotal = dictationTotal;
	}

	public int getDictationPoint() {
		return dictationPoint;
	}

	public void setDictationPoint(int dictationPoint) {
		this.dictationPoint = dictationPoint;
	}

	public int getSentencePoint() {
		return sentencePoint;
	}

	public void setSentencePoint(int sentencePoint) {
		this.sentencePoint = sentencePoint;
	}

	public String getsaveGrade() {
		return saveGrade;
	}

	public void setsaveGrade(String saveGrade) {
		this.saveGrade = saveGrade;
	}

	public String getsavePassCnt() {
		return savePassCnt;
	}

	public void setsavePassCnt(String savePassCnt) {
		this.savePassCnt = savePassCnt;
	}

	public String getsaveCompSentence() {
		return saveCompSentence;
	}

	public void setsaveCompSentence(String saveCompSentence) {
		this.saveCompSentence = saveCompSentence;
	}

	public void setsaveSentence(String saveSentence) {
		this.saveSentence = saveSentence;
	}

	public void setsaveStep(String saveStep) {
		this.saveStep = saveStep;
	}

	public ArrayList<HashMap<String, String>> getHearingList() {
		return hearingList;
	}

	public void setHearingList(ArrayList<HashMap<String, String>> hearingList) {
		this.hearingList = hearingList;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

	// ---------------------------------------------------------------- the book's folder

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public String getFineDir() {
		return fileDir;
	}

	/**
	 * The last part of the folder's path: the book's title.
	 */
	public String getFileName() {
		return new File(fileDir).getName();
	}

	public void onReading() {
		openBook(CCMenu.READING);
	}

	public void onListening() {
		openBook(CCMenu.UNSCRAMBLE);
	}

	public void onSpeaking() {
		openBook(CCMenu.SENTENCE);
	}

	/**
	 * Copies the book's folder, decrypting it, into the cache, where the study screens read it,
	 * then opens the screen. May be called from a worker thread.
	 */
	private void openBook(final CCMenu menu) {
		final File source = new File(fileDir);
		final File target = new File(baseActivity.getCacheDir(), ApplicationKey + "/" + source.getName());
		baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				target.getParentFile().mkdirs();
				new DRMAsyncTask(new DRMAsyncTask.OnDRMListener() {
					@Override
					public void onDRMComplete() {
						baseActivity.fragmentReplace(menu);
					}
				}).execute(source, target);
			}
		});
	}

	public void DeleteDirectory(String path) {
		deleteRecursive(new File(path));
	}

	private void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	public void Delete(String path) {
		new File(path).delete();
	}

	// ---------------------------------------------------------------- storage

	public long TotalMemory(String path) {
		StatFs stat = new StatFs(path);
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public long BusyMemory(String path) {
		StatFs stat = new StatFs(path);
		return (stat.getBlockCountLong() - stat.getAvailableBlocksLong()) * stat.getBlockSizeLong();
	}

	/**
	 * The bytes of the files under path.
	 */
	public long folderMemoryCheck(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += folderMemoryCheck(child.getAbsolutePath());
		}
		return size;
	}

	public String getTotalExternalMemorySize(String path) {
		return formatSize(TotalMemory(path));
	}

	public String formatSize(long size) {
		return StringUtils.generateFileSize(size);
	}
}
