/*
 * Carries one radio station's data as a mutable bean: its id, several image references for
 * different backgrounds and the player, its categories and per-language info entries, two stream
 * type strings, a featured image with an optional size, a publishing point and four social profile
 * strings. An object is either built empty and filled through setters, or built at once through
 * the full constructor. No field is checked or defaulted, so any of them may be null. The two
 * lists are stored as given, not copied.
 */
package com.garrilin.streannott.domain.content;

import com.garrilin.streannott.domain.reseller.PublishingPointDTO;

import java.util.List;

public class RadioDTO {
    private String id;
    private String imageLightBg;
    private String imageDarkBg;
    private String imagePlayer;
    private String image;
    /**
     * Held by reference. The setter and the constructor keep the caller's list, so later changes
     * the caller makes to it show through getCategories.
     */
    private List<CategoryDTO> categories;
    /**
     * Same as categories: the list instance passed in is the one kept and returned.
     */
    private List<RadioInfoDTO> radioInfos;
    private String type;
    private String externalStreamType;
    private String featuredImage;
    /**
     * Boxed Double, so null stands for an unknown size, as does the height field below. Callers
     * that unbox either one must check it first.
     */
    private Double featuredImageWidth;
    private Double featuredImageHeight;
    private PublishingPointDTO publishingPoint;
    private String facebookProfile;
    private String instagramProfile;
    private String twitterProfile;
    private String whatsappProfile;

    /**
     * Leaves every field null, including both lists, until the setters are called.
     */
    public RadioDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageLightBg() {
        return imageLightBg;
    }

    public void setImageLightBg(String imageLightBg) {
        this.imageLightBg = imageLightBg;
    }

    public String getImageDarkBg() {
        return imageDarkBg;
    }

    public void setImageDarkBg(String imageDarkBg) {
        this.imageDarkBg = imageDarkBg;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }

    public List<RadioInfoDTO> getRadioInfos() {
        return radioInfos;
    }

    public void setRadioInfos(List<RadioInfoDTO> radioInfos) {
        this.radioInfos = radioInfos;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public Double getFeaturedImageWidth() {
        return featuredImageWidth;
    }

    public void setFeaturedImageWidth(Double featuredImageWidth) {
        this.featuredImageWidth = featuredImageWidth;
    }

    public Double getFeaturedImageHeight() {
        return featuredImageHeight;
    }

    public void setFeaturedImageHeight(Double featuredImageHeight) {
        this.featuredImageHeight = featuredImageHeight;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePlayer() {
        return imagePlayer;
    }

    public void setImagePlayer(String imagePlayer) {
        this.imagePlayer = imagePlayer;
    }

    public PublishingPointDTO getPublishingPoint() {
        return publishingPoint;
    }

    public void setPublishingPoint(PublishingPointDTO publishingPoint) {
        this.publishingPoint = publishingPoint;
    }

    public String getFacebookProfile() {
        return facebookProfile;
    }

    public void setFacebookProfile(String facebookProfile) {
        this.facebookProfile = facebookProfile;
    }

    public String getInstagramProfile() {
        return instagramProfile;
    }

    public void setInstagramProfile(String instagramProfile) {
        this.instagramProfile = instagramProfile;
    }

    public String getTwitterProfile() {
        return twitterProfile;
    }

    public void setTwitterProfile(String twitterProfile) {
        this.twitterProfile = twitterProfile;
    }

    public String getWhatsappProfile() {
        return whatsappProfile;
    }

    public void setWhatsappProfile(String whatsappProfile) {
        this.whatsappProfile = whatsappProfile;
    }

    public String getExternalStreamType() {
        return externalStreamType;
    }

    public void setExternalStreamType(String externalStreamType) {
        this.externalStreamType = externalStreamType;
    }

    /**
     * Argument order follows the field declarations, not the order of the getters. imagePlayer
     * comes before image, and externalStreamType comes right after type. Many parameters are
     * Strings, so a swapped pair still compiles. For example, passing the player image as the
     * fifth argument stores it as image.
     */
    public RadioDTO(String id, String imageLightBg, String imageDarkBg, String imagePlayer, String image, List<CategoryDTO> categories, List<RadioInfoDTO> radioInfos, String type, String externalStreamType, String featuredImage, Double featuredImageWidth, Double featuredImageHeight, PublishingPointDTO publishingPoint, String facebookProfile, String instagramProfile, String twitterProfile, String whatsappProfile) {
        this.id = id;
        this.imageLightBg = imageLightBg;
        this.imageDarkBg = imageDarkBg;
        this.imagePlayer = imagePlayer;
        this.image = image;
        this.categories = categories;
        this.radioInfos = radioInfos;
        this.type = type;
        this.externalStreamType = externalStreamType;
        this.featuredImage = featuredImage;
        this.featuredImageWidth = featuredImageWidth;
        this.featuredImageHeight = featuredImageHeight;
        this.publishingPoint = publishingPoint;
        this.facebookProfile = facebookProfile;
        this.instagramProfile = instagramProfile;
        this.twitterProfile = twitterProfile;
        this.whatsappProfile = whatsappProfile;
    }
}
