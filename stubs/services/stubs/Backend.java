// Stand-in for the app's backend at http://backend.example/app/index.php/: a small working HTTP service,
// state in memory (users and their referral tree, payout modes, tokens, PayPal requests, transactions).
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.StubServices.Reply;

/** The backend's calls, one method each; every call is synchronized on this object. */
final class Backend {

    /** Money per active member of levels 1..8 (as the app's TestClass counts it). */
    private static final BigDecimal[] LEVEL_MONEY = {
            new BigDecimal("5"), new BigDecimal("2.5"), new BigDecimal("1.25"), new BigDecimal("0.75"),
            new BigDecimal("0.5"), new BigDecimal("0.25"), new BigDecimal("0.1"), new BigDecimal("0.1")};
    private static final BigDecimal WITHDRAWABLE_SHARE = new BigDecimal("0.035");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String DEFAULT_GAME_URL = "http://" + StubServices.BACKEND_HOST + StubServices.GAME_PATH;

    private static final class User {
        final String id, referCode;
        final String parentId; // null: no parent
        String name, fbid, fcm, imageUrl;
        boolean active;

        User(String id, String referCode, String parentId) {
            this.id = id;
            this.referCode = referCode;
            this.parentId = parentId;
        }
    }

    private record PayoutMode(String mode, String upi, String accountNo, String contact, Map<String, String> form) {}

    private record Transaction(String userId, String baneId, String transferId, String mode, BigDecimal amount, LocalDateTime time) {}

    private final Map<String, User> users = new LinkedHashMap<>();                // by user_id, in sign-up order
    private final Map<String, List<PayoutMode>> payoutModes = new LinkedHashMap<>(); // by bane id
    private final List<Map<String, String>> paypalRequests = new ArrayList<>();
    private final List<Transaction> transactions = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextReferCode = 10001;
    private final Map<String, byte[]> banners = new HashMap<>();

    synchronized void reset() {
        users.clear();
        payoutModes.clear();
        paypalRequests.clear();
        transactions.clear();
        tokens.clear();
        nextReferCode = 10001;
    }

    /** Answers the call {@code name} with the form {@code p}; null when there is no such call. */
    synchronized Reply call(String name, Map<String, String> p) {
        try {
            return answer(name, p);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply answer(String name, Map<String, String> p) throws JSONException {
        return switch (name) {
            case "login" -> login(p);
            case "checkparent" -> checkParent(p.get("code"));
            case "logic" -> logic(p.get("user_id"));
            case "first" -> first(p.get("user_id"));
            case "topearn" -> topEarn();
            case "walletDetail" -> walletDetail(p.get("bane_id"), p.get("user_id"));
            case "authorize" -> authorize();
            case "authenticate" -> authenticate(p.get("key"));
            case "addbene" -> Reply.text(addBene(p));
            case "paypal" -> Reply.text(paypal(p));
            case "transfer" -> Reply.text(transfer(p));
            case "transactions" -> transactions(p.get("user_id"));
            case "gameurl" -> Reply.text(System.getProperty("stubs.gameurl", DEFAULT_GAME_URL));
            case "bannerurl1" -> Reply.png(banner("bannerurl1", new Color(0x1E88E5)));
            case "bannerurl2" -> Reply.png(banner("bannerurl2", new Color(0xF4511E)));
            default -> null;
        };
    }

    // ---- sign-up and the referral tree ----

    private Reply login(Map<String, String> p) throws JSONException {
        String id = p.getOrDefault("user_id", "");
        String fbid = p.getOrDefault("fbid", "");
        if (id.isEmpty()) return serverResponse(new JSONArray());
        for (User other : users.values()) {
            if (!other.id.equals(id) && !fbid.isEmpty() && fbid.equals(other.fbid)) {
                return serverResponse(new JSONArray().put("invalid"));
            }
        }
        User user = users.get(id);
        if (user == null) {
            String parent = p.getOrDefault("parent_id", "none");
            parent = parent.isEmpty() || parent.equals("none") || parent.equals(id) ? null : parent;
            user = new User(id, String.valueOf(nextReferCode++), parent);
            users.put(id, user);
        }
        user.name = p.getOrDefault("name", user.name == null ? "" : user.name);
        user.imageUrl = p.getOrDefault("image_url", user.imageUrl == null ? "" : user.imageUrl);
        user.fcm = p.getOrDefault("fcm", user.fcm);
        if (!fbid.isEmpty()) user.fbid = fbid;
        if ("true".equalsIgnoreCase(p.get("flag"))) user.active = true;
        return serverResponse(new JSONArray().put("valid").put(user.referCode));
    }

    private Reply checkParent(String code) throws JSONException {
        JSONArray found = new JSONArray();
        for (User u : users.values()) {
            if (u.referCode.equals(code == null ? null : code.trim())) {
                found.put(new JSONObject(Map.of("user_id", u.id)));
            }
        }
        return serverResponse(found);
    }

    /** The members of levels 1..8 below {@code userId}: index n-1 holds level n. */
    private List<List<User>> levels(String userId) {
        List<List<User>> levels = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        seen.add(userId);
        List<String> frontier = List.of(userId == null ? "" : userId);
        for (int level = 0; level < LEVEL_MONEY.length; level++) {
            List<User> next = new ArrayList<>();
            for (User u : users.values()) {
                if (u.parentId != null && frontier.contains(u.parentId) && seen.add(u.id)) next.add(u);
            }
            levels.add(next);
            frontier = next.stream().map(u -> u.id).toList();
        }
        return levels;
    }

    private BigDecimal networkMoney(String userId) {
        BigDecimal money = BigDecimal.ZERO;
        List<List<User>> levels = levels(userId);
        for (int i = 0; i < levels.size(); i++) {
            long active = levels.get(i).stream().filter(u -> u.active).count();
            money = money.add(LEVEL_MONEY[i].multiply(BigDecimal.valueOf(active)));
        }
        return money;
    }

    private BigDecimal withdrawn(String userId) {
        return transactions.stream().filter(t -> t.userId().equals(userId))
                .map(Transaction::amount).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private Reply logic(String userId) throws JSONException {
        JSONObject counts = new JSONObject();
        List<List<User>> levels = levels(userId);
        for (int i = 0; i < levels.size(); i++) {
            counts.put("level" + (i + 1), String.valueOf(levels.get(i).size()));
        }
        for (int i = 0; i < levels.size(); i++) {
            counts.put("active" + (i + 1), String.valueOf(levels.get(i).stream().filter(u -> u.active).count()));
        }
        String whole = withdrawn(userId).setScale(0, RoundingMode.DOWN).toPlainString();
        return serverResponse(new JSONArray().put(counts).put(new JSONArray().put(whole)));
    }

    private Reply first(String userId) throws JSONException {
        JSONArray direct = new JSONArray();
        for (User u : levels(userId).get(0)) direct.put(u.active ? u.id : u.id + " ");
        return serverResponse(direct);
    }

    private Reply topEarn() throws JSONException {
        List<User> ranked = new ArrayList<>(users.values());
        Map<String, BigDecimal> money = new HashMap<>();
        for (User u : ranked) money.put(u.id, networkMoney(u.id));
        ranked.sort(Comparator.comparing((User u) -> money.get(u.id)).reversed()); // stable: sign-up order on ties
        JSONArray rows = new JSONArray();
        for (User u : ranked) {
            long levelCount = levels(u.id).stream().filter(l -> !l.isEmpty()).count();
            rows.put(new JSONArray().put(u.name).put(u.imageUrl).put(plain(money.get(u.id))).put(String.valueOf(levelCount)));
        }
        return serverResponse(rows);
    }

    // ---- wallet: tokens, payout modes, transfers ----

    private Reply walletDetail(String baneId, String userId) throws JSONException {
        JSONArray modes = new JSONArray();
        for (PayoutMode m : payoutModes.getOrDefault(baneId, List.of())) {
            JSONObject o = new JSONObject();
            o.put("mode", m.mode());
            o.put("upi", m.upi());
            o.put("account_no", m.accountNo());
            o.put("contact", m.contact());
            modes.put(o);
        }
        JSONObject money = new JSONObject(Map.of("active", plain(networkMoney(userId))));
        return serverResponse(new JSONArray().put(modes).put(money));
    }

    private Reply authorize() throws JSONException {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.add(token.toString());
        JSONObject answer = new JSONObject();
        answer.put("status", "SUCCESS");
        answer.put("message", "Token generated");
        answer.put("data", new JSONObject(Map.of("token", token.toString())));
        return Reply.json(answer);
    }

    private Reply authenticate(String key) throws JSONException {
        JSONObject answer = new JSONObject();
        boolean valid = key != null && tokens.contains(key);
        answer.put("status", valid ? "SUCCESS" : "ERROR");
        answer.put("message", valid ? "Token is valid" : "Invalid token");
        return Reply.json(answer);
    }

    private String addBene(Map<String, String> p) {
        String baneId = p.get("baneid");
        String mode = p.getOrDefault("mode", "");
        if (!tokens.contains(p.get("key")) || baneId == null || baneId.isEmpty() || mode.isEmpty()) return "error";
        List<PayoutMode> own = payoutModes.getOrDefault(baneId, List.of());
        if (own.stream().anyMatch(m -> m.mode().equals(mode))) return "overwrite";
        String upi = p.getOrDefault("upi", "none"), account = p.getOrDefault("bankacc", "none"), phone = p.getOrDefault("phone", "none");
        for (Map.Entry<String, List<PayoutMode>> e : payoutModes.entrySet()) {
            if (e.getKey().equals(baneId)) continue;
            for (PayoutMode m : e.getValue()) {
                if (same(m.upi(), upi) || same(m.accountNo(), account) || same(m.contact(), phone)) return "invalid";
            }
        }
        payoutModes.computeIfAbsent(baneId, k -> new ArrayList<>())
                .add(new PayoutMode(mode, upi, account, phone, new LinkedHashMap<>(p)));
        return "success";
    }

    /** Equal real values; the placeholder "none" and empty values never clash. */
    private static boolean same(String a, String b) {
        return a != null && !a.isBlank() && !a.trim().equalsIgnoreCase("none") && a.trim().equals(b == null ? null : b.trim());
    }

    private String paypal(Map<String, String> p) {
        paypalRequests.add(new LinkedHashMap<>(p));
        return "success";
    }

    private String transfer(Map<String, String> p) {
        if (!tokens.contains(p.get("key"))) return "error";
        String userId = p.getOrDefault("user_id", "");
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            return "error";
        }
        if (userId.isEmpty() || amount.signum() <= 0) return "error";
        LocalDateTime now = LocalDateTime.now();
        boolean transferredToday = transactions.stream()
                .anyMatch(t -> t.userId().equals(userId) && t.time().toLocalDate().equals(now.toLocalDate()));
        if (transferredToday) return "limit";
        BigDecimal available = networkMoney(userId).multiply(WITHDRAWABLE_SHARE).subtract(withdrawn(userId));
        if (amount.compareTo(available) > 0) return "money";
        transactions.add(new Transaction(userId, p.get("baneid"), p.get("transferid"), p.getOrDefault("mode", ""), amount, now));
        return "success";
    }

    private Reply transactions(String userId) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Transaction t : transactions) {
            if (!t.userId().equals(userId)) continue;
            JSONObject o = new JSONObject();
            o.put("status", "success");
            o.put("mode", t.mode());
            o.put("amount", plain(t.amount()));
            o.put("date", STAMP.format(t.time()));
            rows.put(o);
        }
        return serverResponse(rows);
    }

    // ---- helpers ----

    private static Reply serverResponse(JSONArray array) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("server_response", array);
        return Reply.json(o);
    }

    private static String plain(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    /** A placeholder banner: a 300x120 PNG in one colour, made once. */
    private byte[] banner(String name, Color colour) {
        return banners.computeIfAbsent(name, k -> {
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
            BufferedImage image = new BufferedImage(300, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(colour);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }
}
