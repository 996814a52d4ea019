/*
 * Base for client tests against the PortalStandIn kept in the static _portal. Its helpers build
 * URIs on the portal's port, obtain tokens and poll conditions, so they work only between
 * startPortal and stopPortal.
 */
package com.vmware.license.myvmware.client;

import static org.junit.Assert.fail;

import com.vmware.license.myvmware.client.authn.AuthenticationConfig;
import com.vmware.license.myvmware.client.authn.AuthenticationHttpConfig;
import com.vmware.license.myvmware.client.authn.AuthenticationToken;
import com.vmware.license.myvmware.client.authn.impl.AuthenticationTokenFactoryImpl;

import java.net.URI;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import portal.PortalStandIn;

/**
 * Starts the portal stand-in on a free port for each test class, with fresh data.
 */
public abstract class PortalTestSupport {

   /**
    * One 5000 ms value serves as every timeout of the clients that tests build.
    */
   protected static final int TIMEOUT_IN_MS = 5000;

   protected static PortalStandIn _portal;

   @BeforeClass
   public static void startPortal() throws Exception {
      _portal = PortalStandIn.start(0);
   }

   @AfterClass
   public static void stopPortal() {
      _portal.stop();
   }

   protected static URI uri(String path) {
      return URI.create("http://localhost:" + _portal.getPort() + path);
   }

   /**
    * Each call makes a new factory pointed at the portal's /token path.
    */
   protected static AuthenticationTokenFactoryImpl tokenFactory() {
      return new AuthenticationTokenFactoryImpl(
            new AuthenticationConfig(uri("/token"), "backend-client", "backend-secret"),
            new AuthenticationHttpConfig(TIMEOUT_IN_MS, TIMEOUT_IN_MS));
   }

   protected static AuthenticationToken signIn() throws Exception {
      return tokenFactory().createToken("alice", "alice-pw");
   }

   /**
    * Tries up to 100 times with 50 ms sleeps, so it fails after roughly 5 seconds plus the time
    * the checks themselves take. An exception thrown by condition ends the wait at once and
    * propagates.
    */
   protected static void waitUntil(Callable<Boolean> condition) throws Exception {
      for (int i = 0; i < 100; i++) {
         if (condition.call()) {
            return;
         }
         Thread.sleep(50);
      }
      fail("Still not done");
   }
}
