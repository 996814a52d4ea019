/*
 * Bean form of the account listing answer: an array of nested EntitlementAccount beans, each with
 * a number, a name and a super user name. The nested class is separate from the public immutable
 * EntitlementAccount of the same name and fields, and it is mutable through setters. An unset
 * array stays null.
 */
package com.vmware.license.myvmware.client.entitlementreport.impl.rest;

public class GetEntitlementAccountsResponse {

   private EntitlementAccount[] entitlementAccounts;

   public EntitlementAccount[] getEntitlementAccounts() {
      return entitlementAccounts;
   }

   public void setEntitlementAccounts(EntitlementAccount[] entitlementAccounts) {
      this.entitlementAccounts = entitlementAccounts;
   }

   public static class EntitlementAccount {

      private String eaNumber;
      private String eaName;
      private String superUserName;

      public String getEaNumber() {
         return eaNumber;
      }

      public void setEaNumber(String eaNumber) {
         this.eaNumber = eaNumber;
      }

      public String getEaName() {
         return eaName;
      }

      public void setEaName(String eaName) {
         this.eaName = eaName;
      }

      public String getSuperUserName() {
         return superUserName;
      }

      public void setSuperUserName(String superUserName) {
         this.superUserName = superUserName;
      }
   }
}
