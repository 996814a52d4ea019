package com.vmware.license.myvmware.client.entitlementreport;

/**
 * The downloaded report, as the raw bytes the service sent.
 */
public class EntitlementReport {

   private final byte[] _reportData;

   public EntitlementReport(byte[] reportData) {
      _reportData = reportData;
   }

   public byte[] getReportData() {
      return _reportData;
   }
}
