/*
 * Reports that a server operation succeeded, or its error code and message.
 */
package unnamed;

public interface OperateCallback {
    void onSuccess();

    void onFail(int errCode, String msg);
}
