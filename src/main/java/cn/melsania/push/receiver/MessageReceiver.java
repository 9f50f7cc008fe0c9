/*
 * Turns a notification action broadcast into a Push.post call, stamping the click or delete time
 * on the message first.
 */
package cn.melsania.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melsania.push.Push;
import cn.melsania.push.PushMessage;

/**
 * Receives the click and delete intents of the notifications that PushNotification and
 * CustomPushNotification post, and hands the message under "p_m_extra_data" to Push as clicked (3)
 * or deleted (4) on the channel it came through.
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Without an action there is nothing to match, so nothing is posted.
        if (action == null) {
            return;
        }
        PushMessage message = intent.getParcelableExtra("p_m_extra_data");
        if (message == null) {
            return;
        }
        // Matching is by suffix, so the action may carry any prefix: "x.y.push.action.clicked"
        // counts as a click. Any action matching neither suffix is ignored.
        if (action.endsWith(".push.action.clicked")) {
            message.clickTime = System.currentTimeMillis();
            Push.getInstance().post(3, message.channel, message);
        } else if (action.endsWith(".push.action.delete")) {
            message.deleteTime = System.currentTimeMillis();
            Push.getInstance().post(4, message.channel, message);
        }
    }
}
