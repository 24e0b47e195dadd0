package quarivia;

/**
 * The stored current weather: temperature in Kelvin as text, the icon code, condition and place.
 */
public class WeatherInfo {
    /**
     * Kelvin as text, not parsed here: "293.15" is 20 °C, so subtract 273.15 before showing
     * Celsius.
     */
    private final String temperature;
    private final String icon;
    private final String condition;
    private final String location;

    public WeatherInfo(String temperature, String icon, String condition, String location) {
        this.temperature = temperature;
        this.icon = icon;
        this.condition = condition;
        this.location = location;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getIcon() {
        return icon;
    }

    public String getCondition() {
        return condition;
    }

    public String getLocation() {
        return location;
    }
}
