/*
 * Read-only holder for one recorded programme's id, title and start and end times; no code here
 * assigns the fields.
 */
package com.garrilin.streannott.domain.content;

/**
 * A recorded programme in the DVR list.
 */
public class TvListTvProgramDTO {
    private String id;
    private String title;
    /**
     * Epoch milliseconds.
     */
    private long startDateTime;
    private long endDateTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    /**
     * No unit is stated for the end time, and nothing here checks that it comes after
     * startDateTime.
     */
    public long getEndDateTime() {
        return endDateTime;
    }

    @Override
    public String toString() {
        return "TvListTvProgramDTO{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", startDateTime=" + startDateTime +
                ", endDateTime=" + endDateTime +
                '}';
    }
}
