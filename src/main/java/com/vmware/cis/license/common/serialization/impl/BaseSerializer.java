/*
 * Fits the Serializer contract onto stream writing: serialize gives the subclass's serializeData a
 * fresh in-memory stream and returns everything written to it as one array. If serializeData
 * throws, the exception propagates and no bytes are returned.
 */
package com.vmware.cis.license.common.serialization.impl;

import com.vmware.cis.license.common.serialization.SerializeException;
import com.vmware.cis.license.common.serialization.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Serializes to bytes through the stream based serializeData of the subclass.
 */
public abstract class BaseSerializer<T> implements Serializer<T> {

   @Override
   public byte[] serialize(T data) throws SerializeException {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      serializeData(data, outputStream);
      return outputStream.toByteArray();
   }

   public abstract void serializeData(T data, OutputStream outputStream) throws SerializeException;
}
