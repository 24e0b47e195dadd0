package quarivia;

public interface ResultCallback<T> {
    /**
     * Produces a result of type T; failures go to onError.
     */
    T onSuccess();

    /**
     * Will be called in case of an error.
     */
    void onError(Throwable throwable);

}
