/*
 * Pairs an Orders object with a sips string, both read by Gson from keys named exactly "mktOrder"
 * and "sips" under default naming.
 */
package com.obmetra.vinci_android.response.v2;

import java.util.HashMap;
import java.util.Map;

public class OrdersSips {

    private Orders mktOrder;
    private String sips;
    /**
     * Starts empty and is handed out live, so edits made through getAdditionalProperties change
     * this instance.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Orders getMktOrder() {
        return mktOrder;
    }

    public String getSips() {
        return sips;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setMktOrder(Orders mktOrder) {
        this.mktOrder = mktOrder;
    }

    public void setSips(String sips) {
        this.sips = sips;
    }

}
