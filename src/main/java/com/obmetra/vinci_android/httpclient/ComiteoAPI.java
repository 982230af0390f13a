/*
 * Declares the HTTP calls for cart, orders, addresses, catalogue, notifications and subsidies as
 * one Retrofit interface, which AscClient, AuthClient, ComiteoClient and PushClient each turn into
 * a proxy against their own base URL. Every method returns void and delivers its outcome
 * asynchronously through the trailing Callback, as a parsed type or the raw Response. @Path values
 * fill the braces of the path, @Query and @QueryMap add query parameters, @FieldMap sends form
 * fields under @FormUrlEncoded, and @Body is serialized by the adapter's converter. postLogin is
 * the only method sending no Authorization header.
 */
package com.obmetra.vinci_android.httpclient;

import com.obmetra.vinci_android.response.Articles;
import com.obmetra.vinci_android.response.BasketResponse;
import com.obmetra.vinci_android.response.BasketResponseV2;
import com.obmetra.vinci_android.response.Committee;
import com.obmetra.vinci_android.response.Contents;
import com.obmetra.vinci_android.response.Facet;
import com.obmetra.vinci_android.response.LoginPing;
import com.obmetra.vinci_android.response.LoginResponse;
import com.obmetra.vinci_android.response.Products;
import com.obmetra.vinci_android.response.ProductsSelectionsResponse;
import com.obmetra.vinci_android.response.ProductsSelectionsResponseV2;
import com.obmetra.vinci_android.response.Seance;
import com.obmetra.vinci_android.response.UserColors;
import com.obmetra.vinci_android.response.v2.ASCSubventionsV2;
import com.obmetra.vinci_android.response.v2.AdresseV2;
import com.obmetra.vinci_android.response.v2.CartItemsV2;
import com.obmetra.vinci_android.response.v2.CartSubventionsV2;
import com.obmetra.vinci_android.response.v2.GiftcardsV2;
import com.obmetra.vinci_android.response.v2.LivraisonV2;
import com.obmetra.vinci_android.response.v2.NotificationDetail;
import com.obmetra.vinci_android.response.v2.Orders;
import com.obmetra.vinci_android.response.v2.OrdersSips;
import com.obmetra.vinci_android.response.v2.ProductsV2;
import com.obmetra.vinci_android.response.v2.SeancesV2;
import com.obmetra.vinci_android.response.v2.TarifsV2;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * Several paths are declared more than once under different names or return types, so changing one
 * declaration leaves its twins untouched.
 */
public interface ComiteoAPI {

    /*
     *	Basket ICI
     */

    @GET("/basket/count")
    void getBasketCount(@Header("Authorization") String token, Callback<BasketResponse> callback);

    /**
     * Form-encodes every entry of the untyped map as a field; the reply type BasketResponse is
     * shared with getBasketCount.
     */
    @FormUrlEncoded
    @POST("/basket/add")
    void postToBasket(@Header("Authorization") String token,
                      @FieldMap Map idProduct,
                      Callback<BasketResponse> callback);

    /**
     * Same request as getPanierTotal: GET /cart/ with only the Authorization header, parsed into
     * BasketResponseV2.
     */
    @GET("/cart/")
    void getBasketCountV2(@Header("Authorization") String token, Callback<BasketResponseV2> callback);

    /**
     * The reply is parsed as a single CartItemsV2, while getCartItems reads the same path as a
     * list.
     */
    @FormUrlEncoded
    @POST("/cart/items/")
    void postToBasketV2(@Header("Authorization") String token,
                        @FieldMap Map body,
                        Callback<CartItemsV2> callback);

    /**
     * Unlike postToBasketV2, the item is sent as a converter-serialized body rather than form
     * fields, and the reply stays the raw Response.
     */
    @POST("/cart/items/ticketnet/")
    void postTicketnetToBasketV2(@Header("Authorization") String auth, @Body Object body, Callback<Response> callback);

    /**
     * The izbergOrderId string is substituted into the path segment as given, and the reply is
     * parsed as OrdersSips.
     */
    @GET("/orders/{izbergOrderId}/sips")
    void getOrdersSips(@Header("Authorization") String authorization,
                       @Path("izbergOrderId") String izbergOrderId,
                       Callback<OrdersSips> callback);

    /**
     * The body object is serialized by the converter and the reply parsed as Orders.
     */
    @POST("/orders/")
    void postOrders(@Header("Authorization") String authorization,
                    @Body Object body,
                    Callback<Orders> callback);

    /**
     * Identical request to getBasketCountV2; only the method name differs.
     */
    @GET("/cart/")
    void getPanierTotal(@Header("Authorization") String authorization,
                        Callback<BasketResponseV2> callback);

    /**
     * Returns a list of LivraisonV2 entries read from the cart's shipping options path.
     */
    @GET("/cart/shippingOptions")
    void getModeLivraison(@Header("Authorization") String authorization,
                          Callback<List<LivraisonV2>> callback);

    /**
     * The Integer id becomes the last path segment, so only that one item is addressed.
     */
    @DELETE("/cart/items/{idItem}")
    void deleteCartItem(@Header("Authorization") String authorization,
                        @Path("idItem") Integer id,
                        Callback<Response> callback);

    /**
     * Same path that postToBasketV2 posts to, read here as a list.
     */
    @GET("/cart/items/")
    void getCartItems(@Header("Authorization") String authorization,
                      Callback<List<CartItemsV2>> callback);

    /**
     * DELETE on the collection path with no id, as opposed to deleteCartItem.
     */
    @DELETE("/cart/items/")
    void deleteCartEmpty(@Header("Authorization") String authorization,
                         Callback<Response> callback);

    /**
     * POST to /cart/ with a body and a raw reply; GET and PATCH on the same path are declared
     * separately.
     */
    @POST("/cart/")
    void postCartEmpty(@Header("Authorization") String authorization,
                       @Body Object body,
                       Callback<Response> callback);

    /**
     * Returns the user's addresses as a list of AdresseV2.
     */
    @GET("/users/addresses")
    void getAdresseListe(@Header("Authorization") String authorization,
                         Callback<List<AdresseV2>> callback);

    /**
     * The reply is a list of GiftcardsV2 rather than a single object.
     */
    @FormUrlEncoded
    @POST("/giftcards/")
    void postCarteCadeau(@Header("Authorization") String authorization,
                         @FieldMap Map body,
                         Callback<List<GiftcardsV2>> callback);

    @POST("/users/addresses/{comiteoUserId}")
    void postAddressAdd(@Header("Authorization") String authorization,
                        @Body Object body,
                        @Path("comiteoUserId") String comiteoUserId,
                        Callback<Response> callback);

    /**
     * Same base path as postAddressAdd, but the trailing segment here is the integer address id.
     */
    @DELETE("/users/addresses/{idAddress}")
    void deleteAdresse(@Header("Authorization") String authorization,
                       @Path("idAddress") Integer id,
                       Callback<Response> callback);

    /**
     * Two path segments, the integer address id and then the user id, for example id 7 and user
     * "42" give /users/addresses/7/42.
     */
    @PUT("/users/addresses/{idAddress}/{comiteoUserId}")
    void putAdresseUpdate(@Header("Authorization") String authorization,
                          @Path("idAddress") Integer id,
                          @Body Object body,
                          @Path("comiteoUserId") String comiteoUserId,
                          Callback<Response> callback);

    /**
     * Annotation order does not matter; the map entries are sent as form fields in a PATCH of
     * /cart/.
     */
    @PATCH("/cart/")
    @FormUrlEncoded
    void patchCartAdresse(@Header("Authorization") String authorization,
                          @FieldMap Map body,
                          Callback<Response> callback);

    /**
     * Partial update of one cart item, with the id in the path and the changed fields in the form
     * map.
     */
    @PATCH("/cart/items/{idItem}")
    @FormUrlEncoded
    void patchCartUpdate(@Header("Authorization") String authorization,
                         @Path("idItem") Integer id,
                         @FieldMap Map body,
                         Callback<Response> callback);

    /**
     * Same pattern as patchCartUpdate, addressed by the shipping id in the path.
     */
    @PATCH("/cart/shippingInfo/{idShipping}")
    @FormUrlEncoded
    void patchCartShipping(@Header("Authorization") String authorization,
                           @Path("idShipping") Integer id,
                           @FieldMap Map body,
                           Callback<Response> callback);

    /*
        Articles
     */

    @GET("/committees/{committeeID}/articles?_format=json")
    void getArticles(@Header("Authorization") String authorization,
                     @Path("committeeID") String committeeID,
                     Callback<Articles> callback);

    /**
     * The path already holds _format=json, so the range value is appended as a second query
     * parameter; a null range is left out and the request matches getArticles.
     */
    @GET("/committees/{committeeID}/articles?_format=json")
    void getArticlesWithRange(@Header("Authorization") String authorization,
                              @Path("committeeID") String committeeID,
                              @Query("range") String rangeTerm,
                              Callback<Articles> callback);
    /*
     * 	Categories
     */

    @GET("/products-selections")
    void getCategories(@Header("Authorization") String token,
                       Callback<ProductsSelectionsResponse> callback);

    /**
     * The V2 categories come back as a plain list rather than a wrapper object.
     */
    @GET("/univers/")
    void getCategoriesV2(@Header("Authorization") String authorization, Callback<List<ProductsSelectionsResponseV2>> callback);

    /**
     * The selection id is an Integer in the path, and the fixed _format=json query is part of the
     * path itself.
     */
    @GET("/products-selections/{selectionId}/children?_format=json")
    void getProductsChildren(@Header("Authorization") String token,
                             @Path("selectionId") Integer id,
                             Callback<Products> callback);

    /**
     * The section and subsection arguments are sent as rubrique and sous_rubrique here, while
     * getProductsWithFilters sends them as section and subsection.
     */
    @GET("/products-selections/{selectionId}/facets?_format=json")
    void getProductsFacets(@Header("Authorization") String token,
                           @Path("selectionId") Integer id,
                           @Query("region") String region,
                           @Query("rubrique") String section,
                           @Query("sous_rubrique") String subsection,
                           Callback<Facet> callback);

    /**
     * Any null filter argument is left out of the query string, so callers pass only the filters
     * they have.
     */
    @GET("/products")
    void getProductsWithFilters(@Header("Authorization") String token,
                                @Query("selection") Integer selectionID,
                                @Query("region") String region,
                                @Query("section") String section,
                                @Query("subsection") String subsection,
                                Callback<Products> callback);

    /**
     * Same as getProductsWithFilters plus range; a null range gives the same request as that
     * method.
     */
    @GET("/products")
    void getProductsWithFiltersAndRange(@Header("Authorization") String token,
                                        @Query("selection") Integer selectionID,
                                        @Query("region") String region,
                                        @Query("section") String section,
                                        @Query("subsection") String subsection,
                                        @Query("range") String rangeTerm,
                                        Callback<Products> callback);

    /**
     * q and range go in the query, and the reply is parsed as Contents rather than Products.
     */
    @GET("/search")
    void getProductsWithSearchAndRange(@Header("Authorization") String token,
                                       @Query("q") String q,
                                       @Query("range") String rangeTerm,
                                       Callback<Contents> callback);

    /**
     * Same request shape as getProductsV2; each map entry becomes a query parameter under the key
     * the caller chooses.
     */
    @GET("/products/")
    void getProductsWithSearchAndRangeV2(@Header("Authorization") String token,
                                         @QueryMap Map body,
                                         Callback<List<ProductsV2>> callback);

    /**
     * Same path, map and reply type as getProductsWithSearchAndRangeV2 under another name.
     */
    @GET("/products/")
    void getProductsV2(@Header("Authorization") String token,
                       @QueryMap Map body,
                       Callback<List<ProductsV2>> callback);

    /*
     *	User
     */

    @GET("/users/{userID}?_format=json")
    void getUserColors(@Header("Authorization") String token,
                       @Path("userID") int id,
                       Callback<UserColors> callback);
    /*
     *	Committee
     */

    @GET("/committees/{committeeID}?_format=json")
    void getCommittee(@Header("Authorization") String token,
                      @Path("committeeID") String committeeID,
                      Callback<Committee> callback);

    /**
     * Takes only the token and returns a LoginPing.
     */
    @GET("/login_ping")
    void getLoginPing(@Header("Authorization") String tok, Callback<LoginPing> callback);

    /*
        Devices
     */

    @FormUrlEncoded
    @PUT("/devices")
    void putDevices(@Header("Authorization") String authorization,
                    @FieldMap Map body,
                    Callback<Response> callback);
    /*
        Seances
     */

    @GET("/products/{productId}/seances?_format=json")
    void getSeances(@Header("Authorization") String authorization,
                    @Path("productId") String productId,
                    Callback<List<Seance>> callback);

    /**
     * Reads from a ticketnet path keyed by manifestationId rather than the products path used by
     * getSeances.
     */
    @GET("/ticketnet/{manifestationId}/seances")
    void getSeancesV2(@Header("Authorization") String authorization,
                      @Path("manifestationId") String manifestationId,
                      Callback<List<SeancesV2>> callback);

    /**
     * Needs both ids, for example manifestationId "m" and seanceId "s" give
     * /ticketnet/m/seances/s/tarifs.
     */
    @GET("/ticketnet/{manifestationId}/seances/{seanceId}/tarifs")
    void getTarifsV2(@Header("Authorization") String authorization,
                     @Path("manifestationId") String manifestationId,
                     @Path("seanceId") String seanceId,
                     Callback<List<TarifsV2>> callback);
            /*
            Login
             */

    @POST("/login_check")
    @FormUrlEncoded
    void postLogin(@FieldMap Map body,
                   Callback<LoginResponse> callback);

    /**
     * Declared with DELETEWithBody instead of the DELETE annotation used elsewhere, and carries a
     * converter-serialized body on the /devices path that putDevices writes with form fields.
     */
    @DELETEWithBody("/devices")
    void deleteDevices(@Header("Authorization") String authorization,
                       @Body Object body,
                       Callback<Response> callback);

    /**
     * Form-encoded post whose map is typed String to Object, unlike the raw maps of the other form
     * methods.
     */
    @POST("/notifications")
    @FormUrlEncoded
    void postNotifications(@Header("Authorization") String authorization, @FieldMap Map<String, Object> body, Callback<Response> callback);

    /**
     * The body is converter-serialized, not form-encoded; the notification id string fills the
     * path and the reply is one NotificationDetail.
     */
    @PATCH("/notifications/{notification}")
    void patchNotifications(
            @Header("Authorization") String authorization,
            @Path("notification") String notification,
            @Body Object body,
            Callback<NotificationDetail> callback

    );

    /**
     * Query parameters are built from each map entry, and the reply is a list of
     * NotificationDetail.
     */
    @GET("/notifications")
    void getNotifications(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, Object> parameter,
            Callback<List<NotificationDetail>> callback
    );

    /**
     * Filters go in a String-to-String query map and the reply is one ASCSubventionsV2 object.
     */
    @GET("/subventions/marketplace/subventions")
    void getASCSubventions(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> parameter,
            Callback<ASCSubventionsV2> callback
    );

    /**
     * Takes only the token and returns CartSubventionsV2 for the cart.
     */
    @GET("/cart/subventions")
    void getCartSubventions(
            @Header("Authorization") String authorization,
            Callback<CartSubventionsV2> callback
    );
}
