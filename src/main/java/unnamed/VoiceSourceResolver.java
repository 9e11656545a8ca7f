package unnamed;

import android.util.Pair;

import com.garmelio.imsdk.netty.model.MsgBean;

import java.io.File;

public final class VoiceSourceResolver {
    /** (fp, the saved file when there, else the file's url). */
    public static Pair<String, String> resolve(MsgBean msg) {
        String local = msg.getLocalFilePath();
        return Pair.create(msg.getFp(), local != null && new File(local).exists() ? local : MsgFileUtils.toFileUrl(msg.getFilePath()));
    }
}
