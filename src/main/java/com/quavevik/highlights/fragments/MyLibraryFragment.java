/*
 * Shows the contents in AShared.myContents as a sectioned, fast-scrolling list and opens a read,
 * listen or speak popup for a tapped row. The sort type is read from shared preferences under the
 * fragment's simple class name in onCreateView and onCreateOptionsMenu. onActivityCreated builds
 * the adapters and applies that sort, and each sort method rewrites the adapter's sectionizer and
 * comparators and saves the choice. A row tap checks the login and membership fields in
 * preferences before recommendCompleteCheck shows the popup. Each popup action either syncs and
 * opens the local folder under external storage Download/Highlights/<title>, or asks to download
 * it via downloadQuestion.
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
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Content;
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
import com.quavevik.highlights.adapter.CheckedContentAdapter;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertTwo;
import com.talneria.supersaiyan.OverlaySizeScheme;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizer;
import com.talneria.supersaiyan.widget.SuperSaiyanScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selraro.android.lib.newpopupmenu.PopupMenu;

import java.io.File;
import java.util.Comparator;

public class MyLibraryFragment extends SherlockFragment {

	/**
	 * File names appended to context.getFilesDir() to build the two files that
	 * recommendCompleteCheck writes: the fetched page image and its blurred copy.
	 */
	private static final String BLURRED_IMG_PATH = "blurred_image.png";
	private static final String NORMAL_IMG_PATH = "normal_image.png";
	/**
	 * Inner adapter over AShared.myContents; the click handler records the tapped position in it
	 * through setSelPosition.
	 */
	CheckedContentAdapter adapter;

	public ListView mList;
	/**
	 * Wraps adapter and groups its rows into sections; the click handler maps list positions to
	 * Content through its getItem.
	 */
	public SectionedListAdapter<CheckedContentAdapter> sectionedAdapter;
	private SuperSaiyanScrollView scrollView;

	private Context context;

	/**
	 * Sort-type codes held in SortingType and persisted by saveSortType; of these, only AZ, ZA,
	 * LEVEL and BOOKMARK are ever assigned by a method in this class.
	 */
	private static final int ZA = 1;
	private static final int AZ = 0;
	private static final int REGDATE = 2;
	private static final int GENRE = 3;
	private static final int LEVEL = 7;
	private static final int SUBJECT = 4;
	private static final int LEXILE = 5;
	/**
	 * Item ids for the popup built in recommendCompleteCheck, matched by its onItemSelected
	 * switch; they share numbers with the sort codes but are never compared with SortingType.
	 */
	private static final int READ = 0;
	private static final int LISTENING = 1;
	private static final int SPEAKING = 2;
	private static final int VOCABULARY = 3;
	private static final int RC = 4;
	private static final int LISTENINGDRILL = 5;
	private static final int BOOKMARK = 6;

	/**
	 * Starts as BOOKMARK, so a missing preference falls back to the bookmark-date sort in every
	 * getInt call below.
	 */
	private int SortingType = BOOKMARK;

	/**
	 * Shared loader instance; recommendCompleteCheck calls its blocking loadImageSync only from a
	 * worker thread.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private CCAlertOne ccAlert;
	private CCAlertTwo ccAlertTwo;

	/**
	 * Refreshed from preferences on every row tap and read later by the popup listener, so a popup
	 * acts on the coupon type stored at the time of the latest tap.
	 */
	String couponType = "";

	/**
	 * Reloads the saved sort type so the checked menu item matches the active sort; a stored code
	 * outside AZ, ZA, BOOKMARK and LEVEL leaves no item checked.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mylibrary_option_menu, menu);
	
		SharedPreferences mPref = getActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
SortingType = mPref.getInt(this.getClass().getSimpleName(), SortingType);
		switch(SortingType)
		{
		case AZ:
			menu.findItem(R.id.library_title_up).setChecked(true);
			break;
		case ZA:
			menu.findItem(R.id.library_title_down).setChecked(true);
			break;
		case BOOKMARK:
			menu.findItem(R.id.library_bookmarked).setChecked(true);		
			break;
		case LEVEL:
			menu.findItem(R.id.library_level).setChecked(true);
			break;
			default:
			break;
		}
	}

	/**
	 * Checks the chosen item, then runs its sort, which also saves the choice; ids not handled
	 * here are passed to super and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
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
		case R.id.library_level:
			sortByLevel();
			break;
		case R.id.library_bookmarked:
			sortBookmarkDate();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		// The listeners below cast this context to BaseActivity, QuavevikActivity and Activity, so
		// the host activity must be all three.
		context = inflater.getContext();
		View v = inflater.inflate(R.layout.fragment_mylibrary, container, false);
		mList = (ListView) v.findViewById(R.id.mylibrary_listview);

		scrollView = (SuperSaiyanScrollView) v.findViewById(R.id.scroll);

		SharedPreferences mPref = getActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// Read here, before onActivityCreated applies it, so the first sort uses the stored
		// choice.
		SortingType = mPref.getInt(this.getClass().getSimpleName(), SortingType);		
		AShared.getInstance().setNavitationTitleTypeface();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new CheckedContentAdapter(getActivity(), R.layout.item_mylib,
				AShared.getInstance().myContents);

		// The builder's first-letter sectionizer and title order are replaced by the sort call
		// that follows. substring(0, 1) requires every title to be non-empty, or it throws.
		sectionedAdapter = (SectionedListAdapter.Builder.create(context,
				adapter)
				.setSectionizer(new Sectionizer<Content>() {
					@Override
					public CharSequence toSection(Content input) {
						return input.getTitle().substring(0, 1);
					}
				}).sortKeys()
				.sortValues(new Comparator<Content>() {
					@Override
					public int compare(Content left, Content right) {
						return left.getTitle().compareToIgnoreCase(
								right.getTitle());
					}
				})).build();

		sectionedAdapter.setShowSectionTitles(true);
		sectionedAdapter.setShowSectionOverlays(true);
		sectionedAdapter.notifyDataSetChanged();
		
		// Applies the saved sort; BOOKMARK and any unknown code both fall to the bookmark-date
		// sort. Each sort method saves again, so the same value is written back.
		switch(SortingType)
		{
		case AZ:
			sortByAz();
			break;
		case ZA:
			sortByZa();
			break;
		case LEVEL:
			sortByLevel();
			break;
		case BOOKMARK:
		default:
			sortBookmarkDate();
			break;
		}

		// Attached only after a sort has configured the sectionizer and comparators.
		mList.setAdapter(sectionedAdapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Checks run in a fixed order: login, then membership state "2", then "3". Only a
			// logged-in user with any other membership state reaches the content branch.
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

					SharedPreferences pref = context.getSharedPreferences(
							AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);

					// "none" is the default when no ID is stored, and it is treated as not logged
					// in.
					String key = pref.getString("ID", "none");
					
					String paymentEum = pref.getString("memberPaymentEum", "");
					String startDate = pref.getString("memberStartDate", "");;
					
					// Written on every tap, before any check, so even a rejected tap resets the
					// "free" flag.
					SharedPreferences.Editor editor01 = pref.edit();
					editor01.putString("free", "notfree");
					editor01.commit();
					// For a logged-out user, the alert's button dismisses it and swaps in the
					// login fragment through the host BaseActivity.
					if (key.equals("none")) {
						ccAlert = new CCAlertOne(
								context,
								context.getResources().getString(
										R.string.alert_title_content_able_login),
								new View.OnClickListener() {
									public void onClick(View v) {
										ccAlert.dismiss();
										((BaseActivity) context).fragmentReplace(CCMenu.LOGIN);
									}
								});
						ccAlert.show();
					}
					else if(paymentEum.equals("2")){
						// Membership state "2" only shows a message; its button just dismisses it.
						ccAlert = new CCAlertOne( 
								  context, 
								  context.getResources().getString(R.string.alert_title_content_able_period), 
								  new View.OnClickListener() { 
								   public void onClick(View v) { 
								    ccAlert.dismiss(); 
				
								   } 
								  }); 
								 ccAlert.show();
						
					}
					else if(paymentEum.equals("3")){
						// Membership state "3" builds its message from the stored memberStartDate;
						// startDate is an empty string when nothing is stored.
						String mBtSubject = "예약 사용자이십니다.\r\n" + startDate + " 부터 사용가능하십니다.";
						
						
						ccAlert = new CCAlertOne( 
								  context, 
								  mBtSubject, 
								  new View.OnClickListener() { 
								   public void onClick(View v) { 
								    ccAlert.dismiss(); 
				
								   } 
								  }); 
								 ccAlert.show();
						
					}
					else{
						
						final View v = view;
						// Stores the tapped content as the activity's current content and its code
						// as HighlightsUtils.project_sn before any popup appears.
						final Content data = (Content) sectionedAdapter
								.getItem(position);

						((QuavevikActivity) context).mContent = data;
						adapter.setSelPosition(position);
						HighlightsUtils.project_sn = data.getCode() + "";
						couponType = pref.getString("couponType", "");

						// Coupon "F" starts ReadBookAsyncTask and then still reaches
						// recommendCompleteCheck. For example, "F" is not "CN12", so it falls to
						// the else branch below.
						if (couponType.equals("F")) {
							new ReadBookAsyncTask(getActivity())
									.execute(data.getCode());

						}

						// Coupon "CN12" shows the popup only for content whose coreEum is not "n";
						// content with "n" gets an alert and nothing more.
						if (couponType.equals("CN12")) {
							if (data.getCoreEum().equals("n") ) {
								ccAlert = new CCAlertOne(context, "购买 VIP 学习卡以后可以使用",
										new View.OnClickListener() {
											public void onClick(View v) {

												ccAlert.dismiss();

											}
										});
								ccAlert.show();

							} else {

								recommendCompleteCheck(data, v,position);
							}
						} else {
							recommendCompleteCheck(data, v,position);
						}

					}
			
			}

		});
		
	}

	/**
	 * Shows the read / listen / speak popup for the selected content and,
	 * when the content is already downloaded, stores it as the current
	 * content and renders its menu background images.
	 */
	private void recommendCompleteCheck(final Content data,
			final View v,int position) {
		// scaledDensity from these metrics turns the pixel width below into the unit the popup's
		// setWidth receives.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		PopupMenu menu = new PopupMenu(context);
		
		
		int width2 = ImageUtils.getScreenWidth((QuavevikActivity) context);
		int height2 = ImageUtils.getScreenHeight((QuavevikActivity) context);

		int width = 0;

		if (width2 < height2) {
			width = (int) (width2 * 0.8);
		} else {
			width = (int) (height2 * 0.8);
		}

		// Width is 80% of the screen width, divided by scaledDensity. For example, 1080 px at
		// scaledDensity 3 gives 1080 * 0.8 / 3 = 288.
		menu.setWidth((int) (width2 * 0.8 / metrics.scaledDensity));
		Log.i("Highlights",String.format("width : %d, height : %d, [%d | %f | %f]", width2, height2, width, width * metrics.scaledDensity, metrics.scaledDensity));
		menu.setHeaderTitle(data.getTitle());
		// Each action first makes data the shared current content. The "<title>/<title>1" entry
		// marks a downloaded copy, while fact_path, the title folder, is what gets stored as
		// filePath. For example, title "Owl" checks ".../Download/Highlights/Owl/Owl1" and stores
		// ".../Download/Highlights/Owl".
		menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					com.selraro.android.lib.newpopupmenu.MenuItem item) {

				
				AShared.getInstance().setContent(data);
				data.getThumbnail().lastIndexOf("/");
				String title = data.getTitle();

				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Download/Highlights/"
						+ title + "/" + title + "1";
				final String fact_path = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Download/Highlights/" + title;

				final File dir = new File(path);
				switch (item.getItemId()) {
				case READ:
					// 읽기
					if(AShared.getInstance().clickable){
						AShared.getInstance().clickable = false;

					
					// For coupon "F", cType "T" opens or downloads directly. A coinCnt of "0"
					// offers buying (PaymentAsyncTask) or free books (FreeAsyncTask). Any other
					// count asks to confirm a coin deduction.
					if (couponType.equals("F")) {
						if(AShared.getInstance().cType.equals("T")){
							
							
							if (dir.exists()) {
								
								// Starts a "Read" sync and stores filePath before onReading, so
								// the stored path is already committed when reading starts.
								SyncAsyncTask syncTask = new SyncAsyncTask(
										getActivity(), "Read");
								syncTask.execute(data.getCode());
								final SharedPreferences pref2 = context.getSharedPreferences(
										AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref2.edit();
								editor.putString("filePath", fact_path);
								editor.commit();
								
								AShared.getInstance().setFileDir(fact_path);
								AShared.getInstance().onReading();
							} else {
								downloadQuestion(data, v, "Read");
							}
							
						}
						else if(AShared.getInstance().coinCnt.equals("0")){
							//코인 없으면 코인 충전 alert 띄우기
							
							ccAlertTwo = new CCAlertTwo(context,
									context.getResources()
												.getString(
														R.string.alert_read_coin_nofull),
										"购买", "看免费图书", new View.OnClickListener() {
									public void onClick(View v) {
										ccAlertTwo.dismiss();
										
										PaymentAsyncTask task = new PaymentAsyncTask(context);
										task.execute(0);
									}
								}, new View.OnClickListener() {
									public void onClick(View v) {
										ccAlertTwo.dismiss();
										
										FreeAsyncTask ft = new FreeAsyncTask();
										ft.execute("");
										
									}
								});
							ccAlertTwo.show();
						}
						
						else{
							ccAlertTwo = new CCAlertTwo(context,
									context.getResources()
											.getString(
													R.string.alert_read_coin_deduction),
									new View.OnClickListener() {
										// On confirm, spends a coin with CoinUseAsyncTask. It then
										// opens the local copy, or, unlike downloadQuestion,
										// starts the download right away without asking.
										public void onClick(View button) {
											ccAlertTwo.dismiss();
											
											new CoinUseAsyncTask(getActivity())
													.execute(data.getCode());

											if (dir.exists()) {
												
												SyncAsyncTask syncTask = new SyncAsyncTask(
														getActivity(),
														"Read");
												syncTask.execute(data
														.getCode());
												final SharedPreferences pref = context.getSharedPreferences(
														AShared.getInstance().ApplicationKey,
														Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = pref
														.edit();
												editor.putString(
														"filePath",
														fact_path);
												editor.commit();

												AShared.getInstance()
														.setFileDir(
																fact_path);
												AShared.getInstance()
														.onReading();
											} else { 
												new ProgressDlgDownload(
														context, v, data, "Read")
														.execute("http://content.bookstore.example/Highlights_Content/"
																+ data.getTitle()
																+ "/"
																+ data.getMp3()); 
												}
											
										}
									}, new View.OnClickListener() {
										public void onClick(View v) {
											ccAlertTwo.dismiss();
										}
									});
							ccAlertTwo.show();
						}
					} else {

						// For coupon types other than "F", the content opens or downloads with no
						// coin check.
						if (dir.exists()) {
							SyncAsyncTask syncTask = new SyncAsyncTask(
									getActivity(), "Read");
							syncTask.execute(data.getCode());
							final SharedPreferences pref = context.getSharedPreferences(
									AShared.getInstance().ApplicationKey,
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("filePath", fact_path);
							editor.commit();

							AShared.getInstance().setFileDir(fact_path);
							AShared.getInstance().onReading();

						} else {
							
							downloadQuestion(data, v, "Read");
						
						}
					}
					
					//counter 설정하고 시작하기
					Handler handler = new Handler();
					// The Handler is created on the thread running this listener, so it resets
					// clickable on that thread after 1500 ms.
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							AShared.getInstance().clickable = true;
						}
					}, 1500);
					}
					break;
				case LISTENING:
					// Same gate and open-or-download steps as READ, with mode "Listen" and
					// onListening.
					if(AShared.getInstance().clickable){
						AShared.getInstance().clickable = false;

					if (dir.exists()) {
						// 듣기

						SyncAsyncTask syncTask = new SyncAsyncTask(
								getActivity(), "Listen");
						syncTask.execute(data.getCode());
						final SharedPreferences pref = context.getSharedPreferences(
								AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("filePath", fact_path);
						editor.commit();
						AShared.getInstance().setFileDir(fact_path);
						AShared.getInstance().onListening();

					} else {
						downloadQuestion(data, v, "Listen");
					}
					//counter 설정하고 시작하기
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							AShared.getInstance().clickable = true;
						}
					}, 1500);
					}
				break;
				case SPEAKING:
					// Same gate as READ with mode "ReadAloud"; after setFileDir this branch calls
					// no AShared start method.
					if(AShared.getInstance().clickable){
						AShared.getInstance().clickable = false;

					if (dir.exists()) {
						// 말하기
						
						SyncAsyncTask syncTask = new SyncAsyncTask(
								getActivity(), "ReadAloud");
						syncTask.execute(data.getCode());
						final SharedPreferences pref = context.getSharedPreferences(
								AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("filePath", fact_path);
						editor.commit();
						AShared.getInstance().setFileDir(fact_path);
					} else {
						downloadQuestion(data, v, "ReadAloud");
					}
					//counter 설정하고 시작하기
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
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

		// These ids are the values the listener's switch compares against item.getItemId().
		menu.add(READ, R.string.reading);
		menu.add(LISTENING, R.string.listening);
		menu.add(SPEAKING, R.string.speaking);

		SharedPreferences pref = context.getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		String title = "";

		// The popup is anchored on the tapped row and is shown only when a view was passed.
		if (v != null) {

			menu.show(v);

		}

		data.getThumbnail().lastIndexOf("/");
		title = data.getTitle();

		// Checks the title folder itself, not the "<title>1" entry that the popup actions test.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Download/Highlights/" + title;

		final File dir = new File(path);

		if (dir.exists()) {
			Log.i("Highlights",
					"Not equal : " + data.getTitle() + " || "
							+ pref.getString("title", "null"));

			// Copies the content's fields into preferences under fixed keys, replacing the values
			// stored for any content picked earlier.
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

			final File normalImage = new File(context.getFilesDir()
					+ NORMAL_IMG_PATH);
			final File blurredImage = new File(context.getFilesDir()
					+ BLURRED_IMG_PATH);

			((Activity) context).setProgressBarIndeterminateVisibility(true);
			// The progress indicator turned on above is turned off only in the runOnUiThread
			// callbacks below. The work runs on a new thread because loadImageSync blocks.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// These options apply only to the fallback decodeResource call. A sample size
					// of 4 decodes at a quarter of each dimension, which is one sixteenth of the
					// pixels.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;

					// Page 1 of the content is requested as "<title>/img/<title>1.jpg". For
					// example, title "Owl" asks for "Owl/img/Owl1.jpg".
					final Bitmap image = imageLoader.loadImageSync(String
							.format("http://content.bookstore.example/Highlights_Content/%s/img/%s%d.jpg",
									data.getTitle(), data.getTitle(),
									1));
					Bitmap newImg = null;
					if (image != null) {
						// Blurs with radius 12 and writes both files before posting to the UI
						// thread, where the menu fragment's updateView and setHeadView run.
						newImg = Blur.fastblur(context, image, 12);
						ImageUtils.storeImage(image, normalImage);
						ImageUtils.storeImage(newImg, blurredImage);
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MenuFragment menuFragment = AShared
										.getInstance().getMenuFragment();
								menuFragment.updateView();
								menuFragment.setHeadView();
								
								((Activity) context).setProgressBarIndeterminateVisibility(false);
							}
						});
					}
					// Fall back to the bundled logo if the
					// page image is unavailable
					else {
						// Falls back to a bundled drawable looked up by name and stores it and its
						// blur the same way as the downloaded image.
						int resID = context.getResources()
								.getIdentifier(
										"menu_side_logo_thumnail",
										"drawable",
										context.getPackageName());
						Bitmap img = BitmapFactory.decodeResource(
								context.getResources(), resID,
								options);
						newImg = Blur.fastblur(context, img, 12);
						ImageUtils.storeImage(img, normalImage);
						ImageUtils.storeImage(newImg, blurredImage);

						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MenuFragment menuFragment = AShared
										.getInstance().getMenuFragment();
								menuFragment.updateView();
								menuFragment.setHeadView();
								
								((Activity) context).setProgressBarIndeterminateVisibility(false);

							}
						});
					}
				}
			}).start();

		}
		// Notifies the inner adapter after the popup work, whether or not the folder exists.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Asks before downloading. On yes it starts ProgressDlgDownload for the content's mp3 under
	 * its title folder, passing type ("Read", "Listen" or "ReadAloud") as the mode; on no it only
	 * dismisses.
	 */
	private void downloadQuestion(final Content content, final View view, final String	type) {
		final Content c = content;
		final View vv = view;
		final String title = type;
		ccAlertTwo = new CCAlertTwo(context,
				context.getResources().getString(R.string.alert_message_content_download),				
				new View.OnClickListener() {
					public void onClick(View v) {
						new ProgressDlgDownload(context, vv, c, title).execute("http://content.bookstore.example/Highlights_Content/"+c.getTitle()+"/"+c.getMp3());
						ccAlertTwo.dismiss();
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {
						ccAlertTwo.dismiss();
					}
				});
		ccAlertTwo.show();
	}

	/**
	 * Writes the code under the fragment's simple class name, the key that onCreateView and
	 * onCreateOptionsMenu read. commit() writes synchronously.
	 */
	private void saveSortType()
	{
		SharedPreferences pref = AShared.getInstance().getPref();
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(this.getClass().getSimpleName(), SortingType);
		editor.commit();		
	}
	/**
	 * Sections are labelled "Lv" plus the level, with one-character levels zero-padded: "3"
	 * becomes "Lv03" and "12" stays "Lv12". The key comparator inverts case-insensitive order, so
	 * it ranks "Lv12" before "Lv03".
	 */
	private void sortByLevel() {
SortingType = LEVEL;
		
	
		saveSortType();
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				String strLevel = input.getLevel();
				if(strLevel.length()==1)
				{
					strLevel = "Lv0"+strLevel;
				}
				else
				{
					strLevel = "Lv"+strLevel;
				}
				return strLevel;
			}
		});
		sectionedAdapter
		.setKeySorting(SectionedListAdapter.Sorting.Natural);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {

			@Override
			public int compare(CharSequence left, CharSequence right) {
				return -1*((String)left).compareToIgnoreCase((String)right);
			}

		});
sectionedAdapter
.setValueSorting(SectionedListAdapter.Sorting.InputOrder);
// Rows inside a section compare by their raw level string, with value sorting set to InputOrder.
sectionedAdapter.setValueComparator(new Comparator<Content>() {

	@Override
	public int compare(Content left, Content right) {
		return left.getLevel().compareToIgnoreCase(right.getLevel());
		
	}
});
// Every sort in this class uses the Small overlay except the bookmark sort, which uses Large.
scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();

	}

	/**
	 * Groups by the first 10 characters of the bookmark date, so each date must have at least 10
	 * characters or substring throws. Rows order ascending by the full date string.
	 */
	private void sortBookmarkDate() {
		
SortingType = BOOKMARK;
		
		saveSortType();
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				String bmDate = input.getBookmarkDate();				
				
				return bmDate.substring(0, 10);
			}
		});
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.Natural);

		sectionedAdapter.setValueSorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content left, Content right) {
				return left.getBookmarkDate().compareToIgnoreCase(right.getBookmarkDate());
			}
		});
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Large);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	/**
	 * One section per first character of the title; keys sort naturally and rows sort by title,
	 * ignoring case.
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
	 * Inverts both comparators. For "Bear" against "Ant", compareToIgnoreCase is positive, so the
	 * negated value is negative and "Bear" comes first.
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
		sectionedAdapter
				.setKeySorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {

			@Override
			public int compare(CharSequence left, CharSequence right) {
				return -1
						* ((String) left).compareToIgnoreCase((String) right);
			}

		});
		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content left, Content right) {
				return -left.getTitle().compareToIgnoreCase(right.getTitle());

			}
		});
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	/**
	 * Groups by the first 8 characters of the registration date and orders rows newest string
	 * first. Unlike the four menu sorts, it neither sets SortingType nor saves.
	 */
	@SuppressWarnings("unused")
	private void sortByDate() {

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getRegDate().substring(0, 8);
			}
		});
		sectionedAdapter
				.setKeySorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content left, Content right) {
				return -left.getRegDate().compareToIgnoreCase(
						right.getRegDate());
			}
		});
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	/**
	 * Uses the raw genre string as the section label; it neither sets SortingType nor saves.
	 */
	@SuppressWarnings("unused")
	private void sortByGenre() {

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getGenre();
			}
		});

		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.Natural);
		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content left, Content right) {
				return left.getGenre().compareToIgnoreCase(right.getGenre());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	/**
	 * Uses the raw subject string as the section label, with keys and rows both set to InputOrder;
	 * it neither sets SortingType nor saves.
	 */
	@SuppressWarnings("unused")
	private void sortBySubject() {

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getSubject();
			}
		});

		sectionedAdapter
				.setKeySorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content left, Content right) {
				return left.getSubject()
						.compareToIgnoreCase(right.getSubject());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();

	}

	/**
	 * Uses the raw lexile string as the section label, configured like the subject sort; it
	 * neither sets SortingType nor saves.
	 */
	@SuppressWarnings("unused")
	private void sortByLexile() {

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getLexile();
			}
		});

		sectionedAdapter
				.setKeySorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content left, Content right) {
				return left.getLexile()
						.compareToIgnoreCase(right.getLexile());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();

	}

}
