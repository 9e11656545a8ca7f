/*
 * Decrypts a file in the app's encrypted layout into a plain copy under a plain folder beside it
 * and returns the copy's path, using the AES key from the settings.
 */
package unnamed;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.*;
import java.security.GeneralSecurityException;

import javax.crypto.*;
import javax.crypto.spec.*;

public final class FileCryptoUtils {
    /** Decrypts the file (EncryptedFileDetector) to plain/ beside it; returns that path. */
    public static String decrypt(String path) throws IOException {
        File out = new File(new File(path).getParent(), "plain/" + new File(path).getName());
        // Holds MAGIC followed by the 16-byte IV; readFully throws an EOFException when the file
        // is shorter than both.
        byte[] head = new byte[EncryptedFileDetector.MAGIC.length + 16];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(head);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AppSettings.getInstance().getFileKey().getBytes(), "AES"),
                    new IvParameterSpec(head, EncryptedFileDetector.MAGIC.length, 16));
            // A false result from the write becomes an IOException whose message is the output
            // path.
            if (!FileIOUtils.writeFileFromIS(out, new CipherInputStream(in, cipher))) {
                throw new IOException(out.getPath());
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return out.getPath();
    }
}
