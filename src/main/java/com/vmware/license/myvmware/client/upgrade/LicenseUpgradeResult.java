/*
 * Holds the outcome of one license upgrade exactly as passed to the constructor: the upgraded
 * keys, the deactivated key and a message. The getters return the stored references, including the
 * array itself.
 */
package com.vmware.license.myvmware.client.upgrade;

public class LicenseUpgradeResult {

   private final String[] _upgradedKeys;
   private final String _deactivatedKey;
   private final String _message;

   public LicenseUpgradeResult(String[] upgradedKeys, String deactivatedKey, String message) {
      _upgradedKeys = upgradedKeys;
      _deactivatedKey = deactivatedKey;
      _message = message;
   }

   public String[] getUpgradedKeys() {
      return _upgradedKeys;
   }

   public String getDeactivatedKey() {
      return _deactivatedKey;
   }

   public String getMessage() {
      return _message;
   }
}
