/*
 * Represents a package plan whose pricing, limits and content lists come straight from a
 * PackagePlanDTO, with the DTO's per-language info entries reduced to one. The DTO constructor
 * copies every field and calls getInfo. getInfo reads the selected language once and returns the
 * first info entry whose upper-cased code equals it, else the first entry, else null. The
 * no-argument constructor and the setters let callers build a plan by hand instead, and in that
 * case no language selection takes place.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.domain.content.RadioDTO;
import com.garrilin.streannott.domain.content.ShowDTO;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class PackagePlan {
    private String id;
    private String paymentType;
    /**
     * price, isForSale, recordingSecondsAvalable, maxDevices and durationInDays are wrapper types,
     * so each can be null when the DTO lacks it, and unboxing a null throws NullPointerException.
     */
    private Long price;
    private Boolean isForSale;
    private Long recordingSecondsAvalable;
    private Integer maxDevices;
    private Integer durationInDays;
    /**
     * Holds the single info entry chosen for the current language at construction time, not the
     * whole list.
     */
    private PackagePlanInfoDTO packagePlanInfo;
    private List<ChannelDTO> channels;
    private List<VideoOnDemandDTO> vods;
    private List<RadioDTO> radios;
    private List<ShowDTO> shows;
    private List<VideoOnDemandDTO> news;

    public PackagePlan() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Boolean getIsForSale() {
        return isForSale;
    }

    public void setIsForSale(Boolean isForSale) {
        this.isForSale = isForSale;
    }

    public Long getRecordingSecondsAvalable() {
        return recordingSecondsAvalable;
    }

    public void setRecordingSecondsAvalable(Long recordingSecondsAvalable) {
        this.recordingSecondsAvalable = recordingSecondsAvalable;
    }

    public Integer getMaxDevices() {
        return maxDevices;
    }

    public void setMaxDevices(Integer maxDevices) {
        this.maxDevices = maxDevices;
    }

    public Integer getDurationInDays() {
        return durationInDays;
    }

    public void setDurationInDays(Integer durationInDays) {
        this.durationInDays = durationInDays;
    }

    public PackagePlanInfoDTO getPackagePlanInfo() {
        return packagePlanInfo;
    }

    public void setPackagePlanInfo(PackagePlanInfoDTO packagePlanInfo) {
        this.packagePlanInfo = packagePlanInfo;
    }

    public List<ChannelDTO> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelDTO> channels) {
        this.channels = channels;
    }

    public List<VideoOnDemandDTO> getVods() {
        return vods;
    }

    public void setVods(List<VideoOnDemandDTO> vods) {
        this.vods = vods;
    }

    public List<RadioDTO> getRadios() {
        return radios;
    }

    public void setRadios(List<RadioDTO> radios) {
        this.radios = radios;
    }

    public List<ShowDTO> getShows() {
        return shows;
    }

    public void setShows(List<ShowDTO> shows) {
        this.shows = shows;
    }

    public List<VideoOnDemandDTO> getNews() {
        return news;
    }

    public void setNews(List<VideoOnDemandDTO> news) {
        this.news = news;
    }


    /**
     * Requires a non-null packagePlanDTO. The content lists are assigned exactly as the DTO
     * getters return them, and info is selected only here, so a later change of language is not
     * reflected.
     */
    public PackagePlan(PackagePlanDTO packagePlanDTO) {
        this.id = packagePlanDTO.getId();
        this.paymentType = packagePlanDTO.getPaymentType();
        this.price = packagePlanDTO.getPrice();
        this.isForSale = packagePlanDTO.getIsForSale();
        this.recordingSecondsAvalable = packagePlanDTO.getRecordingSecondsAvalable();
        this.maxDevices = packagePlanDTO.getMaxDevices();
        this.durationInDays = packagePlanDTO.getDurationInDays();
        this.packagePlanInfo = getInfo(packagePlanDTO.getPackagePlanInfos());
        this.channels = packagePlanDTO.getChannels();
        this.vods = packagePlanDTO.getVods();
        this.radios = packagePlanDTO.getRadios();
        this.shows = packagePlanDTO.getShows();
        this.news = packagePlanDTO.getNews();
    }

    /**
     * For example, entries with codes es and en and the selection EN return the en entry, while
     * the selection DE matches neither and returns es because it comes first. A null or empty list
     * returns null, and each entry needs a non-null language code.
     */
    private PackagePlanInfoDTO getInfo(List<PackagePlanInfoDTO> packagePlanInfoDTO) {
        // Read once before the loop, so every entry is compared against the same value; a null
        // selection never matches and falls through to the first entry.
        String language = SharedPreferencesHelper.getSelectedLanguage();
        if (packagePlanInfoDTO != null && packagePlanInfoDTO.size() > 0) {
            for (PackagePlanInfoDTO info : packagePlanInfoDTO) {
                if (info.getLanguageCode().toUpperCase().equals(language)) {
                    return info;
                }
            }
            return packagePlanInfoDTO.get(0);
        }
        return null;
    }

    @Override
    public String toString() {
        // Each content list is appended through its own toString, so plans with many items produce
        // long output.
        return "PackagePlan{" +
                "id='" + id + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", price=" + price +
                ", isForSale=" + isForSale +
                ", recordingSecondsAvalable=" + recordingSecondsAvalable +
                ", maxDevices=" + maxDevices +
                ", durationInDays=" + durationInDays +
                ", packagePlanInfo=" + packagePlanInfo +
                ", channels=" + channels +
                ", vods=" + vods +
                ", radios=" + radios +
                ", shows=" + shows +
                ", news=" + news +
                '}';
    }
}
