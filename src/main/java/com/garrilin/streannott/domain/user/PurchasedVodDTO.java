/*
 * Pairs the id of one purchase with the video bought, and neither has a setter. toString nests the
 * video's own toString, so its text depends on VideoOnDemandDTO.
 */
package com.garrilin.streannott.domain.user;

import com.garrilin.streannott.domain.content.VideoOnDemandDTO;

/**
 * A video the user bought.
 */
public class PurchasedVodDTO {
    private String id;
    private VideoOnDemandDTO videoOnDemand;

    public String getId() {
        return id;
    }

    public VideoOnDemandDTO getVideoOnDemand() {
        return videoOnDemand;
    }

    @Override
    public String toString() {
        return "PurchasedVodDTO{" +
                "id='" + id + '\'' +
                ", videoOnDemand=" + videoOnDemand +
                '}';
    }
}
