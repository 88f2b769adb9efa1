// Stand-in for the network's account API (https://accounts.example/api/v0/user/...) and its picture host
// (https://au.media.example/usercontent/<id>/avatar.jpg and cover.jpg), which cannot be had here.
// Written from the app's callers (AccountApi, the account screens, ProfileActivity, UserProfile,
// ProfileUploader). It keeps accounts, profiles and pictures under its folder; the mails it would send
// (the confirm, reset and e-mail change links) are written to <dir>/mail/<account>.txt instead.
// As on the network, NickServ holds the same accounts: a confirmed account is registered with NickServ,
// and a reset or changed password is set there too, through Anope's XML-RPC "command" call.
// Every answer is HTTP 200 with {"status":"ok",...} or {"status":"error","error":{"id":...}}, as the app reads.
// Run: java AccountServer.java <dir> <keystore.p12> <password> <address> <Anope's XML-RPC url>
// (listens on <address>:443)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountServer {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final Pattern ACCOUNT = Pattern.compile("[A-Za-z\\[\\]\\\\`_^{|}][A-Za-z0-9\\[\\]\\\\`_^{|}-]{0,31}");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final Pattern DAY_MONTH_YEAR = Pattern.compile("Day: (\\d+), Month: (\\d+), Year: (\\d+)");
    static final SecureRandom RANDOM = new SecureRandom();
    static Path dir;
    static URI anope;

    /** Thrown with the error id the app maps to its message. */
    static class ApiError extends Exception {
        ApiError(String id) {
            super(id);
        }
    }

    public static void main(String[] args) throws Exception {
        dir = Path.of(args[0]);
        anope = URI.create(args[4]);
        Files.createDirectories(dir.resolve("accounts"));
        Files.createDirectories(dir.resolve("mail"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, args[2].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, args[2].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(args[3], 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/api/v0/user/", AccountServer::api);
        server.createContext("/usercontent/", AccountServer::picture);
        server.start();
    }

    static void picture(HttpExchange exchange) throws IOException {
        Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(dir.resolve("usercontent")) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        send(exchange, Files.readAllBytes(file));
    }

    static synchronized void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/v0/user/".length()).replaceAll("/$", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> form = type != null && type.startsWith("multipart/form-data")
                ? multipart(body, type.substring(type.indexOf("boundary=") + 9).trim(), files)
                : urlForm(new String(body, StandardCharsets.UTF_8));
        String answer;
        try {
            answer = "{\"status\":\"ok\"" + handle(path, form, files) + "}";
        } catch (ApiError e) {
            answer = "{\"status\":\"error\",\"error\":{\"id\":" + quote(e.getMessage()) + "}}";
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, answer.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs one endpoint; returns the fields to add to the "ok" answer. */
    static String handle(String path, Map<String, String> form, Map<String, byte[]> files) throws Exception {
        String name = require(form, "account");
        switch (path) {
            case "register":
                return register(name, require(form, "password"), require(form, "email"), require(form, "birth_date"));
            case "info":
                return ",\"info\":" + info(find(name));
            case "password/reset": {
                Properties account = find(name);
                if (!account.getProperty("email").equalsIgnoreCase(require(form, "email"))) {
                    throw new ApiError("password_reset_email_invalid");
                }
                account.setProperty("reset_token", token());
                save(name, account);
                mail(name, "https://accounts.example/password/reset?nick=" + name + "&code=" + account.getProperty("reset_token"));
                return "";
            }
            case "password/confirm": {
                Properties account = find(name);
                if (!require(form, "token").equals(account.getProperty("reset_token"))) {
                    throw new ApiError("password_reset_token_invalid");
                }
                account.setProperty("password", checkPassword(require(form, "password")));
                account.remove("reset_token");
                nickServ(name, "SET PASSWORD " + account.getProperty("password"));
                save(name, account);
                return "";
            }
            case "confirm": {
                Properties account = login(name, form, false);
                if ("true".equals(account.getProperty("confirmed"))) {
                    throw new ApiError("account_already_confirmed");
                }
                if (!require(form, "token").equals(account.getProperty("confirm_token"))) {
                    throw new ApiError("token_invalid");
                }
                account.setProperty("confirmed", "true");
                nickServ(name, "REGISTER " + account.getProperty("password") + " " + account.getProperty("email"));
                save(name, account);
                return "";
            }
        }
        Properties account = login(name, form, true);
        switch (path) {
            case "profile":
                return ",\"profile\":" + profile(account);
            case "update/check":
                return "";
            case "update":
                update(account, form, files);
                break;
            case "profile/avatar":
            case "profile/cover":
                String picture = path.substring("profile/".length());
                if ("yes".equals(form.get("delete"))) {
                    Files.deleteIfExists(dir.resolve("usercontent/" + account.getProperty("id") + "/" + picture + ".jpg"));
                    account.setProperty("has_" + picture, "false");
                }
                break;
            case "password/change":
                account.setProperty("password", checkPassword(require(form, "new_password")));
                nickServ(name, "SET PASSWORD " + account.getProperty("password"));
                break;
            case "email/change": {
                String email = checkEmail(require(form, "email"));
                account.setProperty("new_email", email);
                account.setProperty("email_token", token());
                mail(name, "https://accounts.example/email/confirm?nick=" + name + "&code=" + account.getProperty("email_token"));
                break;
            }
            case "email/confirm":
                if (account.getProperty("new_email") == null) {
                    throw new ApiError("email_not_unconfirmed");
                }
                if (!require(form, "token").equals(account.getProperty("email_token"))) {
                    throw new ApiError("token_invalid");
                }
                account.setProperty("email", (String) account.remove("new_email"));
                account.remove("email_token");
                break;
            default:
                throw new ApiError("missing_parameters");
        }
        save(name, account);
        return "";
    }

    static String register(String name, String password, String email, String birthDate) throws Exception {
        if (!ACCOUNT.matcher(name).matches()) {
            throw new ApiError("register_invalid_account_name");
        }
        if (Files.exists(file(name))) {
            throw new ApiError("account_already_registered");
        }
        LocalDate born;
        try {
            born = LocalDate.parse(birthDate, DATE);
        } catch (Exception e) {
            throw new ApiError("malformed_birth_date");
        }
        int age = Period.between(born, LocalDate.now()).getYears();
        if (age < 18 || age > 120) {
            throw new ApiError("invalid_age");
        }
        Properties account = new Properties();
        account.setProperty("account", name);
        account.setProperty("password", checkPassword(password));
        account.setProperty("email", checkEmail(email));
        account.setProperty("id", String.valueOf(1000 + RANDOM.nextInt(900000)));
        account.setProperty("confirmed", "false");
        account.setProperty("confirm_token", token());
        account.setProperty("has_avatar", "false");
        account.setProperty("has_cover", "false");
        account.setProperty("p.birthdate", born.format(DATE));
        account.setProperty("v.birthdate", "\"NONE\"");
        account.setProperty("p.age", String.valueOf(age));
        account.setProperty("v.age", "false");
        save(name, account);
        mail(name, "https://accounts.example/confirm?nick=" + name + "&code=" + account.getProperty("confirm_token"));
        return "";
    }

    /** The public profile: the visible properties only. */
    static String info(Properties account) {
        StringBuilder s = new StringBuilder("{");
        field(s, "account", quote(account.getProperty("account")));
        field(s, "nick", quote(account.getProperty("account")));
        field(s, "id", quote(account.getProperty("id")));
        field(s, "has_avatar", account.getProperty("has_avatar"));
        field(s, "has_cover", account.getProperty("has_cover"));
        for (String key : new String[]{"display", "bio"}) {
            if (account.getProperty(key) != null) {
                field(s, key, quote(account.getProperty(key)));
            }
        }
        for (String key : new String[]{"gender", "relationship", "country", "age"}) {
            if (account.getProperty("p." + key) != null && "true".equals(account.getProperty("v." + key))) {
                field(s, key, value(key, account.getProperty("p." + key)));
            }
        }
        String birthdate = account.getProperty("p.birthdate");
        String shown = account.getProperty("v.birthdate", "\"NONE\"");
        if (birthdate != null && shown.equals("\"ALL\"")) {
            field(s, "birthdate", quote(birthdate));
        } else if (birthdate != null && shown.equals("\"MONTH_DAY\"")) {
            field(s, "birth_day", String.valueOf(Integer.parseInt(birthdate.substring(0, 2))));
            field(s, "birth_month", String.valueOf(Integer.parseInt(birthdate.substring(3, 5))));
        } else if (birthdate != null && shown.equals("\"YEAR\"")) {
            field(s, "birth_year", birthdate.substring(6));
        }
        return s.append('}').toString();
    }

    /** The owner's whole profile, in the shape UserProfile reads. */
    static String profile(Properties account) {
        StringBuilder s = new StringBuilder("{");
        for (String key : new String[]{"account", "id", "email", "display", "bio"}) {
            if (account.getProperty(key) != null) {
                field(s, key, quote(account.getProperty(key)));
            }
        }
        field(s, "nick", quote(account.getProperty("account")));
        field(s, "has_avatar", account.getProperty("has_avatar"));
        field(s, "has_cover", account.getProperty("has_cover"));
        StringBuilder properties = new StringBuilder("[");
        for (String key : new String[]{"relationship", "country", "gender", "age", "birthdate"}) {
            if (account.getProperty("p." + key) != null) {
                properties.append(properties.length() > 1 ? "," : "").append("{\"name\":").append(quote(key))
                        .append(",\"value\":").append(value(key, account.getProperty("p." + key)))
                        .append(",\"visibility\":").append(account.getProperty("v." + key)).append('}');
            }
        }
        field(s, "properties", properties.append(']').toString());
        field(s, "aliases", "[]");
        field(s, "access", "[]");
        return s.append('}').toString();
    }

    /** Applies the uploaded profile changes and pictures. */
    static void update(Properties account, Map<String, String> form, Map<String, byte[]> files) throws Exception {
        String json = form.get("profile");
        if (json != null) {
            Map<String, Object> changes = Json.object(json);
            for (String key : new String[]{"display", "bio"}) {
                if (changes.containsKey(key)) {
                    account.setProperty(key, String.valueOf(changes.get(key)));
                }
            }
            for (Object item : (List<?>) changes.getOrDefault("properties", new ArrayList<>())) {
                Map<?, ?> property = (Map<?, ?>) item;
                String key = String.valueOf(property.get("name"));
                Object value = property.get("value");
                if (key.equals("birthdate")) {
                    Matcher m = DAY_MONTH_YEAR.matcher(String.valueOf(value));
                    if (!m.matches()) {
                        throw new ApiError("malformed_birth_date");
                    }
                    value = LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)),
                            Integer.parseInt(m.group(1))).format(DATE);
                }
                account.setProperty("p." + key, String.valueOf(value));
                Object visibility = property.get("visibility");
                account.setProperty("v." + key, visibility instanceof String ? quote((String) visibility) : String.valueOf(visibility));
            }
        }
        for (String picture : new String[]{"avatar", "cover"}) {
            if (files.containsKey(picture)) {
                Path target = dir.resolve("usercontent/" + account.getProperty("id") + "/" + picture + ".jpg");
                Files.createDirectories(target.getParent());
                Files.write(target, files.get(picture));
                account.setProperty("has_" + picture, "true");
            }
        }
    }

    static String value(String key, String value) {
        return key.equals("relationship") || key.equals("age") ? value : quote(value);
    }

    static Properties login(String name, Map<String, String> form, boolean confirmed) throws Exception {
        Properties account = find(name);
        if (!account.getProperty("password").equals(require(form, "password"))) {
            throw new ApiError("failed_login");
        }
        if (confirmed && !"true".equals(account.getProperty("confirmed"))) {
            throw new ApiError("user_unconfirmed");
        }
        return account;
    }

    static String checkPassword(String password) throws ApiError {
        password = password.trim();
        if (password.length() < 5) {
            throw new ApiError("password_too_short");
        }
        if (password.length() > 35) {
            throw new ApiError("password_too_long");
        }
        if (password.chars().anyMatch(c -> c <= ' ')) {
            throw new ApiError("password_invalid_chars");
        }
        return password;
    }

    static String checkEmail(String email) throws Exception {
        email = email.trim().toLowerCase();
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError("email_address_invalid");
        }
        try (var stream = Files.list(dir.resolve("accounts"))) {
            for (Path other : (Iterable<Path>) stream::iterator) {
                if (email.equals(load(other).getProperty("email"))) {
                    throw new ApiError("email_already_in_use");
                }
            }
        }
        return email;
    }

    static String require(Map<String, String> form, String key) throws ApiError {
        String value = form.get(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError("missing_parameters");
        }
        return value;
    }

    static Path file(String name) {
        return dir.resolve("accounts/" + name.toLowerCase() + ".properties");
    }

    static Properties find(String name) throws Exception {
        if (!ACCOUNT.matcher(name).matches() || !Files.exists(file(name))) {
            throw new ApiError("user_not_found");
        }
        return load(file(name));
    }

    static Properties load(Path path) throws IOException {
        Properties account = new Properties();
        try (var in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            account.load(in);
        }
        return account;
    }

    /** Writes beside the accounts folder, then moves the file into place whole, so no reader sees it half-written. */
    static void save(String name, Properties account) throws IOException {
        Path written = dir.resolve(name.toLowerCase() + ".properties.new");
        try (var out = Files.newBufferedWriter(written, StandardCharsets.UTF_8)) {
            account.store(out, null);
        }
        Files.move(written, file(name), java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    /** Runs a NickServ command as the nick, online or not, through Anope's XML-RPC "command" call. */
    static void nickServ(String nick, String command) throws Exception {
        StringBuilder call = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>command</methodName><params>");
        for (String param : new String[]{"NickServ", nick, command}) {
            call.append("<param><value><string>").append(param.replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;")).append("</string></value></param>");
        }
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(anope)
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(call + "</params></methodCall>"))
                .build(), HttpResponse.BodyHandlers.ofString());
        if (answer.statusCode() != 200 || !answer.body().contains("<string>Success</string>")) {
            throw new IOException("NickServ did not take " + command.split(" ")[0] + ": " + answer.body());
        }
    }

    static void mail(String name, String link) throws IOException {
        Files.writeString(dir.resolve("mail/" + name.toLowerCase() + ".txt"), link + "\n");
    }

    static String token() {
        return Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
    }

    static void field(StringBuilder s, String key, String json) {
        s.append(s.length() > 1 ? "," : "").append(quote(key)).append(':').append(json);
    }

    static String quote(String text) {
        StringBuilder s = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                s.append('\\').append(c);
            } else if (c < ' ') {
                s.append(String.format("\\u%04x", (int) c));
            } else {
                s.append(c);
            }
        }
        return s.append('"').toString();
    }

    static Map<String, String> urlForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Splits a multipart body: text parts into the form, file parts into files. */
    static Map<String, String> multipart(byte[] body, String boundary, Map<String, byte[]> files) {
        Map<String, String> form = new HashMap<>();
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, marker, 0);
        while (at >= 0) {
            int headersStart = at + marker.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, marker, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
            if (name.find()) {
                if (headers.contains("filename=") && !name.group(1).equals("profile")) {
                    files.put(name.group(1), content.toByteArray());
                } else {
                    form.put(name.group(1), new String(content.toByteArray(), StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
        return form;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Reads the JSON of the profile changes: objects, arrays, strings, numbers, booleans and null. */
    static class Json {
        final String text;
        int at;

        Json(String text) {
            this.text = text;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) throws ApiError {
            try {
                return (Map<String, Object>) new Json(text).read();
            } catch (RuntimeException e) {
                throw new ApiError("missing_parameters");
            }
        }

        Object read() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                while (skip() != '}') {
                    String key = (String) read();
                    skip();
                    at++;
                    map.put(key, read());
                    if (skip() == ',') {
                        at++;
                    }
                }
                at++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                while (skip() != ']') {
                    list.add(read());
                    if (skip() == ',') {
                        at++;
                    }
                }
                at++;
                return list;
            }
            if (c == '"') {
                StringBuilder s = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char ch = text.charAt(at);
                    if (ch == '\\') {
                        ch = text.charAt(++at);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 't') {
                            ch = '\t';
                        }
                    }
                    s.append(ch);
                }
                at++;
                return s.toString();
            }
            int start = at;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            return word.equals("null") ? null : (Object) Long.valueOf(word);
        }

        char skip() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return text.charAt(at);
        }
    }
}
