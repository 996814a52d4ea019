package com.vmware.license.myvmware.client.upgrade;

import com.vmware.license.myvmware.client.MyVMwareClientException;

import java.util.concurrent.TimeoutException;

/**
 * Client of the portal's license upgrade API.
 */
public interface MyVMwareLicenseUpgradeClient {

   /**
    * @return the id of the eligibility check job
    */
   public String initiateLicenseUpgradeEligibilityCheck(String[] licenseKeys)
         throws MyVMwareClientException, TimeoutException;

   public LicenseUpgradeEligibilityCheckResult getLicenseUpgradeEligibilityCheckResult(String jobId)
         throws MyVMwareClientException, TimeoutException;

   public LicenseUpgradeResult upgradeLicense(String licenseKey) throws MyVMwareClientException, TimeoutException;

   public void close();
}
