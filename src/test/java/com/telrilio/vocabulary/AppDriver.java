/*
 * Plays the device for a single Robolectric test: it starts the app and a ReplacementServer, keeps
 * its own stack of activity controllers, and after every action runs the main looper and mirrors
 * the activities the app started or finished onto that stack. View lookup goes through root(),
 * which picks the front dialog or the top activity's window, and find(), which takes @id names or
 * shown text. Waits poll real time in 10 ms steps while settling, so background AsyncTasks on
 * other threads can finish. close must run after each test so the server, the database helper and
 * VocabularyApplication's statics do not reach the next one.
 */
package com.telrilio.vocabulary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * Plays the part of the device for the runner and the tests: starts the replacement server, launches
 * activities under Robolectric, follows the activities they start or finish, and finds, clicks and
 * types into views by id name or by text.
 */
public class AppDriver {
    public final ReplacementServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /** Activity stack, bottom first. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for result that no activity of the app answers (camera, album, crop, browser). */
    public final List<ShadowActivity.IntentForResult> hostIntents = new ArrayList<>();
    /** Every sound the app has had the media player open, in order. */
    public final List<org.robolectric.shadows.util.DataSource> played =
            java.util.Collections.synchronizedList(new ArrayList<>());
    /**
     * Toast count at the last newToast call; a higher count now means new toasts were shown.
     */
    private int toastCount;
    /** True from {@link #home()} until the app starts a screen again. */
    private boolean background;
    /**
     * The connectivity service and the network info it reported at start, kept so network(true)
     * can restore that info.
     */
    private final android.net.ConnectivityManager connectivity;
    private final android.net.NetworkInfo online;

    public AppDriver() {
        // A device has its external storage mounted: the app keeps its folders there, not in /data.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ((VocabularyApplication) app).start();
        server = ReplacementServer.start();
        // Every source the media player opens is recorded in played and given a 500 ms duration
        // with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // MediaScanStandIn is registered under the authority "media".
        Robolectric.setupContentProvider(MediaScanStandIn.class, "media");
        connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        online = connectivity.getActiveNetworkInfo();
    }

    /**
     * The device's media store as far as a camera request needs it: the platform has it scan the file:
     * output of an older app's request, and the scanned file keeps its file: address.
     */
    public static class MediaScanStandIn extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle result = new android.os.Bundle();
            if ("scan_file".equals(method)) {
                result.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            }
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Nothing is stored: queries and types return null, and writes change no rows.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection,
                String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Ends the run: destroys the activities, lets the app's queued and running background tasks finish,
     * and only then stops the server and releases the database, so that nothing of this run reaches the
     * next. The main looper is not run again: what the tasks and the destroyed screens posted to it is
     * dropped with its queue when the test ends, as when the app's process ends.
     */
    public void close() {
        // Activities are torn down from the top. A failure in one controller is ignored so the
        // rest still close.
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        stack.clear();
        try {
            // Background tasks get up to 20 s; teardown continues after that whether or not they
            // have finished.
            finishBackgroundWork(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.stop();
        OpenHelperManager.releaseHelper();
        // Destroying activities does not reset these statics, so they are cleared here.
        VocabularyApplication.mDataBaseHelper = null;
        VocabularyApplication.mUserInfo = null;
        VocabularyApplication.mDiscriminates = null;
        VocabularyApplication.mActivityList.clear();
        VocabularyApplication.mAppDatas.clear();
        VocabularyApplication.mAppClassifies.clear();
    }

    /**
     * Waits (seconds at most) until the AsyncTasks queued so far have run, without running the main looper; false if
     * they have not. The app runs them all, one at a time, on SERIAL_EXECUTOR; the pool's active count can't tell, as a
     * task handed to a worker that hasn't started it counts as none.
     */
    private static boolean finishBackgroundWork(long seconds) throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in queue order, so this latch task counts down only after
        // every earlier task has finished.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        return done.await(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Holds back the app's AsyncTasks, which run one at a time, as a slow network does, until the latch opens (5 s at most). */
    public static java.util.concurrent.CountDownLatch holdTasks() {
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        // Every AsyncTask queued after this blocking task waits behind it until the caller counts
        // down the returned latch or 5 s pass.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        return hold;
    }

    /** Waits until the AsyncTasks queued so far have run, without running the main looper. */
    public static void drainTasks() throws InterruptedException {
        // Fails the test if the queued tasks take more than 10 s.
        org.junit.Assert.assertTrue(finishBackgroundWork(10));
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // The controller is built before the current top is paused. setup runs the full
        // create-to-resume sequence, and settle then follows any activity the new screen starts at
        // once.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(c);
        c.setup();
        settle();
        return c.get();
    }

    /**
     * Registers a user on the server and logs in through the login screen, as a person would; the
     * home screen is then on top. Returns the user's id.
     */
    public int signIn(String phone, String nick) {
        // Registration goes straight to the server, and only the login goes through the screens.
        // The 5 s wait for mDiscriminates does not fail the test if it stays null.
        java.util.Map<String, Object> reg = new java.util.HashMap<>();
        reg.put("action", "Register");
        reg.put("phone", phone);
        reg.put("nickname", nick);
        reg.put("password", "pw");
        server.call("/Api/User/Register", reg);
        if (stack.isEmpty()) {
            launch(com.telrilio.vocabulary.activity.LoginActivity.class,
                    new Intent(app, com.telrilio.vocabulary.activity.LoginActivity.class));
        }
        type("@login_username", phone);
        type("@login_password", "pw");
        click("@login_btn");
        if (!waitForActivity(com.telrilio.vocabulary.activity.HomeActivity.class, 10000)) {
            throw new AssertionError("login failed for " + phone);
        }
        waitFor(() -> VocabularyApplication.mDiscriminates != null, 5000);
        return VocabularyApplication.mUserInfo.getUserid();
    }

    /** Posts fields given as name, value pairs to the server directly, as a second client would. */
    public java.util.Map<String, Object> call(String path, Object... kv) {
        java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
        // Arguments alternate name and value: call(path, "a", 1, "b", 2) posts {a=1, b=2} in that
        // order. An odd count throws ArrayIndexOutOfBoundsException, and a name that is not a
        // String throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return server.call(path, m);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Turns the network off or on as plane mode does: while off the device reports no connection and the
     * app's requests are refused; the replacement server stays up for a second client.
     */
    public void network(boolean on) {
        // Switches through the http.proxyPort system property: on sets it to the server's port and
        // off to port 1. The active network info is restored from the copy saved at start, or
        // cleared.
        System.setProperty("http.proxyPort", on ? String.valueOf(server.port()) : "1");
        shadowOf(connectivity).setActiveNetworkInfo(on ? online : null);
    }

    /** The Home key: the top screen is paused and stopped, and the host's running task is the launcher's. */
    public void home() {
        // No activity is removed. The background flag tells settle not to pause the already
        // stopped top when the app next starts a screen.
        stack.get(stack.size() - 1).pause().stop();
        background = true;
        runningTask(new android.content.ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        settle();
    }

    /** Reports the app's top activity as the host's running task, as a device does while the app is in front. */
    public void foreground() {
        // Does nothing after home() until settle starts a new screen and clears the flag.
        if (!background) {
            runningTask(top().getComponentName());
        }
    }

    /** Sets the host's running task to one with that activity on top. */
    private void runningTask(android.content.ComponentName topActivity) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = topActivity;
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** Runs the main looper and follows started and finished activities. */
    public void settle() {
        // Runs at most 20 rounds. Each round runs pending main-looper work, starts animations,
        // turns every activity start the app requested into a controller on the stack, and removes
        // finished or destroyed activities, resuming the one beneath. A round with no change
        // returns early; the cap ends the loop even if screens keep starting others.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // Started animations post their own frames, so the looper is run again at once.
            if (!stack.isEmpty() && playStartedAnimations(top().getWindow().getDecorView())) {
                shadowOf(Looper.getMainLooper()).idle();
                changed = true;
            }
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                changed = true;
                Intent intent = next.intent;
                // Intents without a component, such as camera or browser requests, are recorded
                // for the test, and no activity is built for them.
                if (intent.getComponent() == null) {
                    hostIntents.add(next);
                    continue;
                }
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // CLEAR_TOP finishes the first matching activity and every activity above it. The
                // new controller is still added, and the finished ones are removed in the loop
                // below.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    for (int i = 0; i < stack.size(); i++) {
                        if (stack.get(i).get().getClass() == cls) {
                            for (int j = i; j < stack.size(); j++) {
                                stack.get(j).get().finish();
                            }
                            break;
                        }
                    }
                }
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
                // The current top is paused only if it is still running: a finishing top is torn
                // down below, and after home() it is already stopped.
                if (!stack.isEmpty() && !top().isFinishing() && !background) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                background = false;
                stack.add(c);
                c.setup();
            }
            // Walks down from the top, so removing entry i does not shift the lower entries still
            // to be visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    changed = true;
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    // An activity that has already destroyed itself is only dropped; the others
                    // get pause, stop and destroy first.
                    if (!c.get().isDestroyed()) {
                        c.pause().stop().destroy();
                    }
                    // As on a device, the windows that a destroyed activity leaves open (a dialog still showing) are removed.
                    android.view.WindowManagerGlobal.getInstance().closeAll(c.get().getActivityToken(), null, null);
                    // Only when the removed activity was on top does the one beneath come back,
                    // through restart and resume.
                    if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** Lets real time pass (for background tasks) while the main looper runs. */
    public void idle(long millis) {
        // Settles at least twice, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            settle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
        settle();
    }

    /** Lets real time pass with the main looper's clock running along, as on a device. */
    public void elapse(long millis) {
        // Each step advances the looper clock by the real time measured since the step before, so
        // delayed posts fire in step with real time. For example, sleeps measured at 11, 10 and 12
        // ms advance the clock by 33 ms.
        long start = System.currentTimeMillis();
        long last = start;
        long now;
        do {
            sleep(10);
            now = System.currentTimeMillis();
            advance(now - last);
            last = now;
        } while (now - start < millis);
    }

    /** Advances the main looper's clock (timers and delayed posts). */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public boolean waitFor(BooleanSupplier done, long timeoutMillis) {
        // Polls every 10 ms and settles before each check, so UI work the condition depends on has
        // run. It returns false on timeout instead of failing, leaving the assertion to the
        // caller.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            settle();
            if (done.getAsBoolean()) {
                return true;
            }
            sleep(10);
        }
        return false;
    }

    public boolean waitForActivity(Class<? extends Activity> cls, long timeoutMillis) {
        return waitFor(() -> top() != null && top().getClass() == cls, timeoutMillis);
    }

    public boolean waitForToast(String text, long timeoutMillis) {
        // showedToast matches any toast shown so far in the test, not only new ones.
        return waitFor(() -> ShadowToast.showedToast(text), timeoutMillis);
    }

    public String string(int resId) {
        return app.getString(resId);
    }

    /** The root of what is in front: the latest showing dialog, else the top activity. */
    public View root() {
        Dialog d = frontDialog();
        // With no dialog showing and an empty stack, top() is null and this throws
        // NullPointerException.
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** Whether the dialog is a window of the top activity. */
    private boolean onTop(Dialog dialog) {
        // A dialog whose window token belongs to an activity lower in the stack fails this check.
        return dialog.getWindow().getAttributes().token == top().getActivityToken();
    }

    /** The latest dialog still on screen, or null. */
    private static Dialog frontDialog() {
        // The shadow's list can hold dialogs that are no longer on screen, so each entry, newest
        // first, must be showing and have its window still attached.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView().isAttachedToWindow()) {
                return d;
            }
        }
        return null;
    }

    public int id(String name) {
        // Looks up an R.id by name in the app's package; an unknown name gives 0.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Finds a view by "@id_name" or by its shown text; "TEXT #N" is the Nth view showing TEXT. */
    public View find(String what) {
        View root = root();
        int nth = 1;
        // Example: "OK #2" asks for the second visible TextView whose trimmed text is "OK"; a name
        // without the suffix means the first match.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*) #(\\d+)").matcher(what);
        if (m.matches()) {
            what = m.group(1);
            nth = Integer.parseInt(m.group(2));
        }
        if (what.startsWith("@")) {
            // Ids are searched in the front window first, then in the top activity, so a view
            // behind a dialog can still be found.
            View v = root.findViewById(id(what.substring(1)));
            return v != null ? v : top().findViewById(id(what.substring(1)));
        }
        // The one-element array carries the countdown through the recursion. The text search falls
        // back to the activity only when the front window is a dialog.
        View v = findText(root, what, new int[] {nth});
        return v != null || root == top().getWindow().getDecorView() ? v
                : findText(top().getWindow().getDecorView(), what, new int[] {nth});
    }

    /**
     * Plays the view animations that were given their start time after setAnimation (setAnimation, then
     * startNow) as a device does from its next frame; Robolectric plays only those whose start time was
     * set first. Those started to begin on their first frame after a start offset report their start
     * on that frame too, as on a device, where Robolectric reports it only once the offset has passed.
     * True if one was started.
     */
    private static boolean playStartedAnimations(View v) {
        boolean played = false;
        android.view.animation.Animation a = v.getAnimation();
        // An animation qualifies if it has a start time or a start offset and has neither started
        // nor ended. One getTransformation call at the current uptime marks it started, and it is
        // then set on the view again.
        if (a != null && (a.getStartTime() >= 0 || a.getStartOffset() > 0) && !a.hasStarted() && !a.hasEnded()) {
            a.getTransformation(android.os.SystemClock.uptimeMillis(), new android.view.animation.Transformation());
            v.setAnimation(a);
            played = true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                played |= playStartedAnimations(g.getChildAt(i));
            }
        }
        return played;
    }

    private static View findText(View v, String text, int[] left) {
        // An invisible view is skipped together with its whole subtree. left[0] drops only on a
        // match, in depth-first order, so the view returned is the nth match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) && --left[0] == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text, left);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public TextView text(String what) {
        return (TextView) find(what);
    }

    /** Clicks a view, or the list row that holds it. */
    public void click(String what) {
        click(view(what));
    }

    /** The view that {@link #find} gives, or an error that names the screen. */
    public View view(String what) {
        View v = find(what);
        if (v == null) {
            throw new AssertionError("no view " + what + " on " + top().getClass().getSimpleName());
        }
        return v;
    }

    public void click(View v) {
        // Walks up from the view to the first clickable ancestor and clicks it. If a list is
        // reached first, the row holding the view gets an item click at its position. If neither
        // is found, nothing is clicked, but the looper is still settled.
        for (View cur = v; cur != null; ) {
            if (cur.hasOnClickListeners() || cur.isClickable()) {
                cur.performClick();
                break;
            }
            ViewParent p = cur.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(cur);
                list.performItemClick(cur, pos, list.getItemIdAtPosition(pos));
                break;
            }
            cur = p instanceof View ? (View) p : null;
        }
        settle();
    }

    /** Taps a view as a finger does: brought into sight, then touched down and up at its centre on the screen. */
    public void tap(View v) {
        // Asks the view's parents to bring it into sight, lets 20 ms of looper time pass for that
        // scroll, then touches the centre with no movement, which sends only a down and an up.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        advance(20);
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, 0);
    }

    /** Drags a pull-to-refresh list down from its top, or up from its end (scrolled there first), as a finger does. */
    public void pull(View v, boolean up) {
        // Pulling up first drags the inner list upward by half its height per step, up to 20
        // times, until it can scroll no further.
        if (up) {
            ListView list = ((com.cyterel.lib.listview.PullToRefreshListView) v).getRefreshableView();
            for (int i = 0; i < 20 && list.canScrollList(1); i++) {
                touch(list, list.getWidth() / 2f, list.getHeight() - 10, -list.getHeight() / 2f);
                advance(100);
            }
        }
        // The final drag starts 10 px inside the chosen edge and moves 300 px away from it: down
        // from the top, or up from the bottom.
        touch(v, v.getWidth() / 2f, up ? v.getHeight() - 10 : 10, up ? -300 : 300);
    }

    /** A touch at (x, y) of the view, moved by dy in five steps, then lifted; sent to the screen as a finger's input. */
    private void touch(View v, float x, float y, float dy) {
        // View coordinates are turned into screen coordinates because the events are injected into
        // the screen.
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        x += at[0];
        y += at[1];
        android.app.UiAutomation input = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().getUiAutomation();
        long t = android.os.SystemClock.uptimeMillis();
        input.injectInputEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0), true);
        // Moves come every 10 ms, each a fifth of dy further: a dy of 300 gives y+60, y+120 and so
        // on up to y+300. The up event comes at 60 ms at the final y.
        for (int i = 1; dy != 0 && i <= 5; i++) {
            input.injectInputEvent(android.view.MotionEvent.obtain(t, t + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, x, y + i * dy / 5, 0), true);
        }
        input.injectInputEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y + dy, 0), true);
        settle();
    }

    /** The row view at {@code position} (adapter position, header counted) of a list, laid out on a screen. */
    public View row(ListView list, int position) {
        // Lays the list out at 1080 by 1920 px so it creates its child rows. The child index is
        // the position minus the first visible one; a row outside that range gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Clicks row {@code position} (adapter position, header counted) of a list. */
    public void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        settle();
    }

    public void type(String what, String value) {
        ((EditText) find(what)).setText(value);
        settle();
    }

    /** Presses Back as a person does: after the screen's wait dialog has closed, in the window in front. */
    public void back() {
        // Back is held for up to 5 s while the top screen shows a progress dialog, so it reaches
        // the screen and not that dialog. The key then goes to the top activity's showing dialog
        // if there is one, else to the activity; dialogs of lower screens are passed over.
        waitFor(() -> !(frontDialog() instanceof ProgressDialog && onTop(frontDialog())), 5000);
        Dialog dialog = frontDialog();
        Window.Callback front = dialog != null && onTop(dialog) ? dialog : top();
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Toasts shown since the last call, the latest one's text, or null. */
    public String newToast() {
        int n = ShadowToast.shownToastCount();
        if (n == toastCount) {
            return null;
        }
        toastCount = n;
        // Only the latest text is returned, however many toasts were shown since the last call.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen as text: one line a visible view, with its id name and text. */
    public String dump() {
        // Lists the top activity's window, then the front dialog's, if any.
        if (top() == null) {
            return "== (no screen: Back has closed the app)\n";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(top().getClass().getSimpleName()).append('\n');
        dump(top().getWindow().getDecorView(), 0, sb);
        Dialog d = frontDialog();
        if (d != null) {
            sb.append("== dialog\n");
            dump(d.getWindow().getDecorView(), 0, sb);
        }
        return sb.toString();
    }

    private void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = null;
        // App resource ids carry the package byte 0x7f in their top 8 bits; only those ids are
        // given names.
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f) {
            name = app.getResources().getResourceEntryName(v.getId());
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        // An empty EditText is listed by its hint.
        if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
            text = "hint: " + ((EditText) v).getHint();
        }
        // Views with neither an app id nor text get no line. Their children are still visited, at
        // the same depth, and indentation is two spaces per level up to 12 levels.
        boolean show = name != null || (text != null && !text.isEmpty());
        if (show) {
            sb.append("  ".repeat(Math.min(depth, 12))).append(v.getClass().getSimpleName());
            if (name != null) {
                sb.append(" @").append(name);
            }
            if (text != null && !text.isEmpty()) {
                sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (v.isSelected()) {
                sb.append(" [selected]");
            }
            if (!v.isEnabled()) {
                sb.append(" [disabled]");
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), show ? depth + 1 : depth, sb);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored instead of throwing; polling loops still end at their
            // timeouts.
            Thread.currentThread().interrupt();
        }
    }
}
