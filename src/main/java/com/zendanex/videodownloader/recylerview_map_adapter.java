package com.zendanex.videodownloader;

/**
 * One list row: a file's path, its title and lastModifed, which may be in seconds or milliseconds.
 */
class recylerview_map_adapter {
    private String filePath,title;
    private Long lastModifed;


    recylerview_map_adapter( String filePath, String title,Long lastModifed) {
        this.filePath =filePath;
        this.title = title;
        this.lastModifed=lastModifed;

    }

    public String getFilePath() {
        return filePath;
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
