package unnamed;

/** A listener that does nothing with the answer; callers override what they need in HttpResultCallback. */
public class DefaultHttpListener<T> {
    public void onSucceed(T result) {
    }

    public void onFail(Exception e) {
    }
}
