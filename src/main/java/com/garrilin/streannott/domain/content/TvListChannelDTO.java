/*
 * Read-only holder for one channel's id, name, image and the list of its recorded programmes; the
 * fields are set only from outside this class's code.
 */
package com.garrilin.streannott.domain.content;

import java.util.List;

/**
 * A channel with the user's recorded programmes on it.
 */
public class TvListChannelDTO {
    private String id;
    private String name;
    private String image;
    private List<TvListTvProgramDTO> tvPrograms;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this channel; it is null if
     * never filled.
     */
    public List<TvListTvProgramDTO> getTvPrograms() {
        return tvPrograms;
    }

    @Override
    public String toString() {
        return "TvListChannelDTO{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", tvPrograms=" + tvPrograms +
                '}';
    }
}
