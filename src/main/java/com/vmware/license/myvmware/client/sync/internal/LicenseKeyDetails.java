package com.vmware.license.myvmware.client.sync.internal;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

/**
 * One license key as read from the license inventory report, with all its orders, contracts and,
 * for a V2 report, its history.
 */
public class LicenseKeyDetails {
   public AccountDetails accountDetails;
   public String productName;
   public String licenseKey;
   public long licenseQuantity;
   public String unitOfMeasure;
   public String folderLocation;
   public String licenseKeyNotes;
   public KeyAnyValue[] customLabels;
   public OrderDetails[] orderDetails;
   public ContractDetails[] contractDetails;
   public ActivityDetails[] activityDetails;
}
