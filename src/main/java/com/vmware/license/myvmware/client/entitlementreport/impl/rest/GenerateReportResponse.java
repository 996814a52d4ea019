/*
 * Bean for the answer to a generation request; it carries only the job id used in later status and
 * report calls.
 */
package com.vmware.license.myvmware.client.entitlementreport.impl.rest;

public class GenerateReportResponse {

   private String reportJobId;

   public String getReportJobId() {
      return reportJobId;
   }

   public void setReportJobId(String reportJobId) {
      this.reportJobId = reportJobId;
   }
}
