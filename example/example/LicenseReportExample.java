// Example: signs in, lists the user's accounts and folders, downloads an entitlement report,
// turns it into license metadata and upgrades the first eligible key. It runs against the portal
// stand-in that the library's default settings point at (see the README).
package example;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.license.myvmware.client.authn.AuthenticationConfig;
import com.vmware.license.myvmware.client.authn.AuthenticationToken;
import com.vmware.license.myvmware.client.authn.impl.AuthenticationTokenFactoryImpl;
import com.vmware.license.myvmware.client.entitlementreport.EntitlementAccount;
import com.vmware.license.myvmware.client.entitlementreport.EntitlementReportGenerationSpec;
import com.vmware.license.myvmware.client.entitlementreport.EntitlementReportGenerationSpec.EntitlementReportAccountFolderSpec;
import com.vmware.license.myvmware.client.entitlementreport.Folder;
import com.vmware.license.myvmware.client.entitlementreport.MyVMwareEntitlementReportClient;
import com.vmware.license.myvmware.client.entitlementreport.RootFolder;
import com.vmware.license.myvmware.client.entitlementreport.impl.MyVMwareEntitlementReportClientFactoryImpl;
import com.vmware.license.myvmware.client.sync.internal.EncodeUtil;
import com.vmware.license.myvmware.client.sync.internal.LicenseKeyDetails;
import com.vmware.license.myvmware.client.sync.internal.LicenseKeyDetailsBuilder;
import com.vmware.license.myvmware.client.sync.internal.LicenseMetadataUtil;
import com.vmware.license.myvmware.client.sync.internal.impl.JsonLicenseKeyDetailsSerializerImpl;
import com.vmware.license.myvmware.client.sync.internal.impl.LicenseKeyDetailsBuilderImpl;
import com.vmware.license.myvmware.client.upgrade.LicenseUpgradeEligibilityCheckResult;
import com.vmware.license.myvmware.client.upgrade.LicenseUpgradeResult;
import com.vmware.license.myvmware.client.upgrade.MyVMwareLicenseUpgradeClient;
import com.vmware.license.myvmware.client.upgrade.MyVMwareLicenseUpgradeClientHttpConfig;
import com.vmware.license.myvmware.client.upgrade.impl.MyVMwareLicenseUpgradeClientImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

/**
 * Runs the whole flow once from the command line; run makes all the calls and describe formats
 * metadata values for printing.
 */
public class LicenseReportExample {

   /**
    * Needs exactly a user name and a password. A wrong argument count exits with status 2, and any
    * exception from run is printed by its message only and exits with status 1.
    */
   public static void main(String[] args) {
      if (args.length != 2) {
         System.err.println("Usage: LicenseReportExample USER PASSWORD");
         System.exit(2);
      }
      try {
         run(args[0], args[1]);
      } catch (Exception e) {
         System.err.println("Failed: " + e.getMessage());
         System.exit(1);
      }
   }

   /**
    * Order matters here. The token must exist before either client is built, a report job must be
    * complete before its report is fetched, and the keys read from the report feed the upgrade
    * check. Both clients are closed in the finally block however the steps end.
    */
   private static void run(String user, String password) throws Exception {
      AuthenticationToken token = new AuthenticationTokenFactoryImpl().createToken(user, password);
      System.out.println("Signed in as " + user + ", the token expires " + token.getExpirationDate());

      // The stand-in serves the token service and both APIs on one host.
      URI portal = AuthenticationConfig.createDefaultAuthenticationConfig().getStsUri();
      // Both clients reuse the STS URI's scheme and host; resolving an absolute path replaces the
      // whole path, so an STS path of /sts/token becomes /entitlement and /license-upgrade on the
      // same host.
      MyVMwareEntitlementReportClient reportClient =
            new MyVMwareEntitlementReportClientFactoryImpl().createClient(portal.resolve("/entitlement"), token);
      MyVMwareLicenseUpgradeClient upgradeClient = new MyVMwareLicenseUpgradeClientImpl(
            MyVMwareLicenseUpgradeClientHttpConfig.createDefaultHttpConfig(), portal.resolve("/license-upgrade"), token);
      try {
         EntitlementAccount[] accounts = reportClient.getEntitlementAccounts();
         for (EntitlementAccount account : accounts) {
            System.out.println("Account " + account.getEaNumber() + " " + account.getEaName()
                               + ", super user " + account.getSuperUserName());
         }
         // Only the first listed account is reported on; an empty account list makes this index
         // fail, and main then exits with status 1.
         String eaNumber = accounts[0].getEaNumber();
         RootFolder root = reportClient.getEntitlementAccountFolders(eaNumber);
         System.out.println("Folders of " + eaNumber + ": " + root.getName() + " (" + root.getId() + ")");
         // Lists only the root's direct subfolders; deeper levels show only as counts.
         for (Folder folder : root.getSubfolders()) {
            System.out.println("   " + folder.getName() + " (" + folder.getId() + "), "
                               + folder.getSubfolderCount() + " subfolders");
         }

         // One account with null folder ids, so the report is not narrowed to folders; the range
         // runs from 2022-01-01 in UTC to the current moment.
         String reportJobId = reportClient.initiateEntitlementReportGeneration(new EntitlementReportGenerationSpec(
               new EntitlementReportAccountFolderSpec[] { new EntitlementReportAccountFolderSpec(eaNumber, null) },
               DateUtil.parseISODate("2022-01-01"), new Date()));
         // Polls every 200 ms, with no upper bound, until the job reports completion; the report
         // may be fetched only after that.
         while (!reportClient.isEntitlementReportGenerationComplete(reportJobId)) {
            Thread.sleep(200);
         }
         // The raw report bytes are read as UTF-8 text for the CSV parser.
         String report = new String(reportClient.getEntitlementReport(reportJobId).getReportData(), StandardCharsets.UTF_8);

         // Rows are fed to the builder one at a time, and afterwards getResultCode and getResult
         // give what it gathered.
         LicenseKeyDetailsBuilder builder = new LicenseKeyDetailsBuilderImpl("V2");
         List<CSVRecord> rows = CSVFormat.DEFAULT.parse(new StringReader(report)).getRecords();
         // The first CSV record is taken as the header and skipped, so a report of 11 records
         // feeds 10 rows to the builder and prints 10 as the row count.
         for (CSVRecord row : rows.subList(1, rows.size())) {
            builder.build(row.values());
         }
         System.out.println("Report of " + (rows.size() - 1) + " rows read, result code " + builder.getResultCode());
         List<String> licenseKeys = new ArrayList<>();
         for (LicenseKeyDetails licenseKeyDetails : builder.getResult()) {
            // Each key's details are serialized to JSON and decoded back as KeyAnyValue metadata
            // with the JSON encoding version, giving both the stored bytes and the property list
            // printed below.
            byte[] stored = new JsonLicenseKeyDetailsSerializerImpl().serialize(licenseKeyDetails);
            KeyAnyValue[] metadata = LicenseMetadataUtil.decodeLicenseMetadata(stored, EncodeUtil.JSON_ENCODING_VERSION);
            System.out.println("License " + licenseKeyDetails.licenseKey + ", active support: "
                               + LicenseMetadataUtil.isLicenseWithActiveSupport(metadata));
            for (KeyAnyValue property : metadata) {
               System.out.println("   " + property.getKey() + " = " + describe(property.getValue()));
            }
            licenseKeys.add(licenseKeyDetails.licenseKey);
         }

         // All collected keys go into one eligibility check. The loop keeps the latest result in
         // eligibility and polls every 200 ms until that result is complete.
         String checkJobId = upgradeClient.initiateLicenseUpgradeEligibilityCheck(licenseKeys.toArray(new String[0]));
         LicenseUpgradeEligibilityCheckResult eligibility;
         while (!(eligibility = upgradeClient.getLicenseUpgradeEligibilityCheckResult(checkJobId)).isComplete()) {
            Thread.sleep(200);
         }
         System.out.println("Eligible for upgrade: " + Arrays.toString(eligibility.getEligibleKeys()));
         // Only the first eligible key is upgraded, and none is upgraded when the list is empty.
         if (eligibility.getEligibleKeys().length > 0) {
            LicenseUpgradeResult upgrade = upgradeClient.upgradeLicense(eligibility.getEligibleKeys()[0]);
            System.out.println("Upgraded to " + Arrays.toString(upgrade.getUpgradedKeys())
                               + ", deactivated " + upgrade.getDeactivatedKey());
         }
      } finally {
         reportClient.close();
         upgradeClient.close();
      }
   }

   /**
    * Formats a metadata value for printing. A Calendar becomes its yyyy-MM-dd date in UTC, and a
    * nested KeyAnyValue array becomes [k=v, k2=v2], with each value formatted recursively.
    * Anything else goes through String.valueOf, so null prints as null.
    */
   private static String describe(Object value) {
      if (value instanceof Calendar) {
         return DateUtil.formatISODateShort(((Calendar) value).getTime());
      }
      if (value instanceof KeyAnyValue[]) {
         List<String> properties = new ArrayList<>();
         for (KeyAnyValue property : (KeyAnyValue[]) value) {
            properties.add(property.getKey() + "=" + describe(property.getValue()));
         }
         return properties.toString();
      }
      return String.valueOf(value);
   }
}
