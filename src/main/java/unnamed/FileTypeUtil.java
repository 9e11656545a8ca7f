/*
 * Maps a file name's extension, ignoring case, to one of five type names and a matching icon;
 * NAMES and ICONS share their indexes.
 */
package unnamed;

import com.blankj.utilcode.util.FileUtils;
import com.garmelio.im.chat.R;

public final class FileTypeUtil {
    private static final String[] NAMES = {"Word", "PDF", "Image", "Video", "File"};
    private static final int[] ICONS = {R.drawable.ic_file_doc, R.drawable.ic_file_pdf, R.drawable.ic_file_image,
            R.drawable.ic_file_video, R.drawable.ic_file_other};

    private static int type(String name) {
        // Commas on both sides let only whole extensions match: Report.DOCX gives ,docx, and index
        // 0, Word, while a name without an extension gives ,, and falls to 4, File.
        String ext = "," + FileUtils.getFileExtension(name).toLowerCase() + ",";
        return ",doc,docx,".contains(ext) ? 0 : ",pdf,".contains(ext) ? 1 : ",jpg,jpeg,png,gif,".contains(ext) ? 2
                : ",mp4,mov,avi,".contains(ext) ? 3 : 4;
    }

    public static String getFileTypeName(String name) { return NAMES[type(name)]; }
    public static int getFileIconRes(String name) { return ICONS[type(name)]; }
}
