package com.vmware.license.myvmware.client.sync.internal.inventoryreport.impl;

/**
 * Column layout of a license inventory report row: the account and license columns, the custom
 * label columns, then the type and number of the row and its order, contract and history columns.
 * A row fills the columns of its type only.
 */
public class LicenseInventoryReportSchema {

   public static final int CUSTOM_LABEL_IDX_FIRST = 8;
   public static final int CUSTOM_LABEL_IDX_LAST  = 10;

   public enum Columns {
      ACCOUNT_NUMBER(0),
      ACCOUNT_NAME(1),
      PRODUCT_NAME(2),
      LICENSE_KEY(3),
      LICENSE_QUANTITY(4),
      UNIT_OF_MEASURE(5),
      FOLDER_LOCATION(6),
      LICENSE_KEY_NOTES(7),
      // CUSTOM_LABEL_IDX_FIRST ... CUSTOM_LABEL_IDX_LAST lie here
      TYPE(11),
      NUMBER(12),
      ORDER_QUANTITY(13),
      ORDER_DATE(14),
      PO_NUMBER(15),
      LICENSE_COVERAGE_START_DATE(16),
      LICENSE_COVERAGE_END_DATE(17),
      SUPPORT_LEVEL(18),
      ELA_FLAG(19),
      LEVEL(20),
      ACTIVITY(21),
      ACTIVITY_DATE(22),
      PERFORMED_BY(23),
      SOURCE_KEYS(24);

      private final int _columnIndex;

      private Columns(int columnIndex) {
         _columnIndex = columnIndex;
      }

      public int getColumnIndex() {
         return _columnIndex;
      }
   }
}
