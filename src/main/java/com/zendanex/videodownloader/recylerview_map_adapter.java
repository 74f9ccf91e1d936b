package com.zendanex.videodownloader;

/**
 * One list row. url holds the file path, and lastModifed may be in seconds or milliseconds.
 */
class recylerview_map_adapter {
    private String url,title;
    private Long lastModifed;


    recylerview_map_adapter( String url, String title,Long lastModifed) {
        this.url =url;
        this.title = title;
        this.lastModifed=lastModifed;

    }

    public String getFilePath() {
        return url;
    }

    public Long getLastModifed() {
        return lastModifed;
    }

    public String getTitle() {
        return title;
    }

 public void setLastModifed(Long lastModifed) {
        this.lastModifed = lastModifed;
    }
}
