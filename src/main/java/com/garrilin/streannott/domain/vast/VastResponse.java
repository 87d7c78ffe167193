package com.garrilin.streannott.domain.vast;

/**
 * VAST ad data attached to a featured item. It is carried as received; nothing reads its content.
 */
public class VastResponse {
}
