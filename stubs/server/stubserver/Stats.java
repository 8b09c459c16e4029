// Part of the replacement for the app's backend (which can't be had): rebuilds a game's recording
// session from the stored stat commands and computes box-score lines from them.
package stubserver;

import stubserver.Store.*;

import java.util.*;

final class Stats {
    private Stats() {}

    /** One player's (or team's) counting stats. */
    static final class Line {
        long teamId;
        int games, fga2, fgm2, fga3, fgm3, fta, ftm, ast, blk, oreb, dreb, stl, tov, pf, pts;

        int reb() { return oreb + dreb; }
        int shots() { return fga2 + fga3; }
        int made() { return fgm2 + fgm3; }

        void add(Line o) {
            games += o.games; fga2 += o.fga2; fgm2 += o.fgm2; fga3 += o.fga3; fgm3 += o.fgm3; fta += o.fta; ftm += o.ftm;
            ast += o.ast; blk += o.blk; oreb += o.oreb; dreb += o.dreb; stl += o.stl; tov += o.tov; pf += o.pf; pts += o.pts;
            if (teamId == 0) teamId = o.teamId;
        }

        /** Team member stats tabs 1..12: 得分 篮板 助攻 2分 3分 罚球 抢断 盖帽 前板 后板 失误 犯规. */
        int tab(int tab) {
            int[] v = {pts, reb(), ast, fgm2, fgm3, ftm, stl, blk, oreb, dreb, tov, pf};
            return tab >= 1 && tab <= 12 ? v[tab - 1] : pts;
        }

        /** The columns shared by the stat maps (BallerStats, player and team totals). */
        Map<String, Object> totals() {
            return Api.map("totalShoot", shots(), "totalTwoPoints", fga2, "totalTwoPtsMade", fgm2, "totalThreePoints", fga3,
                    "totalThreePtsMade", fgm3, "totalFreeThrows", fta, "totalFreeThrowMade", ftm, "totalAssists", ast,
                    "totalBlocks", blk, "totalDefRebounds", dreb, "totalOffRebounds", oreb, "totalRebounds", reb(),
                    "fouls", pf, "turns", tov, "totalSteals", stl, "totalPoints", pts,
                    "twoPtsFieldGoad", rate(fgm2, fga2), "threePtsFieldGoad", rate(fgm3, fga3), "freeThrowFieldGoad", rate(ftm, fta));
        }
    }

    static float rate(int made, int all) { return all == 0 ? 0f : (float) made / all; }

    static float avg(int total, int games) { return games == 0 ? 0f : Math.round(total * 10f / games) / 10f; }

    static List<Event> live(Game g) {
        List<Event> r = new ArrayList<>();
        for (Event e : g.events) if (!e.rolledBack) r.add(e);
        return r;
    }

    static PointMapping pm(Store store, Game g) {
        return g.session != null ? g.session.pointMapping : store.pointMapping(g.pm);
    }

    static long other(Game g, long teamId) { return teamId == g.hostId ? g.guestId : g.hostId; }

    /** Per-player lines of one game, keyed by the player id used in the commands. */
    static Map<String, Line> lines(Game g, PointMapping pm) {
        Map<String, Line> m = new LinkedHashMap<>();
        for (Event e : live(g)) {
            Params p = e.params;
            Line l = line(m, p.targetUserId, p.teamId);
            switch (e.type) {
                case 1: l.pf++; break;
                case 2: l.fga2++; l.fgm2++; l.pts += pm.twoPointValue; break;
                case 4: l.fga3++; l.fgm3++; l.pts += pm.threePointValue; break;
                case 3: l.fga2++; break;
                case 5: l.fga3++; break;
                case 6: l.oreb++; break;
                case 7: l.dreb++; break;
                case 8: l.ast++; break;
                case 9: l.blk++; break;
                case 10: l.stl++; line(m, p.stealTo, other(g, p.teamId)).tov++; break;
                case 11: l.tov++; break;
                case 12: l.fta++; l.ftm++; l.pts += pm.freethrowValue; break;
                case 13: l.fta++; break;
                default: break;
            }
            if (e.type == 2 || e.type == 4) line(m, p.assistBy, p.teamId).ast++;
            if (e.type >= 2 && e.type <= 5) line(m, p.foulBy, p.foulTeamId).pf++;
            if (e.type == 3 || e.type == 5) line(m, p.blockBy, p.blockTeamId).blk++;
            if (e.type == 3 || e.type == 5 || e.type == 13) {
                Line r = line(m, p.reboundBy, p.reboundTeamId);
                if (p.reboundTeamId == p.teamId) r.oreb++; else r.dreb++;
            }
        }
        for (Line l : m.values()) l.games = 1;
        return m;
    }

    private static Line line(Map<String, Line> m, String id, long teamId) {
        if (id == null || id.isEmpty()) return new Line();
        Line l = m.computeIfAbsent(id, k -> new Line());
        if (l.teamId == 0) l.teamId = teamId;
        return l;
    }

    /** Sum of the lines recorded under any of the given player ids (one person's game), or null. */
    static Line lineOf(Map<String, Line> lines, Set<String> ids) {
        Line r = null;
        for (Map.Entry<String, Line> e : lines.entrySet()) {
            if (!ids.contains(e.getKey())) continue;
            if (r == null) r = new Line();
            r.add(e.getValue());
        }
        if (r != null) r.games = 1;
        return r;
    }

    /**
     * Rebuilds the session's team counters, clock, quarter and flags from the live commands (so a
     * rolled back command simply drops out), and stamps each command with its quarter.
     */
    static void replay(Game g, State s) {
        s.quarterNumber = 1; s.pastTime = 0; s.pausedBy = 0; s.pausing = true; s.stating = false; s.pending = true;
        for (TeamState t : List.of(s.hostTeam, s.guestTeam)) t.fouls = t.timeouts = t.totalFouls = t.totalTimeouts = t.score = 0;
        PointMapping pm = s.pointMapping;
        for (Event e : live(g)) {
            Params p = e.params;
            TeamState t = p.teamId == s.hostTeam.id ? s.hostTeam : s.guestTeam;
            e.quarter = s.quarterNumber;
            switch (e.type) {
                case 1: t.fouls++; t.totalFouls++; break;
                case 2: t.score += pm.twoPointValue; break;
                case 4: t.score += pm.threePointValue; break;
                case 12: t.score += pm.freethrowValue; break;
                case 14:
                    s.hostTeam.fouls = s.hostTeam.timeouts = s.guestTeam.fouls = s.guestTeam.timeouts = 0;
                    s.quarterNumber++;
                    break;
                case 15:
                    t.timeouts++; t.totalTimeouts++;
                    s.pausedBy = t == s.hostTeam ? 2 : 3; s.pausing = true;
                    break;
                case 16: s.pausedBy = 0; s.pausing = false; break;
                case 17: s.hostTeam.score += p.hostScore; s.guestTeam.score += p.guestScore; break;
                case 18: s.stating = true; s.pausedBy = 0; s.pausing = false; break;
                case 19: s.pausedBy = 1; s.pausing = true; break;
                case 20: s.pending = false; s.pausing = true; break;
                default: break;
            }
            if (e.type >= 2 && e.type <= 5 && p.foulTeamId > 0 && p.foulBy != null && !p.foulBy.isEmpty()) {
                TeamState f = p.foulTeamId == s.hostTeam.id ? s.hostTeam : s.guestTeam;
                f.fouls++; f.totalFouls++;
            }
            s.pastTime = e.type == 14 ? 0 : (int) e.pastTime;
        }
        if (g.abandoned) {
            s.pending = false;
            s.hostTeam.score = g.hostScore;
            s.guestTeam.score = g.guestScore;
        }
    }

    /** Points per quarter (index 0 = quarter 1) for the host (row 0) and the guest (row 1). */
    static int[][] quarterScores(Game g, PointMapping pm, int quarters) {
        int[][] r = new int[2][quarters];
        for (Event e : live(g)) {
            int q = Math.min(Math.max(e.quarter, 1), quarters) - 1;
            int side = e.params.teamId == g.hostId ? 0 : 1;
            if (e.type == 2) r[side][q] += pm.twoPointValue;
            else if (e.type == 4) r[side][q] += pm.threePointValue;
            else if (e.type == 12) r[side][q] += pm.freethrowValue;
            else if (e.type == 17) { r[0][q] += e.params.hostScore; r[1][q] += e.params.guestScore; }
        }
        return r;
    }

    /** Quarters played: the session's current quarter while running, else the last quarter with commands. */
    static int quarters(Game g) {
        int n = 0;
        for (Event e : live(g)) if (e.type != 14 && e.type != 20) n = Math.max(n, e.quarter);
        if (g.session != null && g.session.pending && g.session.stating) n = Math.max(n, g.session.quarterNumber);
        return n;
    }
}
