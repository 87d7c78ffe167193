/*
 * Holds a category flattened from a CategoryDTO, keeping only the CategoryInfoDTO for the app's
 * selected language instead of the whole list.
 */
package com.garrilin.streannott.domain.content;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {

    private String id;
    private String type;
    private Integer order;
    private String image;
    private String defaultLanguageCode;
    private CategoryInfoDTO categoryInfo;

    public Category() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public CategoryInfoDTO getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(CategoryInfoDTO categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    public String getDefaultLanguageCode() {
        return defaultLanguageCode;
    }

    public void setDefaultLanguageCode(String defaultLanguageCode) {
        this.defaultLanguageCode = defaultLanguageCode;
    }

    /**
     * getCategoryInfos must be non-null and non-empty, and every entry needs a language code.
     * Otherwise findCategoryInfo throws while iterating or on get(0).
     */
    public Category(CategoryDTO categoryDTO) {
        this.id = categoryDTO.getId();
        this.type = categoryDTO.getType();
        this.order = categoryDTO.getOrder();
        this.image = categoryDTO.getImage();
        this.defaultLanguageCode = categoryDTO.getDefaultLanguageCode();
        this.categoryInfo = findCategoryInfo(categoryDTO.getCategoryInfos());

    }

    // info for the selected language, otherwise the first one
    private CategoryInfoDTO findCategoryInfo(List<CategoryInfoDTO> categoryInfos) {
        for(CategoryInfoDTO categoryInfo:categoryInfos){
            // Only the stored code is uppercased. A code such as "en" matches a selected "EN", but
            // a lowercase selected value never matches. The first match in list order wins.
            if (categoryInfo.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())){
                return categoryInfo;
            }
        }
        return categoryInfos.get(0);
    }

    @Override
    public String toString() {
        return "Category{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", order=" + order +
                ", image='" + image + '\'' +
                ", defaultLanguageCode='" + defaultLanguageCode + '\'' +
                ", categoryInfo=" + categoryInfo +
                '}';
    }
}
