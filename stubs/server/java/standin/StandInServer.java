package standin;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's backend, which cannot be had here: the JSP API (userAuth, userSetJSON,
 * addOrderJSON, orderJSON, push, userInfo, getList, setings, payment), the card/paycard service
 * (paycard/api/External/...), the shop root (ValidateCreditBankCardNumber) and the static images.
 * Calls and shapes follow what the app sends and how its callers parse the replies. All state (users, tokens, SMS
 * codes, addresses, bank cards, carts, orders, credit orders, messages, service payments) is held in
 * memory; the catalogue is read from stubs/server/catalogue.json (or -Dstandin.catalogue=path).
 * There is no SMS gateway: codes are printed to System.out and readable through lastSmsCode.
 *
 * The HTTP layer is a minimal HTTP/1.1 server on a plain ServerSocket rather than
 * com.sun.net.httpserver: the app's calls may carry raw spaces and UTF-8 bytes in the query string,
 * and the JDK server cuts the query at a space and answers 400 to such bytes.
 */
public final class StandInServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String[] PRODUCT_KEYS = {"id", "name", "manufacturer", "manufacturerid", "vendor",
            "vendorid", "shortdescription", "fulldescription", "producttypeid", "price", "oldprice", "pic_id",
            "seofilename", "mimetype", "rating", "allowcustomerreviews", "approvedtotalreviews", "weight", "tax",
            "stockquantity", "minstockquantity", "afterpaycart", "creditcart", "categoryid", "categoryname", "vendortax"};
    /** Calls that change a user's data; a guest (no or unknown token) gets a failure. */
    private static final Set<String> AUTH_ONLY = new HashSet<String>(Arrays.asList("userSetJSON.jsp5", "userSetJSON.jsp6",
            "userSetJSON.jsp7", "userSetJSON.jsp8", "userSetJSON.jsp9", "orderJSON.jsp4", "orderJSON.jsp5", "orderJSON.jsp6",
            "addOrderJSON.jsp15", "CheckBalance2", "ProcessEssPayment"));

    /** A JSON object; keys starting with "_" are server-side only and never written. */
    static final class Obj extends LinkedHashMap<String, Object> {
        Obj p(String k, Object v) { put(k, v); return this; }
        String s(String k) { return str(get(k)); }
        List<Object> l(String k) { Object v = get(k); return v instanceof List ? (List<Object>) v : new ArrayList<Object>(); }
    }

    static final class User {
        String phone, password, first = "", last = "", email = "", bonus = "0", vip = "0", token;
        final List<String> messages = new ArrayList<String>(), push = new ArrayList<String>();
        final List<Obj> bonusLog = new ArrayList<Obj>();
    }

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final String base;
    private final Obj cat;
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, User> users = new HashMap<String, User>(), tokens = new HashMap<String, User>();
    private final Map<String, String> smsCodes = new HashMap<String, String>(), issued = new HashMap<String, String>();
    private final Map<String, String[]> cardCodes = new HashMap<String, String[]>();
    private final Set<String> verified = new HashSet<String>();
    private final Map<String, Obj> addresses = new LinkedHashMap<String, Obj>(), cards = new LinkedHashMap<String, Obj>();
    private final List<Obj> cart = new ArrayList<Obj>(), orders = new ArrayList<Obj>(),
            credits = new ArrayList<Obj>(), payments = new ArrayList<Obj>();
    private final Random rnd = new Random();
    private int seq = 1000;

    // ------------------------------------------------------------------ lifecycle

    private StandInServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + socket.getLocalPort();
        String file = System.getProperty("standin.catalogue", "stubs" + File.separator + "server" + File.separator + "catalogue.json");
        cat = (Obj) new Json(new String(Files.readAllBytes(new File(file).toPath()), UTF8)).value();
        prepareCatalogue();
        // Every start creates the same two demo accounts; the second has a bonus balance, a VIP
        // card number and one bonus log entry. A real backend reads its users from storage
        // instead.
        seedUser("+998901234567", "123456", "Demo", "User", "0", "0");
        User vip = seedUser("+998901112233", "123456", "Vip", "Client", "50000", "7000000000001");
        vip.bonusLog.add(new Obj().p("amount", "50000").p("source", "0"));
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }
        });
        pool.execute(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket s = socket.accept();
                        pool.execute(new Runnable() { public void run() { serve(s); } });
                    } catch (Exception e) { /* closed */ }
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            System.out.println("[stand-in] backend at " + s.base);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public String baseUrl() { return base; }

    public void stop() {
        try { socket.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    /** The last SMS code sent to a phone ("+998...") or to a card (its 16 digits); null if none. */
    public synchronized String lastSmsCode(String key) {
        if (smsCodes.containsKey(key)) return smsCodes.get(key);
        String[] c = cardCodes.get(key);
        return c == null ? null : c[0];
    }

    /** The messages waiting for a user (listed by userInfo.jsp34, removed by push.jsp3); a test may add to the list. */
    public synchronized List<String> messages(String phone) { return users.get(phone).messages; }

    /** The push tokens a user's app sent (userSetJSON.jsp4). */
    public synchronized List<String> pushTokens(String phone) { return new ArrayList<String>(users.get(phone).push); }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        new CountDownLatch(1).await();
    }

    private User seedUser(String phone, String password, String first, String last, String bonus, String vip) {
        User u = newUser(phone);
        u.password = password; u.first = first; u.last = last; u.bonus = bonus; u.vip = vip;
        return u;
    }

    private User newUser(String phone) {
        User u = new User();
        u.phone = phone;
        u.token = hex(16);
        u.messages.add("Добро пожаловать!");
        users.put(phone, u);
        tokens.put(u.token, u);
        return u;
    }

    private void prepareCatalogue() {
        Map<String, String> catNames = new HashMap<String, String>();
        for (Object o : cat.l("categories")) {
            Obj c = (Obj) o;
            int children = 0;
            for (Object x : cat.l("categories")) if (c.s("id").equals(((Obj) x).s("parentcategoryid"))) children++;
            c.p("children", "" + children).p("load_time", "");
            c.p("image", image(thumb(c.s("pictureid"), c.s("picturename"), "image/" + c.s("pictureformat"))));
            catNames.put(c.s("id"), c.s("name"));
        }
        for (Object o : cat.l("products")) {
            Obj p = (Obj) o;
            for (String k : PRODUCT_KEYS) if (!p.containsKey(k)) p.put(k, "");
            p.p("categoryname", str(catNames.get(p.s("categoryid"))));
            p.p("_thumb", image(thumb(p.s("pic_id"), p.s("seofilename"), p.s("mimetype"))));
            for (Object i : p.l("_images")) {
                Obj img = (Obj) i;
                img.p("img", image(thumb(img.s("id"), img.s("seofilename"), img.s("mimetype"))));
            }
        }
        for (Object o : cat.l("services")) image("/service/cabinet/images/services/" + ((Obj) o).s("service_id") + ".jpg");
    }

    /** Thumb path as the app builds it: thumbs/last 7 of "0000000"+id _ seo . subtype. */
    private static String thumb(String id, String seo, String mime) {
        String n = "0000000" + id;
        return "/content/images/thumbs/" + n.substring(n.length() - 7) + "_" + seo + "." + mime.substring(mime.indexOf('/') + 1);
    }

    /** Registers a placeholder PNG for path and returns its absolute URL. */
    private String image(String path) {
        images.put(path, png(0x404040 | (path.hashCode() & 0xBFBFBF)));
        return base + path;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(Socket s) {
        try {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream os = s.getOutputStream();
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0) return;
            Map<String, String> h = new HashMap<String, String>();
            for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
                int c = l.indexOf(':');
                if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(h.get("expect"))) os.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(UTF8));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(readN(in, n));
                for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) { /* trailers */ }
            } else if (h.containsKey("content-length")) {
                body.write(readN(in, Integer.parseInt(h.get("content-length"))));
            }
            int sp = line.indexOf(' '), hv = line.lastIndexOf(" HTTP/");
            String target = hv > sp ? line.substring(sp + 1, hv) : line.substring(sp + 1);
            int qm = target.indexOf('?');
            String path = decode(qm < 0 ? target : target.substring(0, qm), false);
            byte[] out = images.get(path);
            String type = "image/png";
            if (out == null) {
                Map<String, String> q = new HashMap<String, String>();
                if (qm >= 0) for (String kv : target.substring(qm + 1).split("&")) {
                    int e = kv.indexOf('=');
                    if (e < 0) q.put(decode(kv, true), "");
                    else q.put(decode(kv.substring(0, e), true), decode(kv.substring(e + 1), true));
                }
                Object r;
                try {
                    r = handle(path.substring(path.lastIndexOf('/') + 1), q, new String(body.toByteArray(), UTF8), h.get("authorization"));
                } catch (Exception e) {
                    e.printStackTrace();
                    r = fail("Ошибка сервера: " + e);
                }
                StringBuilder b = new StringBuilder();
                write(b, r);
                out = b.toString().getBytes(UTF8);
                type = "application/json; charset=utf-8";
            }
            os.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(UTF8));
            if (!line.startsWith("HEAD ")) os.write(out);
            os.flush();
        } catch (Exception e) {
            System.out.println("[stand-in] bad request: " + e);
        } finally {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') b.write(c);
        if (c < 0 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), UTF8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r) if ((r = in.read(b, off, n - off)) < 0) throw new IOException("short body");
        return b;
    }

    /** Lenient URL decoding: %XX where valid, '+' as space in queries, anything else kept as is. */
    static String decode(String s, boolean plus) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hexOk(s, i + 1)) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plus) b.write(' ');
            else { byte[] x = String.valueOf(c).getBytes(UTF8); b.write(x, 0, x.length); }
        }
        return new String(b.toByteArray(), UTF8);
    }

    private static boolean hexOk(String s, int i) {
        return Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized Object handle(String file, Map<String, String> q, String body, String token) {
        Obj b = new Obj();
        if (body.trim().startsWith("{")) b = (Obj) new Json(body.trim()).value();
        User u = token == null ? null : tokens.get(token.trim());
        String act = q.containsKey("action") ? q.get("action") : b.s("action");
        String key = file.endsWith(".jsp") ? file + act : file;
        if (u == null && AUTH_ONLY.contains(key)) return fail("Требуется авторизация");
        switch (key) {
            // auth, registration, SMS
            case "userAuth.jsp1": return login(b);
            case "userAuth.jsp2": case "userSetJSON.jsp2": return register(b);
            case "userSetJSON.jsp4": if (u != null) u.push.add(b.s("token")); return ok("");
            case "userSetJSON.jsp10": return editProfile(u, b);
            case "SendRegisterSmS": return sendRegisterSms(b);
            case "RegisterUser": return validateRegisterSms(b);
            case "SendSmsToCardHolder": return sendCardSms(b);
            case "ValidateSms": return validateCardSms(b);
            // catalogue
            case "getList.jsp11": return cat.l("categories");
            case "getList.jsp27": return products(q);
            case "getList.jsp16": { Obj p = product(q.get("id")); return p == null ? new ArrayList<Object>() : p.l("_images"); }
            case "getList.jsp12": return ((Obj) cat.get("credits")).l(str(q.get("id")));
            case "getList.jsp13": { List<Object> r = new ArrayList<Object>(); for (Object p : cat.l("pages")) if (((Obj) p).s("id").equals(q.get("id"))) r.add(p); return r; }
            case "setings.jsp1": case "setings.jsp3": case "setings.jsp4": return ((Obj) cat.get("paymentMethods")).l(act);
            case "getList.jsp9": return cat.l("deliveryMethods");
            case "getList.jsp30": return list(new Obj().p("value", cat.s("vipDescription")));
            case "payment.jsp1": return cat.l("services");
            case "payment.jsp2": { Obj s = find(cat.l("services"), "id", q.get("id")); return s == null ? new ArrayList<Object>() : s.l("_fields"); }
            // cart and orders
            case "userInfo.jsp29": return cartJson(u);
            case "userSetJSON.jsp5": return cartSet(u, b);
            case "userSetJSON.jsp6": return cartRemove(u, b);
            case "userSetJSON.jsp7": return cartClear(u, b);
            case "orderJSON.jsp4": return placeOrder(u, b);
            case "userInfo.jsp14": return owned(orders, u);
            case "userInfo.jsp15": { Obj o = find(owned(orders, u), "id", q.get("id")); return o == null ? new ArrayList<Object>() : o.l("_lines"); }
            // credit
            case "ValidateCreditBankCardNumber": return eligibility(u, b);
            case "orderJSON.jsp5": return creditCheckout(u, b);
            case "addOrderJSON.jsp15": return creditApplication(u, b);
            case "userInfo.jsp10": return owned(credits, u);
            case "orderJSON.jsp6": return payInstalment(u, b);
            case "userInfo.jsp24": { Obj c = find(owned(credits, u), "credititemid", q.get("creditItemId")); return c == null ? new ArrayList<Object>() : c.l("_schedule"); }
            case "getList.jsp23": return u == null ? new ArrayList<Object>() : new ArrayList<Object>(u.bonusLog);
            // profile data
            case "userInfo.jsp2": return u == null ? new ArrayList<Object>() : list(new Obj().p("firstname", u.first).p("lastname", u.last)
                    .p("phone", u.phone).p("email", u.email).p("bonus", u.bonus).p("vipcart", u.vip));
            case "userInfo.jsp8": return owned(new ArrayList<Obj>(addresses.values()), u);
            case "addOrderJSON.jsp1": return saveAddress(u, b);
            case "addOrderJSON.jsp10": return deleteAddress(u, b);
            case "userInfo.jsp32": return owned(new ArrayList<Obj>(cards.values()), u);
            case "userSetJSON.jsp8": return saveCard(u, b);
            case "userSetJSON.jsp9": return deleteCard(u, b);
            case "userInfo.jsp34": {
                List<Object> r = new ArrayList<Object>();
                for (String m : u == null ? new ArrayList<String>() : u.messages) r.add(new Obj().p("message", m));
                return r;
            }
            case "push.jsp3": if (u != null) u.messages.remove(b.s("message")); return ok("");
            // service payments
            case "CheckBalance2": return checkBalance(u, b);
            case "ProcessEssPayment": return servicePay(u, b);
            case "getList.jsp21": return reportValues(u, q);
            case "getList.jsp22": return report(u, q);
            default: return fail("Неизвестный вызов: " + file + " action=" + act);
        }
    }

    // ------------------------------------------------------------------ auth, registration, SMS

    private Object login(Obj b) {
        User u = users.get(b.s("userName"));
        if (u == null || !u.password.equals(b.s("password"))) return fail("Неверный логин или пароль");
        return new Obj().p("status", "0").p("authToken", u.token).p("bonus", u.bonus).p("vipCart", u.vip);
    }

    /**
     * Create the account or reset its password, once RegisterUser has accepted the phone's SMS code.
     * A registration (names, or the guest flow's new address) of a phone that has an account is refused.
     */
    private Object register(Obj b) {
        String phone = b.s("userName");
        if (!verified.contains(phone)) return fail("Номер телефона не подтверждён SMS-кодом");
        if (b.s("password").isEmpty()) return fail("Пароль не задан");
        boolean registration = !b.s("firstName").isEmpty() || !"0".equals(b.s("adrId")) && !b.s("adrId").isEmpty();
        if (registration && users.containsKey(phone)) return fail("Этот номер уже зарегистрирован");
        User u = users.containsKey(phone) ? users.get(phone) : newUser(phone);
        u.password = b.s("password");
        if (!b.s("firstName").isEmpty()) u.first = b.s("firstName");
        if (!b.s("lastName").isEmpty()) u.last = b.s("lastName");
        Obj a = addresses.get(b.s("adrId"));
        if (a != null && (a.get("_owner") == null || phone.equals(a.get("_owner")))) {
            a.put("_owner", phone);
            if (u.first.isEmpty()) u.first = a.s("firstname");
            if (u.last.isEmpty()) u.last = a.s("lastname");
        }
        verified.remove(phone);
        return new Obj().p("status", "0").p("authToken", u.token).p("msg", "").p("message", "");
    }

    private Object editProfile(User u, Obj b) {
        if (u == null) u = users.get(b.s("userName"));
        if (u == null) return fail("Пользователь не найден");
        if (!u.password.equals(b.s("password"))) return fail("Неверный пароль");
        if (!b.s("newPassword").isEmpty()) u.password = b.s("newPassword");
        if (!b.s("firstName").isEmpty()) u.first = b.s("firstName");
        if (!b.s("lastName").isEmpty()) u.last = b.s("lastName");
        return ok("Данные сохранены");
    }

    private Object sendRegisterSms(Obj b) {
        String phone = b.s("phoneNumber");
        if (!phone.matches("\\+998\\d{9}")) return fail("Неверный номер телефона");
        String code = code();
        smsCodes.put(phone, code);
        System.out.println("[stand-in] SMS to " + phone + ": code " + code);
        return ok("SMS-код отправлен на номер " + phone);
    }

    private Object validateRegisterSms(Obj b) {
        String phone = b.s("phoneNumber"), code = smsCodes.get(phone);
        if (code == null || !code.equals(b.s("password"))) return bool(false, "Неверный SMS-код");
        verified.add(phone);
        return bool(true, "");
    }

    private Object sendCardSms(Obj b) {
        String number = b.s("bankcardNumber").replace(" ", "");
        if (!number.matches("\\d{16}")) return fail("Неверный номер карты");
        String code = code();
        cardCodes.put(number, new String[]{code, b.s("bankCardExpdateMonth"), b.s("bankcardExpdateYear")});
        System.out.println("[stand-in] SMS to holder of card " + number + ": code " + code);
        return ok("SMS-код отправлен на номер владельца карты");
    }

    private Object validateCardSms(Obj b) {
        Obj info = b.get("clientInfo") instanceof Obj ? (Obj) b.get("clientInfo") : new Obj();
        String number = info.s("bankcardNumber").replace(" ", "");
        String[] c = cardCodes.get(number);
        if (c == null || !c[0].equals(b.s("password"))) return bool(false, "Неверный SMS-код");
        if (!c[1].equals(info.s("bankCardExpdateMonth")) || !c[2].equals(info.s("bankcardExpdateYear")))
            return bool(false, "Срок действия карты не совпадает");
        cardCodes.remove(number);
        String token = hex(16);
        issued.put(token, number);
        return bool(true, "").p("token", token).p("token2", hex(8));
    }

    // ------------------------------------------------------------------ catalogue

    private Object products(Map<String, String> q) {
        String cid = str(q.get("id")), kw = str(q.get("search")).trim().toLowerCase(), vendor = str(q.get("vendor"));
        double min = dbl(q.get("minSum")), max = dbl(q.get("maxSum"));
        List<Object> r = new ArrayList<Object>();
        for (Object o : cat.l("products")) {
            Obj p = (Obj) o;
            Obj c = find(cat.l("categories"), "id", p.s("categoryid"));
            if (!cid.isEmpty() && !cid.equals("0") && !cid.equals(p.s("categoryid")) && (c == null || !cid.equals(c.s("parentcategoryid")))) continue;
            if (!kw.isEmpty() && !(p.s("name") + " " + p.s("shortdescription")).toLowerCase().contains(kw)) continue;
            double price = dbl(p.s("price"));
            if (price < min || price > max) continue;
            if (!vendor.isEmpty() && !vendor.equals(p.s("vendorid"))) continue;
            r.add(p);
        }
        int page = (int) dbl(q.get("page")), len = (int) dbl(q.get("pageLen"));
        if (page < 1 || len < 1) return r;
        return new ArrayList<Object>(r.subList(Math.min(r.size(), (page - 1) * len), Math.min(r.size(), page * len)));
    }

    private Obj product(String id) { return find(cat.l("products"), "id", id); }

    private Obj plan(String id) {
        for (Object l : ((Obj) cat.get("credits")).values()) {
            Obj p = find((List<Object>) l, "id", id);
            if (p != null) return p;
        }
        return null;
    }

    /** Unit price the buyer pays: price x (1 + (tax + vendortax) / 100). */
    private static double unitPrice(Obj p) {
        return dbl0(p.s("price")) * (1 + (dbl0(p.s("tax")) + dbl0(p.s("vendortax"))) / 100);
    }

    /** Card.credit for a whole line. */
    private static Obj creditCalc(double price, int qty, Obj plan) {
        double summa = qty * price, total = summa * (1 + dbl0(plan.s("marginpercent")) / 100);
        double prepay = total * dbl0(plan.s("prepaymentpercent")) / 100;
        int n = Math.max(1, (int) dbl0(plan.s("periodcount")));
        return new Obj().p("total", num(total)).p("summa", num(summa)).p("marginPercent", plan.s("marginpercent"))
                .p("prepaymentPercent", plan.s("prepaymentpercent")).p("prepayment", num(prepay))
                .p("periodPay", num((total - prepay) / n)).p("periodCount", "" + n);
    }

    // ------------------------------------------------------------------ cart and orders

    private Obj line(User u, String productId, String type) {
        for (Obj l : cart) if (u.phone.equals(l.get("_owner")) && l.s("product_id").equals(productId) && l.s("cart_type").equals(type)) return l;
        return null;
    }

    private Object cartJson(User u) {
        List<Object> r = new ArrayList<Object>();
        if (u == null) return r;
        for (Obj l : cart) {
            if (!u.phone.equals(l.get("_owner"))) continue;
            Obj p = product(l.s("product_id")), plan = plan(l.s("plan"));
            Obj c = new Obj();
            for (String k : PRODUCT_KEYS) c.put(k, p.get(k));
            int qty = (int) dbl0(l.s("quantity"));
            boolean credit = "3".equals(l.s("cart_type")) && plan != null;
            c.p("quantity", "" + qty).p("shoppingcarttypeid", l.s("cart_type")).p("attributesxml", credit ? plan.s("id") : "");
            for (String k : new String[]{"periodcount", "marginpercent", "prepaymentpercent", "minordersum", "maxordersum"})
                c.put(k, credit ? plan.s(k) : "");
            String gmin = credit ? plan.s("creditguarantorminamount") : "";
            c.p("creditguarantorminamount", gmin.isEmpty() ? "2000000" : gmin);
            Obj calc = credit ? creditCalc(dbl0(p.s("price")), qty, plan) : new Obj().p("total", "0").p("summa", "0")
                    .p("marginPercent", "0").p("prepaymentPercent", "0").p("prepayment", "0").p("periodPay", "0").p("periodCount", "0");
            c.p("creditprice", credit ? calc.s("total") : num(unitPrice(p)));
            List<Object> imgs = list(new Obj().p("img", p.s("_thumb")));
            for (Object i : p.l("_images")) imgs.add(new Obj().p("img", ((Obj) i).s("img")));
            c.p("images", imgs).p("credit", calc);
            r.add(c);
        }
        return r;
    }

    private Object cartSet(User u, Obj b) {
        Obj p = product(b.s("product_id"));
        String type = b.s("cart_type");
        int count = (int) dbl(b.s("count"));
        if (p == null) return fail("Товар не найден");
        if (!type.equals("1") && !type.equals("3") && !type.equals("4")) return fail("Неизвестный тип корзины");
        if (count > dbl0(p.s("stockquantity"))) return fail("Недостаточно товара на складе");
        Obj l = line(u, p.s("id"), type);
        if (count <= 0) { cart.remove(l); return ok("Товар удалён из корзины"); }
        String planId = b.s("attribute").isEmpty() && l != null ? l.s("plan") : b.s("attribute");
        if (type.equals("3")) {
            List<Object> plans = ((Obj) cat.get("credits")).l(p.s("vendorid"));
            if (!"1".equals(p.s("creditcart")) || plans.isEmpty()) return fail("Товар не продаётся в рассрочку");
            if (planId.isEmpty()) planId = ((Obj) plans.get(0)).s("id");
            if (plan(planId) == null) return fail("Неизвестный план рассрочки");
        }
        if (l == null) cart.add(l = new Obj().p("_owner", u.phone).p("product_id", p.s("id")).p("cart_type", type));
        l.p("quantity", "" + count).p("plan", type.equals("3") ? planId : "");
        return ok("Товар добавлен в корзину");
    }

    private Object cartRemove(User u, Obj b) {
        Obj l = line(u, b.s("product_id"), b.s("cart_type"));
        if (l == null) return fail("Товара нет в корзине");
        cart.remove(l);
        return ok("Товар удалён из корзины");
    }

    private Object cartClear(User u, Obj b) {
        for (Iterator<Obj> i = cart.iterator(); i.hasNext(); ) {
            Obj l = i.next();
            if (u.phone.equals(l.get("_owner")) && l.s("cart_type").equals(b.s("cart_type"))) i.remove();
        }
        return ok("Корзина очищена");
    }

    /** Checks [{id,count}] against the catalogue; returns an error text or null. */
    private String checkProducts(List<Object> items) {
        if (items.isEmpty()) return "Корзина пуста";
        for (Object o : items) {
            Obj p = product(((Obj) o).s("id"));
            int count = (int) dbl(((Obj) o).s("count"));
            if (p == null) return "Товар не найден";
            if (count <= 0 || count > dbl0(p.s("stockquantity"))) return "Недостаточно товара «" + p.s("name") + "» на складе";
        }
        return null;
    }

    private void takeStock(Obj p, int count) { p.put("stockquantity", "" + ((int) dbl0(p.s("stockquantity")) - count)); }

    private Object placeOrder(User u, Obj b) {
        List<Object> items = b.l("products");
        String err = checkProducts(items);
        if (err != null) return fail(err);
        Obj bill = ownedAddress(u, b.s("BillingAddressId")), ship = ownedAddress(u, b.s("ShippingAddressId"));
        if (bill == null || ship == null) return fail("Адрес не найден");
        double bonus = dbl0(b.s("bonus"));
        if (bonus < 0 || bonus > dbl0(u.bonus)) return fail("Недостаточно бонусов");
        Obj delivery = find(cat.l("deliveryMethods"), "id", b.s("shippingMetodId"));
        String id = next();
        double total = 0, tax = 0;
        List<Object> lines = new ArrayList<Object>();
        for (Object o : items) {
            Obj p = product(((Obj) o).s("id"));
            int count = (int) dbl(((Obj) o).s("count"));
            total += unitPrice(p) * count;
            tax += (unitPrice(p) - dbl0(p.s("price"))) * count;
            lines.add(new Obj().p("id", p.s("id")).p("name", p.s("name")).p("price", num(unitPrice(p) * count))
                    .p("count", "" + count).p("image", p.s("_thumb")));
            takeStock(p, count);
        }
        if (bonus > 0) {
            u.bonus = num(dbl0(u.bonus) - bonus);
        }
        orders.add(new Obj().p("_owner", u.phone).p("id", id).p("createdonutc", now()).p("ordertotal", num(total - bonus))
                .p("ordertax", num(tax)).p("shippingmethodid", b.s("shippingMetodId"))
                .p("shippingmethod", delivery == null ? "" : delivery.s("name"))
                .p("paymentmethodsystemname", b.s("PaymentMethodSystemName")).p("shippingaddressid", ship.s("id"))
                .p("billingaddressid", bill.s("id")).p("orderstatusid", "10").p("bonus", num(bonus))
                .p("address", new Obj().p("id", bill.s("id")).p("lastname", bill.s("lastname")).p("firstname", bill.s("firstname"))
                        .p("email", bill.s("email")).p("phonenumber", bill.s("phonenumber"))
                        .p("address1", bill.s("address1")).p("address2", bill.s("address2")))
                .p("_lines", lines));
        return ok("Заказ №" + id + " оформлен");
    }

    // ------------------------------------------------------------------ credit

    private Object eligibility(User u, Obj b) {
        User who = users.get(b.s("username"));
        if (who == null) who = u;
        if (who == null) return bool(false, "Пользователь не найден");
        String card = b.s("cardnumber").replace(" ", "");
        if (card.equals("0") || card.matches("(8600|9860)\\d{12}")) return bool(true, "");
        return bool(false, "Карта не подходит для оформления рассрочки");
    }

    private Object creditCheckout(User u, Obj b) {
        List<Object> items = b.l("products");
        String err = checkProducts(items);
        if (err != null) return fail(err);
        Obj a = ownedAddress(u, b.s("addressId"));
        if (a == null) return fail("Адрес не найден");
        if (!issued.containsKey(b.s("cardToken"))) return fail("Карта не подтверждена");
        List<Obj[]> made = new ArrayList<Obj[]>();
        for (Object o : items) {
            Obj p = product(((Obj) o).s("id")), l = line(u, p.s("id"), "3");
            Obj plan = plan(l == null ? "" : l.s("plan"));
            List<Object> plans = ((Obj) cat.get("credits")).l(p.s("vendorid"));
            if (plan == null && !plans.isEmpty()) plan = (Obj) plans.get(0);
            if (plan == null) return fail("Товар «" + p.s("name") + "» не продаётся в рассрочку");
            made.add(new Obj[]{p, plan, (Obj) o});
        }
        for (Obj[] m : made) {
            int count = (int) dbl(m[2].s("count"));
            newCredit(u, m[0].s("name"), dbl0(m[0].s("price")), count, m[1], a.s("id"), b);
            takeStock(m[0], count);
        }
        return ok("Заявка на рассрочку принята");
    }

    private Object creditApplication(User u, Obj b) {
        Obj plan = plan(b.s("creditTypeId"));
        int count = (int) dbl(b.s("count"));
        double cost = dbl(b.s("cost"));
        if (plan == null) return fail("Неизвестный план рассрочки");
        if (count <= 0 || !(cost > 0)) return fail("Неверное количество или цена");
        Obj a = ownedAddress(u, b.s("addressId"));
        if (a == null) return fail("Адрес не найден");
        if (!issued.containsKey(b.s("cardToken"))) return fail("Карта не подтверждена");
        newCredit(u, b.s("productName"), cost, count, plan, a.s("id"), b);
        return ok("Заявка на рассрочку принята");
    }

    /** COPaymentMethodFragment: pays the schedule entry paymentId of the credit creditItemId in full. */
    private Object payInstalment(User u, Obj b) {
        Obj c = find(owned(credits, u), "credititemid", b.s("creditItemId"));
        Obj p = c == null ? null : find(c.l("_schedule"), "id", b.s("paymentId"));
        if (p == null) return fail("Платёж не найден");
        // Only copies the due amount into sum. Unlike a real payment, no card is charged and the
        // credit's own status is left unchanged.
        p.put("sum", p.s("paymentsum"));
        return ok("Платёж принят");
    }

    private void newCredit(User u, String name, double price, int qty, Obj plan, String addressId, Obj request) {
        Obj c = creditCalc(price, qty, plan);
        String item = next();
        int n = (int) dbl0(c.s("periodCount"));
        List<Object> schedule = new ArrayList<Object>();
        Calendar cal = Calendar.getInstance();
        for (int i = 1; i <= n; i++) {
            cal.add(Calendar.MONTH, 1);
            schedule.add(new Obj().p("id", next()).p("credititemid", item).p("paymentperiod", "" + i)
                    .p("deadline", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime()))
                    .p("paymentsum", c.s("periodPay")).p("sum", "0"));
        }
        credits.add(new Obj().p("_owner", u.phone).p("id", next()).p("customername", (u.first + " " + u.last).trim())
                .p("prepaymentstatusid", "0").p("ordercurtime", now()).p("creditstatusid", "10").p("shippingaddressid", addressId)
                .p("quantity", "" + qty).p("originalproductcost", num(price))
                .p("productcostwithservice", num(price * (1 + dbl0(plan.s("marginpercent")) / 100)))
                .p("totalproductcost", c.s("summa")).p("totalproductcostwithservice", c.s("total"))
                .p("periodcount", c.s("periodCount")).p("prepayment", c.s("prepayment")).p("montlypayment", c.s("periodPay"))
                .p("productname", name).p("credititemid", item).p("credittypeid", plan.s("id"))
                .p("_request", request).p("_schedule", schedule));
    }

    // ------------------------------------------------------------------ addresses and bank cards

    private Obj ownedAddress(User u, String id) {
        Obj a = addresses.get(id);
        return a != null && u.phone.equals(a.get("_owner")) ? a : null;
    }

    private Object saveAddress(User u, Obj b) {
        Obj a;
        if (b.s("id").isEmpty() || b.s("id").equals("0")) {
            a = new Obj().p("id", next()).p("_owner", u == null ? null : u.phone);
            addresses.put(a.s("id"), a);
        } else if ((a = u == null ? null : ownedAddress(u, b.s("id"))) == null) {
            return fail("Адрес не найден");
        }
        a.p("lastname", b.s("lastName")).p("firstname", b.s("firstName")).p("email", b.s("email"))
                .p("phonenumber", b.s("phoneNumber")).p("address1", b.s("address1")).p("address2", b.s("address2"))
                .p("stateprovinceid", b.s("stateProvinceId")).p("city", b.s("city"));
        return ok("Адрес сохранён").p("id", a.s("id"));
    }

    private Object deleteAddress(User u, Obj b) {
        if (u == null || ownedAddress(u, b.s("address_id")) == null) return fail("Адрес не найден");
        addresses.remove(b.s("address_id"));
        return ok("Адрес удалён");
    }

    private Object saveCard(User u, Obj b) {
        String number = b.s("cardNumber");
        Obj c = null;
        for (Obj x : owned(new ArrayList<Obj>(cards.values()), u))
            if (x.s("bankcardnumber").equals(number) && x.s("bankcardexpiremonth").equals(b.s("cardMonth"))
                    && x.s("bankcardexpireyear").equals(b.s("cardYear"))) c = x;
        if (c == null) {
            String full = issued.get(b.s("token"));
            if (full == null || number.length() < 8 || !full.startsWith(number.substring(0, 4)) || !full.endsWith(number.substring(number.length() - 4)))
                return fail("Карта не подтверждена SMS-кодом");
            c = new Obj().p("_owner", u.phone).p("id", next()).p("bankcardnumber", number)
                    .p("bankcardexpiremonth", b.s("cardMonth")).p("bankcardexpireyear", b.s("cardYear"))
                    .p("token", b.s("token")).p("token2", b.s("token2")).p("ismain", b.s("isMain")).p("_balance", "5000000");
            cards.put(c.s("id"), c);
        }
        c.p("name", b.s("cardName"));
        return ok("Карта сохранена");
    }

    private Object deleteCard(User u, Obj b) {
        Obj c = cards.get(b.s("id"));
        if (c == null || !u.phone.equals(c.get("_owner"))) return fail("Карта не найдена");
        cards.remove(b.s("id"));
        return ok("Карта удалена");
    }

    // ------------------------------------------------------------------ service payments

    /** Flattens a request leniently: scalars by lower-case key, nested objects, and [{name,value}] lists. */
    private static void flatten(Obj o, Map<String, String> out) {
        for (Map.Entry<String, Object> e : o.entrySet()) {
            String k = e.getKey().toLowerCase(Locale.ROOT);
            if (!(e.getValue() instanceof Obj) && !(e.getValue() instanceof List) && !out.containsKey(k)) out.put(k, str(e.getValue()));
        }
        for (Object v : o.values()) {
            if (v instanceof Obj) flatten((Obj) v, out);
            if (v instanceof List) for (Object i : (List<Object>) v) {
                if (!(i instanceof Obj)) continue;
                Obj x = (Obj) i;
                if (x.containsKey("name") && x.containsKey("value")) { if (!out.containsKey(x.s("name").toLowerCase(Locale.ROOT))) out.put(x.s("name").toLowerCase(Locale.ROOT), x.s("value")); }
                else flatten(x, out);
            }
        }
    }

    private static String first(Map<String, String> f, String... keys) {
        for (String k : keys) if (!str(f.get(k)).isEmpty()) return f.get(k);
        return "";
    }

    /** The user's stored card named by id, token or number (full or masked). */
    private Obj findCard(User u, Map<String, String> f) {
        String id = first(f, "cardid", "card_id", "bankcardid"), token = first(f, "token", "cardtoken");
        String number = first(f, "cardnumber", "bankcardnumber", "card").replace(" ", "");
        for (Obj c : owned(new ArrayList<Obj>(cards.values()), u)) {
            String m = c.s("bankcardnumber");
            if (c.s("id").equals(id) || !token.isEmpty() && c.s("token").equals(token) || m.equals(number)
                    || (number.length() >= 8 && number.startsWith(m.substring(0, 4)) && number.endsWith(m.substring(m.length() - 4))))
                return c;
        }
        return null;
    }

    private Object checkBalance(User u, Obj b) {
        Map<String, String> f = new HashMap<String, String>();
        flatten(b, f);
        Obj c = findCard(u, f);
        return c == null ? fail("Карта не найдена") : ok("").p("balance", c.s("_balance"));
    }

    private Object servicePay(User u, Obj b) {
        Map<String, String> f = new HashMap<String, String>();
        flatten(b, f);
        Obj c = findCard(u, f);
        double amount = dbl(first(f, "summa", "amount"));
        String abonent = first(f, "phone_number", "clientid", "customer_code", "abonent", "abonentnumber", "account");
        Obj s = find(cat.l("services"), "id", first(f, "serviceid", "service_id"));
        String name = s != null ? s.s("name") : first(f, "servicename", "service_name", "service");
        if (c == null) return fail("Карта не найдена");
        if (!(amount > 0)) return fail("Неверная сумма");
        if (name.isEmpty()) return fail("Сервис не найден");
        if (amount > dbl0(c.s("_balance"))) return fail("Недостаточно средств на карте");
        // The payment lowers only this in-memory balance and is recorded in payments. Nothing is
        // sent to the service's provider.
        c.put("_balance", num(dbl0(c.s("_balance")) - amount));
        String id = next();
        payments.add(new Obj().p("_owner", u.phone).p("id", id).p("servicename", name).p("abonentnumber", abonent)
                .p("valueinaccount", num(amount)).p("cardnumber", c.s("bankcardnumber")).p("sysdate", now()));
        return ok("Платёж №" + id + " проведён").p("id", id);
    }

    private User reportUser(User u, Map<String, String> q) {
        if (u != null) return u;
        String phone = str(q.get("id")).trim();
        return users.get(phone.startsWith("+") ? phone : "+" + phone);
    }

    private Object reportValues(User u, Map<String, String> q) {
        String key = str(q.get("param")).replace("[", "").replace("]", "").toLowerCase(Locale.ROOT);
        Set<String> values = new LinkedHashSet<String>();
        for (Obj p : owned(payments, reportUser(u, q))) values.add(p.s(key));
        List<Object> r = new ArrayList<Object>();
        for (String v : values) r.add(new Obj().p("para", v));
        return r;
    }

    private Object report(User u, Map<String, String> q) {
        String from = str(q.get("dateFrom")).trim(), to = str(q.get("dateTo")).trim();
        List<Object> r = new ArrayList<Object>();
        for (Obj p : owned(payments, reportUser(u, q))) {
            String day = p.s("sysdate").substring(0, 10);
            if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
            if (!match(q.get("service"), p.s("servicename")) || !match(q.get("card"), p.s("cardnumber"))
                    || !match(q.get("abonent"), p.s("abonentnumber"))) continue;
            r.add(p);
        }
        return r;
    }

    private static boolean match(String filter, String value) { return str(filter).trim().isEmpty() || str(filter).trim().equals(value); }

    // ------------------------------------------------------------------ helpers

    private static List<Obj> owned(List<Obj> all, User u) {
        List<Obj> r = new ArrayList<Obj>();
        if (u != null) for (Obj o : all) if (u.phone.equals(o.get("_owner"))) r.add(o);
        return r;
    }

    private static Obj find(List<?> l, String key, String value) {
        for (Object o : l) if (o instanceof Obj && ((Obj) o).s(key).equals(value)) return (Obj) o;
        return null;
    }

    private static List<Object> list(Object o) { List<Object> l = new ArrayList<Object>(); l.add(o); return l; }

    private static Obj ok(String msg) { return new Obj().p("status", "0").p("msg", msg).p("message", msg); }

    private static Obj fail(String msg) { return new Obj().p("status", "1").p("msg", msg).p("error", msg).p("message", msg); }

    private static Obj bool(boolean ok, String msg) { return new Obj().p("status", ok).p("message", msg).p("msg", msg).p("error", msg); }

    static String str(Object o) { return o == null ? "" : o.toString(); }

    /** Lenient number: spaces dropped, ',' as '.'; NaN when not a number. */
    static double dbl(String s) {
        try { return Double.parseDouble(str(s).replace(" ", "").replace(',', '.')); } catch (NumberFormatException e) { return Double.NaN; }
    }

    static double dbl0(String s) { double d = dbl(s); return Double.isNaN(d) ? 0 : d; }

    static String num(double d) { return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

    private String next() { return "" + (++seq); }

    private String code() { return "" + (100000 + rnd.nextInt(900000)); }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", rnd.nextInt(256)));
        return b.toString();
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    // ------------------------------------------------------------------ JSON

    /** Minimal JSON reader: objects become Obj, arrays List, numbers stay their text, true/false Boolean. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Obj o = new Obj();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return o; }
                do { ws(); String k = string(); ws(); i++; /* ':' */ o.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                return o;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<Object>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            int st = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(st, i);
            return w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : w.equals("null") ? null : w;
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
            }
            return b.toString();
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    }

    /** Writes JSON: every scalar as a string (null as ""), Boolean as true/false, "_" keys skipped. */
    static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (e.getKey().toString().startsWith("_")) continue;
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                quote(b, e.getKey().toString());
                write(b.append(':'), e.getValue());
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) { if (i > 0) b.append(','); write(b, ((List<?>) v).get(i)); }
            b.append(']');
        } else if (v instanceof Boolean) b.append(v);
        else quote(b, str(v));
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    // ------------------------------------------------------------------ PNG

    /** A 16x16 solid-colour RGB PNG. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int i = 0; i < 16 * 49; i++) z.write(i % 49 == 0 ? 0 : rgb >> (16 - 8 * ((i % 49 - 1) % 3)));
            z.close();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            for (Object[] c : new Object[][]{{"IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0}},
                    {"IDAT", raw.toByteArray()}, {"IEND", new byte[0]}}) {
                byte[] t = ((String) c[0]).getBytes(UTF8), d = (byte[]) c[1];
                CRC32 crc = new CRC32();
                crc.update(t);
                crc.update(d);
                DataOutputStream o = new DataOutputStream(out);
                o.writeInt(d.length); o.write(t); o.write(d); o.writeInt((int) crc.getValue());
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
