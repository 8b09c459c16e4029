// Part of the replacement for the app's backend, upload store and SMS gateway (none of which can be
// had): the in-memory state it keeps while it runs, and the session shapes the app parses (field
// names are the app's JSON names, since Gson maps Java field names).
package stubserver;

import java.security.SecureRandom;
import java.util.*;

final class Store {
    static final SecureRandom RANDOM = new SecureRandom();
    static final String[] COLORS = {"#df4242", "#179de1"};

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // token -> userId
    final Map<String, String> smsCodes = new HashMap<>();        // mobile -> code
    final Set<String> uploadTokens = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();           // upload key -> bytes
    final Map<Long, Team> teams = new LinkedHashMap<>();
    final Map<Long, League> leagues = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Game> games = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();          // {userId, content, time}
    final List<PointMapping> pointMappings = List.of(
            new PointMapping("standard", "标准(1/2/3分)", 1, 2, 3),
            new PointMapping("street", "街球(1/1/2分)", 1, 1, 2));
    final List<String[]> courts = List.of(
            new String[]{"市体育中心篮球馆", "体育路1号"},
            new String[]{"滨江公园篮球场", "滨江路88号"},
            new String[]{"大学城室内球馆", "学府路20号"});
    private long nextId = 1;

    long newId() { return nextId++; }

    static String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    PointMapping pointMapping(String shortName) {
        for (PointMapping pm : pointMappings) if (pm.shortName.equals(shortName)) return pm;
        return pointMappings.get(0);
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    Team team(long id) {
        Team t = teams.get(id);
        if (t == null || t.dissolved) throw new Api.ApiError("球队不存在");
        return t;
    }

    League league(long id) {
        League l = leagues.get(id);
        if (l == null) throw new Api.ApiError("联赛不存在");
        return l;
    }

    Game game(long id) {
        Game g = games.get(id);
        if (g == null) throw new Api.ApiError("比赛不存在");
        return g;
    }

    /** A user's roster entry in a team (bound or created for them), or null. */
    static Member memberOf(Team t, String userId) {
        for (Member m : t.members) if (userId.equals(m.userId)) return m;
        return null;
    }

    /** A roster member by the id the app shows for it (account id when bound, member id otherwise). */
    static Member member(Team t, String id) {
        for (Member m : t.members) if (id != null && (id.equals(m.id) || id.equals(m.userId))) return m;
        return null;
    }

    /** Every player id a user's stats are recorded under: the account id and the members bound to it. */
    Set<String> playerIds(String userId) {
        Set<String> ids = new HashSet<>(Collections.singleton(userId));
        for (Team t : teams.values()) for (Member m : t.members) if (userId.equals(m.userId)) ids.add(m.id);
        return ids;
    }

    /** An unbound roster member as a profile (its stats are kept under its member id), or null. */
    User unboundMember(String id) {
        for (Team t : teams.values()) for (Member m : t.members) {
            if (m.userId != null || !m.id.equals(id)) continue;
            User u = new User();
            u.id = m.id;
            u.nickName = u.name = m.userName;
            u.position = m.position;
            return u;
        }
        return null;
    }

    List<Team> teamsOf(String userId) {
        List<Team> r = new ArrayList<>();
        for (Team t : teams.values()) if (!t.dissolved && memberOf(t, userId) != null) r.add(t);
        return r;
    }

    int freeJersey(Team t) {
        for (int n = 0; ; n++) if (jerseyTaken(t, n) == null) return n;
    }

    static Member jerseyTaken(Team t, int number) {
        for (Member m : t.members) if (m.jerseyNumber == number) return m;
        return null;
    }

    Member addMember(Team t, User u, int jersey) {
        Member m = new Member();
        m.id = u.id;
        m.userId = u.id;
        m.userName = u.nickName;
        m.position = u.position;
        m.jerseyNumber = jersey;
        t.members.add(m);
        return m;
    }

    Message message(String toUserId, int type, Map<String, Object> data) {
        Message m = new Message();
        m.id = newId();
        m.toUserId = toUserId;
        m.type = type;
        m.category = type >= 16 && type <= 18 ? 2 : 1;
        m.enableHandle = type == 1 || type == 2 || type == 7 || type == 19;
        m.occurTime = System.currentTimeMillis();
        m.data = data;
        messages.add(m);
        return m;
    }

    static final class User {
        String id, mobile = "", password = "", nickName = "", name = "", avatar = "", position = "", location = "", wxName = "";
        int gender = 1, length, weight;
        long birth;
    }

    static final class Member {
        String id, userId, userName = "", position = "";
        int jerseyNumber;

        String publicId() { return userId != null ? userId : id; }
    }

    static final class Team {
        long id;
        String name = "", logo = "", city = "", code = "", ownerId;
        int type = 1;
        boolean needVerify, dissolved;
        final List<Member> members = new ArrayList<>();
    }

    static final class League {
        long id, startTime, endTime;
        String name = "", logo = "", city = "", description = "", founder = "", creatorId;
        int type = 1, versusMode = 5, teamCount;
        boolean fullCourt;
        final List<Long> teams = new ArrayList<>();
    }

    static final class Group {
        long id, leagueId, startTime;
        String name = "";
        final List<Long> teams = new ArrayList<>();
    }

    static final class Game {
        long id, leagueId, groupId, hostId, guestId, courtId = -1, startTime;
        String name = "", description = "", court = "", pm = "standard", statsCode, ownerId;
        int versusMode = 5, hostScore, guestScore;
        boolean fullCourt, activeShootingChart, abandoned;
        final Set<String> grants = new HashSet<>();             // users given recording rights by the code
        State session;                                          // the recording session, null before settings
        final List<Event> events = new ArrayList<>();
        final Set<String> seen = new HashSet<>();               // "type:triggerTime" of every command received
    }

    static final class Event {
        int type, quarter;
        long triggerTime, pastTime;
        Params params = new Params();
        boolean rolledBack;
    }

    static final class Message {
        long id, occurTime;
        String toUserId;
        int type, category;
        boolean enableHandle, handled, read;
        Map<String, Object> data;
        transient String fromUserId, memberId;                  // applicant/inviter and roster member it refers to
        transient long teamId;
    }

    // ---- shapes shared with the app (syncGame upload, recording session) ----

    static final class PointMapping {
        String shortName, displayName;
        int freethrowValue, twoPointValue, threePointValue;

        PointMapping(String shortName, String displayName, int ft, int two, int three) {
            this.shortName = shortName;
            this.displayName = displayName;
            freethrowValue = ft;
            twoPointValue = two;
            threePointValue = three;
        }
    }

    static final class Params {
        String targetUserId, assistBy, foulBy, reboundBy, blockBy, stealTo, foulTo, horizontalOffset, verticalOffset;
        long teamId, foulTeamId, reboundTeamId, blockTeamId;
        int shootArea, hostScore, guestScore;
    }

    static final class State {
        long gameId;
        int pastTime, quarterNumber = 1, pausedBy, versusMode;
        boolean pausing = true, stating, pending = true, needInitialLineup = true, activeShootingChart, hasModifyedInOffline;
        PointMapping pointMapping;
        TeamState hostTeam, guestTeam;
    }

    static final class TeamState {
        long id;
        String name, color, logo;
        int fouls, timeouts, totalFouls, totalTimeouts, score;
        List<PlayerState> players = new ArrayList<>();
    }

    static final class PlayerState {
        String userId, name, userName, position;
        int jerseyNumber, fouls, spot;
        boolean onCourt, isInHostTeam, appeared, startLineup, is_temp, inHost, syncToTeam;
        long modifyTime;
    }

    static final class CommandAll {
        long gameId;
        boolean needInitialLineup;
        List<Rollback> rollbackedCommands;
        List<Command> executedCommands;
        Lineup lineup;
    }

    static final class Rollback { long triggerTime; int type; }

    static final class Command {
        Params params;
        int type;
        long triggerTime, pastTime;
    }

    static final class Lineup {
        long hostId, guestId;
        String hostColor, guestColor;
        List<PlayerState> hostPlayers, guestPlayers, tempPlayers;
    }
}
