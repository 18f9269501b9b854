/*
 * Robolectric tests for the timed vocabulary test (level choice, questions, result upload,
 * ranking) and for the error book with its re-study screen. Question lists come from the server
 * through questions(degree), and the tests work out right and wrong options from rightoption.
 * store writes questions straight into the error book's table to set up re-study. The screens'
 * clocks run on real java.util.Timers, so tick reaches into private fields by reflection and steps
 * the timer task by hand. Renaming fields such as mTimer, mTask, recLen or mp breaks these tests.
 */
package com.telrilio.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.activity.HomeActivity;
import com.telrilio.vocabulary.activity.PassFragment;
import com.telrilio.vocabulary.activity.VocabularyActivity;
import com.telrilio.vocabulary.activity.VocabularyEasyActivity;
import com.telrilio.vocabulary.activity.VocabularyRankingActivity;
import com.telrilio.vocabulary.activity.VocabullaryResultActivity;
import com.telrilio.vocabulary.activity.WebViewActivity;
import com.telrilio.vocabulary.activity.WrongDetailActivity;
import com.telrilio.vocabulary.activity.WrongExamActivity;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/** The vocabulary test (level choice, test, result, ranking) and the error book with re-study. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyTest {
    static final String PHONE = "13900000006";
    /**
     * Indexed by a question's rightoption (0, 1 or 2): OPTIONS are the tappable rows and MEANS the
     * text shown in them.
     */
    static final String[] OPTIONS = {"@li_a", "@li_b", "@li_c"};
    static final String[] MEANS = {"@tv_mean_a", "@tv_mean_b", "@tv_mean_c"};
    AppDriver d;

    @Before
    public void start() {
        d = new AppDriver();
    }

    @After
    public void end() {
        d.close();
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> questions(int degree) {
        // The server's question list for one degree, in the order the test screens ask it.
        return (List<Map<String, Object>>) d.call("/Api/Vocabulary/VocabularyDetailInfo", "degree", degree).get("infoList");
    }

    int register(String phone, String nick) {
        Map<?, ?> user = (Map<?, ?>) d.call("/Api/User/Register", "phone", phone, "nickname", nick, "password", "pw")
                .get("userInfo");
        // The userid is cast straight to Integer, so the reply must decode it as an Integer.
        return (Integer) user.get("userid");
    }

    ErrorQuestionDao book() throws Exception {
        // A new DAO over the application's database helper on every call.
        return new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper);
    }

    Set<Integer> bookIds() throws Exception {
        Set<Integer> ids = new HashSet<>();
        // Only word ids are kept, so the set tells which words are booked, not how many rows hold
        // them.
        for (ErrorQuestion e : book().queryForAll()) {
            ids.add(e.getWordid());
        }
        return ids;
    }

    void store(Map<String, Object> q) throws Exception {
        ErrorQuestion e = new ErrorQuestion();
        // The casts assume the server map holds wordid and rightoption as Integers.
        e.setWordid((Integer) q.get("wordid"));
        e.setWord((String) q.get("word"));
        e.setPhonetic_symbol((String) q.get("phonetic_symbol"));
        e.setRightoption((Integer) q.get("rightoption"));
        e.setTranslatea((String) q.get("translatea"));
        e.setTranslateb((String) q.get("translateb"));
        e.setTranslatec((String) q.get("translatec"));
        // createOrUpdate keeps one row per word if the same question is stored twice.
        book().createOrUpdate(e);
    }

    static String meaning(Map<String, Object> q) {
        // rightoption picks the matching translation: 0 gives translatea, 1 translateb, 2
        // translatec.
        return (String) q.get(new String[] {"translatea", "translateb", "translatec"}[(Integer) q.get("rightoption")]);
    }

    void touch(String id) {
        // Sends only an ACTION_DOWN at (1, 1) with zero times; the level rows react to the press
        // itself.
        d.find(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Options open 1.5 s after a question shows; the chosen one is tapped and the answer slides away. */
    void answer(View option) {
        // Options can be tapped only 1.5 s after a question appears. The second 1.5 s lets the
        // next question slide in before the caller reads the screen.
        d.advance(1500);
        assertTrue(option.isClickable());
        d.click(option);
        d.advance(1500);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The question clocks are java.util.Timers of 100 ms ticks in real time: stops the screen's timer
     * and runs its ticks on the main thread until recLen has come down to {@code until}.
     */
    void tick(Object screen, int until) throws Exception {
        ((Timer) field(screen, "mTimer")).cancel();
        // After cancel, the short sleep lets a tick already running on the timer thread finish;
        // settle then runs the UI updates it posted.
        Thread.sleep(30);
        d.settle();
        TimerTask task = (TimerTask) field(screen, "mTask");
        // recLen counts 100 ms ticks. Stepping down to 100 leaves ten seconds, shown as "10", and
        // -1 runs the clock out to time the question out.
        while ((Integer) field(screen, "recLen") > until) {
            task.run();
        }
        d.settle();
    }

    int plays(String path) {
        // Counts how often the driver recorded this file as played.
        return Collections.frequency(d.played, DataSource.toDataSource(path));
    }

    @Test
    public void levelChoiceHighlightsCountsDownAndOpensTheTest() {
        d.signIn(PHONE, "阿六");
        d.click("@iv_home_part3");
        assertTrue(d.waitForActivity(VocabularyActivity.class, 2000));
        // The countdown layout stays hidden until a level is chosen.
        assertEquals(View.GONE, d.find("@vocabulary_layout").getVisibility());
        touch("@rl_hard");
        assertTrue(d.find("@tv_hard").isSelected());
        assertFalse(d.find("@tv_easy").isSelected() || d.find("@tv_middle").isSelected());
        assertEquals(View.VISIBLE, d.find("@vocabulary_layout").getVisibility());
        // The countdown starts at 3, and after three seconds the test opens; the hard level passes
        // difficulty 2.
        assertEquals("3", d.text("@vacabulary_readynum").getText().toString());
        d.advance(3000);
        assertTrue(d.waitForActivity(VocabularyEasyActivity.class, 2000));
        assertEquals(2, d.top().getIntent().getIntExtra("difficulty", -1));
    }

    @Test
    public void levelChoiceClosesAfterAnErrorOfItsCountdownSound() throws Exception {
        d.signIn(PHONE, "阿六");
        d.click("@iv_home_part3");
        // The private countdown player is fetched so its error listener can be fired directly.
        MediaPlayer sound = (MediaPlayer) field(d.top(), "mWaitmp");
        // As on a device, a released player throws when it is used again.
        shadowOf(sound).setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ((MediaPlayer.OnErrorListener) field(shadowOf(sound), "errorListener")).onError(sound, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        // After the error, back must still reach HomeActivity.
        d.back();
        assertEquals(HomeActivity.class, d.top().getClass());
    }

    @Test
    public void testCountsRightAnswersPlaysWordsAndKeepsMistakesForTheErrorBook() throws Exception {
        List<Map<String, Object>> qs = questions(0);
        String first = (String) qs.get(0).get("word");
        File sound = new File(Settings.DOWNLOAD_MP3_PATH, first + ".mp3");
        // The first word's sound file is deleted so the test starts without it. The later checks
        // show that replaying uses the same file without rewriting it.
        sound.delete();
        int me = d.signIn(PHONE, "阿六");
        d.click("@iv_home_part3");
        touch("@rl_easy");
        d.advance(3000);
        assertTrue(d.waitForActivity(VocabularyEasyActivity.class, 2000));
        VocabularyEasyActivity test = (VocabularyEasyActivity) d.top();
        assertTrue(d.waitFor(() -> ("1/" + qs.size()).equals(d.text("@tv_question_num").getText().toString()), 5000));
        assertEquals(first, d.text("@tv_word").getText().toString());
        assertEquals("[" + qs.get(0).get("phonetic_symbol") + "]", d.text("@tv_symbol").getText().toString());
        assertEquals(qs.get(0).get("translatec"), d.text("@tv_mean_c").getText().toString());
        // Stops the live timer at ten seconds, so the clock no longer runs while the questions are
        // answered.
        tick(test, 100);
        assertEquals("10", d.text("@tv_clock").getText().toString());

        d.advance(500);
        // Half a second after the question shows, the word is played once on its own.
        assertTrue(d.waitFor(() -> plays(sound.getPath()) == 1, 5000));
        // A marker modification time: if the replay rewrote the file, the time would change.
        sound.setLastModified(1000000L);
        d.click("@rl_speak_contain");
        assertEquals(2, plays(sound.getPath()));
        assertEquals(1000000L, sound.lastModified());

        // First question right (score 1), second wrong by taking the next option round. The third
        // is then left to time out, so words 1 and 2 are booked and every later one is answered
        // right.
        answer(d.find(OPTIONS[(Integer) qs.get(0).get("rightoption")]));
        assertEquals("1", d.text("@tv_score").getText().toString());
        answer(d.find(OPTIONS[((Integer) qs.get(1).get("rightoption") + 1) % 3]));
        assertEquals("3/" + qs.size(), d.text("@tv_question_num").getText().toString());
        tick(test, -1);
        // After the timeout the next question slides in before the loop reads it.
        d.advance(1500);
        for (int i = 3; i < qs.size(); i++) {
            assertEquals(qs.get(i).get("word"), d.text("@tv_word").getText().toString());
            answer(d.find(OPTIONS[(Integer) qs.get(i).get("rightoption")]));
        }
        assertTrue(d.waitForActivity(VocabullaryResultActivity.class, 2000));
        assertEquals(new HashSet<>(Arrays.asList(qs.get(1).get("wordid"), qs.get(2).get("wordid"))), bookIds());
        // Each right answer is worth 100 on the result screen, and the server's easy_score becomes
        // the plain count of right answers.
        assertEquals(String.valueOf((qs.size() - 2) * 100), d.text("@result_textview").getText().toString());
        assertTrue(d.waitFor(() -> Integer.valueOf(qs.size() - 2).equals(
                ((Map<?, ?>) d.call("/Api/User/GetUserInfo", "userid", me).get("userInfo")).get("easy_score")), 5000));
    }

    @Test
    public void leavingTheTestWhileItsQuestionsLoadStopsTheirRequest() throws Exception {
        d.signIn(PHONE, "阿六");
        java.util.concurrent.CountDownLatch hold = AppDriver.holdTasks();
        // Launched while background tasks are held, then left with home. The dialog must be
        // closed, and when the held load finishes it must not move the destroyed screen past
        // question 0.
        VocabularyEasyActivity test = d.launch(VocabularyEasyActivity.class, new Intent(d.app, VocabularyEasyActivity.class));
        d.home();
        assertTrue(test.isDestroyed());
        assertFalse(((android.app.ProgressDialog) field(test, "mProgressDialog")).isShowing());
        hold.countDown();
        android.os.AsyncTask<?, ?, ?> load = (android.os.AsyncTask<?, ?, ?>) field(test, "mVocabularyDetailInfoTask");
        assertTrue(d.waitFor(() -> load.getStatus() == android.os.AsyncTask.Status.FINISHED, 5000));
        assertEquals(0, field(test, "mCurrentPosition"));
    }

    @Test
    public void resultSendsTheNewTotalForItsDifficultyAndReportsAFailedUpload() {
        int me = d.signIn(PHONE, "阿六");
        // With a stored ordinary score of 4 and 3 right at difficulty 1, the screen shows 300 and
        // the server keeps 4 + 3 = 7. The easy score stays 0.
        VocabularyApplication.mUserInfo.setOrdinary_score(4);
        d.launch(VocabullaryResultActivity.class, new Intent(d.app, VocabullaryResultActivity.class)
                .putExtra("right_num", 3).putExtra("difficulty", 1));
        assertEquals("300", d.text("@result_textview").getText().toString());
        assertTrue(d.waitFor(() -> Integer.valueOf(7).equals(
                ((Map<?, ?>) d.call("/Api/User/GetUserInfo", "userid", me).get("userInfo")).get("ordinary_score")), 5000));
        assertEquals(0, ((Map<?, ?>) d.call("/Api/User/GetUserInfo", "userid", me).get("userInfo")).get("easy_score"));
        // No failure toast may appear within 300 ms of a good upload.
        assertFalse(d.waitForToast("网络状况不佳，上传分数不成功", 300));

        d.back();
        // Userid 9999 is not on the server, so the upload fails and the failure toast appears.
        VocabularyApplication.mUserInfo.setUserid(9999);
        d.launch(VocabullaryResultActivity.class, new Intent(d.app, VocabullaryResultActivity.class)
                .putExtra("right_num", 1).putExtra("difficulty", 0));
        assertTrue(d.waitForToast("网络状况不佳，上传分数不成功", 5000));
    }

    View row(int i) {
        ListView list = ((PullToRefreshListView) d.find("@chart_listview")).getRefreshableView();
        // Row positions are offset by the list's header views, so row(0) is the first user.
        return d.row(list, i + list.getHeaderViewsCount());
    }

    String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    int liked(int i) {
        // Liked state shows as the resource the like button's background was created from: great
        // or great_pressed.
        return shadowOf(row(i).findViewById(R.id.love_btn).getBackground()).getCreatedFromResId();
    }

    @Test
    public void rankingListsUsersByScoreWithMedalsAndTakesLikes() {
        int me = d.signIn(PHONE, "阿六");
        // Three users score 30, 20 and 10 at degree 1 and the signed-in user 5. The 99 at degree 0
        // belongs to another ranking and must not reorder this one. The like of the second user
        // makes their button start pressed.
        int[] others = {register("13900000016", "甲"), register("13900000026", "乙"), register("13900000036", "丙")};
        int[] scores = {30, 20, 10};
        for (int i = 0; i < 3; i++) {
            d.call("/Api/Vocabulary/VOCABULARYRESULT", "userid", others[i], "score", scores[i], "degree", 1);
        }
        d.call("/Api/Vocabulary/VOCABULARYRESULT", "userid", me, "score", 5, "degree", 1);
        d.call("/Api/Vocabulary/VOCABULARYRESULT", "userid", others[2], "score", 99, "degree", 0);
        d.call("/Api/Common/love", "userid", me, "friendid", others[1], "score", 20);

        d.launch(VocabularyRankingActivity.class, new Intent(d.app, VocabularyRankingActivity.class));
        assertTrue(d.waitFor(() -> row(3) != null, 5000));
        String[] names = {"甲", "乙", "丙", "阿六"};
        String[] shown = {"30", "20", "10", "5"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], rowText(i, R.id.username_text));
            assertEquals(shown[i], rowText(i, R.id.score_text));
            // Medal images appear only for the top three; the fourth row shows its rank as text.
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, row(i).findViewById(R.id.ranking_img).getVisibility());
            assertNotNull(((ImageView) row(i).findViewById(R.id.head_img)).getDrawable());
        }
        assertEquals("4", rowText(3, R.id.ranking_text));

        assertEquals(R.drawable.great_pressed, liked(1));
        assertEquals(R.drawable.great, liked(0));
        d.click(row(0).findViewById(R.id.love_btn));
        assertTrue(d.waitForToast(d.string(R.string.love_success), 5000));
        assertEquals(R.drawable.great_pressed, liked(0));
        // The latest toast is read and dropped, so the next newToast returns only the toast raised
        // by the second like.
        d.newToast();
        d.click(row(0).findViewById(R.id.love_btn));
        assertEquals(d.string(R.string.love_repeat), d.newToast());

        // Raising the third user to 50 and pulling to refresh moves them to the top. The likes
        // follow users, not positions: the users liked at rows 1 and 2 are still pressed and the
        // new leader is not.
        d.call("/Api/Vocabulary/VOCABULARYRESULT", "userid", others[2], "score", 50, "degree", 1);
        d.pull(d.find("@chart_listview"), false);
        assertTrue(d.waitFor(() -> "丙".equals(rowText(0, R.id.username_text)), 5000));
        assertEquals(R.drawable.great, liked(0));
        assertEquals(R.drawable.great_pressed, liked(1));
        assertEquals(R.drawable.great_pressed, liked(2));
    }

    @Test
    public void errorBookListsStoredWordsAndOpensTheWordPage() throws Exception {
        d.signIn(PHONE, "阿六");
        d.click("@iv_home_part4");
        assertTrue(d.waitForActivity(WrongExamActivity.class, 2000));
        // An empty book shows the empty view and hides the re-study button.
        assertEquals(View.VISIBLE, d.find("@nowrong").getVisibility());
        assertEquals(View.GONE, d.find("@next_btn").getVisibility());
        d.click("@iv_back");

        List<Map<String, Object>> qs = questions(2);
        store(qs.get(0));
        store(qs.get(1));
        d.click("@iv_home_part4");
        assertTrue(d.waitForActivity(WrongExamActivity.class, 2000));
        assertEquals(View.GONE, d.find("@nowrong").getVisibility());
        assertEquals(d.string(R.string.restudy), d.text("@next_btn").getText().toString());
        ListView list = ((PullToRefreshListView) d.find("@error_listview")).getRefreshableView();
        // The count includes the list's header view, so two stored words give 3, and row 1 is the
        // first word.
        assertEquals(3, list.getCount());
        View item = d.row(list, 1);
        String word = ((TextView) item.findViewById(R.id.word)).getText().toString();
        // Which stored word comes first is not fixed, so the expected question is chosen by the
        // word actually shown.
        Map<String, Object> shown = qs.get(0).get("word").equals(word) ? qs.get(0) : qs.get(1);
        assertEquals(shown.get("word"), word);
        assertEquals("[" + shown.get("phonetic_symbol") + "]", ((TextView) item.findViewById(R.id.symbol)).getText().toString());
        assertEquals(meaning(shown), ((TextView) item.findViewById(R.id.translation)).getText().toString());
        d.clickRow(list, 1);
        assertTrue(d.waitForActivity(WebViewActivity.class, 2000));
        // Clicking a word opens the web screen on the dictionary page for that word.
        assertEquals("http://m.youdao.com/dict?le=eng&q=" + shown.get("word"),
                shadowOf((WebView) d.find("@wv_webview")).getLastLoadedUrl());
        d.click("@iv_back");
        assertEquals(WrongExamActivity.class, d.top().getClass());
    }

    /** Answers the re-study question on screen: the stem is the word, its meaning or its symbol. */
    void answerRestudy(Map<String, Object> q, boolean right) {
        String stem = d.text("@tv_word").getText().toString();
        // When the question shows the meaning, the answer is the word; when it shows the word or
        // the symbol, the answer is the meaning.
        String wanted = stem.equals(meaning(q)) ? (String) q.get("word") : meaning(q);
        for (int i = 0; i < 3; i++) {
            // Comparing the match with right picks the matching option for a right answer and any
            // other option for a wrong one.
            if (wanted.equals(d.text(MEANS[i]).getText().toString()) == right) {
                answer(d.find(OPTIONS[i]));
                return;
            }
        }
        throw new AssertionError("no option for " + stem);
    }

    /** Books middle-level question i as the only wrong word and opens its re-study at question 1; returns it. */
    Map<String, Object> startRestudy(int i) throws Exception {
        // Stored before signing in, so the book already holds this one word when the error screen
        // opens.
        Map<String, Object> q = questions(1).get(i);
        store(q);
        d.signIn(PHONE, "阿六");
        d.click("@iv_home_part4");
        d.click("@next_btn");
        assertTrue(d.waitForActivity(WrongDetailActivity.class, 2000));
        // Each booked word is asked three times, so one word gives questions 1/3 to 3/3.
        assertTrue(d.waitFor(() -> "1/3".equals(d.text("@tv_question_num").getText().toString()), 5000));
        return q;
    }

    @Test
    public void restudyAsksEachWordThreeWaysAndDropsItAfterThreeRightAnswers() throws Exception {
        Map<String, Object> q = startRestudy(0);
        Set<String> stems = new HashSet<>();
        for (int i = 1; i <= 3; i++) {
            assertEquals(i + "/3", d.text("@tv_question_num").getText().toString());
            stems.add(d.text("@tv_word").getText().toString());
            answerRestudy(q, true);
        }
        // The three questions show the word, its meaning and its symbol in brackets, one each.
        assertEquals(new HashSet<>(Arrays.asList(q.get("word"), meaning(q), "[" + q.get("phonetic_symbol") + "]")), stems);
        assertTrue(d.waitForActivity(WrongExamActivity.class, 2000));
        // Three right answers remove the word from the book, and the error screen shows it empty.
        assertEquals(Collections.emptySet(), bookIds());
        assertEquals(View.VISIBLE, d.find("@nowrong").getVisibility());
    }

    @Test
    public void restudyWarnsBeforeTheLastQuestionTimesOutAndThenEndsKeepingTheWord() throws Exception {
        Map<String, Object> q = startRestudy(1);
        answerRestudy(q, true);
        answerRestudy(q, false);
        // One right and one wrong answer leave a score of "5分" with the last question on screen.
        assertEquals("5分", d.text("@tv_score").getText().toString());
        assertEquals("3/3", d.text("@tv_question_num").getText().toString());
        WrongDetailActivity restudy = (WrongDetailActivity) d.top();
        tick(restudy, 50);
        // With five seconds left (recLen 50) the warning sound is playing.
        assertTrue(((MediaPlayer) field(restudy, "mp")).isPlaying());
        tick(restudy, -1);
        assertTrue(d.waitForActivity(WrongExamActivity.class, 2000));
        // Running out of time ends the re-study and keeps the word, since it was not answered
        // right three times.
        assertEquals(Collections.singleton(q.get("wordid")), bookIds());
    }

    @Test
    public void restudyWithNoWordsClosesInsteadOfStarting() {
        d.signIn(PHONE, "阿六");
        // With an empty book, opening re-study goes straight back to HomeActivity.
        d.launch(WrongDetailActivity.class, new Intent(d.app, WrongDetailActivity.class));
        assertTrue(d.waitForActivity(HomeActivity.class, 5000));
    }

    @Test
    public void restudyReleasesThePlayerOfASoundFileThatCannotBeOpened() throws Exception {
        List<org.robolectric.shadows.ShadowMediaPlayer> players = Collections.synchronizedList(new java.util.ArrayList<>());
        // Records the shadow of every MediaPlayer created from here on, so the player made for the
        // sound file can be found.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File sound = new File(Settings.DOWNLOAD_MP3_PATH, questions(1).get(0).get("word") + ".mp3");
        // A one-byte file exists, so the screen tries to open it. addException makes setting that
        // file as a data source throw an IOException.
        java.nio.file.Files.write(sound.toPath(), new byte[] {1});
        org.robolectric.shadows.ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getPath()),
                new java.io.IOException("broken file"));
        startRestudy(0);
        int before = players.size();
        d.advance(500);
        // Playing the word makes exactly one new player, and it must end in the END state, i.e. be
        // released after the failure.
        assertEquals(before + 1, players.size());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, players.get(before).getState());
    }

    @Test
    public void passFragmentRunsTheTestInsideHome() throws Exception {
        List<Map<String, Object>> qs = questions(0);
        PassFragment pass = pass();
        assertTrue(d.waitFor(() -> ("1/" + qs.size()).equals(d.text("@tv_question_num").getText().toString()), 5000));
        for (int i = 0; i < qs.size(); i++) {
            assertEquals(qs.get(i).get("word"), d.text("@tv_word").getText().toString());
            if (i == 1) {
                // d.id takes a resource name, so the leading "@" is cut off. On the second
                // question the option answered wrong before must be back on its normal background.
                View wrong = pass.getView().findViewById(d.id(OPTIONS[((Integer) qs.get(0).get("rightoption") + 1) % 3].substring(1)));
                assertEquals(R.drawable.pass_select_normal, shadowOf(wrong.getBackground()).getCreatedFromResId());
            }
            int option = (Integer) qs.get(i).get("rightoption");
            // The first question gets the next option round (wrong); every other question gets its
            // right option.
            answer(pass.getView().findViewById(d.id(OPTIONS[i == 0 ? (option + 1) % 3 : option].substring(1))));
        }
        assertTrue(d.waitForActivity(VocabullaryResultActivity.class, 2000));
        // So the result receives one fewer than the number of questions, and only the first word
        // is booked.
        assertEquals(qs.size() - 1, d.top().getIntent().getIntExtra("right_num", -1));
        assertEquals(Collections.singleton(qs.get(0).get("wordid")), bookIds());
    }

    @Test
    public void passFragmentBackLeavesTheTestAndStopsItsClock() throws Exception {
        PassFragment pass = pass();
        assertTrue(d.waitFor(() -> d.text("@tv_question_num").getText().toString().startsWith("1/"), 5000));
        d.click(pass.getView().findViewById(R.id.iv_back));
        assertFalse(pass.isAdded());
        // After back removes the fragment, its remaining time must not change over 300 ms of real
        // time, which shows its timer was stopped.
        Object left = field(pass, "recLen");
        d.elapse(300);
        assertEquals(left, field(pass, "recLen"));
    }

    @Test
    public void passFragmentBackStopsTheWarningOfTheLastSeconds() throws Exception {
        PassFragment pass = pass();
        assertTrue(d.waitFor(() -> d.text("@tv_question_num").getText().toString().startsWith("1/"), 5000));
        // Five seconds left starts the warning sound, which back must stop.
        tick(pass, 50);
        MediaPlayer warning = (MediaPlayer) field(pass, "mp");
        assertTrue(warning.isPlaying());
        d.click(pass.getView().findViewById(R.id.iv_back));
        assertFalse(warning.isPlaying());
    }

    /** Signs in and shows the vocabulary test's fragment of the easy degree in the home screen. */
    PassFragment pass() {
        d.signIn(PHONE, "阿六");
        PassFragment pass = new PassFragment();
        Bundle args = new Bundle();
        // Argument 0 selects the easy degree. The fragment is added to the home screen's
        // fl_fragment container under tag "0", and settle runs the commit.
        args.putInt("fragment", 0);
        pass.setArguments(args);
        ((HomeActivity) d.top()).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment, pass, "0").commit();
        d.settle();
        return pass;
    }
}
