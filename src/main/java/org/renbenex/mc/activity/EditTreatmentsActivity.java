/*
 * Treatment entry screen that keeps every behavior of MCDataDrivenInputActivity, including its
 * "mc" app key.
 */
package org.renbenex.mc.activity;

public class EditTreatmentsActivity extends MCDataDrivenInputActivity {

    @Override
    protected String getAppKey() {
        return "mc";
    }

}
