/*
 * Text helpers for what the browser fetches or is handed: picking a link out of shared text,
 * choosing a User-Agent, mapping a MIME type to an extension and listing an m3u8 playlist's URIs.
 */
package a;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;

/**
 * The app's helpers for fetched pages and playlists.
 */
public final class WebUtils {
    private WebUtils() {
    }

    /** The file extension for a MIME type, or null when it has none. */
    public static String extensionFor(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /** The link inside a shared text, or the text itself when it holds none. */
    public static String linkIn(String text) {
        String link = AppUtils.firstMatch(text, "(https?://\\S+)");
        return link.isEmpty() ? text.trim() : link;
    }

    /** A User-Agent of a mobile ("mobile") or a desktop browser. */
    public static String userAgent(String kind) {
        // The test ignores case, and any other kind, null included, gets the desktop string.
        return "mobile".equalsIgnoreCase(kind)
                ? "Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.87 Mobile Safari/537.36"
                : "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.87 Safari/537.36";
    }

    /** The entries of an m3u8 playlist: its lines that are neither blank nor tags or comments. */
    public static ArrayList<String> playlistEntries(String playlist) {
        ArrayList<String> entries = new ArrayList<>();
        // Splits on LF or CRLF, so both line endings give the same entries; entries stay as
        // written, relative URIs included.
        for (String line : playlist.split("\\r?\\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                entries.add(line);
            }
        }
        return entries;
    }
}
