/*
 * Drives the app under Robolectric through AppDriver, against a server reached with d.call, to
 * check word PK end to end. Each test starts at LoginActivity with the static PK fields reset,
 * creates two friended users with users(), and then acts both as the app's user through the UI and
 * as the second user through server calls such as MatchInvite, MatchInviteReplay, MatchExam and
 * MatchResult. Pushes are read from the server's queue with pushes() or handed to the app through
 * PushStandIn. Waits go through waitFor, poll or runOutPolls, which move the app's clock forward,
 * and row() assumes a ranking or invitation list is on screen.
 */
package com.telrilio.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterel.lib.listview.PullToRefreshListView;
import com.google.gson.Gson;
import com.telrilio.vocabulary.activity.HomeActivity;
import com.telrilio.vocabulary.activity.LoginActivity;
import com.telrilio.vocabulary.activity.PKInvititionsActivity;
import com.telrilio.vocabulary.activity.PersonInfoActivity;
import com.telrilio.vocabulary.activity.PkFailedActivity;
import com.telrilio.vocabulary.activity.PkRankFragment;
import com.telrilio.vocabulary.activity.PkRankingActivity;
import com.telrilio.vocabulary.activity.PkSuccessActivity;
import com.telrilio.vocabulary.activity.PkingActivity;
import com.telrilio.vocabulary.activity.SelfCenterActivity;
import com.telrilio.vocabulary.activity.VersionUpdateActivity;
import com.telrilio.vocabulary.common.Constants;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.db.dao.PkNotifyDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import push.PushStandIn;

/**
 * Word PK between the app's user and a second user of the replacement server: the PK ranking and its
 * invitation, an invitation received (in front, in the background, other push types), the invitation
 * list, the match with its result screens, and PkRankFragment in the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PkTest {
    /**
     * Created fresh in start() and closed in end(), so no driver state carries from one test to
     * the next.
     */
    AppDriver d;
    /**
     * Userids of the app's user and the second user; both are set only by users(), so tests that
     * read them call it first.
     */
    int me;
    int friend;

    @Before
    public void start() {
        // Constants.PK_ID and PK_STATE are static and live on between tests in the same JVM, so
        // they are reset before each launch.
        Constants.PK_ID = 0;
        Constants.PK_STATE = false;
        d = new AppDriver();
        d.launch(LoginActivity.class, new Intent(d.app, LoginActivity.class));
    }

    @After
    public void end() {
        // Closing while a ProgressDialog still shows a pending request would tear the app down
        // mid-call; the wait gives such dialogs up to 3000 ms to close first.
        d.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(g -> g instanceof android.app.ProgressDialog && g.isShowing()), 3000);
        d.close();
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> record(int userid) {
        // Returns the userInfo map of the GetUserInfo answer, which holds the pk_score, pk_win and
        // pk_lose counters the match tests check.
        return (Map<String, Object>) d.call("/Api/User/GetUserInfo", "userid", userid).get("userInfo");
    }

    /** The app's user 小明 and the second user 小红, friends on the server. */
    void users() {
        d.call("/Api/User/Register", "phone", "13900000002", "nickname", "小红", "password", "pw");
        // The second user's userid comes from its own login answer; the app's user then signs in
        // through the UI with signIn, so the app runs as that user.
        friend = (Integer) ((Map<?, ?>) d.call("/Api/User/Login", "phone", "13900000002", "password", "pw")
                .get("userInfo")).get("userid");
        me = d.signIn("13900000001", "小明");
        d.call("/Api/User/AddFriend", "userid", me, "friendid", friend);
    }

    /** The push messages queued for userid, parsed. */
    List<Map<?, ?>> pushes(int userid) {
        List<Map<?, ?>> list = new java.util.ArrayList<>();
        // Each JSON string returned by takePushes for userid is parsed into a plain Map, so
        // numeric fields arrive as Double.
        for (String json : d.server.takePushes(userid)) {
            list.add(new Gson().fromJson(json, Map.class));
        }
        return list;
    }

    int pkid(Map<?, ?> push) {
        // Gson parses a number inside a raw Map as Double, so dataid is read through Number rather
        // than cast to Integer.
        return ((Number) push.get("dataid")).intValue();
    }

    /** Waits for the one invitation pushed to the second user; returns its pkid. */
    int invitationToFriend() {
        List<Map<?, ?>> got = new java.util.ArrayList<>();
        // addAll returns true only when at least one push arrived, so waitFor keeps polling the
        // queue for up to 5000 ms until something is there.
        assertTrue(d.waitFor(() -> got.addAll(pushes(friend)), 5000));
        // Exactly one push of type 1, sent in the app's user's name, is expected; a second
        // invitation or another push type fails here.
        assertEquals(1, got.size());
        assertEquals(1, ((Number) got.get(0).get("type")).intValue());
        assertEquals("小明", got.get(0).get("username"));
        return pkid(got.get(0));
    }

    /** The second user invites the app's user; returns the pkid. */
    int invited() {
        return (Integer) d.call("/Api/Match/MatchInvite", "userid", friend, "friendid", me).get("pkid");
    }

    /**
     * Reads the server's state for pkid; the tests expect 0 while unanswered, 1 after an accept
     * and 2 after MatchInviteReplay with state 0.
     */
    int state(int pkid) {
        return (Integer) d.call("/Api/Match/GetPkState", "userid", me, "pkid", pkid).get("state");
    }

    /** Sends a push message as the push service does. */
    void broadcast(String json) {
        // settle() after the send lets the app's receiver and any UI it starts finish before the
        // caller asserts.
        PushStandIn.send(d.app, json);
        d.settle();
    }

    Notification notification(int id) {
        // Looks up a posted notification by id; the tests expect id 101 for a PK invitation and id
        // 100 for message and version pushes, and null when nothing was posted.
        return shadowOf((NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Row i of the shown ranking or invitation list. */
    View row(int i) {
        ListView list = ((PullToRefreshListView) d.find("@chart_listview")).getRefreshableView();
        // The position is shifted by the header view count, so row 0 is the first data row even
        // when the pull-to-refresh list has headers.
        return d.row(list, i + list.getHeaderViewsCount());
    }

    /** Lets the app's clock run a second at a time (timed re-polls) while answers arrive, until done. */
    boolean poll(java.util.function.BooleanSupplier done) {
        return d.waitFor(() -> {
            // Each check first moves the app's clock 1000 ms so that timed re-polls come due;
            // waitFor gives the whole loop up to 10000 ms.
            d.advance(1000);
            return done.getAsBoolean();
        }, 10000);
    }

    boolean pollForMatch() {
        return poll(() -> d.top() instanceof PkingActivity);
    }

    /** The showing dialog that holds view id (a dialog shown later may cover it). */
    View dialogWith(int id) {
        for (android.app.Dialog g : ShadowDialog.getShownDialogs()) {
            // The first showing dialog that contains the id wins, so a dialog shown later on top
            // that lacks the view does not hide the one that has it.
            if (g.isShowing() && g.findViewById(id) != null) {
                return g.findViewById(id);
            }
        }
        return null;
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs n ticks of a wait countdown, which runs on a java.util.Timer (real seconds) in field mTask of owner. */
    void tick(Object owner, int n) throws Exception {
        // The countdown runs on a real java.util.Timer, so the test reads the TimerTask from mTask
        // by reflection and runs it n times at once instead of waiting n seconds.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField("mTask");
        f.setAccessible(true);
        TimerTask task = (TimerTask) f.get(owner);
        for (int i = 0; i < n; i++) {
            // Each run is one tick on the calling thread; settle() afterwards lets the UI react to
            // the last one.
            task.run();
        }
        d.settle();
    }

    /** The live java.util.Timer threads. */
    static Set<Thread> timers() {
        // Timer threads are named with a "Timer-" prefix, so comparing this set before and after
        // an event shows the timers that event created.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    /** Opens the PK ranking from the home tile and waits for its two rows. */
    void openRanking() {
        d.click("@iv_home_part2");
        assertTrue(d.waitForActivity(PkRankingActivity.class, 3000));
        // The ranking has two rows, one for each user, and row(1) being present shows the list
        // answer has been bound.
        assertTrue(d.waitFor(() -> row(1) != null, 5000));
    }

    /** Opens the PK invitation list from the More tab and waits for its first row. */
    void openInvitations() {
        d.click("@tv_tab_more");
        d.click("@infomation_layout");
        assertTrue(d.waitForActivity(PKInvititionsActivity.class, 3000));
        assertTrue(d.waitFor(() -> row(0) != null, 5000));
    }

    /** Opens the PK ranking and invites the second user (row 1); returns the pkid. */
    int inviteFromRanking() {
        openRanking();
        d.click(row(1).findViewById(R.id.pk_btn));
        // ready_layout turning VISIBLE marks the waiting state that follows a sent invitation.
        assertTrue(d.waitFor(() -> d.find("@ready_layout").getVisibility() == View.VISIBLE, 5000));
        return invitationToFriend();
    }

    @Test
    public void rankingListsPkRecordsOpensProfilesAndInvites() {
        users();
        // The second user invites, the invitation is accepted, and the app's user submits examnum
        // -1, which the ranking below shows as one loss for the app's user and one win for the
        // second user.
        int earlier = invited();
        d.call("/Api/Match/MatchInviteReplay", "pkid", earlier, "state", 1);
        d.call("/Api/Match/MatchExam", "pkid", earlier, "userid", me, "examnum", -1);
        openRanking();
        // With that record the second user is row 0 (one win, no loss) and the app's user is row 1
        // (one loss).
        assertEquals("小红", text(row(0), R.id.username_text));
        assertEquals("胜1", text(row(0), R.id.win_text));
        assertEquals("负0", text(row(0), R.id.fail_text));
        assertEquals("小明", text(row(1), R.id.username_text));
        assertEquals("负1", text(row(1), R.id.fail_text));
        // Tapping the head of another user opens PersonInfoActivity for that userid, while tapping
        // one's own head opens SelfCenterActivity instead.
        d.click(row(0).findViewById(R.id.head_frame));
        assertEquals(PersonInfoActivity.class, d.top().getClass());
        assertEquals(friend, d.top().getIntent().getIntExtra("userid", 0));
        d.back();
        d.click(row(1).findViewById(R.id.head_frame));
        assertEquals(SelfCenterActivity.class, d.top().getClass());
        d.back();

        d.click(row(0).findViewById(R.id.pk_btn));
        assertTrue(d.waitFor(() -> d.find("@ready_layout").getVisibility() == View.VISIBLE, 5000));
        int pkid = invitationToFriend();
        // Right after sending, the invitation is unanswered, state 0; the accept that follows is
        // found by the app only through its timed re-polls, hence pollForMatch.
        assertEquals(0, state(pkid));
        d.call("/Api/Match/MatchInviteReplay", "pkid", pkid, "state", 1);
        assertTrue(pollForMatch());
        assertEquals(pkid, d.top().getIntent().getIntExtra("pkid", 0));
        assertTrue(d.waitFor(() -> "小红".equals(d.text("@friend_name").getText().toString()), 5000));
    }

    @Test
    public void rankingInviteRefusedUnansweredAndRefusedRules() throws Exception {
        users();
        int pkid = inviteFromRanking();
        // A reply with state 0 is stored as state 2, and the waiting screen learns of it on a
        // re-poll, shows invite_refuse and hides ready_layout.
        d.call("/Api/Match/MatchInviteReplay", "pkid", pkid, "state", 0);
        assertEquals(2, state(pkid));
        assertTrue(poll(() -> ShadowToast.showedToast(d.string(R.string.invite_refuse))));
        assertEquals(View.GONE, d.find("@ready_layout").getVisibility());

        d.click(row(1).findViewById(R.id.pk_btn));
        assertTrue(d.waitFor(() -> d.find("@ready_layout").getVisibility() == View.VISIBLE, 5000));
        invitationToFriend();
        // 21 ticks run the wait countdown past its end with no answer from the second user;
        // invite_disargee is then expected while the ranking stays on top.
        tick(d.top(), 21);
        assertTrue(poll(() -> ShadowToast.showedToast(d.string(R.string.invite_disargee))));
        assertEquals(PkRankingActivity.class, d.top().getClass());

        // Row 0 is now the app's own record; inviting it shows a toast and pushes nothing to the
        // app's own queue.
        d.click(row(0).findViewById(R.id.pk_btn));
        assertTrue(d.waitForToast("不能邀请自己", 5000));
        assertEquals(0, pushes(me).size());

        ErrorQuestionDao errors = new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper);
        // With 31 error questions stored, the invite tap below shows a dialog with a confirm view
        // instead of sending, and no push reaches the second user within 300 ms.
        for (int i = 1; i <= 31; i++) {
            ErrorQuestion q = new ErrorQuestion();
            q.setWordid(i);
            q.setWord("w" + i);
            errors.createOrUpdate(q);
        }
        // Leaving and reopening the ranking makes the new tap run against the error questions just
        // stored.
        d.back();
        openRanking();
        d.click(row(1).findViewById(R.id.pk_btn));
        assertNotNull(d.find("@confirm"));
        d.idle(300);
        assertEquals(0, pushes(friend).size());
    }

    @Test
    public void invitationInFrontShowsDialogToRefuseOrAccept() throws Exception {
        users();
        int first = invited();
        d.foreground();
        // Timer threads alive before delivery; the one new thread afterwards is the invitation
        // dialog's timer, which must end once the dialog is refused.
        Set<Thread> before = timers();
        assertEquals(1, PushStandIn.deliver(d.app, d.server, me));
        d.settle();
        Set<Thread> dialogTimer = timers();
        dialogTimer.removeAll(before);
        assertEquals(1, dialogTimer.size());
        // The delivered invitation is also stored through PkNotifyDao as one entry of type 1.
        assertEquals(1, new PkNotifyDao(VocabularyApplication.mDataBaseHelper).getPushByType(1).size());
        assertEquals("小红", d.text("@name").getText().toString());
        assertEquals("小红邀请你来一场单词PK", d.text("@content").getText().toString());
        d.click("@refuse");
        assertTrue(d.waitFor(() -> state(first) == 2, 5000));
        // The dialog's Timer thread must end within 8000 ms of the refusal, so a dismissed dialog
        // leaves no timer running.
        assertTrue(d.waitFor(() -> !dialogTimer.iterator().next().isAlive(), 8000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(HomeActivity.class, d.top().getClass());

        // A second invitation, accepted this time, opens PkingActivity with its own pkid and sets
        // its state to 1.
        int second = invited();
        PushStandIn.deliver(d.app, d.server, me);
        d.settle();
        d.click("@argee");
        assertTrue(d.waitForActivity(PkingActivity.class, 5000));
        assertEquals(second, d.top().getIntent().getIntExtra("pkid", 0));
        assertEquals(1, state(second));
        assertTrue(d.waitFor(() -> "小红".equals(d.text("@friend_name").getText().toString()), 5000));
    }

    @Test
    public void invitationInBackgroundPostsNotificationThatOpensTheMatch() throws Exception {
        users();
        int pkid = invited();
        // With the app in the background, the invitation becomes notification 101 instead of a
        // dialog, and HomeActivity stays on top.
        d.home();
        PushStandIn.deliver(d.app, d.server, me);
        d.settle();
        Notification n = notification(101);
        assertNotNull(n);
        assertEquals("PK邀请", shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n).getContentText().toString().endsWith("小红邀请你来一场单词PK"));
        assertEquals(HomeActivity.class, d.top().getClass());
        // Sending the content intent opens PkingActivity with the invitation dialog over it;
        // accepting there must leave exactly one PkingActivity on the stack.
        n.contentIntent.send();
        assertTrue(d.waitForActivity(PkingActivity.class, 5000));
        assertEquals("小红", ((TextView) dialogWith(R.id.name)).getText().toString());
        d.click(dialogWith(R.id.argee));
        assertTrue(d.waitFor(() -> state(pkid) == 1, 5000));
        d.idle(300);
        assertEquals(PkingActivity.class, d.top().getClass());
        assertEquals(1, d.stack.stream().filter(c -> c.get() instanceof PkingActivity).count());
        assertTrue(d.waitFor(() -> "小红".equals(d.text("@friend_name").getText().toString()), 5000));
    }

    @Test
    public void messageAndVersionPushesPostNotifications() throws Exception {
        users();
        d.foreground();
        // Type 2 posts notification 100 whose text joins username and description and whose tap
        // opens SelfCenterActivity.
        broadcast("{\"dataid\":501,\"type\":2,\"username\":\"小红\",\"description\":\"给你点了赞\",\"title\":\"新消息\"}");
        Notification n = notification(100);
        assertNotNull(n);
        assertEquals("新消息", shadowOf(n).getContentTitle().toString());
        assertEquals("小红给你点了赞", shadowOf(n).getContentText().toString());
        assertEquals(HomeActivity.class, d.top().getClass());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SelfCenterActivity.class.getName(), tap.getComponent().getClassName());

        // Type 3 replaces notification 100 with a fixed version text and a tap that opens
        // VersionUpdateActivity; neither push type posts the invitation notification 101.
        broadcast("{\"dataid\":502,\"type\":3,\"username\":\"\",\"description\":\"\",\"title\":\"版本更新\"}");
        n = notification(100);
        assertEquals("Lexi记单词有版本更新，点击查看", shadowOf(n).getContentText().toString());
        assertEquals(VersionUpdateActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(notification(101));
    }

    @Test
    public void invitationListChallengesTheInviterBack() {
        users();
        invited();
        openInvitations();
        // Each invitation row shows the inviter and a text starting with the invite phrase; its
        // button sends a new invitation back to that inviter.
        assertEquals("小红", text(row(0), R.id.invitor));
        assertTrue(text(row(0), R.id.inviter_time).startsWith("邀请你进行单词PK"));
        d.click(row(0).findViewById(R.id.inviter_button));
        assertTrue(d.waitFor(() -> d.find("@ready_layout").getVisibility() == View.VISIBLE, 5000));
        int pkid = invitationToFriend();
        d.call("/Api/Match/MatchInviteReplay", "pkid", pkid, "state", 1);
        assertTrue(pollForMatch());
        assertEquals(pkid, d.top().getIntent().getIntExtra("pkid", 0));
    }

    /** Back while waiting for the answer: an accept that comes later opens no match, from the ranking or the invitation list. */
    @Test
    public void aLateAcceptAfterLeavingTheWaitOpensNoMatch() throws Exception {
        users();
        int pkid = inviteFromRanking();
        d.back();
        d.call("/Api/Match/MatchInviteReplay", "pkid", pkid, "state", 1);
        // The accept arrives after Back left the waiting state, so no re-poll may open a match and
        // HomeActivity stays on top.
        runOutPolls();
        assertEquals(HomeActivity.class, d.top().getClass());

        // The same holds when the wait was started from the invitation list instead of the
        // ranking.
        invited();
        openInvitations();
        d.click(row(0).findViewById(R.id.inviter_button));
        assertTrue(d.waitFor(() -> d.find("@ready_layout").getVisibility() == View.VISIBLE, 5000));
        pkid = invitationToFriend();
        d.back();
        d.call("/Api/Match/MatchInviteReplay", "pkid", pkid, "state", 1);
        runOutPolls();
        assertEquals(HomeActivity.class, d.top().getClass());
    }

    /** Lets the re-polls of a wait (5 s apart) come due and their answers arrive. */
    void runOutPolls() throws Exception {
        // Seven one-second steps cover the 5-second spacing of the re-polls at least once, and
        // drainTasks lets their answers arrive between steps.
        for (int i = 0; i < 7; i++) {
            d.advance(1000);
            AppDriver.drainTasks();
        }
        d.settle();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void matchShowsOpponentProgressAndEndsWithTheResult() throws Exception {
        users();
        // The value 1 under check in the music preferences is set before the match, and the first
        // answer below is then expected to start the right-answer player.
        d.app.getSharedPreferences("music", Context.MODE_PRIVATE).edit().putInt("check", 1).commit();
        int pkid = inviteFromRanking();
        d.call("/Api/Match/MatchInviteReplay", "pkid", pkid, "state", 1);
        assertTrue(pollForMatch());
        PkingActivity pking = (PkingActivity) d.top();
        List<Map<String, Object>> questions = (List<Map<String, Object>>)
                d.call("/Api/Match/MatchDetailInfo", "pkid", pkid, "userid", friend).get("infoList");
        assertTrue(d.waitFor(() -> "1/10".equals(d.text("@tv_question_num").getText().toString()), 5000));
        assertEquals("小明", d.text("@my_name").getText().toString());
        String[] options = {"@li_a", "@li_b", "@li_c"};
        CountDownLatch upload = null;
        // The questions come from the server in the same order the app shows them, so the word and
        // the right option of question i can be checked and clicked.
        for (int i = 0; i < questions.size(); i++) {
            assertEquals((i + 1) + "/10", d.text("@tv_question_num").getText().toString());
            assertEquals(questions.get(i).get("word"), d.text("@tv_word").getText().toString());
            // The app's clock moves 1500 ms before each answer and 1100 ms after it, letting the
            // app's timed steps run between questions.
            d.advance(1500);
            if (i == questions.size() - 1) {
                // Before the last answer the network is turned off and background tasks are held,
                // so the result upload starts offline and cannot finish until the latch is
                // released.
                d.network(false);
                upload = AppDriver.holdTasks();
            }
            d.click(options[(Integer) questions.get(i).get("rightoption")]);
            if (i == 0) {
                // mResultRightmp is private, so the right-answer player is read by reflection to
                // check it is playing after the first correct answer.
                java.lang.reflect.Field f = PkingActivity.class.getDeclaredField("mResultRightmp");
                f.setAccessible(true);
                assertTrue("right-answer sound", ((MediaPlayer) f.get(pking)).isPlaying());
            }
            if (i == 2) {
                // The second user reports 2 answered questions mid-match, and friend_title must
                // show 2/10 within 10000 ms.
                d.call("/Api/Match/MatchExam", "pkid", pkid, "userid", friend, "examnum", 2);
                assertTrue(d.waitFor(() -> "2/10".equals(d.text("@friend_title").getText().toString()), 10000));
            }
            d.advance(1100);
        }
        // The result upload fails once while offline; its retry, online, gets through.
        upload.countDown();
        AppDriver.drainTasks();
        d.network(true);
        // The get_result text shows the app's user waiting for the result; the second user's
        // MatchResult with 2 answers then ends the match as a win for the app's user.
        assertTrue(d.waitFor(() -> d.find(d.string(R.string.get_result)) != null, 5000));
        d.call("/Api/Match/MatchResult", "pkid", pkid, "userid", friend, "examnum", 2);
        assertTrue(d.waitForActivity(PkSuccessActivity.class, 10000));
        assertEquals(friend, d.top().getIntent().getIntExtra("friendid", 0));
        // The win adds 10 to the app's user's pk_score, both in the app's user info and on the
        // server, and takes 10 from the second user.
        assertEquals(10, VocabularyApplication.mUserInfo.getPk_score());
        d.advance(1600);
        assertTrue(d.waitFor(() -> "10".equals(d.text("@tv_score").getText().toString()), 3000));
        assertEquals(10, ((Number) record(me).get("pk_score")).intValue());
        assertEquals(1, ((Number) record(me).get("pk_win")).intValue());
        assertEquals(1, ((Number) record(friend).get("pk_lose")).intValue());
        assertEquals(-10, ((Number) record(friend).get("pk_score")).intValue());
        assertEquals(me, d.call("/Api/Match/GetMatchResult", "pkid", pkid, "userid", friend).get("winid"));
        assertEquals(1, ((Number) record(me).get("pk_win")).intValue());
        // A further MatchExam for the finished match still returns code 0.
        assertEquals(0, d.call("/Api/Match/MatchExam", "pkid", pkid, "userid", me, "examnum", 10).get("code"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void giveUpAfterConfirmLosesAndRematchStartsANewMatch() throws Exception {
        users();
        int pkid = invited();
        // The first word's sound is cached but cannot be read: the player is not started.
        Object word = ((List<Map<?, ?>>) d.call("/Api/Match/MatchDetailInfo", "pkid", pkid, "userid", friend)
                .get("infoList")).get(0).get("word");
        // A 3-byte file is written as the cached sound of the first word and the player is set to
        // throw IOException for it, so the app meets an unreadable cache.
        File sound = new File(Settings.DOWNLOAD_MP3_PATH, word + ".mp3");
        Files.write(sound.toPath(), new byte[] {1, 2, 3});
        ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getPath()), new java.io.IOException("corrupt"));
        List<ShadowMediaPlayer> players = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        // Every MediaPlayer the app creates is recorded, so the check below can find one started
        // with no data source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        d.foreground();
        PushStandIn.deliver(d.app, d.server, me);
        d.settle();
        d.click("@argee");
        assertTrue(d.waitForActivity(PkingActivity.class, 5000));
        assertTrue(d.waitFor(() -> "1/10".equals(d.text("@tv_question_num").getText().toString()), 5000));
        d.advance(600);
        // No recorded player may have left IDLE without a data source, which would mean it was
        // started after the failed load.
        assertTrue(players.stream().noneMatch(p -> p.getDataSource() == null
                && p.getState() != ShadowMediaPlayer.State.IDLE));
        assertTrue(sound.delete());

        // The first give-up is cancelled, so the match goes on and still shows the second user's
        // progress.
        d.click("@tv_abandan");
        d.click(d.string(R.string.cancel));
        d.call("/Api/Match/MatchExam", "pkid", pkid, "userid", friend, "examnum", 2);
        assertTrue(d.waitFor(() -> "2/10".equals(d.text("@friend_title").getText().toString()), 10000));
        // The second tap asks giveup_issue; confirming it loses the match, -10 pk_score and a win
        // for the second user on the server.
        d.click("@tv_abandan");
        assertEquals(d.string(R.string.giveup_issue), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        d.click(d.string(R.string.confirm));
        assertTrue(d.waitForActivity(PkFailedActivity.class, 10000));
        assertEquals(-10, VocabularyApplication.mUserInfo.getPk_score());
        assertEquals(friend, d.call("/Api/Match/GetMatchResult", "pkid", pkid, "userid", friend).get("winid"));
        assertEquals(1, ((Number) record(me).get("pk_lose")).intValue());

        // tv_next on PkFailedActivity sends a fresh invitation to the same opponent; accepting it
        // opens a match with the new pkid.
        d.click("@tv_next");
        int rematch = invitationToFriend();
        assertTrue(d.waitFor(() -> d.find(d.string(R.string.invite_wait)) != null, 5000));
        d.call("/Api/Match/MatchInviteReplay", "pkid", rematch, "state", 1);
        assertTrue(pollForMatch());
        assertEquals(rematch, d.top().getIntent().getIntExtra("pkid", 0));
    }

    @Test
    public void pkRankFragmentInHomeActivityListsAndInvites() {
        users();
        HomeActivity home = (HomeActivity) d.top();
        // Left while its ranking request is under way, offline: the failure is still told.
        d.network(false);
        CountDownLatch request = AppDriver.holdTasks();
        home.getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_fragment, new PkRankFragment()).addToBackStack(null).commit();
        d.settle();
        assertTrue(home.getSupportFragmentManager().popBackStackImmediate());
        request.countDown();
        assertTrue(d.waitForToast(d.string(R.string.net_error), 5000));
        d.network(true);

        // Online again, a new fragment lists both users; row 1 is the second user, whose invite
        // button works as on the ranking screen.
        home.getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_fragment, new PkRankFragment()).addToBackStack(null).commit();
        d.settle();
        assertTrue(d.waitFor(() -> row(1) != null, 5000));
        assertEquals("小红", text(row(1), R.id.username_text));
        d.click(row(1).findViewById(R.id.pk_btn));
        int pkid = invitationToFriend();
        d.call("/Api/Match/MatchInviteReplay", "pkid", pkid, "state", 1);
        assertTrue(pollForMatch());
        assertEquals(pkid, d.top().getIntent().getIntExtra("pkid", 0));
    }
}
