/*
 * Static helpers the app shares: they test the extension of a path or link, pull regex groups out
 * of fetched pages, post notifications, share or open files through the FileProvider, and move
 * files. Every extension test except the four endsWith ones goes through NameFormatter.format.
 * That method cuts a link's query and fragment before taking the text after the last dot, so one
 * test serves both local paths and URLs. moveFile only touches the file system.
 * removeFromMediaStore and scanFile are separate steps that keep the media store in line with a
 * moved file.
 */
package a;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's helpers for links, files, notifications and the screen.
 */
public final class AppUtils {
    /**
     * Id of the single channel that every showNotification call uses; creating a channel again
     * with the same id does not add a second one.
     */
    private static final String CHANNEL = "videodownloader";

    private AppUtils() {
    }

    /**
     * This is a plain suffix test on the whole string, so a query after the extension makes it
     * fail: "a.mp4?x=1" gives false here, unlike the hasExtension tests below.
     */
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

    /**
     * Divides by the display density: 300 px at density 2.0 gives 150 dp.
     */
    public static float pixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** The first group of the first match of regex in text, or "" when nothing matches. */
    public static String firstMatch(String text, String regex) {
        // The pattern is compiled on every call, and regex must contain at least one capture
        // group, or group(1) throws.
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    /** The first group of every match of regex in text. */
    public static ArrayList<String> allMatches(String text, String regex) {
        // Never returns null: when nothing matches, the list is empty. If an optional group 1 took
        // no part in a match, its null is added as it is.
        ArrayList<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    /**
     * A fetched page made ready for the quoted-link pattern: escaped quotes (JSON in scripts),
     * quote entities and single quotes become plain double quotes, and &amp;amp; becomes &amp;.
     * The JSON escape \/ stays; the link list drops it.
     */
    public static String unifyQuotes(String html) {
        // Order matters. Backslash-quote is replaced first, so the escaped quotes of JSON become
        // plain quotes. &amp; is replaced last, so "&amp;quot;" turns into "&quot;" rather than
        // into a quote.
        return html.replace("\\\"", "\"").replace("&quot;", "\"").replace("&#34;", "\"")
                .replace('\'', '"').replace("&amp;", "&");
    }

    private static String extension(String path) {
        // The lower-cased extension of a path or link, or "" when its last segment has no dot;
        // Locale.US keeps the result the same whatever the device language.
        return NameFormatter.format(path).toLowerCase(Locale.US);
    }

    private static boolean hasExtension(String path, String... extensions) {
        // The whole extension must equal a listed one: "clip.mp4x" gives "mp4x" and matches
        // nothing, and "/mp4/" has an empty last segment, so it gives "".
        String ext = extension(path);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** True for a direct link to a video file; an .m3u8 stream is not one. */
    public static boolean isVideoLink(String url) {
        // The query and fragment are cut first, so "clip.WEBM?sig=abc" yields "webm" and passes.
        return hasExtension(url, "mp4", "webm", "3gp", "mkv", "m4v", "mov", "flv", "avi");
    }

    public static boolean isVideoFile(String path) {
        return isVideoLink(path);
    }

    public static boolean isImageFile(String path) {
        return hasExtension(path, "jpg", "jpeg", "png", "gif", "bmp", "webp");
    }

    public static boolean isAudioFile(String path) {
        return hasExtension(path, "mp3", "m4a", "aac", "wav", "ogg", "flac");
    }

    public static boolean isPdfFile(String path) {
        return hasExtension(path, "pdf");
    }

    /** Posts a notification that opens cls. */
    public static void showNotification(String title, String text, int icon, Context context, Class<?> cls) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; on older systems the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification title also becomes the channel's visible name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses the same PendingIntent
        // for cls.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, cls),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id is fixed at 1, so a new notification replaces the previous one instead of
        // stacking, and auto-cancel removes it when it is tapped.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(icon)
                .setContentTitle(title).setContentText(text).setContentIntent(open).setAutoCancel(true).build());
    }

    /** Shares a text. */
    public static void shareText(String text, Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(Intent.createChooser(send, "Share via").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Uri uri(Activity activity, File file) {
        // The authority is the package name plus ".provider" and must match the provider declared
        // for the app. If file lies outside the provider's configured paths, getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }

    private static String mimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        return type != null ? type : "*/*";
    }

    /** Shares a file through the app's FileProvider. */
    public static void shareFile(String path, Activity activity) {
        // The read grant lets the receiving app open the content URI without a storage permission
        // of its own.
        Intent send = new Intent(Intent.ACTION_SEND).setType(mimeType(path))
                .putExtra(Intent.EXTRA_STREAM, uri(activity, new File(path)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, "Share via"));
    }

    /** Opens a file in another app. */
    public static void openWith(String path, Activity activity) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri(activity, new File(path)), mimeType(path))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(view, "Open with"));
    }

    /** Moves file into dir (copies it when it can't be renamed); with move false the original stays. */
    public static void moveFile(File file, File dir, boolean move) throws IOException {
        // The target keeps the source's name; when the copy runs, an existing file of that name in
        // dir is overwritten.
        File target = new File(dir, file.getName());
        // Creates dir and any missing parents; this fails only when dir is not a folder and cannot
        // be made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("No folder " + dir);
        }
        // A rename is tried first, and only with move true. When it fails, for example across
        // volumes, the bytes are copied instead.
        if (move && file.renameTo(target)) {
            return;
        }
        // With move false this copy always runs and the original stays. A missing source throws
        // FileNotFoundException on opening, before target is created.
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file, and the test > 0 stops on that.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The source is deleted only after the copy has closed without error; if the delete fails,
        // both files remain and the caller gets an IOException.
        if (move && !file.delete()) {
            throw new IOException("Could not remove " + file);
        }
    }

    /** Drops a file's old path from the media store, where the store lets the app do so. */
    public static void removeFromMediaStore(File file, Context context) {
        try {
            // Rows are matched by their stored absolute path in the DATA column, across every
            // media type on the external volume.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (SecurityException e) {
            // Scoped storage keeps rows of other apps' media; the scan of the new place still follows.
        }
    }

    /** Asks the media scanner to scan a file or folder. */
    public static void scanFile(File file, Context context) {
        // The null MIME types let the scanner work out the type itself. With no callback, the call
        // returns before the scan finishes.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
