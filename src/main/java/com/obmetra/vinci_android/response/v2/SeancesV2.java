/*
 * Carries one session record parsed by Gson with no @SerializedName anywhere, so every JSON key
 * must match its field name exactly, e.g. "idSeance" or "nombreMaxiBillets", under default naming.
 * Date and time arrive as separate Strings, date and heure, next to an Integer formattedDate;
 * nothing here converts them or checks them against each other. The accessors only read and write
 * fields.
 */
package com.obmetra.vinci_android.response.v2;

import java.util.HashMap;
import java.util.Map;

public class SeancesV2 {

    private String date;
    private Boolean eticket;
    /**
     * Integer, not a date type: values above 2147483647 or with a fraction fail the parse.
     */
    private Integer formattedDate;
    private String heure;
    private Integer idManifestation;
    private Integer idSeance;
    /**
     * Gson matches the key "mTicket" from this field name, while the accessors are named
     * getMTicket and setMTicket; renaming the field changes the key it reads.
     */
    private Boolean mTicket;
    private String nom;
    /**
     * Boxed Integer left null when absent, so a limit check like count <= nombreMaxiBillets
     * unboxes it and throws NullPointerException.
     */
    private Integer nombreMaxiBillets;
    private Boolean seanceOpen;
    private String statut;
    /**
     * Double with binary rounding, while tvaMarge beside it is an Integer that rejects fractional
     * JSON numbers.
     */
    private Double tva;
    private Integer tvaMarge;
    private Boolean zoning;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getDate() {
        return date;
    }

    public Boolean getEticket() {
        return eticket;
    }

    public Integer getFormattedDate() {
        return formattedDate;
    }

    public String getHeure() {
        return heure;
    }

    public Integer getIdManifestation() {
        return idManifestation;
    }

    public Integer getIdSeance() {
        return idSeance;
    }

    public Boolean getMTicket() {
        return mTicket;
    }

    public String getNom() {
        return nom;
    }

    public Integer getNombreMaxiBillets() {
        return nombreMaxiBillets;
    }

    public Boolean getSeanceOpen() {
        return seanceOpen;
    }

    public String getStatut() {
        return statut;
    }

    public Double getTva() {
        return tva;
    }

    public Integer getTvaMarge() {
        return tvaMarge;
    }

    public Boolean getZoning() {
        return zoning;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEticket(Boolean eticket) {
        this.eticket = eticket;
    }

    public void setFormattedDate(Integer formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public void setIdManifestation(Integer idManifestation) {
        this.idManifestation = idManifestation;
    }

    public void setIdSeance(Integer idSeance) {
        this.idSeance = idSeance;
    }

    public void setMTicket(Boolean mTicket) {
        this.mTicket = mTicket;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setNombreMaxiBillets(Integer nombreMaxiBillets) {
        this.nombreMaxiBillets = nombreMaxiBillets;
    }

    public void setSeanceOpen(Boolean seanceOpen) {
        this.seanceOpen = seanceOpen;
    }

    public void setStatut(String statut) {
        this.statut = statut;
    }

    public void setTva(Double tva) {
        this.tva = tva;
    }

    public void setTvaMarge(Integer tvaMarge) {
        this.tvaMarge = tvaMarge;
    }

    public void setZoning(Boolean zoning) {
        this.zoning = zoning;
    }

}
