package com.garrilin.streannott.adapter.recycler;

/**
 * Reports the data item behind a tapped row or tile, e.g. a FeaturedContentDTO, a Season or a
 * VideoOnDemand episode. The receiver casts it to the type it expects.
 */
public interface ItemClickInterface {

    void onItemClick(Object item);
}
