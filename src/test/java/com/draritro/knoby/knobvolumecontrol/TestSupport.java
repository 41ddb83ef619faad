/*
 * Shared helpers for the Robolectric tests. They reset per-test state and read back what the app
 * posted. app() must run first in each test: it clears the statically cached notification manager,
 * sets the overlay and DND grants, and returns the fresh application. The other helpers reach that
 * application through RuntimeEnvironment and inspect its shadows: posted notifications and their
 * inflated views, queued service starts, overlay windows, and the main looper's clock.
 */
package com.draritro.knoby.knobvolumecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.draritro.knoby.knobvolumecontrol.scheduling.NotificationHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Shared set-up for the Robolectric tests: each test gets a fresh application, so the statics that
 * cache the last one's services are cleared.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Clears NotificationHelper's cached manager and sets the overlay and DND grants. */
    public static Application app(boolean overlayGranted, boolean dndGranted) throws Exception {
        // The field is private and static, so it is cleared by reflection with a null receiver. If
        // it stayed set, it would keep the previous test's manager, and notifications would go to
        // a shadow this test never reads. A renamed field fails here with NoSuchFieldException.
        Field manager = NotificationHelper.class.getDeclaredField("notificationManager");
        manager.setAccessible(true);
        manager.set(null, null);
        ShadowSettings.setCanDrawOverlays(overlayGranted);
        Application app = RuntimeEnvironment.getApplication();
        // The grant is set on the shadow of the current application's manager, so it applies to
        // this test's instance.
        shadowOf(notificationManager()).setNotificationPolicyAccessGranted(dndGranted);
        return app;
    }

    public static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The posted notification with this id, or null. */
    public static Notification notification(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }

    /** Inflates a notification's custom view so its buttons can be checked as a person sees them. */
    public static View contentView(Notification notification) {
        Context context = RuntimeEnvironment.getApplication();
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    /** The next started-service intent for this class, skipping others; null when none is left. */
    public static Intent startedService(Class<?> cls) {
        // getNextStartedService removes each intent it returns, so starts that don't match are
        // dropped for good, and a later call sees only what came after the match.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The overlay views the app has added to the WindowManager, in order. */
    public static List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by this many milliseconds and runs the tasks
        // that fall due; idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
