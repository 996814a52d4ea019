// Stand-in for the account portal's REST services, which can't be had here: its sign-in token
// service, its entitlement report API and its license upgrade API. It serves the data of
// portal-data.json beside this file on localhost, for the tests, the README's example and a user
// of this checkout. Sign-in is plain; reports and upgrades are worked out from the data.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vmware.license.myvmware.client.sync.internal.inventoryreport.impl.LicenseInventoryReportSchema;
import com.vmware.license.myvmware.client.sync.internal.inventoryreport.impl.LicenseInventoryReportSchema.Columns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Answers every HTTP request through one handler that routes under this object's lock and turns
 * any runtime or I/O failure into a 500 JSON message. A POST to /token checks the Basic client
 * credentials and the user's name and password, then hands out a random bearer token kept in
 * memory until its lifetime ends; every other route first needs a live one. Report and eligibility
 * requests return a job id at once while the work runs in the background under the same lock, so
 * polling sees IN-PROGRESS until the job is COMPLETED or FAILED. Reports are CSV rows laid out by
 * LicenseInventoryReportSchema, and upgrades change the loaded JSON tree in memory, so they last
 * only while the server runs.
 */
public class PortalStandIn {

   // Relative to the project root, where Maven runs the tests and the README's commands.
   private static final String DATA_FILE = "stubs/portal/portal-data.json";
   private static final int DEFAULT_PORT = 8085;

   private static final String IN_PROGRESS = "IN-PROGRESS";
   private static final String COMPLETED = "COMPLETED";
   private static final String FAILED = "FAILED";

   private static final Pattern FOLDERS_PATH = Pattern.compile("/entitlement/accounts/([^/]+)/folders");
   private static final Pattern DOWNLOAD_PATH = Pattern.compile("/entitlement/file/download/([^/]+)");
   private static final Pattern REPORT_STATUS_PATH = Pattern.compile("/entitlement/([^/]+)");
   private static final Pattern ELIGIBILITY_STATUS_PATH = Pattern.compile("/license-upgrade/eligibility-check/([^/]+)");

   private final ObjectMapper _mapper = new ObjectMapper();
   private final JsonNode _data;
   private final HttpServer _server;
   private final Random _random = new Random();
   private final Map<String, Session> _sessions = new HashMap<>();
   private final Map<String, Job> _reportJobs = new HashMap<>();
   private final Map<String, Job> _eligibilityJobs = new HashMap<>();

   private static class Session {
      final JsonNode user;
      final long expiresAtMs;

      Session(JsonNode user, long expiresAtMs) {
         this.user = user;
         this.expiresAtMs = expiresAtMs;
      }
   }

   private static class Job {
      String status = IN_PROGRESS;
      byte[] report;
      List<String> eligibleKeys;
   }

   private static class Reply {
      final int status;
      final String contentType;
      final byte[] body;

      Reply(int status, String contentType, byte[] body) {
         this.status = status;
         this.contentType = contentType;
         this.body = body;
      }
   }

   private PortalStandIn(int port) throws IOException {
      _data = _mapper.readTree(new File(DATA_FILE));
      _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      _server.createContext("/", this::handle);
      _server.start();
   }

   /**
    * Starts serving on localhost; port 0 takes a free port.
    */
   public static PortalStandIn start(int port) throws IOException {
      return new PortalStandIn(port);
   }

   public int getPort() {
      return _server.getAddress().getPort();
   }

   public void stop() {
      _server.stop(0);
   }

   public static void main(String[] args) throws IOException {
      PortalStandIn portal = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
      System.out.println("Portal stand-in serving on http://localhost:" + portal.getPort());
   }

   private void handle(HttpExchange exchange) throws IOException {
      Reply reply;
      try {
         reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange);
      } catch (RuntimeException | IOException e) {
         reply = message(500, e.toString());
      }
      exchange.getResponseHeaders().set("Content-Type", reply.contentType);
      exchange.sendResponseHeaders(reply.status, reply.body.length);
      try (OutputStream body = exchange.getResponseBody()) {
         body.write(reply.body);
      }
   }

   private synchronized Reply route(String method, String path, HttpExchange exchange) throws IOException {
      if ("POST".equals(method) && "/token".equals(path)) {
         return createToken(exchange.getRequestHeaders().getFirst("Authorization"), readBody(exchange));
      }
      Session session = _sessions.get(bearerToken(exchange.getRequestHeaders().getFirst("Authorization")));
      if (session == null || session.expiresAtMs <= System.currentTimeMillis()) {
         return message(401, "Not signed in");
      }
      JsonNode user = session.user;
      Matcher matcher;
      if ("GET".equals(method)) {
         if ("/entitlement/accounts".equals(path)) {
            return getAccounts(user);
         } else if ((matcher = FOLDERS_PATH.matcher(path)).matches()) {
            return getFolders(user, matcher.group(1));
         } else if ((matcher = DOWNLOAD_PATH.matcher(path)).matches()) {
            return downloadReport(matcher.group(1));
         } else if ((matcher = REPORT_STATUS_PATH.matcher(path)).matches()) {
            Job job = _reportJobs.get(matcher.group(1));
            return job == null ? message(404, "No such job") : json(200, map("jobStatus", job.status));
         } else if ((matcher = ELIGIBILITY_STATUS_PATH.matcher(path)).matches()) {
            Job job = _eligibilityJobs.get(matcher.group(1));
            return job == null ? message(404, "No such job")
                               : json(200, map("status", job.status, "eligibleKeys", job.eligibleKeys));
         }
      } else if ("POST".equals(method)) {
         if ("/entitlement/product-license-details-history".equals(path)) {
            JsonNode request = _mapper.readTree(readBody(exchange));
            return json(200, map("reportJobId", startJob(_reportJobs, job -> buildReport(job, user, request))));
         } else if ("/license-upgrade/eligibility-check".equals(path)) {
            JsonNode request = _mapper.readTree(readBody(exchange));
            return json(200, map("jobId", startJob(_eligibilityJobs, job -> checkEligibility(job, user, request))));
         } else if ("/license-upgrade/upgrade".equals(path)) {
            return upgrade(user, _mapper.readTree(readBody(exchange)).path("licenseKey").asText());
         }
      }
      return message(404, "No such resource: " + method + " " + path);
   }

   private Reply createToken(String authorization, String body) throws IOException {
      String clientCredentials = _data.get("clientId").asText() + ":" + _data.get("clientSecret").asText();
      if (authorization == null || !authorization.startsWith("Basic ")
          || !clientCredentials.equals(new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                                                  StandardCharsets.UTF_8))) {
         return message(401, "Unknown client");
      }
      // The client sends the fields URL-encoded.
      Map<String, String> fields = new HashMap<>();
      for (String field : body.split("&")) {
         String[] nameAndValue = field.split("=", 2);
         fields.put(URLDecoder.decode(nameAndValue[0], "UTF-8"),
                    nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
      }
      for (JsonNode user : _data.get("users")) {
         if (user.get("name").asText().equals(fields.get("username"))
             && user.get("password").asText().equals(fields.get("password"))) {
            long lifetimeInSeconds = _data.get("tokenLifetimeSeconds").asLong();
            String token = UUID.randomUUID().toString();
            _sessions.put(token, new Session(user, System.currentTimeMillis() + lifetimeInSeconds * 1000));
            return json(200, map("access_token", token, "expires_in", lifetimeInSeconds));
         }
      }
      return message(401, "Wrong user name or password");
   }

   private Reply getAccounts(JsonNode user) {
      List<Object> accounts = new ArrayList<>();
      for (JsonNode eaNumber : user.get("accounts")) {
         JsonNode account = findAccount(eaNumber.asText());
         accounts.add(map("eaNumber", account.get("eaNumber").asText(), "eaName", account.get("eaName").asText(),
                          "superUserName", account.get("superUserName").asText()));
      }
      return json(200, map("entitlementAccounts", accounts));
   }

   private Reply getFolders(JsonNode user, String eaNumber) {
      JsonNode account = findAccount(eaNumber);
      if (account == null) {
         return message(404, "No such account: " + eaNumber);
      }
      if (!isUsersAccount(user, eaNumber)) {
         return message(403, "Account " + eaNumber + " is not the user's");
      }
      JsonNode root = account.get("root");
      List<Object> subfolders = new ArrayList<>();
      for (JsonNode folder : root.get("subfolders")) {
         subfolders.add(map("id", folder.get("id").asText(), "name", folder.get("name").asText(),
                            "subfolderCount", folder.get("subfolders").size()));
      }
      return json(200, map("root", map("id", root.get("id").asText(), "name", root.get("name").asText(),
                                       "subfolders", subfolders)));
   }

   private Reply downloadReport(String jobId) {
      Job job = _reportJobs.get(jobId);
      if (job == null) {
         return message(404, "No such job");
      }
      if (!COMPLETED.equals(job.status)) {
         return message(500, "Report job " + jobId + " is " + job.status + ", its report is not ready");
      }
      return new Reply(200, "text/csv", job.report);
   }

   private interface JobWork {
      void run(Job job) throws IOException;
   }

   /**
    * The work runs in the background; it sets the job's final status, and a failure fails the job.
    */
   private String startJob(Map<String, Job> jobs, JobWork work) {
      String jobId = UUID.randomUUID().toString();
      Job job = new Job();
      jobs.put(jobId, job);
      CompletableFuture.runAsync(() -> {
         synchronized (this) {
            try {
               work.run(job);
            } catch (IOException | RuntimeException e) {
               job.status = FAILED;
            }
         }
      });
      return jobId;
   }

   private void buildReport(Job job, JsonNode user, JsonNode request) throws IOException {
      String[] header = new String[Columns.SOURCE_KEYS.getColumnIndex() + 1];
      for (Columns column : Columns.values()) {
         header[column.getColumnIndex()] = column.name();
      }
      for (int i = LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_FIRST; i <= LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_LAST; i++) {
         header[i] = "CUSTOM_LABEL_" + (i - LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_FIRST + 1);
      }
      StringBuilder csv = new StringBuilder();
      CSVPrinter printer = new CSVPrinter(csv, CSVFormat.DEFAULT);
      printer.printRecord((Object[]) header);

      String fromDate = request.path("fromDate").getTextValue();
      String toDate = request.path("toDate").getTextValue();
      for (JsonNode accountSpec : request.path("accounts")) {
         String eaNumber = accountSpec.path("eaNumber").asText();
         if (!isUsersAccount(user, eaNumber)) {
            job.status = FAILED;
            return;
         }
         JsonNode account = findAccount(eaNumber);
         List<String> folderIds = texts(accountSpec.path("folderIds"));
         for (JsonNode license : _data.get("licenses")) {
            List<JsonNode> folderPath = new ArrayList<>();
            if (!eaNumber.equals(license.get("account").asText())
                || !findFolderPath(account.get("root"), license.get("folder").asText(), folderPath)
                || !folderIds.isEmpty() && !isInFolders(folderPath, folderIds)) {
               continue;
            }
            String[] base = new String[header.length];
            Arrays.fill(base, "");
            set(base, Columns.ACCOUNT_NUMBER, eaNumber);
            set(base, Columns.ACCOUNT_NAME, account.get("eaName").asText());
            set(base, Columns.PRODUCT_NAME, license.get("product").asText());
            set(base, Columns.LICENSE_KEY, license.get("key").asText());
            set(base, Columns.LICENSE_QUANTITY, license.get("quantity").asText());
            set(base, Columns.UNIT_OF_MEASURE, license.get("unit").asText());
            List<String> folderNames = new ArrayList<>();
            for (JsonNode folder : folderPath) {
               folderNames.add(folder.get("name").asText());
            }
            set(base, Columns.FOLDER_LOCATION, String.join("/", folderNames));
            set(base, Columns.LICENSE_KEY_NOTES, license.path("notes").asText());
            List<String> customLabels = texts(license.path("customLabels"));
            for (int i = 0; i < customLabels.size() && LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_FIRST + i <= LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_LAST; i++) {
               base[LicenseInventoryReportSchema.CUSTOM_LABEL_IDX_FIRST + i] = customLabels.get(i);
            }

            for (JsonNode order : license.path("orders")) {
               printer.printRecord((Object[]) row(base, "ORDER", order.get("number").asText(),
                     Columns.ORDER_QUANTITY, order.get("quantity").asText(), Columns.ORDER_DATE, order.get("date").asText(),
                     Columns.PO_NUMBER, order.path("poNumber").asText()));
            }
            for (JsonNode contract : license.path("contracts")) {
               printer.printRecord((Object[]) row(base, "CONTRACT", contract.get("number").asText(),
                     Columns.LICENSE_COVERAGE_START_DATE, contract.get("start").asText(),
                     Columns.LICENSE_COVERAGE_END_DATE, contract.get("end").asText(),
                     Columns.SUPPORT_LEVEL, contract.get("supportLevel").asText(), Columns.ELA_FLAG, contract.get("elaFlag").asText()));
            }
            for (JsonNode entry : license.path("history")) {
               // yyyy-MM-dd dates compare as text
               String date = entry.get("date").asText();
               if (fromDate != null && date.compareTo(fromDate) < 0 || toDate != null && date.compareTo(toDate) > 0) {
                  continue;
               }
               printer.printRecord((Object[]) row(base, "HISTORY", "",
                     Columns.LEVEL, entry.get("level").asText(), Columns.ACTIVITY, entry.get("activity").asText(),
                     Columns.ACTIVITY_DATE, date, Columns.PERFORMED_BY, entry.get("performedBy").asText(),
                     Columns.SOURCE_KEYS, String.join(";", texts(entry.path("sourceKeys")))));
            }
         }
      }
      printer.flush();
      job.report = csv.toString().getBytes(StandardCharsets.UTF_8);
      job.status = COMPLETED;
   }

   private void checkEligibility(Job job, JsonNode user, JsonNode request) {
      List<String> eligibleKeys = new ArrayList<>();
      for (String licenseKey : texts(request.path("licenseKeys"))) {
         JsonNode license = findUsersLicense(user, licenseKey);
         if (license == null) {
            job.status = FAILED;
            return;
         }
         if (whyNotEligible(license) == null) {
            eligibleKeys.add(licenseKey);
         }
      }
      job.eligibleKeys = eligibleKeys;
      job.status = COMPLETED;
   }

   private Reply upgrade(JsonNode user, String licenseKey) {
      JsonNode license = findUsersLicense(user, licenseKey);
      String whyNot = license == null ? "is not a license key of this user" : whyNotEligible(license);
      if (whyNot != null) {
         return json(200, map("status", "Failed", "message", "License key " + licenseKey + " " + whyNot));
      }
      String upgradedKey = newLicenseKey();
      ObjectNode upgraded = _mapper.createObjectNode();
      upgraded.put("account", license.get("account").asText());
      upgraded.put("folder", license.get("folder").asText());
      upgraded.put("product", license.get("upgradeProduct").asText());
      upgraded.put("key", upgradedKey);
      upgraded.put("quantity", license.get("quantity").asLong());
      upgraded.put("unit", license.get("unit").asText());
      ((ArrayNode) _data.get("licenses")).add(upgraded);
      ((ObjectNode) license).put("active", false);
      return json(200, map("status", "Success", "upgradedKeys", Arrays.asList(upgradedKey), "deactivatedKey", licenseKey,
                           "message", "License key " + licenseKey + " upgraded to " + upgraded.get("product").asText()));
   }

   /**
    * Null when the license can be upgraded, else the reason it can't.
    */
   private static String whyNotEligible(JsonNode license) {
      if (!license.path("active").asBoolean(true)) {
         return "is no longer active";
      }
      return license.has("upgradeProduct") ? null : "has no upgrade";
   }

   private String newLicenseKey() {
      String characters = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
      StringBuilder key = new StringBuilder();
      for (int i = 0; i < 25; i++) {
         key.append(i > 0 && i % 5 == 0 ? "-" : "").append(characters.charAt(_random.nextInt(characters.length())));
      }
      return key.toString();
   }

   private JsonNode findAccount(String eaNumber) {
      for (JsonNode account : _data.get("accounts")) {
         if (account.get("eaNumber").asText().equals(eaNumber)) {
            return account;
         }
      }
      return null;
   }

   private static boolean isUsersAccount(JsonNode user, String eaNumber) {
      return texts(user.get("accounts")).contains(eaNumber);
   }

   private JsonNode findUsersLicense(JsonNode user, String licenseKey) {
      for (JsonNode license : _data.get("licenses")) {
         if (license.get("key").asText().equals(licenseKey) && isUsersAccount(user, license.get("account").asText())) {
            return license;
         }
      }
      return null;
   }

   /**
    * Fills path with the folders from the root down to the one with the id; false if there is none.
    */
   private static boolean findFolderPath(JsonNode folder, String folderId, List<JsonNode> path) {
      path.add(folder);
      if (folder.get("id").asText().equals(folderId)) {
         return true;
      }
      for (JsonNode subfolder : folder.path("subfolders")) {
         if (findFolderPath(subfolder, folderId, path)) {
            return true;
         }
      }
      path.remove(path.size() - 1);
      return false;
   }

   private static boolean isInFolders(List<JsonNode> folderPath, List<String> folderIds) {
      for (JsonNode folder : folderPath) {
         if (folderIds.contains(folder.get("id").asText())) {
            return true;
         }
      }
      return false;
   }

   /**
    * A copy of the license's base columns with the row's type and number, then column and value
    * pairs.
    */
   private static String[] row(String[] base, String type, String number, Object... columnValues) {
      String[] row = base.clone();
      set(row, Columns.TYPE, type);
      set(row, Columns.NUMBER, number);
      for (int i = 0; i < columnValues.length; i += 2) {
         set(row, (Columns) columnValues[i], (String) columnValues[i + 1]);
      }
      return row;
   }

   private static void set(String[] row, Columns column, String value) {
      row[column.getColumnIndex()] = value;
   }

   private static List<String> texts(JsonNode array) {
      List<String> texts = new ArrayList<>();
      for (JsonNode item : array) {
         texts.add(item.asText());
      }
      return texts;
   }

   private static Map<String, Object> map(Object... namesAndValues) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (int i = 0; i < namesAndValues.length; i += 2) {
         map.put((String) namesAndValues[i], namesAndValues[i + 1]);
      }
      return map;
   }

   private static String readBody(HttpExchange exchange) throws IOException {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int count; (count = exchange.getRequestBody().read(buffer)) > 0; ) {
         body.write(buffer, 0, count);
      }
      return new String(body.toByteArray(), StandardCharsets.UTF_8);
   }

   private static String bearerToken(String authorization) {
      return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
   }

   private Reply json(int status, Object body) {
      try {
         return new Reply(status, "application/json", _mapper.writeValueAsBytes(body));
      } catch (IOException e) {
         throw new IllegalStateException(e);
      }
   }

   private Reply message(int status, String message) {
      return json(status, map("message", message));
   }
}
