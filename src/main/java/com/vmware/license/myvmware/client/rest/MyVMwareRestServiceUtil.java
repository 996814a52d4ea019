/*
 * Puts an Authorization entry into the caller's header map; both methods use the same key, so each
 * replaces any earlier entry. Basic auth joins clientId and clientSecret with a colon and encodes
 * them as UTF-8, then Base64: id a and secret b give Basic YTpi. Bearer auth puts the prefix
 * before the token as given.
 */
package com.vmware.license.myvmware.client.rest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Builds the Authorization headers the portal's REST services expect.
 */
public class MyVMwareRestServiceUtil {

   private static final String AUTHORIZATION_HEADER = "Authorization";

   public static void populateHttpHeadersWithBasicAuth(
         Map<String, String> httpHeadersMap, String clientId, String clientSecret) {
      String credentials = clientId + ":" + clientSecret;
      httpHeadersMap.put(AUTHORIZATION_HEADER,
            "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
   }

   public static void populateHttpHeadersWithBearerToken(Map<String, String> httpHeadersMap, String token) {
      httpHeadersMap.put(AUTHORIZATION_HEADER, "Bearer " + token);
   }
}
