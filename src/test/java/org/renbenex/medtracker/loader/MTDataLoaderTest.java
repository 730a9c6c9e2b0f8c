package org.renbenex.medtracker.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.renbenex.auth.manager.MTDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.mc.MCTestCase;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTDataLoaderTest extends MCTestCase {

  /** With no server to answer, the domain list still comes back, once and empty. */
  @Test
  public void failedLoadCallsBackOnce() throws Exception {
    ServerSocket socket = new ServerSocket(0);
    int closedPort = socket.getLocalPort();
    socket.close();
    MTPreferenceUtil.setStringForKey("http://127.0.0.1:" + closedPort, "server_base_url");

    final List<List<MTDomain>> answers = new ArrayList<List<MTDomain>>();
    MTDomainManager.getInstance().getDomains(new MTDomainManager.DomainsListener() {
      @Override
      public void onDomainsListener(List<MTDomain> domains) {
        answers.add(domains);
      }
    });
    // The request runs on a real thread: wait for the answer, then a little longer for a second one.
    for (int i = 0; i < 50 && answers.isEmpty(); i++) {
      idle();
    }
    idle();
    assertEquals(1, answers.size());
    assertTrue(answers.get(0).isEmpty());
  }
}
