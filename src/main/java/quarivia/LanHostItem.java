package quarivia;

/**
 * A LAN device that answered the share probe, with the name it gave.
 */
public class LanHostItem {
    public HostEntry host;
    public String name;

    public LanHostItem(HostEntry host, String name) {
        this.host = host;
        this.name = name;
    }
}
