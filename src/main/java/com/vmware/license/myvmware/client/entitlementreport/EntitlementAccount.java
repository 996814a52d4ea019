/*
 * Immutable value for one entitlement account: its number, its name and its super user's name. The
 * number is the value that the folder lookup and the report specs take to pick an account.
 */
package com.vmware.license.myvmware.client.entitlementreport;

public class EntitlementAccount {

   private final String _eaNumber;
   private final String _eaName;
   private final String _superUserName;

   public EntitlementAccount(String eaNumber, String eaName, String superUserName) {
      _eaNumber = eaNumber;
      _eaName = eaName;
      _superUserName = superUserName;
   }

   public String getEaNumber() {
      return _eaNumber;
   }

   public String getEaName() {
      return _eaName;
   }

   public String getSuperUserName() {
      return _superUserName;
   }
}
