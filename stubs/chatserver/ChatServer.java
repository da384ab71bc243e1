// Stands in for the app's chat server (its standard and "hilamg" methods): HTTP on loopback, state in memory.
package chatserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The chat server. Each POST body is one TLRPC request as ConnectionsManager writes it (header
 * X-User-Id names the acting user); the reply is a TLRPC object or a TL_error. Results the app
 * shows through ErrorHandler come as codes in Tl_hilamg_Resp / Tl_hilamg_signInResp.
 */
public class ChatServer {

    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** How many unused invite codes an account may hold, bought ones included. */
    private static final int MAX_UNUSED_CODES = 10;

    private static class Account {
        int id;
        String hilamgId, passwd, name, phone;
    }

    private static class InviteCode {
        String code;
        int owner;
        long created;
        /** The name of the account that registered with it; null while unused. */
        String usedBy;
    }

    private static class Request {
        int from, to;
        String content;
        boolean accepted;
    }

    private static class Order {
        String id, payType;
        int owner, count;
        boolean paid;
    }

    /** Ends a handler with a TL_error reply. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private final ParserConfig parserConfig = new ParserConfig();
    private final HttpServer http;
    private final Random random = new Random();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, InviteCode> inviteCodes = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<Integer, Set<Integer>> contacts = new HashMap<>();
    private final Map<Integer, TLRPC.Chat> chats = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> chatMembers = new HashMap<>();
    private final List<TLRPC.Message> messages = new ArrayList<>();
    /** user id -> dialog (peer user id, or minus chat id) -> id of the last message read. */
    private final Map<Integer, Map<Integer, Integer>> readMarks = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<Integer, Set<String>> pushTokens = new HashMap<>();
    private final String firstInviteCode;
    private String meUrlPrefix;
    private int nextUserId = 1000;
    private int nextChatId = 1;
    private int nextOrderId = 1;
    private double inviteCodePrice = 20;
    private String[] payTypes = {"wechat", "alipay"};

    public static void main(String[] args) {
        ChatServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Chat server at " + server.url());
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static ChatServer start(int port) {
        try {
            return new ChatServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ChatServer(int port) throws IOException {
        parserConfig.addAccept("org.telegram.tgnet.");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        meUrlPrefix = "127.0.0.1:" + port();
        firstInviteCode = issueInviteCode(0);
        System.out.println("Invite code: " + firstInviteCode);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to phone (dial code and number, no "+"), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public String firstInviteCode() {
        return firstInviteCode;
    }

    /** A new unused invite code owned by ownerId (0 = the server). */
    public synchronized String issueInviteCode(int ownerId) {
        InviteCode code = new InviteCode();
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            code.code = sb.toString();
        } while (inviteCodes.containsKey(code.code));
        code.owner = ownerId;
        code.created = System.currentTimeMillis();
        inviteCodes.put(code.code, code);
        return code.code;
    }

    /** The codes ownerId holds, newest first. */
    public synchronized List<String> inviteCodes(int ownerId) {
        List<String> list = new ArrayList<>();
        for (InviteCode code : ownedCodes(ownerId)) {
            list.add(code.code);
        }
        return list;
    }

    /** Creates an account as registration does, without an invite code; returns its id. */
    public synchronized int addAccount(String hilamgId, String password, String nickname, String phone) {
        return createAccount(hilamgId, md5(password), nickname, phone).id;
    }

    /** The account as its owner sees it, or null. */
    public synchronized TLRPC.User account(String hilamgId) {
        Account account = byHilamgId(hilamgId);
        return account == null ? null : user(account, account);
    }

    public synchronized boolean isContact(int userId, int contactId) {
        Set<Integer> set = contacts.get(userId);
        return set != null && set.contains(contactId);
    }

    public synchronized boolean hasPendingRequest(int fromId, int toId) {
        return pending(fromId, toId) != null;
    }

    /** Every message, oldest first. */
    public synchronized List<TLRPC.Message> messages() {
        return new ArrayList<>(messages);
    }

    /** The push tokens registered by userId, each as "type:token". */
    public synchronized Set<String> pushTokens(int userId) {
        return new LinkedHashSet<>(pushTokens.getOrDefault(userId, new LinkedHashSet<>()));
    }

    /** Creates a group chat with these members; returns its id. */
    public synchronized int createChat(String title, int... memberIds) {
        TLRPC.Chat chat = new TLRPC.Chat();
        chat.id = nextChatId++;
        chat.title = title;
        chats.put(chat.id, chat);
        Set<Integer> members = new LinkedHashSet<>();
        for (int id : memberIds) {
            members.add(id);
        }
        chatMembers.put(chat.id, members);
        return chat.id;
    }

    public synchronized void setInviteCodePrice(double price) {
        inviteCodePrice = price;
    }

    /** The pay types the payment form offers ("wechat" and "alipay" unless set). */
    public synchronized void setPayTypes(String... types) {
        payTypes = types;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        int uid = 0;
        try {
            uid = Integer.parseInt(exchange.getRequestHeaders().getFirst("X-User-Id"));
        } catch (NumberFormatException ignore) {
        }
        byte[] reply;
        synchronized (this) {
            TLObject response;
            try {
                response = dispatch(JSON.parseObject(body.toString("UTF-8"), TLObject.class, parserConfig), accounts.get(uid));
            } catch (JSONException e) {
                response = error(400, "INPUT_INVALID");
            }
            reply = JSON.toJSONString(response, SerializerFeature.WriteClassName).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Calls the handler on(request's class, acting account or null). */
    private TLObject dispatch(TLObject request, Account me) {
        try {
            if (request == null) {
                throw new NoSuchMethodException();
            }
            Method method = ChatServer.class.getDeclaredMethod("on", request.getClass(), Account.class);
            return (TLObject) method.invoke(this, request, me);
        } catch (NoSuchMethodException e) {
            return error(400, "METHOD_INVALID");
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Fail) {
                return error(((Fail) cause).code, cause.getMessage());
            }
            if (cause instanceof JSONException) {
                return error(400, "INPUT_INVALID");
            }
            cause.printStackTrace();
            return error(500, "INTERNAL_ERROR");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts

    private TLObject on(TLRPC.TL_hilamg_signIn req, Account me) {
        Account account = isEmpty(req.hilamgId) ? byPhone(req.phone) : byHilamgId(req.hilamgId);
        TLRPC.Tl_hilamg_signInResp resp = new TLRPC.Tl_hilamg_signInResp();
        if (account == null) {
            resp.code = 1013;
        } else if (!account.passwd.equals(req.passwd)) {
            resp.code = 1015;
        } else {
            resp.authorization = new TLRPC.TL_auth_authorization();
            resp.authorization.user = user(account, account);
        }
        return resp;
    }

    /** The invite code comes in email: 8 letters or digits, unused; registering uses it up. */
    private TLObject on(TLRPC.TL_hilamg_register req, Account me) {
        String id = req.hilamgId == null ? "" : req.hilamgId.trim();
        String code = req.email == null ? "" : req.email.trim().toUpperCase(Locale.ROOT);
        InviteCode invite = inviteCodes.get(code);
        if (id.isEmpty()) {
            return resp(1000);
        } else if (id.length() < 6 || id.length() > 32) {
            return resp(1008);
        } else if (!id.matches("[a-zA-Z][a-zA-Z0-9_]*")) {
            return resp(1009);
        } else if (byHilamgId(id) != null) {
            return resp(1003);
        } else if (isEmpty(req.passwd)) {
            return resp(301);
        } else if (code.isEmpty()) {
            return resp(4001);
        } else if (!code.matches("[A-Z0-9]{8}")) {
            return resp(4003);
        } else if (invite == null || invite.usedBy != null) {
            return resp(4002);
        }
        invite.usedBy = createAccount(id, req.passwd, req.nickname, null).name;
        return resp(0);
    }

    /** type 1: a code to bind the phone (not another account's); type 3: to reset its password. */
    private TLObject on(TLRPC.TL_hilamg_sendCode req, Account me) {
        String phone = req.phone == null ? "" : req.phone;
        if (!phone.matches("\\d{5,20}")) {
            return resp(1010);
        }
        Account owner = byPhone(phone);
        if (req.type == 1 && owner != null && owner != me) {
            return resp(1016);
        }
        if (req.type == 3 && owner == null) {
            return resp(1013);
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return resp(0);
    }

    private TLObject on(TLRPC.TL_hilamg_bindPhone req, Account me) {
        login(me);
        Account owner = byPhone(req.phone);
        if (req.phoneCode == null || !req.phoneCode.equals(smsCodes.get(req.phone))) {
            return resp(1011);
        }
        if (owner != null && owner != me) {
            return resp(1016);
        }
        smsCodes.remove(req.phone);
        me.phone = req.phone;
        return resp(0);
    }

    private TLObject on(TLRPC.Tl_hilamg_modifyPasswordByPhone req, Account me) {
        Account account = byPhone(req.phone);
        if (req.phoneCode == null || !req.phoneCode.equals(smsCodes.get(req.phone))) {
            return resp(1011);
        }
        if (account == null) {
            return resp(1013);
        }
        if (isEmpty(req.password)) {
            return resp(301);
        }
        smsCodes.remove(req.phone);
        account.passwd = req.password;
        return resp(0);
    }

    private TLObject on(TLRPC.TL_auth_logOut req, Account me) {
        return new TLRPC.TL_boolTrue();
    }

    private TLObject on(TLRPC.TL_users_getFullUser req, Account me) {
        login(me);
        TLRPC.UserFull full = new TLRPC.UserFull();
        full.user = user(req.id instanceof TLRPC.TL_inputUserSelf ? me : find(req.id == null ? 0 : req.id.user_id), me);
        return full;
    }

    /** Unknown ids are left out. */
    private TLObject on(TLRPC.TL_users_getUsers req, Account me) {
        login(me);
        TLRPC.Vector vector = new TLRPC.Vector();
        for (TLRPC.InputUser input : req.id) {
            Account account = input instanceof TLRPC.TL_inputUserSelf ? me : accounts.get(input.user_id);
            if (account != null) {
                vector.objects.add(user(account, me));
            }
        }
        return vector;
    }

    private TLObject on(TLRPC.TL_help_getConfig req, Account me) {
        TLRPC.TL_config config = new TLRPC.TL_config();
        config.me_url_prefix = meUrlPrefix;
        return config;
    }

    /** A token belongs to one account: registering it moves it here. */
    private TLObject on(TLRPC.TL_account_registerDevice req, Account me) {
        login(me);
        if (isEmpty(req.token)) {
            throw new Fail(400, "TOKEN_INVALID");
        }
        String token = req.token_type + ":" + req.token;
        for (Set<String> tokens : pushTokens.values()) {
            tokens.remove(token);
        }
        pushTokens.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(token);
        return new TLRPC.TL_boolTrue();
    }

    private TLObject on(TLRPC.TL_account_unregisterDevice req, Account me) {
        login(me);
        pushTokens.getOrDefault(me.id, new LinkedHashSet<>()).remove(req.token_type + ":" + req.token);
        return new TLRPC.TL_boolTrue();
    }

    // ---- contacts

    /** Every request this user sent or received, newest first. */
    private TLObject on(TLRPC.Tl_hilamg_getRequestContacts req, Account me) {
        login(me);
        TLRPC.TL_hilamg_requestContacts res = new TLRPC.TL_hilamg_requestContacts();
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (r.from == me.id || r.to == me.id) {
                res.requestContacts.add(contact(r, me));
            }
        }
        return res;
    }

    /** Sends a request to each id; one the other side already sent to this user is accepted. */
    private TLObject on(TLRPC.TL_hilamg_importContacts req, Account me) {
        login(me);
        for (int i = 0; i < req.id.size(); i++) {
            Account target = find(req.id.get(i));
            if (target == me) {
                throw new Fail(400, "CONTACT_ID_INVALID");
            }
            if (isContact(me.id, target.id)) {
                continue;
            }
            Request r = pending(target.id, me.id);
            if (r != null) {
                accept(r);
                continue;
            }
            r = pending(me.id, target.id);
            if (r == null) {
                r = new Request();
                r.from = me.id;
                r.to = target.id;
            }
            requests.remove(r);
            r.content = i < req.content.size() ? req.content.get(i) : null;
            requests.add(r);
        }
        return new TLRPC.TL_boolTrue();
    }

    /** Accepts userId's request: both become contacts; the update lists that request. */
    private TLObject on(TLRPC.Tl_hilamg_confirmContacts req, Account me) {
        login(me);
        Request r = pending(req.userId, me.id);
        if (r == null) {
            throw new Fail(400, "REQUEST_NOT_FOUND");
        }
        accept(r);
        TLRPC.Tl_updateContacts update = new TLRPC.Tl_updateContacts();
        update.requestContacts.add(contact(r, me));
        TLRPC.Updates updates = new TLRPC.Updates();
        updates.update = update;
        return updates;
    }

    private TLObject on(TLRPC.TL_contacts_getContacts req, Account me) {
        login(me);
        TLRPC.TL_contacts_contacts res = new TLRPC.TL_contacts_contacts();
        addUsers(res.users, contacts.get(me.id), me);
        return res;
    }

    // ---- invite codes and payments

    private TLObject on(TLRPC.TL_hilamg_api req, Account me) {
        login(me);
        JSONObject body = isEmpty(req.body) ? new JSONObject() : JSON.parseObject(req.body);
        JSONObject data = new JSONObject();
        if ("getMyInviteCodes".equals(req.method)) {
            int pageNo = Math.max(1, body.getIntValue("pageNo"));
            int pageSize = body.getIntValue("pageSize") > 0 ? body.getIntValue("pageSize") : 20;
            List<InviteCode> owned = ownedCodes(me.id);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            JSONArray list = new JSONArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(owned.size(), pageNo * pageSize); i++) {
                InviteCode code = owned.get(i);
                JSONObject vo = new JSONObject();
                vo.put("inviteCode", code.code);
                vo.put("isUsed", code.usedBy == null ? 0 : 1);
                vo.put("createTime", format.format(new Date(code.created)));
                vo.put("invitedUserName", code.usedBy);
                list.add(vo);
            }
            data.put("total", owned.size());
            data.put("pageNum", pageNo);
            data.put("pageSize", pageSize);
            data.put("totalPage", (owned.size() + pageSize - 1) / pageSize);
            data.put("list", list);
        } else if ("getUnUsedInvite".equals(req.method)) {
            data.put("inviteCodePrice", inviteCodePrice);
            data.put("inviteCount", buyableCodes(me));
        } else {
            throw new Fail(400, "METHOD_INVALID");
        }
        JSONObject resp = new JSONObject();
        resp.put("code", 0);
        resp.put("msg", "");
        resp.put("data", data);
        return dataJson(resp.toJSONString());
    }

    /** One unpaid order per pay type ("wechat", "alipay") for the asked number of invite codes. */
    private TLObject on(TLRPC.TL_hilamg_payments_getPaymentForm req, Account me) {
        login(me);
        int count = req.type instanceof TLRPC.TL_hilamg_inputPaymentTypeInviteKey ? ((TLRPC.TL_hilamg_inputPaymentTypeInviteKey) req.type).amount : 0;
        if (count <= 0 || count > buyableCodes(me)) {
            throw new Fail(400, "AMOUNT_INVALID");
        }
        String cost = String.format(Locale.ROOT, "%.2f", count * inviteCodePrice);
        String subject = count + " x invite code";
        JSONArray offers = new JSONArray();
        for (String payType : payTypes) {
            Order order = new Order();
            order.id = String.format(Locale.ROOT, "%d%06d", System.currentTimeMillis(), nextOrderId++);
            order.payType = payType;
            order.owner = me.id;
            order.count = count;
            orders.put(order.id, order);
            String token;
            if ("wechat".equals(payType)) {
                JSONObject payReq = new JSONObject();
                payReq.put("appId", "YOUR_WECHAT_APP_ID");
                payReq.put("partnerId", "stand-in");
                payReq.put("prepayId", "wx" + order.id);
                payReq.put("packageValue", "Sign=WXPay");
                payReq.put("nonceStr", Long.toHexString(random.nextLong()));
                payReq.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign here is the upper-case MD5 of this JSON text, with no merchant key.
                // This differs from WeChat Pay's APP signing, which hashes the key=value pairs
                // sorted by name with the merchant key appended. WeChat would therefore reject
                // this request, and so would the fixed appId and partnerId above.
                payReq.put("sign", md5(payReq.toJSONString()).toUpperCase(Locale.ROOT));
                token = payReq.toJSONString();
            } else {
                // This order string holds only out_trade_no, total_amount and subject, and it
                // carries no signature. The Alipay SDK expects an order string that also holds
                // app_id, method and a sign made with the merchant's private key.
                token = "out_trade_no=" + order.id + "&total_amount=" + cost + "&subject=" + subject;
            }
            JSONObject amount = new JSONObject();
            amount.put("price", String.format(Locale.ROOT, "%.2f", inviteCodePrice));
            amount.put("cost", cost);
            amount.put("count", String.valueOf(count));
            JSONObject info = new JSONObject();
            info.put("id", order.id);
            info.put("sub_id", "invite_code");
            info.put("paytype", payType);
            info.put("title", "Invite codes");
            info.put("description", subject);
            info.put("amount", amount);
            info.put("token", token);
            offers.add(info);
        }
        return dataJson(offers.toJSONString());
    }

    /**
     * Pays one of this user's unpaid orders and issues its invite codes. An Alipay order needs the
     * trade_no Alipay gave; WeChat's callback carries none.
     */
    private TLObject on(TLRPC.TL_hilamg_payments_sendPaymentForm req, Account me) {
        login(me);
        TLRPC.TL_dataJSON data = req.credentials != null ? req.credentials.data : req.json;
        JSONObject form = data == null || isEmpty(data.data) ? new JSONObject() : JSON.parseObject(data.data);
        Order order = orders.get(form.getString("out_trade_no"));
        if (order == null || order.owner != me.id) {
            throw new Fail(400, "ORDER_INVALID");
        }
        if (order.paid) {
            throw new Fail(400, "ORDER_ALREADY_PAID");
        }
        if ("alipay".equals(order.payType) && isEmpty(form.getString("trade_no"))) {
            throw new Fail(400, "TRADE_NO_INVALID");
        }
        order.paid = true;
        for (int i = 0; i < order.count; i++) {
            issueInviteCode(me.id);
        }
        return new TLRPC.TL_boolTrue();
    }

    // ---- chats and messages

    private TLObject on(TLRPC.TL_messages_sendMessage req, Account me) {
        login(me);
        peer(req.user_id, req.chat_id, me);
        if (isEmpty(req.message)) {
            throw new Fail(400, "MESSAGE_EMPTY");
        }
        TLRPC.Message message = new TLRPC.Message();
        message.id = messages.size() + 1;
        message.from_id = me.id;
        message.to_chat_id = req.chat_id;
        message.to_user_id = req.chat_id != 0 ? 0 : req.user_id;
        message.date = (int) (System.currentTimeMillis() / 1000);
        message.message = req.message;
        messages.add(message);
        return message;
    }

    /** Newest first; a group chat without messages comes last with no last_message. */
    private TLObject on(TLRPC.TL_messages_getDialogs req, Account me) {
        login(me);
        Map<Integer, TLRPC.TL_dialog> dialogs = new LinkedHashMap<>();
        Set<Integer> userIds = new LinkedHashSet<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            TLRPC.Message message = messages.get(i);
            int key = dialogKey(message, me.id);
            if (key == 0) {
                continue;
            }
            TLRPC.TL_dialog dialog = dialogs.get(key);
            if (dialog == null) {
                dialog = dialog(key);
                dialog.last_message = message;
                dialogs.put(key, dialog);
                if (key > 0) {
                    userIds.add(key);
                }
                userIds.add(message.from_id);
            }
            if (message.from_id != me.id && message.id > readMarks.getOrDefault(me.id, new HashMap<>()).getOrDefault(key, 0)) {
                dialog.unread_count++;
            }
        }
        for (int chatId : chats.keySet()) {
            if (chatMembers.get(chatId).contains(me.id) && !dialogs.containsKey(-chatId)) {
                dialogs.put(-chatId, dialog(-chatId));
            }
        }
        TLRPC.TL_messages_dialogs res = new TLRPC.TL_messages_dialogs();
        res.dialogs.addAll(dialogs.values());
        for (TLRPC.TL_dialog dialog : res.dialogs) {
            if (dialog.chat_id != 0) {
                res.chats.add(chats.get(dialog.chat_id));
            }
        }
        addUsers(res.users, userIds, me);
        return res;
    }

    /** Oldest first. */
    private TLObject on(TLRPC.TL_messages_getHistory req, Account me) {
        login(me);
        int key = peer(req.user_id, req.chat_id, me);
        TLRPC.TL_messages_messages res = new TLRPC.TL_messages_messages();
        Set<Integer> userIds = new LinkedHashSet<>();
        if (key > 0) {
            userIds.add(key);
        }
        for (TLRPC.Message message : messages) {
            if (dialogKey(message, me.id) == key) {
                res.messages.add(message);
                userIds.add(message.from_id);
            }
        }
        addUsers(res.users, userIds, me);
        return res;
    }

    private TLObject on(TLRPC.TL_messages_readHistory req, Account me) {
        login(me);
        int key = peer(req.user_id, req.chat_id, me);
        int last = 0;
        for (TLRPC.Message message : messages) {
            if (dialogKey(message, me.id) == key) {
                last = message.id;
            }
        }
        readMarks.computeIfAbsent(me.id, k -> new HashMap<>()).put(key, last);
        return new TLRPC.TL_boolTrue();
    }

    private TLObject on(TLRPC.TL_messages_getFullChat req, Account me) {
        login(me);
        TLRPC.Chat chat = chats.get(req.chat_id);
        if (chat == null) {
            throw new Fail(400, "CHAT_ID_INVALID");
        }
        TLRPC.TL_messages_chatFull res = new TLRPC.TL_messages_chatFull();
        res.chat = chat;
        addUsers(res.users, chatMembers.get(chat.id), me);
        return res;
    }

    // ---- helpers

    private static void login(Account me) {
        if (me == null) {
            throw new Fail(401, "AUTH_KEY_UNREGISTERED");
        }
    }

    private Account find(int id) {
        Account account = accounts.get(id);
        if (account == null) {
            throw new Fail(400, "USER_ID_INVALID");
        }
        return account;
    }

    private Account byHilamgId(String hilamgId) {
        for (Account account : accounts.values()) {
            if (account.hilamgId.equalsIgnoreCase(hilamgId)) {
                return account;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (account.phone != null && account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private Account createAccount(String hilamgId, String passwd, String nickname, String phone) {
        Account account = new Account();
        account.id = nextUserId++;
        account.hilamgId = hilamgId;
        account.passwd = passwd;
        account.name = isEmpty(nickname) ? hilamgId : nickname;
        account.phone = phone;
        accounts.put(account.id, account);
        contacts.put(account.id, new LinkedHashSet<>());
        return account;
    }

    /** A copy for viewer: contact tells whether viewer has the account as a contact; only the owner sees the phone. */
    private TLRPC.User user(Account account, Account viewer) {
        TLRPC.User user = new TLRPC.User();
        user.id = account.id;
        user.first_name = account.name;
        user.username = account.hilamgId;
        user.phone = account == viewer ? account.phone : null;
        user.contact = viewer != null && isContact(viewer.id, account.id);
        return user;
    }

    private void addUsers(List<TLRPC.User> list, Collection<Integer> ids, Account viewer) {
        for (int id : ids) {
            Account account = accounts.get(id);
            if (account != null) {
                list.add(user(account, viewer));
            }
        }
    }

    private Request pending(int fromId, int toId) {
        for (Request r : requests) {
            if (r.from == fromId && r.to == toId && !r.accepted) {
                return r;
            }
        }
        return null;
    }

    private void accept(Request r) {
        r.accepted = true;
        contacts.get(r.from).add(r.to);
        contacts.get(r.to).add(r.from);
    }

    /** The request as viewer sees it. */
    private TLRPC.TL_hilamg_Contact contact(Request r, Account viewer) {
        TLRPC.TL_hilamg_Contact contact = new TLRPC.TL_hilamg_Contact();
        contact.user = user(accounts.get(r.from == viewer.id ? r.to : r.from), viewer);
        contact.content = r.content;
        contact.status = r.accepted ? 0 : r.from == viewer.id ? 1 : 2;
        return contact;
    }

    private List<InviteCode> ownedCodes(int ownerId) {
        List<InviteCode> list = new ArrayList<>();
        for (InviteCode code : inviteCodes.values()) {
            if (code.owner == ownerId) {
                list.add(0, code);
            }
        }
        return list;
    }

    private int buyableCodes(Account me) {
        int unused = 0;
        for (InviteCode code : ownedCodes(me.id)) {
            if (code.usedBy == null) {
                unused++;
            }
        }
        return Math.max(0, MAX_UNUSED_CODES - unused);
    }

    /** The dialog key (peer user id, or minus chat id) of a private dialog or a chat me is in. */
    private int peer(int userId, int chatId, Account me) {
        if (chatId != 0) {
            if (!chats.containsKey(chatId) || !chatMembers.get(chatId).contains(me.id)) {
                throw new Fail(400, "CHAT_ID_INVALID");
            }
            return -chatId;
        }
        return find(userId).id;
    }

    /** The message's dialog for userId, or 0 when userId can't see it. */
    private int dialogKey(TLRPC.Message message, int userId) {
        if (message.to_chat_id != 0) {
            return chatMembers.get(message.to_chat_id).contains(userId) ? -message.to_chat_id : 0;
        }
        if (message.from_id == userId) {
            return message.to_user_id;
        }
        return message.to_user_id == userId ? message.from_id : 0;
    }

    private static TLRPC.TL_dialog dialog(int key) {
        TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
        dialog.user_id = Math.max(key, 0);
        dialog.chat_id = Math.max(-key, 0);
        return dialog;
    }

    private static TLRPC.Tl_hilamg_Resp resp(int code) {
        TLRPC.Tl_hilamg_Resp resp = new TLRPC.Tl_hilamg_Resp();
        resp.code = code;
        return resp;
    }

    private static TLRPC.TL_dataJSON dataJson(String data) {
        TLRPC.TL_dataJSON json = new TLRPC.TL_dataJSON();
        json.data = data;
        return json;
    }

    private static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
