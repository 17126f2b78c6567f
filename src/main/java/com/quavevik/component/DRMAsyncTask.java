/*
 * Decrypts a tree of content files on a background thread and tells a listener on the UI thread
 * when the whole walk finished without an exception. doInBackground resets AShared.mp3Exist.
 * copyDirectory then walks the source directory recursively, mirrors its sub-directories and
 * writes an AES-decrypted copy of each qualifying file into the target tree. Only a "TRUE" result
 * calls OnDRMListener.onDRMComplete; any IO or cipher setup failure returns "FALSE" and the
 * listener is not called.
 */
package com.quavevik.component;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DRMAsyncTask extends AsyncTask<File, String, String> {

	private ProgressDialog pDialog;
	private int drmPercent = 100;
	private OnDRMListener onDRMListener;

	public DRMAsyncTask(OnDRMListener onDRMListener) {
		this.onDRMListener = onDRMListener;
	}
	
	
	// Recursively copies the source tree, decrypting each file into the target location
	public void copyDirectory(File sourceLocation , File targetLocation) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		Log.i("filepath", sourceLocation.toString() + ", " + targetLocation);

		// Directories are mirrored and recursed into, while plain files take the decryption
		// branch.
		if (sourceLocation.isDirectory()) {

			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}
			String[] children = sourceLocation.list();

			// Children are visited from last to first in the order File.list returns them.
			for (int i = children.length-1; i>=0; i--) {
				File src = new File(sourceLocation, children[i]);
				File dst = new File(targetLocation, children[i]);
				String extention ="";
				// An extension is only extracted when the name contains one of four known
				// suffixes; every other name keeps an empty extension and is still copied. For
				// example, "track.mp3" yields ".mp3" and "notes.txt" yields "".
				if(children[i].contains(".mp3") || children[i].contains(".jpg") || children[i].contains(".zip") || children[i].contains(".wav") )
					extention = children[i].substring(children[i].lastIndexOf("."), children[i].length());
				Log.i("extension", extention);
				// mp3Exist is set as soon as an mp3 entry is met, before that file is copied, and
				// later entries never reset it.
				if(extention.equals(".mp3"))
				{
					AShared.getInstance().mp3Exist = ".mp3";
					copyDirectory(src, dst);
				} else {
					if(extention.equals(".jpg"))
					{
						copyDirectory(src, dst);
					} else {
						// Entries with a .wav or .zip extension are skipped entirely and never
						// appear in the target tree.
						if( !extention.equals(".wav") && !extention.equals(".zip") ) {
							copyDirectory(src, dst);
						}
					}
				}
				Log.i("extention", extention);
			}
		} else {
			Log.i("filepath01", sourceLocation + ", " + targetLocation);
			// A file is decrypted only if its target does not exist yet. A missing target has
			// length 0, so the length test then only requires a non-empty source, and existing
			// outputs are never overwritten.
			if( sourceLocation.exists() && !targetLocation.exists() && sourceLocation.length() > targetLocation.length() ) {
				File directory = targetLocation.getParentFile();
				 if (directory != null && !directory.exists() && !directory.mkdirs()) {
				        throw new IOException("Cannot create dir " + directory.getAbsolutePath());
				    }
			    int s = targetLocation.getAbsolutePath().lastIndexOf("/");
				String fileName = targetLocation.getAbsolutePath().substring(s+1, targetLocation.getAbsolutePath().length());
				String extention=fileName.substring(fileName.lastIndexOf(".")+1,fileName.length());
				int totalSize=(int)sourceLocation.length();
				FileInputStream inputStream = new FileInputStream(sourceLocation);
				FileOutputStream outputStream = new FileOutputStream(targetLocation);
				
				    // The key is built from a fixed string's bytes, and Cipher.getInstance("AES")
				    // uses the provider's default mode and padding, so input files must have been
				    // encrypted with the same key and settings.
				    SecretKeySpec sks = new SecretKeySpec("MyDifficultPassw".getBytes(), "AES");
					Cipher decrypt = Cipher.getInstance("AES");
					decrypt.init(Cipher.DECRYPT_MODE, sks);

					CipherInputStream cis = new CipherInputStream(inputStream, decrypt);
					
						byte[] data = new byte[4096];
						int total = 0;
						int len = 0;
						
						// Reads up to 4096 bytes at a time through the cipher stream and writes
						// each chunk until the stream reports its end with -1.
						while ( true ) {
							len = cis.read(data);
							if ( len == -1 )
								break;
							
							total+=len;
							
							outputStream.write(data, 0, len);
						}
						// Flushing before close makes sure the last decrypted bytes reach the
						// file.
						outputStream.flush();
						outputStream.close();
						cis.close();
						inputStream.close();
			}
		}
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// params[0]: source, params[1]: target
	@Override
	protected String doInBackground(File... params) {
		
		try {
			// set to ".mp3" once the folder holds an mp3 file, whatever comes after it
			AShared.getInstance().mp3Exist = "";
			copyDirectory(params[0], params[1]);
			// Reached only when every entry in the tree was processed without an exception.
			return "TRUE";
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return "FALSE";
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		// A failure was only logged in doInBackground, and the listener is not told about it.
		if ( result.equals("TRUE") )
			onDRMListener.onDRMComplete();
		super.onPostExecute(result);
	}
	
	public interface OnDRMListener {
		public void onDRMComplete();
	}
}
