/*
 * Checks through the sign-in screen and the running server that saved health data follows the
 * account. An anonymous user's record survives signing in. Signing in again as the same user keeps
 * it, and signing in as a different user leaves none. signIn runs the screen from start to finish
 * and returns the user id the account manager then holds, so ids from successive sign-ins can be
 * compared.
 */
package org.renbenex.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.medtracker.dao.MTClientDAO;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.robolectric.RuntimeEnvironment;

/** Signing in on the sign-in screen as another user wipes the health data of the signed-in one. */
public class MTAuthBaseActivityTest extends MCTestCase {

  private static String signIn(String email) {
    String app = RuntimeEnvironment.getApplication().getPackageName();
    // The screen is started by the package-qualified action name with the package set, so the
    // intent resolves inside this app.
    MTAuthBaseActivity screen = launch(MTAuthBaseActivity.class,
        new Intent(app + "." + MTAuthConstants.intentNames.AUTHENTICATION).setPackage(app));
    ((EditText) screen.findViewById(R.id.auth_et_email)).setText(email);
    ((EditText) screen.findViewById(R.id.auth_et_password)).setText("pw");
    screen.findViewById(R.id.auth_btn_sign_in).performClick();
    // Lets the sign-in request and its handling finish before the screen is checked for finishing.
    idle();
    assertTrue(screen.isFinishing());
    // The id is read after the screen finished, so it is the user that this sign-in produced.
    return MTAccountManager.getInstance().getAccount().getUser().getId();
  }

  @Test
  public void signingInAsAnotherUserWipesTheFirstUsersData() throws Exception {
    startServer();
    assertEquals(0, MTAccountManager.getInstance().createAnonymousUser());
    MTBatch.save(Collections.singletonList(new MTHealthData(new Date(), "Flow", "Heavy")));

    // an anonymous user's data stays with the account it signs in to, and so does a user's own
    String ann = signIn("ann@example.org");
    assertEquals(ann, signIn("ann@example.org"));
    // The one record saved before the first sign-in is still there after both sign-ins as ann.
    assertEquals(1, MTClientDAO.getDataCount());

    assertNotEquals(ann, signIn("bob@example.org"));
    // Switching to bob leaves zero records, including the one carried over from the anonymous
    // user.
    assertEquals(0, MTClientDAO.getDataCount());
  }
}
