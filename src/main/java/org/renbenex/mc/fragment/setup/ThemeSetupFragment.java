/*
 * Final setup step that hosts a child theme-setting fragment. Each onResume hides the finish
 * button and registers this fragment as the child's listener. When the child reports that all
 * themes have loaded, the button is shown and wired to mark setup as done and finish. When the
 * view is destroyed, the child fragment is removed.
 */
package org.renbenex.mc.fragment.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.renbenex.mc.R;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.activity.fragment.MTThemeSettingFragment;
import org.renbenex.medtracker.activity.fragment.MTThemeSettingFragment.MTAllThemeLoadedListener;
import org.renbenex.medtracker.util.MTValues;

public class ThemeSetupFragment extends MTSetupFragment implements MTAllThemeLoadedListener {
    private Button mFinishBtn;

    @Override
    public int getLayoutResourceId() {
        return R.layout.setup_theme;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Looks up the child by its container id after the parent's own teardown has run.
        MTThemeSettingFragment fragment = (MTThemeSettingFragment) getChildFragmentManager()
                .findFragmentById(R.id.themes_fragment);
        if (fragment != null) {
            try {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (IllegalStateException e) {
                // Removal is skipped when the fragment state can no longer be changed
            }
        }
    }

    @Override
    public String getTitle() {
        // Returns the literal "MC" when the fragment is not attached, and resolves the title
        // resource only when it is added.
        return isAdded() ? MTValues.getString(R.string.theme_setup_title) : "MC";
    }

    @Override
    public void onThemeFinishedLoaded() {
        // If the load callback arrives before onResume has assigned the button, nothing happens
        // and the button stays hidden.
        if (mFinishBtn != null) {
            mFinishBtn.setVisibility(View.VISIBLE);
            mFinishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The setup-done flag is written before finish() ends the step.
                    PreferenceUtil.setSetupDone(true);
                    finish();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        MTThemeSettingFragment fragment = (MTThemeSettingFragment) getChildFragmentManager()
                .findFragmentById(R.id.themes_fragment);
        if (fragment != null) {
            // If no child fragment is found, no listener is set and the finish button is never
            // revealed.
            fragment.setListener(this);
        }

        mFinishBtn = (Button) findViewById(R.id.finish_selecting_themes);
        // INVISIBLE keeps the button's layout space. Every resume hides it again until the next
        // load callback.
        mFinishBtn.setVisibility(View.INVISIBLE);
    }
}
