package quarivia;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the entries the app keeps for the theme screen. The themes list starts with the
 * default-theme entry, which LauncherListAdapter shows and applies at position 0; the app ships no
 * other themes or apps.
 */
public class ThemeRepository {
    /**
     * Only read through loadItems, which copies it, so callers' clears never reach it.
     */
    private final List<ThemeItem> items = new ArrayList<>();

    /**
     * Each repository starts with exactly one entry, so loadItems never returns an empty list.
     */
    public ThemeRepository() {
        items.add(new ThemeItem("appThems", "Default theme"));
    }

    /**
     * Returns a fresh list each time, so the caller may clear it.
     */
    public List<ThemeItem> loadItems() {
        return new ArrayList<>(items);
    }
}
