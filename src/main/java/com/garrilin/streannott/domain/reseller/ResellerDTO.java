/*
 * Holds one reseller's app configuration as a plain mutable object: branding images, store and web
 * links, languages and currency, package plans, content lists, ad and payment keys, splash-screen
 * options, the location and version of an EPG SQLite database, and auto sign-in values. Nearly
 * every member is a getter or setter over one field and does no validation, so reference fields
 * stay null and primitive flags stay false or zero until something sets them. Two derived methods
 * read the stored app settings and split them into fresh lists of AppSetting wrappers by parent
 * setting id.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.domain.content.BannerDTO;
import com.garrilin.streannott.domain.content.CategoryDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field at its default
 * and each value arrives only through the setters below.
 */
public class ResellerDTO {
    private String id;
    /**
     * Setters for this and the other list fields store the caller's list itself, and the getters
     * hand back that same instance, so a change made by either side shows up in this object.
     */
    private List<ResellerInfoDTO> infos;
    private List<HelpDTO> helps;
    private String logo;
    private String splashScreenImage;
    private String splashScreenPortraitImage;
    private String playStoreLink;
    private String appStoreLink;
    private String ottAppUrl;
    /**
     * Boxed, so it is null until set, and unboxing it to a primitive double while unset throws
     * NullPointerException.
     */
    private Double ottAppVersion;
    private String ottAppPackage;
    private String ottAppName;
    private String webURL;
    private List<LanguageDTO> languages;
    /**
     * Held apart from the languages list, and nothing here checks that the default is one of its
     * entries.
     */
    private LanguageDTO defaultLanguage;
    private String currency;
    private List<PackagePlanDTO> packagePlans;
    private List<CategoryDTO> categories;
    private List<FeaturedContentDTO> featuredContents;
    private List<BannerDTO> banners;
    private List<YoutubeVideos> youtubeVideos;
    /**
     * The raw list the two derived methods further down filter; it can mix top-level entries with
     * child entries that carry a parent setting id.
     */
    private List<AppSettingDTO> appSettings;
    /**
     * Boxed Boolean, so unlike the primitive flags it has three states: null when never set, true
     * or false.
     */
    private Boolean allowInfinityLoop;
    /**
     * Defaults to 0 when never set; the setter accepts any int, zero and negative values included.
     */
    private int insideAdsPlayerIntervalInMinutes;
    private String youtubeCategoryView;
    private String youtubePlaylistId;
    /**
     * Read through both getHideSearchBar and isHideSearchBar, which return this same field.
     */
    private boolean hideSearchBar;
    private boolean showBannerAds;
    private String bannerAdUnitId;
    private String admobAppID;
    private boolean showVodTitle;
    private String stripePublicKey;

    private boolean continueWatching;
    private boolean useSplashScreenVideo;
    private String splashScreenVideo;
    private String splashScreenPortraitVideo;
    private String privacyURL;
    private String termsOfUseURL;
    private boolean showShopButtonInVods;
    private String shareMessage;
    private boolean showMessageForVaucher;
    private String googleCloudProjectId;
    /**
     * Defaults to 0 until set, and is stored independently of the URL on the next line: setting
     * one does not touch the other.
     */
    private long epgSQLiteDatabaseVersion;
    private String epgSQLiteDatabaseURL;
    /**
     * Two separate flags; setting the app one leaves the STB one unchanged, and the reverse also
     * holds.
     */
    private boolean restrictUserRegistrationFromApp;
    private boolean restrictUserRegistrationFromAppSTB;
    private boolean enableFeaturedContentScroll;
    private boolean showFloatingOnStart;

    /**
     * The flag and the username and password fields are set separately, and nothing in this class
     * requires the two values to be present when the flag is true.
     */
    private boolean autoSignIn;
    private String autoSignInUsername;
    private String autoSignInPassword;

    public boolean isShowFloatingOnStart() {
        return showFloatingOnStart;
    }

    public void setShowFloatingOnStart(boolean showFloatingOnStart) {
        this.showFloatingOnStart = showFloatingOnStart;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getEpgSQLiteDatabaseVersion() {
        return epgSQLiteDatabaseVersion;
    }

    public void setEpgSQLiteDatabaseVersion(long epgSQLiteDatabaseVersion) {
        this.epgSQLiteDatabaseVersion = epgSQLiteDatabaseVersion;
    }

    public String getEpgSQLiteDatabaseURL() {
        return epgSQLiteDatabaseURL;
    }

    public void setEpgSQLiteDatabaseURL(String epgSQLiteDatabaseURL) {
        this.epgSQLiteDatabaseURL = epgSQLiteDatabaseURL;
    }

    public String getGoogleCloudProjectId() {
        return googleCloudProjectId;
    }

    public void setGoogleCloudProjectId(String googleCloudProjectId) {
        this.googleCloudProjectId = googleCloudProjectId;
    }

    /**
     * Returns the boxed value as is, so a caller that assigns it to a primitive boolean gets
     * NullPointerException when the flag was never set.
     */
    public Boolean getAllowInfinityLoop() {
        return allowInfinityLoop;
    }

    public void setAllowInfinityLoop(Boolean allowInfinityLoop) {
        this.allowInfinityLoop = allowInfinityLoop;
    }

    /**
     * Returns the stored reference, which is null until setCategories is called, so callers must
     * check for null before iterating.
     */
    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }

    public List<HelpDTO> getHelps() {
        return helps;
    }

    public void setHelps(List<HelpDTO> helps) {
        this.helps = helps;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<PackagePlanDTO> getPackagePlans() {
        return packagePlans;
    }

    public void setPackagePlans(List<PackagePlanDTO> packagePlans) {
        this.packagePlans = packagePlans;
    }

    public List<ResellerInfoDTO> getInfos() {
        return infos;
    }

    public void setInfos(List<ResellerInfoDTO> infos) {
        this.infos = infos;
    }

    public List<LanguageDTO> getLanguages() {
        return languages;
    }

    public void setLanguages(List<LanguageDTO> languages) {
        this.languages = languages;
    }

    public LanguageDTO getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(LanguageDTO defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public List<FeaturedContentDTO> getFeaturedContents() {
        return featuredContents;
    }

    public void setFeaturedContents(List<FeaturedContentDTO> featuredContents) {
        this.featuredContents = featuredContents;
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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSplashScreenImage() {
        return splashScreenImage;
    }

    public void setSplashScreenImage(String splashScreenImage) {
        this.splashScreenImage = splashScreenImage;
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

    /**
     * May return null; see the field note on unboxing.
     */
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

    public List<AppSettingDTO> getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(List<AppSettingDTO> appSettings) {
        this.appSettings = appSettings;
    }

    public List<BannerDTO> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerDTO> banners) {
        this.banners = banners;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public String getYoutubePlaylistId() {
        return youtubePlaylistId;
    }

    public void setYoutubePlaylistId(String youtubePlaylistId) {
        this.youtubePlaylistId = youtubePlaylistId;
    }

    /**
     * Stores the value unchecked; the matching getter sits further down the class.
     */
    public void setInsideAdsPlayerIntervalInMinutes(int insideAdsPlayerIntervalInMinutes) {
        this.insideAdsPlayerIntervalInMinutes = insideAdsPlayerIntervalInMinutes;
    }

    /**
     * Reads the same field as getRestrictUserRegistrationFromApp further down, so either accessor
     * gives the same answer.
     */
    public boolean isRestrictUserRegistrationFromApp() {
        return restrictUserRegistrationFromApp;
    }

    public boolean isRestrictUserRegistrationFromAppSTB() {
        return restrictUserRegistrationFromAppSTB;
    }

    public void setRestrictUserRegistrationFromAppSTB(boolean restrictUserRegistrationFromAppSTB) {
        this.restrictUserRegistrationFromAppSTB = restrictUserRegistrationFromAppSTB;
    }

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

    /**
     * Builds a new list on each call and keeps only entries whose parent setting id is null,
     * wrapping each in an AppSetting while keeping stored order; for settings A (no parent), B
     * (parent X) and C (no parent) it returns wrappers for A then C.
     */
    public List<AppSetting> getMenuAppSettings() {
        List<AppSetting> preparedAppSettings = new ArrayList<>();
        // Reads through the getter instead of the field, so a null list from setAppSettings(null)
        // still reaches the check below.
        List<AppSettingDTO> appSettings = getAppSettings();
        // When no settings were stored the loop is skipped and an empty list is returned, never
        // null.
        if (appSettings != null) {
            for (AppSettingDTO appSetting : appSettings) {
                if (appSetting.getParentSettingId() == null) {
                    AppSetting setting = new AppSetting(appSetting);
                    preparedAppSettings.add(setting);
                }
            }
        }
        return preparedAppSettings;
    }

    /**
     * Builds a new list on each call holding only the entries whose parent setting id equals one
     * fixed id, each wrapped in an AppSetting in stored order; top-level entries and children of
     * any other parent are left out of both derived lists.
     */
    public List<AppSetting> getSettingSettings() {
        List<AppSetting> preparedAppSettings = new ArrayList<>();
        List<AppSettingDTO> appSettings = getAppSettings();
        if (appSettings != null) {
            for (AppSettingDTO appSetting : appSettings) {
                // The null check must come first, since calling equals on a null parent id would
                // throw NullPointerException.
                if (appSetting.getParentSettingId() != null
                        && appSetting.getParentSettingId().equals("559ff7ade4b0d0aff40888db")) {
                    AppSetting setting = new AppSetting(appSetting);
                    preparedAppSettings.add(setting);
                }
            }
        }
        return preparedAppSettings;
    }

    public List<YoutubeVideos> getYoutubeVideos() {
        return youtubeVideos;
    }

    public void setYoutubeVideos(List<YoutubeVideos> youtubeVideos) {
        this.youtubeVideos = youtubeVideos;
    }

    public int getInsideAdsPlayerIntervalInMinutes() {
        return insideAdsPlayerIntervalInMinutes;
    }

    /**
     * Reads the same field as isRestrictUserRegistrationFromApp above.
     */
    public boolean getRestrictUserRegistrationFromApp() {
        return restrictUserRegistrationFromApp;
    }

    public void setRestrictUserRegistrationFromApp(boolean restrictUserRegistrationFromApp) {
        this.restrictUserRegistrationFromApp = restrictUserRegistrationFromApp;
    }

    public boolean getHideSearchBar() {
        return hideSearchBar;
    }

    public void setHideSearchBar(boolean hideSearchBar) {
        this.hideSearchBar = hideSearchBar;
    }

    public String getYoutubeCategoryView() {
        return youtubeCategoryView;
    }

    public void setYoutubeCategoryView(String youtubeCategoryView) {
        this.youtubeCategoryView = youtubeCategoryView;
    }

    /**
     * Reads the same field as getHideSearchBar above.
     */
    public boolean isHideSearchBar() {
        return hideSearchBar;
    }

    public boolean isShowBannerAds() {
        return showBannerAds;
    }

    public void setShowBannerAds(boolean showBannerAds) {
        this.showBannerAds = showBannerAds;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public void setBannerAdUnitId(String bannerAdUnitId) {
        this.bannerAdUnitId = bannerAdUnitId;
    }

    public String getAdmobAppID() {
        return admobAppID;
    }

    public void setAdmobAppID(String admobAppID) {
        this.admobAppID = admobAppID;
    }

    public boolean isShowVodTitle() {
        return showVodTitle;
    }

    public void setShowVodTitle(boolean showVodTitle) {
        this.showVodTitle = showVodTitle;
    }


    public String getStripePublicKey() {
        return stripePublicKey;
    }

    public void setStripePublicKey(String stripePublicKey) {
        this.stripePublicKey = stripePublicKey;
    }

    public boolean isContinueWatching() {
        return continueWatching;
    }

    public void setContinueWatching(boolean continueWatching) {
        this.continueWatching = continueWatching;
    }

    /**
     * When true, the splash video fields are the ones in play; this class does not check that
     * either video value is set.
     */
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

    public String getPrivacyURL() {
        return privacyURL;
    }

    public void setPrivacyURL(String privacyURL) {
        this.privacyURL = privacyURL;
    }

    public String getTermsOfUseURL() {
        return termsOfUseURL;
    }

    public void setTermsOfUseURL(String termsOfUseURL) {
        this.termsOfUseURL = termsOfUseURL;
    }

    public boolean isShowShopButtonInVods() {
        return showShopButtonInVods;
    }

    public void setShowShopButtonInVods(boolean showShopButtonInVods) {
        this.showShopButtonInVods = showShopButtonInVods;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public boolean isShowMessageForVaucher() {
        return showMessageForVaucher;
    }

    public void setShowMessageForVaucher(boolean showMessageForVaucher) {
        this.showMessageForVaucher = showMessageForVaucher;
    }

    public boolean isEnableFeaturedContentScroll() {
        return false;
    }

    public void setEnableFeaturedContentScroll(boolean enableFeaturedContentScroll) {
        this.enableFeaturedContentScroll = enableFeaturedContentScroll;
    }
}
