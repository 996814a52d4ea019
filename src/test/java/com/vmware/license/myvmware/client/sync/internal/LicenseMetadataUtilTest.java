/*
 * Tests the JSON round trip of license key details and the metadata that LicenseMetadataUtil
 * decodes from it. Fixtures reuse the row helpers of LicenseKeyDetailsBuilderImplTest, build V2
 * details and serialize only the first key, so rows of any other key are ignored.
 */
package com.vmware.license.myvmware.client.sync.internal;

import static com.vmware.license.myvmware.client.sync.internal.LicenseKeyDetailsBuilderImplTest.*;
import static com.vmware.license.myvmware.client.sync.internal.inventoryreport.impl.LicenseInventoryReportSchema.Columns.*;
import static org.junit.Assert.*;

import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.license.myvmware.client.sync.internal.impl.JsonLicenseKeyDetailsDeserializerImpl;
import com.vmware.license.myvmware.client.sync.internal.impl.JsonLicenseKeyDetailsSerializerImpl;
import com.vmware.license.myvmware.client.sync.internal.inventoryreport.impl.LicenseInventoryReportSchema;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LicenseMetadataUtilTest {

   private static byte[] encode(String[]... rows) throws Exception {
      return new JsonLicenseKeyDetailsSerializerImpl().serialize(build("V2", rows).get(0));
   }

   /**
    * Decodes with JSON_ENCODING_VERSION, the one version EncodeUtil accepts.
    */
   private static KeyAnyValue[] metadata(String[]... rows) throws Exception {
      return LicenseMetadataUtil.decodeLicenseMetadata(encode(rows), EncodeUtil.JSON_ENCODING_VERSION);
   }

   @Test
   public void serializedDetailsDeserializeToTheSame() throws Exception {
      // The contract row has an empty end date, which must come back as null after the round trip.
      LicenseKeyDetails original = build("V2", row("K1", "ORDER", NUMBER, "O1", ORDER_QUANTITY, "8", ORDER_DATE, "2021-03-07",
                                                   PO_NUMBER, "PO-1", LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_FIRST, "env:prod"),
                                         contract("K1", "C1", "")).get(0);

      LicenseKeyDetails copy = new JsonLicenseKeyDetailsDeserializerImpl()
            .deserialize(new JsonLicenseKeyDetailsSerializerImpl().serialize(original));

      // Fields are compared one by one, since LicenseKeyDetails declares no equals method.
      assertEquals(original.accountDetails.accountNumber, copy.accountDetails.accountNumber);
      assertEquals(original.licenseKey, copy.licenseKey);
      assertEquals(original.licenseQuantity, copy.licenseQuantity);
      assertEquals("prod", copy.customLabels[0].getValue());
      assertEquals(original.orderDetails[0].orderDate, copy.orderDetails[0].orderDate);
      assertEquals(original.orderDetails[0].poNumber, copy.orderDetails[0].poNumber);
      assertEquals(original.contractDetails[0].licenseCoverageStartDate, copy.contractDetails[0].licenseCoverageStartDate);
      assertNull(copy.contractDetails[0].licenseCoverageEndDate);

      try {
         // Truncated JSON must fail with CorruptedDataException.
         new JsonLicenseKeyDetailsDeserializerImpl().deserialize("[\"100\",".getBytes(StandardCharsets.UTF_8));
         fail();
      } catch (DeserializeException.CorruptedDataException expected) {
      }
   }

   @Test
   public void metadataHoldsBaseEntriesThenOrdersThenContracts() throws Exception {
      KeyAnyValue[] metadata = metadata(order("K1", "O1", "8", "2021-03-07"), order("K1", "O2", "4", "2022-01-01"),
                                        contract("K1", "C1", "2099-01-01"));

      // 12 = 9 base entries at positions 0 to 8, plus one orderDetails entry per order (9 and 10)
      // and one contractDetails entry (11).
      assertEquals(12, metadata.length);
      assertEquals("licenseKey", metadata[3].getKey());
      assertEquals("K1", metadata[3].getValue());
      assertEquals("orderDetails", metadata[9].getKey());
      // Each order entry holds its own array, in which index 1 is the order number, so entry 10 is
      // order O2.
      assertEquals("O2", ((KeyAnyValue[]) metadata[10].getValue())[1].getValue());
      assertEquals("contractDetails", metadata[11].getKey());

      try {
         // Version 0.9 is refused, and the exception message must name it.
         LicenseMetadataUtil.decodeLicenseMetadata(encode(order("K1", "O1", "8", "2021-03-07")), "0.9");
         fail();
      } catch (DeserializeException expected) {
         assertTrue(expected.getMessage().contains("0.9"));
      }
   }

   @Test
   public void activeSupportNeedsAContractEndingInTheFuture() throws Exception {
      // One contract ending in the future is enough, even alongside an expired one; two past end
      // dates, an empty end date or null metadata all give false.
      assertTrue(LicenseMetadataUtil.isLicenseWithActiveSupport(
            metadata(contract("K1", "C1", "2020-12-31"), contract("K1", "C2", "2099-01-01"))));
      assertFalse(LicenseMetadataUtil.isLicenseWithActiveSupport(
            metadata(contract("K1", "C1", "2020-12-31"), contract("K1", "C2", "2021-12-31"))));
      assertFalse(LicenseMetadataUtil.isLicenseWithActiveSupport(metadata(contract("K1", "C1", ""))));
      assertFalse(LicenseMetadataUtil.isLicenseWithActiveSupport(null));
   }
}
