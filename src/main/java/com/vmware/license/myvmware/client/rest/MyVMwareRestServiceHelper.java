/*
 * Sends JSON GET and POST requests through one Spring RestTemplate and turns HTTP and transport
 * failures into MyVMwareClientException or TimeoutException. The constructor fixes the connect
 * timeout and builds the request factory; each request then sets its own read timeout on that same
 * factory and puts back the default afterwards. Headers come from three layers merged per request:
 * an Accept of JSON, the instance-wide map, then an optional per-call map. A failed call is sorted
 * by type: status-code errors get a message and a reason type, while socket and connect failures
 * become TimeoutException.
 */
package com.vmware.license.myvmware.client.rest;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.license.myvmware.client.MyVMwareClientException;
import com.vmware.license.myvmware.client.MyVMwareClientException.ReasonType;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeoutException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Helper class encapsulating RestTemplate object and methods.
 */
public class MyVMwareRestServiceHelper
{
   /**
    * Read timeout set on the factory at construction and restored after every request, so it
    * applies to any use of the factory between requests.
    */
   private final static int DEFAULT_READ_TIMEOUT_IN_MS = 300000; // 5 minutes

   private final RestTemplate  _restTemplate;
   /**
    * Headers added to every request; may be null, in which case only the Accept header and any
    * per-call headers are sent.
    */
   private       Map<String, String> _httpRequestHeadersMap;
   private final int           _connectTimeoutInMs;

   public MyVMwareRestServiceHelper(int connectTimeoutInMs)
   {
      // Passing null leaves the instance-wide header layer empty.
      this(null, connectTimeoutInMs);
   }

   public MyVMwareRestServiceHelper(Map<String, String> httpRequestHeadersMap,
                                    int connectTimeoutInMs)
   {
      _httpRequestHeadersMap = httpRequestHeadersMap;

      SimpleClientHttpRequestFactory httpRequestFactory =
         new SimpleClientHttpRequestFactory();

      httpRequestFactory.setReadTimeout(DEFAULT_READ_TIMEOUT_IN_MS);

      _connectTimeoutInMs = connectTimeoutInMs;
      httpRequestFactory.setConnectTimeout(_connectTimeoutInMs);

      // The template keeps this factory, and setReadTimeout later casts its getRequestFactory()
      // back to SimpleClientHttpRequestFactory; a different factory type here would make that cast
      // fail.
      _restTemplate = new RestTemplate(httpRequestFactory);
   }

   /**
    * Sends no body and no per-call headers; uriVariables fill the placeholders in url in order, as
    * RestTemplate.exchange does.
    */
   public <R> R executeGetRequest(String url,
                                  int readTimeoutInMs,
                                  Class<R> responseType,
                                  Object... uriVariables)
      throws MyVMwareClientException, TimeoutException
   {
      HttpEntity<Void> requestEntity =
         new HttpEntity<Void>(createHttpRequestHeaders(null));

      return executeRequest(url, readTimeoutInMs, HttpMethod.GET, requestEntity,
                            responseType, uriVariables);
   }

   public <B, R> R executePostRequest(String url,
                                      int readTimeoutInMs,
                                      B requestBody,
                                      Class<R> responseType,
                                      Object... uriVariables)
      throws MyVMwareClientException, TimeoutException
   {
      return executePostRequest(url, readTimeoutInMs, requestBody, null,
                                responseType, uriVariables);
   }

   /**
    * httpRequestHeadersMap is applied after the instance-wide headers, so a header name present in
    * both takes the per-call value.
    */
   public <B, R> R executePostRequest(String url,
                                      int readTimeoutInMs,
                                      B requestBody,
                                      Map<String, String> httpRequestHeadersMap,
                                      Class<R> responseType,
                                      Object... uriVariables)
      throws MyVMwareClientException, TimeoutException
   {
      HttpEntity<B> requestEntity =
         new HttpEntity<B>(requestBody, createHttpRequestHeaders(httpRequestHeadersMap));

      return executeRequest(url, readTimeoutInMs, HttpMethod.POST, requestEntity,
                            responseType, uriVariables);
   }

   /**
    * Returns only the response body; the status and headers of a successful response are dropped.
    */
   private <B, R> R executeRequest(String url,
                                   int readTimeoutInMs,
                                   HttpMethod httpMethod,
                                   HttpEntity<B> requestEntity,
                                   Class<R> responseType,
                                   Object... uriVariables)
      throws MyVMwareClientException, TimeoutException
   {
      try {
         // The read timeout lives on the shared request factory, so each call sets its own value
         // here and the finally block puts back DEFAULT_READ_TIMEOUT_IN_MS. A call's timeout
         // therefore never carries over to the next call.
         setReadTimeout(readTimeoutInMs);

         ResponseEntity<R> responseEntity =
            _restTemplate.exchange(url, httpMethod, requestEntity,
                                   responseType, uriVariables);

         return responseEntity.getBody();
      } catch (HttpStatusCodeException e) {
         String statusText = null;

         // Only a 500 response body is parsed for a JSON "message" field; if that yields null, or
         // for any other status, the HTTP status text is used. Example: a 500 with body
         // {"message":"quota"} gives status text "quota".
         if (e.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR) {
            statusText = getMessageFromResponseString(e.getResponseBodyAsString());
         }

         if (statusText == null) {
            statusText = e.getStatusText();
         }

         String clientExceptionMessage =
            String.format("Error executing %s request for %s, received http status code %s. Status text: %s.",
                          httpMethod.toString(), url, e.getStatusCode(), statusText);

         // The reason type lets callers tell 401, 403 and 404 apart from every other status, which
         // maps to OTHER.
         throw new MyVMwareClientException(clientExceptionMessage,
                                           e,
                                           convertStatusCodeToReasonType(e.getStatusCode()));
      } catch (RestClientException e) {
         // Only the direct cause is checked: a SocketTimeoutException reports the read timeout of
         // this call, and a ConnectException reports the constructor's connect timeout.
         if (isSocketTimeoutExceptionCause(e)) {
            throw new TimeoutException(String.format("%s operation for %s took longer than %d milliseconds.",
                                                     httpMethod.toString(), url, readTimeoutInMs));
         } else if (isConnectExceptionCause(e)) {
            throw new TimeoutException(String.format("Timeout occured while trying to establish connection to %s " +
                                                     "after %s miliseconds.", url, _connectTimeoutInMs));
         } else {
            // Any other client failure is wrapped with the underlying message and no reason type.
            throw new MyVMwareClientException(String.format("Error executing post request for %s. Reason: %s.", url, e.getMessage()), e);
         }
      } finally {
         // Reset read timeout to value defined in this class
         setReadTimeout(DEFAULT_READ_TIMEOUT_IN_MS);
      }
   }

   /**
    * Builds the headers in three steps; since HttpHeaders.set replaces earlier values, later
    * layers win. Example: instance map {X: a} and call map {X: b} send X: b, and either map can
    * replace Accept.
    */
   private HttpHeaders createHttpRequestHeaders(Map<String, String> httpRequestHeadersMap)
   {
      HttpHeaders httpHeaders = new HttpHeaders();

      httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
      populateHttpRequestHeaders(httpHeaders, _httpRequestHeadersMap);
      populateHttpRequestHeaders(httpHeaders, httpRequestHeadersMap);

      return httpHeaders;
   }

   private void populateHttpRequestHeaders(HttpHeaders httpHeaders,
                                           Map<String, String> httpRequestHeadersMap)
   {
      // A null or empty map adds nothing.
      if (Util.isNullOrEmpty(httpRequestHeadersMap)) {
         return;
      }

      for (Entry<String, String> entry : httpRequestHeadersMap.entrySet()) {
         httpHeaders.set(entry.getKey(), entry.getValue());
      }
   }

   private void setReadTimeout(int readTimeoutInMs)
   {
      SimpleClientHttpRequestFactory httpRequestFactory =
         (SimpleClientHttpRequestFactory)_restTemplate.getRequestFactory();

      httpRequestFactory.setReadTimeout(readTimeoutInMs);
   }

   /**
    * Maps 401, 403 and 404 to their own reason types; every other status gives OTHER.
    */
   private static ReasonType convertStatusCodeToReasonType(HttpStatus status)
   {
      if (HttpStatus.UNAUTHORIZED.equals(status)) {
         return ReasonType.ACCESS_UNAUTHORIZED;
      }

      if (HttpStatus.FORBIDDEN.equals(status)) {
         return ReasonType.ACCESS_FORBIDDEN;
      }

      if (HttpStatus.NOT_FOUND.equals(status)) {
         return ReasonType.RESOURCE_NOT_FOUND;
      }

      return ReasonType.OTHER;
   }

   private static boolean isSocketTimeoutExceptionCause(RestClientException e)
   {
      return e.getCause() != null && e.getCause() instanceof SocketTimeoutException;
   }

   private static boolean isConnectExceptionCause(RestClientException e)
   {
      return e.getCause() != null && e.getCause() instanceof ConnectException;
   }

   /**
    * Returns null when the body is not valid JSON, has no "message" field, or that field is not a
    * JSON string; parse failures are swallowed so the caller falls back to the status text.
    */
   private static String getMessageFromResponseString(String responseString)
   {
      String message;
      try {
         ObjectMapper mapper = new ObjectMapper();
         JsonNode responseJsonNode = mapper.readValue(responseString, JsonNode.class);
         JsonNode messageNode = (responseJsonNode == null) ? null : responseJsonNode.get("message");
         message = (messageNode == null) ? null : messageNode.getTextValue();
      } catch (IOException ioException) {
         message = null;
      }

      return message;
   }
}
