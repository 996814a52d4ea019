/*
 * Tests how LicenseKeyDetailsBuilderImpl merges report rows into one LicenseKeyDetails per key:
 * account sharing, custom labels, what V1 drops compared with V2, and the result code flags. The
 * row, order and contract helpers fill fixed account columns, then the columns of each row's type.
 */
package com.vmware.license.myvmware.client.sync.internal;

import static com.vmware.license.myvmware.client.sync.internal.inventoryreport.impl.LicenseInventoryReportSchema.Columns.*;
import static org.junit.Assert.*;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.license.myvmware.client.sync.internal.impl.LicenseKeyDetailsBuilderImpl;
import com.vmware.license.myvmware.client.sync.internal.inventoryreport.impl.LicenseInventoryReportSchema;
import com.vmware.license.myvmware.client.sync.internal.inventoryreport.impl.LicenseInventoryReportSchema.Columns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LicenseKeyDetailsBuilderImplTest {

   /**
    * A report row of account 100; the pairs after the type set further columns (a Columns constant
    * or a column index, then its value).
    */
   static String[] row(String licenseKey, String type, Object... columnValues) {
      // 25 slots, up to SOURCE_KEYS at 24, all preset to empty strings, so any column that no pair
      // sets reads as empty, never null.
      String[] items = new String[SOURCE_KEYS.getColumnIndex() + 1];
      Arrays.fill(items, "");
      Object[] base = { ACCOUNT_NUMBER, "100", ACCOUNT_NAME, "Acme", PRODUCT_NAME, "Server", LICENSE_KEY, licenseKey,
                        LICENSE_QUANTITY, "8", UNIT_OF_MEASURE, "CPU", FOLDER_LOCATION, "Root/Lab", TYPE, type };
      // Caller pairs run after base, so they can override base columns such as LICENSE_KEY; an odd
      // pair count throws ArrayIndexOutOfBoundsException.
      for (Object[] pairs : new Object[][] { base, columnValues }) {
         for (int i = 0; i < pairs.length; i += 2) {
            int index = pairs[i] instanceof Columns ? ((Columns) pairs[i]).getColumnIndex() : (Integer) pairs[i];
            items[index] = (String) pairs[i + 1];
         }
      }
      return items;
   }

   static String[] order(String licenseKey, String number, String quantity, String date) {
      // The PO number is derived from the order number, so order O1 gets PO-O1.
      return row(licenseKey, "ORDER", NUMBER, number, ORDER_QUANTITY, quantity, ORDER_DATE, date, PO_NUMBER, "PO-" + number);
   }

   static String[] contract(String licenseKey, String number, String endDate) {
      return row(licenseKey, "CONTRACT", NUMBER, number, LICENSE_COVERAGE_START_DATE, "2020-01-01",
                 LICENSE_COVERAGE_END_DATE, endDate, SUPPORT_LEVEL, "Production", ELA_FLAG, "N");
   }

   static LicenseKeyDetailsBuilder builder(String version, String[]... rows) {
      LicenseKeyDetailsBuilder builder = new LicenseKeyDetailsBuilderImpl(version);
      for (String[] row : rows) {
         builder.build(row);
      }
      return builder;
   }

   /**
    * Copies getResult into a list so tests can index it; get(0) relies on keys coming out in
    * first-seen order, which the merge test checks.
    */
   static List<LicenseKeyDetails> build(String version, String[]... rows) {
      return new ArrayList<>(builder(version, rows).getResult());
   }

   @Test
   public void rowsOfOneKeyMergeAndKeysOfOneAccountShareIt() throws Exception {
      // Five rows: K1 gets orders O1 and O2 with contract C1 between them, K2 gets O3, and the
      // last row has an empty key. Only two keys result, the code stays 0, and the orders keep
      // their row order.
      LicenseKeyDetailsBuilder builder = builder("V2", order("K1", "O1", "8", "2021-03-07"),
            contract("K1", "C1", "2099-01-01"), order("K1", "O2", "4", "2022-01-01"),
            order("K2", "O3", "2", "2022-02-02"), row("", "ORDER", NUMBER, "O4"));

      List<LicenseKeyDetails> result = new ArrayList<>(builder.getResult());
      assertEquals(0, builder.getResultCode());
      assertEquals(2, result.size());
      LicenseKeyDetails first = result.get(0);
      assertEquals("K1", first.licenseKey);
      // 8 comes from the LICENSE_QUANTITY column, not from the sum 8 + 4 of the two order
      // quantities.
      assertEquals(8, first.licenseQuantity);
      assertEquals("Root/Lab", first.folderLocation);
      assertEquals(2, first.orderDetails.length);
      assertEquals("O2", first.orderDetails[1].number);
      assertEquals(4, first.orderDetails[1].orderQuantity);
      assertEquals(DateUtil.parseISODate("2021-03-07"), first.orderDetails[0].orderDate);
      assertEquals(1, first.contractDetails.length);
      assertEquals(DateUtil.parseISODate("2099-01-01"), first.contractDetails[0].licenseCoverageEndDate);
      assertEquals("Production", first.contractDetails[0].supportLevel);
      // Both keys are on account 100 and share one AccountDetails instance, not equal copies.
      assertSame(first.accountDetails, result.get(1).accountDetails);
      assertEquals("Acme", first.accountDetails.accountName);
   }

   @Test
   public void customLabelsSplitAtTheFirstColon() {
      int first = LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_FIRST;
      // Three cells give two labels. env: prod:east splits at its first colon into env and
      // prod:east, with the leading space dropped, and the cell without a colon yields no label.
      LicenseKeyDetails details = build("V2", row("K1", "ORDER", first, "env: prod:east", first + 1, "no separator",
                                                  LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_LAST, "team:ops")).get(0);

      assertEquals(2, details.customLabels.length);
      assertEquals("env", details.customLabels[0].getKey());
      assertEquals("prod:east", details.customLabels[0].getValue());
      assertEquals("team", details.customLabels[1].getKey());
   }

   @Test
   public void onlyV2KeepsHistoryAndPoNumbers() {
      // LEVEL is parsed to int 1, and SOURCE_KEYS is split at the semicolon into two entries.
      String[] history = row("K1", "HISTORY", LEVEL, "1", ACTIVITY, "Split", ACTIVITY_DATE, "2021-05-01",
                             PERFORMED_BY, "jane", SOURCE_KEYS, "AAAA;BBBB");

      LicenseKeyDetails v2 = build("V2", order("K1", "O1", "8", "2021-03-07"), history).get(0);
      assertEquals("PO-O1", v2.orderDetails[0].poNumber);
      assertEquals(1, v2.activityDetails.length);
      assertEquals("Split", v2.activityDetails[0].activity);
      assertEquals(1, v2.activityDetails[0].level);
      assertArrayEquals(new String[] { "AAAA", "BBBB" }, v2.activityDetails[0].sourceKeysMasked);

      // Given the same rows, V1 leaves poNumber null and activityDetails null rather than an empty
      // array.
      LicenseKeyDetails v1 = build("V1", order("K1", "O1", "8", "2021-03-07"), history).get(0);
      assertNull(v1.orderDetails[0].poNumber);
      assertNull(v1.activityDetails);
   }

   @Test
   public void resultCodeFlagsBadDatesAndNumbers() throws Exception {
      // Bit 1 flags a bad or empty date and bit 2 a bad quantity; flags from different rows are
      // ORed, so one of each gives 3.
      assertEquals(1, resultCode(order("K1", "O1", "8", "")));
      assertEquals(1, resultCode(order("K1", "O1", "8", "2021-13-45")));
      assertEquals(2, resultCode(order("K1", "O1", "eight", "2021-03-07")));
      assertEquals(3, resultCode(order("K1", "O1", "8", "soon"), order("K1", "O2", "x", "2021-03-07")));

      // ISO fails first, then the M/d/yyyy fallback parses
      LicenseKeyDetailsBuilder builder = builder("V2", order("K1", "O1", "8", "3/7/2021"));
      assertEquals(0, builder.getResultCode());
      assertEquals(DateUtil.parseISODate("2021-03-07"), builder.getResult().iterator().next().orderDetails[0].orderDate);
   }

   private static int resultCode(String[]... rows) {
      return builder("V2", rows).getResultCode();
   }
}
