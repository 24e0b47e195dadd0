package quarivia;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the catalogue entries the theme screen has received. The app ships no catalogue, so it
 * starts empty.
 */
public class ThemeRepository {
    private final List<ThemeItem> items = new ArrayList<>();

    /**
     * Returns a fresh list each time, so the caller may clear it.
     */
    public List<ThemeItem> loadItems() {
        return new ArrayList<>(items);
    }
}
