/*
 * Carries one product's catalogue values (name, description, unit, price, three tax rates and
 * three named discounts) together with the quantity picked and the amounts for that quantity.
 * Every member is a plain field with a getter and a setter. Nothing here computes or checks
 * anything, so the amount fields hold whatever a caller last set and do not follow changes to
 * quantity, price or rates. Numbers that were never set read as 0 and strings as null.
 */
package com.elrivel.bizgrow.service.model;

/**
 * A product as the product pickers and the order cart hold it: its rates, the quantity picked and
 * the amounts worked out for that quantity.
 */
public class ProductBean {

    private int productId;
    private String productName;
    private String productDesc;
    private String unit;
    private double productPrice;
    /**
     * cgst, sgst and igst hold the rates exactly as a caller sets them. The cgstAmount, sgstAmount
     * and igstAmount fields further down hold money amounts, and no code in this class links a
     * rate to its amount.
     */
    private double cgst;
    private double sgst;
    private double igst;
    private int quantity;
    /**
     * The three discounts are whole numbers, each paired by its digit with discountName1 to
     * discountName3. A discount that was never set reads as 0 and its name as null, so a caller
     * cannot tell an unset discount from a zero one.
     */
    private int discount1;
    private int discount2;
    private int discount3;
    private String discountName1;
    private String discountName2;
    private String discountName3;
    /**
     * These two totals are stored values only. Setting quantity, price or a discount does not
     * recompute them, so any code that changes those inputs must set both totals again itself.
     */
    private double singleTotalProductPrice;
    private double singleDiscountedProductPrice;
    private double cgstAmount;
    private double sgstAmount;
    private double igstAmount;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public double getCgst() {
        return cgst;
    }

    public void setCgst(double cgst) {
        this.cgst = cgst;
    }

    public double getSgst() {
        return sgst;
    }

    public void setSgst(double sgst) {
        this.sgst = sgst;
    }

    public double getIgst() {
        return igst;
    }

    public void setIgst(double igst) {
        this.igst = igst;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Accepts any int, including zero or a negative value, because no bound is kept here. Changing
     * it leaves the stored totals and tax amounts as they were.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getDiscount1() {
        return discount1;
    }

    public void setDiscount1(int discount1) {
        this.discount1 = discount1;
    }

    public int getDiscount2() {
        return discount2;
    }

    public void setDiscount2(int discount2) {
        this.discount2 = discount2;
    }

    public int getDiscount3() {
        return discount3;
    }

    public void setDiscount3(int discount3) {
        this.discount3 = discount3;
    }

    public String getDiscountName1() {
        return discountName1;
    }

    public void setDiscountName1(String discountName1) {
        this.discountName1 = discountName1;
    }

    public String getDiscountName2() {
        return discountName2;
    }

    public void setDiscountName2(String discountName2) {
        this.discountName2 = discountName2;
    }

    public String getDiscountName3() {
        return discountName3;
    }

    public void setDiscountName3(String discountName3) {
        this.discountName3 = discountName3;
    }

    public double getSingleTotalProductPrice() {
        return singleTotalProductPrice;
    }

    public void setSingleTotalProductPrice(double singleTotalProductPrice) {
        this.singleTotalProductPrice = singleTotalProductPrice;
    }

    public double getSingleDiscountedProductPrice() {
        return singleDiscountedProductPrice;
    }

    public void setSingleDiscountedProductPrice(double singleDiscountedProductPrice) {
        this.singleDiscountedProductPrice = singleDiscountedProductPrice;
    }

    public double getCgstAmount() {
        return cgstAmount;
    }

    public void setCgstAmount(double cgstAmount) {
        this.cgstAmount = cgstAmount;
    }

    public double getSgstAmount() {
        return sgstAmount;
    }

    public void setSgstAmount(double sgstAmount) {
        this.sgstAmount = sgstAmount;
    }

    public double getIgstAmount() {
        return igstAmount;
    }

    public void setIgstAmount(double igstAmount) {
        this.igstAmount = igstAmount;
    }
}
