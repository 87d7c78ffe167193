/*
 * Read-only triple of name, description and language code; no code here assigns the fields, so
 * they stay null unless filled from outside.
 */
package com.garrilin.streannott.domain.reseller;

import java.io.Serializable;

/**
 * One language's name and description, used by brands, events and ticket types.
 */
public class DataInfo implements Serializable {
    private String name;
    private String description;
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
        // Prints all three fields, with a null one shown as 'null' in quotes.
        return "DataInfo{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", languageCode='" + languageCode + '\'' +
                '}';
    }
}
