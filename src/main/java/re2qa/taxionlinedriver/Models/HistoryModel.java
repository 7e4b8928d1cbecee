/*
 * Holds the driver's past trips parsed from a server reply. Each HistoryData holds the pick-up and
 * destination, the hire time, the fare estimate, and the rider's image, phone and name. The fields
 * are private and have no setters or constructor, so only reflection-based parsing can fill them.
 * A key missing from the reply leaves its field null.
 */
package re2qa.taxionlinedriver.Models;

import java.util.List;

/**
 * The driver's past trips, as the server sends them under "history_driver".
 */
public class HistoryModel {

    /**
     * Null, not an empty list, when the reply has no history_driver key.
     */
    private List<HistoryData> history_driver;

    public List<HistoryData> getHistory_driver() {
        return history_driver;
    }

    /**
     * Every value is kept as a String, including the fare and the date-time, so callers must parse
     * them themselves.
     */
    public static class HistoryData {
        private String pick_location;
        private String destination_location;
        private String hire_date_time;
        private String fair_estimate;
        private String user_image;
        private String phone_number;
        private String first_name;
        private String last_name;

        public String getPick_location() {
            return pick_location;
        }

        public String getDestination_location() {
            return destination_location;
        }

        public String getHire_date_time() {
            return hire_date_time;
        }

        public String getFair_estimate() {
            return fair_estimate;
        }

        public String getUser_image() {
            return user_image;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }
    }
}
