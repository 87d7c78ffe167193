/*
 * Holds one reseller's configuration as a mutable bean, filled from either the full ResellerDTO or
 * the smaller BasicResellerDTO. Both constructors copy values from the DTO's getters and pick a
 * single localized info entry through the private getInfo, which reads the selected language from
 * SharedPreferencesHelper. The selected language therefore has to be stored before a Reseller is
 * built for the match to take effect; changing it later does not re-select the entry. The
 * remaining methods are plain getters and setters with no validation.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.domain.content.BannerDTO;
import com.garrilin.streannott.domain.content.CategoryDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

/**
 * Lists are stored as whatever the DTO getters return, without copying here, so changes made
 * through a getter's list reach this object's state.
 */
public class Reseller {

    private String id;
    private String logo;
    private String currency;
    private ResellerInfoDTO info;
    private LanguageDTO defaultLanguage;
    private String splashScreenImage;
    private String splashScreenPortraitImage;
    private String ottAppUrl;
    /**
     * Boxed, so it stays null when the DTO supplies no version, unlike the primitive fields, which
     * default to 0 or false.
     */
    private Double ottAppVersion;
    private String ottAppPackage;
    private String ottAppName;
    private List<AppSettingDTO> appSettings;
    private List<BannerDTO> banners;
    private String youtubePlaylistId;
    private String webURL;
    private boolean restrictUserRegistrationFromApp;
    private boolean restrictUserRegistrationFromAppSTB;
    private boolean autoSignIn;
    private String autoSignInUsername;
    private String autoSignInPassword;
    /**
     * Boxed Boolean, so it can be null; callers that unbox the getter's result must handle that
     * case.
     */
    private Boolean allowInfinityLoop;
    private boolean continueWatching;
    private String stripePublicKey;
    private String splashScreenVideo;
    private String splashScreenPortraitVideo;
    private boolean useSplashScreenVideo;
    private boolean showShopButtonInVods;
    /**
     * Boxed Long and only set by the ResellerDTO constructor, so it is null for objects built from
     * a BasicResellerDTO.
     */
    private Long epgSQLiteDatabaseVersion;
    private String epgSQLiteDatabaseURL;
    private String googleCloudProjectId;
    private List<CategoryDTO> categories;
    private List<HelpDTO> helps;
    private List<PackagePlanDTO> packagePlans;
    private List<LanguageDTO> languages;
    private List<FeaturedContentDTO> featuredContents;
    private List<YoutubeVideos> youtubeVideos;
    /**
     * Stays 0 when the BasicResellerDTO constructor is used, because that path never assigns it.
     */
    private int insideAdsPlayerIntervalInMinutes;
    private boolean showVodTitle;
    private boolean showFloatingOnStart;

    /**
     * Leaves every field at its Java default (null, false or 0) and skips language selection;
     * fields must be filled through the setters.
     */
    public Reseller() {

    }

    /**
     * Copies every field the class declares from the full DTO, including the EPG database values,
     * content lists and the showVodTitle and showFloatingOnStart flags that the basic path omits.
     */
    public Reseller(ResellerDTO reseller) {
        this.id = reseller.getId();
        this.epgSQLiteDatabaseVersion = reseller.getEpgSQLiteDatabaseVersion();
        this.epgSQLiteDatabaseURL = reseller.getEpgSQLiteDatabaseURL();
        this.googleCloudProjectId = reseller.getGoogleCloudProjectId();
        this.logo = reseller.getLogo();
        this.currency = reseller.getCurrency();
        this.categories = reseller.getCategories();
        this.helps = reseller.getHelps();
        this.packagePlans = reseller.getPackagePlans();
        // Reduces the DTO's list of localized infos to the one entry matching the stored language,
        // or to the first entry, or to null when the list is null or empty.
        this.info = getInfo(reseller.getInfos());
        this.languages = reseller.getLanguages();
        this.defaultLanguage = reseller.getDefaultLanguage();
        this.featuredContents = reseller.getFeaturedContents();
        this.splashScreenImage = reseller.getSplashScreenImage();
        this.splashScreenPortraitImage = reseller.getSplashScreenPortraitImage();
        this.ottAppUrl = reseller.getOttAppUrl();
        this.ottAppVersion = reseller.getOttAppVersion();
        this.ottAppPackage = reseller.getOttAppPackage();
        this.ottAppName = reseller.getOttAppName();
        this.appSettings = reseller.getAppSettings();
        this.banners = reseller.getBanners();
        this.youtubePlaylistId = reseller.getYoutubePlaylistId();
        this.webURL = reseller.getWebURL();
        this.youtubeVideos = reseller.getYoutubeVideos();
        this.insideAdsPlayerIntervalInMinutes = reseller.getInsideAdsPlayerIntervalInMinutes();
        this.restrictUserRegistrationFromApp = reseller.getRestrictUserRegistrationFromApp();
        this.restrictUserRegistrationFromAppSTB = reseller.isRestrictUserRegistrationFromAppSTB();
        this.autoSignIn = reseller.isAutoSignIn();
        this.autoSignInUsername = reseller.getAutoSignInUsername();
        this.autoSignInPassword = reseller.getAutoSignInPassword();
        this.allowInfinityLoop = reseller.getAllowInfinityLoop();
        this.showVodTitle = reseller.isShowVodTitle();
        this.continueWatching = reseller.isContinueWatching();
        this.stripePublicKey = reseller.getStripePublicKey();
        this.splashScreenVideo = reseller.getSplashScreenVideo();
        this.splashScreenPortraitVideo = reseller.getSplashScreenPortraitVideo();
        this.useSplashScreenVideo = reseller.isUseSplashScreenVideo();
        this.showShopButtonInVods = reseller.isShowShopButtonInVods();
        this.showFloatingOnStart = reseller.isShowFloatingOnStart();
    }

    /**
     * Fills only the subset the basic DTO provides: categories, helps, package plans, languages,
     * featured contents, YouTube videos, the EPG and cloud project fields, the ads interval,
     * showVodTitle and showFloatingOnStart keep their defaults.
     */
    public Reseller(BasicResellerDTO reseller) {
        // Logs the DTO through its string form before any fields are read.
        Logger.log("getInfo BasicResellerDTO  " + reseller);
        this.id = reseller.getId();
        this.logo = reseller.getLogo();
        this.currency = reseller.getCurrency();
        // The basic DTO exposes its localized infos through getResellerInfos rather than getInfos,
        // but selection follows the same rules as the full constructor.
        this.info = getInfo(reseller.getResellerInfos());
        this.defaultLanguage = reseller.getDefaultLanguage();
        this.splashScreenImage = reseller.getSplashScreenImage();
        this.splashScreenPortraitImage = reseller.getSplashScreenPortraitImage();
        this.ottAppUrl = reseller.getOttAppUrl();
        this.ottAppVersion = reseller.getOttAppVersion();
        this.ottAppPackage = reseller.getOttAppPackage();
        this.ottAppName = reseller.getOttAppName();
        this.appSettings = reseller.getAppSettings();
        this.banners = reseller.getBanners();
        this.youtubePlaylistId = reseller.getYoutubePlaylistId();
        this.webURL = reseller.getWebURL();
        this.restrictUserRegistrationFromApp = reseller.isRestrictUserRegistrationFromApp();
        this.restrictUserRegistrationFromAppSTB = reseller.isRestrictUserRegistrationFromAppSTB();
        this.autoSignIn = reseller.isAutoSignIn();
        this.autoSignInUsername = reseller.getAutoSignInUsername();
        this.autoSignInPassword = reseller.getAutoSignInPassword();
        this.allowInfinityLoop = reseller.getAllowInfinityLoop();
        this.continueWatching = reseller.isContinueWatching();
        this.stripePublicKey = reseller.getStripePublicKey();
        this.splashScreenVideo = reseller.getSplashScreenVideo();
        this.splashScreenPortraitVideo = reseller.getSplashScreenPortraitVideo();
        this.useSplashScreenVideo = reseller.isUseSplashScreenVideo();
        this.showShopButtonInVods = reseller.isShowShopButtonInVods();
    }

    /**
     * Returns the first entry whose upper-cased language code equals the stored language exactly,
     * otherwise the first entry, otherwise null. Only the entry's code is upper-cased, so the
     * stored value must already be upper case to match: with stored "EN" and codes "fr","en", the
     * second entry is returned, while stored "en" matches nothing and yields the "fr" entry.
     */
    private ResellerInfoDTO getInfo(List<ResellerInfoDTO> infos) {
        ResellerInfoDTO info = null;
        // Read once per call, so the result reflects the language stored at construction time.
        String previousLanguage = SharedPreferencesHelper.getSelectedLanguage();
        Logger.log("getInfo " + infos);
        // A null or empty list skips both the search and the fallback, leaving info null.
        if (infos != null && infos.size() > 0) {
            Logger.log("getInfo size " + infos.size());
            for (ResellerInfoDTO item : infos) {
                // String.equals with a null stored language is false, so a missing selection
                // always falls through to the first entry.
                if (item.getLanguageCode().toUpperCase().equals(previousLanguage)) {
                    info = item;
                    // Returns on the first match, so a later entry with the same code is never
                    // chosen.
                    return info;
                }
            }
            // Fallback when no code matches, relying on the non-empty check above.
            info = infos.get(0);
        }
        return info;
    }

    /**
     * May return null, since the field is boxed and copied straight from the DTO.
     */
    public Boolean getAllowInfinityLoop() {
        return allowInfinityLoop;
    }

    public void setAllowInfinityLoop(Boolean allowInfinityLoop) {
        this.allowInfinityLoop = allowInfinityLoop;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null for objects built from a BasicResellerDTO or the no-argument constructor unless set
     * explicitly.
     */
    public Long getEpgSQLiteDatabaseVersion() {
        return epgSQLiteDatabaseVersion;
    }

    public void setEpgSQLiteDatabaseVersion(Long epgSQLiteDatabaseVersion) {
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Null for objects built from a BasicResellerDTO unless set afterwards.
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

    public List<PackagePlanDTO> getPackagePlans() {
        return packagePlans;
    }

    public void setPackagePlans(List<PackagePlanDTO> packagePlans) {
        this.packagePlans = packagePlans;
    }

    /**
     * Public overload with no parameter; it returns the entry chosen at construction or the last
     * value passed to setInfo, and never re-runs the language search.
     */
    public ResellerInfoDTO getInfo() {
        return info;
    }

    /**
     * Replaces the chosen localized entry directly; nothing re-checks it against the stored
     * language.
     */
    public void setInfo(ResellerInfoDTO info) {
        this.info = info;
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
     * Boxed Double, null when the DTO carries no version.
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

    public List<YoutubeVideos> getYoutubeVideos() {
        return youtubeVideos;
    }

    public void setYoutubeVideos(List<YoutubeVideos> youtubeVideos) {
        this.youtubeVideos = youtubeVideos;
    }

    /**
     * Returns 0 both when the reseller sets zero and when the object came from a BasicResellerDTO,
     * so callers cannot tell those cases apart.
     */
    public int getInsideAdsPlayerIntervalInMinutes() {
        return insideAdsPlayerIntervalInMinutes;
    }

    public void setInsideAdsPlayerIntervalInMinutes(int insideAdsPlayerIntervalInMinutes) {
        this.insideAdsPlayerIntervalInMinutes = insideAdsPlayerIntervalInMinutes;
    }

    /**
     * The full constructor reads this flag through getRestrictUserRegistrationFromApp, the basic
     * one through isRestrictUserRegistrationFromApp; both land in this field.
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

    /**
     * Holds the value exactly as received from the DTO, with no transformation here.
     */
    public String getAutoSignInPassword() {
        return autoSignInPassword;
    }

    public void setAutoSignInPassword(String autoSignInPassword) {
        this.autoSignInPassword = autoSignInPassword;
    }

    /**
     * Reads the same field as isShowVodTitle, so the two getters always agree.
     */
    public boolean getShowVodTitle() {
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

    public boolean isContinueWatching() {
        return continueWatching;
    }

    public void setContinueWatching(boolean continueWatching) {
        this.continueWatching = continueWatching;
    }

    /**
     * Second accessor for showVodTitle; it is false for objects built from a BasicResellerDTO
     * unless set.
     */
    public boolean isShowVodTitle() {
        return showVodTitle;
    }

    public boolean isShowShopButtonInVods() {
        return showShopButtonInVods;
    }

    public void setShowShopButtonInVods(boolean showShopButtonInVods) {
        this.showShopButtonInVods = showShopButtonInVods;
    }

    /**
     * False for objects built from a BasicResellerDTO, since only the full constructor copies it.
     */
    public boolean isShowFloatingOnStart() {
        return showFloatingOnStart;
    }

    public void setShowFloatingOnStart(boolean showFloatingOnStart) {
        this.showFloatingOnStart = showFloatingOnStart;
    }
}
