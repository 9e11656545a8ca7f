/*
 * Stand-in for the wallet module's transfer screen, which is not rebuilt: it records the transfers it is
 * asked to open and the wallet checks, so the chat screens' transfer entry runs.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TransferLauncher {
    private static final TransferLauncher INSTANCE = new TransferLauncher();
    /** Each transfer asked for: chat id, name, avatar, isAfrica. */
    public final List<List<Object>> launches = new CopyOnWriteArrayList<>();

    /** Each wallet check asked for: target, amount, type. */
    public final List<List<Object>> walletChecks = new CopyOnWriteArrayList<>();

    public static TransferLauncher getInstance() { return INSTANCE; }

    public void launch(String chatId, String name, String avatar, boolean isAfrica) {
        launches.add(List.of(chatId, String.valueOf(name), String.valueOf(avatar), isAfrica));
    }

    public void checkWallet(String target, String amount, int type) {
        walletChecks.add(List.of(String.valueOf(target), String.valueOf(amount), type));
    }
}
