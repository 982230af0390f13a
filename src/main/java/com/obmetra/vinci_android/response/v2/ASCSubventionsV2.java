/*
 * Holds three monetary totals and a map of extra entries, filled by JSON binding or by the setters
 * and read back through the getters. The fields carry no @SerializedName, so with Gson's default
 * naming each JSON key is the field name itself, such as totalAmount.
 */
package com.obmetra.vinci_android.response.v2;

import java.util.HashMap;
import java.util.Map;

public class ASCSubventionsV2 {

    /**
     * Nothing keeps the totals consistent. With a totalAmount of 100.0 and a totalSubvention of
     * 20.0, a totalToPay of 90.0 is stored as given, and an absent key leaves the field null.
     */
    private Double totalAmount;
    private Double totalSubvention;
    private Double totalToPay;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * 
     * @return
     *     The totalAmount
     */
    public Double getTotalAmount() {
        return totalAmount;
    }

    /**
     * 
     * @return
     *     The totalSubvention
     */
    public Double getTotalSubvention() {
        return totalSubvention;
    }

    /**
     * 
     * @return
     *     The totalToPay
     */
    public Double getTotalToPay() {
        return totalToPay;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * 
     * @param totalAmount
     *     The totalAmount
     */
    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * 
     * @param totalSubvention
     *     The totalSubvention
     */
    public void setTotalSubvention(Double totalSubvention) {
        this.totalSubvention = totalSubvention;
    }

    /**
     * 
     * @param totalToPay
     *     The totalToPay
     */
    public void setTotalToPay(Double totalToPay) {
        this.totalToPay = totalToPay;
    }

}
