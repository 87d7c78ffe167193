package com.garrilin.streannott.domain.user;

/**
 * An IP filter rule of the user's account. Stored as received; nothing reads its content.
 */
public class IPFilterRule {
}
