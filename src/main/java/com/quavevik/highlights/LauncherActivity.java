/*
 * Shows a loading screen, then checks the app version and signs in before opening the main screen.
 * It first checks connectivity and sets up the process-wide ImageLoader. Then it chains background
 * tasks: LoginTask compares the installed and server versions. If no update is needed,
 * LoginAsyncTask signs in with the stored credentials. Every decision and status change goes
 * through UIHandler message codes, which run on the main thread. Message 2 either shows the
 * CCAlertLogin prompt or starts QuavevikActivity. LoginPopupTask handles a manual login and sends
 * message 8. Shared state lives in activity fields (keyID, strAppversion, the version ints) and in
 * the shared preferences named by AShared's ApplicationKey.
 */
package com.quavevik.highlights;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.Content;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.util.JSONParser;
import com.quavevik.util.NetworkUtil;
import com.quavevik.util.Security;
import com.quavevik.util.StringUtils;
import com.quavevik.widget.CCAlertLogin;
import com.quavevik.widget.CCAlertOne;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity 
{
	/**
	 * Intent extra key that message 0 sets to true on this activity's own intent before it reruns
	 * the version check.
	 */
	public static final String FROM_ME = "LauncherActivity";
    /**
     * Status strings shown in loding_info_text as the loading steps progress; UIHandler picks one
     * for each message code.
     */
    public static final String VERSION_CHECK = "Content Version Check ...";
    public static final String VERSION_CHECK_SUCCESS = "Version Check Success.";
    public static final String DOWNLOAD_CONTENT_LIST = "Download ContentList ...";
    public static final String PARSING_CONTENT_LIST = "ContentList Parsing ...";
    public static final String CREATE_DECODER = "Create Decoder ...";
    public static final String LODING_COMPLETE = "Loading library ...";
    public static final String VERSION_CHECK_FAIL = "Version Check Fail.";
    private TextView loding_info_text;
    private ObjectAnimator backgroundColorAnimatior;
    private ImageView Highlights_bi;
    private JSONParser jsonParser = new JSONParser();
	private Dialog dialog;
	private Context context;
	/**
	 * Decides what the next touch on the image does: when true, a touch cancels the color cycle,
	 * and otherwise it starts it. Each touch flips the flag.
	 */
	private boolean isAnimation = false;
	/**
	 * Stays true until message 2 or 8 lets the app proceed. While true, the touch handler only
	 * stops the animation and does not open the main screen.
	 */
	private boolean isLoding = true;
	private int appApkVersion;
	private int appServerVersion;
	/**
	 * Raw server version string from the last version response; it is static, so it stays readable
	 * after this activity finishes.
	 */
	public static String appLastVersion ="";
	
	CCAlertOne ccAlert;
	public CCAlertLogin ccAlertLogin;
	private String appVersion = "";
	private String deviceID = "";
	
	/**
	 * Page opened in an ACTION_VIEW intent when the update alert is confirmed.
	 */
	String downloadUrl = "http://api.np.mobilem.360.cn/redirect/down/?from=360gamecenter&subfrom=web&sid=2987978";
	/**
	 * Gets the digits of the server version appended to it by LoginTask. An empty value after the
	 * task means no digits were read, which onPostExecute treats as a server failure.
	 */
	String strAppversion = "";
	/**
	 * Stored login ID read by LoginAsyncTask, or "none" if none is saved. Message 2 checks it to
	 * decide whether to show the login prompt.
	 */
	String keyID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Created early because LoginAsyncTask's onPreExecute and several onPostExecute methods
		// all share this one loading dialog.
		dialog = new Dialog(LauncherActivity.this);
		
		setContentView(R.layout.activity_launcher);

		// Hands the private preferences to the AShared singleton before any task runs, since the
		// tasks and the singleton read the same keys.
		AShared.getInstance().setPref(this.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE));
		SharedPreferences localPref = this.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);		
	
	    // Folder for the image disc cache, under the app cache directory returned by StorageUtils.
	    File file = new File(StorageUtils.getCacheDirectory(this),"/Highlights/Thumbnail/");
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

	    context = getApplicationContext();	  

	    int scrHeight = displaymetrics.heightPixels;
	    int scrWidth  = displaymetrics.widthPixels;
	    AShared.getInstance().width = scrHeight;
	    AShared.getInstance().height = scrWidth;
	    // A status of 0 sends onCreate down the no-network branch below.
	    int netState = NetworkUtil.getConnectivityStatus(LauncherActivity.this);
	    Log.i("network", netState+"");

	    TCAgent.init(this);
	    
		// Turns a version name into an integer by dropping "v" and every dot, e.g. "v1.2.3"
		// becomes "123" and then 123. The name must reduce to digits only, or parseInt throws
		// here, during onCreate.
		appVersion = StringUtils.getVersionName(this).replace("v","").replace(".","");
		appApkVersion = Integer.parseInt(appVersion);
	    deviceID = StringUtils.getDeviceId(this);
		Log.i("version",StringUtils.getVersionName(this)+", "+StringUtils.getDeviceId(this)+"");
	    Log.i(AShared.getInstance().ApplicationKey, "Screen Resoulution Width : "+scrHeight+", Height : "+scrWidth);
	    
	    
	    // Images load with 3 low-priority threads in LIFO order, so the newest request is served
	    // first. The memory cache keeps one size per image, and files on disc are named by hash
	    // code and saved as JPEG at quality 75. ImageLoader must be initialised before any display
	    // call, so this runs before any task starts.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
	    .memoryCacheExtraOptions(scrHeight, scrWidth)
	    .discCacheExtraOptions(scrHeight,scrWidth, Bitmap.CompressFormat.JPEG, 75, null)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(40 * 1024 * 1024))
		.memoryCacheSize(40 * 1024 * 1024)
		.memoryCacheSizePercentage(13)
		.discCache(new UnlimitedDiscCache(file))
		.discCacheSize(300 * 1024 * 1024)
		.discCacheFileCount(1000)
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new BaseImageDownloader(this))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.writeDebugLogs()
		.build();
		// Initialize ImageLoader with configuration
	    ImageLoader.getInstance().init(config);
	    
	    loding_info_text = (TextView) findViewById(R.id.loding_info_text);
	    loding_info_text.setTypeface(null,Typeface.BOLD);
	    loding_info_text.setTextColor(Color.GRAY);
	    TextView animalex = (TextView) findViewById(R.id.copy_right);
	    animalex.setTextSize(14);
	    Highlights_bi = (ImageView) findViewById(R.id.kangaroo_bi);
	    

		  
	    float[] hsv = new float[3];      // Transition color
	    // The base color RGB(235, 97, 66) has a hue of about 11 degrees (60 × (97−66)/(235−66) ≈
	    // 11.0), with its saturation and value kept for every step.
	    Color.RGBToHSV (235, 97, 66, hsv);
	       
	    // one color per hue degree, starting from the base color's hue
	    Object[] hColors=new Object[360];
	    // With nextI = 11, the loop gives hues 11, 12, …, 359, 0, …, 10, so the cycle starts and
	    // ends next to the base color and repeats without a jump.
	    int nextI=(int)hsv[0];
	    for (int c=0; c<360;c++){
	        hsv[0] = (c+nextI)%360;
	        hColors[c]=Color.HSVToColor(hsv); 
	    }
	    
	    // ArgbEvaluator blends neighbouring entries, so the 360 key colors play as one smooth
	    // color loop set through the view's setBackgroundColor.
	    backgroundColorAnimatior = ObjectAnimator.ofObject(Highlights_bi, "backgroundColor", 
	            new ArgbEvaluator(), hColors);
	    
	    backgroundColorAnimatior.setRepeatCount(ValueAnimator.INFINITE);
	    // 10800 ms for the full cycle, about 30 ms per hue step (10800 / 359 intervals). INFINITE
	    // repeat means it runs until a touch cancels it.
	    backgroundColorAnimatior.setDuration(1800 * 6);

	    
	    // onCreate ends with isAnimation true, and the animator has not been started yet. So the
	    // first touch takes the cancel branch, and later touches alternate start and cancel.
	    Highlights_bi.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	if(isAnimation == true)
	        	{
		            backgroundColorAnimatior.cancel();
		            // Opens the main screen only once loading has finished, so a touch during the
		            // version check or login cannot skip those steps.
		            if(isLoding == false)
		            	LoadQuavevikActivity();
		            
	        	}
	        	else
	        	{
		            backgroundColorAnimatior.start();
	        	}
	        	isAnimation = !isAnimation;
	            // Returning false leaves the touch event unconsumed.
	            return false;
	        }
	    });
	    
	    // Created on the main thread, so messages posted from doInBackground are handled on the UI
	    // thread, where views and dialogs may be touched.
	    uiHandler = new UIHandler(LauncherActivity.this);
	   
	    if(netState ==0) 
	    {	    
	    	// The alert's only button closes the launcher, so the app goes no further without a
	    	// connection.
	    	ccAlert = new CCAlertOne(this, getResources().getString(R.string.alert_title_network_check), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ccAlert.dismiss();
					finish();
				}
			});
	    	
	    	ccAlert.show();
	    }
	    else
	    {
	    	loding_info_text.setText(VERSION_CHECK);
	    	// Starts the task chain. Its callbacks are posted to the main thread and run only
	    	// after onCreate returns, so the flag assignments below cannot overwrite a value set
	    	// by a callback.
	    	AppVersionCheck();
	    }
	    
	    isAnimation = true;
	    isLoding = true;
	}
	

    /**
     * Entry point of the chain. Both onCreate and UIHandler messages 0 and 1 call it.
     */
    public void AppVersionCheck()
	{
    	new LoginTask().execute("");
	}
	
	/**
	 * Runs the stored-credential login. LoginTask calls it only when no update is needed.
	 */
	public void VersionCheckAsyncTask()
	{
		new LoginAsyncTask().execute("");
	}
	
	/**
	 * Sends the same encrypted request as LoginTask to a different endpoint and reads a top-level
	 * VersionInfo value, with no digit filtering. The string must already be all digits for
	 * parseInt. It posts no message and changes no view.
	 */
	class FirstTask extends AsyncTask<String, Void, Void>
	{
		String str = "";
		protected void onPreExecute()
		{

		}
		
		protected Void doInBackground(String... urls) 
		{
			List<NameValuePair> appParams = new ArrayList<NameValuePair>();
			JSONObject appObj = new JSONObject();

			try{
				appObj.put("VersionInfo", true);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			appParams.add(new BasicNameValuePair("highlights", 
					Security.encrypt(appObj.toString(), "YOUR_16_CHAR_KEY")));

			// The body is one form field, "highlights", holding the encrypted JSON.
			JSONObject json = jsonParser.makeHttpRequest("https://www.version-server.example/assets/highlightsVersionCheck_cn.php", "POST", appParams);
			try {
				appLastVersion = json.getString("VersionInfo");
				
				// A local str that hides the field of the same name. The loop copies the
				// characters unchanged.
				String str = "";
				for(char ch : appLastVersion.toCharArray()){
					str+=ch;
				}
				Log.i("str", str);
				appServerVersion = Integer.parseInt(str);
				Log.i("appLastVersion", appVersion+", "+appLastVersion+", "+downloadUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(Void unused) 
		{
		}
	}
	
	
	/**
	 * Checks the app version against the server. The result is read from info.result.VersionInfo
	 * in the response. onPostExecute then chooses one of three outcomes: the server failure alert,
	 * a forced update alert, or the login step.
	 */
	class LoginTask extends AsyncTask<String, Void, Void>
	{
		String str = "";
		protected void onPreExecute()
		{

		}
		
		protected Void doInBackground(String... urls) 
		{
			List<NameValuePair> appParams = new ArrayList<NameValuePair>();
			JSONObject appObj = new JSONObject();

			try{
				appObj.put("VersionInfo", true);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// The JSON body {"VersionInfo":true} is encrypted with Security.encrypt and sent as
			// the single form field "highlights".
			appParams.add(new BasicNameValuePair("highlights", 
					Security.encrypt(appObj.toString(), "YOUR_16_CHAR_KEY")));

			String currentVersion = HighlightsUtils.baseUrl+"versioncheck";
			JSONObject json = jsonParser.makeHttpRequest(currentVersion, "POST", appParams);
			try {

				// Any missing key or failed request throws here and lands in the catch below
				// before any digit is added. That leaves strAppversion empty, which onPostExecute
				// reports as message 7.
				JSONObject jsonObj = json.getJSONObject("info");

				JSONObject object01 = jsonObj.getJSONObject("result");

				appLastVersion = object01.getString("VersionInfo");

				// keep only the digits of the server version name
				for(char ch : appLastVersion.toCharArray()){
					
					if (Character.isDigit(ch)){

						strAppversion += String.valueOf(ch);
					}
					

				}
				// For example, "1.2.4" gives "124" and then 124. It is compared with appApkVersion
				// from the installed version name, which went through the same digit-only
				// reduction.
				appServerVersion = Integer.parseInt(strAppversion);
				// appApkVersion is parsed again from appVersion, so the comparison uses the
				// installed version name even though onCreate already set it.
				appApkVersion = Integer.parseInt(appVersion);            
				Log.i("appLastVersion", appApkVersion+", "+appServerVersion+", "+appLastVersion+", "+downloadUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(Void unused) 
		{
			// Empty means the server gave no usable version, so the flow stops with the server
			// check alert, which finishes the activity.
			if(strAppversion.equals("")){
				
				uiHandler.sendEmptyMessage(7);
			} else if(appApkVersion <  appServerVersion){
				ccAlert = new CCAlertOne(LauncherActivity.this, 
	    				getResources().getString(R.string.alert_app_update), new View.OnClickListener()
			    	    	{
			    	    		@Override
			    	    		public void onClick(View v)
			    	    		{
			    	    			ccAlert.dismiss();
			    					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);		
			    					marketLaunch.setData(Uri.parse(downloadUrl));
			    					startActivity(marketLaunch);
			    					finish();
			    	    		}
			    	    	});
    	
	    	    	ccAlert.setCancelable(false);
	    	    	ccAlert.show();
			} else{
				// Equal or newer installed version: go on to the login step.
				VersionCheckAsyncTask();
			}
		}
	}
	
	/**
	 * Silent login with the ID and password saved in preferences. In every case where the result
	 * string is not empty, it dismisses the loading dialog and sends message 2, even after a
	 * JSONException.
	 */
	private class LoginAsyncTask extends AsyncTask<String, String, String>{

		String id = "";
		String pass = "";
		String memberCode = "";
		String API_KEY = "";
		String schoolCode = "";
		String memberClassCode = "";
		String memberLevel = "";
		String message = "";
		String code = "";
		String bCoupon = "";
		
		@Override
        protected void onPreExecute()  
        {
			super.onPreExecute();
			// requestWindowFeature has to run before setContentView on a dialog, so these calls
			// must stay in this order. Undimmed and with a transparent background, only the
			// layout's own content shows over the launcher.
			dialog.getWindow().clearFlags ( WindowManager.LayoutParams.FLAG_DIM_BEHIND ) ;
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_loading);
			// Not cancellable, so the user cannot dismiss it while the request is running.
			// onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.show();
    	}

		
		@Override
		protected String doInBackground(String... args) {
			SharedPreferences sharedPref = LauncherActivity.this.getSharedPreferences
					(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
			
			// Sets the activity field keyID that message 2 checks later. "none" means no
			// credentials are stored.
			keyID = sharedPref.getString("ID", "none");
			pass = sharedPref.getString("PW", "none");
			if(pass.equals("none"));
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("id",keyID);
				obj.put("pw", pass);
				// The token is the device ID. The fixed value "1234" is sent only when getDeviceId
				// returned null.
				if(deviceID != null){
					obj.put("token", deviceID);
				}else
				{
					obj.put("token", "1234");
				}
			} catch (JSONException e) { e.printStackTrace(); }
			Log.i("Highlights", "JSON Version : " + obj.optString("id"));
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 
				params.add(new BasicNameValuePair("highlights", 
						Security.encrypt(obj.toString(), "YOUR_16_CHAR_KEY")));
				 
			String libraryServer = "http://lib.library-server.example/Api/App/login";
			JSONObject jsonLogin =  jsonParser.makeHttpRequest(libraryServer, "POST", params);
			Log.d("Highlights", "Login : " + jsonLogin.toString());
			
			// The JSON response as text. onPostExecute parses it again on the main thread.
			return jsonLogin.toString();   
		}
		
		@Override
        protected void onPostExecute(String result)  
        {
			SharedPreferences sharedPref = LauncherActivity.this.getSharedPreferences
					(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			
			if(!result.equals("")){
				try {
					JSONObject contentJ = new JSONObject(result.toString());
					
					String code = contentJ.getString("code");					
					// Code "0004" is handled as success: the member and coupon fields from the
					// nested "info" object are copied into preferences. ID and PW stay as they
					// were.
					if (code.equals("0004"))
					{  
						String info = contentJ.getString("info");
						JSONObject cPage = new JSONObject(info);
						
						editor.putString("memberCode", cPage.getString("memberCode"));
						editor.putString("memberClassCode", cPage.getString("memberClassCode"));
						editor.putString("memberLevel", cPage.getString("memberLevel"));
						editor.putString("schoolCode", cPage.getString("schoolCode"));
						editor.putString("couponType", cPage.getString("couponType"));
						editor.putString("couponStart", cPage.getString("couponStart"));
						editor.putString("couponEnd", cPage.getString("couponEnd"));
						editor.commit();
					}
					else if (code.equals("")){
						ccAlert = new CCAlertOne(LauncherActivity.this, 
								getResources().getString(R.string.alert_title_content_login_pwfail), new View.OnClickListener()
			    	    	{
			    	    		@Override
			    	    		public void onClick(View v)
			    	    		{
			    	    			ccAlert.hide();
			    	    		}
			    	    	});
        	
			    	    	ccAlert.show();
			    	    	
					}
					else{
						// Any other code clears the stored credentials. keyID still holds the
						// value read before the request, so message 2 decides from that value.
						editor.putString("ID","none");
						editor.putString("PW","none");
						editor.commit();
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				// Message 2 decides between the login prompt and the main screen.
				uiHandler.sendEmptyMessage(2);
			}else
			{
				uiHandler.sendEmptyMessage(7);
			}
        }
	}
	
	/**
	 * Fetches the reading list for the stored ID, or for an empty ID if none is saved. It stores
	 * the list in AShared and reports progress through messages 3 and 5.
	 */
	private class ContentVersionCheckAsyncTask extends AsyncTask<String, String, String> {
		@Override
        protected void onPreExecute()  
        { 
        	
		}
		
		@Override
		protected String doInBackground(String... aurl) 
		{
			SharedPreferences sharedPref = LauncherActivity.this.getSharedPreferences
					(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
			
			String id = sharedPref.getString("ID", "none");
			String version = sharedPref.getString("contentVersion", "0.0.0");
			// Loads the saved subtitle size, default 20, into the singleton along with the content
			// request.
			int subtitleFontSize = sharedPref.getInt("SubtitleSize", 20);
			AShared.getInstance().setSubtitleFontSize(subtitleFontSize);
			
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();
	
			if(!id.equals("none"))
			{
				try {
					obj.put("id", id);
				} catch (JSONException e) { e.printStackTrace(); }
			}
			else
			{
				try {
					obj.put("id", "");
				} catch (JSONException e) { e.printStackTrace(); }
			}
			
			 

			params.add(new BasicNameValuePair("highlights", 
					Security.encrypt(obj.toString(), "YOUR_16_CHAR_KEY")));
			
			// Sent from the background thread. UIHandler runs it on the main thread to show the
			// download status.
			uiHandler.sendEmptyMessage(3);
			Log.i("Highlights", "Content Version Check : Can be update...");
			SharedPreferences.Editor prefsEditor;
			
			prefsEditor = sharedPref.edit();
			
		    String bookList = jsonParser.makeHttpRequestS("http://lib.library-server.example/Api/App/coreReadingLists", "POST", params);
		    uiHandler.sendEmptyMessage(5);
		    // Passes the raw response into AShared's contents list under the "bookList" key.
		    AShared.getInstance().setContents(bookList, "bookList", AShared.getInstance().contents);
		    Log.i("contents.size",AShared.getInstance().contents.size()+"");
			return bookList;
	}
	
		protected void onPostExecute(String result)  
		{
			// Only a non-null response reaches deserialize, closes the dialog and lets message 2
			// continue the flow.
			if(result != null)
			{
				SharedPreferences sharedPref = LauncherActivity.this.getSharedPreferences
						(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
				
				String id = sharedPref.getString("ID", "none");
				
				for(Content content : AShared.getInstance().contents)
				{
				}
				AShared.getInstance().deserialize();
				dialog.dismiss();
				uiHandler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * Turns integer codes from the tasks into UI work on the main thread. Codes 0 and 1 rerun the
	 * version check; 2 chooses the login prompt or the main screen; 3 to 6 set the status text; 7
	 * shows the server alert; 8 proceeds after the login prompt.
	 */
	static class UIHandler extends Handler
	{
	    /**
	     * A weak reference, so a pending message does not keep the activity alive after it
	     * finishes.
	     */
	    private WeakReference<Context> mContext;

	    public UIHandler(Context context) 
	    {
	        mContext = new WeakReference<Context>(context);
	    }
	    public void handleMessage(Message msg) 
	    {
	    	final LauncherActivity ctx = (LauncherActivity)mContext.get();
	    	switch(msg.what)
	    	{
	    	case 0:
				// This marks the activity's own intent, so later reads of getIntent() see FROM_ME
				// as true.
				ctx.getIntent().putExtra(FROM_ME, true);
	    		ctx.loding_info_text.setText(VERSION_CHECK);
				try 
				{
					ctx.AppVersionCheck();
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				
	    		break;
	    	case 1:
	    		ctx.loding_info_text.setText(VERSION_CHECK);
				try 
				{
					ctx.AppVersionCheck();
					
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
	    		break;
	    	case 2:
	    		// "none" means no saved ID, so the user is asked to log in. Otherwise the flow
	    		// goes straight to the main screen.
	    		if(ctx.keyID.equals("none")){
					
					ctx.ccAlertLogin = new CCAlertLogin(ctx, 
							ctx.getResources().getString(R.string.alert_read_login),
							ctx.getResources().getString(R.string.menu_title_login), 
							ctx.getResources().getString(R.string.menu_title_freelibrary), 
                                            
					new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// The first listener sends message 8, which closes the prompt and
							// opens the main screen without saving any login.
							ctx.uiHandler.sendEmptyMessage(8);
						}
						
					},
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The second listener runs LoginPopupTask with the text typed into the
							// prompt.
							ctx.PopupLogin();
                
						}
					});
					ctx.ccAlertLogin.setCancelable(false);
					ctx.ccAlertLogin.show();
	    		}
	    		else{
	    			ctx.loding_info_text.setText(LODING_COMPLETE);
	    			// Cleared before the activity is opened, so a touch handled before finish
	    			// cannot block it.
	    			ctx.isLoding = false;
					ctx.LoadQuavevikActivity();
	    		}
				
	    		break;
	    	case 3:
	    		ctx.loding_info_text.setText(DOWNLOAD_CONTENT_LIST);
	    		break;
	    	case 4:
	    		ctx.loding_info_text.setText(VERSION_CHECK_SUCCESS);
	    		break;
	    	case 5:
	    		ctx.loding_info_text.setText(PARSING_CONTENT_LIST);
	    	
	    		break;
	    	case 6:
	    		ctx.loding_info_text.setText(VERSION_CHECK_FAIL);
	    		// falls through to the server check alert
	    	case 7:
	    		// Reached by code 7 and by falling through from code 6. The only button closes the
	    		// launcher, so a failed server check always ends the flow.
	    		ctx.ccAlert = new CCAlertOne(ctx, ctx.getResources().getString(R.string.alert_title_server_check), new View.OnClickListener()
    			{
    				@Override
    				public void onClick(View v)
    				{
    					ctx.ccAlert.dismiss();
    					ctx.finish();
    				}
    			});
	    		ctx.ccAlert.show();
	    		
	    		break;
	    	case 8:
	    		// Assumes the login prompt from message 2 exists. LoginPopupTask and the prompt's
	    		// first button are the only senders of 8.
	    		ctx.ccAlertLogin.dismiss();
				ctx.loding_info_text.setText(LODING_COMPLETE);
				ctx.isLoding = false;
				ctx.LoadQuavevikActivity();
	    		break;
	    	default:
	    		break;
	    	}
	    }
	};
	
	UIHandler uiHandler;
	
	
	/**
	 * Opens QuavevikActivity by its class name inside this package, then finishes the launcher so
	 * Back does not return to it.
	 */
	public void LoadQuavevikActivity()
	{
        Intent i = new Intent();
        i.setClassName(getPackageName(), "com.quavevik.highlights.QuavevikActivity");
        startActivity(i);
        finish();
	}
	
	public void PopupLogin(){
		new LoginPopupTask().execute("");
	}
	
	// signature and package name of the first installed package
	private String getSign(Context context)
	{
		// Returns null when the list is empty. Otherwise it uses only the first signature of the
		// first package in the list.
		List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iter = apps.iterator();
		if(iter.hasNext())
		{
			PackageInfo packageinfo = iter.next();
			String packageName = packageinfo.packageName;
			return packageinfo.signatures[0].toCharsString() + ", " + packageName;
		}
		return null;
	}
	
	/**
	 * Manual login with the ID and password typed into CCAlertLogin's static editId and editPass
	 * fields. It uses the same request format and endpoint as LoginAsyncTask.
	 */
	public class LoginPopupTask extends AsyncTask<String, String, String>{
		
		String id = "";
		String pass = "";
	
		
		@Override
        protected void onPreExecute()  
        { 
		}
		
		@Override
		protected String doInBackground(String... args) {
			id = CCAlertLogin.editId.getText().toString();
			pass = CCAlertLogin.editPass.getText().toString();
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", id);
				obj.put("pw", pass);
				if(deviceID != null){
					obj.put("token", deviceID);
				}else
				{
					obj.put("token", "1234");
				}
			} catch (JSONException e) { e.printStackTrace(); }
			Log.i("Highlights", "JSON Version : " + obj.optString("id"));
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("highlights", 
					Security.encrypt(obj.toString(), "YOUR_16_CHAR_KEY")));
			String libraryServer = "http://lib.library-server.example/Api/App/login";
			JSONObject jsonLogin =  jsonParser.makeHttpRequest(libraryServer, "POST", params);
			Log.d("Highlights", "Login : " + jsonLogin.toString());
			
			return jsonLogin.toString();   
		}
		
		@Override
        protected void onPostExecute(String result)  
        {
			SharedPreferences sharedPref = LauncherActivity.this.getSharedPreferences
					(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			
			if(!result.equals("")){
				try {
					JSONObject contentJ = new JSONObject(result.toString());
					
					String code = contentJ.getString("code");					
					// On success, the typed ID and password are saved along with the member and
					// coupon fields. That lets the next launch log in silently, because
					// LoginAsyncTask reads them back.
					if (code.equals("0004"))
					{  
						String info = contentJ.getString("info");
						JSONObject cPage = new JSONObject(info);
						
						editor.putString("ID", id);
						editor.putString("PW", pass);
						editor.putString("memberCode", cPage.getString("memberCode"));
						editor.putString("memberClassCode", cPage.getString("memberClassCode"));
						editor.putString("memberLevel", cPage.getString("memberLevel"));
						editor.putString("schoolCode", cPage.getString("schoolCode"));
						editor.putString("couponType", cPage.getString("couponType"));
						editor.putString("couponStart", cPage.getString("couponStart"));
						editor.putString("couponEnd", cPage.getString("couponEnd"));
						editor.commit();
						// Message 8 closes the login prompt and opens the main screen. A failed
						// login instead leaves the prompt open for another try.
						uiHandler.sendEmptyMessage(8);
					}
					else if (code.equals("")){
						ccAlert = new CCAlertOne(LauncherActivity.this, 
								getResources().getString(R.string.alert_title_content_login_pwfail), new View.OnClickListener()
			    	    	{
			    	    		@Override
			    	    		public void onClick(View v)
			    	    		{
			    	    			// The alert is hidden, not dismissed; both failure branches
			    	    			// replace ccAlert with a new instance on every failed try.
			    	    			ccAlert.hide();
			    	    		}
			    	    	});

			    	    	ccAlert.show();
					}
					else {
						ccAlert = new CCAlertOne(LauncherActivity.this, 
								getResources().getString(R.string.alert_title_content_login_pwfail), new View.OnClickListener()
			    	    	{
			    	    		@Override
			    	    		public void onClick(View v)
			    	    		{
			    	    			ccAlert.hide();
			    	    		}
			    	    	});

			    	    	ccAlert.show();
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Dismisses the shared loading dialog. This task's onPreExecute never shows it.
				dialog.dismiss();
			}
        }
	}
}
