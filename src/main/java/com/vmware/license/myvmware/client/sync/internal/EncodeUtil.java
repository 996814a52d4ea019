package com.vmware.license.myvmware.client.sync.internal;

import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.license.myvmware.client.sync.internal.impl.JsonLicenseKeyDetailsDeserializerImpl;

/**
 * Decodes stored license key details according to the version of the encoding they were
 * written in.
 */
public class EncodeUtil {

   /**
    * Version of the JSON encoding written by JsonLicenseKeyDetailsSerializerImpl.
    */
   public static final String JSON_ENCODING_VERSION = "1.0";

   public static LicenseKeyDetails decodeLicenseKeyDetails(byte[] data, String version)
         throws DeserializeException {
      if (!JSON_ENCODING_VERSION.equals(version)) {
         throw new DeserializeException("Unsupported license key details encoding version: " + version);
      }
      return new JsonLicenseKeyDetailsDeserializerImpl().deserialize(data);
   }
}
