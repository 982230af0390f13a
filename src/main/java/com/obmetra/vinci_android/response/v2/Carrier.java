/*
 * Models one carrier entry: id, type, name, status, an integrator flag, and tracking and link
 * values, all bound from JSON by Gson. Three keys are snake_case and mapped through
 * @SerializedName, and the rest use the field name as the key. No method computes anything, so an
 * instance holds whatever was last parsed or set.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Carrier {

    @SerializedName("carrier_type")
    private String carrierType;
    private Integer id;
    /**
     * integrator is a Boolean object and stays null when the key is missing, and callers must
     * treat that case apart from false.
     */
    private Boolean integrator;
    /**
     * trackingPage, trackingPageCode and url are declared Object, so their runtime type follows
     * the JSON: a string gives a String, a nested object gives a LinkedTreeMap and a JSON null
     * gives null. A cast to String works only when the JSON held a string.
     */
    @SerializedName("tracking_page")
    private Object trackingPage;
    @SerializedName("tracking_page_code")
    private Object trackingPageCode;
    private Object url;
    private String name;
    private String status;
    /**
     * The map starts empty, and getAdditionalProperties returns this same instance. Code that
     * edits the returned map therefore edits the carrier.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * 
     * @return
     *     The carrierType
     */
    public String getCarrierType() {
        return carrierType;
    }

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @return
     *     The integrator
     */
    public Boolean getIntegrator() {
        return integrator;
    }

    /**
     * 
     * @return
     *     The trackingPage
     */
    public Object getTrackingPage() {
        return trackingPage;
    }

    /**
     * 
     * @return
     *     The trackingPageCode
     */
    public Object getTrackingPageCode() {
        return trackingPageCode;
    }

    /**
     * 
     * @return
     *     The url
     */
    public Object getUrl() {
        return url;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @return
     *     The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Puts the value under name or replaces the entry already there, so a repeated name keeps only
     * the last value. HashMap accepts a null name or value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * 
     * @param carrierType
     *     The carrier_type
     */
    public void setCarrierType(String carrierType) {
        this.carrierType = carrierType;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @param integrator
     *     The integrator
     */
    public void setIntegrator(Boolean integrator) {
        this.integrator = integrator;
    }

    /**
     * 
     * @param trackingPage
     *     The tracking_page
     */
    public void setTrackingPage(Object trackingPage) {
        this.trackingPage = trackingPage;
    }

    /**
     * 
     * @param trackingPageCode
     *     The tracking_page_code
     */
    public void setTrackingPageCode(Object trackingPageCode) {
        this.trackingPageCode = trackingPageCode;
    }

    /**
     * 
     * @param url
     *     The url
     */
    public void setUrl(Object url) {
        this.url = url;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @param status
     *     The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
