/*
 * Stateless helpers for API responses and display text. They read the total item count from a
 * Content-Range header, map a v2 product response onto the Product model, format epoch-second and
 * ISO 8601 dates, and normalise or capitalise strings. toProduct relies on orEmpty so that mapped
 * text fields hold "" rather than null.
 */
package com.obmetra.vinci_android.util;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.obmetra.vinci_android.response.Description;
import com.obmetra.vinci_android.response.Image;
import com.obmetra.vinci_android.response.Product;
import com.obmetra.vinci_android.response.v2.ProductsV2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Helper methods for the API
 */
public class ApiHelper {

    private final String tag = "ApiHelper";

    /**
     * Extract Total Count from HTTP Header
     */
    public int parseTotalCount(Response response) {
        // Returns 0 when no Content-Range header is present or its value has no slash; when
        // several headers match, the last one wins.
        int totalCount = 0;

        for (Header header : response.getHeaders()) {
            if (header.getName().equalsIgnoreCase("Content-Range")) {
                // For a value such as "items 0-9/120", split gives ["items 0-9", "120"], so the
                // total is 120. The part after the slash must be a decimal int for parseInt.
                String[] parts = header.getValue().split("/");
                if (parts.length > 1) totalCount = Integer.parseInt(parts[1]);
            }
        }

        return totalCount;
    }

    /**
     * Build a Product from a ProductsV2
     */
    public Product toProduct(ProductsV2 products) {

        Product product = new Product();
        // The object id starts as the product's own id and is replaced by the best offer's id when
        // a best offer exists.
        product.setObjectId(products.getId());

        // Rubrique
        if (products.getApplicationCategoriesDict() != null && products.getApplicationCategoriesDict().size() > 0) {
            // One category sets only rubrique. With two or more, the first two set rubrique and
            // sousRubrique and the rest are ignored.
            if (products.getApplicationCategoriesDict().size() == 1) {
                product.setRubrique(orEmpty(products.getApplicationCategoriesDict().get(0).getName()));
            } else if (products.getApplicationCategoriesDict().size() >= 2) {
                product.setRubrique(orEmpty(products.getApplicationCategoriesDict().get(0).getName()));
                product.setSousRubrique(orEmpty(products.getApplicationCategoriesDict().get(1).getName()));
            }
        }

        // Best Offer
        if (products.getBestOffer() != null) {
            product.setObjectId(products.getBestOffer().getId());
            product.setName(orEmpty(products.getBestOffer().getName()));
            Description description = new Description();
            if (products.getBestOffer().getDescriptionTextOnly() != null) {
                description.setText(products.getBestOffer().getDescriptionTextOnly());
            } else {
                description.setText("");
            }
            if (products.getBestOffer().getDescription() != null) {
                description.setHtml(products.getBestOffer().getDescription());
            } else {
                description.setHtml("");
            }

            product.setDescription(description);
            // Prices, sku and image are set only on this branch; without a best offer they keep
            // whatever a new Product holds.
            product.setAncienPrix(products.getBestOffer().getPreviousPriceWithVat());
            product.setPrix(products.getBestOffer().getPriceWithVat());
            if (products.getBestOffer().getSku() != null) {
                // replace drops every "ticketnet-" occurrence, so "ticketnet-4512" becomes "4512";
                // a null sku becomes "vide".
                product.setSku(products.getBestOffer().getSku().replace("ticketnet-", ""));
            } else {
                product.setSku("vide");
            }

            // Image
            Image image = new Image();
            image.setSquareMobile(orEmpty(products.getBestOffer().getDefaultImage()));
            product.setImage(image);

        } else {
            product.setName(orEmpty(products.getName()));
            Description description = new Description();
            description.setText(orEmpty(products.getDescriptionTextOnly()));
            description.setHtml(orEmpty(products.getDescription()));
            product.setDescription(description);
        }

        // Brand (for TICKETNET)
        if (products.getBrand() != null) {
            String brandName = products.getBrand().getName();
            if (brandName != null) {
                if (brandName.equalsIgnoreCase("TICKETNET")) {
                    product.setIdentifier("product_ticketnet");
                } else {
                    product.setIdentifier("product_normal");
                }
            } else {
                product.setIdentifier("product_normal");
            }
        } else {
            product.setIdentifier("product_normal");
        }

        return product;
    }

    /**
     * Format timestamp date
     */
    public String formatTimestamp(long timestamp) {
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.FRANCE);
        simpleDateFormat.setTimeZone(timeZone);

        // The timestamp is in seconds; multiplying it by 1000 in long arithmetic gives the
        // milliseconds that Date expects.
        Date date = new Date(timestamp * 1000);
        String dateParameter = simpleDateFormat.format(date);

        String dateFormatted = null;
        try {
            // Formatting and then parsing with the same pattern drops seconds and milliseconds.
            // The result is the weekday name followed by dd/MM/yyyy, or null if the parse fails.
            date = simpleDateFormat.parse(dateParameter);
            dateFormatted = DateFormat.format("EEEE dd/MM/yyyy", date).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFormatted;
    }

    /**
     * Null or Empty check
     */
    public String orEmpty(String string) {
        try {
            // TextUtils.isEmpty is true for both null and "", so either returns "". Any other
            // string, including one of only spaces, is returned unchanged.
            if (TextUtils.isEmpty(string)) {
                string = "";
            }
        } catch (Exception ex) {
            string = "";
        }
        return string;
    }

    /**
     * Capitalize first letter
     */
    public String capitalize(String str) {
        // Uppercases only the first character, so "paris" becomes "Paris". str must be non-null
        // and non-empty, since substring(0, 1) throws on "".
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Format ISO 8601 Date
     */
    public String formatIsoDateTime(String dateValue) {
        String dateFormatted = null;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE);

        try {
            // The input needs a numeric zone offset such as +0100 after the seconds to match Z. If
            // the parse fails, the method returns null.
            Date date = simpleDateFormat.parse(dateValue);
            dateFormatted = DateFormat.format("dd/MM/yyy HH:mm", date).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFormatted;
    }


}
