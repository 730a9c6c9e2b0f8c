/*
 * Checks that the preferred theme is picked once and then kept across application start-ups.
 * preferredTheme reads the theme through the manager's listener.
 */
package org.renbenex.mc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renbenex.medtracker.model.theme.MTTheme;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTThemeManager;
import org.robolectric.RuntimeEnvironment;

public class MCApplicationTest extends MCTestCase {

  private static String preferredTheme() {
    // The one-element array lets the callback hand the name out; it is read right after the call,
    // so a non-null result needs the callback to have run before getPreferredTheme returned.
    final String[] name = new String[1];
    MTThemeManager.getInstance().getPreferredTheme(new MTThemeManager.MTPreferredThemeListener() {
      @Override
      public void onThemeReceived(MTTheme theme) {
        name[0] = theme.getName();
      }
    });
    return name[0];
  }

  /** A new user gets the default theme, a user of two or more starts the flower theme; the choice is kept. */
  @Test
  public void themeIsChosenOnceByUsageCount() {
    MCApplication app = (MCApplication) RuntimeEnvironment.getApplication();
    assertEquals("_theme-default", preferredTheme());

    MTPreferenceUtil.setUsageCount(2);
    app.onCreate();
    // A usage count of 2 alone changes nothing while a theme is already stored.
    assertEquals("_theme-default", preferredTheme());

    MTThemeManager.getInstance().setPreferredTheme(null);
    // With the stored theme cleared, this start-up chooses again, now by the usage count of 2.
    app.onCreate();
    assertEquals("_theme-flower", preferredTheme());
  }
}
