package quarivia;

/**
 * One row of the start menu's app list: a letter header or an app.
 */
public interface AppListElement {
    /**
     * True for a letter header and false for an app row.
     */
    boolean isHeader();
}
