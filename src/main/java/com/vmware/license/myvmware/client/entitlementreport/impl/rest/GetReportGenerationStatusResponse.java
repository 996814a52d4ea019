/*
 * Bean holding a report job's status as free text; this class defines no status values.
 */
package com.vmware.license.myvmware.client.entitlementreport.impl.rest;

public class GetReportGenerationStatusResponse {

   private String jobStatus;

   public String getJobStatus() {
      return jobStatus;
   }

   public void setJobStatus(String jobStatus) {
      this.jobStatus = jobStatus;
   }
}
