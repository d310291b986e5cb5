/*
 * Groups a cart's items and promotions as two lists that start empty. Setters store the given list
 * itself and getters return that same list, so changes made through either are shared.
 */
package com.aldalix.model;

import java.util.ArrayList;

public class CartData {

    private ArrayList<CartItem> items = new ArrayList<>();
    private ArrayList<CartPromotion> promotions = new ArrayList<>();

    public void setCartItems(ArrayList<CartItem> cartItems) {
        this.items = cartItems;
    }

    public ArrayList<CartItem> getItems() {
        return items;
    }

    public void setPromotions(ArrayList<CartPromotion> promotions) {
        this.promotions = promotions;
    }

    public ArrayList<CartPromotion> getPromotions() {
        return promotions;
    }
}
