/*
 * Read-only holder for one YouTube entry the reseller offers: its own id, the YouTube id, a type
 * string, name, image and categories. No code here assigns the fields.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.domain.content.CategoryDTO;

import java.util.List;

/**
 * A YouTube video or playlist the reseller offers.
 */
public class YoutubeVideos {
    private String id;
    /**
     * The YouTube video or playlist id.
     */
    private String youtubeId;
    /**
     * "playlist" or a single video.
     */
    private String type;
    private String name;
    private String image;
    private List<CategoryDTO> categories;

    public String getId() {
        return id;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    /**
     * Returns the raw string; this class has no check for the playlist value, so callers compare
     * it themselves.
     */
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the stored list, which may be null.
     */
    public List<CategoryDTO> getCategories() {
        return categories;
    }

    @Override
    public String toString() {
        return "YoutubeVideos{" +
                "id='" + id + '\'' +
                ", youtubeId='" + youtubeId + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", categories=" + categories +
                '}';
    }
}
