/*
 * Obtains an access token from the configured token service by posting the user's name and
 * password as a form body, with the client id and secret sent as HTTP Basic credentials. The
 * constructors chain toward the three-argument one, filling in default authentication and HTTP
 * settings when none are given. One REST helper is built per factory with only the connect
 * timeout, while the per-call timeout for acquiring a token is read from the HTTP config on each
 * request. The service's relative lifetime in seconds is turned into an absolute expiration Date
 * on the returned token.
 */
package com.vmware.license.myvmware.client.authn.impl;

import com.vmware.license.myvmware.client.MyVMwareClientException;
import com.vmware.license.myvmware.client.authn.AuthenticationConfig;
import com.vmware.license.myvmware.client.authn.AuthenticationHttpConfig;
import com.vmware.license.myvmware.client.authn.AuthenticationToken;
import com.vmware.license.myvmware.client.authn.AuthenticationTokenFactory;
import com.vmware.license.myvmware.client.authn.impl.rest.GenerateTokenResponse;
import com.vmware.license.myvmware.client.rest.MyVMwareRestServiceHelper;
import com.vmware.license.myvmware.client.rest.MyVMwareRestServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class AuthenticationTokenFactoryImpl implements AuthenticationTokenFactory {

   /**
    * Supplies the client id, client secret and token service URI read on every createToken call.
    */
   private final AuthenticationConfig _authenticationConfig;
   private final AuthenticationHttpConfig _httpConfig;
   private final MyVMwareRestServiceHelper _myVMwareRestServiceHelper;

   public AuthenticationTokenFactoryImpl() {
      this(AuthenticationConfig.createDefaultAuthenticationConfig());
   }

   public AuthenticationTokenFactoryImpl(AuthenticationConfig authenticationConfig) {
      this(authenticationConfig, AuthenticationHttpConfig.createDefaultHttpConfig());
   }

   public AuthenticationTokenFactoryImpl(
         AuthenticationConfig authenticationConfig, AuthenticationHttpConfig httpConfig
   ) {
      _authenticationConfig = authenticationConfig;
      _httpConfig = httpConfig;
      // The helper is given only the connect timeout here; the token acquisition timeout is passed
      // separately on each POST.
      _myVMwareRestServiceHelper = new MyVMwareRestServiceHelper(httpConfig.getConnectTimeoutInMs());
   }

   // Get an access token from myvmware
   @Override
   public AuthenticationToken createToken(String username, String password)
         throws MyVMwareClientException, TimeoutException {

      // Create the http request headers
      Map<String, String> requestHttpHeadersMap = new HashMap<>();
      // Only the client credentials go into the Basic header; the user's own credentials travel in
      // the request body built below.
      MyVMwareRestServiceUtil.populateHttpHeadersWithBasicAuth(
            requestHttpHeadersMap, _authenticationConfig.getClientId(), _authenticationConfig.getClientSecret()
      );

      // Create the generate token request object
      String generateTokenRequest = createGenerateTokenRequest(username, password);

      // Execute generate token request and parse the response
      GenerateTokenResponse generateTokenResponse = _myVMwareRestServiceHelper.executePostRequest(
            _authenticationConfig.getStsUri().toString(),
            _httpConfig.getTimeoutAcquireTokenInMs(),
            generateTokenRequest,
            requestHttpHeadersMap,
            GenerateTokenResponse.class
      );

      // Create the authentication token
      String authToken = generateTokenResponse.getAccess_token();
      // expires_in is in seconds and is measured from when the response is processed here, so 3600
      // gives now plus 3,600,000 ms; the 1000L keeps the multiplication in long arithmetic.
      long tokenExpirationInMs = System.currentTimeMillis() + (generateTokenResponse.getExpires_in() * 1000L);
      return new AuthenticationToken(authToken, new Date(tokenExpirationInMs));
   }

   /**
    * Builds the POST body as username and password fields joined by '&'. Both values are
    * URL-encoded, so an '&', '+', '=' or '%' in them stays part of the value.
    */
   private String createGenerateTokenRequest(String userName, String password) {
      try {
         // URLEncoder.encode throws NullPointerException for a null name or password, so both must
         // be non-null.
         return "username=" + URLEncoder.encode(userName, "UTF-8")
               + "&password=" + URLEncoder.encode(password, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // Every JVM supports UTF-8
         throw new IllegalStateException(e);
      }
   }
}
