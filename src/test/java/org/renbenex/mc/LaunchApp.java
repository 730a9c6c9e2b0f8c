package org.renbenex.mc;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.renbenex.mc.util.PreferenceUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app as a tap on its icon would, with the stand-in server up, and writes a
 * PNG of each screen it reaches under target/screenshots. Run with {@code mvn test -Dtest=LaunchApp}; add
 * {@code -Dmc.user=returning} to start it as a returning user whose setup is done.
 */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends MCTestCase {

  @Test
  public void start() throws Exception {
    startServer();
    boolean returning = "returning".equals(System.getProperty("mc.user"));
    if (returning) {
      PreferenceUtil.setSetupDone(true);
    }

    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
    String launcher = found.get(0).activityInfo.name;
    System.out.println("launcher activity: " + launcher);
    launch.setClassName(RuntimeEnvironment.getApplication(), launcher);
    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    @SuppressWarnings("unchecked")
    Activity screen = launch((Class<? extends Activity>) Class.forName(launcher), launch);
    for (int i = 0; screen != null; i++) {
      String name = (returning ? "returning-" : "new-") + i + "-" + screen.getClass().getSimpleName();
      System.out.println("screen: " + screenshot(screen, name));
      screen = launchNextStarted();
    }
    assertNotNull(launcher);
  }
}
