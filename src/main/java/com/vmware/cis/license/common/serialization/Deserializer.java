/*
 * Turns a byte array into a T and reports failure with DeserializeException.
 */
package com.vmware.cis.license.common.serialization;

public interface Deserializer<T> {
   public T deserialize(byte[] data) throws DeserializeException;
}
