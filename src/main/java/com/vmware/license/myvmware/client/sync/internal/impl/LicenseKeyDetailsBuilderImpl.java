/*
 * Turns rows of a license inventory report, each given as an array of column strings, into one
 * LicenseKeyDetails per license key. Callers pass rows to build one at a time and then read
 * getResult and getResultCode, so the builder keeps state across calls. The first row for a key
 * creates the base record with account, product, quantity and custom labels. Every row for that
 * key, the first included, may then append an order, a contract or, for V2 reports, a history
 * entry, depending on its TYPE column. Account objects are shared between keys by account number,
 * and date or number parse failures set bits in a result code instead of throwing.
 */
package com.vmware.license.myvmware.client.sync.internal.impl;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.license.myvmware.client.sync.internal.AccountDetails;
import com.vmware.license.myvmware.client.sync.internal.ActivityDetails;
import com.vmware.license.myvmware.client.sync.internal.ContractDetails;
import com.vmware.license.myvmware.client.sync.internal.LicenseKeyDetails;
import com.vmware.license.myvmware.client.sync.internal.LicenseKeyDetailsBuilder;
import com.vmware.license.myvmware.client.sync.internal.OrderDetails;
import com.vmware.license.myvmware.client.sync.internal.inventoryreport.impl.LicenseInventoryReportSchema;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LicenseKeyDetailsBuilderImpl implements LicenseKeyDetailsBuilder {
   /**
    * Only the first colon splits a label, so "env: a:b" yields key "env" and value "a:b".
    */
   private static final char CUSTOM_LABEL_KEY_VALUE_SEPARATOR = ':';
   private static final String SOURCE_KEYS_SEPARATOR = ";";

   /**
    * Stored when a quantity or level cannot be parsed; a literal -1 in the report gives the same
    * value and can only be told apart through the result code.
    */
   private static final int INVALID_VALUE = -1;
   
   /**
    * Tried in order only after the ISO parse fails; this pattern accepts month/day/year values
    * with one- or two-digit month and day.
    */
   private static final String[] FALLBACK_DATE_PATTERNS = {
      "M/d/yyyy"
   };
   
   /**
    * Only the exact, case-sensitive string "V2" enables PO numbers and history rows; any other
    * value, null included, is handled as the older layout.
    */
   private final String _reportVersion;
   
   /**
    * Lets keys from the same account point to one AccountDetails object; the first row seen for an
    * account number fixes its name.
    */
   private final Map<String, AccountDetails> _accountNumberToAccountDetails;
   /**
    * Insertion order is kept, so getResult returns keys in the order they first appear; putting an
    * existing key again does not move it.
    */
   private final Map<String, LicenseKeyDetails> _licenseKeyToLicenseKeyDetails;

   /**
    * Bit 1 means some date was missing or unparseable and bit 2 means some number was, so both
    * together give 3; nothing ever clears it.
    */
   private int _resultCode = 0;
   
   public LicenseKeyDetailsBuilderImpl(String reportVersion) {
      _reportVersion = reportVersion;

      _accountNumberToAccountDetails = new HashMap<>();
      _licenseKeyToLicenseKeyDetails = new LinkedHashMap<>();
   }
   
   @Override
   public void build(String[] items) {
      // Every row must be long enough for all schema column indexes, otherwise the array access
      // throws.
      String licenseKey = items[LicenseInventoryReportSchema.Columns.LICENSE_KEY.getColumnIndex()];
      if (Util.isNullOrEmpty(licenseKey)) {
         // Entries without a license key are ignored
         return;
      }
      
      // Base fields come only from the first row for a key; later rows with a different product
      // name or quantity do not overwrite them.
      LicenseKeyDetails licenseKeyDetails = _licenseKeyToLicenseKeyDetails.get(licenseKey);
      if (licenseKeyDetails == null) {
         licenseKeyDetails = buildBaseLicenseKeyDetails(items);
      }
      
      buildAdditionalLicenseKeyDetails(licenseKeyDetails, items);
      
      // Needed for a new key; for an existing key it stores the same object again.
      _licenseKeyToLicenseKeyDetails.put(licenseKey, licenseKeyDetails);
   }

   @Override
   public Collection<LicenseKeyDetails> getResult() {
      // Returns the map's values view, so rows built after this call still show up in it.
      return _licenseKeyToLicenseKeyDetails.values();
   }
   
   @Override
   public int getResultCode() {
      return _resultCode;
   }

   private LicenseKeyDetails buildBaseLicenseKeyDetails(String[] items) {
      LicenseKeyDetails licenseKeyDetails = new LicenseKeyDetails();
      licenseKeyDetails.accountDetails = buildAccountDetails(items);

      licenseKeyDetails.productName = items[LicenseInventoryReportSchema.Columns.PRODUCT_NAME.getColumnIndex()];
      licenseKeyDetails.licenseKey  = items[LicenseInventoryReportSchema.Columns.LICENSE_KEY.getColumnIndex()];
      
      // An empty cell, "1,000" or "5.0" all fail Long.parseLong, giving -1 and setting bit 2.
      licenseKeyDetails.licenseQuantity = parseLongOrReturnInvalid(items[LicenseInventoryReportSchema.Columns.LICENSE_QUANTITY.getColumnIndex()]);
      licenseKeyDetails.unitOfMeasure   = items[LicenseInventoryReportSchema.Columns.UNIT_OF_MEASURE.getColumnIndex()];
      licenseKeyDetails.folderLocation  = items[LicenseInventoryReportSchema.Columns.FOLDER_LOCATION.getColumnIndex()];
      licenseKeyDetails.licenseKeyNotes = items[LicenseInventoryReportSchema.Columns.LICENSE_KEY_NOTES.getColumnIndex()];
      
      licenseKeyDetails.customLabels = buildCustomLabels(items);
      
      // Empty arrays give mergeItems a starting point; for non-V2 reports activityDetails is left
      // untouched because history rows are never merged there.
      licenseKeyDetails.orderDetails = new OrderDetails[0];
      licenseKeyDetails.contractDetails = new ContractDetails[0];

      // Initialize only when a V2 report is used
      if (isReportVersionV2()) {
         licenseKeyDetails.activityDetails = new ActivityDetails[0];         
      }

      return licenseKeyDetails;
   }
   
   private void buildAdditionalLicenseKeyDetails(LicenseKeyDetails licenseKeyDetails, String[] items) {
      String type = items[LicenseInventoryReportSchema.Columns.TYPE.getColumnIndex()];
      // Type matching ignores case; rows of any other type, or HISTORY rows in a non-V2 report,
      // add nothing beyond the base record.
      if ("ORDER".equalsIgnoreCase(type)) {
         OrderDetails orderDetails = buildOrderDetails(items);
         // The array is rebuilt on every row, keeping row order, so after rows a then b the array
         // is [a, b].
         List<OrderDetails> mergedOrderDetails = mergeItems(licenseKeyDetails.orderDetails, orderDetails);
         licenseKeyDetails.orderDetails = mergedOrderDetails.toArray(new OrderDetails[mergedOrderDetails.size()]);
      } else if ("CONTRACT".equalsIgnoreCase(type)) {
         ContractDetails contractDetails = buildContractDetails(items);
         List<ContractDetails> mergedContractDetails = mergeItems(licenseKeyDetails.contractDetails, contractDetails);
         licenseKeyDetails.contractDetails = mergedContractDetails.toArray(new ContractDetails[mergedContractDetails.size()]);
      } else if (isReportVersionV2() && "HISTORY".equalsIgnoreCase(type)) {
         ActivityDetails activityDetails = buildActivityDetails(items);
         List<ActivityDetails> mergedActivityDetails = mergeItems(licenseKeyDetails.activityDetails, activityDetails);
         licenseKeyDetails.activityDetails = mergedActivityDetails.toArray(new ActivityDetails[mergedActivityDetails.size()]);
      }
   }

   private AccountDetails buildAccountDetails(String[] items) {
      String accountNumber = items[LicenseInventoryReportSchema.Columns.ACCOUNT_NUMBER.getColumnIndex()];
      // Lookup by account number; a null number still works as a HashMap key and is shared like
      // any other.
      AccountDetails accountDetails = _accountNumberToAccountDetails.get(accountNumber);
      if (accountDetails == null) {
         accountDetails = new AccountDetails();
         
         accountDetails.accountNumber = accountNumber;
         accountDetails.accountName = items[LicenseInventoryReportSchema.Columns.ACCOUNT_NAME.getColumnIndex()];

         _accountNumberToAccountDetails.put(accountNumber, accountDetails);
      }
      return accountDetails;
   }
   
   private KeyAnyValue[] buildCustomLabels(String[] items) {
      List<KeyAnyValue> customLabels = new ArrayList<>();

      // Both schema bounds are inclusive; blank cells and cells without a colon are skipped, so
      // the result can be shorter than the range or empty.
      for (int i = LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_FIRST; i <= LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_LAST; i++) {
         String customLabelAsString = items[i];
         if (Util.isNullOrEmpty(customLabelAsString)) {
            continue;
         }
         
         KeyAnyValue customLabel = buildCustomLabel(customLabelAsString);
         if (customLabel != null) {
            customLabels.add(customLabel);
         }
      }
      
      return customLabels.toArray(new KeyAnyValue[customLabels.size()]);
   }
   
   private KeyAnyValue buildCustomLabel(String customLabelAsString) {
      int separatorIdx = customLabelAsString.indexOf(CUSTOM_LABEL_KEY_VALUE_SEPARATOR);
      if (separatorIdx == -1) {
         return null;
      }
      
      // Both parts are trimmed, so " team : ops " gives key "team" and value "ops", while ":x"
      // gives an empty key.
      String key = customLabelAsString
                  .substring(0, separatorIdx)
                  .trim();
      String value = customLabelAsString
                   .substring(separatorIdx + 1)
                   .trim();

      KeyAnyValue customLabel = new KeyAnyValueImpl();
      customLabel.setKey(key);
      customLabel.setValue(value);

      return customLabel;
   }

   private OrderDetails buildOrderDetails(String[] items) {
      OrderDetails orderDetails = new OrderDetails();
      
      orderDetails.type = items[LicenseInventoryReportSchema.Columns.TYPE.getColumnIndex()];
      orderDetails.number = items[LicenseInventoryReportSchema.Columns.NUMBER.getColumnIndex()];
      
      orderDetails.orderQuantity = parseLongOrReturnInvalid(items[LicenseInventoryReportSchema.Columns.ORDER_QUANTITY.getColumnIndex()]);
      // A blank order date becomes null and sets bit 1 of the result code.
      orderDetails.orderDate = parseDateOrReturnNull(items[LicenseInventoryReportSchema.Columns.ORDER_DATE.getColumnIndex()]);
      
      if (isReportVersionV2()) {
         // Rows from other report versions leave poNumber unset.
         orderDetails.poNumber = items[LicenseInventoryReportSchema.Columns.PO_NUMBER.getColumnIndex()];
      }

      return orderDetails;
   }
   
   private ContractDetails buildContractDetails(String[] items) {
      ContractDetails contractDetails = new ContractDetails();
      
      contractDetails.type = items[LicenseInventoryReportSchema.Columns.TYPE.getColumnIndex()];
      contractDetails.number = items[LicenseInventoryReportSchema.Columns.NUMBER.getColumnIndex()];
      
      // Each coverage date is parsed on its own, so either can be null while the other is set.
      contractDetails.licenseCoverageStartDate = parseDateOrReturnNull(items[LicenseInventoryReportSchema.Columns.LICENSE_COVERAGE_START_DATE.getColumnIndex()]);
      contractDetails.licenseCoverageEndDate = parseDateOrReturnNull(items[LicenseInventoryReportSchema.Columns.LICENSE_COVERAGE_END_DATE.getColumnIndex()]);
      
      contractDetails.supportLevel = items[LicenseInventoryReportSchema.Columns.SUPPORT_LEVEL.getColumnIndex()];
      contractDetails.ELAFlag = items[LicenseInventoryReportSchema.Columns.ELA_FLAG.getColumnIndex()];
      
      return contractDetails;
   }
   
   private ActivityDetails buildActivityDetails(String[] items) {
      ActivityDetails activityDetails = new ActivityDetails();
      
      // A non-numeric or blank level becomes -1 and sets bit 2.
      activityDetails.level = parseIntOrReturnInvalid(items[LicenseInventoryReportSchema.Columns.LEVEL.getColumnIndex()]);
      activityDetails.activity = items[LicenseInventoryReportSchema.Columns.ACTIVITY.getColumnIndex()];
      activityDetails.activityDate = parseDateOrReturnNull(items[LicenseInventoryReportSchema.Columns.ACTIVITY_DATE.getColumnIndex()]);
      activityDetails.performedBy = items[LicenseInventoryReportSchema.Columns.PERFORMED_BY.getColumnIndex()];
      
      String sourceKeysAsString = items[LicenseInventoryReportSchema.Columns.SOURCE_KEYS.getColumnIndex()];
      if (!Util.isNullOrEmpty(sourceKeysAsString)) {
         // String.split drops trailing empty strings, so "A;B;" gives two entries while "A;;B"
         // keeps an empty middle one; an empty cell leaves the field unset.
         activityDetails.sourceKeysMasked = sourceKeysAsString.split(SOURCE_KEYS_SEPARATOR);
      }
      
      return activityDetails;
   }
   
   private boolean isReportVersionV2() {
      return "V2".equals(_reportVersion);
   }

   private Date parseDateOrReturnNull(String dateAsString) {
      // A blank date counts as invalid too, so an empty optional date column still sets bit 1.
      if (Util.isNullOrEmpty(dateAsString)) {
         setResultCodeInvalidDate();
         return null;
      }
      
      try {
         return DateUtil.parseISODate(dateAsString);
      } catch (ParseException ex) {
         // Fallback
         Date date = parseDateWithPatterns(dateAsString, FALLBACK_DATE_PATTERNS);
         // The row is flagged only when the ISO parse and every fallback pattern have failed.
         if (date == null) {
            setResultCodeInvalidDate();
         }
         return date;
      }
   }
   
   private Date parseDateWithPatterns(String dateAsString, String[] datePatterns) {
      Date date = null;
      // The first pattern that parses wins; failed attempts never assign, so the result stays null
      // if none match.
      for (String datePattern : datePatterns) {
         try {
            date = DateUtil.parseDateWithPattern(dateAsString, datePattern);
         } catch (ParseException e) {
            continue;
         }
         // Date has been successfully parsed
         break;
      }
      return date;
   }
   
   private long parseLongOrReturnInvalid(String longAsString) {
      try {
         // Long.parseLong rejects null, blanks, surrounding spaces and decimals, and each of these
         // ends in the invalid value.
         return Long.parseLong(longAsString);
      } catch (NumberFormatException ex) {
         setResultCodeInvalidNumber();
         return INVALID_VALUE;
      }
   }
   
   private int parseIntOrReturnInvalid(String intAsString) {
      try {
         // Also fails for values outside the int range, such as 3000000000.
         return Integer.parseInt(intAsString);
      } catch (NumberFormatException ex) {
         setResultCodeInvalidNumber();
         return INVALID_VALUE;
      }
   }
   
   private void setResultCodeInvalidDate() {
      // OR keeps bits set by earlier failures instead of replacing them.
      _resultCode |= 1;
   }
   
   private void setResultCodeInvalidNumber() {
      _resultCode |= 2;
   }

   /**
    * Varargs lets a single new item be passed directly; the result is a new mutable list except in
    * the empty case, which returns an immutable list, and callers only call toArray on it.
    */
   private static <T> List<T> mergeItems(T[] existingItems, T... newItems) {
      if (Util.isNullOrEmpty(existingItems) && Util.isNullOrEmpty(newItems)) {
         return Collections.emptyList();
      }

      List<T> mergedItems = new ArrayList<>();
      if (!Util.isNullOrEmpty(existingItems)) {
         mergedItems.addAll(Arrays.asList(existingItems));
      }
      if (!Util.isNullOrEmpty(newItems)) {
         mergedItems.addAll(Arrays.asList(newItems));
      }

      return mergedItems;
   }
}
