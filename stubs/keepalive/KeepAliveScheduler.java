package keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the keep-alive library's scheduler: keeps a registered Service running by
 * starting it now and again at its interval (a repeating alarm that starts it).
 */
public final class KeepAliveScheduler {
    private static Context context;
    private static final Map<Class<? extends Service>, Integer> INTERVALS = new HashMap<>();

    private KeepAliveScheduler() {
    }

    public static synchronized void register(Context ctx, Class<? extends Service> service, int intervalMs) {
        context = ctx.getApplicationContext();
        INTERVALS.put(service, intervalMs);
    }

    public static synchronized void start(Class<? extends Service> service) {
        Integer interval = INTERVALS.get(service);
        if (context == null || interval == null) {
            return;
        }
        Intent intent = new Intent(context, service);
        context.startService(intent);
        PendingIntent restart = PendingIntent.getService(context, service.getName().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, restart);
    }
}
