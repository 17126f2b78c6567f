/*
 * Binds Content items to download-list rows inflated from item_download, showing title, subject,
 * genre, a level line, star grade, the item's folder size on disk and a rounded thumbnail loaded
 * through Universal Image Loader. The list given to the constructor is held as is, so getCount and
 * getItem read it and a confirmed delete removes from it. Tapping a row's trash icon opens a
 * two-button CCAlertTwo. Its first handler removes the item, strips its code from the "bookcode"
 * preference, deletes its folder under Download/Highlights, refreshes this adapter and the current
 * DownloadFragment, then calls AShared's deserialize. A shared listener fits each loaded
 * thumbnail's box to the image's shape, tints it grey or full colour from saved preferences, and
 * fades in a URI only the first time it loads.
 */
package com.quavevik.highlights.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Environment;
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
import com.quavevik.highlights.fragments.DownloadFragment;
import com.quavevik.widget.CCAlertTwo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DownContentAdapter extends ArrayAdapter<Content> {

    private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    /**
     * Built once in the constructor and reused for every row.
     */
    private DisplayImageOptions options;
    
    private Context context;
    private ArrayList<Content> contents;
    private LayoutInflater mInflater;
    /**
     * The dialog most recently opened from any row; both of its button handlers close it through
     * this field.
     */
    private CCAlertTwo ccAlert;
    
    /**
     * The context must provide the layout inflater, and for deletes it must also be a BaseActivity
     * whose currFragment is a DownloadFragment, because the confirm handler casts it that way.
     */
    public DownContentAdapter(final Context context, int resourceID, ArrayList<Content> objects) {
        super(context, resourceID, objects);
        this.context = context;
        contents = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Placeholder while loading and for an empty URI, error drawable on failure, memory
        // caching, a delay taken from AShared's thumbnailDelayTime, exact stretched scaling and
        // corners rounded with radius 10.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.menu_side_logo_thumnail) // resource or drawable
        .showImageForEmptyUri(R.drawable.menu_side_logo_thumnail) // resource or drawable
        .showImageOnFail(R.drawable.error) // resource or drawable
        .cacheInMemory(true)
        .delayBeforeLoading(AShared.getInstance().thumbnailDelayTime)
        .considerExifParams(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .displayer(new RoundedBitmapDisplayer(10))
        .build();
    }
    
    /**
     * Holds the currently selected position
     */
    private int selPosition = -1;
    
    /**
     * Gets the currently selected position in the list
     */
    public int getSelPosition() {
        return selPosition;
    }

    /**
     * Sets the currently selected position in the list
     */
    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
    }
    
    @Override
    public Content getItem(int position) {
        // Reads the held list directly, so a position outside 0 to size-1 throws
        // IndexOutOfBoundsException rather than returning null.
        return contents.get(position);
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final Content content = getItem(position);
        // Only newly inflated rows get their text sizes set; a recycled view keeps the sizes it
        // was given at inflation, while everything below is refilled on every bind.
        if (convertView == null) {

            // attachToRoot is false because the ListView adds the row itself; parent only supplies
            // layout params.
            view = mInflater.inflate(R.layout.item_download, parent, false);
             
            // Set text size
            TextView title = (TextView) view.findViewById(R.id.content_title);
            TextView subject = (TextView) view.findViewById(R.id.content_subject);
            TextView genre = (TextView) view.findViewById(R.id.content_genre);
            TextView lexile = (TextView) view.findViewById(R.id.content_lexile);
            TextView storage_text = (TextView) view.findViewById(R.id.storage_info_text);
            
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            subject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            genre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            lexile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            storage_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        
        // When the list holds a null, the view is returned with whatever a recycled row last
        // showed.
        if (content != null) {
            ImageView thumbnail = (ImageView) view.findViewById(R.id.content_thumbnail);
            ImageView star = (ImageView) view.findViewById(R.id.content_grade);
            ImageView wastebasket = (ImageView) view.findViewById(R.id.content_downloaded);
            if (wastebasket != null) {
                // Reset on every bind because a recycled row may still show the on icon left from
                // a dialog opened for another item.
                wastebasket.setImageResource(R.drawable.ic_trash_off);
                
                // A new listener is set on each bind so it captures this row's content rather than
                // the item the view showed before.
                wastebasket.setOnClickListener(new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        ImageView iv = (ImageView) v;
                        // Shows the on icon while the dialog is open; the second handler switches
                        // it back.
                        iv.setImageResource(R.drawable.ic_trash_on);
                        
                        final ImageView iv1 = (ImageView) v;
                        // The first handler performs the delete; the second only restores the icon
                        // and closes the dialog.
                        ccAlert = new CCAlertTwo(context, context.getResources().getString(R.string.alert_title_content_download_delete),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Everything in this block runs only when the item was
                                        // still in the list.
                                        if (contents.remove(content)) {
                                            try {
                                                SharedPreferences pref = AShared.getInstance().getPref();
                                                // "bookcode" holds codes joined by commas. With
                                                // several codes, the code is cut out with a comma,
                                                // e.g. "A,B,C" without B gives "A,C" and without A
                                                // "B,C"; a lone code is replaced by an empty string.
                                                String strCode = pref.getString("bookcode", "");
                                                if (strCode.contains(",")) {
                                                    SharedPreferences.Editor editor = pref.edit();
                                                    // Wrapping in commas makes only whole entries match:
                                                    // removing code 1 from "1,12" turns ",1,12," into
                                                    // ",12,", and trimming one comma at each end leaves
                                                    // "12".
                                                    editor.putString("bookcode", ("," + strCode + ",").replace("," + content.getCode() + ",", ",").replaceAll("^,|,$", ""));
                                                    // commit writes synchronously, so the preference is
                                                    // stored before the folder is deleted.
                                                    editor.commit();
                                                }
                                                else {
                                                    SharedPreferences.Editor editor = pref.edit();
                                                    editor.putString("bookcode", strCode.replace("" + content.getCode(), ""));
                                                    editor.commit();
                                                }
                                            }
                                            catch (Exception e) {
                                                // A failure while updating the preference is printed
                                                // and reported through TCAgent.onError, and the
                                                // delete still goes on.
                                                e.printStackTrace();
                                                TCAgent.onError(context, e);
                                            }
                                            
                                            // Cleared on the object itself, so any other list
                                            // holding this same Content also sees it as not
                                            // downloaded.
                                            content.setDownloaded(false);
                                            
                                            String stitle = content.getTitle();
                                            // The same title-based path that getView measures for
                                            // the storage text.
                                            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                    + "/Download/Highlights/" + stitle;
                                            AShared.getInstance().DeleteDirectory(path);
                                            
                                            // Both casts on the next lines require the
                                            // BaseActivity and DownloadFragment described at the
                                            // constructor; otherwise a ClassCastException stops
                                            // the handler before the dialog is hidden.
                                            DownContentAdapter.this.notifyDataSetChanged();
                                            ((DownloadFragment) ((BaseActivity) context).currFragment).sectionedAdapter.notifyDataSetChanged();
                                            ((DownloadFragment) ((BaseActivity) context).currFragment).updateStorageInfo();
                                            
                                            AShared.getInstance().deserialize();
                                            
                                            ccAlert.hide();
                                        }
                                    }
                                }, 
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        iv1.setImageResource(R.drawable.ic_trash_off);
                                        ccAlert.hide();
                                    }
                                }
                                );
                        // Nothing is removed or deleted until the first handler runs.
                        ccAlert.show();
                    }
                });
            }
            
            // Looked up again because the inflate block's locals are out of scope and recycled
            // views need filling too.
            TextView title = (TextView) view.findViewById(R.id.content_title);
            TextView subject = (TextView) view.findViewById(R.id.content_subject);
            TextView genre = (TextView) view.findViewById(R.id.content_genre);
            TextView lexile = (TextView) view.findViewById(R.id.content_lexile);
            TextView storage_text = (TextView) view.findViewById(R.id.storage_info_text);
        
            /* Fill in the star grades  */
            if (star != null) {
                // Grades 0 to 5 each map to a drawable; any other value leaves whatever background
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
                // Level, lexile and grl are joined with ", " and each part equal to "" or the text
                // "null" is dropped: level "3", lexile "null", grl "M" gives "Lv3, M". Each getter
                // must return non-null, since equals is called on its result.
                String strLevel = "";
                String strLexile = "";
                String strGrl = "";
                if (!content.getLevel().equals("") && !content.getLevel().equals("null"))
                    strLevel = "Lv" + content.getLevel() + ", ";
                if (!content.getLexile().equals("") && !content.getLexile().equals("null"))
                    strLexile = content.getLexile() + ", ";
                if (!content.getGrl().equals("") && !content.getGrl().equals("null"))
                    strGrl = content.getGrl();
                lexile.setText(strLevel + strLexile + strGrl);
            }
            
            if (storage_text != null) {
                String stitle = content.getTitle();
                String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Download/Highlights/" + stitle;
                // Measured from disk on every bind and stored into the item through an int cast
                // before being formatted for display.
                final long size = AShared.getInstance().folderMemoryCheck(path);
                content.setContentSize((int) size);
                storage_text.setText(AShared.getInstance().formatSize(content.getContentSize()));
            }
            
            if (thumbnail != null) {
                // Set before loading so a recycled row does not keep showing the previous item's
                // thumbnail.
                thumbnail.setImageResource(R.drawable.menu_side_logo_thumnail);
                imageLoader.displayImage(content.getThumbnail(), thumbnail, options, animateFirstListener);    
            }
        }
        return view;
    }
    
    /**
     * Static so it holds no adapter reference; displayedImages is shared by every instance of this
     * class.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
 
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
 
        @Override
        public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Scales to the view's layout width while keeping the aspect: a 200x300 image with
                // params.width 100 becomes 100x150. createScaledBitmap throws if either size is
                // zero or less, so the layout needs a fixed positive width.
                Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, params.width,
                        (int) ((float) loadedImage.getHeight() * params.width / loadedImage.getWidth()), false);
                
                float ratioW = (float) bitmap.getWidth() / bitmap.getHeight();
                float ratioH = (float) bitmap.getHeight() / bitmap.getWidth();
                
                // Fits the view's box to the bitmap's shape within its current size: a 100x150
                // bitmap (ratioW about 0.667) in a 100x100 box fails 100 < 66.7, so the box
                // becomes 66x100; a 150x100 bitmap in the same box becomes 100x66.
                if (bitmap.getWidth() < bitmap.getHeight()) {
                    if (params.width < (params.height * ratioW)) {
                        params.width = params.width;
                        params.height = (int) (params.width / ratioW);        
                    } else {
                        params.width = (int) (params.height * ratioW);
                        params.height = params.height;
                    }
                } else {
                    if (params.height < (params.width * ratioH)) {
                        params.height = params.height;
                        params.width = (int) (params.height / ratioH);
                    } else {
                        params.height = (int) (params.width * ratioH);
                        params.width = params.width;
                    }
                }
                // Only the adjusted layout params are applied here; the image shown is the one the
                // library set.
                imageView.setLayoutParams(params);
                
                // Grey when no "ID" is saved, or when "memberPaymentEum" is "2" or "3"; colour for
                // any other saved ID, such as one with payment value "1".
                SharedPreferences pref = imageView.getContext().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
                String key = pref.getString("ID", "none");
                String paymentEum = pref.getString("memberPaymentEum", "");
                
                if (key.equals("none")) {
                    /* Image color filter */
                    setGrayScale(imageView);
                } else {
                    if (paymentEum.equals("2")||paymentEum.equals("3")) {
                        /* Image color filter */
                        setGrayScale(imageView);
                    } else {
                        setColorScale(imageView);
                    }
                }
                
                // The first load of each URI fades in over 500 ms; later loads of the same URI,
                // such as after scrolling back, appear without animation. The list grows by one
                // entry per distinct URI.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
    /**
     * Saturation 0 removes all colour, and alpha 0.7 dims the view.
     */
    public static void setGrayScale(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
 
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
        v.setAlpha(0.7f); // 30% transparent
    }
    
    /**
     * Saturation 1 is the identity matrix; with full alpha it undoes setGrayScale on a recycled
     * view.
     */
    public static void setColorScale(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1);
 
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
        v.setAlpha(1f); // fully opaque
    }
    
    /**
     * Initialised with the instance, so it exists before getView first passes it to displayImage.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
