package quarivia;

import java.util.List;

/**
 * Receives one probe result per asked address, in the order the addresses were given.
 */
public interface HostProbeCallback {
    /**
     * One entry per address, in order. A failed host gives the text of an IOException.
     */
    void onProbed(List<String> hostsFound);
}
