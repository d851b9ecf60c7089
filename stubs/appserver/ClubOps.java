// Part of the app's server stand-in (see AppServer): reviews, the chat board, the profile, VIP cards and the coupon lists of card_list.
package appserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ClubOps extends Ops {
	@Override
	Object answer(Request r) {
		if (r.path.equals("/page_d") && (r.p().equals("card") || r.p().equals("vip"))) return couponPage(r);
		if (!r.path.equals("/data")) return null;
		switch (r.p()) {
		case "get_grade":
			return getGrade(r);
		case "set_grade":
			return setGrade(r);
		case "vip_msg":
			return board(r);
		case "vip_msg_add":
			return addPost(r);
		case "vip_msg_re":
			return thread(r);
		case "vip_pic":
			return r.get("pic_name").trim().isEmpty() ? null : AppServer.picture(r.get("pic_name"));
		case "member_profile":
			return profile(r);
		case "member_update":
			return updateProfile(r);
		case "vip_card_q":
			return myCards(r);
		case "vip_card_add":
			return addCard(r);
		case "card":
		case "vip":
			return coupons(r);
		default:
			return null;
		}
	}

	/** A value for a reply: no "," or "@" inside, and " " for none. */
	static String v(String s) {
		return s == null || s.trim().isEmpty() ? " " : s.replace(",", "，").replace("@", "＠");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "@" between sections, "," within one: each list gives one section. */
	static String sections(List<List<String>> lists) {
		StringBuilder out = new StringBuilder();
		for (List<String> list : lists) {
			if (out.length() > 0) out.append('@');
			out.append(String.join(",", list));
		}
		return out.toString();
	}

	static List<List<String>> lists(int n) {
		List<List<String>> lists = new ArrayList<List<String>>();
		for (int i = 0; i < n; i++) lists.add(new ArrayList<String>());
		return lists;
	}

	static Data.Row member(String email) {
		return email == null ? null : data().find("member", "email", email);
	}

	/** A member's number: the place of the member in the member table, from 1. */
	static String memberId(String email) {
		List<Data.Row> members = data().rows("member");
		for (int i = 0; i < members.size(); i++) if (members.get(i).s("email").equals(email)) return String.valueOf(i + 1);
		return "0";
	}

	// ---- reviews ----

	private String getGrade(Request r) {
		String email = memberOf(r);
		if (email == null) return "";
		for (Data.Row review : data().where("review", "L3", r.get("L3")))
			if (review.s("email").equals(email)) return v(review.s("star")) + "," + v(review.s("content"));
		return "";
	}

	private String setGrade(Request r) {
		String email = memberOf(r);
		if (email == null || r.get("L3").isEmpty()) return "0";
		float star;
		try {
			star = Float.parseFloat(r.get("star"));
		} catch (NumberFormatException e) {
			return "0";
		}
		String stars = String.valueOf(Math.max(0f, Math.min(5f, star)));
		for (Data.Row review : data().where("review", "L3", r.get("L3"))) {
			if (!review.s("email").equals(email)) continue;
			review.put("star", stars);
			// L3_content's rating bar sends the stars alone (content without a value): the text stays
			if (r.params.containsKey("content")) review.put("content", r.get("content"));
			review.put("date", now());
			return "1";
		}
		data().add("review", r.get("L3"), email, stars, r.get("content"), now());
		return "1";
	}

	// ---- the chat board ----

	/** The posts (re_id 0), newest first. */
	private static List<Data.Row> posts() {
		List<Data.Row> posts = new ArrayList<Data.Row>(data().where("post", "re_id", "0"));
		posts.sort((a, b) -> {
			int byDate = b.s("date").compareTo(a.s("date"));
			return byDate != 0 ? byDate : Integer.compare(b.i("id"), a.i("id"));
		});
		return posts;
	}

	private String board(Request r) {
		int size = Math.max(1, r.getInt("s", 10)), page = Math.max(0, r.getInt("on", 0));
		List<Data.Row> posts = posts();
		List<List<String>> out = lists(8);
		for (int i = page * size; i < Math.min(posts.size(), (page + 1) * size); i++) {
			Data.Row post = posts.get(i);
			List<Data.Row> replies = data().where("post", "re_id", post.s("id"));
			String updated = post.s("date");
			for (Data.Row reply : replies) if (reply.s("date").compareTo(updated) > 0) updated = reply.s("date");
			Data.Row m = member(post.s("email"));
			out.get(0).add(post.s("id"));
			out.get(1).add(memberId(post.s("email")));
			out.get(2).add(v(m == null ? "" : m.s("pic")));
			out.get(3).add(v(m == null ? "" : m.s("nickname")));
			out.get(4).add(v(post.s("content")));
			out.get(5).add(String.valueOf(replies.size()));
			out.get(6).add(post.s("date"));
			out.get(7).add(updated);
		}
		return out.get(0).isEmpty() ? "" : sections(out);
	}

	private String addPost(Request r) {
		String email = memberOf(r);
		if (email == null) return "0";
		String reId = r.get("re_id").isEmpty() ? "0" : r.get("re_id");
		if (!reId.equals("0")) {
			Data.Row post = data().find("post", "id", reId);
			if (post == null || !post.s("re_id").equals("0")) return "0";
		}
		data().add("post", String.valueOf(data().nextId("post", "id")), email, reId, r.get("content"), now(),
				v(r.get("x")), v(r.get("y")));
		return "1";
	}

	/** A post and its replies, oldest first. */
	private String thread(Request r) {
		Data.Row post = data().find("post", "id", r.get("re_id"));
		if (post == null || !post.s("re_id").equals("0")) return "";
		List<Data.Row> rows = new ArrayList<Data.Row>(data().where("post", "re_id", post.s("id")));
		rows.sort((a, b) -> {
			int byDate = a.s("date").compareTo(b.s("date"));
			return byDate != 0 ? byDate : Integer.compare(a.i("id"), b.i("id"));
		});
		rows.add(0, post);
		List<List<String>> out = lists(6);
		for (Data.Row row : rows) {
			Data.Row m = member(row.s("email"));
			out.get(0).add(row.s("id"));
			out.get(1).add(memberId(row.s("email")));
			out.get(2).add(v(m == null ? "" : m.s("pic")));
			out.get(3).add(v(m == null ? "" : m.s("nickname")));
			out.get(4).add(v(row.s("content")));
			out.get(5).add(row.s("date"));
		}
		return sections(out);
	}

	// ---- the profile ----

	private String profile(Request r) {
		Data.Row m = member(memberOf(r));
		return m == null ? "0" : v(m.s("nickname")) + "," + v(m.s("pic"));
	}

	/** The nickname from the form or the address; with a multipart body, its part "pic" is the new picture. */
	private String updateProfile(Request r) {
		Data.Row m = member(memberOf(r));
		if (m == null) return "0";
		if (r.contentType.startsWith("multipart/form-data")) {
			byte[] pic = part(r, "pic");
			if (pic != null && pic.length > 0) {
				String name = "m_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
				AppServer.pictures.put(name, pic);
				m.put("pic", name);
			}
		}
		m.put("nickname", r.get("nickname"));
		return "1";
	}

	/** The bytes of the multipart body's part of that name, or null. */
	static byte[] part(Request r, String name) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType);
		if (!b.find()) return null;
		byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = new byte[r.body.length + 2];
		body[0] = '\r';
		body[1] = '\n';
		System.arraycopy(r.body, 0, body, 2, r.body.length);
		Pattern named = Pattern.compile("(?i)(^|[;\\s])name=\"" + Pattern.quote(name) + "\"");
		for (int at = indexOf(body, delimiter, 0); at >= 0;) {
			int headers = at + delimiter.length + 2;
			int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
			if (data < 0) return null;
			int next = indexOf(body, delimiter, data + 4);
			if (next < 0) return null;
			if (named.matcher(new String(body, headers, data - headers, StandardCharsets.UTF_8)).find())
				return Arrays.copyOfRange(body, data + 4, next);
			at = next;
		}
		return null;
	}

	static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- VIP cards ----

	private static String cardPic(Data.Row card) {
		return card.s("pic").trim().isEmpty() ? " " : AppServer.pictureUrl(card.s("pic"));
	}

	private String myCards(Request r) {
		String email = memberOf(r);
		if (email == null) return "0";
		List<List<String>> out = lists(6);
		for (Data.Row mine : data().where("mycard", "email", email)) {
			Data.Row card = data().find("vipcard", "id", mine.s("card_id"));
			if (card == null) continue;
			out.get(0).add(card.s("serial"));
			out.get(1).add(card.s("id"));
			out.get(2).add(card.s("L3"));
			out.get(3).add(v(card.s("name")));
			out.get(4).add(card.s("style"));
			out.get(5).add(cardPic(card));
		}
		return out.get(0).isEmpty() ? "0" : sections(out);
	}

	private String addCard(Request r) {
		String email = memberOf(r);
		Data.Row card = data().find("vipcard", "serial", r.get("serial"));
		if (email == null || card == null) return "0";
		boolean owned = false;
		for (Data.Row mine : data().where("mycard", "email", email)) owned |= mine.s("card_id").equals(card.s("id"));
		if (!owned) data().add("mycard", email, card.s("id"));
		return "1," + card.s("id") + "," + v(card.s("name")) + "," + card.s("style") + "," + cardPic(card) + "," + card.s("L3");
	}

	// ---- coupons (card_list p=card, vip) ----

	/** The coupons of the kind, in the given city and town when they are sent. */
	private String coupons(Request r) {
		List<List<String>> out = lists(3);
		for (Data.Row c : data().where("coupon", "kind", r.p())) {
			if (!r.get("city").isEmpty() && !c.s("city").equals(r.get("city"))) continue;
			if (!r.get("town").isEmpty() && !c.s("town").equals(r.get("town"))) continue;
			out.get(0).add(c.s("id"));
			out.get(1).add(v(c.s("name")));
			out.get(2).add(c.s("L3"));
		}
		return out.get(0).isEmpty() ? "" : sections(out);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String couponPage(Request r) {
		Data.Row c = data().find("coupon", "id", r.get("id"));
		if (c == null || !c.s("kind").equals(r.p())) return null;
		Data.Row place = data().find("place", "L3", c.s("L3"));
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(html(c.s("name")))
				.append("</title></head><body><h2>").append(html(c.s("name"))).append("</h2><p>").append(html(c.s("body")))
				.append("</p>");
		if (place != null)
			page.append("<p>").append(html(place.s("name"))).append("<br>").append(html(place.s("addr"))).append("<br>")
					.append(html(place.s("tel"))).append("</p>");
		return page.append("</body></html>").toString();
	}
}
