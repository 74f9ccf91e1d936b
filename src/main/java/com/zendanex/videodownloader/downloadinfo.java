/*
 * Immutable holder for one video found in the browser; its link, page title and page address are
 * set once in the constructor.
 */
package com.zendanex.videodownloader;

/**
 * A video found in the browser: its link, the page title and the page it was found on.
 */
class downloadinfo {
    private final String url, title, original_url;

    downloadinfo(String url, String title, String original_url) {
        this.url = url;
        this.title = title;
        this.original_url = original_url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getOriginal_url() {
        return original_url;
    }
}
