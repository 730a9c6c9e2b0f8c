package org.renbenex.mc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.time.Duration;

import org.junit.After;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.hd.MTListenerManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.stubserver.StubServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Base of the app's tests: the stand-in server, activity start-up as the system does it, screenshots. Robolectric
 * gives each test a new application but keeps the classes loaded, so the app's singletons are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MCTestCase {

  private static final String[][] SINGLETONS = {
      {"org.renbenex.mc.calculation.MCOvulationCalculator", "_calculator"},
      {"org.renbenex.mc.model.MCDAO", "dao"},
      {"org.renbenex.mc.model.MyCyclesDAOOld", "dao"},
      {"org.renbenex.mc.model.DBHelperOld", "dbHelper"},
      {"org.renbenex.medtracker.hd.MTHapiTracker", "mContext"},
      {"org.renbenex.hapi.datadef.MHDataDefManager", "instance"},
      {"org.renbenex.auth.manager.MTAccountManager", "instance"},
      {"org.renbenex.auth.manager.MTUserManager", "instance"},
      {"org.renbenex.auth.manager.MTDomainManager", "instance"},
      {"org.renbenex.medtracker.loader.MTDataLoader", "instance"},
      {"org.renbenex.medtracker.util.MTThemeManager", "instance"},
      {"org.renbenex.medtracker.util.MTAdminControlManager", "instance"},
      {"org.renbenex.medtracker.util.MTFeatureFlagsManager", "instance"},
      {"org.renbenex.medtracker.util.MTRatePromptManager", "instance"},
      {"org.renbenex.medtracker.branding.MTBrandManager", "instance"},
      {"org.renbenex.medtracker.dataentry.MTDataEntryFactoryManager", "instance"},
      {"org.renbenex.medtracker.analytics.MTInternalEventManager", "instance"},
      {"org.renbenex.medtracker.activity.container.MTContainerStrategyFactory", "instance"},
  };

  protected StubServer server;

  /** Starts the stand-in server on a free local port and points the app's server setting at it. */
  protected StubServer startServer() throws IOException {
    server = new StubServer(0);
    server.start();
    MTPreferenceUtil.setStringForKey(server.getBaseUrl(), "server_base_url");
    return server;
  }

  @After
  public void resetApp() throws Exception {
    idle(); // work the test left running ends in this test's application, not in the next one's
    if (server != null) {
      server.stop();
    }
    for (String[] singleton : SINGLETONS) {
      Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
      field.setAccessible(true);
      Object value = field.get(null);
      if (value instanceof SQLiteOpenHelper) {
        ((SQLiteOpenHelper) value).close();
      }
      field.set(null, null);
    }
    Field listeners = MTListenerManager.class.getDeclaredField("listeners");
    listeners.setAccessible(true);
    ((Map<?, ?>) listeners.get(null)).clear();
    MCApplication.setLastActivityVisibleTime(0);
    MCApplication.isLastActivityExternalIntent = false;
  }

  /** Creates, starts and resumes the activity that an intent names, as the system would. */
  public static <T extends Activity> T launch(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    idle();
    return controller.get();
  }

  /** The intent of the activity that startNext started last, as the app sent it. */
  public static Intent sent;

  /** Starts the activity that the app itself asked to start last, as the system would; null when it asked for none. */
  public static ActivityController<? extends Activity> startNext() throws ClassNotFoundException {
    sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (sent == null) {
      return null;
    }
    Intent next = new Intent(sent);
    if (next.getComponent() == null) {
      next.setComponent(next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    idle();
    return controller;
  }

  /** The activity that startNext started, or null. */
  public static Activity launchNextStarted() throws ClassNotFoundException {
    ActivityController<? extends Activity> controller = startNext();
    return controller == null ? null : controller.get();
  }

  /**
   * Lets the app's work finish as on a device: runs the main looper, starts the services the app asked for and
   * waits for background threads, until nothing has happened for a while.
   */
  public static void idle() {
    ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    long advanced = 0;
    int quiet = 0;
    for (int i = 0; i < 1000 && quiet < 5; i++) {
      main.idle();
      boolean started = runStartedServices();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      // Delayed posts (animations, fades) due within 3 s run by moving the clock on, up to 3 s a call: a
      // focused text field's cursor blinks for ever.
      long next = main.getNextScheduledTaskTime().toMillis();
      boolean pending = advanced < 3000 && next != 0 && next - SystemClock.uptimeMillis() < 3000;
      if (pending) {
        main.idleFor(Duration.ofMillis(100));
        advanced += 100;
      }
      boolean working = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
      quiet = started || pending || working || !main.isIdle() ? 0 : quiet + 1;
    }
  }

  @SuppressWarnings("unchecked")
  private static boolean runStartedServices() {
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    if (started == null) {
      return false;
    }
    Intent intent = new Intent(started);
    try {
      if (intent.getComponent() == null) {
        intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
            .resolveService(intent, 0).serviceInfo.getComponentName());
      }
      Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
      Robolectric.buildService(type, intent).create().startCommand(0, 1);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    return true;
  }

  /** The view inside root that shows the text, or null. */
  public static View find(View root, String text) {
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
      return root;
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      View found = find(((ViewGroup) root).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Holds the app's background tasks (AsyncTask's serial executor) back until the latch is counted down. */
  public static CountDownLatch holdBackgroundWork() {
    CountDownLatch hold = new CountDownLatch(1);
    AsyncTask.SERIAL_EXECUTOR.execute(() -> {
      try {
        hold.await();
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    });
    return hold;
  }

  /** Types the text at the end of the field as a keyboard does, in place; returns what the field then shows. */
  public static String keyIn(View field, String text) {
    ((EditText) field).getText().append(text);
    return ((EditText) field).getText().toString();
  }

  /** Draws the activity's window into a PNG under the directory the build names (target/screenshots). */
  public static File screenshot(Activity activity, String name) throws IOException {
    View root = activity.getWindow().getDecorView();
    idle();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
        Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File(System.getProperty("mc.screenshotDir", "target/screenshots"));
    dir.mkdirs();
    File file = new File(dir, name + ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
