/*
 * Copies attachments off the main thread, then builds and launches a chooser for a
 * multi-attachment e-mail. startSupportProcess runs copyAttachments in an AsyncTask's background,
 * and onPostExecute, on the main thread, uses the returned URIs. The activity, file list, data and
 * dialog are fixed at construction and shared by both steps, so the activity must still be able to
 * start activities when the copy finishes.
 */
package org.renbenex.medtracker.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTLoadingDialog;

/**
 * Sends a problem report by e-mail: the given files as attachments (copied where the mail app can
 * read them; missing files are skipped) and the data as JSON in the text. The loading dialog is
 * dismissed when the e-mail is handed over.
 */
public class MTSupportHelper {

	private final Activity activity;
	private final List<File> files;
	private final JSONArray data;
	/**
	 * May be null; then nothing is dismissed.
	 */
	private final MTLoadingDialog loadingDialog;

	public MTSupportHelper(Activity activity, List<File> files, JSONArray data, MTLoadingDialog loadingDialog) {
		this.activity = activity;
		this.files = files;
		this.data = data;
		this.loadingDialog = loadingDialog;
	}

	public void startSupportProcess() {
		// Each call starts a new task, so two calls open two choosers.
		new AsyncTask<Void, Void, ArrayList<Uri>>() {
			@Override
			protected ArrayList<Uri> doInBackground(Void... params) {
				return copyAttachments();
			}

			@Override
			protected void onPostExecute(ArrayList<Uri> attachments) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
				// message/rfc822 steers the chooser toward mail apps.
				email.setType("message/rfc822");
				// EXTRA_EMAIL takes an array, even for one recipient.
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.support_email) });
				email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + activity.getString(R.string.support));
				email.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " " + MTValues.getVersionName()
						+ ", Android " + Build.VERSION.RELEASE + ", " + Build.MODEL + "\n\n" + data.toString());
				// When no file could be copied, an empty list still goes in.
				email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
				activity.startActivity(Intent.createChooser(email, activity.getString(R.string.support)));
			}
		}.execute();
	}

	private ArrayList<Uri> copyAttachments() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// The external cache is preferred because other apps can read those file URIs; the
		// internal cache is used when no external storage is available.
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		for (File file : files) {
			if (!file.exists()) {
				continue;
			}
			// Only the file name is kept, so two sources with the same name write to one copy and
			// add its URI twice.
			File copy = new File(dir, file.getName());
			try {
				InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(copy);
				byte[] buffer = new byte[8192];
				// read returns -1 at end of stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				uris.add(Uri.fromFile(copy));
			} catch (Exception e) {
				MTDebug.log("Support attachment not copied: " + file + " " + e.getMessage());
			}
		}
		return uris;
	}
}
