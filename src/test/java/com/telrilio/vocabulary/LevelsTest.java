/*
 * Drives the word-through screens end to end under Robolectric through an AppDriver, checking both
 * what the screens show and what the server and local database hold afterwards. Server helpers
 * write and read server state directly with d.server.call, a path plus a field map returning a
 * response map. Navigation helpers open a series tab, find a level's cell on the map and wait for
 * the quiz. meanings pulls a level's answer key from the server so that answer and play can tap a
 * right or a wrong option by its text. The tests rely on the server's seeded series, such as
 * classify 1, 7 and 12, and their level and question counts.
 */
package com.telrilio.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.activity.CachaListActivity;
import com.telrilio.vocabulary.activity.HomeActivity;
import com.telrilio.vocabulary.activity.SharedActivity;
import com.telrilio.vocabulary.activity.ThrouthChartActivity;
import com.telrilio.vocabulary.activity.ThrouthChartDetailActivity;
import com.telrilio.vocabulary.activity.ThrouthChartPointActivity;
import com.telrilio.vocabulary.activity.ThrouthFailActivity;
import com.telrilio.vocabulary.activity.ThrouthSuccessActivity;
import com.telrilio.vocabulary.activity.ViewPagerFragment;
import com.telrilio.vocabulary.activity.WebViewActivity;
import com.telrilio.vocabulary.activity.WordThroughActivity;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.data.Discriminate;
import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.data.LocalClassify;
import com.telrilio.vocabulary.data.LocalExamQuestion;
import com.telrilio.vocabulary.data.LocalLevel;
import com.telrilio.vocabulary.data.LocalScoreCommit;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.db.dao.LocalClassifyDao;
import com.telrilio.vocabulary.db.dao.LocalExamQuestionDao;
import com.telrilio.vocabulary.db.dao.LocalLevelDao;
import com.telrilio.vocabulary.db.dao.LocalScoreCommitDao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Word-through levels: series tabs, offline download, level map, the level quiz, results, ranking. */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
    /**
     * Phone of the signed-in user; the ranking test registers 13800000001 to 13800000011, which
     * never collide with it.
     */
    static final String PHONE = "13900000001";
    AppDriver d;

    @Before
    public void start() {
        // Each test gets its own driver, so activities, toasts and played sounds from one test are
        // not seen by the next.
        d = new AppDriver();
    }

    @After
    public void end() {
        // Several tests switch the network off midway, so it is turned back on before the driver
        // is closed.
        d.network(true);
        d.close();
    }

    /** Registers a user on the server; returns the id. */
    int register(String phone, String nick) {
        Map<String, Object> f = new HashMap<>();
        f.put("phone", phone);
        f.put("nickname", nick);
        f.put("password", "pw");
        // The userid is cast straight to Integer, so a missing userInfo or userid fails with an
        // exception rather than returning a default.
        return (Integer) ((Map<?, ?>) d.server.call("/Api/User/Register", f).get("userInfo")).get("userid");
    }

    /** Records a level result on the server, as the result screens send it. */
    void result(int userid, int classifyid, int passnum, int score) {
        Map<String, Object> f = new HashMap<>();
        f.put("userid", userid);
        f.put("classifyid", classifyid);
        f.put("passnum", passnum);
        f.put("score", score);
        // levelscore is five points per right answer: 19 right gives 95, the figure the pass
        // screen shows for 19 of 20.
        f.put("levelscore", score * 5);
        d.server.call("/Api/Throuth/ThrouthResult", f);
    }

    /**
     * Returns the highest level the server counts as passed for this user and series: 0 after only
     * failed results, 1 once level 1 is passed.
     */
    int passnum(int userid, int classifyid) {
        Map<String, Object> f = new HashMap<>();
        f.put("userid", userid);
        f.put("classifyid", classifyid);
        return (Integer) d.server.call("/Api/Throuth/ThrouthLevel", f).get("passnum");
    }

    /** The user's score in the level ranking. */
    int score(int userid) {
        Map<String, Object> f = new HashMap<>();
        f.put("userid", userid);
        f.put("page", 1);
        // Only page 1 of the ranking is scanned, so a user ranked beyond it reads as -1.
        for (Object o : (List<?>) d.server.call("/Api/Throuth/ThrouthRank", f).get("rankList")) {
            // equals on the boxed userid matches only when the map value is an Integer; a Long
            // with the same value would not match.
            if (((Map<?, ?>) o).get("userid").equals(userid)) {
                return (Integer) ((Map<?, ?>) o).get("score");
            }
        }
        return -1;
    }

    /** Opens the series at row (1-based) of the discriminate tab (1-3) from the home tile; the level map is then on top. */
    void openSeries(int tab, int row) {
        d.click("@iv_home_part1");
        assertTrue(d.waitForActivity(WordThroughActivity.class, 5000));
        if (tab > 1) {
            // The first tab is selected on entry, so only tabs 2 and 3 need a tap.
            d.click("@tv_title_item" + tab);
        }
        ListView list = seriesList(tab);
        // Waits until position row exists in the adapter, since clickRow addresses adapter
        // positions, which run below getCount.
        assertTrue(d.waitFor(() -> list.getAdapter().getCount() > row, 5000));
        d.clickRow(list, row);
    }

    ListView seriesList(int discriminateid) {
        // The fragment is found by its discriminateid argument rather than by pager position,
        // because the manager can hold several pager fragments at once; if none matches, null is
        // returned and the caller fails on it.
        for (Fragment f : ((FragmentActivity) d.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ViewPagerFragment && f.getArguments().getInt("discriminateid") == discriminateid) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_vp_content)).getRefreshableView();
            }
        }
        return null;
    }

    /** The cell of a level on the map, by its title. */
    View cell(String title) {
        assertTrue(d.waitFor(() -> d.find(title) != null, 5000));
        // find returns the title text; its parent is the cell that gets the click listener, which
        // is why tests use hasOnClickListeners on it to tell open levels from locked ones.
        return (View) d.find(title).getParent();
    }

    /** Taps an open level on the map and waits for its first question. */
    void startLevel(String title) {
        d.click(cell(title));
        waitForQuestion(1);
    }

    void waitForQuestion(int n) {
        // The counter reads "n/total", and matching the "n/" prefix keeps 1 from matching "11/20".
        assertTrue(d.waitFor(() -> d.top() instanceof ThrouthChartDetailActivity
                && d.text("@tv_question_num").getText().toString().startsWith(n + "/"), 5000));
    }

    /** Word to the text of its right option, for a level of a series. */
    Map<String, String> meanings(int classifyid, int level) {
        Map<String, Object> f = new HashMap<>();
        f.put("classifyid", classifyid);
        f.put("passnum", level);
        Map<String, String> m = new HashMap<>();
        for (Object o : (List<?>) d.server.call("/Api/Throuth/ThrouthDetailInfo", f).get("infoList")) {
            Map<?, ?> q = (Map<?, ?>) o;
            // rightoption is an index 0 to 2 turned into a key suffix: rightoption 1 gives
            // "translateb".
            m.put((String) q.get("word"), (String) q.get("translate" + "abc".charAt((Integer) q.get("rightoption"))));
        }
        return m;
    }

    /** Answers the question on screen once its options take taps, by the option's text; returns the word. */
    String answer(Map<String, String> meanings, boolean right) {
        // The quiz test also waits 600 ms before the word's sound plays, so the same wait is made
        // before reading the word and tapping.
        d.advance(600);
        String word = d.text("@tv_word").getText().toString();
        for (String id : new String[] {"@tv_mean_a", "@tv_mean_b", "@tv_mean_c"}) {
            // With right true the option equal to the meaning is tapped; with right false the
            // first option that differs is. A word missing from meanings gives a
            // NullPointerException here.
            if (meanings.get(word).equals(d.text(id).getText().toString()) == right) {
                d.click(id);
                // One second lets the app show its feedback and move to the next question before
                // the next call reads tv_word.
                d.advance(1000);
                return word;
            }
        }
        throw new AssertionError("no option for " + word);
    }

    /** Answers count questions of the level on screen, the first wrong ones wrongly; returns the words answered wrongly. */
    List<String> play(int classifyid, int level, int wrong, int count) {
        Map<String, String> m = meanings(classifyid, level);
        List<String> wrongWords = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The first wrong questions are answered wrongly: play(1, 1, 2, 2) answers both
            // wrongly and returns both words.
            String word = answer(m, i >= wrong);
            if (i < wrong) {
                wrongWords.add(word);
            }
        }
        return wrongWords;
    }

    @Test
    public void tabsListTheSeriesOfEachDiscriminateAndTheThirdIsGatedByLevel() {
        d.signIn(PHONE, "阿明");
        openSeries(1, 1);
        assertEquals(ThrouthChartPointActivity.class, d.top().getClass());
        assertEquals("四级核心词汇", d.text("@tv_title").getText().toString());
        d.back();
        assertEquals("考试", d.text("@tv_title_item1").getText().toString());
        assertEquals("口语", d.text("@tv_title_item2").getText().toString());
        assertEquals("iShow", d.text("@tv_title_item3").getText().toString());
        assertNotNull(d.find("考研词汇"));
        assertNotNull(d.find("40词汇"));
        d.click("@tv_title_item3");
        // Tapping the third tab is checked to leave that tab's view unselected.
        assertFalse(d.find("@tv_title_item3").isSelected());
        ListView list = seriesList(3);
        assertTrue(d.waitFor(() -> list.getAdapter().getCount() == 7, 5000));
        assertEquals("iShow体验", ((TextView) d.row(list, 2).findViewById(R.id.tv_item)).getText().toString());
        d.clickRow(list, 2);
        // Row 2 of the third tab needs a higher user level, so a toast appears and the series
        // screen stays on top.
        assertEquals("您的等级不够！", d.newToast());
        assertEquals(WordThroughActivity.class, d.top().getClass());
        d.clickRow(list, 1);
        assertEquals(ThrouthChartPointActivity.class, d.top().getClass());
        assertEquals("iShow晨读", d.text("@tv_title").getText().toString());
    }

    @Test
    public void tabsWithoutTitlesAreFetchedAgainAndShown() {
        d.signIn(PHONE, "阿明");
        // Discriminates that carry only ids stand in for a cache without titles; the TypeToken
        // subclass keeps the List generic type for Gson.
        VocabularyApplication.mDiscriminates = new Gson().fromJson("[{\"id\":1},{\"id\":2},{\"id\":3}]",
                new TypeToken<List<Discriminate>>() {}.getType());
        d.click("@iv_home_part1");
        // The titles appear only after the screen fetches the discriminates again, so the test
        // waits for them rather than reading at once.
        assertTrue(d.waitFor(() -> "考试".equals(d.text("@tv_title_item1").getText().toString()), 5000));
        assertEquals("iShow", d.text("@tv_title_item3").getText().toString());
        assertTrue(d.waitFor(() -> seriesList(1).getAdapter().getCount() > 1, 5000));
    }

    @Test
    public void downloadedSeriesIsStoredListedInTheCacheAndPlayedOffline() throws Exception {
        d.signIn(PHONE, "阿明");
        d.click("@iv_home_part1");
        d.click("@tv_title_item3");
        ListView list = seriesList(3);
        assertTrue(d.waitFor(() -> list.getAdapter().getCount() == 7, 5000));
        d.row(list, 1).findViewById(R.id.donwload_all).performClick();
        d.settle();
        LocalClassifyDao classifies = new LocalClassifyDao(VocabularyApplication.mDataBaseHelper);
        // Series 7 is counted as downloaded only once its series row is stored, which the cut-off
        // test shows happens after every level.
        assertTrue(d.waitFor(() -> count(classifies) == 1, 20000));
        assertEquals(2, classifies.queryForId(7).getThrouthcount());
        assertEquals(2, new LocalLevelDao(VocabularyApplication.mDataBaseHelper).queryForEq("classifyid", 7).size());
        // Two levels of 20 questions each give the 40 stored questions.
        assertEquals(40, new LocalExamQuestionDao(VocabularyApplication.mDataBaseHelper).queryForEq("classifyid", 7).size());
        // Every word of level 2 must have a non-empty mp3 saved, not just level 1.
        for (String word : meanings(7, 2).keySet()) {
            assertTrue(word, new File(Settings.DOWNLOAD_MP3_PATH, word + ".mp3").length() > 0);
        }
        // Only the downloaded row hides its download icon; the row below keeps it.
        assertTrue(d.waitFor(() -> d.row(list, 1).findViewById(R.id.imageview_down).getVisibility() == View.GONE, 2000));
        assertEquals(View.VISIBLE, d.row(list, 2).findViewById(R.id.imageview_down).getVisibility());

        d.back();
        d.click("@tv_tab_more");
        d.click("@setting_listcache");
        assertEquals(CachaListActivity.class, d.top().getClass());
        assertNotNull(d.find("iShow晨读"));
        // The network goes off before opening from the cache, so the map and the quiz below must
        // come from the local database.
        d.network(false);
        d.click("iShow晨读");
        assertEquals(ThrouthChartPointActivity.class, d.top().getClass());
        assertTrue(d.top().getIntent().getBooleanExtra("islocal", false));
        // Level 2 stays locked offline too, since the user has passed no level of this series.
        assertFalse(cell("第2关").hasOnClickListeners());
        startLevel("第1关");
        assertEquals("1/20", d.text("@tv_question_num").getText().toString());
        assertTrue(meanings(7, 1).containsKey(d.text("@tv_word").getText().toString()));
    }

    @Test
    public void aDownloadCutOffBeforeItsLastLevelIsNotStored() throws Exception {
        d.signIn(PHONE, "阿明");
        d.click("@iv_home_part1");
        ListView list = seriesList(1);
        assertTrue(d.waitFor(() -> list.getAdapter().getCount() > 1, 5000));
        d.row(list, 1).findViewById(R.id.donwload_all).performClick();
        d.settle();
        LocalLevelDao levels = new LocalLevelDao(VocabularyApplication.mDataBaseHelper);
        // Waits until at least one level is stored, then clears any pending toast so the next one
        // read is the network error.
        assertTrue(d.waitFor(() -> count(levels) > 0, 20000));
        d.newToast();
        d.network(false);
        assertTrue(d.waitFor(() -> d.string(R.string.net_error).equals(d.newToast()), 20000));
        // No series row is stored after the cut, so the series is not counted as downloaded and
        // its icon stays.
        assertEquals(0, count(new LocalClassifyDao(VocabularyApplication.mDataBaseHelper)));
        assertEquals(View.VISIBLE, d.row(list, 1).findViewById(R.id.imageview_down).getVisibility());
    }

    @Test
    public void levelMapShowsPagesOf25AndOpensPassedLevelsPlusOneAfterACountdown() {
        int uid = register(PHONE, "阿明");
        // Passing up to 26 of series 12 opens levels 1 to 27, passed plus one, while 28 shows a
        // clock; 30 levels at 25 per page give two page dots and no 第31关.
        result(uid, 12, 26, 0);
        d.signIn(PHONE, "阿明");
        openSeries(3, 6);
        assertEquals("iShow高级", d.text("@tv_title").getText().toString());
        assertTrue(d.waitFor(() -> ((ViewGroup) d.find("@li_point_contain")).getChildCount() == 2, 5000));
        assertTrue(cell("第25关").hasOnClickListeners());
        assertTrue(cell("第27关").hasOnClickListeners());
        assertEquals(View.VISIBLE, cell("第27关").findViewById(R.id.tv_through_num2).getVisibility());
        assertFalse(cell("第28关").hasOnClickListeners());
        assertEquals(View.VISIBLE, cell("第28关").findViewById(R.id.iv_clock3).getVisibility());
        assertNull(d.find("第31关"));

        ThrouthChartPointActivity map = (ThrouthChartPointActivity) d.top();
        cell("第27关").performClick();
        assertEquals(View.VISIBLE, d.find("@ready_layout").getVisibility());
        // The countdown starts at "3"; after settling it reads "1" and the quiz has opened.
        assertEquals("3", d.text("@readynum").getText().toString());
        d.settle();
        assertEquals("1", ((TextView) map.findViewById(R.id.readynum)).getText().toString());
        // The intent is read before the class is checked and then carries the level, series and
        // total of 30.
        Intent it = d.top().getIntent();
        assertEquals(ThrouthChartDetailActivity.class, d.top().getClass());
        assertEquals(27, it.getIntExtra("passnum", 0));
        assertEquals(12, it.getIntExtra("classifyid", 0));
        assertEquals(30, it.getIntExtra("totallevel", 0));
        assertEquals("第27关", d.text("@tv_title").getText().toString());
    }

    @Test
    public void aSeriesOfTwentyFiveLevelsFillsOnePage() throws Exception {
        d.signIn(PHONE, "阿明");
        LocalClassify series = new LocalClassify();
        series.setDataid(30);
        series.setThrouthcount(25);
        new LocalClassifyDao(VocabularyApplication.mDataBaseHelper).addLocalClassify(series);
        LocalLevelDao levels = new LocalLevelDao(VocabularyApplication.mDataBaseHelper);
        for (int i = 1; i <= 25; i++) {
            LocalLevel level = new LocalLevel();
            level.setDataid(3000 + i);
            level.setClassifyid(30);
            level.setLevel(i);
            levels.addLocalLevel(level);
        }
        d.launch(ThrouthChartPointActivity.class, new Intent(d.app, ThrouthChartPointActivity.class)
                .putExtra("classifyid", 30).putExtra("islocal", true));
        cell("第25关");
        // 25 levels divide into exactly one page, and with a single page no page dots are added.
        assertEquals(1, ((ViewPager) d.find("@vp_word_through")).getAdapter().getCount());
        assertEquals(0, ((ViewGroup) d.find("@li_point_contain")).getChildCount());
    }

    @Test
    public void theMapDestroyedDuringItsCountdownWithSoundOnRunsItOutQuietly() throws Exception {
        d.signIn(PHONE, "阿明");
        // check 1 turns sound on; the switch test shows that turning it off writes 0.
        d.app.getSharedPreferences("music", Context.MODE_PRIVATE).edit().putInt("check", 1).commit();
        openSeries(1, 1);
        ThrouthChartPointActivity map = (ThrouthChartPointActivity) d.top();
        cell("第1关").performClick();
        // One main-looper task is enough to start the countdown animation, which isShowAnim then
        // shows.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue((Boolean) VocabularyTest.field(map, "isShowAnim"));
        // The map is destroyed mid-countdown; the remaining ticks still run to "1" within two
        // seconds without error.
        d.stack.get(d.stack.size() - 1).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertEquals("1", ((TextView) map.findViewById(R.id.readynum)).getText().toString());
    }

    @Test
    public void quizShowsTheWordPlaysItsSoundAndBooksWrongAnswers() throws Exception {
        d.signIn(PHONE, "阿明");
        openSeries(1, 1);
        startLevel("第1关");
        Map<String, String> m = meanings(1, 1);
        String word = d.text("@tv_word").getText().toString();
        // The phonetic symbol is shown in square brackets.
        assertTrue(d.text("@tv_symbol").getText().toString().matches("\\[.+\\]"));
        // Within two seconds the answer clock shows a value between 10 and 14.
        assertTrue(d.waitFor(() -> d.text("@tv_clock").getText().toString().matches("1[0-4]"), 2000));
        Set<String> options = new HashSet<>();
        for (String id : new String[] {"@tv_mean_a", "@tv_mean_b", "@tv_mean_c"}) {
            options.add(d.text(id).getText().toString());
        }
        // Three distinct options, one of them the right meaning.
        assertEquals(3, options.size());
        assertTrue(options.contains(m.get(word)));

        File sound = new File(Settings.DOWNLOAD_MP3_PATH, word + ".mp3");
        DataSource source = DataSource.toDataSource(sound.getPath());
        d.advance(600);
        assertTrue(d.waitFor(() -> d.played.contains(source), 5000));
        // The file's time is set to 1000 before the speaker tap; it still reads 1000 afterwards,
        // so the replay plays the saved file without writing it again.
        assertTrue(sound.setLastModified(1000));
        d.click("@rl_speak_contain");
        assertEquals(2, Collections.frequency(d.played, source));
        assertEquals(1000, sound.lastModified());

        // The two wrong answers are questions 1 and 2, so the first wrong word is the one shown at
        // the start.
        List<String> wrong = play(1, 1, 2, 2);
        assertEquals(word, wrong.get(0));
        assertEquals("3/20", d.text("@tv_question_num").getText().toString());
        play(1, 1, 0, 1);
        // One right answer scores 5分.
        assertEquals("5分", d.text("@tv_score").getText().toString());
        // 17 more right answers make 18 of 20, which opens the pass screen; the fail test shows 17
        // of 20 does not.
        play(1, 1, 0, 17);
        assertEquals(ThrouthSuccessActivity.class, d.top().getClass());
        assertEquals(18, d.top().getIntent().getIntExtra("rightcount", 0));
        Set<String> booked = new HashSet<>();
        for (ErrorQuestion q : new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper).queryForAll()) {
            booked.add(q.getWord());
        }
        // The error book holds exactly the words answered wrongly.
        assertEquals(new HashSet<>(wrong), booked);
    }

    @Test
    public void aDownloadedWavPronunciationPlaysFromItsFile() throws Exception {
        d.signIn(PHONE, "阿明");
        LocalExamQuestion q = new LocalExamQuestion();
        q.setDataid(3101);
        q.setClassifyid(31);
        q.setLevelnum(1);
        q.setWord("hello");
        // The pronunciation ends in .wav, and the quiz plays the saved file of that name from the
        // download folder.
        q.setPronunciation("http://res.example/Files/sound/hello.wav");
        new LocalExamQuestionDao(VocabularyApplication.mDataBaseHelper).addLocalExamQuestion(q);
        File wav = new File(Settings.DOWNLOAD_MP3_PATH, "hello.wav");
        wav.getParentFile().mkdirs();
        java.nio.file.Files.write(wav.toPath(), new byte[] {1});
        d.launch(ThrouthChartDetailActivity.class, new Intent(d.app, ThrouthChartDetailActivity.class)
                .putExtra("classifyid", 31).putExtra("passnum", 1).putExtra("islocal", true));
        waitForQuestion(1);
        d.advance(600);
        assertTrue(d.waitFor(() -> d.played.contains(DataSource.toDataSource(wav.getPath())), 5000));
    }

    @Test
    public void soundSwitchShowsOnAtTheStartAndOffSilencesTheCountdown() throws Exception {
        d.signIn(PHONE, "阿明");
        d.click("@tv_tab_more");
        CompoundButton sound = (CompoundButton) d.find("@music_box");
        assertTrue(sound.isChecked());
        d.click(sound);
        assertEquals(0, d.app.getSharedPreferences("music", Context.MODE_PRIVATE).getInt("check", -1));
        d.click("@tv_tab_home");
        openSeries(1, 1);
        // The countdown tick player is read from a private field by the shared reflection helper.
        MediaPlayer tick = (MediaPlayer) VocabularyTest.field(d.top(), "mWaitmp");
        d.click(cell("第1关"));
        // With sound off the tick player is left prepared and never started.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(tick).getState());
    }

    @Test
    public void passScreenSendsTheResultListsTheWordsSharesAndOpensTheNextLevel() {
        int uid = d.signIn(PHONE, "阿明");
        int before = VocabularyApplication.mUserInfo.getThrouth_score();
        openSeries(1, 1);
        startLevel("第1关");
        // One wrong answer leaves 19 right: the screen shows 95, the user's score rises by 19, and
        // the server records level 1 as passed with ranking score 19.
        List<String> wrong = play(1, 1, 1, 20);
        assertEquals(ThrouthSuccessActivity.class, d.top().getClass());
        assertEquals("95", d.text("@tv_score").getText().toString());
        assertTrue(d.waitFor(() -> VocabularyApplication.mUserInfo.getThrouth_score() == before + 19, 5000));
        assertEquals(1, passnum(uid, 1));
        assertEquals(19, score(uid));
        // After 1.6 s the seal sound plays and the score label moves to the user's previous score
        // plus 95.
        d.elapse(1600);
        assertTrue(d.played.contains(DataSource.toDataSource("android.resource://" + d.app.getPackageName() + "/" + R.raw.seal)));
        assertTrue(d.waitFor(() -> String.valueOf(before + 95).equals(d.text("@tv_score").getText().toString()), 5000));

        ListView words = ((PullToRefreshListView) d.find("@error_listview")).getRefreshableView();
        // 21 rows for the 20 words; row 1 holds the first word answered, which here is the wrong
        // one.
        assertEquals(21, words.getAdapter().getCount());
        assertEquals(wrong.get(0), ((TextView) d.row(words, 1).findViewById(R.id.tv_word)).getText().toString());
        d.clickRow(words, 1);
        assertEquals(WebViewActivity.class, d.top().getClass());
        assertEquals(wrong.get(0), d.top().getIntent().getStringExtra("word"));
        d.back();
        d.click("@tv_low_show");
        assertEquals(SharedActivity.class, d.top().getClass());
        // The share screen is opened with shareTag 2.
        assertEquals(2, d.top().getIntent().getIntExtra("shareTag", 0));
        d.back();
        d.click("@tv_next");
        waitForQuestion(1);
        assertEquals(2, d.top().getIntent().getIntExtra("passnum", 0));
        assertEquals("单词闯关", d.text("@tv_title").getText().toString());
        assertTrue(meanings(1, 2).containsKey(d.text("@tv_word").getText().toString()));
        // Back from level 2 returns to the map, which reloads with level 2 open and level 3 still
        // locked.
        d.click("@iv_back");
        assertEquals(ThrouthChartPointActivity.class, d.top().getClass());
        assertTrue(d.waitFor(() -> cell("第2关").hasOnClickListeners(), 5000));
        assertFalse(cell("第3关").hasOnClickListeners());
    }

    @Test
    public void failScreenSendsTheResultWithoutPassingAndAgainRepeatsTheLevel() {
        int uid = d.signIn(PHONE, "阿明");
        int before = VocabularyApplication.mUserInfo.getThrouth_score();
        openSeries(1, 1);
        startLevel("第1关");
        // Three wrong answers leave 17 right: fail screen, 85 points, ranking score 17, but
        // nothing passed.
        play(1, 1, 3, 20);
        assertEquals(ThrouthFailActivity.class, d.top().getClass());
        assertEquals("85", d.text("@tv_score").getText().toString());
        assertTrue(d.waitFor(() -> score(uid) == 17, 5000));
        d.elapse(1600);
        assertTrue(d.played.contains(DataSource.toDataSource("android.resource://" + d.app.getPackageName() + "/" + R.raw.seal)));
        assertTrue(d.waitFor(() -> String.valueOf(before + 85).equals(d.text("@tv_score").getText().toString()), 5000));
        assertEquals(0, passnum(uid, 1));
        // The next-match button stays hidden until the result area is tapped; it then restarts
        // level 1.
        assertEquals(View.GONE, d.find("@tv_next_match").getVisibility());
        d.click("@rl_result");
        d.click("@tv_next_match");
        waitForQuestion(1);
        assertEquals(1, d.top().getIntent().getIntExtra("passnum", 0));
        assertEquals("第1关", d.text("@tv_title").getText().toString());
    }

    @Test
    public void resultsWithoutNetworkAreQueuedAndHomeResendsThemOnItsNextStart() throws Exception {
        int uid = d.signIn(PHONE, "阿明");
        openSeries(1, 1);
        startLevel("第1关");
        // 19 answers go through online; the network drops before the 20th, so sending the result
        // fails and one row is queued locally.
        play(1, 1, 1, 19);
        d.network(false);
        play(1, 1, 0, 1);
        assertEquals(ThrouthSuccessActivity.class, d.top().getClass());
        LocalScoreCommitDao queue = new LocalScoreCommitDao(VocabularyApplication.mDataBaseHelper);
        assertTrue(d.waitFor(() -> count(queue) == 1, 5000));
        d.network(true);
        // The network comes back to load level 2 and drops again before its last answer, queueing
        // a second result.
        d.click("@tv_next");
        waitForQuestion(1);
        play(1, 2, 3, 19);
        d.network(false);
        play(1, 2, 0, 1);
        assertEquals(ThrouthFailActivity.class, d.top().getClass());
        assertTrue(d.waitFor(() -> count(queue) == 2, 5000));
        List<LocalScoreCommit> rows = queue.queryForAll();
        assertEquals(1, rows.get(0).getLevel());
        assertEquals(1, rows.get(1).getLevel());
        // The queued fail result keeps 17 right answers and 85 points, five per right answer.
        assertEquals(17, rows.get(1).getThrouthscore());
        assertEquals(85, rows.get(1).getScore());
        assertEquals(uid, rows.get(1).getUserid());
        assertEquals(0, passnum(uid, 1));

        // A start of the home screen while offline sends nothing; draining tasks and settling lets
        // its attempt finish before the queue is counted.
        d.launch(HomeActivity.class, new Intent(d.app, HomeActivity.class));
        AppDriver.drainTasks();
        d.settle();
        assertEquals(2, count(queue));
        d.network(true);
        // Online, the next home start sends both queued results and empties the queue; the server
        // then has level 1 passed and 19 plus 17 points.
        d.launch(HomeActivity.class, new Intent(d.app, HomeActivity.class));
        assertTrue(d.waitFor(() -> count(queue) == 0, 5000));
        assertEquals(1, passnum(uid, 1));
        assertEquals(19 + 17, score(uid));
    }

    /**
     * countOf throws a checked SQLException, so it is rethrown unchecked to let the helper run
     * inside waitFor lambdas.
     */
    static long count(Dao<?, ?> dao) {
        try {
            return dao.countOf();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void nextAfterTheLastLevelOpensTheMapOfThatSeries() {
        int uid = register(PHONE, "阿明");
        // Series 7 has two levels, so passing level 1 leaves level 2 open as the last one.
        result(uid, 7, 1, 0);
        d.signIn(PHONE, "阿明");
        openSeries(3, 1);
        android.app.Activity map = d.top();
        startLevel("第2关");
        play(7, 2, 0, 20);
        assertEquals(ThrouthSuccessActivity.class, d.top().getClass());
        ThrouthSuccessActivity success = (ThrouthSuccessActivity) d.top();
        d.click("@tv_next");
        assertEquals(ThrouthChartPointActivity.class, d.top().getClass());
        // Next after the last level opens a new map of the same series, finishes the pass screen
        // and shows no toast.
        assertNotSame(map, d.top());
        assertTrue(success.isFinishing());
        assertEquals(7, d.top().getIntent().getIntExtra("classifyid", 0));
        assertTrue(cell("第2关").hasOnClickListeners());
        assertNull(d.newToast());
    }

    @Test
    public void levelRankingListsUsersByScorePagesAndLikes() {
        for (int i = 1; i <= 11; i++) {
            // Eleven users score 10 to 110, so the top row is the one with 110.
            result(register(String.valueOf(13800000000L + i), "用户" + i), 1, 0, i * 10);
        }
        int uid = d.signIn(PHONE, "阿明");
        d.launch(ThrouthChartActivity.class, new Intent(d.app, ThrouthChartActivity.class));
        PullToRefreshListView pull = (PullToRefreshListView) d.find("@chart_listview");
        ListView list = pull.getRefreshableView();
        assertTrue(d.waitFor(() -> list.getAdapter().getCount() == 11, 5000));
        View first = d.row(list, 1);
        assertEquals("用户11", ((TextView) first.findViewById(R.id.username_text)).getText().toString());
        assertEquals("已拿下  110 单词", ((TextView) first.findViewById(R.id.score_text)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ranking_img).getVisibility());
        d.pull(pull, true);
        // The second page adds two rows, and the last is ranked 12.
        assertTrue(d.waitFor(() -> list.getAdapter().getCount() == 13, 5000));
        assertEquals("12", ((TextView) d.row(list, 12).findViewById(R.id.ranking_text)).getText().toString());

        d.row(list, 1).findViewById(R.id.love_btn).performClick();
        assertTrue(d.waitForToast(d.string(R.string.love_success), 5000));
        // A second like of the same user is refused with the repeat message.
        d.row(list, 1).findViewById(R.id.love_btn).performClick();
        assertEquals(d.string(R.string.love_repeat), d.newToast());
        d.pull(pull, false);
        assertTrue(d.waitFor(() -> list.getAdapter().getCount() == 11, 5000));
        Map<String, Object> f = new HashMap<>();
        f.put("userid", uid);
        f.put("page", 1);
        // After refreshing, the server marks the first ranked user as liked for this user.
        assertEquals(1, ((Map<?, ?>) ((List<?>) d.server.call("/Api/Throuth/ThrouthRank", f).get("rankList")).get(0)).get("islove"));
    }

    @Test
    public void refusedAndFailedRequestsShowTheirMessages() {
        d.signIn(PHONE, "阿明");
        Intent map = new Intent(d.app, ThrouthChartPointActivity.class).putExtra("classifyid", 99);
        d.launch(ThrouthChartPointActivity.class, map);
        // Series 99 does not exist: the server's message is shown and the map closes back to home.
        assertTrue(d.waitForToast("该系列不存在", 5000));
        assertEquals(HomeActivity.class, d.top().getClass());

        openSeries(1, 1);
        View first = cell("第1关");
        d.network(false);
        // With the network off after the map has loaded, tapping a level shows the network error
        // and the quiz never shows a counter.
        d.click(first);
        assertTrue(d.waitForToast(d.string(R.string.net_error), 5000));
        assertEquals("", d.text("@tv_question_num").getText().toString());
        d.newToast();
        d.click("@iv_back");
        // Returning to the map reloads it, which fails offline with the same error.
        assertTrue(d.waitFor(() -> d.string(R.string.net_error).equals(d.newToast()), 5000));
        View pager = d.find("@vp_word_through");
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // The map keeps its earlier cells after the failed reload, so level 1 still takes taps.
        assertTrue(cell("第1关").hasOnClickListeners());
        d.click("@iv_back");
        assertEquals(WordThroughActivity.class, d.top().getClass());
        d.newToast();
        // Refreshing and downloading offline both show the network error, and the download icon
        // stays.
        d.pull((View) seriesList(1).getParent(), false);
        assertTrue(d.waitFor(() -> d.string(R.string.net_error).equals(d.newToast()), 5000));
        d.row(seriesList(1), 2).findViewById(R.id.donwload_all).performClick();
        assertTrue(d.waitFor(() -> d.string(R.string.net_error).equals(d.newToast()), 5000));
        assertEquals(View.VISIBLE, d.row(seriesList(1), 2).findViewById(R.id.imageview_down).getVisibility());
    }
}
