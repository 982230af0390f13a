/*
 * Checks the pure rules of ApiHelper and EndlessScrollListener without any server. It covers how a
 * parsed ProductsV2 maps to a Product, how the result total is read from a content-range header,
 * and when the endless scroll listener asks for another page. Each map call goes from a JSON
 * string through Gson to ProductsV2 and then through toProduct, so the mapping is stated in terms
 * of the incoming JSON fields. Gson's fromJson reads leniently, which lets the JSON use unquoted
 * names and single quotes.
 */
package com.obmetra.vinci_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.obmetra.vinci_android.response.Product;
import com.obmetra.vinci_android.response.v2.ProductsV2;
import com.obmetra.vinci_android.util.ApiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Header;
import retrofit.client.Response;

/** The rules the catalogue jobs rest on: product mapping, result totals and endless paging. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    private final ApiHelper helper = new ApiHelper();

    private Product map(String json) {
        return helper.toProduct(new Gson().fromJson(json, ProductsV2.class));
    }

    @Test
    public void toProductTakesTheBestOfferOrTheProduct() {
        // The best_offer fields win over the product's own: id 70 over 7 and "Offre" over "P".
        Product offer = map("{id: 7, name: 'P', best_offer: {id: 70, name: 'Offre', price_with_vat: 9.5,"
                + " previous_price_with_vat: 12.0, sku: 'ticketnet-123', default_image: 'http://i/x.png',"
                + " description: '<p>D</p>', description_text_only: 'D'}}");
        assertEquals(Integer.valueOf(70), offer.getObjectId());
        assertEquals("Offre", offer.getName());
        assertEquals(9.5, offer.getPrix(), 0);
        assertEquals(12.0, offer.getAncienPrix(), 0);
        // The sku keeps only the part after its dash.
        assertEquals("123", offer.getSku());
        assertEquals("http://i/x.png", offer.getImage().getSquareMobile());
        assertEquals("<p>D</p>", offer.getDescription().getHtml());

        // An offer without a sku gets "vide".
        assertEquals("vide", map("{id: 7, best_offer: {id: 70}}").getSku());

        // Without best_offer, id, name and description come from the product, and price and image
        // stay null.
        Product plain = map("{id: 7, name: 'P', description: '<p>H</p>', description_text_only: 'H'}");
        assertEquals(Integer.valueOf(7), plain.getObjectId());
        assertEquals("P", plain.getName());
        assertEquals("H", plain.getDescription().getText());
        assertNull(plain.getPrix());
        assertNull(plain.getImage());
    }

    @Test
    public void toProductFillsRubriquesAndTicketIdentifier() {
        // With one category only the rubrique is set. The brand here yields the ticket identifier,
        // while another brand, an empty brand or no brand yields "product_normal".
        Product one = map("{id: 1, application_categories_dict: [{name: 'Cinéma'}], brand: {name: 'Ticketnet'}}");
        assertEquals("Cinéma", one.getRubrique());
        assertNull(one.getSousRubrique());
        assertEquals("product_ticketnet", one.getIdentifier());

        // The first two categories give rubrique and sous-rubrique, and the third is ignored.
        Product three = map("{id: 1, application_categories_dict: [{name: 'A'}, {name: 'B'}, {name: 'C'}],"
                + " brand: {name: 'Autre'}}");
        assertEquals("A", three.getRubrique());
        assertEquals("B", three.getSousRubrique());
        assertEquals("product_normal", three.getIdentifier());

        assertEquals("product_normal", map("{id: 1, brand: {}}").getIdentifier());
        assertEquals("product_normal", map("{id: 1}").getIdentifier());
        // An empty category list leaves the rubrique null.
        assertNull(map("{id: 1, application_categories_dict: []}").getRubrique());
    }

    @Test
    public void parseTotalCountReadsTheTotalAfterTheSlash() {
        // 25 is the number after the slash. A header without a slash, or no such header at all,
        // gives 0.
        assertEquals(25, helper.parseTotalCount(response(new Header("content-range", "items 0-9/25"))));
        assertEquals(0, helper.parseTotalCount(response(new Header("Content-Range", "items 0-9"))));
        assertEquals(0, helper.parseTotalCount(response(new Header("Content-Type", "application/json"))));
    }

    private static Response response(Header header) {
        // The body is null because only headers are read.
        return new Response("http://x/", 200, "OK", Collections.singletonList(header), null);
    }

    /** Records the pages that the listener asks for. */
    private static class Pages extends EndlessScrollListener {
        final List<Integer> asked = new ArrayList<>();

        @Override
        public void onLoadMore(int page, int totalItemCount) {
            asked.add(page);
        }
    }

    @Test
    public void endlessScrollAsksOnceNearTheEndAndAgainAfterGrowthOrReset() {
        // The onScroll arguments are view, first visible item, visible count and total count; the
        // listener works here with a null view.
        Pages pages = new Pages();
        // Growing from 0 to 10 items while at the top asks for nothing.
        pages.onScroll(null, 0, 3, 0);
        pages.onScroll(null, 0, 3, 10);
        assertEquals(Collections.emptyList(), pages.asked);
        // With 10 items, a first visible item of 2 is not near enough to the end, while 3 asks for
        // page 2.
        pages.onScroll(null, 2, 3, 10);
        pages.onScroll(null, 3, 3, 10);
        assertEquals(Arrays.asList(2), pages.asked);

        // Growing to 20 items ends that load, and at first visible 12 the same call asks for page
        // 3.
        pages.onScroll(null, 12, 3, 20);
        assertEquals(Arrays.asList(2, 3), pages.asked);

        // A total falling from 20 to 5 starts paging over and asks for page 1. The next scroll
        // over those 5 items asks nothing while that load is pending.
        pages.onScroll(null, 0, 3, 5);
        assertEquals(Arrays.asList(2, 3, 1), pages.asked);
        pages.onScroll(null, 1, 3, 5);
        assertEquals(3, pages.asked.size());
    }
}
