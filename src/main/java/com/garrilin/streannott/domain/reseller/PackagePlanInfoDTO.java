/*
 * Read-only name, description and language code for a plan; it is Serializable, so it can travel
 * inside a serialized PackagePlanDTO.
 */
package com.garrilin.streannott.domain.reseller;

import java.io.Serializable;

/**
 * One language's name and description for a package plan.
 */
public class PackagePlanInfoDTO implements Serializable {
    private String name;
    private String description;
    /**
     * Null unless filled from outside this class's code.
     */
    private String languageCode;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String toString() {
        // Each null field prints as 'null' inside quotes.
        return "PackagePlanInfoDTO{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", languageCode='" + languageCode + '\'' +
                '}';
    }
}
