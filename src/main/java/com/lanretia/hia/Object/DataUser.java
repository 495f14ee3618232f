/*
 * Plain holder for one person's id, photo URL, name, phone, address and ID-card number; each
 * setter stores its argument unchecked, so a field stays null until it is set.
 */
package com.lanretia.hia.Object;

/**
 * One volunteer card; every field is a String and a missing value is the text "null".
 */
public class DataUser {
    private String id, imageUrl, nama, telp, alamat, noKTP;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getTelp() {
        return telp;
    }

    public void setTelp(String telp) {
        this.telp = telp;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getNoKTP() {
        return noKTP;
    }

    public void setNoKTP(String noKTP) {
        this.noKTP = noKTP;
    }
}
