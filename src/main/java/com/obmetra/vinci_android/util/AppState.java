/*
 * Process-wide holder of session and screen state: credentials and tokens, site and branding
 * values, the products, seance and article being shown, menus and the push token. getInstance
 * lazily creates one instance kept in a static field, and all callers share it through plain
 * setters and getters. Nothing is persisted, so every value returns to its initial one when the
 * process restarts.
 */
package com.obmetra.vinci_android.util;

import com.obmetra.vinci_android.response.Article;
import com.obmetra.vinci_android.response.Menu;
import com.obmetra.vinci_android.response.Payload;
import com.obmetra.vinci_android.response.Product;
import com.obmetra.vinci_android.response.ProductsSelection;
import com.obmetra.vinci_android.response.Seance;

import java.util.List;

/**
 * Shared application state
 */
public class AppState {

    /**
     * Set on the first getInstance call. The private constructor keeps other code from making a
     * second instance.
     */
    private static AppState instance = null;

    /**
     * Stays 0 until setUserId is called.
     */
    private int userId = 0;
    /**
     * Most strings start as "", so their getters return "" until set otherwise. basketId, pushToken,
     * notificationCount and menuUrl start as null.
     */
    private String authToken = "";
    private String basketId;
    private String pushToken;
    private String notificationCount;
    private String sessionId = "";
    private String logoUrl = "";
    private String login = "";
    private String password = "";
    private String siteUrl = "";
    private String menuUrl;
    /**
     * These object fields start null, so their getters return null until the matching setter runs.
     */
    private ProductsSelection productsSelection = null;
    private Product product = null;
    private List<ProductsSelection> productsSelections = null;
    /**
     * Held as text starting at "0"; setQuantity stores any string, including null, without parsing
     * or checking it.
     */
    private String quantity = "0";
    private Seance seance = null;
    private Product selectedProduct = null;
    /**
     * This is a boxed Boolean, so setReloadProducts can store null, and callers unboxing getReloadProducts
     * must allow for that.
     */
    private Boolean reloadProducts = false;
    private String forgotPasswordUrl = "http://boutique.example/user/forgotpassword";
    private String menuColor = "";
    private String buttonColor = "";
    private String committeeId = "";
    private Article article = null;
    private List<Menu> menus = null;
    /**
     * 1 selects the shop API, any other value the marketplace API.
     */
    private int page = 1;
    private Payload payload = null;

    /**
     * Every call after the first returns the same instance, so values set anywhere are seen
     * everywhere.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    private AppState() {

    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setProductsSelection(ProductsSelection productsSelection) {
        this.productsSelection = productsSelection;
    }

    public void setSeance(Seance seance) {
        this.seance = seance;
    }

    public void setReloadProducts(Boolean reloadProducts) {
        this.reloadProducts = reloadProducts;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Stores the list reference itself, and getProductsSelections returns that same list, so
     * changes made to it through either path are visible to every holder.
     */
    public void setProductsSelections(List<ProductsSelection> productsSelections) {
        this.productsSelections = productsSelections;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSelectedProduct(Product product) {
        this.selectedProduct = product;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public ProductsSelection getProductsSelection() {
        return productsSelection;
    }

    public void setMenuColor(String menuColor) {
        this.menuColor = menuColor;
    }

    public Product getProduct() {
        return product;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public List<ProductsSelection> getProductsSelections() {
        return productsSelections;
    }

    public void setCommitteeId(String committeeId) {
        this.committeeId = committeeId;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setBasketId(String basketId) {
        this.basketId = basketId;
    }

    public Seance getSeance() {
        return seance;
    }

    /**
     * RegistrationService calls this from its worker thread once a pushToken is obtained.
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    /**
     * The count is held as text and no counting happens here; this class only stores the value
     * given.
     */
    public void setNotificationCount(String notificationCount) {
        this.notificationCount = notificationCount;
    }

    public Boolean getReloadProducts() {
        return reloadProducts;
    }

    public String getMenuColor() {
        return menuColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getCommitteeId() {
        return committeeId;
    }

    public Article getArticle() {
        return article;
    }


    public String getMenuUrl() {
        return menuUrl;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public void setMenus(List<Menu> menus) {
        // The given list reference is kept as is, so later changes to that list show through
        // getMenus.
        this.menus = menus;
    }

    public int getPage() {
        return page;
    }

    public Payload getPayload() {
        return payload;
    }

    /**
     * Null until RegistrationService stores a token, and still null if every token fetch so far
     * has failed.
     */
    public String getPushToken() {
        return pushToken;
    }

    public String getNotificationCount() {
        return notificationCount;
    }
}
