/*
 * Stand-in for the Backendless cloud, which can't be had here: a small local server that the real
 * Backendless SDK (com.backendless:backendless:4.0.3) talks to over HTTP on localhost. It serves
 * the SDK's {url}/{appId}/{apiKey}/binary endpoint, reading and writing AMF with the weborb classes
 * inside the SDK's own jar, and keeps the Users table and the app's tables in memory, loaded at
 * start from stubs/backendless/seed.txt. It answers the calls this app makes and no others.
 *
 * Run on its own: BackendlessServer [port] (0 or none = a free port); it prints its url.
 * In tests: BackendlessServer.start(0), then Backendless.setUrl(server.url()).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weborb.message.Body;
import weborb.message.Header;
import weborb.message.Message;
import weborb.reader.AnonymousObject;
import weborb.reader.ArrayType;
import weborb.reader.CacheableAdaptingTypeWrapper;
import weborb.reader.MessageDataReader;
import weborb.reader.NamedObject;
import weborb.reader.StringType;
import weborb.types.IAdaptingType;
import weborb.util.io.Serializer;
import weborb.v3types.AckMessage;
import weborb.v3types.BodyHolder;
import weborb.v3types.ErrMessage;
import weborb.v3types.V3Message;

public class BackendlessServer {
    public static final String USERS = "Users";
    private static final Pattern NOT_NULL = Pattern.compile("(?i)\\s*(\\w+)\\s+is\\s+not\\s+null\\s*");
    private static final Pattern EQUALS = Pattern.compile("\\s*(\\w+)\\s*=\\s*'((?:[^']|'')*)'\\s*");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer http;
    private final Path seed;
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /** user-token -> objectId of the user who logged in with it. */
    private final Map<String, String> tokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        BackendlessServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backendless stand-in serving " + server.url());
    }

    public static BackendlessServer start(int port) throws IOException {
        return new BackendlessServer(port, Paths.get("stubs", "backendless", "seed.txt"));
    }

    public BackendlessServer(int port, Path seed) throws IOException {
        this.seed = seed;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets every change and session: the tables are loaded again from the seed file. */
    public synchronized void reset() throws IOException {
        tables.clear();
        tokens.clear();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\\s*\\|\\s*");
            Map<String, Object> row = newRow();
            for (int i = 1; i < cells.length; i++) {
                String[] pair = cells[i].split("=", 2);
                row.put(pair[0], seedValue(pair[1]));
            }
            tables.computeIfAbsent(cells[0].trim(), t -> new ArrayList<>()).add(row);
        }
    }

    /** The first row of the table whose column holds the value, live (changes stick), or null. */
    public synchronized Map<String, Object> row(String table, String column, Object value) {
        for (Map<String, Object> row : rows(table)) {
            if (Objects.equals(row.get(column), value)) {
                return row;
            }
        }
        return null;
    }

    /** A copy of the table's rows. */
    public synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] bytes;
        try {
            Message request = new MessageDataReader().readMessage(exchange.getRequestBody());
            Map<String, Object> remoting = map(plain(((Object[]) request.getRequestBodyData())[0]));
            Message response = new Message(3.0f, new Header[0], new Body[] {new Body("null", "null", -1, null)});
            response.setRequestBodyData(new Object[] {reply(remoting)});
            bytes = Serializer.toBytes(response, 1);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/x-amf");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private V3Message reply(Map<String, Object> remoting) {
        String messageId = (String) remoting.get("messageId");
        String source = (String) remoting.get("source");
        Map<String, Object> headers = map(remoting.get("headers"));
        try {
            Object result = call(source.substring(source.lastIndexOf('.') + 1) + "." + remoting.get("operation"),
                    list(remoting.get("body")), (String) headers.get("user-token"));
            return new AckMessage(messageId, null, result, new Hashtable<>());
        } catch (Fault fault) {
            ErrMessage error = new ErrMessage();
            error.correlationId = messageId;
            error.faultCode = fault.code;
            error.faultString = fault.getMessage();
            error.faultDetail = fault.getMessage();
            error.body = new BodyHolder();
            error.headers = new Hashtable<>();
            error.timestamp = System.currentTimeMillis();
            return error;
        }
    }

    private synchronized Object call(String call, List<Object> args, String token) {
        switch (call) {
            case "UserService.register":
                return register(map(args.get(0)));
            case "UserService.login":
                return login((String) args.get(0), (String) args.get(1));
            case "UserService.logout":
                tokens.remove(token);
                return null;
            case "UserService.update":
                return update(USERS, map(args.get(0)));
            case "UserService.restorePassword":
                // Only the user's existence is checked. Backendless would also email the user a
                // password recovery message.
                if (user((String) args.get(0)) == null) {
                    throw new Fault("3020", "Unable to find a user with the specified identity");
                }
                return null;
            case "PersistenceService.find":
                return find((String) args.get(0), map(args.get(1)));
            case "PersistenceService.findById":
                return result((String) args.get(0), byId((String) args.get(0), (String) args.get(1)));
            case "PersistenceService.create":
                return create((String) args.get(0), map(args.get(1)), tokens.get(token));
            case "PersistenceService.update":
                return update((String) args.get(0), map(args.get(1)));
            case "PersistenceService.save":
                Map<String, Object> values = map(args.get(1));
                return values.get("objectId") != null && row((String) args.get(0), "objectId", values.get("objectId")) != null
                        ? update((String) args.get(0), values) : create((String) args.get(0), values, tokens.get(token));
            case "PersistenceService.remove":
                String table = (String) args.get(0);
                table(table).remove(byId(table, (String) map(args.get(1)).get("objectId")));
                return System.currentTimeMillis();
            default:
                throw new Fault("4000", call + " is not served by this stand-in");
        }
    }

    private Object register(Map<String, Object> user) {
        String email = (String) user.get("email");
        if (user(email) != null) {
            throw new Fault("3033", "User already exists.");
        }
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new Fault("3040", "Email address is in the wrong format.");
        }
        Map<String, Object> row = newRow();
        row.putAll(user);
        row.remove("___class");
        row.put("objectId", newId());
        row.put("ownerId", row.get("objectId"));
        row.put("created", new Date());
        table(USERS).add(row);
        return result(USERS, row);
    }

    private Object login(String email, String password) {
        Map<String, Object> user = user(email);
        if (user == null || !Objects.equals(user.get("password"), password)) {
            throw new Fault("3003", "Invalid login or password.");
        }
        String token = newId();
        tokens.put(token, (String) user.get("objectId"));
        Map<String, Object> result = result(USERS, user);
        result.put("user-token", token);
        return result;
    }

    private Map<String, Object> user(String email) {
        for (Map<String, Object> row : table(USERS)) {
            if (email != null && email.equalsIgnoreCase((String) row.get("email"))) {
                return row;
            }
        }
        return null;
    }

    private List<Object> find(String table, Map<String, Object> query) {
        Predicate<Map<String, Object>> where = where((String) query.get("whereClause"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (where.test(row)) {
                found.add(row);
            }
        }
        List<Object> sortBy = query.get("queryOptions") == null ? null
                : list(map(query.get("queryOptions")).get("sortBy"));
        if (sortBy != null && !sortBy.isEmpty()) {
            // Only the first sortBy entry is used. Backendless applies further entries as
            // tie-breakers.
            found.sort(order((String) sortBy.get(0)));
        }
        int offset = number(query.get("offset"), 0), pageSize = number(query.get("pageSize"), 10);
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < found.size() && i < offset + pageSize; i++) {
            page.add(result(table, found.get(i)));
        }
        return page;
    }

    private Object create(String table, Map<String, Object> values, String ownerId) {
        Map<String, Object> row = newRow();
        row.putAll(values);
        row.remove("___class");
        if (row.get("objectId") == null) {
            row.put("objectId", newId());
        }
        row.put("created", new Date());
        row.put("ownerId", ownerId);
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
        return result(table, row);
    }

    /** Merges the non-null properties into the row with the same objectId. */
    private Object update(String table, Map<String, Object> values) {
        Map<String, Object> row = byId(table, (String) values.get("objectId"));
        for (Map.Entry<String, Object> value : values.entrySet()) {
            if (value.getValue() != null && !value.getKey().equals("___class")) {
                row.put(value.getKey(), value.getValue());
            }
        }
        row.put("updated", new Date());
        return result(table, row);
    }

    private Map<String, Object> byId(String table, String objectId) {
        for (Map<String, Object> row : table(table)) {
            if (Objects.equals(row.get("objectId"), objectId)) {
                return row;
            }
        }
        throw new Fault("1000", "Entity with the specified ID cannot be found: " + objectId);
    }

    private List<Map<String, Object>> table(String table) {
        List<Map<String, Object>> rows = tables.get(table);
        if (rows == null) {
            throw new Fault("1009", "Table not found: " + table);
        }
        return rows;
    }

    /** The where clauses the app sends: "column is not null" and "column = 'text'", alone or joined by "and". */
    static Predicate<Map<String, Object>> where(String clause) {
        if (clause == null || clause.trim().isEmpty()) {
            return row -> true;
        }
        // Conditions joined by or, like, comparisons such as < or >, and unquoted numbers all end
        // in fault 1017. Backendless's where syntax accepts them.
        String[] terms = clause.split("(?i)\\s+and\\s+(?=\\w+\\s*(=|is\\s))");
        if (terms.length > 1) {
            Predicate<Map<String, Object>> all = row -> true;
            for (String term : terms) {
                all = all.and(where(term));
            }
            return all;
        }
        Matcher notNull = NOT_NULL.matcher(clause);
        if (notNull.matches()) {
            return row -> row.get(notNull.group(1)) != null;
        }
        Matcher equals = EQUALS.matcher(clause);
        if (equals.matches()) {
            String column = equals.group(1), text = equals.group(2).replace("''", "'");
            return row -> row.get(column) != null && text.equals(row.get(column).toString());
        }
        throw new Fault("1017", "Invalid where clause: " + clause);
    }

    /** "column", "column ASC" or "column DESC"; rows without a value come first in ascending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Comparator<Map<String, Object>> order(String sortBy) {
        String[] parts = sortBy.trim().split("\\s+");
        Comparator<Map<String, Object>> order = Comparator.comparing(row -> (Comparable) comparable(row.get(parts[0])),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        return parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? order.reversed() : order;
    }

    private static Object comparable(Object value) {
        return value instanceof Number ? (Object) ((Number) value).doubleValue() : value;
    }

    /** A reply copy of a row: its table's name as "___class", and no password. */
    private static Map<String, Object> result(String table, Map<String, Object> row) {
        Map<String, Object> result = new HashMap<>(row);
        result.remove("password");
        result.put("___class", table);
        return result;
    }

    /** Rows match property names case-insensitively: the SDK sends "pic" for a field "Pic". */
    private static Map<String, Object> newRow() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    private static String newId() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    private static Object seedValue(String text) {
        if (text.matches("-?\\d+")) {
            return Integer.valueOf(text);
        }
        if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Date.from(LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant());
        }
        return text.equals("true") || text.equals("false") ? (Object) Boolean.valueOf(text) : text;
    }

    private static int number(Object value, int otherwise) {
        return value instanceof Number ? ((Number) value).intValue() : otherwise;
    }

    /** The request's AMF types as plain maps, lists, strings, numbers, dates and nulls. */
    private static Object plain(Object value) {
        if (value instanceof NamedObject) {
            return plain(((NamedObject) value).getTypedObject());
        }
        if (value instanceof CacheableAdaptingTypeWrapper) {
            return plain(((CacheableAdaptingTypeWrapper) value).getType());
        }
        if (value instanceof AnonymousObject) {
            Map<String, Object> map = new HashMap<>();
            for (Object entry : ((AnonymousObject) value).getProperties().entrySet()) {
                Map.Entry<?, ?> property = (Map.Entry<?, ?>) entry;
                map.put((String) property.getKey(), plain(property.getValue()));
            }
            return map;
        }
        if (value instanceof ArrayType) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Object[]) ((ArrayType) value).getArray()) {
                list.add(plain(item));
            }
            return list;
        }
        if (value instanceof StringType) {
            return ((StringType) value).getValue();
        }
        return value instanceof IAdaptingType ? ((IAdaptingType) value).defaultAdapt() : value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value == null ? new HashMap<>() : (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return (List<Object>) value;
    }

    /** A Backendless fault: the client's BackendlessFault.getCode() is the code. */
    static class Fault extends RuntimeException {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
