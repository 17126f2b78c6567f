/*
 * Binds Content items to library rows inflated from item_library in a bundled font, showing title,
 * subject, genre, a level line, star grade, a downloaded icon chosen by whether the item's folder
 * exists under Download/Highlights, and a thumbnail loaded through Universal Image Loader.
 * getCount and getItem read the contents field, which starts as the constructor's list and is
 * replaced by each filter result, while allContents keeps the constructor's list for the empty
 * query. The name filter stores the lowercased query in contain, and getView bolds and colours the
 * first match in each title. The constructor reads the saved "ID" once; when it is "none", each
 * thumbnail is tinted by the row's level, which getView parses into the static pos.
 */
package com.quavevik.highlights.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.Content;
import com.quavevik.effect.RoundedBitmapDisplayer;
import com.quavevik.highlights.R;
import com.quavevik.widget.CCAlertTwo;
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

public class FreeContentAdapter extends ArrayAdapter<Content> {
    
    private Context context;
    /**
     * Public and replaced as a whole by publishResults, so a caller holding the earlier reference
     * keeps the earlier list.
     */
    public ArrayList<Content> contents;
    // the whole list, which an empty search brings back
    private ArrayList<Content> allContents;
    private LayoutInflater mInflater;
    private Filter filter;
    private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    private DisplayImageOptions options;
    /**
     * Null when no search is active, otherwise the lowercased query; written by performFiltering
     * on the filter's worker thread and read by getView on the UI thread.
     */
    private String contain = null;
    private CCAlertTwo alertTwo;
    /**
     * Read once in the constructor, so a later change to the saved ID only takes effect in a new
     * adapter.
     */
    private String keyId = "";
    /**
     * Static, so it is shared by all instances and holds the level of the row most recently bound;
     * getView reads it right after writing it.
     */
    public static int pos = 0;
    private SharedPreferences pref;
    
    public FreeContentAdapter(Context context, int resourceID, ArrayList<Content> objects) {
        super(context, resourceID, objects);
        this.context = context;
        contents = objects;
        // Both fields start as the same list; the filter replaces contents but never allContents,
        // so an empty query restores exactly this list.
        allContents = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        
        pref = getContext().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
        keyId = pref.getString("ID", "none");
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Content content = getItem(position);
        
        // An absent level ("" or "null"), as the lexile text below treats it, counts as level 0.
        pos = (content.getLevel().equals("") || content.getLevel().equals("null")) ? 0 : Integer.parseInt(content.getLevel());
        
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_library, parent, false);

            // Loaded from assets for each newly inflated row; recycled rows keep the typeface they
            // were given.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NanumBarunGothic.ttf");
            
            // Set typeface and text size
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
            final ImageView thumbnail = (ImageView) view.findViewById(R.id.content_thumbnail);
            ImageView downloaded = (ImageView) view.findViewById(R.id.content_downloaded);
            ImageView bookmark = (ImageView) view.findViewById(R.id.content_bookmark);
            ImageView star = (ImageView) view.findViewById(R.id.content_grade);

            TextView title = (TextView) view.findViewById(R.id.content_title);
            TextView subject = (TextView) view.findViewById(R.id.content_subject);
            TextView genre = (TextView) view.findViewById(R.id.content_genre);
            TextView lexile = (TextView) view.findViewById(R.id.content_lexile);
            
            /* Fill in the star grades  */
            if (star != null) {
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
                
                // With contain "cat" and title "The Cat Hat", lindex is 4, so "The " stays plain,
                // "Cat" is bold and blue, and " Hat" is grey. Only the first match is styled.
                if (contain != null) {
                    int lindex = content.getTitle().toLowerCase().indexOf(contain);
                    if (lindex != -1) {
                        // setText first replaces any earlier title on a recycled row, and the two
                        // appends follow it in order.
                        title.setText(content.getTitle().substring(0, lindex));
                        
                        SpannableStringBuilder fsb1 = new SpannableStringBuilder(content.getTitle().substring(lindex, contain.length()+lindex));
                        fsb1.setSpan(new StyleSpan(Typeface.BOLD), 0, contain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        fsb1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlights_blue_text)), 0, contain.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        
                        String lstr = content.getTitle().substring(contain.length()+lindex, content.getTitle().length());
                        SpannableStringBuilder fsb2 = new SpannableStringBuilder(lstr);
                        fsb2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlights_gray_title)), 0, lstr.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        
                        title.append(fsb1);
                        title.append(fsb2);
                    } else {
                        title.setText(content.getTitle());
                    }
                } else {
                    title.setText(content.getTitle());
                }
            }
            
            // Always hidden in this list.
            if (bookmark != null)
                bookmark.setVisibility(View.INVISIBLE);
            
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
                
                // Built the same way as in the download list: level "5", lexile "600L", grl ""
                // gives "Lv5, 600L, ".
                if (!content.getLevel().equals("") && !content.getLevel().equals("null"))
                    strLevel = "Lv" + content.getLevel() + ", ";
                if (!content.getLexile().equals("") && !content.getLexile().equals("null"))
                    strLexile = content.getLexile() + ", ";
                if (!content.getGrl().equals("") && !content.getGrl().equals("null"))
                    strGrl = content.getGrl();
                
                lexile.setText(strLevel + strLexile + strGrl);
            }
            
            if (downloaded != null) {
                
                // Check if the content downloaded
                String stitle = content.getTitle();
                String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Download/Highlights/" + stitle;
                File dir = new File(path);
                // Uses the same title-based folder path that the download list deletes, so
                // removing an item there turns this icon off.
                if (dir.exists()) {
                    downloaded.setImageResource(R.drawable.ic_down_on);
                } else {
                    downloaded.setImageResource(R.drawable.ic_down_off);
                }
            }
            
            if (thumbnail != null) {
                // No placeholder is set here; the options' loading image covers the wait.
                imageLoader.displayImage(content.getThumbnail(), thumbnail, options, animateFirstListener);
                
                // keyId is fixed for the adapter's life, so either every row gets a filter here or
                // none do. Level "7" gives grey; level "" counts as 0 and gives colour.
                if (keyId.equals("none")) {
                    if (pos < 7) { 
                        /* Image color filter */
                        ColorMatrix matrix = new ColorMatrix();
                        // The identity matrix; it must still be set so a recycled view that was
                        // grey shows colour again.
                        matrix.setSaturation(1);
                 
                        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
                        thumbnail.setColorFilter(cf);
                    } else {
                        /* Image color filter */
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(0);
                 
                        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
                        thumbnail.setColorFilter(cf);
                    }
                }
            }
        }
        return view;
    }
    
    @Override
    public int getCount() {
        return contents.size();
    }
    
    @Override
    public Content getItem(int position) {
        // Out-of-range positions return null here instead of throwing.
        return getCount() > position ? contents.get(position) : null;
    }
    
    /**
     * Sizes and fades thumbnails like the download list's listener but applies no tint; tinting is
     * done in getView.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
 
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
 
        @Override
        public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
            
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // The width comes from the layout params, so the layout must give the thumbnail a
                // fixed positive width or createScaledBitmap throws.
                Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, params.width,
                        (int) ((float) loadedImage.getHeight() * params.width / loadedImage.getWidth()), false);
                
                final float ratioW = (float) bitmap.getWidth() / bitmap.getHeight();
                final float ratioH = (float) bitmap.getHeight() / bitmap.getWidth();
                
                // A 120x80 bitmap (ratioH about 0.667) in a 100x100 box gives height 66 and width
                // 100; a tall bitmap keeps the height and narrows the width instead.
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
                
                imageView.setLayoutParams(params);
                
                SharedPreferences pref = imageView.getContext().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
                String key = pref.getString("ID", "none");
                
                // The fade runs once per distinct URI across all instances, since displayedImages
                // is static.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
    /**
     * Unlike the download list's version, this one leaves the view's alpha unchanged.
     */
    public static void setGrayScale(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
 
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
    }

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards, so every search goes through the same
        // filter and its contain field.
        if (filter == null)
            filter = new ContentNameFilter();
        return filter;
    }

    /**
     * An empty query restores the whole list and clears the highlight. Any other query searches the
     * full list of AShared's current level, not only the rows shown now.
     */
    private class ContentNameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // We implement here the filter logic
            constraint = constraint.toString().toLowerCase();
            
            FilterResults result = new FilterResults();
            // An empty query puts back the constructor's list rather than the level list searched
            // below.
            if (constraint == null || constraint.toString().length() <= 0) {
                contain = null;

                synchronized(this) {
                    result.values = allContents;
                    result.count = allContents.size();
                }
            } else {
                contain = (String) constraint;
                final ArrayList<Content> filt = new ArrayList<Content>();
                final ArrayList<Content> lItems = new ArrayList<Content>();
                synchronized(this) {
                    // Copies AShared's list for the current level so the loop works on a snapshot.
                    lItems.addAll(AShared.getInstance().levelArray.get(AShared.getInstance().getLevel()));
                }
                final int l = lItems.size();
                
                for (int i = 0; i < l; i++) {
                    final Content m = lItems.get(i);
                    // Case-insensitive substring match: "cat" matches both "The Cat Hat" and
                    // "Concatenate".
                    if (m.getTitle().toLowerCase().contains(constraint))
                        filt.add(m);
                }
                
                result.count = filt.size();
                result.values = filt;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // Replacing contents changes getCount and getItem, and the refresh makes getView rerun
            // with the new highlight.
            contents = (ArrayList<Content>) results.values;
            notifyDataSetChanged();
        }
    }
}
