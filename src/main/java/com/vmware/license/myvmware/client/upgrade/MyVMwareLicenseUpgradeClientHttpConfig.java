/*
 * Holds four millisecond timeouts for the license upgrade client. One is for opening a connection,
 * and there is one for each named request: the eligibility check, its status poll and the upgrade.
 * Values are stored as given, with no range check, and createDefaultHttpConfig fills all four from
 * the DEFAULT_ constants.
 */
package com.vmware.license.myvmware.client.upgrade;

public class MyVMwareLicenseUpgradeClientHttpConfig {

   /**
    * 30000 ms is 30 seconds; each per-request default below is 60000 ms, one minute.
    */
   public static final int DEFAULT_CONNECT_TIMEOUT_IN_MS = 30000;
   public static final int DEFAULT_TIMEOUT_CHECK_LICENSE_UPGRADE_ELIGIBILITY_IN_MS = 60000;
   public static final int DEFAULT_TIMEOUT_CHECK_LICENSE_UPGRADE_ELIGIBILITY_STATUS_IN_MS = 60000;
   public static final int DEFAULT_TIMEOUT_UPGRADE_LICENSE_IN_MS = 60000;

   private final int _connectTimeoutInMs;
   private final int _timeoutCheckLicenseUpgradeEligibilityInMs;
   private final int _timeoutCheckLicenseUpgradeEligibilityStatusInMs;
   private final int _timeoutUpgradeLicenseInMs;

   public MyVMwareLicenseUpgradeClientHttpConfig(
         int connectTimeoutInMs,
         int timeoutCheckLicenseUpgradeEligibilityInMs,
         int timeoutCheckLicenseUpgradeEligibilityStatusInMs,
         int timeoutUpgradeLicenseInMs
   ) {
      _connectTimeoutInMs = connectTimeoutInMs;
      _timeoutCheckLicenseUpgradeEligibilityInMs = timeoutCheckLicenseUpgradeEligibilityInMs;
      _timeoutCheckLicenseUpgradeEligibilityStatusInMs = timeoutCheckLicenseUpgradeEligibilityStatusInMs;
      _timeoutUpgradeLicenseInMs = timeoutUpgradeLicenseInMs;
   }

   /**
    * Arguments follow the constructor order: connect, check, status, upgrade. All four are int, so
    * a swapped order would still compile.
    */
   public static MyVMwareLicenseUpgradeClientHttpConfig createDefaultHttpConfig() {
      return new MyVMwareLicenseUpgradeClientHttpConfig(
            DEFAULT_CONNECT_TIMEOUT_IN_MS,
            DEFAULT_TIMEOUT_CHECK_LICENSE_UPGRADE_ELIGIBILITY_IN_MS,
            DEFAULT_TIMEOUT_CHECK_LICENSE_UPGRADE_ELIGIBILITY_STATUS_IN_MS,
            DEFAULT_TIMEOUT_UPGRADE_LICENSE_IN_MS);
   }

   public int getConnectTimeoutInMs() {
      return _connectTimeoutInMs;
   }

   public int getTimeoutCheckLicenseUpgradeEligibilityInMs() {
      return _timeoutCheckLicenseUpgradeEligibilityInMs;
   }

   public int getTimeoutCheckLicenseUpgradeEligibilityStatusInMs() {
      return _timeoutCheckLicenseUpgradeEligibilityStatusInMs;
   }

   public int getTimeoutUpgradeLicenseInMs() {
      return _timeoutUpgradeLicenseInMs;
   }
}
