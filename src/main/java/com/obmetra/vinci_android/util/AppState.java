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
     * Single shared instance, created on the first getInstance call and held only in memory for
     * the life of the process.
     */
    private static AppState instance = null;

    private int position = 0;
    /**
     * Most strings start as "", so their getters return "" until set otherwise. locale, token,
     * registrationId and username start as null.
     */
    private String title = "";
    private String locale;
    private String token;
    private String registrationId;
    private String category = "";
    private String subCategory = "";
    private String searchTerm = "";
    private String email = "";
    private String address = "";
    private String username;
    private ProductsSelection productsSelection = null;
    private Product product = null;
    private List<ProductsSelection> productsSelections = null;
    /**
     * Quantity is kept as text, starting at "0".
     */
    private String quantity = "0";
    private Seance seance = null;
    private Product selectedProduct = null;
    /**
     * This is a boxed Boolean, so setFavorite can store null, and callers unboxing getFavorite
     * must allow for that.
     */
    private Boolean favorite = false;
    private String forgotPasswordUrl = "http://boutique.example/user/forgotpassword";
    private String code = "";
    private String reference = "";
    private String message = "";
    private Article article = null;
    private List<Menu> menus = null;
    /**
     * Page numbering starts at 1.
     */
    private int page = 1;
    private Payload payload = null;

    /**
     * Every caller shares this object, so a value set by one caller is seen by all until
     * overwritten.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain the state.
     */
    private AppState() {

    }

    public void setPosition(int position) {
        this.position = position;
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

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProductsSelections(List<ProductsSelection> productsSelections) {
        this.productsSelections = productsSelections;
    }

    public String getTitle() {
        return title;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSelectedProduct(Product product) {
        this.selectedProduct = product;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getPosition() {
        return position;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getCategory() {
        return category;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public ProductsSelection getProductsSelection() {
        return productsSelection;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Product getProduct() {
        return product;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public List<ProductsSelection> getProductsSelections() {
        return productsSelections;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAddress() {
        return address;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Seance getSeance() {
        return seance;
    }

    /**
     * RegistrationService calls this from its worker thread once a token is obtained.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public String getCode() {
        return code;
    }

    public String getReference() {
        return reference;
    }

    public String getMessage() {
        return message;
    }

    public Article getArticle() {
        return article;
    }


    public String getUsername() {
        return username;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public void setMenus(List<Menu> menus) {
        this.menus = menus;
    }

    public int getPage() {
        return page;
    }

    public Payload getPayload() {
        return payload;
    }

    public String getToken() {
        return token;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
