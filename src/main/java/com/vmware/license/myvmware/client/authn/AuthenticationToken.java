package com.vmware.license.myvmware.client.authn;

import java.util.Date;

/**
 * An access token of the portal and the time it expires.
 */
public class AuthenticationToken {

   private final String _tokenValue;
   private final Date _expirationDate;

   public AuthenticationToken(String tokenValue, Date expirationDate) {
      _tokenValue = tokenValue;
      _expirationDate = expirationDate;
   }

   public String getTokenValue() {
      return _tokenValue;
   }

   public Date getExpirationDate() {
      return _expirationDate;
   }
}
