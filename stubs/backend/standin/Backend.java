/*
 * Stand-in for the app's server (its .aspx pages), which can't be had here: a small JDK HttpServer that
 * keeps users with Main and Utility wallets, transactions, UPI apps and senders with their beneficiaries,
 * seeded from stubs/backend/seed.txt, and answers from that state. It reads the same AES settings as the
 * native-lib stand-in (AES_IV, AES_PASSWORD, AES_SALT) and listens on the port of the app's domain_url.
 * Its gateway stand-in takes no money: an order is unpaid unless a test's own call (markPaid) says otherwise.
 * By hand, from the project's root: . stubs/settings.sh && java stubs/backend/standin/Backend.java
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend implements HttpHandler {
    static class User {
        String password, name, phone, email;
        BigDecimal main, utility;
    }

    static class Txn {
        String id, user, mode, wallet, privateKey, orderId, status = "Pending";
        BigDecimal amount;
    }

    private final Map<String, User> users = new HashMap<>();
    private final List<String[]> upiApps = new ArrayList<>();              // Name, Image, Id, App, UpiId
    private final Map<String, List<String[]>> senders = new HashMap<>();   // Id, Name, Bank, IFSC, AccountNo, BankId, Mobile
    private final Map<String, Txn> txns = new LinkedHashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private int nextId = 1001;
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in backend listening on port " + port());
    }

    // the port of the app's base-url setting
    static int port() throws IOException {
        Matcher m = Pattern.compile("name=\"domain_url\"[^>]*>https?://[^/:]+:(\\d+)/")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), UTF_8));
        if (!m.find()) throw new IOException("no port in the domain_url setting");
        return Integer.parseInt(m.group(1));
    }

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        for (String line : Files.readAllLines(Paths.get("stubs/backend/seed.txt"), UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("user")) {
                User user = new User();
                user.password = f[2];
                user.name = f[3];
                user.phone = f[4];
                user.email = f[5];
                user.main = new BigDecimal(f[6]);
                user.utility = new BigDecimal(f[7]);
                backend.users.put(f[1], user);
            } else if (f[0].equals("upi")) {
                backend.upiApps.add(new String[]{f[1], f[2], f[3], f[4], f[5]});
            } else if (f[0].equals("bene")) {
                backend.senders.computeIfAbsent(f[1], k -> new ArrayList<>())
                        .add(new String[]{f[2], f[3], f[4], f[5], f[6], f[7], f[8]});
            }
        }
        backend.server = HttpServer.create(new InetSocketAddress("localhost", port()), 0);
        backend.server.createContext("/", backend);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    // the gateway stand-in's state: only a test's own call marks an order paid
    public synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    public synchronized BigDecimal balance(String userName, String wallet) {
        User user = users.get(userName);
        return wallet.equals("Utility") ? user.utility : user.main;
    }

    // what the sender search answers: the sender's beneficiaries
    public synchronized String senderReply(String mobile) {
        return reply("Success", "Sender found", beneficiaries(mobile));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        if (exchange.getRequestMethod().equals("POST")) {
            parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8), p);
        }
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String body;
        String type = "text/xml; charset=utf-8";
        try {
            User user = users.get(p.get("UserName"));
            if (page.equals("gateway.aspx")) {
                body = gatewayPage(p.get("id"));
                type = "text/html; charset=utf-8";
            } else if (user == null || !user.password.equals(p.get("Password"))) {
                body = reply("Failure", "Invalid UserName or Password", "");
            } else if (page.equals("updatepayment.aspx")) {
                body = updatepayment(p, user, base);
            } else if (page.equals("getupi.aspx")) {
                StringBuilder apps = new StringBuilder();
                for (String[] app : upiApps) {
                    apps.append("<Recharge>").append(tag("Name", app[0])).append(tag("Image", app[1])).append(tag("Id", app[2]))
                            .append(tag("App", app[3])).append(tag("UpiId", app[4])).append("</Recharge>");
                }
                body = reply("Success", "UPI apps", apps.toString());
            } else if (page.equals("updateupi.aspx")) {
                body = updateupi(p, user);
            } else if (page.equals("updateupi2.aspx")) {
                Txn t = pending(p.get("UserName"), aesDecrypt(p.get("id")));
                if (t.orderId == null || !t.orderId.equals(p.get("data"))) {
                    body = reply("Failure", "Order does not match the transaction", "");
                } else {
                    boolean paid = paidOrders.contains(t.orderId);
                    body = close(t, user, paid, paid ? "Payment received for order " + t.orderId
                            : "Payment not received for order " + t.orderId);
                }
            } else if (page.equals("deletebene.aspx")) {
                List<String[]> list = senders.get(p.get("senderid"));
                if (list != null && list.removeIf(b -> b[0].equals(p.get("beneid")))) {
                    body = reply("Success", "Beneficiary deleted", beneficiaries(p.get("senderid")));
                } else {
                    body = reply("Failure", "Beneficiary not found", "");
                }
            } else if (page.equals("beneverify.aspx")) {
                body = reply("Failure", "Account could not be verified", "");
                for (String[] b : senders.getOrDefault(p.get("mobile"), new ArrayList<>())) {
                    if (b[4].equals(p.get("accountno")) && b[3].equalsIgnoreCase(p.get("ifsc"))) {
                        body = reply("Success", "Account verified. Account holder: " + b[1], "");
                    }
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            body = reply("Failure", "Request failed: " + e, "");
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String updatepayment(Map<String, String> p, User user, String base) throws Exception {
        String mode = p.get("mode");
        if (!mode.matches("Gateway[1-4]")) {
            return reply("Failure", "Unknown payment mode", "");
        }
        Txn t = new Txn();
        t.privateKey = aesDecrypt(p.get("key"));
        privateKey(t);
        t.amount = new BigDecimal(p.get("amount"));
        if (t.amount.signum() <= 0) {
            return reply("Failure", "Invalid amount", "");
        }
        t.id = "T" + nextId++;
        t.user = p.get("UserName");
        t.mode = mode;
        t.wallet = "Utility".equals(p.get("balancetype")) ? "Utility" : "Main";
        txns.put(t.id, t);
        StringBuilder extra = new StringBuilder(tag("paymentmode", mode) + tag("Id", t.id));
        if (mode.equals("Gateway2")) {
            t.orderId = "ORD" + t.id;
            extra.append(tag("token", UUID.randomUUID().toString())).append(tag("appId", "standin-gateway"))
                    .append(tag("orderId", t.orderId)).append(tag("orderNote", "Wallet top-up " + t.id))
                    .append(tag("customerName", user.name)).append(tag("customerPhone", user.phone))
                    .append(tag("customerEmail", user.email)).append(tag("notifyUrl", base + "gatewaynotify.aspx"))
                    .append(tag("stage", "TEST"));
        } else if (mode.equals("Gateway3") || mode.equals("Gateway4")) {
            extra.append(tag("url", base + "gateway.aspx?id=" + t.id));
        }
        return reply("Success", "Payment request created", extra.toString());
    }

    private String updateupi(Map<String, String> p, User user) throws Exception {
        Txn t = pending(p.get("UserName"), aesDecrypt(p.get("id")));
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-1ANDMGF1PADDING");
        cipher.init(Cipher.DECRYPT_MODE, privateKey(t));
        String[] parts = new String(cipher.doFinal(Base64.getDecoder().decode(p.get("data"))), UTF_8).split("###", -1);
        if (!parts[0].equals(t.id)) {
            return reply("Failure", "Transaction does not match", "");
        }
        boolean paid = false;
        for (String field : parts[1].split("&")) {
            String[] kv = field.split("=", 2);
            paid |= kv.length == 2 && kv[0].trim().equalsIgnoreCase("Status") && kv[1].trim().equalsIgnoreCase("SUCCESS");
        }
        return close(t, user, paid, paid ? "Payment received through " + parts[2] : "Payment failed");
    }

    private Txn pending(String userName, String id) {
        Txn t = txns.get(id);
        if (t == null || !t.user.equals(userName) || !t.status.equals("Pending")) {
            throw new IllegalStateException("unknown or closed transaction " + id);
        }
        return t;
    }

    // closes the transaction; a paid one credits its wallet
    private String close(Txn t, User user, boolean paid, String message) {
        t.status = paid ? "Success" : "Failure";
        if (paid && t.wallet.equals("Utility")) {
            user.utility = user.utility.add(t.amount);
        } else if (paid) {
            user.main = user.main.add(t.amount);
        }
        return reply(t.status, paid ? message + ": \u20B9 " + t.amount + " added to " + t.wallet + " Wallet" : message,
                tag("balance", user.main.toPlainString()) + tag("balance2", user.utility.toPlainString()));
    }

    private String gatewayPage(String id) {
        Txn t = txns.get(id);
        String text = t == null ? "Unknown transaction" : "Test gateway: payment of \u20B9 " + t.amount + " for transaction "
                + t.id + " is not received. No money is taken here.";
        return "<html><body><h3>" + esc(text) + "</h3></body></html>";
    }

    private String beneficiaries(String mobile) {
        StringBuilder xml = new StringBuilder();
        for (String[] b : senders.getOrDefault(mobile, new ArrayList<>())) {
            xml.append("<Beneficiary>").append(tag("Id", b[0])).append(tag("Name", b[1])).append(tag("Bank", b[2]))
                    .append(tag("IFSC", b[3])).append(tag("AccountNo", b[4])).append(tag("BankId", b[5]))
                    .append(tag("Mobile", b[6])).append("</Beneficiary>");
        }
        return xml.toString();
    }

    private static PrivateKey privateKey(Txn t) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(t.privateKey)));
    }

    // the app's encryptAndEncode, reversed
    private static String aesDecrypt(String data) throws Exception {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                env("AES_PASSWORD").toCharArray(), env("AES_SALT").getBytes(UTF_8), 65536, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(env("AES_IV").getBytes(UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), UTF_8);
    }

    private static String env(String name) {
        String value = System.getenv(name);
        return value == null ? "" : value;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    private static String reply(String status, String message, String extra) {
        return "<data>" + tag("status", status) + tag("message", message) + extra + "</data>";
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
