package com.gartavia.utils;

/** A purchase: the game's product and price, and the JuHe order id once the server made one. */
public class JuHePayInfo {
    private String productId;
    private final String price;
    private String juHeOrderId = "";

    public JuHePayInfo(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }
}
