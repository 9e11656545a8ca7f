package unnamed;

/** Told by VoicePlayer about message fp; percent is 0-100. */
public interface VoicePlayListener {
    void onStart(String fp);

    void onProgress(String fp, int percent);

    void onStop(String fp);
}
