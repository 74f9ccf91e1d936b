/*
 * JUnit tests that run the plain-Java helpers on sample links, pages, playlists and a temporary
 * folder. They pin down the behaviour the app's patterns depend on: how unifyQuotes and the mp4
 * pattern find links under mixed quoting, and how the extension tests treat queries and fragments.
 * They also check which playlist lines count as entries, and that moveFile creates nested folders
 * and removes the source.
 */
package a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that browsing, link finding, playlists and the file list rest on. */
public class HelpersTest {
    /** MainActivity's address test. */
    private static final String ADDRESS = "((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)";
    /** MainActivity's mp4 link pattern for a fetched page. */
    private static final String MP4 = "\"(http([^\"]+)\\.mp4([^\"]+)?)\"";

    /**
     * A fresh folder for each test, deleted afterwards, so moveFile writes nowhere else.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void addressTestTellsLinksFromWords() {
        // A bare domain matches in full, while words without a dot and an empty string give "".
        assertEquals("example.com", AppUtils.firstMatch("example.com", ADDRESS));
        assertFalse(AppUtils.firstMatch("https://m.example.org/x", ADDRESS).isEmpty());
        assertEquals("", AppUtils.firstMatch("funny cat videos", ADDRESS));
        assertEquals("", AppUtils.firstMatch("", ADDRESS));
        // This pattern takes the characters after the last slash, which is the id at the end of a
        // link.
        assertEquals("abc123", AppUtils.firstMatch("https://vimeo.com/abc123", "(((?!/).)+)$"));
        assertEquals("https://cdn.example.com/v.mp4", WebUtils.linkIn("Watch this: https://cdn.example.com/v.mp4 now"));
        assertEquals("just words", WebUtils.linkIn(" just words "));
    }

    @Test
    public void pageLinksAreFoundInQuotesEscapesAndEntities() {
        // The page mixes single quotes, JSON-escaped quotes inside a script and &quot; entities,
        // and adds one link that is not a video.
        String page = "<video src='https://a.example.com/one.mp4'></video>"
                + "<script>var c = {\\\"url\\\":\\\"https:\\/\\/b.example.com\\/two.mp4?token=1\\\"};</script>"
                + "<div data-v=\"{&quot;src&quot;:&quot;http://c.example.com/three.mp4&quot;}\"></div>"
                + "<a href=\"https://d.example.com/page.html\">page</a>";
        // The second link keeps its \/ escapes and its query: unifyQuotes does not undo \/, and
        // the pattern's optional tail takes ?token=1 up to the closing quote.
        assertEquals(java.util.Arrays.asList("https://a.example.com/one.mp4",
                "https:\\/\\/b.example.com\\/two.mp4?token=1", "http://c.example.com/three.mp4"),
                AppUtils.allMatches(AppUtils.unifyQuotes(page), MP4));
        assertTrue(AppUtils.allMatches(AppUtils.unifyQuotes("<p>no video</p>"), MP4).isEmpty());
    }

    @Test
    public void directVideoLinksAreTold() {
        assertTrue(AppUtils.isVideoLink("https://example.com/clip.mp4"));
        assertTrue(AppUtils.isVideoLink("https://example.com/clip.WEBM?sig=abc"));
        assertTrue(AppUtils.isVideoLink("http://example.com/a/b.3gp#t=3"));
        assertFalse(AppUtils.isVideoLink("https://example.com/live/master.m3u8"));
        // "clip.mp4x" has the extension mp4x and "/mp4/" has an empty last segment, so neither
        // counts.
        assertFalse(AppUtils.isVideoLink("https://example.com/watch?v=clip.mp4x"));
        assertFalse(AppUtils.isVideoLink("https://example.com/mp4/"));
        // Upper-case extensions pass because the extension is lower-cased before comparing.
        assertTrue(AppUtils.isAudioFile("/sdcard/song.MP3") && AppUtils.isImageFile("/sdcard/pic.gif") && AppUtils.isPdfFile("/sdcard/doc.pdf"));
        assertFalse(AppUtils.isVideoFile("/sdcard/song.mp3") || AppUtils.isImageFile("/sdcard/clip.mp4"));
    }

    @Test
    public void playlistEntriesSkipTagsAndBlankLines() {
        // Mixes LF, CRLF and a blank line; the tag lines, attributes included, are dropped
        // together with #EXTM3U.
        String playlist = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1600000\r\nhttps://cdn.example.com/high.m3u8\r\n";
        assertEquals(java.util.Arrays.asList("low/index.m3u8", "https://cdn.example.com/high.m3u8"), WebUtils.playlistEntries(playlist));
        assertTrue(WebUtils.playlistEntries("#EXTM3U\n").isEmpty());
    }

    @Test
    public void moveFilePutsTheFileInTheFolder() throws IOException {
        File file = folder.newFile("clip.mp4");
        Files.write(file.toPath(), "video".getBytes(StandardCharsets.UTF_8));
        // Two folder levels that do not exist yet, so moveFile has to create the parents.
        File target = new File(folder.getRoot(), "new/deeper");
        AppUtils.moveFile(file, target, true);
        assertFalse(file.exists());
        assertArrayEquals("video".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(target, "clip.mp4").toPath()));
        try {
            // The source is gone by now, so opening it throws before anything in target is
            // touched.
            AppUtils.moveFile(file, target, true);
            fail("a missing file can't be moved");
        } catch (IOException expected) {
            // MainActivity shows "Sorry we can't move file".
        }
    }
}
