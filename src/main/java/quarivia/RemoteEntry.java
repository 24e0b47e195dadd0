package quarivia;

/**
 * A file or folder offered by a remote device: a LAN host's shared file, or an FTP listing entry.
 */
public class RemoteEntry {
    private final String name;
    private final String type;
    /**
     * 0 unless the five-argument constructor sets it.
     */
    private long size;
    private final int iconRes;

    public RemoteEntry(String name, String type, int iconRes) {
        this.name = name;
        this.type = type;
        this.iconRes = iconRes;
    }

    /**
     * index is not stored. Only name, type, size and icon are kept.
     */
    public RemoteEntry(int index, String name, String type, long size, int iconRes) {
        this(name, type, iconRes);
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public int getIconRes() {
        return iconRes;
    }
}
