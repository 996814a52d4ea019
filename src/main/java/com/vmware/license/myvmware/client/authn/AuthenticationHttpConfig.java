/*
 * Immutable pair of HTTP timeouts in milliseconds for token requests: one for opening the
 * connection and one for acquiring the token. createDefaultHttpConfig uses 30000 ms (30 s) to
 * connect and 60000 ms (one minute) for the token call. The constructor accepts any int without
 * checking it.
 */
package com.vmware.license.myvmware.client.authn;

public class AuthenticationHttpConfig {

   public static final int DEFAULT_CONNECT_TIMEOUT_IN_MS = 30000;
   public static final int DEFAULT_TIMEOUT_ACQUIRE_TOKEN_IN_MS = 60000;

   private final int _connectTimeoutInMs;
   private final int _timeoutAcquireTokenInMs;

   public AuthenticationHttpConfig(int connectTimeoutInMs, int timeoutAcquireTokenInMs) {
      _connectTimeoutInMs = connectTimeoutInMs;
      _timeoutAcquireTokenInMs = timeoutAcquireTokenInMs;
   }

   public static AuthenticationHttpConfig createDefaultHttpConfig() {
      return new AuthenticationHttpConfig(DEFAULT_CONNECT_TIMEOUT_IN_MS, DEFAULT_TIMEOUT_ACQUIRE_TOKEN_IN_MS);
   }

   public int getConnectTimeoutInMs() {
      return _connectTimeoutInMs;
   }

   public int getTimeoutAcquireTokenInMs() {
      return _timeoutAcquireTokenInMs;
   }
}
