package unnamed;

import java.io.*;
import java.util.Arrays;

/** The app's encrypted files: MAGIC, a 16-byte IV, then AES/CBC content. */
public final class EncryptedFileDetector {
    public static final byte[] MAGIC = "GMENC1".getBytes();

    public static boolean isEncrypted(String path) {
        byte[] head = new byte[MAGIC.length];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(head) == head.length && Arrays.equals(head, MAGIC);
        } catch (IOException e) {
            return false;
        }
    }
}
