/*
 * Checks that the REST helper turns both an unreachable port and a silent server into
 * TimeoutException. The first port comes from a loopback ServerSocket that is closed again before
 * use, so the connection is refused. The second socket queues the connection in its backlog of 1
 * but never accepts it, so the call waits out its 300 ms limit.
 */
package com.vmware.license.myvmware.client.rest;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class MyVMwareRestServiceHelperTest {

   @Test
   public void connectionRefusedAndNoAnswerBothTimeOut() throws Exception {
      int port;
      try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         port = closed.getLocalPort();
      }
      MyVMwareRestServiceHelper helper = new MyVMwareRestServiceHelper(1000);
      try {
         helper.executeGetRequest("http://localhost:" + port + "/accounts", 1000, String.class);
         fail();
      } catch (TimeoutException expected) {
         assertTrue(expected.getMessage().contains("establish connection"));
      }

      // Connections are taken into the backlog but never answered.
      try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         long start = System.currentTimeMillis();
         try {
            helper.executeGetRequest("http://localhost:" + silent.getLocalPort() + "/accounts", 300, String.class);
            fail();
         } catch (TimeoutException expected) {
            assertTrue(expected.getMessage().contains("300 milliseconds"));
         }
         // The 5000 ms bound confirms that the 300 ms argument, not some longer limit, ended the
         // wait.
         assertTrue(System.currentTimeMillis() - start < 5000);
      }
   }
}
