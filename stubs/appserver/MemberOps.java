// Part of the app's server stand-in (see AppServer): log-in (mmblog, checksum), favourites, the
// Facebook log-in addresses and the register and forgotten-password pages.
package appserver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class MemberOps extends Ops {
	@Override
	Object answer(Request r) {
		switch (r.path) {
		case "/mmblog/fb":
			return fb(r);
		case "/mmblog/fb_link":
			return fbLink(r);
		case "/mmblog/fb_reg":
			return fbReg(r);
		case "/mmblog/reg":
			return reg(r);
		case "/mmblog/forgot":
			return forgot(r);
		case "/mmblog/law":
			return page("美美網會員服務條款", "<ol><li>會員資料僅用於本網站的服務。</li><li>會員須保管好自己的密碼。</li>"
					+ "<li>會員的評鑑與留言須合乎法律與善良風俗，本網站得刪除不當的內容。</li></ol>");
		case "/graph/me":
			return graphMe(r);
		case "/data":
			break;
		default:
			return null;
		}
		switch (r.p()) {
		case "mmblog":
			for (Data.Row m : data().where("member", "email", r.get("email"))) {
				if (!m.s("pwd").equals(r.get("pwd"))) continue;
				String checksum = UUID.randomUUID().toString().replace("-", "");
				data().add("session", checksum, m.s("email"));
				return checksum;
			}
			return "";
		case "checksum":
			return memberOf(r) == null ? "0" : "1";
		case "mmblog_favority_list":
			return favourites(r);
		case "mmblog_favority_content":
			return favourite(r);
		case "mmblog_favority_set":
			return addFavourite(r);
		case "mmblog_favority_edit":
			return editFavourite(r);
		case "mmblog_favority_del":
			return deleteFavourite(r);
		default:
			return null;
		}
	}

	/** `ids@L3 ids@names` of the member's favourites, "" for none, "0" for a token that is not valid. */
	private static String favourites(Request r) {
		String email = memberOf(r);
		if (email == null) return "0";
		List<String> ids = new ArrayList<String>(), l3s = new ArrayList<String>(), names = new ArrayList<String>();
		for (Data.Row f : data().where("favourite", "email", email)) {
			ids.add(f.s("id"));
			l3s.add(value(f.s("L3")));
			names.add(value(f.s("cname")));
		}
		if (ids.isEmpty()) return "";
		return String.join(",", ids) + "@" + String.join(",", l3s) + "@" + String.join(",", names);
	}

	/** The member's favourite that the request's id names; null when the token or the id is not the member's. */
	private static Data.Row own(Request r) {
		String email = memberOf(r);
		if (email == null) return null;
		Data.Row f = data().find("favourite", "id", r.get("id"));
		return f != null && f.s("email").equals(email) ? f : null;
	}

	private static String favourite(Request r) {
		Data.Row f = own(r);
		if (f == null) return "0";
		return value(f.s("L3")) + "," + value(f.s("cname")) + "," + value(f.s("x")) + "," + value(f.s("y")) + ","
				+ value(f.s("addr")) + "," + value(f.s("content"));
	}

	private static String addFavourite(Request r) {
		String email = memberOf(r);
		if (email == null) return "0";
		String l3 = r.get("L3_id").matches("\\d+") ? r.get("L3_id") : "0";
		data().add("favourite", String.valueOf(data().nextId("favourite", "id")), email, l3, r.get("cname"), r.get("x"),
				r.get("y"), r.get("addr"), r.get("content"));
		return "1";
	}

	private static String editFavourite(Request r) {
		Data.Row f = own(r);
		if (f == null) return "0";
		for (String column : new String[] { "cname", "x", "y", "addr", "content" }) f.put(column, r.get(column));
		return "1";
	}

	private static String deleteFavourite(Request r) {
		Data.Row f = own(r);
		if (f == null) return "0";
		data().rows("favourite").remove(f);
		return "1";
	}

	/** A value of a reply list: never empty, and without the "," and "@" that split the reply. */
	private static String value(String s) {
		s = s.replace(",", "，").replace("@", "＠");
		return s.trim().isEmpty() ? " " : s;
	}

	/** `email=password` of the member linked to the Facebook e-mail, "" when none. */
	private static String fb(Request r) {
		String fbEmail = r.get("email");
		Data.Row m = fbEmail.isEmpty() ? null : data().find("member", "fb_email", fbEmail);
		return m == null ? "" : m.s("email") + "=" + m.s("pwd");
	}

	/** Links the Facebook e-mail to the member whose e-mail and password match. */
	private static String fbLink(Request r) {
		for (Data.Row m : data().where("member", "email", r.get("email"))) {
			if (!m.s("pwd").equals(r.get("pwd"))) continue;
			m.put("fb_email", r.get("fbemail"));
			return "true";
		}
		return "false";
	}

	/** Makes a member of the Facebook user, unless the e-mail is taken. */
	private static String fbReg(Request r) {
		String email = r.get("email");
		if (email.isEmpty() || r.get("pwd").isEmpty() || data().find("member", "email", email) != null) return "false";
		data().add("member", email, r.get("pwd"), r.get("name"), "", email);
		return "true";
	}

	/** The register page: its form, and on the form's POST a new member, handed to the app's log-in. */
	private static String reg(Request r) {
		String email = r.get("email").trim(), pwd = r.get("pwd"), nickname = r.get("nickname").trim();
		String form = "<form method='post' action='/mmblog/reg'>"
				+ "<p>電子郵件 <input type='email' name='email' value='" + esc(email) + "'></p>"
				+ "<p>密碼 <input type='password' name='pwd'></p>"
				+ "<p>暱稱 <input type='text' name='nickname' value='" + esc(nickname) + "'></p>"
				+ "<p><a href='/mmblog/law'>會員服務條款</a></p>"
				+ "<p><input type='submit' value='註冊'></p></form>";
		if (!r.method.equals("POST")) return page("會員註冊", form);
		String error = null;
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) error = "請輸入正確的電子郵件";
		else if (!pwd.matches("[a-zA-Z_0-9]{3,20}")) error = "密碼格式為3~20個英數字";
		else if (nickname.isEmpty()) error = "請輸入暱稱";
		else if (data().find("member", "email", email) != null) error = "此信箱已經註冊過";
		if (error != null) return page("會員註冊", "<p class='error'>" + esc(error) + "</p>" + form);
		data().add("member", email, pwd, nickname, "", "");
		return page("會員註冊", "<p>註冊成功：" + esc(email) + "</p>"
				+ "<script>web_tools.getLogin('" + esc(email) + "');</script>");
	}

	/** The forgotten-password page: its form, and on the form's POST whether the password was sent. */
	private static String forgot(Request r) {
		String email = r.get("email").trim();
		String form = "<form method='post' action='/mmblog/forgot'>"
				+ "<p>電子郵件 <input type='email' name='email' value='" + esc(email) + "'></p>"
				+ "<p><input type='submit' value='寄送密碼'></p></form>";
		if (!r.method.equals("POST")) return page("忘記密碼", form);
		if (data().find("member", "email", email) == null)
			return page("忘記密碼", "<p class='error'>查無此會員信箱</p>" + form);
		return page("忘記密碼", "<p>密碼已寄到 " + esc(email) + "</p>");
	}

	/** The Facebook stand-in's "me": the Facebook user whose token the request carries (the first one for none). */
	private static String graphMe(Request r) {
		String token = r.get("access_token");
		List<Data.Row> users = data().rows("fbuser");
		Data.Row u = token.isEmpty() ? (users.isEmpty() ? null : users.get(0)) : data().find("fbuser", "token", token);
		if (u == null) return "{\"error\":{\"message\":\"invalid access token\"}}";
		return "{\"name\":\"" + json(u.s("name")) + "\",\"email\":\"" + json(u.s("email")) + "\",\"gender\":\""
				+ json(u.s("gender")) + "\",\"link\":\"" + json(u.s("link")) + "\"}";
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='UTF-8'><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
				.replace("\\", "&#92;");
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
