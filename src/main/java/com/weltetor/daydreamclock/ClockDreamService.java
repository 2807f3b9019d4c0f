/*
 * Runs a non-interactive, fullscreen screensaver that shows a clock and, optionally, temperature
 * and humidity. On attach it loads the stored preferences and builds the layout from them. When
 * dreaming starts it launches a WeatherTask, and each result callback updates the text and starts
 * the next task with a ten-minute delay. onDreamingStopped breaks this chain by cancelling the
 * current task. The last readings are cached in fields so a layout rebuilt after a configuration
 * change can show them again.
 */
package com.weltetor.daydreamclock;

import android.content.res.Configuration;
import android.service.dreams.DreamService;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.weltetor.daydreamclock.model.WeatherResult;
import com.weltetor.daydreamclock.widgets.AutoResizeTextClock;

public class ClockDreamService extends DreamService implements WeatherTask.OnResult {

    private static final String TAG = ClockDreamService.class.getName();
    private static final int DEFAULT_DELAY_IN_MINUTE = 10;
    /**
     * Shown only for a reading that has never been received; a failed fetch keeps the cached value
     * instead.
     */
    private final String DEFAULT_WEATHER_TEXT = "-";
    private AutoResizeTextClock mTextClock;
    private TextView mTextTemp;
    private TextView mTextHumidity;
    private Preferences preferences;
    private WeatherTask weatherTask;
    /**
     * Last shown readings, kept so a rebuilt layout or an empty fetch result still shows the
     * previous values.
     */
    private Double cachedTemperature;
    private Double cachedHumidity;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
        // Preferences must be loaded before setDreamLayout, which reads the orientation and
        // colours from them.
        PreferenceReader reader = new PreferenceReader(this);
        preferences = reader.readProperty();
        setInteractive(false);
        setFullscreen(true);
        setDreamLayout(true, null);
    }

    // Select the layout and sets views; orientation preference 2 = landscape, 1 = portrait
    private void setDreamLayout(boolean byPref, Configuration newConfig) {
        if (byPref) {
            if ( preferences.getDisplayOrientation() == 2) {
                setContentView(R.layout.dream_landscape);
            } else if ( preferences.getDisplayOrientation() == 1) {
                setContentView(R.layout.dream_portrate);
            }
        } else {
            // display rotation
            setContentView(R.layout.dream1);
        }
        // Views are looked up again after every setContentView because each call inflates new
        // instances, and older references would point at discarded views.
        mTextClock = findViewById(R.id.textClock);
        mTextTemp = findViewById(R.id.text_temp);
        mTextHumidity = findViewById(R.id.text_hum);

        mTextTemp.setText(DEFAULT_WEATHER_TEXT);
        mTextHumidity.setText(DEFAULT_WEATHER_TEXT);

        // Only the landscape preference rotates the clock; the layout used after a configuration
        // change always resets the rotation to 0.
        if (byPref && preferences.getDisplayOrientation() == 2) {
            mTextClock.setRotation(90);
        } else {
            mTextClock.setRotation(0);
        }
        // Colours and visibility are reapplied because the views were just recreated.
        updateViewFromSettings();

    }

    private void updateViewFromSettings() {
        Log.d(TAG, preferences.toString());
        mTextClock.setTextColor(preferences.getClockColor());
        mTextTemp.setTextColor(preferences.getWeatherColor());
        mTextHumidity.setTextColor(preferences.getWeatherColor());
        if (!preferences.isShowWeatherInfo()) {
            mTextTemp.setVisibility(View.INVISIBLE); // GOne does not keep alignment
            mTextHumidity.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        Log.d(TAG, "onDreamingStarted.");

        // With weather disabled no task is created, so weatherTask stays null and
        // onDreamingStopped has nothing to cancel.
        if (preferences.isShowWeatherInfo()) {
            weatherTask = new WeatherTask(this, preferences);
            weatherTask.execute();
        }

        Log.d(TAG, "Weather task started.");
    }

    @Override
    public void onDreamingStopped() {
        Log.d(TAG, "onDreamingStopped.");
        if (weatherTask != null) {
            // cancel(true) interrupts a task that is sleeping through its delay, and clearing the
            // handler stops a late result from touching the views or scheduling another task.
            weatherTask.cancel(true);
            weatherTask.removeHandler();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow.");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "newConfig.orientation = " + newConfig.orientation);
        // A runtime configuration change ignores the orientation preference and switches to the
        // generic layout, which starts with placeholder text until the cache is applied.
        setDreamLayout(false, newConfig);
        // Sets the last weather info
        updateWeatherUi(null, null);
    }

    @Override
    public void onWeatherResult(WeatherResult weatherResult) {
        Double temperature = null;
        Double humidity = null;
        if (weatherResult != null && weatherResult.getMain() != null) {
            if (weatherResult.getMain().getTemp() != null) temperature = weatherResult.getMain().getTemp();
            if (weatherResult.getMain().getHumidity() != null) humidity = weatherResult.getMain().getHumidity();
        }

        updateWeatherUi(temperature, humidity);

        // schedule next weather loading after intended delay
        weatherTask = new WeatherTask(this, preferences);
        // The next task is created even when the result was null, so a failed fetch is retried ten
        // minutes later; only the first task of a dream starts without a delay.
        weatherTask.setDelay(DEFAULT_DELAY_IN_MINUTE);
        weatherTask.execute();
    }

    // argument null will fallback to cached
    private void updateWeatherUi(Double temperature, Double humidity) {

        // A null value falls back to its cache, and the cache is then overwritten with whatever is
        // shown, so a passed value replaces it until the next non-null reading.
        String tempText;
        String humText;
        if (temperature == null) {
            temperature = cachedTemperature;
        }
        if (temperature != null) {
            tempText = getTemperatureText(temperature);
        } else {
            tempText = DEFAULT_WEATHER_TEXT;
        }
        if (humidity == null) {
            humidity = cachedHumidity;
        }
        if (humidity != null) {
            humText = getHumidityText(humidity);
        } else {
            humText = DEFAULT_WEATHER_TEXT;
        }
        cachedTemperature = temperature;
        cachedHumidity = humidity;
        mTextTemp.setText(tempText);
        mTextHumidity.setText(humText);
        Log.d(TAG, "UI updated.");
    }

    private String getTemperatureText(Double temperature) {
        // Rounds half up and takes the unit letter from the first character of the format; for
        // example, 21.6 with a format starting with m gives 22°C, and any other format gives F.
        String temperatureText = Math.round(temperature.doubleValue()) + "\u00B0";
        if ( preferences.getTemperatureFormat().substring(0, 1).equals("m") ) {
            temperatureText += "C";
        } else {
            temperatureText += "F";
        }
        return temperatureText;
    }

    private String getHumidityText(Double humidity) {
        return Math.round(humidity.doubleValue()) + "%";
    }


}
