package com.garrilin.streannott.domain.content;

import java.util.List;

/**
 * One season of a show with its episodes.
 */
public class Season {
    /**
     * Shown as the season number.
     */
    private String name;
    private List<VideoOnDemand> episodes;

    public Season(String name, List<VideoOnDemand> episodes) {
        this.name = name;
        this.episodes = episodes;
    }

    public String getName() {
        return name;
    }

    public List<VideoOnDemand> getEpisodes() {
        return episodes;
    }
}
