/*
 * Serializable, mutable channel model built either from a full ChannelDTO or from a
 * FeaturedContentDTO, which fills only a few fields. The ChannelDTO path copies nearly every field
 * and chooses one ChannelInfo for the selected language. EpgDatabaseHelper uses getId to filter
 * TVPROGRAM rows and getPublishingPoint to decide how far back the schedule reaches.
 */
package com.garrilin.streannott.domain.content;

import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.domain.reseller.PublishingPointDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.List;

public class Channel implements Serializable {

    /**
     * Matched against the CHANNELID column in the EPG queries.
     */
    private String id;
    private String name;
    private Integer position;
    private String description;
    private String image;
    private String logoLightBg;
    private String logoDarkBg;
    private String type;
    /**
     * The Boolean wrappers can be null, unlike the primitive isExternalStream and isDualChannel,
     * which default to false. Unboxing a null one in a condition throws NullPointerException.
     */
    private Boolean isAdult;
    private Boolean isHD;
    private Boolean hasEPG;
    private Boolean hasSubtitles;
    private boolean isExternalStream;
    private Integer subtitleType;
    private CategoryDTO category;
    /**
     * When recording is available and archive hours are set, the EPG list query widens to include
     * programs that ended within that archive window.
     */
    private PublishingPointDTO publishingPoint;
    private boolean isDualChannel;
    private String dualChannelId;
    private String facebookProfile;
    private String instagramProfile;
    private String twitterProfile;
    private String whatsappProfile;
    private ChannelInfo channelInfo;

    public Channel() {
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
     * getIsAdult/setIsAdult and getAdult/setAdult read and write the same field. getIsHD/setIsHD
     * and getHD/setHD do the same for isHD.
     */
    public Boolean getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(Boolean isAdult) {
        this.isAdult = isAdult;
    }

    public Boolean getIsHD() {
        return isHD;
    }

    public void setIsHD(Boolean isHD) {
        this.isHD = isHD;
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

    public void setHasSubtitles(Boolean hasSubtitles) {
        this.hasSubtitles = hasSubtitles;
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

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    /**
     * Builds a minimal channel. The single image fills image and both logo fields, type is fixed
     * to "channel", and position comes from the featured order. All other fields keep their
     * defaults, so publishingPoint is null and the EPG query gets no archive window.
     */
    public Channel(FeaturedContentDTO clickedContent) {
        this.id = clickedContent.getId();
        this.image = clickedContent.getImage();
        this.logoDarkBg = clickedContent.getImage();
        this.logoLightBg = clickedContent.getImage();
        this.name = clickedContent.getName();
        this.type = "channel";
        this.position = clickedContent.getOrder();
    }

    public Channel(ChannelDTO channelDTO) {
        this.id = channelDTO.getId();
        this.name = channelDTO.getName();
        this.position = channelDTO.getPosition();
        this.description = channelDTO.getDescription();
        this.image = channelDTO.getImage();
        this.logoLightBg = channelDTO.getLogoLightBg();
        this.logoDarkBg = channelDTO.getLogoDarkBg();
        this.type = channelDTO.getType();
        this.isAdult = channelDTO.getIsAdult();
        this.isHD = channelDTO.getIsHD();
        this.hasEPG = channelDTO.getHasEPG();
        this.hasSubtitles = channelDTO.getHasSubtitles();
        this.isExternalStream = channelDTO.isExternalStream();
        this.subtitleType = channelDTO.getSubtitleType();
        this.category = channelDTO.getCategory();
        this.publishingPoint = channelDTO.getPublishingPoint();
        this.isDualChannel = channelDTO.isDualChannel();
        this.dualChannelId = channelDTO.getDualChannelId();
        this.facebookProfile= channelDTO.getFacebookProfile();
        this.instagramProfile = channelDTO.getInstagramProfile();
        this.twitterProfile = channelDTO.getTwitterProfile();
        this.whatsappProfile = channelDTO.getWhatsappProfile();
        this.publishingPoint = channelDTO.getPublishingPoint();

        // Only a non-null, non-empty list is searched. Otherwise channelInfo stays null, which
        // keeps findChannelInfo from calling get(0) on an empty list.
        if (channelDTO.getChannelInfo()!=null && channelDTO.getChannelInfo().size()>0){
            this.channelInfo = findChannelInfo(channelDTO.getChannelInfo());
        }

    }

    // info for the selected language, otherwise the first one
    private ChannelInfo findChannelInfo(List<ChannelInfo> channelInfos) {
        for(ChannelInfo channelInfo:channelInfos){
            // Entries without a language code are skipped instead of throwing. The stored code is
            // uppercased before comparing with the selected language, and the first match in list
            // order wins.
            if (channelInfo.getLanguageCode()!=null && channelInfo.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())){
                return channelInfo;
            }
        }
        // Fallback to the first entry. It cannot fail here because the caller guarantees a
        // non-empty list.
        return channelInfos.get(0);
    }

    /**
     * Nested category, publishingPoint and channelInfo are rendered through their own toString.
     */
    @Override
    public String toString() {
        return "Channel{" +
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
                ", facebookProfile='" + facebookProfile + '\'' +
                ", instagramProfile='" + instagramProfile + '\'' +
                ", twitterProfile='" + twitterProfile + '\'' +
                ", whatsappProfile='" + whatsappProfile + '\'' +
                ", channelInfo=" + channelInfo +
                '}';
    }
}
