package com.garrilin.streannott.interfaces;

import com.garrilin.streannott.domain.user.ServiceDTO;

import java.util.List;

/**
 * Hands the services list the server returned (e.g. after a cancellation) back to the screen.
 */
public interface SubscriptionInterface {
    void reloadServices(List<ServiceDTO> services);
}
