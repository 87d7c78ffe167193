package com.garrilin.streannott.domain.user;

import com.garrilin.streannott.domain.content.TvProgramDTO;

import java.io.Serializable;

/**
 * A programme recording of the user. Passed in Intent extras, hence Serializable.
 */
public class UserVideoDTO implements Serializable {
    private String id;
    private TvProgramDTO tvProgram;

    public String getId() {
        return id;
    }

    public TvProgramDTO getTvProgram() {
        return tvProgram;
    }

    @Override
    public String toString() {
        return "UserVideoDTO{" +
                "id='" + id + '\'' +
                ", tvProgram=" + tvProgram +
                '}';
    }
}
