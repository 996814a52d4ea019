package com.vmware.license.myvmware.client;

/**
 * Raised when a REST call to the portal fails. The reason type lets callers tell an authentication or
 * permission problem, or a missing resource, from any other failure.
 */
public class MyVMwareClientException extends Exception {

   private static final long serialVersionUID = 1L;

   public enum ReasonType {
      ACCESS_UNAUTHORIZED,
      ACCESS_FORBIDDEN,
      RESOURCE_NOT_FOUND,
      OTHER
   }

   private final ReasonType _reasonType;

   public MyVMwareClientException(String message) {
      this(message, null);
   }

   public MyVMwareClientException(String message, Throwable cause) {
      this(message, cause, ReasonType.OTHER);
   }

   public MyVMwareClientException(String message, Throwable cause, ReasonType reasonType) {
      super(message, cause);
      _reasonType = reasonType;
   }

   public ReasonType getReasonType() {
      return _reasonType;
   }
}
