/*
 * Shows the extensive-reading library as a sectioned, re-sortable list of shared Content items and
 * lets a logged-in user open a book in read, listen or read-aloud mode. onCreateView reads
 * preferences and gates anonymous users; onActivityCreated then calls changeAdapter, which merges
 * bookmarks, builds the sectioned adapter, reapplies the persisted sort and installs the click
 * handler. A row click checks login and coupon type, then itemClicked shows a popup whose choice
 * either opens an already-downloaded book or offers a download. Much state lives in the shared
 * AShared singleton and in the app preferences file keyed by ApplicationKey.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.talneria.supersaiyan.OverlaySizeScheme;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.SectionedListAdapter.Sorting;
import com.talneria.supersaiyan.Sectionizer;
import com.talneria.supersaiyan.widget.SuperSaiyanScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.selraro.android.lib.newpopupmenu.PopupMenu;
import com.selraro.android.lib.newpopupmenu.PopupMenu.OnItemSelectedListener;

import java.io.File;
import java.util.Comparator;

@SuppressWarnings("deprecation")
public class ExtensiveReadingFragment extends SherlockFragment{
	private Context context;
	/**
	 * Created once when the class loads, so getInstance always hands back this same fragment
	 * object.
	 */
	private static final ExtensiveReadingFragment instance = new ExtensiveReadingFragment();
	private ListView mList;
	public SectionedListAdapter<ArrayAdapter<Content>> sectionedAdapter;
	/**
	 * Sort-mode ids kept in SortingType and persisted by saveSortType; LEVEL is 0, so it is the
	 * mode when nothing has been saved yet.
	 */
	private static final int AZ = 1;
	private static final int ZA = 2;
	private static final int LEXILE = 6;
	private static final int GENRE = 4;
	private static final int LEVEL = 0;
	private static final int REGDATE = 3;
	private static final int SUBJECT = 5;
	/**
	 * Current sort mode, one of the ids above; Sorting() dispatches on it and each sortBy method
	 * overwrites it.
	 */
	private int SortingType= 0;
	/**
	 * Popup item ids; READ, LISTENING and SPEAKING match the ids passed to menu.add in itemClicked
	 * and are what onItemSelected switches on.
	 */
	private static final int VOCABULARY = 3;
	private static final int LISTENING = 1;
	private static final int SPEAKING = 2;
	private static final int READ = 0;
	private static final int RC = 4;
	private static final int LISTENINGDRILL = 5;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private static final String BLURRED_IMG_PATH = "blurred_image.png";
	private static final String NORMAL_IMG_PATH = "normal_image.png";
	/**
	 * Plain row adapter wrapped by sectionedAdapter; itemClicked calls notifyDataSetChanged on it
	 * after each click.
	 */
	private ArrayAdapter<Content> adapter = null;
	private SuperSaiyanScrollView scrollView;
	private MenuItem mSearchMenuItem;
	/**
	 * ccAlertTwo is reassigned by every two-button dialog, and each listener dismisses whatever
	 * dialog the field holds at click time.
	 */
	private CCAlertOne ccAlert;
	private CCAlertTwo ccAlertTwo;
	/**
	 * Loaded from preferences in onCreateView.
	 */
	private String paymentEum = "";
	private String startDate = "";
	
	public static ExtensiveReadingFragment getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
	}
	
	/**
	 * Reapplies the persisted SortingType to the freshly built adapter; each sortBy call also
	 * saves the mode again, rewriting the same value.
	 */
	private void Sorting() {
		switch(SortingType) {
		case LEVEL:
			sortByLevel();
			break;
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
		}
	}
	
	/**
	 * Menu choices go straight to the sortBy methods, which persist the new mode; unknown ids fall
	 * back to the superclass and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if(!item.isChecked()) {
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
		case R.id.library_level:
			sortByLevel();
			break;
		case R.id.library_date:
			sortByDate();
			break;
		default:
			result = super.onOptionsItemSelected(item);;
		}
		return result;
	}
	
	/**
	 * changeAdapter needs mList, scrollView and context, which onCreateView has already set by the
	 * time this callback runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		TCAgent.onPageStart(getActivity(), "ExtensiveReading");
		changeAdapter();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		TCAgent.onPageEnd(getActivity(), "ExtensiveReading");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu is called and the sort menu appears.
		setHasOptionsMenu(true);
		context = inflater.getContext();
		
		View v = inflater.inflate(R.layout.fragment_library, container, false);
		mList = (ListView) v.findViewById(R.id.library_listview);
		mList.setVerticalScrollBarEnabled(false);
		scrollView = (SuperSaiyanScrollView) v.findViewById(R.id.scroll);
		SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// The saved sort mode is stored under this class's simple name; if none is saved, the
		// current value (LEVEL) is kept.
		SortingType = pref.getInt(getClass().getSimpleName(), SortingType);
		paymentEum = pref.getString("memberPaymentEum", "");
		startDate = pref.getString("memberStartDate", "");
		// Marks the shared study type for later tasks; itemClicked sets the same value again.
		HighlightsUtils.studyType = "3";
		
		// An ID of "none" means nobody is logged in; the dialog offers either the login screen or
		// the free library through FreeAsyncTask.
		if(pref.getString("ID", "none").equals("none")) {
			ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_read_login),context.getResources().getString(R.string.menu_title_login), context.getResources().getString(R.string.menu_title_freelibrary), new OnClickListener() {
				public void onClick(View v) {
					ccAlertTwo.dismiss();
					((BaseActivity)context).fragmentReplace(CCMenu.LOGIN);
				}
			}, new OnClickListener() {
				public void onClick(View v) {
					ccAlertTwo.dismiss();
					new FreeAsyncTask().execute("");
				}
			});
			ccAlertTwo.show();
		}
		
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Fills extensiveContents and marks the items the user has bookmarked. Content is loaded from
	 * the "recommendContents" preference only while levelArray is empty, so an already populated
	 * list is reused. The nested loop compares every item with every entry of myContents by code,
	 * copying the bookmark date on a match; the flag is only ever set to true here, never cleared.
	 */
	public void setAdapterList() {
		if(AShared.getInstance().levelArray.size() < 1) {
			String cts = AShared.getInstance().getPref().getString("recommendContents", "");
			AShared.getInstance().setContents(cts,"",AShared.getInstance().extensiveContents);
		}
		for(Content c : AShared.getInstance().extensiveContents) {
			for(Content mc : AShared.getInstance().myContents) {
				if(c.getCode() == mc.getCode()) {
					c.setBookmark(true);
					c.setBookmarkDate(mc.getBookmarkDate());
				}
			}
		}
	}
	
	/**
	 * Rebuilds the list from scratch. The builder's first-letter sections and title ordering are a
	 * starting point: Sorting() then replaces the sectionizer and comparators with the persisted
	 * mode, so after this call the list shows the saved order. An empty title makes substring(0,
	 * 1) throw.
	 */
	public void changeAdapter() {
		setAdapterList();
		adapter = new LibraryContentAdapter(context ,R.layout.item_library,AShared.getInstance().extensiveContents);
		
		sectionedAdapter = SectionedListAdapter.Builder.create(context, 
				adapter).setSectionizer(new Sectionizer<Content>() {
					
					@Override
					public CharSequence toSection(Content input) {				
						return input.getTitle().substring(0, 1);
					}
				}).sortKeys().sortValues(new Comparator<Content>() {

					@Override
					public int compare(Content left, Content right) {
						return left.getTitle().compareToIgnoreCase(right.getTitle());
					}
				}).build();
		
		sectionedAdapter.setShowSectionTitles(true);
		sectionedAdapter.setShowSectionOverlays(true);
		
		mList.setAdapter(sectionedAdapter);
		sectionedAdapter.notifyDataSetChanged();
		
        Sorting();
        
		// The click listener reads sectionedAdapter, so it is installed after the new adapter is
		// set.
		itemClick(); 
	}
	
	/**
	 * Installs the row-click handler that gates access before a book can be opened.
	 */
	private void itemClick() {
		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences pref = AShared.getInstance().getPref();
				if(pref.getString("ID", "none").equals("none")) {
					ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_read_login),context.getResources().getString(R.string.menu_title_login), context.getResources().getString(R.string.menu_title_freelibrary), new OnClickListener() {
						public void onClick(View v) {
							ccAlertTwo.dismiss();
							((BaseActivity)context).fragmentReplace(CCMenu.LOGIN);
						}
					}, new OnClickListener() {
						public void onClick(View v) {
							ccAlertTwo.dismiss();
							new FreeAsyncTask().execute("");
						}
					});
					ccAlertTwo.show();
				}
				else {
					try
					{
						// Positions come from the sectioned list, so the item is fetched from
						// sectionedAdapter rather than from the plain adapter.
						Content data = (Content) sectionedAdapter.getItem(position);
						HighlightsUtils.project_sn = String.valueOf(data.getCode());
						String couponType = pref.getString("couponType", "");
						// With coupon "F" the ReadBookAsyncTask is started and, because the CN12
						// test below fails, the else branch also runs itemClicked, so both happen.
						if(couponType.equals("F")) {
							new ReadBookAsyncTask(getActivity()).execute(data.getCode());
						}
						if(couponType.equals("CN12")) {
							// Under coupon CN12 only items whose core flag is not "n" open the
							// popup; the others get a single-button alert and nothing else.
							if(data.getCoreEum().equals("n")) {
								ccAlert = new CCAlertOne(context, "购买 VIP 学习卡以后可以使用", new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										ccAlert.dismiss();
									}
									
								});
								ccAlert.show();
							}
							else {
								itemClicked(view, position);
							}
						}
						else {
							itemClicked(view, position);
						}
						AShared.getInstance().extensiveMenu = "extensiveMenu";
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Deletes the cache files of this activity recursively; directories stay in place and only
	 * plain files are removed.
	 */
	private void clearCache() {
		File cacheDirFile = getActivity().getCacheDir();
		if (cacheDirFile != null && cacheDirFile.isDirectory()) {
			clearSubCacheFiles(cacheDirFile);
		}
	}
	
	private void clearSubCacheFiles(File cacheDirFile) {
		if (cacheDirFile != null && cacheDirFile.isFile() == false) {
			for (File cacheFile : cacheDirFile.listFiles()) {
				
				Log.i("cache", cacheFile.toString());
				
				if (cacheFile.isFile() == true) {
					if (cacheFile.exists() == true) {
						cacheFile.delete();
						Log.i("cache","delete");
					}
				} else {
					clearSubCacheFiles(cacheFile);
				}
			}
		}
	}
	
	/**
	 * Shows the popup of study modes for one book and, if that book is already on external
	 * storage, stores its details and prepares the side-menu header images. It also sets the
	 * "free" preference to "notfree" and publishes the item as the activity's mContent for code
	 * outside this method.
	 */
	private void itemClicked(final View view, final int position) {
		SharedPreferences pref = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		pref.getString("ID", "none");
		SharedPreferences.Editor editor01 = pref.edit();
		editor01.putString("free","notfree");
		editor01.commit();
		
		
		final Content data = (Content) sectionedAdapter.getItem(position);
		final String couponType = pref.getString("couponType", "");
		((QuavevikActivity)context).mContent = data;
		
		HighlightsUtils.studyType = "3";
		Log.i("Highlights", "URL : " + data.getThumbnail() + ", " + data.getLexile() + ", " + data.getLibraryType());
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		
		PopupMenu menu = new PopupMenu(context);
		
		int width, height;
		// Example: 1080 by 1920 gives minSize 864 (80% of the shorter side); minSize is only used
		// in the log line.
		width = ImageUtils.getScreenWidth((QuavevikActivity)context);
		height = ImageUtils.getScreenHeight((QuavevikActivity)context);
		int minSize;
		
		if(width < height) minSize = (int)(width * 0.80);
		else minSize = (int)(height * 0.8);
		
		// The width is divided by scaledDensity, so with width 1080 and scaledDensity 3 the popup
		// gets 864 / 3 = 288.
		menu.setWidth((int)(((width * 0.80) / metrics.scaledDensity)));
		Log.i("Highlights", String.format("width : %d, height : %d, [%d | %f | %f]", width, height, minSize, minSize * metrics.scaledDensity, metrics.scaledDensity));

		menu.setHeaderTitle(data.getTitle());
		
		menu.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(com.selraro.android.lib.newpopupmenu.MenuItem item) {
				// Makes the chosen book the current shared content before any task or download
				// starts.
				AShared.getInstance().setContent(data);
				String title = data.getTitle();
				// Downloaded books live in a folder named after the title under
				// Download/Highlights on external storage; whether that folder exists decides
				// between opening and downloading.
				String path = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Download/Highlights/" + title ;
				final String fact_path = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Download/Highlights/" + title;
				final File dir = new File(path);
				switch (item.getItemId()) {
				case READ:
					// clickable serves as a tap guard shared through AShared; it is cleared here
					// and restored 1.5 s later, and a tap while it is false does nothing.
					if(AShared.getInstance().clickable) {
						AShared.getInstance().clickable = false;
						
					
					if(couponType.equals("F")) {
						// Coupon "F" with cType "T" opens or downloads the book without touching
						// coins; any other cType goes through the coin checks below.
						if(AShared.getInstance().cType.equals("T")) {
								if (dir.exists()) {
									SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(), "Read");
									syncTask.execute(data.getCode());
									// filePath is saved in preferences and in AShared before
									// onReading so the reader finds the book folder.
									SharedPreferences.Editor editor = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE).edit();
									editor.putString("filePath", fact_path);
									editor.commit();
									AShared.getInstance().setFileDir(fact_path);
									AShared.getInstance().onReading();
								} else {
									downloadQuestion(data, view, "Read");
								}
						}
						else {
							// A coin count of exactly "0" offers purchase (PaymentAsyncTask) or
							// the free library instead of reading.
							if(AShared.getInstance().coinCnt.equals("0")) {
								ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_read_coin_nofull),"购买", "看免费图书", new OnClickListener() {
									public void onClick(View v) {
										ccAlertTwo.dismiss();
										PaymentAsyncTask task = new PaymentAsyncTask(context);
										task.execute(0);
									}
								}, new OnClickListener() {
									public void onClick(View v) {
										ccAlertTwo.dismiss();
										new FreeAsyncTask().execute("");
									}
								});
								
								ccAlertTwo.show();
							}
							else {
								// On confirmation a coin is spent first, then the book opens if
								// present or downloads at once, skipping the downloadQuestion
								// prompt.
								ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_read_coin_deduction), new OnClickListener() {
									public void onClick(View v) {
										ccAlertTwo.dismiss();
										new CoinUseAsyncTask(getActivity()).execute(data.getCode());
										if (dir.exists()) {
											SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(), "Read");
											syncTask.execute(data.getCode());
											SharedPreferences pref = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);							
											SharedPreferences.Editor editor = pref.edit();
											editor.putString("filePath", fact_path);
											editor.commit();
											AShared.getInstance().setFileDir(fact_path);
											AShared.getInstance().onReading();
										}
										else {
											View vv = view;
											new ProgressDlgDownload(context, vv, data, "Read").execute("http://media.example/Highlights_Content/"+data.getTitle()+"/"+data.getMp3());
										}
									}
								}, new OnClickListener() {
									public void onClick(View v) {
										ccAlertTwo.dismiss();
									}
								});
								ccAlertTwo.show();
							}
						}
					}
					else {
						if (dir.exists()) {
							SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(), "Read");
							syncTask.execute(data.getCode());
							SharedPreferences pref = context.getSharedPreferences(
									AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("filePath", fact_path);
							editor.commit();
							AShared.getInstance().setFileDir(fact_path);
							AShared.getInstance().onReading();
						} else {
							downloadQuestion(data, view, "Read");
						}
					}
					// allow clicks again after a short delay
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {			
						@Override
						public void run() {
							AShared.getInstance().clickable = true;				
						}
					}, 1500);
					}
					break;
				case LISTENING:
					if(AShared.getInstance().clickable) {
					AShared.getInstance().clickable = false;
					HighlightsUtils.studyType = "3";
					// Listening uses CheckSentAsyncTask instead of SyncAsyncTask and opens through
					// onListening.
					if (dir.exists()) {
						CheckSentAsyncTask checkSyncTask = new CheckSentAsyncTask(getActivity(), "");
						checkSyncTask.execute(data.getCode());
						SharedPreferences pref = context.getSharedPreferences(
								AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("filePath", fact_path);
						editor.commit();
						AShared.getInstance().setFileDir(fact_path);
						AShared.getInstance().onListening();
					} else {
						downloadQuestion(data, view, "Listen");
					}
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {			
						@Override
						public void run() {
							AShared.getInstance().clickable = true;				
						}
					}, 1500);
					}
					break;
				case SPEAKING:
					if(AShared.getInstance().clickable) {
					AShared.getInstance().clickable = false;
					// Read-aloud syncs with the "ReadAloud" mode and saves the path, but calls
					// neither onReading nor onListening here.
					if (dir.exists()) {
						SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(), "ReadAloud");
						syncTask.execute(data.getCode());
						SharedPreferences pref = context.getSharedPreferences(
								AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("filePath", fact_path);
						editor.commit();
						AShared.getInstance().setFileDir(fact_path);
					} else {
						downloadQuestion(data, view, "ReadAloud");
					}
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {			
						@Override
						public void run() {
							AShared.getInstance().clickable = true;				
						}
					}, 1500);
					}
				}

			}
		});
		
		// The ids given here are the values switched on above: 0 read, 1 listen, 2 read aloud.
		menu.add(0, R.string.reading);
		menu.add(1, R.string.listening);
		menu.add(2, R.string.speaking);
		// A null view skips only the popup; the preference and image work below still runs.
		if(view!=null)menu.show(view);
		
		
		String title = data.getTitle();
		String path = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/Download/Highlights/" + title;
		File dir = new File(path);
		// Only downloaded books get their fields copied into preferences and the header images
		// rebuilt.
		if(dir.exists()) {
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
			final File normalImage = new File(context.getFilesDir()+NORMAL_IMG_PATH);
			final File blurredImage = new File(context.getFilesDir()+BLURRED_IMG_PATH);
			
			((Activity) context).setProgressBarIndeterminateVisibility(true);
			// Image loading, blurring and file writing run on a worker thread; only the
			// MenuFragment refresh and the progress indicator go back to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {

				    BitmapFactory.Options options = new BitmapFactory.Options();

				    // The sample size of 4 only affects the fallback drawable decode, which is
				    // read at a quarter of its size.
				    options.inSampleSize = 4;
				    // Fetches the book's first page image, named after the title followed by 1,
				    // from the content server's img folder.
				    Bitmap img = imageLoader.loadImageSync(String.format("http://media.example/Highlights_Content/%s/img/%s%d.jpg", data.getTitle(), data.getTitle(), 1));
				    
				    if(img != null) {
				    	// Blur radius 12; the plain and blurred bitmaps are both written so the
				    	// menu header can show either.
				    	Bitmap newImg = Blur.fastblur(context, img, 12);
					    ImageUtils.storeImage(img, normalImage);
					    ImageUtils.storeImage(newImg, blurredImage);
					    
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								MenuFragment menuFragment = AShared.getInstance().getMenuFragment();
								menuFragment.updateView();
								menuFragment.setHeadView();
								((Activity)context).setProgressBarIndeterminateVisibility(false);
							}
						});
				    }
				    else {
				    	// When the page image cannot be loaded, the menu_side_logo2 drawable is
				    	// used so the header images are still replaced.
				    	int resID = context.getResources().getIdentifier("menu_side_logo2" , "drawable", context.getPackageName());
				    	img = BitmapFactory.decodeResource(context.getResources(),resID, options);
				    	Bitmap newImg = Blur.fastblur(context, img, 12);
						ImageUtils.storeImage(img, normalImage);
						ImageUtils.storeImage(newImg, blurredImage);
						((Activity) context).runOnUiThread(new Runnable() {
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
		
		
		// Refreshes the rows, for example so changed item state is drawn.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Persists SortingType under this class's simple name, the same key onCreateView reads.
	 */
	private void saveSortType() {
		SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(getClass().getSimpleName(), SortingType);
		editor.commit();
	}
	
	/**
	 * Sections by level label, padding single characters with a zero so "3" becomes "Lv03" and
	 * "12" stays "Lv12". With the padding, string order matches numeric order for one- and
	 * two-digit levels.
	 */
	private void sortByLevel() {
		SortingType = LEVEL;
		saveSortType();
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				String strLevel;
				input.getLevel();
				if(input.getLevel().length() == 1) strLevel = "Lv0" + input.getLevel();
				else strLevel = "Lv" + input.getLevel();
				
				return strLevel;
			}
		});
		sectionedAdapter.setKeySorting(Sorting.Natural);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {
			@Override
			public int compare(CharSequence left, CharSequence right) {
				// The negated case-insensitive compare reverses key order, so Lv12 comes before
				// Lv03 wherever this comparator is applied.
				return -((String) left).compareToIgnoreCase((String) right);
			}
		});
		sectionedAdapter.setValueSorting(Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return left.getLevel().compareToIgnoreCase(right.getLevel());
			}
		});
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}
	
	/**
	 * Sections by the first character of the title and orders items by title ignoring case; an
	 * empty title throws.
	 */
	private void sortByAz() {
		SortingType = AZ;
		saveSortType();
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getTitle().substring(0, 1);
			}
		});
		sectionedAdapter.setKeySorting(Sorting.Natural);
		sectionedAdapter.setValueSorting(Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return left.getTitle().compareToIgnoreCase(right.getTitle());
			}
		});
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}
	
	/**
	 * Same first-letter sections as sortByAz, but both comparators are negated, so sections and
	 * titles run from Z to A.
	 */
	private void sortByZa() {
		SortingType = ZA;
		saveSortType();
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getTitle().substring(0, 1);
			}
		});
		sectionedAdapter.setKeySorting(Sorting.Explicit);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {
			@Override
			public int compare(CharSequence left, CharSequence right) {
				return -((String) left).compareToIgnoreCase((String) right);
			}
		});
		sectionedAdapter.setValueSorting(Sorting.Explicit);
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
	 * Sections by the first ten characters of regDate, so a shorter date string throws; the value
	 * comparator is negated, giving descending string order.
	 */
	private void sortByDate() {
		SortingType = REGDATE;
		saveSortType();
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getRegDate().substring(0, 10);
			}
		});
		sectionedAdapter.setKeySorting(Sorting.InputOrder);
		sectionedAdapter.setValueSorting(Sorting.InputOrder);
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
	 * One section per genre string; within it items are compared by genre as well.
	 */
	private void sortByGenre() {
		SortingType = GENRE;
		saveSortType();
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getGenre();
			}
		});
		sectionedAdapter.setKeySorting(Sorting.Natural);
		sectionedAdapter.setValueSorting(Sorting.Explicit);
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
	 * One section per subject value, with both key and value sorting set to InputOrder.
	 */
	private void sortBySubject() {
		SortingType = SUBJECT;
		saveSortType();
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getSubject();
			}
		});
		sectionedAdapter.setKeySorting(Sorting.InputOrder);
		sectionedAdapter.setValueSorting(Sorting.InputOrder);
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
	 * One section per Lexile string; the value comparator is plain string order, so "1000L" sorts
	 * before "900L".
	 */
	private void sortByLexile() {
		SortingType = LEXILE;
		saveSortType();
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getLexile();
			}
		});
		sectionedAdapter.setKeySorting(Sorting.InputOrder);
		sectionedAdapter.setValueSorting(Sorting.InputOrder);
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
	 * Asks before downloading; on yes it starts ProgressDlgDownload with the book's mp3 path under
	 * its title folder and passes mode ("Read", "Listen" or "ReadAloud") on to the download task.
	 */
	private void downloadQuestion(final Content content, final View view, final String mode) {
		ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_message_content_download), new OnClickListener() {
			public void onClick(View v) {
				Content c = content;
				View vv = view;
				String title = mode;
				new ProgressDlgDownload(context, vv, c, title).execute("http://media.example/Highlights_Content/"+c.getTitle()+"/"+c.getMp3());
				ccAlertTwo.dismiss();
			}
		}, new OnClickListener() {
			public void onClick(View v) {
				ccAlertTwo.dismiss();
			}
		});
		ccAlertTwo.show();
	}
}
