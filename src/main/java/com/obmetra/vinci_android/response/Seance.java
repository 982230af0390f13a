/*
 * Holds one seance of a manifestation: a date as a Long and as a formatted string, the hour, two
 * ids, a name, an e-ticket value, the most tickets allowed, a status, a VAT rate and a zoning
 * flag. Only the formatted date, hour, ids, name and e-ticket have setters; the others are
 * read-only.
 */
package com.obmetra.vinci_android.response;

public class Seance {
    /**
     * Every numeric and flag field is boxed, so each may be null and needs a check before it is
     * unboxed.
     */
    private Long date;
    private String formatedDate;
    private String heure;
    private String idManifestation;
    private String idSeance;
    private String nom;
    private String eticket;
    private Integer nombreMaxiBillets;
    private String statut;
    private Double tva;
    private Boolean zoning;

    public Long getDate() {
        return date;
    }

    public String getFormatedDate() {
        return formatedDate;
    }

    public void setFormatedDate(String formatedDate) {
        this.formatedDate = formatedDate;
    }

    public String getHeure() {
        return heure;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public String getIdManifestation() {
        return idManifestation;
    }

    public void setIdManifestation(String idManifestation) {
        this.idManifestation = idManifestation;
    }

    public String getIdSeance() {
        return idSeance;
    }

    public void setIdSeance(String idSeance) {
        this.idSeance = idSeance;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getEticket() {
        return eticket;
    }

    public void setEticket(String eticket) {
        this.eticket = eticket;
    }

    public Integer getNombreMaxiBillets() {
        return nombreMaxiBillets;
    }

    public String getStatut() {
        return statut;
    }

    public Double getTva() {
        return tva;
    }

    public Boolean getZoning() {
        return zoning;
    }
}
