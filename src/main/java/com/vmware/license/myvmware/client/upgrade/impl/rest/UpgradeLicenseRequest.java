/*
 * Bean with one property, licenseKey, naming the key an upgrade request targets.
 */
package com.vmware.license.myvmware.client.upgrade.impl.rest;

public class UpgradeLicenseRequest {

   private String licenseKey;

   public String getLicenseKey() {
      return licenseKey;
   }

   public void setLicenseKey(String licenseKey) {
      this.licenseKey = licenseKey;
   }
}
