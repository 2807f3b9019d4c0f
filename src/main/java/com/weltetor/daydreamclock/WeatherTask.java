/*
 * Fetches the current weather on a background thread through the Retrofit service, optionally
 * waiting first, and hands the parsed body to an OnResult handler on the main thread. The dream
 * service creates one task per fetch and sets a delay on every task after the first, so fetches
 * run one after another rather than in parallel.
 */
package com.weltetor.daydreamclock;

import android.os.AsyncTask;
import android.util.Log;

import com.weltetor.daydreamclock.model.WeatherResult;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class WeatherTask extends AsyncTask<Void, Void, WeatherResult> {
    private static final String TAG = WeatherTask.class.getName();
    private OnResult handler;
    private Preferences preferences;
    // rest api delay in minute
    private int delayInMinute ;

    public WeatherTask(OnResult handler, Preferences preferences) {
        this.handler = handler;
        this.preferences = preferences;
    }

    @Override
    protected WeatherResult doInBackground(Void... params) {
        Log.d(TAG, "Start background loading weather");

        // A delay of zero, the default, fetches at once; a delay of 10, for example, sleeps 600000
        // ms.
        if (delayInMinute > 0) {
            try {
                Log.d(TAG, "Delay " + delayInMinute + " min started...");
                Thread.sleep(delayInMinute* 60*1000);
                Log.d(TAG, "Delay finished.");
            } catch (InterruptedException e) {
                Log.e(TAG, "Error on delay before calling weather update", e);
            }
        }

        Call<WeatherResult> api = RetrofitBuilder.getService().getWeather(preferences.getLocation(), preferences.getTemperatureFormat(), "YOUR_API_KEY" );
        WeatherResult weatherResult = null;
        try {
            // execute is synchronous, which is allowed here because doInBackground runs off the
            // main thread; network failures end as a null result.
            Response<WeatherResult> response = api.execute();
            // body is null for unsuccessful responses
            if (response.body() != null) {
                Log.d(TAG, "Weather result = " + response.body().getDt() );
            }
            weatherResult = response.body();

        } catch (IOException e) {
            Log.e(TAG, "Error with loading weather", e);
        }
        return weatherResult;
    }

    @Override
    protected void onPostExecute(WeatherResult weather) {
        // The handler is null after removeHandler, so a stopped dream receives nothing.
        if (handler != null) {
            handler.onWeatherResult(weather);
        }
    }

    public void setDelay(int minutes) {
        this.delayInMinute = minutes;
    }

    public void removeHandler() {
        this.handler = null;
    }

    public interface OnResult {
        void onWeatherResult(WeatherResult weatherResult);
    }
}
