/*
 * Tests the main screen's home, rank and more tabs end to end through AppDriver, along with
 * WordPkFragment placed in its container. Each test gets a fresh driver and seeds data through
 * server calls (user() registers an account, score() posts a result) or through the DAOs. It then
 * signs in and clicks, pulls and waits on the real views. The waitFor helpers take a condition and
 * a limit in ms, so the assertions that follow see the state after asynchronous loads have landed.
 * row(), rankList() and resId() read rank rows from the pager's pull-to-refresh pages and look up
 * which resource a drawable was created from.
 */
package com.telrilio.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterel.lib.listview.PullToRefreshBase;
import com.cyterel.lib.listview.PullToRefreshListView;
import com.google.gson.Gson;
import com.telrilio.vocabulary.activity.AboutUsActivity;
import com.telrilio.vocabulary.activity.AddFriendsActivity;
import com.telrilio.vocabulary.activity.CachaListActivity;
import com.telrilio.vocabulary.activity.DailyCountActivity;
import com.telrilio.vocabulary.activity.HomeActivity;
import com.telrilio.vocabulary.activity.ImageViewPagerActivity;
import com.telrilio.vocabulary.activity.LoginActivity;
import com.telrilio.vocabulary.activity.PKInvititionsActivity;
import com.telrilio.vocabulary.activity.PersonInfoActivity;
import com.telrilio.vocabulary.activity.PkRankingActivity;
import com.telrilio.vocabulary.activity.SelfCenterActivity;
import com.telrilio.vocabulary.activity.SuggestActivity;
import com.telrilio.vocabulary.activity.VersionUpdateActivity;
import com.telrilio.vocabulary.activity.VocabularyActivity;
import com.telrilio.vocabulary.activity.WordPkFragment;
import com.telrilio.vocabulary.activity.WordThroughActivity;
import com.telrilio.vocabulary.activity.WrongExamActivity;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.data.LocalClassify;
import com.telrilio.vocabulary.data.PushData;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.db.dao.LocalClassifyDao;
import com.telrilio.vocabulary.db.dao.PkNotifyDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/** The home, rank and more tabs of the main screen, and WordPkFragment in its container. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Created before each test and closed after it, so no screen or server state carries over
     * between tests.
     */
    AppDriver d;

    @Before
    public void start() {
        d = new AppDriver();
    }

    @After
    public void end() {
        d.close();
    }

    @Test
    public void carouselShowsCollectionsAdvancesAndOpensTheirPictures() {
        d.signIn("13800000001", "me");
        TextView caption = d.text("@tv_home_image_title");
        assertTrue(d.waitFor(() -> "每天十分钟，轻松记单词".equals(caption.getText().toString()), 5000));
        LinearLayout dots = (LinearLayout) d.find("@li_point_contain");
        // One dot per carousel picture, three here, with the first dot selected at the start.
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.home_indicate_point_select, resId(((ImageView) dots.getChildAt(0)).getDrawable()));
        View page = d.find("@rl_image_back");
        // The background changes from the home_defult placeholder once the picture has loaded.
        assertTrue(d.waitFor(() -> resId(page.getBackground()) != R.drawable.home_defult, 5000));

        d.click(page);
        assertTrue(d.waitForActivity(ImageViewPagerActivity.class, 2000));
        assertTrue(d.waitFor(() -> "1/3".equals(d.text("@tv_item_num").getText().toString()), 5000));
        assertEquals("每天十分钟，轻松记单词", d.text("@tv_title").getText().toString());
        assertEquals("利用碎片时间，每天闯一关", d.text("@tv_content").getText().toString());
        ViewPager pictures = (ViewPager) d.find("@vp_word_through");
        ImageView picture = (ImageView) pictures.getChildAt(0);
        assertTrue(d.waitFor(() -> resId(picture.getDrawable()) != R.drawable.home_defult, 5000));
        // Index 2 is the third of three pictures, so the counter reads "3/3".
        pictures.setCurrentItem(2);
        d.settle();
        assertEquals("3/3", d.text("@tv_item_num").getText().toString());
        assertEquals("坚持打卡，记录连续学习天数", d.text("@tv_content").getText().toString());
        d.click("@iv_back");
        assertTrue(d.waitForActivity(HomeActivity.class, 1000));

        ViewPager carousel = (ViewPager) d.find("@vp_image");
        // No input is given here; the carousel is expected to move on by itself within 6 s.
        assertTrue(d.waitFor(() -> carousel.getCurrentItem() >= 1, 6000));
        // The item index is taken mod 3 to line it up with the three captions and dots, even when
        // the pager counts past 3.
        int shown = carousel.getCurrentItem() % 3;
        String[] captions = {"每天十分钟，轻松记单词", "和好友来一场单词PK", "测一测你的词汇量"};
        assertEquals(captions[shown], caption.getText().toString());
        assertEquals(R.drawable.home_indicate_point_select, resId(((ImageView) dots.getChildAt(shown)).getDrawable()));
        // (shown + 2) % 3 is the dot before the shown one; for example, with shown 1 it is dot 0,
        // which must have gone back to normal.
        assertEquals(R.drawable.home_indicate_point_nomal, resId(((ImageView) dots.getChildAt((shown + 2) % 3)).getDrawable()));
    }

    @Test
    public void tilesOpenTheirScreensAndNeedTheNetwork() {
        d.signIn("13800000001", "me");
        // tiles and screens are paired by index.
        String[] tiles = {"@iv_home_part1", "@iv_home_part2", "@iv_home_part3", "@iv_home_part4", "@daily_count"};
        Class<?>[] screens = {WordThroughActivity.class, PkRankingActivity.class, VocabularyActivity.class,
                WrongExamActivity.class, DailyCountActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            d.click(tiles[i]);
            assertEquals(screens[i], d.top().getClass());
            d.back();
        }
        d.network(false);
        // Offline, the first three tiles must toast net_error and stay on HomeActivity; newToast()
        // is called first to clear any older toast so the assertion reads this tap's toast.
        for (int i = 0; i < 3; i++) {
            d.newToast();
            d.click(tiles[i]);
            assertEquals(d.string(R.string.net_error), d.newToast());
            assertEquals(HomeActivity.class, d.top().getClass());
        }
        // The wrong-words tile still opens with the network off.
        d.click("@iv_home_part4");
        assertEquals(WrongExamActivity.class, d.top().getClass());
    }

    @Test
    public void aRecreatedHomeScreenKeepsTheChosenTabAndStopsTheOldCarousel() {
        d.signIn("13800000001", "me");
        assertTrue(d.waitFor(() -> d.text("@tv_home_image_title").getText().toString().equals("每天十分钟，轻松记单词"), 5000));
        ViewPager oldCarousel = (ViewPager) d.find("@vp_image");
        d.click("@tv_tab_rank");
        // Switching to the rank tab opens a loading dialog; the test waits for it to close before
        // recreating.
        assertTrue(d.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        int shown = oldCarousel.getCurrentItem();
        // Recreates the top activity, which HomeActivity is at this point.
        d.stack.get(d.stack.size() - 1).recreate();
        d.settle();
        FragmentActivity home = (FragmentActivity) d.top();
        assertTrue(d.find("@tv_tab_rank").isSelected());
        assertFalse(d.find("@tv_tab_home").isSelected());
        // The tab fragments are tagged "fragment" followed by the tab view's id.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.tv_tab_rank).isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.tv_tab_home).isVisible());
        // After 6 s the carousel from the old activity must not have moved.
        d.idle(6000);
        assertEquals(shown, oldCarousel.getCurrentItem());
    }

    @Test
    public void moreThan30WrongWordsGateParts1To3WithTheErrorBookDialog() throws Exception {
        ErrorQuestionDao dao = new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper);
        // 31 stored wrong words, one more than the 30 in the test name.
        for (int i = 1; i <= 31; i++) {
            ErrorQuestion q = new ErrorQuestion();
            q.setWordid(i);
            q.setWord("w" + i);
            q.setTranslatea("a");
            q.setTranslateb("b");
            q.setTranslatec("c");
            dao.create(q);
        }
        d.signIn("13800000001", "me");
        // Each of the first three tiles must show the dialog and stay on HomeActivity instead of
        // opening its screen.
        for (String tile : new String[] {"@iv_home_part1", "@iv_home_part2", "@iv_home_part3"}) {
            d.click(tile);
            assertEquals(HomeActivity.class, d.top().getClass());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            d.click("@cancel");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        d.click("@iv_home_part1");
        d.click("@confirm");
        assertEquals(WrongExamActivity.class, d.top().getClass());
    }

    @Test
    public void rankTabShowsTheRankingPagesLikesAndProfiles() {
        // ids[0] is left unused, so ids[i] belongs to user u{i}. In classify 1, u1 to u11 score 99
        // down to 89.
        int[] ids = new int[12];
        for (int i = 1; i < ids.length; i++) {
            ids[i] = user("1390000" + String.format("%04d", i), "u" + i);
            score(ids[i], 1, 100 - i);
        }
        // Only u5 has a score in classify 4, which the second (spoken) tab is expected to list.
        score(ids[5], 4, 7);
        d.signIn("13800000001", "me");
        d.click("@tv_tab_rank");
        ListView list = rankList(0);
        // Row positions start at 1 and the count runs two above the users shown: one scored user
        // gives a count of 3 in the last test. So 11 here is a first page of nine, and 13 after
        // the pull is all eleven users.
        assertTrue(d.waitFor(() -> list.getCount() == 11, 5000));
        assertEquals("考试", d.text("@tv_title_item1").getText().toString());
        assertEquals("口语", d.text("@tv_title_item2").getText().toString());
        assertEquals("iShow", d.text("@tv_title_item3").getText().toString());
        View first = row(list, 1);
        assertEquals("u1", name(first));
        assertEquals("已拿下  99 单词", ((TextView) first.findViewById(R.id.score_text)).getText().toString());
        // First place shows the number1 image, while fourth place (486) shows its rank as text.
        assertEquals(R.drawable.number1, resId(first.findViewById(R.id.ranking_img).getBackground()));
        assertEquals("4", ((TextView) row(list, 4).findViewById(R.id.ranking_text)).getText().toString());

        PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
        // Loading from both ends is allowed until the last page arrives; after that only pulling
        // from the start remains.
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
        d.pull(pull, true);
        assertTrue(d.waitFor(() -> list.getCount() == 13, 5000));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        assertEquals("u11", name(row(list, 11)));

        // The first like succeeds and turns the button to great_pressed; a second like on the same
        // row gives the love_repeat toast.
        d.click(row(list, 2).findViewById(R.id.love_btn));
        assertTrue(d.waitForToast(d.string(R.string.love_success), 5000));
        assertEquals(R.drawable.great_pressed, resId(row(list, 2).findViewById(R.id.love_btn).getBackground()));
        d.click(row(list, 2).findViewById(R.id.love_btn));
        assertTrue(d.waitForToast(d.string(R.string.love_repeat), 1000));

        d.clickRow(list, 3);
        assertTrue(d.waitForActivity(PersonInfoActivity.class, 2000));
        // The profile screen receives the row's user id as the int extra "userid".
        assertEquals(ids[3], d.top().getIntent().getIntExtra("userid", 0));
        d.back();

        d.click("@spoken_layout");
        ListView spoken = rankList(1);
        assertTrue(d.waitFor(() -> spoken.getCount() > 1, 5000));
        assertEquals("u5", name(row(spoken, 1)));
        assertEquals("已拿下  7 单词", ((TextView) row(spoken, 1).findViewById(R.id.score_text)).getText().toString());
        d.click("@examination_layout");
        // Going back to the first tab still shows its own ranking, with u1 first.
        assertEquals("u1", name(row(list, 1)));
    }

    /**
     * After logging out and back in, the rank tab is built anew and its first list must load again
     * rather than stay empty.
     */
    @Test
    public void aNewRankTabAfterLoggingInAgainFillsTheFirstList() {
        score(user("13900000001", "u1"), 1, 50);
        d.signIn("13800000001", "me");
        d.click("@tv_tab_rank");
        d.click("@ishow_layout");
        d.click("@tv_tab_more");
        d.click("@setting_selfcenter");
        d.click("@login_out");
        assertTrue(d.waitForActivity(LoginActivity.class, 5000));
        d.signIn("13800000001", "me");
        d.click("@tv_tab_rank");
        ListView list = rankList(0);
        assertTrue(d.waitFor(() -> list.getCount() > 1, 5000));
        assertEquals("u1", name(row(list, 1)));
    }

    @Test
    public void eachRankTabTakesOnlyItsOwnRowsAndPages() throws InterruptedException {
        int[] ids = new int[12];
        for (int i = 1; i < ids.length; i++) {
            ids[i] = user("1390000" + String.format("%04d", i), "u" + i);
            // Everyone scores in classify 7 and only u5 in classify 1, so each tab's rows show
            // which classify it loaded.
            score(ids[i], 7, 100 - i);
        }
        score(ids[5], 1, 7);
        d.signIn("13800000001", "me");
        // The server lists iShow first, so the first tab's id is 3.
        java.util.Collections.reverse(VocabularyApplication.mDiscriminates);
        d.click("@tv_tab_rank");
        assertEquals("iShow", d.text("@tv_title_item1").getText().toString());
        ListView first = rankList(0);
        assertTrue(d.waitFor(() -> first.getCount() == 11, 5000));
        d.click("@spoken_layout");
        assertTrue(d.waitFor(() -> rankList(1).getCount() == 11, 5000));
        d.click("@examination_layout");
        // Loads the first tab's second page, bringing it to 13 entries.
        d.pull((View) first.getParent(), true);
        assertTrue(d.waitFor(() -> first.getCount() == 13, 5000));

        // The third tab's load is held back until the first tab is shown again.
        java.util.concurrent.CountDownLatch hold = AppDriver.holdTasks();
        d.click("@ishow_layout");
        d.click("@examination_layout");
        // Releases the held load and runs it while the first tab is the one shown; the first list
        // must still hold its own 13 entries with u1 at the top.
        hold.countDown();
        AppDriver.drainTasks();
        d.settle();
        assertEquals(13, first.getCount());
        assertEquals("u1", name(row(first, 1)));
    }

    @Test
    public void moreTabOpensItsEntriesCountsCacheAndInvitationsAndStoresMusic() throws Exception {
        LocalClassifyDao classifies = new LocalClassifyDao(VocabularyApplication.mDataBaseHelper);
        for (int i = 1; i <= 2; i++) {
            LocalClassify c = new LocalClassify();
            c.setDataid(i);
            c.setClassify("s" + i);
            classifies.create(c);
        }
        File big = new File(Settings.DOWNLOAD_MP3_PATH, "big.mp3");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // A 3 MiB file, so the cache size reads at least "3.00M"; the pattern allows 3 to 9 or
            // two or more digits before the two decimals.
            f.setLength(3 * 1024 * 1024);
        }
        PkNotifyDao pushes = new PkNotifyDao(VocabularyApplication.mDataBaseHelper);
        for (int i = 1; i <= 3; i++) {
            // Three pushes are stored, two with type 1 and one with type 2, and the badge is
            // expected to read 2.
            pushes.create(new Gson().fromJson("{\"dataid\":" + i + ",\"type\":" + (i < 3 ? 1 : 2) + "}", PushData.class));
        }
        d.signIn("13800000001", "me");
        d.click("@tv_tab_more");
        TextView size = d.text("@cachecount");
        assertTrue(d.waitFor(() -> size.getText().toString().matches("([3-9]|\\d\\d+)\\.\\d\\dM"), 5000));
        assertEquals("2个分类", d.text("@cachelistcount").getText().toString());
        assertEquals(View.VISIBLE, d.find("@selfcenter_framelayout_message").getVisibility());
        assertEquals("2", d.text("@self_message_num").getText().toString());

        d.click("@music_box");
        // Each click on music_box flips the stored "check" value, from 0 to 1 here.
        assertEquals(0, d.app.getSharedPreferences("music", Context.MODE_PRIVATE).getInt("check", -1));
        d.click("@music_box");
        assertEquals(1, d.app.getSharedPreferences("music", Context.MODE_PRIVATE).getInt("check", -1));

        d.click("@setting_cleancache");
        // The counts read zero at once, while the file's removal is waited for.
        assertEquals("0.00M", d.text("@cachecount").getText().toString());
        assertEquals("0个分类", d.text("@cachelistcount").getText().toString());
        assertTrue(d.waitFor(() -> !big.exists(), 5000));
        assertEquals(0, classifies.queryForAll().size());

        String[] entries = {"@setting_selfcenter", "@setting_add_friends", "@setting_version_update",
                "@setting_about_us", "@setting_suggest", "@infomation_layout", "@setting_listcache"};
        Class<?>[] screens = {SelfCenterActivity.class, AddFriendsActivity.class, VersionUpdateActivity.class,
                AboutUsActivity.class, SuggestActivity.class, PKInvititionsActivity.class, CachaListActivity.class};
        for (int i = 0; i < entries.length; i++) {
            d.click(entries[i]);
            assertEquals(screens[i], d.top().getClass());
            d.back();
        }
        // After the entries have been visited, including the invitations screen, the message badge
        // is hidden.
        assertEquals(View.GONE, d.find("@selfcenter_framelayout_message").getVisibility());
    }

    @Test
    public void wordPkFragmentOpensInTheHomeContainer() {
        d.signIn("13800000001", "me");
        FragmentActivity home = (FragmentActivity) d.top();
        Fragment pk = new WordPkFragment();
        // Added by hand to the home container under the tag "wordpk"; settle() runs the commit so
        // the fragment reaches the resumed state.
        home.getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment, pk, "wordpk").commit();
        d.settle();
        assertTrue(pk.isResumed());
        assertEquals(home.findViewById(R.id.fl_fragment), pk.getView().getParent());
    }

    @Test
    public void aLikeTheServerRefusesShowsItsMessage() {
        int other = user("13900000001", "u1");
        score(other, 1, 50);
        int me = d.signIn("13800000001", "me");
        d.click("@tv_tab_rank");
        ListView list = rankList(0);
        assertTrue(d.waitFor(() -> list.getCount() == 3, 5000));
        Map<String, Object> f = new HashMap<>();
        f.put("userid", me);
        f.put("friendid", other);
        // The like is first made directly on the server (code 1), so the app's own like for the
        // same pair is refused.
        assertEquals(1, d.server.call("/Api/Common/love", f).get("code"));
        d.click(row(list, 1).findViewById(R.id.love_btn));
        assertTrue(d.waitForToast("你已经赞过了", 5000));
        // After a refused like the button keeps the plain great background.
        assertEquals(R.drawable.great, resId(row(list, 1).findViewById(R.id.love_btn).getBackground()));
    }

    @SuppressWarnings("unchecked")
    private int user(String phone, String nick) {
        Map<String, Object> f = new HashMap<>();
        f.put("phone", phone);
        f.put("nickname", nick);
        f.put("password", "pw");
        Map<String, Object> r = d.server.call("/Api/User/Register", f);
        return ((Map<String, Integer>) r.get("userInfo")).get("userid");
    }

    /**
     * Posts one pass result for the user in the given classify, with levelscore set to five times
     * the score.
     */
    private void score(int userid, int classifyid, int score) {
        Map<String, Object> f = new HashMap<>();
        f.put("userid", userid);
        f.put("classifyid", classifyid);
        f.put("passnum", 1);
        f.put("score", score);
        f.put("levelscore", score * 5);
        d.server.call("/Api/Throuth/ThrouthResult", f);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.username_text)).getText().toString();
    }

    /**
     * Takes the pager's child at the page index, relying on the pages being its children in tab
     * order, and returns the ListView inside its pull-to-refresh view.
     */
    private ListView rankList(int page) {
        ViewPager pager = (ViewPager) d.find("@vp_word_through");
        return ((PullToRefreshListView) pager.getChildAt(page).findViewById(R.id.listview)).getRefreshableView();
    }

    /**
     * Scrolls the position into view and lets 100 ms pass so the row is laid out; the child index
     * is the position minus the first visible position.
     */
    private View row(ListView list, int position) {
        list.setSelection(position);
        d.advance(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * The resource id the Robolectric shadow recorded when the drawable was created.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
