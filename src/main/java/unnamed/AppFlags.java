package unnamed;

public final class AppFlags {
    /** Whether the file helper's hint was shown. */
    public static boolean hintShown;
}
