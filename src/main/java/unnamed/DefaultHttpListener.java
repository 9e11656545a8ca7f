/*
 * Empty success and failure handlers, so subclasses override only the one they need.
 */
package unnamed;

public class DefaultHttpListener<T> {
    public void onSucceed(T result) { }
    public void onFail(Exception e) { }
}
