/*
 * Waits for the completion broadcast of one DownloadManager download, then asks the manager for
 * that file's uri and mime type and starts a view intent through the held activity. If no app can
 * open that type, a long toast is shown instead.
 */
package org.renbenex.medtracker.service.receiver;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * This receiver open the downloaded file immediately
 * 
 */
public class MTDownloadedThenOpenReceiver extends BroadcastReceiver {
	protected DownloadManager dm;
	/**
	 * This is matched against each broadcast's EXTRA_DOWNLOAD_ID; a broadcast lacking the extra
	 * reads as -1.
	 */
	protected long fileID;
	protected Activity mActivity;

	public MTDownloadedThenOpenReceiver(DownloadManager dm, long fileID, Activity activity){
		this.dm = dm;
		this.fileID = fileID;
		this.mActivity = activity;
	}
	
	@Override
	public void onReceive(Context ctxt, Intent intent) {
		// Another download that completes meanwhile is not this receiver's file.
		if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != fileID)
			return;
		Intent fileIntent = new Intent(Intent.ACTION_VIEW);
		Uri mostRecentDownload = dm.getUriForDownloadedFile(fileID);
		String mimeType = dm.getMimeTypeForDownloadedFile(fileID);
		// Passing both uri and type lets the chooser match handlers by mime type.
		fileIntent.setDataAndType(mostRecentDownload, mimeType);
		fileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mActivity.startActivity(fileIntent);
		} catch (ActivityNotFoundException e) {
			// This is reached when no installed activity accepts the mime type.
			Toast.makeText(mActivity, MTValues.getString(R.string.No_Handler_For_This_File_Type),
					Toast.LENGTH_LONG).show();
		}
	}
}
