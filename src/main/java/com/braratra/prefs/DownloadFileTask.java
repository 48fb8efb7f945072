/*
 * Downloads one file from an http or https URL on a background thread and saves it in the app's
 * private files under the package name plus .apk. A horizontal progress dialog shows meanwhile.
 * onPreExecute builds the dialog on the UI thread, doInBackground streams the bytes and returns a
 * status word, and onPostExecute closes the dialog and then either starts the package installer on
 * the file or shows a toast. All three steps use the progressDialog field, so onPreExecute must
 * run first, which AsyncTask.execute ensures.
 */
package com.braratra.prefs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.braratra.visica.VisicaLog;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Download file
 * 
 */
public class DownloadFileTask extends AsyncTask<String, String, String> {
	private ProgressDialog progressDialog;
	private Context context;
	private String apkFileName = null;
	
	/**
     * Constructor
     * 
     * @param context the context
     */
	public DownloadFileTask(Context context) {
		this.context = context;
		// doInBackground writes this name and onPostExecute looks it up, so both steps touch the
		// same file.
		apkFileName = this.context.getPackageName() + ".apk";
	}

	/**
	 * Before starting background thread Show Progress Bar Dialog
	 * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("앱 다운로드");
		progressDialog.setMessage("다운로드 중입니다. \n잠시 기다려주세요.");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Downloading file in background thread
	 * */
	@Override
	protected String doInBackground(String... params) {
		int count;
		// The status word is success, notfound, network or error. onPostExecute handles the first
		// two separately and treats the rest alike.
		String r = "";
		try {
			progressDialog.setMax(100);
			Thread.sleep(100);
			String urlString = params[0].toString();
			VisicaLog.debug("DownloadFileAsync", "urlString:"+urlString);
			URL url = new URL(urlString);
			HttpURLConnection conn = null;
			if (urlString != null) {
				if(urlString.startsWith("http:")) {
					VisicaLog.debug("DownloadFileAsync", "http download");
					conn = (HttpURLConnection) url.openConnection();
				} else if(urlString.startsWith("https:")){
					VisicaLog.debug("DownloadFileAsync", "https download");
					HttpsURLConnection httpsconn = (HttpsURLConnection) url.openConnection();
					conn = httpsconn;
					// Only https connections get this verifier, which defers to the platform
					// default host name check.
					httpsconn.setHostnameVerifier(new DownloadHostnameVerifier(this));
				}
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(5000);
				// connecting url
				conn.connect();
				// getting file length
				int lenghtOfFile = conn.getContentLength();
				// getContentLength returns -1 when the server sends no length, and the check
				// inside the loop then skips the progress updates.
				VisicaLog.debug("DownloadFileAsync", "Lenght of file: " + lenghtOfFile);

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(conn.getInputStream());
				// Output stream to write file, readable by the package installer
				FileOutputStream out = context.openFileOutput(apkFileName,
						Context.MODE_WORLD_READABLE);

				byte data[] = new byte[1024];

				long total = 0;
				// Example: for a 2048-byte file, after two reads of 1024 bytes total is 2048 and
				// the published percentage is 2048*100/2048 = 100. The multiply is done on the
				// long total before the cast, so large files do not overflow an int.
				while ((count = input.read(data)) != -1) {
					total += count;
					// getting percentage completed
					VisicaLog.debug("DownloadFileAsync", "downloading, count:"+count+
							", total:"+total+", percentage:"+(int) ((total * 100) / lenghtOfFile));
					// publishing the progress, when the server gave the length....
					// After this onProgressUpdate will be called
					if (lenghtOfFile > 0) {
						publishProgress("progress", "" + (int) ((total * 100) / lenghtOfFile));
					}
					// writing data to file
					out.write(data, 0, count);
				}
				// flushing output
				out.flush();
				// closing streams
				out.close();
				input.close();
				r = "success";
			} else {
				r = "error";
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught before IOException because it is a subclass.
			// HttpURLConnection raises it for a missing file on the server, such as a 404
			// response.
			VisicaLog.errorWithException("DownloadFileAsync", e.getMessage(), e);
			r = "notfound";
		} catch (SocketException e) {
			VisicaLog.errorWithException("DownloadFileAsync", e.getMessage(), e);
			r = "network";
		} catch (IOException e) {
			VisicaLog.errorWithException("DownloadFileAsync", e.getMessage(), e);
			r = "network";
		} catch (InterruptedException e) {
			VisicaLog.errorWithException("DownloadFileAsync", e.getMessage(), e);
			r = "network";
		}
		return r;
	}

	/**
	 * Updating progress bar
	 * */
	protected void onProgressUpdate(String... progress) {
		// setting progress percentage
		if (progress[0].equals("progress")) {
			// doInBackground only publishes the progress tag, but this method also accepts a max
			// tag.
			progressDialog.setProgress(Integer.parseInt(progress[1]));
		} else if (progress[0].equals("max")) {
			progressDialog.setMax(Integer.parseInt(progress[1]));
		}
	}

	/**
	 * After completing background task Dismiss the progress dialog
	 * **/
	@Override
	protected void onPostExecute(String r) {
		// dismiss the dialog after the file was downloaded
		progressDialog.dismiss();
		if ("success".equals(r)) {
			Uri fileUri = Uri.fromFile(context.getFileStreamPath(apkFileName));
			Intent intentInstaller = new Intent(Intent.ACTION_VIEW);
			intentInstaller.setDataAndType(fileUri, "application/vnd.android.package-archive");
			// The new-task flag lets startActivity work when the context is not an Activity.
			intentInstaller.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentInstaller);
		} else if("notfound".equals(r)) {
			Toast.makeText(context, "[버전안내] 업데이트 화일이 존재하지 않습니다.",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "[버전안내] 네트워크 오류로 다운로드를 실패하였습니다."
						+ r, Toast.LENGTH_SHORT).show();
		}
	}
}
