// Stand-in for the inspection backend that the app talks to, which can't be had here. One process
// on 127.0.0.1, port 443 (https, with a keytool certificate for the app's hosts, made at start and
// written with its trust store to stubs/.tls). It loads the place tree,
// tasks, seed users and form definitions from stubs/server/data.json; users, sessions, codes,
// uploads, applications and results live in it while it runs. SMS codes and stored results are
// written to its log (standard output).
// Run: java -cp <gson jar> stubs/server/Backend.java stubs
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.TypeAdapters;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static final String HTTPS_HOSTS = "www.service-host.example,www.checkfood-api.example,api.service.example,"
            + "www.checkapp.example,www.lunchservice.example,www.meals-portal.example,www.lunch-check.example,"
            + "service.example,www.checkservice.example,upload.example,www.app-server.example,www.service.example";
    private static final String PASSWORD = "changeit";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static JsonObject data;
    private static final Map<String, JsonObject> users = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    /** Per user: applications, and the tasks they opened. */
    private static final Map<String, List<JsonObject>> applications = new HashMap<>();
    private static final Map<String, List<JsonObject>> userTasks = new HashMap<>();
    /** Per user, task and school: the forms, check-in, check-out and closing comment. */
    private static final Map<String, JsonObject> results = new LinkedHashMap<>();
    private static int nextId = 100;

    public static void main(String[] args) throws Exception {
        Path stubs = Path.of(args.length > 0 ? args[0] : "stubs");
        data = GSON.fromJson(Files.readString(stubs.resolve("server/data.json")), JsonObject.class);
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("telephone").getAsString(), u.getAsJsonObject());
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(stubs.resolve(".tls"))));
        https.createContext("/", Backend::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        log("backend up on 127.0.0.1:443");
    }

    /** Makes the server's key and certificate with keytool, and a trust store holding the certificate. */
    private static SSLContext tls(Path dir) throws Exception {
        Files.createDirectories(dir);
        Path key = dir.resolve("server.p12");
        Path cert = dir.resolve("server.cer");
        Path trust = dir.resolve("truststore.p12");
        for (Path p : List.of(key, cert, trust)) {
            Files.deleteIfExists(p);
        }
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HTTPS_HOSTS.split(",")) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=checkfood backend stand-in", "-ext", san.toString(), "-keystore", key.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-exportcert", "-alias", "backend", "-keystore", key.toString(), "-storepass", PASSWORD, "-file", cert.toString());
        keytool("-importcert", "-noprompt", "-alias", "backend", "-file", cert.toString(), "-keystore", trust.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(key.toFile())) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        if (new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + command);
        }
    }

    private static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (Backend.class) {
                if (path.equals("/ysxy_jhapp.html")) {
                    send(exchange, "text/html; charset=utf-8", privacyPage());
                } else if (path.startsWith("/files/") && files.containsKey(path)) {
                    send(exchange, path.endsWith(".png") ? "image/png" : "image/jpeg", files.get(path));
                } else if (!path.equals("/")) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                    JsonObject answer = command(query.getOrDefault("cmd", ""), exchange, body);
                    send(exchange, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Form fields of a query or body; a value that is not valid URL encoding is taken as sent. */
    private static Map<String, String> form(String raw) {
        Map<String, String> fields = new HashMap<>();
        if (raw == null) {
            return fields;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException keepRaw) {
            }
            fields.put(name, value);
        }
        return fields;
    }

    private static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok(String msg, JsonElement payload) {
        JsonObject o = ok(msg);
        o.add("data", payload);
        return o;
    }

    private static JsonObject command(String cmd, HttpExchange exchange, byte[] body) {
        if (cmd.equals("fileUpload")) {
            return upload(exchange, body);
        }
        Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
        String phone = f.getOrDefault("telephone", "");
        switch (cmd) {
            case "appControl":
                JsonObject off = ok("");
                off.addProperty("data", "off");
                return off;
            case "smscode":
                if (!phone.matches("\\d{11}")) {
                    return fail("手机号格式不正确");
                }
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                smsCodes.put(phone, code);
                log("SMS " + phone + " " + code);
                return ok("验证码已发送");
            case "register":
                if (!checkCode(phone, f.get("smscode"))) {
                    return fail("验证码错误");
                }
                if (users.containsKey(phone)) {
                    return fail("该手机号已注册");
                }
                if (f.getOrDefault("password", "").isEmpty()) {
                    return fail("密码不能为空");
                }
                JsonObject user = new JsonObject();
                user.addProperty("telephone", phone);
                user.addProperty("password", f.get("password"));
                user.addProperty("name", phone);
                users.put(phone, user);
                smsCodes.remove(phone);
                return ok("注册成功！！");
            case "resetPassword":
                if (!checkCode(phone, f.get("smscode")) || !users.containsKey(phone)) {
                    return fail("验证码错误");
                }
                if (f.getOrDefault("password", "").isEmpty()) {
                    return fail("密码不能为空");
                }
                users.get(phone).addProperty("password", f.get("password"));
                smsCodes.remove(phone);
                return ok("密码已重置");
            case "login":
                JsonObject known = users.get(phone);
                if (known == null || !known.get("password").getAsString().equals(f.get("password"))) {
                    return fail("手机号或密码错误");
                }
                String ses = UUID.randomUUID().toString().replace("-", "");
                sessions.put(ses, phone);
                JsonObject session = new JsonObject();
                session.addProperty("ses_id", ses);
                return ok("登录成功", session);
            default:
                String owner = sessions.get(f.get("ses_id"));
                if (owner == null) {
                    return fail("登录已失效，请重新登录");
                }
                return userCommand(cmd, owner, f);
        }
    }

    private static boolean checkCode(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    private static JsonObject userCommand(String cmd, String phone, Map<String, String> f) {
        JsonObject user = users.get(phone);
        switch (cmd) {
            case "setClentInfo":
                user.addProperty("client_id", f.get("client_id"));
                user.addProperty("platform", f.get("platform"));
                return ok("推送已绑定");
            case "getUser":
                JsonObject info = new JsonObject();
                info.addProperty("name", user.get("name").getAsString());
                return ok("", info);
            case "userAuth":
                if (f.getOrDefault("name", "").isEmpty() || f.getOrDefault("idcard", "").length() != 18) {
                    return fail("姓名或身份证号有误");
                }
                JsonObject identity = new JsonObject();
                f.forEach((k, v) -> {
                    if (!k.equals("ses_id")) {
                        identity.addProperty(k, v);
                    }
                });
                user.add("identity", identity);
                user.addProperty("name", f.get("name"));
                log("STORED userAuth " + phone + " " + identity);
                return ok("提交成功，等待审核");
            case "getZone":
                return ok("", places(data.getAsJsonArray("zones")));
            case "getCity":
                return ok("", places(children(data.getAsJsonArray("zones"), f.get("zone_id"), "cities")));
            case "getCounty":
                return ok("", places(children(allCities(), f.get("city_id"), "counties")));
            case "getSchool":
                return ok("", page(schools(f), f));
            case "getJiheTask":
                return ok("", page(tasks(phone, f.getOrDefault("status", "999")), f));
            case "getMyJiheApply":
                return ok("", GSON.toJsonTree(applications.getOrDefault(phone, List.of())));
            case "setJiheApply":
                return apply(phone, f.get("school_id"));
            case "getSchoolprofileSetting":
            case "getDinersSetting":
            case "getEvaluationSetting":
            case "getQuestionnaireSetting":
                return ok("", data.getAsJsonObject("forms").get(cmd));
            case "setSchoolprofileResult":
            case "setDinersResult":
            case "setEvaluationResult":
            case "setQuestionnaireResult":
                JsonElement form;
                try {
                    form = TypeAdapters.JSON_ELEMENT.fromJson(f.get("data"));
                } catch (IOException | RuntimeException e) {
                    form = null;
                }
                if (form == null || form.isJsonNull()) {
                    return fail("表单数据格式错误");
                }
                return store(cmd, phone, f, "data", form);
            case "setFromInfo":
                return store(cmd, phone, f, "from", checkIn(f.get("from_time"), f.get("from_address")));
            case "setEndInfo":
                return store(cmd, phone, f, "end", checkIn(f.get("end_time"), f.get("end_address")));
            case "setJiheResultComment":
                JsonObject closing = new JsonObject();
                closing.addProperty("comment", f.getOrDefault("comment", ""));
                closing.addProperty("img1", f.getOrDefault("img1", ""));
                closing.addProperty("img2", f.getOrDefault("img2", ""));
                return store(cmd, phone, f, "closing", closing);
            case "getJiheResults":
                return ok("", closedTasks(phone));
            case "getJiheResult":
                JsonObject result = results.get(key(phone, f.get("task_id"), f.get("school_id")));
                if (result == null || !result.has("setJiheResultComment")) {
                    return fail("没有该学校的督查结果");
                }
                return ok("", result.get("setJiheResultComment"));
            default:
                return fail("未知命令：" + cmd);
        }
    }

    private static JsonObject checkIn(String time, String address) {
        JsonObject o = new JsonObject();
        o.addProperty("time", time);
        o.addProperty("address", address);
        return o;
    }

    private static String key(String phone, String task, String school) {
        return phone + "/" + task + "/" + school;
    }

    /** Keeps one part of a school's inspection, once the school is in one of the user's tasks. */
    private static JsonObject store(String cmd, String phone, Map<String, String> f, String what, JsonElement value) {
        String task = f.get("task_id");
        String school = f.get("school_id");
        boolean assigned = false;
        for (JsonElement t : tasks(phone, "999")) {
            for (JsonElement s : t.getAsJsonObject().getAsJsonArray("schools")) {
                assigned |= t.getAsJsonObject().get("uid").getAsString().equals(task)
                        && s.getAsJsonObject().get("uid").getAsString().equals(school);
            }
        }
        if (!assigned) {
            return fail("该学校不在您的督查任务中");
        }
        JsonObject result = results.computeIfAbsent(key(phone, task, school), k -> new JsonObject());
        result.add(cmd, value);
        log("STORED " + cmd + " " + phone + " task=" + task + " school=" + school + " " + what + "=" + value);
        return ok("保存成功");
    }

    private static JsonArray allCities() {
        JsonArray cities = new JsonArray();
        for (JsonElement zone : data.getAsJsonArray("zones")) {
            cities.addAll(zone.getAsJsonObject().getAsJsonArray("cities"));
        }
        return cities;
    }

    /** The child list (cities, counties) of the entry whose uid is given. */
    private static JsonArray children(JsonArray list, String uid, String childKey) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return e.getAsJsonObject().getAsJsonArray(childKey);
            }
        }
        return new JsonArray();
    }

    /** {uid, name} of each entry. */
    private static JsonArray places(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject place = new JsonObject();
            place.add("uid", e.getAsJsonObject().get("uid"));
            place.add("name", e.getAsJsonObject().get("name"));
            out.add(place);
        }
        return out;
    }

    /** Schools of the zone, narrowed to the city and county when those are given. */
    private static JsonArray schools(Map<String, String> f) {
        JsonArray out = new JsonArray();
        for (JsonElement zone : data.getAsJsonArray("zones")) {
            for (JsonElement city : zone.getAsJsonObject().getAsJsonArray("cities")) {
                for (JsonElement county : city.getAsJsonObject().getAsJsonArray("counties")) {
                    if (matches(zone, f.get("zone_id")) && matches(city, f.get("city_id")) && matches(county, f.get("county_id"))) {
                        out.addAll(places(county.getAsJsonObject().getAsJsonArray("schools")));
                    }
                }
            }
        }
        return out;
    }

    private static boolean matches(JsonElement place, String uid) {
        return uid == null || uid.isEmpty() || place.getAsJsonObject().get("uid").getAsString().equals(uid);
    }

    private static JsonObject school(String uid) {
        for (JsonElement s : schools(Map.of())) {
            if (s.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** The data file's tasks and the ones the user's applications opened, in that status (999: all). */
    private static JsonArray tasks(String phone, String status) {
        JsonArray out = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement t : data.getAsJsonArray("tasks")) {
            JsonObject task = t.getAsJsonObject().deepCopy();
            JsonArray schools = new JsonArray();
            for (JsonElement uid : task.getAsJsonArray("schools")) {
                schools.add(school(uid.getAsString()));
            }
            task.add("schools", schools);
            all.add(task);
        }
        all.addAll(userTasks.getOrDefault(phone, List.of()));
        for (JsonObject task : all) {
            if (status.equals("999") || task.get("status").getAsString().equals(status)) {
                out.add(task);
            }
        }
        return out;
    }

    private static JsonArray page(JsonArray list, Map<String, String> f) {
        int page = Math.max(1, Integer.parseInt(f.getOrDefault("page", "1")));
        int limit = Math.max(1, Integer.parseInt(f.getOrDefault("limit", "100")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static JsonObject apply(String phone, String schoolId) {
        JsonObject school = school(schoolId);
        if (school == null) {
            return fail("没有该学校");
        }
        List<JsonObject> mine = applications.computeIfAbsent(phone, k -> new ArrayList<>());
        for (JsonObject a : mine) {
            if (a.get("school_id").getAsString().equals(schoolId)) {
                return fail("已申请过该学校");
            }
        }
        int uid = nextId++;
        String begin = LocalDate.now().toString();
        String end = LocalDate.now().plusDays(7).toString();
        JsonObject application = new JsonObject();
        application.addProperty("uid", uid);
        application.addProperty("begin_time", begin);
        application.addProperty("end_time", end);
        application.addProperty("name", "申请督查" + school.get("name").getAsString());
        application.addProperty("count", 1);
        application.addProperty("transportation_fee", 0);
        application.add("school_id", school.get("uid"));
        application.add("school_name", school.get("name"));
        application.addProperty("audit", 0);
        mine.add(application);
        JsonObject task = new JsonObject();
        task.addProperty("uid", uid);
        task.add("name", application.get("name"));
        task.addProperty("beginData", begin);
        task.addProperty("endData", end);
        task.addProperty("status", 0);
        JsonArray schools = new JsonArray();
        schools.add(school);
        task.add("schools", schools);
        userTasks.computeIfAbsent(phone, k -> new ArrayList<>()).add(task);
        return ok("申请已提交");
    }

    /** The user's tasks, each with only the schools whose inspection was closed. */
    private static JsonArray closedTasks(String phone) {
        JsonArray out = new JsonArray();
        for (JsonElement t : tasks(phone, "999")) {
            JsonObject task = t.getAsJsonObject();
            JsonArray closed = new JsonArray();
            for (JsonElement s : task.getAsJsonArray("schools")) {
                JsonObject r = results.get(key(phone, task.get("uid").getAsString(), s.getAsJsonObject().get("uid").getAsString()));
                if (r != null && r.has("setJiheResultComment")) {
                    closed.add(s);
                }
            }
            if (closed.size() > 0) {
                task.add("schools", closed);
                out.add(task);
            }
        }
        return out;
    }

    private static JsonObject upload(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return fail("缺少文件");
        }
        byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(new String(delimiter, StandardCharsets.ISO_8859_1));
        int headersEnd = text.indexOf("\r\n\r\n", start);
        int end = text.indexOf("\r\n" + new String(delimiter, StandardCharsets.ISO_8859_1), headersEnd);
        if (start < 0 || headersEnd < 0 || end < 0 || !text.substring(start, headersEnd).contains("name=\"file\"")) {
            return fail("缺少文件");
        }
        String headers = text.substring(start, headersEnd);
        int nameAt = headers.indexOf("filename=\"");
        String name = nameAt < 0 ? "upload.jpg" : headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
        String path = "/files/" + (nextId++) + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        byte[] content = new byte[end - headersEnd - 4];
        System.arraycopy(body, headersEnd + 4, content, 0, content.length);
        files.put(path, content);
        log("STORED fileUpload " + path + " " + content.length + " bytes");
        JsonObject o = ok("上传成功");
        o.addProperty("file", "https://upload.example" + path);
        return o;
    }

    private static byte[] privacyPage() {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>隐私政策</title></head><body>"
                + "<h1>隐私政策</h1><p>本应用仅为学校食堂督查收集您的手机号、身份信息、位置与照片，"
                + "用于督查任务的分配、打卡与结果提交，不会向第三方提供。</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
