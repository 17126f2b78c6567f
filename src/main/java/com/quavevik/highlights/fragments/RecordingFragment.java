/*
 * Shows the recordings held in the shared AShared singleton as a sectioned, sortable list and
 * draws a storage-usage bar for external storage. onCreateView binds the views and reads the saved
 * sort type; onActivityCreated then copies the shared recordings, wraps them in a
 * RecordContentAdapter inside a SectionedListAdapter, reapplies that sort and wires item clicks.
 * Each sort method stores its type under this class's simple name in the ApplicationKey
 * preferences, swaps the adapter's sectionizer and comparators, then refreshes both the adapter
 * and the fast-scroll view. onCreateOptionsMenu reads the same key to check the matching menu
 * item, and a click hands a title/date list to AShared before switching to the hearing screen.
 */
package com.quavevik.highlights.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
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
import com.quavevik.effect.ImageUtils;
import com.quavevik.highlights.R;
import com.quavevik.highlights.adapter.RecordContentAdapter;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertTwo;
import com.talneria.supersaiyan.OverlaySizeScheme;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizer;
import com.talneria.supersaiyan.widget.SuperSaiyanScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class RecordingFragment extends SherlockFragment {

	/**
	 * Built in onActivityCreated; every sort method dereferences it, so none of them may run
	 * before that callback.
	 */
	public SectionedListAdapter<RecordContentAdapter> sectionedAdapter;

	/**
	 * Full-width track of the storage bar; its measured width is the 100% reference for the two
	 * inner bars.
	 */
	private RelativeLayout storagePView;
	/**
	 * Inner bar whose width is the used share of external storage.
	 */
	private RelativeLayout storageCView;
	/**
	 * Inner bar whose width is the share taken by the Download/Highlights folder; it is animated
	 * in after storageCView has been laid out.
	 */
	private RelativeLayout storageDView;
	/**
	 * Shows used size over total size as two formatted strings.
	 */
	private TextView storageInfo;

	private ListView mList;
	/**
	 * A new list holding the same Content objects as AShared.recodingContents, filled in
	 * onActivityCreated and given to the row adapter.
	 */
	ArrayList<Content> contents;
	/**
	 * One title/date map per list entry, passed to AShared as the hearing list when a row is
	 * clicked.
	 */
	ArrayList<HashMap<String, String>> resultData = new ArrayList<HashMap<String, String>>();

	private CCAlertOne ccAlert;
	private CCAlertTwo ccAlertTwo;

	/**
	 * Set only inside the layout callback, because the track's width is 0 until it has been laid
	 * out.
	 */
	private int parentWidth;
	private Context context;
	/**
	 * File name appended to the app files directory string to form the file where initMenuMain
	 * stores the header image.
	 */
	private static final String NORMAL_IMG_PATH = "normal_image.png";

	/**
	 * Sort codes persisted as ints; stored values are compared against these constants, so
	 * changing a value makes earlier saved choices map to a different sort.
	 */
	private static final int ZA = 1;
	private static final int AZ = 0;
	private static final int REGDATE = 2;
	private static final int GENRE = 3;
	private static final int SUBJECT = 4;
	private static final int LEXILE = 5;
	private static final int LEVEL = 6;
	private static final int FILESIZE = 7;
	private static final int DOWNLOADDATE = 8;
	private SuperSaiyanScrollView scrollView;
	/**
	 * Starts as DOWNLOADDATE, which is also the default handed to getInt when no sort has been
	 * saved.
	 */
	private int SortingType = DOWNLOADDATE;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.download_option_menu, menu);

		SharedPreferences pref = getActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// Reads the saved sort so the checked menu item matches it; REGDATE, GENRE, SUBJECT and
		// LEXILE have no case here, so for them no item is checked.
		SortingType = pref.getInt(getClass().getSimpleName(), SortingType);

		switch (SortingType) {
		case AZ:
			menu.findItem(R.id.library_title_up).setChecked(true);
			break;
		case ZA:
			menu.findItem(R.id.library_title_down).setChecked(true);
			break;
		case FILESIZE:
			menu.findItem(R.id.library_size).setChecked(true);
			break;
		case DOWNLOADDATE:
			menu.findItem(R.id.library_downloaded).setChecked(true);
			break;
		case LEVEL:
			menu.findItem(R.id.library_level).setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Marks the tapped item before dispatching, so the check mark moves even for ids that fall
		// through to the default case.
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
		case R.id.library_downloaded:
			sortDownDate();
			break;
		case R.id.library_size:
			sortSize();
			break;
		case R.id.library_level:

			break;
		default:
			// Ids not handled here go to the superclass, and its answer becomes the return value.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);

		// Kept for the adapter builder and initMenuMain; initMenuMain later casts it to Activity,
		// so it must come from an Activity.
		context = inflater.getContext();
		View v = inflater.inflate(R.layout.fragment_download, container, false);

		storagePView = (RelativeLayout) v.findViewById(R.id.storage_p);
		storageCView = (RelativeLayout) v.findViewById(R.id.storage_c);
		storageDView = (RelativeLayout) v.findViewById(R.id.storage_d);
		storageInfo = (TextView) v.findViewById(R.id.storage_info_text);
		mList = (ListView) v.findViewById(R.id.donwload_listview);
		scrollView = (SuperSaiyanScrollView) v.findViewById(R.id.scroll);

		SharedPreferences pref = getActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// Loaded here so onActivityCreated can reapply the sort; when nothing is stored the field
		// keeps DOWNLOADDATE.
		SortingType = pref.getInt(getClass().getSimpleName(), SortingType);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter gets its own ArrayList, so the adapter does not hold the shared AShared list
		// object itself.
		contents = new ArrayList<Content>();
		for (Content content : AShared.getInstance().recodingContents) {
			contents.add(content);
		}

		RecordContentAdapter adapter = new RecordContentAdapter(getActivity(),
				R.layout.item_download, contents);

		// Initial setup sections by first title letter and sorts by title; the switch below
		// replaces the sectionizer and comparators straight away. A title must be non-empty, or
		// substring(0, 1) throws StringIndexOutOfBoundsException.
		sectionedAdapter = SectionedListAdapter.Builder.create(context, adapter)
				.setSectionizer(new Sectionizer<Content>() {
					@Override
					public CharSequence toSection(Content input) {
						return input.getTitle().substring(0, 1);
					}

				}).sortKeys().sortValues(new Comparator<Content>() {
					@Override
					public int compare(Content left, Content right) {
						return left.getTitle().compareToIgnoreCase(
								right.getTitle());
					}
				}).build();

		sectionedAdapter.setShowSectionTitles(true);
		sectionedAdapter.setShowSectionOverlays(true);
		sectionedAdapter.notifyDataSetChanged();

		// Re-applies the persisted sort. Stored types with no case here get the download-date sort.
		switch (SortingType) {
		case AZ:
			sortByAz();
			break;
		case ZA:
			sortByZa();
			break;
		case FILESIZE:
			sortSize();
			break;
		case DOWNLOADDATE:
		default:
			sortDownDate();
			break;
		}

		// Attached after the sort is applied so the list's first draw is already in the chosen
		// order.
		mList.setAdapter(sectionedAdapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The clicked entry, looked up in the sectioned adapter by the same position the
				// list reports.
				Content data0 = (Content) sectionedAdapter.getItem(position);
				Content data = null;

				// Empties the current shared hearing list, when there is one, before a new list is
				// set.
				if (AShared.getInstance().getHearingList() != null) {
					AShared.getInstance().getHearingList().clear();
				}

				// Walks every adapter position in display order; a failure on one position, such
				// as a failed cast to Content, is caught and printed, so the rest are still added.
				for (int i = 0; i < sectionedAdapter.getCount(); i++) {
					HashMap<String, String> temp_data = new HashMap<String, String>();
					try {

						data = (Content) sectionedAdapter.getItem(i);

						temp_data.put("title", data.getTitle());
						temp_data.put("date", data.getRegDate());

						resultData.add(temp_data);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// The hearing screen receives the titles in the same order the list shows them,
				// plus the clicked title as the sound name.
				AShared.getInstance().setHearingList(resultData);
				AShared.getInstance().setSoundName(data0.getTitle());
				// data holds the last entry read by the loop, not the clicked one.
				Log.i("data", data.getTitle() + ", " + position + ", ");

				// Switches the base activity to the hearing screen only after the shared list and
				// sound name are set, so that screen can read them.
				AShared.getInstance().getBaseActivity()
						.fragmentReplace(CCMenu.HEARING);
			}
		});

		updateStorageInfo();

	}

	/**
	 * Only acts when a WAV named after the title exists, e.g. title "Owl" gives external storage +
	 * /Download/Highlights/Owl/Owl.wav; it then stores the content's fields in the "Highlights"
	 * preferences, shows the activity spinner and fetches a header image on a background thread.
	 */
	public void initMenuMain(Content data) {

		SharedPreferences pref = context.getSharedPreferences(
				"Highlights", Context.MODE_PRIVATE);
		data.getThumbnail().lastIndexOf("/");

		final String MEDIA_SRC = data.getTitle();

		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Download/Highlights/"
				+ MEDIA_SRC
				+ "/"
				+ MEDIA_SRC
				+ ".wav";
		Log.i("opate", path);
		File file = new File(path);
		if (file.exists()) {
			// commit writes the fields synchronously, so they are saved before the image thread
			// starts.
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

			((Activity) context).setProgressBarIndeterminateVisibility(true);

			// loadImageSync blocks while it loads, so the work runs off the UI thread; only the
			// MenuFragment refresh goes back to the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {

					BitmapFactory.Options options = new BitmapFactory.Options();
					// Sample size 4 decodes at a quarter of the width and height; these options
					// are passed only to the fallback decodeResource call, not to the loader.
					options.inSampleSize = 4;
					// Builds the image address from the title twice and the index 1 through
					// String.format; a null result selects the bundled fallback below.
					Bitmap image = imageLoader
							.loadImageSync(String
									.format("http://cdn.example/Highlights_Content/%s/img/%s%d.jpg",
											data.getTitle(),
											data.getTitle(),
											(1)));
					if (image != null) {

						// The image is written to disk first, so the menu fragment can use the
						// stored file when it refreshes.
						ImageUtils.storeImage(image, normalImage);

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// View updates must run on the UI thread; both branches end the
								// same way, refreshing the menu fragment and hiding the spinner.
								MenuFragment mf = AShared
										.getInstance().getMenuFragment();
								mf.updateView();
								mf.setHeadView();

								((Activity) context)
										.setProgressBarIndeterminateVisibility(false);
							}
						});

					} else {
						// Fall back to the bundled logo when the image cannot be loaded
						int resID = context.getResources().getIdentifier(
								"menu_side_logo2", "drawable",
								context.getPackageName());
						// Decoded with the quarter-size options set above.
						Bitmap img = BitmapFactory.decodeResource(
								context.getResources(), resID, options);

						ImageUtils.storeImage(img, normalImage);

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MenuFragment mf = AShared
										.getInstance().getMenuFragment();
								mf.updateView();
								mf.setHeadView();

								((Activity) context)
										.setProgressBarIndeterminateVisibility(false);
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Taken from the loader's singleton when the fragment is constructed, so it is set before any
	 * image thread can use it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Computes total, used and app-folder bytes for external storage, shows used/total as text,
	 * then sizes the two inner bars once the track has a width.
	 */
	public void updateStorageInfo() {

		/**
		 * Sdcard 전체용량 체크
		 */
		String sdCard = Environment.getExternalStorageDirectory().getPath();
		long totalMemory = AShared.getInstance().TotalMemory(sdCard);
		long dirMemory = AShared.getInstance().folderMemoryCheck(
				sdCard + "/Download/Highlights");
		long busyMemory = AShared.getInstance().BusyMemory(sdCard);
		String totalSize = AShared.getInstance().getTotalExternalMemorySize(
				sdCard);
		String buzysSize = AShared.getInstance().formatSize(
				AShared.getInstance().BusyMemory(sdCard));

		String formatSize = AShared.getInstance().formatSize(busyMemory);
		String ff = AShared.getInstance().formatSize(dirMemory);

		storageInfo.setText(buzysSize + "/" + totalSize);

		// The track's width is 0 until layout, so the bars are sized in a one-shot layout listener
		// that removes itself on its first call.
		storagePView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// API 16 introduced removeOnGlobalLayoutListener; older versions only have
						// the deprecated removeGlobalOnLayoutListener.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							storagePView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							storagePView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

						parentWidth = storagePView.getWidth();
						// Float division keeps the ratio from truncating to 0: with a 600 px
						// track, 30 GB used and 60 GB total, cWidth is 600 * 0.5 = 300; a 6 GB
						// folder gives dWidth 600 * 0.1 = 60.
						int cWidth = (int) (parentWidth * ((float) busyMemory / (float) totalMemory));
						int dWidth = (int) (parentWidth * ((float) dirMemory / (float) totalMemory));
						ViewGroup.LayoutParams cParams = storageCView
								.getLayoutParams();
						final ViewGroup.LayoutParams dParams = storageDView
								.getLayoutParams();
						dParams.width = dWidth;
						cParams.width = cWidth;

						// The used bar takes its width at once; the folder bar only gets its
						// params and animation after the used bar has been laid out again.
						storageCView.setLayoutParams(cParams);
						storageCView
								.getViewTreeObserver()
								.addOnGlobalLayoutListener(
										new ViewTreeObserver.OnGlobalLayoutListener() {

											@SuppressLint("NewApi")
											@SuppressWarnings("deprecation")
											@Override
											public void onGlobalLayout() {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
													storageCView
															.getViewTreeObserver()
															.removeOnGlobalLayoutListener(
																	this);
												} else {
													storageCView
															.getViewTreeObserver()
															.removeGlobalOnLayoutListener(
																	this);
												}

												storageDView
														.setLayoutParams(dParams);

												// Grows the folder bar from 0 to its computed width.
												expand(storageDView, dWidth);

											}
										});

					}
				});
	}

	/**
	 * Animates a view's layout width from 0 to targetValue pixels by setting the width and
	 * requesting layout on every frame.
	 */
	public void expand(final View view, int targetValue) {
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The final frame sets the full target width. Earlier frames grow the width
				// linearly from 0.
				if (interpolatedTime == 1) {
					view.getLayoutParams().width = targetValue;
					view.requestLayout();
				} else {
					view.getLayoutParams().width = (int) (targetValue * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Declares that the animation changes the view's bounds, as each frame resizes it.
				return true;
			}
		};

		// Duration is 100 ms per whole dp of the target, and the dp value is truncated before
		// multiplying: 120 px at density 2 gives 60 dp and 6000 ms; 125 px gives 62.5, truncated
		// to 62, so 6200 ms.
		animation.setDuration((int) (targetValue / view.getContext()
				.getResources().getDisplayMetrics().density) * 100);
		// Keeps the final frame's state once the animation ends.
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * Key is this class's simple name, the same key read in onCreateView and onCreateOptionsMenu;
	 * commit writes synchronously.
	 */
	private void saveSortType() {
		SharedPreferences pref = getActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(getClass().getSimpleName(), SortingType);
		editor.commit();
	}

	/**
	 * Puts every entry in one "Size" section, largest first, because the comparison is negated:
	 * sizes 5, 20 and 10 display as 20, 10, 5.
	 */
	private void sortSize() {

		SortingType = FILESIZE;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return "Size";
			}
		});
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.Natural);
		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.Explicit);

		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return -Integer.valueOf(left.getContentSize()).compareTo(
						Integer.valueOf(right.getContentSize()));
			}
		});
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();
	}

	/**
	 * Makes one section per registration-date string with keys in descending case-insensitive
	 * order; the key comparator casts to String, which holds because toSection returns getRegDate.
	 */
	private void sortDownDate() {

		SortingType = DOWNLOADDATE;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getRegDate();
			}
		});
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.Explicit);
		sectionedAdapter.setKeyComparator(new Comparator<CharSequence>() {
			@Override
			public int compare(CharSequence left, CharSequence right) {
				return -((String) left).compareToIgnoreCase((String) right);
			}
		});

		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.Explicit);

		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				// Entries in one section share the whole date string used as its key, so this
				// comparison returns 0 for any two entries in the same section.
				return left.getRegDate().compareToIgnoreCase(right.getRegDate());
			}
		});
		// The large overlay is used here, as the section keys are whole date strings rather than
		// single letters.
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Large);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();

	}

	/**
	 * Sections by first title letter with natural key order and titles ascending, ignoring case,
	 * inside each section.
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
		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.Explicit);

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
	 * Same letter sections as sortByAz with both orders reversed by negation: keys "a", "b" show
	 * as "b", "a", and titles inside a section run from Z to A.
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
				// The cast holds because toSection returns a String from substring.
				return -((String) left).compareToIgnoreCase((String) right);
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
	 * Sections by the first 8 characters of the registration date; a date shorter than 8
	 * characters makes substring throw.
	 */
	private void sortByDate() {

		SortingType = REGDATE;
		saveSortType();

		sectionedAdapter.setSectionizer(new Sectionizer<Content>() {
			@Override
			public CharSequence toSection(Content input) {
				return input.getRegDate().substring(0, 8);
			}
		});
		// Keys and values use input order, so sections and entries follow the order of the list
		// held by the adapter.
		sectionedAdapter.setKeySorting(SectionedListAdapter.Sorting.InputOrder);
		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.InputOrder);

		sectionedAdapter.setValueComparator(new Comparator<Content>() {
			@Override
			public int compare(Content left, Content right) {
				return -left.getRegDate().compareToIgnoreCase(right.getRegDate());
			}
		});
		scrollView.setOverlaySizeScheme(OverlaySizeScheme.Small);
		sectionedAdapter.notifyDataSetChanged();
		scrollView.refresh();

	}

	/**
	 * One section per genre string, with natural key order and entries compared by genre, ignoring
	 * case.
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
	 * One section per subject, with sections and entries in input order.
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
		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.InputOrder);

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
	 * One section per lexile string, with sections and entries in input order.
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
		sectionedAdapter
				.setValueSorting(SectionedListAdapter.Sorting.InputOrder);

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
}
