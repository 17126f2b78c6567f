/*
 * Binds each library book into a list row: a cover thumbnail loaded through the shared
 * ImageLoader, the title with the current search match highlighted, a star grade, subject, genre,
 * a level/Lexile/GRL line, an on-disk download marker and a bookmark toggle. ContentNameFilter
 * narrows the backing list by title and stores the lowercased query in a field that getView reads
 * to highlight matches. Tapping the bookmark updates the Content in place and starts
 * RecommendCompleteCheckAsyncTask, which posts the change to the server and reports the result in
 * an alert. Login state and coupon type come from SharedPreferences and decide whether bookmarks
 * show and which covers are grayed.
 */
package com.quavevik.highlights.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.Content;
import com.quavevik.effect.RoundedBitmapDisplayer;
import com.quavevik.highlights.R;
import com.quavevik.util.Security;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertTwo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the ListView adapter for Book Library to set view include Book Cover,
 * Book Title, Downloaded Image, Bookmark Image, Book Subject, Book Grade, Book
 * Lexile
 */
public class LibraryContentAdapter extends ArrayAdapter<Content> {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Backing list read by getCount and getItem. The filter replaces it with its result list and
	 * the bookmark delete path removes items from it, so it may not be the list passed to the
	 * constructor.
	 */
	public ArrayList<Content> contents;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private CCAlertTwo alertTwo;
	private Filter filter;
	/**
	 * Lowercased search text from the last filter run, or null when no search is active; getView
	 * highlights this text inside each title.
	 */
	private String contain = null;
	/**
	 * Last bookmark action, "add" or "del". It is copied into each task when the task is created,
	 * so a later tap does not change a task that is already running.
	 */
	private String mode = "";
	private SharedPreferences pref;
	private CCAlertOne ccAlertOne;
	/**
	 * Read once in the constructor, with default "none"; the value "CN12" turns on per-book
	 * graying of covers in getView.
	 */
	private String couponType = "";

	public LibraryContentAdapter(Context context, int resourceID, ArrayList<Content> objects) {
		super(context, resourceID, objects);
		this.context = context;
		this.contents = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rounded corners with radius 10, the side logo while loading or for an empty URI, the
		// error image on failure, and stretch-to-fit scaling.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.menu_side_logo_thumnail).showImageForEmptyUri(R.drawable.menu_side_logo_thumnail).showImageOnFail(R.drawable.error)
				.cacheInMemory(true).delayBeforeLoading(AShared.getInstance().thumbnailDelayTime).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		pref = getContext().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);

		couponType = pref.getString("couponType", "none");
	}

	/**
	 * This is the main view in our adapter.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Null when position is past the list's end; the row is then returned without any binding.
		final Content content = getItem(position);

		// Font and text sizes are applied only when a row is first inflated; a reused row already
		// carries them from its first use.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.item_library, parent, false);
			Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NanumBarunGothic.ttf");
			TextView title = (TextView) view.findViewById(R.id.content_title);
			TextView subject = (TextView) view.findViewById(R.id.content_subject);
			TextView genre = (TextView) view.findViewById(R.id.content_genre);
			TextView lexile = (TextView) view.findViewById(R.id.content_lexile);
			title.setTypeface(type);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			subject.setTypeface(type);
			subject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			genre.setTypeface(type);
			genre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			lexile.setTypeface(type);
			lexile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}

		if (content != null) {

			ImageView thumbnail = (ImageView) view.findViewById(R.id.content_thumbnail);
			ImageView star = (ImageView) view.findViewById(R.id.content_grade);
			ImageView downloaded = (ImageView) view.findViewById(R.id.content_downloaded);
			ImageView bookmark = (ImageView) view.findViewById(R.id.content_bookmark);

			TextView title = (TextView) view.findViewById(R.id.content_title);
			TextView subject = (TextView) view.findViewById(R.id.content_subject);
			TextView genre = (TextView) view.findViewById(R.id.content_genre);
			TextView lexile = (TextView) view.findViewById(R.id.content_lexile);

			if (title != null) {
				// Example: title "Big Red Dog" with contain "red" gives index 4, so "Big " is
				// plain, "Red" is bold blue and " Dog" is gray. The match is found on the
				// lowercased title, but the slices are cut from the original, so the title keeps
				// its case.
				if (contain != null) {
					int index = content.getTitle().toLowerCase().indexOf(contain);
					if (index != -1) {
						title.setText(content.getTitle().substring(0, index));
						SpannableStringBuilder fsb1 = new SpannableStringBuilder(content.getTitle().substring(index, contain.length() + index));
						fsb1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, contain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						fsb1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlights_blue_text)), 0, contain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						String lstr = content.getTitle().substring(contain.length() + index, content.getTitle().length());
						SpannableStringBuilder fsb2 = new SpannableStringBuilder(lstr);
						fsb2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlights_gray_title)), 0, lstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						title.append(fsb1);
						title.append(fsb2);
					} else {
						title.setText(content.getTitle());
					}
				} else {
					title.setText(content.getTitle());
				}

			}

			if (star != null) {
				// Grades 0 to 5 each pick a drawable. Any other value sets nothing, so the row
				// keeps the background it was inflated or reused with.
				if (content.getStarGrade() == 0) {
					star.setBackgroundResource(R.drawable.icon_star_off);
				} else if (content.getStarGrade() == 1) {
					star.setBackgroundResource(R.drawable.icon_star_on);
				} else if (content.getStarGrade() == 2) {
					star.setBackgroundResource(R.drawable.icon_star2_on);
				} else if (content.getStarGrade() == 3) {
					star.setBackgroundResource(R.drawable.icon_star3_on);
				} else if (content.getStarGrade() == 4) {
					star.setBackgroundResource(R.drawable.icon_star4_on);
				} else if (content.getStarGrade() == 5) {
					star.setBackgroundResource(R.drawable.icon_star5_on);
				}
			}

			if (subject != null) {
				subject.setText(content.getSubject());
			}

			if (genre != null) {
				genre.setText(content.getGenre());
			}

			if (lexile != null) {
				// Each part is skipped when it is empty or the literal text "null". Example: level
				// "2", Lexile "500L" and GRL "J" give "Lv2, 500L, J"; with no GRL the result is
				// "Lv2, 500L, ".
				String strLevel = ((!content.getLevel().equals("")) && (!content.getLevel().equals("null"))) ? "Lv" + content.getLevel() + ", " : "";
				String strLexile = ((!content.getLexile().equals("")) && (!content.getLexile().equals("null"))) ? content.getLexile() + ", " : "";
				String strGrl = ((!content.getGrl().equals("")) && (!content.getGrl().equals("null"))) ? content.getGrl() : "";
				lexile.setText(strLevel + strLexile + strGrl);
			}

			if (downloaded != null) {
				String stitle = content.getTitle();
				// A book counts as downloaded when a file or folder named exactly after its title
				// exists under Download/Highlights in external storage.
				String Fileingpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + stitle;
				File file = new File(Fileingpath);
				// check whether the book has been downloaded
				if (file.exists()) {
					downloaded.setImageResource(R.drawable.ic_down_on);
				} else {
					downloaded.setImageResource(R.drawable.ic_down_off);
				}
			}

			if (bookmark != null) {
				// bookmarks only for non-free libraries and logged-in users
				if (content.getLibraryType() != 1 && !(AShared.getInstance().getPref().getString("ID", "none").equals("none")))
				{
					bookmark.setVisibility(View.VISIBLE);

					if (content.getBookmark()) {
						bookmark.setImageResource(R.drawable.ic_star_on);
					} else {
						bookmark.setImageResource(R.drawable.ic_star_off);
					}
					// The listener reads content.getBookmark() at tap time, not at bind time, so
					// repeated taps alternate between the delete path and the add path.
					bookmark.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageView iv = (ImageView) v;
							if (content.getBookmark()) // If bookmark is currently
														// on, then turn it off
							{
								mode = "del";
								// The first button confirms removal: it sends "del", clears the
								// flag and date, and drops the book from contents. The second
								// button keeps the bookmark and stamps a fresh date.
								alertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_title_bookmark), context.getResources().getString(R.string.alert_message_bookmark_off), new OnClickListener() {
									@Override
									public void onClick(View v) {

										// The request is started before the local state changes;
										// its reply only decides which alert appears and never
										// touches the list.
										new RecommendCompleteCheckAsyncTask(v, content, position, mode).execute();
										content.setBookmark(false);
										content.setBookmarkDate("");
										iv.setImageResource(R.drawable.ic_star_off);
										iv.setTag("off");
										// remove book from the list
										contents.remove(content);
										// Makes the ListView query getCount again and redraw
										// without the removed book.
										notifyDataSetChanged();
										alertTwo.dismiss();
									}
								}, new OnClickListener() {
									@Override
									public void onClick(View v) {
										long now = System.currentTimeMillis();
										Date date = new Date(now);
										// The pattern comes from the soundfile_date string
										// resource, so the stored bookmark date follows that
										// resource's format.
										SimpleDateFormat CurDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.soundfile_date));

										String bookMarkDate = CurDateFormat.format(date);
										content.setBookmarkDate(bookMarkDate);
										Log.i("book", bookMarkDate);

										content.setBookmark(true);
										iv.setImageResource(R.drawable.ic_star_on);
										iv.setTag("on");
										alertTwo.dismiss();
									}
								});
								alertTwo.show();
							} else // If bookmark is currently off, then turn it
									// on
							{
								mode = "add";
								// Adding posts to the server at once, with no confirmation dialog,
								// and marks the book locally without waiting for the reply.
								new RecommendCompleteCheckAsyncTask(v, content, position, mode).execute();
								// ----------------------------pass current
								// time---------------------------
								long now = System.currentTimeMillis();
								Date date = new Date(now);
								SimpleDateFormat CurDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.soundfile_date));

								String bookMarkDate = CurDateFormat.format(date);
								content.setBookmarkDate(bookMarkDate);
								Log.i("book", bookMarkDate);
								// ------------------------------------------------------------------------------

								content.setBookmark(true);
								iv.setImageResource(R.drawable.ic_star_on);
								iv.setTag("on");
							}
						}
					});
				} else // Because it is just free library, bookmark should be
						// hidden
				{
					// INVISIBLE rather than GONE keeps the star's space, so the row layout does
					// not shift.
					bookmark.setVisibility(View.INVISIBLE);
				}
			}

			if (thumbnail != null) {
				// Resetting to the placeholder first keeps a reused row from showing the previous
				// book's cover until the new image arrives.
				thumbnail.setImageResource(R.drawable.menu_side_logo_thumnail);
				imageLoader.displayImage(content.getThumbnail(), thumbnail, options, animateFirstListener);
				
			// Only for coupon type CN12: books whose getCoreEum() is "n" are grayed. Other books
			// get saturation 1, which undoes a gray filter left on a reused row.
			if(couponType.equals("CN12"))
			{
				if(content.getCoreEum().equals("n"))
					setGrayScale(thumbnail);
				else
				{
					ColorMatrix matrix = new ColorMatrix();
		            matrix.setSaturation(1);  //1 means full color

		            //reference the ColorFilter
		           	ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		            thumbnail.setColorFilter(cf);
				}
			}
			}
		}
		return view;
	}

	/**
	 * This is the method to get the list amount
	 */
	@Override
	public int getCount() {
		return contents.size();
	}

	/**
	 * This is the method to get the list item by position
	 */
	@Override
	public Content getItem(int position) {
		// Returns null when position is at or past the end, for example after the list has shrunk.
		return getCount() > position ? contents.get(position) : null;
	}

	// These are methods that use to grey-scale of the image or book cover
	public static void setGrayScale(ImageView v) {
		// Saturation 0 maps every pixel to its luminance, so the cover shows in gray.
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		v.setColorFilter(cf);
	}

	/**
	 * This is the method to set filter
	 */
	@Override
	public Filter getFilter() {
		// One filter is created lazily and reused for every search.
		if (filter == null) {
			filter = new ContentNameFilter();
		}
		return filter;
	}

	/**
	 * Fades images in on first display and grays them out for guests
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every adapter instance for the life of the process: each URI
		 * fades in only the first time any list shows it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;

				// After each load, covers are grayed for a user whose stored ID is "none",
				// whatever the coupon type.
				if (imageView.getContext().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE).getString("ID", "none").equals("none")) {
					setGrayScale(imageView);
				}

				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}

		}
	}

	/**
	 * This is the class that use to filter data by book title
	 */
	private class ContentNameFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Filter runs performFiltering on a worker thread and publishResults on the UI thread.
			// The query is lowercased here and compared against lowercased titles, so matching
			// ignores case.
			CharSequence sequence = constraint.toString().toLowerCase();

			FilterResults result = new FilterResults();
			if (sequence != null && sequence.toString().length() > 0) {
				LibraryContentAdapter.this.contain = (String) sequence;
				ArrayList<Content> filt = new ArrayList<Content>();
				ArrayList<Content> lItems = new ArrayList<Content>();
				synchronized (this) {
					// the screen hands in its whole list before each search
					lItems.addAll(contents);
				}
				// Substring match: for example, "dog" keeps both "Big Red Dog" and "Hotdogs".
				for (int i = 0, l = lItems.size(); i < l; i++) {
					Content m = lItems.get(i);
					if (m.getTitle().toLowerCase().contains(sequence))
						filt.add(m);
				}
				result.count = filt.size();
				result.values = filt;
			} else {
				// An empty query clears the highlight and publishes the current contents list
				// unchanged.
				LibraryContentAdapter.this.contain = null;
				synchronized (this) {
					result.values = contents;
					result.count = contents.size();
				}
			}

			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces contents with the result list; the next search copies from whatever
			// contents holds at that time.
			contents = (ArrayList<Content>) results.values;
			notifyDataSetChanged();
		}
	}

	/*
	 * Rest api async task: add or delete current user book list
	 */

	private class RecommendCompleteCheckAsyncTask extends AsyncTask<String, String, JSONObject> {

		/**
		 * Book, row position, action and tapped view, all captured when the bookmark is tapped.
		 */
		private Content content;
		private int position;
		private String mode;
		private View view;

		public RecommendCompleteCheckAsyncTask(View view, Content content, int position, String mode) {
			this.view = view;
			this.content = content;
			this.position = position;
			this.mode = mode;

		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			SharedPreferences pref;
			pref = AShared.getInstance().getPref();

			// As a side effect of each request, the stored subtitle size (default 20) is pushed
			// into AShared.
			int size = pref.getInt("SubtitleSize", 20);
			AShared.getInstance().setSubtitleFontSize(size);
			String id = pref.getString("ID", "none");
			pref.getInt("code", -1);
			// post the bookmark change to the server

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The request body holds the user ID, the book code and the mode. It is serialized to
			// JSON, encrypted with Security.encrypt and sent as the "highlights" form field.
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", id);
				obj.put("code", content.getCode());
				obj.put("mode", mode);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.i("obj", obj.toString());
			params.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "YOUR_16BYTE_KEY_")));
			// Runs on the background thread; the parsed JSON reply is handed on to onPostExecute.
			JSONObject myBooklist = AShared.getInstance().getJSONParser().makeHttpRequest("http://books.example/Api/App/myBookDao", "POST", params);
			return myBooklist;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			Log.i(AShared.getInstance().ApplicationKey, result.toString());
			try {
				// Server code "0004" shows the completion alert and any other code shows the
				// failure alert. A reply with no "code" key throws JSONException, and then no
				// alert appears.
				if (result.getString("code").equals("0004")) {

					// ccAlertOne is an adapter field, so each new result replaces the reference
					// that the dismiss button uses.
					ccAlertOne = new CCAlertOne(context, context.getResources().getString(R.string.alert_recommend_books_complete_bookmark), new OnClickListener() {
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();

						}

					});
					ccAlertOne.show();
				}

				else {
					ccAlertOne = new CCAlertOne(context, context.getResources().getString(R.string.alert_recommend_books_fail_bookmark), new OnClickListener() {
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();

						}

					});
					ccAlertOne.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
