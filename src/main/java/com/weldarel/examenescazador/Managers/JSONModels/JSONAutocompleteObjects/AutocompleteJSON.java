/*
 * Holds one autocomplete suggestion: a display name, optional extra text, up to three numeric ids
 * and a showImage flag. toString renders the name followed by the extra text in parentheses, and
 * formatMoreInfo strips parenthesised text back out of a string.
 */
package com.weldarel.examenescazador.Managers.JSONModels.JSONAutocompleteObjects;

public class AutocompleteJSON {

    private String nombre, masInfo;
    private long id, id2, id3;
    private boolean showImage;

    /**
     * With this constructor id2 and id3 stay 0; neither constructor sets showImage, so it stays
     * false until setShowImage is called.
     */
    public AutocompleteJSON(String nombre, String masInfo, long id) {
        this.nombre = nombre;
        this.masInfo = masInfo;
        this.id = id;
    }

    public AutocompleteJSON(String nombre, String masInfo, long id, long id2, long id3) {
        this.nombre = nombre;
        this.masInfo = masInfo;
        this.id = id;
        this.id2 = id2;
        this.id3 = id3;
    }


    /**
     * The match is greedy, running from the first '(' to the last ')', so "Lobo (a) b (c)" becomes
     * "Lobo " and keeps the space before it. A null argument throws NullPointerException.
     */
    public static String formatMoreInfo(String toFormat) {
        return toFormat.replaceAll("\\(.*\\)", "");
    }

    public long getId() {
        return id;
    }

    public long getId2() {
        return id2;
    }

    public long getId3() {
        return id3;
    }

    public String getMasInfo() {
        return masInfo;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setId2(long id2) {
        this.id2 = id2;
    }

    public void setId3(long id3) {
        this.id3 = id3;
    }

    public void setMasInfo(String masInfo) {
        this.masInfo = masInfo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    @Override
    public String toString() {
        // When masInfo is null or empty the result is nombre alone; otherwise nombre "Lobo" with
        // masInfo "x" gives "Lobo (x)".
        return nombre + ((this.masInfo != null && !"".equals(this.masInfo)) ? " (" + this.masInfo + ")" : "");
    }
}
