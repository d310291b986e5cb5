/*
 * Holds one restaurant promotion: title, description, image, validity dates, audience, discount,
 * redemption rules and limits, a promo code, and the menu item it applies to with its special
 * price. Every field is a string that defaults to empty, so numeric values such as the discount or
 * the minimum order amount arrive unparsed. Many setters store under a field with a different
 * name, and several fields are set but have no getter. To pair a setter with its getter, go by the
 * field name rather than the method name.
 */
package com.aldalix.model;

public class Promotion {

    private String promotionId = "";
    private String restaurantId = "";
    private String title = "";
    private String description = "";
    private String promotionTypeId = "";
    private String imageUrl = "";
    private String startDate = "";
    private String endDate = "";
    private String availableFor = "";
    private String discount = "";
    private String finePrint = "";
    private String redeemLimit = "";
    private String promotionType = "";
    private String redeemMode = "";
    private String userPromotionSaved = "";
    private String minimumOrderAmount = "";
    private String promotionCode = "";
    private String totalRedeemAmount = "";
    private String remainingCount = "";
    private String iconType = "";
    private String promotionMenuItemId = "";
    private String menuItemId = "";
    private String menuPromotionId = "";
    private String specialPrice = "";
    private String menuItemName = "";
    private String menuType = "";

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setPromotionTypeId(String promotionTypeId) {
        this.promotionTypeId = promotionTypeId;
    }

    public void setImage(String image) {
        this.imageUrl = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The start and end dates are plain strings; no parsing or ordering check happens here.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * The applicable-for value goes into availableFor, which getAvailableFor returns.
     */
    public void setApplicableFor(String applicableFor) {
        this.availableFor = applicableFor;
    }

    public String getAvailableFor() {
        return availableFor;
    }

    /**
     * The discount value is stored as discount and read by getDiscount.
     */
    public void setDiscountValue(String discountValue) {
        this.discount = discountValue;
    }

    public String getDiscount() {
        return discount;
    }

    public void setFinePrint(String finePrint) {
        this.finePrint = finePrint;
    }

    public void setRedeemLimit(String redeemLimit) {
        this.redeemLimit = redeemLimit;
    }

    public String getRedeemLimit() {
        return redeemLimit;
    }

    /**
     * The detail type is stored as promotionType and read by getPromotionType. It is separate from
     * the promotionTypeId set above.
     */
    public void setPromotionDetailType(String promotionDetailType) {
        this.promotionType = promotionDetailType;
    }

    public String getPromotionType() {
        return promotionType;
    }

    /**
     * The redemption option is what getRedeemMode returns.
     */
    public void setRedemptionOption(String redemptionOption) {
        this.redeemMode = redemptionOption;
    }

    public String getRedeemMode() {
        return redeemMode;
    }

    public void setUserPromotionSaved(String userPromotionSaved) {
        this.userPromotionSaved = userPromotionSaved;
    }

    public void setMinimumOrderAmount(String minimumOrderAmount) {
        this.minimumOrderAmount = minimumOrderAmount;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public void setTotalRedeemAmount(String totalRedeemAmount) {
        this.totalRedeemAmount = totalRedeemAmount;
    }

    /**
     * The total-redeem string is stored as remainingCount, so getRemainingCount returns exactly
     * this value and nothing here changes it. It is distinct from totalRedeemAmount.
     */
    public void setTotalRedeem(String totalRedeem) {
        this.remainingCount = totalRedeem;
    }

    public String getRemainingCount() {
        return remainingCount;
    }

    /**
     * setType fills iconType, which getIconType reads; this class has no separate type field.
     */
    public void setType(String type) {
        this.iconType = type;
    }

    public String getIconType() {
        return iconType;
    }

    public void setPromotionMenuItemId(String promotionMenuItemId) {
        this.promotionMenuItemId = promotionMenuItemId;
    }

    /**
     * The restaurant menu id becomes menuItemId, which getMenuItemId returns. promotionMenuItemId
     * and menuPromotionId are separate ids kept alongside it.
     */
    public void setRestaurantMenuId(String restaurantMenuId) {
        this.menuItemId = restaurantMenuId;
    }

    public String getMenuItemId() {
        return menuItemId;
    }

    public void setMenuPromotionId(String menuPromotionId) {
        this.menuPromotionId = menuPromotionId;
    }

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public void setMenuItemName(String menuItemName) {
        this.menuItemName = menuItemName;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }
}
