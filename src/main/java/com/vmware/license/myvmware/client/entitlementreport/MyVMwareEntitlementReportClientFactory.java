package com.vmware.license.myvmware.client.entitlementreport;

import com.vmware.license.myvmware.client.authn.AuthenticationToken;

import java.net.URI;

/**
 * The endpoint URI must have no trailing '/', because client implementations append paths that
 * start with '/'.
 */
public interface MyVMwareEntitlementReportClientFactory {
   /**
    * Build a myvmware entitlement report client
    * @param normalizedRestServiceEndpointUri
    *    base resource uri of myvmware entitlement report API, without trailing '/'
    * @param authenticationToken
    *    myvmware authentication token
    * @return
    *    myvmware entitlement report client
    */
   public MyVMwareEntitlementReportClient createClient(
         URI normalizedRestServiceEndpointUri, AuthenticationToken authenticationToken);
}
