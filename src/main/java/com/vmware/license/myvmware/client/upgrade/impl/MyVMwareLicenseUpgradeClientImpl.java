/*
 * Wraps a remote license-upgrade REST service: it starts an eligibility check for a batch of keys,
 * polls that check by job id, and upgrades one key at a time. The constructor builds a single REST
 * helper that carries a bearer-token header and the connect timeout, and every operation reuses it
 * with its own timeout from the HTTP config. Callers must first call
 * initiateLicenseUpgradeEligibilityCheck to get a job id, then pass that id to
 * getLicenseUpgradeEligibilityCheckResult until it reports completion. Upgrading a key does not
 * depend on that flow. Status strings are compared ignoring case, and an unexpected status becomes
 * a MyVMwareClientException.
 */
package com.vmware.license.myvmware.client.upgrade.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.license.myvmware.client.MyVMwareClientException;
import com.vmware.license.myvmware.client.authn.AuthenticationToken;
import com.vmware.license.myvmware.client.rest.MyVMwareRestServiceHelper;
import com.vmware.license.myvmware.client.rest.MyVMwareRestServiceUtil;
import com.vmware.license.myvmware.client.upgrade.LicenseUpgradeEligibilityCheckResult;
import com.vmware.license.myvmware.client.upgrade.LicenseUpgradeResult;
import com.vmware.license.myvmware.client.upgrade.MyVMwareLicenseUpgradeClient;
import com.vmware.license.myvmware.client.upgrade.MyVMwareLicenseUpgradeClientHttpConfig;
import com.vmware.license.myvmware.client.upgrade.impl.rest.CheckLicenseUpgradeEligibilityRequest;
import com.vmware.license.myvmware.client.upgrade.impl.rest.CheckLicenseUpgradeEligibilityResponse;
import com.vmware.license.myvmware.client.upgrade.impl.rest.CheckLicenseUpgradeEligibilityStatusResponse;
import com.vmware.license.myvmware.client.upgrade.impl.rest.UpgradeLicenseRequest;
import com.vmware.license.myvmware.client.upgrade.impl.rest.UpgradeLicenseResponse;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class MyVMwareLicenseUpgradeClientImpl implements MyVMwareLicenseUpgradeClient {

   /**
    * Job states from the status endpoint: IN-PROGRESS means poll again, COMPLETED means eligible
    * keys are present, and any other value is treated as an error.
    */
   private static final String LICENSE_UPGRADE_ELIGIBILITY_CHECK_STATUS_IN_PROGRESS = "IN-PROGRESS";
   private static final String LICENSE_UPGRADE_ELIGIBILITY_CHECK_STATUS_COMPLETED = "COMPLETED";
   
   /**
    * The upgrade response must carry this status, ignoring case, or the upgrade is reported as
    * failed.
    */
   private static final String LICENSE_UPGRADE_STATUS_SUCCESS = "Success";

   private final MyVMwareLicenseUpgradeClientHttpConfig _httpConfig;
   private final URI _baseUri;
   private final MyVMwareRestServiceHelper _myVMwareRestServiceHelper;

   public MyVMwareLicenseUpgradeClientImpl(
         final MyVMwareLicenseUpgradeClientHttpConfig httpConfig,
         final URI baseUri,
         final AuthenticationToken authenticationToken) {
      _httpConfig = httpConfig;
      _baseUri = baseUri;
      // The header map is built once here, and the token value is read only at construction time.
      final Map<String, String> httpRequestHeadersMap = new HashMap<>();
      MyVMwareRestServiceUtil.populateHttpHeadersWithBearerToken(httpRequestHeadersMap, authenticationToken.getTokenValue());
      _myVMwareRestServiceHelper = new MyVMwareRestServiceHelper(httpRequestHeadersMap, httpConfig.getConnectTimeoutInMs());
   }

   @Override
   public String initiateLicenseUpgradeEligibilityCheck(final String[] licenseKeys) throws MyVMwareClientException, TimeoutException {

      // Validation runs first, so bad input throws IllegalArgumentException before any HTTP
      // request is sent.
      validateLicenseKeysForUpgradeEligibilityCheck(licenseKeys);

      final CheckLicenseUpgradeEligibilityRequest checkLicenseUpgradeEligibilityRequest =
            buildCheckLicenseUpgradeEligibilityRequest(licenseKeys);

      final CheckLicenseUpgradeEligibilityResponse checkLicenseUpgradeEligibilityResponse =
            _myVMwareRestServiceHelper.executePostRequest(
                  getLicenseUpgradeEligibilityCheckUrl(), _httpConfig.getTimeoutCheckLicenseUpgradeEligibilityInMs(),
                  checkLicenseUpgradeEligibilityRequest, CheckLicenseUpgradeEligibilityResponse.class);

      // The returned job id is the input that getLicenseUpgradeEligibilityCheckResult needs to
      // poll this check.
      return checkLicenseUpgradeEligibilityResponse.getJobId();
   }

   @Override
   public LicenseUpgradeEligibilityCheckResult getLicenseUpgradeEligibilityCheckResult(final String jobId)
         throws MyVMwareClientException, TimeoutException {

      if (Util.isNullOrEmpty(jobId)) {
         throw new IllegalArgumentException("Invalid parameter: jobId cannot be null or empty");
      }

      // The jobId is sent along with the status URL, which holds the {job_id} template segment.
      final CheckLicenseUpgradeEligibilityStatusResponse checkLicenseUpgradeEligibilityStatusResponse =
            _myVMwareRestServiceHelper.executeGetRequest(
                  getLicenseUpgradeEligibilityCheckStatusUrl(), _httpConfig.getTimeoutCheckLicenseUpgradeEligibilityStatusInMs(),
                  CheckLicenseUpgradeEligibilityStatusResponse.class, jobId);

      final String status = checkLicenseUpgradeEligibilityStatusResponse.getStatus();

      // These defaults describe a job that is still running: not complete, with null eligible
      // keys.
      boolean isLicenseUpgradeEligibilityCheckComplete = false;
      String[] eligibleKeys = null;

      // For example, "completed" gives (true, keys), "In-Progress" gives (false, null), and
      // "FAILED" or a null status throws, because equalsIgnoreCase(null) is false for both
      // constants.
      if (LICENSE_UPGRADE_ELIGIBILITY_CHECK_STATUS_COMPLETED.equalsIgnoreCase(status)) {
         isLicenseUpgradeEligibilityCheckComplete = true;
         eligibleKeys = checkLicenseUpgradeEligibilityStatusResponse.getEligibleKeys();
      }
      else if (!LICENSE_UPGRADE_ELIGIBILITY_CHECK_STATUS_IN_PROGRESS.equalsIgnoreCase(status)) {
         throw new MyVMwareClientException(String.format("Error checking for license upgrade eligibility. Job id: %s, job status: %s.", jobId, status));
      }

      return new LicenseUpgradeEligibilityCheckResult(isLicenseUpgradeEligibilityCheckComplete, eligibleKeys);
   }

   @Override
   public LicenseUpgradeResult upgradeLicense(final String licenseKey) throws MyVMwareClientException, TimeoutException {

      if (Util.isNullOrEmpty(licenseKey)) {
         throw new IllegalArgumentException("Invalid parameter: licenseKey cannot be null or empty");
      }

      final UpgradeLicenseRequest upgradeLicenseRequest = buildUpgradeLicenseRequest(licenseKey);

      final UpgradeLicenseResponse upgradeLicenseResponse =
            _myVMwareRestServiceHelper.executePostRequest(
                  getLicenseUpgradeUrl(), _httpConfig.getTimeoutUpgradeLicenseInMs(),
                  upgradeLicenseRequest, UpgradeLicenseResponse.class);

      // A null status also fails this check, and its message includes the status and the server
      // message.
      if (!LICENSE_UPGRADE_STATUS_SUCCESS.equalsIgnoreCase(upgradeLicenseResponse.getStatus())) {
         throw new MyVMwareClientException(String.format("Upgrade of license key %s failed. Status: %s. Message: %s",
               licenseKey, upgradeLicenseResponse.getStatus(), upgradeLicenseResponse.getMessage()));
      }

      // A successful upgrade returns the new keys, the key that was deactivated, and the server
      // message.
      return new LicenseUpgradeResult(
            upgradeLicenseResponse.getUpgradedKeys(),
            upgradeLicenseResponse.getDeactivatedKey(),
            upgradeLicenseResponse.getMessage());
   }

   /**
    * Nothing is released here, because this class keeps only final references and opens nothing
    * itself.
    */
   @Override
   public void close() {
   }

   private String getLicenseUpgradeUrl() {
      // Paths are appended by plain string concatenation, so a base URI ending in "/" gives a
      // double slash, e.g. ".../api/" + "/upgrade" becomes ".../api//upgrade".
      return _baseUri.toString() + "/upgrade";
   }

   private String getLicenseUpgradeEligibilityCheckUrl() {
      return _baseUri.toString() + "/eligibility-check";
   }

   private String getLicenseUpgradeEligibilityCheckStatusUrl() {
      // The {job_id} segment is a template placeholder and is not filled in by this method.
      return _baseUri.toString() + "/eligibility-check/{job_id}";
   }

   /**
    * Rejects a null or empty array and any null or empty element, throwing at the first bad key.
    * Duplicate keys are not checked.
    */
   private static void validateLicenseKeysForUpgradeEligibilityCheck(final String[] licenseKeys) {

      if (Util.isNullOrEmpty(licenseKeys)) {
         throw new IllegalArgumentException("Invalid parameter: licenseKeys array cannot be null or empty");
      }

      for (String licenseKey : licenseKeys) {
         if (Util.isNullOrEmpty(licenseKey)) {
            throw new IllegalArgumentException("Invalid parameter: licenseKey cannot be null or empty");
         }
      }
   }

   /**
    * Wraps the validated key array in the request body for the eligibility-check POST.
    */
   private static CheckLicenseUpgradeEligibilityRequest buildCheckLicenseUpgradeEligibilityRequest(
         final String[] licenseKeysForEligibilityCheck) {

      final CheckLicenseUpgradeEligibilityRequest checkLicenseUpgradeEligibilityRequest = new CheckLicenseUpgradeEligibilityRequest();
      checkLicenseUpgradeEligibilityRequest.setLicenseKeys(licenseKeysForEligibilityCheck);

      return checkLicenseUpgradeEligibilityRequest;
   }

   /**
    * Builds the body for a single-key upgrade POST. The key has already been checked to be
    * non-empty by upgradeLicense.
    */
   private static UpgradeLicenseRequest buildUpgradeLicenseRequest(String licenseKey) {

      final UpgradeLicenseRequest upgradeLicenseRequest = new UpgradeLicenseRequest();
      upgradeLicenseRequest.setLicenseKey(licenseKey);

      return upgradeLicenseRequest;
   }
}
