package com.vmware.license.myvmware.client.authn;

import com.vmware.license.myvmware.client.MyVMwareClientException;

import java.util.concurrent.TimeoutException;

public interface AuthenticationTokenFactory {
   /**
    * Get an access token of the portal for the given user
    */
   public AuthenticationToken createToken(String username, String password)
         throws MyVMwareClientException, TimeoutException;
}
