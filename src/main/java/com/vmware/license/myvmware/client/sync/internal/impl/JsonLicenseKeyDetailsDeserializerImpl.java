/*
 * Turns a compact positional JSON document back into a LicenseKeyDetails. The top level is an
 * array whose slots, addressed by the JsonLicenseKeyDetailsConstants indexes, hold the account,
 * product and key fields, a map of custom labels, and lists of order and contract rows that are
 * themselves positional arrays. deserializeData builds a fresh ObjectMapper per call and reads the
 * whole stream into an untyped list. Four populate steps then each fill their own fields of one
 * new object, so they share only that list and that target. Quantities arrive as decimal strings
 * and dates as millisecond numbers, the same forms the serializer in this package writes.
 */
package com.vmware.license.myvmware.client.sync.internal.impl;

import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;
import com.vmware.cis.license.common.serialization.impl.BaseDeserializer;
import com.vmware.license.myvmware.client.sync.internal.AccountDetails;
import com.vmware.license.myvmware.client.sync.internal.ContractDetails;
import com.vmware.license.myvmware.client.sync.internal.LicenseKeyDetails;
import com.vmware.license.myvmware.client.sync.internal.OrderDetails;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON License Key Details deserializer
 * Parses a JSON array whose elements are the license key details at fixed
 * positions; order and contract details are nested arrays of values.
 */
public class JsonLicenseKeyDetailsDeserializerImpl extends
      BaseDeserializer<LicenseKeyDetails> implements Deserializer<LicenseKeyDetails> {

   /**
    * Jackson parse and mapping errors are IOExceptions and come out as CorruptedDataException. A
    * slot of the wrong type, a missing slot or a non-numeric quantity instead raises a runtime
    * exception in the populate steps, and those are not caught here.
    */
   @Override
   public LicenseKeyDetails deserializeData(InputStream inputStream) throws DeserializeException {
      // A new mapper per call means no configuration or parser state is shared between calls.
      ObjectMapper objectMapper = new ObjectMapper();
      configureObjectMapper(objectMapper);
      try {
         return deserializeLicenseKeyDetails(objectMapper, inputStream);
      } catch (IOException e) {
         throw new DeserializeException.CorruptedDataException("Failed to deserialize json data", e);
      }
   }

   /**
    * Leaves the caller's stream open after parsing, so whoever passed it in still owns it and must
    * close it.
    */
   private static void configureObjectMapper(ObjectMapper objectMapper) {
      objectMapper.getJsonFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
   }

   @SuppressWarnings("unchecked")
   private static LicenseKeyDetails deserializeLicenseKeyDetails(ObjectMapper objectMapper,
                                                                 InputStream inputStream)
         throws JsonParseException, JsonMappingException, IOException {
      // Reading into ArrayList.class yields Jackson's untyped forms: JSON objects become
      // LinkedHashMap, arrays ArrayList, strings String, and whole numbers Integer or Long
      // depending on their size. The populate steps cast slots to these forms.
      ArrayList<Object> licenseKeyDetailsProps = objectMapper.readValue(inputStream,
                                                                        ArrayList.class);
      LicenseKeyDetails licenseKeyDetails = new LicenseKeyDetails();
      // The steps only read from the list, so their order does not change the result, but each
      // step expects its own slots to be present.
      populateBaseLicenseKeyDetails(licenseKeyDetails, licenseKeyDetailsProps);
      populateCustomLabels(licenseKeyDetails, licenseKeyDetailsProps);
      populateOrderDetails(licenseKeyDetails, licenseKeyDetailsProps);
      populateContractDetails(licenseKeyDetails, licenseKeyDetailsProps);

      return licenseKeyDetails;
   }

   @SuppressWarnings("unchecked")
   private static void populateBaseLicenseKeyDetails(LicenseKeyDetails licenseKeyDetails,
                                                     ArrayList<Object> licenseKeyDetailsProps) {

      AccountDetails accountDetails = new AccountDetails();
      // The two account slots are grouped into a separate AccountDetails object rather than stored
      // on the key details directly.
      accountDetails.accountNumber = (String) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.ACCOUNT_NUMBER_IDX);
      accountDetails.accountName = (String) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.ACCOUNT_NAME_IDX);
      licenseKeyDetails.accountDetails = accountDetails;

      licenseKeyDetails.productName = (String) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.PRODUCT_NAME_IDX);
      licenseKeyDetails.licenseKey = (String) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.LICENSE_KEY_IDX);
      String licenseQuantityAsString = (String) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.LICENSE_QUANTITY_IDX);
      // The quantity is stored as text, so "25" becomes 25. A null or non-numeric value throws
      // NumberFormatException here.
      licenseKeyDetails.licenseQuantity = Long.parseLong(licenseQuantityAsString);
      licenseKeyDetails.unitOfMeasure = (String) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.UNIT_OF_MEASURE_IDX);
      licenseKeyDetails.folderLocation = (String) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.FOLDER_LOCATION_IDX);
      licenseKeyDetails.licenseKeyNotes = (String) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.LICENSE_KEY_NOTES_IDX);
   }

   @SuppressWarnings("unchecked")
   private static void populateCustomLabels(LicenseKeyDetails licenseKeyDetails,
                                            ArrayList<Object> licenseKeyDetailsProps) {
      ArrayList<KeyAnyValue> customLabels = new ArrayList<KeyAnyValue>();
      // The labels slot is a JSON object, and Jackson keeps its key order in a LinkedHashMap, so
      // labels come out in document order.
      LinkedHashMap<String, String> customLabelsMap = (LinkedHashMap<String, String>) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.CUSTOM_LABELS_IDX);

      for (Map.Entry<String, String> entry : customLabelsMap.entrySet()) {
         KeyAnyValue customLabel = new KeyAnyValueImpl();
         customLabel.setKey(entry.getKey());
         customLabel.setValue(entry.getValue());
         customLabels.add(customLabel);
      }
      // An empty label object yields an empty array, not null.
      licenseKeyDetails.customLabels = customLabels.toArray(new KeyAnyValue[customLabels.size()]);
   }

   @SuppressWarnings("unchecked")
   private static void populateOrderDetails(LicenseKeyDetails licenseKeyDetails,
                                            ArrayList<Object> licenseKeyDetailsProps) {
      ArrayList<OrderDetails> ordersDetails = new ArrayList<OrderDetails>();
      ArrayList<Object> orderDetailsList = (ArrayList<Object>) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.ORDER_DETAILS_IDX);

      // Each element is itself a positional array read with the ORDER_*_IDX indexes. An empty
      // order list gives an empty array.
      for (Object orderDetailsObj : orderDetailsList) {
         ArrayList<Object> orderElementsList = (ArrayList<Object>) orderDetailsObj;
         OrderDetails orderDetails = new OrderDetails();
         orderDetails.type = (String) orderElementsList
               .get(JsonLicenseKeyDetailsConstants.ORDER_TYPE_IDX);
         orderDetails.number = (String) orderElementsList
               .get(JsonLicenseKeyDetailsConstants.ORDER_NUMBER_IDX);
         // The order quantity is also decimal text and is parsed the same way as the licence
         // quantity.
         orderDetails.orderQuantity = Long.parseLong((String) orderElementsList
               .get(JsonLicenseKeyDetailsConstants.ORDER_QUANTITY_IDX));
         // The date is a millisecond count, and a JSON null stays null through
         // convertTimestampToDate.
         Long orderDateInMs = (Long) orderElementsList
               .get(JsonLicenseKeyDetailsConstants.ORDER_DATE_IDX);
         orderDetails.orderDate = convertTimestampToDate(orderDateInMs);
         orderDetails.poNumber = (String) orderElementsList
               .get(JsonLicenseKeyDetailsConstants.ORDER_PO_NUMBER_IDX);
         ordersDetails.add(orderDetails);
      }
      licenseKeyDetails.orderDetails = ordersDetails.toArray(new OrderDetails[ordersDetails.size()]);
   }

   @SuppressWarnings("unchecked")
   private static void populateContractDetails(LicenseKeyDetails licenseKeyDetails,
                                               ArrayList<Object> licenseKeyDetailsProps) {
      ArrayList<ContractDetails> contractsDetails = new ArrayList<ContractDetails>();
      ArrayList<Object> contractDetailsList = (ArrayList<Object>) licenseKeyDetailsProps
            .get(JsonLicenseKeyDetailsConstants.CONTRACT_DETAILS_IDX);

      // Contract rows follow the same nested positional layout as orders, using the CONTRACT_*_IDX
      // indexes.
      for (Object contractDetailsObj : contractDetailsList) {
         ArrayList<Object> contractElementsList = (ArrayList<Object>) contractDetailsObj;
         ContractDetails contractDetails = new ContractDetails();
         contractDetails.type = (String) contractElementsList
               .get(JsonLicenseKeyDetailsConstants.CONTRACT_TYPE_IDX);
         contractDetails.number = (String) contractElementsList
               .get(JsonLicenseKeyDetailsConstants.CONTRACT_NUMBER_IDX);
         // The start and end coverage dates are each optional. A null slot leaves the matching
         // Date null.
         Long licenseCoverageStartDateInMs = (Long) contractElementsList
               .get(JsonLicenseKeyDetailsConstants.CONTRACT_LICENSE_COVERAGE_START_DATE_IDX);
         contractDetails.licenseCoverageStartDate = convertTimestampToDate(licenseCoverageStartDateInMs);
         Long licenseCoverageEndDateInMs = (Long) contractElementsList
               .get(JsonLicenseKeyDetailsConstants.CONTRACT_LICENSE_COVERAGE_END_DATE_IDX);
         contractDetails.licenseCoverageEndDate = convertTimestampToDate(licenseCoverageEndDateInMs);
         contractDetails.supportLevel = (String) contractElementsList
               .get(JsonLicenseKeyDetailsConstants.CONTRACT_SUPPORT_LEVEL_IDX);
         contractDetails.ELAFlag = (String) contractElementsList
               .get(JsonLicenseKeyDetailsConstants.CONTRACT_ELA_FLAG_IDX);
         contractsDetails.add(contractDetails);
      }
      licenseKeyDetails.contractDetails = contractsDetails.toArray(new ContractDetails[contractsDetails
            .size()]);
   }

   /*
    * Converts a millisecond timestamp to a date, keeping null as null.
    */
   private static Date convertTimestampToDate(Long timestamp) {
      if (timestamp == null) {
         return null;
      }
      return new Date(timestamp.longValue());
   }
}
