/*
 * Supplies the "mc" app key to the data-driven input screen it extends.
 */
package org.renbenex.mc.activity;

public class EditEventsActivity extends MCDataDrivenInputActivity {

  @Override
  protected String getAppKey() {
    return "mc";
  }

}
