/*
 * Checked exception for a failed serialization; its only constructor takes a message and a cause.
 */
package com.vmware.cis.license.common.serialization;

public class SerializeException extends Exception {

   private static final long serialVersionUID = 1L;

   public SerializeException(String message, Throwable cause) {
      super(message, cause);
   }
}
