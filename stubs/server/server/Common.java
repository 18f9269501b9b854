// Part of the replacement for the app's backend server, which does not exist on this machine.
package server;

import static server.Store.fail;
import static server.Store.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** /Api/Common/* and /Api/Homepage/*: texts, series lists, likes, messages, error-book words, carousel. */
final class Common {

    private Common() {
    }

    static void register(Map<String, ReplacementServer.Handler> routes, Store st) {
        routes.put("/Api/Common/GetAppParam", req -> {
            Map<String, Object> r = ok();
            r.put("version", st.seed.app.version);
            r.put("apkurl", st.seed.app.apkurl);
            r.put("versioncode", st.seed.app.versioncode);
            return r;
        });
        routes.put("/Api/Common/uploadDevice", req -> {
            Store.User u = st.user(req.num("userid"));
            if (u == null) {
                return fail("用户不存在");
            }
            u.devicetoken = req.str("devicetoken") == null ? "" : req.str("devicetoken");
            return ok();
        });
        routes.put("/Api/Common/feedback", req -> {
            String text = req.str("contenct");
            if (text != null && !text.trim().isEmpty()) {
                st.feedback.add(req.num("userid") + ": " + text.trim());
            }
            return ok();
        });
        routes.put("/Api/Common/AboutOur", req -> {
            Map<String, Object> about = new LinkedHashMap<>();
            about.put("title", st.seed.about.title);
            about.put("content", st.seed.about.content);
            Map<String, Object> r = ok();
            r.put("aboutOur", about);
            return r;
        });
        routes.put("/Api/Common/DiscriminateList", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Discriminate d : st.seed.discriminates) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", d.id);
                row.put("discriminate", d.name);
                list.add(row);
            }
            Map<String, Object> r = ok();
            r.put("discriminateList", list);
            return r;
        });
        routes.put("/Api/Common/DiscriminateClassify", req -> {
            Store.Discriminate d = st.discriminate(req.num("discriminateid"));
            if (d == null) {
                return fail("该分类不存在");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Series s : d.series) {
                Set<Integer> words = new LinkedHashSet<>();
                for (int level = 1; level <= s.levels; level++) {
                    words.addAll(st.levelWords(s, level));
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("dataid", s.id);
                row.put("classify", s.name);
                row.put("wordcount", words.size());
                list.add(row);
            }
            Map<String, Object> r = ok();
            r.put("classifyList", list);
            return r;
        });
        routes.put("/Api/Common/GetUserMsg", req -> {
            Store.User u = st.user(req.num("userid"));
            if (u == null) {
                return fail("用户不存在");
            }
            Map<String, Object> r = ok();
            r.put("msgList", req.num("type") == 1 ? new ArrayList<>(u.messages) : new ArrayList<>());
            return r;
        });
        routes.put("/Api/Common/GetWord", req -> {
            Set<Integer> ids = new LinkedHashSet<>();
            for (String id : String.valueOf(req.str("ids")).split(",")) {
                int wordid = id.trim().matches("\\d{1,6}") ? Integer.parseInt(id.trim()) : 0;
                if (wordid >= 1 && wordid <= st.seed.words.size()) {
                    ids.add(wordid);
                }
            }
            List<Map<String, Object>> meanings = new ArrayList<>();
            List<Map<String, Object>> symbols = new ArrayList<>();
            for (int wordid : ids) {
                Random random = new Random(wordid);
                Store.Word w = st.seed.words.get(wordid - 1);
                int[] other = st.others(wordid - 1, random);
                Store.Word a = st.seed.words.get(other[0]);
                Store.Word b = st.seed.words.get(other[1]);
                Map<String, Object> q = errorQuestion(wordid, w);
                q.put("word", w.meaning);
                Store.options(q, random.nextInt(3), w.word, a.word, b.word);
                meanings.add(q);
                q = errorQuestion(wordid, w);
                Store.options(q, random.nextInt(3), w.meaning, a.meaning, b.meaning);
                symbols.add(q);
            }
            Map<String, Object> r = ok();
            r.put("infoList", meanings);
            r.put("infoSymbolList", symbols);
            return r;
        });
        routes.put("/Api/Common/love", req -> {
            Store.User u = st.user(req.num("userid"));
            Store.User friend = st.user(req.num("friendid"));
            if (u == null || friend == null) {
                return fail("用户不存在");
            }
            if (!u.loved.add(friend.userid)) {
                return fail("你已经赞过了");
            }
            friend.lovesReceived++;
            return ok();
        });
        routes.put("/Api/Homepage/HomepageCollection", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Collection c : st.seed.collections) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", c.id);
                row.put("content", c.content);
                row.put("homepagepicurl", Store.BASE + "/Files/pic/home" + c.id + ".png");
                list.add(row);
            }
            Map<String, Object> r = ok();
            r.put("collectionList", list);
            return r;
        });
        routes.put("/Api/Homepage/HomepageDetail", req -> {
            for (Store.Collection c : st.seed.collections) {
                if (c.id == req.num("collectionid")) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < c.pictures.size(); i++) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("picurl", Store.BASE + "/Files/pic/home" + c.id + "_" + (i + 1) + ".png");
                        row.put("content", c.pictures.get(i).content);
                        list.add(row);
                    }
                    Map<String, Object> r = ok();
                    r.put("homepictureList", list);
                    return r;
                }
            }
            return fail("该专题不存在");
        });
    }

    private static Map<String, Object> errorQuestion(int wordid, Store.Word w) {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("wordid", wordid);
        q.put("dataid", wordid);
        q.put("word", w.word);
        q.put("phonetic_symbol", w.symbol);
        q.put("pronunciation", Store.BASE + Store.soundPath(wordid));
        return q;
    }
}
