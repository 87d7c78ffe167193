/*
 * Pairs the id of one reminder with the TV programme it belongs to, and neither has a setter.
 * toString embeds the programme's own text.
 */
package com.garrilin.streannott.domain.user;

import com.garrilin.streannott.domain.content.TvProgramDTO;

/**
 * A reminder the user set for a TV programme.
 */
public class ReminderDTO {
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
        return "ReminderDTO{" +
                "id='" + id + '\'' +
                ", tvProgram=" + tvProgram +
                '}';
    }
}
