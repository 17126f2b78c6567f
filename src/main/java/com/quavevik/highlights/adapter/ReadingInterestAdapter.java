/*
 * Shows one row per interest string, each with a picture, a caption image and a group of five
 * radio buttons, and keeps one score per row in a twelve-slot array. The constructor seeds the
 * array from twelve caller values, a click on a row's button overwrites that row's slot with 1 to
 * 5, and each getView call redraws the checked button from the slot. A slot still at -1 when its
 * row is drawn is filled from the row's own string, and callers read the scores through
 * getRadioCheck.
 */
package com.quavevik.highlights.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavevik.highlights.R;

import java.util.ArrayList;

public class ReadingInterestAdapter extends BaseAdapter {
    /**
     * One score per row, indexed by position: -1 means no score yet, 1 to 5 a chosen button. With
     * a fixed length of twelve, rows must be positions 0 to 11, the same range the image choice in
     * getView covers.
     */
    private int[] RadioCheck = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private ArrayList<String> interestList;
	private int resourceLayoutId;
	private LayoutInflater mInflater;
	RadioButton[] check_Btn;
	Context ctx;
	
	static class ViewHolder{
		RadioGroup rg;
		RadioButton rb1;
		RadioButton rb2;
		RadioButton rb3;
		RadioButton rb4;
		RadioButton rb5;
		ImageView interestImg;
		ImageView interestTxt;
	}
	
	/**
	 * The twelve ints fill RadioCheck in order: fic into slot 0, nofic into slot 1, and cate1 to
	 * cate10 into slots 2 to 11. Passing -1 for a slot leaves that row to be seeded from its list
	 * string.
	 */
	public ReadingInterestAdapter(Context ctx, int resourceID, ArrayList<String> interestList, 
			int fic, int nofic, int cate1, int cate2, int cate3, int cate4,
			int cate5, int cate6, int cate7, int cate8, int cate9, int cate10) {
		
		this.ctx = ctx;
		this.interestList = interestList;
		this.resourceLayoutId = resourceID;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.RadioCheck[0] = fic;
        this.RadioCheck[1] = nofic;
        this.RadioCheck[2] = cate1;
        this.RadioCheck[3] = cate2;
        this.RadioCheck[4] = cate3;
        this.RadioCheck[5] = cate4;
        this.RadioCheck[6] = cate5;
        this.RadioCheck[7] = cate6;
        this.RadioCheck[8] = cate7;
        this.RadioCheck[9] = cate8;
        this.RadioCheck[10] = cate9;
        this.RadioCheck[11] = cate10;
    }

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		String rowlist = interestList.get(pos);
		ViewHolder holder = new ViewHolder();

		// A new row is inflated on every call and convertView is ignored, so each row gets a fresh
		// holder and listeners bound to this position.
		convertView = mInflater.inflate(resourceLayoutId, null);
		if (rowlist != null) {
			Log.i("rowlist", rowlist);
			final int pos1 = pos;
			holder.rg = (RadioGroup) convertView.findViewById(R.id.overall);
			holder.rb1 = (RadioButton) holder.rg.findViewById(R.id.overall02_1);
			holder.rb2 = (RadioButton) holder.rg.findViewById(R.id.overall02_2);
			holder.rb3 = (RadioButton) holder.rg.findViewById(R.id.overall02_3);
			holder.rb4 = (RadioButton) holder.rg.findViewById(R.id.overall02_4);
			holder.rb5 = (RadioButton) holder.rg.findViewById(R.id.overall02_5);
			holder.interestImg = (ImageView) convertView.findViewById(R.id.interest_img);
			holder.interestTxt = (ImageView) convertView.findViewById(R.id.interest_txt);

			
			// Positions 0 and 1 get their own image pair and positions 2 to 11 get the numbered
			// pairs 01 to 10; any other position keeps the layout's backgrounds.
			if (pos== 0) {
				holder.interestImg.setBackgroundResource(R.drawable.interest_fiction);
				holder.interestTxt.setBackgroundResource(R.drawable.interest_fiction_text);
			} else if (pos == 1 ) {
				holder.interestImg.setBackgroundResource(R.drawable.interest_nonfiction);
				holder.interestTxt.setBackgroundResource(R.drawable.interest_nonfiction_text);
			}else if (pos == 2) {
				holder.interestImg.setBackgroundResource(R.drawable.interest01_img);
				holder.interestTxt.setBackgroundResource(R.drawable.interest01_txt);
			} else if (pos == 3) {
				holder.interestImg.setBackgroundResource(R.drawable.interest02_img);
				holder.interestTxt.setBackgroundResource(R.drawable.interest02_txt);
			}
			else if (pos == 4) {
				holder.interestImg.setBackgroundResource(R.drawable.interest03_img);
				holder.interestTxt.setBackgroundResource(R.drawable.interest03_txt);
			}
			else if (pos == 5) {
				holder.interestImg.setBackgroundResource(R.drawable.interest04_img);
				holder.interestTxt.setBackgroundResource(R.drawable.interest04_txt);
			}
			else if (pos == 6) {
				holder.interestImg.setBackgroundResource(R.drawable.interest05_img);
				holder.interestTxt.setBackgroundResource(R.drawable.interest05_txt);
			}
			else if (pos == 7) {
				holder.interestImg.setBackgroundResource(R.drawable.interest06_img);
				holder.interestTxt.setBackgroundResource(R.drawable.interest06_txt);
			}
			else if (pos == 8) {
				holder.interestImg.setBackgroundResource(R.drawable.interest07_img);
				holder.interestTxt.setBackgroundResource(R.drawable.interest07_txt);
			}
			else if (pos == 9) {
				holder.interestImg.setBackgroundResource(R.drawable.interest08_img);
				holder.interestTxt.setBackgroundResource(R.drawable.interest08_txt);
			}
			else if (pos == 10) {
				holder.interestImg.setBackgroundResource(R.drawable.interest09_img);
				holder.interestTxt.setBackgroundResource(R.drawable.interest09_txt);
			}
			else if (pos == 11) {
				holder.interestImg.setBackgroundResource(R.drawable.interest10_img);
				holder.interestTxt.setBackgroundResource(R.drawable.interest10_txt);
			}
			// Each button writes its fixed score into this row's slot, from 1 for rb1 up to 5 for
			// rb5. The write happens at click time, so getRadioCheck sees it without a redraw.
			holder.rb1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					RadioCheck[pos1] = 1;

				}
			});
			holder.rb2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					RadioCheck[pos1] = 2;

				}
			});
			holder.rb3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					RadioCheck[pos1] = 3;

				}
			});
			holder.rb4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					RadioCheck[pos1] = 4;


				}
			});
			holder.rb5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					RadioCheck[pos1] = 5;
				}
			});
			convertView.setTag(holder);
		}

		for(int ra = 0 ; ra < this.RadioCheck.length ; ra++) {
		}

		// The stored score picks the child at index 5 minus the score, so 5 checks child 0, 2
		// checks child 3 and 1 checks child 4. Checking one button in a RadioGroup unchecks the
		// others.
		if (RadioCheck[pos] == 5) {
			((RadioButton) holder.rg.getChildAt(0)).setChecked(true);

		} else if (RadioCheck[pos] == 4) {
			((RadioButton) holder.rg.getChildAt(1)).setChecked(true);

		} else if (RadioCheck[pos] == 3) {
			((RadioButton) holder.rg.getChildAt(2)).setChecked(true);

		} else if (RadioCheck[pos] == 2) {
			((RadioButton) holder.rg.getChildAt(3)).setChecked(true);

		} else if (RadioCheck[pos] == 1) {
			((RadioButton) holder.rg.getChildAt(4)).setChecked(true);

		}
		// question never checked before
				else if (RadioCheck[pos] == -1) {
					// On a row's first display its list string is parsed into the slot, so "3"
					// makes the next getView check child 2; this pass still shows every button
					// unchecked. A string that is not a plain integer makes parseInt throw
					// NumberFormatException.
					RadioCheck[pos] = Integer.parseInt(rowlist);
					for (int i = 0; i < holder.rg.getChildCount() ; i++) {
						((RadioButton) holder.rg.getChildAt(i)).setChecked(false);
									}
					}
		return convertView;
	}
	
	@Override
	public int getCount() {
		return interestList.size();
	}

	@Override
	public Object getItem(int pos) {
		return interestList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * Returns the live array, not a copy, so later clicks keep changing what the caller holds.
	 */
	public int[] getRadioCheck() {
		return this.RadioCheck;
	}

}
