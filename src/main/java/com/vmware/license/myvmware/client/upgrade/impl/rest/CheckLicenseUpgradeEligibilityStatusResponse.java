/*
 * Bean with two properties, status and eligibleKeys, for polling an eligibility check job; the
 * setters store values as given, unchecked and uncopied.
 */
package com.vmware.license.myvmware.client.upgrade.impl.rest;

public class CheckLicenseUpgradeEligibilityStatusResponse {

   private String status;
   private String[] eligibleKeys;

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public String[] getEligibleKeys() {
      return eligibleKeys;
   }

   public void setEligibleKeys(String[] eligibleKeys) {
      this.eligibleKeys = eligibleKeys;
   }
}
