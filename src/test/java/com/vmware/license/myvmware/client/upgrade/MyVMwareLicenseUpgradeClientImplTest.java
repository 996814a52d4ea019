/*
 * Tests the license upgrade client against the portal's "/license-upgrade" service after signing
 * in through PortalTestSupport. Eligibility is an asynchronous job: the client starts it, and then
 * polls until the result is complete. Upgrading an eligible key deactivates it and yields one new
 * key. Keys without an upgrade are refused with an exception, and blank input is refused with
 * IllegalArgumentException.
 */
package com.vmware.license.myvmware.client.upgrade;

import static org.junit.Assert.*;

import com.vmware.license.myvmware.client.MyVMwareClientException;
import com.vmware.license.myvmware.client.PortalTestSupport;
import com.vmware.license.myvmware.client.upgrade.impl.MyVMwareLicenseUpgradeClientImpl;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;

public class MyVMwareLicenseUpgradeClientImplTest extends PortalTestSupport {

   private static final String LAB_KEY = "4N0J2-08K1L-M8Q3C-0A2AH-1RJ4P";
   private static final String NO_UPGRADE_KEY = "5J4A0-1E18L-48N8R-0V32H-3KU4M";
   private static final String PRODUCTION_KEY = "0A6M2-4J29N-08Q8C-0T2K0-2LXH4";
   private static final String OTHER_USERS_KEY = "1F0K8-3M21P-28R9C-0W3H2-4PQ0M";

   private MyVMwareLicenseUpgradeClient _client;

   @Before
   public void createClient() throws Exception {
      _client = new MyVMwareLicenseUpgradeClientImpl(
            new MyVMwareLicenseUpgradeClientHttpConfig(TIMEOUT_IN_MS, TIMEOUT_IN_MS, TIMEOUT_IN_MS, TIMEOUT_IN_MS),
            uri("/license-upgrade"), signIn());
   }

   /**
    * Starts a check job, then polls with waitUntil until the fetched result reports completion.
    * The AtomicReference carries the last result out of the lambda, because the lambda can only
    * capture effectively final locals. Client exceptions raised while polling propagate to the
    * caller.
    */
   private String[] eligibleKeys(String... licenseKeys) throws Exception {
      String jobId = _client.initiateLicenseUpgradeEligibilityCheck(licenseKeys);
      AtomicReference<LicenseUpgradeEligibilityCheckResult> result = new AtomicReference<>();
      waitUntil(() -> {
         result.set(_client.getLicenseUpgradeEligibilityCheckResult(jobId));
         return result.get().isComplete();
      });
      return result.get().getEligibleKeys();
   }

   @Test
   public void checksEligibilityAndUpgrades() throws Exception {
      // The eligible keys keep the order of the request, and NO_UPGRADE_KEY is dropped.
      assertArrayEquals(new String[] { LAB_KEY, PRODUCTION_KEY }, eligibleKeys(LAB_KEY, NO_UPGRADE_KEY, PRODUCTION_KEY));

      LicenseUpgradeResult result = _client.upgradeLicense(PRODUCTION_KEY);
      assertEquals(PRODUCTION_KEY, result.getDeactivatedKey());
      assertEquals(1, result.getUpgradedKeys().length);
      assertNotEquals(PRODUCTION_KEY, result.getUpgradedKeys()[0]);
      // PRODUCTION_KEY was deactivated by the upgrade, so a second check no longer lists it.
      assertArrayEquals(new String[] { LAB_KEY }, eligibleKeys(LAB_KEY, PRODUCTION_KEY));

      try {
         _client.upgradeLicense(NO_UPGRADE_KEY);
         fail();
      } catch (MyVMwareClientException expected) {
         // A refused upgrade surfaces as MyVMwareClientException carrying the portal's reason
         // text.
         assertTrue(expected.getMessage().contains("has no upgrade"));
      }
   }

   @Test
   public void aCheckOfAnotherUsersKeyFails() throws Exception {
      try {
         eligibleKeys(LAB_KEY, OTHER_USERS_KEY);
         fail();
      } catch (MyVMwareClientException expected) {
         // One key of another user fails the whole job, so LAB_KEY gives no partial result.
         assertTrue(expected.getMessage().contains("FAILED"));
      }
   }

   @Test
   public void emptyKeysAreRefusedBeforeSending() throws Exception {
      // Covers both an empty array and an array containing one empty key.
      for (String[] licenseKeys : new String[][] { {}, { LAB_KEY, "" } }) {
         try {
            _client.initiateLicenseUpgradeEligibilityCheck(licenseKeys);
            fail();
         } catch (IllegalArgumentException expected) {
         }
      }
      try {
         _client.upgradeLicense("");
         fail();
      } catch (IllegalArgumentException expected) {
      }
   }
}
