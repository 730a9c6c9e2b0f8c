/*
 * Abstract base for screens with a slide-out menu drawer: onCreate places the subclass's menu
 * fragment in the drawer and wires a DrawerLayout to an ActionBarDrawerToggle and to a header
 * button that opens or closes it. The toggle's callbacks swap the action bar title between the app
 * name while open and the page title while closed, and tell the menu fragment when the drawer
 * opens or closes. Back presses go first to the current fragment, then to MTNavigation, then to
 * the default handling.
 */
package org.renbenex.medtracker.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTMenuFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.Cache;
import org.renbenex.medtracker.util.MTUtil;

public abstract class MTDrawerActivity extends MTBaseActivity {

    private DrawerLayout mDrawerLayout;
    private View mDrawerView;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Title shown while the drawer is open; set to the app name in onCreate.
     */
    private String mDrawerTitle = "TODO";
    /**
     * Page title restored when the drawer closes; kept in step by setTitle.
     */
    private String mTitle = "TODO";

    /**
     * Private and assigned only here, so setNewDrawerWidth runs on each drawer open.
     */
    private boolean alreadySetNewWidth = false;

    private static boolean firstTime = true;
    protected ViewGroup mMainContainer;

    private MTMenuFragment menu;

    private ObjectAnimator mAnimator;

    /**
     * Starting x for the next moveDrawerButton animation; each started animation stores its
     * destination here.
     */
    private float leftValue;

    public interface MTDrawerListener {
        void didClose();

        void didOpen();
    }

    /**
     * Hook called from onDrawerOpened; does nothing in this class.
     */
    protected void setNewDrawerWidth() {
    }

    protected int getDrawerWidth() {
        return 300;
    }

    protected int getBaseLayout() {
        return R.layout.activity_drawer;
    }

    public void refreshActionBar() {
        super.refreshActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Failures while wiring the header buttons are logged and skipped so the rest of setup
            // still runs.
            getDrawerButton().setVisibility(View.VISIBLE);
            getPreviousButton().setVisibility(View.GONE);

            // Listen for button
            DrawerHandleClickListener clickListener = new DrawerHandleClickListener();
            // The header button bound here toggles the drawer rather than navigating back.
            findViewById(R.id.ab_previous).setOnClickListener(clickListener);

        } catch (Exception e) {
            MTDebug.log("Exception: " + e.getMessage());
        }

        mMainContainer = (ViewGroup) findViewById(R.id.main_container);

        mDrawerTitle = getResources().getText(R.string.app_name).toString();
        mTitle = mDrawerTitle;

        // Supplied by the subclass and kept so the drawer callbacks can notify it.
        menu = getMenuFragment();

        FragmentManager menufragmentManager = getSupportFragmentManager();
        menufragmentManager.beginTransaction()
                .replace(R.id.content_menu, menu).commit();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerView = findViewById(R.id.content_menu);

        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout
                .setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setHomeButtonEnabled(false);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
        mDrawerLayout, /* DrawerLayout object */
        R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
        R.string.drawer_open, /* "open drawer" description for accessibility */
        R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            // Tracks the last settled state so a settling drawer can tell which way it is moving.
            private boolean isClosed = true;

            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);

                if (menu != null)
                    menu.didClose();

                isClosed = true;

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);

                if (menu != null) {
                    menu.didOpen();
                }

                isClosed = false;

                if (!alreadySetNewWidth) {
                    setNewDrawerWidth();
                }

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Settling from closed means the drawer is opening, so moveDrawerButtonLeft is
                // called; otherwise moveDrawerButtonRight.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    if (isClosed)
                        moveDrawerButtonLeft();
                    else
                        moveDrawerButtonRight();
                }
            }

        };

        // The toggle's own icon is hidden; the header button opens the drawer instead.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Registering the toggle as listener is what routes open, close and state events to the
        // callbacks above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        MTDebug.log("SavedState: " + savedInstanceState);
        if (savedInstanceState != null) {
            // A saved "title" replaces the default title; if absent the title stays as set above.
            String title = savedInstanceState.getString("title");
            if (title != null)
                setTitle(title);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the base URL under "qr_base" in Cache first, then starts a barcode-scan intent; its
     * result returns to onActivityResult with request code 1051.
     */
    public void QR(String qrBaseURL) {
        Cache.setValue("qr_base", qrBaseURL);

        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        startActivityForResult(intent, 1051);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mDrawerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawerView);
    }

    public void setTitle(String title) {
        MTDebug.log("Set Title: " + title);
        mTitle = title;
        getSupportActionBar().setTitle(title);
        super.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance, MTNavigation the second, and the system
        // default runs only when both decline.
        if (currentFragment == null || !currentFragment.goBack()) {
            if (!MTNavigation.navigateBack(this))
                super.onBackPressed();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MTDebug.log("onPostCreate ");
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MTDebug.log("onConfigurationChanged ");
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public abstract MTMenuFragment getMenuFragment();

    // The click listener for the action bar button that toggles the drawer
    private class DrawerHandleClickListener implements View.OnClickListener {

        DrawerHandleClickListener() {

        }

        @Override
        public void onClick(View v) {

            boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerView);

            if (drawerOpen) {
                mDrawerLayout.closeDrawer(mDrawerView);
            } else {
                mDrawerLayout.openDrawer(mDrawerView);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action bar actions click
        return super.onOptionsItemSelected(item);
    }

    private void moveDrawerButtonLeft() {
    }

    private void moveDrawerButtonRight() {
    }

    /**
     * Skipped below Honeycomb, where ObjectAnimator does not exist. A call while an animation runs
     * is ignored and leaves leftValue unchanged. Otherwise the view's x animates from leftValue to
     * destination over 300 ms; e.g. leftValue 0 and destination 200 animates 0 to 200, and the
     * next call starts from 200.
     */
    @SuppressLint("NewApi")
    private void moveDrawerButton(View view, float destination) {

        if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            long duration = 300;
            if (mAnimator != null && mAnimator.isRunning()) {
                return;
            }

            mAnimator = ObjectAnimator.ofFloat(view, "x", leftValue,
                    destination);
            mAnimator.setDuration(duration);
            mAnimator.start();

            leftValue = destination;

        }
    }
}
