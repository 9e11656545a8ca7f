package unnamed;

public final class FileNames {
    /** A downloaded file's own name; it is saved as "fp_name". */
    public static String getDisplayName(String name) { return name.substring(name.indexOf('_') + 1); }
}
