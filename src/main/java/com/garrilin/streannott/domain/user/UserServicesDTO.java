/*
 * Groups every kind of content the user's plans open into six lists: channels, radios, videos on
 * demand, news, shows and YouTube videos. News reuses VideoOnDemandDTO, so a news item and a VOD
 * share one shape and differ only by the list holding them. No list has a setter, and each stays
 * null until filled by reflection.
 */
package com.garrilin.streannott.domain.user;

import com.garrilin.streannott.domain.content.ChannelDTO;
import com.garrilin.streannott.domain.content.RadioDTO;
import com.garrilin.streannott.domain.content.ShowDTO;
import com.garrilin.streannott.domain.content.VideoOnDemandDTO;
import com.garrilin.streannott.domain.reseller.YoutubeVideos;

import java.util.List;

/**
 * Everything the user's plans give access to.
 */
public class UserServicesDTO {
    private List<ChannelDTO> channels;
    private List<RadioDTO> radios;
    private List<VideoOnDemandDTO> vods;
    private List<VideoOnDemandDTO> news;
    private List<ShowDTO> shows;
    private List<YoutubeVideos> youtubeVideos;

    public List<ChannelDTO> getChannels() {
        return channels;
    }

    public List<RadioDTO> getRadios() {
        return radios;
    }

    public List<VideoOnDemandDTO> getVods() {
        return vods;
    }

    public List<VideoOnDemandDTO> getNews() {
        return news;
    }

    public List<ShowDTO> getShows() {
        return shows;
    }

    public List<YoutubeVideos> getYoutubeVideos() {
        return youtubeVideos;
    }

    @Override
    public String toString() {
        // Prints all six lists in full, so the text grows with the size of the catalogue.
        return "UserServicesDTO{" +
                "channels=" + channels +
                ", radios=" + radios +
                ", vods=" + vods +
                ", news=" + news +
                ", shows=" + shows +
                ", youtubeVideos=" + youtubeVideos +
                '}';
    }
}
