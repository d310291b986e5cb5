/*
 * Holds one cart line: menu-item and cart-row ids, names, quantity and money values, all kept as
 * strings, plus a recommended flag and a list of CartModifier options. Setters named after
 * server-style keys write to differently named fields. For example, setRestaurantMenuMasterId
 * fills what getItemId returns, and setUserCartDetailsId fills what getCartItemId returns. Nothing
 * is parsed or totalled here; each getter returns the stored string as-is.
 */
package com.aldalix.model;

import java.util.ArrayList;

public class CartItem {

    private String itemId = "";
    private String cartItemId = "";
    private String name = "";
    private String alternateName = "";
    private String alternateNameFlag = "";
    private String quantity = "";
    private String itemPrice = "";
    private String rowTotal = "";
    private String totalModifiers = "";
    private String totalModifiersPrice = "";
    private String fromRedeem = "";
    private String taxAmount = "";
    private String deductionAmount = "";
    private String restaurantPromotionsId = "";
    private String giftId = "";
    private String totalRecommendations = "";
    private boolean recommended;
    private ArrayList<CartModifier> modifiers = new ArrayList<>();

    public void setRestaurantMenuMasterId(String restaurantMenuMasterId) {
        this.itemId = restaurantMenuMasterId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setUserCartDetailsId(String userCartDetailsId) {
        this.cartItemId = userCartDetailsId;
    }

    public String getCartItemId() {
        return cartItemId;
    }

    public void setMenuName(String menuName) {
        this.name = menuName;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes alternateName, while setCustomType writes the separate alternateNameFlag. The two are
     * set independently, so neither call changes the other.
     */
    public void setCustomMenuName(String customMenuName) {
        this.alternateName = customMenuName;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public void setCustomType(String customType) {
        this.alternateNameFlag = customType;
    }

    public String getAlternateNameFlag() {
        return alternateNameFlag;
    }

    /**
     * Stored as an unparsed string. If it is read before being set it is "", which
     * Integer.parseInt would reject with a NumberFormatException.
     */
    public void setQty(String qty) {
        this.quantity = qty;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    /**
     * Same field as getItemPrice; both return whatever setItemPrice stored.
     */
    public String getPrice() {
        return itemPrice;
    }

    public void setRowTotal(String rowTotal) {
        this.rowTotal = rowTotal;
    }

    public void setTotalModifiers(String totalModifiers) {
        this.totalModifiers = totalModifiers;
    }

    public void setTotalModifiersPrice(String totalModifiersPrice) {
        this.totalModifiersPrice = totalModifiersPrice;
    }

    public void setFromRedeem(String fromRedeem) {
        this.fromRedeem = fromRedeem;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setDeductionAmount(String deductionAmount) {
        this.deductionAmount = deductionAmount;
    }

    public void setRestaurantPromotionsId(String restaurantPromotionsId) {
        this.restaurantPromotionsId = restaurantPromotionsId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setTotalRecommendations(String totalRecommendations) {
        this.totalRecommendations = totalRecommendations;
    }

    /**
     * The only boolean on the line; it starts false until this setter runs.
     */
    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isRecommended() {
        return recommended;
    }

    /**
     * Stores the given list itself rather than a copy, and getModifiers returns that same list, so
     * adding to either affects both. Passing null makes getModifiers return null.
     */
    public void setModifiers(ArrayList<CartModifier> modifiers) {
        this.modifiers = modifiers;
    }

    public ArrayList<CartModifier> getModifiers() {
        return modifiers;
    }
}
