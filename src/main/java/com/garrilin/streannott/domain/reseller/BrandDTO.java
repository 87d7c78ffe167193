package com.garrilin.streannott.domain.reseller;

import java.util.List;

/**
 * A brand that selfie ads can be made for.
 */
public class BrandDTO {
    private String id;
    private String logo;
    private List<DataInfo> infos;
    /**
     * Selfie-ad lengths in seconds the brand accepts.
     */
    private List<Integer> durations;

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public List<DataInfo> getInfos() {
        return infos;
    }

    public List<Integer> getDurations() {
        return durations;
    }

    @Override
    public String toString() {
        return "BrandDTO{" +
                "id='" + id + '\'' +
                ", logo='" + logo + '\'' +
                ", infos=" + infos +
                ", durations=" + durations +
                '}';
    }
}
