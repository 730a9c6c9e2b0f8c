/*
 * Launches the splash as the launcher would and follows three account paths. A first start goes
 * through Get started and setup to home and makes an anonymous account that the server then knows.
 * Login signs in through the auth screen and continues to setup. A start whose server address has
 * no listener still lets the splash proceed. Screens started for a result return it to the splash
 * through returnResult.
 */
package org.renbenex.mc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.setup.MCWelcomeNewUserActivity;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RuntimeEnvironment;

/** From the launcher: the account a first start makes, Login from the splash, and a start with no server. */
public class SplashAccountTest extends MCTestCase {

  /**
   * The application under test, used to read the queue of started activities.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /** idle() doesn't wait for the threads of IntentServices: this waits for what the test needs from them. */
  public static void idleUntil(BooleanSupplier done) {
    // Runs up to 100 idle rounds and does not fail on a timeout; the caller's assertions do.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      idle();
    }
  }

  private MCSplashActivity startApp() {
    return launch(MCSplashActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
  }

  /**
   * Fills in the email and a fixed password, taps sign in and idles so that the result is shown.
   */
  private static void signIn(MTAuthBaseActivity screen, String email) {
    ((EditText) screen.findViewById(R.id.auth_et_email)).setText(email);
    ((EditText) screen.findViewById(R.id.auth_et_password)).setText("pw");
    screen.findViewById(R.id.auth_btn_sign_in).performClick();
    idle();
  }

  /** Hands the result of a screen started for a result back to the screen that started it. */
  private static void returnResult(Activity from, Intent started, Activity to) {
    // The screen being left must have finished. Its result code and data are then delivered to
    // `to` for the original intent.
    assertTrue(from.isFinishing());
    shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    idle();
  }

  private static MTUser user() {
    return MTAccountManager.getInstance().getAccount().getUser();
  }

  @Test
  public void firstStartMakesAnAnonymousAccountAfterSetup() throws Exception {
    startServer();
    MCSplashActivity splash = startApp();
    // No account exists before setup has been run.
    assertNull(user());
    // The login button is fully opaque.
    assertEquals(1f, splash.findViewById(R.id.splash_login_btn).getAlpha(), 0f);

    splash.findViewById(R.id.splash_get_started_btn).performClick();
    // A copy of the queued intent is taken with peek so that it can be passed back later;
    // launchNextStarted then consumes the queued one.
    Intent started = new Intent(shadowOf(app).peekNextStartedActivity());
    MCWelcomeNewUserActivity setup = (MCWelcomeNewUserActivity) launchNextStarted();
    assertNull(user());
    // Each finish() on the current fragment moves setup on one step, until the activity finishes.
    while (!setup.isFinishing()) {
      setup.currentFragment.finish();
      idle();
    }
    returnResult(setup, started, splash);

    // Once setup's result is back, the splash starts Home and finishes.
    assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
    MTUser anonymous = user();
    // The anonymous account is only made after setup.
    assertTrue(anonymous.isAnonymous());
    // the login at start registers the account made on the phone with the server
    idleUntil(() -> MTAccountManager.getAccountInfoFromServer(null) != null);
    assertEquals(anonymous.getId(), MTAccountManager.getAccountInfoFromServer(null).getUser().getId());
  }

  @Test
  public void loginFromTheSplashSignsInAndContinuesToSetup() throws Exception {
    startServer();
    MCSplashActivity splash = startApp();
    splash.findViewById(R.id.splash_login_btn).performClick();
    Intent started = shadowOf(app).getNextStartedActivity();
    // resolveActivity shows that the Login intent targets MTAuthBaseActivity.
    assertEquals(MTAuthBaseActivity.class.getName(), started.resolveActivity(app.getPackageManager()).getClassName());
    MTAuthBaseActivity signIn = launch(MTAuthBaseActivity.class, new Intent(started));

    // An empty email shows auth_email_required and keeps the screen open.
    signIn(signIn, "");
    assertEquals(signIn.getString(R.string.auth_email_required),
        ((TextView) signIn.findViewById(R.id.auth_tv_error)).getText().toString());
    assertFalse(signIn.isFinishing());

    signIn(signIn, "ann@example.org");
    returnResult(signIn, started, splash);

    // Setup has not been done, so after login the splash continues to setup.
    assertEquals(MCWelcomeNewUserActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    MTUser user = user();
    assertFalse(user.isAnonymous());
    // The local user id matches the one the server reports.
    assertEquals(MTAccountManager.getAccountInfoFromServer(null).getUser().getId(), user.getId());
  }

  @Test
  public void withTheServerDownTheSplashStillProceeds() throws Exception {
    // Port 0 gets a free port, and the socket closes when the try ends, so the stored URL points
    // at a port with nothing listening.
    try (ServerSocket socket = new ServerSocket(0)) {
      MTPreferenceUtil.setStringForKey("http://127.0.0.1:" + socket.getLocalPort(), "server_base_url");
    }
    MCSplashActivity splash = startApp();
    assertEquals(1f, splash.findViewById(R.id.splash_login_btn).getAlpha(), 0f);
    // Without a server the splash stays open, with Login still fully visible.
    assertFalse(splash.isFinishing());
    assertNull(user());
    splash.findViewById(R.id.splash_login_btn).performClick();
    MTAuthBaseActivity signIn = (MTAuthBaseActivity) launchNextStarted();
    signIn(signIn, "ann@example.org");
    // The sign-in fails with auth_sign_in_failed, and the screen stays open.
    assertEquals(signIn.getString(R.string.auth_sign_in_failed),
        ((TextView) signIn.findViewById(R.id.auth_tv_error)).getText().toString());
    assertFalse(signIn.isFinishing());

    // With setup done, a start goes to Home exactly once and leaves an anonymous user, even
    // without a server.
    PreferenceUtil.setSetupDone(true);
    splash = startApp();
    assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertNull(shadowOf(app).getNextStartedActivity());
    assertTrue(splash.isFinishing());
    assertTrue(user().isAnonymous());
  }
}
