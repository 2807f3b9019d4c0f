/*
 * Retrofit GET on the weather endpoint that sends the location as zip, plus the unit string and
 * app id as query parameters.
 */
package com.weltetor.daydreamclock;

import com.weltetor.daydreamclock.model.WeatherResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyApiEndpointInterface {

    @GET("weather")
    Call<WeatherResult> getWeather(@Query("zip") String location, @Query("units") String unit, @Query("appid") String appId);
}
