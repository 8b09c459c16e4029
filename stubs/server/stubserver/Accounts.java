// Part of the replacement for the app's backend and SMS gateway (which can't be had): app launch,
// upload tokens, feedback, point mappings, accounts and profiles, messages with their confirmations,
// and search. Each method is named after the API method it answers and returns the reply's value.
package stubserver;

import com.google.gson.JsonElement;
import stubserver.Store.*;

import java.util.*;

final class Accounts extends Api {
    Accounts(BackendServer server) { super(server); }

    // ---- A. misc ----

    Object appLaunch(Req r) {
        return map("serverTime", System.currentTimeMillis(), "versionInfo", server.versionInfo(r.clientVersion),
                "userInfo", r.user == null ? null : userInfo(r.user), "unreadCategories", r.user == null ? new int[0] : unread(r.user));
    }

    Object getQiniuUploadToken(Req r) {
        // The Qiniu SDK checks the token's shape itself: accessKey:sign:base64url({"scope","deadline"}).
        String policy = "{\"scope\":\"norbelia\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        // The sign part is random hex, whereas Qiniu signs the encoded policy with HMAC-SHA1 under
        // a secret key. So the token works only here, where upload accepts it by exact match
        // against store.uploadTokens.
        String token = "stub:" + Long.toHexString(Store.RANDOM.nextLong()) + ":"
                + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        store.uploadTokens.add(token);
        return token;
    }

    Object sendFeedback(Req r) {
        String content = r.str("content", "").trim();
        if (content.isEmpty()) throw new ApiError("反馈内容不能为空");
        store.feedback.add(new String[]{r.user == null ? "" : r.user.id, content, String.valueOf(System.currentTimeMillis())});
        return null;
    }

    Object listPointMappings(Req r) { return page(store.pointMappings, r, 100); }

    // ---- B. users ----

    Object sendRegisterCode(Req r) {
        String mobile = r.str("mobile", "").trim();
        if (!mobile.matches("\\d{6,15}")) throw new ApiError("手机号码不正确");
        String code = Store.randomDigits(6);
        store.smsCodes.put(mobile, code);
        System.out.println("[SMS] verification code for " + mobile + ": " + code);
        return null;
    }

    private void checkCode(Req r, String field) {
        String code = store.smsCodes.get(r.str("mobile", "").trim());
        if (code == null || !code.equals(r.str(field, "").trim())) throw new ApiError("验证码不正确");
    }

    Object verifyCode(Req r) {
        checkCode(r, r.has("validateCode") ? "validateCode" : "code");
        return null;
    }

    Object registerUser(Req r) {
        String mobile = r.str("mobile", "").trim();
        checkCode(r, "validateCode");
        if (store.userByMobile(mobile) != null) throw new ApiError("该手机号已注册");
        if (isEmpty(r.str("password"))) throw new ApiError("密码不能为空");
        User u = new User();
        u.id = String.valueOf(10000 + store.newId());
        u.mobile = mobile;
        u.password = r.str("password");
        u.nickName = r.str("nickName", "球员" + u.id);
        u.position = r.str("position", "");
        u.location = r.str("location", "");
        u.gender = r.num("gender", 1);
        u.avatar = image(r, "avatar", "");
        store.users.put(u.id, u);
        store.smsCodes.remove(mobile);
        return login(u);
    }

    private Object login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, u.id);
        return map("token", token, "userInfo", userInfo(u));
    }

    Object loginByMobile(Req r) {
        User u = store.userByMobile(r.str("mobile", "").trim());
        if (u == null || !u.password.equals(r.str("password"))) throw new ApiError("手机号或密码错误");
        return login(u);
    }

    Object resetPassword(Req r) {
        checkCode(r, "validateCode");
        User u = store.userByMobile(r.str("mobile", "").trim());
        if (u == null) throw new ApiError("该手机号未注册");
        if (isEmpty(r.str("password"))) throw new ApiError("密码不能为空");
        u.password = r.str("password");
        store.smsCodes.remove(u.mobile);
        store.tokens.values().removeIf(u.id::equals);
        return userInfo(u);
    }

    Object bindMobile(Req r) {
        User u = r.me();
        String mobile = r.str("mobile", "").trim();
        checkCode(r, "validateCode");
        User other = store.userByMobile(mobile);
        if (other != null && other != u) throw new ApiError("该手机号已注册");
        u.mobile = mobile;
        store.smsCodes.remove(mobile);
        return null;
    }

    Object logout(Req r) {
        if (r.user != null) store.tokens.values().removeIf(r.user.id::equals);
        return null;
    }

    Object loadBallerInfo(Req r) { return userInfo(r.target(store)); }

    Object updateUserInfo(Req r) {
        User u = r.me();
        u.avatar = image(r, "avatar", u.avatar);
        if (r.has("nickName")) u.nickName = r.str("nickName");
        if (r.has("name")) u.name = r.str("name");
        if (r.has("position")) u.position = r.str("position");
        if (r.has("location")) u.location = r.str("location");
        if (r.has("birth")) u.birth = r.lng("birth");
        if (r.has("weight")) u.weight = r.num("weight");
        if (r.has("length")) u.length = r.num("length");
        if (r.has("gender")) u.gender = r.num("gender");
        for (Team t : store.teams.values()) {
            Member m = Store.memberOf(t, u.id);
            if (m != null && m.id.equals(u.id)) m.userName = u.nickName;
        }
        return userInfo(u);
    }

    Object listBallers(Req r) {
        List<User> all = new ArrayList<>(store.users.values());
        Collections.reverse(all);
        List<Object> rows = new ArrayList<>();
        for (User u : page(all, r, 20)) rows.add(userInfo(u));
        return rows;
    }

    // ---- H. messages ----

    private int[] unread(User u) {
        return store.messages.stream().filter(m -> m.toUserId.equals(u.id) && !m.read).mapToInt(m -> m.category).distinct().sorted().toArray();
    }

    Object checkMessage(Req r) { return unread(r.me()); }

    Object loadMessages(Req r) {
        User u = r.me();
        int category = r.num("category", 1);
        List<Message> mine = filter(store.messages, m -> m.toUserId.equals(u.id) && m.category == category);
        Collections.reverse(mine);
        if (r.bool("clearUnread")) for (Message m : mine) m.read = true;
        return page(mine, r, 20);
    }

    private Message handle(Req r, int type) {
        User u = r.me();
        Message m = null;
        for (Message x : store.messages) if (x.id == r.lng("messageId")) m = x;
        if (m == null || !m.toUserId.equals(u.id) || m.type != type) throw new ApiError("消息不存在");
        if (m.handled) throw new ApiError("该消息已处理");
        return m;
    }

    private static Object handled(Message m) {
        m.handled = m.read = true;
        return null;
    }

    private Team liveTeam(Message m) {
        Team t = store.teams.get(m.teamId);
        if (t == null || t.dissolved) throw new ApiError("球队已解散");
        return t;
    }

    private void join(Team t, User u) {
        if (Store.memberOf(t, u.id) != null) throw new ApiError("已经是球队成员");
        store.addMember(t, u, store.freeJersey(t));
    }

    private void bind(Team t, User u, String memberId) {
        Member m = Store.member(t, memberId);
        if (m == null || m.userId != null) throw new ApiError("该球员已被绑定或已移除");
        if (Store.memberOf(t, u.id) != null) throw new ApiError("已经是球队成员");
        m.userId = u.id;
    }

    Object confirmJoinTeam(Req r) {
        Message m = handle(r, 1);
        Team t = liveTeam(m);
        User applicant = store.users.get(m.fromUserId);
        if (r.bool("accept")) join(t, applicant);
        store.message(applicant.id, r.bool("accept") ? 3 : 5, data(t, applicant, ""));
        return handled(m);
    }

    Object confirmBindMember(Req r) {
        Message m = handle(r, 2);
        Team t = liveTeam(m);
        User applicant = store.users.get(m.fromUserId);
        if (r.bool("accept")) bind(t, applicant, m.memberId);
        store.message(applicant.id, r.bool("accept") ? 4 : 6, data(t, applicant, (String) m.data.get("targetUserName")));
        return handled(m);
    }

    Object confirmInvite(Req r) {
        Message m = handle(r, 7);
        Team t = liveTeam(m);
        User me = r.me();
        if (r.bool("accept")) join(t, me);
        store.message(m.fromUserId, r.bool("accept") ? 8 : 9, data(t, me, ""));
        if (r.bool("accept") && !t.ownerId.equals(m.fromUserId)) store.message(t.ownerId, 10, data(t, me, ""));
        return handled(m);
    }

    Object confirmInviteBindMember(Req r) {
        Message m = handle(r, 19);
        Team t = liveTeam(m);
        User me = r.me();
        String target = (String) m.data.get("targetUserName");
        if (r.bool("accept")) bind(t, me, m.memberId);
        store.message(m.fromUserId, r.bool("accept") ? 20 : 21, data(t, me, target));
        if (r.bool("accept") && !t.ownerId.equals(m.fromUserId)) store.message(t.ownerId, 22, data(t, me, target));
        return handled(m);
    }

    // ---- I. search ----

    Object search(Req r) {
        String kw = r.str("keywords", "").trim();
        JsonElement t = r.arr("types").size() > 0 ? r.arr("types").get(0) : null;
        int type = t == null ? 5 : t.getAsInt();
        List<Object> hits = new ArrayList<>();
        switch (type) {
            case 1:
                Set<String> seen = new HashSet<>();
                List<String[]> courts = new ArrayList<>(store.courts);
                for (Game g : store.games.values()) courts.add(new String[]{g.court, ""});
                for (String[] c : courts)
                    if ((like(c[0], kw) || like(c[1], kw)) && seen.add(c[0])) hits.add(map("name", c[0], "address", c[1]));
                break;
            case 2:
                for (Game g : store.games.values())
                    if (like(g.name, kw) || like(anyTeam(g.hostId).name, kw) || like(anyTeam(g.guestId).name, kw) || like(g.court, kw))
                        hits.add(gameInfo(g, r.user));
                break;
            case 3:
                for (League l : store.leagues.values()) if (like(l.name, kw) || like(l.city, kw)) hits.add(leagueItem(l, r.user));
                break;
            case 4:
                for (Team x : store.teams.values()) if (!x.dissolved && (like(x.name, kw) || like(x.city, kw))) hits.add(teamItem(x, r.user));
                break;
            default:
                for (User u : store.users.values()) if (like(u.nickName, kw) || like(u.name, kw)) hits.add(userInfo(u));
        }
        return hits.isEmpty() ? List.of() : List.of(map("typeCode", type, "data", page(hits, r, 20)));
    }
}
