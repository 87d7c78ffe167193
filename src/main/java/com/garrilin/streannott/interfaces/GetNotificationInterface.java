package com.garrilin.streannott.interfaces;

import com.garrilin.streannott.domain.user.NotificationDTO;

import java.util.List;

/**
 * Receives the user's notifications once RetrofitTasks.getUserNotifications has fetched them.
 */
public interface GetNotificationInterface {
    void getNotificationsResponse(List<NotificationDTO> notificationDTOs);
}
