/*
 * Stand-in for the wallet module's transfer screen, which is not rebuilt: it records the transfers it is
 * asked to open, so the chat screens' transfer entry runs.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TransferLauncher {
    private static final TransferLauncher INSTANCE = new TransferLauncher();
    /** Each transfer asked for: chat id, name, avatar, isAfrica. */
    public final List<List<Object>> launches = new CopyOnWriteArrayList<>();

    public static TransferLauncher getInstance() {
        return INSTANCE;
    }

    public void launch(String chatId, String name, String avatar, boolean isAfrica) {
        launches.add(List.of(chatId, String.valueOf(name), String.valueOf(avatar), isAfrica));
    }
}
