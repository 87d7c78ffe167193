/*
 * Builds a single-language video-on-demand item from a VideoOnDemandDTO. The main constructor
 * copies the scalar fields. It then picks one VideoOnDemandInfoDTO whose language code matches
 * SharedPreferencesHelper.getSelectedLanguage(), falling back to the first entry. It also cuts the
 * given CategoryDTO's info list down to a single entry by a similar rule. That narrowing writes
 * into the CategoryDTO passed in, so the caller's object changes too. A second constructor builds
 * a minimal item from a FeaturedContentDTO, filling only the id, the poster image and the title.
 */
package com.garrilin.streannott.domain.content;

import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapted version of {@link VideoOnDemandDTO}
 */

public class VideoOnDemand implements Serializable {
    private String id;
    private int duration;
    private int year;
    private long price;
    private String image;
    private String posterImage;
    private String contentRating;
    private String imdbRating;
    /**
     * No constructor assigns this, so it stays false unless setExternalStream is called.
     */
    private boolean isExternalStream;
    private String facebookProfile;
    private String instagramProfile;
    private String twitterProfile;
    private String whatsappProfile;
    /**
     * Stays false when the source DTO reports null.
     */
    private boolean hasTrailer;

    private CategoryDTO category;
    private List<NameDTO> names;
    /**
     * Package-private, unlike the other fields. It stays null when the source DTO had no info
     * entries.
     */
    VideoOnDemandInfoDTO videoOnDemandInfo;

    public VideoOnDemand(){

    }

    /**
     * Minimal item: the featured content's image becomes the poster image, and its name becomes
     * the title of a new info object. Duration, year and price stay 0, and category and names stay
     * null.
     */
    public VideoOnDemand(FeaturedContentDTO clickedContent) {
        this.id = clickedContent.getId();
        this.posterImage = clickedContent.getImage();
        VideoOnDemandInfoDTO vodInfo = new VideoOnDemandInfoDTO();
        vodInfo.setTitle(clickedContent.getName());
        videoOnDemandInfo = vodInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Boxes the int field, so it never returns null. setDuration unboxes its argument and throws
     * NullPointerException when given null.
     */
    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public String getContentRating() {
        return contentRating;
    }

    public void setContentRating(String contentRating) {
        this.contentRating = contentRating;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    public void setCategory(CategoryDTO category) {
        this.category = category;
    }

    public List<NameDTO> getNames() {
        return names;
    }

    public void setNames(List<NameDTO> names) {
        this.names = names;
    }

    public VideoOnDemandInfoDTO getVideoOnDemandInfo() {
        return videoOnDemandInfo;
    }

    public void setVideoOnDemandInfo(VideoOnDemandInfoDTO videoOnDemandInfo) {
        this.videoOnDemandInfo = videoOnDemandInfo;
    }

    public boolean isHasTrailer() {
        return hasTrailer;
    }

    public void setHasTrailer(boolean hasTrailer) {
        this.hasTrailer = hasTrailer;
    }

    /**
     * Narrows the category with findCategory, the plain language match, rather than the variant
     * that also requires a name.
     */
    public VideoOnDemand(VideoOnDemandDTO vod, CategoryDTO category) {
       this(vod, category, false);
    }

    public VideoOnDemand(VideoOnDemandDTO vod, CategoryDTO category, boolean includeCatWithName) {
        this.id = vod.getId();
        this.duration = vod.getDuration();
        this.year = vod.getYear();
        this.price = vod.getPrice();
        this.image = vod.getImage();
        this.posterImage = vod.getPosterImage();
        this.contentRating = vod.getContentRating();
        this.imdbRating = vod.getImdbRating();
        this.facebookProfile = vod.getFacebookProfile();
        this.twitterProfile = vod.getTwitterProfile();
        this.instagramProfile = vod.getInstagramProfile();
        this.whatsappProfile = vod.getWhatsappProfile();
        // A null category leaves the field null. Otherwise the passed object itself is narrowed
        // and stored.
        if (category != null) {
            if (includeCatWithName){
                this.category = findCategoryWithName(category);
            } else {
                this.category = findCategory(category);
            }
        }
        this.names = vod.getNames();
        // Copied only when present, because unboxing a null Boolean would throw.
        if (vod.getHasTrailer() != null){
            this.hasTrailer = vod.getHasTrailer();
        }

        // The size check guarantees that the fallback to get(0) in findVideoOnDemandInfo has an
        // element to return.
        if (vod.getVideoOnDemandInfos() != null && vod.getVideoOnDemandInfos().size() > 0) {
            videoOnDemandInfo = findVideoOnDemandInfo(vod.getVideoOnDemandInfos());
        }
    }

    /**
     * Returns the first entry whose upper-cased language code equals the selected language
     * exactly, and otherwise the first entry. With entries EN and DE and the selection DE, it
     * returns the DE entry; with FR, it returns EN. A match is only possible when the stored
     * selection is itself upper case. Every language code it reaches must be non-null.
     */
    private VideoOnDemandInfoDTO findVideoOnDemandInfo(List<VideoOnDemandInfoDTO> videoOnDemandInfos) {
        for (VideoOnDemandInfoDTO dto : videoOnDemandInfos) {
            if (dto.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                return dto;
            }
        }

        return videoOnDemandInfos.get(0);
    }

    /**
     * Replaces the category's info list with a new one-element list. That element is the first
     * info matching the selected language, or else the first info overall. The list must be
     * non-null and non-empty; an empty one makes get(0) throw IndexOutOfBoundsException.
     */
    private CategoryDTO findCategory(CategoryDTO category) {
        List<CategoryInfoDTO> selectedCategoryInfos = category.getCategoryInfos();
        List<CategoryInfoDTO> categoryInfos = new ArrayList<>();
        category.setCategoryInfos(null);
        for (CategoryInfoDTO categoryInfo : selectedCategoryInfos) {
            if (categoryInfo.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                categoryInfos.add(categoryInfo);
                category.setCategoryInfos(categoryInfos);
                return category;
            }
        }
        categoryInfos.add(selectedCategoryInfos.get(0));
        category.setCategoryInfos(categoryInfos);
        return category;
    }
    /**
     * Like findCategory, but it compares language codes ignoring case and accepts a match only if
     * its name is non-null and non-empty. Otherwise it falls back to getCatInfoWithName, whose
     * null result leaves a list holding one null element.
     */
    private CategoryDTO findCategoryWithName(CategoryDTO category) {
        List<CategoryInfoDTO> selectedCategoryInfos = category.getCategoryInfos();
        List<CategoryInfoDTO> categoryInfos = new ArrayList<>();
        category.setCategoryInfos(null);
        for (CategoryInfoDTO categoryInfo : selectedCategoryInfos) {
            if (categoryInfo.getLanguageCode().toUpperCase().equalsIgnoreCase(SharedPreferencesHelper.getSelectedLanguage())) {
                if (categoryInfo.getName() != null && !categoryInfo.getName().isEmpty()) {
                    categoryInfos.add(categoryInfo);
                    category.setCategoryInfos(categoryInfos);
                    return category;
                }
            }
        }
        categoryInfos.add(getCatInfoWithName(selectedCategoryInfos));
        category.setCategoryInfos(categoryInfos);
        return category;
    }

    /**
     * Scans every info without stopping, so it returns the last one with a non-empty name. For
     * names "", "News", "Sport" it returns the Sport info. Null or empty input, or no named info,
     * gives null.
     */
    private CategoryInfoDTO getCatInfoWithName(List<CategoryInfoDTO> infos) {
        CategoryInfoDTO categoryInfoDTO = null;
        if (infos != null && !infos.isEmpty()) {
            for (CategoryInfoDTO info : infos) {
                if (info.getName() != null && !info.getName().isEmpty()) {
                    categoryInfoDTO = info;
                }
            }
            return categoryInfoDTO;
        }
        return null;
    }

    public boolean isExternalStream() {
        return isExternalStream;
    }

    public void setExternalStream(boolean externalStream) {
        this.isExternalStream = externalStream;
    }

    public String getFacebookProfile() {
        return facebookProfile;
    }

    public void setFacebookProfile(String facebookProfile) {
        this.facebookProfile = facebookProfile;
    }

    public String getInstagramProfile() {
        return instagramProfile;
    }

    public void setInstagramProfile(String instagramProfile) {
        this.instagramProfile = instagramProfile;
    }

    public String getTwitterProfile() {
        return twitterProfile;
    }

    public void setTwitterProfile(String twitterProfile) {
        this.twitterProfile = twitterProfile;
    }

    public String getWhatsappProfile() {
        return whatsappProfile;
    }

    public void setWhatsappProfile(String whatsappProfile) {
        this.whatsappProfile = whatsappProfile;
    }

    @Override
    public String toString() {
        // Nested category, names and info are rendered through their own toString, and strings are
        // single-quoted.
        return "VideoOnDemand{" +
                "id='" + id + '\'' +
                ", duration=" + duration +
                ", year=" + year +
                ", price=" + price +
                ", image='" + image + '\'' +
                ", posterImage='" + posterImage + '\'' +
                ", contentRating='" + contentRating + '\'' +
                ", imdbRating='" + imdbRating + '\'' +
                ", category=" + category +
                ", names=" + names +
                ", videoOnDemandInfo=" + videoOnDemandInfo +
                ", isExternalStream=" + isExternalStream +
                ", hasTrailer=" + hasTrailer +
                ", facebookProfile='" + facebookProfile + '\'' +
                ", instagramProfile='" + instagramProfile + '\'' +
                ", twitterProfile='" + twitterProfile + '\'' +
                ", whatsappProfile='" + whatsappProfile + '\'' +
                '}';
    }
}
