/*
 * Holds one channel's display and playback data as a serializable bean. It carries names, images
 * for light and dark backgrounds, flags such as adult, HD, EPG and subtitles, social profile
 * handles, a category, a list of ChannelInfo and a publishing point. An instance is filled either
 * through its setters after the no-argument constructor, or from a FeaturedContentDTO, which fills
 * only a handful of fields. The adult and HD flags each have two accessor pairs that read and
 * write the same field, so either naming reaches the same value.
 */
package com.garrilin.streannott.domain.content;

import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.domain.reseller.PublishingPointDTO;

import java.io.Serializable;
import java.util.List;

public class ChannelDTO implements Serializable {
    private String id;
    private String name;
    /**
     * Sort order among channels; the featured-content constructor copies it from the featured
     * item's order value.
     */
    private Integer position;
    private String description;
    private String image;
    private String logoLightBg;
    private String logoDarkBg;
    private String type;
    /**
     * These boxed flags stay null until set, unlike the primitive isExternalStream and
     * isDualChannel, which default to false; callers that unbox them must handle null.
     */
    private Boolean isAdult;
    private Boolean isHD;
    private Boolean hasEPG;
    private Boolean hasSubtitles;
    private boolean isExternalStream;
    private Integer subtitleType;

    private String facebookProfile;
    private String instagramProfile;
    private String twitterProfile;
    private String whatsappProfile;

    private CategoryDTO category;
    private List<ChannelInfo> channelInfo;

    private PublishingPointDTO publishingPoint;
    private boolean isDualChannel;
    private String dualChannelId;

    public ChannelDTO(){}

    /**
     * Builds a minimal channel from a featured item. Its single image is reused for image,
     * logoDarkBg and logoLightBg, and type is fixed to "channel". Every other field stays null or
     * false, so description, category, channelInfo and publishingPoint must not be assumed present
     * on channels built this way.
     */
    public ChannelDTO(FeaturedContentDTO clickedContent) {
        this.id = clickedContent.getId();
        this.image = clickedContent.getImage();
        this.logoDarkBg = clickedContent.getImage();
        this.logoLightBg = clickedContent.getImage();
        this.name = clickedContent.getName();
        this.type = "channel";
        this.position = clickedContent.getOrder();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLogoLightBg() {
        return logoLightBg;
    }

    public void setLogoLightBg(String logoLightBg) {
        this.logoLightBg = logoLightBg;
    }

    public String getLogoDarkBg() {
        return logoDarkBg;
    }

    public void setLogoDarkBg(String logoDarkBg) {
        this.logoDarkBg = logoDarkBg;
    }

    /**
     * getIsAdult/setIsAdult and getAdult/setAdult (below) both read and write isAdult, so a value
     * set through one pair is seen through the other.
     */
    public Boolean getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(Boolean adult) {
        isAdult = adult;
    }

    public Boolean getIsHD() {
        return isHD;
    }

    public void setIsHD(Boolean HD) {
        isHD = HD;
    }

    public Boolean getHasEPG() {
        return hasEPG;
    }

    public void setHasEPG(Boolean hasEPG) {
        this.hasEPG = hasEPG;
    }

    public Boolean getHasSubtitles() {
        return hasSubtitles;
    }

    public void setHasSubtitles(Boolean subtitles) {
        hasSubtitles = subtitles;
    }

    public Integer getSubtitleType() {
        return subtitleType;
    }

    public void setSubtitleType(Integer subtitleType) {
        this.subtitleType = subtitleType;
    }

    public Boolean getAdult() {
        return isAdult;
    }

    public void setAdult(Boolean adult) {
        isAdult = adult;
    }

    /**
     * Same field as getIsHD/setIsHD above; both pairs share isHD.
     */
    public Boolean getHD() {
        return isHD;
    }

    public void setHD(Boolean HD) {
        isHD = HD;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    public void setCategory(CategoryDTO category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PublishingPointDTO getPublishingPoint() {
        return publishingPoint;
    }

    public void setPublishingPoint(PublishingPointDTO publishingPoint) {
        this.publishingPoint = publishingPoint;
    }

    /**
     * Follows the boolean is/set naming, so under JavaBeans rules the property is named
     * externalStream rather than isExternalStream.
     */
    public boolean isExternalStream() {
        return isExternalStream;
    }

    public void setExternalStream(boolean externalStream) {
        isExternalStream = externalStream;
    }

    public boolean isDualChannel() {
        return isDualChannel;
    }

    public void setDualChannel(boolean dualChannel) {
        isDualChannel = dualChannel;
    }

    public String getDualChannelId() {
        return dualChannelId;
    }

    public void setDualChannelId(String dualChannelId) {
        this.dualChannelId = dualChannelId;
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

    @Override
    public String toString() {
        return "ChannelDTO{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", position=" + position +
                ", description='" + description + '\'' +
                ", image='" + image + '\'' +
                ", logoLightBg='" + logoLightBg + '\'' +
                ", logoDarkBg='" + logoDarkBg + '\'' +
                ", type='" + type + '\'' +
                ", isAdult=" + isAdult +
                ", isHD=" + isHD +
                ", hasEPG=" + hasEPG +
                ", hasSubtitles=" + hasSubtitles +
                ", isExternalStream=" + isExternalStream +
                ", subtitleType=" + subtitleType +
                ", category=" + category +
                ", publishingPoint=" + publishingPoint +
                ", isDualChannel=" + isDualChannel +
                ", dualChannelId='" + dualChannelId + '\'' +
                '}';
    }

    /**
     * Returns the stored list itself, so changes made through it by a caller show up in this
     * channel; it is null until set.
     */
    public List<ChannelInfo> getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(List<ChannelInfo> channelInfo) {
        this.channelInfo = channelInfo;
    }
}
