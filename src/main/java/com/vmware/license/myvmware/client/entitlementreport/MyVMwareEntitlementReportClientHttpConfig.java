/*
 * Immutable set of HTTP timeouts in milliseconds for the entitlement report client. One timeout is
 * for connecting, and one each is for listing accounts, listing an account's folders, starting
 * report generation, polling its status and downloading the report. createDefaultHttpConfig passes
 * the DEFAULT constants in that order. The constructor takes six ints by position and checks none
 * of them, so two swapped arguments still compile.
 */
package com.vmware.license.myvmware.client.entitlementreport;

public class MyVMwareEntitlementReportClientHttpConfig {

   /**
    * 30000 ms gives 30 seconds to open a connection.
    */
   public static final int DEFAULT_CONNECT_TIMEOUT_IN_MS = 30000;
   /**
    * The four per-call defaults from accounts through status are each 60000 ms, one minute.
    */
   public static final int DEFAULT_TIMEOUT_GET_ENTITLEMENT_ACCOUNTS_IN_MS = 60000;
   public static final int DEFAULT_TIMEOUT_GET_ENTITLEMENT_ACCOUNTS_FOLDERS_IN_MS = 60000;
   public static final int DEFAULT_TIMEOUT_GENERATE_ENTITLEMENT_REPORT_IN_MS = 60000;
   public static final int DEFAULT_TIMEOUT_GET_ENTITLEMENT_REPORT_STATUS_IN_MS = 60000;
   // The report can be large, so its download gets more time than the other calls.
   public static final int DEFAULT_TIMEOUT_GET_ENTITLEMENT_REPORT_IN_MS = 300000;

   private final int _connectTimeoutInMs;
   private final int _timeoutGetEntitlementAccountsInMs;
   private final int _timeoutGetEntitlementAccountsFoldersInMs;
   private final int _timeoutGenerateEntitlementReportInMs;
   private final int _timeoutGetEntitlementReportStatusInMs;
   private final int _timeoutGetEntitlementReportInMs;

   /**
    * The parameter order matches the order of the getters and of the defaults in
    * createDefaultHttpConfig; keep all three aligned when adding a timeout.
    */
   public MyVMwareEntitlementReportClientHttpConfig(
         int connectTimeoutInMs,
         int timeoutGetEntitlementAccountsInMs,
         int timeoutGetEntitlementAccountsFoldersInMs,
         int timeoutGenerateEntitlementReportInMs,
         int timeoutGetEntitlementReportStatusInMs,
         int timeoutGetEntitlementReportInMs
   ) {
      _connectTimeoutInMs = connectTimeoutInMs;
      _timeoutGetEntitlementAccountsInMs = timeoutGetEntitlementAccountsInMs;
      _timeoutGetEntitlementAccountsFoldersInMs = timeoutGetEntitlementAccountsFoldersInMs;
      _timeoutGenerateEntitlementReportInMs = timeoutGenerateEntitlementReportInMs;
      _timeoutGetEntitlementReportStatusInMs = timeoutGetEntitlementReportStatusInMs;
      _timeoutGetEntitlementReportInMs = timeoutGetEntitlementReportInMs;
   }

   /**
    * With the defaults, the download may take 300000 ms, five minutes, which is five times the
    * 60000 ms that each other call gets.
    */
   public static MyVMwareEntitlementReportClientHttpConfig createDefaultHttpConfig() {
      return new MyVMwareEntitlementReportClientHttpConfig(
            DEFAULT_CONNECT_TIMEOUT_IN_MS,
            DEFAULT_TIMEOUT_GET_ENTITLEMENT_ACCOUNTS_IN_MS,
            DEFAULT_TIMEOUT_GET_ENTITLEMENT_ACCOUNTS_FOLDERS_IN_MS,
            DEFAULT_TIMEOUT_GENERATE_ENTITLEMENT_REPORT_IN_MS,
            DEFAULT_TIMEOUT_GET_ENTITLEMENT_REPORT_STATUS_IN_MS,
            DEFAULT_TIMEOUT_GET_ENTITLEMENT_REPORT_IN_MS);
   }

   public int getConnectTimeoutInMs() {
      return _connectTimeoutInMs;
   }

   public int getTimeoutGetEntitlementAccountsInMs() {
      return _timeoutGetEntitlementAccountsInMs;
   }

   public int getTimeoutGetEntitlementAccountsFoldersInMs() {
      return _timeoutGetEntitlementAccountsFoldersInMs;
   }

   public int getTimeoutGenerateEntitlementReportInMs() {
      return _timeoutGenerateEntitlementReportInMs;
   }

   public int getTimeoutGetEntitlementReportStatusInMs() {
      return _timeoutGetEntitlementReportStatusInMs;
   }

   public int getTimeoutGetEntitlementReportInMs() {
      return _timeoutGetEntitlementReportInMs;
   }
}
