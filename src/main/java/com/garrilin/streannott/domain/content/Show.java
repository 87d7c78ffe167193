package com.garrilin.streannott.domain.content;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A TV show with its seasons, as shown on the show details screen.
 */
public class Show {
    private String id;
    private String title;
    private String description;
    private String image;
    private String contentRating;
    private String rating;
    /**
     * What its episodes cost together; 0 for a free show.
     */
    private Long price;
    private List<Season> seasons;

    /**
     * A show is a category of type "show"; its episodes are the videos filed under it. The
     * episodes are grouped into seasons by the year they aired, numbered from 1 in airing order,
     * and keep their order within a season. The content rating is the first one an episode gives.
     */
    public Show(Category category, List<VideoOnDemand> episodes) {
        this.id = category.getId();
        this.title = category.getCategoryInfo() != null ? category.getCategoryInfo().getName() : null;
        this.image = category.getImage();
        this.price = 0L;
        // The description and rating come with the show in the user's services.
        ShowDTO showDTO = SharedPreferencesHelper.getShowById(id);
        if (showDTO != null) {
            this.description = showDTO.getDescription();
            this.rating = showDTO.getRating();
        }

        Map<Integer, List<VideoOnDemand>> episodesByYear = new TreeMap<>();
        for (VideoOnDemand episode : episodes) {
            price += episode.getPrice();
            if (contentRating == null) {
                contentRating = episode.getContentRating();
            }
            List<VideoOnDemand> yearEpisodes = episodesByYear.get(episode.getYear());
            if (yearEpisodes == null) {
                yearEpisodes = new ArrayList<>();
                episodesByYear.put(episode.getYear(), yearEpisodes);
            }
            yearEpisodes.add(episode);
        }

        this.seasons = new ArrayList<>();
        for (List<VideoOnDemand> seasonEpisodes : episodesByYear.values()) {
            seasons.add(new Season(String.valueOf(seasons.size() + 1), seasonEpisodes));
        }
    }

    /**
     * The show with the given id among the user's videos: its category is the one of type "show"
     * with that id and its episodes are the videos filed under it. Null when no video is.
     */
    public static Show find(String showId, List<VideoOnDemandDTO> vods) {
        Category category = null;
        List<VideoOnDemand> episodes = new ArrayList<>();
        for (VideoOnDemandDTO vod : vods) {
            if (vod.getCategories() != null) {
                for (CategoryDTO categoryDTO : vod.getCategories()) {
                    if ("show".equals(categoryDTO.getType()) && categoryDTO.getId().equals(showId)) {
                        category = new Category(categoryDTO);
                        episodes.add(new VideoOnDemand(vod, categoryDTO, true));
                    }
                }
            }
        }
        return category != null ? new Show(category, episodes) : null;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getContentRating() {
        return contentRating;
    }

    public String getRating() {
        return rating;
    }

    public Long getPrice() {
        return price;
    }

    public List<Season> getSeasons() {
        return seasons;
    }
}
