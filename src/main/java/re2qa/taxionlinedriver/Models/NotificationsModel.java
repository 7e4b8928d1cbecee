/*
 * Holds the driver's notifications parsed from a reply, each with a type, a message and a job id,
 * all as strings. There are only getters, so a field stays null when its key is absent from the
 * reply.
 */
package re2qa.taxionlinedriver.Models;

import java.util.List;

/**
 * The driver's notifications, as the server sends them under "notifications".
 */
public class NotificationsModel {

    private List<NotificationsData> notifications;

    public List<NotificationsData> getNotifications() {
        return notifications;
    }

    public static class NotificationsData {
        private String notification_type;
        private String notification_message;
        private String job_id;

        public String getNotification_type() {
            return notification_type;
        }

        public String getNotification_message() {
            return notification_message;
        }

        public String getJob_id() {
            return job_id;
        }
    }
}
