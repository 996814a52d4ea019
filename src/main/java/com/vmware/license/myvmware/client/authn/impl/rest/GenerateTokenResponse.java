package com.vmware.license.myvmware.client.authn.impl.rest;

/**
 * JSON answer of the STS token endpoint; the property names are the JSON field names.
 */
public class GenerateTokenResponse {

   private String access_token;
   private long expires_in; // seconds

   public String getAccess_token() {
      return access_token;
   }

   public void setAccess_token(String access_token) {
      this.access_token = access_token;
   }

   public long getExpires_in() {
      return expires_in;
   }

   public void setExpires_in(long expires_in) {
      this.expires_in = expires_in;
   }
}
