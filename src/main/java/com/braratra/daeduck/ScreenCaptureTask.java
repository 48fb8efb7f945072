/*
 * Takes a screenshot of the main activity's web view for the feedback form. A spinner dialog goes
 * up before the work starts; the background thread waits two seconds, then has the UI thread draw
 * the web view into an ARGB_8888 bitmap and blocks until that is done. Back on the UI thread the
 * bitmap is written to capture.jpeg in the app's external pictures directory, read back and
 * Base64-encoded for the debug log, and the spinner is replaced by the feedback dialog built from
 * the bitmap.
 */
package com.braratra.daeduck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.braratra.visica.VisicaLog;

class ScreenCaptureTask extends AsyncTask<Void, Void, Bitmap> {
    final MainActivity activity;

	private ProgressDialog progressDialog;
	private Context context;
	
	public ScreenCaptureTask(MainActivity mainActivity, Context context)
	{
		activity = mainActivity;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = new ProgressDialog(context);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage("잠시 기다려주세요.");
	    // The spinner cannot be cancelled by the user; only saveAndShowCapture dismisses it.
	    progressDialog.setCancelable(false);
	    progressDialog.show();
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			Thread.sleep(2000);
			// the web view is drawn on the UI thread, while this thread waits for the capture
			FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {
				@Override
				public Bitmap call() {
				  	Bitmap bitmap = Bitmap.createBitmap(activity.webView.getWidth(), activity.webView.getHeight(), Bitmap.Config.ARGB_8888);
				  	Canvas canvas = new Canvas(bitmap);
				  	activity.webView.draw(canvas);
				  	return bitmap;
				}
			});
			// runOnUiThread runs the task at once when already on the UI thread and queues it
			// otherwise; get() then blocks this background thread until the bitmap is drawn or the
			// callable throws.
			activity.runOnUiThread(capture);
			return capture.get();
		} catch (InterruptedException error) {
		} catch (Exception e) {
			// no capture, e.g. for a web view of zero size: the feedback goes without a screen
			VisicaLog.errorWithException(MainActivity.TAG, e.getMessage(), e);
		}
		// A null result still leads to the feedback dialog, only without a screenshot.
		return null;
	}
	  
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		saveAndShowCapture(bitmap);
	}
	
	protected void saveAndShowCapture(Bitmap bitmap)
	{
		try {
		  	// The stream is opened, and the file truncated, even for a null bitmap, so a failed
		  	// capture leaves an empty capture.jpeg.
		  	FileOutputStream fos= new FileOutputStream(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+ "/capture.jpeg");
		
		  	if (bitmap != null) {
		  		// Quality 100 is the highest JPEG setting, giving the largest file.
		  		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		  	}
		  	fos.flush();
		  	fos.close();
		} catch(FileNotFoundException e) {
			VisicaLog.errorWithException(MainActivity.TAG, e.getMessage(), e);
		} catch (IOException e) {
			VisicaLog.errorWithException(MainActivity.TAG, e.getMessage(), e);
		}
		
		try {
			InputStream inputStream = new FileInputStream(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()+ "/capture.jpeg");
			byte[] buffer = new byte[8192];
		    int bytesRead;
		    ByteArrayOutputStream output = new ByteArrayOutputStream();
		    while ((bytesRead = inputStream.read(buffer)) != -1) {
		    	output.write(buffer, 0, bytesRead);
		    }
		    inputStream.close();

		    // The encoded text is only logged; the feedback dialog receives the bitmap itself.
		    String encodeString = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
			VisicaLog.debug(MainActivity.TAG, "encodeString:" + encodeString);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// File errors in both steps above are caught and logged, so they do not keep the spinner
		// up or stop the feedback dialog from showing.
		progressDialog.dismiss();
		AlertDialog dialog = activity.createFeedbackDialog(bitmap);
		dialog.show();
	}
}
