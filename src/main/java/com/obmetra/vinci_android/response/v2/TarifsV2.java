/*
 * Holds one ticket price of a seance: ids, a category code and short label, a client kind and the
 * amount per place. Every field is read-only except placeSelected.
 */
package com.obmetra.vinci_android.response.v2;

/**
 * A ticket price of a seance. placeSelected is the number of places the user picks.
 */
public class TarifsV2 {
    private Integer idSeance;
    private Integer idTarif;
    private String categorieCode;
    private String categorieShort;
    private Integer idNatureClient;
    private String nomNatureClient;
    private Double montantPlace;
    /**
     * A primitive int, so it starts at 0 and a price nobody picks counts zero places.
     */
    private int placeSelected;

    public Integer getIdSeance() {
        return idSeance;
    }

    public Integer getIdTarif() {
        return idTarif;
    }

    public String getCategorieCode() {
        return categorieCode;
    }

    public String getCategorieShort() {
        return categorieShort;
    }

    public Integer getIdNatureClient() {
        return idNatureClient;
    }

    public String getNomNatureClient() {
        return nomNatureClient;
    }

    public Double getMontantPlace() {
        return montantPlace;
    }

    public int getPlaceSelected() {
        return placeSelected;
    }

    public void setPlaceSelected(int placeSelected) {
        this.placeSelected = placeSelected;
    }
}
