/*
 * Writes a LicenseKeyDetails as the compact positional JSON that the matching deserializer reads.
 * mergeData builds one top-level list whose slots, set by the JsonLicenseKeyDetailsConstants
 * indexes, hold the scalar fields, a label map, and nested lists for orders and contracts.
 * serializeData then hands that list to a per-call ObjectMapper. Quantities become decimal
 * strings, while dates stay as Date objects that the mapper writes as millisecond numbers. Each
 * populate step inserts at its slot index into the shared list, so the calls must keep the order
 * of those indexes.
 */
package com.vmware.license.myvmware.client.sync.internal.impl;

import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;
import com.vmware.cis.license.common.serialization.impl.BaseSerializer;
import com.vmware.license.myvmware.client.sync.internal.ContractDetails;
import com.vmware.license.myvmware.client.sync.internal.LicenseKeyDetails;
import com.vmware.license.myvmware.client.sync.internal.OrderDetails;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * JSON License Key Details serializer
 * Writes the license key details as a JSON array of values at fixed
 * positions; order and contract details are nested arrays of values.
 */
public class JsonLicenseKeyDetailsSerializerImpl extends
      BaseSerializer<LicenseKeyDetails> implements Serializer<LicenseKeyDetails> {

   /**
    * The list is built outside the try, so a null accountDetails or a null label, order or
    * contract array fails as a runtime exception rather than a SerializeException. Only write
    * errors are wrapped.
    */
   @Override
   public void serializeData(LicenseKeyDetails licenseKeyDetails, OutputStream outputStream)
         throws SerializeException {
      ObjectMapper objectMapper = new ObjectMapper();
      configureObjectMapper(objectMapper);
      Object mergedData = mergeData(licenseKeyDetails);
      try {
         objectMapper.writeValue(outputStream, mergedData);
      } catch (IOException e) {
         throw new SerializeException("Failed to serialize data in json format", e);
      }
   }

   private static void configureObjectMapper(ObjectMapper objectMapper) {
      // Produces single-line output and writes dates as epoch milliseconds, the form
      // convertTimestampToDate expects on the reading side. Null values are kept so positions do
      // not shift, and the caller's stream is left open for them to close.
      objectMapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, false);
      objectMapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, true);
      objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.ALWAYS);
      objectMapper.getJsonFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
   }

   private static Object mergeData(LicenseKeyDetails licenseKeyDetails) {
      ArrayList<Object> licenseKeyDetailsProps = new ArrayList<Object>();
      populateBaseLicenseKeyDetails(licenseKeyDetailsProps, licenseKeyDetails);
      populateCustomLabels(licenseKeyDetailsProps, licenseKeyDetails.customLabels);
      populateOrderDetails(licenseKeyDetailsProps, licenseKeyDetails.orderDetails);
      populateContractDetails(licenseKeyDetailsProps, licenseKeyDetails.contractDetails);

      return licenseKeyDetailsProps;
   }

   private static void populateBaseLicenseKeyDetails(ArrayList<Object> licenseKeyDetailsProps,
                                                     LicenseKeyDetails licenseKeyDetails) {

      // List.add(index, value) requires the index to be no larger than the current size and shifts
      // later items right. The slots therefore land at their constant positions only if every add
      // runs in ascending index order with no gaps.
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.ACCOUNT_NUMBER_IDX,
                                licenseKeyDetails.accountDetails.accountNumber);
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.ACCOUNT_NAME_IDX,
                                licenseKeyDetails.accountDetails.accountName);
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.PRODUCT_NAME_IDX,
                                licenseKeyDetails.productName);
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.LICENSE_KEY_IDX,
                                licenseKeyDetails.licenseKey);
      // The quantity is written as a string, so 25 becomes "25", which the reader turns back into
      // a number with Long.parseLong.
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.LICENSE_QUANTITY_IDX,
                                String.valueOf(licenseKeyDetails.licenseQuantity));
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.UNIT_OF_MEASURE_IDX,
                                licenseKeyDetails.unitOfMeasure);
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.FOLDER_LOCATION_IDX,
                                licenseKeyDetails.folderLocation);
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.LICENSE_KEY_NOTES_IDX,
                                licenseKeyDetails.licenseKeyNotes);
   }

   private static void populateCustomLabels(ArrayList<Object> licenseKeyDetailsProps, KeyAnyValue[] customLabels) {
      // A LinkedHashMap keeps label order. A repeated key stays in its first position but takes
      // the last value. Each value is cast to String, so a non-string label value throws
      // ClassCastException.
      LinkedHashMap<String, String> customLabelsMap = new LinkedHashMap<String, String>();
      for (KeyAnyValue customLabel : customLabels) {
         customLabelsMap.put(customLabel.getKey(), (String) customLabel.getValue());
      }
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.CUSTOM_LABELS_IDX, customLabelsMap);
   }

   private static void populateOrderDetails(ArrayList<Object> licenseKeyDetailsProps,
                                            OrderDetails[] ordersDetails) {
      ArrayList<Object> ordersDetailsList = new ArrayList<Object>();
      for (OrderDetails orderDetails : ordersDetails) {
         // Each order becomes its own positional list, built under the same ascending-index rule
         // as the top level.
         ArrayList<Object> orderDetailsList = new ArrayList<Object>();
         orderDetailsList.add(JsonLicenseKeyDetailsConstants.ORDER_TYPE_IDX, orderDetails.type);
         orderDetailsList.add(JsonLicenseKeyDetailsConstants.ORDER_NUMBER_IDX, orderDetails.number);
         // The order quantity is written as text, matching the Long.parseLong on the reading side.
         orderDetailsList.add(JsonLicenseKeyDetailsConstants.ORDER_QUANTITY_IDX,
                                     String.valueOf(orderDetails.orderQuantity));
         // The date is left as a Date so the mapper writes it as a millisecond number. A null date
         // is written as JSON null and read back as null.
         orderDetailsList.add(JsonLicenseKeyDetailsConstants.ORDER_DATE_IDX, orderDetails.orderDate);
         orderDetailsList.add(JsonLicenseKeyDetailsConstants.ORDER_PO_NUMBER_IDX, orderDetails.poNumber);

         ordersDetailsList.add(orderDetailsList);
      }
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.ORDER_DETAILS_IDX, ordersDetailsList);
   }

   private static void populateContractDetails(ArrayList<Object> licenseKeyDetailsProps,
                                               ContractDetails[] contractsDetails) {
      ArrayList<Object> contractsDetailsList = new ArrayList<Object>();
      for (ContractDetails contractDetails : contractsDetails) {
         // Each contract becomes a positional list in the CONTRACT_*_IDX order, which the
         // deserializer reads with the same indexes.
         ArrayList<Object> contractDetailsList = new ArrayList<Object>();
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_TYPE_IDX, contractDetails.type);
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_NUMBER_IDX, contractDetails.number);
         // Coverage dates, like order dates, go out as millisecond numbers or null.
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_LICENSE_COVERAGE_START_DATE_IDX,
                                       contractDetails.licenseCoverageStartDate);
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_LICENSE_COVERAGE_END_DATE_IDX,
                                       contractDetails.licenseCoverageEndDate);
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_SUPPORT_LEVEL_IDX, contractDetails.supportLevel);
         contractDetailsList.add(JsonLicenseKeyDetailsConstants.CONTRACT_ELA_FLAG_IDX, contractDetails.ELAFlag);

         contractsDetailsList.add(contractDetailsList);
      }
      licenseKeyDetailsProps.add(JsonLicenseKeyDetailsConstants.CONTRACT_DETAILS_IDX, contractsDetailsList);
   }
}
