// Part of the replacement for the app's backend server, which does not exist on this machine.
package server;

import static server.Store.fail;
import static server.Store.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** /Api/Throuth/*: the level maps of the series, level questions, level results and their rankings. */
final class Levels {

    private Levels() {
    }

    static void register(Map<String, ReplacementServer.Handler> routes, Store st) {
        routes.put("/Api/Throuth/ThrouthLevel", req -> {
            Store.Series s = st.series(req.num("classifyid"));
            if (s == null) {
                return fail("该系列不存在");
            }
            Store.User u = st.user(req.num("userid"));
            List<Map<String, Object>> levels = new ArrayList<>();
            for (int level = 1; level <= s.levels; level++) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("dataid", s.id * 1000 + level);
                row.put("level", level);
                row.put("levelname", "第" + level + "关");
                levels.add(row);
            }
            Map<String, Object> r = ok();
            r.put("classify", s.name);
            r.put("totalnum", s.levels);
            r.put("passnum", u == null ? 0 : u.passnum.getOrDefault(s.id, 0));
            r.put("throuthinfolist", levels);
            return r;
        });
        routes.put("/Api/Throuth/ThrouthDetailInfo", req -> {
            Store.Series s = st.series(req.num("classifyid"));
            int level = req.num("passnum");
            if (s == null) {
                return fail("该系列不存在");
            }
            if (level < 1 || level > s.levels) {
                return fail("该关卡不存在");
            }
            Map<String, Object> r = ok();
            r.put("infoList", st.levelQuestions(s, level));
            r.put("levelname", "第" + level + "关");
            return r;
        });
        routes.put("/Api/Throuth/ThrouthResult", req -> {
            Store.User u = st.user(req.num("userid"));
            Store.Series s = st.series(req.num("classifyid"));
            if (u == null) {
                return fail("用户不存在");
            }
            if (s == null) {
                return fail("该系列不存在");
            }
            int passnum = Math.max(0, Math.min(s.levels, req.num("passnum")));
            int score = Math.max(0, req.num("score"));
            int before = u.passnum.getOrDefault(s.id, 0);
            u.passnum.put(s.id, Math.max(before, passnum));
            u.seriesScore.merge(s.id, score, Integer::sum);
            u.throuth_score += score;
            Store.Day today = st.today(u);
            today.words += score;
            if (passnum > 0 && (passnum > before || req.num("levelscore") >= 90)) {
                today.levels.add(s.id + ":" + passnum);
            }
            return ok();
        });
        routes.put("/Api/Throuth/ThrouthRank", req -> {
            Store.User viewer = st.user(req.num("userid"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                rows.add(Store.rankRow(u, u.throuth_score, viewer));
            }
            return Store.page(rows, req.num("page"));
        });
        routes.put("/Api/Throuth/DiscriminateRank", req -> {
            Store.Discriminate d = st.discriminate(req.num("discriminateid"));
            if (d == null) {
                return fail("该分类不存在");
            }
            Store.User viewer = st.user(req.num("userid"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                int score = 0;
                for (Store.Series s : d.series) {
                    score += u.seriesScore.getOrDefault(s.id, 0);
                }
                rows.add(Store.rankRow(u, score, viewer));
            }
            return Store.page(rows, req.num("page"));
        });
        routes.put("/Api/Throuth/ThrouthLevelRank", req -> {
            Store.Series s = st.series(req.num("classifyid"));
            if (s == null) {
                return fail("该系列不存在");
            }
            Store.User viewer = st.user(req.num("userid"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                if (u.seriesScore.containsKey(s.id)) {
                    rows.add(Store.rankRow(u, u.seriesScore.get(s.id), viewer));
                }
            }
            return Store.page(rows, 1);
        });
    }
}
