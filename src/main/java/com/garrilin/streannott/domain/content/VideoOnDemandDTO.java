/*
 * Read-only holder for one video's server data: duration, year and price, image and poster
 * addresses, ratings, four social profile strings, a trailer flag and per-language lists of names,
 * infos and categories. No code here assigns the fields, so each keeps its Java default unless
 * filled from outside. Because the object is Serializable, serializing it also writes every list
 * element, so each element type must be serializable too.
 */
package com.garrilin.streannott.domain.content;

import java.io.Serializable;
import java.util.List;

/**
 * A movie or news video as the server sends it, with its texts in every language. Passed in
 * Intent extras, hence Serializable.
 */
public class VideoOnDemandDTO implements Serializable {
    private String id;
    private int duration;
    private int year;
    /**
     * A long whose unit this class does not fix.
     */
    private long price;
    private String image;
    private String posterImage;
    private String contentRating;
    private String imdbRating;
    private String facebookProfile;
    private String instagramProfile;
    private String twitterProfile;
    private String whatsappProfile;
    /**
     * Boxed; null when the server does not say.
     */
    private Boolean hasTrailer;
    private List<NameDTO> names;
    private List<VideoOnDemandInfoDTO> videoOnDemandInfos;
    private List<CategoryDTO> categories;

    public String getId() {
        return id;
    }

    public int getDuration() {
        return duration;
    }

    public int getYear() {
        return year;
    }

    public long getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public String getContentRating() {
        return contentRating;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public String getFacebookProfile() {
        return facebookProfile;
    }

    public String getInstagramProfile() {
        return instagramProfile;
    }

    public String getTwitterProfile() {
        return twitterProfile;
    }

    public String getWhatsappProfile() {
        return whatsappProfile;
    }

    /**
     * Unboxing the result directly, as in if (v.getHasTrailer()), throws NullPointerException when
     * the value is null; Boolean.TRUE.equals avoids that.
     */
    public Boolean getHasTrailer() {
        return hasTrailer;
    }

    /**
     * Returns the stored list, not a copy; each of the three list getters may return null.
     */
    public List<NameDTO> getNames() {
        return names;
    }

    public List<VideoOnDemandInfoDTO> getVideoOnDemandInfos() {
        return videoOnDemandInfos;
    }

    public List<CategoryDTO> getCategories() {
        return categories;
    }

    @Override
    public String toString() {
        // Lists print through their elements' own toString.
        return "VideoOnDemandDTO{" +
                "id='" + id + '\'' +
                ", duration=" + duration +
                ", year=" + year +
                ", price=" + price +
                ", image='" + image + '\'' +
                ", posterImage='" + posterImage + '\'' +
                ", contentRating='" + contentRating + '\'' +
                ", imdbRating='" + imdbRating + '\'' +
                ", facebookProfile='" + facebookProfile + '\'' +
                ", instagramProfile='" + instagramProfile + '\'' +
                ", twitterProfile='" + twitterProfile + '\'' +
                ", whatsappProfile='" + whatsappProfile + '\'' +
                ", hasTrailer=" + hasTrailer +
                ", names=" + names +
                ", videoOnDemandInfos=" + videoOnDemandInfos +
                ", categories=" + categories +
                '}';
    }
}
