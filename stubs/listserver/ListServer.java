// A stand-in for the app's list server, written from the app's calls (HttpListAppRepository,
// RegisteredMemberUtil, ServerFacade, GcmBroadcastReceiver). In memory, loopback only.
// Tests and the app start call ListServer.start(); alone: java listserver.ListServer [port].
package listserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class ListServer implements HttpHandler {

	public static final int PORT = Integer.getInteger("listserver.port", 18765);

	// Must equal the messages of se.syletor.android.application.enums.Errors.
	public static final String NO_USER = "No user found";
	public static final String WRONG_CREDENTIALS = "Wrong email or password";
	public static final String USER_NOT_ACTIVE = "The user is not activated";
	public static final String ENTITY_NOT_FOUND = "Entity not found";

	public static class User {
		public String email, nick, password, token;
		public boolean active;
		public final Set<String> regIds = new LinkedHashSet<>();
	}
	public static class ShopList {
		public long id;
		public String name, ownerEmail, storeName, lastModifiedUser;
		public Date created = new Date(), lastModifiedDate = new Date();
	}
	public static class Sub {
		public long id, listId;
		public String email, state;
		public Date start = new Date();
	}
	public static class Mail {
		public String to, subject, body, link;
	}
	/** One push request for one target user; extras are the payload GcmBroadcastReceiver reads. */
	public static class Push {
		public String forUser;
		public List<String> regIds = new ArrayList<>();
		public Map<String, String> extras = new LinkedHashMap<>();
	}

	private static ListServer instance;
	private static final Gson G = new Gson();

	private final HttpServer http;
	public final String baseUrl;
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, String> sessions = new HashMap<>();
	public final Map<Long, ShopList> lists = new LinkedHashMap<>();
	public final Map<Long, Sub> subs = new LinkedHashMap<>();
	public final Map<Long, JsonObject> items = new LinkedHashMap<>();
	public final List<Mail> mails = new ArrayList<>();
	public final List<Push> pushes = new ArrayList<>();
	private long nextId = 1;

	private ListServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
		baseUrl = "http://127.0.0.1:" + port;
	}

	/** Starts the server once (idempotent) and returns it. */
	public static synchronized ListServer start() {
		return start(PORT);
	}

	public static synchronized ListServer start(int port) {
		if (instance == null) {
			try {
				instance = new ListServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) instance.http.stop(0);
		instance = null;
	}

	public synchronized void reset() {
		users.clear(); sessions.clear(); lists.clear(); subs.clear(); items.clear();
		mails.clear(); pushes.clear();
	}

	/** Adds a user directly (for tests). */
	public synchronized User addUser(String nick, String email, String password, boolean active) {
		User u = new User();
		u.nick = nick; u.email = email; u.password = password; u.active = active;
		u.token = UUID.randomUUID().toString();
		users.put(email, u);
		return u;
	}

	public static void main(String[] args) {
		ListServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("List server listening on " + s.baseUrl);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String out;
		String type = "application/json; charset=utf-8";
		try {
			if (path.equals("/activate")) {
				out = activateUser(ex.getRequestURI().getQuery());
				type = "text/plain; charset=utf-8";
			} else {
				String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JsonElement b = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
				out = api(path, b.isJsonObject() ? b.getAsJsonObject() : new JsonObject(), ex).toString();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = fail("Bad request", String.valueOf(e.getMessage())).toString();
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(path.equals("/activate") || isApi(path) ? 200 : 404, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static final Set<String> OPEN = Set.of("/sign-up", "/login", "/reset-password", "/resend-activation");
	private static final Set<String> AUTH = Set.of("/is-logged-in", "/register-device", "/unregister-device",
			"/share-list", "/push-to-list", "/push-to-users", "/create-list", "/get-subscriptions",
			"/update-subscription", "/remove-subscription", "/activate-subscription", "/get-shopping-list",
			"/add-item", "/update-item", "/remove-item", "/get-items");

	private static boolean isApi(String p) { return OPEN.contains(p) || AUTH.contains(p); }

	private JsonObject api(String path, JsonObject b, HttpExchange ex) {
		if (OPEN.contains(path)) {
			switch (path) {
				case "/sign-up": return signUp(b);
				case "/login": return login(b, ex);
				case "/reset-password": return resetPassword(b);
				default: return resendActivation(b);
			}
		}
		if (!AUTH.contains(path)) return fail(ENTITY_NOT_FOUND, "Unknown path " + path);
		User me = sessionUser(ex);
		if (me == null) return fail(NO_USER, NO_USER);
		switch (path) {
			case "/is-logged-in": return ok(null, me.email);
			case "/register-device":
				if (str(b, "regIdPrevious") != null) me.regIds.remove(str(b, "regIdPrevious"));
				if (str(b, "regId") != null && !str(b, "regId").isEmpty()) me.regIds.add(str(b, "regId"));
				return ok(null, "Device registered");
			case "/unregister-device":
				me.regIds.remove(str(b, "regId"));
				return ok(null, "Device unregistered");
			case "/create-list": return createList(me, b);
			case "/get-subscriptions": {
				JsonArray a = new JsonArray();
				for (Sub s : subs.values()) if (s.email.equals(me.email)) a.add(subJson(s));
				return ok(a, null);
			}
			case "/update-subscription": {
				Sub s = mySub(me, key(b));
				if (s == null) return fail(ENTITY_NOT_FOUND, ENTITY_NOT_FOUND);
				ShopList l = lists.get(s.listId);
				if (str(b, "listName") != null && !str(b, "listName").isEmpty()) l.name = str(b, "listName");
				if (str(b, "storeName") != null) l.storeName = str(b, "storeName");
				touch(l, me);
				return ok(subJson(s), null);
			}
			case "/remove-subscription": {
				Sub s = mySub(me, key(b));
				if (s != null) {
					subs.remove(s.id);
					if (subs.values().stream().noneMatch(o -> o.listId == s.listId)) {
						lists.remove(s.listId);
						items.values().removeIf(i -> listOf(i) == s.listId);
					}
				}
				return ok(null, "Subscription removed");
			}
			case "/activate-subscription": {
				Sub s = mySub(me, num(b, "keyId"));
				if (s == null) return fail(ENTITY_NOT_FOUND, ENTITY_NOT_FOUND);
				s.state = "ACTIVE";
				return ok(subJson(s), null);
			}
			case "/get-shopping-list": {
				Sub s = mySub(me, num(b, "keyId"));
				if (s == null) return fail(ENTITY_NOT_FOUND, ENTITY_NOT_FOUND);
				ShopList l = lists.get(s.listId);
				JsonObject o = new JsonObject();
				o.add("key", keyJson(l.id, "ShoppingList", null));
				o.addProperty("name", l.name);
				o.add("lastModifiedDate", G.toJsonTree(l.lastModifiedDate));
				o.addProperty("lastModifiedUser", l.lastModifiedUser);
				return ok(o, null);
			}
			case "/share-list": return shareList(me, b);
			case "/push-to-list": {
				long listId = num(b, "value");
				if (!isMember(me, listId)) return fail(ENTITY_NOT_FOUND, ENTITY_NOT_FOUND);
				for (Sub s : subs.values())
					if (s.listId == listId) push(me, users.get(s.email), str(b, "event"), str(b, "deviceRegID"), String.valueOf(listId));
				return ok(null, "Push sent");
			}
			case "/push-to-users": {
				JsonArray to = b.has("forUserId") && b.get("forUserId").isJsonArray() ? b.getAsJsonArray("forUserId") : new JsonArray();
				for (JsonElement e : to) {
					User u = users.get(e.getAsString());
					if (u != null) push(me, u, str(b, "event"), str(b, "deviceRegID"), String.valueOf(num(b, "value")));
				}
				return ok(null, "Push sent");
			}
			case "/add-item": return addItem(me, b);
			case "/update-item": {
				JsonObject it = items.get(key(b));
				if (it == null || !isMember(me, listOf(it))) return fail(ENTITY_NOT_FOUND, ENTITY_NOT_FOUND);
				copyItemFields(b, it, me);
				touch(lists.get(listOf(it)), me);
				return ok(it, null);
			}
			case "/remove-item": {
				JsonObject it = items.get(key(b));
				if (it == null || !isMember(me, listOf(it))) return fail(ENTITY_NOT_FOUND, ENTITY_NOT_FOUND);
				items.remove(key(b));
				touch(lists.get(listOf(it)), me);
				return ok(it, null);
			}
			default: { // "/get-items": {"keyId": "<list id>"}
				long listId = num(b, "keyId");
				if (!isMember(me, listId)) return fail(ENTITY_NOT_FOUND, ENTITY_NOT_FOUND);
				JsonArray a = new JsonArray();
				for (JsonObject it : items.values()) if (listOf(it) == listId) a.add(it);
				return ok(a, null);
			}
		}
	}

	// ---- users

	private JsonObject signUp(JsonObject b) {
		String email = str(b, "keyId"), nick = str(b, "nickname"), pw = str(b, "password");
		if (empty(email) || empty(nick) || empty(pw)) return fail("Missing data", "Nickname, email and password are needed");
		if (users.containsKey(email)) return fail("User exists", "A user with this email already exists");
		User u = addUser(nick, email, pw, false);
		sendActivationMail(u);
		return ok(null, "User created, an activation mail was sent to " + email);
	}

	private void sendActivationMail(User u) {
		String link = baseUrl + "/activate?token=" + u.token;
		mail(u.email, "Activate your account", "Hi " + u.nick + ",\nopen this link to activate your account:\n" + link, link);
	}

	private String activateUser(String query) {
		String token = query != null && query.startsWith("token=") ? query.substring(6) : "";
		for (User u : users.values())
			if (u.token.equals(token)) {
				u.active = true;
				return "The account " + u.email + " is activated. You can log in from the app.";
			}
		return "Unknown activation link.";
	}

	private JsonObject login(JsonObject b, HttpExchange ex) {
		User u = users.get(str(b, "keyId"));
		if (u == null || !u.password.equals(str(b, "password"))) return fail(WRONG_CREDENTIALS, WRONG_CREDENTIALS);
		if (!u.active) return fail(USER_NOT_ACTIVE, USER_NOT_ACTIVE);
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, u.email);
		ex.getResponseHeaders().add("Set-Cookie", "LSID=" + sid + "; Path=/");
		JsonObject p = new JsonObject();
		p.addProperty("keyId", u.email);
		p.addProperty("nickName", u.nick);
		return ok(p, "Logged in");
	}

	private JsonObject resetPassword(JsonObject b) {
		User u = users.get(str(b, "keyId"));
		if (u == null) return fail(ENTITY_NOT_FOUND, "No user with that email");
		u.password = Long.toString(Math.abs(new Random().nextLong()) % 2176782336L, 36); // 6 chars
		mail(u.email, "Your new password", "Hi " + u.nick + ",\nyour new password is: " + u.password, null);
		return ok(null, "A new password was sent to " + u.email);
	}

	private JsonObject resendActivation(JsonObject b) {
		User u = users.get(str(b, "keyId"));
		if (u == null) return fail(ENTITY_NOT_FOUND, "No user with that email");
		if (u.active) return ok(null, "The user is already activated");
		sendActivationMail(u);
		return ok(null, "An activation mail was sent to " + u.email);
	}

	private User sessionUser(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("LSID") && sessions.containsKey(kv[1]))
					return users.get(sessions.get(kv[1]));
			}
		return null;
	}

	// ---- lists and subscriptions

	private JsonObject createList(User me, JsonObject b) {
		String name = str(b, "name");
		if (empty(name)) return fail("Missing data", "The list needs a name");
		return ok(subJson(addList(me.email, name)), null);
	}

	/** Adds a list owned by a user, as if made on another device; returns the owner's subscription. */
	public synchronized Sub addList(String email, String name) {
		ShopList l = new ShopList();
		l.id = nextId++; l.name = name; l.ownerEmail = email; l.lastModifiedUser = users.get(email).nick;
		lists.put(l.id, l);
		return newSub(l.id, email, "ACTIVE");
	}

	/** Adds an item to a list as the given user would; returns the stored item. */
	public synchronized JsonObject addItem(String email, long listId, String name) {
		JsonObject b = new JsonObject();
		b.add("key", keyJson(0, "ListItem", keyJson(listId, "ShoppingList", null)));
		b.addProperty("itemName", name);
		b.addProperty("itemStatus", 0);
		return addItem(users.get(email), b).getAsJsonObject("data");
	}

	private JsonObject shareList(User me, JsonObject b) {
		long listId = num(b, "listKeyId");
		if (!isMember(me, listId)) return fail(ENTITY_NOT_FOUND, "The list was not found");
		User other = users.get(str(b, "userToShareWithKeyId"));
		// The client shows its "no user found" text when message equals Errors.NO_USER's message;
		// error must not be NO_USER, which would make it log in again and retry.
		if (other == null) return fail(ENTITY_NOT_FOUND, NO_USER);
		if (!isMember(other, listId)) newSub(listId, other.email, "ENROLLED");
		return ok(null, other.nick);
	}

	/** Subscribes a user to a list (state "ENROLLED" for a share not yet accepted). */
	public synchronized Sub newSub(long listId, String email, String state) {
		Sub s = new Sub();
		s.id = nextId++; s.listId = listId; s.email = email; s.state = state;
		subs.put(s.id, s);
		return s;
	}

	private JsonObject subJson(Sub s) {
		ShopList l = lists.get(s.listId);
		JsonObject o = new JsonObject();
		o.add("key", keyJson(s.id, "Subscription", keyJson(l.id, "ShoppingList", null)));
		o.add("shoppingListKey", keyJson(l.id, "ShoppingList", null));
		o.addProperty("listName", l.name);
		o.addProperty("subscriptionState", s.state);
		o.add("subscriptionStartDate", G.toJsonTree(s.start));
		JsonArray nicks = new JsonArray();
		for (Sub m : subs.values()) if (m.listId == l.id) nicks.add(users.get(m.email).nick);
		o.add("shoppingListUserNicks", nicks);
		o.add("shoppingListLastModifiedDate", G.toJsonTree(l.lastModifiedDate));
		o.addProperty("shoppingListLastModifiedUser", l.lastModifiedUser);
		o.addProperty("shoppingListOwnerNick", users.get(l.ownerEmail).nick);
		if (l.storeName != null) o.addProperty("storeName", l.storeName);
		o.add("lastModifiedDate", G.toJsonTree(l.lastModifiedDate));
		o.addProperty("lastModifiedUser", l.lastModifiedUser);
		return o;
	}

	private static JsonObject keyJson(long id, String kind, JsonObject parent) {
		JsonObject k = new JsonObject();
		k.addProperty("id", id);
		k.addProperty("kind", kind);
		if (parent != null) k.add("parentKey", parent);
		return k;
	}

	private Sub mySub(User me, long id) {
		Sub s = subs.get(id);
		return s != null && s.email.equals(me.email) ? s : null;
	}

	private boolean isMember(User u, long listId) {
		return lists.containsKey(listId) && subs.values().stream().anyMatch(s -> s.listId == listId && s.email.equals(u.email));
	}

	private void touch(ShopList l, User me) {
		l.lastModifiedDate = new Date();
		l.lastModifiedUser = me.nick;
	}

	// ---- items (kept as JSON; only the shared fields are stored, never device-local ones)

	private JsonObject addItem(User me, JsonObject b) {
		JsonObject k = b.has("key") && b.get("key").isJsonObject() ? b.getAsJsonObject("key") : new JsonObject();
		long listId = k.has("parentKey") && k.get("parentKey").isJsonObject() ? num(k.getAsJsonObject("parentKey"), "id") : 0;
		if (!isMember(me, listId)) return fail(ENTITY_NOT_FOUND, ENTITY_NOT_FOUND);
		long id = nextId++;
		JsonObject it = new JsonObject();
		JsonObject key = keyJson(id, "ListItem", keyJson(listId, "ShoppingList", null));
		key.addProperty("shoppingListId", listId);
		it.add("key", key);
		copyItemFields(b, it, me);
		items.put(id, it);
		touch(lists.get(listId), me);
		return ok(it, null);
	}

	private static final String[] ITEM_FIELDS = {"itemName", "itemStatus", "itemCategory", "itemComment", "date", "selected"};

	private static void copyItemFields(JsonObject from, JsonObject to, User me) {
		for (String f : ITEM_FIELDS) if (from.has(f)) to.add(f, from.get(f));
		to.addProperty("lastModifiedUserId", me.email);
	}

	private static long listOf(JsonObject item) {
		return item.getAsJsonObject("key").getAsJsonObject("parentKey").get("id").getAsLong();
	}

	// ---- mail and push records

	private void mail(String to, String subject, String body, String link) {
		Mail m = new Mail();
		m.to = to; m.subject = subject; m.body = body; m.link = link;
		mails.add(m);
		System.out.println("[list server] mail to " + to + ": " + subject + "\n" + body);
	}

	private void push(User from, User to, String event, String fromDevice, String listId) {
		Push p = new Push();
		p.forUser = to.email;
		p.regIds.addAll(to.regIds);
		p.extras.put("FromUser", from.email);
		p.extras.put("ForUserId", to.email);
		p.extras.put("Event", event);
		p.extras.put("FromDevice", fromDevice == null ? "" : fromDevice);
		p.extras.put("ShoppingListId", listId);
		pushes.add(p);
		System.out.println("[list server] push to " + p.regIds + ": " + p.extras);
	}

	// ---- JSON helpers

	private static JsonObject ok(JsonElement data, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		if (data != null) o.add("data", data);
		o.addProperty("error", "");
		o.addProperty("message", message == null ? "" : message);
		return o;
	}

	private static JsonObject fail(String error, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("error", error);
		o.addProperty("message", message);
		return o;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long num(JsonObject o, String name) {
		try {
			String s = str(o, name);
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** key.id of a Subscription or ListItem body. */
	private static long key(JsonObject b) {
		return b.has("key") && b.get("key").isJsonObject() ? num(b.getAsJsonObject("key"), "id") : 0;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
