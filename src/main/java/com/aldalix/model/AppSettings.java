/*
 * Carries app-wide display settings as plain fields: booleans that switch optional buttons, icons
 * and detail rows on or off, and strings holding their labels, texts and links. Values arrive
 * through setters whose names differ from the fields and getters they feed, so a setter and its
 * matching getter often share no name; each pair is noted below. Nothing is derived or checked:
 * each getter returns exactly what the last setter stored. Every boolean starts false and every
 * string starts empty, so an instance read before its setters run reports every flag as off and
 * every text as "".
 */
package com.aldalix.model;

public class AppSettings {

    /**
     * Shared by getTitle and getWalkthroughTitle, so whatever setAppName stores comes back through
     * both.
     */
    private String title = "";
    private String aboutText = "";
    private String aboutUsUrl = "";
    /**
     * The ambience, attire, parking and popular-night rows each use three fields: a visible flag,
     * a label and a text. The matching Displayed, DisplayText and Value setters fill them; for
     * example, setParkingDisplayText fills parkingLabel while setParkingValue fills parkingText.
     */
    private boolean ambienceVisible;
    private String ambienceLabel = "";
    private String ambienceText = "";
    private String appointmentText = "";
    private boolean appointmentVisible;
    private boolean attireVisible;
    private String attireLabel = "";
    private String attireText = "";
    private String chatText = "";
    private boolean chatVisible;
    private String companyUrl = "";
    private boolean dineInVisible;
    private boolean facebookEnabled;
    private boolean rewardVisible;
    private boolean shareEnabled;
    private boolean takeoutVisible;
    private boolean twitterEnabled;
    private String facebookUrl = "";
    private boolean feedToDetailTabReplaced;
    private String tagsText = "";
    /**
     * The five walkthrough slots are filled with an offset of one. setIntroductionInitialTitle
     * writes the first title, setIntroductionScreen1Title and Subtitle write the second, and so on
     * until Screen4 writes the fifth. The first slot has a title field but no description field.
     */
    private String walkthroughFirstTitle = "";
    private String walkthroughSecondTitle = "";
    private String walkthroughSecondDescription = "";
    private String walkthroughThirdTitle = "";
    private String walkthroughThirdDescription = "";
    private String walkthroughFourthTitle = "";
    private String walkthroughFourthDescription = "";
    private String walkthroughFifthTitle = "";
    private String walkthroughFifthDescription = "";
    private String legalUrl = "";
    private String menuText = "";
    private String menuTermsConditionUrl = "";
    private String orderDineInText = "";
    private String orderTakeoutText = "";
    private boolean parkingVisible;
    private String parkingLabel = "";
    private String parkingText = "";
    private String playStoreRatingLink = "";
    private boolean popularNightVisible;
    private String popularNightLabel = "";
    private String popularNightText = "";
    private String privacyUrl = "";
    private boolean pushNotificationEnabled;
    private String rewardText = "";
    private String shareText = "";
    private String taxFeePopupText = "";
    private String twitterUrl = "";

    /**
     * The only method in this class that writes title.
     */
    public void setAppName(String appName) {
        this.title = appName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the app title, not a walkthrough field, so it always equals getTitle.
     */
    public String getWalkthroughTitle() {
        return title;
    }

    /**
     * Writes aboutText, which getAboutText reads back.
     */
    public void setRestaurantDetailsAboutUs(String restaurantDetailsAboutUs) {
        this.aboutText = restaurantDetailsAboutUs;
    }

    public String getAboutText() {
        return aboutText;
    }

    public void setAboutUsUrl(String aboutUsUrl) {
        this.aboutUsUrl = aboutUsUrl;
    }

    /**
     * The setters spell it "Ambiance", while the fields and getters spell it "Ambience", so a
     * search for one spelling misses the other half of the pair.
     */
    public void setAmbianceDisplayed(boolean ambianceDisplayed) {
        this.ambienceVisible = ambianceDisplayed;
    }

    public boolean isAmbienceVisible() {
        return ambienceVisible;
    }

    /**
     * Fills ambienceLabel, which getAmbienceLabel returns; the companion setAmbianceValue fills
     * the separate ambienceText.
     */
    public void setAmbianceDisplayText(String ambianceDisplayText) {
        this.ambienceLabel = ambianceDisplayText;
    }

    public String getAmbienceLabel() {
        return ambienceLabel;
    }

    public void setAmbianceValue(String ambianceValue) {
        this.ambienceText = ambianceValue;
    }

    public String getAmbienceText() {
        return ambienceText;
    }

    /**
     * Writes appointmentText for getAppointmentText; whether the button shows is held separately
     * by setDisplayAppointmentButton and isAppointmentVisible.
     */
    public void setOrderAppointmentText(String orderAppointmentText) {
        this.appointmentText = orderAppointmentText;
    }

    public String getAppointmentText() {
        return appointmentText;
    }

    /**
     * Button setters for appointment, chat, dine-in, reward and takeout feed the matching
     * is...Visible getters.
     */
    public void setDisplayAppointmentButton(boolean displayAppointmentButton) {
        this.appointmentVisible = displayAppointmentButton;
    }

    public boolean isAppointmentVisible() {
        return appointmentVisible;
    }

    public void setAttireDisplayed(boolean attireDisplayed) {
        this.attireVisible = attireDisplayed;
    }

    public boolean isAttireVisible() {
        return attireVisible;
    }

    public void setAttireDisplayText(String attireDisplayText) {
        this.attireLabel = attireDisplayText;
    }

    public String getAttireLabel() {
        return attireLabel;
    }

    public void setAttireValue(String attireValue) {
        this.attireText = attireValue;
    }

    public String getAttireText() {
        return attireText;
    }

    /**
     * Writes chatText, which getChatText reads; setDisplayChatButton controls the separate
     * chatVisible flag.
     */
    public void setRestaurantDetailChatText(String restaurantDetailChatText) {
        this.chatText = restaurantDetailChatText;
    }

    public String getChatText() {
        return chatText;
    }

    public void setDisplayChatButton(boolean displayChatButton) {
        this.chatVisible = displayChatButton;
    }

    public boolean isChatVisible() {
        return chatVisible;
    }

    /**
     * Writes companyUrl, which getCompanyUrl and getCompanyPageUrl both return unchanged.
     */
    public void setWebsiteUrl(String websiteUrl) {
        this.companyUrl = websiteUrl;
    }

    public String getCompanyUrl() {
        return companyUrl;
    }

    /**
     * Same field as getCompanyUrl, so the two always agree.
     */
    public String getCompanyPageUrl() {
        return companyUrl;
    }

    public void setDisplayDineInButton(boolean displayDineInButton) {
        this.dineInVisible = displayDineInButton;
    }

    public boolean isDineInVisible() {
        return dineInVisible;
    }

    /**
     * Icon setters for Facebook, share and Twitter feed the is...Enabled getters, while the button
     * setters feed the is...Visible getters.
     */
    public void setDisplayFacebookIcon(boolean displayFacebookIcon) {
        this.facebookEnabled = displayFacebookIcon;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }

    public void setDisplayRewardStoreButton(boolean displayRewardStoreButton) {
        this.rewardVisible = displayRewardStoreButton;
    }

    public boolean isRewardVisible() {
        return rewardVisible;
    }

    public void setDisplayShareIcon(boolean displayShareIcon) {
        this.shareEnabled = displayShareIcon;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setDisplayTakeoutButton(boolean displayTakeoutButton) {
        this.takeoutVisible = displayTakeoutButton;
    }

    public boolean isTakeoutVisible() {
        return takeoutVisible;
    }

    public void setDisplayTwitterIcon(boolean displayTwitterIcon) {
        this.twitterEnabled = displayTwitterIcon;
    }

    public boolean isTwitterEnabled() {
        return twitterEnabled;
    }

    /**
     * Fills facebookUrl, which getFacebookUrl returns; the Facebook icon's on/off state lives in
     * the separate facebookEnabled flag.
     */
    public void setFacebookLink(String facebookLink) {
        this.facebookUrl = facebookLink;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFeedToDetailTabReplaced(boolean feedToDetailTabReplaced) {
        this.feedToDetailTabReplaced = feedToDetailTabReplaced;
    }

    /**
     * Writes tagsText, which getTagsText returns as the single string it received, without
     * splitting it.
     */
    public void setIconValues(String iconValues) {
        this.tagsText = iconValues;
    }

    public String getTagsText() {
        return tagsText;
    }

    public void setIntroductionInitialTitle(String introductionInitialTitle) {
        this.walkthroughFirstTitle = introductionInitialTitle;
    }

    public String getWalkthroughFirstTitle() {
        return walkthroughFirstTitle;
    }

    public void setIntroductionScreen1Title(String introductionScreen1Title) {
        this.walkthroughSecondTitle = introductionScreen1Title;
    }

    public String getWalkthroughSecondTitle() {
        return walkthroughSecondTitle;
    }

    public void setIntroductionScreen1Subtitle(String introductionScreen1Subtitle) {
        this.walkthroughSecondDescription = introductionScreen1Subtitle;
    }

    public String getWalkthroughSecondDescription() {
        return walkthroughSecondDescription;
    }

    public void setIntroductionScreen2Title(String introductionScreen2Title) {
        this.walkthroughThirdTitle = introductionScreen2Title;
    }

    public String getWalkthroughThirdTitle() {
        return walkthroughThirdTitle;
    }

    public void setIntroductionScreen2Subtitle(String introductionScreen2Subtitle) {
        this.walkthroughThirdDescription = introductionScreen2Subtitle;
    }

    public String getWalkthroughThirdDescription() {
        return walkthroughThirdDescription;
    }

    public void setIntroductionScreen3Title(String introductionScreen3Title) {
        this.walkthroughFourthTitle = introductionScreen3Title;
    }

    public String getWalkthroughFourthTitle() {
        return walkthroughFourthTitle;
    }

    public void setIntroductionScreen3Subtitle(String introductionScreen3Subtitle) {
        this.walkthroughFourthDescription = introductionScreen3Subtitle;
    }

    public String getWalkthroughFourthDescription() {
        return walkthroughFourthDescription;
    }

    public void setIntroductionScreen4Title(String introductionScreen4Title) {
        this.walkthroughFifthTitle = introductionScreen4Title;
    }

    public String getWalkthroughFifthTitle() {
        return walkthroughFifthTitle;
    }

    public void setIntroductionScreen4Subtitle(String introductionScreen4Subtitle) {
        this.walkthroughFifthDescription = introductionScreen4Subtitle;
    }

    public String getWalkthroughFifthDescription() {
        return walkthroughFifthDescription;
    }

    public void setLegalTermsUrl(String legalTermsUrl) {
        this.legalUrl = legalTermsUrl;
    }

    public String getLegalUrl() {
        return legalUrl;
    }

    /**
     * Writes menuText, which getMenuText reads back.
     */
    public void setMenuReplaceText(String menuReplaceText) {
        this.menuText = menuReplaceText;
    }

    public String getMenuText() {
        return menuText;
    }

    public void setMenuTermsConditionUrl(String menuTermsConditionUrl) {
        this.menuTermsConditionUrl = menuTermsConditionUrl;
    }

    /**
     * orderDineInText and orderTakeoutText keep the same name across setter, field and getter,
     * unlike most pairs here.
     */
    public void setOrderDineInText(String orderDineInText) {
        this.orderDineInText = orderDineInText;
    }

    public String getOrderDineInText() {
        return orderDineInText;
    }

    public void setOrderTakeoutText(String orderTakeoutText) {
        this.orderTakeoutText = orderTakeoutText;
    }

    public String getOrderTakeoutText() {
        return orderTakeoutText;
    }

    /**
     * Fills parkingVisible for isParkingVisible, following the same three-field row scheme as
     * ambience and attire.
     */
    public void setParkingDisplayed(boolean parkingDisplayed) {
        this.parkingVisible = parkingDisplayed;
    }

    public boolean isParkingVisible() {
        return parkingVisible;
    }

    public void setParkingDisplayText(String parkingDisplayText) {
        this.parkingLabel = parkingDisplayText;
    }

    public String getParkingLabel() {
        return parkingLabel;
    }

    public void setParkingValue(String parkingValue) {
        this.parkingText = parkingValue;
    }

    public String getParkingText() {
        return parkingText;
    }

    public void setPlayStoreRatingLink(String playStoreRatingLink) {
        this.playStoreRatingLink = playStoreRatingLink;
    }

    /**
     * The setters use the plural "PopularNights", while the fields and getters use the singular
     * "PopularNight".
     */
    public void setPopularNightsDisplayed(boolean popularNightsDisplayed) {
        this.popularNightVisible = popularNightsDisplayed;
    }

    public boolean isPopularNightVisible() {
        return popularNightVisible;
    }

    public void setPopularNightsDisplayText(String popularNightsDisplayText) {
        this.popularNightLabel = popularNightsDisplayText;
    }

    public String getPopularNightLabel() {
        return popularNightLabel;
    }

    public void setPopularNightsValue(String popularNightsValue) {
        this.popularNightText = popularNightsValue;
    }

    public String getPopularNightText() {
        return popularNightText;
    }

    /**
     * Writes privacyUrl, which getPrivacyUrl returns.
     */
    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyUrl = privacyPolicyUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPushNotificationEnabled(boolean pushNotificationEnabled) {
        this.pushNotificationEnabled = pushNotificationEnabled;
    }

    /**
     * Writes rewardText for getRewardText; the reward button's visibility is the separate
     * rewardVisible flag.
     */
    public void setRewardStoreText(String rewardStoreText) {
        this.rewardText = rewardStoreText;
    }

    public String getRewardText() {
        return rewardText;
    }

    /**
     * Stores into shareText, so getShareText returns whatever link string was passed here.
     */
    public void setShareLink(String shareLink) {
        this.shareText = shareLink;
    }

    public String getShareText() {
        return shareText;
    }

    public void setTaxFeePopupText(String taxFeePopupText) {
        this.taxFeePopupText = taxFeePopupText;
    }

    /**
     * Fills twitterUrl for getTwitterUrl; the icon state stays in twitterEnabled.
     */
    public void setTwitterLink(String twitterLink) {
        this.twitterUrl = twitterLink;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }
}
