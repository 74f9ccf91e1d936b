/*
 * Keeps mp4Searcher's list and changes only its source. The three argument lists are joined in a
 * fixed order, videos, then m3u8 links, then images, and a missing key is skipped.
 */
package com.zendanex.videodownloader;

import java.util.ArrayList;

/**
 * Lists the links of a stream (arguments "videolist", "m3u8list", "imagelist") like mp4Searcher.
 */
public class newDownloadDialog extends mp4Searcher {

    @Override
    ArrayList<String> links() {
        ArrayList<String> links = new ArrayList<>();
        for (String key : new String[]{"videolist", "m3u8list", "imagelist"}) {
            ArrayList<String> part = getArguments().getStringArrayList(key);
            if (part != null) {
                links.addAll(part);
            }
        }
        return links;
    }
}
