package org.renbenex.mc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.stubserver.StubServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

/** Shared by the tests: the stand-in server, activity start-up as the system does it, screenshots. */
public final class MCTestSupport {

  private MCTestSupport() {
  }

  /** Starts the stand-in server on a free local port and points the app's server setting at it. */
  public static StubServer startServer() throws IOException {
    StubServer server = new StubServer(0);
    server.start();
    MTPreferenceUtil.setStringForKey(server.getBaseUrl(), "server_base_url");
    return server;
  }

  /** Creates, starts and resumes the activity that an intent names, as the system would. */
  public static <T extends Activity> T launch(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    idle();
    return controller.get();
  }

  /** Starts the activity that the app itself asked to start last, as the system would. */
  @SuppressWarnings("unchecked")
  public static Activity launchNextStarted() throws ClassNotFoundException {
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (next == null) {
      return null;
    }
    if (next.getComponent() == null) {
      next.setComponent(next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
    }
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
    return launch(type, next);
  }

  /**
   * Lets the app's work finish as on a device: runs the main looper, starts the services the app asked for and
   * waits for background threads, until nothing has happened for a while.
   */
  public static void idle() {
    ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    int quiet = 0;
    for (int i = 0; i < 150 && quiet < 4; i++) {
      main.idle();
      boolean started = runStartedServices();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      long next = main.getNextScheduledTaskTime().toMillis();
      boolean pending = next != 0 && next - SystemClock.uptimeMillis() < 3000;
      if (pending) {
        main.idleFor(Duration.ofMillis(100));
      }
      quiet = started || pending || !main.isIdle() ? 0 : quiet + 1;
    }
  }

  @SuppressWarnings("unchecked")
  private static boolean runStartedServices() {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    if (intent == null) {
      return false;
    }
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
