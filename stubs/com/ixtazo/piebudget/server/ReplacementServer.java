// Replacement for the app's server (it can't be had here): a small working server on this
// machine's loopback, serving every call ApiClient makes, with its state kept in memory. Promo
// codes and store subscriptions can't be verified here, so they are refused; only a test's own
// call to subscribe() gives a user a subscription. For a subscriber it runs the due recurring
// transactions when a device syncs; a test's own call to moveClock() moves its clock.
// By hand: java -cp <app classes and Gson> com.ixtazo.piebudget.server.ReplacementServer [port]
package com.ixtazo.piebudget.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ReplacementServer implements HttpHandler {
    /** Event types, as the app's Event model numbers them. */
    private static final int ACCOUNT = 1, ENVELOPE = 2, NOTIFICATION_TRANSACTION = 4, PURCHASE_RECORD = 5, TRANSACTION = 6,
            ASSOCIATION = 7, USER = 8;
    private static final String[][] ENTITIES = {
            {"accounts", "account", "1"}, {"envelopes", "envelope", "2"},
            {"transactions", "transaction", "6"}, {"transaction_associations", "transactionAssociation", "7"}};
    /** The calendar field that each recurring type 1, 2 and 3 (days, weeks, months) advances. */
    private static final int[] RECURRING_FIELDS = {0, Calendar.DAY_OF_YEAR, Calendar.WEEK_OF_YEAR, Calendar.MONTH};

    private static class Session {
        final String userId;
        final String deviceSn;

        Session(String userId, String deviceSn) {
            this.userId = userId;
            this.deviceSn = deviceSn;
        }
    }

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Device serial number to its owner and its queue of events not yet fetched. */
    private final Map<String, String> deviceOwners = new HashMap<String, String>();
    private final Map<String, List<JsonObject>> feeds = new HashMap<String, List<JsonObject>>();
    private final Map<String, Map<String, JsonObject>> entities = new HashMap<String, Map<String, JsonObject>>();
    private final Map<String, JsonObject> invites = new HashMap<String, JsonObject>();
    private final List<JsonObject> posts = new ArrayList<JsonObject>();
    private final List<JsonObject> comments = new ArrayList<JsonObject>();
    private long nextId = 1;
    private long clockShift;

    public ReplacementServer(int port) throws IOException {
        for (String[] entity : ENTITIES) {
            entities.put(entity[0], new LinkedHashMap<String, JsonObject>());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving the app's API at " + server.url());
    }

    /** The base URL to give the app as its piebudget.baseUrl setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Gives the user of this email a subscription ending at endDate (UTC "yyyy-MM-dd HH:mm:ss"). */
    public synchronized void subscribe(String email, String endDate) {
        JsonObject user = findByEmail(email);
        JsonObject record = new JsonObject();
        record.addProperty("type", "subscription");
        record.addProperty("name", "subscription_monthly");
        record.addProperty("endDate", endDate);
        user.add("lastPurchaseRecord", record);
        emit(user.get("id").getAsString(), null, 1, PURCHASE_RECORD, user.get("id").getAsString(), "user", user);
    }

    /** Adds a blog post written by the user of this email and returns its id. */
    public synchronized long addPost(String email, String title, String content) {
        JsonObject post = new JsonObject();
        post.addProperty("id", nextId++);
        post.addProperty("title", title);
        post.addProperty("content", content);
        post.addProperty("createdAt", now());
        post.add("user", author(findByEmail(email)));
        posts.add(0, post);
        return post.get("id").getAsLong();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring("/api/".length()),
                    query(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("Authorization"),
                    read(exchange.getRequestBody()));
        } catch (HttpError e) {
            status = e.status;
            body = e.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String route(String method, String path, Map<String, String> query, String token, String body) throws HttpError {
        String[] parts = path.split("/");
        JsonObject json = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        if (path.equals("users/sign_up")) {
            return signUp(json.getAsJsonObject("user"));
        } else if (path.equals("users/sign_in")) {
            return signIn(json);
        } else if (path.equals("devices/gcm_registration")) {
            JsonObject devices = new JsonObject();
            devices.add("devices", list(json.get("device")));
            return gson.toJson(devices);
        } else if (path.equals("posts")) {
            return page("posts", posts, query);
        } else if (parts[0].equals("posts") && parts.length == 3) {
            return page("comments", threadOrder(Long.parseLong(parts[1])), query);
        }
        Session session = sessions.get(token);
        if (session == null) {
            throw new HttpError(401, "Not signed in");
        }
        JsonObject me = users.get(session.userId);
        if (path.equals("users/sign_out")) {
            sessions.remove(token);
            return "";
        } else if (parts[0].equals("users")) {
            return user(method, parts[1], json.getAsJsonObject("user"), session);
        } else if (path.equals("devices/initializer")) {
            return initializer(me);
        } else if (path.equals("devices/sync")) {
            if (subscribed(me)) {
                runDueTemplates(session.userId);
            }
            JsonObject events = new JsonObject();
            events.add("events", gson.toJsonTree(feeds.put(session.deviceSn, new ArrayList<JsonObject>())));
            return gson.toJson(events);
        } else if (parts[0].equals("invites")) {
            return invite(method, parts.length > 1 ? parts[1] : null, json.getAsJsonObject("invite"), me);
        } else if (path.equals("houses/leave")) {
            leaveHouse(me);
            return "";
        } else if (path.equals("promo_codes/redeem")) {
            throw new HttpError(404, "Unknown promo code");
        } else if (path.equals("subscriptions")) {
            throw new HttpError(403, "Store purchases can't be verified here");
        } else if (path.equals("subscriptions/cancel")) {
            if (me.get("lastPurchaseRecord") == null) {
                throw new HttpError(404, "No subscription");
            }
            me.getAsJsonObject("lastPurchaseRecord").addProperty("endDate", now());
            emit(session.userId, null, 2, PURCHASE_RECORD, session.userId, "user", me);
            return "";
        } else if (parts[0].equals("comments")) {
            return comment(method, parts.length > 1 ? Long.parseLong(parts[1]) : 0, json.getAsJsonObject("comment"), me);
        }
        for (String[] entity : ENTITIES) {
            if (parts[0].equals(entity[0])) {
                return entity(method, entity, parts.length > 1 ? parts[1] : null, json.getAsJsonObject(entity[1]), session);
            }
        }
        throw new HttpError(404, "No such call: " + method + " " + path);
    }

    private String signUp(JsonObject user) throws HttpError {
        if (findByEmail(str(user, "email")) != null) {
            throw new HttpError(409, "Email taken");
        }
        String id = UUID.randomUUID().toString();
        user.addProperty("id", id);
        passwords.put(id, str(user, "password"));
        user.remove("password");
        user.addProperty("isSetUp", false);
        users.put(id, user);
        return "";
    }

    private String signIn(JsonObject request) throws HttpError {
        JsonObject given = request.getAsJsonObject("user");
        JsonObject user = findByEmail(str(given, "email"));
        if (str(given, "accessToken") != null || user == null
                || !str(given, "password").equals(passwords.get(str(user, "id")))) {
            throw new HttpError(401, "Wrong email or password");
        }
        String localId = str(given, "id");
        if (users.containsKey(localId) && !localId.equals(str(user, "id"))) {
            throw new HttpError(409, "User id taken");
        } else if (localId != null && !users.containsKey(localId) && !user.get("isSetUp").getAsBoolean()) {
            // A user not set up yet takes the id of the local user it signs in from.
            users.remove(str(user, "id"));
            passwords.put(localId, passwords.remove(str(user, "id")));
            user.addProperty("id", localId);
            users.put(localId, user);
        }
        JsonObject device = request.getAsJsonObject("device");
        String deviceSn = str(device, "deviceSn") + "/" + UUID.randomUUID();
        deviceOwners.put(deviceSn, localId = str(user, "id"));
        feeds.put(deviceSn, new ArrayList<JsonObject>());
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(localId, deviceSn));
        JsonObject invite = request.getAsJsonObject("invite");
        if (invite != null && invites.containsKey(str(invite, "id"))) {
            accept(invites.get(str(invite, "id")), user);
        }
        JsonObject result = copy(user);
        result.addProperty("authToken", token);
        JsonObject list = new JsonObject();
        list.add("users", list(result));
        return gson.toJson(list);
    }

    private String user(String method, String id, JsonObject changes, Session session) throws HttpError {
        JsonObject user = users.get(id);
        if (user == null) {
            throw new HttpError(404, "No such user");
        }
        if (!id.equals(session.userId)) {
            throw new HttpError(403, "Not this user");
        }
        if (method.equals("DELETE")) {
            emit(id, session.deviceSn, 2, USER, id, null, null);
            users.remove(id);
            return "";
        }
        for (String key : new String[]{"email", "firstName", "lastName", "currency"}) {
            if (str(changes, key) != null) {
                user.addProperty(key, str(changes, key));
            }
        }
        if (changes.has("isSetUp") && changes.get("isSetUp").getAsBoolean()) {
            user.addProperty("isSetUp", true);
        }
        // the app sends an empty pair when the password stays
        String newPassword = str(changes, "newPassword");
        if (newPassword != null && !(newPassword.isEmpty() && "".equals(str(changes, "oldPassword")))) {
            if (!str(changes, "oldPassword").equals(passwords.get(id))) {
                throw new HttpError(401, "Wrong password");
            }
            passwords.put(id, newPassword);
        }
        for (String member : members(user)) {
            emit(member, session.deviceSn, 3, USER, id, "user", user);
        }
        return "";
    }

    private String entity(String method, String[] entity, String id, JsonObject value, Session session) throws HttpError {
        Map<String, JsonObject> store = entities.get(entity[0]);
        int action;
        if (method.equals("POST")) {
            id = str(value, "id");
            if (store.containsKey(id)) {
                throw new HttpError(409, "Id exists");
            }
            action = 1;
        } else if (!store.containsKey(id)) {
            throw new HttpError(404, "No such id");
        } else {
            action = method.equals("DELETE") ? 2 : 3;
            value = method.equals("DELETE") ? store.get(id) : value;
        }
        List<String> audience = members(users.get(owner(entity[0], value, session.userId)));
        if (action == 2) {
            store.remove(id);
        } else {
            value.addProperty("id", id);
            store.put(id, value);
        }
        for (String member : audience) {
            emit(member, session.deviceSn, action, Integer.parseInt(entity[2]), id, entity[1], value);
        }
        return "";
    }

    /**
     * Runs the subscriber's recurring templates whose date has passed, once for each date, as the
     * app's SchedulerService does for a free user: a copy with its associations, then the template
     * advanced or deleted. Every device of the user gets the events, and a type 4 that notifies.
     */
    private void runDueTemplates(String userId) {
        Map<String, JsonObject> transactions = entities.get("transactions");
        Map<String, JsonObject> associations = entities.get("transaction_associations");
        for (JsonObject template : new ArrayList<JsonObject>(transactions.values())) {
            String templateId = str(template, "id");
            if (!userId.equals(str(template, "userId"))) {
                continue;
            }
            while (transactions.containsKey(templateId) && str(template, "scheduledDate") != null
                    && str(template, "scheduledDate").compareTo(now()) <= 0) {
                JsonObject made = copy(template);
                made.addProperty("id", UUID.randomUUID().toString());
                made.addProperty("createdAt", str(template, "scheduledDate"));
                for (String key : new String[]{"isPrimary", "recurringPeriod", "recurringType", "scheduledDate"}) {
                    made.remove(key);
                }
                transactions.put(str(made, "id"), made);
                emit(userId, null, 1, TRANSACTION, str(made, "id"), "transaction", made);
                for (JsonObject association : new ArrayList<JsonObject>(associations.values())) {
                    if (templateId.equals(str(association, "transactionId"))) {
                        JsonObject part = copy(association);
                        part.addProperty("id", UUID.randomUUID().toString());
                        part.addProperty("transactionId", str(made, "id"));
                        associations.put(str(part, "id"), part);
                        emit(userId, null, 1, ASSOCIATION, str(part, "id"), "transactionAssociation", part);
                    }
                }
                int recurringType = template.has("recurringType") ? template.get("recurringType").getAsInt() : 0;
                if (recurringType >= 1 && recurringType <= 3) {
                    Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    date.setTime(parseUtc(str(template, "scheduledDate")));
                    date.add(RECURRING_FIELDS[recurringType], template.get("recurringPeriod").getAsInt());
                    template.addProperty("scheduledDate", utc().format(date.getTime()));
                    emit(userId, null, 3, TRANSACTION, templateId, "transaction", template);
                } else {
                    transactions.remove(templateId);
                    emit(userId, null, 2, TRANSACTION, templateId, null, null);
                }
                emit(userId, null, 1, NOTIFICATION_TRANSACTION, str(made, "id"), "transaction", made);
            }
        }
    }

    private String invite(String method, String id, JsonObject invite, JsonObject me) throws HttpError {
        if (method.equals("POST")) {
            invite.addProperty("userId", str(me, "id"));
            invites.put(str(invite, "id"), invite);
            JsonObject list = new JsonObject();
            list.add("invites", list(invite));
            return gson.toJson(list);
        }
        if (!invites.containsKey(id)) {
            throw new HttpError(404, "No such invite");
        }
        accept(invites.get(id), me);
        return "";
    }

    /** An accepted house invite puts the invitee in the inviter's house, which needs a subscription. */
    private void accept(JsonObject invite, JsonObject invitee) throws HttpError {
        JsonObject inviter = users.get(str(invite, "userId"));
        if (!"house".equals(str(invite, "type")) || inviter == null) {
            return;
        }
        if (!subscribed(inviter)) {
            throw new HttpError(403, "A subscription is needed for a house");
        }
        if (str(inviter, "houseId") == null) {
            inviter.addProperty("houseId", UUID.randomUUID().toString());
            emit(str(inviter, "id"), null, 3, USER, str(inviter, "id"), "user", inviter);
        }
        List<String> before = members(inviter);
        invitee.addProperty("houseId", str(inviter, "houseId"));
        emit(str(invitee, "id"), null, 3, USER, str(invitee, "id"), "user", invitee);
        for (String member : before) {
            share(member, str(invitee, "id"));
            share(str(invitee, "id"), member);
        }
    }

    private void leaveHouse(JsonObject me) {
        List<String> before = members(me);
        me.remove("houseId");
        for (String member : before) {
            emit(member, null, 3, USER, str(me, "id"), "user", me);
        }
    }

    /** Sends to every device of userId the user row and the data of another user. */
    private void share(String userId, String otherId) {
        emit(userId, null, 1, USER, otherId, "user", users.get(otherId));
        for (String[] entity : ENTITIES) {
            for (JsonObject value : entities.get(entity[0]).values()) {
                if (otherId.equals(owner(entity[0], value, null))) {
                    emit(userId, null, 1, Integer.parseInt(entity[2]), str(value, "id"), entity[1], value);
                }
            }
        }
    }

    private String initializer(JsonObject me) {
        List<String> members = members(me);
        JsonObject result = new JsonObject();
        JsonArray userList = new JsonArray();
        for (String member : members) {
            userList.add(users.get(member));
        }
        result.add("users", userList);
        for (String[] entity : ENTITIES) {
            JsonArray values = new JsonArray();
            for (JsonObject value : entities.get(entity[0]).values()) {
                String owner = owner(entity[0], value, null);
                if (members.contains(owner) || (owner == null && str(me, "houseId") != null
                        && str(me, "houseId").equals(str(value, "parentId")))) {
                    values.add(value);
                }
            }
            result.add(entity[1].equals("transactionAssociation") ? "transactionAssociations" : entity[0], values);
        }
        return gson.toJson(result);
    }

    private String comment(String method, long id, JsonObject value, JsonObject me) throws HttpError {
        JsonObject comment = null;
        if (method.equals("POST")) {
            if (findPost(value.get("postId").getAsLong()) == null) {
                throw new HttpError(404, "No such post");
            }
            comment = new JsonObject();
            comment.addProperty("id", nextId++);
            comment.addProperty("parentId", value.get("parentId").getAsLong());
            comment.addProperty("postId", value.get("postId").getAsLong());
            comment.addProperty("userId", str(me, "id"));
            comment.addProperty("createdAt", now());
            comment.add("user", author(me));
            comments.add(comment);
        } else {
            for (JsonObject candidate : comments) {
                if (candidate.get("id").getAsLong() == id) {
                    comment = candidate;
                }
            }
            if (comment == null) {
                throw new HttpError(404, "No such comment");
            }
            if (!str(me, "id").equals(str(comment, "userId"))) {
                throw new HttpError(403, "Not the author");
            }
            if (method.equals("DELETE")) {
                for (JsonObject reply : new ArrayList<JsonObject>(comments)) {
                    if (reply == comment || reply.get("parentId").getAsLong() == id) {
                        comments.remove(reply);
                    }
                }
                return "";
            }
        }
        if (str(value, "content") == null || str(value, "content").trim().isEmpty()) {
            throw new HttpError(400, "Empty comment");
        }
        comment.addProperty("content", str(value, "content"));
        JsonObject list = new JsonObject();
        list.add("comments", list(comment));
        return gson.toJson(list);
    }

    /** A post's comments in display order: each top-level comment followed by its replies. */
    private List<JsonObject> threadOrder(long postId) throws HttpError {
        if (findPost(postId) == null) {
            throw new HttpError(404, "No such post");
        }
        List<JsonObject> ordered = new ArrayList<JsonObject>();
        for (JsonObject main : comments) {
            if (main.get("postId").getAsLong() == postId && main.get("parentId").getAsLong() == -1) {
                ordered.add(main);
                for (JsonObject reply : comments) {
                    if (reply.get("parentId").getAsLong() == main.get("id").getAsLong()) {
                        ordered.add(reply);
                    }
                }
            }
        }
        return ordered;
    }

    private String page(String key, List<JsonObject> all, Map<String, String> query) {
        int offset = Integer.parseInt(query.containsKey("offset") ? query.get("offset") : "0");
        int limit = Integer.parseInt(query.containsKey("limit") ? query.get("limit") : "10");
        JsonObject result = new JsonObject();
        result.add(key, gson.toJsonTree(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))));
        return gson.toJson(result);
    }

    /** Queues an event for every device of userId but the one that made the change. */
    private void emit(String userId, String fromDevice, int action, int type, String typeId, String key, JsonObject value) {
        for (Map.Entry<String, String> device : deviceOwners.entrySet()) {
            if (device.getValue().equals(userId) && !device.getKey().equals(fromDevice)) {
                JsonObject event = new JsonObject();
                event.addProperty("id", nextId++);
                event.addProperty("action", action);
                event.addProperty("type", type);
                event.addProperty("typeId", typeId);
                if (key != null) {
                    event.add(key, copy(value));
                }
                feeds.get(device.getKey()).add(event);
            }
        }
    }

    /** The user who owns a stored value; house envelopes have none (null). */
    private String owner(String kind, JsonObject value, String fallback) {
        if (kind.equals("envelopes")) {
            return "user".equals(str(value, "parentType")) ? str(value, "parentId") : fallback;
        } else if (kind.equals("transaction_associations")) {
            JsonObject transaction = entities.get("transactions").get(str(value, "transactionId"));
            return transaction != null ? str(transaction, "userId") : fallback;
        }
        return str(value, "userId");
    }

    /** The user and the other members of their house. */
    private List<String> members(JsonObject user) {
        List<String> members = new ArrayList<String>();
        for (JsonObject other : users.values()) {
            if (other == user || (str(user, "houseId") != null && str(user, "houseId").equals(str(other, "houseId")))) {
                members.add(str(other, "id"));
            }
        }
        return members;
    }

    private boolean subscribed(JsonObject user) {
        JsonObject record = user.getAsJsonObject("lastPurchaseRecord");
        return record != null && str(record, "endDate").compareTo(now()) > 0;
    }

    private JsonObject findByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (email != null && email.equalsIgnoreCase(str(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject findPost(long id) {
        for (JsonObject post : posts) {
            if (post.get("id").getAsLong() == id) {
                return post;
            }
        }
        return null;
    }

    private static JsonObject author(JsonObject user) {
        JsonObject author = new JsonObject();
        for (String key : new String[]{"id", "firstName", "lastName", "imageUrl"}) {
            if (user.has(key)) {
                author.add(key, user.get(key));
            }
        }
        return author;
    }

    private JsonObject copy(JsonObject value) {
        return new JsonParser().parse(gson.toJson(value)).getAsJsonObject();
    }

    private static JsonArray list(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** Moves this server's clock, as a test's own call may, to reach a date without waiting for it. */
    public synchronized void moveClock(long millis) {
        clockShift += millis;
    }

    private String now() {
        return utc().format(new Date(System.currentTimeMillis() + clockShift));
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Date parseUtc(String date) {
        try {
            return utc().parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
