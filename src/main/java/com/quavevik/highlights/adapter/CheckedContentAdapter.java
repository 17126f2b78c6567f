/*
 * Shows a member's bookmarked books as rows with thumbnail, title, subject, genre, reading level,
 * star grade, download state and a bookmark toggle. getView inflates item_mylib when needed, looks
 * each view up again on every bind and fills it from that row's Content. Tapping the bookmark asks
 * for confirmation, then clears the bookmark, removes the item from the list, refreshes the rows
 * and sends a delete request through RecommendCompleteCheckAsyncTask, whose result refreshes the
 * library fragment's list and may show a notice. Thumbnails load through the shared ImageLoader,
 * whose listener fits each box to the image and greys it when no member ID is stored.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.Content;
import com.quavevik.effect.RoundedBitmapDisplayer;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.highlights.fragments.MyLibraryFragment;
import com.quavevik.util.Security;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertTwo;
import com.talneria.supersaiyan.SectionedListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckedContentAdapter extends ArrayAdapter<Content> {

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The same list handed to the superclass; the bookmark handler removes items from it directly
	 * before calling notifyDataSetChanged.
	 */
	private ArrayList<Content> contents;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private CCAlertTwo alertTwo;
	private CCAlertOne ccAlertOne;
	private SharedPreferences pref;

	/**
	 * Read once in the constructor, so a coupon type saved later is not seen by this adapter.
	 */
	private String couponType = "";
	/**
	 * Starts at -1; the adapter only stores and returns it, and getView never reads it.
	 */
	private int selPosition = -1;

	public int getSelPosition() {
		return selPosition;
	}

	public void setSelPosition(int selPosition) {
		this.selPosition = selPosition;
	}

	public CheckedContentAdapter(Context context, int resourceID,
			ArrayList<Content> objects) {
		super(context, resourceID, objects);
		this.context = context;
		this.contents = objects;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_side_logo_thumnail)
				.showImageForEmptyUri(R.drawable.menu_side_logo_thumnail)
				.showImageOnFail(R.drawable.error)
				.cacheInMemory(true).delayBeforeLoading(AShared.getInstance().thumbnailDelayTime)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		pref = getContext().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);

		couponType = pref.getString("couponType", "none");
	}

	@Override
	public Content getItem(int position) {
		return this.contents.get(position);
	}

	@Override
	public int getCount() {
		return this.contents.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final Content content = getItem(position);

		if (convertView == null) {
			// Always inflates item_mylib whatever resource ID the constructor received; that ID
			// goes only to the superclass.
			view = mInflater.inflate(R.layout.item_mylib, parent, false);
			// Font and sizes are applied only when a row is created, so recycled rows keep them
			// without another asset load.
			Typeface type = Typeface.createFromAsset(context.getAssets(),
					"fonts/NanumBarunGothic.ttf");

			TextView title = (TextView) view.findViewById(R.id.content_title);
			TextView subject = (TextView) view
					.findViewById(R.id.content_subject);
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
			// This is how you obtain a reference to the TextViews.
			// These TextViews are created in the XML files we defined.

			ImageView thumbnail = (ImageView) view
					.findViewById(R.id.content_thumbnail);
			ImageView downloaded = (ImageView) view
					.findViewById(R.id.content_downloaded);
			ImageView bookmark = (ImageView) view
					.findViewById(R.id.content_bookmark);

			ImageView star = (ImageView) view.findViewById(R.id.content_grade);

			// No holder is used, so every bind repeats these lookups; any view may be absent from
			// the layout, hence the null checks below.
			TextView title = (TextView) view.findViewById(R.id.content_title);
			TextView subject = (TextView) view
					.findViewById(R.id.content_subject);
			TextView genre = (TextView) view.findViewById(R.id.content_genre);
			TextView lexile = (TextView) view.findViewById(R.id.content_lexile);

			TextView storageInfo = (TextView) view
					.findViewById(R.id.storage_info_text);

			if (star != null) {
				// Grades 0 to 5 each pick a star image; any other value leaves whatever background
				// a recycled row already had.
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

			if (title != null) {
				title.setText(content.getTitle());
			}

			if (subject != null) {
				subject.setText(content.getSubject());
			}

			if (genre != null) {
				genre.setText(content.getGenre());
			}

			if (lexile != null) {
				String strLevel = "";
				String strLexile = "";
				String strGrl = "";

				// Each part is skipped when empty or the literal text "null"; level 3, lexile 450L
				// and an empty grl give "Lv3, 450L, ".
				if (!content.getLevel().equals("")
						&& !content.getLevel().equals("null")) {
					strLevel = "Lv" + content.getLevel() + ", ";
				}

				if (!content.getLexile().equals("")
						&& !content.getLexile().equals("null")) {
					strLexile = content.getLexile() + ", ";
				}

				if (!content.getGrl().equals("")
						&& !content.getGrl().equals("null")) {
					strGrl = content.getGrl();
				}

				lexile.setText(strLevel + strLexile + strGrl);
			}

			if (downloaded != null) {
				String contentTitle = content.getTitle();

				// A book counts as downloaded when a directory named after its title exists under
				// Download/Highlights on external storage; this file-system check runs on every
				// bind.
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/Download/Highlights/"
						+ contentTitle;

				File dir = new File(path);

				if (dir.exists()) {
					downloaded.setImageResource(R.drawable.ic_down_on);

				} else {
					downloaded.setImageResource(R.drawable.ic_down_off);
				}
			}

			if (bookmark != null) {
				if (content.getBookmark()) {
					bookmark.setImageResource(R.drawable.ic_star_on);
				} else {
					bookmark.setImageResource(R.drawable.ic_star_off);
				}

				// Set on every bind so the listener captures this row's content and position
				// rather than those of the row the view last showed.
				bookmark.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final ImageView iv = (ImageView) v;

						// Kept in a field so the button listeners can dismiss it; a dialog opened
						// before the previous one closes replaces the reference.
						alertTwo = new CCAlertTwo(context, context
								.getResources().getString(
										R.string.alert_title_bookmark), context
								.getResources().getString(
										R.string.alert_message_bookmark_off),

						new OnClickListener() {

							@Override
							public void onClick(View v) {
								content.setBookmark(false);
								content.setBookmarkDate("");
								iv.setImageResource(R.drawable.ic_star_off);

								iv.setTag("off");
								// The task holds the content object itself, so removing it from
								// the list just after does not change what the request sends.
								new RecommendCompleteCheckAsyncTask(iv,
										content, position, "del")
										.execute();
								// Removal shifts the later positions, and notifyDataSetChanged
								// makes the list rebind them.
								contents.remove(content);
								notifyDataSetChanged();
								alertTwo.dismiss();
							}
						},

						new OnClickListener() {

							@Override
							public void onClick(View v) {
								alertTwo.dismiss();

							}
						});
						alertTwo.show();
					}
				});
			}

			if (thumbnail != null) {
				thumbnail.setImageResource(R.drawable.menu_side_logo_thumnail);
				imageLoader.displayImage(content.getThumbnail(), thumbnail,
						options, animateFirstListener);

				// Only the CN12 coupon type filters here: core "n" is desaturated and anything
				// else gets full saturation, while other coupon types leave the filter as it was;
				// unlike setGrayScale, the alpha is not changed.
				if (couponType.equals("CN12")) {
					if (content.getCoreEum().equals("n")) {
						ColorMatrix cMatrix = new ColorMatrix();
						cMatrix.setSaturation(0);
						ColorMatrixColorFilter cf = new ColorMatrixColorFilter(
								cMatrix);
						thumbnail.setColorFilter(cf);
					} else {
						ColorMatrix cMatrix = new ColorMatrix();
						cMatrix.setSaturation(1);
						ColorMatrixColorFilter cf = new ColorMatrixColorFilter(
								cMatrix);
						thumbnail.setColorFilter(cf);
					}
				}
			}

		}

		return view;
	}

	/**
	 * Desaturates and dims the view to 70% opacity; setColorScale restores full saturation and
	 * opacity.
	 */
	public static void setGrayScale(ImageView v) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		v.setColorFilter(cf);
		v.setAlpha(0.7f);
	}

	public static void setColorScale(ImageView v) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(1);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		v.setColorFilter(cf);
		v.setAlpha(1.0f);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;

				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				// A recycled row's box was fitted to the last image: the square box of the layout
				// keeps its longer side.
				params.width = params.height = Math.max(params.width, params.height);

				loadedImage = Bitmap
						.createScaledBitmap(
								loadedImage,
								params.width,
								(int) ((float) loadedImage.getHeight()
										* params.width / loadedImage
										.getWidth()), false);

				float imgHW = (float) loadedImage.getWidth()
						/ (float) loadedImage.getHeight();
				float imgWH = (float) loadedImage.getHeight()
						/ (float) loadedImage.getWidth();

				// Same fitting as the category rows, starting from the square box. Example: box
				// 120 and a 200 by 300 image scaled to 120 by 180 give imgHW 0.667; 120 is not
				// below 120*0.667=80, so the width becomes 80 and the box ends at 80 by 120.
				if (loadedImage.getWidth() < loadedImage.getHeight()) {

					if (params.width < params.height * imgHW) {

						params.width = params.width;
						params.height = (int) (params.width / imgHW);

					} else {
						params.width = (int) (params.height * imgHW);
						params.height = params.height;
					}

				} else {
					if (params.height < params.width * imgWH) {

						params.height = params.height;
						params.width = (int) (params.height / imgWH);

					} else {
						params.height = (int) (params.width * imgWH);
						params.width = params.width;

					}
				}

				imageView.setLayoutParams(params);

				// Reads the preferences file named Highlights; with no stored ID the thumbnail is
				// greyed and dimmed once loaded, overriding the filter getView set earlier.
				SharedPreferences pref = imageView
						.getContext()
						.getSharedPreferences("Highlights",
								Context.MODE_PRIVATE);

				String id = pref.getString("ID", "none");

				if (id.equals("none")) {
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

	/* AsyncTask목록삭제하기( Start Class) */
	private class RecommendCompleteCheckAsyncTask extends
			AsyncTask<String, String, JSONObject> {

		/**
		 * Holds the row being unbookmarked and the mode sent with the request, "del" from the
		 * bookmark handler.
		 */
		private View view;
		private Content content;
		private int position;
		private String mode;

		public RecommendCompleteCheckAsyncTask(View view, Content content,
				int position, String mode) {
			this.view = view;
			this.content = content;
			this.position = position;
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			SharedPreferences pref = AShared.getInstance().getPref();

			// Before the request it also copies the stored subtitle size, default 20, into
			// AShared.
			int size = pref.getInt("SubtitleSize", 20);

			AShared.getInstance().setSubtitleFontSize(size);

			String id = pref.getString("ID", "none");
			pref.getInt("code", -1);

			// The id, code and mode JSON is encrypted with Security.encrypt and sent as the single
			// form field highlights in a POST; the parsed response object is returned, and with no
			// stored ID the id sent is "none".
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();

			try {
				obj.put("id", id);
				obj.put("code", this.content.getCode());
				obj.put("mode", this.mode);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.i("obj", obj.toString());

			params.add(new BasicNameValuePair("highlights", Security.encrypt(
					obj.toString(), "YOUR_16BYTE_KEY_")));

			JSONObject myBooklist = AShared
					.getInstance()
					.getJSONParser()
					.makeHttpRequest(
							"http://lib.bookshelf.example/Api/App/myBookDao",
							"POST", params);

			return myBooklist;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			// Requires a non-null result and a context that is a BaseActivity whose currFragment
			// is a MyLibraryFragment, since that fragment's list adapter is cast to
			// SectionedListAdapter and refreshed.
			Log.i(AShared.getInstance().ApplicationKey, result.toString());

			((SectionedListAdapter) ((MyLibraryFragment) ((BaseActivity) context).currFragment).mList
					.getAdapter()).notifyDataSetChanged();

			try {

				// Any response code other than 0004 shows a one-button notice; a response with no
				// code field goes to the catch and shows nothing.
				if (!result.getString("code").equals("0004")) {

					ccAlertOne = new CCAlertOne(context,
							context.getResources().getString(
									R.string.alert_recommend_books_complete_bookmark),

					new OnClickListener() {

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

	/* AsyncTask목록삭제하기( End Class) */
}
