/*
 * A stand-in for the school's REST API server, for the tests and the README's start only (it is
 * compiled with the test sources, never into the app). It listens on 127.0.0.1 at a free port and
 * serves every endpoint of the app's api/_APILogin that the app calls, computing each answer from
 * its data (/school.json on the class path, i.e. stubs/api/data/school.json) and the request.
 * State changes (sign-ins, passwords, read marks, likes, comments, devices, new circulars, new
 * parents) live in memory for the run. Every answer the app can get is HTTP 200 with
 * {"success":true,"data":...} or {"success":false,"error":{"message":"..."}}; only a path or
 * method the app never calls gets a 404, unless a test sets failure.
 */
package schoolapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SchoolApiServer {
    /** Items per page of every paged list (e-circulars, activities, follow-ups); pages count from 0. */
    public static final int PAGE_SIZE = 10;
    /** The format of every time in the data and the answers, as the app's adapters parse it. */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final JsonObject db;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * For tests of the app's failure paths: 0 answers normally, -1 drops every request unanswered
     * as a lost connection does, any other value answers every request with that HTTP status.
     */
    public volatile int failure;

    /** A failure the app is told about: answered as success false with this message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    private SchoolApiServer(JsonObject db) throws IOException {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Loads /school.json from the class path, binds 127.0.0.1 at a free port and starts serving. */
    public static SchoolApiServer start() {
        InputStream in = SchoolApiServer.class.getResourceAsStream("/school.json");
        if (in == null) {
            throw new IllegalStateException("/school.json is not on the class path (stubs/api/data)");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            SchoolApiServer server = new SchoolApiServer(JsonParser.parseReader(reader).getAsJsonObject());
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/", with the trailing slash the app's Retrofit base URL needs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * The live state: the loaded data plus every change the calls made (parents with passwords,
     * first_sign_in and devices; sessions token to parent id; ecirculars with read_by; followups
     * with likes and comments). Requests are handled while holding this server's lock, so read it
     * inside synchronized (server) { ... } if calls may still be running.
     */
    public JsonObject state() {
        return db;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        if (failure < 0) {
            ex.close();
            return;
        }
        int status = failure > 0 ? failure : 200;
        JsonObject answer;
        try {
            if (failure > 0) {
                throw new Fail("Service unavailable");
            }
            String body = readBody(ex.getRequestBody());
            // The request target as sent ("//api/..." would otherwise parse as a host name).
            String target = ex.getRequestURI().toString();
            int mark = target.indexOf('?');
            String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("^/+|/+$", "");
            Map<String, String> query = parseQuery(mark < 0 ? null : target.substring(mark + 1));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                answer = route(ex.getRequestMethod().toUpperCase(), path.split("/+"), query, auth, body);
            }
            if (answer == null) {
                status = 404;
                answer = error("No such endpoint: " + ex.getRequestMethod() + " /" + path);
            }
        } catch (Fail f) {
            answer = error(f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = error("Internal error: " + e);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Dispatches on method and path; null when nothing matches. */
    private JsonObject route(String method, String[] p, Map<String, String> q, String auth, String body) {
        boolean get = method.equals("GET"), post = method.equals("POST");
        int[] id;
        if (post && match(p, "api/v1/parent/login") != null) return login(json(body));
        if (post && match(p, "api/v1/teacher/register") != null) return register(json(body));
        if (get && match(p, "api/v1/parent/forgot_password") != null) return forgotPassword(q.get("email"));
        if (get && match(p, "api/v1/parent/profile") != null) return ok(profile(parent(auth)));
        if (post && match(p, "api/v1/parent/reset_password") != null) return resetPassword(parent(auth), json(body));
        if (get && match(p, "api/v1/parent/ecirculars") != null) return circulars(parent(auth), page(q.get("page")), null);
        if (post && match(p, "api/v1/parent/ecirculars") != null) return circularsPost(parent(auth), json(body));
        if (post && (id = match(p, "api/v1/parent/ecirculars/#")) != null) return circular(parent(auth), id[0], json(body));
        if (get && (id = match(p, "api/v1/parent/ecirculars/#/read")) != null) return readCircular(parent(auth), id[0]);
        if (post && match(p, "api/v1/ecircular/tags") != null) return tags(parent(auth));
        if (post && match(p, "api/v1/ecircular/create") != null) return createCircular(parent(auth), json(body));
        if (post && match(p, "api/v1/parent/activities") != null) return activities(parent(auth), json(body));
        if (post && (id = match(p, "api/v1/parent/activities/#")) != null) return activity(parent(auth), id[0], json(body));
        if (get && match(p, "api/v1/activity/categories") != null) return categories(parent(auth));
        if (get && (id = match(p, "api/v1/parent/followups/#")) != null) return followups(parent(auth), id[0], page(q.get("page")));
        if (get && (id = match(p, "api/v1/followups/#/like")) != null) return like(parent(auth), id[0], true);
        if (get && (id = match(p, "api/v1/followups/#/unlike")) != null) return like(parent(auth), id[0], false);
        if (post && (id = match(p, "api/v1/followups/#/comment")) != null) return comment(parent(auth), id[0], json(body));
        if (post && match(p, "api/v1/device/register") != null) return device(parent(auth), json(body), true);
        if (post && match(p, "api/v1/device/deregister") != null) return device(parent(auth), json(body), false);
        return null;
    }

    /** Matches path segments against a pattern where "#" stands for an integer; returns those integers. */
    private static int[] match(String[] path, String pattern) {
        String[] pat = pattern.split("/");
        if (path.length != pat.length) return null;
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < pat.length; i++) {
            if (pat[i].equals("#")) {
                if (!path[i].matches("-?\\d{1,9}")) return null;
                ids.add(Integer.parseInt(path[i]));
            } else if (!pat[i].equals(path[i])) {
                return null;
            }
        }
        int[] out = new int[ids.size()];
        for (int i = 0; i < out.length; i++) out[i] = ids.get(i);
        return out;
    }

    // ---------------------------------------------------------------- sign-in

    private JsonObject login(JsonObject body) {
        JsonObject in = body.has("parent") && body.get("parent").isJsonObject() ? body.getAsJsonObject("parent") : body;
        String email = str(in, "email"), password = str(in, "password");
        JsonObject parent = parentByEmail(email);
        if (parent == null || !str(parent, "password").equals(password)) {
            throw new Fail("Invalid email or password.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        db.getAsJsonObject("sessions").addProperty(token, id(parent));
        JsonObject data = new JsonObject();
        data.addProperty("id", id(parent));
        data.addProperty("token", token);
        data.addProperty("first_name", str(parent, "first_name"));
        data.addProperty("last_name", str(parent, "last_name"));
        data.addProperty("first_sign_in", parent.get("first_sign_in").getAsBoolean());
        return ok(data);
    }

    private JsonObject register(JsonObject body) {
        JsonObject in = body.has("parent") && body.get("parent").isJsonObject() ? body.getAsJsonObject("parent") : body;
        String code = str(in, "school_code").trim(), email = str(in, "email").trim(), password = str(in, "password");
        if (!code.equalsIgnoreCase(str(db.getAsJsonObject("school"), "code"))) throw new Fail("Invalid school code.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Enter a valid email address.");
        if (password.trim().length() < 6) throw new Fail("The password must have at least 6 characters.");
        if (parentByEmail(email) != null) throw new Fail("An account with this email already exists.");
        // Names come from the email's local part ("new.parent" gives New Parent); the account gets
        // the school's first student, so the dashboard (which uses the first student) has one.
        String[] words = email.substring(0, email.indexOf('@')).split("[._-]+", 2);
        JsonObject parent = new JsonObject();
        parent.addProperty("id", nextId(db.getAsJsonArray("parents")));
        parent.addProperty("email", email);
        parent.addProperty("password", password);
        parent.addProperty("first_name", capitalize(words[0]));
        parent.addProperty("last_name", words.length > 1 ? capitalize(words[1].replaceAll("[._-]+", " ")) : "");
        parent.addProperty("first_sign_in", false);
        JsonArray students = new JsonArray();
        students.add(id(db.getAsJsonArray("students").get(0).getAsJsonObject()));
        parent.add("student_ids", students);
        parent.add("devices", new JsonArray());
        db.getAsJsonArray("parents").add(parent);
        JsonObject data = new JsonObject();
        data.addProperty("id", id(parent));
        data.addProperty("email", email);
        return ok(data);
    }

    private JsonObject forgotPassword(String email) {
        if (email == null || email.trim().isEmpty()) throw new Fail("Enter your email address.");
        JsonObject parent = parentByEmail(email.trim());
        if (parent == null) throw new Fail("No account found for " + email.trim() + ".");
        // What was "sent" is kept, so tests can see the request reached the server.
        if (!db.has("password_reset_emails")) db.add("password_reset_emails", new JsonArray());
        db.getAsJsonArray("password_reset_emails").add(str(parent, "email"));
        JsonObject data = new JsonObject();
        data.addProperty("message", "Password reset instructions were sent to " + str(parent, "email") + ".");
        return ok(data);
    }

    private JsonObject resetPassword(JsonObject parent, JsonObject body) {
        String oldPassword = str(body, "old_password"), newPassword = str(body, "new_password");
        if (!str(parent, "password").equals(oldPassword)) throw new Fail("The old password is incorrect.");
        if (newPassword.trim().length() < 6) throw new Fail("The new password must have at least 6 characters.");
        parent.addProperty("password", newPassword);
        parent.addProperty("first_sign_in", false);
        JsonObject data = new JsonObject();
        data.addProperty("message", "Password changed.");
        return ok(data);
    }

    /** ParentDetails: the parent (no password) with their students, and the school's grades. */
    private JsonObject profile(JsonObject parent) {
        JsonObject data = new JsonObject();
        data.addProperty("id", id(parent));
        data.addProperty("first_name", str(parent, "first_name"));
        data.addProperty("last_name", str(parent, "last_name"));
        data.addProperty("email", str(parent, "email"));
        data.add("first_sign_in", parent.get("first_sign_in"));
        data.add("school", db.get("school").deepCopy());
        JsonArray students = new JsonArray();
        for (JsonElement sid : parent.getAsJsonArray("student_ids")) {
            JsonObject s = find(db.getAsJsonArray("students"), sid.getAsInt()).deepCopy();
            JsonObject grade = grade(s.get("grade_id").getAsInt());
            s.addProperty("grade_name", str(grade, "grade_name"));
            JsonObject div = find(grade.getAsJsonArray("divisions"), s.get("division_id").getAsInt());
            s.addProperty("division_name", div == null ? "" : str(div, "div_name"));
            students.add(s);
        }
        data.add("students", students);
        data.add("grades", db.get("grades").deepCopy());
        return data;
    }

    // ---------------------------------------------------------------- e-circulars

    private JsonObject circularsPost(JsonObject parent, JsonObject body) {
        student(parent, body.get("student_id"));
        JsonObject filter = body.has("filter") && body.get("filter").isJsonObject() ? body.getAsJsonObject("filter") : new JsonObject();
        return circulars(parent, page(body.get("page")), filter);
    }

    /** One page of the school's circulars, newest first, narrowed by the filter when it has values. */
    private JsonObject circulars(JsonObject parent, int page, JsonObject filter) {
        Set<Integer> tags = filter == null ? new HashSet<Integer>() : ids(filter.get("tags"));
        Set<Integer> grades = filter == null ? new HashSet<Integer>() : gradeIds(filter.get("grades"));
        LocalDate from = filter == null ? null : date(filter.get("from_date"));
        LocalDate to = filter == null ? null : date(filter.get("to_date"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("ecirculars")) {
            JsonObject c = e.getAsJsonObject();
            LocalDate day = LocalDate.parse(str(c, "created_on").substring(0, 10));
            if (!tags.isEmpty() && !tags.contains(c.get("tag_id").getAsInt())) continue;
            if (from != null && day.isBefore(from)) continue;
            if (to != null && day.isAfter(to)) continue;
            if (!grades.isEmpty()) {
                boolean any = false;
                for (JsonElement r : c.getAsJsonArray("recipients")) {
                    any |= grades.contains(r.getAsJsonObject().get("grade_id").getAsInt());
                }
                if (!any) continue;
            }
            list.add(c);
        }
        sortNewestFirst(list, "created_on");
        JsonArray items = new JsonArray();
        for (JsonObject c : slice(list, page)) items.add(renderCircular(c, parent));
        return ok(pageData("circulars", items, page, list.size()));
    }

    private JsonObject circular(JsonObject parent, int circularId, JsonObject body) {
        student(parent, body.get("student_id"));
        JsonObject data = new JsonObject();
        data.add("circulars", renderCircular(circularById(circularId), parent));
        return ok(data);
    }

    private JsonObject readCircular(JsonObject parent, int circularId) {
        JsonObject c = circularById(circularId);
        JsonArray readBy = c.getAsJsonArray("read_by");
        if (!readBy.contains(new JsonPrimitive(id(parent)))) readBy.add(id(parent));
        JsonObject data = new JsonObject();
        data.addProperty("id", circularId);
        data.addProperty("is_read", "true");
        return ok(data);
    }

    private JsonObject tags(JsonObject parent) {
        JsonObject data = new JsonObject();
        data.add("tags", db.get("tags").deepCopy());
        return ok(data);
    }

    /**
     * Body: {title, body, tag_id, grades: [{grade_id, divisions: [division ids]}] (or an object
     * {"grade_id": [division ids]}; no divisions means the whole grade), attachments:
     * [{original_filename, s3_url}]}, optionally wrapped in "ecircular". Answers data.circulars.
     */
    private JsonObject createCircular(JsonObject parent, JsonObject body) {
        JsonObject in = body.has("ecircular") && body.get("ecircular").isJsonObject() ? body.getAsJsonObject("ecircular") : body;
        String title = str(in, "title").isEmpty() ? str(in, "subject") : str(in, "title");
        if (title.trim().isEmpty()) throw new Fail("The subject is required.");
        JsonElement tagEl = in.has("tag_id") ? in.get("tag_id") : in.get("tag");
        Set<Integer> tagIds = ids(tagEl);
        JsonObject tag = tagIds.size() == 1 ? find(db.getAsJsonArray("tags"), tagIds.iterator().next()) : null;
        if (tag == null) throw new Fail("Choose a tag.");
        JsonArray recipients = recipients(in.get("grades"));
        if (recipients.size() == 0) throw new Fail("Choose at least one recipient.");
        JsonArray attachments = new JsonArray();
        if (in.has("attachments") && in.get("attachments").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("attachments")) {
                JsonObject a = e.getAsJsonObject();
                String name = first(a, "original_filename", "name", "file_name");
                String url = first(a, "s3_url", "url");
                if (name.isEmpty() || url.isEmpty()) throw new Fail("Each attachment needs a name and an S3 URL.");
                JsonObject att = new JsonObject();
                att.addProperty("original_filename", name);
                att.addProperty("s3_url", url);
                attachments.add(att);
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(db.getAsJsonArray("ecirculars")));
        c.addProperty("title", title.trim());
        c.addProperty("body", str(in, "body"));
        c.addProperty("tag_id", id(tag));
        JsonObject createdBy = new JsonObject();
        createdBy.addProperty("id", id(parent));
        createdBy.addProperty("name", (str(parent, "first_name") + " " + str(parent, "last_name")).trim());
        c.add("created_by", createdBy);
        c.addProperty("created_on", new SimpleDateFormat(TIME_FORMAT).format(new Date()));
        JsonArray readBy = new JsonArray();
        readBy.add(id(parent));
        c.add("read_by", readBy);
        c.add("attachments", attachments);
        c.add("recipients", recipients);
        db.getAsJsonArray("ecirculars").add(c);
        JsonObject data = new JsonObject();
        data.add("circulars", renderCircular(c, parent));
        return ok(data);
    }

    /** Stored recipients [{grade_id, division_ids}] from the create request's grades. */
    private JsonArray recipients(JsonElement grades) {
        Map<Integer, JsonElement> chosen = new HashMap<>();
        if (grades != null && grades.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : grades.getAsJsonObject().entrySet()) {
                chosen.put(toInt(new JsonPrimitive(e.getKey()), "grade"), e.getValue());
            }
        } else if (grades != null && grades.isJsonArray()) {
            for (JsonElement e : grades.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    JsonObject g = e.getAsJsonObject();
                    chosen.put(toInt(g.get("grade_id"), "grade_id"), g.has("divisions") ? g.get("divisions") : g.get("division_ids"));
                } else {
                    chosen.put(toInt(e, "grade"), null);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, JsonElement> e : chosen.entrySet()) {
            JsonObject grade = grade(e.getKey());
            if (grade == null) throw new Fail("Unknown grade " + e.getKey() + ".");
            Set<Integer> divs = ids(e.getValue());
            boolean wholeGrade = divs.isEmpty();
            JsonArray divisionIds = new JsonArray();
            for (JsonElement d : grade.getAsJsonArray("divisions")) {
                int divId = id(d.getAsJsonObject());
                if (wholeGrade || divs.remove(divId)) divisionIds.add(divId);
            }
            if (!divs.isEmpty()) throw new Fail("Unknown division " + divs.iterator().next() + " in " + str(grade, "grade_name") + ".");
            JsonObject r = new JsonObject();
            r.addProperty("grade_id", e.getKey());
            r.add("division_ids", divisionIds);
            out.add(r);
        }
        return out;
    }

    /** An Ecircular as the app reads it; is_read is "true"/"false" for this parent. */
    private JsonObject renderCircular(JsonObject c, JsonObject parent) {
        JsonObject out = new JsonObject();
        out.addProperty("id", id(c));
        out.addProperty("title", str(c, "title"));
        out.addProperty("body", str(c, "body"));
        out.add("circular_tag", find(db.getAsJsonArray("tags"), c.get("tag_id").getAsInt()).deepCopy());
        out.add("created_by", c.get("created_by").deepCopy());
        out.addProperty("created_on", str(c, "created_on"));
        out.addProperty("is_read", String.valueOf(c.getAsJsonArray("read_by").contains(new JsonPrimitive(id(parent)))));
        out.add("attachments", c.get("attachments").deepCopy());
        JsonArray recipients = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("recipients")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject grade = grade(r.get("grade_id").getAsInt());
            JsonObject div = new JsonObject();
            div.addProperty("grade_id", id(grade, "grade_id"));
            div.addProperty("grade_name", str(grade, "grade_name"));
            JsonArray divisions = new JsonArray();
            for (JsonElement d : r.getAsJsonArray("division_ids")) {
                divisions.add(find(grade.getAsJsonArray("divisions"), d.getAsInt()).deepCopy());
            }
            div.add("divisions", divisions);
            recipients.add(div);
        }
        out.add("recipients", recipients);
        return out;
    }

    private JsonObject circularById(int circularId) {
        JsonObject c = find(db.getAsJsonArray("ecirculars"), circularId);
        if (c == null) throw new Fail("E-circular " + circularId + " was not found.");
        return c;
    }

    // ---------------------------------------------------------------- activities

    /** The student's grade's activities, newest first, narrowed by category_ids ("3,7") when given. */
    private JsonObject activities(JsonObject parent, JsonObject body) {
        JsonObject student = student(parent, body.get("student_id"));
        Set<Integer> categories = ids(body.get("category_ids"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("grade_id").getAsInt() != student.get("grade_id").getAsInt()) continue;
            if (!categories.isEmpty()) {
                boolean any = false;
                for (JsonElement c : a.getAsJsonArray("category_ids")) any |= categories.contains(c.getAsInt());
                if (!any) continue;
            }
            list.add(a);
        }
        sortNewestFirst(list, "created_at");
        JsonArray items = new JsonArray();
        for (JsonObject a : slice(list, page(body.get("page")))) items.add(renderActivity(a));
        return ok(pageData("activities", items, page(body.get("page")), list.size()));
    }

    private JsonObject activity(JsonObject parent, int activityId, JsonObject body) {
        JsonObject student = student(parent, body.get("student_id"));
        JsonObject a = find(db.getAsJsonArray("activities"), activityId);
        if (a == null || a.get("grade_id").getAsInt() != student.get("grade_id").getAsInt()) {
            throw new Fail("Activity " + activityId + " was not found.");
        }
        JsonObject data = new JsonObject();
        data.add("activities", renderActivity(a));
        return ok(data);
    }

    /** The whole body is ContentCategories: {success, data: [{id, name}]}. */
    private JsonObject categories(JsonObject parent) {
        return ok(db.get("content_categories").deepCopy());
    }

    /** An Activities entry: grade and subject (with master_* twins) around the activity itself. */
    private JsonObject renderActivity(JsonObject a) {
        JsonObject grade = grade(a.get("grade_id").getAsInt());
        JsonObject subject = find(db.getAsJsonArray("subjects"), a.get("subject_id").getAsInt());
        JsonObject out = new JsonObject();
        out.addProperty("grade_id", id(grade, "grade_id"));
        out.addProperty("master_grade_id", id(grade, "grade_id"));
        out.addProperty("subject_id", id(subject));
        out.addProperty("master_subject_id", id(subject, "master_subject_id"));
        out.addProperty("grade_name", str(grade, "grade_name"));
        out.addProperty("master_grade_name", str(grade, "grade_name"));
        out.addProperty("subject_name", str(subject, "name"));
        out.addProperty("master_subject_name", str(subject, "name"));
        JsonObject act = new JsonObject();
        act.addProperty("id", id(a));
        act.addProperty("title", str(a, "title"));
        act.addProperty("topic", str(a, "topic"));
        act.addProperty("teaches", str(a, "teaches"));
        JsonArray cats = new JsonArray();
        for (JsonElement c : a.getAsJsonArray("category_ids")) {
            cats.add(find(db.getAsJsonArray("content_categories"), c.getAsInt()).deepCopy());
        }
        act.add("categories", cats);
        act.add("thumbnail", a.get("thumbnail").deepCopy());
        act.addProperty("created_at", str(a, "created_at"));
        out.add("activity", act);
        return out;
    }

    // ---------------------------------------------------------------- follow-ups

    private JsonObject followups(JsonObject parent, int studentId, int page) {
        JsonObject student = student(parent, new JsonPrimitive(studentId));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("followups")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("grade_id").getAsInt() == student.get("grade_id").getAsInt()) list.add(f);
        }
        sortNewestFirst(list, "created_at");
        JsonArray items = new JsonArray();
        for (JsonObject f : slice(list, page)) items.add(renderFollowup(f, parent));
        return ok(pageData("collaborations", items, page, list.size()));
    }

    /** Like (the parent joins likes) or unlike (the parent's entries leave likes); both idempotent. */
    private JsonObject like(JsonObject parent, int followupId, boolean like) {
        JsonObject f = followupFor(parent, followupId);
        JsonArray likes = f.getAsJsonArray("likes");
        boolean liked = isLikedBy(f, parent);
        if (like && !liked) {
            likes.add(person(parent));
        } else if (!like) {
            for (int i = likes.size() - 1; i >= 0; i--) {
                if (id(likes.get(i).getAsJsonObject()) == id(parent)) likes.remove(i);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", followupId);
        data.addProperty("is_liked", String.valueOf(like));
        data.addProperty("likes_count", likes.size());
        return ok(data);
    }

    private JsonObject comment(JsonObject parent, int followupId, JsonObject body) {
        JsonObject f = followupFor(parent, followupId);
        String message = str(body, "message");
        if (message.trim().isEmpty()) throw new Fail("The comment is empty.");
        JsonArray comments = f.getAsJsonArray("comments");
        int nextId = 1;
        for (JsonElement e : db.getAsJsonArray("followups")) {
            nextId = Math.max(nextId, nextId(e.getAsJsonObject().getAsJsonArray("comments")));
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId);
        c.addProperty("message", message);
        c.addProperty("created_at", new SimpleDateFormat(TIME_FORMAT).format(new Date()));
        c.add("commenter", person(parent));
        comments.add(c);
        JsonObject data = new JsonObject();
        data.add("comment", c.deepCopy());
        data.addProperty("comments_count", comments.size());
        return ok(data);
    }

    /** A Collaboration as FollowUpBookmarkingAdapter reads it; is_liked is "true"/"false" for this parent. */
    private JsonObject renderFollowup(JsonObject f, JsonObject parent) {
        JsonObject out = f.deepCopy();
        out.remove("grade_id");
        out.addProperty("is_liked", String.valueOf(isLikedBy(f, parent)));
        return out;
    }

    private JsonObject followupFor(JsonObject parent, int followupId) {
        JsonObject f = find(db.getAsJsonArray("followups"), followupId);
        boolean visible = false;
        for (JsonElement sid : parent.getAsJsonArray("student_ids")) {
            JsonObject s = find(db.getAsJsonArray("students"), sid.getAsInt());
            visible |= f != null && f.get("grade_id").getAsInt() == s.get("grade_id").getAsInt();
        }
        if (!visible) throw new Fail("Follow-up " + followupId + " was not found.");
        return f;
    }

    private static boolean isLikedBy(JsonObject f, JsonObject parent) {
        for (JsonElement l : f.getAsJsonArray("likes")) {
            if (id(l.getAsJsonObject()) == id(parent)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- devices

    /** Register adds body.token to the parent's devices (a set); deregister removes it if there. */
    private JsonObject device(JsonObject parent, JsonObject body, boolean register) {
        String token = first(body, "token", "device_token");
        JsonArray devices = parent.getAsJsonArray("devices");
        JsonPrimitive t = new JsonPrimitive(token);
        if (register) {
            if (token.trim().isEmpty()) throw new Fail("The device token is required.");
            if (!devices.contains(t)) devices.add(t);
        } else {
            devices.remove(t);
        }
        JsonObject data = new JsonObject();
        data.addProperty("registered", register);
        data.addProperty("devices", devices.size());
        return ok(data);
    }

    // ---------------------------------------------------------------- helpers

    /** The signed-in parent of an "Authorization: Token <token>" header. */
    private JsonObject parent(String auth) {
        if (auth == null || !auth.trim().toLowerCase().startsWith("token ")) {
            throw new Fail("Authentication credentials were not provided.");
        }
        JsonElement pid = db.getAsJsonObject("sessions").get(auth.trim().substring(6).trim());
        JsonObject parent = pid == null ? null : find(db.getAsJsonArray("parents"), pid.getAsInt());
        if (parent == null) throw new Fail("Invalid token. Please sign in again.");
        return parent;
    }

    /** The parent's student with that id, or their first student when none is given. */
    private JsonObject student(JsonObject parent, JsonElement studentId) {
        JsonArray mine = parent.getAsJsonArray("student_ids");
        if (studentId == null || studentId.isJsonNull()) {
            if (mine.size() == 0) throw new Fail("No student is linked to this account.");
            return find(db.getAsJsonArray("students"), mine.get(0).getAsInt());
        }
        int sid = toInt(studentId, "student_id");
        if (!mine.contains(new JsonPrimitive(sid))) throw new Fail("Student " + sid + " was not found for this parent.");
        return find(db.getAsJsonArray("students"), sid);
    }

    private JsonObject parentByEmail(String email) {
        for (JsonElement e : db.getAsJsonArray("parents")) {
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject grade(int gradeId) {
        for (JsonElement e : db.getAsJsonArray("grades")) {
            if (e.getAsJsonObject().get("grade_id").getAsInt() == gradeId) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject person(JsonObject parent) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id(parent));
        p.addProperty("first_name", str(parent, "first_name"));
        p.addProperty("last_name", str(parent, "last_name"));
        return p;
    }

    private static JsonObject find(JsonArray array, int id) {
        for (JsonElement e : array) {
            if (id(e.getAsJsonObject()) == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static int nextId(JsonArray array) {
        int max = 0;
        for (JsonElement e : array) max = Math.max(max, id(e.getAsJsonObject()));
        return max + 1;
    }

    private static int id(JsonObject o) {
        return id(o, "id");
    }

    private static int id(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    /** A member as text; "" when missing or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            if (!str(o, k).isEmpty()) return str(o, k);
        }
        return "";
    }

    private static int toInt(JsonElement e, String what) {
        try {
            return Integer.parseInt(e.getAsString().trim());
        } catch (RuntimeException ex) {
            throw new Fail("Invalid " + what + ": " + e);
        }
    }

    /** Ids from a list ([3,7], ["3","7"], [{"id":3}]), a comma string ("3,7") or one number; empty when blank. */
    private static Set<Integer> ids(JsonElement e) {
        Set<Integer> out = new HashSet<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.isJsonObject() ? toInt(x.getAsJsonObject().get("id"), "id") : toInt(x, "id"));
            }
        } else if (e.isJsonObject()) {
            out.add(toInt(e.getAsJsonObject().get("id"), "id"));
        } else {
            for (String part : e.getAsString().split(",")) {
                if (!part.trim().isEmpty()) out.add(toInt(new JsonPrimitive(part), "id"));
            }
        }
        return out;
    }

    /** Grade ids of a filter's grades: an object keyed by grade id, or a list of ids or {grade_id}. */
    private static Set<Integer> gradeIds(JsonElement e) {
        Set<Integer> out = new HashSet<>();
        if (e != null && e.isJsonObject()) {
            for (String key : e.getAsJsonObject().keySet()) out.add(toInt(new JsonPrimitive(key), "grade"));
        } else if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.isJsonObject() ? toInt(x.getAsJsonObject().get("grade_id"), "grade_id") : toInt(x, "grade"));
            }
        }
        return out;
    }

    /** A filter date as FilterEcircularActivity writes it (d/M/yyyy, or a two-digit year); null when blank. */
    private static LocalDate date(JsonElement e) {
        if (e == null || e.isJsonNull() || e.getAsString().trim().isEmpty()) return null;
        String text = e.getAsString().trim();
        for (String pattern : new String[]{"d/M/uuuu", "d/M/uu"}) {
            try {
                return LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern));
            } catch (DateTimeParseException ignored) {
                // try the next pattern
            }
        }
        throw new Fail("Invalid date: " + text + " (expected d/M/yyyy).");
    }

    private static int page(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : page(e.getAsString());
    }

    private static int page(String text) {
        if (text == null || text.trim().isEmpty()) return 0;
        int page = toInt(new JsonPrimitive(text), "page");
        if (page < 0) throw new Fail("Invalid page: " + page);
        return page;
    }

    private static <T> List<T> slice(List<T> list, int page) {
        long from = (long) page * PAGE_SIZE;
        if (from >= list.size()) return new ArrayList<>();
        return list.subList((int) from, (int) Math.min(list.size(), from + PAGE_SIZE));
    }

    /** {key: items, pagination_data: {current_page, total_pages}}; a page past the end is empty. */
    private static JsonObject pageData(String key, JsonArray items, int page, int total) {
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("total_pages", (total + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonObject data = new JsonObject();
        data.add(key, items);
        data.add("pagination_data", pagination);
        return data;
    }

    private static void sortNewestFirst(List<JsonObject> list, final String timeKey) {
        list.sort((a, b) -> {
            int byTime = Long.compare(millis(str(b, timeKey)), millis(str(a, timeKey)));
            return byTime != 0 ? byTime : Integer.compare(id(b), id(a));
        });
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("Bad time in the data: " + time, e);
        }
    }

    private static String capitalize(String word) {
        return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject err = new JsonObject();
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.add("error", err);
        return o;
    }

    /** The request body as a JSON object; {} when empty. */
    private static JsonObject json(String body) {
        if (body.trim().isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Fail("The request body is not a JSON object.");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }
}
