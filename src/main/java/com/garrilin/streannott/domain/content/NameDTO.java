package com.garrilin.streannott.domain.content;

import java.io.Serializable;

/**
 * A name listed with a video. Carried as received and only printed.
 */
public class NameDTO implements Serializable {
    private String name;

    @Override
    public String toString() {
        return "NameDTO{" +
                "name='" + name + '\'' +
                '}';
    }
}
