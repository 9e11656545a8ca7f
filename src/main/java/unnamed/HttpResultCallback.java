package unnamed;

/** Receives an answer of type T on the main thread; what is not overridden goes to the listener. */
public class HttpResultCallback<T> {
    private final DefaultHttpListener<T> listener;

    public HttpResultCallback(DefaultHttpListener<T> listener) {
        this.listener = listener;
    }

    public void onSucceed(T result) {
        listener.onSucceed(result);
    }

    public void onFail(Exception e) {
        listener.onFail(e);
    }
}
