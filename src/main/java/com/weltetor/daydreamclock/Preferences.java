/*
 * Holds the settings that PreferenceReader.readProperty loads on each attach. The dream service
 * reads the layout, colours and weather switch from it, and WeatherTask sends its location and
 * temperature format to the weather endpoint.
 */
package com.weltetor.daydreamclock;

public class Preferences {
    private int clockColor;
    private int displayOrientation;
    private boolean showWeatherInfo;
    /**
     * Passed unchanged as the units query, and its first character also chooses the display
     * suffix: a leading m gives C, anything else gives F.
     */
    private String temperatureFormat;
    /**
     * The reader strips spaces from this value before it is sent as the zip query.
     */
    private String location;
    private int weatherColor;

    public int getClockColor() {
        return clockColor;
    }

    public void setClockColor(int clockTextColor) {
        this.clockColor = clockTextColor;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public boolean isShowWeatherInfo() {
        return showWeatherInfo;
    }

    public void setShowWeatherInfo(boolean showWeatherInfo) {
        this.showWeatherInfo = showWeatherInfo;
    }

    public String getTemperatureFormat() {
        return temperatureFormat;
    }

    public void setTemperatureFormat(String temperatureFormat) {
        this.temperatureFormat = temperatureFormat;
    }

    public int getWeatherColor() {
        return weatherColor;
    }

    public void setWeatherColor(int weatherColor) {
        this.weatherColor = weatherColor;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Logged each time the dream service reapplies view settings.
     */
    @Override
    public String toString() {
        return "Preferences{" +
                "clockColor=" + clockColor +
                ", displayOrientation=" + displayOrientation +
                ", showWeatherInfo=" + showWeatherInfo +
                ", temperatureFormat='" + temperatureFormat + '\'' +
                ", weatherColor=" + weatherColor +
                ", location='" + location + '\'' +
                '}';
    }

}
