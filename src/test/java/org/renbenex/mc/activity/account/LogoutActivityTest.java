/*
 * Logs in through MTAccountManager against the test server, saves one health record, then launches
 * LogoutActivity and idles until it finishes and the account is anonymous. It then checks the OK
 * result, a new anonymous user id that the server reports too, and a local data count back to
 * zero.
 */
package org.renbenex.mc.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.activity.SplashAccountTest;
import org.renbenex.medtracker.dao.MTClientDAO;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;

/** LogoutActivity signs the user out and leaves an anonymous account, without the user's data. */
public class LogoutActivityTest extends MCTestCase {

  @Test
  public void logoutLeavesAnAnonymousAccount() throws Exception {
    startServer();
    MTAccountManager accounts = MTAccountManager.getInstance();
    // 0 is the success code login is expected to return here.
    assertEquals(0, accounts.login("ann@example.org", "pw"));
    String ann = accounts.getAccount().getUser().getId();
    MTBatch.save(Collections.singletonList(new MTHealthData(new Date(), "Flow", "Heavy")));
    assertEquals(1, MTClientDAO.getDataCount());

    LogoutActivity logout = launch(LogoutActivity.class, new Intent());
    // Waits on both conditions, so the assertions do not run while the logout is only partly done.
    SplashAccountTest.idleUntil(() -> logout.isFinishing() && accounts.getAccount().getUser().isAnonymous());

    assertTrue(logout.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
    MTUser user = accounts.getAccount().getUser();
    assertTrue(user.isAnonymous());
    assertNotEquals(ann, user.getId());
    // The server's account info must name the same anonymous user as the local account.
    assertEquals(user.getId(), MTAccountManager.getAccountInfoFromServer(null).getUser().getId());
    assertEquals(0, MTClientDAO.getDataCount());
  }
}
