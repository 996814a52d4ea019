/*
 * Mutable holder of an account's number and name in public fields.
 */
package com.vmware.license.myvmware.client.sync.internal;

public class AccountDetails {
   public String accountNumber;
   public String accountName;
}
