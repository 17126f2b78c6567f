/*
 * Lists downloaded recordings, one row per Content, with title, subject, genre, a level line, a
 * star grade, the folder size on external storage and a thumbnail. Rows are recycled: font and
 * text sizes are set only when a row is first inflated, and every getView call rebinds text, icons
 * and listeners for its item. The trash icon opens a dialog whose delete path removes the item
 * from the list, deletes its .wav file, drops its code from the saved recording list, and
 * refreshes this adapter and the current RecordingFragment. Thumbnails load through the shared
 * ImageLoader. A listener then fits the image box to the picture's shape, grays the picture when
 * no user ID is stored, and fades it in the first time each URI is shown.
 */
package com.quavevik.highlights.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.Content;
import com.quavevik.effect.RoundedBitmapDisplayer;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.highlights.fragments.RecordingFragment;
import com.quavevik.widget.CCAlertTwo;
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

public class RecordContentAdapter extends ArrayAdapter<Content> {

	private ArrayList<Content> contents;
	private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private CCAlertTwo ccAlert;
	
	ArrayList<HashMap<String, String>> resultData = new ArrayList<HashMap<String, String>>();

	/**
	 * Selected row index, -1 until a caller sets one; getView does not read it.
	 */
	private int selPosition = -1;
	 
	public RecordContentAdapter(Context context,  int textViewResourceId,
			ArrayList<Content> objects) {
			super(context, textViewResourceId, objects);

			this.context = context;
			this.contents = objects;
			
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// While loading or when the URI is empty, the logo thumbnail shows; on failure, the
			// error image shows. Images are cached in memory, and loading waits AShared's
			// thumbnailDelayTime first.
			options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_side_logo_thumnail)
				.showImageForEmptyUri(R.drawable.menu_side_logo_thumnail)
				.showImageOnFail(R.drawable.error)
				.cacheInMemory(true)
				.delayBeforeLoading(AShared.getInstance().thumbnailDelayTime)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
			}
		
	 public int getSelPosition() {
		return selPosition;
	}

	public void setSelPosition(int selPosition) {
		this.selPosition = selPosition;
	}

	@Override
	 public Content getItem(int position) {
	  return contents.get(position);
	 }

	 @Override
	 public int getCount() {
	  return contents.size();
	 }

	 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  // Typeface and sizes are set only at inflation because a recycled convertView keeps them.
	  // Sizes are in dip: 14 for the title and 12 for the rest.
	  if (convertView==null){
		  convertView = mInflater.inflate(R.layout.item_download, parent, false);
		  Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/NanumBarunGothic.ttf");
		  
		  TextView title = (TextView) convertView.findViewById(R.id.content_title);
		  TextView subject = (TextView) convertView.findViewById(R.id.content_subject);
		  TextView genre = (TextView) convertView.findViewById(R.id.content_genre);
		  TextView lexile = (TextView) convertView.findViewById(R.id.content_lexile);
		  TextView storage_text = (TextView) convertView.findViewById(R.id.storage_info_text);

		  title.setTypeface(type);
		  title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		  
		  subject.setTypeface(type);
		  subject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		  genre.setTypeface(type);
		  genre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		  lexile.setTypeface(type);
		  lexile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		  storage_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	  }
	   
	    final Content content = getItem(position);	 
	    if (content != null) {
			Log.i("content", content.toString());
			ImageView thumbnail = (ImageView) convertView.findViewById(R.id.content_thumbnail);
			ImageView star = (ImageView) convertView.findViewById(R.id.content_grade);
			ImageView wastebasket = (ImageView) convertView.findViewById(R.id.content_downloaded);
			
	        if (wastebasket != null) {
	        	// The icon is reset to off on every bind because a recycled row may still show the
	        	// on state from an earlier tap.
	        	wastebasket.setImageResource(R.drawable.ic_trash_off);
	        	wastebasket.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ImageView iv = (ImageView) v;
						iv.setImageResource(R.drawable.ic_trash_on);
						
						// The first listener deletes the item and the second restores the off
						// icon. Both hide the dialog, but the first does so only when remove finds
						// the item.
						ccAlert = new CCAlertTwo(context,
								context.getResources().getString(R.string.alert_title_content_download_delete),
								new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							// When remove finds nothing, no file, preference or view changes, and
							// the dialog stays open.
							if (contents.remove(content)) {
								content.setDownloaded(false);
								
								String stitle = content.getTitle();
								// The path comes from the title alone: title T gives
								// Download/Highlights/T/T.wav under external storage.
								String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + stitle + "/" + stitle + ".wav";
								Log.i("path", path);
								AShared.getInstance().Delete(path);
								// The code is cut out of "recording_bookcode" with its comma, as in
								// the download list, so the list rebuilt from it leaves the recording out.
								SharedPreferences pref = AShared.getInstance().getPref();
								// With "A1,B2,C3" stored and code B2, the wrapped string
								// ",A1,B2,C3," becomes ",A1,C3,", and the regex strips the outer
								// commas to give "A1,C3". An empty value stays empty.
								pref.edit().putString("recording_bookcode", ("," + pref.getString("recording_bookcode", "") + ",")
										.replace("," + content.getCode() + ",", ",").replaceAll("^,|,$", "")).commit();
								
								// The casts require the context to be a BaseActivity whose
								// currFragment is a RecordingFragment; otherwise a
								// ClassCastException is thrown after this adapter has already been
								// refreshed.
								notifyDataSetChanged();
								((RecordingFragment)((BaseActivity)context).currFragment).sectionedAdapter.notifyDataSetChanged();
								((RecordingFragment)((BaseActivity)context).currFragment).updateStorageInfo();
								AShared.getInstance().deserialize();
								
								ccAlert.hide();
							}
						}},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								iv.setImageResource(R.drawable.ic_trash_off);
								ccAlert.hide();
							}
						});
						ccAlert.show();
					}
				});
	        }
	        
	        TextView title = (TextView) convertView.findViewById(R.id.content_title);
	        TextView subject = (TextView) convertView.findViewById(R.id.content_subject);
	        TextView genre = (TextView) convertView.findViewById(R.id.content_genre);
	        TextView lexile = (TextView) convertView.findViewById(R.id.content_lexile);
	        TextView storage_text = (TextView) convertView.findViewById(R.id.storage_info_text);
	        
	        if (star != null) {
	        	// Grades 0 to 5 pick a background; any other grade leaves whatever background a
	        	// recycled row already had.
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
	        	// For level 3, the line starts "Lv3, " and continues with the lexile and grl
	        	// values, separated by commas.
	        	lexile.setText("Lv" + content.getLevel() + ", " + content.getLexile() + ", " + content.getGrl());
	        }
	        
	        if (storage_text != null) {
	        	String stitle = content.getTitle();
	        	String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + stitle;
	        	// The size is measured from the item's folder on every bind and stored in the
	        	// Content before formatting. The long is narrowed to int, so a value above
	        	// Integer.MAX_VALUE wraps.
	        	long size = AShared.getInstance().folderMemoryCheck(path);
	        	
	        	content.setContentSize((int)size);
	        	storage_text.setText(AShared.getInstance().formatSize(content.getContentSize()));
	        }

	        if (thumbnail != null) {
		        // The placeholder is set before loading so a recycled row does not keep showing
		        // the previous item's thumbnail while the new one loads.
		        thumbnail.setImageResource(R.drawable.menu_side_logo_thumnail);
		        imageLoader.displayImage(content.getThumbnail(), thumbnail, options, animateFirstListener);
	        }
	    }

	    return convertView;
		 
	 }

	 /**
	  * Saturation 0 removes all color, and alpha 0.7 dims the image.
	  */
	 public static void setGrayScale(ImageView v) {
	        ColorMatrix     matrix = new ColorMatrix();
	        matrix.setSaturation(0);
	        ColorMatrixColorFilter  cf = new ColorMatrixColorFilter(matrix);
	        v.setColorFilter(cf);
	        // Set the opacity of the Image
	        v.setAlpha(0.7f);
	    }
    
    /**
     * Saturation 1 leaves colors unchanged and alpha 1 gives full opacity, which undoes
     * setGrayScale on a recycled view that was grayed before.
     */
    public static void setColorScale(ImageView v) {
        ColorMatrix     matrix = new ColorMatrix();
    	matrix.setSaturation(1);
        ColorMatrixColorFilter  cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
        // Set the opacity of the Image
        v.setAlpha(1f);
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all listener instances share one record of shown URIs for
		 * the life of the class; a URI fades in only when it is first added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				
				ImageView imageView = (ImageView) view;
				
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				// A recycled row's box was fitted to the last image: the square box of the layout
				// keeps its longer side.
				params.width = params.height = Math.max(params.width, params.height);
	            
	            Bitmap bitmap = loadedImage;
	            float ratioW = 0, ratioH = 0;
	            // The bitmap is scaled to the box width with its aspect kept, and only its
	            // dimensions are used. A 100x100 box and a 200x300 image give 100x150 and ratioW
	            // 0.667, so the portrait branch sets the box to 66x100; a 300x200 image gives a
	            // 100x66 box. The layout must give the view positive pixel sizes, since
	            // createScaledBitmap rejects a width of zero or less.
	            bitmap = Bitmap.createScaledBitmap(bitmap, params.width, (int)((float)bitmap.getHeight() * (float)(params.width) / (float)bitmap.getWidth()), false);
	            ratioW = (float)(bitmap.getWidth()) / (float)bitmap.getHeight();
	            ratioH = (float)(bitmap.getHeight()) / (float)bitmap.getWidth();
	            
	            if (bitmap.getWidth() < bitmap.getHeight()) {
	            	if (params.width < (float)(params.height) * ratioW) {
	            		params.width = params.width;
	            		params.height = (int)((float)(params.width) / ratioW);
	            	} else {
	            		params.width = (int)((float)(params.height) * ratioW);
	            		params.height = params.height;
	            	}
	            } else {
	            	if (params.height < (float)(params.width) * ratioH) {
	            		params.height = params.height;
	            		params.width = (int)((float)(params.height) / ratioH);
	            	} else {
	            		params.height = (int)((float)(params.width) * ratioH);
	            		params.width = params.width;
	            	}
	            }
	            imageView.setLayoutParams(params);
				
				// With no "ID" in the app's private preferences, the default "none" selects
				// grayscale; any stored ID shows full color.
				SharedPreferences pref = imageView.getContext().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
				String uID = pref.getString("ID", "none");
				
				if (uID.equals("none")) {
					setGrayScale(imageView);
				} else {
					setColorScale(imageView);
				}

				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
   
}
