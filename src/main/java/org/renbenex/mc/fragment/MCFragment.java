/*
 * Declares an empty abstract base for this app's fragments, extending MTFragment.
 */
package org.renbenex.mc.fragment;

import org.renbenex.medtracker.activity.fragment.MTFragment;

public abstract class MCFragment extends MTFragment {
}
