/*
 * Bean whose only property, jobId, identifies a started eligibility check job.
 */
package com.vmware.license.myvmware.client.upgrade.impl.rest;

public class CheckLicenseUpgradeEligibilityResponse {

   private String jobId;

   public String getJobId() {
      return jobId;
   }

   public void setJobId(String jobId) {
      this.jobId = jobId;
   }
}
