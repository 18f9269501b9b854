// Part of the replacement for the app's backend server, which does not exist on this machine.
package server;

import static server.Store.fail;
import static server.Store.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** /Api/Vocabulary/*: the vocabulary size test by difficulty (degree 0 easy, 1 middle, 2 hard). */
final class Vocabulary {

    private Vocabulary() {
    }

    static void register(Map<String, ReplacementServer.Handler> routes, Store st) {
        routes.put("/Api/Vocabulary/VocabularyDetailInfo", req -> {
            int degree = req.num("degree");
            if (degree < 0 || degree > 2) {
                return fail("该难度不存在");
            }
            List<Integer> words = new ArrayList<>();
            for (int i = 0; i < st.seed.words.size(); i++) {
                if (st.seed.words.get(i).degree == degree) {
                    words.add(i);
                }
            }
            Random random = new Random(100 + degree);
            Collections.shuffle(words, random);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int index : words) {
                list.add(st.question(500000 + degree * 1000 + index + 1, index, random));
            }
            Map<String, Object> r = ok();
            r.put("infoList", list);
            return r;
        });
        routes.put("/Api/Vocabulary/VOCABULARYRESULT", req -> {
            Store.User u = st.user(req.num("userid"));
            int degree = req.num("degree");
            if (u == null) {
                return fail("用户不存在");
            }
            if (degree < 0 || degree > 2) {
                return fail("该难度不存在");
            }
            int score = Math.max(0, req.num("score"));
            int before = score(u, degree);
            if (degree == 0) {
                u.easy_score = score;
            } else if (degree == 1) {
                u.ordinary_score = score;
            } else {
                u.difficulty_score = score;
            }
            st.today(u).words += Math.max(0, score - before);
            return ok();
        });
        routes.put("/Api/Vocabulary/VocabularyRank", req -> {
            int degree = req.num("degree");
            if (degree < 0 || degree > 2) {
                return fail("该难度不存在");
            }
            Store.User viewer = st.user(req.num("userid"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                rows.add(Store.rankRow(u, score(u, degree), viewer));
            }
            Store.sortByScore(rows);
            Map<String, Object> r = ok();
            r.put("rankList", rows);
            return r;
        });
    }

    private static int score(Store.User u, int degree) {
        return degree == 0 ? u.easy_score : degree == 1 ? u.ordinary_score : u.difficulty_score;
    }
}
