/*
 * Plays the system's part around the real dream. It registers a dream manager that records the
 * activity intent, binds and attaches the service, and opens that activity; later it detaches and
 * tears both down. AsyncTask executions are captured in tasks rather than run, so callers start
 * each one on its own thread with startNextTask and complete it with finishTask.
 */
package com.weltetor.daydreamclock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the system's part for the real ClockDreamService. Run it with
 * {@code mvn -q test -Dtest=DreamHost -Dweather.baseUrl=http://localhost:8080/ -Dlocation=...};
 * each preference key given as a system property is stored first. The tests share its steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DreamHost {
    /** Weather tasks the dream has executed and that have not run yet. */
    final List<Runnable> tasks = new ArrayList<>();
    /**
     * Set only in start and used by dream, rotate and stop, so those must come after start.
     */
    private ServiceController<ClockDreamService> service;
    private ActivityController<DreamActivity> activity;
    private IDreamService binder;

    @Test
    public void show() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Keys come from string resources; a key with no system property of that name keeps
        // whatever is stored.
        for (int key : new int[]{R.string.pref_key_location, R.string.pref_key_temperature_unit,
                R.string.pref_key_screen_orientation, R.string.pref_key_show_weather,
                R.string.pref_key_clock_color, R.string.pref_key_weather_color}) {
            String name = context.getString(key);
            String value = System.getProperty(name);
            if (value == null) continue;
            // Each key is stored in the type PreferenceReaderTest uses: show_weather as a boolean,
            // and the colours as ints from Color.parseColor, so "#FF0000" becomes 0xFFFF0000. The
            // rest are stored as strings.
            if (key == R.string.pref_key_show_weather) editor.putBoolean(name, Boolean.parseBoolean(value));
            else if (key == R.string.pref_key_clock_color || key == R.string.pref_key_weather_color) editor.putInt(name, Color.parseColor(value));
            else editor.putString(name, value);
        }
        editor.commit();
        DreamHost host = start();
        // Runs a task only if one was queued, that is when weather is on, so the printed texts can
        // show an answer.
        if (!host.tasks.isEmpty()) host.finishTask(host.startNextTask(), false);
        host.print("dreaming");
        host.rotate();
        host.print("rotated");
        host.stop();
    }

    /** Binds the dream, attaches it and gives it the DreamActivity's window, as the system does. */
    static DreamHost start() throws Exception {
        DreamHost host = new DreamHost();
        // Each execute on the dream's AsyncTasks adds its runnable here instead of running it,
        // letting callers choose when, and on which thread, it runs.
        ShadowPausedAsyncTask.overrideExecutor(host.tasks::add);
        Intent[] dreamActivity = new Intent[1];
        // The registered manager only records the intent the dream passes to startDreamActivity,
        // and that intent is used to build the activity.
        ShadowServiceManager.addBinderService(DreamService.DREAM_SERVICE, IDreamManager.class,
                new IDreamManager.Default() {
                    @Override
                    public void startDreamActivity(Intent intent) {
                        dreamActivity[0] = intent;
                    }
                });
        host.service = Robolectric.buildService(ClockDreamService.class).create();
        host.binder = IDreamService.Stub.asInterface(
                host.service.get().onBind(new Intent(DreamService.SERVICE_INTERFACE)));
        host.binder.attach(new Binder(), false, false, new IRemoteCallback.Stub() {
            @Override
            public void sendResult(Bundle data) {
            }
        });
        // Drains the main looper so the work posted by attach has run, and the intent is recorded
        // before the next line reads it.
        idle();
        host.activity = Robolectric.buildActivity(DreamActivity.class, dreamActivity[0]).setup();
        return host;
    }

    ClockDreamService dream() {
        return service.get();
    }

    /** The system hands a running service the new configuration when the screen turns. */
    void rotate() {
        // Copied so the dream's current configuration object is left unchanged; only the
        // orientation differs.
        Configuration config = new Configuration(dream().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        dream().onConfigurationChanged(config);
    }

    void stop() throws Exception {
        // Detaches and lets the looper run first, then ends the activity and finally destroys the
        // service.
        binder.detach();
        idle();
        activity.pause().stop().destroy();
        service.destroy();
    }

    Thread startNextTask() {
        // Takes the oldest task and throws IndexOutOfBoundsException when none is queued.
        Thread thread = new Thread(tasks.remove(0));
        thread.start();
        return thread;
    }

    /** Waits for a task's end and delivers its result; wake cuts short the delay it sleeps first. */
    void finishTask(Thread task, boolean wake) throws InterruptedException {
        if (wake) {
            awaitSleep(task);
            task.interrupt();
        }
        // Waits at most 30 seconds; idle then runs the result callbacks that the task posted to
        // the main looper.
        task.join(30_000);
        idle();
    }

    static void awaitSleep(Thread task) throws InterruptedException {
        // Polls every 10 ms up to 1000 times, about 10 seconds, and ends early once the thread is
        // in a timed wait or has ended; it does not report which.
        for (int i = 0; i < 1000 && task.isAlive() && task.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(String when) {
        TextView clock = dream().findViewById(R.id.textClock);
        TextView temp = dream().findViewById(R.id.text_temp);
        TextView hum = dream().findViewById(R.id.text_hum);
        // Colours print as eight hex digits, alpha first.
        System.out.printf("%s: clock \"%s\" turned %.0f, colour #%08X; temperature \"%s\", humidity \"%s\","
                        + " %s, colour #%08X%n", when, clock.getText(), clock.getRotation(),
                clock.getCurrentTextColor(), temp.getText(), hum.getText(),
                temp.getVisibility() == View.VISIBLE ? "visible" : "hidden", temp.getCurrentTextColor());
    }
}
