package com.garrilin.streannott.domain.content;

/**
 * One search hit. The id points into the user's services by type.
 */
public class SearchedContent {
    private String id;
    /**
     * channel, radio, vod, news, show or youtube.
     */
    private String type;
    private String image;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "SearchedContent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
