/*
 * Holds one category as received: its id, content kind, sort order, image, default language and
 * per-language names, plus an active flag. Equality and hashing both use the id alone, and the
 * names list is the only field with a setter.
 */
package com.garrilin.streannott.domain.content;

import java.io.Serializable;
import java.util.List;

/**
 * A content category with its names in every language. Two categories with the same id are
 * equal, so a set of them keeps one entry per category.
 */
public class CategoryDTO implements Serializable {
    private String id;
    /**
     * Content kind of the category, e.g. "vod", "show" or "youtube".
     */
    private String type;
    private Integer order;
    private String image;
    private String defaultLanguageCode;
    private List<CategoryInfoDTO> categoryInfos;
    private boolean active;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Boxed, so it can be null when no order was given; unboxing it without a check would throw.
     */
    public Integer getOrder() {
        return order;
    }

    public String getImage() {
        return image;
    }

    public String getDefaultLanguageCode() {
        return defaultLanguageCode;
    }

    public List<CategoryInfoDTO> getCategoryInfos() {
        return categoryInfos;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through this
     * object; the id, and so equality, stays the same.
     */
    public void setCategoryInfos(List<CategoryInfoDTO> categoryInfos) {
        this.categoryInfos = categoryInfos;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // CategoryDTO, even with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CategoryDTO that = (CategoryDTO) o;
        // Two null ids count as equal, so every category without an id collapses into one set
        // entry.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashing in step with equals treating null ids as
        // equal.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "CategoryDTO{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", order=" + order +
                ", image='" + image + '\'' +
                ", defaultLanguageCode='" + defaultLanguageCode + '\'' +
                ", categoryInfos=" + categoryInfos +
                ", active=" + active +
                '}';
    }
}
