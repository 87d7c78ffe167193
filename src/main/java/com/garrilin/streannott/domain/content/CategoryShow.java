/*
 * Pairs a CategoryDTO with a VOD id kept as latestVodId, as a plain mutable holder without logic.
 */
package com.garrilin.streannott.domain.content;

public class CategoryShow {
    private CategoryDTO category;
    private String latestVodId;

    public CategoryDTO getCategory() {
        return category;
    }

    public void setCategory(CategoryDTO category) {
        this.category = category;
    }

    public String getLatestVodId() {
        return latestVodId;
    }

    public void setLatestVodId(String latestVodId) {
        this.latestVodId = latestVodId;
    }
}
