package a;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * File and screen helpers of the file list; the file work itself is c_2's.
 */
public final class AppUtils {
    private AppUtils() {
    }

    private static boolean endsWith(String path, String extension) {
        return path.toLowerCase().endsWith(extension);
    }

    public static boolean isMp4File(String path) {
        return endsWith(path, ".mp4");
    }

    public static boolean isM4aFile(String path) {
        return endsWith(path, ".m4a");
    }

    public static boolean isWebmFile(String path) {
        return endsWith(path, ".webm");
    }

    public static boolean is3gpFile(String path) {
        return endsWith(path, ".3gp");
    }

    public static float pixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static void moveFile(File file, File dir, boolean move) throws IOException {
        c_2.a(file, dir, move);
    }

    public static void removeFromMediaStore(File file, Context context) {
        c_2.b(file, context);
    }

    public static void scanFile(File file, Context context) {
        c_2.a(file, context);
    }
}
