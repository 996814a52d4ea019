package com.vmware.cis.license.common.serialization;

public class DeserializeException extends Exception {

   private static final long serialVersionUID = 1L;

   public DeserializeException(String message) {
      super(message);
   }

   public DeserializeException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * The data could be read but does not hold what the deserializer expects.
    */
   public static class CorruptedDataException extends DeserializeException {

      private static final long serialVersionUID = 1L;

      public CorruptedDataException(String message, Throwable cause) {
         super(message, cause);
      }
   }
}
