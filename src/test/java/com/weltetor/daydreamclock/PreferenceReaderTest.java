/*
 * Checks that PreferenceReader falls back to resource defaults when nothing is stored, and
 * otherwise returns the stored values, each read in the type it was stored as.
 */
package com.weltetor.daydreamclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceReaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unsetKeysFallBackToTheResourceDefaults() {
        // Robolectric starts each test with empty default preferences, so every value here comes
        // from the defaults.
        Preferences preferences = new PreferenceReader(context).readProperty();
        assertEquals(context.getColor(R.color.pref_clock_color_default), preferences.getClockColor());
        assertEquals(context.getColor(R.color.pref_weather_color_default), preferences.getWeatherColor());
        assertEquals(1, preferences.getDisplayOrientation());
        assertTrue(preferences.isShowWeatherInfo());
        assertEquals("metric", preferences.getTemperatureFormat());
        assertEquals("10001,us", preferences.getLocation());
    }

    @Test
    public void storedValuesWinInTheTypesTheyAreStoredAs() {
        // Colours are stored as ints, and orientation as a string that readProperty turns into the
        // int 2; commit writes everything before the reader is made.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("clock_color", 0xFF112233).putInt("weather_color", 0xFF445566)
                .putString("screen_orientation", "2").putBoolean("show_weather", false)
                .putString("temperature_unit", "imperial").putString("location", " 10115, de ").commit();
        Preferences preferences = new PreferenceReader(context).readProperty();
        assertEquals(0xFF112233, preferences.getClockColor());
        assertEquals(0xFF445566, preferences.getWeatherColor());
        assertEquals(2, preferences.getDisplayOrientation());
        assertFalse(preferences.isShowWeatherInfo());
        assertEquals("imperial", preferences.getTemperatureFormat());
        // Spaces are removed from the location, so " 10115, de " becomes "10115,de".
        assertEquals("10115,de", preferences.getLocation());
    }
}
