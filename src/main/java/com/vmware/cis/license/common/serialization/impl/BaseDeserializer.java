/*
 * Fits the byte-array Deserializer contract onto streams: deserialize wraps the whole array in a
 * ByteArrayInputStream and passes it to the subclass's deserializeData, so a subclass only reads a
 * stream.
 */
package com.vmware.cis.license.common.serialization.impl;

import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.cis.license.common.serialization.Deserializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Deserializes bytes through the stream based deserializeData of the subclass.
 */
public abstract class BaseDeserializer<T> implements Deserializer<T> {

   @Override
   public T deserialize(byte[] data) throws DeserializeException {
      return deserializeData(new ByteArrayInputStream(data));
   }

   public abstract T deserializeData(InputStream inputStream) throws DeserializeException;
}
