package com.vmware.license.myvmware.client.entitlementreport;

import java.util.Date;

/**
 * What a report covers: the accounts (optionally narrowed to folders) and the date range.
 */
public class EntitlementReportGenerationSpec {

   private final EntitlementReportAccountFolderSpec[] _entitlementReportAccountFolderSpecs;
   private final Date _fromDate;
   private final Date _toDate;

   public EntitlementReportGenerationSpec(
         EntitlementReportAccountFolderSpec[] entitlementReportAccountFolderSpecs, Date fromDate, Date toDate) {
      _entitlementReportAccountFolderSpecs = entitlementReportAccountFolderSpecs;
      _fromDate = fromDate;
      _toDate = toDate;
   }

   public EntitlementReportAccountFolderSpec[] getEntitlementReportAccountFolderSpecs() {
      return _entitlementReportAccountFolderSpecs;
   }

   public Date getFromDate() {
      return _fromDate;
   }

   public Date getToDate() {
      return _toDate;
   }

   /**
    * An account and, optionally, the folders within it that the report is limited to.
    */
   public static class EntitlementReportAccountFolderSpec {

      private final String _eaNumber;
      private final String[] _folderIds;

      public EntitlementReportAccountFolderSpec(String eaNumber, String[] folderIds) {
         _eaNumber = eaNumber;
         _folderIds = folderIds;
      }

      public String getEaNumber() {
         return _eaNumber;
      }

      public String[] getFolderIds() {
         return _folderIds;
      }
   }
}
