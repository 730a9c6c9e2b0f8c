/*
 * Runs partner-specific web behaviour for the domain whose id equals the domain_id_dp resource
 * string. A lazily created singleton fills two maps, from domain id to a logout action and to a
 * keep-active action. performLogoutAction and notifyPartnerLoginActive look up
 * MTValues.getDomainId() in those maps and run the match, if there is one. insertCustomAction
 * hooks a WebView so that report downloads pass a storage permission check before
 * downloadDynacareFile queues them with DownloadManager and registers a completion receiver.
 * shouldHandleURLOverride sends certain logout navigations to an external viewer. The constructor
 * reads app resources, so MTApp must be usable before the first getInstance call.
 */
package org.renbenex.auth.manager;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.service.receiver.MTDownloadedThenOpenPDFReceiver;
import org.renbenex.medtracker.util.MTValues;

public class MTPartnerManager {
    /**
     * Lock guarding the lazy creation of _singleton. Every getInstance call takes it, so
     * concurrent first calls still build exactly one instance.
     */
    protected static final Object mutex = new Object();

    /**
     * Request code passed to requestPermissions and compared again in the permission callback.
     * Both sides read this one field, so they stay in step if it changes.
     */
    public int dynacareDownloadPermissionRequestCode = 11;

    /**
     * Maps a domain id to the action run on logout. The constructor fills it once, with a single
     * entry keyed by the domain_id_dp string.
     */
    private Map<String, PartnerLogOutAction> logOutActionHashMap;
    private Map<String, PartnerKeepActiveAction> keepActiveActionHashMap;


    protected static MTPartnerManager _singleton = null;

    public interface PartnerLogOutAction {
        public void performLogoutAction();
    }

    public interface PartnerKeepActiveAction {
        public void performKeepActiveAction();
    }

    /**
     * Returns the shared instance and creates it on the first call. The constructor runs while the
     * lock is held, so its resource reads and map setup happen once and finish before any caller
     * sees the object.
     */
    public static MTPartnerManager getInstance() {
        // Calling thread will not return until the object
        // is instantiated and the constructor completed

        synchronized (mutex) {
            if (_singleton == null)
                _singleton = new MTPartnerManager();

            return (_singleton);
        }
    }

    /**
     * Private, so instances come only from getInstance. Both maps are filled before the instance
     * is published.
     */
    private MTPartnerManager() {
        /**
         * Add action for custom partner logout
         */
        initLogoutAction();

        /**
         * Add action for custom partner keep active
         */
        initKeepActiveAction();
    }



    private void initLogoutAction() {
        if (null == logOutActionHashMap)
            logOutActionHashMap = new HashMap<String, PartnerLogOutAction>();

        // This key is later compared with MTValues.getDomainId(), so lookups succeed only when
        // that returns exactly this resource string.
        String dynacareDomainId = MTApp.getInstance().getResources()
                .getString(R.string.domain_id_dp);

        logOutActionHashMap.put(dynacareDomainId, new PartnerLogOutAction() {
            @Override
            public void performLogoutAction() {
                // Requests the partner logout URL with a null listener, so nothing here inspects
                // the response or reacts to a failure.
                MTDataLoader.getInstance().getStringData(
                        MTC.url.getDynacareLogOutUrl(), 0, 0, null);
            }
        });

    }

    private void initKeepActiveAction() {
        if (null == keepActiveActionHashMap)
            keepActiveActionHashMap = new HashMap<String, PartnerKeepActiveAction>();

        String dynacareDomainId = MTApp.getInstance().getResources()
                .getString(R.string.domain_id_dp);

        keepActiveActionHashMap.put(dynacareDomainId,
                new PartnerKeepActiveAction() {
                    @Override
                    public void performKeepActiveAction() {
                        // Pings the keep-active URL. The listener only logs the returned body, so
                        // neither its content nor an error changes any state here.
                        MTDataLoader.getInstance().getStringData(
                                MTC.url.getDynacareKeepActiveUrl(),
                                0, 0,
                                new MTDataLoader.MTDataListener<String>() {
                                    @Override
                                    public void onNewDataReceived(String key,
                                                                  String data) {
                                        MTDebug.log("Data returned " + data);
                                    }
                                });
                    }
                });
    }


    /**
     * Acts only when MTValues marks the partner domain and the page url contains
     * getReport?reportId=. In that case it sets a download listener on the WebView, replacing any
     * listener set earlier; otherwise the WebView is left as it was.
     */
    public void insertCustomAction(final Activity mActivity, WebView mWebView,
                                     String url) {

            boolean
                    isDynacareDomain = MTValues.getISDynacare();

            if (isDynacareDomain) {

                if (url.contains("getReport?reportId=")) {
                    mWebView.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onDownloadStart(final String url, String userAgent,
                                                    String contentDisposition, String mimetype,
                                                    long contentLength) {

                            // If write permission is missing, nothing downloads now. A callback is
                            // registered to start the download after the user grants the
                            // permission, and then the system dialog is requested.
                            if (ContextCompat.checkSelfPermission(mActivity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                Log.d("Permission",
                                        "Write External Storage permission not granted yet");

                                // Only an MTBaseActivity gets the callback. For any other activity
                                // the permission dialog still appears, but no code here starts the
                                // download after the grant, so the user must trigger it again.
                                if (mActivity instanceof MTBaseActivity) {
                                    ((MTBaseActivity) mActivity)
                                            .addPermissionListener(new MTBaseActivity.PermissionListener() {
                                                @Override
                                                public void onPermissionGranted(int requestCode,
                                                                                String[] permissions, int[] grantResults) {
                                                    // Handles results for this request code only. An
                                                    // empty grantResults means the request was
                                                    // cancelled. Index 0 is the single permission that
                                                    // was asked for.
                                                    if (requestCode == dynacareDownloadPermissionRequestCode) {
                                                        // If request is cancelled, the result arrays
                                                        // are empty.
                                                        if (grantResults.length > 0
                                                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                                            downloadDynacareFile(
                                                                    mActivity, userAgent, url);

                                                        }
                                                    }
                                                }
                                            });
                                }
                                ActivityCompat.requestPermissions(mActivity,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        dynacareDownloadPermissionRequestCode);

                            } else {
                                downloadDynacareFile(mActivity, userAgent, url);
                            }



                        }
                    });
                }
            }
    }

    /**
     * Builds a DownloadManager request that saves to one fixed file name in the public Downloads
     * folder. The request sends the WebView's user agent and the cookies the WebView cookie store
     * holds for that URL, so the server sees the same session as the page.
     */
    private void downloadDynacareFile(final Activity mActivity, String userAgent,
                                      final String url) {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, "DynacareNewReportPDFfile.pdf");

        String cookies = CookieManager.getInstance().getCookie(url);

        request.addRequestHeader("User-Agent", userAgent);
        request.addRequestHeader("cookie", cookies);

        DownloadManager manager = (DownloadManager) mActivity
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id of the queued download. The receiver is given this id and the
        // manager so it can tell this download's completion broadcast apart from others.
        long fileID = manager.enqueue(request);

        MTDownloadedThenOpenPDFReceiver onComplete = new MTDownloadedThenOpenPDFReceiver(
                manager, fileID, mActivity);

        // Registered on the activity context. A new receiver is created on every call, so each
        // download adds one more registration.
        mActivity.registerReceiver(onComplete, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Returns true only after launching an external ACTION_VIEW intent; for any other domain or
     * URL pair it returns false and starts nothing. Example: on the partner domain, a current url
     * containing login_wrong_password_attempt.html and a going url ending in /logout opens the
     * logout page outside the app and yields true.
     */
    public boolean shouldHandleURLOverride(String currentURL, String goingURL,
                                           Activity activity) {
        boolean yesHandled = false;
        MTDebug.log("Going url is " + goingURL + " and original url is  "
                + currentURL);

        // Dynacare.  If the current url must contain =>
        // login_wrong_username_attempt.html or
        // login_wrong_password_attempt.html or user_registration.htm
        // & going url must end with => logout.htm or logout => then open it in
        // browser, outside the app

        String domainId = MTValues.getDomainId();
        String dynacareDomainId = MTApp.getInstance().getResources()
                .getString(R.string.domain_id_dp);

        if (domainId.equals(dynacareDomainId)) {

            // Both halves must hold. The current url must contain one of three page names (a
            // substring match), and the going url must end with logout.htm or logout (a suffix
            // match, so anything appended after logout, such as a query string, makes it fail).
            if ((currentURL.contains("login_wrong_username_attempt.html")
                    || currentURL.contains("login_wrong_password_attempt.html") || currentURL
                    .contains("user_registration.htm"))
                    && (goingURL.endsWith("logout.htm") || goingURL
                    .endsWith("logout"))) {
                MTDebug.log("url matched.  Going there");

                Intent browserIntent = new Intent(Intent.ACTION_VIEW,

                        Uri.parse(goingURL));

                activity.startActivity(browserIntent);
                yesHandled = true;

            }
        }

        return yesHandled;
    }

    /**
     * Looks up the action registered for the current domain id. For a domain with no entry this
     * does nothing.
     */
    public void performLogoutAction() {
        String domainId = MTValues.getDomainId();

        PartnerLogOutAction logOutAction = logOutActionHashMap.get(domainId);

        if (null != logOutAction) {
            logOutAction.performLogoutAction();
        }
    }

    /**
     * Same lookup as performLogoutAction but in the keep-active map, where only the partner domain
     * has an entry.
     */
    public void notifyPartnerLoginActive() {
        String domainId = MTValues.getDomainId();

        PartnerKeepActiveAction keepActiveAction = keepActiveActionHashMap
                .get(domainId);

        if (null != keepActiveAction) {
            keepActiveAction.performKeepActiveAction();
        }
    }

}
