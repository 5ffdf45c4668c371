// Stand-in for the conference API server, which can't be had here: a MockWebServer on loopback
// that answers every endpoint the app calls, computed from stubs/api/data.json and the request.
// It is no part of the app; it builds with the test sources. See README.md.
package conferenceapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceApi extends Dispatcher {

    public static final String API = "/api/2.0.0/";

    private static ConferenceApi shared;

    /** Posted statistics bodies (JSON text) and push registrations ("token user_id"). */
    public final List<String> statistics = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> pushRegistrations = Collections.synchronizedList(new ArrayList<String>());
    /** Every request as "METHOD path", then its User-Agent and Authentication-token lines. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** The package's Last-Modified date (null: none sent), and an extra zip entry name, both for tests to set. */
    public volatile Date packageLastModified;
    public volatile String extraPackageEntry;

    private final MockWebServer server = new MockWebServer();
    private final File baseDirectory;
    private JSONObject data;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();

    /**
     * Starts the stand-in once per JVM and points the app at it through the
     * conference.apiBaseURL system property, which Configuration reads.
     */
    public static synchronized ConferenceApi shared() {
        if (shared == null) {
            try {
                shared = new ConferenceApi(new File("stubs/api"));
                shared.server.setDispatcher(shared);
                shared.server.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("conference.apiBaseURL", shared.baseURL());
        }
        return shared;
    }

    public ConferenceApi(File baseDirectory) throws IOException {
        this.baseDirectory = baseDirectory;
        reset();
    }

    public String baseURL() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Reloads the data and forgets sessions, tokens, PINs set and everything posted. */
    public synchronized void reset() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(baseDirectory, "data.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        sessions.clear();
        tokens.clear();
        statistics.clear();
        pushRegistrations.clear();
        requests.clear();
        packageLastModified = new Date(1767225600000L);
        extraPackageEntry = null;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            return answer(request);
        } catch (JSONException | IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse answer(RecordedRequest request) throws JSONException, IOException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        requests.add(request.getMethod() + " " + path + "\nUser-Agent: " + request.getHeader("User-Agent")
                + "\nAuthentication-token: " + request.getHeader("Authentication-token"));
        JSONObject user = sessions.get(cookie(request, "session"));

        if (path.equals("/api/package")) {
            MockResponse response = packageLastModified == null ? new MockResponse()
                    : new MockResponse().setHeader("Last-Modified", httpDate(packageLastModified));
            return request.getMethod().equals("HEAD") ? response : response.setBody(new Buffer().write(packageZip()));
        }
        if (path.endsWith(".pdf")) {
            return new MockResponse().setHeader("Content-Type", "application/pdf").setBody(pdf(path));
        }
        if (path.equals("/statistieken/user.json")) {
            return json(new JSONObject().put("user", user == null ? 0 : user.getInt("id")));
        }
        if (path.endsWith(".html")) {
            return new MockResponse().setHeader("Content-Type", "text/html")
                    .setBody("<html><body><h1>" + path + "</h1></body></html>");
        }
        if (!path.startsWith(API)) {
            return new MockResponse().setResponseCode(404);
        }
        String endpoint = URLDecoder.decode(path.substring(API.length()), "UTF-8");
        String method = request.getMethod();

        switch (method + " " + endpoint) {
            case "POST session":
                return login(new JSONObject(request.getBody().readUtf8()).getJSONObject("user"));
            case "POST session/set_pin":
                if (user == null) return notAuthenticated("invalid_session");
                user.put("pin", form(request).get("pin"));
                return json(new JSONObject().put("auth_token", issueToken(user)));
            case "POST session/auth_token":
                if (user == null) return notAuthenticated("invalid_session");
                if (!form(request).get("pin").equals(user.optString("pin"))) return json(status("invalid pin"));
                return json(status("ok").put("auth_token", issueToken(user)));
            case "POST session/change_pin": {
                if (user == null) return notAuthenticated("invalid_session");
                JSONObject body = new JSONObject(request.getBody().readUtf8());
                if (!body.getString("password").equals(user.getString("password"))) return json(status("invalid password"));
                user.put("pin", body.getString("pin"));
                return json(status("ok").put("auth_token", issueToken(user)));
            }
            case "GET contacts":
                if (user == null) return notAuthenticated("invalid_session");
                return json(status("ok")
                        .put("contact_categories", data.getJSONArray("contact_categories"))
                        .put("contacts", matching(data.getJSONArray("contacts"), url, "first_name", "middle_name", "last_name")));
            case "GET organizations":
                if (user == null) return notAuthenticated("invalid_session");
                return json(status("ok")
                        .put("organization_categories", data.getJSONArray("organization_categories"))
                        .put("organizations", matching(data.getJSONArray("organizations"), url, "name")));
            case "GET contacts/filters":
                if (user == null) return notAuthenticated("invalid_session");
                return json(status("ok").put("contact_filters", data.getJSONArray("contact_filters")));
            case "GET documents":
                return json(status("ok")
                        .put("document_categories", data.getJSONArray("document_categories"))
                        .put("documents", ofTypes(data.getJSONArray("documents"), numbered(url, "document_types"))));
            case "GET events":
                return json(status("ok").put("events", data.getJSONArray("events")));
            case "GET programs":
                return json(status("ok")
                        .put("program_categories", data.getJSONArray("program_categories"))
                        .put("programs", data.getJSONArray("programs")));
            case "GET news":
                return json(status("ok")
                        .put("news_item_categories", data.getJSONArray("news_item_categories"))
                        .put("news_items", inCategories(data.getJSONArray("news_items"), numbered(url, "categories"))));
            case "GET notifications":
                return json(status("ok").put("notifications", data.getJSONArray("notifications")));
            case "GET newsletter_issues":
                return json(status("ok").put("newsletter_issues", data.getJSONArray("newsletter_issues")));
            case "GET locations":
                return json(status("ok")
                        .put("attributes", data.getJSONArray("attributes"))
                        .put("locations", data.getJSONArray("locations"))
                        .put("bed_groups", data.getJSONArray("bed_groups")));
            case "GET conversations":
                return conversations(request, user);
            case "POST statistics":
                statistics.add(request.getBody().readUtf8());
                return json(new JSONObject().put("received", statistics.size()));
        }
        if (method.equals("GET") && endpoint.matches("programs/\\d+/schedule")) {
            return schedule(Integer.parseInt(endpoint.split("/")[1]));
        }
        if (method.equals("GET") && endpoint.startsWith("search/")) {
            return search(endpoint.substring("search/".length()), url);
        }
        if (method.equals("POST") && endpoint.startsWith("notifications/register/gcm/")) {
            pushRegistrations.add(endpoint.substring("notifications/register/gcm/".length()) + " " + url.queryParameter("user_id"));
            return json(status("ok"));
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse login(JSONObject credentials) throws JSONException {
        for (JSONObject user : list(data.getJSONArray("users"))) {
            if (user.getString("email").equalsIgnoreCase(credentials.optString("email"))
                    && user.getString("password").equals(credentials.optString("password"))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, user);
                JSONObject answer = status("ok").put("user_id", user.getInt("id"));
                if (user.isNull("pin")) {
                    answer.put("code", "user_pin_not_set");
                }
                return json(answer).addHeader("Set-Cookie", "session=" + session + "; Path=/; Max-Age=86400; HttpOnly");
            }
        }
        return json(status("error"));
    }

    private MockResponse conversations(RecordedRequest request, JSONObject user) throws JSONException {
        if (user == null) return notAuthenticated("invalid_session");
        if (user.isNull("pin")) return notAuthenticated("user_pin_not_set");
        String token = request.getHeader("Authentication-token");
        if (token == null || token.isEmpty()) return notAuthenticated("missing_authentication_token");
        if (tokens.get(token) != user) return notAuthenticated("invalid_authentication_token");
        JSONArray conversations = new JSONArray();
        for (JSONObject conversation : list(data.getJSONArray("conversations"))) {
            if (conversation.getInt("user_id") == user.getInt("id")) {
                conversations.put(conversation);
            }
        }
        return json(status("ok").put("conversations", conversations));
    }

    private MockResponse schedule(int programID) throws JSONException {
        JSONArray programs = new JSONArray();
        for (JSONObject program : list(data.getJSONArray("programs"))) {
            if (program.getInt("id") == programID) programs.put(program);
        }
        if (programs.length() == 0) return new MockResponse().setResponseCode(404);
        JSONArray sections = new JSONArray();
        List<Integer> sectionIDs = new ArrayList<>();
        for (JSONObject section : list(data.getJSONArray("program_item_sections"))) {
            if (section.getInt("program_id") == programID) {
                sections.put(section);
                sectionIDs.add(section.getInt("id"));
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject item : list(data.getJSONArray("program_items"))) {
            if (sectionIDs.contains(item.getInt("program_item_section_id"))) items.put(item);
        }
        return json(status("ok")
                .put("program_categories", data.getJSONArray("program_categories"))
                .put("programs", programs)
                .put("program_item_sections", sections)
                .put("program_items", items));
    }

    private MockResponse search(String keyword, HttpUrl url) throws JSONException {
        List<String> contentTypes = numbered(url, "content_types");
        List<String> documentTypes = numbered(url, "document_types");
        JSONObject answer = status("ok");
        if (contentTypes.contains("documents")) {
            answer.put("document_categories", data.getJSONArray("document_categories"))
                    .put("documents", titled(ofTypes(data.getJSONArray("documents"), documentTypes), keyword, "title"));
        }
        if (contentTypes.contains("program_items")) {
            answer.put("program_categories", data.getJSONArray("program_categories"))
                    .put("programs", data.getJSONArray("programs"))
                    .put("program_item_sections", data.getJSONArray("program_item_sections"))
                    .put("program_items", titled(data.getJSONArray("program_items"), keyword, "title"));
        }
        if (contentTypes.contains("contacts")) {
            answer.put("contact_categories", data.getJSONArray("contact_categories"))
                    .put("contacts", titled(data.getJSONArray("contacts"), keyword, "first_name", "middle_name", "last_name"));
        }
        return json(answer);
    }

    /** Rows whose name fields hold the keyword and whose fields hold each filters[key] value. */
    private static JSONArray matching(JSONArray rows, HttpUrl url, String... nameFields) throws JSONException {
        String keyword = url.queryParameter("keyword");
        JSONArray result = keyword == null ? rows : titled(rows, keyword, nameFields);
        for (String name : url.queryParameterNames()) {
            if (name.startsWith("filters[") && name.endsWith("]")) {
                String key = name.substring("filters[".length(), name.length() - 1);
                String value = url.queryParameter(name).toLowerCase(Locale.ROOT);
                JSONArray filtered = new JSONArray();
                for (JSONObject row : list(result)) {
                    if (row.optString(key).toLowerCase(Locale.ROOT).contains(value)) filtered.put(row);
                }
                result = filtered;
            }
        }
        return result;
    }

    private static JSONArray titled(JSONArray rows, String keyword, String... fields) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject row : list(rows)) {
            StringBuilder text = new StringBuilder();
            for (String field : fields) text.append(row.optString(field)).append(' ');
            if (text.toString().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) result.put(row);
        }
        return result;
    }

    /** The values of a list parameter, sent as name or as name[0], name[1], ... */
    private static List<String> numbered(HttpUrl url, String name) {
        List<String> values = new ArrayList<>(url.queryParameterValues(name));
        for (String parameter : url.queryParameterNames()) {
            if (parameter.startsWith(name + "[")) values.add(url.queryParameter(parameter));
        }
        return values;
    }

    private static JSONArray ofTypes(JSONArray documents, List<String> types) throws JSONException {
        if (types.isEmpty()) return documents;
        JSONArray result = new JSONArray();
        for (JSONObject document : list(documents)) {
            if (types.contains(document.getString("document_type"))) result.put(document);
        }
        return result;
    }

    private JSONArray inCategories(JSONArray newsItems, List<String> categories) throws JSONException {
        if (categories.isEmpty()) return newsItems;
        JSONArray result = new JSONArray();
        for (JSONObject item : list(newsItems)) {
            for (JSONObject category : list(data.getJSONArray("news_item_categories"))) {
                if (category.getInt("id") == item.getInt("news_item_category_id")
                        && (categories.contains(category.getString("title")) || categories.contains(String.valueOf(category.getInt("id"))))) {
                    result.put(item);
                }
            }
        }
        return result;
    }

    private byte[] packageZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = new File(baseDirectory, "package").listFiles();
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
            if (extraPackageEntry != null) {
                zip.putNextEntry(new ZipEntry(extraPackageEntry));
                zip.write("extra".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A one-page PDF whose page shows the requested path. */
    private static Buffer pdf(String path) {
        String stream = "BT /F1 12 Tf 50 750 Td (" + path + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n");
        return new Buffer().writeUtf8(pdf.toString());
    }

    private String issueToken(JSONObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> fields = new HashMap<>();
        HttpUrl parsed = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
        for (String name : parsed.queryParameterNames()) fields.put(name, parsed.queryParameter(name));
        return fields;
    }

    private static String cookie(RecordedRequest request, String name) {
        String header = request.getHeader("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) return pair[1];
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) objects.add(array.getJSONObject(i));
        return objects;
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static MockResponse notAuthenticated(String code) throws JSONException {
        return json(status("not_authenticated").put("code", code));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static String httpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
