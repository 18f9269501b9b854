// Replacement for the push service, which does not exist on this machine.
package push;

import android.content.Context;
import android.content.Intent;
import server.ReplacementServer;

/** Delivers the push messages that the replacement server queued for a user as the push service's broadcasts. */
public final class PushStandIn {

    private PushStandIn() {
    }

    /** Sends each queued message for userid to the app's push receiver; returns how many were sent. */
    public static int deliver(Context context, ReplacementServer server, int userid) {
        int count = 0;
        // Messages arrive only when deliver is called; the real service pushes them as they come.
        for (String json : server.takePushes(userid)) {
            send(context, json);
            count++;
        }
        return count;
    }

    /** Sends one message (a JSON text, as the service's console takes it) to the app's push receiver. */
    public static void send(Context context, String json) {
        context.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message_string", json)
                .setClassName(context, "com.telrilio.vocabulary.push.PushReceiver"));
    }
}
