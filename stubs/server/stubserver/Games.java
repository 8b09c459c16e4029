// Part of the replacement for the app's backend (which can't be had): games and their lists,
// recording rights (stats code), the live-recording session rebuilt from the commands syncGame
// uploads, box scores, quarters, shot charts, heat maps and player/team stats computed from those
// commands. Each method is named after the API method it answers.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Stats.Line;
import stubserver.Store.*;

import java.util.*;
import java.util.function.Predicate;

final class Games extends Api {
    Games(BackendServer server) { super(server); }

    // ---- F. games ----

    private String newStatsCode() {
        while (true) {
            String code = Store.randomDigits(6);
            if (store.games.values().stream().noneMatch(g -> code.equals(g.statsCode))) return code;
        }
    }

    private void fill(Game g, Req r, int defaultMode) {
        if (r.has("hostId")) g.hostId = r.lng("hostId");
        if (r.has("guestId")) g.guestId = r.lng("guestId");
        store.team(g.hostId);
        store.team(g.guestId);
        if (g.hostId == g.guestId) throw new ApiError("主队和客队不能相同");
        if (r.has("name")) g.name = r.str("name");
        g.versusMode = r.has("versusMode") ? Math.max(1, Math.min(5, r.num("versusMode"))) : g.versusMode > 0 ? g.versusMode : defaultMode;
        if (r.has("courtId")) g.courtId = r.lng("courtId");
        if (r.has("court")) g.court = r.str("court");
        if (r.has("isFullCourt")) g.fullCourt = r.bool("isFullCourt");
        if (r.has("startTime")) g.startTime = r.lng("startTime");
        if (r.has("description")) g.description = r.str("description");
        if (r.has("pointMappingShortName")) g.pm = store.pointMapping(r.str("pointMappingShortName")).shortName;
    }

    private Game newGame(User owner) {
        Game g = new Game();
        g.id = store.newId();
        g.ownerId = owner.id;
        g.statsCode = newStatsCode();
        g.versusMode = 0;
        g.startTime = System.currentTimeMillis();
        return g;
    }

    Object createSingleGame(Req r) {
        User me = r.me();
        Game g = newGame(me);
        fill(g, r, 5);
        if (Store.memberOf(store.team(g.hostId), me.id) == null) throw new ApiError("主队须是你所在的球队");
        store.games.put(g.id, g);
        return g.id;
    }

    private void checkLeague(Game g, League l, long groupId) {
        if (!l.teams.contains(g.hostId) || !l.teams.contains(g.guestId)) throw new ApiError("球队不在联赛中");
        Group gr = store.groups.get(groupId);
        if (groupId > 0 && (gr == null || gr.leagueId != l.id)) throw new ApiError("分组不存在");
        g.leagueId = l.id;
        g.groupId = Math.max(0, groupId);
    }

    Object createLeagueGame(Req r) {
        User me = r.me();
        League l = store.league(r.lng("leagueId"));
        if (!manages(l, me)) throw new ApiError("只有联赛创建者可以创建联赛比赛");
        Game g = newGame(me);
        fill(g, r, l.versusMode);
        checkLeague(g, l, r.lng("groupId"));
        store.games.put(g.id, g);
        return g.id;
    }

    private Game edited(Req r) {
        Game g = store.game(r.lng("gameId"));
        if (!mayEdit(g, r.me())) throw new ApiError("没有编辑此比赛的权限");
        return g;
    }

    Object updateGameInfo(Req r) {
        Game g = edited(r);
        fill(g, r, 5);
        League l = store.leagues.get(g.leagueId);
        if (l != null) checkLeague(g, l, r.has("groupId") ? r.lng("groupId") : g.groupId);
        return null;
    }

    Object removeGame(Req r) {
        store.games.remove(edited(r).id);
        return null;
    }

    /** Games kept by the filter and isPending (when sent): upcoming ones ascending, the others descending, after the cursor. */
    private Object gameList(Req r, Predicate<Game> keep, String cursor) {
        boolean byPending = r.has("isPending"), pendingWanted = r.bool("isPending");
        List<Game> all = filter(store.games.values(), g -> keep.test(g) && (!byPending || pending(g) == pendingWanted));
        return gameItems(Teams.after(all, g -> g.startTime, byPending && pendingWanted, r, cursor), r.user);
    }

    Object loadGames(Req r) {
        boolean pending = r.bool("isPending");
        TreeMap<Long, List<Game>> days = new TreeMap<>(pending ? Comparator.<Long>naturalOrder() : Comparator.<Long>reverseOrder());
        for (Game g : store.games.values()) if (pending(g) == pending) days.computeIfAbsent(midnight(g.startTime), d -> new ArrayList<>()).add(g);
        long cursor = r.lng("startDate");
        int maxDays = r.num("maxResults", 20), maxRows = r.num("maxRowCount", 20);
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Long, List<Game>> day : days.entrySet()) {
            if (cursor != 0 && (pending ? day.getKey() <= cursor : day.getKey() >= cursor)) continue;
            if (rows.size() >= maxDays) break;
            List<Game> games = day.getValue();
            games.sort(Comparator.comparingLong(g -> g.startTime));
            if (!pending) Collections.reverse(games);
            rows.add(map("day", day.getKey(), "games", gameItems(games.subList(0, Math.min(games.size(), maxRows)), r.user)));
        }
        return rows;
    }

    Object scrollGames(Req r) { return gameList(r, g -> true, "startTime"); }

    Object listBallerGames(Req r) {
        String id = r.target(store).id;
        return gameList(r, g -> id.equals(g.ownerId) || store.teamsOf(id).stream().anyMatch(t -> t.id == g.hostId || t.id == g.guestId), "startDate");
    }

    Object listMyStatsGames(Req r) {
        User u = r.target(store);
        return gameList(r, g -> mayRecord(g, u), "startDate");
    }

    Object listTeamGames(Req r) {
        long team = r.lng("teamId");
        return gameList(r, g -> g.hostId == team || g.guestId == team, "startTime");
    }

    Object listLeagueGames(Req r) {
        long league = r.lng("leagueId"), group = r.lng("groupId");
        return gameList(r, g -> g.leagueId == league && (group <= 0 || g.groupId == group), "startTime");
    }

    Object loadGameInfo(Req r) { return gameInfo(store.game(r.lng("gameId")), r.user); }

    // ---- box score ----

    /** Name, jersey, position, avatar of a player id as the game's session or the team rosters know it. */
    private Map<String, Object> player(Game g, String id) {
        String name = "", position = "", avatar = "";
        int jersey = 0;
        Member m = null;
        for (long t : new long[]{g.hostId, g.guestId}) if (m == null && store.teams.containsKey(t)) m = Store.member(store.teams.get(t), id);
        if (m != null) { name = m.userName; position = m.position; jersey = m.jerseyNumber; }
        if (g.session != null) for (TeamState t : List.of(g.session.hostTeam, g.session.guestTeam)) for (PlayerState p : t.players)
            if (id.equals(p.userId)) { name = isEmpty(p.userName) ? p.name : p.userName; jersey = p.jerseyNumber; position = p.position; }
        User u = store.users.get(m != null && m.userId != null ? m.userId : id);
        if (u != null) { avatar = u.avatar; if (isEmpty(name)) name = u.nickName; }
        return map("userId", id, "userName", name, "nickName", name, "jerseyNumber", jersey, "position", position == null ? "" : position, "avatar", avatar);
    }

    /** Player ids shown for one side: session players who played or have stats, then any other id with stats for that team. */
    private List<String> sidePlayers(Game g, boolean host, Map<String, Line> lines) {
        long teamId = host ? g.hostId : g.guestId;
        Set<String> ids = new LinkedHashSet<>();
        if (g.session != null) for (PlayerState p : (host ? g.session.hostTeam : g.session.guestTeam).players)
            if (!isEmpty(p.userId) && (p.appeared || p.startLineup || p.onCourt || lines.containsKey(p.userId))) ids.add(p.userId);
        for (Map.Entry<String, Line> e : lines.entrySet()) if (e.getValue().teamId == teamId) ids.add(e.getKey());
        return new ArrayList<>(ids);
    }

    private static final String[] STAR_KEYS = {"totalPoints", "totalRebounds", "totalAssists"};

    private static int starValue(Line l, int type) { return type == 1 ? l.pts : type == 2 ? l.reb() : l.ast; }

    /** The top player id per star type 1..3 (points, rebounds, assists), or null when nobody scored in it. */
    private static String[] stars(Map<String, Line> lines) {
        String[] best = new String[4];
        for (int type = 1; type <= 3; type++) {
            int top = 0;
            for (Map.Entry<String, Line> e : lines.entrySet())
                if (starValue(e.getValue(), type) > top) { top = starValue(e.getValue(), type); best[type] = e.getKey(); }
        }
        return best;
    }

    Object loadGameStats(Req r) {
        Game g = store.game(r.lng("gameId"));
        Map<String, Object> info = gameInfo(g, r.user);
        PointMapping pm = Stats.pm(store, g);
        Map<String, Line> lines = Stats.lines(g, pm);
        int quarters = Math.max(1, Stats.quarters(g));
        int[][] q = Stats.quarterScores(g, pm, quarters);
        int[] total = score(g);
        List<Object> scores = new ArrayList<>(), teamStats = new ArrayList<>(), stars = new ArrayList<>();
        for (int side = 0; side < 2; side++) {
            List<Object> qs = new ArrayList<>();
            for (int i = 0; i < quarters; i++) qs.add(map("number", i + 1, "score", String.valueOf(q[side][i])));
            scores.add(map("name", anyTeam(side == 0 ? g.hostId : g.guestId).name, "totalScore", total[side], "quarters", qs));
            List<Object> rows = new ArrayList<>();
            for (String id : sidePlayers(g, side == 0, lines)) {
                Map<String, Object> row = player(g, id);
                row.putAll(lines.getOrDefault(id, new Line()).totals());
                rows.add(row);
            }
            teamStats.add(map("teamName", anyTeam(side == 0 ? g.hostId : g.guestId).name, "host", side == 0, "ballerStats", rows));
        }
        String[] best = stars(lines);
        for (int type = 1; type <= 3; type++) {
            if (best[type] == null) continue;
            Line l = lines.get(best[type]);
            Map<String, Object> star = player(g, best[type]);
            star.putAll(l.totals());
            star.put("type", type);
            star.put("teamId", l.teamId);
            star.put("teamName", anyTeam(l.teamId).name);
            star.put("totalMade", l.made());
            stars.add(star);
        }
        info.put("scores", scores);
        info.put("stars", stars);
        info.put("teamStats", teamStats);
        return info;
    }

    Object listGameQuarters(Req r) {
        Game g = store.game(r.lng("gameId"));
        List<Object> quarters = new ArrayList<>();
        for (int i = 1; i <= Stats.quarters(g); i++) quarters.add(map("id", i, "number", i));
        Map<String, Line> lines = Stats.lines(g, Stats.pm(store, g));
        List<Object> host = new ArrayList<>(), guest = new ArrayList<>();
        for (String id : sidePlayers(g, true, lines)) host.add(player(g, id));
        for (String id : sidePlayers(g, false, lines)) guest.add(player(g, id));
        return map("quarters", quarters, "hostPlayers", host, "guestPlayers", guest);
    }

    /** The ids a target is recorded under: the id itself, plus its bound members when it is an account. */
    private Set<String> ids(String target) {
        Set<String> ids = store.users.containsKey(target) ? store.playerIds(target) : new HashSet<>();
        ids.add(target);
        return ids;
    }

    Object loadGameShootChart(Req r) {
        Game g = store.game(r.lng("gameId"));
        PointMapping pm = Stats.pm(store, g);
        long team = r.lng("teamId");
        int quarter = r.num("quarterId"), madeType = r.num("madeType", 1);
        Set<String> who = isEmpty(r.str("targetUserId")) ? null : ids(r.str("targetUserId"));
        List<Object> shots = new ArrayList<>();
        for (Event e : Stats.live(g)) {
            Params p = e.params;
            boolean made = e.type == 2 || e.type == 4;
            if (e.type < 2 || e.type > 5 || isEmpty(p.horizontalOffset) || isEmpty(p.verticalOffset)) continue;
            if ((team > 0 && p.teamId != team) || (who != null && !who.contains(p.targetUserId)) || (quarter > 0 && e.quarter != quarter)) continue;
            if ((madeType == 2 && !made) || (madeType == 3 && made)) continue;
            shots.add(map("horizontalOffset", p.horizontalOffset, "verticalOffset", p.verticalOffset,
                    "points", e.type <= 3 ? pm.twoPointValue : pm.threePointValue, "area", p.shootArea, "made", made));
        }
        return shots;
    }

    Object loadGamePlayerStats(Req r) {
        Game g = store.game(r.lng("gameId"));
        String target = r.str("targetUserId", "");
        Map<String, Line> lines = Stats.lines(g, Stats.pm(store, g));
        Set<String> ids = ids(target);
        Line l = Stats.lineOf(lines, ids);
        if (l == null) l = new Line();
        long teamId = r.lng("teamId") > 0 ? r.lng("teamId") : l.teamId;
        String[] best = stars(lines);
        List<Integer> glories = new ArrayList<>();
        for (int type = 1; type <= 3; type++) if (best[type] != null && ids.contains(best[type])) glories.add(type);
        int[] sc = score(g);
        Map<String, Object> v = player(g, target);
        v.putAll(l.totals());
        v.putAll(map("teamName", anyTeam(teamId).name, "hostName", anyTeam(g.hostId).name, "guestName", anyTeam(g.guestId).name,
                "hostScore", sc[0], "guestScore", sc[1], "glories", glories));
        return v;
    }

    // ---- G. recording ----

    private TeamState teamState(long teamId, boolean host, int versusMode) {
        Team t = anyTeam(teamId);
        TeamState s = new TeamState();
        s.id = teamId;
        s.name = t.name;
        s.logo = t.logo;
        s.color = Store.COLORS[host ? 0 : 1];
        for (Member m : t.members) {
            PlayerState p = new PlayerState();
            p.userId = m.publicId();
            p.name = p.userName = m.userName;
            p.position = m.position;
            p.jerseyNumber = m.jerseyNumber;
            p.spot = versusMode + 1 + s.players.size();
            p.isInHostTeam = p.inHost = host;
            s.players.add(p);
        }
        return s;
    }

    private State newSession(Game g) {
        State s = new State();
        s.gameId = g.id;
        s.versusMode = g.versusMode;
        s.activeShootingChart = g.activeShootingChart;
        s.pointMapping = store.pointMapping(g.pm);
        s.hostTeam = teamState(g.hostId, true, g.versusMode);
        s.guestTeam = teamState(g.guestId, false, g.versusMode);
        return s;
    }

    private Object auth(Game g, boolean needCode) {
        return map("needCode", needCode, "needInitialSettings", g.session == null, "session", g.session != null ? g.session : newSession(g));
    }

    Object statsAuth(Req r) {
        Game g = store.game(r.lng("gameId"));
        return auth(g, !mayRecord(g, r.me()));
    }

    Object applyStatsCode(Req r) {
        User me = r.me();
        String code = r.str("code", "").trim();
        long id = r.lng("gameId");
        for (Game g : store.games.values()) {
            if (!code.isEmpty() && code.equals(g.statsCode) && (id <= 0 || g.id == id)) {
                g.grants.add(me.id);
                return auth(g, false);
            }
        }
        throw new ApiError("比赛代码不正确");
    }

    private Game recorded(Req r) {
        Game g = store.game(r.lng("gameId"));
        if (!mayRecord(g, r.me())) throw new ApiError("没有录入此比赛的权限");
        return g;
    }

    Object updateStatsSettings(Req r) {
        Game g = recorded(r);
        if (r.has("versusMode")) g.versusMode = Math.max(1, Math.min(5, r.num("versusMode")));
        if (r.has("isFullCourt")) g.fullCourt = r.bool("isFullCourt");
        if (r.has("pointMappingShortName")) g.pm = store.pointMapping(r.str("pointMappingShortName")).shortName;
        g.activeShootingChart = r.bool("isActiveShootingChart");
        g.events.clear();
        g.seen.clear();
        g.abandoned = false;
        g.session = newSession(g);
        return g.session;
    }

    private static String key(int type, long triggerTime) { return type + ":" + triggerTime; }

    private void addMember(Team t, PlayerState p) {
        if (t == null || Store.member(t, p.userId) != null) return;
        Member m = new Member();
        m.id = p.userId;
        m.userName = isEmpty(p.userName) ? p.name : p.userName;
        m.position = p.position == null ? "" : p.position;
        m.jerseyNumber = Store.jerseyTaken(t, p.jerseyNumber) == null ? p.jerseyNumber : store.freeJersey(t);
        t.members.add(m);
    }

    Object syncGame(Req r) {
        User me = r.me();
        CommandAll c = server.gson.fromJson(r.p, CommandAll.class);
        Game g = store.game(c.gameId);
        if (!mayRecord(g, me)) throw new ApiError("没有录入此比赛的权限");
        if (g.session == null) g.session = newSession(g);
        State s = g.session;
        Set<String> rolledBack = new HashSet<>();
        if (c.rollbackedCommands != null) for (Rollback rb : c.rollbackedCommands) rolledBack.add(key(rb.type, rb.triggerTime));
        if (c.executedCommands != null) {
            for (Command cmd : c.executedCommands) {
                if (!g.seen.add(key(cmd.type, cmd.triggerTime))) continue;      // already applied: a resent batch
                Event e = new Event();
                e.type = cmd.type;
                e.triggerTime = cmd.triggerTime;
                e.pastTime = cmd.pastTime;
                if (cmd.params != null) e.params = cmd.params;
                g.events.add(e);
            }
        }
        for (Event e : g.events) if (rolledBack.contains(key(e.type, e.triggerTime))) e.rolledBack = true;
        g.seen.addAll(rolledBack);
        Lineup l = c.lineup;
        if (l != null) {
            if (l.hostColor != null) s.hostTeam.color = l.hostColor;
            if (l.guestColor != null) s.guestTeam.color = l.guestColor;
            if (l.hostPlayers != null) s.hostTeam.players = new ArrayList<>(l.hostPlayers);
            if (l.guestPlayers != null) s.guestTeam.players = new ArrayList<>(l.guestPlayers);
            if (l.tempPlayers != null) for (PlayerState p : l.tempPlayers) {
                boolean host = p.inHost || p.isInHostTeam;
                (host ? s.hostTeam : s.guestTeam).players.add(p);
                if (p.syncToTeam && !isEmpty(p.userId)) addMember(store.teams.get(host ? g.hostId : g.guestId), p);
            }
        }
        s.needInitialLineup = c.needInitialLineup;
        s.hasModifyedInOffline = false;
        Stats.replay(g, s);
        return s;
    }

    Object rollbackStats(Req r) {
        Game g = recorded(r);
        String k = key(r.num("type"), r.lng("time"));
        for (Event e : g.events) if (key(e.type, e.triggerTime).equals(k)) e.rolledBack = true;
        g.seen.add(k);
        if (g.session != null) Stats.replay(g, g.session);
        return null;
    }

    Object abandonGame(Req r) {
        Game g = recorded(r);
        g.abandoned = true;
        g.hostScore = Math.max(0, r.num("hostScore"));
        g.guestScore = Math.max(0, r.num("guestScore"));
        if (g.session != null) Stats.replay(g, g.session);
        return null;
    }

    Object rollbackGame(Req r) {
        Game g = recorded(r);
        g.events.clear();
        g.seen.clear();
        g.session = null;
        g.abandoned = false;
        g.hostScore = g.guestScore = 0;
        return null;
    }

    // ---- online lineup (the older lineup screen) ----

    private TeamState side(Game g, long teamId) {
        if (g.session == null) throw new ApiError("请先完成比赛设置");
        return teamId == g.session.hostTeam.id ? g.session.hostTeam : g.session.guestTeam;
    }

    private static PlayerState find(TeamState t, String userId) {
        for (PlayerState p : t.players) if (!isEmpty(userId) && userId.equals(p.userId)) return p;
        throw new ApiError("球员不存在");
    }

    Object setTeamColor(Req r) {
        Game g = recorded(r);
        side(g, r.bool("isHost") ? g.hostId : g.guestId).color = r.str("color", "#df4242");
        return null;
    }

    Object updatePlayerNumber(Req r) {
        Game g = recorded(r);
        TeamState t = side(g, r.lng("teamId"));
        PlayerState p = find(t, r.str("targetUserId"));
        for (PlayerState o : t.players) if (o != p && o.jerseyNumber == r.num("jerseyNumber")) throw new ApiError(595, "球衣号码已存在", o.jerseyNumber);
        p.jerseyNumber = r.num("jerseyNumber");
        return null;
    }

    Object swapPlayer(Req r) {
        Game g = recorded(r);
        TeamState t = side(g, r.lng("teamId"));
        PlayerState bench = find(t, r.str("benchPlayer"));
        int benchSpot = bench.spot;
        if (isEmpty(r.str("startingPlayer"))) {
            bench.spot = r.num("benchSpot");
        } else {
            PlayerState starter = find(t, r.str("startingPlayer"));
            bench.spot = starter.spot;
            starter.spot = benchSpot;
            starter.onCourt = false;
        }
        bench.onCourt = bench.appeared = true;
        return null;
    }

    Object swapSpot(Req r) {
        Game g = recorded(r);
        TeamState t = side(g, r.lng("teamId"));
        PlayerState a = find(t, r.str("sourceUserId")), b = find(t, r.str("targetUserId"));
        int spot = a.spot;
        boolean on = a.onCourt;
        a.spot = b.spot; a.onCourt = b.onCourt;
        b.spot = spot; b.onCourt = on;
        return null;
    }

    Object syncBenchPlayersSpot(Req r) {
        Game g = recorded(r);
        TeamState t = side(g, r.lng("teamId"));
        for (JsonElement e : r.arr("players")) {
            JsonObject o = e.getAsJsonObject();
            PlayerState p = find(t, o.get("userId").getAsString());
            p.spot = o.get("spot").getAsInt();
            p.onCourt = false;
        }
        return null;
    }

    // ---- C/D. player and team stats ----

    private boolean pmMatches(Game g, Req r) {
        String pm = r.str("pointMappingShortName");
        return isEmpty(pm) || Stats.pm(store, g).shortName.equals(pm);
    }

    /** One row per game the user has stats in (newest first): {game, line}. */
    private List<Object[]> userGames(User u, Req r) {
        Set<String> ids = store.playerIds(u.id);
        List<Object[]> rows = new ArrayList<>();
        for (Game g : store.games.values()) {
            if (!pmMatches(g, r)) continue;
            Line l = Stats.lineOf(Stats.lines(g, Stats.pm(store, g)), ids);
            if (l != null) rows.add(new Object[]{g, l});
        }
        rows.sort((a, b) -> Long.compare(((Game) b[0]).startTime, ((Game) a[0]).startTime));
        return rows;
    }

    private Map<String, Object> gameRow(Game g, Line l) {
        Map<String, Object> row = l.totals();
        row.putAll(map("date", g.startTime, "gameId", g.id, "guestName", anyTeam(Stats.other(g, l.teamId)).name,
                "twoPtShootCount", l.fga2, "twoPtMadeCount", l.fgm2, "threePtShootCount", l.fga3, "threePtMadeCount", l.fgm3,
                "freetThrowCount", l.fta, "freetThrowMadeCount", l.ftm, "steals", l.stl, "blocks", l.blk));
        return row;
    }

    /** +1 when the side of teamId won the finished game, -1 when it lost, 0 otherwise. */
    private static int result(Game g, long teamId) {
        if (pending(g)) return 0;
        int[] s = score(g);
        int d = teamId == g.hostId ? s[0] - s[1] : s[1] - s[0];
        return Integer.signum(d);
    }

    private static Map<String, Object> averages(Line t, int games) {
        return map("avgPoints", Stats.avg(t.pts, games), "avgRebounds", Stats.avg(t.reb(), games), "avgAssists", Stats.avg(t.ast, games),
                "avgThreePoint", Stats.avg(t.fgm3, games), "avgSteals", Stats.avg(t.stl, games), "avgBlocks", Stats.avg(t.blk, games));
    }

    Object loadBallerStats(Req r) {
        User u = r.target(store);
        List<Object[]> games = userGames(u, r);
        Line total = new Line();
        int win = 0, lose = 0;
        List<Object> rows = new ArrayList<>();
        for (Object[] row : games) {
            Line l = (Line) row[1];
            total.add(l);
            int res = result((Game) row[0], l.teamId);
            if (res > 0) win++; else if (res < 0) lose++;
            if (rows.size() < r.num("maxResults", 5)) rows.add(gameRow((Game) row[0], l));
        }
        Map<String, Object> v = total.totals();
        v.putAll(averages(total, games.size()));
        v.putAll(map("nickName", u.nickName, "position", u.position, "length", u.length, "weight", u.weight, "avatar", u.avatar,
                "win", win, "lose", lose, "gameStats", rows));
        return v;
    }

    Object scrollBallerGameStats(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Object[] row : page(userGames(r.target(store), r), r, 5)) rows.add(gameRow((Game) row[0], (Line) row[1]));
        return rows;
    }

    Object loadHeatMap(Req r) {
        User u = r.target(store);
        Set<String> ids = store.playerIds(u.id);
        int[] shots = new int[11], made = new int[11];
        for (Game g : store.games.values()) {
            if (!pmMatches(g, r)) continue;
            for (Event e : Stats.live(g)) {
                int area = e.params.shootArea;
                if (e.type < 2 || e.type > 5 || area < 1 || area > 10 || !ids.contains(e.params.targetUserId)) continue;
                shots[area]++;
                if (e.type == 2 || e.type == 4) made[area]++;
            }
        }
        List<Object> rows = new ArrayList<>();
        for (int a = 1; a <= 10; a++)
            if (shots[a] > 0) rows.add(map("area", a, "totalShoot", shots[a], "totalMade", made[a], "fieldGoad", Stats.rate(made[a], shots[a])));
        return rows;
    }

    /** The team's played games (recorded or finished) passing the point-mapping filter. */
    private List<Game> teamGames(Team t, Req r) {
        return filter(store.games.values(), g -> (g.hostId == t.id || g.guestId == t.id) && (stating(g) || !pending(g)) && pmMatches(g, r));
    }

    Object loadTeamStats(Req r) {
        Team t = store.team(r.lng("teamId"));
        List<Game> games = teamGames(t, r);
        Line total = new Line();
        int win = 0, lose = 0, points = 0;
        for (Game g : games) {
            for (Line l : Stats.lines(g, Stats.pm(store, g)).values()) if (l.teamId == t.id) total.add(l);
            int res = result(g, t.id);
            if (res > 0) win++; else if (res < 0) lose++;
            points += score(g)[g.hostId == t.id ? 0 : 1];
        }
        total.pts = points;
        boolean joined = r.user != null && Store.memberOf(t, r.user.id) != null;
        Map<String, Object> v = total.totals();
        v.putAll(averages(total, games.size()));
        v.putAll(map("id", t.id, "name", t.name, "logo", t.logo, "city", t.city, "memberCount", t.members.size(), "win", win,
                "lose", lose, "joined", joined, "owner", r.user != null && r.user.id.equals(t.ownerId), "teamType", t.type,
                "needVerify", t.needVerify, "code", joined ? t.code : ""));
        return v;
    }

    Object listTeamMemberStats(Req r) {
        Team t = store.teams.get(r.lng("teamId"));
        int tab = r.arr("tabs").size() > 0 ? r.arr("tabs").get(0).getAsInt() : 1;
        if (t == null) return List.of(map("tab", tab, "data", List.of()));
        List<Map<String, Line>> games = new ArrayList<>();
        for (Game g : teamGames(t, r)) games.add(Stats.lines(g, Stats.pm(store, g)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Member m : t.members) {
            Line sum = new Line();
            for (Map<String, Line> lines : games) {
                Line l = Stats.lineOf(lines, new HashSet<>(Arrays.asList(m.id, m.userId)));
                if (l != null && l.teamId == t.id) sum.add(l);
            }
            Map<String, Object> row = memberInfo(t, m);
            row.put("total", String.valueOf(sum.tab(tab)));
            row.put("average", String.format(Locale.US, "%.1f", sum.games == 0 ? 0f : (float) sum.tab(tab) / sum.games));
            rows.add(row);
        }
        rows.sort((a, b) -> Integer.compare(Integer.parseInt((String) b.get("total")), Integer.parseInt((String) a.get("total"))));
        return List.of(map("tab", tab, "data", page(rows, r, 20)));
    }
}
