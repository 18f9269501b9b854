// Part of the replacement for the app's backend server, which does not exist on this machine.
package server;

import static server.Store.fail;
import static server.Store.ok;

import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * /Api/Match/*: two-player PK. A match is created by MatchInvite (state 0), answered by MatchInviteReplay
 * (1 accepted, 2 refused), played with MatchExam progress reports and ended by MatchResult or a give-up;
 * GetMatchResult decides it once.
 */
final class Matches {

    static final int QUESTIONS = 10;
    /** A player silent for this long while the other has finished loses. */
    static final long STALE_MS = 10_000;

    static final class Match {
        int pkid;
        final int[] players = new int[2];
        int state;
        List<Map<String, Object>> questions;
        final int[] progress = new int[2];
        final boolean[] gaveUp = new boolean[2];
        final boolean[] finished = new boolean[2];
        final long[] lastSeen = new long[2];
        boolean decided;
        int winid;

        int index(int userid) {
            return players[0] == userid ? 0 : players[1] == userid ? 1 : -1;
        }
    }

    private Matches() {
    }

    static void register(Map<String, ReplacementServer.Handler> routes, Store st) {
        routes.put("/Api/Match/MatchRank", req -> {
            Store.User viewer = st.user(req.num("userid"));
            if (viewer == null) {
                return fail("用户不存在");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(Store.rankRow(viewer, viewer.pk_score, viewer));
            for (int id : viewer.friends) {
                Store.User friend = st.user(id);
                rows.add(Store.rankRow(friend, friend.pk_score, viewer));
            }
            Store.sortByScore(rows);
            Map<String, Object> r = ok();
            r.put("rankList", rows);
            r.put("nextflag", 0);
            return r;
        });
        routes.put("/Api/Match/MatchInvite", req -> {
            Store.User u = st.user(req.num("userid"));
            Store.User friend = st.user(req.num("friendid"));
            if (u == null || friend == null) {
                return fail("用户不存在");
            }
            if (u == friend) {
                return fail("不能邀请自己");
            }
            Match m = new Match();
            m.pkid = st.nextPkId++;
            m.players[0] = u.userid;
            m.players[1] = friend.userid;
            m.lastSeen[0] = m.lastSeen[1] = System.currentTimeMillis();
            m.questions = questions(st, m.pkid);
            st.matches.put(m.pkid, m);
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("friendid", u.userid);
            msg.put("nick", Store.name(u));
            msg.put("friendurl", u.userpic);
            msg.put("content", "邀请你进行单词PK " + Store.now("MM-dd HH:mm"));
            friend.messages.add(0, msg);
            Map<String, Object> push = new LinkedHashMap<>();
            push.put("dataid", m.pkid);
            push.put("type", 1);
            push.put("username", Store.name(u));
            push.put("description", Store.now("MM-dd HH:mm ") + Store.name(u) + "邀请你来一场单词PK");
            push.put("title", "PK邀请");
            st.push(friend.userid, new GsonBuilder().disableHtmlEscaping().create().toJson(push));
            Map<String, Object> r = ok();
            r.put("pkid", m.pkid);
            return r;
        });
        routes.put("/Api/Match/GetPkState", req -> {
            Match m = st.matches.get(req.num("pkid"));
            if (m == null) {
                return fail("对战不存在");
            }
            Map<String, Object> r = ok();
            r.put("state", m.state);
            return r;
        });
        routes.put("/Api/Match/MatchInviteReplay", req -> {
            Match m = st.matches.get(req.num("pkid"));
            if (m == null) {
                return fail("对战不存在");
            }
            int state = req.num("state") == 1 ? 1 : 2;
            if (m.state != 0 && m.state != state) {
                return fail("该邀请已处理");
            }
            m.state = state;
            return ok();
        });
        routes.put("/Api/Match/MatchDetailInfo", req -> {
            Match m = st.matches.get(req.num("pkid"));
            int p = m == null ? -1 : m.index(req.num("userid"));
            if (p < 0) {
                return fail("对战不存在");
            }
            m.lastSeen[p] = System.currentTimeMillis();
            Store.User friend = st.user(m.players[1 - p]);
            Map<String, Object> r = ok();
            r.put("infoList", m.questions);
            r.put("friendid", friend.userid);
            r.put("friendnick", Store.name(friend));
            r.put("friendpicurl", friend.userpic);
            return r;
        });
        routes.put("/Api/Match/MatchExam", req -> {
            Match m = st.matches.get(req.num("pkid"));
            int p = m == null ? -1 : m.index(req.num("userid"));
            if (p < 0) {
                return fail("对战不存在");
            }
            if (m.finished[p]) {
                return fail("对战已结束");
            }
            int o = 1 - p;
            m.lastSeen[p] = System.currentTimeMillis();
            if (req.num("examnum") < 0) {
                m.gaveUp[p] = true;
                if (!m.decided) {
                    decide(st, m, m.players[o]);
                }
            } else if (!m.gaveUp[p]) {
                m.progress[p] = req.num("examnum");
            }
            Map<String, Object> r = ok();
            r.put("usernum", m.progress[p]);
            r.put("friendnum", m.progress[o]);
            r.put("isfinish", m.gaveUp[o] ? 2 : m.gaveUp[p] || m.finished[o] || m.decided ? 1 : 0);
            return r;
        });
        routes.put("/Api/Match/MatchResult", req -> {
            Match m = st.matches.get(req.num("pkid"));
            int p = m == null ? -1 : m.index(req.num("userid"));
            if (p < 0) {
                return fail("对战不存在");
            }
            m.lastSeen[p] = System.currentTimeMillis();
            if (!m.finished[p]) {
                if (!m.gaveUp[p]) {
                    m.progress[p] = Math.max(0, req.num("examnum"));
                }
                m.finished[p] = true;
                st.today(st.user(m.players[p])).words += m.progress[p];
            }
            settle(st, m);
            return ok();
        });
        routes.put("/Api/Match/GetMatchResult", req -> {
            Match m = st.matches.get(req.num("pkid"));
            int p = m == null ? -1 : m.index(req.num("userid"));
            if (p < 0) {
                return fail("对战不存在");
            }
            m.lastSeen[p] = System.currentTimeMillis();
            settle(st, m);
            Map<String, Object> r = ok();
            r.put("winid", m.decided ? m.winid : 0);
            return r;
        });
    }

    private static List<Map<String, Object>> questions(Store st, int pkid) {
        Random random = new Random(pkid * 31L + 7);
        List<Integer> words = new ArrayList<>();
        for (int i = 0; i < st.seed.words.size(); i++) {
            words.add(i);
        }
        Collections.shuffle(words, random);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < QUESTIONS; i++) {
            list.add(st.question(1000000 + pkid * 100 + i + 1, words.get(i), random));
        }
        return list;
    }

    /** Decides when both have finished (more right answers wins), or when one has finished and the other is silent. */
    private static void settle(Store st, Match m) {
        if (m.decided) {
            return;
        }
        if (m.finished[0] && m.finished[1]) {
            int diff = m.progress[0] - m.progress[1];
            decide(st, m, diff > 0 ? m.players[0] : diff < 0 ? m.players[1] : 0);
            return;
        }
        long now = System.currentTimeMillis();
        for (int p = 0; p < 2; p++) {
            if (m.finished[p] && !m.finished[1 - p] && now - m.lastSeen[1 - p] > STALE_MS) {
                decide(st, m, m.players[p]);
                return;
            }
        }
    }

    /** Ends the match once: winner 0 is a draw (pk_equal), otherwise pk_win/pk_lose and pk_score ±10. */
    private static void decide(Store st, Match m, int winner) {
        m.decided = true;
        m.winid = winner;
        for (int id : m.players) {
            Store.User u = st.user(id);
            if (winner == 0) {
                u.pk_equal++;
            } else if (id == winner) {
                u.pk_win++;
                u.pk_score += 10;
            } else {
                u.pk_lose++;
                u.pk_score -= 10;
            }
        }
    }
}
