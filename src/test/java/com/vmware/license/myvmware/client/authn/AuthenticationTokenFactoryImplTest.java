/*
 * Signs in against PortalStandIn and checks the token factory: a valid login gives a non-empty
 * token that expires about an hour later, and a wrong password raises a client exception with
 * ACCESS_UNAUTHORIZED.
 */
package com.vmware.license.myvmware.client.authn;

import static org.junit.Assert.*;

import com.vmware.license.myvmware.client.MyVMwareClientException;
import com.vmware.license.myvmware.client.MyVMwareClientException.ReasonType;
import com.vmware.license.myvmware.client.PortalTestSupport;

import org.junit.Test;

public class AuthenticationTokenFactoryImplTest extends PortalTestSupport {

   @Test
   public void createsATokenThatExpiresAfterItsLifetime() throws Exception {
      long before = System.currentTimeMillis();
      AuthenticationToken token = signIn();

      assertFalse(token.getTokenValue().isEmpty());
      // The accepted window is 3600000 to 3610000 ms: one hour, plus 10 seconds of slack for the
      // time spent signing in after before was taken.
      long expiresIn = token.getExpirationDate().getTime() - before;
      assertTrue(expiresIn >= 3600000 && expiresIn < 3610000);
      // '&', '+' and '=' in a password stay part of it
      assertFalse(tokenFactory().createToken("carol", "c&r+l=1").getTokenValue().isEmpty());

      try {
         tokenFactory().createToken("alice", "bob-pw");
         fail();
      } catch (MyVMwareClientException expected) {
         assertEquals(ReasonType.ACCESS_UNAUTHORIZED, expected.getReasonType());
      }
   }
}
