/*
 * Bean with one property, licenseKeys, for the request that starts an eligibility check.
 */
package com.vmware.license.myvmware.client.upgrade.impl.rest;

public class CheckLicenseUpgradeEligibilityRequest {

   private String[] licenseKeys;

   public String[] getLicenseKeys() {
      return licenseKeys;
   }

   public void setLicenseKeys(String[] licenseKeys) {
      this.licenseKeys = licenseKeys;
   }
}
