/*
 * Abstract fragment base that must also implement the drawer listener callbacks; it declares no
 * members of its own.
 */
package org.renbenex.medtracker.activity.fragment;

import org.renbenex.medtracker.activity.MTDrawerActivity;

public abstract class MTMenuFragment extends MTFragment implements MTDrawerActivity.MTDrawerListener {

}
