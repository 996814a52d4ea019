/*
 * Bean with getters, setters and no logic, forming the request counterpart of
 * EntitlementReportGenerationSpec. accounts holds one AccountFolderSpec per account, and fromDate
 * and toDate are strings, so a Date of 1 January 2022 travels as 2022-01-01.
 */
package com.vmware.license.myvmware.client.entitlementreport.impl.rest;

/**
 * JSON body of the report generation request; dates are yyyy-MM-dd.
 */
public class GenerateReportRequest {

   private AccountFolderSpec[] accounts;
   private String fromDate;
   private String toDate;

   public AccountFolderSpec[] getAccounts() {
      return accounts;
   }

   public void setAccounts(AccountFolderSpec[] accounts) {
      this.accounts = accounts;
   }

   public String getFromDate() {
      return fromDate;
   }

   public void setFromDate(String fromDate) {
      this.fromDate = fromDate;
   }

   public String getToDate() {
      return toDate;
   }

   public void setToDate(String toDate) {
      this.toDate = toDate;
   }

   /**
    * Pairs an account number with optional folder ids; any property left unset stays null.
    */
   public static class AccountFolderSpec {

      private String eaNumber;
      private String[] folderIds;

      public String getEaNumber() {
         return eaNumber;
      }

      public void setEaNumber(String eaNumber) {
         this.eaNumber = eaNumber;
      }

      public String[] getFolderIds() {
         return folderIds;
      }

      public void setFolderIds(String[] folderIds) {
         this.folderIds = folderIds;
      }
   }
}
