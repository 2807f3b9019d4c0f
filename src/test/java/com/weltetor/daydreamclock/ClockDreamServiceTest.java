/*
 * Drives the real dream through DreamHost against a local mock web server, checking layout,
 * rotation, colours, the weather texts, and how weather requests are queued, delayed, retried and
 * cancelled. Each test puts preferences into the shared editor and starts the host. It then runs
 * the queued weather tasks by hand on their own threads and reads the views.
 */
package com.weltetor.daydreamclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.weltetor.daydreamclock.widgets.AutoResizeTextClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockDreamServiceTest {
    /**
     * The shown texts round these values, so 21.6 becomes "22°C" and 40.4 becomes "40%".
     */
    private static final String WEATHER = "{\"dt\":1,\"main\":{\"temp\":21.6,\"humidity\":40.4}}";
    private static final String LATER = "{\"dt\":2,\"main\":{\"temp\":5.0,\"humidity\":90.0}}";

    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Nothing is written until start commits, so each test must put its values before calling
     * start.
     */
    private final SharedPreferences.Editor prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    private DreamHost host;

    @Before
    public void pointAtServer() {
        // Set before any dream starts, so that weather requests go to this test's server.
        System.setProperty("weather.baseUrl", server.url("/").toString());
    }

    @After
    public void stopDreaming() throws Exception {
        System.clearProperty("weather.baseUrl");
        // Null when a test never started a host, or cleared the field after stopping the host
        // itself.
        if (host != null) host.stop();
    }

    private DreamHost start() throws Exception {
        // commit, not apply, so the values are written before the dream reads them while starting.
        prefs.commit();
        host = DreamHost.start();
        return host;
    }

    private TextView view(int id) {
        return host.dream().findViewById(id);
    }

    private void assertColours() {
        Context context = host.dream();
        assertEquals(context.getColor(R.color.pref_clock_color_default), view(R.id.textClock).getCurrentTextColor());
        assertEquals(context.getColor(R.color.pref_weather_color_default), view(R.id.text_temp).getCurrentTextColor());
        assertEquals(context.getColor(R.color.pref_weather_color_default), view(R.id.text_hum).getCurrentTextColor());
    }

    private void assertWeather(String temperature, String humidity) {
        assertEquals(temperature, view(R.id.text_temp).getText().toString());
        assertEquals(humidity, view(R.id.text_hum).getText().toString());
    }

    @Test
    public void dreamStartsInTheStoredOrientation() throws Exception {
        // Orientation "2" must give the landscape layout with the clock turned 90 degrees. No
        // answer has arrived yet, so both texts show "-".
        prefs.putString("screen_orientation", "2");
        start();
        assertFalse(host.dream().isInteractive());
        assertTrue(host.dream().isFullscreen());
        TextView clock = view(R.id.textClock);
        assertEquals(R.layout.dream_landscape, clock.getSourceLayoutResId());
        assertEquals(90f, clock.getRotation(), 0f);
        assertColours();
        assertWeather("-", "-");
    }

    @Test
    public void weatherIsShownAndRequestedAgainLater() throws Exception {
        server.enqueue(new MockResponse().setBody(WEATHER));
        server.enqueue(new MockResponse().setBody(LATER));
        start();
        assertEquals(R.layout.dream_portrate, view(R.id.textClock).getSourceLayoutResId());
        // The first task requests at once, so a plain join is enough; idle then delivers its
        // result to the views.
        host.finishTask(host.startNextTask(), false);
        assertWeather("22\u00B0C", "40%");
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/weather", url.encodedPath());
        // With no stored preferences, the request uses the default location and metric units.
        assertEquals("10001,us", url.queryParameter("zip"));
        assertEquals("metric", url.queryParameter("units"));
        assertEquals(1, host.tasks.size());
        Thread next = host.startNextTask();
        // The follow-up task sleeps before requesting, so while it waits the server has still seen
        // only one request.
        DreamHost.awaitSleep(next);
        assertEquals(Thread.State.TIMED_WAITING, next.getState());
        assertEquals(1, server.getRequestCount());
        // Interrupting the sleep makes it request now and show the second body, and one more task
        // is queued after it.
        host.finishTask(next, true);
        assertWeather("5\u00B0C", "90%");
        assertEquals(1, host.tasks.size());
    }

    @Test
    public void imperialUnitsShowFahrenheit() throws Exception {
        // "imperial" is sent as the units parameter and changes only the shown suffix.
        prefs.putString("temperature_unit", "imperial");
        server.enqueue(new MockResponse().setBody(WEATHER));
        start();
        host.finishTask(host.startNextTask(), false);
        assertWeather("22\u00B0F", "40%");
        assertEquals("imperial", server.takeRequest().getRequestUrl().queryParameter("units"));
    }

    @Test
    public void failedRequestsKeepTheLastValues() throws Exception {
        // A 500 answer leaves the placeholders, and the later success replaces them. After
        // shutdown the request cannot connect, so the last values stay. A follow-up task is still
        // queued after every outcome.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(WEATHER));
        start();
        host.finishTask(host.startNextTask(), false);
        assertWeather("-", "-");
        host.finishTask(host.startNextTask(), true);
        assertWeather("22\u00B0C", "40%");
        server.shutdown();
        host.finishTask(host.startNextTask(), true);
        assertWeather("22\u00B0C", "40%");
        assertEquals(1, host.tasks.size());
    }

    @Test
    public void weatherOffRequestsNothingAndHidesTheTexts() throws Exception {
        // With weather off, no task is executed and both texts are hidden, and they stay hidden in
        // the layout that rotation swaps in.
        prefs.putBoolean("show_weather", false);
        start();
        assertTrue(host.tasks.isEmpty());
        assertEquals(View.INVISIBLE, view(R.id.text_temp).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.text_hum).getVisibility());
        host.rotate();
        assertEquals(View.INVISIBLE, view(R.id.text_temp).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.text_hum).getVisibility());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void rotationUsesDream1AndShowsTheCachedWeather() throws Exception {
        // A rotation from landscape swaps in dream1 with the clock unturned and reapplies the
        // default colours. It fills the new texts from the weather already received, since no task
        // runs between rotate and the checks.
        prefs.putString("screen_orientation", "2");
        server.enqueue(new MockResponse().setBody(WEATHER));
        start();
        host.finishTask(host.startNextTask(), false);
        host.rotate();
        TextView clock = view(R.id.textClock);
        assertEquals(R.layout.dream1, clock.getSourceLayoutResId());
        assertEquals(0f, clock.getRotation(), 0f);
        assertColours();
        assertWeather("22\u00B0C", "40%");
    }

    @Test
    public void stoppingCancelsThePendingTask() throws Exception {
        server.enqueue(new MockResponse().setBody(WEATHER));
        server.enqueue(new MockResponse().setBody(LATER));
        start();
        host.finishTask(host.startNextTask(), false);
        TextView temperature = view(R.id.text_temp);
        // The field is cleared so the @After method does not stop this host a second time.
        DreamHost stopped = host;
        host = null;
        stopped.stop();
        // The task queued before stop is run and woken. It must leave the old text, send no
        // request and queue nothing more.
        stopped.finishTask(stopped.startNextTask(), true);
        assertEquals("22\u00B0C", temperature.getText().toString());
        assertEquals(1, server.getRequestCount());
        assertTrue(stopped.tasks.isEmpty());
    }

    @Test
    public void clockTextFitsItsView() throws Exception {
        prefs.putBoolean("show_weather", false);
        start();
        AutoResizeTextClock clock = host.dream().findViewById(R.id.textClock);
        // At 200 and 1000 pixels wide and 400 high, the text must stay on one line within the
        // width, and the narrower view must get the smaller size.
        float[] sizes = new float[2];
        int[] widths = {200, 1000};
        for (int i = 0; i < 2; i++) {
            clock.measure(View.MeasureSpec.makeMeasureSpec(widths[i], View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            clock.layout(0, 0, widths[i], 400);
            sizes[i] = clock.getTextSize();
            assertEquals(1, clock.getLayout().getLineCount());
            assertTrue(clock.getPaint().measureText(clock.getText().toString()) <= widths[i]);
        }
        assertTrue(sizes[0] < sizes[1]);
    }
}
