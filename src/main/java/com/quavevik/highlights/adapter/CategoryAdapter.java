/*
 * Binds a list of string maps to category rows, each showing a title and two remote thumbnails.
 * getView inflates or reuses a row, keeps its views in a ViewHolder, sizes both image boxes from
 * screen density and device class, resolves the title from the parent_thema code, and passes both
 * image addresses to the shared ImageLoader. When a download finishes, the listener reshapes that
 * view's box to the bitmap's aspect ratio and fades the image in the first time its address is
 * seen.
 */
package com.quavevik.highlights.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevik.ccmodel.AShared;
import com.quavevik.effect.RoundedBitmapDisplayer;
import com.quavevik.highlights.R;
import com.quavevik.util.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	/**
	 * The caller's list itself, not a copy, so changes to it show on the next redraw; each entry
	 * is read for the keys parent_thema, img0 and img1.
	 */
	private ArrayList<HashMap<String, String>> categoryList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Overwritten by every getView call, so it only holds the row bound most recently.
	 */
	HashMap<String, String> rowlist;
	private int resourceID;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public CategoryAdapter(final Context c, int textViewResourceId,
			final ArrayList<HashMap<String, String>> as) {
		super();
		this.categoryList = as;
		this.mContext = c;
		this.resourceID = textViewResourceId;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Loading and a missing address both show the logo thumbnail and a failed load shows the
		// error image; bitmaps are cached in memory, delayed by the shared thumbnail delay and
		// drawn with corners rounded by 10.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_side_logo_thumnail)
				.showImageForEmptyUri(R.drawable.menu_side_logo_thumnail)
				.showImageOnFail(R.drawable.error)
				.cacheInMemory(true).delayBeforeLoading(AShared.getInstance().thumbnailDelayTime)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	public int getCount() {
		return this.categoryList.size();
	}

	public Object getItem(int position) {
		return this.categoryList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		/**
		 * Custom view inflation function.
		 */
		if (convertView == null) {
			convertView = mInflater.inflate(resourceID, null);
			holder = new ViewHolder();

			holder.mainTitle = (TextView) convertView
					.findViewById(R.id.Category_TitleTxt);

			holder.img0 = (ImageView) convertView
					.findViewById(R.id.Category_TitleImg01);

			holder.img1 = (ImageView) convertView
					.findViewById(R.id.Category_TitleImg02);

			
			// The holder rides on the row's tag so a recycled convertView skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		rowlist = this.categoryList.get(position);
		// Only the two images are cleared on this path; the title is not touched.
		if (rowlist == null) {
			holder.img0.setImageDrawable(null);
			holder.img1.setImageDrawable(null);
		} else {
			holder.img0.setImageResource(R.drawable.menu_side_logo_thumnail);
			
			float dpi = holder.img0.getContext().getResources().getDisplayMetrics().density;

			int imgWidth;
			int imgHeight; 
			// Sizes are in dp scaled by density, so a phone at density 2.0 gets (int)(60*2)=120 by
			// (int)(79*2)=158 pixels and a tablet at the same density 240 by 260.
			if(DeviceUtils.isTablet(mContext)) {
				imgWidth = (int) (120 * dpi);
				imgHeight = (int) (130 * dpi);
				
			} else {
				imgWidth = (int) (60 * dpi);
				imgHeight = (int) (79 * dpi);
			}
			
			// Resetting width and height on every bind undoes any reshaping the load listener
			// applied to a recycled row.
			ViewGroup.LayoutParams params = holder.img0.getLayoutParams();
			params.width = imgWidth;
			params.height = imgHeight;
			holder.img0.setLayoutParams(params);
			holder.img0.setAdjustViewBounds(false);
			
			holder.img1.setImageResource(R.drawable.menu_side_logo_thumnail);
			// img1 receives the same LayoutParams object as img0, so a later change the listener
			// makes to one view's params also resizes the other.
			holder.img1.setLayoutParams(params);
			holder.img1.setAdjustViewBounds(false);

			try {
				// The raw code is shown first, and codes 100 to 109 then replace it with a fixed
				// English title; any other code stays as shown. A missing parent_thema makes
				// equals throw, which the catch absorbs, leaving the text set by the first call.
				holder.mainTitle.setText(rowlist.get("parent_thema"));
				if(rowlist.get("parent_thema").equals("100")) {
					holder.mainTitle.setText("Animal & Plants");
				} else if(rowlist.get("parent_thema").equals("101")) {
					holder.mainTitle.setText("Family & Friends");
				} else if(rowlist.get("parent_thema").equals("102")) {
					holder.mainTitle.setText("School");
				} else if(rowlist.get("parent_thema").equals("103")) {
					holder.mainTitle.setText("About World");
				} else if(rowlist.get("parent_thema").equals("104")) {
					holder.mainTitle.setText("About Our Neighbors");
				} else if(rowlist.get("parent_thema").equals("105")) {
					holder.mainTitle.setText("Art");
				} else if(rowlist.get("parent_thema").equals("106")) {
					holder.mainTitle.setText("Science");
				} else if(rowlist.get("parent_thema").equals("107")) {
					holder.mainTitle.setText("Healthy Life");
				} else if(rowlist.get("parent_thema").equals("108")) {
					holder.mainTitle.setText("Sports & Outdoors");
				} else if(rowlist.get("parent_thema").equals("109")) {
					holder.mainTitle.setText("Fun Stories");
				}
				
				

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// String concatenation turns a missing img0 entry into the text null after the base
			// address, so the empty-address placeholder does not apply here.
			imageLoader.displayImage(
					"http://content.bookshelf.example" + rowlist.get("img0"),
					holder.img0, options, animateFirstListener);
			
			imageLoader.displayImage(
					"http://content.bookshelf.example" + rowlist.get("img1"),
					holder.img1, options, animateFirstListener);

		}

		return convertView;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of already faded-in addresses is shared by every adapter instance;
		 * the synchronized wrapper guards callbacks arriving on different threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;

				ViewGroup.LayoutParams params = imageView.getLayoutParams();

				// The bitmap is scaled to the box width keeping its ratio; this copy only feeds
				// the ratio values below and is not set on the view here.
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

				// One side of the box shrinks so the box matches the bitmap's ratio. Example: box
				// 120 by 158 and a 300 by 400 image scaled to 120 by 160 give imgHW 0.75; 120 is
				// not below 158*0.75=118.5, so the width becomes (int)(158*0.75)=118 and the box
				// ends at 118 by 158.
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

				SharedPreferences pref = imageView
						.getContext()
						.getSharedPreferences(
								AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
				String key = pref.getString("ID", "none");
				String paymentEum = pref.getString("memberPaymentEum", "");

				Log.i("key", key + ", " + paymentEum);
				if (!key.equals("none")) {
					if (paymentEum.equals("2")) {

					} else if (paymentEum.equals("3")) {

					}
				}
				
				// Only the first completion for an address fades in over 500 ms; later loads of
				// it, such as after scrolling back, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);

				}
			}
		}
	}

	public class ViewHolder {
		TextView mainTitle;
		ImageView img0;
		ImageView img1;

		boolean addImg = true;
	}
}
