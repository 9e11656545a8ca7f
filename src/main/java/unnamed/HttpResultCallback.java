/*
 * Passes results on to a listener; HttpRequests.request reads a subclass's type argument to parse
 * the answer.
 */
package unnamed;

public class HttpResultCallback<T> {
    private final DefaultHttpListener<T> listener;

    public HttpResultCallback(DefaultHttpListener<T> listener) { this.listener = listener; }
    public void onSucceed(T result) { listener.onSucceed(result); }
    public void onFail(Exception e) { listener.onFail(e); }
}
