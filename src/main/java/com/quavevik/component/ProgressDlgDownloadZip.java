/*
 * Downloads one content package as a zip, unpacks it into a folder on external storage, turns each
 * extracted .jpg or .mp3 into a cipher-processed copy without the extension, and records the
 * download. onPreExecute shows a progress dialog whose cancel button sets a flag that the
 * background loop polls. doInBackground streams the zip, publishes progress, extracts it, then
 * starts a SyncAsyncTask and stores the folder path. It returns null on success and a message
 * otherwise. onPostExecute branches on that result: it either shows a toast or marks the Content
 * downloaded, writes its record to preferences and refreshes the menu header image on a worker
 * thread.
 */
package com.quavevik.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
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

public class ProgressDlgDownloadZip extends AsyncTask<String, String, String> {

	private Context mContext;
	private CCAlertOne ccAlert;
	private CCAlertDownload mCCAlertDownload;
	private Content content;
	/**
	 * Written by the dialog's click listener on the UI thread and read once per buffer in the
	 * download loop, so a cancel takes effect at the next read.
	 */
	private Boolean cancel = false;
	/**
	 * Set in doInBackground and reused by onPostExecute for the folder size, so it is only valid
	 * after the background step has run.
	 */
	private String filePath;
	private View view;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Folder and zip name taken from the first URL, not from content.getTitle().
	 */
	String title = "";
	String title_str = "";

	/**
	 * title_str picks the follow-up action: "Listen", "ReadAloud", or anything else, which is
	 * treated as reading.
	 */
	public ProgressDlgDownloadZip(Context context, View view, Content mContent,
			String title_str) {
		this.view = view;
		mContext = context;
		content = mContent;
		this.title_str = title_str;
	}

	@Override
	protected void onPreExecute() {

		// This is a dialog that will cancel the action if the user decides to
		// do so
		mCCAlertDownload = new CCAlertDownload(mContext,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel = true;
					}
				});

		// The dialog cannot be dismissed with back, so the cancel button is the only way to stop
		// the task.
		mCCAlertDownload.setCancelable(false);
		mCCAlertDownload.show();
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(String... aurl) {

		int bufferSize = Integer.parseInt(content.getImgCount());
		
		bufferSize+=1;
		int count;
		int fileCount = 0;
		String err = null;
		// The title is the second-to-last path segment of aurl[0]. For example, "a/b/c" gives
		// target1 "a/b" and title "b". A URL without a '/' makes substring(0, -1) throw.
		int indexQ = aurl[0].lastIndexOf("/");
		String target1 = aurl[0].substring(0, indexQ);
		int indexQ01 = target1.lastIndexOf("/");
		title = target1.substring(indexQ01 + 1, target1.length());
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Download/Highlights/" + title;

		for (String url : aurl) {
			Log.i(AShared.getInstance().ApplicationKey, "URL PATH : " + url);
		}

		// The content folder must exist before the zip is written into it.
		File node = new File(filePath);
		if (!node.exists()) {

			node.mkdirs();

		}

		// Runs a single pass, so the "1/1" file count and the fileCount error value of "0" are
		// fixed.
		for (int i = 0; i < 1; i++) {

			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			boolean downloadSuccess = true;
			try {
				String zipUrl = String.format(
						"http://content.books.example/Highlights_Content/%s/%s.zip",
						title, title);
				// Spaces in the title are percent-encoded because they are not valid in a URL
				// path.
				URL url = new URL(zipUrl.replace(" ", "%20"));
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(5000);
				connection.setDoOutput(true);
				connection.connect();

				// A non-200 status only logs and clears downloadSuccess. The finally block then
				// deletes the content folder.
				if (connection.getResponseCode() != 200) {
					downloadSuccess = false;
					Log.i(AShared.getInstance().ApplicationKey,
							String.format("%d ", i) + "Server returned HTTP "
									+ connection.getResponseCode() + " "
									+ connection.getResponseMessage()
									+ "URL : " + url.toString());
				}

				int fileLength = connection.getContentLength();
				String fileName = "original_img.zip";
				File file = new File(node, fileName);
				input = connection.getInputStream();
				output = new FileOutputStream(file.toString());

				byte[] data = new byte[4096];
				long total = 0;
				long prevTotal = 0;
				// The timestamps are truncated to int, and only their differences are used.
				int prevTime = (int) System.currentTimeMillis();
				// record the start time
				int startTime = (int) System.currentTimeMillis();
				String downspeed = "0BYTE/S";
				while ((count = input.read(data)) != -1) {
					// On cancel the partial folder is deleted and a non-null message is returned,
					// so onPostExecute takes the failure path.
					if (cancel) {
						Log.i("Highligths", "Cancel");
						AShared.getInstance().DeleteDirectory(filePath);
						input.close();
						output.close();
						connection.disconnect();
						return "Download is cancelled.";
					}
					total += count;

					// set the download speed, measured every 500 ms
					int currTime = (int) System.currentTimeMillis();
					// Samples at most every 500 ms. The bytes read since the last sample are
					// doubled to give a per-second rate; for example, 100000 bytes gives 200000
					// passed to generateFileSize. Before the first sample the text stays
					// "0BYTE/S".
					if (prevTime + 500 < currTime) {
						prevTime = currTime;
						long deltaByte = total - prevTotal;
						prevTotal = total;
						downspeed = String.format("%s/S",
								StringUtils.generateFileSize(2 * deltaByte));
					}

					// Progress is only sent when the server gave a length. It is per mille of that
					// length, so 2048 of 8192 bytes publishes "250".
					if (fileLength > 0) {
						fileName.substring(1);
						String strName;
						if (fileName.contains(".mp3")) {
							strName = fileName.substring(1);
						} else {
							strName = fileName;
						}
						publishProgress("progress",
								String.format("%d", (int) (1000 * total / fileLength)),
								strName,
								String.format("%d/%d", i + 1, 1),
								downspeed);
					}
					output.write(data, 0, count);
				}
				output.flush();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				downloadSuccess = false;
				mCCAlertDownload.dismiss();
				AShared.getInstance().DeleteDirectory(filePath);
				err = String.format("%d", fileCount);
				connection.disconnect();
				break;
			} finally {
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}
				// fileCount is advanced even on failure, but the catch has already copied its
				// value into err before this runs.
				fileCount++;
				if (!downloadSuccess && filePath != null) {
					AShared.getInstance().DeleteDirectory(filePath);
				}
			}
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// Shared by the entry copy loop and the cipher copy loop, which run one after the other.
		byte[] buffer = new byte[4096];
		String zipPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Download/Highlights/"
				+ title
				+ "/original_img.zip";
		try {
			Log.i("zipPath", zipPath);
			File f = new File(zipPath);
			if (f.isDirectory()) {
				f.mkdirs();
			}
			FileInputStream fin = new FileInputStream(zipPath);
			ZipInputStream zin = new ZipInputStream(
					new BufferedInputStream(fin, 4000));

			try {
				// The canonical form is needed so it can be compared with each entry's canonical
				// path below.
				String targetDir = new File(filePath).getCanonicalPath();
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String path01 = Environment
							.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/Download/Highlights/"
							+ title
							+ "/"
							+ ze.getName();
					Log.i("path01", path01);
					File unzipFile = new File(path01);
					// skip entries that would end up outside the content folder
					if (!unzipFile.getCanonicalPath().startsWith(
							targetDir + File.separator)) {
						continue;
					}
					if (ze.isDirectory()) {
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						// getParentFile(): get the parent abstract
						// path
						File parentDir = unzipFile.getParentFile();
						// Parent folders are created because a file entry can come before, or
						// without, its directory entry.
						if (parentDir != null
								&& !parentDir.isDirectory()) {
							parentDir.mkdirs();
						}

						FileOutputStream out = new FileOutputStream(
								unzipFile, false);
						BufferedOutputStream fout = new BufferedOutputStream(
								out, 4096);
						try {
							int size;
							while ((size = zin.read(buffer, 0,
									4096)) != -1) {
								fout.write(buffer, 0, size);
							}
							// Errors while copying an entry are swallowed, but the finally block
							// still closes the output file.
							zin.closeEntry();

						} catch (Exception e) {
						} finally {
							fout.flush();
							fout.close();
						}
						
						// Each extracted file is read back through an AES cipher in encrypt mode.
						// The result is written beside it, under the same path with ".jpg" removed
						// or, for any other name, with ".mp3" removed.
						FileInputStream fin01 = new FileInputStream(unzipFile);
						 SecretKeySpec sks = new SecretKeySpec(("REPLACE_WITH_KEY").getBytes(), "AES");
						 Cipher encrypt = Cipher.getInstance("AES");

						        encrypt.init(Cipher.ENCRYPT_MODE, sks);
						 CipherInputStream cis = new  CipherInputStream(fin01,encrypt);
						 FileOutputStream newfos = null;
						 
						 if(unzipFile.toString().contains(".jpg")){
						  newfos = new FileOutputStream(unzipFile.toString().replace(".jpg", ""));
						 }
						 else
						 {
							newfos = new FileOutputStream(unzipFile.toString().replace(".mp3", ""));
						 }
						 int readcount = 0;
						    while((readcount = cis.read(buffer, 0, 4096))!=-1){
						     newfos.write(buffer, 0, readcount);
						    }
						    newfos.close();
						    fin01.close();
				
					}

					// The zip file is deleted after the first entry, but the already-open
					// ZipInputStream keeps reading it. The plain .jpg and .mp3 sources are removed
					// once their processed copies exist.
					if (unzipFile != null) {
						Log.i("unzip", unzipFile.toString());
						// delete zip file
						if (f != null) {
							f.delete();
						}
						// delete the extracted source files
						if(unzipFile.toString().contains(".jpg"))
						{
							unzipFile.delete();
						}
						else if(unzipFile.toString().contains(".mp3"))
						{
							unzipFile.delete();
						}
						
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				err = e.toString();
			} finally {
				zin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			err = e.toString();
		}
		
		// Only a fully successful download and extraction starts the sync task and stores the
		// folder path.
		if (err == null) {

			// The sync mode is "Down" for Listen, "ReadAloud" for ReadAloud, and "Read" for
			// everything else, always keyed by the content code.
			if (title_str.equals("Listen")) {
				SyncAsyncTask asyncTask = new SyncAsyncTask(
						mContext, "Down");
				asyncTask.execute(content.getCode());
			} else if (title_str.equals("ReadAloud")) {
				SyncAsyncTask asyncTask = new SyncAsyncTask(
						mContext, "ReadAloud");
				asyncTask.execute(content.getCode());
			} else {
				SyncAsyncTask asyncTask = new SyncAsyncTask(
						mContext, "Read");
				asyncTask.execute(content.getCode());
			}

			// The folder path is persisted under "filePath" in the "Highlights" preferences and
			// also handed to AShared.
			SharedPreferences spDownloadPath = mContext
					.getSharedPreferences("Highlights",
							Activity.MODE_PRIVATE);
			SharedPreferences.Editor ed = spDownloadPath.edit();
			ed.putString("filePath", filePath);
			ed.commit();

			AShared.getInstance().setFileDir(filePath);

		}

		return err == null ? null : err;

	}

	/**
	 * progress[0] selects the layout: "progress" carries percent-mille, file name, count and
	 * speed, while "max" carries only a maximum. Only "progress" is published in this class.
	 */
	@Override
	protected void onProgressUpdate(String... progress) {

		if (progress[0].equals("progress")) {
			mCCAlertDownload.setProgress(Integer.parseInt(progress[1]));
			mCCAlertDownload.setFilename(progress[2]);
			mCCAlertDownload.setFileCount(progress[3]);
			mCCAlertDownload.setDownloadSpeed(progress[4]);
		} else if (progress[0].equals("max")) {
			mCCAlertDownload.setMax(Integer.parseInt(progress[1]));
		}
	}

	/**
	 * A non-null result means cancel or failure, and a short toast is shown. A null result runs
	 * the success bookkeeping.
	 */
	@Override
	protected void onPostExecute(String unused) {

		mCCAlertDownload.dismiss();
		Log.i("unused", 
				"test:" + unused + ":");
		if (unused != null) {

			Toast.makeText(mContext, "网络不给力，请重新下载。", Toast.LENGTH_SHORT).show();

		} else if (unused == null) {

			// Content fields are updated only when the passed view contains the downloaded
			// indicator.
			ImageView imgDownLoaded = (ImageView) view
					.findViewById(R.id.content_downloaded);

			if (imgDownLoaded != null) {
				imgDownLoaded.setImageResource(R.drawable.ic_down_on);

				long now = System.currentTimeMillis();
				Date date = new Date(now);
				SimpleDateFormat CurDateFormat = new SimpleDateFormat(
						mContext.getResources().getString(R.string.soundfile_date));
				String bookMarkDate = CurDateFormat.format(date);
				content.setDownDate(bookMarkDate);
				// The size is whatever folderMemoryCheck reports for the folder, narrowed to int.
				content.setContentSize((int) AShared.getInstance()
						.folderMemoryCheck(filePath));
				content.setDownloaded(true);
				content.setRegDate(bookMarkDate);
				Log.i("dd", content.getDownloaded() + "");

				saveContentList();

				if (title_str.equals("Listen")) {
					AShared.getInstance().onListening();
				}
			}
			// This check uses content.getTitle(), which may differ from the URL-derived title used
			// for filePath.
			String filename = content.getTitle();
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Download/Highlights/" + filename;
			File directory = null;
			directory = new File(path);
			if (directory.exists()) {
				Log.i("dir", directory.toString());

				SharedPreferences pref = mContext.getSharedPreferences(
						AShared.getInstance().ApplicationKey,
						Context.MODE_PRIVATE);

				// "bookcode" is a comma-separated list of codes. The code is appended without
				// checking whether it is already there. Each code key holds the content fields
				// joined by ",/", with the host prefix stripped from the thumbnail and an empty
				// field in the eighth slot.
				String bookcode = pref.getString("bookcode", "");

				SharedPreferences.Editor editor = pref.edit();

				if (bookcode.equals("")) {
					editor.putString("bookcode", content.getCode() + "");
					editor.putString(content.getCode() + "", content.getTitle()
							+ ",/" + content.getLevel() + ",/" + content.getGrl()
							+ ",/" + content.getGenre() + ",/"
							+ content.getStarGrade() + ",/"
							+ content.getSubject() + ",/"
							+ content.getThumbnail().replace("http://content.books.example", "")
							+ ",/" + "" + ",/" + content.getMp3() + ",/"
							+ content.getMov() + ",/" + content.getLexile()
							+ ",/" + content.getRegDate() + ",/"
							+ content.getImgCount());
				} else {
					editor.putString("bookcode", bookcode + ","
							+ content.getCode());
					editor.putString(content.getCode() + "", content.getTitle()
							+ ",/" + content.getLevel() + ",/" + content.getGrl()
							+ ",/" + content.getGenre() + ",/"
							+ content.getStarGrade() + ",/"
							+ content.getSubject() + ",/"
							+ content.getThumbnail().replace("http://content.books.example", "")
							+ ",/" + "" + ",/" + content.getMp3() + ",/"
							+ content.getMov() + ",/" + content.getLexile()
							+ ",/" + content.getRegDate() + ",/"
							+ content.getImgCount());

				}
				// These single keys describe only the most recent download and are overwritten
				// each time.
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

				if (!title_str.equals("Listen")
						&& !title_str.equals("ReadAloud")) {
					AShared.getInstance().onReading();
				}

				final File normalImage = new File(mContext.getFilesDir()
						+ "normal_image.png");
				((Activity) mContext).setProgressBarIndeterminateVisibility(true);
				// Image loading runs off the UI thread. The progress spinner is turned off and the
				// menu refreshed on the UI thread in either branch.
				new Thread(new Runnable() {

					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						Bitmap bm = null;
						int id = 1;
						// Loads image 1 of the content's img folder as the header image.
						bm = imageLoader
								.loadImageSync(String.format(
										"http://content.books.example/Highlights_Content/%s/img/%s%d.jpg",
										content.getTitle(),
										(content.getTitle()), id));
						if (bm != null) {

							ImageUtils.storeImage(bm, normalImage);

							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									MenuFragment menuFragment = AShared
											.getInstance().getMenuFragment();
									menuFragment.updateView();
									menuFragment.setHeadView();
									((Activity) mContext)
											.setProgressBarIndeterminateVisibility(false);
								}
							});

						} else {
							// If that load fails, the bundled menu_side_logo2 drawable, decoded at
							// half size, is stored in its place.
							int resID = mContext.getResources()
									.getIdentifier("menu_side_logo2",
											"drawable",
											mContext.getPackageName());
							Bitmap bitmap = BitmapFactory.decodeResource(
									mContext.getResources(), resID, options);
							ImageUtils.storeImage(bitmap, normalImage);

							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									MenuFragment menuFragment = AShared
											.getInstance().getMenuFragment();
									menuFragment.updateView();
									menuFragment.setHeadView();
									((Activity) mContext).setProgressBarIndeterminateVisibility(false);
								}
							});
						}
					}
				}).start();
			}
		}
	}

	/**
	 * This only calls AShared.deserialize(), despite the name.
	 */
	private void saveContentList() {
		
		AShared.getInstance().deserialize();
		
	}

}
