/*
 * Array positions for stored license key details, in three groups: the top-level array of one key,
 * the array of one order and the array of one contract. Each group restarts at 0, so an index only
 * has meaning inside its own group. Changing a value changes which slot existing data is read
 * from.
 */
package com.vmware.license.myvmware.client.sync.internal.impl;

/**
 * Positions of the values in the JSON arrays written by JsonLicenseKeyDetailsSerializerImpl. In
 * each array they run 0, 1, 2, ... in the order the serializer adds them.
 */
public class JsonLicenseKeyDetailsConstants {
   /**
    * Positions 0 to 7 equal the report column indices of the same values, but here all custom
    * labels share slot 8, where the report uses three columns.
    */
   public static final int ACCOUNT_NUMBER_IDX    = 0;
   public static final int ACCOUNT_NAME_IDX      = 1;
   public static final int PRODUCT_NAME_IDX      = 2;
   public static final int LICENSE_KEY_IDX       = 3;
   public static final int LICENSE_QUANTITY_IDX  = 4;
   public static final int UNIT_OF_MEASURE_IDX   = 5;
   public static final int FOLDER_LOCATION_IDX   = 6;
   public static final int LICENSE_KEY_NOTES_IDX = 7;
   public static final int CUSTOM_LABELS_IDX     = 8;
   public static final int ORDER_DETAILS_IDX     = 9;
   public static final int CONTRACT_DETAILS_IDX  = 10;

   // Within one order
   public static final int ORDER_TYPE_IDX      = 0;
   public static final int ORDER_NUMBER_IDX    = 1;
   public static final int ORDER_QUANTITY_IDX  = 2;
   public static final int ORDER_DATE_IDX      = 3;
   public static final int ORDER_PO_NUMBER_IDX = 4;

   // Within one contract
   public static final int CONTRACT_TYPE_IDX                        = 0;
   public static final int CONTRACT_NUMBER_IDX                      = 1;
   public static final int CONTRACT_LICENSE_COVERAGE_START_DATE_IDX = 2;
   public static final int CONTRACT_LICENSE_COVERAGE_END_DATE_IDX   = 3;
   public static final int CONTRACT_SUPPORT_LEVEL_IDX               = 4;
   public static final int CONTRACT_ELA_FLAG_IDX                    = 5;
}
