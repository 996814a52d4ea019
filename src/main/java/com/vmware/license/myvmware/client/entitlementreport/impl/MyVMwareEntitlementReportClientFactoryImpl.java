/*
 * Creates entitlement report clients after checking that the endpoint URI, the token and the
 * token's value are present. Every client it creates shares this factory's HTTP config, which is
 * the default one when the no-argument constructor is used.
 */
package com.vmware.license.myvmware.client.entitlementreport.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.license.myvmware.client.authn.AuthenticationToken;
import com.vmware.license.myvmware.client.entitlementreport.MyVMwareEntitlementReportClient;
import com.vmware.license.myvmware.client.entitlementreport.MyVMwareEntitlementReportClientFactory;
import com.vmware.license.myvmware.client.entitlementreport.MyVMwareEntitlementReportClientHttpConfig;

import java.net.URI;

public class MyVMwareEntitlementReportClientFactoryImpl implements MyVMwareEntitlementReportClientFactory {

   /**
    * Passed unchanged to every client this factory creates, so all of them use the same timeouts.
    */
   private final MyVMwareEntitlementReportClientHttpConfig _httpConfig;

   public MyVMwareEntitlementReportClientFactoryImpl() {
      this(MyVMwareEntitlementReportClientHttpConfig.createDefaultHttpConfig());
   }

   public MyVMwareEntitlementReportClientFactoryImpl(MyVMwareEntitlementReportClientHttpConfig httpConfig) {
      _httpConfig = httpConfig;
   }

   @Override
   public MyVMwareEntitlementReportClient createClient(
         URI normalizedRestServiceEndpointUri, AuthenticationToken authenticationToken
   ) {
      if (normalizedRestServiceEndpointUri == null) {
         throw new IllegalArgumentException("Invalid parameter: baseUri cannot be null");
      }
      if (authenticationToken == null) {
         throw new IllegalArgumentException(
               "Invalid parameter:  authentication token cannot be null");
      }
      // An empty token value is rejected here as well as null, because the client builds its
      // bearer header from this value when it is constructed.
      if (Util.isNullOrEmpty(authenticationToken.getTokenValue())) {
         throw new IllegalArgumentException(
               "Invalid parameter:  token value cannot be null or empty");
      }
      return new MyVMwareEntitlementReportClientImpl(
            _httpConfig, normalizedRestServiceEndpointUri, authenticationToken);
   }
}
