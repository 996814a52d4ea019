/*
 * Turns a T into a byte array and reports failure with SerializeException.
 */
package com.vmware.cis.license.common.serialization;

public interface Serializer<T> {
   public byte[] serialize(T data) throws SerializeException;
}
