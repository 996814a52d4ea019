package com.vmware.license.myvmware.client.sync.internal;

import java.util.Collection;

/**
 * Turns the rows of a license inventory report into license key details.
 */
public interface LicenseKeyDetailsBuilder {

   /**
    * Adds one report row, given as its column values.
    */
   public void build(String[] items);

   public Collection<LicenseKeyDetails> getResult();

   /**
    * 0 when every row parsed cleanly; otherwise bit flags telling which values did not.
    */
   public int getResultCode();
}
