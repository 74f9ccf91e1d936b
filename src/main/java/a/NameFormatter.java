/*
 * Splits the last path segment of a link into a name and an extension, after cutting everything
 * from the first ? or #.
 */
package a;

/**
 * Names the file behind a link for the link lists.
 */
public final class NameFormatter {
    private NameFormatter() {
    }

    private static String fileName(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name of a link without its extension. */
    public static String title(String url) {
        String name = fileName(url);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The extension of a link's file name, or "" when it has none. */
    public static String format(String url) {
        String name = fileName(url);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
