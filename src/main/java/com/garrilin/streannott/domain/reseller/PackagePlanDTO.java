/*
 * Read-only holder for one package plan: payment type, price and limits, per-language infos, and
 * lists of the channels, videos, radios, shows and news it includes. The numeric and flag fields
 * are boxed, so each getter may return null and a caller must check before unboxing. Serializing a
 * plan also writes every list element, so each element type must be serializable as well.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.domain.content.RadioDTO;
import com.garrilin.streannott.domain.content.ShowDTO;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A package plan with its content, as the server sends it.
 */
public class PackagePlanDTO implements Serializable {
    private String id;
    /**
     * e.g. "subscription".
     */
    private String paymentType;
    /**
     * Boxed, like the flags and limits below: each may be null when the server leaves it out.
     */
    private Long price;
    /**
     * Unboxing in a condition, as in if (plan.getIsForSale()), throws NullPointerException when
     * this is null.
     */
    private Boolean isForSale;
    /**
     * The name is spelled as it stands; its getter is getRecordingSecondsAvalable.
     */
    private Long recordingSecondsAvalable;
    private Integer maxDevices;
    private Integer durationInDays;
    private List<PackagePlanInfoDTO> packagePlanInfos;
    private List<ChannelDTO> channels;
    private List<VideoOnDemandDTO> vods;
    private List<RadioDTO> radios;
    private List<ShowDTO> shows;
    /**
     * Same element type as vods; the two lists are kept apart only by the field that holds them.
     */
    private List<VideoOnDemandDTO> news;

    public String getId() {
        return id;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public Long getPrice() {
        return price;
    }

    public Boolean getIsForSale() {
        return isForSale;
    }

    public Long getRecordingSecondsAvalable() {
        return recordingSecondsAvalable;
    }

    public Integer getMaxDevices() {
        return maxDevices;
    }

    public Integer getDurationInDays() {
        return durationInDays;
    }

    public List<PackagePlanInfoDTO> getPackagePlanInfos() {
        return packagePlanInfos;
    }

    public List<ChannelDTO> getChannels() {
        return channels;
    }

    public List<VideoOnDemandDTO> getVods() {
        return vods;
    }

    public List<RadioDTO> getRadios() {
        return radios;
    }

    public List<ShowDTO> getShows() {
        return shows;
    }

    public List<VideoOnDemandDTO> getNews() {
        return news;
    }

    @Override
    public String toString() {
        // Prints every list in full, so a plan with many items gives very long text.
        return "PackagePlanDTO{" +
                "id='" + id + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", price=" + price +
                ", isForSale=" + isForSale +
                ", recordingSecondsAvalable=" + recordingSecondsAvalable +
                ", maxDevices=" + maxDevices +
                ", durationInDays=" + durationInDays +
                ", packagePlanInfos=" + packagePlanInfos +
                ", channels=" + channels +
                ", vods=" + vods +
                ", radios=" + radios +
                ", shows=" + shows +
                ", news=" + news +
                '}';
    }
}
