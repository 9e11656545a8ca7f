/*
 * Stand-in for the call module's service provider, which is not rebuilt: its call service records the
 * calls it is asked to start, so the chat screens' call entries run.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CallServiceProvider {
    private static final CallServiceProvider INSTANCE = new CallServiceProvider();
    private final CallService callService = new CallService();

    public static CallServiceProvider getInstance() { return INSTANCE; }
    public CallService getCallService() { return callService; }

    public static final class CallService {
        /** Each call asked for: type, video, user id, extra. */
        public final List<List<Object>> calls = new CopyOnWriteArrayList<>();

        public void startCall(int type, boolean video, String userId, String extra) {
            calls.add(List.of(type, video, userId, extra));
        }
    }
}
