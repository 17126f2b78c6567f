/*
 * Shows the intensive-reading book list as a sectioned, sortable ListView backed by the shared
 * AShared singleton's intensiveContents list, and routes a tapped book into reading, listening or
 * read-aloud study. onCreateView restores the saved sort type from SharedPreferences;
 * onActivityCreated then calls changeAdapter, which reloads the list, marks bookmarks, builds the
 * sectioned adapter and reapplies the saved sort. Each sortBy method sets SortingType, persists it
 * and swaps the adapter's sectionizer and comparators in place. Taps check login and coupon type
 * before a popup menu either starts a sync task on an already-downloaded book folder or offers a
 * download.
 */
package com.quavevik.highlights.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Content;
import com.quavevik.component.CheckSentAsyncTask;
import com.quavevik.component.CoinUseAsyncTask;
import com.quavevik.component.FreeAsyncTask;
import com.quavevik.component.PaymentAsyncTask;
import com.quavevik.component.ProgressDlgDownload;
import com.quavevik.component.ReadBookAsyncTask;
import com.quavevik.component.SyncAsyncTask;
import com.quavevik.effect.Blur;
import com.quavevik.effect.ImageUtils;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.QuavevikActivity;
import com.quavevik.highlights.R;
import com.quavevik.highlights.adapter.LibraryContentAdapter;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertTwo;
import com.devspark.collapsiblesearchmenu.CollapsibleMenuUtils;
import com.talneria.supersaiyan.OverlaySizeScheme;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizer;
import com.talneria.supersaiyan.widget.SuperSaiyanScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.selraro.android.lib.newpopupmenu.PopupMenu;

import java.io.File;
import java.util.Comparator;

public class IntensiveReadingFragment extends SherlockFragment {

	/**
	 * Assigned in onCreateView; changeAdapter and itemClick dereference it, so they must run only
	 * after the view exists, as onActivityCreated guarantees.
	 */
	private ListView mList;


	/**
	 * Taken from the inflater and later cast to BaseActivity, QuavevikActivity and Activity, so it
	 * must be the hosting activity.
	 */
	private Context context;
	/**
	 * File names appended to getFilesDir() when itemClicked stores the chosen book's normal and
	 * blurred cover images.
	 */
	private static final String NORMAL_IMG_PATH = "normal_image.png";
	private static final String BLURRED_IMG_PATH = "blurred_image.png";

	/**
	 * Wraps adapter and groups its rows into sections; rebuilt by changeAdapter, then reconfigured
	 * in place by every sort method.
	 */
	public SectionedListAdapter<ArrayAdapter<Content>> sectionedAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public int getLevel(){
		// Delegates to the singleton; the fragment keeps no level of its own.
		return AShared.getInstance().getLevel();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.core_menu, menu);
	}

	// popup menu item ids
	private static final int READ = 0;
	/**
	 * onItemSelected switches on the literals 0, 1 and 2, so READ, LISTENING and SPEAKING must
	 * keep these values.
	 */
	private static final int LISTENING = 1;
	private static final int SPEAKING = 2;
	private static final int VOCABULARY = 3;
	private static final int LISTENINGDRILL = 5;

	// sort type
	private static final int AZ = 0;
	private static final int ZA = 1;
	private static final int REGDATE = 2;
	private static final int GENRE = 3;
	private static final int SUBJECT = 4;
	private static final int LEXILE = 5;
	/**
	 * NUM is handled only by Sorting, which maps it to sortByContent; the query listener's
	 * switches send it to their default branch and do nothing.
	 */
	private static final int NUM = 6;
	private static final int RC = 4;

	/**
	 * Current sort, stored by saveSortType under this class's simple name and read back in
	 * onCreateView; AZ when nothing is stored.
	 */
	private int SortingType = AZ;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Inner list adapter created in changeAdapter; onQueryTextChange casts it to
	 * LibraryContentAdapter, so it must stay that type.
	 */
	private ArrayAdapter<Content> adapter = null;

	
	/**
	 * Membership values read from preferences in onCreateView; an empty string when the keys are
	 * absent.
	 */
	private String paymentEum = "";
	private String startDate = "";

	private SuperSaiyanScrollView scrollView;

	/**
	 * Submitting a query reloads the list from preferences and reapplies the current sort; typing
	 * filters the adapter and re-sorts after a short delay.
	 */
	private CollapsibleMenuUtils.OnQueryTextListener mOnQueryTextListener = new CollapsibleMenuUtils.OnQueryTextListener() {
		@Override
		public void onQueryTextSubmit(String query) {
			Log.i("query1", query + ", " + SortingType);
			// Rebuilds intensiveContents from the stored string before the current sort is
			// reapplied to it.
			setAdapterList();
			switch (SortingType) {
			case AZ:
				sortByAz();
				break;
			case ZA:
				sortByZa();
				break;
			case REGDATE:
				sortByDate();
				break;

			case GENRE:
				sortByGenre();
				break;
			case SUBJECT:
				sortBySubject();
				break;

			case LEXILE:
				sortByLexile();
				break;
			default:
				break;
			}
			Log.i("query2", query + ", " + SortingType);
		}

		@Override
		public void onQueryTextChange(String newText) {
			((LibraryContentAdapter) adapter).contents = AShared.getInstance().intensiveContents;
			// Points the adapter back at the full shared list before filtering with the new text.
			adapter.getFilter().filter(newText);

			// Android filters run asynchronously, so the 300 ms delay lets the filter publish its
			// results before the sections are rebuilt on top of them.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					switch (SortingType) {
					// A~Z
					case AZ:
						sortByAz();
						break;

						// Z~A
					case ZA:
						sortByZa();
						break;

						// Date
					case REGDATE:
						sortByDate();
						break;

						// Genre
					case GENRE:
						sortByGenre();
						break;

						// Subject
					case SUBJECT:
						sortBySubject();
						break;

						// Lexile
					case LEXILE:
						sortByLexile();
						break;
					default:
						break;
					}
				}
			}, 300);

		}
	};

	private MenuItem mSearchMenuItem;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the six sort items; any other item is passed to the superclass and its
		// answer returned.
		boolean result = true;

		// Marks the chosen item checked if it is not already.
		if (!item.isChecked()) {
			item.setChecked(true);
		}

		switch (item.getItemId()) {

		case R.id.library_title_up:
			sortByAz();
			break;

		case R.id.library_title_down:
			sortByZa();
			break;

		case R.id.library_genre:
			sortByGenre();
			break;

		case R.id.library_subject:
			sortBySubject();
			break;

		case R.id.library_lexile:
			sortByLexile();
			break;

		case R.id.library_date:
			sortByDate();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Starts page tracking for this screen; onDestroyView ends it with the same page name.
		TCAgent.onPageStart(getActivity(), "IntensiveReading");
		// Needs mList and context, which onCreateView set earlier in the fragment lifecycle.
		changeAdapter();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		TCAgent.onPageEnd(getActivity(), "IntensiveReading");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Required so onCreateOptionsMenu is called and the sort menu appears.
		setHasOptionsMenu(true);
		context = inflater.getContext();

		View v = inflater.inflate(R.layout.fragment_library, container, false);

		mList = (ListView) v.findViewById(R.id.library_listview);
		mList.setVerticalScrollBarEnabled(false); 

		// Each sort method sets an overlay size scheme on this view and refreshes it after
		// regrouping.
		scrollView = (SuperSaiyanScrollView) v.findViewById(R.id.scroll);

		SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// For example a stored value of 3 under the class's simple name opens the list sorted by
		// genre; with no stored value the field keeps AZ.
		SortingType = pref.getInt(getClass().getSimpleName(),SortingType);
		paymentEum = pref.getString("memberPaymentEum", "");
		startDate = pref.getString("memberStartDate", "");
		// Study type "3" is set on view creation; itemClicked changes it to "2", and the listening
		// choice sets "3" again.
		HighlightsUtils.studyType = "3";
		// An ID of "none", also the default when absent, means no login: the alert offers the
		// login screen or the free library via FreeAsyncTask.
		if(pref.getString("ID", "none").equals("none")){
		
			// The alert is kept in a field so its own click listeners can dismiss it.
			ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_read_login), context.getResources().getString(R.string.menu_title_login), context.getResources().getString(R.string.menu_title_freelibrary), new View.OnClickListener() {
				public void onClick(View v) {
					ccAlertTwo.dismiss();
					((BaseActivity) context).fragmentReplace(CCMenu.LOGIN);
				}
			}, new View.OnClickListener() {
				public void onClick(View v) {
					ccAlertTwo.dismiss();
					FreeAsyncTask task = new FreeAsyncTask();
					task.execute("");
				}
			});
			ccAlertTwo.show();
		
		}
		return v;
	}

	@Override
	public void onPause() {
		Log.i(AShared.getInstance().ApplicationKey, "onPause");
		super.onPause();
	}

	public void setAdapterList() {
		Log.i(AShared.getInstance().ApplicationKey, "Level Size  : " + AShared.getInstance().levelArray.size());

		// Reads the serialized list kept under "intensiveContents" (empty when absent) and lets
		// setContents fill the shared list from it.
		String cts = AShared.getInstance().getPref().getString("intensiveContents", "");
		AShared.getInstance().setContents(cts, "", AShared.getInstance().intensiveContents);

		// Marks each listed book whose code matches a book in myContents as bookmarked and copies
		// its bookmark date; with codes 10 and 11 listed and only 11 in myContents, only 11 is
		// marked.
		for (Content c : AShared.getInstance().intensiveContents) {
			for (Content mc : AShared.getInstance().myContents ) {
				if (c.getCode() == mc.getCode()) {
					c.setBookmark(true);
					c.setBookmarkDate(mc.getBookmarkDate());
				}
			}
		}
	}

	public void changeAdapter() {
		setAdapterList();

		// The adapter holds the shared intensiveContents list itself, so later reloads of that
		// list change what it shows.
		adapter = new LibraryContentAdapter(context, R.layout.item_library, AShared.getInstance().intensiveContents);

		// Initial grouping by first title character; sections are case-sensitive, so "apple" and
		// "Apple" fall under "a" and "A", and an empty title would make substring throw.
		sectionedAdapter = SectionedListAdapter.Builder.create(context, adapter).setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getTitle().substring(0, 1);
			}
		}).sortKeys().sortValues(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return  left.getTitle().compareToIgnoreCase(right.getTitle());
			}
		}).build();

		sectionedAdapter.setShowSectionTitles(true);
		sectionedAdapter.setShowSectionOverlays(true);

		mList.setAdapter(sectionedAdapter);

		sectionedAdapter.notifyDataSetChanged();

		// Sorting then replaces this initial setup with the saved sort type; an unknown saved
		// value leaves the setup as built here.
		Sorting();
		// Installs the tap handler only after the adapter is in place.
		itemClick();
	}

	private void itemClick() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences pref = AShared.getInstance().getPref();
				// A user who is not logged in gets the same login-or-free-library choice as in
				// onCreateView.
				if (pref.getString("ID", "none").equals("none")) {

					ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_read_login), context.getResources().getString(R.string.menu_title_login), context.getResources().getString(R.string.menu_title_freelibrary), new View.OnClickListener() {
						public void onClick(View v) {
							ccAlertTwo.dismiss();
							((BaseActivity) context).fragmentReplace(CCMenu.LOGIN);
						}
					}, new View.OnClickListener() {
						public void onClick(View v) {
							ccAlertTwo.dismiss();
							FreeAsyncTask task = new FreeAsyncTask();
							task.execute("");
						}
					});
					ccAlertTwo.show();
				} else {
					try {
						// The row is looked up through sectionedAdapter because positions follow
						// its section order, not the inner adapter's; any exception in this branch
						// is only printed.
						Content data = (Content) sectionedAdapter.getItem(position);
						Log.i("data",String.valueOf(data.getCode()));
						// The tapped book's code is stored globally as a string for the study
						// tasks.
						HighlightsUtils.project_sn = String.valueOf(data.getCode());
						String couponType = pref.getString("couponType", "");
						// A coupon of "F" starts ReadBookAsyncTask and then, because it is not
						// "CN12", also falls through to itemClicked below.
						if(couponType.equals("F")){
							ReadBookAsyncTask task = new ReadBookAsyncTask(getActivity());
							task.execute(data.getCode());
						}
						// With "CN12" only books whose core flag is "n" are blocked by a
						// one-button alert; every other book and coupon type opens the menu.
						if(couponType.equals("CN12")){
							Log.i("data", data.getCoreEum());
							if(data.getCoreEum().equals("n")){
								ccAlert = new CCAlertOne(context, "购买 VIP 学习卡以后可以使用", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ccAlert.dismiss();
									}
								});
								ccAlert.show();
							}else{
								itemClicked(view,position);
							}
						}else{
							itemClicked(view,position);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Recursively deletes the files under the app's cache directory.
	 */
	private void clearCache(){
		File cacheDirFile = getActivity().getCacheDir();
		Log.i("cache",cacheDirFile.toString()+", "+cacheDirFile.isDirectory() );
		if(cacheDirFile != null && cacheDirFile.isDirectory()){
			clearSubCacheFiles(cacheDirFile);
		}
	}
	/**
	 * Files are deleted and subdirectories descended into; the directories themselves are left in
	 * place.
	 */
	private void clearSubCacheFiles(File cacheDirFile){
		if(cacheDirFile != null && (!cacheDirFile.isFile())){
			File[] cacheFiles = cacheDirFile.listFiles();
			for(File cacheFile : cacheFiles){
				Log.i("cache",cacheFile.toString());
				if(cacheFile.isFile()){
					if(cacheFile.exists()){
						cacheFile.delete();
						Log.i("cache","delete");
					}
				}else{
					clearSubCacheFiles(cacheFile);
				}
			}
		}
	}
	/**
	 * Each holds the alert shown most recently so its listeners can dismiss it; showing a new
	 * alert overwrites the reference.
	 */
	private CCAlertOne ccAlert;
	private CCAlertTwo ccAlertTwo;
	/**
	 * Records the tapped book on the activity, opens a popup of study modes for it and, when the
	 * book folder exists, saves its details and rebuilds the side-menu cover images.
	 */
	private void itemClicked(View view,int position){
		SharedPreferences pref = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		pref.getString("ID", "none");
		SharedPreferences.Editor editor01 = pref.edit();
		// commit writes synchronously, so "notfree" is stored before any task below reads
		// preferences.
		editor01.putString("free", "notfree");
		editor01.commit();
		final View v = view;
		Content data = (Content) sectionedAdapter.getItem(position);
		final String couponType = pref.getString("couponType", "");
		((QuavevikActivity)context).mContent = data;
		// The study type becomes "2" for this flow; the listening choice changes it to "3".
		HighlightsUtils.studyType = "2";
		Log.i("Highlights", "URL : " + data.getThumbnail() + ", " + data.getLexile() + ", " + data.getLibraryType());

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		
		wm.getDefaultDisplay().getMetrics(metrics);
		
		PopupMenu menu = new PopupMenu(context);
		
		int width = ImageUtils.getScreenWidth(((QuavevikActivity)context)),height = ImageUtils.getScreenHeight(((QuavevikActivity)context));
		int minSize = (width < height)?(int)(width * 0.8):(int)(height * 0.8);
		
		// The menu width is 80% of the screen width divided by scaledDensity; for example 1080
		// wide at a scaledDensity of 3.0 gives 288.
		menu.setWidth((int) (width * 0.8 /metrics.scaledDensity));
		
		Log.i("Highlights", String.format("width : %d, height : %d, [%d | %f | %f]", width, height, minSize, minSize * metrics.scaledDensity, metrics.scaledDensity));
			
		menu.setHeaderTitle(data.getTitle());
		menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
			@Override
			public void onItemSelected(com.selraro.android.lib.newpopupmenu.MenuItem item) {

				// Every menu choice first publishes the book to the singleton.
				AShared.getInstance().setContent(data);

				String title = data.getTitle();
				// A book counts as downloaded when this folder under external storage
				// Download/Highlights/ named by its title exists.
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + title;
				String fact_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + title;
				File dir = new File(path);
				switch (item.getItemId()) {

				//Read
				case 0:
					// Clickable 
					if (AShared.getInstance().clickable) {
						// The shared clickable flag blocks further menu choices until the handler
						// below resets it 1500 ms later, so repeated taps in that time are
						// ignored.
						AShared.getInstance().clickable = false;

						// For coupon "F" a cType of "T" opens or downloads directly; any other
						// cType requires coins.
						if(couponType.equals("F")){
							if(AShared.getInstance().cType.equals("T")){
								if (dir.exists()) {
									Log.i("BookData",String.valueOf(data.getCode()));
									SyncAsyncTask task = new SyncAsyncTask(getActivity(),"Read");
									task.execute(data.getCode());


									SharedPreferences.Editor editor = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Activity.MODE_PRIVATE).edit();
									editor.putString("filePath", fact_path);
									editor.commit();
									AShared.getInstance().setFileDir(fact_path);
									AShared.getInstance().onReading();

								} 
								else {
									downloadQuestion(data,v,"Read");
								}
							}
							else{
								// The coin count is kept as a string, and "0" offers a purchase
								// via PaymentAsyncTask or the free library instead of the book.
								if(AShared.getInstance().coinCnt.equals("0")){
									ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_read_coin_nofull), "购买","看免费图书", new View.OnClickListener() {
										public void onClick(View v) {
											ccAlertTwo.dismiss();
											PaymentAsyncTask task = new PaymentAsyncTask(context);
											task.execute(0);
										}
									}, new View.OnClickListener() {
										public void onClick(View v) {
											ccAlertTwo.dismiss();

											FreeAsyncTask task = new FreeAsyncTask();
											task.execute("");
										};
									});
									ccAlertTwo.show();
								}else{
									// With coins left the user confirms a deduction;
									// CoinUseAsyncTask is started and the book opened or
									// downloaded in the same click without waiting for the task to
									// finish.
									ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_read_coin_deduction), new View.OnClickListener() {
										public void onClick(View v) {
											ccAlertTwo.dismiss();
											CoinUseAsyncTask task = new CoinUseAsyncTask(getActivity());
											task.execute(data.getCode());
											if (dir.exists()) {

												Log.i("BookData",String.valueOf(data.getCode()));
												SyncAsyncTask task2 = new SyncAsyncTask(getActivity(),"Read");
												task2.execute(data.getCode());

												SharedPreferences pref =  context.getSharedPreferences(AShared.getInstance().ApplicationKey, Activity.MODE_PRIVATE);

												SharedPreferences.Editor editor = pref.edit();

												editor.putString("filePath", fact_path);

												editor.commit();
												AShared.getInstance().setFileDir(fact_path);
												AShared.getInstance().onReading();

											} 
											else {
												// This branch downloads straight away without the
												// extra confirmation downloadQuestion would ask.
												new ProgressDlgDownload(context,view,data,"Read").execute( "http://content.books.example/Highlights_Content/"+data.getTitle()+"/"+data.getMp3());
											}
										}
									}, new View.OnClickListener() {
										public void onClick(View v) {
											ccAlertTwo.dismiss();
										};
									});
									ccAlertTwo.show();
								}
							}
						}else{
							// Any other coupon type opens the book if its folder exists and
							// otherwise asks to download it.
							if (dir.exists()) {
								Log.i("BookData",String.valueOf(data.getCode()));
								SyncAsyncTask task = new SyncAsyncTask(getActivity(),"Read");
								task.execute(data.getCode());


								SharedPreferences.Editor editor = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Activity.MODE_PRIVATE).edit();
								editor.putString("filePath", fact_path);
								editor.commit();
								AShared.getInstance().setFileDir(fact_path);
								AShared.getInstance().onReading();
							} 
							else {
								downloadQuestion(data,v,"Read");
							}
						}
						android.os.Handler handler = new android.os.Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								AShared.getInstance().clickable = true;
							}
						}, 1500);
					}

					break;

					//Listening
				case 1:
					// Clickable 
					if (AShared.getInstance().clickable) {
						AShared.getInstance().clickable = false;

						HighlightsUtils.studyType = "3";
						if (dir.exists()) {

							// Listening checks with CheckSentAsyncTask instead of SyncAsyncTask
							// and then calls onListening.
							Log.i("BookData",data.toString());

							CheckSentAsyncTask checkSyncTask = new CheckSentAsyncTask(getActivity(),"");
							checkSyncTask.execute(data.getCode());

							SharedPreferences.Editor editor = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Activity.MODE_PRIVATE).edit();
							editor.putString("filePath", fact_path);
							editor.commit();
							AShared.getInstance().setFileDir(fact_path);
							AShared.getInstance().onListening();
						} 
						else {
							downloadQuestion(data,v,"Listen");
						}

						android.os.Handler handler = new android.os.Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								AShared.getInstance().clickable = true;
							}
						}, 1500);
					}

					break;

					//Speaking
				case 2:
					if (AShared.getInstance().clickable) {
						AShared.getInstance().clickable = false;
						// Read-aloud syncs in "ReadAloud" mode and saves the folder path, but
						// calls neither onReading nor onListening here.
						if (dir.exists()) {
							Log.i("BookData",data.toString());
							SyncAsyncTask task = new SyncAsyncTask(getActivity(),"ReadAloud");
							task.execute((data.getCode()));

							SharedPreferences.Editor editor = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Activity.MODE_PRIVATE).edit();
							editor.putString("filePath", fact_path);
							editor.commit();
							AShared.getInstance().setFileDir(fact_path);
						} 
						else {
							downloadQuestion(data,v,"ReadAloud");
						}
						android.os.Handler handler = new android.os.Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								AShared.getInstance().clickable = true;
							}
						}, 1500);
					}

					break;
				}

			}
		});

		// Item ids come from the constants, matching the literal cases in the listener above.
		menu.add(READ, R.string.reading);
		menu.add(LISTENING, R.string.listening);
		menu.add(SPEAKING, R.string.speaking);

		// The menu is shown only when there is an anchor view.
		if(view != null){
			menu.show(view);
		}
		String title = data.getTitle();
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + title;
		File dir = new File(path);
		// Runs when the menu opens, not on a choice, and only for downloaded books: the book's
		// details go to preferences and the cover images are rebuilt.
		if (dir.exists()) {
			Log.i("Highlights", "Not equal : " + data.getTitle() + " || " + pref.getString("title", "null"));
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("code", data.getCode());
			editor.putString("regdata", data.getRegDate());
			editor.putString("thumbnail", data.getThumbnail());
			editor.putString("title", data.getTitle());
			editor.putString("subject", data.getSubject());
			editor.putString("genre", data.getGenre());
			editor.putString("lexile", data.getLexile());
			editor.putString("mp3", data.getMp3());
			editor.putString("mov", data.getMov());
			editor.commit();

			final File normalImage = new File(context.getFilesDir() + NORMAL_IMG_PATH);
			final File blurredImage = new File(context.getFilesDir() + BLURRED_IMG_PATH);
			((Activity)context).setProgressBarIndeterminateVisibility(true);
			// Loading and blurring block, so they run on a separate thread and hand back to the UI
			// thread to update the menu.
			new Thread(new Runnable() {
				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options(); 
					// These options apply only to the fallback resource decode, keeping one pixel
					// in four along each side; the loaded image ignores them.
					options.inSampleSize = 4; 
					// The cover is the book's first page image, an img/ file named by the title
					// followed by 1.
					Bitmap image = imageLoader.loadImageSync(String.format("http://content.books.example/Highlights_Content/%s/img/%s%d.jpg",data.getTitle(),data.getTitle(),1));

					if(image != null){
						// A blur radius of 12 is applied, and both the original and blurred
						// bitmaps are written to the files above.
						Bitmap newImg = Blur.fastblur(context, image, 12);
						ImageUtils.storeImage(image, normalImage);
						ImageUtils.storeImage(newImg , blurredImage);

						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The menu fragment's views must be touched on the main thread,
								// hence runOnUiThread.
								MenuFragment menuFragment = AShared.getInstance().getMenuFragment();
								menuFragment.updateView();
								menuFragment.setHeadView();
								((Activity)context).setProgressBarIndeterminateVisibility(false);
							}
						});
					}else{
						// Without a loaded image a bundled drawable, found by resource name, is
						// stored and blurred instead.
						int resID = context.getResources().getIdentifier("menu_side_logo_thumnail", "drawable", context.getPackageName());
						Bitmap img = BitmapFactory.decodeResource(context.getResources(), resID, options);
						Bitmap newImg = Blur.fastblur(context, img, 12);
						ImageUtils.storeImage(img, normalImage);
						ImageUtils.storeImage(newImg, blurredImage);
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MenuFragment menuFragment = AShared.getInstance().getMenuFragment();
								menuFragment.updateView();
								menuFragment.setHeadView();
								((Activity)context).setProgressBarIndeterminateVisibility(false);
							}
						});
					}
				}
			}).start();
		}

		// Refreshes the inner list, for example after the bookmark flags change.
		adapter.notifyDataSetChanged();

	}
	/**
	 * Stores SortingType under this class's simple name; commit writes synchronously, and each
	 * sort method calls this, so restoring through Sorting rewrites the same value.
	 */
	private void saveSortType(){
		SharedPreferences pref = ((Activity) getActivity()).getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(getClass().getSimpleName(), SortingType);
		editor.commit();
	}

	/**
	 * sortByContent
	 */

	private void sortByContent() {
		// Reached only through Sorting when the saved type is NUM.
		SortingType = NUM;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				String section = "";
				switch (input.getLibraryType()) {
				}

				return section;
			}
		});
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {

			@Override
			public int compare(CharSequence left, CharSequence right) {
				// Reverses a case-insensitive compare so section keys run from Z to A.
				return -((String) left).compareToIgnoreCase((String) right);
			}
		});
		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return -left.getCode() + "".compareToIgnoreCase(right.getCode()+"");
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Normal);

		sectionedAdapter.notifyDataSetChanged();

		scrollView.refresh();				
	}

	/**
	 * sortByAz
	 */

	private void sortByAz() {
		// Same grouping as the initial build: first title character, keys in natural order, titles
		// compared without case within a section.
		SortingType = AZ;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getTitle().substring(0, 1);
			}
		});
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.Natural);
		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return  left.getTitle().compareToIgnoreCase(right.getTitle());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);

		// The adapter is notified before scrollView.refresh so the scroll view reads the regrouped
		// sections.
		sectionedAdapter.notifyDataSetChanged();

		scrollView.refresh();				
	}


	/**
	 * sortByZa
	 */
	private void sortByZa() {
		// Reverses both section and title order; sections run "B" then "A", and within "A"
		// "Avocado" comes before "Apple".
		SortingType = ZA;
		saveSortType();


		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getTitle().substring(0, 1);
			}
		});
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {

			@Override
			public int compare(CharSequence left, CharSequence right) {
				// The cast holds because substring returns String section keys.
				return -((String) left).compareToIgnoreCase((String) right);
			}
		});
		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return -left.getTitle().compareToIgnoreCase(right.getTitle());
			}
		});


		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Normal);

		sectionedAdapter.notifyDataSetChanged();

		scrollView.refresh();				
	}

	/**
	 * sortByDate
	 */

	private void sortByDate() {
		// Sections are the first ten characters of the registration date, which must be at least
		// ten characters long or substring throws.
		SortingType = REGDATE;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getRegDate().substring(0, 10);
			}
		});
		// Keys and values both use InputOrder here, not the Explicit mode the other sorts use with
		// their comparators.
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return -left.getRegDate().compareToIgnoreCase(right.getRegDate());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Large);

		sectionedAdapter.notifyDataSetChanged();

		scrollView.refresh();				
	}
	/**
	 * sortByGenre
	 */

	private void sortByGenre() {
		// Sections are the genre strings in natural key order; every item in a section has the
		// same genre, so the value comparator returns 0 inside a section.
		SortingType = GENRE;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getGenre();
			}
		});
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.Natural);
		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return left.getGenre().compareToIgnoreCase(right.getGenre());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Normal);

		sectionedAdapter.notifyDataSetChanged();

		scrollView.refresh();				
	}
	/**
	 * sortBySubject
	 */

	private void sortBySubject() {

		// Groups by subject; keys and values use InputOrder, and inside a section all subjects are
		// equal so the comparator returns 0.
		SortingType = SUBJECT;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getSubject();
			}
		});
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return left.getSubject().compareToIgnoreCase(right.getSubject());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);

		sectionedAdapter.notifyDataSetChanged();

		scrollView.refresh();				
	}

	/**
	 * sortByLexile
	 */

	private void sortByLexile() {

		// Groups by Lexile string; compared as text, so "1000L" sorts before "800L".
		SortingType = LEXILE;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getLexile();
			}
		});
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return left.getLexile().compareToIgnoreCase(right.getLexile());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);

		sectionedAdapter.notifyDataSetChanged();

		scrollView.refresh();				
	}

	/**
	 * Reapplies the saved sort type; any value outside these cases leaves the adapter's current
	 * setup unchanged.
	 */
	private void Sorting(){
		switch (SortingType) {
		// A~Z
		case AZ:
			sortByAz();
			break;

			// Z~A
		case ZA:
			sortByZa();
			break;

			// Date
		case REGDATE:
			sortByDate();
			break;

			// Genre
		case GENRE:
			sortByGenre();
			break;

			// Subject
		case SUBJECT:
			sortBySubject();
			break;

			// Lexile
		case LEXILE:
			sortByLexile();
			break;


		case NUM:
			sortByContent();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks before downloading; on yes, ProgressDlgDownload receives the book, anchor view and mode
	 * label ("Read", "Listen" or "ReadAloud"), with a URL built from the title and mp3 name.
	 */
	private void downloadQuestion(final Content content,final View view, final String mode){
		final Content c = content;
		final View vv = view;
		// This holds the mode, not the book title.
		final String title = mode;
		ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_message_content_download), new View.OnClickListener() {
			public void onClick(View v) {
				// The download starts before the alert is dismissed; the no button only dismisses
				// it.
				new ProgressDlgDownload(context,vv,c,title).execute( "http://content.books.example/Highlights_Content/"+c.getTitle()+"/"+c.getMp3());
				ccAlertTwo.dismiss();
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
				ccAlertTwo.dismiss();
			};
		});
		ccAlertTwo.show();
	}
}
