/*
 * Shows the current level's books as a sectioned ListView, grouped and ordered by a sort mode that
 * is saved in preferences. A tapped book opens a read/listen/speak popup. changeAdapter marks
 * bookmarks, builds a new adapter over AShared's levelArray for the current level, and reapplies
 * the saved mode through one of the sortBy methods. Each sortBy method stores SortingType again. A
 * tap runs itemClick, then itemClicked, then RecommendCompleteAsyncTask, then
 * recommendCompleteCheck, whose popup either opens the book's folder on external storage or asks
 * to download it through downloadQuestion. Shared state lives in the AShared singleton, including
 * the clickable flag, which the handlers clear and set back after 1.5 seconds so that repeated
 * taps are dropped.
 */
package com.quavevik.highlights.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

public final class CoreReadingFragment extends SherlockFragment implements ActionBar.OnNavigationListener {
	/**
	 * Cover image file names used by recommendCompleteCheck; they are joined directly onto the
	 * files-directory path string.
	 */
	private static final String BLURRED_IMG_PATH = "blurred_image.png";
	private static final String NORMAL_IMG_PATH = "normal_image.png";
	/**
	 * Item ids of the three popup entries that recommendCompleteCheck adds and then switches on.
	 */
	private static final int SPEAKING = 2;
	private static final int LISTENING = 1;
	private static final int READ = 0;
	/**
	 * Sort modes held in SortingType; the value stored in preferences is one of these five ints.
	 */
	private static final int LEXILE = 4;
	private static final int SUBJECT = 3;
	private static final int GENRE = 2;
	private static final int ZA = 1;
	private static final int AZ = 0;
	private static final int LISTENINGDRILL = 5;
	private static final int VOCABULARY = 3;
	private static final int RC = 4;
	/**
	 * Created eagerly, so every getInstance call returns this same fragment object.
	 */
	private static final CoreReadingFragment instance = new CoreReadingFragment();
	/**
	 * Starts at AZ. onCreateView and onCreateOptionsMenu reload it from preferences, the sortBy
	 * methods set it, and saveSortType writes it back.
	 */
	private int SortingType = 0;
	private CCAlertTwo ccAlertTwo;
	/**
	 * Wraps adapter and adds section headers. List positions index into this adapter, so taps look
	 * their items up here.
	 */
	public SectionedListAdapter<ArrayAdapter<Content>> sectionedAdapter;
	private SuperSaiyanScrollView scrollView;
	private ProgressDialog pDialog;
	private ListView mList;
	private View rootView;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Rebuilt on each changeAdapter over the current level's list. The search listener casts it to
	 * LibraryContentAdapter.
	 */
	private ArrayAdapter<Content> adapter = null;
	private CCAlertOne ccAlert;

	private MenuItem mSearchMenuItem;	
	/**
	 * Search handling: text changes filter the level list, and a submit recomputes bookmarks. Both
	 * paths reapply the current sort mode so the sections match the new rows.
	 */
	private CollapsibleMenuUtils.OnQueryTextListener mOnQueryTextListener = new CollapsibleMenuUtils.OnQueryTextListener() {
		
		@Override
		public void onQueryTextChange(String newText) {
			((LibraryContentAdapter)adapter).contents = AShared.getInstance().levelArray.get(getLevel());
			adapter.getFilter().filter(newText);
	    	Handler handler = new Handler();
	    	// ArrayAdapter filtering publishes its results asynchronously, so the re-sort is
	    	// posted 300 ms later, after the filtered rows are likely in place.
	    	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					switch (SortingType) {
					case AZ:
						sortByAz();
						break;
					case ZA:
						sortByZa();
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
					default:break;
					}
				}
			}, 300);
			
		}
		
		@Override
		public void onQueryTextSubmit(String text) {
			// Submitting applies no filter. It only refreshes the bookmark flags and re-sorts.
			setAdapterList();
			switch (SortingType) {
			case AZ:
				sortByAz();
				break;
			case ZA:
				sortByZa();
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
			default:break;
			}
			
		}
	};
		
	/**
	 * Runs on every layout pass of rootView but acts only while the current menu is CORELIBRARY.
	 * It marks the soft keyboard as hidden, restores full-screen sliding touch mode, sets the
	 * action bar icon and enables clicks again.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	    @Override
	    public void onGlobalLayout() {
	    	if(AShared.getInstance().getBaseActivity().currMenu == CCMenu.CORELIBRARY){
		 	    // Window height minus fragment height, for example 1920 − 1500 = 420 px; it is
		 	    // logged together with the stored keyboard height.
		 	    int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
		 	    	Log.i("size", String.valueOf(heightDiff)+
		 	    			", "+String.valueOf(rootView.getRootView().getHeight())+
		 	    			", "+String.valueOf(rootView.getHeight())+
		 	    			", "+String.valueOf(AShared.getInstance().softKeyboardHeight));
					AShared.getInstance().setSoftKeyboard(false);
					
					Log.i(AShared.getInstance().ApplicationKey, "A TOUCHMODE_FULLSCREEN");
					// 1: full-screen touch mode of the sliding menu
					AShared.getInstance().getBaseActivity().sm.setTouchModeAbove(1);
					// The arrow icon is used for the four listed menus and the list icon for any
					// other.
					if(AShared.getInstance().getBaseActivity().currMenu == CCMenu.LOGIN ||
							AShared.getInstance().getBaseActivity().currMenu == CCMenu.VIDEOSETTING ||
							AShared.getInstance().getBaseActivity().currMenu == CCMenu.OPERATIONGUIDE ||
							AShared.getInstance().getBaseActivity().currMenu == CCMenu.VERSIONINFO) {
						AShared.getInstance().getBaseActivity().setActionBarIcon(R.drawable.ic_arrow01);
					} else {
						AShared.getInstance().getBaseActivity().setActionBarIcon(R.drawable.btt_list);
					}
					AShared.getInstance().clickable = true;
	    	}
	   }
	};
	
	/**
	 * Also sets clickable back to true each time the fragment is fetched.
	 */
	public static CoreReadingFragment getInstance(){
		AShared.getInstance().clickable = true;
		return instance;
	}
	
	
	/**
	 * Stores the level in AShared and rebuilds the list. changeAdapter uses mList and context, so
	 * onCreateView must already have run.
	 */
	public void setLevel(int level){
		AShared.getInstance().setLevel(level);
		changeAdapter();
	}
	
	/**
	 * The level lives in AShared and picks the list out of levelArray.
	 */
	public int getLevel() {
		return AShared.getInstance().getLevel();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	
	
	View mCustomActionbar = null;
	Context mContext = null;
	String[] actions = { "Bookmark", "Subscribe", "Share" };
	public void updateCustomActionbar() {
		mCustomActionbar.findViewById(R.id.menu_overflow);
	}
	
	/**
	 * Reloads the saved sort mode and checks the matching menu item, so the menu shows the last
	 * choice. The current SortingType is the fallback when nothing is stored.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.core_menu, menu);
		SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// The key is this class's simple name, the same key that saveSortType writes.
		SortingType = pref.getInt(this.getClass().getSimpleName(), SortingType);
		
		switch (SortingType) {
		case AZ:
			menu.findItem(R.id.library_title_up).setChecked(true);
			break;
		case ZA:
			menu.findItem(R.id.library_title_down).setChecked(true);
			break;
		case GENRE:
			menu.findItem(R.id.library_genre).setChecked(true);
			break;
		case SUBJECT:
			menu.findItem(R.id.library_subject).setChecked(true);
			break;
		case LEXILE:
			menu.findItem(R.id.library_lexile).setChecked(true);
			break;
		default:break;
		}
		AShared.getInstance().setNavitationTitleTypeface();
	}
	
	/**
	 * The tapped sort item is checked and its sortBy method runs, which also saves the mode.
	 * Unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if(!item.isChecked()) item.setChecked(true);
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
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		return result;
	}
	
	/**
	 * Starts the analytics page timer and builds the list. This runs after onCreateView, so mList,
	 * scrollView and context are set by then.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		TCAgent.onPageStart(getActivity(), "CoreReading");
		changeAdapter();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the page timer started in onActivityCreated.
		TCAgent.onPageEnd(getActivity(), "CoreReading");
	}
	
	/**
	 * Inflates the list layout, attaches the layout listener, loads the sort mode and sets the
	 * study type. With no saved user ID it shows a two-button alert: one button opens LOGIN, the
	 * other starts FreeAsyncTask.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		context = getActivity();
		rootView = inflater.inflate(R.layout.fragment_library,container, false);
		// Added on each view creation; the listener itself checks the current menu before doing
		// anything.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		mList = (ListView) rootView.findViewById(R.id.library_listview);
		mList.setVerticalScrollBarEnabled(false);
		scrollView = (SuperSaiyanScrollView) rootView.findViewById(R.id.scroll);
		SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		SortingType = pref.getInt(this.getClass().getSimpleName(), SortingType);
		HighlightsUtils.studyType = "1";
		
		//actionbar 초기화
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// "none" is the fallback when no "ID" is stored, so a missing ID counts as logged out.
		if(pref.getString("ID","none").equals("none")){
			
			ccAlertTwo = new CCAlertTwo(context, 
					context.getResources().getString(R.string.alert_read_login), 
					context.getResources().getString(R.string.menu_title_login), 
					context.getResources().getString(R.string.menu_title_freelibrary),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ccAlertTwo.dismiss();
							((BaseActivity)context).fragmentReplace(CCMenu.LOGIN);
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ccAlertTwo.dismiss();
							new FreeAsyncTask().execute("");

						}
					});
					ccAlertTwo.show();
		}
		
		return rootView;
	}
	
	
   @Override
   public void onPause() {
   	Log.i(AShared.getInstance().ApplicationKey, "onPause");
       super.onPause();
   }

   @Override
   public void onResume() {
   	Log.i(AShared.getInstance().ApplicationKey, "onResume");
       super.onResume();
   }
	

	/**
	 * Marks each book in contents whose code matches one in myContents as bookmarked and copies
	 * that entry's date. Codes are ints, so == compares values. Flags are only set here, never
	 * cleared. If myContents holds the same code twice, the later entry's date is the one kept.
	 */
	public void setAdapterList(){
		for(Content c : AShared.getInstance().contents){
    		for(Content mc : AShared.getInstance().myContents){
				if(c.getCode() == mc.getCode()) {
					c.setBookmark(true);
					c.setBookmarkDate(mc.getBookmarkDate());
				}
    		}
    	}
	}

	/**
	 * The builder starts with first-letter sections and a case-insensitive title order. The switch
	 * then replaces that setup with the saved mode, and the click listener is installed again on
	 * the new list.
	 */
	public void changeAdapter(){
		setAdapterList();
		adapter = new LibraryContentAdapter(context, R.layout.item_library, AShared.getInstance().levelArray.get(getLevel()));
		sectionedAdapter = SectionedListAdapter.Builder.create(context, adapter)
			.setSectionizer(new Sectionizer<Content>() {
                @Override
                public CharSequence toSection(Content input) {
                	// The section is the title's first character, so "Zebra" goes under "Z". Case
                	// is kept: "apple" and "Apple" fall into "a" and "A". An empty title throws
                	// StringIndexOutOfBoundsException.
                	return input.getTitle().substring(0, 1);
                }
            })
            .sortKeys()
            .sortValues(new Comparator<Content>() {
                @Override
                public int compare(Content left, Content right) {
                    return left.getTitle().compareToIgnoreCase(right.getTitle());
                }
            })
		 	.build();
		sectionedAdapter.setShowSectionTitles(true);
	    sectionedAdapter.setShowSectionOverlays(true);
	    // The adapter is notified before and after being set on the list.
	    sectionedAdapter.notifyDataSetChanged();
		mList.setAdapter(sectionedAdapter);
	    sectionedAdapter.notifyDataSetChanged();
		switch (SortingType) {
		case AZ:
			sortByAz();
			break;
		case ZA:
			sortByZa();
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
		default:break;
		}
		itemClick();
	}

	/**
	 * Tap gate. While it is false, taps are ignored until a reset posted 1.5 s later sets it back.
	 */
	boolean itemclick = true;
	private void itemClick() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(itemclick){
		    		// position counts rows of the sectioned adapter, so the item comes from
		    		// sectionedAdapter rather than from adapter.
		    		Content data = (Content) sectionedAdapter.getItem(position);
				    HighlightsUtils.project_sn = String.valueOf(data.getCode());
					itemclick = false;
					// For couponType "F", ReadBookAsyncTask starts right at the tap, before the
					// popup is shown.
					if(AShared.getInstance().getPref().getString("couponType","").equals("F") ){
						ReadBookAsyncTask task = new ReadBookAsyncTask(getActivity());
						task.execute(data.getCode());
					}	
					itemClicked(view, position);
				}
				// A reset is posted on every tap, accepted or not. If a tap is accepted at 0 s and
				// another is ignored at 1.0 s, the gate reopens at 1.5 s from the first reset.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						 itemclick = true;
					}
				}, 1500);
			}
		});
	}
	
	/**
	 * A logged-in user gets the popup, through an async round trip. Otherwise the same
	 * login-or-free alert as onCreateView is shown. Either way the inner adapter is then
	 * refreshed.
	 */
	private void itemClicked(View view, int position){
		SharedPreferences pref = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		if(!pref.getString("ID","none").equals("none")){
			new RecommendCompleteAsyncTask(view, position).execute();
		} else {
			
			ccAlertTwo = new CCAlertTwo(context, 
					context.getResources().getString(R.string.alert_read_login), 
					context.getResources().getString(R.string.menu_title_login), 
					context.getResources().getString(R.string.menu_title_freelibrary),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ccAlertTwo.dismiss();
							((BaseActivity)context).fragmentReplace(CCMenu.LOGIN);
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ccAlertTwo.dismiss();
							new FreeAsyncTask().execute("");

						}
					});
					ccAlertTwo.show();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * doInBackground only returns an empty string, so the task's effect is to call
	 * recommendCompleteCheck on the UI thread in onPostExecute, after the background step has run.
	 */
	private class RecommendCompleteAsyncTask extends AsyncTask<String, String, String> {
		private int position;
		private View view;
		
		public RecommendCompleteAsyncTask(View view, int position) {
			this.view = view;
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		@Override
		protected String doInBackground(String... args) {
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			recommendCompleteCheck(view, position);
			// Logs the empty result string.
			Log.i(AShared.getInstance().ApplicationKey, result.toString());
		}
	}
	
	
	/**
	 * Clears the app cache directory; it stops if getCacheDir gives null or something that is not
	 * a directory.
	 */
	private void clearCache() {
		File cacheDirFile = getActivity().getCacheDir();
		if (cacheDirFile == null || !cacheDirFile.isDirectory()) {
			return;
		}
		
		clearSubCacheFiles(cacheDirFile);
	}
	
	/**
	 * Walks the tree depth-first and deletes every plain file. Subdirectories are visited but left
	 * in place.
	 */
	private void clearSubCacheFiles(File cacheDirFile) {
		if (cacheDirFile == null || cacheDirFile.isFile()) {
			return;
		}
		
		for (File cacheFile : cacheDirFile.listFiles()) {
			if (cacheFile.isFile()) {
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			} else {
				clearSubCacheFiles(cacheFile);
			}
		}
	}
	
	
	
	/**
	 * Saves the tapped book on the activity and sets "free" to "notfree". It then builds a popup
	 * with a width based on the screen and three entries, whose handler opens or downloads the
	 * book. If the book's folder already exists, it also saves the book's fields in preferences
	 * and renders plain and blurred cover images on a background thread.
	 */
	private void recommendCompleteCheck(final View v, int position){
		SharedPreferences pref = AShared.getInstance().getPref();
		final String couponType = pref.getString("couponType", "");
		// Uses the same sectioned position as the tap.
		final Content data = (Content) sectionedAdapter.getItem(position);
		((QuavevikActivity)context).mContent = data;
		SharedPreferences.Editor editor01 = pref.edit();
		editor01.putString("free", "notfree");
		editor01.commit();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = wm.getDefaultDisplay(); 
		display.getMetrics(metrics);
				
		PopupMenu menu = new PopupMenu(context);
        
        int width = ImageUtils.getScreenWidth((QuavevikActivity)context);
        int height = ImageUtils.getScreenHeight((QuavevikActivity)context);
        
        // 80% of the shorter screen side, for example 864 on a 1080×1920 screen. It is only
        // written to the log.
        int minSize;
        if ( width < height ) {
        	minSize = (int)(width * 0.8);
        } else { 
        	minSize = (int)(height * 0.8);
        }
        
        // 80% of the width divided by scaledDensity; on a 1080-px-wide screen at density 3.0 the
        // value is 288.
        menu.setWidth((int)(width * 0.8 / metrics.scaledDensity));
        Log.i("Highlights", String.format("width : %d, height : %d, [%d | %f | %f]", width, height, minSize, minSize*metrics.scaledDensity, metrics.scaledDensity));
        
        
        menu.setHeaderTitle(data.getTitle());
        menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
			@Override
			public void onItemSelected(com.selraro.android.lib.newpopupmenu.MenuItem item) {
				// Runs on every selection, before the clickable check.
				AShared.getInstance().setContent(data);
				String title = data.getTitle();
				// Both paths name the book's folder under Download/Highlights on external storage.
				// Whether that folder exists decides between opening the local copy and
				// downloading.
				String path		= Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/Highlights/" + title;
				String fact_path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/Highlights/" + title;
				final File dir = new File(path);
				// item ids are the positions passed to menu.add below
				switch (item.getItemId()) {
		    		case READ:
		    			// Shared gate in AShared. It is cleared here and set back by the 1500 ms
		    			// post below, and also by the layout listener and getInstance.
		    			if(AShared.getInstance().clickable){
		    				AShared.getInstance().clickable = false;
				    			// couponType "F" with cType "T" opens or downloads directly. "F"
				    			// with any other cType goes through a coin check. Any other
				    			// couponType opens or downloads directly.
				    			if(couponType.equals("F")){
				    				if(AShared.getInstance().cType.equals("T")){
				    					if(dir.exists()){
				    						SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(),"Read");
				    						syncTask.execute(data.getCode());
											// The folder path goes into preferences as "filePath"
											// and into AShared before onReading runs.
											SharedPreferences.Editor editor = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE).edit();
											editor.putString("filePath",fact_path);
											editor.commit();
											AShared.getInstance().setFileDir(fact_path);
											AShared.getInstance().onReading();
				    					} else {
				    						downloadQuestion(data, v, "Read");
				    					}	
				    				}else{
				    					//코인체크
				    					if(AShared.getInstance().coinCnt.equals("0")){
											ccAlertTwo = new CCAlertTwo(context, 
								    					context.getResources().getString(R.string.alert_read_coin_nofull), 
								    					"购买", 
								    					"看免费图书",
								    					new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																ccAlertTwo.dismiss();
																PaymentAsyncTask task = new PaymentAsyncTask(context);
																task.execute(0);
															}
														},
														new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																ccAlertTwo.dismiss();
																new FreeAsyncTask().execute("");

															}
														});
					    					ccAlertTwo.show();
				    					} else{ 
											// After confirmation, an existing folder is opened.
											// Otherwise CoinUseAsyncTask runs and
											// ProgressDlgDownload starts at once, without the
											// Wi-Fi prompt that downloadQuestion gives.
											ccAlertTwo = new CCAlertTwo(context, 
						    					context.getResources().getString(R.string.alert_read_coin_deduction), new View.OnClickListener() {
													@Override
													public void onClick(View button) {
														ccAlertTwo.dismiss();
						    					    	if(dir.exists()){
						    					    		SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(),"Read");
						    					    		syncTask.execute(data.getCode());
															SharedPreferences pref = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
															SharedPreferences.Editor editor = pref.edit();
															editor.putString("filePath",fact_path);
															editor.commit();
															AShared.getInstance().setFileDir(fact_path);
															AShared.getInstance().onReading();
						    					    	} else {
															new CoinUseAsyncTask(getActivity()).execute(data.getCode());
															new ProgressDlgDownload(context, v, data, "Read").execute( "http://content.books.example/Highlights_Content/"+data.getTitle()+"/"+data.getMp3());
						    					    	}
													}
							    				}, 
					    						new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														ccAlertTwo.dismiss();
													}
												});
				    			            ccAlertTwo.show();
				    					}
				    				}
				    			}else{
				    				if(dir.exists()){
				    					SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(),"Read");
				    					syncTask.execute(data.getCode());
										SharedPreferences.Editor editor = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE).edit();
										editor.putString("filePath",fact_path);
										editor.commit();
										AShared.getInstance().setFileDir(fact_path);
										AShared.getInstance().onReading();
			    					} else {
			    						downloadQuestion(data, v, "Read");
		    						}	
				    			}
				    			final Handler handler = new Handler();
		    					handler.postDelayed(new Runnable() {
		    						@Override
		    						public void run() {
		    							AShared.getInstance().clickable = true;
		    						}
		    					}, 1500);
		    				}    				    			    			
									
		    			break;
		    		case LISTENING:
		    			if(AShared.getInstance().clickable){
		    				AShared.getInstance().clickable = false;		    		    	
		    				if(dir.exists()){
		    					// Listening uses CheckSentAsyncTask instead of SyncAsyncTask and
		    					// ends with onListening.
		    					CheckSentAsyncTask checkSyncTask = new CheckSentAsyncTask(getActivity(),"");
		    					checkSyncTask.execute(data.getCode());
								SharedPreferences.Editor editor = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE).edit();
								editor.putString("filePath",fact_path);
								editor.commit();
								AShared.getInstance().setFileDir(fact_path);
								AShared.getInstance().onListening();
			    			} else {
			    				downloadQuestion(data, v, "Listen");
		    				}
		    				final Handler handler = new Handler();
	    					handler.postDelayed(new Runnable() {
	    						@Override
	    						public void run() {
	    							AShared.getInstance().clickable = true;
	    						}
	    					}, 1500);
		    			}
		    			break;
		    		case SPEAKING:
		    			if(AShared.getInstance().clickable){
		    				AShared.getInstance().clickable = false;		    				
		    				if(dir.exists()){
		    					// Speaking syncs with the "ReadAloud" label and records the path;
		    					// a download passes the same label.
		    					SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(),"ReadAloud");
		    					syncTask.execute(data.getCode());
								SharedPreferences.Editor editor = context.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE).edit();
								editor.putString("filePath",fact_path);
								editor.commit();
								AShared.getInstance().setFileDir(fact_path);
			    			} else {
			    				downloadQuestion(data, v, "ReadAloud");
		    				}
		    				final Handler handler = new Handler();
		    				handler.postDelayed(new Runnable() {
		    					@Override
		    					public void run() {
		    						AShared.getInstance().clickable = true;
		    					}
		    				}, 1500);
		    			}
		    			break;    			
		    		default:
		    			break;
				}
			}
        });
        
        
        menu.add(0, R.string.reading);
        menu.add(1, R.string.listening);
        menu.add(2, R.string.speaking);
	    // The popup is only shown when a row view was passed in.
	    if (v != null) {
	    	menu.show(v);
	    }
	      
		// Runs as soon as the popup is built, before any entry is chosen.
		String title = data.getTitle();
		String path		= Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/Highlights/" + title;
		File dir = new File(path);
		if(dir.exists()){

			// Copies the book's fields into preferences under fixed keys; the registration date is
			// stored as "regdata".
			SharedPreferences.Editor editor2 = pref.edit();
			editor2.putInt("code", data.getCode());
			editor2.putString("regdata",data.getRegDate());
			editor2.putString("thumbnail",data.getThumbnail());
			editor2.putString("title", data.getTitle());
			editor2.putString("subject", data.getSubject());
			editor2.putString("genre", data.getGenre());
			editor2.putString("lexile", data.getLexile());
			editor2.putString("mp3", data.getMp3());
			editor2.putString("mov", data.getMov());
			editor2.commit();
			// The progress indicator is turned on here and turned off on the UI thread in both
			// branches below.
			final File normalImage = new File(context.getFilesDir() + NORMAL_IMG_PATH);
			final File blurredImage = new File(context.getFilesDir() + BLURRED_IMG_PATH);
			((Activity)context).setProgressBarIndeterminateVisibility(true);
			// Loads the first page image synchronously, blurs it with radius 12, and stores the
			// plain and blurred versions. If the load gives null, the bundled thumbnail drawable
			// is used instead. In both branches the MenuFragment header is then refreshed on the
			// UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Only the fallback decodeResource uses these options, so the bundled image is
					// decoded at half width and half height.
					options.inSampleSize = 2;
					// Requests the page-one image, named after the title with 1 appended, from the
					// book's img folder.
					Bitmap image = imageLoader.loadImageSync(String.format("http://content.books.example/Highlights_Content/%s/img/%s%d.jpg", data.getTitle(), data.getTitle(), 1));
					if (image != null) {
					Bitmap newImg = Blur.fastblur(context, image, 12);
					ImageUtils.storeImage(image, normalImage);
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
					} else {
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
	}
	
	/**
	 * Writes SortingType under the class's simple name; commit writes synchronously.
	 */
	private void saveSortType(){
		SharedPreferences pref = AShared.getInstance().getPref();
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(this.getClass().getSimpleName(), SortingType);
		editor.commit();
	}
	
	/**
	 * Sections are title first letters with keys in natural order, and rows sort by
	 * case-insensitive title. Single-letter labels use the small overlay.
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
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.Natural);
		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.Explicit);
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
	 * Both comparators negate the ascending result. Comparing "b" with "a" gives a positive value,
	 * which becomes negative, so "b" comes first.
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
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {
            @Override
            public int compare(CharSequence left, CharSequence right) {
                // The String cast holds because this sectionizer returns substrings.
                return - ((String) left).compareToIgnoreCase(((String) right));
            }
        });
		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
            @Override
            public int compare(Content left, Content right) {
                return - left.getTitle().compareToIgnoreCase(right.getTitle());
            }
        });
		
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}
	
	/**
	 * Leaves SortingType as it is, so the saved mode does not change. Sections are the first ten
	 * characters of the registration date, and shorter strings throw. The large overlay fits these
	 * longer labels.
	 */
	private void sortByDate() {
		saveSortType();
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
            @Override
            public CharSequence toSection(Content input) {
            	return input.getRegDate().substring(0, 10);
            }
        });
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {
            @Override
            public int compare(Content left, Content right) {
                return - left.getRegDate().compareToIgnoreCase(right.getRegDate());
            }
        });
		
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Large);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}
	
	/**
	 * Sections by genre string with keys in natural order; rows inside a section are ordered by
	 * case-insensitive genre.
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
	 * Sections by subject and keeps sections and rows in input order.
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
	 * Sections by lexile string and keeps sections and rows in input order.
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
	 * Checks Wi-Fi, then asks before starting ProgressDlgDownload for the book, with title as the
	 * mode label. With Wi-Fi it shows a download confirmation; without it, a Wi-Fi warning whose
	 * confirm button still downloads.
	 */
	private void downloadQuestion(final Content c, final View vv, final String title){
		//wifi 체크
		ConnectivityManager m_NetConnectMgr;
		m_NetConnectMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean bConnect = false;
		NetworkInfo info;
		// Any exception here, such as a null NetworkInfo, leaves bConnect false and leads to the
		// warning alert.
		try {
		       info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		       if (   info.isAvailable() && info.isConnected() ) {
		           bConnect = true;
		       } else {
		           bConnect = false;
		       }
		} catch (Exception e) {
		       e.printStackTrace();
		}
		
		if(bConnect){
			ccAlertTwo = new CCAlertTwo(context, 
					context.getResources().getString(R.string.alert_message_content_download),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Only this branch catches failures when starting the download;
								// the alert is dismissed either way.
								new ProgressDlgDownload(context, vv, c, title).execute( "http://content.books.example//Highlights_Content/"+c.getTitle()+"/"+c.getMp3());
							}catch(Exception e){
								e.printStackTrace();
							}
							ccAlertTwo.dismiss();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ccAlertTwo.dismiss();
						}
					});
					ccAlertTwo.show();
		}else{
			ccAlertTwo = new CCAlertTwo(context, 
					context.getResources().getString(R.string.alert_message_wifi_able), 
					context.getResources().getString(R.string.toast_wifi), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new ProgressDlgDownload(context, vv, c, title).execute( "http://content.books.example//Highlights_Content/"+c.getTitle()+"/"+c.getMp3());
							ccAlertTwo.dismiss();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ccAlertTwo.dismiss();
						}
					});
					ccAlertTwo.show();
		}
	}


	/**
	 * Navigation-list events are not handled; returning false reports that to the action bar.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}
}
