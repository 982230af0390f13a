/*
 * Mirrors a three-level answer: Facet holds FacetCounts, which holds FacetFields, whose three maps
 * carry the counts. Gson maps each snake_case key onto its field through SerializedName.
 */
package com.obmetra.vinci_android.response;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Counts of products per region, rubrique and sous-rubrique of a selection.
 */
public class Facet {
    private FacetCounts facet;

    public FacetCounts getFacet() {
        return facet;
    }

    public static class FacetCounts {
        @SerializedName("facet_fields")
        private FacetFields facetFields;

        public FacetFields getFacetFields() {
            return facetFields;
        }
    }

    public static class FacetFields {
        /**
         * Each map goes from a value, such as a region, to how many products have it; counts are
         * typed Double, so a count of 3 reads as 3.0.
         */
        @SerializedName("attr_region_lk")
        private Map<String, Double> attrRegionLk;
        @SerializedName("attr_rubrique_s")
        private Map<String, Double> attrRubriqueS;
        @SerializedName("attr_sous_rubrique_s")
        private Map<String, Double> attrSousRubriqueS;

        public Map<String, Double> getAttrRegionLk() {
            return attrRegionLk;
        }

        public Map<String, Double> getAttrRubriqueS() {
            return attrRubriqueS;
        }

        public Map<String, Double> getAttrSousRubriqueS() {
            return attrSousRubriqueS;
        }
    }
}
