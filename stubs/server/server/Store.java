// Part of the replacement for the app's backend server, which does not exist on this machine.
package server;

import com.google.gson.Gson;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/** The backend's state: the seed (series, words, texts) and everything the requests store. */
final class Store {

    static final String BASE = "http://vocabulary.example";
    static final int QUESTIONS_PER_LEVEL = 20;
    static final int PAGE_SIZE = 10;

    static final class Seed {
        App app;
        About about;
        List<Discriminate> discriminates;
        List<Collection> collections;
        List<Word> words;
    }

    static final class App {
        String version;
        long versioncode;
        String apkurl;
    }

    static final class About {
        String title;
        String content;
    }

    static final class Discriminate {
        int id;
        String name;
        List<Series> series;
    }

    static final class Series {
        int id;
        String name;
        int levels;
    }

    static final class Collection {
        int id;
        String content;
        String color;
        List<Picture> pictures;
    }

    static final class Picture {
        String content;
        String color;
    }

    static final class Word {
        String word;
        String symbol;
        String meaning;
        int degree;
    }

    static final class User {
        int userid;
        String password;
        String place = "";
        String userpic = "";
        String phone;
        String nick = "";
        String gender = "0";
        int throuth_score;
        int pk_score;
        int pk_win;
        int pk_lose;
        int pk_equal;
        int easy_score;
        int ordinary_score;
        int difficulty_score;
        String registertime;
        String personalsignature = "";
        String originalpassword;
        String devicetoken = "";
        /** Series id to the number of levels passed there. */
        final Map<Integer, Integer> passnum = new HashMap<>();
        /** Series id to the right answers given in its levels. */
        final Map<Integer, Integer> seriesScore = new HashMap<>();
        final Set<Integer> friends = new TreeSet<>();
        /** Users this user has liked. */
        final Set<Integer> loved = new HashSet<>();
        int lovesReceived;
        final Map<LocalDate, Day> days = new HashMap<>();
        /** GetUserMsg rows, newest first. */
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    /** What a user did on one day. */
    static final class Day {
        final Set<String> levels = new HashSet<>();
        int words;
    }

    static final class Blob {
        final String type;
        final byte[] bytes;

        Blob(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    final Seed seed;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Blob> files = new HashMap<>();
    final Map<Integer, List<String>> pushes = new HashMap<>();
    final Map<Integer, Matches.Match> matches = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    int nextUserId = 1;
    int nextPkId = 1;
    int nextUpload = 1;

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/server-seed.json"),
                StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Blob sound = new Blob("audio/mpeg", Media.silentMp3());
        for (int i = 1; i <= seed.words.size(); i++) {
            files.put(soundPath(i), sound);
        }
        for (Collection c : seed.collections) {
            picture("/Files/pic/home" + c.id + ".png", c.color, 320, 160);
            for (int i = 0; i < c.pictures.size(); i++) {
                picture("/Files/pic/home" + c.id + "_" + (i + 1) + ".png", c.pictures.get(i).color, 320, 480);
            }
        }
    }

    static Map<String, Object> ok() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 1);
        result.put("message", "成功");
        return result;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 0);
        result.put("message", message);
        return result;
    }

    static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    /** Registers a generated picture at path and returns its URL. */
    String picture(String path, String color, int width, int height) {
        files.put(path, new Blob("image/png", Media.png(color, width, height)));
        return BASE + path;
    }

    User user(int userid) {
        return users.get(userid);
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    static String name(User u) {
        return u.nick == null || u.nick.isEmpty() ? u.phone : u.nick;
    }

    static int levelCount(User u) {
        int sum = 0;
        for (int n : u.passnum.values()) {
            sum += n;
        }
        return sum;
    }

    /** The user level that opens the iShow series: 1 at the start, one more per 5 levels passed, at most 6. */
    static String level(User u) {
        return String.valueOf(Math.min(6, 1 + levelCount(u) / 5));
    }

    /** The complete user record, every field of the client's user class. */
    static Map<String, Object> record(User u) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userid", u.userid);
        r.put("password", u.password);
        r.put("place", u.place);
        r.put("userpic", u.userpic);
        r.put("phone", u.phone);
        r.put("nick", u.nick);
        r.put("gender", u.gender);
        r.put("qq_token", "");
        r.put("tencent_token", "");
        r.put("throuth_score", u.throuth_score);
        r.put("pk_score", u.pk_score);
        r.put("pk_win", u.pk_win);
        r.put("pk_lose", u.pk_lose);
        r.put("pk_equal", u.pk_equal);
        r.put("easy_score", u.easy_score);
        r.put("ordinary_score", u.ordinary_score);
        r.put("difficulty_score", u.difficulty_score);
        r.put("registertime", u.registertime);
        r.put("personalsignature", u.personalsignature);
        r.put("originalpassword", u.originalpassword);
        r.put("level", level(u));
        return r;
    }

    static Map<String, Object> rankRow(User u, int score, User viewer) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userid", u.userid);
        r.put("nick", name(u));
        r.put("userpicurl", u.userpic);
        r.put("score", score);
        r.put("pk_win", u.pk_win);
        r.put("pk_lose", u.pk_lose);
        r.put("islove", viewer != null && viewer.loved.contains(u.userid) ? 1 : 0);
        return r;
    }

    /** Sorts rows by score, highest first, and answers one page of 10 with nextflag. */
    static Map<String, Object> page(List<Map<String, Object>> rows, int page) {
        sortByScore(rows);
        int from = Math.min(rows.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        Map<String, Object> result = ok();
        result.put("rankList", new ArrayList<>(rows.subList(from, to)));
        result.put("nextflag", to < rows.size() ? 1 : 0);
        return result;
    }

    static void sortByScore(List<Map<String, Object>> rows) {
        rows.sort((a, b) -> (Integer) b.get("score") - (Integer) a.get("score"));
    }

    Series series(int classifyid) {
        for (Discriminate d : seed.discriminates) {
            for (Series s : d.series) {
                if (s.id == classifyid) {
                    return s;
                }
            }
        }
        return null;
    }

    Discriminate discriminate(int id) {
        for (Discriminate d : seed.discriminates) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    static String soundPath(int wordid) {
        return "/Files/sound/" + wordid + ".mp3";
    }

    /** The indexes into the word list of the 20 words of one level, the same on every call. */
    List<Integer> levelWords(Series s, int level) {
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < seed.words.size(); i++) {
            all.add(i);
        }
        Collections.shuffle(all, new Random(s.id * 1000L + level));
        return all.subList(0, QUESTIONS_PER_LEVEL);
    }

    List<Map<String, Object>> levelQuestions(Series s, int level) {
        Random random = new Random(s.id * 7919L + level);
        List<Map<String, Object>> list = new ArrayList<>();
        List<Integer> words = levelWords(s, level);
        for (int i = 0; i < words.size(); i++) {
            list.add(question(s.id * 10000 + level * 100 + i + 1, words.get(i), random));
        }
        return list;
    }

    /** Two indexes of other words than index, for wrong options. */
    int[] others(int index, Random random) {
        int n = seed.words.size();
        int a = (index + 1 + random.nextInt(n - 1)) % n;
        int b;
        do {
            b = (index + 1 + random.nextInt(n - 1)) % n;
        } while (b == a);
        return new int[] {a, b};
    }

    /** Three option texts with right at position rightoption and the other two texts in the remaining places. */
    static void options(Map<String, Object> q, int rightoption, String right, String wrong1, String wrong2) {
        String[] texts = new String[3];
        texts[rightoption] = right;
        texts[(rightoption + 1) % 3] = wrong1;
        texts[(rightoption + 2) % 3] = wrong2;
        q.put("rightoption", rightoption);
        q.put("translatea", texts[0]);
        q.put("translateb", texts[1]);
        q.put("translatec", texts[2]);
    }

    /** A question: the English word as the stem, its meaning among three options. */
    Map<String, Object> question(int dataid, int index, Random random) {
        Word w = seed.words.get(index);
        int[] other = others(index, random);
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("dataid", dataid);
        q.put("wordid", index + 1);
        q.put("word", w.word);
        q.put("phonetic_symbol", w.symbol);
        q.put("pronunciation", BASE + soundPath(index + 1));
        options(q, random.nextInt(3), w.meaning, seed.words.get(other[0]).meaning, seed.words.get(other[1]).meaning);
        q.put("isright", false);
        return q;
    }

    Day today(User u) {
        return u.days.computeIfAbsent(LocalDate.now(), d -> new Day());
    }

    /** Consecutive days with activity up to today (or up to yesterday when today has none yet). */
    static int streak(User u) {
        LocalDate day = LocalDate.now();
        if (!u.days.containsKey(day)) {
            day = day.minusDays(1);
        }
        int n = 0;
        while (u.days.containsKey(day)) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    void push(int userid, String json) {
        pushes.computeIfAbsent(userid, k -> new ArrayList<>()).add(json);
    }
}
