/*
 * Downloads one content item's audio file and image zip in a worker thread while a dialog shows
 * progress, then extracts the zip, keeps AES-encrypted copies of its jpg images and records the
 * item as downloaded. onPreExecute() opens the dialog, doInBackground() does the network and file
 * work and reports through publishProgress(), and onPostExecute() either retries or updates the
 * list view, preferences and menu header. doInBackground() returns null on success and any
 * non-null text on failure, and onPostExecute() branches on that alone. The cancel flag is shared
 * between the dialog button on the UI thread and the read loops on the worker thread. A retry
 * counter kept in AShared survives across the new task instances that each retry creates.
 */
package com.quavevik.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.Content;
import com.quavevik.effect.ImageUtils;
import com.quavevik.highlights.R;
import com.quavevik.highlights.fragments.MenuFragment;
import com.quavevik.util.StringUtils;
import com.quavevik.widget.CCAlertDownload;
import com.quavevik.widget.CCAlertOne;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class ProgressDlgDownloadMpZip extends AsyncTask<String, String, String> {
	private int cnt;
	/**
	 * Set only by the dialog's button on the UI thread and polled once per buffer in both read
	 * loops; onPostExecute() also reads it so that a cancelled download is not retried.
	 */
	private Boolean cancel = false;
	/**
	 * Local folder of this item, set in doInBackground(); it is saved to preferences there and
	 * measured in onPostExecute() for the content size.
	 */
	private String filePath;
	
	private CCAlertDownload mCCAlertDownload;
	private CCAlertOne ccAlert;
	
	/**
	 * List item view whose content_downloaded icon is switched on after success; it is also handed
	 * to the retry task.
	 */
	private View view;		

	private Context mContext;
	private Content content;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Folder name taken from the URL's second-to-last path segment by doInBackground();
	 * onPostExecute() uses content.getTitle() instead.
	 */
	String title = "";
	/**
	 * Mode text compared against "Listen" and "ReadAloud"; any other value counts as reading. It
	 * chooses the SyncAsyncTask mode and which AShared callback runs.
	 */
	String title_str = "";
	
	public ProgressDlgDownloadMpZip(Context context, View view, Content content, String str) {
		this.view = view;
		mContext = context;
		this.content = content;
		this.title_str = str;
	}
	
	@Override
	protected void onPreExecute() {
		mCCAlertDownload = new CCAlertDownload(mContext 
				, new View.OnClickListener() {
		        @Override
				public void onClick(View v) {
		        	cancel = true;
				}
			});
		// The dialog cannot be dismissed by back or outside taps, so its button and the flag it
		// sets are the only way to stop the task.
		mCCAlertDownload.setCancelable(false);
		mCCAlertDownload.show();
		super.onPreExecute();
	}
	
	/**
	 * Runs in a worker thread: downloads the audio file and the image zip of the
	 * content, stores them encrypted and extracts the images.
	 * Returns null on success, otherwise an error text.
	 */	
	@Override
	protected String doInBackground(String... urls) {
		int count;
		
		cnt = 0;
		
		// parseInt() runs outside any try block, so a non-numeric image count throws and ends the
		// task before anything is downloaded.
		int img_cnt = Integer.parseInt(content.getImgCount());
		img_cnt += 1;

		// Example: ".../Highlights_Content/Book/Book.mp3" is cut at the last slash to
		// ".../Highlights_Content/Book", then after its last slash to "Book". A URL without any
		// slash makes substring(0, -1) throw.
		String tmpUrl = urls[0];
		int startIndex= tmpUrl.lastIndexOf("/");
		
		title = tmpUrl.substring(0, startIndex);
		
		int startSubIndex = title.lastIndexOf("/");
		title = title.substring(startSubIndex+1, title.length());
		
		Log.i("title", content.getTitle() + ", " + title);
		
		// Every file of the item lands under external storage in Download/Highlights/<title>; all
		// the delete calls below remove this whole folder.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/Highlights/"+title;
		filePath = path;
		String result = null;

		for (String url : urls) {
			Log.i(AShared.getInstance().ApplicationKey, "URL PATH : "+ url);
		}
		
		File dir = new File(path);
		if(!dir.exists())
			dir.mkdirs();
		
		// Pass 0 fetches urls[0], the audio file; pass 1 fetches the zip whose URL is built from
		// the derived title. Only urls[0] is ever downloaded, though every entry of urls is logged
		// above.
		for(int i=0;i<2;i++) {
			int fileLength=0;
			String fileName="";
			String fileName1="";
			
			HttpURLConnection con = null;
			
			InputStream input = null;
			OutputStream output = null;
			
			boolean dlState = true;
			
			try {
				URL url = null; 
				url = new URL(String.format("http://content.storybooks.example/Highlights_Content/%s/%s.zip", title, title).replace(" ", "%20"));
				
				if(i==0) {
					tmpUrl = urls[i];
					tmpUrl = tmpUrl.replace(" ", "%20");
					url = new URL(tmpUrl);
				} else {
					tmpUrl = url.toString();
					tmpUrl = tmpUrl.replace(" ", "%20");
					url = new URL(tmpUrl);
				}
				// Keep-alive is turned off and "connection: close" is sent, so each pass opens a
				// fresh connection. The timeouts are 30 s to connect and 7 s between reads.
				System.setProperty("http.keepAlive", "false");
				
				con = (HttpURLConnection) url.openConnection();
				con.setRequestProperty("connection", "close");
				con.setConnectTimeout(30000);
				con.setReadTimeout(7000);
				con.setDoOutput(true);
				con.connect();
								
				// A non-200 status only clears dlState, so the finally block deletes the folder
				// after this pass. For error statuses getInputStream() below throws and the catch
				// block ends the loop.
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					dlState = false;
					Log.i(AShared.getInstance().ApplicationKey, String.format("%d ", i) + "Server returned HTTP " + con.getResponseCode()+" "+con.getResponseMessage() + "URL : " + url.toString());
				}
				
				// The value is -1 when the server sends no length; the fileLength > 0 checks then
				// skip progress reports for the whole pass.
				fileLength = con.getContentLength();

				if(i==0)
				{
					// startIndex points at the last slash, so fileName keeps it ("/Book.mp3") and
					// fileName1, the name shown in the dialog, drops it ("Book.mp3").
					fileName = urls[0].substring(startIndex, urls[0].length());
					fileName1 = fileName.substring(1);
				} else {
					fileName = "original_img.zip";
					fileName1 = fileName;
				}
				
				File dstfile;
				// The audio is stored without its extension: "/Book.mp3" becomes the file "Book"
				// in the item folder.
				if(fileName.contains(".mp3")) {
					dstfile = new File(dir, fileName.replace(".mp3", ""));
				} else {
					dstfile = new File(dir, fileName);
				}
				
				input = con.getInputStream();
	
				
				output = new FileOutputStream(dstfile.toString());

				byte[] data = new byte[4096];

				long total = 0;
				long prevTotal = 0;
				int readCount = 0;
				CipherInputStream cis = null;

				// Both times are milliseconds cast to int; only their difference is used, to
				// refresh the speed text about every 500 ms.
				int nBefTime = (int) System.currentTimeMillis();
				
				int nAftTime = (int) System.currentTimeMillis();
				String strDownloadSpeed = "0BYTE/S";
				
				// The server bytes go through a CipherInputStream in encrypt mode, so the file
				// written holds ciphertext and never the plain audio. The key is built from a
				// fixed string literal, and the jpg images below use the same key.
				if(i==0)
				{
					// the audio file is stored encrypted
					SecretKeySpec sks = new SecretKeySpec("MyDifficultPassw".getBytes(), "AES");
					
					Cipher encrypt = Cipher.getInstance("AES");
					encrypt.init(Cipher.ENCRYPT_MODE, sks);
					
					cis = new CipherInputStream(input, encrypt);
					
					while ((count = cis.read(data)) != -1) {

						// allow canceling from the download dialog
						if (cancel) {
							Log.i("Highligths", "Cancel");
							AShared.getInstance().DeleteDirectory(path);
							
							if(cis!=null)
								cis.close();
							input.close();
							output.close();
							con.disconnect();								
							return "Download is cancelled.";
						}
						total += count;
						nAftTime = (int) System.currentTimeMillis();
						// The window is at least 500 ms, so the byte delta is doubled to estimate
						// a per-second rate. Example: 300,000 bytes in the window gives
						// generateFileSize(600000) + "/S". Because the check runs only after a
						// read, a longer window overstates the rate.
						if(nBefTime+500<nAftTime) {
							nBefTime = nAftTime;
							long deltaByte = total-prevTotal;
							strDownloadSpeed = String.format("%s/S", StringUtils.generateFileSize(2*(deltaByte)));
							prevTotal = total;
						}
						// publishing the progress....
						if (fileLength > 0) // only if total length is known
								publishProgress("progress", String.format("%d", (int) (total * 1000L / fileLength)), fileName1, String.format("%d/%d", i+1, 2), strDownloadSpeed);

						output.write(data, 0, count);
						
					}
				} else {
					// The zip is written as received, with no encryption, because the extraction
					// step below must read it.
					while ((count = input.read(data)) != -1) {
						
						// allow canceling from the download dialog
						if (cancel) {
							Log.i("Highligths", "Cancel");
							AShared.getInstance().DeleteDirectory(path);
							
							if(readCount==1)
								cis.close();
							
							input.close();
							output.close();
							con.disconnect();								
							return "Download is cancelled.";
						}
						total += count;
						nAftTime = (int) System.currentTimeMillis();
						if(nBefTime+500<nAftTime) {
							nBefTime = nAftTime;
							long deltaByte = total-prevTotal;
							strDownloadSpeed = String.format("%s/S", StringUtils.generateFileSize(2*(deltaByte)));
							prevTotal = total;
						}
						// publishing the progress....
						if (fileLength > 0) // only if total length is known
								publishProgress("progress", String.format("%d", (int) (total * 1000L / fileLength)), fileName1, String.format("%d/%d", i+1, 2), strDownloadSpeed);
						
						output.write(data, 0, count);
					}
				}
				
				// On the normal path the streams are closed again in finally; those repeated
				// close() calls sit inside its own try block.
				output.flush();

				input.close();
				
			} catch (Exception e0) {
				e0.printStackTrace();
				
				// result becomes the failed pass index, "0" or "1", and break skips the zip pass.
				// The extraction code still runs afterwards; with the folder deleted, opening the
				// zip throws, so result becomes that exception's text and stays non-null.
				dlState = false;
				AShared.getInstance().DeleteDirectory(path);
				result = String.format("%d", i);
				if (con != null)
					con.disconnect();
				break;
				
			} finally  {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (con != null) {
					con.disconnect();
				}
				
				// This delete also covers passes that finished reading but had a non-200 status.
				if (dlState == false && path != null) {
					AShared.getInstance().DeleteDirectory(path);
				}
			}
		}
		
		byte[] buffer = new byte[4096];
		String zipPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/Download/Highlights/"+title+"/original_img.zip";

	    // The dialog is set to 1000 (full) and relabelled with the zipfile string while extraction
	    // runs; the file count and speed are cleared.
	    publishProgress("progress", "1000", mContext.getResources().getString(R.string.zipfile), "","");
	    
		try {
			Log.i("zipPath", zipPath);
			
			File f = new File(zipPath);
			
			if (f.isDirectory()) {
				f.mkdirs();
			}
			
		    FileInputStream fin = new FileInputStream(zipPath);
		    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin, 4000));
		    ZipEntry ze = null;
		    // All entry paths are checked against this folder, so an entry cannot be written
		    // outside the item's folder.
		    File unzipBase = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/Highlights/"+title);
			try {
				while ((ze = zin.getNextEntry()) != null) {
				    			
				    String path01 = (Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/Highlights/"+title+"/"+ze.getName());
				    Log.i("path01", path01);
				    File unzipFile = null;
			                
		            unzipFile = new File(path01);
		    			    			    			    
		            // An entry whose canonical path leaves the folder, such as "../x", is skipped
		            // without writing anything.
		            if(!isInsideDir(unzipFile, unzipBase)) {
		                zin.closeEntry();
		                continue;
		            }

		            if(ze.isDirectory()) {
		                if(!unzipFile.isDirectory()) {
		                    unzipFile.mkdirs();
		                }
		            } else {
		                // check for and create parent directories if they don't exist
		                File parentDir = unzipFile.getParentFile();
		                if ( null != parentDir ) {
		                    if ( !parentDir.isDirectory() ){
		                            parentDir.mkdirs();
		                    }
		                }
		                // unzip the file
		                FileOutputStream out = new FileOutputStream(unzipFile, false);
		                BufferedOutputStream fout = new BufferedOutputStream(out, 4096);
		                try {
		                    while ( (count = zin.read(buffer, 0, 4096)) != -1 ) {
		                        fout.write(buffer, 0, count);
		                    }
		                    
		                    zin.closeEntry();
		                }
		                catch ( Exception ex ) {

		                }
		                finally {
		                    fout.flush();
		                    fout.close();
		                }
		                
		                //encoding image files
		                FileInputStream fin01 = new FileInputStream(unzipFile);
		                
						SecretKeySpec sks = new SecretKeySpec("MyDifficultPassw".getBytes(), "AES");
		                Cipher encrypt = Cipher.getInstance("AES");
		                encrypt.init(Cipher.ENCRYPT_MODE, sks);
		                CipherInputStream cis = new CipherInputStream(fin01,
		                        encrypt);
		                
		                byte[] buff = new byte[4096];
		                int readcount = -1;
		                
		                FileOutputStream newfos = null;
		                if(unzipFile.toString().contains(".jpg")) {
		                	newfos = new FileOutputStream(unzipFile.toString().replace(".jpg", ""));
		                }
		                
		                // only jpg images are stored encrypted; other entries stay as extracted
		                while (newfos != null && (readcount = cis.read(buff, 0, 4096)) != -1) {
		                        newfos.write(buff, 0, readcount);
		                }
		                if (newfos != null)
		                	newfos.close();
		                fin01.close();
		                
		            }
		            
		            if(unzipFile!=null) {
		            	
		            	Log.i("unzip", unzipFile.toString());

		            	// f is the downloaded zip, so it is removed during the first entry and
		            	// later calls find nothing to delete. Reading continues through the
		            	// already open zip stream.
		            	if(f!=null)
		            		f.delete();
		            	
		            	// Only the plain jpg is deleted, so the encrypted copy is the sole image
		            	// file left; other extracted files stay in plain form.
		            	if(unzipFile.toString().contains(".jpg")) {
		            		unzipFile.delete();
		            	}
		            	
		            	
		            }
				}
			} catch(Exception e) {
				e.printStackTrace();
				result = e.toString();
			} finally {
			    zin.close();
			}
		    	    
		    
		} catch (Exception e) {
		    e.printStackTrace();
		    result = e.toString();
		}
		
		// These steps run only after both downloads and the extraction succeed. They start a
		// SyncAsyncTask ("Down", "ReadAloud" or "Read" by title_str), save the folder path in the
		// "Highlights" preferences and pass it to AShared.
		if(result==null) {
			if(title_str.equals("Listen")==true) {
				SyncAsyncTask syncTask = new SyncAsyncTask(mContext, "Down");						
				syncTask.execute(content.getCode());	
			} else if(title_str.equals("ReadAloud")==true) {
				SyncAsyncTask syncTask = new SyncAsyncTask(mContext, "ReadAloud");						
				syncTask.execute(content.getCode());
			} else {
				SyncAsyncTask syncTask = new SyncAsyncTask(mContext, "Read");						
				syncTask.execute(content.getCode());
			}
			
			SharedPreferences pref = mContext.getSharedPreferences("Highlights", mContext.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			
			editor.putString("filePath", filePath);
			editor.commit();
			
			AShared.getInstance().setFileDir(filePath);
		}
		
		return result != null ? result : null;
	}
	
	/**
	 * Runs in the UI thread and shows the progress published
	 * from doInBackground() in the download dialog
	 */
    @Override
    protected void onProgressUpdate(String... progress) {
        
    	// Layout of a "progress" update: [tag, tenths of a percent, file name, "pass/2", speed
    	// text]. A "max" update carries the new maximum in the second slot.
    	if(progress[0].equals("progress")) {
	        mCCAlertDownload.setProgress(Integer.parseInt(progress[1]));
	        mCCAlertDownload.setFilename(progress[2]);
	        mCCAlertDownload.setFileCount(progress[3]);
	        mCCAlertDownload.setDownloadSpeed(progress[4]);
    	} else if(progress[0].equals("max")) {
	        mCCAlertDownload.setMax(Integer.parseInt(progress[1]));
    	}
    }
    
    @Override
	protected void onPostExecute(String unused) {
    	mCCAlertDownload.dismiss();

    	Log.i("unused", "test" + ":" + unused + ":");
    	// a cancelled download is not retried
    	if(unused!=null && !cancel) {

    		// Example: starting from 0, failures raise reCnt to 1, 2 and 3 and each schedules a
    		// retry; the fourth failure reaches 4, resets it to 0 and only shows the toast.
    		AShared.getInstance().reCnt = AShared.getInstance().reCnt+1;
    		
    		if(AShared.getInstance().reCnt < 4) {
    		
				Log.i("test", "http://content.storybooks.example//Highlights_Content/"+content.getTitle()+"/"+content.getMp3() +", "+title);
	    		Toast.makeText(mContext, "网络不给力，请重新下载。",Toast.LENGTH_SHORT).show();
	    		
	    		// The Handler is created in onPostExecute() on the UI thread, so the new task
	    		// starts from there one second later. A new instance is needed because an
	    		// AsyncTask runs only once. The audio URL is rebuilt from the content's title and
	    		// mp3 name.
	    		Handler handler = new Handler();
	    		handler.postDelayed(new Runnable() {
	    			public void run() {
	    				ProgressDlgDownloadMpZip ProgressDlgDownloadMpZip = new ProgressDlgDownloadMpZip(mContext, view, content, title_str);
	    				ProgressDlgDownloadMpZip.execute("http://content.storybooks.example//Highlights_Content/"+content.getTitle()+"/"+content.getMp3() );
	    			}
	    		}, 1000);
	    		
    		} else {
    			AShared.getInstance().reCnt = 0;
	    		
        		Toast.makeText(mContext, "网络不给力，请重新下载。",Toast.LENGTH_SHORT).show();
    		}
    		
    	} else if(unused==null) {
	    	
	    	// If the list item no longer holds the icon view, the content fields, the retry reset
	    	// and the saveContentList() call are all skipped.
	    	ImageView downloaded = (ImageView) view.findViewById(R.id.content_downloaded);
	    	
	    	if(downloaded!=null) {
	        
		    	downloaded.setImageResource(R.drawable.ic_down_on);
		        
		        long now = System.currentTimeMillis();      
				Date date2 = new Date(now);
		        // The date pattern comes from the soundfile_date string resource; one formatted
		        // value is stored as both the download date and the registration date.
		        SimpleDateFormat sdfNow = new SimpleDateFormat(mContext.getResources().getString((R.string.soundfile_date)));  
				String bookMarkDate = sdfNow.format(date2);
				
				content.setDownDate(bookMarkDate);
				// folderMemoryCheck() measures the saved folder, and its result is cast to int
				// before it is stored as the content size.
				content.setContentSize((int)AShared.getInstance().folderMemoryCheck(filePath));
				content.setDownloaded(true);
				content.setRegDate(bookMarkDate);
				
				Log.i("dd", content.getDownloaded() + "");
	
				AShared.getInstance().reCnt = 0;
				
	    		saveContentList();
				
				if(title_str.equals("Listen")==true) {
					AShared.getInstance().onListening();
				}
	    	}

    		String title = content.getTitle();
			
		    // Preferences are updated only if the extracted folder "<title>/<title>1" exists.
		    // Example: for title "Book", this is .../Highlights/Book/Book1.
		    String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/Highlights/"+title+"/"+title+"1";
			File dir = new File(path);
				    
			if(dir.exists())
			{
			
				Log.i("dir", dir.toString());
				
				String tmp =""; 
				SharedPreferences pref = mContext.getSharedPreferences(AShared.getInstance().ApplicationKey, mContext.MODE_PRIVATE);
				final SharedPreferences.Editor editor = pref.edit();
				// "bookcode" is a comma-joined list of codes: empty becomes "123", then "123,456".
				// Downloading the same code again appends it a second time.
				tmp = pref.getString("bookcode", "");
				
				if(tmp.equals(""))	{
					editor.putString("bookcode", content.getCode()+"");
					// Fields are joined with ",/", and the empty slot between thumbnail and mp3
					// keeps later fields at fixed positions. The thumbnail host prefix is removed
					// before storing.
					editor.putString(content.getCode()+"", content.getTitle()
							+",/"+content.getLevel()
							+",/"+content.getGrl()
							+",/"+content.getGenre()
							+",/"+content.getStarGrade()
							+",/"+content.getSubject()
							+",/"+content.getThumbnail().replace("http://content.storybooks.example", "")
							+",/,/"+content.getMp3()
							+",/"+content.getMov()+",/"+content.getLexile()+",/"+content.getRegDate()+",/"+content.getImgCount());
				}else{

					editor.putString("bookcode", tmp+","+content.getCode());
					editor.putString(content.getCode()+"", content.getTitle()
							+",/"+content.getLevel()
							+",/"+content.getGrl()
							+",/"+content.getGenre()
							+",/"+content.getStarGrade()
							+",/"+content.getSubject()
							+",/"+content.getThumbnail().replace("http://content.storybooks.example", "")
							+",/,/"+content.getMp3()
							+",/"+content.getMov()+",/"+content.getLexile()+",/"+content.getRegDate()+",/"+content.getImgCount());
				}
				// These flat keys hold only the most recently downloaded item and are overwritten
				// by each success.
				editor.putInt("code", content.getCode());
				editor.putString("regdata", content.getRegDate());
				editor.putString("thumbnail", content.getThumbnail());
				editor.putString("title", content.getTitle());
				editor.putString("subject", content.getSubject());
				editor.putString("genre", content.getGenre());
				editor.putString("lexile", content.getLexile());
				editor.putString("mp3", content.getMp3());
				editor.putString("mov", content.getMov());
				editor.commit();
				
				// Listen mode already called onListening() above, so only reading mode triggers
				// onReading() here.
				if(title_str.equals("Listen")==false && title_str.equals("ReadAloud")==false) {
					AShared.getInstance().onReading();
				}
				
		        final File normalImage = new File( mContext.getFilesDir() + "normal_image.png" );
				((Activity) mContext).setProgressBarIndeterminateVisibility(true);

				// loadImageSync() blocks, so the header image is fetched on a separate thread.
				// Whichever image is used is stored to normalImage before the menu fragment is
				// refreshed.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The options affect only the fallback drawable decode, which halves its
						// width and height.
						options.inSampleSize = 2;

						// The first page image is requested, e.g.
						// Highlights_Content/Book/img/Book1.jpg for title "Book".
						Bitmap image = imageLoader.loadImageSync( String.format("http://content.storybooks.example/Highlights_Content/%s/img/%s%d.jpg", content.getTitle(), content.getTitle(), 1 ));
						
						if(image!=null) {
							ImageUtils.storeImage(image, normalImage);
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MenuFragment menuFragment = AShared.getInstance().getMenuFragment();
									menuFragment.updateView();
									menuFragment.setHeadView();

									((Activity) mContext).setProgressBarIndeterminateVisibility(false);
								}
							});
						} else {
							// If the image download fails, the drawable named menu_side_logo2 is
							// looked up by name and used instead.
							int resID = mContext.getResources().getIdentifier("menu_side_logo2", "drawable", mContext.getPackageName());
							Bitmap img = BitmapFactory.decodeResource( mContext.getResources(), resID, options);
							
							ImageUtils.storeImage(img, normalImage);
	
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MenuFragment menuFragment = AShared.getInstance().getMenuFragment();
									menuFragment.updateView();
									menuFragment.setHeadView();

									((Activity) mContext).setProgressBarIndeterminateVisibility(false);
								}
							});
						}
					}
				});

				thread.start();
			}
		}
	}

	/**
	 * Delegates to AShared.deserialize() after the content fields above are updated.
	 */
	private void saveContentList() {
		AShared.getInstance().deserialize();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
	 * stops a sibling such as "/x/Book2/a" from matching the base "/x/Book". An IOException from
	 * getCanonicalPath() reaches the extraction catch block and ends extraction with a non-null
	 * result.
	 */
	private static boolean isInsideDir(File file, File dir) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}
}
