/*
 * Holds three immutable settings for requesting portal tokens: the STS address, a client id and a
 * client secret. createDefaultAuthenticationConfig reads them from authentication.properties at
 * the classpath root, under the keys sts.uri, client.id and client.secret. An IOException while
 * reading becomes an IllegalStateException that names the resource. A missing client.id or
 * client.secret key yields null for that setting.
 */
package com.vmware.license.myvmware.client.authn;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * Where the STS endpoint is and which client the tokens are requested for.
 */
public class AuthenticationConfig {

   /**
    * Settings file on the classpath that holds the default values.
    */
   private static final String DEFAULT_CONFIG_RESOURCE = "/authentication.properties";

   private final URI _stsUri;
   private final String _clientId;
   private final String _clientSecret;

   public AuthenticationConfig(URI stsUri, String clientId, String clientSecret) {
      _stsUri = stsUri;
      _clientId = clientId;
      _clientSecret = clientSecret;
   }

   public static AuthenticationConfig createDefaultAuthenticationConfig() {
      Properties properties = new Properties();
      try (InputStream inputStream = AuthenticationConfig.class.getResourceAsStream(DEFAULT_CONFIG_RESOURCE)) {
         properties.load(inputStream);
      } catch (IOException e) {
         throw new IllegalStateException("Cannot read " + DEFAULT_CONFIG_RESOURCE, e);
      }
      return new AuthenticationConfig(
            URI.create(properties.getProperty("sts.uri")),
            properties.getProperty("client.id"),
            properties.getProperty("client.secret"));
   }

   public URI getStsUri() {
      return _stsUri;
   }

   public String getClientId() {
      return _clientId;
   }

   public String getClientSecret() {
      return _clientSecret;
   }
}
