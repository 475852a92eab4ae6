/*
 * Stand-in for Facebook and Twitter, the sign-in services the app reaches through its
 * facebook-url and twitter-url settings (they cannot be had here, and no real host may be
 * contacted). In memory, with the logic the app's calls rest on:
 * - under /fb: the OAuth login dialog (an HTML form that redirects to the redirect_uri with a code,
 *   or with error_reason=user_denied on Cancel), the code for access_token exchange (form-encoded
 *   reply), /me/friends, wall posts on /me/feed and /<friendId>/feed, /logout (ends the token);
 * - under /twitter: HTTP Basic authentication of a known user, /account/verify_credentials.json,
 *   /friends/list.json, /direct_messages/new.json (invites), /statuses/update.json, and the
 *   profile pictures the friend list names.
 * Wall posts, direct messages and status updates are recorded in the public Vectors below; a test
 * reaches them with SocialStandIn.of(server) or SocialStandIn.of(backend).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialStandIn {

	/** The Facebook account that can log in, and its friends. */
	public static final String FACEBOOK_EMAIL = "sam@facebook.example";
	public static final String FACEBOOK_PASSWORD = "secret";
	public static final String FACEBOOK_ID = "1001";

	/** The Twitter account that can log in, and the people it follows. */
	public static final String TWITTER_NAME = "samlistens";
	public static final String TWITTER_PASSWORD = "secret";
	public static final int TWITTER_ID = 501;

	/** A post on a Facebook wall: who wrote it, on whose wall, and the posted fields (null if absent). */
	public static class WallPost {
		public String id, fromId, wallId, message, link, picture, name, caption, description;

		public String toString() {
			return "WallPost " + id + " from " + fromId + " on " + wallId + ": " + (message != null ? message : name + " " + link);
		}
	}

	/** A Twitter direct message (the app's invites). */
	public static class DirectMessage {
		public int id, senderId, recipientId;
		public String sender, recipient, text;

		public String toString() {
			return "DirectMessage " + id + " @" + sender + " -> @" + recipient + ": " + text;
		}
	}

	/** A Twitter status update (the app's station shares). */
	public static class Tweet {
		public int id;
		public String screenName, text;

		public String toString() {
			return "Tweet " + id + " @" + screenName + ": " + text;
		}
	}

	/** Every Facebook wall post made, in order. */
	public final Vector wallPosts = new Vector();
	/** Every Twitter direct message sent, in order. */
	public final Vector directMessages = new Vector();
	/** Every Twitter status posted, in order. */
	public final Vector tweets = new Vector();
	/** Live Facebook access tokens: token -> user id. Logout removes its token. */
	public final Hashtable facebookTokens = new Hashtable();

	static class FacebookUser {
		String id, name, email, password;
		Vector friends = new Vector();
	}

	static class TwitterUser {
		int id;
		String screenName, name, password;
		Vector following = new Vector();
	}

	/** A code the login dialog issued, bound to its user, client and redirect_uri. */
	static class Grant {
		String userId, clientId, redirectUri;
	}

	private final Hashtable facebookUsers = new Hashtable();
	private final Hashtable codes = new Hashtable();
	private final Hashtable twitterUsers = new Hashtable();
	private int lastId = 0;

	private static final Hashtable instances = new Hashtable();

	/**
	 * Adds the /fb/ and /twitter/ contexts to the server. The stand-in is found again with of(server)
	 * or of(backend).
	 */
	public static void register(HttpServer server, Object backend) {
		final SocialStandIn standIn = new SocialStandIn();
		instances.put(server, standIn);
		if (backend != null) {
			instances.put(backend, standIn);
		}
		server.createContext("/fb/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				standIn.serve(exchange, true);
			}
		});
		server.createContext("/twitter/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				standIn.serve(exchange, false);
			}
		});
	}

	/** The stand-in registered on the server (or with the backend object), for tests to read what was recorded. */
	public static SocialStandIn of(Object serverOrBackend) {
		return (SocialStandIn) instances.get(serverOrBackend);
	}

	public SocialStandIn() {
		FacebookUser sam = addFacebookUser(FACEBOOK_ID, "Sam Listener", FACEBOOK_EMAIL, FACEBOOK_PASSWORD);
		befriend(sam, addFacebookUser("1002", "Alex Rivera", null, null));
		befriend(sam, addFacebookUser("1003", "Jordan Lee", null, null));
		befriend(sam, addFacebookUser("1004", "Casey Morgan", null, null));

		TwitterUser samT = addTwitterUser(TWITTER_ID, TWITTER_NAME, "Sam Listener", TWITTER_PASSWORD);
		samT.following.addElement(addTwitterUser(502, "robinp", "Robin Park", null));
		samT.following.addElement(addTwitterUser(503, "tquinn", "Taylor Quinn", null));
		samT.following.addElement(addTwitterUser(504, "mblake", "Morgan Blake", null));
	}

	private FacebookUser addFacebookUser(String id, String name, String email, String password) {
		FacebookUser u = new FacebookUser();
		u.id = id;
		u.name = name;
		u.email = email;
		u.password = password;
		facebookUsers.put(id, u);
		return u;
	}

	private static void befriend(FacebookUser a, FacebookUser b) {
		a.friends.addElement(b);
		b.friends.addElement(a);
	}

	private TwitterUser addTwitterUser(int id, String screenName, String name, String password) {
		TwitterUser u = new TwitterUser();
		u.id = id;
		u.screenName = screenName;
		u.name = name;
		u.password = password;
		twitterUsers.put(Integer.valueOf(id), u);
		return u;
	}

	private synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	// ------------------------------------------------------------------------------------------
	// Requests

	/** A reply: status, content type and body. */
	static class Reply {
		int status;
		String type;
		byte[] body;
		String location;

		Reply(int status, String type, String body) {
			this(status, type, utf8(body));
		}

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	void serve(HttpExchange exchange, boolean facebook) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().getPath();
			Hashtable params = params(exchange);
			synchronized (this) {
				if (facebook) {
					reply = facebook(exchange, path.substring("/fb".length()), params);
				} else {
					reply = twitter(exchange, path.substring("/twitter".length()), params);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e));
		}
		if (reply.location != null) {
			exchange.getResponseHeaders().set("Location", reply.location);
		}
		BackendServer.send(exchange, reply.status, reply.type.startsWith("image/") ? reply.type : reply.type + "; charset=UTF-8", reply.body);
	}

	/** Query and form-encoded body parameters together. */
	private static Hashtable params(HttpExchange exchange) throws IOException {
		Hashtable params = BackendServer.params(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(BackendServer.params(new String(BackendServer.readAll(exchange.getRequestBody()), "UTF-8")));
		}
		return params;
	}

	// ------------------------------------------------------------------------------------------
	// Facebook

	private Reply facebook(HttpExchange exchange, String path, Hashtable params) {
		boolean post = "POST".equals(exchange.getRequestMethod());
		if (path.equals("/dialog/oauth")) {
			return post ? loginSubmitted(params) : loginForm(params, null);
		}
		if (path.equals("/connect/login_success.html")) {
			return new Reply(200, "text/html", "<html><body><p>Success</p></body></html>");
		}
		if (path.equals("/oauth/access_token")) {
			return accessToken(params);
		}
		if (path.equals("/logout")) {
			String token = (String) params.get("access_token");
			if (token != null) {
				if (facebookTokens.remove(token) == null) {
					return oauthError("Invalid OAuth access token.");
				}
				return new Reply(200, "text/plain", "true");
			}
			return new Reply(200, "text/html", "<html><body><p>You have logged out of Facebook.</p></body></html>");
		}
		FacebookUser user = null;
		String token = (String) params.get("access_token");
		if (token != null && facebookTokens.get(token) != null) {
			user = (FacebookUser) facebookUsers.get(facebookTokens.get(token));
		}
		if (path.equals("/me/friends") && !post) {
			if (user == null) return oauthError("An active access token must be used to query information about the current user.");
			JSONArray data = new JSONArray();
			for (Enumeration e = user.friends.elements(); e.hasMoreElements();) {
				FacebookUser friend = (FacebookUser) e.nextElement();
				data.put(new JSONObject().put("name", friend.name).put("id", friend.id));
			}
			return json(200, new JSONObject().put("data", data));
		}
		String[] parts = path.split("/");
		if (post && parts.length == 3 && parts[2].equals("feed")) {
			if (user == null) return oauthError("An active access token must be used to post.");
			String wallId = parts[1].equals("me") ? user.id : parts[1];
			FacebookUser wall = (FacebookUser) facebookUsers.get(wallId);
			if (wall == null) {
				return json(404, error("OAuthException", "Unknown path components: /" + parts[1]));
			}
			if (wall != user && !user.friends.contains(wall)) {
				return json(403, error("OAuthException", "(#210) User not visible"));
			}
			if (params.get("message") == null && params.get("link") == null) {
				return json(400, error("OAuthException", "(#100) A post needs a message or a link"));
			}
			WallPost p = new WallPost();
			p.id = wall.id + "_" + nextId();
			p.fromId = user.id;
			p.wallId = wall.id;
			p.message = (String) params.get("message");
			p.link = (String) params.get("link");
			p.picture = (String) params.get("picture");
			p.name = (String) params.get("name");
			p.caption = (String) params.get("caption");
			p.description = (String) params.get("description");
			wallPosts.addElement(p);
			System.out.println("Facebook stand-in: " + p);
			return json(200, new JSONObject().put("id", p.id));
		}
		return json(404, error("OAuthException", "Unknown path " + path));
	}

	private Reply loginForm(Hashtable params, String problem) {
		String clientId = (String) params.get("client_id");
		String redirectUri = (String) params.get("redirect_uri");
		// Any client_id is accepted here and only echoed into the form; Facebook rejects a login
		// dialog whose client_id does not name a registered app.
		if (clientId == null || redirectUri == null) {
			return new Reply(400, "text/html", "<html><body><p>Invalid request: client_id and redirect_uri are required.</p></body></html>");
		}
		StringBuffer html = new StringBuffer();
		html.append("<html><head><title>Log in to Facebook</title></head><body>");
		html.append("<h3>Facebook</h3><p>Log in to use your Facebook account with ").append(escape(clientId)).append(".</p>");
		if (problem != null) {
			html.append("<p style=\"color:red\">").append(escape(problem)).append("</p>");
		}
		// The form posts back to this page, /fb/dialog/oauth.
		html.append("<form method=\"post\" action=\"oauth\">");
		html.append("<input type=\"hidden\" name=\"client_id\" value=\"").append(escape(clientId)).append("\"/>");
		html.append("<input type=\"hidden\" name=\"redirect_uri\" value=\"").append(escape(redirectUri)).append("\"/>");
		html.append("<input type=\"hidden\" name=\"scope\" value=\"").append(escape(str(params.get("scope")))).append("\"/>");
		html.append("<p>Email <input type=\"text\" name=\"email\" id=\"email\"/></p>");
		html.append("<p>Password <input type=\"password\" name=\"pass\" id=\"pass\"/></p>");
		html.append("<p><input type=\"submit\" name=\"login\" id=\"login\" value=\"Log In\"/> ");
		html.append("<input type=\"submit\" name=\"cancel\" id=\"cancel\" value=\"Cancel\"/></p>");
		html.append("</form></body></html>");
		return new Reply(200, "text/html", html.toString());
	}

	private Reply loginSubmitted(Hashtable params) {
		String redirectUri = (String) params.get("redirect_uri");
		if (redirectUri == null || params.get("client_id") == null) {
			return loginForm(params, null);
		}
		String join = redirectUri.indexOf('?') < 0 ? "?" : "&";
		if (params.get("cancel") != null) {
			return redirect(redirectUri + join + "error_reason=user_denied&error=access_denied&error_description=The+user+denied+your+request.");
		}
		FacebookUser user = null;
		for (Enumeration e = facebookUsers.elements(); e.hasMoreElements();) {
			FacebookUser u = (FacebookUser) e.nextElement();
			if (u.email != null && u.email.equalsIgnoreCase(str(params.get("email"))) && u.password.equals(params.get("pass"))) {
				user = u;
			}
		}
		if (user == null) {
			return loginForm(params, "The email or password you entered is incorrect.");
		}
		Grant grant = new Grant();
		grant.userId = user.id;
		grant.clientId = (String) params.get("client_id");
		grant.redirectUri = redirectUri;
		String code = "code" + nextId() + Long.toHexString(System.nanoTime());
		codes.put(code, grant);
		return redirect(redirectUri + join + "code=" + code);
	}

	private Reply accessToken(Hashtable params) {
		String code = (String) params.get("code");
		Grant grant = code == null ? null : (Grant) codes.remove(code);
		// Any client_secret value passes here as long as the parameter is present; Facebook checks
		// the secret against the one registered for the app, and rejects the exchange if they do
		// not match.
		if (grant == null || !grant.clientId.equals(params.get("client_id"))
				|| !grant.redirectUri.equals(params.get("redirect_uri")) || params.get("client_secret") == null) {
			return oauthError("Error validating verification code.");
		}
		// Tokens issued here never expire and stay valid until /logout removes them; Facebook
		// access tokens carry a lifetime and stop working when it runs out.
		String token = "token" + nextId() + Long.toHexString(System.nanoTime());
		facebookTokens.put(token, grant.userId);
		return new Reply(200, "text/plain", "access_token=" + token);
	}

	private static Reply oauthError(String message) {
		return json(400, error("OAuthException", message));
	}

	private static JSONObject error(String type, String message) {
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message));
	}

	// ------------------------------------------------------------------------------------------
	// Twitter

	private Reply twitter(HttpExchange exchange, String path, Hashtable params) throws IOException {
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.startsWith("/profile_images/") && path.endsWith(".png")) {
			return picture(path.substring("/profile_images/".length(), path.length() - 4));
		}
		TwitterUser user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
		if (user == null) {
			return json(401, twitterError(32, "Could not authenticate you."));
		}
		boolean post = "POST".equals(exchange.getRequestMethod());
		if (path.equals("/account/verify_credentials.json") && !post) {
			return json(200, userJson(user, host));
		}
		if (path.equals("/friends/list.json") && !post) {
			JSONArray users = new JSONArray();
			for (Enumeration e = user.following.elements(); e.hasMoreElements();) {
				users.put(userJson((TwitterUser) e.nextElement(), host));
			}
			// The whole followed list comes back in one reply, with next_cursor fixed at 0 and any
			// count or cursor parameter ignored; Twitter splits the list into pages and returns a
			// nonzero next_cursor while more pages remain.
			return json(200, new JSONObject().put("users", users).put("next_cursor", 0));
		}
		if (path.equals("/direct_messages/new.json") && post) {
			TwitterUser recipient = null;
			for (Enumeration e = twitterUsers.elements(); e.hasMoreElements();) {
				TwitterUser u = (TwitterUser) e.nextElement();
				if (String.valueOf(u.id).equals(params.get("user_id")) || u.screenName.equalsIgnoreCase(str(params.get("screen_name")))) {
					recipient = u;
				}
			}
			if (recipient == null) {
				return json(404, twitterError(34, "Sorry, that page does not exist."));
			}
			// A message is allowed here only when the sender follows the recipient; Twitter
			// decides this the other way round, allowing a direct message when the recipient
			// follows the sender.
			if (!user.following.contains(recipient)) {
				return json(403, twitterError(150, "You cannot send messages to users you do not follow."));
			}
			String text = str(params.get("text"));
			if (text.length() == 0) {
				return json(403, twitterError(354, "The text of your direct message is empty."));
			}
			DirectMessage m = new DirectMessage();
			m.id = Integer.parseInt(nextId());
			m.senderId = user.id;
			m.sender = user.screenName;
			m.recipientId = recipient.id;
			m.recipient = recipient.screenName;
			m.text = text;
			directMessages.addElement(m);
			System.out.println("Twitter stand-in: " + m);
			return json(200, new JSONObject().put("id", m.id).put("text", m.text)
					.put("sender_id", m.senderId).put("recipient_id", m.recipientId)
					.put("sender_screen_name", m.sender).put("recipient_screen_name", m.recipient));
		}
		if (path.equals("/statuses/update.json") && post) {
			// Only empty text is refused here; Twitter also rejects a status longer than its
			// length limit, and a status that duplicates one the account just posted.
			String text = str(params.get("status"));
			if (text.length() == 0) {
				return json(403, twitterError(170, "Missing required parameter: status."));
			}
			Tweet t = new Tweet();
			t.id = Integer.parseInt(nextId());
			t.screenName = user.screenName;
			t.text = text;
			tweets.addElement(t);
			System.out.println("Twitter stand-in: " + t);
			return json(200, new JSONObject().put("id", t.id).put("text", t.text).put("user", userJson(user, host)));
		}
		return json(404, twitterError(34, "Sorry, that page does not exist."));
	}

	/**
	 * A screen name and password in an HTTP Basic header are enough to sign in here; Twitter's API
	 * no longer accepts Basic credentials and requires OAuth-signed requests.
	 */
	private TwitterUser authenticate(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) return null;
		String credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
		int colon = credentials.indexOf(':');
		if (colon < 0) return null;
		String name = credentials.substring(0, colon);
		String password = credentials.substring(colon + 1);
		for (Enumeration e = twitterUsers.elements(); e.hasMoreElements();) {
			TwitterUser u = (TwitterUser) e.nextElement();
			if (u.password != null && u.screenName.equalsIgnoreCase(name) && u.password.equals(password)) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject userJson(TwitterUser u, String host) {
		return new JSONObject().put("id", u.id).put("id_str", String.valueOf(u.id)).put("name", u.name)
				.put("screen_name", u.screenName)
				.put("profile_image_url", host + "/twitter/profile_images/" + u.id + ".png");
	}

	private static JSONObject twitterError(int code, String message) {
		return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
	}

	/** A 48x48 PNG in a colour of the user's own, for the friend list. */
	private Reply picture(String id) throws IOException {
		TwitterUser u = null;
		try {
			u = (TwitterUser) twitterUsers.get(Integer.valueOf(id));
		} catch (NumberFormatException e) {
		}
		if (u == null) {
			return json(404, twitterError(34, "Sorry, that page does not exist."));
		}
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((u.id * 0.37f) % 1f, 0.6f, 0.9f)));
		g.fillRect(0, 0, 48, 48);
		g.setColor(Color.WHITE);
		g.drawString(u.screenName.substring(0, 1).toUpperCase(), 20, 30);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return new Reply(200, "image/png", bytes.toByteArray());
	}

	// ------------------------------------------------------------------------------------------
	// Helpers

	private static Reply json(int status, JSONObject body) {
		return new Reply(status, "application/json", body.toString());
	}

	private static Reply redirect(String location) {
		Reply reply = new Reply(302, "text/html", "<html><body><a href=\"" + escape(location) + "\">Continue</a></body></html>");
		reply.location = location;
		return reply;
	}

	private static String str(Object o) {
		return o == null ? "" : (String) o;
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '&') sb.append("&amp;");
			else if (c == '"') sb.append("&quot;");
			else sb.append(c);
		}
		return sb.toString();
	}
}
