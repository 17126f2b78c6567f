/*
 * Downloads a content item's audio file and its page images into a per-title folder on external
 * storage, behind a progress dialog the user can cancel. doInBackground fetches the URL given to
 * execute first, then one image per page, and pipes each response through an AES cipher stream
 * into a file. Progress goes to the dialog through onProgressUpdate. A null result means every
 * item was written; onPostExecute then marks the content as downloaded, saves its metadata and
 * refreshes the side menu. Any other result makes it retry up to three times. The cancel flag and
 * filePath are the state shared between the UI callbacks and the background loop.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Takes URL strings as parameters and publishes progress as string arrays. Returns null on
 * success, or a text on failure or cancel.
 */
public class ProgressDlgDownload extends AsyncTask<String, String, String> {
	private Content content;
	private CCAlertDownload mCCAlertDownload;
	private Context mContext;
	private CCAlertOne ccAlert;
	private View view;
	/**
	 * Set to true by the dialog's button on the UI thread and checked before each buffer is
	 * written. onPostExecute also reads it to skip the retry.
	 */
	private Boolean cancel = false;
	/**
	 * Holds the download folder chosen in doInBackground, so onPostExecute can measure the
	 * folder's size.
	 */
	private String filePath;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	String title = "";
	/**
	 * "Listen" and "ReadAloud" pick their own sync mode and post-download action; any other value
	 * is treated as reading.
	 */
	String title_str = "";

	public ProgressDlgDownload(Context context, View view, Content content,
			String string) {
		super();
		this.view = view;
		mContext = context;
		this.content = content;
		this.title_str = string;
	}

	@Override
	protected void onPreExecute() {

		mCCAlertDownload = new CCAlertDownload(mContext,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel = true;
					}
				});

		// With back-press dismissal off, the dialog's button, which sets cancel, is the only way
		// to stop the download.
		mCCAlertDownload.setCancelable(false);
		mCCAlertDownload.show();

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... f_url) {
		int count;

		// One extra slot for the caller's file before the images: an image count of "3" gives end
		// 4, so items 0 to 3 are fetched.
		int index = Integer.parseInt(content.getImgCount()) + 1;
		int end = index;
		int start = 0;

		int idx = f_url[0].lastIndexOf("/");

		// Takes the parent folder name of the first URL; for "a/b/Foo/Foo.mp3" the first cut
		// leaves "a/b/Foo" and the second leaves "Foo".
		title = f_url[0].substring(0, idx);

		int titleIdx = title.lastIndexOf("/");

		title = title.substring(titleIdx + 1, title.length());

		Log.i(AShared.getInstance().ApplicationKey, "Title : " + title);

		String saveFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Download/Highlights/" + title;

		filePath = saveFile;

		Log.i(AShared.getInstance().ApplicationKey, "Path : " + saveFile);

		for (String string : f_url) {
			Log.i(AShared.getInstance().ApplicationKey, "URL PATH : " + string);
		}

		String errMessage = null;

		int fileNum = 0;
		File path = new File(saveFile);
		if (!path.exists())
			path.mkdirs();

		Log.i(AShared.getInstance().ApplicationKey, "Length : " + end);

		for (int i = start; i < end; i++) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			boolean deleteFile = true;

			try {

				// Pages are numbered from 1 and named after the title, so i = 2 for "Foo" requests
				// "Foo/img/Foo2.jpg".
				String strUrl = String
						.format("http://content.bookstore.example/Highlights_Content/%s/img/%s%d.jpg",
								title, title, i);

				URL url;
				// Item 0 is the URL passed to execute, and only its spaces are escaped.
				if (i == 0)
					url = new URL(f_url[i].toString().replace(" ", "%20"));
				else
					url = new URL(strUrl.replace(" ", "%20"));

				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(7000);
				connection.setDoOutput(true);
				connection.connect();

				// Marks the folder for removal in finally; the body of this response is still read
				// and later items are still fetched.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

					deleteFile = false;

					Log.i(AShared.getInstance().ApplicationKey,
							String.format("%d ", i)
									+ "Server returned HTTP "
									+ connection.getResponseCode() + " "
									+ connection.getResponseMessage() + "URL : "
									+ url.toString());
				}

				// Yields -1 when the server sends no length, and then no progress is published for
				// this file.
				int fileLength = connection.getContentLength();

				String fileName;
				String dispName;
				if (i == 0) {
					// The cut starts at the last slash, so fileName keeps a leading "/" that
					// dispName drops.
					fileName = f_url[0].substring(idx, f_url[0].length());
					dispName = fileName.substring(1);
				} else {
					fileName = title + i;
					dispName = fileName;
				}

				File file;

				// Audio is saved without its ".mp3" extension, and images are saved as title plus
				// page number with no extension.
				if (fileName.contains(".mp3"))
					file = new File(path, fileName.replace(".mp3", ""));
				else
					file = new File(path, fileName);

				Log.i("fileName", fileName + ", " + dispName);

				input = connection.getInputStream();
				Log.i("file.toString", file.toString());
				output = new FileOutputStream(file.toString());

				byte data[] = new byte[4096];
				long total = 0;
				long prevTotal = 0;

				// 암호화
				String key = "MyDifficultPassw";

				// The body is encrypted as it is read, so the files on disk hold ciphertext, and
				// any reader of them must decrypt with this same key.
				SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);

				CipherInputStream cis = new CipherInputStream(input, cipher);

				int prevTime = (int) System.currentTimeMillis();
				int beginTime = (int) System.currentTimeMillis();
				String fileSizeStr = "0BYTE/S";

				while ((count = cis.read(data)) != -1) {

					// The early return still runs finally, which closes the streams again and
					// counts the file.
					if (cancel) {

						Log.i("Highligths", "Cancel");

						AShared.getInstance().DeleteDirectory(saveFile);

						cis.close();
						input.close();
						output.close();
						connection.disconnect();

						return "Download is cancelled.";

					}
					total += count;
					int curTime = (int) System.currentTimeMillis();
					// Speed is sampled only after more than 500 ms: the bytes since the last
					// sample are doubled as a per-second rate, so 300000 bytes show as 600000 per
					// second.
					if (prevTime + 500 < curTime) {
						prevTime = curTime;
						long diff = total - prevTotal;
						prevTotal = total;
						fileSizeStr = String
								.format("%s/S", StringUtils
										.generateFileSize(2 * diff));
					}

					if (fileLength > 0) {

						// Progress is in tenths of a percent: 2048 of 8192 bytes gives 250, which
						// fits a dialog maximum of 1000.
						publishProgress("progress", String.format("%d",
								(int) (1000 * total / fileLength)), dispName,
								String.format("%d/%d", i + 1, end),
								fileSizeStr);
					}
					output.write(data, 0, count);
				}
				output.flush();

				cis.close();

			} catch (Exception e) {
				e.printStackTrace();
				deleteFile = false;
				mCCAlertDownload.dismiss();

				AShared.getInstance().DeleteDirectory(saveFile);

				errMessage = String.format("%d", fileNum);
				connection.disconnect();

				break;

			} finally {

				// Runs on every path, including the cancel return and the break. fileNum counts
				// every item attempted, not only those written.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (connection != null)
					connection.disconnect();

				fileNum++;

				if (!deleteFile) {

					if (saveFile != null) {

						AShared.getInstance().DeleteDirectory(saveFile);
					}
				}
			}

		}

		// Runs only when no exception broke the loop; the sync mode follows title_str.
		if (errMessage == null) {

			if (title_str.equals("Listen")) {
				SyncAsyncTask syncAsyncTask = new SyncAsyncTask(mContext,
						"Down");
				syncAsyncTask.execute(content.getCode());
			} else if (title_str.equals("ReadAloud")) {
				SyncAsyncTask syncAsyncTask = new SyncAsyncTask(mContext,
						"ReadAloud");
				syncAsyncTask.execute(content.getCode());
			} else {
				SyncAsyncTask syncAsyncTask = new SyncAsyncTask(mContext,
						"Read");
				syncAsyncTask.execute(content.getCode());
			}

			// The folder path is stored for later sessions and also handed to AShared for the
			// current one.
			SharedPreferences pref = mContext.getSharedPreferences(
					"Highlights", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("filePath", saveFile);
			edit.commit();

			AShared.getInstance().setFileDir(saveFile);
		}

		// Evaluates to errMessage either way, so success returns null.
		return errMessage != null ? errMessage : null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// "progress" carries five fields: per-mille value, display name, "n/total" count and speed
		// text; "max" carries only a maximum.
		if (progress[0].equals("progress")) {
			mCCAlertDownload.setProgress(Integer.parseInt(progress[1]));
			mCCAlertDownload.setFilename(progress[2]);
			mCCAlertDownload.setFileCount(progress[3]);
			mCCAlertDownload.setDownloadSpeed(progress[4]);

		} else if (progress[0].equals("max")) {
			mCCAlertDownload.setMax(Integer.parseInt(progress[1]));
		}
	}

	@Override
	protected void onPostExecute(String unused) {

		mCCAlertDownload.dismiss();

		Log.i("unused", "test:" + unused + ":");

		// A cancelled task shows nothing; its folder was already deleted in doInBackground.
		if (unused != null) {

			if (cancel) {

			} else {

				// reCnt is shared across task instances, so values 1 to 3 schedule a retry one
				// second later and the fourth failure resets it and only shows the toast.
				AShared.getInstance().reCnt++;

				if (AShared.getInstance().reCnt < 4) {

					Toast.makeText(mContext, "网络不给力，请重新下载。", Toast.LENGTH_SHORT)
							.show();

					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						public void run() {

							// The retry rebuilds the audio URL from the content's title and mp3
							// fields rather than reusing the original argument.
							new ProgressDlgDownload(
									mContext, view, content, title_str)
									.execute("http://content.bookstore.example//Highlights_Content/"
											+ content.getTitle()
											+ "/"
											+ content.getMp3());

						}
					}, 1000);
				} else {
					AShared.getInstance().reCnt = 0;
					Toast.makeText(mContext, "网络不给力，请重新下载。", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		else if (unused == null) {
			// The row's icon and download metadata change only when the row still contains this
			// view.
			ImageView downImageView = (ImageView) view
					.findViewById(R.id.content_downloaded);

			if (downImageView != null) {
				downImageView.setImageResource(R.drawable.ic_down_on);

				SimpleDateFormat sdfNow;
				long now = System.currentTimeMillis();

				Date date = new Date(now);

				sdfNow = new SimpleDateFormat(mContext.getResources()
						.getString(R.string.soundfile_date));

				String bookMarkDate = sdfNow.format(date);
				content.setDownDate(bookMarkDate);
				content.setContentSize((int) AShared.getInstance()
						.folderMemoryCheck(filePath));
				content.setDownloaded(true);
				content.setRegDate(bookMarkDate);

				AShared.getInstance().reCnt = 0;

				saveContentList();

				if (title_str.equals("Listen"))
					AShared.getInstance().onListening();
			}

			String test = content.getTitle();

			// This path is where page 1 is saved when the content title matches the folder name
			// taken from the URL.
			String folderpath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Download/Highlights/"
					+ test
					+ "/"
					+ test + "1";
			File folderTestdir = new File(folderpath);

			if (folderTestdir.exists()) {

				Log.i("dir", folderTestdir.toString());

				SharedPreferences pref = mContext.getSharedPreferences(
						AShared.getInstance().ApplicationKey,
						Context.MODE_PRIVATE);

				String test2 = pref.getString("bookcode", "");
				SharedPreferences.Editor edit = pref.edit();

				// "bookcode" is a comma-separated list of codes; each code has its own record
				// whose fields are joined with ",/" and whose thumbnail host prefix is stripped.
				if (test2.equals("")) {
					edit.putString("bookcode", "" + content.getCode());
					edit.putString("" + content.getCode(), content.getTitle()
							+ ",/" + content.getLevel() + ",/"
							+ content.getGrl() + ",/" + content.getGenre()
							+ ",/" + content.getStarGrade() + ",/"
							+ content.getSubject() + ","
							+ "/"
							+ (content.getThumbnail())
									.replace("http://content.library.example",
											"") + ",/" + "," + "/"
							+ content.getMp3() + ",/" + content.getMov() + ","
							+ "/" + content.getLexile() + "," + "/"
							+ content.getRegDate() + ",/"
							+ content.getImgCount() + "," + "/"
							+ content.getCoreEum());
				} else {
					edit.putString("bookcode", test2 + "," + content.getCode());
					edit.putString("" + content.getCode(), content.getTitle()
							+ ",/" + content.getLevel() + ",/"
							+ content.getGrl() + ",/" + content.getGenre()
							+ ",/" + content.getStarGrade() + ",/"
							+ content.getSubject() + ","
							+ "/"
							+ (content.getThumbnail())
									.replace("http://content.library.example",
											"") + ",/" + "," + "/"
							+ content.getMp3() + ",/" + content.getMov() + ","
							+ "/" + content.getLexile() + "," + "/"
							+ content.getRegDate() + ",/"
							+ content.getImgCount() + "," + "/"
							+ content.getCoreEum());
				}
				// These plain keys hold only the most recently downloaded item and are overwritten
				// each time.
				edit.putInt("code", content.getCode());
				edit.putString("regdata", content.getRegDate());
				edit.putString("thumbnail", content.getThumbnail());
				edit.putString("title", content.getTitle());
				edit.putString("subject", content.getSubject());
				edit.putString("genre", content.getGenre());
				edit.putString("lexile", content.getLexile());
				edit.putString("mp3", content.getMp3());
				edit.putString("mov", content.getMov());
				edit.commit();

				// The reading action runs only when title_str is neither "Listen" nor "ReadAloud".
				if (title_str.equals("Listen") || title_str.equals("ReadAloud")) {
				} else {
					AShared.getInstance().onReading();
				}

				final File normalImage = new File(mContext.getFilesDir()
						+ "normal_image.png");

				((Activity) mContext)
						.setProgressBarIndeterminateVisibility(true);

				// Image loading runs off the UI thread, and the menu is refreshed back on the UI
				// thread once the file is stored.
				new Thread(new Runnable() {
					public void run() {

						BitmapFactory.Options options = new BitmapFactory.Options();
						// The half-size sampling applies only to the fallback drawable; the loaded
						// page image is stored as returned.
						options.inSampleSize = 2;

						String strUrl = String
								.format("http://content.bookstore.example/Highlights_Content/%s/img/%s%d.jpg",
										content.getTitle(),
										content.getTitle(), 1);

						// Page 1 becomes the menu header image; if it fails to load, the drawable
						// found by name is stored instead.
						Bitmap b = imageLoader.loadImageSync(strUrl);

						if (b != null) {

							ImageUtils.storeImage(b, normalImage);

							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									MenuFragment menu = AShared.getInstance()
											.getMenuFragment();
									menu.updateView();
									menu.setHeadView();
									((Activity) mContext)
											.setProgressBarIndeterminateVisibility(false);
								}
							});
						} else {

							int identifier = mContext
									.getResources()
									.getIdentifier(
											"menu_side_logo2",
											"drawable",
											mContext.getPackageName());

							Bitmap bitmap = BitmapFactory
									.decodeResource(
											mContext.getResources(),
											identifier,
											options);

							ImageUtils.storeImage(bitmap, normalImage);

							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									MenuFragment menu = AShared.getInstance()
											.getMenuFragment();
									menu.updateView();
									menu.setHeadView();
									((Activity) mContext)
											.setProgressBarIndeterminateVisibility(false);
								}
							});

						}
					}
				}).start();

			}
		}

	}

	/**
	 * Delegates to AShared.deserialize after the content's fields are updated.
	 */
	private void saveContentList() {

		AShared.getInstance().deserialize();

	}
}
