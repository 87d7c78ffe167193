/*
 * Pairs a language code with a category's name in that language, read through getters.
 */
package com.garrilin.streannott.domain.content;

import java.io.Serializable;

/**
 * One language's name for a category.
 */
public class CategoryInfoDTO implements Serializable {
    private String languageCode;
    private String name;

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' between quotes, which looks the same as a name that is
        // literally the text null.
        return "CategoryInfoDTO{" +
                "languageCode='" + languageCode + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
