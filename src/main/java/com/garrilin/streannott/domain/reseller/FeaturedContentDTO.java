/*
 * Describes one item of featured content. It can be filled field by field through setters, or
 * built from a channel, radio or video-on-demand object by one of three convenience constructors.
 * Each convenience constructor sets the type string to "channel", "radio" or "vod" together with
 * id, image and name, and leaves the other fields at their defaults, so the nested objects such as
 * channel or vod stay null. adapterItemType is never set by any constructor and stays null until
 * setAdapterItemType is called. toString produces a one-line dump for logging.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.domain.content.BannerDTO;
import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.domain.content.InsideAds;
import com.garrilin.streannott.domain.content.Radio;
import com.garrilin.streannott.domain.content.RadioDTO;
import com.garrilin.streannott.domain.content.ShowDTO;
import com.garrilin.streannott.domain.content.VideoOnDemand;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.domain.vast.VastResponse;
import com.garrilin.streannott.util.Logger;

public class FeaturedContentDTO {

    /**
     * Public string constants that no code in this class assigns to a field; callers decide where
     * they are used.
     */
    public static final String ADAPTER_ITEM_TYPE_FEATURE_CONTENT = "feature_content";
    public static final String ADAPTER_ITEM_TYPE_CONTINUE_WATCHING = "continue_watching";

    private String id;
    private String image;
    private String imagePlayer;
    private String name;
    private String type;
    private String identifierAndroid;
    /**
     * width, height, order and weight are wrapper types, so they stay null when not supplied and
     * must be null-checked before unboxing.
     */
    private Double width;
    private Double height;
    private Integer order;
    private ChannelDTO channel;
    private RadioDTO radio;
    private VideoOnDemandDTO vod;
    private BannerDTO banner;
    private ShowDTO show;
    private VideoOnDemandDTO news;
    private InsideAds insideAd;
    private VastResponse vastResponse;
    private String videoType;
    private Integer weight;
    private String view;
    /**
     * A primitive, so it reads as false when never set.
     */
    private boolean showWatermark;
    private String adapterItemType;

    /**
     * Leaves every field null or false; the setters fill the object in afterwards.
     */
    public FeaturedContentDTO() {
    }

    /**
     * Builds a channel item. id and name come from the ChannelDTO, image is the separately passed
     * channelImage, order takes the channel's position and weight takes index, so index 3 gives
     * weight 3. The ChannelDTO itself is not stored in the channel field.
     */
    public FeaturedContentDTO(ChannelDTO channelDTO, String channelImage, int index) {
        id = channelDTO.getId();
        image = channelImage;
        name = channelDTO.getName();
        order = channelDTO.getPosition();
        type = "channel";
        weight = index;
    }

    /**
     * Builds a radio item and also copies the radio's player image. name is read through
     * getRadioInfo() with no check, so the radio must carry non-null info.
     */
    public FeaturedContentDTO(Radio radio, String channelImage) {
        id = radio.getId();
        image = channelImage;
        imagePlayer = radio.getImagePlayer();
        name = radio.getRadioInfo().getName();
        type = "radio";

        Logger.log("new FeaturedContentDTO" +  radio.getImagePlayer());
    }

    /**
     * Builds a vod item, using the poster image as image.
     */
    public FeaturedContentDTO(VideoOnDemand vod) {
        id = vod.getId();
        image = vod.getPosterImage();
        // name is set only when the info object exists; otherwise it stays null, and type is still
        // set to "vod".
        if (vod.getVideoOnDemandInfo() != null) {
            name = vod.getVideoOnDemandInfo().getTitle();
        }
        type = "vod";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getWidth() {
        return width;
    }

    public void setWidth(Double width) {
        this.width = width;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public ChannelDTO getChannel() {
        return channel;
    }

    public void setChannel(ChannelDTO channel) {
        this.channel = channel;
    }

    public RadioDTO getRadio() {
        return radio;
    }

    public void setRadio(RadioDTO radio) {
        this.radio = radio;
    }

    public VideoOnDemandDTO getVod() {
        return vod;
    }

    public void setVod(VideoOnDemandDTO vod) {
        this.vod = vod;
    }

    public BannerDTO getBanner() {
        return banner;
    }

    public void setBanner(BannerDTO banner) {
        this.banner = banner;
    }

    public ShowDTO getShow() {
        return show;
    }

    public void setShow(ShowDTO show) {
        this.show = show;
    }

    public VideoOnDemandDTO getNews() {
        return news;
    }

    public void setNews(VideoOnDemandDTO news) {
        this.news = news;
    }

    public String getIdentifierAndroid() {
        return identifierAndroid;
    }

    public void setIdentifierAndroid(String identifierAndroid) {
        this.identifierAndroid = identifierAndroid;
    }

    public InsideAds getInsideAd() {
        return insideAd;
    }

    public void setInsideAd(InsideAds insideAd) {
        this.insideAd = insideAd;
    }

    public VastResponse getVastResponse() {
        return vastResponse;
    }

    public void setVastResponse(VastResponse vastResponse) {
        this.vastResponse = vastResponse;
    }

    public String getImagePlayer() {
        return imagePlayer;
    }

    public void setImagePlayer(String idImagePlayer) {
        this.imagePlayer = idImagePlayer;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public boolean isShowWatermark() {
        return showWatermark;
    }

    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
    }

    public String getAdapterItemType() {
        return adapterItemType;
    }

    public void setAdapterItemType(String adapterItemType) {
        this.adapterItemType = adapterItemType;
    }


    @Override
    public String toString() {
        // Nested objects are appended through their own toString, so how deep the output goes
        // depends on those classes.
        return "FeaturedContentDTO{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", imagePlayer='" + imagePlayer + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", identifierAndroid='" + identifierAndroid + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", order=" + order +
                ", channel=" + channel +
                ", radio=" + radio +
                ", vod=" + vod +
                ", banner=" + banner +
                ", show=" + show +
                ", news=" + news +
                ", insideAd=" + insideAd +
                ", vastResponse=" + vastResponse +
                ", videoType='" + videoType + '\'' +
                ", weight=" + weight +
                ", view='" + view + '\'' +
                ", showWatermark=" + showWatermark +
                '}';
    }
}
