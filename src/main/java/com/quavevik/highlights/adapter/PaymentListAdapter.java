/*
 * Lists past payments, binding each row's map entries (account_info, account_date, cost, payment,
 * coupon_type) to title, date, price and payment-method text plus a coupon icon. Rows are recycled
 * through a ViewHolder stored as the view's tag, so findViewById runs only when a row is first
 * inflated. An ImageLoader and display options are set up, but getView binds no remote image.
 */
package com.quavevik.highlights.adapter;

import android.content.Context;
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

public class PaymentListAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> categoryList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int resourceID;
    /**
     * Caches a row's child views. It is attached with setTag when a row is inflated and read back
     * with getTag when the row is reused.
     */
    public class ViewHolder {
        TextView payTitle;
        TextView payDate; 
        TextView payPrice;
        TextView payType;
        ImageView payImg;
        
        
        boolean addImg = true;
        
        
    }
    /**
     * Map of the row most recently bound; each getView call overwrites it.
     */
    HashMap<String, String> rowlist;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    public PaymentListAdapter(Context c, int rID, ArrayList<HashMap<String, String>> list) {
        this.categoryList = list;
        this.mContext = c;
        this.resourceID = rID;
        mInflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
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
        ViewHolder holder;
        
		if (convertView == null) {
			// Inflated with a null parent, so the layout parameters of the layout's root are not
			// applied against the list.
			convertView = mInflater.inflate(resourceID, null);
			holder = new ViewHolder();

			holder.payTitle = (TextView) convertView.findViewById(R.id.pay_title);
			holder.payDate = (TextView) convertView.findViewById(R.id.pay_date);
			holder.payPrice = (TextView) convertView.findViewById(R.id.pay_price);
			holder.payType = (TextView) convertView.findViewById(R.id.pay_type);
			holder.payImg = (ImageView) convertView.findViewById(R.id.pay_thumnail);

			// Storing the holder lets later calls with this convertView skip the view lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		if (rowlist != null) {

			holder.payTitle.setText(rowlist.get("account_info"));
			// Fixed Chinese labels prefix the date, amount and payment method values.
			holder.payDate.setText("支付日 : " + rowlist.get("account_date"));
			holder.payPrice.setText("金额 : " + rowlist.get("cost"));
			holder.payType.setText("支付方式 : " + rowlist.get("payment"));

			// C1, C3 and C6 each pick a coupon icon. Other types set nothing, so a reused row
			// keeps the icon from its previous item.
			if (rowlist.get("coupon_type").equals("C1"))
				holder.payImg.setBackgroundResource(R.drawable.icon_coupon_c1);
			else if (rowlist.get("coupon_type").equals("C3"))
				holder.payImg.setBackgroundResource(R.drawable.icon_coupon_c3);
			else if (rowlist.get("coupon_type").equals("C6"))
				holder.payImg.setBackgroundResource(R.drawable.icon_coupon_c6);
			
			// For "Alipay", the payment line is replaced by the bare Chinese name, which drops the
			// label prefix set just above.
			if (rowlist.get("payment").equals("Alipay"))
				holder.payType.setText("支付宝");
		} else {
			// A null map binds nothing, so a reused row keeps its earlier text.
			holder.payImg = null;

		}

		return convertView;
	}

}
