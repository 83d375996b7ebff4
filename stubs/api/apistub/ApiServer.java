// Stand-in for the app's API server (which can't be had here): a loopback HTTP server that does the real work from its own state, seeded from seed.json.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The app's backend: paths under /v1/ (BASE_URL), the upload address /file/upload.ashx, uploaded files under /file/img/
 * and a lot's detail page under /lot/{id}. Every answer is the envelope {status, message, content}; 0 is success,
 * -2 a missing or unknown Access-Token.
 */
public class ApiServer {

    // ---- state (field names are the app's JSON names, so most objects are written out as they are) ----

    public static class City { public int id, cityId, sortOrder; public String cityName = "", createTime = ""; public double longitude, latitude; }

    public static class District { public int districtId, cityId, provinceId; public String name = ""; }

    public static class Community {
        public long id, cityId, districtId; public int sortOrder; public float longitude, latitude;
        public String cityName = "", name = "", detailAddress = "", quartersImgUrl = "", priceDescription = "", createTime = "";
    }

    /** A parking lot (the app's Parking without distance and detailUrl, which depend on the request). */
    public static class Lot {
        public int parkingId, cityId, districtId, userId, parkLotType, hourlyAmount, dailyAmount, totalQuantity, surplusQuantity, auditStatus;
        public float longitude, latitude; public boolean isAudit;
        public String lotUserName = "", name = "", detailAddress = "", quartersImgUrl = "", parkingLotNo = "", parkingLotImgUrl = "",
                auditStatusDescription = "", realName = "", contactPhone = "", communityPosition = "", buildingNo = "", createTime = "";
    }

    /** One weekday (1 = Monday … 7 = Sunday) of a lot's rent schedule; times are "HH:00", the end may be "24:00". */
    public static class RentTime { public int scheduleId, parkingId, dayOfWeek; public boolean isOpen; public String openTime = "", startTime = "", endTime = "", createTime = ""; }

    public static class User {
        public int userId, userRole, source, point; public double balance, depositBalance;
        public String userPhone = "", password = "", userName = "", nickName = "", realName = "", userFace = "", wechat = "", qq = "",
                token = "", licensePlateNo = "", createTime = "", alipayNo = "", platform = "", deviceToken = "";
    }

    public static class Coupon {
        public int id, userId, couponId, orderId; public boolean isUsed;
        public String expiredTime = "", name = "", createTime = "", usedTime = "", useScope = "";
    }

    /** status: 1 待使用, 2 已使用, 3 已取消. */
    public static class Order {
        public long orderId; public int userId, parkingSpaceId, reservationHours, originalAmount, orderAmount, orderType, status, payType;
        public String parkingLotNo = "", orderSubject = "", reservationTime = "", statusDescription = "", payTime = "", remark = "", createTime = "";
    }

    /** tradeType: 1 余额充值, 2 缴纳押金, 3 车位预订, 4 订单退款, 5 余额提现; tradeAmount is negative for money going out. */
    public static class Bill {
        public int tradeId, userId, tradeType; public double tradeAmount;
        public String tradeTypeDescription = "", dateValue = "", remark = "", alipayNo = "", createTime = "";
    }

    public static class Feedback { public int id, userId; public String content, createTime; }

    public static class Dissent { public int id, userId; public long orderId; public String content, imgUrl, createTime; }

    /** A WeChat prepay; status stays "pending" as no payment completes here. chargeType 0 top-up, 2 deposit. */
    public static class Charge { public int chargeId, userId, chargeType; public double chargeFee; public String prePayId, nonceStr, timeStamp, status, createTime; }

    public static class Store {
        public String payAppId = "", payPartnerId = "", payKey = "";
        /** Next id handed out to anything created here. */
        public int seq = 1000;
        public List<City> cities = new ArrayList<>();
        public List<District> districts = new ArrayList<>();
        public List<Community> communities = new ArrayList<>();
        public List<Lot> lots = new ArrayList<>();
        public List<RentTime> rents = new ArrayList<>();
        public List<User> users = new ArrayList<>();
        public List<Coupon> coupons = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public List<Bill> bills = new ArrayList<>();
        public List<Feedback> feedbacks = new ArrayList<>();
        public List<Dissent> dissents = new ArrayList<>();
        public List<Charge> charges = new ArrayList<>();
        /** Last validation code sent to each phone. */
        public Map<String, String> codes = new HashMap<>();
        /** Uploaded files by their path on this server ("/file/img/1001.jpg"). */
        public Map<String, byte[]> uploads = new LinkedHashMap<>();

        public User user(String phone) {
            return users.stream().filter(u -> u.userPhone.equals(phone)).findFirst().orElse(null);
        }

        public Lot lot(int parkingId) {
            return lots.stream().filter(l -> l.parkingId == parkingId).findFirst().orElse(null);
        }

        public List<Lot> lotsOf(int userId) {
            return lots.stream().filter(l -> l.userId == userId).collect(Collectors.toList());
        }
    }

    // ---- request bodies (the app's Req* classes) ----

    static class ReqParkingList { int CityId, DistrictId, parkLotType, Sort; float Longitude, Latitude; String Key; }

    static class ReqCreateOrder { int ParkingId, ReservationHours; String ReservationTime; }

    static class ReqRentTime { int DayOfWeek; boolean IsOpen; String StartTime, EndTime; }

    static class ReqRentTimes { List<ReqRentTime> list; }

    static class ReqApplyParking {
        int CityId, HourlyAmount, DailyAmount;
        String Name, DetailAddress, QuartersImgUrl, ParkingLotNo, ParkingLotImgUrl, Longitude, Latitude, RealName, ContactPhone, BuildingNo, CommunityPosition;
    }

    /** An answer with a non-zero status. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter RESERVATION = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm");
    private static final List<String> OPEN = Arrays.asList("user/login", "user/ValidateCode", "user/register", "user/ResetPassword",
            "parking/citylist", "parking/districtList", "parking/list", "parking/communityList");

    public final Store store;
    /** The server's clock (today's weekday, the next full hour, times written); a test may fix it. */
    public volatile Clock clock = Clock.systemDefaultZone();
    private final HttpServer server;
    private final Random random = new Random();

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/seed.json")) {
            store = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return host() + "/v1/";
    }

    public String uploadUrl() {
        return host() + "/file/upload.ashx";
    }

    /** The last code the SMS outlet sent to this phone, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    public void stop() {
        server.stop(0);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            byte[] file;
            synchronized (store) {
                file = store.uploads.get(path);
            }
            if (file != null) {
                reply(ex, 200, URLConnection.guessContentTypeFromName(path), file);
            } else if (path.startsWith("/lot/")) {
                lotPage(ex, path.substring(5));
            } else if (path.equals("/file/upload.ashx") || path.startsWith("/v1/")) {
                JsonObject answer;
                try {
                    synchronized (store) {
                        JsonElement content = path.startsWith("/v1/")
                                ? route(ex, path.substring(4), query(ex.getRequestURI().getRawQuery()), body) : upload(ex, body);
                        answer = envelope(0, "成功", content == null ? new JsonObject() : content);
                    }
                } catch (Fail f) {
                    // a list is included so that the app's list handlers also see the status (and -2 opens login)
                    JsonObject content = new JsonObject();
                    content.add("list", new JsonArray());
                    answer = envelope(f.status, f.getMessage(), content);
                }
                reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonObject envelope(int status, String message, JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("content", content);
        return o;
    }

    private static JsonObject with(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    private static JsonObject list(List<?> items) {
        return with("list", GSON.toJsonTree(items));
    }

    private static void check(boolean ok, String message) {
        if (!ok) throw new Fail(1, message);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int integer(String s, int orElse) {
        try {
            return s == null ? orElse : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    private String nowText() {
        return now().format(TIME);
    }

    // ---- endpoints ----

    private JsonElement route(HttpExchange ex, String p, Map<String, String> q, byte[] body) {
        String json = new String(body, StandardCharsets.UTF_8);
        String token = ex.getRequestHeaders().getFirst("Access-Token");
        User u = blank(token) ? null : store.users.stream().filter(x -> token.equals(x.token)).findFirst().orElse(null);
        if (u == null && !OPEN.contains(p)) throw new Fail(-2, "登录已过期，请重新登录");
        switch (p) {
            case "user/login": return login(q);
            case "user/ValidateCode": return validateCode(q.get("userphone"));
            case "user/register": return register(q);
            case "user/ResetPassword": return resetPassword(q);
            case "user/Detail": return with("userinfo", userinfo(u));
            case "user/update": return updateUser(u, q);
            case "user/pushdevice":
                u.platform = q.getOrDefault("Platform", "");
                u.deviceToken = q.getOrDefault("DeviceToken", "");
                return null;
            case "feedback": return feedback(u, query(json));
            case "coupon/my":
                return list(store.coupons.stream().filter(c -> c.userId == u.userId).collect(Collectors.toList()));
            case "parking/citylist":
                return list(store.cities.stream().sorted(Comparator.comparingInt(c -> c.sortOrder)).collect(Collectors.toList()));
            case "parking/districtList":
                int cityId = integer(q.get("cityId"), 0);
                return list(store.districts.stream().filter(d -> d.cityId == cityId).collect(Collectors.toList()));
            case "parking/list": return parkingList(GSON.fromJson(json, ReqParkingList.class));
            case "parking/my":
                JsonArray mine = new JsonArray();
                store.lotsOf(u.userId).forEach(l -> mine.add(lotJson(l, null, null)));
                return with("list", mine);
            case "parking/rent": return ex.getRequestMethod().equals("POST") ? saveRent(u, GSON.fromJson(json, ReqRentTimes.class)) : rent(u);
            case "parking/communityList": return communities(q);
            case "parking/apply": return apply(u, GSON.fromJson(json, ReqApplyParking.class));
            case "parking/orderInit": return orderInit(u, q);
            case "order/create": return createOrder(u, GSON.fromJson(json, ReqCreateOrder.class));
            case "order/my":
                JsonArray orders = new JsonArray();
                store.orders.stream().filter(o -> o.userId == u.userId)
                        .sorted(Comparator.comparing((Order o) -> o.createTime).thenComparingLong(o -> o.orderId).reversed())
                        .forEach(o -> orders.add(orderJson(o)));
                return with("list", orders);
            case "order/dissent": return dissent(u, q);
            case "pay/prepay": return prepay(u, number(q.get("chargeFee")), integer(q.get("chargeType"), 0));
            case "fund/balance": return with("balance", accountDetail(u));
            case "fund/withdrawalInit":
                JsonObject init = new JsonObject();
                init.addProperty("balance", u.balance);
                init.addProperty("canWithdrawalBalance", u.balance);
                init.addProperty("alipayNo", u.alipayNo);
                return init;
            case "fund/withdrawal": return withdraw(u, number(q.get("amount")), q.get("AlipayNo"));
            case "fund/bill": return bills(u, integer(q.get("page"), 0));
        }
        Matcher m = Pattern.compile("order/(\\d+)(/cancel)?").matcher(p);
        if (m.matches()) {
            Order o = store.orders.stream().filter(x -> x.orderId == Long.parseLong(m.group(1)) && x.userId == u.userId)
                    .findFirst().orElseThrow(() -> new Fail(1, "订单不存在"));
            if (m.group(2) != null) return cancel(u, o);
            JsonArray one = new JsonArray();
            one.add(orderJson(o));
            return with("list", one);
        }
        throw new Fail(404, "接口不存在: " + p);
    }

    private JsonObject userinfo(User u) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        for (String hidden : new String[]{"balance", "depositBalance", "alipayNo", "platform", "deviceToken"}) o.remove(hidden);
        o.addProperty("userId", String.valueOf(u.userId));
        o.addProperty("password", "");
        return o;
    }

    private JsonElement login(Map<String, String> q) {
        User u = store.user(q.getOrDefault("userphone", ""));
        check(u != null && u.password.equals(q.get("password")), "手机号或密码错误");
        u.token = UUID.randomUUID().toString().replace("-", "");
        return with("userinfo", userinfo(u));
    }

    private JsonElement validateCode(String phone) {
        check(!blank(phone), "手机号码不能为空");
        String code = String.format("%06d", random.nextInt(1000000));
        store.codes.put(phone, code);
        System.out.println("[apistub SMS] to " + phone + ": 您的验证码是 " + code);
        return null;
    }

    private void useCode(String phone, String code) {
        check(!blank(code) && code.equals(store.codes.get(phone)), "验证码错误");
        store.codes.remove(phone);
    }

    private JsonElement register(Map<String, String> q) {
        String phone = q.getOrDefault("userphone", "");
        check(!blank(phone) && !blank(q.get("password")), "手机号和密码不能为空");
        check(store.user(phone) == null, "该手机号已注册");
        useCode(phone, q.get("validatecode"));
        User u = new User();
        u.userId = store.seq++;
        u.userPhone = u.userName = phone;
        u.password = q.get("password");
        u.nickName = blank(q.get("nickname")) ? "用户" + phone.substring(Math.max(0, phone.length() - 4)) : q.get("nickname");
        u.createTime = nowText();
        u.token = UUID.randomUUID().toString().replace("-", "");
        store.users.add(u);
        return with("userinfo", userinfo(u));
    }

    private JsonElement resetPassword(Map<String, String> q) {
        String phone = q.getOrDefault("userphone", "");
        User u = store.user(phone);
        check(u != null, "该手机号未注册");
        check(!blank(q.get("Password")), "密码不能为空");
        useCode(phone, q.get("ValidateCode"));
        u.password = q.get("Password");
        return null;
    }

    private JsonElement updateUser(User u, Map<String, String> q) {
        if (q.containsKey("userface")) u.userFace = q.get("userface");
        if (q.containsKey("realname")) u.realName = q.get("realname");
        if (q.containsKey("nickname")) u.nickName = q.get("nickname");
        if (q.containsKey("LicensePlateNo")) u.licensePlateNo = q.get("LicensePlateNo");
        return with("userinfo", userinfo(u));
    }

    private JsonElement feedback(User u, Map<String, String> form) {
        check(!blank(form.get("Content")), "反馈内容不能为空");
        Feedback f = new Feedback();
        f.id = store.seq++;
        f.userId = u.userId;
        f.content = form.get("Content");
        f.createTime = nowText();
        store.feedbacks.add(f);
        return null;
    }

    /** Great-circle distance in metres. */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format(java.util.Locale.US, "%.1fkm", metres / 1000);
    }

    private JsonObject lotJson(Lot l, Float lng, Float lat) {
        JsonObject o = GSON.toJsonTree(l).getAsJsonObject();
        o.addProperty("detailUrl", host() + "/lot/" + l.parkingId);
        if (lng != null) {
            double d = distance(lng, lat, l.longitude, l.latitude);
            o.addProperty("distanceValue", (double) Math.round(d));
            o.addProperty("distance", distanceText(d));
        }
        return o;
    }

    private JsonElement parkingList(ReqParkingList r) {
        String key = r.Key == null ? "" : r.Key.trim();
        Comparator<Lot> order = Comparator.comparingInt(l -> l.parkingId);
        if (r.Sort == 1) order = Comparator.comparingDouble((Lot l) -> distance(r.Longitude, r.Latitude, l.longitude, l.latitude)).thenComparing(order);
        if (r.Sort == 2) order = Comparator.comparingInt((Lot l) -> l.hourlyAmount).thenComparing(order);
        JsonArray items = new JsonArray();
        store.lots.stream()
                .filter(l -> l.isAudit && (r.CityId == 0 || l.cityId == r.CityId) && (r.DistrictId == 0 || l.districtId == r.DistrictId)
                        && (r.parkLotType == 0 || l.parkLotType == r.parkLotType) && (l.name.contains(key) || l.detailAddress.contains(key)))
                .sorted(order).forEach(l -> items.add(lotJson(l, r.Longitude, r.Latitude)));
        return with("list", items);
    }

    private JsonElement communities(Map<String, String> q) {
        int cityId = integer(q.get("cityId"), 0);
        double lng = number(q.get("longitude")), lat = number(q.get("latitude"));
        return list(store.communities.stream().filter(c -> cityId == 0 || c.cityId == cityId)
                .sorted(Comparator.comparingDouble(c -> distance(lng, lat, c.longitude, c.latitude))).collect(Collectors.toList()));
    }

    private Lot ownLot(User u) {
        List<Lot> mine = store.lotsOf(u.userId);
        check(!mine.isEmpty(), "您还没有申请车位");
        return mine.get(0);
    }

    private JsonElement rent(User u) {
        Lot lot = ownLot(u);
        return list(store.rents.stream().filter(t -> t.parkingId == lot.parkingId)
                .sorted(Comparator.comparingInt(t -> t.dayOfWeek)).collect(Collectors.toList()));
    }

    private static int hour(String time) {
        return integer(time == null ? null : time.split(":")[0], -1);
    }

    private JsonElement saveRent(User u, ReqRentTimes req) {
        Lot lot = ownLot(u);
        check(req != null && req.list != null && !req.list.isEmpty(), "出租时间不能为空");
        for (ReqRentTime r : req.list) {
            check(r.DayOfWeek >= 1 && r.DayOfWeek <= 7, "星期错误");
            check(!r.IsOpen || (hour(r.StartTime) >= 0 && hour(r.StartTime) < hour(r.EndTime) && hour(r.EndTime) <= 24), "结束时间须晚于起始时间");
        }
        for (ReqRentTime r : req.list) {
            RentTime t = store.rents.stream().filter(x -> x.parkingId == lot.parkingId && x.dayOfWeek == r.DayOfWeek).findFirst().orElse(null);
            if (t == null) {
                t = new RentTime();
                t.scheduleId = store.seq++;
                t.parkingId = lot.parkingId;
                t.dayOfWeek = r.DayOfWeek;
                t.createTime = nowText();
                store.rents.add(t);
            }
            t.isOpen = r.IsOpen;
            t.startTime = r.StartTime;
            t.endTime = r.EndTime;
            t.openTime = r.StartTime + "-" + r.EndTime;
        }
        return null;
    }

    private JsonElement apply(User u, ReqApplyParking r) {
        check(r != null && !blank(r.Name) && !blank(r.DetailAddress) && !blank(r.ParkingLotNo), "请填写完整的车位信息");
        check(r.HourlyAmount >= 0, "价格不能为负数");
        List<Lot> mine = store.lotsOf(u.userId);
        Lot l = mine.isEmpty() ? new Lot() : mine.get(0);
        if (mine.isEmpty()) {
            l.parkingId = store.seq++;
            l.userId = u.userId;
            l.parkLotType = 2;
            l.totalQuantity = l.surplusQuantity = 1;
            l.createTime = nowText();
            store.lots.add(l);
        }
        l.cityId = r.CityId;
        l.districtId = (int) store.communities.stream().filter(c -> c.name.equals(r.Name)).mapToLong(c -> c.districtId).findFirst().orElse(0);
        l.lotUserName = blank(u.nickName) ? u.userPhone : u.nickName;
        l.name = r.Name;
        l.detailAddress = r.DetailAddress;
        l.quartersImgUrl = r.QuartersImgUrl == null ? "" : r.QuartersImgUrl;
        l.parkingLotNo = r.ParkingLotNo;
        l.parkingLotImgUrl = r.ParkingLotImgUrl == null ? "" : r.ParkingLotImgUrl;
        l.hourlyAmount = r.HourlyAmount;
        l.dailyAmount = r.DailyAmount;
        l.longitude = (float) number(r.Longitude);
        l.latitude = (float) number(r.Latitude);
        l.realName = r.RealName == null ? "" : r.RealName;
        l.contactPhone = r.ContactPhone == null ? "" : r.ContactPhone;
        l.buildingNo = r.BuildingNo == null ? "" : r.BuildingNo;
        l.communityPosition = r.CommunityPosition == null ? "" : r.CommunityPosition;
        l.isAudit = false;
        l.auditStatus = 0;
        l.auditStatusDescription = "审核中";
        return with("parkingId", l.parkingId);
    }

    /** Today's bookable {begin, end} hours of a lot: its schedule for today, not before the next full hour. */
    private int[] window(Lot lot) {
        LocalDateTime now = now();
        RentTime t = store.rents.stream().filter(x -> x.parkingId == lot.parkingId && x.dayOfWeek == now.getDayOfWeek().getValue())
                .findFirst().orElse(null);
        check(t != null && t.isOpen, "该车位今日不出租");
        int begin = Math.max(hour(t.startTime), now.getHour() + 1), end = hour(t.endTime);
        check(begin < end, "该车位今日可预订时段已过");
        return new int[]{begin, end};
    }

    private JsonElement orderInit(User u, Map<String, String> q) {
        Lot lot = store.lot(integer(q.get("ParkingId"), -1));
        check(lot != null, "车位不存在");
        int hours = integer(q.get("ReservationHours"), 1);
        int[] w = window(lot);
        JsonObject o = new JsonObject();
        o.addProperty("parkingId", lot.parkingId);
        o.addProperty("reservationBeginHour", w[0]);
        o.addProperty("reservationEndHour", w[1]);
        o.addProperty("reservationHours", hours);
        o.addProperty("fee", lot.hourlyAmount * hours);
        o.addProperty("accountAmount", u.balance);
        return o;
    }

    private Bill bill(User u, int type, String description, double amount, String remark) {
        Bill b = new Bill();
        b.tradeId = store.seq++;
        b.userId = u.userId;
        b.tradeType = type;
        b.tradeTypeDescription = description;
        b.tradeAmount = amount;
        b.remark = remark;
        b.createTime = nowText();
        b.dateValue = b.createTime.substring(0, 10);
        store.bills.add(b);
        return b;
    }

    private JsonElement createOrder(User u, ReqCreateOrder r) {
        Lot lot = r == null ? null : store.lot(r.ParkingId);
        check(lot != null, "车位不存在");
        check(r.ReservationHours >= 1, "预订时长错误");
        int[] w = window(lot);
        LocalDateTime begin;
        try {
            begin = LocalDateTime.parse(r.ReservationTime, RESERVATION);
        } catch (Exception e) {
            throw new Fail(1, "预订时间格式错误");
        }
        check(begin.toLocalDate().equals(now().toLocalDate()) && begin.getHour() >= w[0] && begin.getHour() + r.ReservationHours <= w[1],
                "预订时间不在可预订时段内");
        int fee = lot.hourlyAmount * r.ReservationHours;
        check(u.balance >= fee, "余额不足");
        u.balance -= fee;
        Order o = new Order();
        o.orderId = store.seq++;
        o.userId = u.userId;
        o.parkingSpaceId = lot.parkingId;
        o.parkingLotNo = lot.parkingLotNo;
        o.orderSubject = lot.name;
        o.reservationTime = r.ReservationTime;
        o.reservationHours = r.ReservationHours;
        o.originalAmount = o.orderAmount = fee;
        o.orderType = 1;
        o.status = 1;
        o.statusDescription = "待使用";
        o.payType = 1;
        o.payTime = o.createTime = nowText();
        store.orders.add(o);
        bill(u, 3, "车位预订", -fee, "订单" + o.orderId);
        return with("orderId", o.orderId);
    }

    private JsonObject orderJson(Order o) {
        JsonObject j = GSON.toJsonTree(o).getAsJsonObject();
        Lot lot = store.lot(o.parkingSpaceId);
        if (lot != null) j.add("parkingInfo", lotJson(lot, null, null));
        return j;
    }

    private JsonElement cancel(User u, Order o) {
        check(o.status == 1, "订单已使用或已取消");
        o.status = 3;
        o.statusDescription = "已取消";
        u.balance += o.orderAmount;
        bill(u, 4, "订单退款", o.orderAmount, "订单" + o.orderId);
        return null;
    }

    private JsonElement dissent(User u, Map<String, String> q) {
        long id = (long) number(q.get("orderId"));
        check(store.orders.stream().anyMatch(o -> o.orderId == id && o.userId == u.userId), "订单不存在");
        check(!blank(q.get("content")), "请填写申诉内容");
        Dissent d = new Dissent();
        d.id = store.seq++;
        d.userId = u.userId;
        d.orderId = id;
        d.content = q.get("content");
        d.imgUrl = q.getOrDefault("imgUrl", "");
        d.createTime = nowText();
        store.dissents.add(d);
        return null;
    }

    private JsonElement prepay(User u, double fee, int type) {
        check(fee > 0, "充值金额错误");
        check(type == 0 || type == 2, "充值类型错误");
        check(type != 2 || u.depositBalance <= 0, "押金已缴纳");
        Charge c = new Charge();
        c.chargeId = store.seq++;
        c.userId = u.userId;
        c.chargeType = type;
        c.chargeFee = fee;
        c.prePayId = "wx" + now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + c.chargeId;
        c.nonceStr = UUID.randomUUID().toString().replace("-", "");
        c.timeStamp = String.valueOf(clock.millis() / 1000);
        c.status = "pending";
        c.createTime = nowText();
        store.charges.add(c);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("appId", store.payAppId);
        o.addProperty("partnerId", store.payPartnerId);
        o.addProperty("packageContent", "Sign=WXPay");
        o.addProperty("prePayId", c.prePayId);
        o.addProperty("nonceStr", c.nonceStr);
        o.addProperty("timeStamp", c.timeStamp);
        o.addProperty("sign", md5("appid=" + store.payAppId + "&noncestr=" + c.nonceStr + "&package=Sign=WXPay&partnerid=" + store.payPartnerId
                + "&prepayid=" + c.prePayId + "&timestamp=" + c.timeStamp + "&key=" + store.payKey));
        return o;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private JsonObject accountDetail(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("balanceId", u.userId);
        o.addProperty("userId", u.userId);
        o.addProperty("balance", u.balance);
        o.addProperty("depositBalance", u.depositBalance);
        o.addProperty("updateTime", nowText());
        o.addProperty("createTime", u.createTime);
        return o;
    }

    private JsonElement withdraw(User u, double amount, String alipayNo) {
        check(!blank(alipayNo), "请绑定支付宝账号");
        check(amount > 0, "提现金额错误");
        check(amount <= u.balance, "可提现余额不足");
        u.balance -= amount;
        u.alipayNo = alipayNo;
        bill(u, 5, "余额提现", -amount, "").alipayNo = alipayNo;
        return null;
    }

    private JsonElement bills(User u, int page) {
        check(page >= 1, "页码错误");
        List<Bill> mine = store.bills.stream().filter(b -> b.userId == u.userId)
                .sorted(Comparator.comparing((Bill b) -> b.createTime).thenComparingInt(b -> b.tradeId).reversed()).collect(Collectors.toList());
        int from = Math.min((page - 1) * 10, mine.size());
        return list(mine.subList(from, Math.min(from + 10, mine.size())));
    }

    /** Stores the multipart part "UpLoadFile" and answers its address on this server. */
    private JsonElement upload(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        check(b.find(), "请使用 multipart/form-data 上传");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("name=\"UpLoadFile\"");
        check(at >= 0, "缺少上传文件 UpLoadFile");
        int start = text.indexOf("\r\n\r\n", at) + 4, end = text.indexOf("\r\n--" + b.group(1), start);
        check(start >= 4 && end >= start, "上传内容格式错误");
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(at, start));
        String ext = name.find() && name.group(1).contains(".") ? name.group(1).substring(name.group(1).lastIndexOf('.')) : ".jpg";
        String path = "/file/img/" + store.seq++ + ext;
        store.uploads.put(path, text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        return with("imageUrl", host() + path);
    }

    /** The detail page the app opens in its web view, built from the lot. */
    private void lotPage(HttpExchange ex, String id) throws IOException {
        Lot l;
        synchronized (store) {
            l = store.lot(integer(id, -1));
        }
        if (l == null) {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + l.name + "</title></head><body><h1>" + l.name + "</h1><p>" + l.detailAddress
                + "</p><p>" + l.hourlyAmount + "元/小时" + (l.dailyAmount > 0 ? "，" + l.dailyAmount + "元/天" : "") + "</p><p>空余车位 "
                + l.surplusQuantity + "/" + l.totalQuantity + "</p></body></html>";
        reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
