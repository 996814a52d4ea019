/*
 * Calls the entitlement report REST API on behalf of one authenticated user. The bearer header is
 * built once in the constructor and handed to a single REST helper, and every method passes
 * through that helper with its own timeout taken from the HTTP config. A typical sequence lists
 * the accounts, fetches the folders of one EA number, starts report generation to get a job id,
 * polls isEntitlementReportGenerationComplete with that id until it returns true, and then
 * downloads the report bytes. Each URL is formed by appending a path to the base URI, which must
 * therefore have no trailing '/'. The response objects are mapped into the public model types by
 * static builder helpers.
 */
package com.vmware.license.myvmware.client.entitlementreport.impl;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.license.myvmware.client.MyVMwareClientException;
import com.vmware.license.myvmware.client.authn.AuthenticationToken;
import com.vmware.license.myvmware.client.entitlementreport.EntitlementAccount;
import com.vmware.license.myvmware.client.entitlementreport.EntitlementReport;
import com.vmware.license.myvmware.client.entitlementreport.EntitlementReportGenerationSpec;
import com.vmware.license.myvmware.client.entitlementreport.Folder;
import com.vmware.license.myvmware.client.entitlementreport.MyVMwareEntitlementReportClient;
import com.vmware.license.myvmware.client.entitlementreport.MyVMwareEntitlementReportClientHttpConfig;
import com.vmware.license.myvmware.client.entitlementreport.RootFolder;
import com.vmware.license.myvmware.client.entitlementreport.impl.rest.GenerateReportRequest;
import com.vmware.license.myvmware.client.entitlementreport.impl.rest.GenerateReportResponse;
import com.vmware.license.myvmware.client.entitlementreport.impl.rest.GetEntitlementAccountsFoldersResponse;
import com.vmware.license.myvmware.client.entitlementreport.impl.rest.GetEntitlementAccountsResponse;
import com.vmware.license.myvmware.client.entitlementreport.impl.rest.GetReportGenerationStatusResponse;
import com.vmware.license.myvmware.client.rest.MyVMwareRestServiceHelper;
import com.vmware.license.myvmware.client.rest.MyVMwareRestServiceUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class MyVMwareEntitlementReportClientImpl implements MyVMwareEntitlementReportClient {

   /**
    * Job status values are compared case-insensitively, so "in-progress" counts as in progress
    * too.
    */
   private static final String REPORT_GENERATION_STATUS_IN_PROGRESS = "IN-PROGRESS";
   private static final String REPORT_GENERATION_STATUS_COMPLETED = "COMPLETED";

   private final MyVMwareEntitlementReportClientHttpConfig _httpConfig;
   /**
    * Every request URL starts with this value followed by a '/', so a trailing '/' here would
    * produce a double slash.
    */
   private final URI _baseUri;
   private final MyVMwareRestServiceHelper _myVMwareRestServiceHelper;

   public MyVMwareEntitlementReportClientImpl(
         MyVMwareEntitlementReportClientHttpConfig httpConfig,
         URI baseUri,
         AuthenticationToken authenticationToken
   ) {
      _httpConfig = httpConfig;
      _baseUri = baseUri;

      // Create the http request headers
      Map<String, String> httpRequestHeadersMap = new HashMap<>();
      // The header map is filled only here, so this instance keeps sending the same token value; a
      // new token calls for a new client from the factory.
      MyVMwareRestServiceUtil.populateHttpHeadersWithBearerToken(
            httpRequestHeadersMap, authenticationToken.getTokenValue());

      // Create the rest service helper
      _myVMwareRestServiceHelper = new MyVMwareRestServiceHelper(httpRequestHeadersMap, httpConfig.getConnectTimeoutInMs());
   }

   /**
    * Returns an empty array rather than null when the response carries no accounts.
    */
   @Override
   public EntitlementAccount[] getEntitlementAccounts() throws MyVMwareClientException, TimeoutException {

      // Execute getAccounts rest service call
      GetEntitlementAccountsResponse getAccountsResponse = _myVMwareRestServiceHelper.executeGetRequest(
            getAccountsUrl(),
            _httpConfig.getTimeoutGetEntitlementAccountsInMs(),
            GetEntitlementAccountsResponse.class
      );

      // Build the results from the response
      return buildEntitlementAccounts(getAccountsResponse.getEntitlementAccounts());
   }

   /**
    * Returns null when the response has no root folder; otherwise the root's direct subfolders are
    * returned, each with its own subfolder count.
    */
   @Override
   public RootFolder getEntitlementAccountFolders(String eaNumber) throws MyVMwareClientException, TimeoutException {

      // Validate parameters
      if (Util.isNullOrEmpty(eaNumber)) {
         // The check runs before any network call, so a blank EA number never reaches the service.
         throw new IllegalArgumentException("Invalid parameter: eaNumber cannot be null or empty");
      }

      // Execute getAccountFolders rest service call
      GetEntitlementAccountsFoldersResponse getFoldersResponse = _myVMwareRestServiceHelper.executeGetRequest(
            getFoldersUrl(),
            _httpConfig.getTimeoutGetEntitlementAccountsFoldersInMs(),
            GetEntitlementAccountsFoldersResponse.class,
            eaNumber
      );

      // Build the results from the response
      return buildRootFolder(getFoldersResponse.getRoot(), eaNumber);
   }

   /**
    * The spec is validated before the request is built, so a bad spec fails without a network
    * call; the returned job id is the input to the status and download methods.
    */
   @Override
   public String initiateEntitlementReportGeneration(
         EntitlementReportGenerationSpec entitlementReportGenerationSpec
   ) throws MyVMwareClientException, TimeoutException {

      // Validate parameters
      validateEntitlementReportGenerationSpec(entitlementReportGenerationSpec);

      // Create the request object
      GenerateReportRequest reportGenerationRequest = buildReportGenerationRequest(entitlementReportGenerationSpec);

      // Execute generate report rest service call
      GenerateReportResponse reportGenerationResponse = _myVMwareRestServiceHelper.executePostRequest(
            getReportGenerationUrl(),
            _httpConfig.getTimeoutGenerateEntitlementReportInMs(),
            reportGenerationRequest,
            GenerateReportResponse.class
      );

      // Return the report id
      return reportGenerationResponse.getReportJobId();
   }

   /**
    * Meant to be polled: it returns true for COMPLETED and false for IN-PROGRESS.
    */
   @Override
   public boolean isEntitlementReportGenerationComplete(String reportGenerationJobId)
         throws MyVMwareClientException, TimeoutException {

      // Validate parameters
      if (Util.isNullOrEmpty(reportGenerationJobId)) {
         throw new IllegalArgumentException("Invalid parameter: reportGenerationJobId cannot be null or empty");
      }

      // Execute report generation job status rest service call
      GetReportGenerationStatusResponse reportGenerationStatusResponse = _myVMwareRestServiceHelper.executeGetRequest(
            getReportGenerationStatusUrl(),
            _httpConfig.getTimeoutGetEntitlementReportStatusInMs(),
            GetReportGenerationStatusResponse.class,
            reportGenerationJobId
      );

      // Determine result
      String jobStatus = reportGenerationStatusResponse.getJobStatus();
      boolean isEntitlementReportGenerationComplete = false;
      // A null status fails both comparisons, because equalsIgnoreCase returns false for null, and
      // so reaches the exception branch.
      if (REPORT_GENERATION_STATUS_COMPLETED.equalsIgnoreCase(jobStatus)) {
         isEntitlementReportGenerationComplete = true;
      } else if (REPORT_GENERATION_STATUS_IN_PROGRESS.equalsIgnoreCase(jobStatus)) {
         isEntitlementReportGenerationComplete = false;
      } else {
         // Any status other than the two known ones, for example a failed job, ends polling with
         // an error carrying the job id and the status text.
         throw new MyVMwareClientException(
               String.format(
                     "Error generating MyVMware entitlement report. Job id: %s, job status: %s.",
                     reportGenerationJobId, jobStatus
               )
         );
      }
      return isEntitlementReportGenerationComplete;
   }

   /**
    * Only meaningful once the status call has returned true for the same job id; the body is read
    * as raw bytes and wrapped without parsing.
    */
   @Override
   public EntitlementReport getEntitlementReport(String reportGenerationJobId)
         throws MyVMwareClientException, TimeoutException {

      // Validate parameters
      if (Util.isNullOrEmpty(reportGenerationJobId)) {
         throw new IllegalArgumentException("Invalid parameter: reportGenerationJobId cannot be null or empty");
      }

      // Execute getReport rest service call
      byte[] reportData = _myVMwareRestServiceHelper.executeGetRequest(
            getReportDownloadUrl(),
            _httpConfig.getTimeoutGetEntitlementReportInMs(),
            byte[].class,
            reportGenerationJobId
      );

      // Build the results from the response
      return new EntitlementReport(reportData);
   }

   /**
    * Nothing is held open by this instance, so closing it releases nothing and the instance keeps
    * working.
    */
   @Override
   public void close() {
      // this is no-op as by now we don't need to implement any release process
   }

   /**
    * With a base of /api this yields /api/accounts.
    */
   private String getAccountsUrl() {
      return _baseUri.toString() + "/accounts";
   }

   private String getFoldersUrl() {
      // The {ea_number} placeholder corresponds to the eaNumber argument passed to the helper
      // together with this URL.
      return _baseUri.toString() + "/accounts/{ea_number}/folders"; // eaNumber
   }

   private String getReportGenerationUrl() {
      return _baseUri.toString() + "/product-license-details-history";
   }

   private String getReportGenerationStatusUrl() {
      // The status URL is the base followed directly by the job id, with no extra path segment.
      return _baseUri.toString() + "/{report_job_id}"; // reportGenerationJobId
   }

   private String getReportDownloadUrl() {
      return _baseUri.toString() + "/file/download/{report_job_id}"; // reportGenerationJobId
   }

   /**
    * Throws IllegalArgumentException for a null spec or for a malformed account-folder entry; a
    * spec with no entries passes.
    */
   private static void validateEntitlementReportGenerationSpec(
         EntitlementReportGenerationSpec entitlementReportGenerationSpec) {

      // Make sure the entitlementReportGenerationSpec was specified
      if (entitlementReportGenerationSpec == null) {
         throw new IllegalArgumentException("Invalid parameter: entitlementReportGenerationSpec cannot be null");
      }

      // Validate accountFolderSpecs
      validateEntitlementReportAccountFolderSpecs(entitlementReportGenerationSpec.getEntitlementReportAccountFolderSpecs());
   }

   private static void validateEntitlementReportAccountFolderSpecs(
         EntitlementReportGenerationSpec.EntitlementReportAccountFolderSpec[] entitlementReportAccountFolderSpecs) {

      // Check for null or empty array
      if (Util.isNullOrEmpty(entitlementReportAccountFolderSpecs)) {
         // A null or empty array is accepted, and the request then carries an empty accounts
         // array.
         return;
      }

      // Make sure everything looks good with all of the accountFolderSpecs in the array
      for (EntitlementReportGenerationSpec.EntitlementReportAccountFolderSpec entitlementReportAccountFolderSpec : entitlementReportAccountFolderSpecs) {

         // Null account folder spec
         if (entitlementReportAccountFolderSpec == null) {
            throw new IllegalArgumentException("Invalid entitlement report accountFolder spec: entitlementReportAccountFolderSpec cannot be null");
         }

         // Null or empty ea number
         if (Util.isNullOrEmpty(entitlementReportAccountFolderSpec.getEaNumber())) {
            throw new IllegalArgumentException("Invalid entitlement report accountFolder spec: eaNumber cannot be null or empty");
         }

         // Null or empty folder id within the array of folderIds
         if (!Util.isNullOrEmpty(entitlementReportAccountFolderSpec.getFolderIds())) {
            for (String folderId : entitlementReportAccountFolderSpec.getFolderIds()) {
               if (Util.isNullOrEmpty(folderId)) {
                  throw new IllegalArgumentException("Invalid entitlement report accountFolder spec: folderId cannot be null or empty");
               }
            }
         }
      }
   }

   private static EntitlementAccount[] buildEntitlementAccounts(
         GetEntitlementAccountsResponse.EntitlementAccount[] accounts) {

      // Check for null or empty array
      if (Util.isNullOrEmpty(accounts)) {
         // A fresh empty array keeps the caller's result non-null.
         return new EntitlementAccount[0];
      }

      // Build list of accounts
      List<EntitlementAccount> result = new ArrayList<>();

      // Loop through each of the accounts in the array
      for (GetEntitlementAccountsResponse.EntitlementAccount account : accounts) {
         // Copies the EA number, name and super user name of each response entry into the public
         // model.
         result.add(new EntitlementAccount(account.getEaNumber(), account.getEaName(), account.getSuperUserName()));
      }

      return result.toArray(new EntitlementAccount[result.size()]);
   }

   private static RootFolder buildRootFolder(
         GetEntitlementAccountsFoldersResponse.RootFolder rootFolder,
         String eaNumber
   ) {
      // Check for null root folder
      if (rootFolder == null) {
         return null;
      }

      // Build list of subfolders
      List<Folder> subFolders = new ArrayList<>();
      if (!Util.isNullOrEmpty(rootFolder.getSubfolders())) {

         // Loop through each of the subfolders in the array
         for (GetEntitlementAccountsFoldersResponse.Folder subFolder : rootFolder.getSubfolders()) {
            // Null entries in the subfolder list are dropped instead of failing the whole call.
            if (subFolder != null) {
               subFolders.add(new Folder(subFolder.getId(), subFolder.getName(), subFolder.getSubfolderCount()));
            }
         }
      }

      // The eaNumber supplied by the caller is stored on the root folder.
      return new RootFolder(
            rootFolder.getId(),
            rootFolder.getName(),
            subFolders.toArray(new Folder[subFolders.size()]),
            eaNumber
      );
   }

   private static GenerateReportRequest buildReportGenerationRequest(
         EntitlementReportGenerationSpec entitlementReportGenerationSpec) {

      GenerateReportRequest reportGenerationRequest = new GenerateReportRequest();

      // Build the request accountFolderSpecs
      List<GenerateReportRequest.AccountFolderSpec> accountFolderSpecs = new ArrayList<>();
      // Entries were already checked by validateEntitlementReportAccountFolderSpecs, so each one
      // has a non-blank EA number here.
      if (!Util.isNullOrEmpty(entitlementReportGenerationSpec.getEntitlementReportAccountFolderSpecs())) {

         // Loop through each of the accountFolderSpecs in the entitlementReportGenerationSpec
         for (EntitlementReportGenerationSpec.EntitlementReportAccountFolderSpec entitlementReportAccountFolderSpec : entitlementReportGenerationSpec.getEntitlementReportAccountFolderSpecs()) {
            GenerateReportRequest.AccountFolderSpec accountFolderSpec = new GenerateReportRequest.AccountFolderSpec();
            accountFolderSpec.setEaNumber(entitlementReportAccountFolderSpec.getEaNumber());
            accountFolderSpec.setFolderIds(entitlementReportAccountFolderSpec.getFolderIds());
            accountFolderSpecs.add(accountFolderSpec);
         }
      }
      // Accounts is always set, to an empty array when the spec has no entries, and never left
      // null.
      reportGenerationRequest.setAccounts(accountFolderSpecs.toArray(new GenerateReportRequest.AccountFolderSpec[accountFolderSpecs.size()]));

      // Build the request dates
      reportGenerationRequest.setFromDate(formatDateOrReturnNull(entitlementReportGenerationSpec.getFromDate()));
      // A missing from or to date stays null in the request rather than receiving a default.
      reportGenerationRequest.setToDate(formatDateOrReturnNull(entitlementReportGenerationSpec.getToDate()));

      return reportGenerationRequest;
   }

   private static String formatDateOrReturnNull(Date date) {
      if (date == null) {
         return null;
      }
      // Dates are sent as text produced by DateUtil.formatISODateShort.
      return DateUtil.formatISODateShort(date);
   }
}
