/*
 * Base activity that hosts one fragment at a time inside a content frame and gives subclasses a
 * branded toolbar, loading and message dialogs, and result callbacks keyed by request code.
 * onCreate installs the base layout, and the overridden setContentView then inflates subclass
 * layouts into that frame, so subclasses must call super.onCreate before their own setContentView.
 * setFragment, onSaveInstanceState, onResume and onResumeFragments share the paused flag and
 * nextFragment so that a fragment change requested after state is saved is replayed once fragments
 * resume. The startActivityForResult overloads store callbacks in a map that onActivityResult
 * reads to dispatch results.
 */
package org.renbenex.medtracker.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tomorrownetworks.wrapper.TNSpotView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTAnalyticsUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.MTMessageDialog;
import org.renbenex.medtracker.view.MTBrandTextView;

public class MTBaseActivity extends ActionBarActivity {

	/**
	 * Custom bar container found by refreshActionBar; addDecoratorView and the header removal
	 * methods add to and remove from it, so it must be set before they run.
	 */
	protected RelativeLayout mActionBarView;

	/**
	 * Fragment last placed by setFragment; onResume reads its title for screen-view reporting.
	 */
	public MTFragment currentFragment;

	/**
	 * Set when this activity starts another one, so the next onResume reports the current
	 * fragment's screen view once and then clears it.
	 */
	private boolean isCurrentFragmentNotifyPageview = false;

	/**
	 * True from onSaveInstanceState until the next onCreate or onResume; while true, setFragment
	 * only records its argument in nextFragment.
	 */
	private boolean paused = false;
	private boolean transitionPause = false;
	/**
	 * Fragment waiting for onResumeFragments to apply it; setFragment clears it once a replacement
	 * is committed.
	 */
	public MTFragment nextFragment;
	private MTLoadingDialog mLoadingDialog;
	MTMessageDialog mMessageDialog;
	public TNSpotView mSpotView;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, ActivityResultCallback> mCallbacksHash = new HashMap<Integer, ActivityResultCallback>();
	
    /**
     * Connection whose callbacks only log connect and disconnect events.
     */
    public ServiceConnection mServerConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			MTDebug.log("onServiceConnected");
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			MTDebug.log("onServiceDisconnected");
		}
    };


	
	public interface ActivityResultCallback {
		public void onResult(int resultCode, Intent data);
	}

	public interface ActivityValueCallback {
		public void onResult(float value);
	}
	
	protected int getActionBarLayoutResourceId() {
		return R.layout.action_bar_home;
	}
	/**
	 * Subclasses return a layout id here to replace the default activity_main base layout.
	 */
	protected int getBaseLayout(){
		// Return -1 to use default view
		return -1;
	}


	/**
	 * The listener is installed even when enable is false; a click then does nothing.
	 */
	protected void enablePreviousAsBack(final boolean enable) {
		View previousButton = findViewById(R.id.ab_previous);
		if (previousButton != null) {
			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (enable)
						finish();
				}
			});

		}
	}



	@Override
	public void setContentView(int layoutResID) {
		// Subclass layouts are inflated into content_frame rather than replacing the window
		// content, so the toolbar from the base layout stays in place.
		ViewGroup mainFrame = (ViewGroup) findViewById(R.id.content_frame);
		LayoutInflater.from(this).inflate(layoutResID, mainFrame);
	}



	@Override
	@SuppressLint({"InlinedApi", "NewApi"})
	protected void onCreate(Bundle savedInstanceState) {
		paused = false;

		super.onCreate(savedInstanceState);

		// The superclass setContentView is used here because this class's own override only
		// inflates into content_frame, which does not exist until the base layout is set.
		int layout = getBaseLayout();
		if(layout != -1){
			super.setContentView(layout);
		}else{
			super.setContentView(R.layout.activity_main);
		}

		refreshActionBar();
		enablePreviousAsBack(true);
		
		// On Lollipop and later the status bar is drawn in the app's primary colour.
		if(MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.primary_app_color));
		}
		
		// The optional title extra from the launching intent is passed along when the spot view is
		// registered.
		String title = getIntent().getStringExtra("title");
		mSpotView = MTAnalyticsUtil.registerTNSpotView(this);
		MTAnalyticsUtil.notifyTNSpotViewUpdated(this, mSpotView, title);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		isCurrentFragmentNotifyPageview = true;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		isCurrentFragmentNotifyPageview = true;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		isCurrentFragmentNotifyPageview = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		
		// Example: after startActivity sets the flag, returning here reports currentFragment's
		// title once; a resume that follows no activity launch reports nothing.
		if(currentFragment != null && isCurrentFragmentNotifyPageview){
			MTNavigation.notifyScreenView(this, currentFragment.getTitle());
		}
		isCurrentFragmentNotifyPageview = false;
		if(mSpotView != null){
			mSpotView.resumeAutoupdate();
		}
		
		// Facebook app activation runs only when a Facebook id is configured.
		String facebookID = MTValues.getFacebookID();
		if( !TextUtils.isEmpty(facebookID) ){
			AppEventsLogger.activateApp(this, facebookID);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mSpotView != null){
			mSpotView.stopAutoupdate();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		MTEasyTracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MTEasyTracker.activityStop(this);
	}
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Marks the activity so that later setFragment calls are deferred instead of committed
		// after state has been saved.
		paused = true;
		// Workaround for bug 19917.
		savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle restoredInstanceState) {
		MTDebug.log("Restoring: " + restoredInstanceState);
		super.onRestoreInstanceState(restoredInstanceState);
	}

	@Override
	protected void onDestroy() {
		
		// Dialogs are dismissed before super.onDestroy so they are not left attached to a
		// destroyed window.
		hideLoadingDialog();
		
		if( mMessageDialog != null ){
			mMessageDialog.dismiss();
		}
		
		super.onDestroy();
		if(mSpotView != null){
			mSpotView.resetSpot();
		}
	}



	public void removeActionBar() {
		getSupportActionBar().hide();
	}



	public void refreshActionBar() {
		
		ActionBar actionBar = getSupportActionBar();
		
		// With no support action bar yet, the toolbar from the layout is promoted to one; layouts
		// without it leave the method with nothing to configure.
		if(actionBar == null){
			Toolbar toolBar = (Toolbar) findViewById(R.id.action_bar);
			
			if(toolBar == null){
				// action bar does not exist...
				return;
			}
			
			setSupportActionBar((Toolbar)findViewById(R.id.action_bar));
		}
		
		actionBar = getSupportActionBar();
		
		// Built-in title, home and logo display are turned off so only the custom branded view
		// shows.
		if( actionBar != null ) {
			mActionBarView = (RelativeLayout) findViewById(R.id.brand_action_bar_);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		    actionBar.setDisplayHomeAsUpEnabled(false);
		}else{
			MTDebug.log("ActionBar is null");
		}


		MTDebug.log("Current Action Bar View: " + mActionBarView);
		MTDebug.log("getTitle() " + getTitle());
		// Pushes the activity's current title into the branded title field through the overridden
		// setTitle.
		setTitle(getTitle());
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView titleField = (TextView) findViewById(R.id.brand_tv_title);
		
		// An empty title, or a layout without the branded title field, leaves the field's existing
		// text unchanged.
		if( !TextUtils.isEmpty(title) && titleField != null) {
			MTDebug.log("setting title as " + title);
			
			titleField.setText(title);
		}
		else {
			MTDebug.log("not setting title");
		}
	}

	public void showLoadingDialog() {
		// Any earlier dialog is dismissed first, so mLoadingDialog only ever refers to the most
		// recent one.
		hideLoadingDialog();
		mLoadingDialog = new MTLoadingDialog(this);
		mLoadingDialog.show();
		
		MTDebug.log("SHOW LOADING DIALOG");
	}


	public void hideLoadingDialog() {
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
		}else{
			MTDebug.log("Loading Was NULLLLLLLL");
		}
	}


	public View getPreviousButton() {
		return findViewById(R.id.brand_iv_previous_arrow);
	}

	public View getTopLeftAppTitle() {
		return findViewById(R.id.brand_tv_title);
	}

	public View getDrawerButton() {
		return findViewById(R.id.brand_iv_nav_drawer_icon);
	}

	public View getMTActionBar(){
		return findViewById(R.id.brand_action_bar);
	}
	public String getRealPathFromURI(Uri contentUri)
	{
		String[] proj = { MediaColumns.DATA };
		// Queries only the media DATA column and returns its value from the first row.
		Cursor cursor = managedQuery( contentUri, proj, null, null,null);
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public void setFragment(MTFragment fragment) {
		// While paused, only the newest request is kept; an earlier pending fragment is
		// overwritten.
		if (paused || transitionPause) {
			nextFragment = fragment;
			return;
		}
		// On the first placement, a layout without content_frame makes the call return without
		// recording the fragment.
		if (currentFragment == null) {
			View mainContent = findViewById(R.id.content_frame);
			if (mainContent == null) {
				return;
			}
		}

		// A base layout without the toolbar leaves no action bar to show or hide.
		if(getSupportActionBar() != null && fragment.showsActionBar()){
			getSupportActionBar().show();
		}else if(getSupportActionBar() != null){
			getSupportActionBar().hide();
		}
		
		MTDebug.log("Setting Fragment: " + fragment);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The fade animation is applied only when replacing a fragment, not on the first
		// placement.
		if (currentFragment != null) {
			ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		}

		ft.replace(R.id.content_frame, fragment);
		
		// State loss is tolerated, and executing pending transactions right away applies the
		// replacement before currentFragment is updated.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();

		currentFragment = fragment;
		nextFragment = null;
	}
	
	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Replays a fragment that setFragment deferred while the activity was paused.
		if (nextFragment != null) {
			setFragment(nextFragment);
		}
	}

	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void setDecoratedTextButton(String text, View.OnClickListener listener) {
		// The text view is styled by getDecoratedTextView and placed at the right of the branded
		// bar by addActionItem.
		TextView actionableTextView = getDecoratedTextView(this);
		actionableTextView.setText(text);
		actionableTextView.setVisibility(View.VISIBLE);
		actionableTextView.setOnClickListener(listener);
		addActionItem(actionableTextView);
	}

	public static TextView getDecoratedTextView(Context context) {
		MTBrandTextView actionableTextView = new MTBrandTextView(context);
		// Text size 20 and 15-pixel padding on all sides, with a brand colour key taken from
		// string resources.
		actionableTextView.setTextSize(20);
		actionableTextView.setTextColor(context.getResources().getColor(R.color.nav_drawer_text));
		actionableTextView.setBrandTextColorKey(MTValues.getString(R.string.brand_ab_title_text_color));
		actionableTextView.setBackgroundResource(R.drawable.bg_ab_icons);
		actionableTextView.setPadding(15, 15, 15, 15);
		return actionableTextView;
	}

	public View addDecoratorView(int layoutResourceId) {
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		// The decor view only supplies layout parameters for inflation; the view is attached to
		// mActionBarView by the View overload.
		View mHeaderView = LayoutInflater.from(this).inflate(layoutResourceId, decorView, false);
		if(mHeaderView == null) {
			throw new IllegalArgumentException("Must supply valid layout id for header.");
		}
		
		return addDecoratorView(mHeaderView);
	}

	public View addActionItem(View mActionView) {
		// Wrap-content size, aligned to the parent's right and centred vertically, with a 10-pixel
		// right margin.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(0, 0, 10, 0);
		mActionView.setLayoutParams(layoutParams);
		return addDecoratorView(mActionView);
	}

	public View addDecoratorView(View mHeaderView) {
		return addDecoratorView(mHeaderView, false);
	}

	public View addDecoratorView(final View mHeaderView, final boolean animated) {
		// Captured when the method is called, so it refers to the bar that refreshActionBar found.
		final ViewGroup decorView = mActionBarView;
		
		// Retries every second until the action bar view is attached to a window
		Runnable postDecorHeaderView = new Runnable() {
			@Override
			public void run() {
				// A null window token means the bar is not yet attached; the runnable then sleeps
				// one second on the thread it runs on and posts itself again.
				if(decorView.getWindowToken() != null) {
					addHeaderViewToActivity(decorView, mHeaderView, animated);
				}
				else {
					try {
						Thread.sleep(1000);
					}
					catch(InterruptedException e) {
						MTDebug.log(e.getClass() + ": " + e.getMessage());
					}
					decorView.post(this);
					MTDebug.log("WAITING!!!!");
				}
			}
		};
		MTDebug.log("RUN");
		decorView.post(postDecorHeaderView);

		// Returned at once, even though it is attached later by the posted runnable.
		return mHeaderView;
	}

	@SuppressLint("NewApi")
	protected void addHeaderViewToActivity(ViewGroup viewgroup, final View mHeaderView, boolean animated) {
		viewgroup.addView(mHeaderView);
		
		// Animation needs Honeycomb or later; otherwise the view is added and the parent is just
		// invalidated.
		if(MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.HONEYCOMB) && animated) {
			mHeaderView.setVisibility(View.INVISIBLE);
			// Measuring first gives the height the slide starts from; example: a 48-pixel header
			// starts at translationY -48 and slides to 0 over 300 ms with a deceleration factor of
			// 2.
			mHeaderView.measure(viewgroup.getWidth(), viewgroup.getHeight());
			mHeaderView.setVisibility(View.VISIBLE);

			AnimatorSet animSet = new AnimatorSet();
			ObjectAnimator transAnim = ObjectAnimator.ofFloat(mHeaderView, "translationY", -mHeaderView.getMeasuredHeight(), 0);
			animSet.setInterpolator(new DecelerateInterpolator(2.f));
			animSet.playTogether(transAnim);
			animSet.setDuration(300);
			animSet.start();
		}
		else {
			viewgroup.invalidate();
		}
	}
	
	public void removeHeaderViewFromActivity(View mHeaderView) {
		removeHeaderViewFromActivity(mHeaderView, false);
	}

	@SuppressLint("NewApi")
	public void removeHeaderViewFromActivity(final View mHeaderView, boolean animated) {
		IBinder windowToken = mHeaderView.getWindowToken();
		try {
		// Only a view that is attached to a window is removed; otherwise the call has no effect.
		if (windowToken != null) {
			if(MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.HONEYCOMB) && animated) {
				mHeaderView.setVisibility(View.VISIBLE);
				
				final AnimatorSet animSet = new AnimatorSet();
				// Slides up by the view's current height, and the view is removed from the bar
				// only when the animation ends.
				ObjectAnimator transAnim = ObjectAnimator.ofFloat(mHeaderView, "translationY",
						0,
						-mHeaderView.getHeight()
						);

				animSet.playTogether(transAnim);
				animSet.setDuration(300);
				
				animSet.addListener(new Animator.AnimatorListener(){

					@Override
					public void onAnimationCancel(Animator animation) {
					
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						mActionBarView.removeView(mHeaderView);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
				});
				animSet.start();
			}
			else {
				mActionBarView.removeView(mHeaderView);
			}
		}
		} catch (Exception e) {
			// If something unexpected happens, we should not crash.
		}
	}





	public void startActivityForResult(Intent intent, ActivityResultCallback callback) {
		// The code is Math.round of a random value times 32768, giving 0 through 32768; example: a
		// random value of 0.5 gives 16384.
		int requestCode = (int) Math.round(Math.random() * Math.pow(2, 15));
		MTDebug.log("Request Code: " + requestCode);
		startActivityForResult(intent, requestCode, callback);
	}

	public void startActivityForResult(Intent intent, int requestCode, ActivityResultCallback callback) {
		// The callback is stored before launching so that onActivityResult can find it under the
		// same code.
		mCallbacksHash.put(requestCode, callback);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch to a registered callback, otherwise to the default handler.
		MTDebug.log("Looking up callback for requestCode: " + requestCode);
		// Codes with no registered callback, such as those from the plain startActivityForResult
		// overrides, go to the superclass handler.
		ActivityResultCallback callback = mCallbacksHash.get(requestCode);

		if (callback != null)
			callback.onResult(resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

    public void startActivityForResult(Intent intent, final ActivityValueCallback callback) {
    	
    	startActivityForResult(intent, new ActivityResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                MTDebug.log("VALUE RESULT: " + data);
                
                if (callback != null) {
                	// Defaults to 0 when the result has no intent or no extras; otherwise the
                	// float extra "value" is read.
                	float value = 0;
                	
                	if(data != null && data.getExtras() != null){
                		value = data.getExtras().getFloat("value");
                	}
                    callback.onResult(value);
                }
            }
    	});
    }
    
    public boolean checkPlayServices() {
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    	// Returns false only for an error that is not user-recoverable; a recoverable error shows
    	// the Play services error dialog and still returns true.
    	if (resultCode != ConnectionResult.SUCCESS) {
    	    if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
    	        GooglePlayServicesUtil.getErrorDialog(resultCode,
    	                this, resultCode).show();
    	    } else {
    	        return false;
    	    }
    	}
    	else {
        	return true;
    	}
    	
    	return true;
    }

	public static boolean isServiceRunning(String serviceClassName){
	    // Static, so it uses the application context; the result is true when any running
	    // service's class name equals the argument exactly.
	    final ActivityManager activityManager = (ActivityManager)MTApp.getContext().getSystemService(ACTIVITY_SERVICE);
	    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

	    boolean isServiceFound = false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(serviceClassName)) {
                isServiceFound = true;
                break;
            }
        }
        return isServiceFound;
	}
	
	public void showMessageDialog(String message) {
		// An earlier message dialog is dismissed, so only one is on screen at a time.
		if (mMessageDialog != null) {
			mMessageDialog.dismiss();
		}
		mMessageDialog = new MTMessageDialog(this, R.style.Theme_CustomDialogWithBorder);
		mMessageDialog.setMessage(message);
		mMessageDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMessageDialog.dismiss();
			}
		});
		// The dialog's title view is hidden and its OK button dismisses it.
		mMessageDialog.findViewById(R.id.tv_title).setVisibility(View.GONE);
		// Not shown while the activity is finishing, to avoid showing on a window that is going
		// away.
		if (!isFinishing()) {
			mMessageDialog.show();
		}
	}

	protected void finishWithSuccessResult() {
		// Supplies an empty result intent so callers still receive a non-null data intent.
		Intent data = new Intent();
		finishWithSuccessResult(data);
	}

	protected void finishWithSuccessResult(Intent data) {
		MTDebug.log("SUCCESSFUL RESULT");
		setResult(RESULT_OK, data);
		finish();
	}

	protected void finishWithCancelledResult() {
		MTDebug.log("CANCELLED RESULT");
		Intent data = new Intent();
		// An empty intent goes with RESULT_CANCELED as well, so result callbacks get a non-null
		// data intent.
		setResult(RESULT_CANCELED, data);
		finish();
	}

	protected void showDateDialog(DatePickerDialog.OnDateSetListener listener, Calendar calendar) {
		// A null calendar means the picker opens on the current date.
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}

		MTDebug.log("DATE: " + calendar.getTime());
		
		// Built with a fixed date first; updateDate then moves it to the calendar's year, month
		// and day.
		DatePickerDialog mDatePicker = new DatePickerDialog(this, listener, 1977, 0, 1);
		
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH);
		int mDate = calendar.get(Calendar.DATE);
		
		try {
			mDatePicker.updateDate(mYear, mMonth, mDate);
		}catch (Exception e){
			// The dialog keeps its initial date if the update fails.
		}

		mDatePicker.show();
	}
	
}
