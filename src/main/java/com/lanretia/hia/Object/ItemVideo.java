package com.lanretia.hia.Object;

/**
 * One tutorial video: its title and the file name that ActivityVideo plays.
 */
public class ItemVideo {
    private String judul_video, file;

    public String getJudul_video() {
        return judul_video;
    }

    public void setJudul_video(String judul_video) {
        this.judul_video = judul_video;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
