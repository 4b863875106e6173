package bookserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's users, in memory: logon, auto-registration by IMSI, registration with an
 * activation code, and changes of name and password. Every answer is a flat XML &lt;result&gt;
 * whose &lt;status&gt; is 0 on success; the other codes are this server's own: 1 a parameter is
 * missing, 2 the name is taken, 3 no registration is waiting for this name, 4 wrong code.
 */
final class Accounts {
	static final class User {
		String name;
		String password;
		String userId;
		boolean temporary;
	}

	/**
	 * A registration awaiting activation. The app sends name and password run together in one
	 * "user" parameter (the password's parameter name is blank), so the name is only known once
	 * regreqsms or regact names it: the password is what follows it.
	 */
	static final class Registration {
		String raw;
		String name;
		String code;
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> byImsi = new HashMap<String, User>();
	private final Map<String, User> passports = new HashMap<String, User>();
	private final List<Registration> waiting = new ArrayList<Registration>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1001;

	synchronized User addUser(String name, String password) {
		User user = new User();
		user.name = name;
		user.password = password;
		user.userId = String.valueOf(nextId++);
		users.put(name, user);
		return user;
	}

	synchronized String password(String name) {
		User user = users.get(name);
		return user == null ? null : user.password;
	}

	/** The account with a new passport, or null (answer 401) unless Basic credentials match a user. */
	synchronized String logon(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return null;
		}
		// The app's Base64 encoder puts a space after every 60 characters; the MIME decoder skips it.
		String cred = new String(Base64.getMimeDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
		int colon = cred.indexOf(':');
		User user = colon < 0 ? null : users.get(cred.substring(0, colon));
		if (user == null || !user.password.equals(cred.substring(colon + 1))) {
			return null;
		}
		String passport = token(16);
		passports.put(passport, user);
		return result("0", "passport", passport, "username", user.name, "nickname", user.name, "email", "", "phone", "",
				"userid", user.userId, "globaluserid", user.userId, "thirduserid", "");
	}

	/** reginnsp: the temporary user of this IMSI, made on its first visit. */
	synchronized String autoRegister(String imsi) {
		User user = imsi == null || imsi.length() == 0 ? null : byImsi.get(imsi);
		if (user == null) {
			user = addUser("guest" + nextId, token(4));
			user.temporary = true;
			if (imsi != null && imsi.length() > 0) {
				byImsi.put(imsi, user);
			}
		}
		return result("0", "msg", "ok", "username", user.name, "password", user.password,
				"temporal", String.valueOf(user.temporary), "phone", "", "userid", user.userId,
				"globaluserid", user.userId, "thirduserid", "");
	}

	/** regmsp: records the registration and issues its activation code. */
	synchronized String register(String raw) {
		if (raw == null || raw.length() == 0) {
			return result("1", "msg", "user missing");
		}
		Registration reg = new Registration();
		reg.raw = raw;
		reg.code = String.valueOf(100000 + random.nextInt(900000));
		waiting.add(reg);
		return result("0", "msg", "activation code issued");
	}

	/** regreqsms: sends the code of the waiting registration of this name by SMS. */
	synchronized String requestSms(String name) {
		if (name == null || name.length() == 0) {
			return result("1", "msg", "user missing");
		}
		if (users.containsKey(name)) {
			return result("2", "msg", "name taken");
		}
		Registration reg = find(name, null);
		if (reg == null) {
			return result("3", "msg", "no registration");
		}
		reg.name = name;
		return result("0", "msg", "code sent");
	}

	/** regact: with the right code, the waiting registration becomes a user. */
	synchronized String activate(String name, String code) {
		if (name == null || name.length() == 0 || code == null || code.length() == 0) {
			return result("1", "msg", "user or code missing");
		}
		if (users.containsKey(name)) {
			return result("2", "msg", "name taken");
		}
		if (find(name, null) == null) {
			return result("3", "msg", "no registration");
		}
		Registration reg = find(name, code);
		if (reg == null) {
			return result("4", "msg", "wrong code");
		}
		waiting.remove(reg);
		addUser(name, reg.raw.substring(name.length()));
		return result("0", "msg", "activated");
	}

	/** s/moduser: renames the passport's user and/or sets its password; null (answer 401) for an unknown passport. */
	synchronized String modify(String passport, String name, String password) {
		User user = passport == null ? null : passports.get(passport);
		if (user == null) {
			return null;
		}
		if (name != null && name.length() > 0 && !name.equals(user.name)) {
			if (users.containsKey(name)) {
				return result("2", "msg", "name taken");
			}
			users.remove(user.name);
			user.name = name;
			users.put(name, user);
		}
		if (password != null && password.length() > 0) {
			user.password = password;
		}
		return result("0", "msg", "ok", "support", "true", "username", user.name, "password", user.password);
	}

	/** The code issued to the newest registration of this name (what its SMS or mail would carry). */
	synchronized String issuedCode(String name) {
		Registration reg = find(name, null);
		return reg == null ? null : reg.code;
	}

	private Registration find(String name, String code) {
		for (int i = waiting.size() - 1; i >= 0; i--) {
			Registration reg = waiting.get(i);
			if (reg.raw.startsWith(name) && (reg.name == null || reg.name.equals(name))
					&& (code == null || reg.code.equals(code))) {
				return reg;
			}
		}
		return null;
	}

	private String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static String result(String status, String... kv) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><status>").append(status)
				.append("</status>");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append('<').append(kv[i]).append('>').append(Catalog.html(kv[i + 1])).append("</").append(kv[i]).append('>');
		}
		return sb.append("</result>\n").toString();
	}
}
