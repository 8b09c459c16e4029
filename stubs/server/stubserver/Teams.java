// Part of the replacement for the app's backend (which can't be had): teams and rosters (jersey
// numbers unique per team), join/bind/invite requests that become messages, leagues, league teams
// and groups with standings. Each method is named after the API method it answers.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store.*;

import java.util.*;
import java.util.function.ToLongFunction;

final class Teams extends Api {
    Teams(BackendServer server) { super(server); }

    /** Sorted by key (descending unless ascending), cut after the cursor sent in the given field, one page long. */
    static <T> List<T> after(List<T> all, ToLongFunction<T> key, boolean ascending, Req r, String cursor) {
        List<T> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparingLong(key));
        if (!ascending) Collections.reverse(sorted);
        long c = r.lng(cursor);
        List<T> res = filter(sorted, t -> c == 0 || (ascending ? key.applyAsLong(t) > c : key.applyAsLong(t) < c));
        int max = r.num("maxResults", 20);
        return new ArrayList<>(res.subList(0, Math.min(res.size(), max > 0 ? max : 20)));
    }

    private Team owned(Req r) {
        Team t = store.team(r.lng("teamId"));
        if (!t.ownerId.equals(r.me().id)) throw new ApiError("只有队长可以进行此操作");
        return t;
    }

    private static int teamType(Req r, int current) { return r.has("type") ? Math.max(1, Math.min(5, r.num("type"))) : current; }

    private static String teamCode(Req r, String current) {
        if (!r.has("code")) return current;
        String code = r.str("code").trim();
        if (code.length() > 4) throw new ApiError("球队口令为4位");
        return code;
    }

    // ---- D. teams ----

    Object createTeam(Req r) {
        User me = r.me();
        if (isEmpty(r.str("name"))) throw new ApiError("请输入球队名称");
        Team t = new Team();
        t.id = store.newId();
        t.name = r.str("name");
        t.logo = image(r, "logo", "");
        t.code = teamCode(r, "");
        t.city = r.str("city", "");
        t.type = teamType(r, 1);
        t.needVerify = r.bool("needVerify");
        t.ownerId = me.id;
        store.addMember(t, me, r.num("number"));
        store.teams.put(t.id, t);
        return t.id;
    }

    Object updateTeamInfo(Req r) {
        Team t = owned(r);
        if (r.has("name") && !r.str("name").isEmpty()) t.name = r.str("name");
        t.logo = image(r, "logo", t.logo);
        t.code = teamCode(r, t.code);
        if (r.has("city")) t.city = r.str("city");
        t.type = teamType(r, t.type);
        if (r.has("needVerify")) t.needVerify = r.bool("needVerify");
        return null;
    }

    private void tellMembers(Team t, String except, int type, Map<String, Object> data) {
        for (Member m : t.members) if (m.userId != null && !m.userId.equals(except)) store.message(m.userId, type, data);
    }

    Object dissolveTeam(Req r) {
        Team t = owned(r);
        t.dissolved = true;
        tellMembers(t, t.ownerId, 12, data(t, r.me(), ""));
        for (League l : store.leagues.values()) l.teams.remove(t.id);
        for (Group g : store.groups.values()) g.teams.remove(t.id);
        return null;
    }

    Object quitTeam(Req r) {
        Team t = store.team(r.lng("teamId"));
        User me = r.me();
        Member m = Store.memberOf(t, me.id);
        if (m == null) throw new ApiError("你不是该球队成员");
        if (me.id.equals(t.ownerId)) throw new ApiError("队长不能退出球队，请先交接队长或解散球队");
        t.members.remove(m);
        store.message(t.ownerId, 11, data(t, me, ""));
        return null;
    }

    Object listTeamMembers(Req r) {
        Team t = store.teams.get(r.lng("teamId"));
        if (t == null || t.dissolved) return List.of();
        boolean withOwner = !r.has("containsOwner") || r.bool("containsOwner");
        List<Object> rows = new ArrayList<>();
        for (Member m : t.members) if (withOwner || !t.ownerId.equals(m.userId)) rows.add(memberInfo(t, m));
        return page(rows, r, 20);
    }

    Object createTeamMembers(Req r) {
        Team t = owned(r);
        List<Member> added = new ArrayList<>();
        Set<Integer> numbers = new HashSet<>();
        for (JsonElement e : r.arr("members")) {
            JsonObject o = e.getAsJsonObject();
            Req row = new Req(o, null, null);
            Member m = new Member();
            m.id = "m" + store.newId();
            m.userName = row.str("userName", "");
            m.position = row.str("position", "");
            m.jerseyNumber = row.num("jerseyNumber");
            if (Store.jerseyTaken(t, m.jerseyNumber) != null) throw new ApiError(595, "球衣号码已存在", m.jerseyNumber);
            if (!numbers.add(m.jerseyNumber)) throw new ApiError(596, "球衣号码重复", m.jerseyNumber);
            if (m.userName.isEmpty()) throw new ApiError("请输入球员名称");
            added.add(m);
        }
        t.members.addAll(added);
        return added.size();
    }

    Object updateMemberNumber(Req r) {
        Team t = owned(r);
        Member m = Store.member(t, r.str("targetUserId"));
        if (m == null) throw new ApiError("球员不存在");
        if (r.has("jerseyNumber")) {
            Member other = Store.jerseyTaken(t, r.num("jerseyNumber"));
            if (other != null && other != m) throw new ApiError(595, "球衣号码已存在", r.num("jerseyNumber"));
            m.jerseyNumber = r.num("jerseyNumber");
        }
        if (!isEmpty(r.str("userName"))) m.userName = r.str("userName");
        if (r.has("position")) m.position = r.str("position");
        return memberInfo(t, m);
    }

    Object removeTeamMember(Req r) {
        Team t = owned(r);
        Member m = Store.member(t, r.str("targetUserId"));
        if (m == null) throw new ApiError("球员不存在");
        if (t.ownerId.equals(m.userId)) throw new ApiError("不能移除队长");
        t.members.remove(m);
        if (m.userId != null) {
            User removed = store.users.get(m.userId);
            store.message(removed.id, 14, data(t, removed, ""));
            tellMembers(t, t.ownerId, 15, data(t, removed, ""));
        }
        return null;
    }

    Object switchTeamOwner(Req r) {
        Team t = owned(r);
        Member m = Store.member(t, r.str("targetUserId"));
        if (m == null || m.userId == null) throw new ApiError("只能交接给已绑定的球员");
        if (m.userId.equals(t.ownerId)) throw new ApiError("该球员已是队长");
        t.ownerId = m.userId;
        tellMembers(t, null, 13, data(t, store.users.get(m.userId), ""));
        return null;
    }

    private boolean asked(String from, long teamId, int type) {
        for (Message m : store.messages)
            if (m.type == type && !m.handled && from.equals(m.fromUserId) && m.teamId == teamId) return true;
        return false;
    }

    private Message request(String to, int type, Team t, User from, Member member) {
        Message m = store.message(to, type, data(t, from, member == null ? "" : member.userName));
        m.fromUserId = from.id;
        m.teamId = t.id;
        m.memberId = member == null ? null : member.id;
        return m;
    }

    Object applyJoinTeam(Req r) {
        Team t = store.team(r.lng("teamId"));
        User me = r.me();
        if (Store.memberOf(t, me.id) != null) throw new ApiError("你已经是球队成员");
        if (t.needVerify) {
            if (!asked(me.id, t.id, 1)) request(t.ownerId, 1, t, me, null);
            return false;
        }
        store.addMember(t, me, store.freeJersey(t));
        store.message(t.ownerId, 10, data(t, me, ""));
        return true;
    }

    Object applyBindMember(Req r) {
        Team t = store.team(r.lng("teamId"));
        User me = r.me();
        Member m = Store.member(t, r.str("targetUserId"));
        if (m == null || m.userId != null) throw new ApiError("该球员已被绑定");
        if (Store.memberOf(t, me.id) != null) throw new ApiError("你已经是球队成员");
        request(t.ownerId, 2, t, me, m);
        return null;
    }

    Object inviteJoinTeam(Req r) {
        Team t = store.team(r.lng("teamId"));
        User me = r.me(), target = store.users.get(r.str("targetUserId"));
        if (Store.memberOf(t, me.id) == null) throw new ApiError("你不是该球队成员");
        if (target == null) throw new ApiError("用户不存在");
        if (Store.memberOf(t, target.id) != null) throw new ApiError("TA已经是球队成员");
        request(target.id, 7, t, me, null);
        return null;
    }

    Object inviteBindMember(Req r) {
        Team t = owned(r);
        User invited = store.users.get(r.str("invitedUserId"));
        Member m = Store.member(t, r.str("targetUserId"));
        if (invited == null) throw new ApiError("用户不存在");
        if (m == null || m.userId != null) throw new ApiError("该球员已被绑定");
        if (Store.memberOf(t, invited.id) != null) throw new ApiError("TA已经是球队成员");
        request(invited.id, 19, t, r.me(), m);
        return "已发送入队邀请";
    }

    private List<Team> liveTeams() {
        List<Team> r = filter(store.teams.values(), t -> !t.dissolved);
        Collections.reverse(r);
        return r;
    }

    Object listTeams(Req r) { return page(teamItems(liveTeams(), r.user), r, 20); }

    Object listOwnedTeams(Req r) {
        String me = r.me().id;
        return page(teamItems(filter(liveTeams(), t -> t.ownerId.equals(me)), r.user), r, 20);
    }

    Object listBallerTeams(Req r) {
        String id = r.target(store).id;
        return page(teamItems(filter(liveTeams(), t -> Store.memberOf(t, id) != null), r.user), r, 20);
    }

    Object verifyTeamCode(Req r) {
        Team t = store.team(r.lng("teamId"));
        return t.code.isEmpty() || t.code.equalsIgnoreCase(r.str("code", "").trim());
    }

    // ---- E. leagues and groups ----

    private League managed(Req r) {
        League l = store.league(r.lng("leagueId"));
        if (!manages(l, r.me())) throw new ApiError("只有联赛创建者可以进行此操作");
        return l;
    }

    private void fill(League l, Req r) {
        if (r.has("name") && !r.str("name").isEmpty()) l.name = r.str("name");
        l.logo = image(r, "logo", l.logo);
        if (r.has("versusMode")) l.versusMode = Math.max(1, Math.min(5, r.num("versusMode")));
        if (r.has("teamCount")) l.teamCount = r.num("teamCount");
        if (r.has("isFullCourt")) l.fullCourt = r.bool("isFullCourt");
        if (r.has("type")) l.type = Math.max(1, r.num("type"));
        if (r.has("city")) l.city = r.str("city");
        if (r.has("startTime")) l.startTime = r.lng("startTime");
        if (r.has("endTime")) l.endTime = r.lng("endTime");
        if (r.has("description")) l.description = r.str("description");
        if (r.has("founder")) l.founder = r.str("founder");
    }

    Object createLeague(Req r) {
        User me = r.me();
        if (isEmpty(me.mobile)) throw new ApiError("请先绑定手机号");
        if (isEmpty(r.str("name"))) throw new ApiError("请输入联赛名称");
        League l = new League();
        l.id = store.newId();
        l.creatorId = me.id;
        fill(l, r);
        store.leagues.put(l.id, l);
        store.message(me.id, 17, map("leagueId", l.id, "leagueName", l.name, "content", "你创建的联赛" + l.name + "已审核通过"));
        return l.id;
    }

    Object updateLeagueInfo(Req r) {
        fill(managed(r), r);
        return null;
    }

    Object removeLeague(Req r) {
        League l = managed(r);
        store.leagues.remove(l.id);
        store.groups.values().removeIf(g -> g.leagueId == l.id);
        for (Game g : store.games.values()) if (g.leagueId == l.id) g.leagueId = g.groupId = 0;
        return null;
    }

    Object loadLeagueInfo(Req r) { return leagueItem(store.league(r.lng("leagueId")), r.user); }

    private List<Object> leagueItems(List<League> leagues, User viewer) {
        List<Object> rows = new ArrayList<>();
        for (League l : leagues) rows.add(leagueItem(l, viewer));
        return rows;
    }

    Object listPublicLeagues(Req r) {
        return leagueItems(after(new ArrayList<>(store.leagues.values()), l -> l.startTime, false, r, "startTime"), r.user);
    }

    Object listBallerLeagues(Req r) {
        String id = r.target(store).id;
        Set<Long> mine = new HashSet<>();
        for (Team t : store.teamsOf(id)) mine.add(t.id);
        List<League> all = filter(store.leagues.values(), l -> id.equals(l.creatorId) || l.teams.stream().anyMatch(mine::contains));
        return leagueItems(after(all, l -> l.startTime, false, r, "startTime"), r.user);
    }

    private List<Team> teamsById(List<Long> ids) {
        List<Team> r = new ArrayList<>();
        for (long id : ids) if (store.teams.containsKey(id) && !store.teams.get(id).dissolved) r.add(store.teams.get(id));
        return r;
    }

    Object listLeagueTeams(Req r) {
        League l = store.leagues.get(r.lng("leagueId"));
        return l == null ? List.of() : page(teamItems(teamsById(l.teams), r.user), r, 20);
    }

    private void checkAdd(League l, Team t) {
        if (l.teams.contains(t.id)) throw new ApiError("球队已在联赛中");
        if (l.teamCount > 0 && l.teams.size() >= l.teamCount) throw new ApiError("联赛球队已满");
    }

    Object checkEnableAddTeamToLeague(Req r) {
        checkAdd(store.league(r.lng("leagueId")), store.team(r.lng("teamId")));
        return null;
    }

    Object addLeagueTeam(Req r) {
        League l = managed(r);
        Team t = store.team(r.lng("teamId"));
        checkAdd(l, t);
        l.teams.add(t.id);
        return l.teams.size();
    }

    Object removeLeagueTeam(Req r) {
        League l = managed(r);
        l.teams.remove(r.lng("teamId"));
        for (Group g : store.groups.values()) if (g.leagueId == l.id) g.teams.remove(r.lng("teamId"));
        return null;
    }

    private List<Group> groupsOf(long leagueId) { return filter(store.groups.values(), g -> g.leagueId == leagueId); }

    Object listGroups(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Group g : groupsOf(r.lng("leagueId"))) rows.add(map("id", g.id, "name", g.name));
        return page(rows, r, 100);
    }

    Object loadLeagueGroupPage(Req r) {
        League l = store.league(r.lng("leagueId"));
        List<Object> rows = new ArrayList<>();
        for (Group g : groupsOf(l.id)) {
            List<Map<String, Object>> teams = new ArrayList<>();
            for (Team t : teamsById(g.teams)) {
                int win = 0, lose = 0;
                for (Game game : store.games.values()) {
                    if (game.groupId != g.id || pending(game) || (game.hostId != t.id && game.guestId != t.id)) continue;
                    int[] s = score(game);
                    int mine = game.hostId == t.id ? s[0] : s[1], theirs = game.hostId == t.id ? s[1] : s[0];
                    if (mine > theirs) win++; else if (mine < theirs) lose++;
                }
                teams.add(map("id", t.id, "name", t.name, "logo", t.logo, "win", win, "lose", lose, "totalCount", win + lose,
                        "points", 2 * win + lose, "winPercentage", Stats.rate(win, win + lose)));
            }
            teams.sort((a, b) -> Integer.compare((int) b.get("points"), (int) a.get("points")));
            rows.add(map("id", g.id, "startTime", g.startTime, "name", g.name, "enableEdit", manages(l, r.user), "teams", teams));
        }
        return rows;
    }

    private void fill(Group g, League l, Req r) {
        if (r.has("name") && !r.str("name").isEmpty()) g.name = r.str("name");
        if (r.has("startTime")) g.startTime = r.lng("startTime");
        if (!r.has("teams")) return;
        List<Long> teams = new ArrayList<>();
        for (JsonElement e : r.arr("teams")) {
            long id = e.getAsLong();
            if (!l.teams.contains(id)) throw new ApiError("球队不在联赛中");
            if (!teams.contains(id)) teams.add(id);
        }
        g.teams.clear();
        g.teams.addAll(teams);
    }

    Object createGroup(Req r) {
        League l = managed(r);
        if (isEmpty(r.str("name"))) throw new ApiError("请输入分组名称");
        Group g = new Group();
        g.id = store.newId();
        g.leagueId = l.id;
        fill(g, l, r);
        store.groups.put(g.id, g);
        return g.id;
    }

    private Group group(Req r) {
        Group g = store.groups.get(r.lng("groupId"));
        if (g == null) throw new ApiError("分组不存在");
        if (!manages(store.league(g.leagueId), r.me())) throw new ApiError("只有联赛创建者可以进行此操作");
        return g;
    }

    Object updateGroupInfo(Req r) {
        Group g = group(r);
        fill(g, store.league(g.leagueId), r);
        return null;
    }

    Object removeGroup(Req r) {
        Group g = group(r);
        store.groups.remove(g.id);
        for (Game game : store.games.values()) if (game.groupId == g.id) game.groupId = 0;
        return null;
    }

    Object checkEnableRemoveTeamFromGroup(Req r) {
        long groupId = r.lng("groupId"), teamId = r.lng("teamId");
        for (Game g : store.games.values())
            if (g.groupId == groupId && (g.hostId == teamId || g.guestId == teamId)) throw new ApiError("该球队在本组已有比赛，不能移除");
        return null;
    }

    Object listGroupTeams(Req r) {
        Group g = store.groups.get(r.lng("groupId"));
        if (g == null) return List.of();
        return page(teamItems(teamsById(g.teams), r.user), r, 20);
    }
}
