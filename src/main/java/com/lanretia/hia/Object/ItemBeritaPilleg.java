package com.lanretia.hia.Object;

/**
 * One news row. nama is a sender without an account, namaUser a relawan, namaJaringan a
 * jaringan; the ones that do not apply hold the text "null".
 */
public class ItemBeritaPilleg {
    private String id, judul, nama, namaUser, namaJaringan, imageUrl, dateCreate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getNamaUser() {
        return namaUser;
    }

    public void setNamaUser(String namaUser) {
        this.namaUser = namaUser;
    }

    public String getNamaJaringan() {
        return namaJaringan;
    }

    public void setNamaJaringan(String namaJaringan) {
        this.namaJaringan = namaJaringan;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }
}
