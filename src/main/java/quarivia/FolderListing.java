package quarivia;

import soldarix.computerlauncher.FileItem;

import java.util.List;

/**
 * The entries of one folder; flagged when the folder could not be read.
 */
public class FolderListing {
    private final List<FileItem> items;
    /**
     * True only when the listing failed, and then the items list is empty. An empty listing that
     * is not flagged is an empty folder.
     */
    private final boolean flagged;

    public FolderListing(List<FileItem> items, boolean flagged) {
        this.items = items;
        this.flagged = flagged;
    }

    public List<FileItem> getItems() {
        return items;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
