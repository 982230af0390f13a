/*
 * Gson model of cart totals: annotated fields read snake_case keys, while giftCardsAmount,
 * shippingVoucher and totalToPay read keys spelled exactly like the field names. Amounts come in
 * mixed types, Strings for most totals and Doubles for gift cards, shipping voucher and amount to
 * pay, so comparing them means parsing the Strings first. The accessors only get and set fields
 * and compute nothing.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

public class CartSubventionsV2 {

    /**
     * With no annotation, Gson's default naming reads the camelCase key; a snake_case key
     * gift_cards_amount would leave this null.
     */
    private Double giftCardsAmount;
    private Integer id;
    @SerializedName("items_count")
    private Integer itemsCount;
    @SerializedName("shipping_amount")
    private String shippingAmount;
    private Double shippingVoucher;
    @SerializedName("total_amount")
    private String totalAmount;
    @SerializedName("total_amount_before_discount")
    private String totalAmountBeforeDiscount;
    @SerializedName("total_amount_before_voucher")
    private String totalAmountBeforeVoucher;
    /**
     * Integer, so a total such as 12.5 in the JSON fails parsing rather than being truncated; a
     * missing key leaves null.
     */
    @SerializedName("total_subvention")
    private Integer totalSubvention;
    /**
     * Double, so a total like 19.99 holds the nearest binary value; String.format("%.2f", value)
     * rounds it back for display.
     */
    private Double totalToPay;
    @SerializedName("voucher_amount")
    private String voucherAmount;

    public Double getGiftCardsAmount() {
        return giftCardsAmount;
    }

    public Integer getId() {
        return id;
    }

    public Integer getItemsCount() {
        return itemsCount;
    }

    public String getShippingAmount() {
        return shippingAmount;
    }

    public Double getShippingVoucher() {
        return shippingVoucher;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTotalAmountBeforeDiscount() {
        return totalAmountBeforeDiscount;
    }

    public String getTotalAmountBeforeVoucher() {
        return totalAmountBeforeVoucher;
    }

    public Integer getTotalSubvention() {
        return totalSubvention;
    }

    public Double getTotalToPay() {
        return totalToPay;
    }

    public String getVoucherAmount() {
        return voucherAmount;
    }

    public void setGiftCardsAmount(Double giftCardsAmount) {
        this.giftCardsAmount = giftCardsAmount;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setItemsCount(Integer itemsCount) {
        this.itemsCount = itemsCount;
    }

    public void setShippingAmount(String shippingAmount) {
        this.shippingAmount = shippingAmount;
    }

    public void setShippingVoucher(Double shippingVoucher) {
        this.shippingVoucher = shippingVoucher;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalAmountBeforeDiscount(String totalAmountBeforeDiscount) {
        this.totalAmountBeforeDiscount = totalAmountBeforeDiscount;
    }

    public void setTotalAmountBeforeVoucher(String totalAmountBeforeVoucher) {
        this.totalAmountBeforeVoucher = totalAmountBeforeVoucher;
    }

    public void setTotalSubvention(Integer totalSubvention) {
        this.totalSubvention = totalSubvention;
    }

    public void setTotalToPay(Double totalToPay) {
        this.totalToPay = totalToPay;
    }

    public void setVoucherAmount(String voucherAmount) {
        this.voucherAmount = voucherAmount;
    }

}
