/*
 * Shows a list of payment images, one per row, loading each row's "img_url" through the shared
 * ImageLoader with placeholder and error drawables. Rows come from a list of string maps handed in
 * at construction and are read by position.
 */
package com.quavevik.highlights.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevik.ccmodel.AShared;
import com.quavevik.highlights.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Customize your own Adapter to manage a few image in the listview
 */

public class PaymentAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> categoryList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int resourceID;
    /**
     * Filled in getView but never attached to the view, so it lives only for that one call.
     */
    public class ViewHolder {
        ImageView img0; 
        ImageView img1;
        TextView mainTitle;
        boolean addImg = true;
        
        
    }
    /**
     * Map of the row most recently bound; each getView call overwrites it.
     */
    HashMap<String, String> rowlist;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    public PaymentAdapter(Context c, int rID, ArrayList<HashMap<String, String>> list) {
        this.categoryList = list;
        this.mContext = c;
        this.resourceID = rID;
        mInflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // No displayer is set, so the loader's default display is used, unlike the rounded covers
        // in the library list.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.menu_side_logo_thumnail) // resource or drawable
        .showImageForEmptyUri(R.drawable.menu_side_logo_thumnail) // resource or drawable
        .showImageOnFail(R.drawable.error) // resource or drawable
        .cacheInMemory(true)
        .delayBeforeLoading(AShared.getInstance().thumbnailDelayTime)
        .considerExifParams(true)
        .build();
    }

    public int getCount() {
        return categoryList.size();
    }

    public Object getItem(int position) {
        return categoryList.get(position);
    }

    public long getItemId(int position) {
        // Every row reports ID 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        rowlist = categoryList.get(position);
		// Logs each row's image URL as the row is bound.
		Log.i("rowlist", rowlist.get("img_url"));
        
        // a new row view is inflated every time
        View view = mInflater.inflate(resourceID, null);
        ViewHolder holder = new ViewHolder();
            
        holder.img0 = (ImageView) view.findViewById(R.id.pay_img);
        
        if (rowlist != null) {
        	// With bounds adjustment off, the view keeps its layout size whatever the image's
        	// aspect ratio.
        	holder.img0.setAdjustViewBounds(false);
    		imageLoader.displayImage(rowlist.get("img_url"), holder.img0,
    				options);
        	
        } else {
        	// A null map binds nothing and returns the freshly inflated, empty row.
        	holder.img0 = null;
        	holder.img1 = null;
        	
        }
        
        
        

        return view;
    }

}
