package soldarix.computerlauncher.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The one shared list of picture paths that the start menu's photos tile draws from.
 */
public class SelectionHolder {
    private static final SelectionHolder instance = new SelectionHolder();
    private List<String> items = new ArrayList<>();

    public static SelectionHolder getInstance() {
        return instance;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        // Keeps the caller's list itself, so the caller's later changes show in the tile.
        this.items = items;
    }
}
