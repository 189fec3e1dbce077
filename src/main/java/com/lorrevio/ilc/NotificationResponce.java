/*
 * Gson fills Notifications from a JSON key with the same name.
 */
package com.lorrevio.ilc;

import java.util.List;

public class NotificationResponce {
    public List<NotificationAlertModel> Notifications;
}
