/*
 * Plain holder for an info entry's id, subject and tgl, kept as strings exactly as set and null
 * until set.
 */
package com.lanretia.hia.Object;

public class DataInfo {
    private String id_info, subject, tgl;

    public String getId_info() {
        return id_info;
    }

    public void setId_info(String id_info) {
        this.id_info = id_info;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }
}
