package com.vmware.license.myvmware.client.upgrade;

/**
 * Result of polling an eligibility check; the eligible keys are set only once it is complete.
 */
public class LicenseUpgradeEligibilityCheckResult {

   private final boolean _complete;
   private final String[] _eligibleKeys;

   public LicenseUpgradeEligibilityCheckResult(boolean complete, String[] eligibleKeys) {
      _complete = complete;
      _eligibleKeys = eligibleKeys;
   }

   public boolean isComplete() {
      return _complete;
   }

   public String[] getEligibleKeys() {
      return _eligibleKeys;
   }
}
