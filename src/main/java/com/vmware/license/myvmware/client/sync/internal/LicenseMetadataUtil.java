/*
 * Decodes a serialized LicenseKeyDetails and flattens it into a KeyAnyValue array, which
 * isLicenseWithActiveSupport can later scan for a contract still under coverage. The array holds
 * nine base properties, then one "orderDetails" entry per order and one "contractDetails" entry
 * per contract. Each order or contract entry holds its own nested KeyAnyValue array. Dates become
 * UTC Calendar values. The builders and isLicenseWithActiveSupport rely on the same key constants
 * and on end dates being Calendars, so a change in one place must be matched in the other.
 */
package com.vmware.license.myvmware.client.sync.internal;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.vmodl.VmodlUtil;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Util class used for building a {@code KeyAnyValue[]} from {@link LicenseKeyDetails}
 * object and determining if it is an active support license.
 */
public class LicenseMetadataUtil
{
   /**
    * Top-level keys, each used exactly once per decoded license.
    */
   private static final String ACCOUNT_NAME_PROP                            = "accountName";
   private static final String ACCOUNT_NUMBER_PROP                          = "accountNumber";
   private static final String PRODUCT_NAME_PROP                            = "productName";
   private static final String LICENSE_KEY_PROP                             = "licenseKey";
   private static final String LICENSE_QUANTITY_PROP                        = "licenseQuantity";
   private static final String UNIT_OF_MEASURE_PROP                         = "unitOfMeasure";
   private static final String FOLDER_LOCATION_PROP                         = "folderLocation";
   private static final String LICENSE_KEY_NOTES_PROP                       = "licenseKeyNotes";
   private static final String CUSTOM_LABELS_PROP                           = "customLabels";

   /**
    * Keys inside each nested order array; "type" and "number" repeat the contract keys but never
    * collide, because they live in separate nested arrays.
    */
   private static final String ORDER_DETAILS_PROP                           = "orderDetails";
   private static final String ORDER_TYPE_PROP                              = "type";
   private static final String ORDER_NUMBER_PROP                            = "number";
   private static final String ORDER_QUANTITY_PROP                          = "orderQuantity";
   private static final String ORDER_DATE_PROP                              = "orderDate";
   private static final String ORDER_PO_NUMBER_PROP                         = "poNumber";

   /**
    * Top-level key repeated once per contract; its value is the nested contract array.
    */
   private static final String CONTRACT_DETAILS_PROP                        = "contractDetails";
   private static final String CONTRACT_TYPE_PROP                           = "type";
   private static final String CONTRACT_NUMBER_PROP                         = "number";
   private static final String CONTRACT_LICENSE_COVERAGE_START_DATE_PROP    = "licenseCoverageStartDate";
   private static final String CONTRACT_LICENSE_COVERAGE_END_DATE_PROP      = "licenseCoverageEndDate";
   private static final String CONTRACT_SUPPORT_LEVEL_PROP                  = "supportLevel";
   private static final String CONTRACT_ELA_FLAG_PROP                       = "ELAFlag";

   /**
    * Decodes the license metadata from the given data and returns
    * the array of {@code KeyAnyValue} corresponding to them.
    */
   public static KeyAnyValue[] decodeLicenseMetadata(byte[] data, String version)
      throws DeserializeException
   {
      // The version string is passed unchanged to the decoder; a DeserializeException from
      // decoding propagates to the caller.
      LicenseKeyDetails licenseKeyDetails =
         EncodeUtil.decodeLicenseKeyDetails(data, version);
      return buildLicenseMetadataProperties(licenseKeyDetails);
   }

   /**
    * Iterates over set of license key properties and returns true if
    * there is any contract whose license coverage end date is in the future.
    *
    * @param licenseMetadata
    *    array of metadata info about a license. May be null.
    */
   public static boolean isLicenseWithActiveSupport(KeyAnyValue[] licenseMetadata)
   {
      if (Util.isNullOrEmpty(licenseMetadata)) {
         return false;
      }

      // Collects the value of every "contractDetails" entry, each being a nested array built by
      // buildContractDetailsProperties.
      List<KeyAnyValue[]> contractsDetails =
         VmodlUtil.findAllValues(CONTRACT_DETAILS_PROP, licenseMetadata);
      boolean hasActiveSupport = false;
      if (!Util.isNullOrEmpty(contractsDetails)) {
         // Stops at the first contract whose coverage has not ended; no contracts, or none active,
         // gives false.
         for (KeyAnyValue[] contractDetails : contractsDetails) {
            if (isContractWithActiveSupport(contractDetails)) {
               hasActiveSupport = true;
               break;
            }
         }
      }
      return hasActiveSupport;
   }

   private static boolean isContractWithActiveSupport(KeyAnyValue[] contractDetails)
   {
      // The cast holds for arrays built here, because buildContractDetailsProperties stores the
      // end date as a Calendar via convertDateToCalendar; a contract without an end date yields
      // null.
      Calendar licenseConverageEndDate =
         (Calendar)VmodlUtil.findFirstValue(CONTRACT_LICENSE_COVERAGE_END_DATE_PROP, contractDetails);
      if (licenseConverageEndDate == null) {
         return false;
      }
      return DateUtil.isCalendarInTheFuture(licenseConverageEndDate);
   }

   /**
    * Order is fixed: base properties, then orders, then contracts. Example: two orders and one
    * contract give 9 + 2 + 1 = 12 entries.
    */
   private static KeyAnyValue[] buildLicenseMetadataProperties(
      LicenseKeyDetails licenseKeyDetails)
   {
      ArrayList<KeyAnyValue> licenseMetadataProperties = new ArrayList<KeyAnyValue>();
      populateBaseLicenseKeyDetailsPropeties(licenseMetadataProperties, licenseKeyDetails);
      populateOrdersDetailsProperties(licenseMetadataProperties, licenseKeyDetails.orderDetails);
      populateContractsDetailsProperties(licenseMetadataProperties, licenseKeyDetails.contractDetails);
      return licenseMetadataProperties.toArray(new KeyAnyValue[licenseMetadataProperties.size()]);
   }

   /**
    * accountDetails is dereferenced directly, so it must be non-null; every other value is copied
    * as given, null included, so all nine keys are always present.
    */
   private static void populateBaseLicenseKeyDetailsPropeties(
      ArrayList<KeyAnyValue> licenseMetadataProperties,
      LicenseKeyDetails licenseKeyDetails)
   {
      KeyAnyValue property;
      property = new KeyAnyValueImpl();
      property.setKey(ACCOUNT_NAME_PROP);
      property.setValue(licenseKeyDetails.accountDetails.accountName);
      licenseMetadataProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(ACCOUNT_NUMBER_PROP);
      property.setValue(licenseKeyDetails.accountDetails.accountNumber);
      licenseMetadataProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(PRODUCT_NAME_PROP);
      property.setValue(licenseKeyDetails.productName);
      licenseMetadataProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(LICENSE_KEY_PROP);
      property.setValue(licenseKeyDetails.licenseKey);
      licenseMetadataProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(LICENSE_QUANTITY_PROP);
      property.setValue(licenseKeyDetails.licenseQuantity);
      licenseMetadataProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(UNIT_OF_MEASURE_PROP);
      property.setValue(licenseKeyDetails.unitOfMeasure);
      licenseMetadataProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(FOLDER_LOCATION_PROP);
      property.setValue(licenseKeyDetails.folderLocation);
      licenseMetadataProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(LICENSE_KEY_NOTES_PROP);
      property.setValue(licenseKeyDetails.licenseKeyNotes);
      licenseMetadataProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(CUSTOM_LABELS_PROP);
      property.setValue(licenseKeyDetails.customLabels);
      licenseMetadataProperties.add(property);
   }

   /**
    * A null or empty order array adds no entries at all, not even an empty placeholder.
    */
   private static void populateOrdersDetailsProperties(ArrayList<KeyAnyValue> licenseMetadataProperties,
                                                       OrderDetails[] ordersDetails)
   {
      if (Util.isNullOrEmpty(ordersDetails)) {
         return;
      }
      // Each order becomes its own entry under the same key, so readers must expect repeated keys
      // rather than one array of orders.
      for (OrderDetails orderDetails : ordersDetails) {
         KeyAnyValue[] orderDetailsProperties = buildOrderDetailsProperties(orderDetails);
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey(ORDER_DETAILS_PROP);
         property.setValue(orderDetailsProperties);
         licenseMetadataProperties.add(property);
      }
   }

   private static void populateContractsDetailsProperties(ArrayList<KeyAnyValue> licenseMetadataProperties,
                                                          ContractDetails[] contractsDetails)
   {
      if (Util.isNullOrEmpty(contractsDetails)) {
         return;
      }
      for (ContractDetails contractDetails : contractsDetails) {
         KeyAnyValue[] contractDetailsProperties = buildContractDetailsProperties(contractDetails);
         KeyAnyValue property = new KeyAnyValueImpl();
         property.setKey(CONTRACT_DETAILS_PROP);
         property.setValue(contractDetailsProperties);
         licenseMetadataProperties.add(property);
      }
   }

   /**
    * Always yields five entries in this order, null values included; only the order date is
    * converted to a Calendar.
    */
   private static KeyAnyValue[] buildOrderDetailsProperties(OrderDetails orderDetails)
   {
      List<KeyAnyValue> orderDetailsProperties = new ArrayList<KeyAnyValue>();
      KeyAnyValue property;

      property = new KeyAnyValueImpl();
      property.setKey(ORDER_TYPE_PROP);
      property.setValue(orderDetails.type);
      orderDetailsProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(ORDER_NUMBER_PROP);
      property.setValue(orderDetails.number);
      orderDetailsProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(ORDER_QUANTITY_PROP);
      property.setValue(orderDetails.orderQuantity);
      orderDetailsProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(ORDER_DATE_PROP);
      property.setValue(convertDateToCalendar(orderDetails.orderDate));
      orderDetailsProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(ORDER_PO_NUMBER_PROP);
      property.setValue(orderDetails.poNumber);
      orderDetailsProperties.add(property);

      return orderDetailsProperties.toArray(new KeyAnyValue[orderDetailsProperties.size()]);
   }

   /**
    * Always yields six entries; both coverage dates are converted so the active-support check can
    * read the end date as a Calendar.
    */
   private static KeyAnyValue[] buildContractDetailsProperties(ContractDetails contractDetails)
   {
      List<KeyAnyValue> contractDetailsProperties = new ArrayList<KeyAnyValue>();
      KeyAnyValue property;

      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_TYPE_PROP);
      property.setValue(contractDetails.type);
      contractDetailsProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_NUMBER_PROP);
      property.setValue(contractDetails.number);
      contractDetailsProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_LICENSE_COVERAGE_START_DATE_PROP);
      property.setValue(convertDateToCalendar(contractDetails.licenseCoverageStartDate));
      contractDetailsProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_LICENSE_COVERAGE_END_DATE_PROP);
      property.setValue(convertDateToCalendar(contractDetails.licenseCoverageEndDate));
      contractDetailsProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_SUPPORT_LEVEL_PROP);
      property.setValue(contractDetails.supportLevel);
      contractDetailsProperties.add(property);

      property = new KeyAnyValueImpl();
      property.setKey(CONTRACT_ELA_FLAG_PROP);
      // The flag is copied as given with no conversion.
      property.setValue(contractDetails.ELAFlag);
      contractDetailsProperties.add(property);

      return contractDetailsProperties.toArray(new KeyAnyValue[contractDetailsProperties.size()]);
   }

   /**
    * A null date stays null, so the key is still emitted with a null value; for an end date this
    * means the contract never counts as active support.
    */
   private static Calendar convertDateToCalendar(Date date)
   {
      if (date == null) {
         return null;
      }

      return DateUtil.createUTCCalendar(date);
   }
}
