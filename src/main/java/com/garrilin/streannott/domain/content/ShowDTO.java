/*
 * Read-only holder for one show's id, description and rating; no code here assigns the fields, so
 * each stays null unless filled from outside the class's own code.
 */
package com.garrilin.streannott.domain.content;

import java.io.Serializable;

/**
 * A show the user has access to. Passed in Intent extras, hence Serializable.
 */
public class ShowDTO implements Serializable {
    private String id;
    private String description;
    private String rating;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getRating() {
        return rating;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes, the same as the text null would.
        return "ShowDTO{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", rating='" + rating + '\'' +
                '}';
    }
}
