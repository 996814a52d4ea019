/*
 * Exercises the entitlement report client against PortalStandIn. It covers listing accounts and
 * the folder tree, running a report job for one folder and reading its CSV through the V2
 * LicenseKeyDetailsBuilderImpl, a job on a foreign account failing, and the argument checks of
 * client and factory. Each test gets a new factory, and a client with a fresh token.
 */
package com.vmware.license.myvmware.client.entitlementreport;

import static org.junit.Assert.*;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.license.myvmware.client.MyVMwareClientException;
import com.vmware.license.myvmware.client.MyVMwareClientException.ReasonType;
import com.vmware.license.myvmware.client.PortalTestSupport;
import com.vmware.license.myvmware.client.authn.AuthenticationToken;
import com.vmware.license.myvmware.client.entitlementreport.EntitlementReportGenerationSpec.EntitlementReportAccountFolderSpec;
import com.vmware.license.myvmware.client.entitlementreport.impl.MyVMwareEntitlementReportClientFactoryImpl;
import com.vmware.license.myvmware.client.sync.internal.LicenseKeyDetails;
import com.vmware.license.myvmware.client.sync.internal.LicenseKeyDetailsBuilder;
import com.vmware.license.myvmware.client.sync.internal.impl.LicenseKeyDetailsBuilderImpl;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.Before;
import org.junit.Test;

public class MyVMwareEntitlementReportClientImplTest extends PortalTestSupport {

   private MyVMwareEntitlementReportClientFactory _factory;
   private MyVMwareEntitlementReportClient _client;

   @Before
   public void createClient() throws Exception {
      _factory = new MyVMwareEntitlementReportClientFactoryImpl(new MyVMwareEntitlementReportClientHttpConfig(
            TIMEOUT_IN_MS, TIMEOUT_IN_MS, TIMEOUT_IN_MS, TIMEOUT_IN_MS, TIMEOUT_IN_MS, TIMEOUT_IN_MS));
      _client = _factory.createClient(uri("/entitlement"), signIn());
   }

   /**
    * Builds a spec for one account and its folder ids, with a fixed start date as the second
    * argument and null as the third; passing no ids gives an empty folder array.
    */
   private static EntitlementReportGenerationSpec spec(String eaNumber, String... folderIds) throws Exception {
      return new EntitlementReportGenerationSpec(
            new EntitlementReportAccountFolderSpec[] { new EntitlementReportAccountFolderSpec(eaNumber, folderIds) },
            DateUtil.parseISODate("2022-01-01"), null);
   }

   @Test
   public void listsTheUsersAccountsAndTheirFolders() throws Exception {
      EntitlementAccount[] accounts = _client.getEntitlementAccounts();
      assertEquals(1, accounts.length);
      assertEquals("100100", accounts[0].getEaNumber());
      assertEquals("Acme Corp", accounts[0].getEaName());

      // The expected tree is root f-100 with two subfolders, the second named Production with one
      // subfolder of its own.
      RootFolder root = _client.getEntitlementAccountFolders("100100");
      assertEquals("f-100", root.getId());
      assertEquals("100100", root.getEaNumber());
      assertEquals(2, root.getSubfolders().length);
      assertEquals("Production", root.getSubfolders()[1].getName());
      assertEquals(1, root.getSubfolders()[1].getSubfolderCount());

      // 200100 belongs to another user, which gives ACCESS_FORBIDDEN, and 999999 does not exist,
      // which gives RESOURCE_NOT_FOUND; an empty number is refused with IllegalArgumentException
      // instead.
      assertReason(ReasonType.ACCESS_FORBIDDEN, "200100");
      assertReason(ReasonType.RESOURCE_NOT_FOUND, "999999");
      try {
         _client.getEntitlementAccountFolders("");
         fail();
      } catch (IllegalArgumentException expected) {
      }
   }

   /**
    * Passes only on a client exception carrying the given reason; any other exception type escapes
    * and errors the test.
    */
   private void assertReason(ReasonType reasonType, String eaNumber) throws Exception {
      try {
         _client.getEntitlementAccountFolders(eaNumber);
         fail();
      } catch (MyVMwareClientException expected) {
         assertEquals(reasonType, expected.getReasonType());
      }
   }

   @Test
   public void generatesAndDownloadsTheReportOfAFolder() throws Exception {
      String jobId = _client.initiateEntitlementReportGeneration(spec("100100", "f-101"));
      // Polls through waitUntil, so the job must finish within about 5 seconds.
      waitUntil(() -> _client.isEntitlementReportGenerationComplete(jobId));
      String csv = new String(_client.getEntitlementReport(jobId).getReportData(), StandardCharsets.UTF_8);

      LicenseKeyDetailsBuilder builder = new LicenseKeyDetailsBuilderImpl("V2");
      List<CSVRecord> records = CSVFormat.DEFAULT.parse(new StringReader(csv)).getRecords();
      // subList(1, ...) skips the CSV header row and needs that row to exist, since an empty
      // report makes subList throw; each remaining record goes to the builder as its column
      // values.
      for (CSVRecord record : records.subList(1, records.size())) {
         builder.build(record.values());
      }
      List<LicenseKeyDetails> licenses = new ArrayList<>(builder.getResult());
      assertEquals(0, builder.getResultCode());
      assertEquals(1, licenses.size());
      assertEquals("Acme/Lab", licenses.get(0).folderLocation);
      // The expected notes contain a comma, which stays inside one field because CSVFormat.DEFAULT
      // honours quoted values.
      assertEquals("lab hosts, rack 2", licenses.get(0).licenseKeyNotes);
      assertEquals(1, licenses.get(0).orderDetails.length);
      assertEquals(2, licenses.get(0).contractDetails.length);
      // The history entry of 2021 lies before fromDate
      assertEquals(1, licenses.get(0).activityDetails.length);
      assertEquals("Combined", licenses.get(0).activityDetails[0].activity);
   }

   @Test
   public void aJobOnAnotherUsersAccountFails() throws Exception {
      // Starting a job on another user's account still returns a job id; the failure shows only
      // while polling, as an exception whose message contains FAILED.
      String jobId = _client.initiateEntitlementReportGeneration(spec("200100"));
      try {
         waitUntil(() -> _client.isEntitlementReportGenerationComplete(jobId));
         fail();
      } catch (MyVMwareClientException expected) {
         assertTrue(expected.getMessage().contains("FAILED"));
      }
      try {
         _client.getEntitlementReport(jobId);
         fail();
      } catch (MyVMwareClientException expected) {
         assertTrue(expected.getMessage().contains("its report is not ready"));
      }
   }

   @Test
   public void badInputIsRefusedBeforeSending() throws Exception {
      // An empty account number and an empty folder id are each rejected with
      // IllegalArgumentException.
      for (EntitlementReportGenerationSpec spec : new EntitlementReportGenerationSpec[] { spec(""), spec("100100", "") }) {
         try {
            _client.initiateEntitlementReportGeneration(spec);
            fail();
         } catch (IllegalArgumentException expected) {
         }
      }
      // A null token and a token with an empty value are both refused, and so is a null service
      // URI below.
      for (AuthenticationToken token : new AuthenticationToken[] { null, new AuthenticationToken("", null) }) {
         try {
            _factory.createClient(uri("/entitlement"), token);
            fail();
         } catch (IllegalArgumentException expected) {
         }
      }
      try {
         _factory.createClient(null, signIn());
         fail();
      } catch (IllegalArgumentException expected) {
      }
   }
}
