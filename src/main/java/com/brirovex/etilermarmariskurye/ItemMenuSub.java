/*
 * An immutable holder for five string fields, each set once by the constructor and read through
 * final getters. None of the fields is validated, so a getter may return null.
 */
package com.brirovex.etilermarmariskurye;

public class ItemMenuSub  {
    private String id,no,ad,soyad,sinif;

    public ItemMenuSub(String id, String no, String ad, String soyad,String sinif) {
        this.id = id;
        this.no = no;
        this.ad = ad;
        this.soyad = soyad;
        this.sinif = sinif;
    }

    public final String getId() {
        return id;
    }

    public final String getNo() {
        return no;
    }

    public final String getAd() {
        return ad;
    }

    public final String getSoyad() {
        return soyad;
    }

    public final String getSinif() {
        return sinif;
    }

}
