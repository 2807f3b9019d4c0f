/*
 * Plain holder that Gson fills by field name from the weather JSON; it has only getters, so its
 * values come solely from parsing.
 */
package com.weltetor.daydreamclock.model;

/**
 * Body of the weather service's answer, filled by Gson: {"dt": ..., "main": {"temp": ..., "humidity": ...}}.
 */
public class WeatherResult {
    /**
     * Boxed types stay null when a key is missing from the answer.
     */
    private Long dt;
    private Main main;

    public Long getDt() {
        return dt;
    }

    public Main getMain() {
        return main;
    }

    public static class Main {
        private Double temp;
        private Double humidity;

        public Double getTemp() {
            return temp;
        }

        public Double getHumidity() {
            return humidity;
        }
    }
}
