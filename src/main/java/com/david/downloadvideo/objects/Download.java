package com.david.downloadvideo.objects;

/**
 * One download choice for a page: the file's URL, its label in the list and the file name it is
 * saved under.
 */
public class Download {

    private String url;
    private String downloadUrl;
    private String title;
    private String fileName;
    private String duration;
    private String uploader;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }
}
