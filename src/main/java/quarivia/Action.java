package quarivia;

/**
 * A single action.
 */
public interface Action {
    /**
     * Takes no input and returns nothing.
     */
    void execute();
}
