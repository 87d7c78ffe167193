package com.garrilin.streannott.domain.content;

import java.io.Serializable;

/**
 * A show the user has access to. Passed in Intent extras, hence Serializable.
 */
public class ShowDTO implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ShowDTO{" +
                "id='" + id + '\'' +
                '}';
    }
}
