/*
 * Runs the app's launch screen. On creation it records whether this run follows an app update,
 * starts the usage analytics service and the server-config fetch, then starts initialization.
 * Initialization runs subclass-supplied background work and analytics on an AsyncTask and ends in
 * initFinished. Two flags, mInitFinished and mFadeFinished, decide when the login and get-started
 * buttons animate in on API 11 and above. From there, control goes to the application activity, to
 * onboarding, or to the buttons. Login and onboarding results come back through startOnBoard,
 * finishedOnBoarding and startApplication, and subclasses supply the target activities, preference
 * migration, background work and metadata reading.
 */
package org.renbenex.medtracker.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.crittercism.app.Crittercism;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.auth.service.MTAuthIntentService;
import org.renbenex.hapi.util.MHNetworkUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.analytics.MTMixPanel;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.service.MTAppUsageAnalyticsIntentService;
import org.renbenex.medtracker.service.MTRegisterGCMIntentService;
import org.renbenex.medtracker.util.MTAdminControlManager;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTRatePromptManager;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Abstract base for splash screens. A subclass must implement migratePreferenceUtils,
 * getApplicationActivity, getOnBoardingActivity, getBackgroundTask and readMetaData before it can
 * be instantiated.
 */
public abstract class MTSplashActivity extends MTBaseActivity {

    protected Button mGetStartedBtn;
    protected Button mLoginBtn;
    protected VideoView mOnboardingVV;
    protected RelativeLayout mVideoContainer;

    /**
     * Set only in initFinished, which runs after the initialization task completes on the main
     * thread. showButtonsV11 reads it to hold the buttons back until then.
     */
    protected boolean mInitFinished = false;
    /**
     * Set when the splash fade animation ends. It gates the buttons only when
     * deviceShowOnboardingVideo is true.
     */
    protected boolean mFadeFinished = false;

    /**
     * Subclasses can override this to return false, which skips the video and the fade. Without
     * the fade, only initialization gates the buttons.
     */
    public boolean showOnboardingVideo() {
        return true;
    }

    /**
     * Whether the onboarding video is shown on this device (requires API 15+).
     * 
     * @return
     */
    protected boolean deviceShowOnboardingVideo() {
        return showOnboardingVideo() && MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
    }

    @SuppressWarnings("unused")
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged-in users get an empty layout because they never see the buttons or video. The
        // not-logged-in branch below depends on the splash layout containing splash_login_btn,
        // splash_get_started_btn and video_container.
        setContentView(isLoggedIn() ? R.layout.activity_empty : R.layout.splash);
        
        // Check if this is an app update
        PackageInfo info = null;
        
        try{
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch(PackageManager.NameNotFoundException e){
            MTDebug.log("couldn't get package info!");
        }

        if(info != null){
            // firstInstallTime equals lastUpdateTime only for an install that has never been
            // updated, so any difference marks this run as post-update. If the package info could
            // not be read, the stored flag keeps its previous value.
            if(info.firstInstallTime != info.lastUpdateTime){
                MTPreferenceUtil.setIsAppUpdated(true);
            }else{
                MTPreferenceUtil.setIsAppUpdated(false);
            }
        }
                
        getSupportActionBar().hide();

        // Migrate Preferences
        migratePreferenceUtils();
        
        // Initialize service for handling application usage analytics
        Intent analyticsService = new Intent(getApplicationContext(), MTAppUsageAnalyticsIntentService.class);
        startService(analyticsService);
        /* Get ServerConfig */
        MTAdminControlManager.getInstance().getServerConfigInBackground();
        /* Initialize a set amount of things */
        initialize();

        if (isLoggedIn()) {
            Crittercism.leaveBreadcrumb("Finished logged in onCreate");
        } else {
            // Setup Onboarding Video
            if (deviceShowOnboardingVideo()) {
                // Starts the delayed splash fade and builds the looping video. The buttons then
                // wait for mFadeFinished as well as mInitFinished.
                transitionTo_StartVideo();
            } else {
                Crittercism.leaveBreadcrumb("Setting non-video Splash Content");
            }

            // A value of -1 means no install time has been stored yet, so this records it once.
            // initFinished repeats the same check for launches that skip this branch.
            if (MTPreferenceUtil.getInstallationTime() == -1) {
                MTPreferenceUtil.setInstallationTime();
            }

            // Reset session count
            MTRatePromptManager.getInstance().resetSessionCount();

            mLoginBtn = (Button) findViewById(R.id.splash_login_btn);
            mLoginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startLogin();

                    MTEasyTracker.sendEvent("WelcomeUserVideo", "have_an_account");
                }
            });

            mGetStartedBtn = (Button) findViewById(R.id.splash_get_started_btn);
            mGetStartedBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startOnBoard();

                    MTEasyTracker.sendEvent("WelcomeUserVideo", "get_started");
                }
            });

            // The buttons start hidden and only appear through showButtons, called from the fade's
            // end or from initFinished, whichever clears the gate last.
            hideButtons();


            recordPhoneAnalytics();
            Crittercism.leaveBreadcrumb("Finished onCreate");
        }

    }

    private void recordPhoneAnalytics() {
        if (!MTPreferenceUtil.getBooleanForKey("MotionSensorSupportedDeviceRecorded", false)) {
            if (MTSensorUtil.isStepCounterSupported(this)) {
                MTEasyTracker.sendEvent("MotionSensorSupportedDevice", "event", "Yes");
            } else {
                MTEasyTracker.sendEvent("MotionSensorSupportedDevice", "event", "No");
            }
        }
        // The flag is written whether or not the event was sent, so the step-counter support event
        // goes out at most once per stored preferences.
        MTPreferenceUtil.setBooleanForKey(true, "MotionSensorSupportedDeviceRecorded");
    }

    @Override
    public void onResume() {
        super.onResume();

        // GCM registration needs all four conditions: the notification feature flag, Play
        // services, the service not already running, and community forum notifications enabled.
        // The user check below further excludes missing and anonymous users.
        if (MTFeatureFlagsManager.getInstance().getFlagForNotification() && checkPlayServices() && !isServiceRunning(MTRegisterGCMIntentService.serviceName) && MTPreferenceUtil.getIsCommunityForumNotificationEnabled()) {
            MTAccount account = MTAccountManager.getInstance().getAccount();
            if (account.getUser() != null && !account.getUser().isAnonymous()) {
                // Start Background for registering GCM
                Intent registerService = new Intent(getApplicationContext(), MTRegisterGCMIntentService.class);
                startService(registerService);
                // Binding with flags 0 does not create the service itself, which is why
                // startService is called first. The binding is released in onDestroy.
                bindService(registerService, mServerConn, 0);
            }
        }

        // Playback restarts each time the activity comes to the foreground. The field is null
        // whenever the video path was not taken, so nothing plays then.
        if (mOnboardingVV != null) {
            mOnboardingVV.start();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws IllegalArgumentException when onResume never bound the service.
            // The empty catch lets the activity be destroyed either way.
            unbindService(mServerConn);
        } catch (Exception e) {
        }
    }

    public abstract void migratePreferenceUtils();

    /**
     * For a logged-in user the task starts at once, or after the metadata read, and preloadDomains
     * receives a null listener. Otherwise the task waits until the domain preload listener fires,
     * so the domains exist before finishedOnBoarding looks one up.
     */
    protected void initialize() {
        MTDomainManager.CompletionListener preloadListener = null;
        if (MTAccountManager.getInstance().getAccount().getUser() != null) {
            // User is logged in

            if (isNeedReadBranchIoData()) {
                MetaDataReadCompletionListener metaDataReadListener = new MetaDataReadCompletionListener() {

                    public void onCompletion() {
                        InitializationTask task = new InitializationTask();
                        task.execute();
                    }
                };
                readMetaData(metaDataReadListener);
            } else {
                InitializationTask task = new InitializationTask();
                task.execute();
            }

        } else {
            // User is not logged in, so initialization waits for the domains to be preloaded
            preloadListener = new MTDomainManager.CompletionListener() {

                public void onCompletion() {
                    InitializationTask task = null;

                    if (isNeedReadBranchIoData()) {
                        MetaDataReadCompletionListener metaDataReadListener = new MetaDataReadCompletionListener() {

                            public void onCompletion() {
                                InitializationTask task = new InitializationTask();
                                task.execute();
                            }
                        };
                        readMetaData(metaDataReadListener);
                    } else {
                        task = new InitializationTask();
                        task.execute();
                    }

                }
            };
        }

        // This call is made in both branches. Only the not-logged-in branch passes a listener that
        // ties initialization to the preload.
        MTDomainManager.getInstance().preloadDomains(preloadListener);
    }

    /**
     * doInBackground runs the subclass's background work, then analytics, off the main thread.
     * onPostExecute runs back on the main thread and hands control to initFinished.
     */
    private class InitializationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected synchronized Void doInBackground(Void... params) {
            // getBackgroundTask may return null, in which case only the analytics run.
            MTSplashActivityBackgroundTask task = getBackgroundTask();
            if (task != null) {
                task.runOnBackground();
            }

            initializeAnalytics();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            initFinished();
        }

    }

    public interface MTSplashActivityBackgroundTask {

        public void runOnBackground();
    }

    public interface MetaDataReadCompletionListener {

        public void onCompletion();
    }

    public boolean isNeedReadBranchIoData() {
        return false;
    }

    public boolean isLoggedIn() {
        return MTAccountManager.getInstance().getAccount().getUser() != null;
    }

    /**
     * Chooses the next screen from setup state and account. Setup complete with a user calls
     * startApplication, and setup complete without a user calls finishedOnBoarding, which creates
     * an anonymous user. Setup incomplete with a user calls startOnBoard, and otherwise the
     * buttons are shown. On a first launch with no account, for example, isSetupComplete is false
     * and there is no user, so the buttons appear.
     */
    protected void initFinished() {
        mInitFinished = true;

        if (isOnBoardingFinished()) {
            MTDebug.log("OnBoarding Finished");

            if (MTAccountManager.getInstance().getAccount().getUser() != null) {
                MTDebug.log("Account is *not* null");

                // The OnBoarding has been finished so start the Application
                startApplication();

            } else {
                MTDebug.log("INIT FINISHED - NO USER");

                // This case happens if we are not logged in
                finishedOnBoarding();
            }
        } else {
            MTDebug.log("OnBoarding *not* finished");

            if (isLoggedIn()) {
                MTDebug.log("Account is *not* null");
                startOnBoard();
            } else {
                showButtons();
            }
        }

        // Logged-in launches skip this check in onCreate, so for them the install time is recorded
        // here.
        if (MTPreferenceUtil.getInstallationTime() == -1) {
            MTPreferenceUtil.setInstallationTime();
        }

        trackNotification();
        // Reset session count
        MTRatePromptManager.getInstance().resetSessionCount();

        Crittercism.leaveBreadcrumb("Finished onCreate");
    }

    /**
     * Reads two optional string extras from the launching intent, which default to empty when
     * absent. A ui_action event is sent only when both are non-empty.
     */
    protected void trackNotification() {
        final String EXTRA_TRACKER_EVENT_NAME = "extra_tracker_event_name";
        final String EXTRA_TRACKER_EVENT_SECOND_PROPERTY = "extra_tracker_event_second_property";
        Intent intent = getIntent();

        String name = "";
        String second = "";
        if (intent != null) {
            if (intent.hasExtra(EXTRA_TRACKER_EVENT_NAME)) {
                name = intent.getStringExtra(EXTRA_TRACKER_EVENT_NAME);
            }
            if (intent.hasExtra(EXTRA_TRACKER_EVENT_SECOND_PROPERTY)) {
                second = intent.getStringExtra(EXTRA_TRACKER_EVENT_SECOND_PROPERTY);
            }
        }
        if (name.length() > 0 && second.length() > 0) {
            MTEasyTracker.sendEvent("ui_action", name, second);
        }
    }

    protected void transitionTo_StartVideo() {
        fadeSplashImage();
        createStartVideo();

    }

    protected void createStartVideo() {
        //get the videoview instance
        mOnboardingVV = new VideoView(this);
        // The video fills video_container from the splash layout, so it sits behind whatever else
        // that layout draws on top.
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mOnboardingVV.setLayoutParams(videoParams);
        mVideoContainer = (RelativeLayout) findViewById(R.id.video_container);
        mVideoContainer.addView(mOnboardingVV);
        //set the uri of the video to be played
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.onboarding6);
        mOnboardingVV.setVideoURI(video);

        mOnboardingVV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the video playing continuously behind the buttons, which is why
                // the completion listener below has nothing to do.
                mp.setLooping(true);
            }
        });

        mOnboardingVV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    protected void fadeSplashImage() {
        View splashContainer = findViewById(R.id.splash);
        View renbenexSubText = findViewById(R.id.by_renbenex);

        AnimatorSet animSet = new AnimatorSet();

        ObjectAnimator alphaAnimSplash = ObjectAnimator.ofFloat(splashContainer, "alpha", 1.0f, 0.0f);
        ObjectAnimator alphaAnimSubText = ObjectAnimator.ofFloat(renbenexSubText, "alpha", 1.0f, 0.0f);

        animSet.playTogether(alphaAnimSplash, alphaAnimSubText);

        animSet.setDuration(800);
        animSet.setInterpolator(new DecelerateInterpolator(1.0f));
        animSet.setStartDelay(1700);
        animSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                mFadeFinished = true;
                showButtons();
            }

            public void onAnimationCancel(Animator animation) {
            }
        });

        animSet.start();
    }

    protected void startOnBoard() {
        MTDebug.log("GET STARTED!!!!");

        // When no onboarding activity is supplied, this branches on the account exactly as the
        // result callback below does.
        if (getOnBoardingActivity() == null) {
            if (MTAccountManager.getInstance().getAccount().getUser() == null) {
                finishedOnBoarding();
            } else {
                startApplication();
            }
        } else {

            // Start the OnBoarding Activity
            Intent onboardingIntent = new Intent(this, getOnBoardingActivity());
            startActivityForResult(onboardingIntent, new ActivityResultCallback() {

                public void onResult(int resultCode, Intent data) {

                    // RESULT_OK leads to the application, creating an anonymous user first if
                    // needed. RESULT_CANCELED closes the splash only for a logged-in user, while a
                    // user without an account stays on the splash with the buttons.
                    if (resultCode == RESULT_OK) {
                        // OnBoarding completed, so finish out everything for OnBoarding and start the Application
                        if (MTAccountManager.getInstance().getAccount().getUser() == null) {
                            MTDebug.log("RESULT FROM ONBOARDING");
                            finishedOnBoarding();
                        } else {
                            startApplication();
                        }

                    } else if (resultCode == RESULT_CANCELED) {
                        // The user backed out of OnBoardingActivity
                        if (MTAccountManager.getInstance().getAccount().getUser() != null) {
                            finish();
                        }

                    }
                }
            });
        }
    }

    protected void startLogin() {
        // A successful login still goes through startOnBoard, so a logged-in user sees the
        // onboarding activity whenever a subclass supplies one.
        MTAuthRouter.fireAuthenticationIntent(this, MTAuthBaseActivity.MTAuthenticationTrigger.viaOnboarding, new ActivityResultCallback() {

            public void onResult(int resultCode, Intent data) {
                if (resultCode == RESULT_OK) {
                    startOnBoard();
                }
            }
        });
    }

    protected void finishedOnBoarding() {
        // Start the Application Activity
        MTUser user = MTAccountManager.getInstance().getAccount().getUser();
        // A missing user or a user with an empty id gets an anonymous account in domain "1". That
        // domain is looked up after the preload that gated initialization for logged-out users.
        if (user == null || TextUtils.isEmpty(user.getId())) {
            MTDebug.log("Create Anon User");

            // Anonymous users get a starting domain
            String default_domain_id = "1";

            MTUser anon_user = MTUser.anonymousUser(default_domain_id);
            MTDomain default_domain = MTDomainManager.getInstance().getDomain(default_domain_id);
            MTAccountManager.getInstance().setAccount(new MTAccount(anon_user, default_domain));
        }

        startApplication();
    }

    /**
     * The login service call is made even for anonymous users, then the application activity
     * starts. finish removes the splash from the back stack, so Back does not return to it.
     */
    protected void startApplication() {
        // run the login anyways
        MTAuthIntentService.login(MTApp.getContext());

        // Start the Application Activity
        Intent applicationIntent = new Intent(this, getApplicationActivity());
        startActivity(applicationIntent);
        finish();
    }

    public boolean isOnBoardingFinished() {
        return MTPreferenceUtil.isSetupComplete();
    }

    /**
     * This runs on the initialization task's background thread, and only when the network allows
     * requests. Any exception is logged and swallowed, so the task always reaches onPostExecute
     * and initFinished.
     */
    protected void initializeAnalytics() {
        try {
            if (MHNetworkUtil.canMakeRequests(MTApp.getContext())) {
                initializeMixPanelSuperProps();

                JSONObject props = null;
                Map<String, String> params = new HashMap<String, String>();

                // On the first tracked run, the App Open event carries a "New User" property; on
                // later runs props stays null.
                if (!MTPreferenceUtil.isFirstRunTracked()) {
                    params.put("first_use", "true");

                    props = new JSONObject();
                    props.put("New User", "New User");
                }

                MTMixPanel.track("App Open", props);

                // Increment usage count shared prefs
                MTPreferenceUtil.incrementUsageCount();

                // Mark that first run has been tracked
                if (!MTPreferenceUtil.isFirstRunTracked()) {
                    MTPreferenceUtil.markFirstRunTracked(true);
                }
            }
        } catch (Exception e) {
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }
    }

    protected void initializeMixPanelSuperProps() {
        JSONObject allThoseSuperProps = getMixPanelSuperProps();

        if (allThoseSuperProps != null) {
            MTMixPanel.registerSuperProps(allThoseSuperProps);
        }
    }

    /**
     * Returning null skips registration. Subclasses override this to attach super properties to
     * every tracked event.
     */
    protected JSONObject getMixPanelSuperProps() {
        return null;
    }

    /**
     * On API 11 and above the buttons go to alpha 0 rather than GONE, so they keep their layout
     * space and animateButtonIn can fade them in from 0.
     */
    protected void hideButtons() {
        MTDebug.log("Hide dem buttons");
        if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            hideButtonsV11();
        } else {
            hideButtonsV10();
        }
    }

    protected void showButtons() {
        MTDebug.log("Show dem buttons");

        if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            showButtonsV11();
        } else {
            showButtonsV10();
        }
    }

    protected void hideButtonsV10() {
        mLoginBtn.setVisibility(View.GONE);
        mGetStartedBtn.setVisibility(View.GONE);
    }

    protected void showButtonsV10() {
        mLoginBtn.setVisibility(View.VISIBLE);
        mGetStartedBtn.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void hideButtonsV11() {
        mLoginBtn.setAlpha(0);
        mGetStartedBtn.setAlpha(0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showButtonsV11() {
        // With the video shown, both the fade and initialization must be done; without it, only
        // initialization. For example, if init finishes at 1 s and the fade at 2.5 s, the first
        // call returns early and the second animates.
        if ((deviceShowOnboardingVideo() && !mFadeFinished) || !mInitFinished) {
            // Do Nothing!
            return;
        }

        // Get-started animates first and login 40 ms later, giving a small stagger.
        animateButtonIn(mGetStartedBtn, 0);
        animateButtonIn(mLoginBtn, 40);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static void animateButtonIn(Button b, long delay) {
        // 60 dp is converted to pixels, so each button rises from twice that, 120 dp, below its
        // final place. Its start delay is 600 ms plus the stagger: 600 ms for get-started and 640
        // ms for login.
        int measuredHeight = MTViewUtil.getDensityDependentPixels(60);

        AnimatorSet animSet = new AnimatorSet();

        ObjectAnimator transAnim = ObjectAnimator.ofFloat(b, "translationY", measuredHeight * 2, 0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(b, "alpha", 0, 1);
        animSet.playTogether(transAnim, alphaAnim);

        animSet.setDuration(600);
        animSet.setInterpolator(new DecelerateInterpolator(2.0f));
        animSet.setStartDelay(delay + 600);
        animSet.start();
    }

    public abstract Class<?> getApplicationActivity();

    public abstract Class<?> getOnBoardingActivity();

    /**
     * May return null, in which case the initialization task skips the background step.
     */
    public abstract MTSplashActivityBackgroundTask getBackgroundTask();

    /**
     * The implementation must call l.onCompletion, or the initialization task never starts when
     * isNeedReadBranchIoData is true.
     */
    public abstract void readMetaData(MetaDataReadCompletionListener l);
}
