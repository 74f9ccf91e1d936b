/*
 * Builds the JavaScript that is run in a loaded page to report its video URLs. The page must
 * expose an interface named set whose onVSI and onVSSI methods take the source, the page title and
 * the page address.
 */
package c;

/**
 * The script that MainActivity runs in each finished page.
 */
public final class VideoSourceScript {
    private VideoSourceScript() {
    }

    /**
     * A javascript: URL that reports the page's video sources through the interface "set":
     * each video element's own src to onVSI, each source element's src to onVSSI.
     */
    public static String url() {
        // Elements with an empty src are skipped, and the src property gives the URL already
        // resolved against the page.
        return "javascript:(function(){"
                + "var v=document.getElementsByTagName('video');"
                + "for(var i=0;i<v.length;i++){if(v[i].src){set.onVSI(v[i].src,document.title,location.href);}}"
                + "var s=document.getElementsByTagName('source');"
                + "for(var j=0;j<s.length;j++){if(s[j].src){set.onVSSI(s[j].src,document.title,location.href);}}"
                + "})()";
    }
}
