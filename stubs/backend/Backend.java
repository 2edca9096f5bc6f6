/*
 * Backend stand-in for the recharge app.
 *
 * The app talks to the recharge business's own server (GET <base>/<name>.aspx?..., answered with XML).
 * That server can't be had, so this is a small working replacement of it: plain Java on the JDK's
 * HTTP server, listening on 127.0.0.1 only, keeping all state in memory. Its starting data is read
 * from stubs/backend/data.txt (system property backend.data), the UPI AES values from
 * stubs/firestore.properties (system property firestore.data), both relative to the working
 * directory. Recharges, UPI payments and SMS are not real: a recharge is taken as done, the UPI
 * result comes from updateupi.aspx, and OTPs and passwords are printed on stdout (the SMS gateway's
 * part) and kept for tests (lastOtp(), lastPassword()). Images named in the data are served as small
 * solid-colour PNGs at /images/<name>.png.
 *
 * Run: java stubs/backend/Backend.java [port]      (default port 8080)
 * Tests: Backend b = Backend.start(0); ... b.baseUrl() ... b.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class Backend {

    // ------------------------------------------------------------------ model

    static final class User {
        int id; String type, username, password, pin, name, email, mobile, serial; double main, dmr; User parent;
        String label() { return name + " (" + username + ")"; }
    }
    static final class Operator { String type, code, name, logo; double comm; final List<String[]> plans = new ArrayList<>(); }
    static final class Rech {
        int id; User user; Operator op; String service, number, status, ref, complaint; double amount, cost, comm, closing;
        boolean dispute; LocalDateTime at;
    }
    static final class Entry { int id; User user; String type, party; double debit, credit, balance; LocalDateTime at; }
    static final class Bank { int id; String name; }
    static final class Account { int id; User owner; Bank bank; String type, no, name, ifsc, branch; }
    static final class PayReq {
        int id; User user; Account acct; String mode, balType, ref, remarks, status, approval = ""; double amount; LocalDateTime at;
    }
    static final class Sender {
        int id; User owner; String mobile, name, surname, pincode, otp, delOtp; int delBene; boolean verified;
        double total, consumed; final List<Bene> benes = new ArrayList<>();
        String fullName() { return (name + " " + surname).trim(); }
    }
    static final class Bene { int id; String name, accountNo, bank, ifsc; }
    static final class Transfer {
        int id; User user; String txn, mobile, name, accountNo, bank, ifsc, mode, status, opId, remarks;
        double amount, surcharge, balance; LocalDateTime at;
    }
    static final class Upi { String id, name, image, app, upiId; }

    /** A failure answer: status Failure with this message. */
    static final class Fail extends RuntimeException { private static final long serialVersionUID = 1L; Fail(String m) { super(m, null, false, false); } }

    static final class Req {
        final Map<String, String> p; final String base; User u;
        Req(Map<String, String> p, String base) { this.p = p; this.base = base; }
        String s(String k) { String v = p.get(k.toLowerCase(Locale.ROOT)); return v == null ? "" : v.trim(); }
        /** A filter value: null when absent, empty or the literal "null". */
        String f(String k) { String v = s(k); return v.isEmpty() || v.equalsIgnoreCase("null") ? null : v; }
    }

    interface Handler { String run(Req q) throws Exception; }
    record Route(boolean auth, Handler h) {}

    static final String[] RECHARGE_STATUSES = {"Success", "Failure", "Pending", "Refund"};
    static final String[] LEDGER_TYPES = {"Recharge", "Commission", "DMR", "Credit", "Debit", "Payment Request", "UPI"};
    static final List<String> COMM_SERVICES = List.of("Mobile", "DTH", "Data Card", "Postpaid", "Electricity", "Gas", "Insurance", "Landline");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d-M-yyyy");

    // ------------------------------------------------------------------ state

    private final List<User> users = new ArrayList<>();
    private final List<Operator> operators = new ArrayList<>();
    private final List<Rech> recharges = new ArrayList<>();
    private final List<Entry> ledger = new ArrayList<>();
    private final List<Bank> banks = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<PayReq> requests = new ArrayList<>();
    private final List<Sender> senders = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final List<Upi> upis = new ArrayList<>();
    private final Map<String, String> settings = new HashMap<>();
    private final List<String> sliders = new ArrayList<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Random rnd = new SecureRandom();
    private User registerParent;
    private SecretKeySpec upiKey;
    private IvParameterSpec upiIv;
    private int seq = 100;
    private volatile String lastOtp = "", lastPassword = "";
    private final HttpServer server;
    private final ExecutorService pool;

    // ------------------------------------------------------------------ API

    public static Backend start(int port) throws IOException { return new Backend(port); }
    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { server.stop(0); pool.shutdownNow(); }
    public String lastOtp() { return lastOtp; }
    public String lastPassword() { return lastPassword; }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + b.baseUrl());
    }

    private Backend(int port) throws IOException {
        load(Path.of(System.getProperty("backend.data", "stubs/backend/data.txt")),
             Path.of(System.getProperty("firestore.data", "stubs/firestore.properties")));
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    // ------------------------------------------------------------------ data file

    private void load(Path data, Path keys) throws IOException {
        Map<User, String> parents = new LinkedHashMap<>();
        int n = 0;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            n++;
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            try {
                switch (f[0]) {
                    case "user" -> {
                        User u = new User();
                        u.id = ++seq; u.type = f[1]; u.username = f[2]; u.password = f[3]; u.pin = f[4]; u.name = f[5];
                        u.email = f[6]; u.mobile = f[7]; u.main = num(f[8]); u.dmr = num(f[9]);
                        need(rank(u.type) > 0, "unknown user type " + u.type);
                        users.add(u);
                        if (!f[10].isEmpty()) parents.put(u, f[10]);
                        if (registerParent == null && u.type.equals("Distributor")) registerParent = u;
                    }
                    case "operator" -> {
                        Operator o = new Operator();
                        o.type = f[1]; o.code = f[2]; o.name = f[3]; o.logo = f[4]; o.comm = num(f[5]);
                        operators.add(o);
                    }
                    case "plan" -> operator(f[1]).plans.add(new String[]{f[2], f[3]});
                    case "upi" -> {
                        Upi u = new Upi();
                        u.id = f[1]; u.name = f[2]; u.image = f[3]; u.app = f[4]; u.upiId = f[5];
                        upis.add(u);
                    }
                    case "bank" -> addBank(f[1]);
                    case "account" -> {
                        Bank b = banks.stream().filter(x -> x.name.equalsIgnoreCase(f[2])).findFirst().orElseGet(() -> addBank(f[2]));
                        addAccount(userNamed(f[1]), b, f[3], f[4], f[5], f[6], f[7]);
                    }
                    case "setting" -> settings.put(f[1], f[2]);
                    case "slider" -> sliders.add(f[1]);
                    case "sender" -> {
                        Sender s = addSender(userNamed(f[1]), f[2], f[3], f[4], f[5]);
                        s.verified = f[6].equalsIgnoreCase("yes"); s.total = num(f[7]); s.consumed = num(f[8]);
                    }
                    case "bene" -> {
                        Sender s = senders.stream().filter(x -> x.mobile.equals(f[1])).reduce((a, b) -> b).orElseThrow();
                        addBene(s, f[2], f[3], f[4], f[5]);
                    }
                    default -> throw new IllegalArgumentException("unknown record kind " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(data + ":" + n + ": bad line (" + e.getMessage() + "): " + line, e);
            }
        }
        parents.forEach((u, p) -> u.parent = userNamed(p));
        Properties k = new Properties();
        try (Reader r = Files.newBufferedReader(keys, StandardCharsets.UTF_8)) { k.load(r); }
        String iv = k.getProperty("upiauth/upivalues/ivvalue", ""), pw = k.getProperty("upiauth/upivalues/passwordvalue", ""),
               salt = k.getProperty("upiauth/upivalues/saltvalue", "");
        if (iv.getBytes(StandardCharsets.UTF_8).length != 16) throw new IOException(keys + ": ivvalue must be 16 bytes");
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pw.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 65536, 128)).getEncoded();
            upiKey = new SecretKeySpec(key, "AES");
            upiIv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) { throw new IOException("cannot derive the UPI key", e); }
    }

    private User userNamed(String name) {
        return users.stream().filter(u -> u.username.equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown user " + name));
    }
    private Operator operator(String code) {
        return operators.stream().filter(o -> o.code.equalsIgnoreCase(code)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown operator " + code));
    }
    private Bank addBank(String name) { Bank b = new Bank(); b.id = ++seq; b.name = name; banks.add(b); return b; }
    private Account addAccount(User owner, Bank bank, String type, String no, String name, String ifsc, String branch) {
        Account a = new Account();
        a.id = ++seq; a.owner = owner; a.bank = bank; a.type = type; a.no = no; a.name = name; a.ifsc = ifsc; a.branch = branch;
        accounts.add(a);
        return a;
    }
    private Sender addSender(User owner, String mobile, String name, String surname, String pincode) {
        Sender s = new Sender();
        s.id = ++seq; s.owner = owner; s.mobile = mobile; s.name = name; s.surname = surname; s.pincode = pincode; s.total = 25000;
        senders.add(s);
        return s;
    }
    private Bene addBene(Sender s, String name, String accountNo, String bank, String ifsc) {
        Bene b = new Bene();
        b.id = ++seq; b.name = name; b.accountNo = accountNo; b.bank = bank; b.ifsc = ifsc;
        s.benes.add(b);
        return b;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/images/") && lower.endsWith(".png")) {
                String name = path.substring(8, path.length() - 4);
                byte[] png;
                synchronized (this) { png = pngs.computeIfAbsent(name, Backend::png); }
                send(ex, 200, "image/png", png);
                return;
            }
            String name = lower.substring(lower.lastIndexOf('/') + 1);
            Route r = name.endsWith(".aspx") ? routes.get(name.substring(0, name.length() - 5)) : null;
            if (r == null) { send(ex, 404, "text/xml; charset=utf-8", bytes(fail("Unknown endpoint " + path))); return; }
            Map<String, String> p = new HashMap<>();
            params(ex.getRequestURI().getRawQuery(), p);
            if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
                try (InputStream in = ex.getRequestBody()) { params(new String(in.readAllBytes(), StandardCharsets.UTF_8), p); }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Req q = new Req(p, "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host) + "/");
            String body;
            synchronized (this) {
                try {
                    if (r.auth()) q.u = auth(q);
                    body = r.h().run(q);
                } catch (Fail f) {
                    body = fail(f.getMessage());
                }
            }
            send(ex, 200, "text/xml; charset=utf-8", bytes(body));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/xml; charset=utf-8", bytes(fail("Server error: " + e))); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void params(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = dec(i < 0 ? pair : pair.substring(0, i)).toLowerCase(Locale.ROOT), v = i < 0 ? "" : dec(pair.substring(i + 1));
            into.putIfAbsent(k, v);
        }
    }
    private static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }
    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** A small solid-colour PNG, its colour taken from the name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((Math.floorMod(name.hashCode(), 360)) / 360f, 0.65f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }
    private static String img(Req q, String name) { return q.base + "images/" + name + ".png"; }

    // ------------------------------------------------------------------ XML

    static final class Xml {
        final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        Xml open(String t) { b.append('<').append(t).append('>'); return this; }
        Xml close(String t) { b.append("</").append(t).append('>'); return this; }
        Xml tag(String t, Object v) {
            String s = v == null ? "" : String.valueOf(v);
            if (s.isEmpty()) { b.append('<').append(t).append("/>"); return this; }
            open(t);
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '&' -> b.append("&amp;"); case '<' -> b.append("&lt;"); case '>' -> b.append("&gt;");
                    case '"' -> b.append("&quot;"); case '\'' -> b.append("&apos;");
                    default -> { if (c >= 0x20 || c == '\n' || c == '\r' || c == '\t') b.append(c); }
                }
            }
            return close(t);
        }
        Xml tags(Object... kv) { for (int i = 0; i < kv.length; i += 2) tag((String) kv[i], kv[i + 1]); return this; }
        Xml row(Object... kv) { return open("Recharge").tags(kv).close("Recharge"); }
        @Override public String toString() { return b.toString(); }
    }

    /** An open Success envelope with these scalar fields; the caller may add payload, then close "data". */
    private static Xml data(String message, Object... kv) {
        return new Xml().open("data").tag("status", "Success").tag("message", message).tags(kv);
    }
    private static String ok(String message, Object... kv) { return data(message, kv).close("data").toString(); }
    private static String fail(String message) {
        return new Xml().open("data").tag("status", "Failure").tag("message", message).close("data").toString();
    }
    private static Xml list() { return new Xml().open("list"); }
    private static String end(Xml list) { return list.close("list").toString(); }

    // ------------------------------------------------------------------ helpers

    static void need(boolean ok, String message) { if (!ok) throw new Fail(message); }
    static String need(Req q, String key, String message) { String v = q.s(key); need(!v.isEmpty(), message); return v; }
    static double num(String s) { return Double.parseDouble(s.trim()); }
    static double round(double v) { return java.math.BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue(); }
    static String m(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static String stamp(LocalDateTime t) { return t.format(STAMP); }
    static int rank(String type) {
        return switch (type) {
            case "Super Admin" -> 5; case "Administrator" -> 4; case "Super Distributor" -> 3; case "Distributor" -> 2;
            case "Retailer", "User", "API User" -> 1; default -> 0;
        };
    }
    static double amount(String s) {
        double v;
        try { v = Double.parseDouble(s.replace("Rs.", "").replace("₹", "").trim()); } catch (NumberFormatException e) { v = -1; }
        need(v > 0 && v < 1e8, "Invalid amount");
        return round(v);
    }
    static boolean under(User x, User top) {
        for (User p = x.parent; p != null; p = p.parent) if (p == top) return true;
        return false;
    }
    private static LocalDate day(String s) {
        if (s == null) return null;
        try { return LocalDate.parse(s, DAY); } catch (RuntimeException e) { return null; }
    }
    /** The from/to (dd-MM-yyyy, inclusive) filter of a request. */
    private static Predicate<LocalDateTime> dates(Req q) {
        LocalDate from = day(q.f("from")), to = day(q.f("to"));
        return t -> (from == null || !t.toLocalDate().isBefore(from)) && (to == null || !t.toLocalDate().isAfter(to));
    }
    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }
    private static <T> List<T> newestFirst(List<T> items) { List<T> l = new ArrayList<>(items); Collections.reverse(l); return l; }

    private User byUsername(String name) {
        return users.stream().filter(u -> u.username.equalsIgnoreCase(name)).findFirst().orElse(null);
    }
    private User auth(Req q) {
        User u = byUsername(q.s("username"));
        need(u != null && u.password.equals(q.s("password")), "Invalid username or password");
        return u;
    }
    private User downlineUser(Req q, String key) {
        User x = users.stream().filter(u -> String.valueOf(u.id).equals(q.s(key))).findFirst().orElse(null);
        need(x != null && under(x, q.u), "User not found in your downline");
        return x;
    }
    private String otp(String to, String what) {
        String otp = String.format("%06d", rnd.nextInt(1_000_000));
        lastOtp = otp;
        System.out.println("[SMS to " + to + "] " + what + " OTP: " + otp);
        return otp;
    }
    private void sendPassword(User u) {
        lastPassword = u.password;
        System.out.println("[SMS to " + u.mobile + "] username " + u.username + ", password " + u.password + ", PIN " + u.pin);
    }
    private String newPassword() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(abc.charAt(rnd.nextInt(abc.length())));
        return b.toString();
    }
    private String ref(String prefix) { return prefix + (100000000L + (long) (rnd.nextDouble() * 899999999L)); }

    /** Changes a balance (Main, or DMR when dmr) and records it in the ledger. */
    private void move(User u, boolean dmr, double delta, String type, String party) {
        if (dmr) u.dmr = round(u.dmr + delta); else u.main = round(u.main + delta);
        Entry e = new Entry();
        e.id = ++seq; e.user = u; e.type = type; e.party = party + (dmr ? " [DMR]" : "");
        e.debit = delta < 0 ? -delta : 0; e.credit = delta > 0 ? delta : 0; e.balance = dmr ? u.dmr : u.main; e.at = LocalDateTime.now();
        ledger.add(e);
    }
    private static boolean dmrType(String balType) {
        need(balType.isEmpty() || balType.equalsIgnoreCase("Main") || balType.equalsIgnoreCase("DMR"), "Invalid balance type");
        return balType.equalsIgnoreCase("DMR");
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        Map<String, Handler> open = Map.of("getoperator", this::getoperator, "register", this::register,
                "fpwd", q -> forgot(q, false), "fpin", q -> forgot(q, true));
        open.forEach((k, h) -> routes.put(k, new Route(false, h)));
        Map<String, Handler> m = new HashMap<>();
        m.put("login", this::login);
        m.put("mobrecharge", this::recharge);
        m.put("lastrecharges", q -> rechargeList(q, recharges.stream().filter(r -> r.user == q.u).collect(Collectors.toList()), 10));
        m.put("getrecharges", this::getrecharges);
        m.put("getrecharges2", this::getrecharges2);
        m.put("getstatus", q -> labelList(RECHARGE_STATUSES));
        m.put("dispute", this::dispute);
        m.put("dthinfo", this::dthinfo);
        m.put("getypes", q -> labelList(LEDGER_TYPES));
        m.put("acreport", this::acreport);
        m.put("getsender", this::getsender);
        m.put("sendervalidate", this::sendervalidate);
        m.put("addsender", this::addsender);
        m.put("getsender2", this::getsender2);
        m.put("addbene", this::addbene);
        m.put("deletebene", this::deletebene);
        m.put("deletebeneotp", this::deletebeneotp);
        m.put("beneverify", this::beneverify);
        m.put("dmr", this::dmr);
        m.put("getdmr", this::getdmr);
        m.put("updatepayment", this::updatepayment);
        m.put("getupi", this::getupi);
        m.put("updateupi", this::updateupi);
        m.put("getbanks", this::getbanks);
        m.put("bankdetails", this::bankdetails);
        m.put("bankdetailslist", this::bankdetailslist);
        m.put("updatebankdetails", this::updatebankdetails);
        m.put("deletebankdetails", this::deletebankdetails);
        m.put("banklist", this::banklist);
        m.put("addbank", this::addbank);
        m.put("updatebank", this::updatebank);
        m.put("deletebank", this::deletebank);
        m.put("paymentreqlist", this::paymentreqlist);
        m.put("paymentreqlist2", this::paymentreqlist2);
        m.put("updatepaymentreq", this::updatepaymentreq);
        m.put("getusers", this::getusers);
        m.put("adduser", this::adduser);
        m.put("retailerlistnew", q -> userList(q, 1, 1));
        m.put("distributorlistnew", q -> userList(q, 2, 3));
        m.put("creditbalance", this::creditbalance);
        m.put("sendpwd", this::sendpwd);
        m.put("getprofile", this::getprofile);
        m.put("setprofile", this::setprofile);
        m.put("changepwd", this::changepwd);
        m.put("getappsettings", q -> ok("Settings", "CC", settings.get("CC"), "Hrs", settings.get("Hrs"),
                "Emails", settings.get("Emails"), "Address", settings.get("Address")));
        m.put("getcomm", this::getcomm);
        m.put("getoffer", this::getoffer);
        m.forEach((k, h) -> routes.put(k, new Route(true, h)));
    }

    // ------------------------------------------------------------------ login, profile, passwords

    private String login(Req q) {
        User u = q.u;
        String serial = q.s("serialno");
        boolean ask = false;
        String code = "";
        if (q.s("serialnoupdate").equalsIgnoreCase("true")) u.serial = serial;
        else if (!serial.equals(u.serial)) { ask = true; code = otp(u.mobile, "Login"); }
        LocalDate today = LocalDate.now();
        double[] sums = new double[4];
        for (Rech r : recharges) {
            if (r.user != u || !r.at.toLocalDate().equals(today)) continue;
            for (int i = 0; i < 4; i++) if (RECHARGE_STATUSES[i].equalsIgnoreCase(r.status)) sums[i] += r.amount;
        }
        Xml x = data(ask ? "OTP sent to your registered mobile" : "Login successful", "askotp", ask ? "yes" : "no", "otp", code,
                "balance", m(u.main), "balance2", m(u.dmr), "usertype", u.type, "email", u.email, "name", u.name,
                "f", m(sums[1]), "s", m(sums[0]), "p", m(sums[2]), "r", m(sums[3]),
                "color", settings.getOrDefault("color", "#1E88E5"), "news", settings.get("news"), "whatsapp", settings.get("whatsapp"));
        for (String s : sliders) x.open("slider").tag("sliderimage", img(q, s)).close("slider");
        return x.close("data").toString();
    }

    private String register(Req q) {
        String mobile = q.s("mobile"), email = need(q, "email", "Please enter email"), name = need(q, "name", "Please enter name");
        need(mobile.matches("\\d{10}"), "Invalid mobile number");
        need(users.stream().noneMatch(u -> u.mobile.equals(mobile) || u.username.equalsIgnoreCase(mobile)), "Mobile number already registered");
        User u = newUser("Retailer", name, mobile, email, registerParent);
        return ok("Registration successful. Password sent to " + mobile, "id", u.id, "username", u.username);
    }

    private User newUser(String type, String name, String mobile, String email, User parent) {
        User u = new User();
        u.id = ++seq; u.type = type; u.username = mobile; u.password = newPassword(); u.pin = String.format("%04d", rnd.nextInt(10000));
        u.name = name; u.email = email; u.mobile = mobile; u.parent = parent;
        users.add(u);
        sendPassword(u);
        return u;
    }

    private String forgot(Req q, boolean pin) {
        String key = need(q, "mobile", "Please enter username");
        User u = byUsername(key);
        if (u == null) u = users.stream().filter(x -> x.mobile.equals(key)).findFirst().orElse(null);
        need(u != null, "User not found");
        if (pin) System.out.println("[SMS to " + u.mobile + "] PIN of " + u.username + ": " + u.pin);
        else sendPassword(u);
        return ok((pin ? "PIN" : "Password") + " sent to your registered mobile");
    }

    private String getprofile(Req q) {
        User u = q.u;
        return ok("Profile", "Username", u.username, "CustName", u.name, "Id", u.id, "Email", u.email, "Mobile", u.mobile);
    }

    private String setprofile(Req q) {
        String username = need(q, "username1", "Please enter username"), name = need(q, "custname", "Please enter name"),
               email = need(q, "email", "Please enter email");
        need(!username.contains(" ") && !username.contains("&") && !username.contains("+"), "Username may not contain spaces, & or +");
        User other = byUsername(username);
        need(other == null || other == q.u, "Username already exists");
        q.u.username = username; q.u.name = name; q.u.email = email;
        return ok("Profile updated successfully");
    }

    private String changepwd(Req q) {
        need(q.u.password.equals(q.s("oldpassword")), "Old password is incorrect");
        String np = need(q, "newpassword", "Please enter new password");
        q.u.password = np;
        return ok("Password changed successfully");
    }

    private String sendpwd(Req q) {
        User x = downlineUser(q, "creditid");
        sendPassword(x);
        return ok("Password sent to " + x.mobile);
    }

    // ------------------------------------------------------------------ operators, plans, recharges

    private String getoperator(Req q) {
        String type = q.s("rechargetype");
        Xml x = list();
        for (Operator o : operators) if (o.type.equalsIgnoreCase(type)) x.row("Logo", img(q, o.logo), "Name", o.name, "OperatorCode", o.code);
        return end(x);
    }

    private String getcomm(Req q) {
        Xml x = list();
        for (Operator o : operators) if (COMM_SERVICES.contains(o.type)) x.row("Service", o.type, "Operator", o.name, "Amount", m(o.comm));
        return end(x);
    }

    private Operator findOperator(String nameOrCode) {
        return operators.stream().filter(o -> o.code.equalsIgnoreCase(nameOrCode) || o.name.equalsIgnoreCase(nameOrCode)).findFirst().orElse(null);
    }

    private String getoffer(Req q) {
        Operator o = findOperator(q.s("operator"));
        Xml x = new Xml().open("table");
        if (o != null) for (String[] p : o.plans) {
            double a = num(p[0]);
            x.open("tr").tag("td", "Rs. " + (a == Math.rint(a) ? String.valueOf((long) a) : m(a))).tag("td", p[1]).close("tr");
        }
        return x.close("table").toString();
    }

    private String recharge(Req q) {
        User u = q.u;
        Operator op = findOperator(q.s("operatorcode"));
        need(op != null, "Invalid operator");
        String number = q.s("number");
        need(number.matches("\\d{10}"), "Invalid number");
        double amt = amount(q.s("amount"));
        if (!q.s("pinsecurity").equalsIgnoreCase("off")) need(u.pin.equals(q.s("pin")), "Invalid PIN");
        need(u.main >= amt, "Insufficient balance");
        Rech r = new Rech();
        // No operator is called here: each recharge is stored as Success at once with a random OP
        // reference, and no later code changes a status, so login's f, p and r totals stay 0.00
        // and Failure, Pending or Refund filters find nothing.
        r.id = ++seq; r.user = u; r.op = op; r.number = number; r.amount = amt; r.status = "Success"; r.ref = ref("OP");
        r.service = q.s("rechargetype").isEmpty() ? op.type : q.s("rechargetype");
        r.comm = round(amt * op.comm / 100); r.cost = round(amt - r.comm); r.at = LocalDateTime.now();
        move(u, false, -amt, "Recharge", op.name + " " + number);
        if (r.comm > 0) move(u, false, r.comm, "Commission", op.name + " " + number);
        r.closing = u.main;
        recharges.add(r);
        return ok("Recharge of ₹ " + m(amt) + " to " + number + " (" + op.name + ") successful",
                "balance", m(u.main), "balance2", m(u.dmr), "id", r.id, "operatorref", r.ref);
    }

    private String rechargeList(Req q, List<Rech> rows, int limit) {
        Xml x = list();
        newestFirst(rows).stream().limit(limit).forEach(r -> x.row("Logo", img(q, r.op.logo), "Service", r.service, "Id", r.id,
                "Operator", r.op.name, "Number", r.number, "Cost", m(r.cost), "Amount", m(r.amount), "ClosingBal", m(r.closing),
                "Status", r.status, "CommAmt", m(r.comm), "User", r.user.username, "Date", stamp(r.at), "OperatorRef", r.ref,
                "Dispute", r.dispute ? "True" : "False"));
        return end(x);
    }

    private String getrecharges(Req q) {
        Predicate<LocalDateTime> in = dates(q);
        String status = q.f("status"), no = q.f("searchno");
        return rechargeList(q, recharges.stream().filter(r -> r.user == q.u && in.test(r.at)
                && (status == null || r.status.equalsIgnoreCase(status)) && (no == null || r.number.contains(no))).collect(Collectors.toList()), Integer.MAX_VALUE);
    }

    private String getrecharges2(Req q) {
        Predicate<LocalDateTime> in = dates(q);
        String id = q.f("userid");
        String uid = "0".equals(id) ? null : id;
        return rechargeList(q, recharges.stream().filter(r -> under(r.user, q.u) && in.test(r.at)
                && (uid == null || String.valueOf(r.user.id).equals(uid))).collect(Collectors.toList()), Integer.MAX_VALUE);
    }

    private String labelList(String[] labels) {
        Xml x = list().row("User", "All", "Id", "null");
        for (String s : labels) x.row("User", s, "Id", s);
        return end(x);
    }

    private String dispute(Req q) {
        Rech r = recharges.stream().filter(x -> String.valueOf(x.id).equals(q.s("rechargeid"))).findFirst().orElse(null);
        need(r != null && (r.user == q.u || under(r.user, q.u)), "Recharge not found");
        need(!r.dispute, "A complaint is already registered for this recharge");
        r.dispute = true; r.complaint = q.s("message");
        return ok("Complaint registered for recharge " + r.id);
    }

    private String dthinfo(Req q) {
        String number = need(q, "number", "Please enter number");
        List<Rech> rs = recharges.stream().filter(r -> r.number.equals(number)).collect(Collectors.toList());
        if (rs.isEmpty()) return ok("Success", "info", "No information found for " + number);
        Rech last = rs.get(rs.size() - 1);
        String info = String.join("<br/>", "Number: " + number, "Operator: " + last.op.name, "Recharges: " + rs.size(),
                "Last recharge: ₹ " + m(last.amount) + " on " + stamp(last.at), "Status: " + last.status);
        return ok("Success", "info", info);
    }

    private String acreport(Req q) {
        Predicate<LocalDateTime> in = dates(q);
        String type = q.f("rtype");
        Xml x = list();
        newestFirst(ledger).stream().filter(e -> e.user == q.u && in.test(e.at) && (type == null || e.type.equalsIgnoreCase(type)))
                .forEach(e -> x.row("Id", e.id, "Debit", m(e.debit), "Credit", m(e.credit), "Balance", m(e.balance),
                        "TransactionType", e.type, "User", e.party, "Date", stamp(e.at)));
        return end(x);
    }

    // ------------------------------------------------------------------ DMR: senders, beneficiaries, transfers

    private Sender senderBy(Req q, String idKey) {
        String id = q.s(idKey), mobile = q.s("mobile");
        return senders.stream().filter(s -> s.owner == q.u && (!id.isEmpty() ? String.valueOf(s.id).equals(id) : s.mobile.equals(mobile)))
                .findFirst().orElseThrow(() -> new Fail("Sender not found"));
    }
    private static Bene beneBy(Sender s, String id) {
        return s.benes.stream().filter(b -> String.valueOf(b.id).equals(id)).findFirst().orElseThrow(() -> new Fail("Beneficiary not found"));
    }
    private static void checkOtp(String expected, String given) { need(expected != null && expected.equals(given), "Invalid OTP"); }

    private static String senderDoc(Sender s, String message) {
        Xml x = data(message, "remitterid", s.id).open("Recharges2").tags("name", s.fullName(), "mobile", s.mobile, "id", s.id,
                "consumedlimit", m(s.consumed), "remaininglimit", m(s.total - s.consumed), "totallimit", m(s.total)).close("Recharges2");
        for (Bene b : s.benes) x.row("Id", b.id, "Name", b.name, "AccountNo", b.accountNo, "Bank", b.bank, "IFSC", b.ifsc);
        return x.close("data").toString();
    }

    private String getsender(Req q) {
        Sender s = senderBy(q, "");
        if (s.verified) return senderDoc(s, "Sender found");
        s.otp = otp(s.mobile, "Sender verification");
        return ok("Remitter not verified", "remitterid", s.id);
    }

    private String sendervalidate(Req q) {
        Sender s = senderBy(q, "remitterid");
        checkOtp(s.otp, q.s("otp"));
        s.verified = true; s.otp = null;
        return ok("Sender verified successfully", "remitterid", s.id);
    }

    private String addsender(Req q) {
        String mobile = q.s("mobile"), name = need(q, "name", "Please enter name"), surname = need(q, "surname", "Please enter surname"),
               pincode = need(q, "pincode", "Please enter pincode");
        need(mobile.matches("\\d{10}"), "Invalid mobile number");
        need(senders.stream().noneMatch(s -> s.owner == q.u && s.mobile.equals(mobile)), "Sender already registered");
        Sender s = addSender(q.u, mobile, name, surname, pincode);
        s.otp = otp(mobile, "Sender verification");
        return ok("OTP sent to " + mobile, "id", s.id);
    }

    private String getsender2(Req q) {
        Sender s = senderBy(q, "senderid");
        checkOtp(s.otp, q.s("otp"));
        s.verified = true; s.otp = null;
        return senderDoc(s, "Sender verified successfully");
    }

    private String addbene(Req q) {
        String name = need(q, "name", "Please enter beneficiary name"), acc = need(q, "accountno", "Please enter account number"),
               bank = need(q, "bank", "Please enter bank"), ifsc = need(q, "ifsc", "Please enter IFSC");
        Sender s = senderBy(q, "senderid");
        need(s.verified, "Sender not verified");
        need(s.benes.stream().noneMatch(b -> b.accountNo.equals(acc)), "Beneficiary already exists");
        addBene(s, name, acc, bank, ifsc.toUpperCase(Locale.ROOT));
        return senderDoc(s, "Beneficiary added successfully");
    }

    private String deletebene(Req q) {
        Sender s = senderBy(q, "senderid");
        Bene b = beneBy(s, q.s("beneid"));
        s.delBene = b.id; s.delOtp = otp(s.mobile, "Delete beneficiary " + b.name);
        return ok("OTP sent");
    }

    private String deletebeneotp(Req q) {
        Sender s = senderBy(q, "senderid");
        Bene b = beneBy(s, q.s("beneid"));
        checkOtp(s.delBene == b.id ? s.delOtp : null, q.s("otp"));
        s.benes.remove(b); s.delOtp = null;
        return senderDoc(s, "Beneficiary deleted successfully");
    }

    private String beneverify(Req q) {
        Sender s = senderBy(q, "");
        String acc = q.s("accountno");
        Bene b = s.benes.stream().filter(x -> x.accountNo.equals(acc)).findFirst().orElseThrow(() -> new Fail("Beneficiary not found"));
        // Verification here only finds the account among the sender's saved beneficiaries and
        // echoes the stored name; no bank is asked, so an account not yet added fails with
        // Beneficiary not found.
        return ok("Beneficiary verified: " + b.name);
    }

    private String dmr(Req q) {
        User u = q.u;
        String mode = q.s("mode").toUpperCase(Locale.ROOT);
        need(mode.equals("IMPS") || mode.equals("NEFT"), "Invalid transfer mode");
        Sender s = senderBy(q, "");
        need(s.verified, "Sender not verified");
        Bene b = q.s("beneid").isEmpty() ? s.benes.stream().filter(x -> x.accountNo.equals(q.s("accountno"))).findFirst()
                .orElseThrow(() -> new Fail("Beneficiary not found")) : beneBy(s, q.s("beneid"));
        double amt = amount(q.s("amount"));
        need(amt <= s.total - s.consumed, "Amount exceeds the sender's remaining limit of ₹ " + m(s.total - s.consumed));
        double sur = round(Math.max(5, amt / 100));
        need(u.dmr >= amt + sur, "Insufficient DMR balance");
        move(u, true, -(amt + sur), "DMR", b.name + " " + b.accountNo);
        s.consumed = round(s.consumed + amt);
        Transfer t = new Transfer();
        t.id = ++seq; t.user = u; t.txn = ref("TX"); t.mobile = s.mobile; t.name = b.name; t.accountNo = b.accountNo; t.bank = b.bank;
        // Like a recharge, every transfer is recorded as Success at once with random transaction
        // and operator references; no bank is reached and no later code changes its status.
        t.ifsc = b.ifsc; t.mode = mode; t.amount = amt; t.surcharge = sur; t.balance = u.dmr; t.status = "Success"; t.opId = ref("");
        t.remarks = mode + " transfer to " + b.name; t.at = LocalDateTime.now();
        transfers.add(t);
        return ok("₹ " + m(amt) + " transferred to " + b.name + " (" + t.txn + ")", "balance2", m(u.dmr), "balance", m(u.main),
                "transactionid", t.txn);
    }

    private String getdmr(Req q) {
        Predicate<LocalDateTime> in = dates(q);
        String mobile = q.f("mobile");
        Xml x = list();
        newestFirst(transfers).stream().filter(t -> t.user == q.u && in.test(t.at) && (mobile == null || t.mobile.equals(mobile)))
                .forEach(t -> x.row("Id", t.id, "TransactionId", t.txn, "Mobile", t.mobile, "AccountName", t.name, "AccountNo", t.accountNo,
                        "Bank", t.bank, "IFSC", t.ifsc, "TransactionType", t.mode, "Amount", m(t.amount), "Surcharge", m(t.surcharge),
                        "NetAmount", m(t.amount + t.surcharge), "Balance", m(t.balance), "Status", t.status, "OperatorId", t.opId,
                        "Remarks", t.remarks, "Date", stamp(t.at)));
        return end(x);
    }

    // ------------------------------------------------------------------ payment requests and UPI

    /** The accounts a user pays into: its parent's (the approver's), or its own when it has no parent. */
    private List<Account> payeeAccounts(User u) {
        User owner = u.parent != null ? u.parent : u;
        return accounts.stream().filter(a -> a.owner == owner).collect(Collectors.toList());
    }

    private String getbanks(Req q) {
        Xml x = list();
        for (Account a : payeeAccounts(q.u))
            x.row("Id", a.id, "Bank", a.bank.name, "AccountNo", a.no, "AccountName", a.name, "IFSC", a.ifsc, "Branch", a.branch);
        return end(x);
    }

    private String updatepayment(Req q) {
        String mode = need(q, "mode", "Please select payment mode");
        boolean dmr = dmrType(q.s("balancetype"));
        double amt = amount(q.s("amount"));
        String ref = q.s("refno").isEmpty() ? q.s("upirefno") : q.s("refno");
        PayReq r = new PayReq();
        if (mode.equalsIgnoreCase("UPI")) {
            need(!ref.isEmpty(), "Missing UPI reference");
            need(requests.stream().noneMatch(x -> x.user == q.u && "UPI".equals(x.mode) && x.ref.equals(ref)), "Duplicate UPI reference");
            mode = "UPI";
        } else {
            r.acct = payeeAccounts(q.u).stream().filter(a -> String.valueOf(a.id).equals(q.s("bankid"))).findFirst()
                    .orElseThrow(() -> new Fail("Please select bank"));
        }
        r.id = ++seq; r.user = q.u; r.mode = mode; r.balType = dmr ? "DMR" : "Main"; r.amount = amt; r.ref = ref;
        r.remarks = q.s("message"); r.status = "Pending"; r.at = LocalDateTime.now();
        requests.add(r);
        return ok(r.acct == null ? "UPI payment request created" : "Payment request submitted successfully", "id", r.id);
    }

    private String getupi(Req q) {
        Xml x = list();
        for (Upi u : upis) x.row("Name", u.name, "Image", img(q, u.image), "Id", u.id, "App", u.app, "UpiId", u.upiId);
        return end(x);
    }

    private String updateupi(Req q) {
        String plain;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, upiKey, upiIv);
            plain = new String(c.doFinal(Base64.getMimeDecoder().decode(q.s("data").replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("Invalid payment data");
        }
        String[] p = plain.split("###", -1);
        need(p.length >= 3, "Invalid payment data");
        PayReq r = requests.stream().filter(x -> x.user == q.u && "UPI".equals(x.mode) && x.ref.equals(p[0].trim())).findFirst()
                .orElseThrow(() -> new Fail("Unknown payment reference"));
        need(r.status.equals("Pending"), "Payment already processed");
        r.approval = p[1];
        if (p.length > 3) r.remarks = (r.remarks.isEmpty() ? "" : r.remarks + " ") + "via " + p[3];
        if (!p[2].trim().equals("A")) { r.status = "Rejected"; throw new Fail("Payment failed"); }
        r.status = "Accepted";
        move(q.u, r.balType.equals("DMR"), r.amount, "UPI", "UPI " + r.ref);
        return ok("₹ " + m(r.amount) + " added to your " + r.balType + " balance", "balance", m(q.u.main), "balance2", m(q.u.dmr));
    }

    private String paymentreqlist(Req q) {
        Xml x = list();
        newestFirst(requests).stream().filter(r -> r.user == q.u).forEach(r -> x.row("Id", r.id, "Bank", r.acct == null ? "UPI" : r.acct.bank.name,
                "AccountNo", r.acct == null ? "" : r.acct.no, "PaymentMode", r.mode, "Amount", m(r.amount), "Balancetype", r.balType,
                "TranNo", r.ref, "Remarks", r.remarks, "Status", r.status, "Date", stamp(r.at)));
        return end(x);
    }

    private String paymentreqlist2(Req q) {
        Xml x = list();
        newestFirst(requests).stream().filter(r -> r.user.parent == q.u && r.acct != null && r.status.equals("Pending"))
                .forEach(r -> x.row("Bank", r.acct.bank.name, "Id", r.id, "PaymentMode", r.mode, "Accountno", r.acct.no, "Date", stamp(r.at),
                        "User", r.user.label(), "Balancetype", r.balType, "Amount", m(r.amount), "TranNo", r.ref));
        return end(x);
    }

    private String updatepaymentreq(Req q) {
        PayReq r = requests.stream().filter(x -> String.valueOf(x.id).equals(q.s("id"))).findFirst().orElse(null);
        need(r != null && r.user.parent == q.u && r.acct != null, "Payment request not found");
        need(r.status.equals("Pending"), "Payment request is already " + r.status);
        String st = q.s("status");
        need(st.equalsIgnoreCase("Accept") || st.equalsIgnoreCase("Reject"), "Invalid status");
        if (st.equalsIgnoreCase("Reject")) { r.status = "Rejected"; return ok("Payment request rejected"); }
        boolean dmr = r.balType.equals("DMR");
        if (rank(q.u.type) < 5) {
            need((dmr ? q.u.dmr : q.u.main) >= r.amount, "Insufficient balance");
            move(q.u, dmr, -r.amount, "Payment Request", r.user.label());
        }
        move(r.user, dmr, r.amount, "Payment Request", q.u.label());
        r.status = "Accepted";
        return ok("Payment request accepted: ₹ " + m(r.amount) + " credited to " + r.user.label(), "balance", m(q.u.main), "balance2", m(q.u.dmr));
    }

    // ------------------------------------------------------------------ bank names and bank accounts

    private String banklist(Req q) {
        String s = q.f("searchtext");
        Xml x = list();
        for (Bank b : banks) if (s == null || contains(b.name, s)) x.row("Id", b.id, "Bank", b.name);
        return end(x);
    }

    private Bank bankById(String id) {
        return banks.stream().filter(b -> String.valueOf(b.id).equals(id)).findFirst().orElseThrow(() -> new Fail("Bank not found"));
    }

    private String addbank(Req q) {
        String name = need(q, "bankname", "Please enter bank name");
        need(banks.stream().noneMatch(b -> b.name.equalsIgnoreCase(name)), "Bank already exists");
        return ok("Bank added successfully", "id", addBank(name).id);
    }

    private String updatebank(Req q) {
        String name = need(q, "bankname", "Please enter bank name");
        Bank b = bankById(q.s("id"));
        need(banks.stream().noneMatch(x -> x != b && x.name.equalsIgnoreCase(name)), "Bank already exists");
        b.name = name;
        return ok("Bank updated successfully");
    }

    private String deletebank(Req q) {
        banks.remove(bankById(q.s("id")));
        return ok("Bank deleted successfully");
    }

    private String bankdetails(Req q) {
        Bank b = q.s("bankid").isEmpty() || q.s("bankid").equals("0") ? null : bankById(q.s("bankid"));
        need(b != null, "Please select bank");
        String type = need(q, "accounttype", "Please select account type"), no = need(q, "accountno", "Please enter account number"),
               branch = need(q, "branch", "Please enter branch"), ifsc = need(q, "ifscode", "Please enter IFSC"),
               name = need(q, "accountname", "Please enter account name");
        Account a = addAccount(q.u, b, type, no, name, ifsc.toUpperCase(Locale.ROOT), branch);
        return ok("Bank details added successfully", "id", a.id);
    }

    private String bankdetailslist(Req q) {
        String s = q.f("searchtext");
        Xml x = list();
        accounts.stream().filter(a -> a.owner == q.u && (s == null || contains(a.bank.name, s) || contains(a.name, s) || contains(a.no, s)))
                .forEach(a -> x.row("Id", a.id, "Bank", a.bank.name, "BankId", a.bank.id, "AccountType", a.type, "AccountName", a.name,
                        "AccountNo", a.no, "IFSC", a.ifsc, "Branch", a.branch));
        return end(x);
    }

    private Account ownAccount(Req q) {
        return accounts.stream().filter(a -> a.owner == q.u && String.valueOf(a.id).equals(q.s("id"))).findFirst()
                .orElseThrow(() -> new Fail("Bank details not found"));
    }

    private String updatebankdetails(Req q) {
        Account a = ownAccount(q);
        Bank b = bankById(q.s("bankid"));
        String no = need(q, "accountno", "Please enter account number"), ifsc = need(q, "ifscode", "Please enter IFSC"),
               name = need(q, "accountname", "Please enter account name"), branch = need(q, "branch", "Please enter branch");
        a.bank = b; a.no = no; a.ifsc = ifsc.toUpperCase(Locale.ROOT); a.name = name; a.branch = branch;
        if (!q.s("accounttype").isEmpty()) a.type = q.s("accounttype");
        return ok("Bank details updated successfully");
    }

    private String deletebankdetails(Req q) {
        accounts.remove(ownAccount(q));
        return ok("Bank details deleted successfully");
    }

    // ------------------------------------------------------------------ users and balances

    private List<User> downline(User top) { return users.stream().filter(u -> under(u, top)).collect(Collectors.toList()); }

    private String getusers(Req q) {
        Xml x = list();
        for (User u : downline(q.u)) x.row("User", u.label(), "Id", u.id);
        return end(x);
    }

    private String adduser(Req q) {
        String name = need(q, "name", "Please enter name"), mobile = q.s("mobile"), email = need(q, "email", "Please enter email"),
               type = need(q, "usertype", "Please select user type");
        need(mobile.matches("\\d{10}"), "Invalid mobile number");
        String t = List.of("Super Admin", "Administrator", "Super Distributor", "Distributor", "Retailer", "User", "API User").stream()
                .filter(x -> x.equalsIgnoreCase(type)).findFirst().orElse("");
        need(rank(t) > 0 && rank(t) < rank(q.u.type), "You cannot add a user of type " + type);
        need(users.stream().noneMatch(u -> u.mobile.equals(mobile) || u.username.equalsIgnoreCase(mobile)), "Mobile number already registered");
        User u = newUser(t, name, mobile, email, q.u);
        return ok(t + " added successfully. Password sent to " + mobile, "id", u.id, "username", u.username);
    }

    private String userList(Req q, int minRank, int maxRank) {
        String s = q.f("searchtext");
        Xml x = list();
        downline(q.u).stream().filter(u -> rank(u.type) >= minRank && rank(u.type) <= maxRank
                        && (s == null || contains(u.name, s) || contains(u.username, s) || contains(u.mobile, s)))
                .forEach(u -> x.row("Name", u.name, "Id", u.id, "Username", u.username, "Mobile", u.mobile, "Balance", m(u.main),
                        "DMR", m(u.dmr), "CreditId", u.id));
        return end(x);
    }

    private String creditbalance(Req q) {
        User me = q.u, x = downlineUser(q, "creditid");
        double amt = amount(q.s("amount"));
        String type = q.s("type");
        need(type.equalsIgnoreCase("Credit") || type.equalsIgnoreCase("Debit"), "Invalid type");
        String bt = q.s("balancetype");
        need(bt.equalsIgnoreCase("Main") || bt.equalsIgnoreCase("DMR"), "Invalid balance type");
        boolean dmr = bt.equalsIgnoreCase("DMR"), credit = type.equalsIgnoreCase("Credit");
        User from = credit ? me : x, to = credit ? x : me;
        need((dmr ? from.dmr : from.main) >= amt, credit ? "Insufficient balance" : "Insufficient balance in user's account");
        String kind = credit ? "Credit" : "Debit", remarks = q.s("remarks").isEmpty() ? "" : " - " + q.s("remarks");
        move(from, dmr, -amt, kind, to.label() + remarks);
        move(to, dmr, amt, kind, from.label() + remarks);
        return ok("₹ " + m(amt) + (credit ? " credited to " : " debited from ") + x.label() + " (" + (dmr ? "DMR" : "Main") + ")",
                "balance", m(me.main), "balance2", m(me.dmr));
    }
}
