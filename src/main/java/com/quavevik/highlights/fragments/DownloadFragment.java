/*
 * Lists the downloaded contents in a sectioned, sortable list and lets a logged-in user open one
 * for reading, listening or reading aloud from a popup menu. onActivityCreated copies the shared
 * downloaded-contents list into an adapter, wraps it in a sectioned adapter, applies the sort
 * saved in shared preferences and wires the row click handler. Each sort method swaps the
 * sectionizer and comparators, saves its code, then refreshes the adapter and the fast-scroll
 * view. A click checks the stored login ID, records the chosen content in the shared singleton and
 * preferences, then hands off to reading or listening if the content's folder exists on external
 * storage, or offers a download if it does not. The singleton's clickable flag is cleared on each
 * action and set again 1.5 s later, so repeated taps in that window are ignored.
 */
package com.quavevik.highlights.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Content;
import com.quavevik.component.CheckSentAsyncTask;
import com.quavevik.component.CoinUseAsyncTask;
import com.quavevik.component.ProgressDlgDownload;
import com.quavevik.component.ReadBookAsyncTask;
import com.quavevik.component.SyncAsyncTask;
import com.quavevik.effect.ImageUtils;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.QuavevikActivity;
import com.quavevik.highlights.R;
import com.quavevik.highlights.adapter.DownContentAdapter;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertTwo;
import com.talneria.supersaiyan.OverlaySizeScheme;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.SectionedListAdapter.Sorting;
import com.talneria.supersaiyan.Sectionizer;
import com.talneria.supersaiyan.widget.SuperSaiyanScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selraro.android.lib.newpopupmenu.PopupMenu;
import com.selraro.android.lib.newpopupmenu.PopupMenu.OnItemSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * onCreateView must run before onActivityCreated, because the list, scroller and storage views it
 * looks up are used by the sort methods and by updateStorageInfo.
 */
public class DownloadFragment extends SherlockFragment {

	/**
	 * This is taken from the inflater and later cast to Activity, BaseActivity and
	 * QuavevikActivity, so the fragment must be hosted by a QuavevikActivity.
	 */
	private Context context;
	/**
	 * File name that initMenuMain writes the header thumbnail to, appended directly to the app's
	 * files directory path.
	 */
	private static final String NORMAL_IMG_PATH = "normal_image.png";
	/**
	 * Alerts are kept in fields so their own click listeners can dismiss them; each new alert
	 * replaces the previous reference.
	 */
	private CCAlertOne ccAlert;
	private CCAlertTwo ccAlertTwo;
	private ListView mList;
	/**
	 * Built in onActivityCreated and null before then, so no sort method may run earlier.
	 */
	public SectionedListAdapter<DownContentAdapter> sectionedAdapter;

	/**
	 * Sort codes saved in preferences and matched in onCreateOptionsMenu and onActivityCreated.
	 * Some constants share a value, so a stored number maps to a sort only through those two
	 * switches.
	 */
	private static final int SORT_TITLE_ASC = 0;
	private static final int SORT_TITLE_DESC = 1;
	private static final int SPEAKING = 2;
	private static final int VOCABULARY = 3;
	private static final int GENRE = 3;
	private static final int SUBJECT = 4;
	private static final int RC = 4;
	private static final int LISTENINGDRILL = 5;
	private static final int LEXILE = 5;
	private static final int REGDATE = 2;
	private static final int LEVEL = 6;
	private static final int FILESIZE = 7;
	private static final int DOWNLOADDATE = 8;
	/**
	 * READ, LISTENING and SPEAKING also serve as the popup item ids 0, 1 and 2 that the click
	 * handler adds and switches on.
	 */
	private static final int READ = 0;
	private static final int LISTENING = 1;
	private SuperSaiyanScrollView scrollView;

	/**
	 * Starts as the download-date sort and is replaced by the value stored under this class's
	 * simple name.
	 */
	private int SortingType = DownloadFragment.DOWNLOADDATE;

	private RelativeLayout storageContainer;
	private RelativeLayout storageBusyBar;
	private RelativeLayout storageFolderBar;
	/**
	 * Width of the storage container in pixels, read only after layout has run.
	 */
	private int pw;
	private TextView storageInfo;
	/**
	 * Shared loader instance, used synchronously on a worker thread in initMenuMain.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the sort menu, then ticks the entry that matches the saved sort; a saved code
		// with no case here leaves every entry unticked.
		inflater.inflate(R.menu.download_option_menu, menu);
		SharedPreferences pref = getActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// Reads the preference again so the checkmark follows the last saved choice, even if a
		// sort ran after onCreateView.
		SortingType = pref.getInt(getClass().getSimpleName(), SortingType);
		switch (SortingType) {
		case LEVEL: {
			menu.findItem(R.id.library_level).setChecked(true);
			break;
		}
		case FILESIZE: {
			menu.findItem(R.id.library_size).setChecked(true);
			break;
		}
		case DOWNLOADDATE: {
			menu.findItem(R.id.library_downloaded).setChecked(true);
			break;
		}
		case SORT_TITLE_ASC: {
			menu.findItem(R.id.library_title_up).setChecked(true);
			break;
		}

		case SORT_TITLE_DESC: {
			menu.findItem(R.id.library_title_down).setChecked(true);
			break;
		}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is ticked before its sort runs; unknown ids fall through to super and return
		// its result.
		if (!item.isChecked()) {
			item.setChecked(true);
		}

		switch (item.getItemId()) {
		case R.id.library_title_up: {
			sortByAz();
			break;
		}

		case R.id.library_title_down: {
			sortByZa();
			break;
		}
		case R.id.library_downloaded: {
			sortDownDate();
			break;
		}
		case R.id.library_size: {
			sortSize();
			break;
		}
		case R.id.library_level: {
			sortByLevel();
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		// Returning true tells the host the selection was handled here.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);

		// Kept for later casts to the hosting activity types and for preference lookups inside
		// listeners.
		context = inflater.getContext();

		View v = inflater.inflate(R.layout.fragment_download, container, false);

		SharedPreferences pref = getActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);

		storageContainer = (RelativeLayout) v.findViewById(R.id.storage_p);
		storageBusyBar = (RelativeLayout) v.findViewById(R.id.storage_c);
		storageFolderBar = (RelativeLayout) v.findViewById(R.id.storage_d);
		storageInfo = (TextView) v.findViewById(R.id.storage_info_text);
		mList = (ListView) v.findViewById(R.id.donwload_listview);
		scrollView = (SuperSaiyanScrollView) v.findViewById(R.id.scroll);

		// Restores the saved sort code so onActivityCreated can apply it when it builds the list.
		SortingType = pref.getInt(getClass().getSimpleName(), SortingType);
		AShared.getInstance().setNavitationTitleTypeface();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Copies the element references into a new list, so the adapter does not hold the shared
		// list object itself.
		ArrayList<Content> contents = new ArrayList<Content>();
		for (Content content : AShared.getInstance().downContents) {
			contents.add(content);
		}

		final DownContentAdapter adapter = new DownContentAdapter(
				getActivity(), R.layout.item_download, contents);

		// The initial build sections by first letter and orders titles A to Z; the switch below
		// then replaces this with the saved sort.
		sectionedAdapter = SectionedListAdapter.Builder
				.create(context, adapter)
				.setSectionizer(new Sectionizer<Content>() {

					public CharSequence toSection(Content input) {
						// Each title must be non-empty, or substring(0, 1) throws
						// StringIndexOutOfBoundsException.
						return input.getTitle().substring(0, 1);
					}
				}).sortKeys().sortValues(new Comparator<Content>() {

					public int compare(Content lhs, Content rhs) {
						return lhs.getTitle().compareToIgnoreCase(
								rhs.getTitle());
					}
				}).build();

		// Section titles and the scroll overlay are enabled once here; the sort methods only
		// change grouping and order.
		sectionedAdapter.setShowSectionTitles(true);
		sectionedAdapter.setShowSectionOverlays(true);
		sectionedAdapter.notifyDataSetChanged();

		// These five saved values trigger their sort. Any other stored value gets the download-date
		// sort.
		switch (SortingType) {
		case LEVEL: {
			sortByLevel();
			break;
		}
		case FILESIZE: {
			sortSize();
			break;
		}
		case SORT_TITLE_ASC: {
			sortByAz();
			break;
		}

		case SORT_TITLE_DESC: {
			sortByZa();
			break;
		}
		case DOWNLOADDATE:
		default: {
			sortDownDate();
			break;
		}
		}

		// The adapter is attached after the saved sort is applied, so the first draw already uses
		// that order.
		mList.setAdapter(sectionedAdapter);
		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Preferences are read on every click, so a login or coupon change made elsewhere
				// takes effect on the next tap.
				SharedPreferences pref = context.getSharedPreferences(
						AShared.getInstance().ApplicationKey,
						Context.MODE_PRIVATE);
				final Content data = (Content) sectionedAdapter.getItem(position);
				final String couponType = pref.getString("couponType", "");

				// A missing ID reads as the default "none", which means no user is logged in; the
				// alert's button swaps in the login screen.
				if (pref.getString("ID", "none").equals("none")) {
					ccAlert = new CCAlertOne(
							context,
							context.getResources().getString(
									R.string.alert_title_content_able_login),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ccAlert.dismiss();
									((BaseActivity) context)
											.fragmentReplace(CCMenu.LOGIN);
								}
							});
					ccAlert.show();
				} else {

					((QuavevikActivity) context).mContent = data;

					Log.i("Highlights", "URL : " + data.getThumbnail() + ", "
							+ data.getTitle());

					// Marks the tapped row; notifyDataSetChanged at the end of this branch redraws
					// it.
					adapter.setSelPosition(position);
					// Writes the content's fields and header image before any menu choice, and
					// only when its folder already exists.
					initMenuMain(data);

					HighlightsUtils.project_sn = data.getCode() + "";
					// With coupon type F the read task starts at once, before the popup is shown.
					if (couponType.equals("F"))
						new ReadBookAsyncTask(getActivity())
								.execute(data.getCode());

					WindowManager wm = (WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics metrics = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(metrics);
					PopupMenu menu = new PopupMenu(context);

					// poimg is 80% of the shorter screen side and appears only in the log below.
					int width = ImageUtils.getScreenWidth((QuavevikActivity) context);
					int height = ImageUtils.getScreenHeight((QuavevikActivity) context);
					 int poimg = 0;
					if(width < height){
						poimg = (int)(width*.8);
					} else {
						poimg = (int)(height*.8);
					}
								
					// Width is 80% of the screen width divided by scaledDensity; e.g. 1080 px at
					// 3.0 gives 1080 × 0.8 / 3 = 288.
					menu.setWidth((int) (width*.8 / metrics.scaledDensity));
					
					
					
					Log.i("Highlights", String.format("width : %d, height : %d, [%d | %f | %f]", width, height, poimg, poimg * metrics.scaledDensity, metrics.scaledDensity));
					
					menu.setHeaderTitle(data.getTitle());
					menu.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(
								com.selraro.android.lib.newpopupmenu.MenuItem item) {

							// The shared singleton gets the content before any branch, including
							// branches that only ask to download.
							AShared.getInstance().setContent(data);

							data.getThumbnail().lastIndexOf("/");

							// The title doubles as the folder name: for a title "Moon", fact_path
							// is the Moon folder under the download directory and audio_path is
							// Moon/Moon1 inside it.
							final String mp3_filename = data.getTitle();
							final String audio_path = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/Download/Highlights/"
									+ mp3_filename + "/" + mp3_filename + "1";
							final String fact_path = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/Download/Highlights/" + mp3_filename;
							// Whether Moon/Moon1 exists decides if the content counts as
							// downloaded for all three actions.
							final File dir = new File(audio_path);

							switch (item.getItemId()) {

							// The whole read action runs 2 s after selection; the clickable check
							// and its later reset both happen inside that delayed runnable.
							case READ: {
								Handler handler01 = new Handler();
								handler01.postDelayed(new Runnable() {

									@Override
									public void run() {
										if (AShared.getInstance().clickable) {

											AShared.getInstance().clickable = false;

											// Coupon F with cType T opens the content without
											// coins; any other cType goes through the coin checks
											// below.
											if (couponType.equals("F")) {
												if (AShared.getInstance().cType
														.equals("T")) {
													// A missing folder sends the user to the download
													// prompt with type Read instead of opening the
													// content.
													if (dir.exists()) {
														Log.i("BookData", data
																.getCode() + "");
														SyncAsyncTask syncTask = new SyncAsyncTask(
																getActivity(),
																"Read");
														syncTask
																.execute(data
																		.getCode());

														SharedPreferences pref = context
																.getSharedPreferences(
																		AShared.getInstance().ApplicationKey,
																		Context.MODE_PRIVATE);
														Editor editor = pref
																.edit();
														// The reader gets the title plus .mp3 and the
														// content folder, both saved in preferences and set
														// on the singleton before onReading is called.
														editor.putString("mp3",
																mp3_filename
																		+ ".mp3");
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
														downloadQuestion(data,
																view, "Read");
													}

												} else {
													// The coin count is compared as the string "0", so
													// only that exact text shows the no-coins alert.
													if(AShared.getInstance().coinCnt.equals("0"))
													{
														ccAlert = new CCAlertOne(
																context,
																context.getResources().getString(R.string.alert_read_coin_nofull),
																new View.OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		ccAlert
																				.dismiss();
																	}
																});
														ccAlert.show();
													}
													else{
														// The confirm dialog spends a coin and opens the
														// content; cancel only dismisses it.
														ccAlertTwo = new CCAlertTwo(
																context,
																context.getResources().getString(R.string.alert_read_coin_deduction),
																new View.OnClickListener() {
							
																	@Override
																	public void onClick(
																			View v) {
																		ccAlertTwo
																				.dismiss();
																		if (dir.exists()) {
																			Log.i("BookData", data
																					.getCode() + "");
																			Handler handler = new Handler();
							
																			// The coin-use task starts 1 s later, while the sync
																			// and the reading start at once in the lines below.
																			handler.postDelayed(
																					new Runnable() {
							
																						@Override
																						public void run() {
																							CoinUseAsyncTask coinUseTask = new CoinUseAsyncTask(getActivity()); 
																							coinUseTask.execute(data.getCode());
																						}
																					}, 1000);
																			SyncAsyncTask syncTask = new SyncAsyncTask(
																					getActivity(),
																					"Read");
																			syncTask
																					.execute(data
																							.getCode());
							
																			SharedPreferences pref = context
																					.getSharedPreferences(
																							AShared.getInstance().ApplicationKey,
																							Context.MODE_PRIVATE);
																			Editor editor = pref
																					.edit();
																			editor.putString("mp3",
																					mp3_filename
																							+ ".mp3");
																			editor.putString(
																					"filePath",
																					fact_path);
																			editor.commit();
							
																			AShared.getInstance()
																					.setFileDir(
																							fact_path);
																			AShared.getInstance()
																					.onReading();
																		}
																	}
																},new View.OnClickListener() {
							
																	@Override
																	public void onClick(
																			View v) {
																		ccAlertTwo
																				.dismiss();
																	}
																});
														ccAlertTwo.show();
													}
												}
											} else {
												// Without coupon F, the content opens directly when
												// its folder exists, with no coin step.
												if (dir.exists()) {
													SyncAsyncTask syncTask = new SyncAsyncTask(
															getActivity(),
															"Read");
													syncTask.execute(data
															.getCode());

													SharedPreferences pref = context
															.getSharedPreferences(
																	AShared.getInstance().ApplicationKey,
																	Context.MODE_PRIVATE);
													Editor editor = pref.edit();
													editor.putString("mp3",
															mp3_filename
																	+ ".mp3");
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
													downloadQuestion(data,
															view, "Read");
												}
											}
											// Posted from inside the 2 s runnable, so taps are
											// accepted again about 3.5 s after the menu choice.
											Handler handler = new Handler();

											handler.postDelayed(new Runnable() {

												@Override
												public void run() {
													AShared.getInstance().clickable = true;
												}
											}, 1500);
										}
									}
								}, 2000);
								break;
							}
							// Listening checks the flag right away, with no 2 s delay, and points
							// both the filePath preference and the file directory at audio_path
							// rather than the content folder.
							case LISTENING: {
								if (AShared.getInstance().clickable) {
									AShared.getInstance().clickable = false;
									if (dir.exists()) {
										CheckSentAsyncTask checkSyncTask = new CheckSentAsyncTask(
												getActivity(), "");
										checkSyncTask.execute(data.getCode());
										SharedPreferences pref = context
												.getSharedPreferences(
														AShared.getInstance().ApplicationKey,
														Context.MODE_PRIVATE);
										Editor editor = pref.edit();
										editor.putString("mp3",
												mp3_filename + ".mp3");
										editor.putString("filePath", audio_path);
										editor.commit();
										AShared.getInstance().setFileDir(
												audio_path);
										// Called only after the preferences have been committed
										// and the file directory set, which matches the order used
										// for reading.
										AShared.getInstance().onListening();
									} else {
										downloadQuestion(data, view,
												"Listen");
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
							}
							// Read-aloud stores the same values as reading but syncs with type
							// ReadAloud and runs without a delay.
							case SPEAKING: {
								if (AShared.getInstance().clickable) {
									AShared.getInstance().clickable = false;
									if (dir.exists()) {
										Log.i("BookData", data.getCode() + "");
										SyncAsyncTask syncTask = new SyncAsyncTask(
												getActivity(), "ReadAloud");
										syncTask.execute(data.getCode());

										SharedPreferences pref = context
												.getSharedPreferences(
														AShared.getInstance().ApplicationKey,
														Context.MODE_PRIVATE);
										Editor editor = pref.edit();
										editor.putString("mp3",
												mp3_filename + ".mp3");
										editor.putString("filePath", fact_path);
										editor.commit();
										AShared.getInstance().setFileDir(
												fact_path);
									} else {
										downloadQuestion(data, view,
												"ReadAloud");
									}
									// Re-enables taps 1.5 s after the choice, matching the
									// listening branch.
									Handler handler = new Handler();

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

						}
					});

					// The first arguments 0, 1 and 2 are the item ids that the switch above
					// matches as READ, LISTENING and SPEAKING.
					menu.add(0, R.string.reading);
					menu.add(1, R.string.listening);
					menu.add(2, R.string.speaking);
					// With a null anchor view the popup is built but never shown.
					if (view != null)
						menu.show(view);

					adapter.notifyDataSetChanged();
				}
			}
		});
		// Runs once the list is set up; the bar widths themselves are set later, after layout.
		updateStorageInfo();
	}

	public void initMenuMain(final Content data) {

		// Uses a separate preferences file named by a fixed string, not the ApplicationKey file
		// used in the rest of this class.
		SharedPreferences pref = context.getSharedPreferences("Highlights",
				Context.MODE_PRIVATE);

		data.getThumbnail().lastIndexOf("/");

		final String mp3_filename = data.getTitle();
		// Checks the title folder itself, while the click handler checks its title-plus-1
		// subfolder.
		final String mp3_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Download/Highlights/"
				+ mp3_filename;
		final File dir = new File(mp3_path);

		// If the folder is missing, nothing is saved and no image is loaded.
		if (dir.exists()) {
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

			((Activity) context)
					.setProgressBarIndeterminateVisibility(Boolean.TRUE);
			// The image is fetched and written on a separate thread, because loadImageSync blocks
			// until it returns.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// These options are only passed to the fallback decode, which reads the
					// drawable at a quarter of its width and height.
					options.inSampleSize = 4;
					// The remote path uses the title twice and page 1, so a title "Moon" asks for
					// Moon/img/Moon1.jpg.
					Bitmap image = imageLoader
							.loadImageSync(
									String.format(
											"http://files.reader.example/Highlights_Content/%s/img/%s%d.jpg",
											data.getTitle(), data.getTitle(), 1));

					if (image != null) {
						ImageUtils.storeImage(image, normalImage);
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The menu fragment is updated on the UI thread, after the image
								// file has been written.
								MenuFragment menuFragment = AShared
										.getInstance().getMenuFragment();
								menuFragment.updateView();
								menuFragment.setHeadView();
								((Activity) context)
										.setProgressBarIndeterminateVisibility(Boolean.FALSE);
							}
						});
					} else {
						// fall back to the bundled thumbnail when the remote image is unavailable
						int resID = context.getResources().getIdentifier(
								"menu_side_logo_thumnail", "drawable",
								context.getPackageName());
						Bitmap img = BitmapFactory.decodeResource(
								context.getResources(), resID, options);

						ImageUtils.storeImage(img, normalImage);
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MenuFragment menuFragment = AShared
										.getInstance().getMenuFragment();
								menuFragment.updateView();
								menuFragment.setHeadView();
								((Activity) context)
										.setProgressBarIndeterminateVisibility(Boolean.FALSE);
							}
						});

					}

				}
			});

			thread.start();

		}

	}

	public void updateStorageInfo() {

		// All three sizes are measured against the root of external storage.
		final String strExternalPath = Environment.getExternalStorageDirectory()
				.getPath();
		final long busyBytes;
		final long totalBytes;
		final long folderBytes;

		// The download folder size and the used size are kept as raw bytes for the bar widths; the
		// text uses formatted strings.
		totalBytes = AShared.getInstance().TotalMemory(strExternalPath);
		folderBytes = AShared.getInstance().folderMemoryCheck(
				strExternalPath + "/Download/Highlights");
		busyBytes = AShared.getInstance().BusyMemory(strExternalPath);

		final String s = AShared.getInstance().getTotalExternalMemorySize(
				strExternalPath);
		final String sbusy = AShared.getInstance().formatSize(
				AShared.getInstance().BusyMemory(strExternalPath));
		final String sfolder = AShared.getInstance().formatSize(busyBytes);
		final String str = AShared.getInstance().formatSize(folderBytes);

		// The label shows used space over total space.
		storageInfo.setText(sbusy + "/" + s);
		// Widths are zero before layout, so the bars are sized in a layout listener that removes
		// itself on its first call and runs once. The removal method was renamed in API 16, hence
		// the version check.
		storageContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= 16) {
							storageContainer
									.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							storageContainer
									.getViewTreeObserver()
									.removeGlobalOnLayoutListener(
											
													this);
						}
						pw = storageContainer.getWidth();
						// The float casts avoid long division; e.g. pw 600 with 2 GB in the folder
						// out of 16 GB gives 600 × 0.125 = 75 px, and 8 GB used gives 300 px.
						final int folderWidth = (int) (pw * (float) (folderBytes / (float) totalBytes));
						final int busyWidth = (int) (pw * (float) (busyBytes / (float) totalBytes));

						ViewGroup.LayoutParams params = storageBusyBar
								.getLayoutParams();

						final ViewGroup.LayoutParams paramsS = storageFolderBar
								.getLayoutParams();
						// The folder width goes into its params now, but those params are applied
						// only after the busy bar has been laid out again.
						paramsS.width = folderWidth;
						params.width = busyWidth;
						storageBusyBar.setLayoutParams(params);

						// Waits for the busy bar's new layout, then applies the folder bar's
						// params and animates that bar up to its width.
						storageBusyBar
								.getViewTreeObserver()
								.addOnGlobalLayoutListener(
										new ViewTreeObserver.OnGlobalLayoutListener() {
											@Override
											@SuppressLint("NewApi")
											public void onGlobalLayout() {
												if (Build.VERSION.SDK_INT >= 16) {
													storageBusyBar
															.getViewTreeObserver()
															.removeOnGlobalLayoutListener(
																	this);
												} else {
													storageBusyBar
															.getViewTreeObserver()
															.removeGlobalOnLayoutListener(
																	this);
												}

												storageFolderBar
														.setLayoutParams(paramsS);
												expand(storageFolderBar,
														folderWidth);
											}
										});
					}
				});

	}

	/**
	 * Grows the view's width from 0 to targetValue pixels by writing its layout params on each
	 * animation frame.
	 */
	public void expand(final View v, final int targetValue) {
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The final frame sets the full target width. Width
				// grows linearly, e.g. 300 px target at interpolatedTime 0.5 gives 150 px.
				if (interpolatedTime == 1) {
					v.getLayoutParams().width = targetValue;
					v.requestLayout();
				} else {
					v.getLayoutParams().width = (int) (targetValue * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// Duration is the target converted to dp, cut to an int, times 100 ms; e.g. 75 px at
		// density 1.5 gives 50 × 100 = 5000 ms.
		a.setDuration(((int) (targetValue / v.getContext().getResources()
				.getDisplayMetrics().density) * 100));
		// Keeps the final transformation after the animation ends.
		a.setFillAfter(true);
		v.startAnimation(a);
	}

	/**
	 * Stored under this class's simple name, the key that onCreateView and onCreateOptionsMenu
	 * read.
	 */
	private void saveSortType() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		edit.putInt(getClass().getSimpleName(), SortingType);
		// commit writes synchronously, so the value is on disk before the list is resorted.
		edit.commit();
	}

	private void sortSize() {

		SortingType = FILESIZE;
		saveSortType();

		// All items fall into one section called Size.
		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {

			@Override
			public CharSequence toSection(Content input) {
				return "Size";
			}
		});

		sectionedAdapter.setKeySorting(Sorting.Natural);
		sectionedAdapter.setValueSorting(Sorting.Explicit);
		// Negating the comparison puts larger items first; sizes 10 and 20 compare as -1, which
		// becomes 1, so 20 comes first.
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content lhs, Content rhs) {
				return -1
						* Integer.valueOf(lhs.getContentSize()).compareTo(
								Integer.valueOf(rhs.getContentSize()));
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		// The scroller is refreshed after notifyDataSetChanged so its index matches the new
		// sections.
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();

	}

	private void sortByLevel() {

		SortingType = LEVEL;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {

			@Override
			public CharSequence toSection(Content input) {
				// One-character levels are zero-padded, so "3" becomes Lv03 and "12" stays Lv12,
				// which keeps the text order numeric up to two digits.
				String strLevel = "";
				input.getLevel();
				if (input.getLevel().length() == 1)
					strLevel = "Lv0" + input.getLevel();
				else
					strLevel = "Lv" + input.getLevel();
				return strLevel;
			}
		});

		sectionedAdapter.setKeySorting(Sorting.Natural);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {

			@Override
			public int compare(CharSequence lhs, CharSequence rhs) {
				// Negated, so higher levels sort first: Lv12 comes before Lv03.
				return -1
						* ((String) lhs).compareToIgnoreCase((String) rhs);
			}
		});

		sectionedAdapter.setValueSorting(Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content lhs, Content rhs) {
				Log.i("left.getLevel()",
						lhs.getLevel() + ", " + rhs.getLevel());
				return lhs.getLevel().compareToIgnoreCase(rhs.getLevel());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	private void sortDownDate() {

		SortingType = DOWNLOADDATE;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {

			@Override
			public CharSequence toSection(Content input) {
				// Each distinct registration date string forms its own section.
				return input.getRegDate();
			}
		});

		sectionedAdapter.setKeySorting(Sorting.Explicit);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {

			@Override
			public int compare(CharSequence lhs, CharSequence rhs) {
				// Negated comparison, so the latest date string comes first when dates share a
				// format.
				return -1
						* ((String) lhs).compareToIgnoreCase((String) rhs);
			}
		});

		sectionedAdapter.setValueSorting(Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content lhs, Content rhs) {
				// Items in a section share the same date string, so within it they compare equal.
				return lhs.getRegDate().compareToIgnoreCase(rhs.getRegDate());
			}
		});

		// The large overlay is used only for this date sort; every other sort uses the small one.
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Large);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	private void sortByAz() {

		SortingType = SORT_TITLE_ASC;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {

			@Override
			public CharSequence toSection(Content input) {
				// Sections are first letters in natural order, with titles compared ignoring case
				// inside each.
				return input.getTitle().substring(0, 1);
			}
		});

		sectionedAdapter.setKeySorting(Sorting.Natural);
		sectionedAdapter.setValueSorting(Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content lhs, Content rhs) {
				return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	private void sortByZa() {

		SortingType = SORT_TITLE_DESC;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {

			@Override
			public CharSequence toSection(Content input) {
				return input.getTitle().substring(0, 1);
			}
		});

		// Both keys and values are negated, so section B comes before A, and Bear before Ant.
		sectionedAdapter.setKeySorting(Sorting.Explicit);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {

			@Override
			public int compare(CharSequence lhs, CharSequence rhs) {
				return -1
						* ((String) lhs).compareToIgnoreCase((String) rhs);
			}
		});

		sectionedAdapter.setValueSorting(Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content lhs, Content rhs) {
				return -1 * lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	private void sortByDate() {

		SortingType = SPEAKING;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {

			@Override
			public CharSequence toSection(Content input) {
				// The date must have at least eight characters, or substring(0, 8) throws.
				return input.getRegDate().substring(0, 8);
			}
		});

		// Input order for both keys and values, so the comparator set below is not what orders
		// these sections.
		sectionedAdapter.setKeySorting(Sorting.InputOrder);
		sectionedAdapter.setValueSorting(Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content lhs, Content rhs) {
				return -1
						* lhs.getRegDate().compareToIgnoreCase(rhs.getRegDate());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	private void sortByGenre() {

		SortingType = GENRE;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {

			@Override
			public CharSequence toSection(Content input) {
				// One section per genre string, with keys in natural order.
				return input.getGenre();
			}
		});

		sectionedAdapter.setKeySorting(Sorting.Natural);
		sectionedAdapter.setValueSorting(Sorting.Explicit);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content lhs, Content rhs) {
				return lhs.getGenre().compareToIgnoreCase(rhs.getGenre());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	private void sortBySubject() {

		SortingType = SUBJECT;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {

			@Override
			public CharSequence toSection(Content input) {
				// One section per subject, kept in input order.
				return input.getSubject();
			}
		});

		sectionedAdapter.setKeySorting(Sorting.InputOrder);
		sectionedAdapter.setValueSorting(Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content lhs, Content rhs) {
				return lhs.getSubject().compareToIgnoreCase(rhs.getSubject());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	private void sortByLexile() {

		SortingType = LEXILE;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {

			@Override
			public CharSequence toSection(Content input) {
				// One section per lexile string, kept in input order.
				return input.getLexile();
			}
		});

		sectionedAdapter.setKeySorting(Sorting.InputOrder);
		sectionedAdapter.setValueSorting(Sorting.InputOrder);
		sectionedAdapter.setValueComparator(new Comparator<Content>() {

			@Override
			public int compare(Content lhs, Content rhs) {
				return lhs.getLexile().compareToIgnoreCase(rhs.getLexile());
			}
		});

		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	private void downloadQuestion(final Content content, final View view,
			final String type) {

		final String thumb = content.getThumbnail();

		// Confirming starts the download dialog with the type (Read, Listen or ReadAloud) and the
		// anchor view; cancel only closes the prompt.
		ccAlertTwo = new CCAlertTwo(context,  context.getResources().getString(
							R.string.alert_message_content_download),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProgressDlgDownload dialog = new ProgressDlgDownload(
								context, view, content, type);
						// The remote file path is the title folder followed by the content's mp3
						// name.
						dialog.execute(new String[] { "http://files.reader.example/Highlights_Content/"+ content.getTitle()
										+ "/"
										+ content.getMp3() });
						// The prompt closes after the download has started.
						ccAlertTwo.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ccAlertTwo.dismiss();
					}
				});
		ccAlertTwo.show();

	}

}
