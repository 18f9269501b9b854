/*
 * Runs the app from a plain-text script of commands and prints what each command changes. run()
 * launches LoginActivity through AppDriver, then passes each line that is not blank and not a #
 * comment to step(). step() maps the first word of the line to a driver call and, for most
 * commands, then lets time pass. After every command, run() delivers any pushes queued for the
 * signed-in user, and show() prints new notifications, the latest toast, new requests to the host
 * and the view dump when it differs from the one printed last. The fields last, asked and posted
 * carry that printed state from one command to the next, so each item is reported once.
 */
package com.telrilio.vocabulary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.telrilio.vocabulary.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import push.PushStandIn;

/**
 * The start command: runs the app in its host (Robolectric) against the replacement server and
 * prints the screen each time it changes. Commands come one a line from the file named by
 * -Drun.script, or from -Drun.commands (separated by ';'):
 * <pre>
 *   click TEXT | click TEXT #N | click @id (a tap)     pull @id down|up     type @id TEXT     back     wait [MS]
 *   clock MS     open CLASS [NAME=VALUE...]     server PATH NAME=VALUE... (a second client's request)
 *   answer (answer the camera, album or crop request)     network off|on     push JSON     home
 *   notification     tap notification N     shot FILE.png     code PHONE [@id]     screen
 * </pre>
 * Time passes on the main looper's clock along with the real time that the commands wait, as on a device.
 * Not part of the normal test run: mvn -q test -Dtest=AppRun -Drun.script=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    private AppDriver d;
    /**
     * The dump printed last; show() prints a new dump only when it differs from this, and the
     * screen command empties it to force a reprint.
     */
    private String last = "";
    /**
     * How many of d.hostIntents show() has already printed; answer() sets it to the size left
     * after removing a request, so indices stay in line with the shortened list.
     */
    private int asked;
    /** Every notification seen, in the order it was posted. */
    private final List<Notification> posted = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // A script file takes precedence over run.commands; in the latter, every ';' becomes a
        // line break, so no command can contain a ';'. With neither property set the text is empty
        // and only the start screen is printed.
        String script = System.getProperty("run.script");
        String text = script != null ? new String(Files.readAllBytes(Paths.get(script)), "UTF-8")
                : System.getProperty("run.commands", "").replace(';', '\n');
        d = new AppDriver();
        // Frames run as the clock moves with real time, not by advancing it themselves.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try {
            d.launch(LoginActivity.class, new Intent(d.app, LoginActivity.class));
            d.elapse(1500);
            show();
            BufferedReader in = new BufferedReader(new StringReader(text));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // Only RuntimeException and AssertionError are caught, so a bad command (missing
                // word, non-number) is printed and the script goes on; an IOException from step()
                // ends the run, and the finally block still closes the driver.
                try {
                    step(line);
                } catch (RuntimeException | AssertionError e) {
                    System.out.println("error: " + e);
                }
                // Runs after every command, including one that failed, so pushes queued by a
                // server command reach the app before the screen is printed.
                deliverPushes();
                show();
            }
        } finally {
            d.close();
        }
    }

    private void step(String line) throws IOException {
        // Splits at the first space only. For example "type @name Ann Lee" gives "type" and "@name
        // Ann Lee", and the type case then splits that into "@name" and "Ann Lee".
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        switch (w[0]) {
            case "click":
                d.tap(d.view(arg));
                d.elapse(1500);
                break;
            case "pull":
                String[] p = arg.split(" ");
                // Needs two words. Any word other than "up" pulls down, and a lone @id throws
                // ArrayIndexOutOfBoundsException, which run() prints.
                d.pull(d.view(p[0]), "up".equals(p[1]));
                d.elapse(1500);
                break;
            case "type":
                String[] t = arg.split(" ", 2);
                d.type(t[0], t.length > 1 ? t[1] : "");
                break;
            case "back":
                d.back();
                d.elapse(500);
                break;
            case "wait":
                // With no argument, 2000 ms pass; a value that is not a number throws
                // NumberFormatException.
                d.elapse(arg.isEmpty() ? 2000 : Long.parseLong(arg));
                break;
            case "clock":
                d.advance(Long.parseLong(arg));
                break;
            case "server":
                String[] kv = arg.split(" ");
                // The first word is the path and the rest are NAME=VALUE pairs; for example
                // "server /Api/Common/love userid=3 friendid=5" sends the path with userid 3 and
                // friendid 5 as Integers.
                System.out.println("server: " + d.call(kv[0], fields(kv)));
                break;
            case "open":
                String[] o = arg.split(" ");
                // A name without a dot is taken from the app's activity package, so "open
                // HomeActivity" starts com.telrilio.vocabulary.activity.HomeActivity.
                Intent it = new Intent().setClassName(d.app, o[0].contains(".") ? o[0] : "com.telrilio.vocabulary.activity." + o[0]);
                Object[] extras = fields(o);
                // The fields array alternates name and value; Integer values become int extras and
                // all others become String extras.
                for (int i = 0; i < extras.length; i += 2) {
                    if (extras[i + 1] instanceof Integer) {
                        it.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
                    } else {
                        it.putExtra((String) extras[i], (String) extras[i + 1]);
                    }
                }
                d.top().startActivity(it);
                d.settle();
                d.elapse(1500);
                break;
            case "answer":
                answer();
                d.elapse(1500);
                break;
            case "network":
                d.network("on".equals(arg));
                break;
            case "push":
                d.foreground();
                PushStandIn.send(d.app, arg);
                d.elapse(1000);
                break;
            case "home":
                d.home();
                break;
            case "notification":
                List<StatusBarNotification> shown = notifications();
                for (int i = 0; i < shown.size(); i++) {
                    System.out.println((i + 1) + ". " + describe(shown.get(i)));
                }
                break;
            case "tap":
                // "tap notification 2" leaves "2" after the word is removed, which picks index 1
                // of the newest-first list; "tap 2" works the same way, and a number outside the
                // list throws.
                StatusBarNotification n = notifications().get(Integer.parseInt(arg.replace("notification", "").trim()) - 1);
                // An auto-cancel notification is removed before its intent fires, as a tap on a
                // device would remove it.
                if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notificationManager().cancel(n.getTag(), n.getId());
                }
                try {
                    n.getNotification().contentIntent.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent is rethrown unchecked so that run() prints it and
                    // moves on to the next line.
                    throw new IllegalStateException(e);
                }
                d.settle();
                d.elapse(1500);
                break;
            case "code":
                String[] c = arg.split(" ");
                System.out.println("code for " + c[0] + ": " + d.server.lastCode(c[0]));
                // The optional second word is the @id of the field that receives the code.
                if (c.length > 1) {
                    d.type(c[1], d.server.lastCode(c[0]));
                }
                break;
            case "shot":
                shot(arg);
                break;
            case "screen":
                last = "";
                break;
            default:
                System.out.println("unknown command: " + w[0]);
        }
    }

    /** NAME=VALUE words from the second on as name, value pairs (a number as an Integer; "VALUE" always a String). */
    private static Object[] fields(String[] words) {
        // Two slots per word after the first. For example ["/p", "n=12", "s=\"7\""] gives ["n",
        // 12, "s", "7"].
        Object[] fields = new Object[2 * (words.length - 1)];
        for (int i = 1; i < words.length; i++) {
            String[] f = words[i].split("=", 2);
            fields[2 * i - 2] = f[0];
            // At most nine digits, so Integer.valueOf cannot overflow. Quotes are stripped only
            // when a value both starts and ends with one, which keeps a quoted number as a String.
            // A word without '=' throws on f[1].
            fields[2 * i - 1] = f[1].matches("-?\\d{1,9}") ? (Object) Integer.valueOf(f[1]) : f[1].replaceAll("^\"(.*)\"$", "$1");
        }
        return fields;
    }

    /** The push service hands the app the messages queued for the logged-in user while it runs. */
    private void deliverPushes() {
        // A userid of -1 is treated as nobody signed in.
        if (VocabularyApplication.mUserInfo != null && VocabularyApplication.mUserInfo.getUserid() != -1) {
            d.foreground();
            int n = PushStandIn.deliver(d.app, d.server, VocabularyApplication.mUserInfo.getUserid());
            // Time is let pass only when something was delivered.
            if (n > 0) {
                System.out.println("push: " + n + " message(s) delivered");
                d.elapse(1000);
            }
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications the app has posted and not cancelled, newest first; prints those not seen before. */
    private List<StatusBarNotification> notifications() {
        List<StatusBarNotification> list = new ArrayList<>();
        for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
            // Each Notification not yet in posted is printed once and appended, so posted keeps
            // the order in which notifications were first seen.
            if (!posted.contains(n.getNotification())) {
                posted.add(n.getNotification());
                System.out.println("notification: " + describe(n));
            }
            list.add(n);
        }
        // The sort key is minus the index in posted. With indices 0, 1 and 2 the keys are 0, -1
        // and -2, so the list comes out in the order 2, 1, 0.
        list.sort(Comparator.comparingInt(n -> -posted.indexOf(n.getNotification())));
        return list;
    }

    private static String describe(StatusBarNotification n) {
        return shadowOf(n.getNotification()).getContentTitle() + " | " + shadowOf(n.getNotification()).getContentText();
    }

    /** The host's camera, album or crop screen answers the latest request with a picture. */
    private void answer() throws IOException {
        if (d.hostIntents.isEmpty()) {
            System.out.println("no request to answer");
            return;
        }
        // Answers the latest request only; requests made earlier stay queued for later answer
        // commands.
        ShadowActivity.IntentForResult req = d.hostIntents.remove(d.hostIntents.size() - 1);
        asked = d.hostIntents.size();
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(70, 130, 180));
        Intent data = new Intent();
        Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A picture file is written when the request names an output Uri or is a pick or
        // get-content request; otherwise only the "data" extra carries the bitmap.
        if (out != null || Intent.ACTION_PICK.equals(req.intent.getAction())
                || Intent.ACTION_GET_CONTENT.equals(req.intent.getAction())) {
            // Without an output Uri the picture goes to album.jpg in the cache directory,
            // overwriting the one from any earlier answer.
            File f = out != null ? new File(out.getPath()) : new File(d.app.getCacheDir(), "album.jpg");
            try (OutputStream o = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            data.setData(Uri.fromFile(f));
        }
        data.putExtra("data", bmp);
        Activity a = d.top();
        // The result goes to whichever activity is on top at this moment.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
        System.out.println("answered " + req.intent.getAction() + " (" + req.requestCode + ")");
    }

    private void shot(String file) throws IOException {
        View root = d.root();
        // Both sides are at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // which a root view that has not been laid out would have.
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // A relative FILE is resolved against the working directory, and the printed absolute path
        // shows where it went.
        try (OutputStream o = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot: " + new File(file).getAbsolutePath());
    }

    private void show() {
        // Called for its printing of notifications not seen before; the list it returns is not
        // needed here.
        notifications();
        String toast = d.newToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
        // Prints only requests added since the last call; a requestCode of 0 or more marks an
        // activity started for a result.
        for (; asked < d.hostIntents.size(); asked++) {
            ShadowActivity.IntentForResult r = d.hostIntents.get(asked);
            System.out.println("host asked: " + r.intent + (r.requestCode >= 0 ? " for result " + r.requestCode : ""));
        }
        String now = d.dump();
        if (!now.equals(last)) {
            System.out.print(now);
            last = now;
        }
    }
}
