/*
 * Builds the side menu: a ListView whose header shows a cover image with a blurred copy, the book
 * title and subject, and three colour-cycling action buttons, followed by navigation rows.
 * onActivityCreated wires this up in a fixed order. It registers the fragment with AShared, fills
 * the header and sizes and animates the buttons. It then attaches the read, listen and read-aloud
 * handlers, runs setDiscription to produce the two header bitmaps, adds the header and calls
 * loginF to build the rows. Book metadata, login ID, coupon type and the free/paid flag all come
 * from the application's SharedPreferences, and each action ends in an AShared call or an async
 * task.
 */
package com.quavevik.highlights.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Content;
import com.quavevik.component.CheckSentAsyncTask;
import com.quavevik.component.CoinUseAsyncTask;
import com.quavevik.component.CoreCheckAsyncTask;
import com.quavevik.component.FreeAsyncTask;
import com.quavevik.component.MyLibraryCheckAsyncTask;
import com.quavevik.component.NoticeAsyncTask;
import com.quavevik.component.PaymentAsyncTask;
import com.quavevik.component.ReadAloudThread;
import com.quavevik.component.ReadSaveAsyncTask;
import com.quavevik.component.SyncAsyncTask;
import com.quavevik.effect.Blur;
import com.quavevik.effect.ImageUtils;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.util.DeviceUtils;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertTwo;
import com.nhaarman.listviewanimations.itemmanipulation.AnimateDismissAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandCollapseListener;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends SherlockFragment {
	/**
	 * Header background image; updateView scales it to the screen width and onScroll moves its top
	 * for a parallax effect.
	 */
	private ImageView mNormalImage;
	private View headerView;
	private ListView mList;
	public MenuAdapter mMenuAdapter;
	/**
	 * File names appended to the app's files directory; setDiscription writes both bitmaps and
	 * updateView reads them back.
	 */
	private static final String NORMAL_IMG_PATH = "normal_image.png";
	private static final String BLURRED_IMG_PATH = "blurred_image.png";

	String htmlString;
	private RelativeLayout menu_header;

	/**
	 * Text sizes are applied in dip units through setTextSize(COMPLEX_UNIT_DIP, ...), so they
	 * scale with screen density.
	 */
	private static final int MENU_TITLE = 16;
	private static final int MENU_SECTION = 16;

	private static final int HEADER_TITLE = 26;
	private static final int HEADER_SUBTITLE = 20;

	private static final int GRID_TEXT = 16;

	/**
	 * Recomputed on every scroll event from the header offset and capped at 1.0.
	 */
	private float alpha;

	private int screenWidth;
	/**
	 * Copied from BaseActivity in onCreateView.
	 */
	private int slidingMenuWidth;

	/**
	 * Minimum height of the header block; onScroll also uses half of it as the scroll distance
	 * over which alpha reaches 1.
	 */
	private int DEFAULT_HEIGHT = 300;

	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Needs menu_header to be assigned, which onActivityCreated does only after the header view is
	 * inflated; earlier calls throw inside updateView's try block.
	 */
	private void setDEFAULT_HEIGHT(int height) {
		DEFAULT_HEIGHT = height;
		menu_header.setMinimumHeight(DEFAULT_HEIGHT);
	}
	private AnimateDismissAdapter animateDismissAdapter = null;
	private JSONParser jsonParser = new JSONParser();

	/**
	 * Cleared and refilled by loginF; the same list instance is handed to MenuAdapter, so adapter
	 * index i is menus.get(i).
	 */
	private ArrayList<MenuData> menus = new ArrayList<MenuData>();

	private String key = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast below means this fragment can only be attached to a BaseActivity.
		View v = inflater.inflate(R.layout.fragment_menu, container, false);
		mNormalImage = (ImageView) v.findViewById(R.id.normal_image);
		mList = (ListView) v.findViewById(R.id.list);
		slidingMenuWidth = ((BaseActivity) getActivity()).slidingMenuWidth;
		return v;
	}
	
	/**
	 * Loads both stored bitmaps and rescales them to AShared's screen width while keeping the
	 * aspect ratio. It shows the sharp one and derives the header's minimum height from its scaled
	 * height.
	 */
	public void updateView() {
		int screenWidth = AShared.getInstance().screenWidth;
		// decodeFile returns null when the file is missing or undecodable; the null then fails
		// inside the try block and is only printed.
		Bitmap bmpNormal = BitmapFactory.decodeFile(getActivity().getFilesDir() + NORMAL_IMG_PATH);
		Bitmap bmpBlurred = BitmapFactory.decodeFile(getActivity().getFilesDir() + BLURRED_IMG_PATH);

		try {
			// Example: a 400x300 bitmap at screenWidth 1080 becomes 1080 wide and 300*1080/400 =
			// 810 high.
			bmpNormal = Bitmap.createScaledBitmap(bmpNormal, screenWidth,
					(int) (bmpNormal.getHeight() * ((float) screenWidth) / ((float) bmpNormal.getWidth())), false);
			bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, screenWidth,
					(int) (bmpBlurred.getHeight() * ((float) screenWidth) / ((float) bmpBlurred.getWidth())), false);

			mNormalImage.setImageBitmap(bmpNormal);
			
			// The factor shrinks as density grows: density 3.0 gives 1 - 0.21 = 0.79, so an 810 px
			// image yields a default height of 639.
			float density = 1.0f - 0.07f * ((float) getActivity().getResources().getDisplayMetrics().density);
			
			setDEFAULT_HEIGHT((int) (bmpNormal.getHeight() * density));

		} catch (Exception e) {
			System.out.println(e);
		}
	}
	private ImageView[] menuImg;
	private ImageView[] menuImgMain;

	/**
	 * Refreshes the header image, then writes the stored title and subject into the header, using
	 * empty text when the keys are absent. headerView must already be inflated.
	 */
	public void setHeadView() {
		// For image 
		updateView();

		// For title, subtitle 
		SharedPreferences pref = getActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		TextView title = (TextView) headerView.findViewById(R.id.menu_title);
		if (title != null) {
			title.setText(pref.getString("title", ""));
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,HEADER_TITLE);
		}
		TextView subtitle = (TextView) headerView
				.findViewById(R.id.menu_subtitle);
		if (subtitle != null) {
			subtitle.setText(pref.getString("subject", ""));
			subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,HEADER_SUBTITLE);
		}
	}

	// 이미지 색상 
	public Object[] ColorImage(int r, int g, int b){
		float[] readBc = new float[3];
		Color.RGBToHSV(r, g, b, readBc);
		Object[] hueColors = new Object[360];
		int sColor =(int) readBc[0];
		// 360도까지의 색상을 만든다.
		for( int i=0; i<360; i++ ) {
			// Saturation and value are fixed, so only the hue changes across the array and every
			// button cycles through equally bright colours.
			float[] hsv = new float[]{(i+sColor) % 360, 0.719149f, 0.921569f};
			hueColors[i] = Color.HSVToColor(hsv);
		}
		return hueColors;
	}

	/**
	 * Treats the device as a tablet when the screen diagonal, computed from pixel size and
	 * densityDpi, is at least 7 inches.
	 */
	private boolean isTablet() {
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Both operands are ints, so each side is truncated to whole inches before conversion; for
		// example 1920/480 gives 4 and 1080/480 gives 2.
		float yInches= metrics.heightPixels/metrics.densityDpi;
		float xInches= metrics.widthPixels/metrics.densityDpi;
		double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
		if (diagonalInches>=7.0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * One animator per action button; each cycles its button's background through the hue array
	 * every 5 seconds and repeats forever.
	 */
	private ObjectAnimator readAni;
	private ObjectAnimator listenAni;
	private ObjectAnimator readAloudAni;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first: setDiscription's UI-thread callbacks reach this fragment through
		// AShared.getMenuFragment().
		AShared.getInstance().setMenuFragment(this);
		screenWidth = AShared.getInstance().screenWidth;
		AnimationDrawable animation = new AnimationDrawable();  
		animation.addFrame(getResources().getDrawable(R.drawable.event01), 5000);
		animation.addFrame(getResources().getDrawable(R.drawable.event02), 5000);

		// Set animation to loop or not
		animation.setOneShot(false);

		// Start animation
		animation.start();
		// List의 Header View(상단 이미지 및 책 정보)를 Inflate
		headerView = getActivity().getLayoutInflater().inflate(R.layout.menu_header_discription, null);
		// Fills title and subject before the header is attached to the list.
		setHeadView();
		Log.i("screensize", DeviceUtils.getScreenWidth(getActivity())+", "+ DeviceUtils.getScreenHeight(getActivity()));
		// Used only for the exact 720 px width check below.
		int width = DeviceUtils.getScreenWidth(getActivity());

		// 액티비티가 창조된 후에 접근할 수 있는 View 항목은 이곳에서 initialization함		
		menuImg = new ImageView[3];
		int i;
		// Icon sizes are set in raw pixels on the LayoutParams. A 720 px-wide screen gets 60x60,
		// otherwise a tablet gets 45x47, and every other device keeps the layout's size.
		for(i=0;i<menuImg.length;i++){
			menuImg[i] = (ImageView)headerView.findViewById(menuId[i]);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuImg[i].getLayoutParams();
			if(width == 720) {
				lp.width = 60;
				lp.height = 60;
			}else if(isTablet()){
				lp.width = 45;
				lp.height = 47;
			}
			menuImg[i].setLayoutParams(lp);
		}
		menuImgMain = new ImageView[3];
		for(i=0;i<menuImgMain.length;i++){
			menuImgMain[i] = (ImageView)headerView.findViewById(menuIdMain[i]);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuImgMain[i].getLayoutParams();
			// isTablet is re-evaluated on each pass; tablets get 68x68 main icons, other devices
			// keep the layout size.
			if(isTablet()){
				lp.width = 68;
				lp.height = 68;
			}
			menuImgMain[i].setLayoutParams(lp);
		}
		// ArgbEvaluator interpolates between consecutive integer colours in the 360-entry array
		// passed as the keyframes.
		readAni = ObjectAnimator.ofObject(menuImg[0], "backgroundColor",
				new ArgbEvaluator(), ColorImage(255,97,66));
		readAni.setRepeatCount(ObjectAnimator.INFINITE);
		readAni.setDuration(5000);
		readAni.start();

		listenAni = ObjectAnimator.ofObject(menuImg[1], "backgroundColor",
				new ArgbEvaluator(), ColorImage(20,34,233));
		listenAni.setRepeatCount(ObjectAnimator.INFINITE);
		listenAni.setDuration(5000);
		listenAni.start();

		readAloudAni = ObjectAnimator.ofObject(menuImg[2], "backgroundColor",
				new ArgbEvaluator(), ColorImage(104,146,80));
		readAloudAni.setRepeatCount(ObjectAnimator.INFINITE);
		readAloudAni.setDuration(5000);
		readAloudAni.start();

		// Assigns the field read by the read button's handler at click time, so it must be set
		// before that handler can fire.
		pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		
		// Read action: login ID, free flag and coupon type are read at click time, and the
		// decision runs after a 2 second delay.
		menuImg[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 로그인 유무 확인 작업 
				final String key = pref.getString("ID", "none");
				final String free = pref.getString("free","");

				// A missing code becomes the string "-1".
				HighlightsUtils.project_sn = pref.getInt("code", -1)+"";
				pref.getInt("code", -1);

				final String couponType = pref.getString("couponType", "");

				Log.i("coupon",AShared.getInstance().cType+", "+couponType);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						/*
						 * 1. 유료일 경우, 로그인 되어있으면 
						 */
						if(free.equals("notfree")){
							ReadSaveAsyncTask readSyncTask = new ReadSaveAsyncTask(getActivity());
							String[] progress = {"get_page_proc",HighlightsUtils.project_sn};
							readSyncTask.execute(progress);
							if(!key.equals("none")){
								/*
								 * 1. 정회원, 로그인 되어있을 경우
								 */
								if(couponType.contains("C")){
									new SyncAsyncTask(getActivity(),"Read").execute(pref.getInt("code", -1));

									String pdfTitle = pref.getString("title", "none");
									String ref = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + pdfTitle;
									File path = new File(ref);
									Log.i("dir", ref+", "+path.toString());
									// filePath is committed before onReading so the reading screen
									// can read it from the preferences.
									if(path.exists()){
										SharedPreferences.Editor editor = pref.edit();
										editor.putString("filePath",ref);
										editor.commit();
										// Switch to next Page
										AShared.getInstance().setFileDir(ref);
										AShared.getInstance().onReading();
									}
								} 
								/*
								 * 2. 코인 결제사용의 경우
								 */
								else {
									// check discount coin price 
									if(AShared.getInstance().coinCnt.equals("0")){
										ccAlertTwo = new CCAlertTwo(
												getActivity(), 
												getActivity().getResources().getString(R.string.alert_read_coin_nofull), 
												"购买", 
												"看免费图书", 
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// payment의 코인 페이지로 이동하는 부분. 

														ccAlertTwo.dismiss();
														PaymentAsyncTask payment = new PaymentAsyncTask(getActivity());
														payment.execute(0);
													}
												}, 
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														ccAlertTwo.dismiss();
														// 읽기 페이지를 무료도서 페이지로 이동하도록 구현.
														FreeAsyncTask freeTask = new FreeAsyncTask();
														freeTask.execute("");
													}
												});
										ccAlertTwo.show();

									} else {
										//첫번째 사용하기 버튼 
										// 리딩쿠폰사용하기
										String pdfTitle = pref.getString("title", "none");
										// Final so the confirm listener can check the file when
										// the user confirms.
										final String ref = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + pdfTitle;
										final File path = new File(ref);

										ccAlertTwo = new CCAlertTwo(
												getActivity(), 
												getActivity().getResources().getString(R.string.alert_read_coin_deduction), 
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														ccAlertTwo.dismiss();

														// An already-downloaded file is opened after a sync
														// without starting CoinUseAsyncTask; otherwise
														// CoinUseAsyncTask runs with the book code.
														if(path.exists()){
															new SyncAsyncTask(getActivity(),"Read").execute(pref.getInt("code", -1));
															SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
															SharedPreferences.Editor editor = pref.edit();
															editor.putString("filePath",ref);
															editor.commit();
															// Switch to next Page
															AShared.getInstance().setFileDir(ref);
															AShared.getInstance().onReading();
														} else {
															CoinUseAsyncTask coinUseTask = new CoinUseAsyncTask(getActivity());
															coinUseTask.execute(pref.getInt("code", -1));
														}
													};
												}, 
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														ccAlertTwo.dismiss();
													}
												});
										ccAlertTwo.show();
									}
								}
							} else {
								// Paid book without login: a one-button alert whose button
								// switches to the login screen.
								ccAlert = new CCAlertOne(getActivity(), 
										getActivity().getResources().getString(R.string.alert_title_content_able_login), 
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ccAlert.dismiss();
												((BaseActivity)getActivity()).fragmentReplace(CCMenu.LOGIN);
											}
										});
								ccAlert.show();
							}
						} else {
							/*
							 * 2. free일 경우
							 */
							new SyncAsyncTask(getActivity(),"Read").execute(pref.getInt("code", -1));
							String pdfTitle = pref.getString("title", "none");
							String ref = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + pdfTitle;
							File path = new File(ref);
							Log.i("dir", ref+", "+path.toString());
							if(path.exists()){
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("filePath",ref);
								editor.commit();
								// Switch to next Page
								AShared.getInstance().setFileDir(ref);
								AShared.getInstance().onReading();
							}
						}
					}
				}, 2000);
			}
		});
		// Read-aloud action: same login and free checks as reading, but without a delay; it also
		// stores an mp3 name and ends in onSpeaking.
		menuImg[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 로그인 유무 확인 작업 
				SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
				final String key = pref.getString("ID", "none");
				
				/*
				 * 1. 유료일 경우, 로그인 되어있으면 
				 */
				String free = pref.getString("free","");
				if(free.equals("notfree")){
					if(!key.equals("none")){
						new SyncAsyncTask(getActivity(),"ReadAloud").execute(pref.getInt("code", -1));
						String pdfTitle = pref.getString("title", "none");
						String ref = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + pdfTitle;
						File path = new File(ref);
						if(path.exists()){
							SharedPreferences.Editor editor = pref.edit();
							// The mp3 entry is named after the title, for example "Title.mp3".
							editor.putString("mp3",pdfTitle+".mp3");
							editor.putString("filePath",ref);
							editor.commit();

							// started. Launch Activity
							ExecutorService exeserver = Executors.newFixedThreadPool(5);
							exeserver.execute(new ReadAloudThread("GET", "2", "",
									"", "", "", "", "sample.wav", "1"));
							exeserver.shutdown();

							AShared.getInstance().setFileDir(ref);
							AShared.getInstance().onSpeaking();
						}
					} else {
						ccAlert = new CCAlertOne(getActivity(), 
								getActivity().getResources().getString(R.string.alert_title_content_able_login), 
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ccAlert.dismiss();
										((BaseActivity)getActivity()).fragmentReplace(CCMenu.LOGIN);
									}
								});
						ccAlert.show();
					}
				} else {
					/*
					 * 2. 무료일 경우
					 */
					new SyncAsyncTask(getActivity(),"ReadAloud").execute(pref.getInt("code", -1));
					String pdfTitle = pref.getString("title", "none");
					String ref = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + pdfTitle;
					File path = new File(ref);
					if(path.exists()){
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("mp3",pdfTitle+".mp3");
						editor.putString("filePath",ref);
						editor.commit();

						// started. Launch Activity
						ExecutorService exeserver = Executors.newFixedThreadPool(5);
						exeserver.execute(new ReadAloudThread("GET", "2", "",
								"", "", "", "", "sample.wav", "1"));
						exeserver.shutdown();

						AShared.getInstance().setFileDir(ref);
						AShared.getInstance().onSpeaking();
					}
				}
			}
		});
		// Listen action: runs CheckSentAsyncTask instead of SyncAsyncTask, then stores filePath
		// and mp3 and calls onListening when the file exists.
		menuImg[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 로그인 유무 확인 작업 
				SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
				final String key = pref.getString("ID", "none");
				
				/*
				 * 1. 유료일 경우, 로그인 되어있으면 
				 */
				String free = pref.getString("free","");
				if(free.equals("notfree")){
					if(!key.equals("none")){
						CheckSentAsyncTask checkSentTask = new CheckSentAsyncTask(getActivity(), "");
						checkSentTask.execute(pref.getInt("code", -1));
						String pdfTitle = pref.getString("title", "none");
						String ref = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + pdfTitle;
						File path = new File(ref);
						if(path.exists()){
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("filePath",ref);
							editor.putString("mp3",pdfTitle+".mp3");
							editor.commit();

							// started. Launch Activity
							AShared.getInstance().setFileDir(ref);
							AShared.getInstance().onListening();
						}
					} else {
						ccAlert = new CCAlertOne(getActivity(), 
								getActivity().getResources().getString(R.string.alert_title_content_able_login), 
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ccAlert.dismiss();
										((BaseActivity)getActivity()).fragmentReplace(CCMenu.LOGIN);
									}
								});
						ccAlert.show();
					}
				} else {
					/*
					 * 2. 무료일 경우
					 */
					CheckSentAsyncTask checkSentTask = new CheckSentAsyncTask(getActivity(), "");
					checkSentTask.execute(pref.getInt("code", -1));
					String pdfTitle = pref.getString("title", "none");
					String ref = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/Highlights/" + pdfTitle;
					File path = new File(ref);
					Log.i("dir", ref+", "+path.toString());
					if(path.exists()){
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("filePath",ref);
						editor.putString("mp3",pdfTitle+".mp3");
						editor.commit();

						// started. Launch Activity
						AShared.getInstance().setFileDir(ref);
						AShared.getInstance().onListening();
					}
				}
			}
		});

		// From here on setDEFAULT_HEIGHT can apply the minimum height.
		menu_header = (RelativeLayout) headerView.findViewById(R.id.menu_header_discription);
		// Called again now that menu_header exists, so the derived height actually reaches the
		// layout.
		updateView();
		setDiscription();
		// Header View를 ListView에 설정
		mList.addHeaderView(headerView);
		
		loginF();
	}
	/**
	 * Index order matches the handlers: 0 read, 1 listen, 2 read aloud.
	 */
	private int[] menuId ={R.id.menu_header_read01,R.id.menu_header_listen01,R.id.menu_header_readaloud01};
	private int[] menuIdMain ={R.id.menu_header_read,R.id.menu_header_listen,R.id.menu_header_readaloud};
	/**
	 * Rebuilds the eleven menu rows and a fresh adapter and reinstalls the list's scroll and click
	 * listeners. The last row reads logout or login depending on the stored ID, so this must run
	 * again after the login state changes.
	 */
	public void loginF(){
		menus.clear();
		MenuData md1 = new MenuData(R.drawable.ic_menu_core, 
				getActivity().getResources().getString(R.string.menu_title_core_detail));

		MenuData md2 = new MenuData(R.drawable.ic_menu_intensive, 
				getActivity().getResources().getString(R.string.menu_title_intensive_detail));
		MenuData md3 = new MenuData(R.drawable.ic_menu_extensive, 
				getActivity().getResources().getString(R.string.menu_title_extensive_detail));
		MenuData md4 = new MenuData(R.drawable.ic_star_on, 
				getActivity().getResources().getString(R.string.menu_title_mylibrary));
		MenuData md5 = new MenuData(R.drawable.ic_menu_core, 
				getActivity().getResources().getString(R.string.menu_title_freelibrary));
		MenuData md6 = new MenuData(R.drawable.ic_down_on, 
				getActivity().getResources().getString(R.string.menu_title_downloadfile));
		//added soundfile
		MenuData md7 = new MenuData(R.drawable.soundfiles, 
				getActivity().getResources().getString(R.string.menu_title_soundfile));

		// Icon -1 marks a section row, which getTitleView inflates with the section layout.
		MenuData md8 = new MenuData(-1, getActivity().getResources().getString(R.string.settings_section));
		MenuData md9 = new MenuData(R.drawable.ic_setup, 
				getActivity().getResources().getString(R.string.menu_title_settings));
		MenuData md10 = new MenuData(R.drawable.ic_notice, 
				getActivity().getResources().getString(R.string.menu_title_notice));

		// This value is also captured by the item click listener below, so case 11 sees the login
		// state as of this call.
		String key = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE).getString("ID", "none");

		MenuData md11 = null;
		if(!key.equals("none")){
			md11 = new MenuData(R.drawable.ic_login02,
					getActivity().getResources().getString(R.string.menu_title_logout));
		} else {
			md11 = new MenuData(R.drawable.ic_login02,
					getActivity().getResources().getString(R.string.menu_title_login));
		}
		menus.add(md1);
		menus.add(md2);
		menus.add(md3);
		menus.add(md4);
		menus.add(md5);
		menus.add(md6);
		menus.add(md7);
		menus.add(md8);
		menus.add(md9);
		menus.add(md10);
		menus.add(md11);

		// A new adapter is created on every call, so reruns pick up the changed login row.
		mMenuAdapter = new MenuAdapter(getActivity(), R.layout.menu_item, menus);
		mMenuAdapter.setActionViewResId(R.id.menu_button_extention);

		mMenuAdapter.setExpandCollapseListener(new ExpandCollapseListener() {
			// Tracks the button angle across calls: expand goes 0 to 180, collapse goes 180 to 0;
			// a collapse from 0 gives -180, since Java's % keeps the sign.
			private int currentRotation = 0;
			private int duration = 300;
			@Override
			public void onItemExpanded(int position) {
				// Only row 0 has a visible expand button, so only its expand and collapse are
				// animated.
				if(position == 0){
					int rotation = 180;
					View titleView = mMenuAdapter.getTitleView(position);
					ImageButton ib = (ImageButton)titleView.findViewById(R.id.menu_button_extention);
					RotateAnimation anim = new RotateAnimation(currentRotation, currentRotation+rotation,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					currentRotation = (currentRotation + rotation)%360;
					anim.setInterpolator(new LinearInterpolator());
					anim.setDuration(duration);
					anim.setFillEnabled(true);
					// Fill-after keeps the button at its final angle once the animation ends.
					anim.setFillAfter(true);
					ib.startAnimation(anim);
				}
			}

			@Override
			public void onItemCollapsed(int position) {
				if(position == 0){
					int rotation = -180;
					View titleView = mMenuAdapter.getTitleView(position);
					ImageButton ib = (ImageButton)titleView.findViewById(R.id.menu_button_extention);
					RotateAnimation anim = new RotateAnimation(currentRotation, currentRotation+rotation,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					currentRotation = (currentRotation + rotation)%360;
					anim.setInterpolator(new LinearInterpolator());
					anim.setDuration(duration);
					anim.setFillEnabled(true);
					anim.setFillAfter(true);
					ib.startAnimation(anim);
				}
			}
		});

		// Wraps the menu adapter with a null dismiss callback; the list view must be set on it
		// before it is used as the list's adapter.
		animateDismissAdapter = new AnimateDismissAdapter(mMenuAdapter, null);
		animateDismissAdapter.setAbsListView(mList);
		mList.setAdapter(animateDismissAdapter);
		mList.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: header top at -150 with DEFAULT_HEIGHT 600 gives 150/300 = 0.5; at -300
				// or beyond it stays 1.0.
				alpha = (float) ((float) -headerView.getTop() / (float) (DEFAULT_HEIGHT/2));
				if (alpha > 1.0f) {
					alpha = 1.0f;
				}
				// The background image moves at two thirds of the header's scroll offset, giving
				// the parallax.
				mNormalImage.setTop((int) (headerView.getTop() / 1.5));
			}

		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Position 0 is the header view, so the menu rows start at position 1: 1 core, 2
				// intensive, 3 extensive, 4 my library, 5 free library, 6 downloads, 7 sound
				// files, 8 section, 9 settings, 10 notice, 11 login or logout.
				if(position > 0){
					AShared.getInstance().getBaseActivity().setProgressBarIndeterminateVisibility(true);
					final String value = mList.getItemAtPosition(position).toString();
					Log.i("Highlights", String.format("Item Click Position : %d [%s]", position, value));
					SharedPreferences pref = AShared.getInstance().getPref();	
					switch(position) {
					case 0:
						((BaseActivity)getActivity()).fragmentReplace(CCMenu.UNSCRAMBLE);
						break;
					case 1:

						// core - core pre test
						new CoreCheckAsyncTask().execute("core","");

						break;
					case 2:

						new MyLibraryCheckAsyncTask().execute("intensive");

						break;
					case 3:

						new MyLibraryCheckAsyncTask().execute("extensive");

						break;
					case 4:

						new MyLibraryCheckAsyncTask().execute("myLibrary");

						break;
					case 5:

						FreeAsyncTask freeTask = new FreeAsyncTask();
						freeTask.execute("");

						break;
					case 6:
						try{
							ArrayList<HashMap<String, String>> temp_downcontent = new ArrayList<HashMap<String, String>>();
							// Cleared first so the download screen shows only what the preferences
							// list now.
							AShared.getInstance().downContents.clear();
							if(!pref.getString("bookcode","").equals("")){
								Log.i("bookcode", pref.getString("bookcode",""));
								// "bookcode" is a comma-separated list of codes; each code is
								// itself a preference key holding that book's record.
								String[] strCode = pref.getString("bookcode","").split(",");
								for(int i=0;i<strCode.length;i++){
									HashMap<String, String> temp_data = new HashMap<String, String>();
									String info = pref.getString(strCode[i],"");
									Log.i("info",info);
									// Records are split on ",/": fields 0 to 6, 8 to 11 and 13 are
									// read and 7 and 12 are skipped, so a record needs at least 14
									// fields.
									String[] strInfo =  info.split(",/");
									temp_data.put("code",strCode[i]);
									temp_data.put("title",strInfo[0]);
									temp_data.put("level",strInfo[1]);
									temp_data.put("grl",strInfo[2]);
									temp_data.put("genre",strInfo[3]);
									temp_data.put("star_avg_count",strInfo[4]);
									temp_data.put("parent_thema",strInfo[5]);
									temp_data.put("img_path",strInfo[6]);
									temp_data.put("mp3",strInfo[8]);
									temp_data.put("mp4",strInfo[9]);	
									temp_data.put("recxile",strInfo[10]);
									temp_data.put("regDate",strInfo[11]);
									temp_data.put("highlights","");
									temp_data.put("core_eum",strInfo[13]);
									Content content = new Content(temp_data.get("code"), temp_data.get("level"), temp_data.get("level"),temp_data.get("star_avg_count"), temp_data.get("img_path"), temp_data.get("title"),
											temp_data.get("title"), temp_data.get("grl"), temp_data.get("recxile"),temp_data.get("parent_thema"),temp_data.get("genre"), temp_data.get("mp3"),
											temp_data.get("mp4"), temp_data.get("regDate"), "","");
									Log.i("info",info);
									AShared.getInstance().downContents.add(content);
								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
							((BaseActivity)getActivity()).fragmentReplace(CCMenu.FILE_DOWNLOAD);
						}
						((BaseActivity)getActivity()).fragmentReplace(CCMenu.FILE_DOWNLOAD);
						break;
						//added sound contents
					case 7:
						AShared.getInstance().recodingContents.clear();
						try{
							// Same parsing for recordings, with the list under
							// "recording_bookcode" and each record under "recording_" plus its
							// code.
							if(!pref.getString("recording_bookcode","").equals("")){
								Log.i("recording_bookcode", pref.getString("recording_bookcode",""));
								String[] strCode = pref.getString("recording_bookcode","").split(",");
								for(int i=0;i<strCode.length;i++){
									Log.i("strCode",strCode.length+"");
									HashMap<String, String> temp_data = new HashMap<String, String>();
									String info = pref.getString("recording_"+strCode[i],"");
									String[] strInfo =  info.split(",/");
									temp_data.put("code",strCode[i]);
									temp_data.put("title",strInfo[0]);
									temp_data.put("level",strInfo[1]);
									temp_data.put("grl",strInfo[2]);
									temp_data.put("genre",strInfo[3]);
									temp_data.put("star_avg_count",strInfo[4]);
									temp_data.put("parent_thema",strInfo[5]);
									temp_data.put("img_path",strInfo[6]);
									temp_data.put("mp3",strInfo[8]);
									temp_data.put("mp4",strInfo[9]);	
									temp_data.put("recxile",strInfo[10]);
									temp_data.put("regDate",strInfo[11]);
									temp_data.put("highlights","");
									Content content = new Content(temp_data.get("code"), temp_data.get("level"), temp_data.get("level"),temp_data.get("star_avg_count"), temp_data.get("img_path"), temp_data.get("title"),
											temp_data.get("title"), temp_data.get("grl"), temp_data.get("recxile"),temp_data.get("parent_thema"),temp_data.get("genre"), temp_data.get("mp3"),
											temp_data.get("mp4"), temp_data.get("regDate"), "",temp_data.get("core_eum"));
									Log.i("info",info);
									AShared.getInstance().recodingContents.add(content);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}

						((BaseActivity)getActivity()).fragmentReplace(CCMenu.FILE_SOUND);

						break;
					// There is no case 8, so a tap on the settings section row does nothing beyond
					// the progress indicator.
					case 9:
						((BaseActivity)getActivity()).fragmentReplace(CCMenu.SETTING);
						break;
					case 10:
						new NoticeAsyncTask().execute();
						break;

					case 11: 
						// Uses the ID captured when loginF built the list: when logged in, it
						// shows the login screen and also runs the server logout.
						if(!key.equals("none")){
							((BaseActivity)getActivity()).fragmentReplace(CCMenu.LOGIN);
							new LogoutAsyncTask().execute("");
						} else {
							((BaseActivity)getActivity()).fragmentReplace(CCMenu.LOGIN);
						}
						break;
					}
				}
			}
		});
	}

	private CCAlertOne ccAlert;
	private CCAlertTwo ccAlertTwo;


	/**
	 * Expandable adapter in which only the title views are drawn; getContentView supplies no
	 * content view.
	 */
	public class MenuAdapter extends ExpandableListItemAdapter<MenuData> {

		public ArrayList<MenuData> data;
		private Context mContext;
		private LayoutInflater mInflater;
		public MenuAdapter(Context context, int resourceId, ArrayList<MenuData> objects) {
			// Passes the ids of the title and content containers that ExpandableListItemAdapter
			// fills.
			super(context, resourceId, R.id.expandablelistitem_title, R.id.expandablelistitem_content, objects);

			data = objects;
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getTitleView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			MenuData menuData = data.get(position);
			SharedPreferences.Editor editor = null;
			SharedPreferences prefs = MenuFragment.this.getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
			if (view == null) {
				if (menuData.icon > -1) {
					if(menuData.icon == R.drawable.ic_login02){
						view = mInflater.inflate(R.layout.menu_item_login, parent, false);
						((TextView) view.findViewById(R.id.menu_text_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,MENU_TITLE);
					} else {
						view = mInflater.inflate(R.layout.menu_item_title, parent, false);
						((TextView) view.findViewById(R.id.menu_text_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,MENU_TITLE);
					}
				} else if (menuData.icon == -2) {
					view = mInflater.inflate(R.layout.menu_search, parent, false);
				} else if (menuData.icon == -1) {
					view = mInflater.inflate(R.layout.menu_section, parent, false);
					((TextView) view.findViewById(R.id.section_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,MENU_SECTION);

				}
			}

			if (menuData.icon > -1) {
				if (menuData.icon == R.drawable.ic_login02) {
					TextView subtitle = (TextView) view.findViewById(R.id.menu_text_subtitle);
					if (subtitle != null) {
						// Login row: shows the stored ID, or, when logged out, rewrites ID and PW
						// to "none" and shows an empty subtitle.
						editor = prefs.edit();
						String key = prefs.getString("ID", "none");
						if (!key.equals("none")) {
							subtitle.setText(key);
						} else {
							editor.putString("ID", "none");
							editor.putString("PW", "none");
							editor.commit();
							subtitle.setText("");
						}
					}
				}

				ImageView menu_icon = (ImageView) view.findViewById(R.id.menu_icon_image);
				if (menu_icon != null) {
					menu_icon.setImageResource(menuData.icon);
				}

				TextView title = (TextView) view.findViewById(R.id.menu_text_title);
				if (title != null) {
					title.setText(menuData.text);
				}

				ImageButton extentionButton = (ImageButton) view.findViewById(R.id.menu_button_extention);
				if (extentionButton != null) {
					extentionButton.setFocusable(false);
					// The expand button is shown only for the first row and is set non-focusable
					// so the row itself still receives clicks.
					if(position == 0){
						extentionButton.setVisibility(View.VISIBLE);
					} else {
						extentionButton.setVisibility(View.INVISIBLE);
					}
				}
			}

			return view;
		}

		@Override
		public View getContentView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}

	/**
	 * Row model: icon is a drawable id or a negative marker (-1 section, -2 search).
	 */
	private class MenuData {
		public int icon;
		public String text;
		public MenuData(int i, String t) {
			icon = i;
			text = t;
		}
	}


	private SharedPreferences pref;

	/**
	 * Produces the sharp and blurred header bitmaps, stores both files and then calls updateView
	 * on the UI thread. With a thumbnail set, a background thread fetches the first page image for
	 * the title. If that fails, or no thumbnail is stored, a bundled drawable is used.
	 */
	public void setDiscription() {
		SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		final String thumbnail = pref.getString("thumbnail","none");
		final String title = pref.getString("title","");
		final File normalImage = new File(getActivity().getFilesDir() + NORMAL_IMG_PATH);
		final File blurredImage = new File(getActivity().getFilesDir() + BLURRED_IMG_PATH);
		if(!thumbnail.equals("none")){
			Log.i("Highlights", "thumbnail URL : " + thumbnail);
			new Thread(new Runnable() {
				@Override public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 4;
					// loadImageSync blocks until the download finishes, which is why this runs on
					// its own thread; the URL is built from the title and page number 1.
					Bitmap image = imageLoader.loadImageSync(String.format("http://content.example/Highlights_Content/%s/img/%s%d.jpg",title,title,1));
					if(image != null){
						Log.i("Highlights", "Image Not NULL");
						// Blur radius 12 is applied to a separate copy; the unblurred image is
						// stored as the normal bitmap.
						Bitmap newImg = Blur.fastblur(getActivity(), image, 12);
						ImageUtils.storeImage(image, normalImage);
						ImageUtils.storeImage(newImg, blurredImage);

						// View updates and the progress indicator must be changed on the UI
						// thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MenuFragment menuF = AShared.getInstance().getMenuFragment();
								menuF.updateView();
								getActivity().setProgressBarIndeterminateVisibility(false);
							}
						});

					}else{

						BitmapFactory.Options optionss = new BitmapFactory.Options();
						optionss.inSampleSize = 2;

						Log.i("Highlights", "Image NULL");
						// The drawable is looked up by name at run time; getIdentifier returns 0
						// if no such resource exists.
						int resID = getActivity().getResources().getIdentifier("menu_side_logo2", "drawable", getActivity().getPackageName());
						Bitmap img = BitmapFactory.decodeResource(getActivity().getResources(), resID, optionss);

						Bitmap newImg = Blur.fastblur(getActivity(), img, 12);
						ImageUtils.storeImage(img, normalImage);
						ImageUtils.storeImage(newImg, blurredImage);

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MenuFragment menuF = AShared.getInstance().getMenuFragment();
								menuF.updateView();
								getActivity().setProgressBarIndeterminateVisibility(false);
							}
						});
					}
				}
			}).start();
		}
		else{
			// Without a thumbnail, decoding and blurring run on the calling thread, and
			// inSampleSize 2 halves each dimension of the decoded drawable.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;

			Log.i("Highlights", "thumbnail URL : " + thumbnail);
			int resID = getActivity().getResources().getIdentifier("menu_side_logo2", "drawable", getActivity().getPackageName());
			Bitmap img = BitmapFactory.decodeResource(getActivity().getResources(), resID, options);

			Bitmap newImg = Blur.fastblur(getActivity(), img, 12);
			ImageUtils.storeImage(img, normalImage);
			ImageUtils.storeImage(newImg, blurredImage);

			// When called from the UI thread, runOnUiThread runs this at once.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MenuFragment menuF = AShared.getInstance().getMenuFragment();
					menuF.updateView();
					getActivity().setProgressBarIndeterminateVisibility(false);
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AShared.getInstance().screenWidth = DeviceUtils.getScreenWidth(getActivity());
		updateView();
	}


	/**
	 * Sends the logout request in the background, then clears the stored session fields on the UI
	 * thread.
	 */
	private class LogoutAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... args) {

			SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
			String id = pref.getString("ID","none");

			// The payload is a JSON object holding only the stored ID.
			JSONObject obj = new JSONObject();
			try {
				obj.put("id",id);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.i("Highlights", "JSON Version : "+obj.toString());

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The JSON text is passed through Security.encrypt and sent in the "highlights" POST
			// field.
			params.add(new BasicNameValuePair("highlights",Security.encrypt(obj.toString(), "YOUR_16_CHAR_KEY")));
			JSONObject jsonLogin = jsonParser.makeHttpRequest("http://api.example/Api/App/logout", "POST", params);
			try {
				// The server's code and msg are only logged; a missing field is printed and the
				// response is still returned.
				String code = jsonLogin.getString("code");
				String msg = jsonLogin.getString("msg");

				Log.i("code", code+", "+msg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonLogin.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// Resets ID to "none", which loginF and getTitleView treat as logged out, and empties
			// the password, member, school and coupon fields.
			if(!result.equals("none") || result!=null){
				SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("ID", "none");
				editor.putString("PW","");
				editor.putString("memberCode","");
				editor.putString("memberClassCode","");
				editor.putString("memberLevel","");
				editor.putString("schoolCode","");
				editor.putString("couponType", "");
				editor.putString("couponStart", "");
				editor.putString("couponEnd", "");
				editor.commit();
			}
		}
	}
}
