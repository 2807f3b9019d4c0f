/*
 * Creates a Retrofit client for the weather endpoint interface, with Gson turning JSON bodies into
 * the model objects.
 */
package com.weltetor.daydreamclock;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the weather service client. The base URL is the system property "weather.baseUrl",
 * read each time the service is built, or the real weather service's.
 */
public class RetrofitBuilder {
    private static final String DEFAULT_BASE_URL = "https://api.openweathermap.org/data/2.5/";

    public static MyApiEndpointInterface getService() {
        // Retrofit requires the base URL to end in a slash, as both the default and the mock
        // server's root URL set by the tests do.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("weather.baseUrl", DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(MyApiEndpointInterface.class);
    }
}
