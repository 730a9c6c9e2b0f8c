/*
 * Symptom entry screen that keeps every behavior of MCDataDrivenInputActivity, including its "mc"
 * app key.
 */
package org.renbenex.mc.activity;

public class EditSymptomsActivity extends MCDataDrivenInputActivity {

    @Override
    protected String getAppKey() {
        return "mc";
    }

}
