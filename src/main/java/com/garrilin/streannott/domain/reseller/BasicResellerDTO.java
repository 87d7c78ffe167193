/*
 * Holds reseller-level configuration in one serializable object. It covers branding images and
 * splash media, app package details, languages, settings, package plans, per-language reseller
 * infos, banners, store links, ad and payment keys, and sign-in and registration switches. Apart
 * from toString, every member is a plain getter or setter, so nothing here checks or derives a
 * value. Collections and nested DTOs are stored and returned by reference, not copied.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.domain.content.BannerDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field, including the lists and nested DTOs. Every
 * object reached must therefore also be Serializable, or writeObject throws
 * NotSerializableException.
 */
public class BasicResellerDTO implements Serializable {

    private String id;
    private String currency;
    private String logo;
    private String splashScreenImage;
    private String splashScreenPortraitImage;
    private String ottAppUrl;
    /**
     * Boxed Double that is null when absent. Unboxing it for a numeric comparison, such as version
     * > 2.0, throws NullPointerException in that case.
     */
    private Double ottAppVersion;
    private String ottAppPackage;
    private String ottAppName;
    /**
     * Kept as the string received; this class neither computes nor verifies any hash.
     */
    private String ottAppMD5Hash;
    /**
     * The default language is held apart from additionalLanguages, and nothing here stops it from
     * also appearing in that list.
     */
    private LanguageDTO defaultLanguage;
    /**
     * Boxed, so it has three states, null, true and false, and a caller testing it directly with
     * if needs a null check first.
     */
    private Boolean freePackagesPlans;
    /**
     * Each list field keeps whatever reference its setter received, and a list never set stays
     * null rather than becoming empty.
     */
    private List<LanguageDTO> additionalLanguages;
    private List<AppSettingDTO> appSettings;
    private List<PackagePlanDTO> packagesPlans;
    private List<ResellerInfoDTO> resellerInfos;
    private List<BannerDTO> banners;
    private String youtubePlaylistId;
    private String webURL;

    /**
     * Primitive boolean flags default to false when never set, so an unset flag reads the same as
     * an explicit false.
     */
    private boolean restrictUserRegistrationFromApp;
    private boolean autoSignIn;
    private String autoSignInUsername;
    private String autoSignInPassword;
    /**
     * Boxed like freePackagesPlans, so null stays distinct from false.
     */
    private Boolean allowInfinityLoop;

    /**
     * Store links are kept as plain strings with no format check.
     */
    private String playStoreLink;
    private String appStoreLink;

    /**
     * showBannerAds and bannerAdUnitId are independent fields, and nothing here requires a unit id
     * when the flag is true.
     */
    private boolean showBannerAds;
    private String bannerAdUnitId;
    private boolean skipLogin;
    private boolean continueWatching;
    private String stripePublicKey;
    private String admobAppID;

    /**
     * useSplashScreenVideo and the two video paths are separate from the splash image fields, and
     * this class does not choose between them.
     */
    private boolean useSplashScreenVideo;
    private String splashScreenVideo;
    private String splashScreenPortraitVideo;
    /**
     * Separate from restrictUserRegistrationFromApp; each has its own accessors and neither is
     * derived from the other.
     */
    private boolean restrictUserRegistrationFromAppSTB;
    private boolean sendMail;
    private boolean showShopButtonInVods;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSplashScreenImage() {
        return splashScreenImage;
    }

    public void setSplashScreenImage(String splashScreenImage) {
        this.splashScreenImage = splashScreenImage;
    }

    public Boolean getAllowInfinityLoop() {
        return allowInfinityLoop;
    }

    public void setAllowInfinityLoop(Boolean allowInfinityLoop) {
        this.allowInfinityLoop = allowInfinityLoop;
    }

    public String getSplashScreenPortraitImage() {
        return splashScreenPortraitImage;
    }

    public void setSplashScreenPortraitImage(String splashScreenPortraitImage) {
        this.splashScreenPortraitImage = splashScreenPortraitImage;
    }

    public String getOttAppUrl() {
        return ottAppUrl;
    }

    public void setOttAppUrl(String ottAppUrl) {
        this.ottAppUrl = ottAppUrl;
    }

    public Double getOttAppVersion() {
        return ottAppVersion;
    }

    public void setOttAppVersion(Double ottAppVersion) {
        this.ottAppVersion = ottAppVersion;
    }

    public String getOttAppPackage() {
        return ottAppPackage;
    }

    public void setOttAppPackage(String ottAppPackage) {
        this.ottAppPackage = ottAppPackage;
    }

    public String getOttAppName() {
        return ottAppName;
    }

    public void setOttAppName(String ottAppName) {
        this.ottAppName = ottAppName;
    }

    public String getOttAppMD5Hash() {
        return ottAppMD5Hash;
    }

    public void setOttAppMD5Hash(String ottAppMD5Hash) {
        this.ottAppMD5Hash = ottAppMD5Hash;
    }

    /**
     * Returns null if no default language was set; there is no fallback to the first additional
     * language.
     */
    public LanguageDTO getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(LanguageDTO defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public Boolean getFreePackagesPlans() {
        return freePackagesPlans;
    }

    public void setFreePackagesPlans(Boolean freePackagesPlans) {
        this.freePackagesPlans = freePackagesPlans;
    }

    /**
     * Returns the stored list itself, so adding or removing items changes this object's state.
     */
    public List<LanguageDTO> getAdditionalLanguages() {
        return additionalLanguages;
    }

    public void setAdditionalLanguages(List<LanguageDTO> additionalLanguages) {
        this.additionalLanguages = additionalLanguages;
    }

    public List<AppSettingDTO> getAppSettings() {
        return appSettings;
    }

    /**
     * Replaces the list reference with the caller's list rather than a copy, so the caller's later
     * edits show up here.
     */
    public void setAppSettings(List<AppSettingDTO> appSettings) {
        this.appSettings = appSettings;
    }

    public List<PackagePlanDTO> getPackagesPlans() {
        return packagesPlans;
    }

    public void setPackagesPlans(List<PackagePlanDTO> packagesPlans) {
        this.packagesPlans = packagesPlans;
    }

    /**
     * Returns the whole per-language list as stored; unlike AppSetting and Brand, nothing in this
     * class picks one entry by language.
     */
    public List<ResellerInfoDTO> getResellerInfos() {
        return resellerInfos;
    }

    public void setResellerInfos(List<ResellerInfoDTO> resellerInfos) {
        this.resellerInfos = resellerInfos;
    }

    public List<BannerDTO> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerDTO> banners) {
        this.banners = banners;
    }

    public String getYoutubePlaylistId() {
        return youtubePlaylistId;
    }

    public void setYoutubePlaylistId(String youtubePlaylistId) {
        this.youtubePlaylistId = youtubePlaylistId;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    /**
     * The isX getters belong to primitive boolean fields, while boxed fields use getX and may
     * return null.
     */
    public boolean isRestrictUserRegistrationFromApp() {
        return restrictUserRegistrationFromApp;
    }

    public void setRestrictUserRegistrationFromApp(boolean restrictUserRegistrationFromApp) {
        this.restrictUserRegistrationFromApp = restrictUserRegistrationFromApp;
    }

    public boolean isRestrictUserRegistrationFromAppSTB() {
        return restrictUserRegistrationFromAppSTB;
    }

    public void setRestrictUserRegistrationFromAppSTB(boolean restrictUserRegistrationFromAppSTB) {
        this.restrictUserRegistrationFromAppSTB = restrictUserRegistrationFromAppSTB;
    }

    /**
     * autoSignIn is stored apart from the username and password strings, and nothing here requires
     * them to be present when the flag is true.
     */
    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    public void setAutoSignIn(boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    public String getAutoSignInUsername() {
        return autoSignInUsername;
    }

    public void setAutoSignInUsername(String autoSignInUsername) {
        this.autoSignInUsername = autoSignInUsername;
    }

    public String getAutoSignInPassword() {
        return autoSignInPassword;
    }

    public void setAutoSignInPassword(String autoSignInPassword) {
        this.autoSignInPassword = autoSignInPassword;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public void setPlayStoreLink(String playStoreLink) {
        this.playStoreLink = playStoreLink;
    }

    public String getAppStoreLink() {
        return appStoreLink;
    }

    public void setAppStoreLink(String appStoreLink) {
        this.appStoreLink = appStoreLink;
    }

    public boolean isShowBannerAds() {
        return showBannerAds;
    }

    public void setShowBannerAds(boolean showBannerAds) {
        this.showBannerAds = showBannerAds;
    }

    public String getAdmobAppID() {
        return admobAppID;
    }

    public void setAdmobAppID(String admobAppID) {
        this.admobAppID = admobAppID;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public void setBannerAdUnitId(String bannerAdUnitId) {
        this.bannerAdUnitId = bannerAdUnitId;
    }

    public String getStripePublicKey() {
        return stripePublicKey;
    }

    public void setStripePublicKey(String stripePublicKey) {
        this.stripePublicKey = stripePublicKey;
    }

    public boolean isSkipLogin() {
        return skipLogin;
    }

    public void setSkipLogin(boolean skipLogin) {
        this.skipLogin = skipLogin;
    }

    public boolean isContinueWatching() {
        return continueWatching;
    }

    public void setContinueWatching(boolean continueWatching) {
        this.continueWatching = continueWatching;
    }

    public boolean isUseSplashScreenVideo() {
        return useSplashScreenVideo;
    }

    public void setUseSplashScreenVideo(boolean useSplashScreenVideo) {
        this.useSplashScreenVideo = useSplashScreenVideo;
    }

    public String getSplashScreenVideo() {
        return splashScreenVideo;
    }

    public void setSplashScreenVideo(String splashScreenVideo) {
        this.splashScreenVideo = splashScreenVideo;
    }

    public String getSplashScreenPortraitVideo() {
        return splashScreenPortraitVideo;
    }

    public void setSplashScreenPortraitVideo(String splashScreenPortraitVideo) {
        this.splashScreenPortraitVideo = splashScreenPortraitVideo;
    }

    public boolean isSendMail() {
        return sendMail;
    }

    public void setSendMail(boolean sendMail) {
        this.sendMail = sendMail;
    }

    public boolean isShowShopButtonInVods() {
        return showShopButtonInVods;
    }

    public void setShowShopButtonInVods(boolean showShopButtonInVods) {
        this.showShopButtonInVods = showShopButtonInVods;
    }

    @Override
    public String toString() {
        // Builds a debug string by concatenation. String fields are wrapped in single quotes,
        // nested DTOs and lists print through their own toString, and null values print as null.
        return "BasicResellerDTO{" +
                "id='" + id + '\'' +
                ", currency='" + currency + '\'' +
                ", logo='" + logo + '\'' +
                ", splashScreenImage='" + splashScreenImage + '\'' +
                ", splashScreenPortraitImage='" + splashScreenPortraitImage + '\'' +
                ", ottAppUrl='" + ottAppUrl + '\'' +
                ", ottAppVersion=" + ottAppVersion +
                ", ottAppPackage='" + ottAppPackage + '\'' +
                ", ottAppName='" + ottAppName + '\'' +
                ", ottAppMD5Hash='" + ottAppMD5Hash + '\'' +
                ", defaultLanguage=" + defaultLanguage +
                ", freePackagesPlans=" + freePackagesPlans +
                ", additionalLanguages=" + additionalLanguages +
                ", appSettings=" + appSettings +
                ", packagesPlans=" + packagesPlans +
                ", resellerInfos=" + resellerInfos +
                ", banners=" + banners +
                ", youtubePlaylistId='" + youtubePlaylistId + '\'' +
                ", webURL='" + webURL + '\'' +
                ", restrictUserRegistrationFromApp=" + restrictUserRegistrationFromApp +
                ", autoSignIn=" + autoSignIn +
                ", autoSignInUsername='" + autoSignInUsername + '\'' +
                ", autoSignInPassword='" + autoSignInPassword + '\'' +
                ", allowInfinityLoop=" + allowInfinityLoop +
                ", playStoreLink='" + playStoreLink + '\'' +
                ", appStoreLink='" + appStoreLink + '\'' +
                ", showBannerAds=" + showBannerAds +
                ", bannerAdUnitId='" + bannerAdUnitId + '\'' +
                ", skipLogin=" + skipLogin +
                ", continueWatching=" + continueWatching +
                ", stripePublicKey='" + stripePublicKey + '\'' +
                ", admobAppID='" + admobAppID + '\'' +
                ", useSplashScreenVideo=" + useSplashScreenVideo +
                ", splashScreenVideo='" + splashScreenVideo + '\'' +
                ", splashScreenPortraitVideo='" + splashScreenPortraitVideo + '\'' +
                ", restrictUserRegistrationFromAppSTB='" + restrictUserRegistrationFromAppSTB + '\'' +
                '}';
    }
}
