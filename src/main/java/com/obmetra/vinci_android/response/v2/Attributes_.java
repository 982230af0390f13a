/*
 * Carries three attribute values read from snake_case JSON keys through @SerializedName: two text
 * fields and one Boolean flag, plus a map for extra entries. It has no behavior beyond storing and
 * returning what Gson or the setters put in.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Attributes_ {

    @SerializedName("comiteo_practical_information")
    private String comiteoPracticalInformation;
    /**
     * This is a boxed Boolean, so it has three states: true, false, and null when the key is
     * absent or null in the JSON. An if test on it unboxes the value and throws
     * NullPointerException on null.
     */
    @SerializedName("comiteo_is_dematerialized")
    private Boolean comiteoIsDematerialized;
    @SerializedName("comiteo_misc")
    private String comiteoMisc;
    /**
     * getAdditionalProperties returns this live map rather than a copy. Entries added through
     * setAdditionalProperty and entries added directly through the returned map therefore land in
     * the same data.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * 
     * @return
     *     The comiteoPracticalInformation
     */
    public String getComiteoPracticalInformation() {
        return comiteoPracticalInformation;
    }

    /**
     * 
     * @return
     *     The comiteoIsDematerialized
     */
    public Boolean getComiteoIsDematerialized() {
        return comiteoIsDematerialized;
    }

    /**
     * 
     * @return
     *     The comiteoMisc
     */
    public String getComiteoMisc() {
        return comiteoMisc;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * 
     * @param comiteoPracticalInformation
     *     The comiteo_practical_information
     */
    public void setComiteoPracticalInformation(String comiteoPracticalInformation) {
        this.comiteoPracticalInformation = comiteoPracticalInformation;
    }

    /**
     * 
     * @param comiteoIsDematerialized
     *     The comiteo_is_dematerialized
     */
    public void setComiteoIsDematerialized(Boolean comiteoIsDematerialized) {
        this.comiteoIsDematerialized = comiteoIsDematerialized;
    }

    /**
     * 
     * @param comiteoMisc
     *     The comiteo_misc
     */
    public void setComiteoMisc(String comiteoMisc) {
        this.comiteoMisc = comiteoMisc;
    }

}
