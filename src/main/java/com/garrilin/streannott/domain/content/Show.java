package com.garrilin.streannott.domain.content;

import java.util.List;

/**
 * A TV show with its seasons, as shown on the show details screen.
 */
public class Show {
    private String id;
    private String title;
    private String description;
    private String image;
    private String contentRating;
    private String rating;
    /**
     * Boxed; null when the show has no price.
     */
    private Long price;
    private List<Season> seasons;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getContentRating() {
        return contentRating;
    }

    public String getRating() {
        return rating;
    }

    public Long getPrice() {
        return price;
    }

    public List<Season> getSeasons() {
        return seasons;
    }
}
