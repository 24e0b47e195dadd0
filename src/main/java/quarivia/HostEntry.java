package quarivia;

/**
 * A device found on the LAN scan; index is its place in the order it was found.
 */
public class HostEntry {
    public String address;
    /**
     * Not set by the constructor, so it stays 0 until assigned.
     */
    public int index;

    public HostEntry(String address) {
        this.address = address;
    }
}
