/*
 * Plain holder for one kecamatan entry: id, name, latitude, longitude, dpt, total and persen.
 * Every value is stored as given, with no parsing, checks or defaults besides null.
 */
package com.lanretia.hia.Object;

public class DataPeta {
    /**
     * Coordinates and figures are kept as text, so any numeric use needs the caller to parse them,
     * and a malformed value only shows up at that point.
     */
    private String idKec, namaKecamatan, Latitude, Longitude, dpt, total, persen;

    public String getIdKec() {
        return idKec;
    }

    public void setIdKec(String idKec) {
        this.idKec = idKec;
    }

    public String getNamaKecamatan() {
        return namaKecamatan;
    }

    public void setNamaKecamatan(String namaKecamatan) {
        this.namaKecamatan = namaKecamatan;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getDpt() {
        return dpt;
    }

    public void setDpt(String dpt) {
        this.dpt = dpt;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPersen() {
        return persen;
    }

    public void setPersen(String persen) {
        this.persen = persen;
    }
}
