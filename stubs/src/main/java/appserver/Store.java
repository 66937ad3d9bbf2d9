// Stand-in for the app's backend HTTP API (which can't be had): the data, held in memory, and
// the work of every endpoint the app calls. Seed data comes from /appserver/seed.json.
//
// Reply envelope (model Response / ArrayResponse / ApiResponse): {Stat, Msg, OpCode, Data, Time}.
//  - Stat 1 = success; Stat 0 = failure, the screens show Msg.
//  - Missing or stale token on an endpoint that needs authority: Stat -1, OpCode -401. The app's
//    UploadCallback/JsonCallback treat Stat*OpCode == 401 as "offline" (login again).
//  - Login: unknown phone -> Stat 0, OpCode 1; wrong password -> Stat 0, OpCode 2 (the login
//    service tells "unregistered" from "wrong password" this way).
//  - Users/ChangePassword with a wrong old password -> Stat 0, OpCode 401 (ChangePwdActivity).
//  - Order/DelMyOrder: Stat 1 + OpCode 1 = all deleted; OpCode 2 + Data "5,8" = ids not deleted.
//  - Message/Delete:   Stat 1 + OpCode 1 = all deleted; OpCode 0 + Data "5,8" = ids not deleted.
// Internal fields of records start with "_" and are never sent.
//
// Order life cycle (the suppliers and drivers are outside, so the stand-in plays them):
//  - Order/Create: the supplier approves at once (an OrderApprovals record). Concrete and mortar
//    orders (OrderType 1, 2) get two deliveries at once, from the seed vehicles in turn: one
//    already signed and one on the road, and the order is "执行中" (40). Pump orders (3) get no
//    deliveries and are "下单成功" (30). The user gets a message for the order and one for the
//    delivery that set out.
//  - advanceDelivery (in-process test hook) moves a delivery on: arrived, unloading, unloaded,
//    signed; each step messages the user. When every delivery of an order is signed the order
//    becomes "未评价" (60); Order/Appraise makes it "已评价" (70).
//  - Order/Cancel: own order in state <= 40 -> "已取消" (100), with a message.
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Store {
    interface Handler { Object handle(Req r); }
    static final class Route {
        final boolean auth; final Handler handler;
        Route(boolean auth, Handler handler) { this.auth = auth; this.handler = handler; }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] BILL_STATE_NAMES = {"配送中", "已到达", "卸料中", "已卸料", "已签收"};

    final Map<String, Route> routes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final JsonObject seed;
    JsonObject version;
    boolean verbose;

    private final Map<Integer, JsonObject> users = new LinkedHashMap<>(), companies = new LinkedHashMap<>(),
            products = new LinkedHashMap<>(), articles = new LinkedHashMap<>(), vehicles = new LinkedHashMap<>(),
            projects = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), deliveries = new LinkedHashMap<>(),
            messages = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, purpose, expiry millis}
    private final Map<Integer, List<Integer>> follows = new HashMap<>();
    private final List<JsonObject> advices = new ArrayList<>();
    private final Map<String, Integer> seqs = new HashMap<>();
    private final Random random = new SecureRandom();

    Store() {
        try (InputStreamReader in = new InputStreamReader(
                Store.class.getResourceAsStream("/appserver/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /appserver/seed.json from the class path", e);
        }
        version = seed.getAsJsonObject("version").deepCopy();
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            companies.put(i(c, "Id"), c);
            for (JsonElement p : c.getAsJsonArray("Products")) {
                JsonObject prod = p.getAsJsonObject();
                prod.addProperty("CompanyId", i(c, "Id"));
                prod.addProperty("RankId", i(prod, "Id"));
                products.put(i(prod, "Id"), prod);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("articles")) articles.put(i(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("vehicles")) vehicles.put(i(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
        registerRoutes();
        loadDemoUsers();
    }

    // ---------------------------------------------------------------- routes
    private void on(String path, boolean auth, Handler h) { routes.put(path.toLowerCase(), new Route(auth, h)); }

    Route route(String path) { return routes.get(path.toLowerCase()); }

    private void registerRoutes() {
        // Authority flags as in ApiEndpoints (WebLink isNeedAuthority).
        on("NonAuth/SendVerifyCode", false, this::sendVerifyCode);
        on("NonAuth/ForgotPasswordSend", false, this::sendForgotCode);
        on("NonAuth/VerifyCode", false, this::verifyCode);
        on("NonAuth/Create", false, this::createUser);
        on("NonAuth/ForgotPassword", false, this::forgotPassword);
        on("NonAuth/Login", false, this::login);
        on("Users/ChangePassword", true, this::changePassword);
        on("Users/Edit", true, this::editUser);
        on("Users/ChangeAvatar", true, this::changeAvatar);
        on("Users/Advice", true, this::advice);
        on("Users/Follow", true, this::follow);
        on("Users/Unfollow", true, this::unfollow);
        on("Users/MyFollows", true, this::myFollows);
        on("NonAuth/CompanyList", false, this::companyList);
        on("NonAuth/CompanyDetail", false, this::companyDetail);
        on("Company/Detail", true, this::companyDetail);
        on("NonAuth/CompanyIntroductionsEx", false, this::companyIntroductions);
        on("CompanyProduct/GetCompanyProducts", false, this::companyProducts);
        on("CompanyProduct/GetCompanyProductPropertysByClass", false, this::productProperties);
        on("ProductionLine/GetProductionLinesByCompanyId", true, this::productionLines);
        on("Order/GetUsedProductionTimes", true, this::usedProductionTimes);
        on("Dictionary/GetDictionarys", false, this::dictionaries);
        on("Project/GetMyProjects", true, r -> projectList(r, null));
        on("Project/GetProjectsForOrder", true, r -> projectList(r, r.num("CompanyId", 0)));
        on("Project/Detail", true, this::projectDetail);
        on("Project/Create", true, this::createProject);
        on("Project/Edit", true, this::editProject);
        on("Project/Delete", true, this::deleteProject);
        on("Project/ProjectOrderSumList", true, this::projectOrderSumList);
        on("Project/ProjectOrderSum", true, this::projectOrderSum);
        on("Order/Create", true, this::createOrder);
        on("Order/GetMyOrders", true, this::myOrders);
        on("Order/GetMyOrderById", true, this::orderById);
        on("Order/Cancel", true, this::cancelOrder);
        on("Order/DelMyOrder", true, this::deleteOrders);
        on("Order/Appraise", true, this::appraise);
        on("Distribution/GetOrderDistributions", true, this::orderDeliveries);
        on("Distribution/Detail", true, this::deliveryDetail);
        on("Distribution/DriverSum", true, this::driverSum);
        on("Distribution/State", true, this::deliveryState);
        on("Message/Get", true, this::messageList);
        on("Message/Detail", true, this::messageDetail);
        on("Message/SetRead", true, this::setRead);
        on("Message/SetAllRead", true, this::setAllRead);
        on("Message/Delete", true, this::deleteMessages);
        on("Message/UnReadCount", true, this::unreadCount);
        on("Advertisement/HomePage", false, r -> ok(seed.getAsJsonArray("adGroups")));
        on("Raiders/RaidersList", false, this::articleList);
        on("Raiders/RaidersDetail", false, this::articleDetail);
        on("Vehicle/GetVehicleByUser", true, this::myVehicle);
        on("Gps/Upload", true, this::uploadGps);
    }

    JsonObject userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    // ---------------------------------------------------------------- replies
    static JsonObject reply(int stat, String msg, int opCode, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("Stat", stat);
        o.addProperty("Msg", msg);
        o.addProperty("OpCode", opCode);
        o.add("Data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        o.addProperty("Time", System.currentTimeMillis());
        return o;
    }
    static JsonObject ok(Object data) { return reply(1, "操作成功", 0, data); }
    static JsonObject ok(String msg, Object data) { return reply(1, msg, 0, data); }
    static JsonObject fail(String msg) { return reply(0, msg, 0, null); }
    static JsonObject fail(String msg, int opCode) { return reply(0, msg, opCode, null); }
    static JsonObject offline() { return reply(-1, "登录已失效，请重新登录!", -401, null); }

    // ---------------------------------------------------------------- account
    private static boolean isPhone(String s) { return s.matches("1\\d{10}"); }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) if (s(u, "Phone").equals(phone)) return u;
        return null;
    }

    private void issueCode(String phone, String purpose) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, new String[]{code, purpose, String.valueOf(System.currentTimeMillis() + 10 * 60_000)});
        lastCodes.put(phone, code);
        System.out.println("[appserver] SMS to " + phone + ": verification code " + code + " (" + purpose + ")");
    }

    private boolean codeMatches(String phone, String code, String purpose) {
        String[] c = codes.get(phone);
        return c != null && c[0].equals(code) && (purpose == null || c[1].equals(purpose))
                && System.currentTimeMillis() < Long.parseLong(c[2]);
    }

    private static String passwordProblem(String pwd) {
        return pwd.length() < 6 || pwd.length() > 20 ? "密码长度应为6到20位" : null;
    }

    private Object sendVerifyCode(Req r) {
        String phone = r.str("Account");
        if (!isPhone(phone)) return fail("手机号码格式不正确");
        if (userByPhone(phone) != null) return fail("该手机号已注册，请直接登录");
        issueCode(phone, "register");
        return ok("验证码已发送", null);
    }

    private Object sendForgotCode(Req r) {
        String phone = r.str("Account");
        if (!isPhone(phone)) return fail("手机号码格式不正确");
        if (userByPhone(phone) == null) return fail("该手机号未注册", 1);
        issueCode(phone, "forgot");
        return ok("验证码已发送", null);
    }

    private Object verifyCode(Req r) {
        return codeMatches(r.str("Account"), r.str("Code"), null) ? ok("验证码正确", null) : fail("验证码错误或已过期");
    }

    private Object createUser(Req r) {
        String phone = r.str("Account"), pwd = r.str("Password");
        if (!isPhone(phone)) return fail("手机号码格式不正确");
        if (userByPhone(phone) != null) return fail("该手机号已注册，请直接登录");
        if (!codeMatches(phone, r.str("Code"), "register")) return fail("验证码错误或已过期");
        if (passwordProblem(pwd) != null) return fail(passwordProblem(pwd));
        codes.remove(phone);
        JsonObject u = addUser(phone, pwd, r.has("Name") ? r.str("Name") : phone);
        return ok("注册成功", userView(u, null));
    }

    private JsonObject addUser(String phone, String pwd, String name) {
        JsonObject u = new JsonObject();
        int id = next("user");
        u.addProperty("Id", id);
        u.addProperty("Phone", phone);
        u.addProperty("Name", name);
        u.addProperty("AvatarUrl", "");
        u.addProperty("_password", pwd);
        u.addProperty("CreationTime", now());
        users.put(id, u);
        addMessage(id, "sys", "系统消息", 0, "欢迎使用", "欢迎注册！您可以在首页查找供应商、在线下单，并随时查看订单和配送进度。");
        return u;
    }

    private Object forgotPassword(Req r) {
        String phone = r.str("Account"), pwd = r.str("NewPassword");
        JsonObject u = userByPhone(phone);
        if (u == null) return fail("该手机号未注册", 1);
        if (!codeMatches(phone, r.str("Code"), "forgot")) return fail("验证码错误或已过期");
        if (passwordProblem(pwd) != null) return fail(passwordProblem(pwd));
        codes.remove(phone);
        u.addProperty("_password", pwd);
        tokens.values().removeIf(id -> id == i(u, "Id")); // old sessions become stale
        return ok("密码已重置", null);
    }

    private Object login(Req r) {
        JsonObject u = userByPhone(r.str("Account"));
        if (u == null) return fail("该手机号未注册", 1);
        if (!s(u, "_password").equals(r.str("Password"))) return fail("密码错误", 2);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, i(u, "Id"));
        return ok("登录成功", userView(u, token));
    }

    private static JsonObject userView(JsonObject u, String token) {
        JsonObject v = new JsonObject();
        v.addProperty("Id", String.valueOf(i(u, "Id")));
        v.addProperty("Name", s(u, "Name"));
        v.addProperty("AvatarUrl", s(u, "AvatarUrl"));
        v.addProperty("Phone", s(u, "Phone"));
        if (token != null) v.addProperty("Token", token);
        return v;
    }

    private Object changePassword(Req r) {
        if (!s(r.user, "_password").equals(r.str("OldPassword"))) return fail("原密码错误", 401);
        String pwd = r.str("NewPassword");
        if (passwordProblem(pwd) != null) return fail(passwordProblem(pwd));
        r.user.addProperty("_password", pwd);
        int uid = i(r.user, "Id");
        tokens.entrySet().removeIf(t -> t.getValue() == uid && !t.getKey().equals(r.token)); // other sessions stale
        return ok("密码修改成功", null);
    }

    private Object editUser(Req r) {
        String name = r.str("Name");
        if (name.isEmpty()) return fail("姓名不能为空");
        if (name.length() > 20) return fail("姓名不能超过20个字");
        r.user.addProperty("Name", name);
        return ok("保存成功", userView(r.user, null));
    }

    /** The app reads the new avatar URL from the raw body, from "http://" up to the next "\n". */
    private Object changeAvatar(Req r) {
        Req.Upload img = r.files.get("AvatarImage");
        if (img == null || img.bytes.length == 0) return fail("请选择头像图片");
        String ext = img.fileName.contains(".") ? img.fileName.substring(img.fileName.lastIndexOf('.') + 1).toLowerCase() : "png";
        String key = "avatar-" + i(r.user, "Id") + "-" + next("avatar") + "." + ext.replaceAll("[^a-z0-9]", "");
        uploads.put(key, img.bytes);
        r.user.addProperty("AvatarUrl", "{api}img/" + key);
        if (r.has("Name")) r.user.addProperty("Name", r.str("Name"));
        String json = GSON.toJson(ok("头像已更新", null));
        // Data holds the URL followed by a raw line break (valid for the app's gson, which reads it).
        // It must be the first "http://" in the body.
        return json.substring(0, json.length() - 1) + ",\"Data\":\"{api}img/" + key + "\n\"}";
    }

    private Object advice(Req r) {
        String content = r.str("Content");
        if (content.isEmpty()) return fail("反馈内容不能为空");
        JsonObject a = new JsonObject();
        a.addProperty("UserId", i(r.user, "Id"));
        a.addProperty("Content", content);
        a.addProperty("CreationTime", now());
        advices.add(a);
        System.out.println("[appserver] advice from user " + i(r.user, "Id") + ": " + content);
        return ok("感谢您的反馈", new JsonArray());
    }

    // ---------------------------------------------------------------- companies
    private Object follow(Req r) {
        int cid = r.num("CompanyId", 0);
        if (!companies.containsKey(cid)) return fail("公司不存在");
        List<Integer> list = follows.computeIfAbsent(i(r.user, "Id"), k -> new ArrayList<>());
        if (list.contains(cid)) return ok("已关注", null);
        list.add(0, cid);
        return ok("关注成功", null);
    }

    private Object unfollow(Req r) {
        List<Integer> list = follows.computeIfAbsent(i(r.user, "Id"), k -> new ArrayList<>());
        list.remove(Integer.valueOf(r.num("CompanyId", 0)));
        return ok("已取消关注", null);
    }

    private Object myFollows(Req r) {
        double lat = r.dbl("Latitude", 0), lng = r.dbl("Longitude", 0);
        List<JsonObject> list = follows.getOrDefault(i(r.user, "Id"), List.of()).stream()
                .map(companies::get).map(c -> supplierView(c, lat, lng)).collect(Collectors.toList());
        return ok(page(list, r));
    }

    private Object companyList(Req r) {
        String name = r.str("Name");
        double lat = r.dbl("Latitude", 0), lng = r.dbl("Longitude", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : companies.values()) {
            if (!name.isEmpty() && !(s(c, "Name") + s(c, "EnterpriseName") + s(c, "Address")).contains(name)) continue;
            if (!codeMatch(r.str("ProvinceCode"), s(c, "ProvinceCode")) || !codeMatch(r.str("CityCode"), s(c, "CityCode"))
                    || !codeMatch(r.str("ZoneCode"), s(c, "CountyCode")) || !codeMatch(r.str("ConpanyTypeId"), s(c, "CompanyTypeId")))
                continue;
            list.add(supplierView(c, lat, lng));
        }
        switch (r.str("SortModel")) {
            case "MonthSales": list.sort(Comparator.comparingDouble((JsonObject o) -> -d(o, "MonthSales"))); break;
            case "Appraisal": list.sort(Comparator.comparingDouble((JsonObject o) -> -d(o, "Appraisal"))); break;
            case "Distance": if (lat != 0 || lng != 0) list.sort(Comparator.comparingDouble((JsonObject o) -> d(o, "Distance"))); break;
            default: break;
        }
        return ok(page(list, r));
    }

    /** An empty filter, "0" or a negative value means "all". */
    private static boolean codeMatch(String filter, String value) {
        try { if (filter.isEmpty() || Double.parseDouble(filter) <= 0) return true; } catch (NumberFormatException ignored) { }
        return filter.equals(value);
    }

    private JsonObject company(Req r, String key) { return companies.get(r.num(key, 0)); }

    private Object companyDetail(Req r) {
        JsonObject c = company(r, "Id");
        if (c == null) return fail("公司不存在");
        JsonObject v = supplierView(c, 0, 0);
        boolean followed = r.user != null && follows.getOrDefault(i(r.user, "Id"), List.of()).contains(i(c, "Id"));
        v.addProperty("IsFollow", followed ? 1 : 0);
        v.addProperty("WebSite", s(c, "WebSite"));
        v.add("SpecialRequest", c.get("SpecialRequest"));
        return ok(v);
    }

    private Object companyIntroductions(Req r) {
        JsonObject c = company(r, "Id");
        if (c == null) return fail("公司不存在");
        JsonObject v = supplierView(c, 0, 0);
        v.add("Introductions", c.get("Introductions"));
        return ok(v);
    }

    private JsonObject supplierView(JsonObject c, double lat, double lng) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"Id", "Name", "EnterpriseName", "Introduction", "ImgUrl", "Phone", "Telephone", "Address",
                "ContractPerson", "Latitude", "Longitude", "ProvinceCode", "CityCode", "CountyCode", "CompanyTypeId", "TimelyDelivery"})
            v.add(k, c.get(k));
        // Appraisal: the seed rating averaged with every appraisal of the company's orders.
        double sum = d(c, "Appraisal");
        int n = 1;
        String month = LocalDate.now().toString().substring(0, 7);
        double sales = d(c, "MonthSales");
        for (JsonObject o : orders.values()) {
            if (i(o, "CompanyId") != i(c, "Id")) continue;
            if (o.has("_appraisal")) { sum += d(o, "_appraisal"); n++; }
            if (active(o) && s(o, "CreationTime").startsWith(month)) sales += d(o, "Number");
        }
        v.addProperty("Appraisal", Math.round(sum / n * 10) / 10.0);
        v.addProperty("MonthSales", sales);
        if (lat != 0 || lng != 0) v.addProperty("Distance", Math.round(km(lat, lng, d(c, "Latitude"), d(c, "Longitude")) * 100) / 100.0);
        return v;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object companyProducts(Req r) {
        JsonObject c = company(r, "CompanyId");
        if (c == null) return fail("公司不存在");
        Set<Integer> classIds = new TreeSet<>();
        JsonArray prods = new JsonArray();
        for (JsonElement p : c.getAsJsonArray("Products")) {
            classIds.add(i(p.getAsJsonObject(), "ProductClassId"));
            prods.add(p);
        }
        JsonArray classes = new JsonArray();
        for (JsonElement k : seed.getAsJsonArray("productClasses"))
            if (classIds.contains(i(k.getAsJsonObject(), "Id"))) classes.add(k);
        JsonObject catalog = new JsonObject();
        catalog.add("Classes", classes);
        catalog.add("Products", prods);
        return ok(catalog);
    }

    private Object productProperties(Req r) {
        if (r.has("CompanyId") && company(r, "CompanyId") == null) return fail("公司不存在");
        JsonElement groups = seed.getAsJsonObject("productOptions").get(String.valueOf(r.num("ProductClassId", 0)));
        return ok(groups == null ? new JsonArray() : groups);
    }

    private Object productionLines(Req r) {
        JsonObject c = company(r, "CompanyId");
        return c == null ? fail("公司不存在") : ok(c.getAsJsonArray("ProductionLines"));
    }

    /** Production start times already taken on each line of the company, on SearchDay (default today). */
    private Object usedProductionTimes(Req r) {
        JsonObject c = company(r, "CompanyId");
        if (c == null) return fail("公司不存在");
        LocalDate day = parseDay(r.str("SearchDay"));
        if (day == null) day = LocalDate.now();
        JsonArray lines = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("ProductionLines")) {
            JsonObject line = e.getAsJsonObject();
            JsonArray times = new JsonArray();
            for (JsonObject o : orders.values()) {
                LocalDateTime t = parseTime(s(o, "ProductionTime"));
                if (active(o) && i(o, "CompanyId") == i(c, "Id") && s(o, "ProductionLineCode").equals(s(line, "Code"))
                        && t != null && t.toLocalDate().equals(day))
                    times.add(t.format(ISO) + "+08:00");
            }
            JsonObject l = new JsonObject();
            l.add("Id", line.get("Id"));
            l.add("ProductionTimes", times);
            lines.add(l);
        }
        JsonObject schedule = new JsonObject();
        schedule.addProperty("nowTime", now());
        schedule.add("ProductionLines", lines);
        return ok(schedule);
    }

    private Object dictionaries(Req r) {
        String type = r.str("Type");
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("dictionaries"))
            if (type.isEmpty() || s(e.getAsJsonObject(), "Type").equalsIgnoreCase(type)) out.add(e);
        return ok(out);
    }

    // ---------------------------------------------------------------- projects
    private JsonObject ownProject(Req r, String key) {
        JsonObject p = projects.get(r.num(key, 0));
        return p != null && i(p, "_user") == i(r.user, "Id") ? p : null;
    }

    private List<JsonObject> ordersOfProject(JsonObject p) {
        return orders.values().stream().filter(o -> i(o, "ProjectId") == i(p, "Id") && active(o)).collect(Collectors.toList());
    }

    /** A project with an active order is locked: name and construction unit can no longer change. */
    private JsonObject projectView(JsonObject p, Integer forCompany) {
        JsonObject v = pub(p);
        v.addProperty("Id", String.valueOf(i(p, "Id")));
        v.addProperty("ProjectId", String.valueOf(i(p, "Id")));
        v.addProperty("ProjectName", s(p, "Name"));
        JsonArray contacts = p.getAsJsonArray("Contacts");
        if (contacts.size() > 0) {
            v.add("ContactPerson", contacts.get(0).getAsJsonObject().get("ContactPerson"));
            v.add("ContactTel", contacts.get(0).getAsJsonObject().get("ContactTel"));
        }
        List<JsonObject> active = ordersOfProject(p);
        boolean contract = forCompany == null ? !active.isEmpty() : active.stream().anyMatch(o -> i(o, "CompanyId") == forCompany);
        v.addProperty("IsContract", contract ? 1 : 0);
        v.addProperty("Status", active.isEmpty() ? 0 : 1);
        if (!active.isEmpty()) {
            JsonObject last = active.get(active.size() - 1);
            JsonObject c = companies.get(i(last, "CompanyId"));
            v.addProperty("BSupplierCompany", s(c, "Name"));
            v.addProperty("CompanyName", s(c, "Name"));
            v.addProperty("BSalesman", s(c, "ContractPerson"));
            v.addProperty("BSaleTel", s(c, "Phone"));
            v.addProperty("OutputNeed", active.stream().mapToDouble(o -> d(o, "Number")).sum());
            v.addProperty("CreditVolume", 0);
        }
        return v;
    }

    private Object projectList(Req r, Integer forCompany) {
        if (forCompany != null && !companies.containsKey(forCompany)) return fail("公司不存在");
        List<JsonObject> list = projects.values().stream().filter(p -> i(p, "_user") == i(r.user, "Id"))
                .sorted(Comparator.comparing((JsonObject p) -> s(p, "CreationTime")).reversed())
                .map(p -> projectView(p, forCompany)).collect(Collectors.toList());
        return ok(page(list, r));
    }

    private Object projectDetail(Req r) {
        JsonObject p = ownProject(r, "Id");
        return p == null ? fail("项目不存在") : ok(projectView(p, null));
    }

    private Object createProject(Req r) {
        String problem = checkProject(r, null);
        if (problem != null) return fail(problem);
        JsonObject p = new JsonObject();
        p.addProperty("Id", next("project"));
        p.addProperty("_user", i(r.user, "Id"));
        p.addProperty("CreationTime", now());
        applyProject(p, r);
        projects.put(i(p, "Id"), p);
        return ok("项目已创建", projectView(p, null));
    }

    /** JSON body (full edit) or form fields Id, Latitude, Longitude, ADeliveryPlace (locked project). */
    private Object editProject(Req r) {
        JsonObject p = ownProject(r, "Id");
        if (p == null) return fail("项目不存在");
        boolean locked = !ordersOfProject(p).isEmpty();
        if (locked || r.json == null) { // only the address and position may change
            if (r.has("ADeliveryPlace")) p.addProperty("ADeliveryPlace", r.str("ADeliveryPlace"));
            if (r.has("Latitude")) p.addProperty("Latitude", r.dbl("Latitude", 0));
            if (r.has("Longitude")) p.addProperty("Longitude", r.dbl("Longitude", 0));
        } else {
            String problem = checkProject(r, p);
            if (problem != null) return fail(problem);
            applyProject(p, r);
        }
        return ok("项目已保存", projectView(p, null));
    }

    private String checkProject(Req r, JsonObject self) {
        String name = r.str("Name");
        if (name.isEmpty()) return "项目名称不能为空";
        if (!r.has("ABuyerCompany")) return "施工单位不能为空";
        if (!r.has("ADeliveryPlace")) return "项目地址不能为空";
        for (JsonObject p : projects.values())
            if (p != self && i(p, "_user") == i(r.user, "Id") && s(p, "Name").equals(name)) return "项目名称已存在";
        JsonArray contacts = r.json != null && r.json.has("Contacts") ? r.json.getAsJsonArray("Contacts") : new JsonArray();
        if (contacts.size() == 0) return "请至少填写一个联系人";
        for (JsonElement c : contacts)
            if (s(c.getAsJsonObject(), "ContactPerson").isEmpty() || s(c.getAsJsonObject(), "ContactTel").isEmpty())
                return "联系人姓名和电话不能为空";
        return null;
    }

    private void applyProject(JsonObject p, Req r) {
        p.addProperty("Name", r.str("Name"));
        p.addProperty("ABuyerCompany", r.str("ABuyerCompany"));
        p.addProperty("ADeliveryPlace", r.str("ADeliveryPlace"));
        p.addProperty("Latitude", r.dbl("Latitude", 0));
        p.addProperty("Longitude", r.dbl("Longitude", 0));
        JsonArray contacts = new JsonArray();
        for (JsonElement e : r.json.getAsJsonArray("Contacts")) {
            JsonObject c = new JsonObject();
            c.addProperty("ContactPerson", s(e.getAsJsonObject(), "ContactPerson"));
            c.addProperty("ContactTel", s(e.getAsJsonObject(), "ContactTel"));
            contacts.add(c);
        }
        p.add("Contacts", contacts);
    }

    private Object deleteProject(Req r) {
        JsonObject p = ownProject(r, "Id");
        if (p == null) return fail("项目不存在");
        if (!ordersOfProject(p).isEmpty()) return fail("项目已有订单，不能删除");
        projects.remove(i(p, "Id"));
        return ok("项目已删除", null);
    }

    /** The caller's projects that have active orders (model Order: Id, Name, ProjectId, ProjectName, ADeliveryPlace). */
    private Object projectOrderSumList(Req r) {
        List<JsonObject> list = projects.values().stream()
                .filter(p -> i(p, "_user") == i(r.user, "Id") && !ordersOfProject(p).isEmpty())
                .map(p -> projectView(p, null)).collect(Collectors.toList());
        return ok(page(list, r));
    }

    /** Ordered volume of a project, per month of production and per product (model SalesRecord). */
    private Object projectOrderSum(Req r) {
        JsonObject p = ownProject(r, "Id");
        if (p == null) return fail("项目不存在");
        Map<String, JsonObject> sums = new TreeMap<>(Comparator.reverseOrder());
        for (JsonObject o : ordersOfProject(p)) {
            LocalDateTime t = parseTime(s(o, "ProductionTime"));
            if (t == null) continue;
            String key = String.format("%04d-%02d-%s", t.getYear(), t.getMonthValue(), s(o, "Rank"));
            JsonObject rec = sums.computeIfAbsent(key, k -> {
                JsonObject x = new JsonObject();
                x.addProperty("ProjectId", String.valueOf(i(p, "Id")));
                x.addProperty("ProjectName", s(p, "Name"));
                x.addProperty("ADeliveryPlace", s(p, "ADeliveryPlace"));
                x.addProperty("ProductId", String.valueOf(i(o, "RankId")));
                x.addProperty("ProductName", s(o, "Rank"));
                x.addProperty("VolumeSum", 0.0);
                x.addProperty("Year", t.getYear());
                x.addProperty("Month", t.getMonthValue());
                x.addProperty("CreationTime", s(o, "ProductionTime"));
                return x;
            });
            rec.addProperty("VolumeSum", d(rec, "VolumeSum") + d(o, "Number"));
        }
        return ok(new ArrayList<>(sums.values()));
    }

    // ---------------------------------------------------------------- orders
    /** Rejected (20) and cancelled (100) orders no longer count anywhere. */
    private static boolean active(JsonObject o) { return i(o, "State") != 20 && i(o, "State") != 100; }

    private JsonObject ownOrder(Req r, String key) {
        JsonObject o = orders.get(r.num(key, 0));
        return o != null && i(o, "_user") == i(r.user, "Id") && !o.has("_deleted") ? o : null;
    }

    private static final String[] ORDER_TEXT = {"ProjectName", "ConstructionUnit", "ProjectAddress", "ContactPhone", "ContactPerson",
            "Rank", "Type", "Remarks", "ConstructionSite", "Slump", "XW", "WP", "KS", "KZ", "ZQ", "Other", "OtherIds",
            "UnloadingMode", "UnloadingModeIds", "ProductionLineCode", "Period", "OpeningHours", "MortarRank"};
    private static final String[] ORDER_INT = {"TypeId", "SlumpId", "XWId", "WPId", "KSId", "KZId", "ZQId", "OpeningHoursId",
            "MortarNumber", "MortarRankId"};

    private Object createOrder(Req r) {
        JsonObject c = company(r, "CompanyId");
        if (c == null) return fail("供应商不存在");
        if (ownProject(r, "ProjectId") == null) return fail("请选择工程项目");
        if (r.dbl("Number", 0) <= 0) return fail("请填写方量");
        LocalDateTime t = parseTime(r.str("ProductionTime"));
        if (t == null) return fail("请选择生产时间");
        if (t.isBefore(LocalDateTime.now())) return fail("生产时间必须晚于当前时间");
        Map<String, String> f = new HashMap<>(r.params);
        f.replaceAll((k, v) -> v == null || v.equals("null") ? "" : v.trim());
        JsonObject product = findProduct(c, f);
        if (product == null) return fail("请选择产品强度等级");
        int type = r.num("OrderType", i(product, "ProductClassId"));
        if (type < 1 || type > 3) return fail("订单类型有误");
        if (type == 1 && c.getAsJsonArray("ProductionLines").size() > 0) {
            String line = r.str("ProductionLineCode");
            boolean known = false;
            for (JsonElement l : c.getAsJsonArray("ProductionLines")) known |= s(l.getAsJsonObject(), "Code").equals(line);
            if (!known) return fail("请选择生产线和生产时段");
            for (JsonObject o : orders.values())
                if (active(o) && i(o, "CompanyId") == i(c, "Id") && s(o, "ProductionLineCode").equals(line)
                        && t.equals(parseTime(s(o, "ProductionTime"))))
                    return fail("该生产时段已被占用，请重新选择");
        }
        JsonObject o = placeOrder(r.user, f, t, LocalDateTime.now(), null);
        return ok("下单成功", pub(o));
    }

    private JsonObject findProduct(JsonObject c, Map<String, String> f) {
        for (String k : new String[]{"RankId", "ProductId"}) {
            JsonObject p = products.get(toInt(f.get(k), 0));
            if (p != null && i(p, "CompanyId") == i(c, "Id")) return p;
        }
        for (JsonElement p : c.getAsJsonArray("Products"))
            if (s(p.getAsJsonObject(), "ProductName").equals(f.getOrDefault("Rank", ""))) return p.getAsJsonObject();
        return null;
    }

    /** Stores an order from validated fields, approves it and dispatches its deliveries (see the top comment). */
    private JsonObject placeOrder(JsonObject user, Map<String, String> f, LocalDateTime production, LocalDateTime created,
                                  JsonArray plannedDeliveries) {
        JsonObject c = companies.get(toInt(f.get("CompanyId"), 0));
        JsonObject project = projects.get(toInt(f.get("ProjectId"), 0));
        JsonObject product = findProduct(c, f);
        JsonObject o = new JsonObject();
        int id = next("order");
        o.addProperty("Id", id);
        o.addProperty("Code", "DD" + created.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%04d", id));
        o.addProperty("_user", i(user, "Id"));
        o.addProperty("CreateUserId", i(user, "Id"));
        for (String k : ORDER_TEXT) o.addProperty(k, f.getOrDefault(k, ""));
        for (String k : ORDER_INT) o.addProperty(k, toInt(f.get(k), 0));
        o.addProperty("OrderType", toInt(f.get("OrderType"), i(product, "ProductClassId")));
        o.addProperty("Number", Double.parseDouble(f.get("Number")));
        o.addProperty("RankId", i(product, "Id"));
        if (s(o, "Rank").isEmpty()) o.addProperty("Rank", s(product, "ProductName"));
        o.addProperty("Materials", Boolean.parseBoolean(f.getOrDefault("Materials", "false")));
        o.addProperty("WaterNumber", 0);
        o.addProperty("CompanyId", i(c, "Id"));
        o.addProperty("CompanyName", s(c, "Name"));
        o.addProperty("CompanyAddress", s(c, "Address"));
        o.addProperty("ProjectId", i(project, "Id"));
        if (s(o, "ProjectName").isEmpty()) o.addProperty("ProjectName", s(project, "Name"));
        if (s(o, "ConstructionUnit").isEmpty()) o.addProperty("ConstructionUnit", s(project, "ABuyerCompany"));
        if (s(o, "ProjectAddress").isEmpty()) o.addProperty("ProjectAddress", s(project, "ADeliveryPlace"));
        JsonArray contacts = project.getAsJsonArray("Contacts");
        if (s(o, "ContactPerson").isEmpty() && contacts.size() > 0) {
            o.add("ContactPerson", contacts.get(0).getAsJsonObject().get("ContactPerson"));
            o.add("ContactPhone", contacts.get(0).getAsJsonObject().get("ContactTel"));
        }
        o.addProperty("ProductionTime", production.format(ISO));
        o.addProperty("CreationTime", created.format(ISO));
        JsonArray approvals = new JsonArray();
        JsonObject a = new JsonObject();
        a.addProperty("Id", id);
        a.addProperty("IsAgree", true);
        a.addProperty("AuditOpinion", "同意供货");
        a.addProperty("Auditor", s(c, "ContractPerson"));
        a.addProperty("AuditDate", at(created, 5));
        approvals.add(a);
        o.add("OrderApprovals", approvals);
        o.addProperty("State", i(o, "OrderType") == 3 ? 30 : 40);
        orders.put(id, o);
        addMessage(i(user, "Id"), "sys", "系统消息", i(c, "Id"), "订单已提交",
                "您在" + s(c, "Name") + "的订单" + s(o, "Code") + "（" + s(o, "Rank") + " " + fmt(d(o, "Number")) + "m³）已提交并通过审核，生产时间"
                        + production.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + "。");
        if (i(o, "OrderType") != 3) {
            if (plannedDeliveries == null) {
                double total = d(o, "Number");
                JsonObject v1 = vehicles.get(1 + (id * 2) % vehicles.size()), v2 = vehicles.get(1 + (id * 2 + 1) % vehicles.size());
                double first = Math.min(d(v1, "Capacity"), Math.ceil(total / 2));
                plannedDeliveries = new JsonArray();
                plannedDeliveries.add(plan(i(v1, "Id"), first, true));
                plannedDeliveries.add(plan(i(v2, "Id"), Math.max(0.5, Math.min(d(v2, "Capacity"), total - first)), false));
            }
            for (JsonElement e : plannedDeliveries) {
                JsonObject p = e.getAsJsonObject();
                addDelivery(o, vehicles.get(i(p, "VehicleId")), d(p, "Volume"), p.has("Signed") && p.get("Signed").getAsBoolean(), created);
            }
        }
        return o;
    }

    private static JsonObject plan(int vehicle, double volume, boolean signed) {
        JsonObject p = new JsonObject();
        p.addProperty("VehicleId", vehicle);
        p.addProperty("Volume", volume);
        p.addProperty("Signed", signed);
        return p;
    }

    private Object myOrders(Req r) {
        int state = r.num("State", 0), days = r.num("DaysBefore", -1);
        LocalDateTime from = days < 0 ? null : LocalDate.now().minusDays(days).atStartOfDay();
        List<JsonObject> list = orders.values().stream()
                .filter(o -> i(o, "_user") == i(r.user, "Id") && !o.has("_deleted"))
                .filter(o -> state <= 0 || i(o, "State") == state)
                .filter(o -> from == null || !parseTime(s(o, "CreationTime")).isBefore(from))
                .sorted(Comparator.comparing((JsonObject o) -> s(o, "CreationTime")).thenComparing(o -> i(o, "Id")).reversed())
                .map(Store::pub).collect(Collectors.toList());
        return ok(page(list, r));
    }

    private Object orderById(Req r) {
        JsonObject o = ownOrder(r, "Id");
        return o == null ? fail("订单不存在") : ok(pub(o));
    }

    private Object cancelOrder(Req r) {
        JsonObject o = ownOrder(r, "Id");
        if (o == null) return fail("订单不存在");
        if (i(o, "State") > 40) return fail("订单当前状态不能取消");
        o.addProperty("State", 100);
        o.addProperty("CancelRemarks", r.str("Remarks"));
        addMessage(i(r.user, "Id"), "sys", "系统消息", i(o, "CompanyId"), "订单已取消",
                "您的订单" + s(o, "Code") + "已取消。" + (r.has("Remarks") ? "取消原因：" + r.str("Remarks") : ""));
        return ok("订单已取消", pub(o));
    }

    /** Only rejected (20) and cancelled (100) orders can be deleted. */
    private Object deleteOrders(Req r) {
        if (!r.has("IdList")) return fail("请选择要删除的订单");
        List<String> failed = new ArrayList<>();
        for (String sid : r.str("IdList").split(",")) {
            JsonObject o = orders.get(toInt(sid.trim(), 0));
            if (o != null && i(o, "_user") == i(r.user, "Id") && !o.has("_deleted") && !active(o)) o.addProperty("_deleted", true);
            else failed.add(sid.trim());
        }
        return failed.isEmpty() ? reply(1, "删除成功", 1, "") : reply(1, "部分订单未能删除", 2, String.join(",", failed));
    }

    private Object appraise(Req r) {
        JsonObject o = ownOrder(r, "Id");
        if (o == null) return fail("订单不存在");
        if (i(o, "State") != 60) return fail("订单当前不能评价");
        double q = r.dbl("ProductQuality", 0), t = r.dbl("TimelyDelivery", 0), a = r.dbl("DriverAttitude", 0);
        if (q <= 0 || t <= 0 || a <= 0) return fail("请为每一项打分");
        o.addProperty("ProductQuality", q);
        o.addProperty("TimelyDelivery", t);
        o.addProperty("DriverAttitude", a);
        o.addProperty("AppraiseContent", r.str("AppraiseContent"));
        o.addProperty("_appraisal", (q + t + a) / 3);
        o.addProperty("State", 70);
        return ok("评价成功", null);
    }

    /** Test hook: sets an order's state (e.g. 10 待审核, 20 未通过, 60 未评价). */
    void setOrderState(int orderId, int state) {
        JsonObject o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.addProperty("State", state);
    }

    // ---------------------------------------------------------------- deliveries
    private void addDelivery(JsonObject order, JsonObject vehicle, double volume, boolean signed, LocalDateTime created) {
        JsonObject d = new JsonObject();
        int id = next("delivery");
        d.addProperty("Id", id);
        d.addProperty("Code", "PS" + created.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%04d", id));
        d.addProperty("_order", i(order, "Id"));
        d.addProperty("_user", i(order, "_user"));
        d.addProperty("_vehicle", i(vehicle, "Id"));
        d.addProperty("Volume", volume);
        d.addProperty("FactVolume", 0.0);
        d.addProperty("BillSate", 10);
        d.addProperty("CreationTime", at(created, signed ? 10 : 60));
        JsonObject c = companies.get(i(order, "CompanyId"));
        JsonObject p = projects.get(i(order, "ProjectId"));
        // The vehicle is on its way: half way between the plant and the site.
        d.addProperty("Latitude", (d(c, "Latitude") + d(p, "Latitude")) / 2);
        d.addProperty("Longitude", (d(c, "Longitude") + d(p, "Longitude")) / 2);
        deliveries.put(id, d);
        addMessage(i(order, "_user"), "employee", s(c, "Name"), i(c, "Id"), "配送单" + s(d, "Code") + (signed ? "已签收" : "已发车"),
                "车辆" + s(vehicle, "Plate") + "（司机" + s(vehicle, "DriverName") + "）" + (signed ? "已送达" : "运送") + fmt(volume) + "m³ "
                        + s(order, "Rank") + (signed ? "至" : "前往") + s(order, "ProjectName") + "。");
        if (signed) while (i(d, "BillSate") < 50) advance(d, at(created, 10 + 20 * (i(d, "BillSate") / 10)), false);
    }

    /** Test hook: moves a delivery to its next step; returns the new BillSate (10..50). */
    int advanceDelivery(int deliveryId) {
        JsonObject d = deliveries.get(deliveryId);
        if (d == null) throw new IllegalArgumentException("no delivery " + deliveryId);
        if (i(d, "BillSate") < 50) advance(d, now(), true);
        return i(d, "BillSate");
    }

    /** Test hook: stores the delivering vehicle's position. */
    void setDeliveryPosition(int deliveryId, double lat, double lng) {
        JsonObject d = deliveries.get(deliveryId);
        if (d == null) throw new IllegalArgumentException("no delivery " + deliveryId);
        d.addProperty("Latitude", lat);
        d.addProperty("Longitude", lng);
    }

    private void advance(JsonObject d, String stamp, boolean notify) {
        JsonObject o = orders.get(i(d, "_order")), p = projects.get(i(o, "ProjectId")), c = companies.get(i(o, "CompanyId"));
        int state = i(d, "BillSate") + 10;
        d.addProperty("BillSate", state);
        switch (state) {
            case 20:
                d.addProperty("ArrivalTime", stamp);
                d.addProperty("ArrivalPosition", s(p, "ADeliveryPlace"));
                d.addProperty("ArrivalLatitude", d(p, "Latitude"));
                d.addProperty("ArrivalLongitude", d(p, "Longitude"));
                d.addProperty("Latitude", d(p, "Latitude"));
                d.addProperty("Longitude", d(p, "Longitude"));
                break;
            case 30: d.addProperty("UnloadTime", stamp); break;
            case 40: d.addProperty("FinishUnloadTime", stamp); d.addProperty("FactVolume", d(d, "Volume")); break;
            default:
                d.addProperty("SignTime", stamp);
                d.addProperty("SignRemark", "已签收，数量无误");
                d.addProperty("SignImg", "{api}img/sign-" + i(d, "Id") + ".png");
                break;
        }
        if (notify)
            addMessage(i(d, "_user"), "employee", s(c, "Name"), i(c, "Id"), "配送单" + s(d, "Code") + BILL_STATE_NAMES[state / 10 - 1],
                    "订单" + s(o, "Code") + "的配送单" + s(d, "Code") + "状态：" + BILL_STATE_NAMES[state / 10 - 1] + "。");
        // Live steps only: while an order is being placed its deliveries are still being added.
        boolean allSigned = deliveries.values().stream().filter(x -> i(x, "_order") == i(o, "Id")).allMatch(x -> i(x, "BillSate") == 50);
        if (notify && allSigned && i(o, "State") == 40) {
            o.addProperty("State", 60);
            addMessage(i(o, "_user"), "sys", "系统消息", i(c, "Id"), "订单已完成",
                    "订单" + s(o, "Code") + "已全部送达，欢迎对本次服务进行评价。");
        }
    }

    private JsonObject ownDelivery(Req r, String key) {
        JsonObject d = deliveries.get(r.num(key, 0));
        return d != null && i(d, "_user") == i(r.user, "Id") ? d : null;
    }

    private JsonObject deliveryItem(JsonObject d) {
        JsonObject o = orders.get(i(d, "_order"));
        JsonObject v = new JsonObject();
        v.add("Id", d.get("Id"));
        v.add("Code", d.get("Code"));
        for (String k : new String[]{"ProjectName", "ProjectAddress", "ConstructionSite", "ContactPerson", "ContactPhone", "Slump", "ProjectId"})
            v.add(k, o.get(k));
        v.add("Volume", d.get("Volume"));
        v.addProperty("ProductName", s(o, "Rank"));
        v.addProperty("ProductId", i(o, "RankId"));
        v.addProperty("OpeningDate", s(d, "CreationTime"));
        // The delivering driver's user: user k drives vehicle (k-1)%n+1 (myVehicle).
        v.addProperty("DistributionUserId", String.valueOf(i(d, "_vehicle")));
        v.addProperty("SignRemark", s(d, "SignRemark"));
        addFlags(v, d);
        return v;
    }

    private static void addFlags(JsonObject v, JsonObject d) {
        int st = i(d, "BillSate");
        v.addProperty("BillSate", st);
        v.addProperty("IsArrival", st >= 20);
        v.addProperty("IsUnload", st >= 30);
        v.addProperty("IsFinishUnload", st >= 40);
        v.addProperty("IsSign", st >= 50);
    }

    private Object orderDeliveries(Req r) {
        JsonObject o = ownOrder(r, "OrderId");
        if (o == null) return fail("订单不存在");
        List<JsonObject> list = deliveries.values().stream().filter(d -> i(d, "_order") == i(o, "Id"))
                .sorted(Comparator.comparing((JsonObject d) -> i(d, "Id")).reversed())
                .map(this::deliveryItem).collect(Collectors.toList());
        return ok(page(list, r));
    }

    /** model Bill {Id, Code, BillSate, BillSateName, DistributionUserId, Detail: DeliveryDetail, Project: ProjectSite}. */
    private Object deliveryDetail(Req r) {
        JsonObject d = ownDelivery(r, "Id");
        if (d == null) return fail("配送单不存在");
        JsonObject o = orders.get(i(d, "_order")), c = companies.get(i(o, "CompanyId")), p = projects.get(i(o, "ProjectId"));
        JsonObject veh = vehicles.get(i(d, "_vehicle"));
        JsonObject detail = new JsonObject();
        detail.addProperty("BSupplierCompany", s(c, "Name"));
        detail.add("Volume", d.get("Volume"));
        detail.addProperty("VehicleCode", String.valueOf(i(veh, "VehicleCode")));
        detail.addProperty("CarNumber", s(veh, "Plate"));
        detail.addProperty("DriverName", s(veh, "DriverName"));
        detail.addProperty("DriverTel", s(veh, "DriverTel"));
        detail.addProperty("DriverId", i(veh, "Id"));
        detail.addProperty("CardId", String.valueOf(i(veh, "CardId")));
        detail.addProperty("VehicleCapacity", fmt(d(veh, "Capacity")));
        detail.addProperty("ProductName", s(o, "Rank"));
        detail.addProperty("ProductId", i(o, "RankId"));
        detail.addProperty("OpeningDate", s(d, "CreationTime"));
        for (String k : new String[]{"CreationTime", "ArrivalTime", "ArrivalPosition", "ArrivalLatitude", "ArrivalLongitude", "UnloadTime",
                "FinishUnloadTime", "FactVolume", "SignImg", "SignRemark"})
            if (d.has(k)) detail.add(k, d.get(k));
        // Concrete left in the truck and taken back (the bill shows FactVolume - RemainVolume as received): none here.
        detail.addProperty("RemainVolume", 0.0);
        detail.addProperty("Remark", s(o, "Remarks"));
        addFlags(detail, d);
        detail.remove("BillSate");
        JsonObject site = new JsonObject();
        site.add("Id", p.get("Id"));
        site.add("Name", p.get("Name"));
        site.add("Latitude", p.get("Latitude"));
        site.add("Longitude", p.get("Longitude"));
        site.add("ContactPerson", o.get("ContactPerson"));
        site.addProperty("ContactTel", s(o, "ContactPhone"));
        site.add("ADeliveryPlace", p.get("ADeliveryPlace"));
        site.add("ConstructionSite", o.get("ConstructionSite"));
        site.add("CompanyLatitude", c.get("Latitude"));
        site.add("CompanyLongitude", c.get("Longitude"));
        JsonObject bill = new JsonObject();
        bill.addProperty("Id", String.valueOf(i(d, "Id")));
        bill.add("Code", d.get("Code"));
        bill.addProperty("BillSate", String.valueOf(i(d, "BillSate")));
        bill.addProperty("BillSateName", BILL_STATE_NAMES[i(d, "BillSate") / 10 - 1]);
        bill.addProperty("DistributionUserId", String.valueOf(i(veh, "Id")));
        bill.add("Detail", detail);
        bill.add("Project", site);
        return ok(bill);
    }

    /** model Delivery: the flags and the delivering vehicle's stored position. */
    private Object deliveryState(Req r) {
        JsonObject d = ownDelivery(r, "Id");
        if (d == null) return fail("配送单不存在");
        JsonObject v = new JsonObject();
        addFlags(v, d);
        v.add("Latitude", d.get("Latitude"));
        v.add("Longitude", d.get("Longitude"));
        return ok(v);
    }

    /** Delivered volume of the caller's deliveries per month, newest first (model MonthlyVolume). */
    private Object driverSum(Req r) {
        Map<String, JsonObject> months = new TreeMap<>(Comparator.reverseOrder());
        for (JsonObject d : deliveries.values()) {
            if (i(d, "_user") != i(r.user, "Id")) continue;
            LocalDateTime t = parseTime(s(d, "CreationTime"));
            JsonObject m = months.computeIfAbsent(String.format("%04d-%02d", t.getYear(), t.getMonthValue()), k -> {
                JsonObject x = new JsonObject();
                x.addProperty("Year", t.getYear());
                x.addProperty("Month", t.getMonthValue());
                x.addProperty("Volume", 0.0);
                x.addProperty("FactVolume", 0.0);
                x.addProperty("Money", 0.0);
                return x;
            });
            JsonObject product = products.get(i(orders.get(i(d, "_order")), "RankId"));
            m.addProperty("Volume", d(m, "Volume") + d(d, "Volume"));
            m.addProperty("FactVolume", d(m, "FactVolume") + d(d, "FactVolume"));
            m.addProperty("Money", d(m, "Money") + d(d, "FactVolume") * d(product, "Price"));
        }
        return ok(page(new ArrayList<>(months.values()), r));
    }

    // ---------------------------------------------------------------- messages
    private void addMessage(int userId, String type, String from, int companyId, String title, String contents) {
        JsonObject m = new JsonObject();
        int id = next("message");
        m.addProperty("Id", id);
        m.addProperty("_user", userId);
        m.addProperty("FromName", from);
        m.addProperty("Title", title);
        m.addProperty("Contents", contents);
        m.addProperty("CreationTime", now());
        m.addProperty("CompanyId", companyId);
        m.addProperty("MessageType", type);
        m.addProperty("IsRead", false);
        messages.put(id, m);
    }

    private List<JsonObject> messagesOf(JsonObject user) {
        List<JsonObject> list = messages.values().stream().filter(m -> i(m, "_user") == i(user, "Id") && !m.has("_deleted"))
                .collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private JsonObject ownMessage(Req r, int id) {
        JsonObject m = messages.get(id);
        return m != null && i(m, "_user") == i(r.user, "Id") && !m.has("_deleted") ? m : null;
    }

    private Object messageList(Req r) {
        return ok(page(messagesOf(r.user).stream().map(Store::pub).collect(Collectors.toList()), r));
    }

    private Object messageDetail(Req r) {
        JsonObject m = ownMessage(r, r.num("Id", 0));
        if (m == null) return fail("消息不存在");
        m.addProperty("IsRead", true);
        return ok(pub(m));
    }

    private Object setRead(Req r) {
        JsonObject m = ownMessage(r, r.num("Id", 0));
        if (m == null) return fail("消息不存在");
        m.addProperty("IsRead", true);
        return ok(null);
    }

    private Object setAllRead(Req r) {
        int n = 0;
        for (JsonObject m : messagesOf(r.user)) if (!m.get("IsRead").getAsBoolean()) { m.addProperty("IsRead", true); n++; }
        return ok(count(n));
    }

    private Object deleteMessages(Req r) {
        if (!r.has("IdList")) return fail("请选择要删除的消息");
        List<String> failed = new ArrayList<>();
        for (String sid : r.str("IdList").split(",")) {
            JsonObject m = ownMessage(r, toInt(sid.trim(), 0));
            if (m != null) m.addProperty("_deleted", true);
            else failed.add(sid.trim());
        }
        return failed.isEmpty() ? reply(1, "删除成功", 1, "") : reply(1, "部分消息未能删除", 0, String.join(",", failed));
    }

    private Object unreadCount(Req r) {
        return ok(count((int) messagesOf(r.user).stream().filter(m -> !m.get("IsRead").getAsBoolean()).count()));
    }

    private static JsonObject count(int n) {
        JsonObject c = new JsonObject();
        c.addProperty("Count", n);
        return c;
    }

    // ---------------------------------------------------------------- articles, vehicle
    private Object articleList(Req r) {
        List<JsonObject> list = articles.values().stream()
                .sorted(Comparator.comparing((JsonObject a) -> s(a, "CreationTime")).reversed())
                .map(a -> { JsonObject v = a.deepCopy(); v.remove("Content"); return v; }).collect(Collectors.toList());
        return ok(page(list, r));
    }

    private Object articleDetail(Req r) {
        JsonObject a = articles.get(r.num("Id", 0));
        if (a == null) return fail("文章不存在");
        a.addProperty("Record", i(a, "Record") + 1);
        return ok(a);
    }

    /** Each user drives one of the seed vehicles: vehicle ((userId - 1) mod count) + 1. */
    /** Keeps the user's last reported position (AutoLocationService uploads one each run). */
    private Object uploadGps(Req r) {
        r.user.addProperty("Latitude", r.dbl("Latitude", 0));
        r.user.addProperty("Longitude", r.dbl("Longitude", 0));
        return ok("已上传", null);
    }

    private Object myVehicle(Req r) {
        JsonObject v = vehicles.get((i(r.user, "Id") - 1) % vehicles.size() + 1).deepCopy();
        for (String k : new String[]{"Plate", "DriverTel", "Latitude", "Longitude"}) v.remove(k);
        return ok(v);
    }

    // ---------------------------------------------------------------- seed users
    private void loadDemoUsers() {
        for (JsonElement e : seed.getAsJsonArray("demoUsers")) {
            JsonObject du = e.getAsJsonObject();
            JsonObject u = addUser(s(du, "Phone"), s(du, "Password"), s(du, "Name"));
            List<Integer> projectIds = new ArrayList<>();
            for (JsonElement pe : du.getAsJsonArray("Projects")) {
                JsonObject p = pe.getAsJsonObject().deepCopy();
                int id = next("project");
                p.addProperty("Id", id);
                p.addProperty("_user", i(u, "Id"));
                p.addProperty("CreationTime", LocalDate.now().minusDays(i(p, "CreatedDaysAgo")).atTime(9, 0).format(ISO));
                p.remove("CreatedDaysAgo");
                projects.put(id, p);
                projectIds.add(id);
            }
            for (JsonElement oe : du.getAsJsonArray("Orders")) {
                JsonObject so = oe.getAsJsonObject();
                Map<String, String> f = new HashMap<>();
                for (Map.Entry<String, JsonElement> m : so.entrySet())
                    if (m.getValue().isJsonPrimitive()) f.put(m.getKey(), m.getValue().getAsString());
                f.put("ProjectId", String.valueOf(projectIds.get(i(so, "Project"))));
                String[] clock = s(so, "Clock").split(":");
                LocalDateTime production = LocalDate.now().plusDays(i(so, "DaysFromNow"))
                        .atTime(Integer.parseInt(clock[0]), Integer.parseInt(clock[1]));
                LocalDateTime created = LocalDate.now().minusDays(i(so, "CreatedDaysAgo")).atTime(10, 0);
                JsonObject o = placeOrder(u, f, production, created, so.has("Deliveries") ? so.getAsJsonArray("Deliveries") : null);
                if (so.has("State")) o.addProperty("State", i(so, "State"));
            }
        }
    }

    // ---------------------------------------------------------------- helpers
    /** A copy without the internal "_" fields. */
    static JsonObject pub(JsonObject o) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue().deepCopy());
        return v;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int size = Math.max(1, r.num("PageSize", 15)), number = Math.max(1, r.num("PageNumber", 1));
        int from = Math.min(all.size(), (number - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private int next(String kind) { return seqs.merge(kind, 1, Integer::sum); }

    static String now() { return LocalDateTime.now().format(ISO); }

    /** A step of a timeline that began at start: start + minutes, but never later than now. */
    private static String at(LocalDateTime start, int minutes) {
        LocalDateTime t = start.plusMinutes(minutes), now = LocalDateTime.now();
        return (t.isAfter(now) ? now : t).format(ISO);
    }

    private static final Pattern TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?");

    /** Reads "yyyy-M-d H:mm", "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-ddTHH:mm:ss[+08:00]"; null when unreadable. */
    static LocalDateTime parseTime(String s) {
        Matcher m = TIME.matcher(s == null ? "" : s.trim());
        if (!m.lookingAt()) return null;
        try {
            return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate parseDay(String s) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(s == null ? "" : s.trim());
        try {
            return m.lookingAt() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String fmt(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }

    static int toInt(String s, int def) {
        try { return (int) Math.round(Double.parseDouble(s.trim())); } catch (RuntimeException e) { return def; }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    static int i(JsonObject o, String k) { return toInt(s(o, k), 0); }
    static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }
}
