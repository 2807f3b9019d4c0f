package com.weltetor.daydreamclock;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

/**
 * Builds a Preferences snapshot from the default shared preferences, using resource values for any
 * key that is not set.
 */
public class PreferenceReader {
    private static final String TAG = PreferenceReader.class.getName();
    private Context context;

    public PreferenceReader(Context context) {
        this.context = context;
    }

    private String getProperty(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Reads a stored int. The resource-id overload below parses a stored string instead, so each
     * key must use the reader that matches how it was saved; reading the wrong type throws
     * ClassCastException.
     */
    private int getPropertyAsInt(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    private Boolean getPropertyAsBoolean(String key, Boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }


    public Preferences readProperty() {

        Preferences preferences = new Preferences();

        int defaultColor = getDefaultClockColor();
        int textColor = getPropertyAsInt(context.getResources().getString(R.string.pref_key_clock_color), defaultColor);
        preferences.setClockColor(textColor);

        defaultColor = getDefaultWeatherColor();
        textColor = getPropertyAsInt(context.getResources().getString(R.string.pref_key_weather_color), defaultColor);
        preferences.setWeatherColor(textColor);

        // Both arguments are resource ids, so this calls the overload that parses a string.
        int displayOrientation = getPropertyAsInt(R.string.pref_key_screen_orientation, R.integer.pref_screen_orientation_default);
        preferences.setDisplayOrientation(displayOrientation);

        Boolean showWeatherInfo = getPropertyAsBool(R.string.pref_key_show_weather, R.bool.pref_show_weather_info_default);
        preferences.setShowWeatherInfo(showWeatherInfo);

        String temperatureUnit = getPropertyAsString(R.string.pref_key_temperature_unit, R.string.pref_temperature_unit_default);
        preferences.setTemperatureFormat(temperatureUnit);

        // Spaces are removed before the value is sent as the zip query, e.g. "10001, us" becomes
        // "10001,us".
        String location = getPropertyAsString(R.string.pref_key_location, R.string.pref_location_default);
        // remove spaces from the location
        location = location.replace(" ", "");
        preferences.setLocation(location);

        return preferences ;
    }

    private int getDefaultWeatherColor() {
        return ContextCompat.getColor(context, R.color.pref_weather_color_default);
    }

    private int getDefaultClockColor() {
        return ContextCompat.getColor(context, R.color.pref_clock_color_default);
    }

    /**
     * Returns String value of preference key, otherwise the default value resource.
     *
     * @param keyResourceId The resource id of the preference key.
     * @param defaultResourceId The resource id of the default value to return if preference not set.
     * @return String of preference value or default to.
     */
    private String getPropertyAsString(int keyResourceId, int defaultResourceId) {
        // The default is looked up in resources on every call, even when the key is set.
        String defaultValue = context.getString(defaultResourceId);
        String key = context.getResources().getString(keyResourceId);
        return getProperty(key, defaultValue);
    }

    /**
     * Returns Boolean value of preference key, otherwise the default value resource.
     *
     * @param keyResourceId The resource id of the preference key.
     * @param defaultResourceId The resource id of the default value to return if preference not set.
     * @return Boolean of preference value or default to.
     */
    private Boolean getPropertyAsBool(int keyResourceId, int defaultResourceId) {
        boolean defaultValue = context.getResources().getBoolean(defaultResourceId);
        String key = context.getResources().getString(keyResourceId);
        return getPropertyAsBoolean(key, defaultValue);
    }

    /**
     * Returns Integer value of a preference stored as string, otherwise the default value resource.
     *
     * @param keyResourceId The resource id of the preference key.
     * @param defaultResourceId The resource id of the default value to return if preference not set.
     * @return Integer of preference value or default to.
     */
    private int getPropertyAsInt(int keyResourceId, int defaultResourceId) {
        int value = context.getResources().getInteger(defaultResourceId);
        String key = context.getResources().getString(keyResourceId);
        // A null default tells an absent key apart from a stored value. A stored non-numeric
        // string throws NumberFormatException.
        String str = getProperty(key, null);
        if ( str != null )
            value = Integer.parseInt(str);
        return value ;
    }
}
