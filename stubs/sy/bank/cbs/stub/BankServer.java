package sy.bank.cbs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A small working replacement for the bank's server, which can't be had. The tests use it, and it
 * serves the app when the app is run by hand.
 *
 * <p>A plain HTTP server on 127.0.0.1 that answers every request the app sends, under
 * {@code <url>api/} (public information) and {@code <url>api/user/} (signing in and the signed-in
 * user's calls), with the form fields the app posts and the replies its models read. It does the
 * work from its data, a fresh copy of {@code stubs/bank-data.json} at each start: it checks
 * credentials and tokens, keeps balances, moves money, marks bills paid and records transactions.
 * One-time codes (activation codes and OTPs) would go out by SMS, a device it lacks, so it
 * "sends" them by printing them and keeps the last one for {@link #lastCode()}.
 *
 * <p>Run by itself: {@code java sy.bank.cbs.stub.BankServer [port]} from the project root; the
 * app is pointed at it with the system property {@code cbs.server.url} = {@link #getUrl()}.
 */
public class BankServer {

    private static final Path DATA_FILE = Path.of("stubs", "bank-data.json");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> PAYABLE = Set.of("BillNew", "BillPartialPd");
    private static final Set<String> PAID = Set.of("BillPaid", "BillOverPd");
    private static final Set<String> BILLERS = Set.of("BillNSY1", "BillNMT2");
    private static final String BAD_CREDENTIALS = "The username or password is incorrect.";

    /** Bill kind in the data, its inquiry and payment paths, the account service id that gates it. */
    private static final String[][] BILL_KINDS = {
            {"telecom", "telephone-bill-inquiry", "telephone-bill-payment", "5"},
            {"damascus", "damascus-gov-bill-inquiry", "damascus-gov-bill-payment", "6"},
            {"transport", "transportation-bill-inquiry", "transportation-bill-payment", "7"},
            {"electricity", "electricity-bill-inquiry", "electricity-bill-payment", "8"},
            {"water", "water-bill-inquiry", "water-bill-payment", "9"},
            {"traffic", "traffic-fine-inquiry", "traffic-fine-payment", "10"},
            {"citizen", "ctzn-service-inquiry", "ctzn-service-payment", "11"},
            {"gctf", "gctf-bill-inquiry", "gctf-bill-payment", "12"},
            {"svu", "svu-bill-inquiry", "svu-bill-payment", "13"},
            {"mohe", "mohe-bill-inquiry", "mohe-bill-payment", "15"},
            {"escan", "escan-bill-inquiry", "escan-bill-payment", "16"},
    };

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> username
    private final Map<String, String> activationCodes = new HashMap<>(); // username -> code
    private final Map<String, String[]> otps = new HashMap<>();          // transId -> {username, code}
    private final SecureRandom random = new SecureRandom();
    private volatile String lastCode;

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) with a fresh copy of the data. */
    public static BankServer start(int port) throws IOException {
        return new BankServer(port);
    }

    public static void main(String[] args) throws Exception {
        BankServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Bank server replacement at " + server.getUrl() + " (stop it with Ctrl+C)");
        Thread.currentThread().join();
    }

    private BankServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA_FILE, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last activation code or OTP issued. */
    public String lastCode() {
        return lastCode;
    }

    /** The live data: balances, bills, users, feedback... as the requests have changed them. */
    public JsonObject data() {
        return data;
    }

    // ---- routing ----

    /** A request: its form fields, and the signed-in user (null when no valid token came). */
    private record Call(Map<String, String> form, JsonObject user, String token) {
        String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value.trim();
        }
    }

    /** Returns the reply body; throws Refusal for a business error (status false). */
    private interface Handler {
        JsonObject handle(Call call);
    }

    private record Route(String method, boolean signedIn, Handler handler) {
    }

    /** A business error: HTTP 200 with status false and this message. */
    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    /** Login's raw error body, sent with HTTP 400. */
    private static class LoginError extends RuntimeException {
        final JsonObject body = new JsonObject();

        LoginError(String error, String description) {
            body.addProperty("error", error);
            body.addProperty("error_description", description);
        }
    }

    private void addRoutes() {
        user("check-mobile-version", "POST", false, this::checkVersion);
        user("login", "POST", false, this::login);
        user("send-activate-code", "POST", false, this::sendActivateCode);
        user("activate-user-account", "POST", false, this::activateAccount);
        user("logout", "POST", true, c -> {
            tokens.remove(c.token());
            return ok("You are signed out.", new JsonObject());
        });
        user("get-profile", "POST", true, c -> ok("", with("profile",
                project(c.user(), "name", "mobile", "email"))));
        user("send-feedback", "POST", false, this::sendFeedback);

        user("get-accounts", "POST", true, this::accounts);
        user("get-account-services", "POST", true, c -> ok("", with("services_list",
                account(c, "account_id", c.get("account_id")).get("services"))));
        user("balance-inquiry", "POST", true, this::balanceInquiry);
        user("transactions", "POST", true, this::transactions);
        user("otp-mobile-code", "POST", true, this::otp);
        user("transfer", "POST", true, this::transfer);
        user("mobile-bill-inquiry", "POST", true, this::mobileBillInquiry);
        user("mobile-bill-payment", "POST", true, this::mobileBillPayment);
        for (String[] kind : BILL_KINDS) {
            user(kind[1], "POST", true, c -> billInquiry(c, kind[0]));
            user(kind[2], "POST", true, c -> billPayment(c, kind[0], kind[3]));
        }
        list(true, "get-water-governates", "governates_list", "governorates");
        list(true, "get-governates", "governates_list", "governorates");
        list(true, "get-traffic-governates", "governates_list", "governorates");
        list(true, "get-traffic-cartypes", "cartypes_list", "car_types");
        list(true, "get-gctf-governates", "governates_list", "governorates",
                "servicetypes_list", "gctf_service_types");
        list(true, "get-svu-servicetypes", "servicetypes_list", "svu_service_types");

        list(false, "get-services-list", "services_items", "services");
        list(false, "get-loans-list", "loans_items", "loans");
        list(false, "get-exchange-price", "exchange_items", "exchange");
        list(false, "get-cities", "cities", "cities");
        routes.put("/api/get-service-info", new Route("POST", false, this::serviceInfo));
        routes.put("/api/get-atms", new Route("POST", false, c -> places(c, "atms")));
        routes.put("/api/get-branches", new Route("POST", false, c -> places(c, "branches")));
    }

    private void user(String path, String method, boolean signedIn, Handler handler) {
        routes.put("/api/user/" + path, new Route(method, signedIn, handler));
    }

    /** A GET that returns whole lists of the data: pairs of (reply field, data key). */
    private void list(boolean userServer, String path, String... fieldsAndKeys) {
        routes.put((userServer ? "/api/user/" : "/api/") + path, new Route("GET", false, c -> {
            JsonObject reply = new JsonObject();
            for (int i = 0; i < fieldsAndKeys.length; i += 2) {
                reply.add(fieldsAndKeys[i], data.get(fieldsAndKeys[i + 1]).deepCopy());
            }
            return ok("", reply);
        }));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject body;
        synchronized (this) {
            Route route = routes.get(exchange.getRequestURI().getPath());
            JsonObject user = null;
            String token = null;
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                token = auth.substring("Bearer ".length()).trim();
                user = find("users", "username", tokens.get(token));
            }
            if (route == null) {
                status = 404;
                body = envelope(false, 404, "Not found.", new JsonObject());
            } else if (!route.method().equals(exchange.getRequestMethod())) {
                status = 405;
                body = envelope(false, 405, "Method not allowed.", new JsonObject());
            } else if (route.signedIn() && user == null) {
                status = 401;
                body = envelope(false, 401, "Unauthenticated.", new JsonObject());
            } else {
                try {
                    body = route.handler().handle(new Call(readForm(exchange), user, token));
                } catch (Refusal refusal) {
                    body = envelope(false, 400, refusal.getMessage(), new JsonObject());
                } catch (LoginError error) {
                    status = 400;
                    body = error.body;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    body = envelope(false, 500, "Server error.", new JsonObject());
                }
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form fields of the body (application/x-www-form-urlencoded) and of the query string. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // ---- start and sign-in ----

    private JsonObject checkVersion(Call c) {
        JsonObject version = data.getAsJsonObject("version");
        JsonObject info = new JsonObject();
        info.addProperty("force_update", compareVersions(c.get("version"), str(version, "minimum")) < 0 ? "1" : "0");
        info.addProperty("maintenance", str(version, "maintenance"));
        info.addProperty("app_url", str(version, "app_url"));
        return ok("", with("mobile_version_info", info));
    }

    /** Compares dotted versions part by part as numbers ("1.10" is above "1.9"; "1" equals "1.0"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int cmp = Long.compare(number(x, i), number(y, i));
            if (cmp != 0) return cmp;
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private JsonObject login(Call c) {
        if (!c.get("grant_type").equals("password")) {
            throw new LoginError("unsupported_grant_type", "The grant type is not supported.");
        }
        JsonObject user = find("users", "username", c.get("username"));
        if (user == null || !str(user, "password").equals(c.get("password")) || c.get("password").isEmpty()) {
            throw new LoginError("invalid_grant", BAD_CREDENTIALS);
        }
        if (!user.get("active").getAsBoolean()) {
            throw new LoginError("invalid_grant", "This account is not activated yet.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(user, "username"));
        return with("access_token", token);
    }

    private JsonObject sendActivateCode(Call c) {
        JsonObject user = find("users", "username", c.get("username"));
        if (user == null || !str(user, "mobile").equals(c.get("mobile"))) {
            throw new Refusal("The username and mobile number do not match.");
        }
        activationCodes.put(str(user, "username"), send("activation code for " + str(user, "username")));
        return ok("An activation code was sent to your mobile number.", new JsonObject());
    }

    private JsonObject activateAccount(Call c) {
        JsonObject user = find("users", "username", c.get("username"));
        if (user == null || !c.get("code").equals(activationCodes.get(str(user, "username")))) {
            throw new Refusal("The activation code is incorrect.");
        }
        if (c.get("password").isEmpty() || !c.get("password").equals(c.get("password_confirmation"))) {
            throw new Refusal("The password and its confirmation do not match.");
        }
        activationCodes.remove(str(user, "username"));
        user.addProperty("password", c.get("password"));
        user.addProperty("active", true);
        return ok("Your account is activated; sign in with the new password.", new JsonObject());
    }

    private JsonObject sendFeedback(Call c) {
        JsonObject entry = new JsonObject();
        for (String field : new String[]{"name", "email", "subject", "message"}) {
            if (c.get(field).isEmpty()) throw new Refusal("Please fill in every field.");
            entry.addProperty(field, c.get(field));
        }
        entry.addProperty("username", c.user() == null ? null : str(c.user(), "username"));
        entry.addProperty("date", now());
        data.getAsJsonArray("feedback").add(entry);
        return ok("Thank you, your message was received.", new JsonObject());
    }

    // ---- accounts ----

    private JsonObject accounts(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            if (str(account.getAsJsonObject(), "owner").equals(str(c.user(), "username"))) {
                list.add(project(account.getAsJsonObject(), "account_id", "account_number", "account_type_id",
                        "account_type", "account_source", "account_branch_id", "account_branch"));
            }
        }
        return ok("", with("accounts_list", list));
    }

    /** The signed-in user's account whose field equals value, or a refusal. */
    private JsonObject account(Call c, String field, String value) {
        JsonObject account = find("accounts", field, value);
        if (account == null || !str(account, "owner").equals(str(c.user(), "username"))) {
            throw new Refusal("The account was not found.");
        }
        return account;
    }

    /** The account's service with this id when it is active, or a refusal. */
    private static JsonObject service(JsonObject account, String serviceId) {
        for (JsonElement service : account.getAsJsonArray("services")) {
            JsonObject s = service.getAsJsonObject();
            if (str(s, "service_id").equals(serviceId) && str(s, "status").equals("ACTIVE")) return s;
        }
        throw new Refusal("This service is not available on this account.");
    }

    private JsonObject balanceInquiry(Call c) {
        JsonObject account = account(c, "account_number", c.get("account_number"));
        service(account, "1");
        JsonObject info = project(account, "account_source", "account_number", "balance", "currency",
                "account_type_en", "account_type_ar");
        info.addProperty("owner_account", str(c.user(), "name"));
        return ok("", with("balance_info", info));
    }

    private JsonObject transactions(Call c) {
        JsonObject account = account(c, "account_number", c.get("account_number"));
        service(account, "3");
        List<JsonElement> lines = new ArrayList<>();
        account.getAsJsonArray("transactions").forEach(lines::add);
        lines.sort(Comparator.comparing((JsonElement t) -> str(t.getAsJsonObject(), "date"))
                .thenComparing(t -> Integer.parseInt(str(t.getAsJsonObject(), "line"))).reversed());
        JsonArray latestFirst = new JsonArray();
        lines.forEach(t -> latestFirst.add(t.deepCopy()));
        JsonObject info = project(account, "account_source", "account_number", "balance");
        info.add("transactions", latestFirst);
        return ok("", with("transaction_info", info));
    }

    // ---- one-time codes and money ----

    private JsonObject otp(Call c) {
        String transId = UUID.randomUUID().toString();
        otps.put(transId, new String[]{str(c.user(), "username"), send("OTP for " + str(c.user(), "username"))});
        return ok("A one-time code was sent to your mobile number.", with("transId", transId));
    }

    /** Spends the one-time code of the request's trans_id, or refuses a wrong or used one. */
    private void useOtp(Call c) {
        String[] otp = otps.get(c.get("trans_id"));
        if (otp == null || !otp[0].equals(str(c.user(), "username")) || !otp[1].equals(c.get("otp"))) {
            throw new Refusal("The one-time code is incorrect or was already used.");
        }
        otps.remove(c.get("trans_id"));
    }

    private JsonObject transfer(Call c) {
        JsonObject from = account(c, "account_number", c.get("from_account_number"));
        JsonObject service = service(from, "2");
        if (!from.has("cvv2") || !str(from, "cvv2").equals(c.get("cvv2"))) {
            throw new Refusal("The card number or CVV2 is incorrect.");
        }
        JsonObject to = find("accounts", "account_number", c.get("to_account_number"));
        if (to == null) throw new Refusal("The destination account was not found.");
        if (to == from) throw new Refusal("The destination must differ from the source.");
        BigDecimal amount = amount(c.get("amount"));
        BigDecimal fee = amount.multiply(money(str(service, "cost"))).divide(BigDecimal.valueOf(100))
                .max(money(str(service, "min_cost")));
        checkFunds(from, amount.add(fee));
        useOtp(c);
        record(from, amount.negate(), "Transfer to " + str(to, "account_number"));
        record(from, fee.negate(), "Transfer fee");
        record(to, amount, "Transfer from " + str(from, "account_number"));
        return ok("Transferred " + text(amount) + " SYP to " + str(to, "account_number")
                + "; fee " + text(fee) + " SYP.", new JsonObject());
    }

    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text);
            if (amount.signum() > 0) return amount;
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw new Refusal("The amount is not valid.");
    }

    private static void checkFunds(JsonObject account, BigDecimal total) {
        if (money(str(account, "balance")).compareTo(total) < 0) {
            throw new Refusal("The balance is not enough for this operation.");
        }
    }

    /** Adds amount (negative for a debit) to the balance and records it as a transaction. */
    private static void record(JsonObject account, BigDecimal amount, String operation) {
        if (amount.signum() == 0) return;
        account.addProperty("balance", text(money(str(account, "balance")).add(amount)));
        JsonArray transactions = account.getAsJsonArray("transactions");
        JsonObject line = new JsonObject();
        line.addProperty("line", String.valueOf(transactions.size() + 1));
        line.addProperty("date", now());
        line.addProperty("amount", text(amount));
        line.addProperty("transCode", operation);
        transactions.add(line);
    }

    // ---- bills ----

    /** The mobile bill of the request's biller, mobile and (Syriatel only) IVR code, or a refusal. */
    private JsonObject mobileBill(Call c) {
        if (!BILLERS.contains(c.get("biller"))) throw new Refusal("Unknown biller.");
        for (JsonElement element : data.getAsJsonArray("mobile_bills")) {
            JsonObject bill = element.getAsJsonObject();
            if (str(bill, "biller").equals(c.get("biller")) && str(bill, "mobile").equals(c.get("mobile"))
                    && (c.get("biller").equals("BillNMT2") || str(bill, "ivr_code").equals(c.get("ivr_code")))) {
                return bill;
            }
        }
        throw new Refusal("No bill was found for this mobile number.");
    }

    private JsonObject mobileBillInquiry(Call c) {
        JsonObject account = account(c, "account_number", c.get("account_number"));
        service(account, "4");
        JsonObject bill = mobileBill(c);
        JsonObject info = project(account, "account_source", "account_number");
        info.addProperty("mobile_number", str(bill, "mobile"));
        info.addProperty("bill_amount", str(bill, "amount"));
        return ok("", with("bill_info", info));
    }

    private JsonObject mobileBillPayment(Call c) {
        JsonObject account = account(c, "account_number", c.get("account_number"));
        BigDecimal fee = money(str(service(account, "4"), "cost"));
        JsonObject bill = mobileBill(c);
        BigDecimal amount = amount(c.get("amount"));
        checkFunds(account, amount.add(fee));
        useOtp(c);
        bill.addProperty("amount", text(money(str(bill, "amount")).subtract(amount).max(BigDecimal.ZERO)));
        record(account, amount.negate(), "Mobile bill " + str(bill, "mobile"));
        record(account, fee.negate(), "Mobile bill fee");
        return ok("Paid " + text(amount) + " SYP for " + str(bill, "mobile") + ".", new JsonObject());
    }

    /**
     * The bills of this kind whose identifying fields ("match" in the data) all equal the
     * request's fields; paid ones are left out when the request sends include_paid "0".
     */
    private JsonObject billInquiry(Call c, String kind) {
        boolean unpaidOnly = c.get("include_paid").equals("0");
        JsonArray bills = new JsonArray();
        for (JsonElement element : data.getAsJsonObject("bills").getAsJsonArray(kind)) {
            JsonObject record = element.getAsJsonObject();
            boolean matches = record.getAsJsonObject("match").entrySet().stream()
                    .allMatch(e -> e.getValue().getAsString().equals(c.get(e.getKey())));
            JsonObject bill = record.getAsJsonObject("bill");
            if (matches && !(unpaidOnly && PAID.contains(str(bill, "billStatus")))) {
                bills.add(bill.deepCopy());
            }
        }
        return ok("", with("billingsRec", bills));
    }

    /** Pays the bills of the "bills" field (the inquiry's own bill objects) from the account. */
    private JsonObject billPayment(Call c, String kind, String serviceId) {
        JsonObject account = account(c, "account_number", c.get("account_number"));
        service(account, serviceId);
        JsonArray sent;
        try {
            sent = JsonParser.parseString(c.get("bills")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refusal("The bills are not valid.");
        }
        if (sent.isEmpty()) throw new Refusal("No bill was chosen.");
        List<JsonObject> bills = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement element : sent) {
            String billNo = element.isJsonObject() ? str(element.getAsJsonObject(), "billNo") : "";
            JsonObject bill = null;
            for (JsonElement record : data.getAsJsonObject("bills").getAsJsonArray(kind)) {
                JsonObject b = record.getAsJsonObject().getAsJsonObject("bill");
                if (str(b, "billNo").equals(billNo)) bill = b;
            }
            if (bill == null) throw new Refusal("Bill " + billNo + " was not found.");
            if (!PAYABLE.contains(str(bill, "billStatus")) || bills.contains(bill)) {
                throw new Refusal("Bill " + billNo + " is already paid.");
            }
            bills.add(bill);
            total = total.add(money(str(bill, "dueAmount"))).add(money(str(bill, "feeAmount")));
        }
        checkFunds(account, total);
        useOtp(c);
        for (JsonObject bill : bills) {
            bill.addProperty("billStatus", "BillPaid");
            bill.addProperty("closeDate", now());
            record(account, money(str(bill, "dueAmount")).add(money(str(bill, "feeAmount"))).negate(),
                    "Bill " + str(bill, "billNo") + " (" + str(bill, "serviceType") + ")");
        }
        return ok("Paid " + bills.size() + (bills.size() == 1 ? " bill" : " bills") + ": "
                + text(total) + " SYP including fees.", new JsonObject());
    }

    // ---- public information ----

    private JsonObject serviceInfo(Call c) {
        JsonObject item = find("services", "id", c.get("id"));
        if (item == null) item = find("loans", "id", c.get("id"));
        if (item == null) throw new Refusal("The service was not found.");
        JsonArray list = new JsonArray();
        list.add(item.deepCopy());
        return ok("", with("service_info", list));
    }

    /** ATMs or branches of a city, or all of them nearest first to a latitude and longitude. */
    private JsonObject places(Call c, String key) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(key)) {
            JsonObject place = element.getAsJsonObject();
            if (c.get("city_id").isEmpty() || str(place, "city_id").equals(c.get("city_id"))) found.add(place);
        }
        if (c.get("city_id").isEmpty()) {
            double lat, lng;
            try {
                lat = Double.parseDouble(c.get("latitude"));
                lng = Double.parseDouble(c.get("longitude"));
            } catch (NumberFormatException e) {
                throw new Refusal("Choose a city or send a location.");
            }
            found.sort(Comparator.comparingDouble(p -> distance(lat, lng,
                    Double.parseDouble(str(p, "latitude")), Double.parseDouble(str(p, "longitude")))));
        }
        JsonArray list = new JsonArray();
        found.forEach(p -> list.add(project(p, "title", "latitude", "longitude")));
        return ok("", with(key, list));
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- helpers ----

    /** Prints a one-time code, as SMS would deliver it, and keeps it as the last code. */
    private String send(String what) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        System.out.println("[bank server] " + what + ": " + code);
        lastCode = code;
        return code;
    }

    private static JsonObject ok(String message, JsonObject payload) {
        return envelope(true, 200, message, payload);
    }

    private static JsonObject envelope(boolean status, int code, String message, JsonObject payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", payload);
        return reply;
    }

    private static JsonObject with(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    private static JsonObject with(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value.deepCopy());
        return object;
    }

    /** A copy of only the named fields. */
    private static JsonObject project(JsonObject source, String... fields) {
        JsonObject copy = new JsonObject();
        for (String field : fields) copy.add(field, source.has(field) ? source.get(field).deepCopy() : null);
        return copy;
    }

    /** The first object of the data list whose field equals value, or null. */
    private JsonObject find(String list, String field, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (value != null && str(element.getAsJsonObject(), field).equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static BigDecimal money(String text) {
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    private static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }
}
