// Part of the replacement for the app's backend (which can't be had): what the method handlers share,
// i.e. the request view, the error reply, paging, and the JSON shapes of users, teams, leagues and
// games exactly as the app's domain classes name their fields.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store.*;

import java.util.*;
import java.util.function.Predicate;

abstract class Api {
    final Store store;
    final BackendServer server;

    Api(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** A reply with code > 0 (value survives only for 595/596, as the app's HttpThread does). */
    static final class ApiError extends RuntimeException {
        final int code;
        final Object value;

        ApiError(String memo) { this(1, memo, null); }

        ApiError(int code, String memo, Object value) {
            super(memo);
            this.code = code;
            this.value = value;
        }
    }

    /** The envelope's params and token as the app sends them. */
    static final class Req {
        final JsonObject p;
        final String clientVersion;
        final User user;

        Req(JsonObject p, String clientVersion, User user) {
            this.p = p;
            this.clientVersion = clientVersion;
            this.user = user;
        }

        boolean has(String k) { return p.has(k) && !p.get(k).isJsonNull(); }

        String str(String k) {
            JsonElement e = p.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String str(String k, String def) { String s = str(k); return s == null ? def : s; }

        long lng(String k) {
            String s = str(k);
            if (s == null || s.trim().isEmpty()) return 0;
            try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) {
                try { return (long) Double.parseDouble(s.trim()); } catch (NumberFormatException e2) { return 0; }
            }
        }

        int num(String k) { return (int) lng(k); }

        int num(String k, int def) { return has(k) ? num(k) : def; }

        boolean bool(String k) { String s = str(k); return "true".equalsIgnoreCase(s) || "1".equals(s); }

        JsonArray arr(String k) { return has(k) && p.get(k).isJsonArray() ? p.getAsJsonArray(k) : new JsonArray(); }

        /** The logged-in user; 511 (the app's "log in again") when the token is missing or unknown. */
        User me() {
            if (user == null) throw new ApiError(511, "请先登录", null);
            return user;
        }

        /** targetUserId (an account, or an unbound roster member seen as one) when given, else the logged-in user. */
        User target(Store store) {
            if (!has("targetUserId") || str("targetUserId").isEmpty()) return me();
            User u = store.users.containsKey(str("targetUserId")) ? store.users.get(str("targetUserId")) : store.unboundMember(str("targetUserId"));
            if (u == null) throw new ApiError("用户不存在");
            return u;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<T> page(List<T> all, Req r, int defMax) {
        int from = Math.max(0, r.num("firstResult")), max = r.num("maxResults", defMax);
        if (max <= 0) max = defMax;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + max)));
    }

    static <T> List<T> filter(Collection<T> all, Predicate<T> keep) {
        List<T> r = new ArrayList<>();
        for (T t : all) if (keep.test(t)) r.add(t);
        return r;
    }

    static boolean like(String text, String kw) { return text != null && text.toLowerCase().contains(kw.toLowerCase()); }

    static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    /** An upload key becomes the address the upload store serves it at; a full URL stays as it is. */
    String image(Req r, String field, String current) {
        String v = r.str(field);
        if (isEmpty(v)) return current;
        return v.startsWith("http://") || v.startsWith("https://") ? v : server.fileUrl(v);
    }

    static long midnight(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---- JSON shapes ----

    /** Message data about a team and a player (who applied, invited or joined). */
    static Map<String, Object> data(Team t, User who, String targetUserName) {
        return map("userId", who.id, "userName", who.nickName, "avatar", who.avatar, "teamId", t.id, "teamName", t.name,
                "logo", t.logo, "targetUserName", targetUserName, "content", "");
    }


    static Map<String, Object> userInfo(User u) {
        return map("userId", u.id, "nickName", u.nickName, "name", u.name, "userName", u.nickName, "avatar", u.avatar,
                "position", u.position, "location", u.location, "length", u.length, "weight", u.weight, "gender", u.gender,
                "birth", String.valueOf(u.birth), "mobile", u.mobile, "wxName", u.wxName, "bind", true);
    }

    /** A roster row: the member with its account's profile when bound. */
    Map<String, Object> memberInfo(Team t, Member m) {
        User u = m.userId == null ? null : store.users.get(m.userId);
        Map<String, Object> r = u != null ? userInfo(u) : map("nickName", m.userName, "name", m.userName, "avatar", "");
        r.put("userId", m.publicId());
        r.put("userName", m.userName);
        r.put("position", m.position);
        r.put("jerseyNumber", m.jerseyNumber);
        r.put("bind", u != null);
        r.put("owner", u != null && u.id.equals(t.ownerId));
        return r;
    }

    static Map<String, Object> teamItem(Team t, User viewer) {
        return map("id", t.id, "name", t.name, "logo", t.logo, "city", t.city, "memberCount", t.members.size(),
                "joined", viewer != null && Store.memberOf(t, viewer.id) != null, "needVerify", t.needVerify);
    }

    List<Map<String, Object>> teamItems(List<Team> teams, User viewer) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Team t : teams) r.add(teamItem(t, viewer));
        return r;
    }

    static int leagueState(League l) {
        long now = System.currentTimeMillis();
        return now < l.startTime ? 2 : now < l.endTime + 86_400_000L ? 3 : 4;
    }

    static boolean manages(League l, User u) { return u != null && u.id.equals(l.creatorId); }

    static Map<String, Object> leagueItem(League l, User viewer) {
        return map("id", l.id, "logo", l.logo, "name", l.name, "city", l.city, "leagueState", leagueState(l),
                "startTime", l.startTime, "endTime", l.endTime, "description", l.description, "founder", l.founder,
                "teamCount", l.teamCount, "versusMode", l.versusMode, "leagueType", l.type,
                // LeagueDetail's popup offers either editing or managing: the info stays editable until the start.
                "enableEdit", manages(l, viewer) && leagueState(l) == 2,
                "enableManage", manages(l, viewer), "fullCourt", l.fullCourt);
    }

    boolean mayRecord(Game g, User u) { return u != null && (u.id.equals(g.ownerId) || g.grants.contains(u.id)); }

    boolean mayEdit(Game g, User u) {
        if (u == null) return false;
        League l = store.leagues.get(g.leagueId);
        return u.id.equals(g.ownerId) || (l != null && manages(l, u));
    }

    static boolean pending(Game g) { return !g.abandoned && (g.session == null || g.session.pending); }

    static boolean stating(Game g) { return g.session != null && g.session.stating; }

    static int[] score(Game g) {
        if (g.abandoned || g.session == null) return new int[]{g.hostScore, g.guestScore};
        return new int[]{g.session.hostTeam.score, g.session.guestTeam.score};
    }

    Team anyTeam(long id) {
        Team t = store.teams.get(id);
        return t != null ? t : new Team();
    }

    String groupName(Game g) {
        Group gr = store.groups.get(g.groupId);
        return gr == null ? "" : gr.name;
    }

    Map<String, Object> gameInfo(Game g, User viewer) {
        Team h = anyTeam(g.hostId), v = anyTeam(g.guestId);
        League l = store.leagues.get(g.leagueId);
        PointMapping pm = Stats.pm(store, g);
        int[] sc = score(g);
        boolean owner = viewer != null && viewer.id.equals(g.ownerId);
        String groupName = groupName(g);
        return map("id", g.id, "name", g.name, "description", g.description,
                "period", l == null ? g.name : !groupName.isEmpty() ? groupName : l.name,
                "court", g.court, "courtId", g.courtId, "startTime", g.startTime, "day", midnight(g.startTime),
                "hostId", g.hostId, "guestId", g.guestId, "hostName", h.name, "guestName", v.name, "hostLogo", h.logo,
                "guestLogo", v.logo, "hostScore", sc[0], "guestScore", sc[1], "pending", pending(g), "stating", stating(g),
                "league", l != null, "leagueId", g.leagueId, "groupId", g.groupId, "groupName", groupName,
                "versusMode", g.versusMode, "fullCourt", g.fullCourt, "pointMappingDisplayName", pm.displayName,
                "pointMappingShortName", pm.shortName, "enableEdit", mayEdit(g, viewer),
                "enableStats", viewer != null && pending(g), "displayStatsCode", owner, "owner", owner,
                "statsCode", mayRecord(g, viewer) ? g.statsCode : "",
                "scores", new ArrayList<>(), "stars", new ArrayList<>(), "teamStats", new ArrayList<>());
    }

    List<Map<String, Object>> gameItems(List<Game> games, User viewer) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Game g : games) r.add(gameInfo(g, viewer));
        return r;
    }
}
