/*
 * Bean for the reply to a license upgrade, with the properties status, message, upgradedKeys and
 * deactivatedKey, set through setters and read back unchanged. The last three mirror the
 * constructor arguments of LicenseUpgradeResult, while status has no counterpart there.
 */
package com.vmware.license.myvmware.client.upgrade.impl.rest;

public class UpgradeLicenseResponse {

   private String status;
   private String message;
   private String[] upgradedKeys;
   private String deactivatedKey;

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public String getMessage() {
      return message;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public String[] getUpgradedKeys() {
      return upgradedKeys;
   }

   public void setUpgradedKeys(String[] upgradedKeys) {
      this.upgradedKeys = upgradedKeys;
   }

   public String getDeactivatedKey() {
      return deactivatedKey;
   }

   public void setDeactivatedKey(String deactivatedKey) {
      this.deactivatedKey = deactivatedKey;
   }
}
