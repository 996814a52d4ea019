/*
 * Contract of the entitlement report client, with calls made in order. List the accounts, pass an
 * account number to get its folders, start a report job with a generation spec, poll
 * isEntitlementReportGenerationComplete with the returned job id until it is true, then fetch the
 * report with the same id. Each call except close declares MyVMwareClientException and
 * TimeoutException, and close releases the client.
 */
package com.vmware.license.myvmware.client.entitlementreport;

import com.vmware.license.myvmware.client.MyVMwareClientException;

import java.util.concurrent.TimeoutException;

/**
 * Client of the portal's entitlement report API.
 */
public interface MyVMwareEntitlementReportClient {

   public EntitlementAccount[] getEntitlementAccounts() throws MyVMwareClientException, TimeoutException;

   public RootFolder getEntitlementAccountFolders(String eaNumber) throws MyVMwareClientException, TimeoutException;

   /**
    * @return the id of the report generation job
    */
   public String initiateEntitlementReportGeneration(EntitlementReportGenerationSpec entitlementReportGenerationSpec)
         throws MyVMwareClientException, TimeoutException;

   public boolean isEntitlementReportGenerationComplete(String reportGenerationJobId)
         throws MyVMwareClientException, TimeoutException;

   public EntitlementReport getEntitlementReport(String reportGenerationJobId)
         throws MyVMwareClientException, TimeoutException;

   public void close();
}
