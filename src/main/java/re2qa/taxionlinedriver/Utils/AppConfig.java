/*
 * Holds the server endpoint URLs, each built once, when AppConfig is first initialized, by
 * appending a path to Utils.BaseURL.
 */
package re2qa.taxionlinedriver.Utils;

public class AppConfig {

    /**
     * Target of the registration POST in RegisterActivity.
     */
    public static String API_Register = Utils.BaseURL + "driver_registration";

    public static String API_Login = Utils.BaseURL + "driver_login";
    public static String API_Forget_password = Utils.BaseURL + "forget_password_driver";
    public static String APiUserData = Utils.BaseURL + "get_driver";
    public static String APi_updateProfile = Utils.BaseURL + "driver_update";
    /**
     * This is the only URL here ending in a slash, so text appended to it forms a further path
     * segment.
     */
    public static String APi_Driver_History = Utils.BaseURL + "getDriverHistory/";
    public static String APi_JobDetails = Utils.BaseURL + "jobDetailDriver";
    public static String APi_accept_job = Utils.BaseURL + "accept_job";
    public static String APi_driver_reject_job = Utils.BaseURL + "driver_reject_job";
    public static String APi_driver_start_job = Utils.BaseURL + "driver_start_job";
    public static String APi_driver_end_job = Utils.BaseURL + "driver_end_job";
    public static String APi_driver_running_job_detail = Utils.BaseURL + "driver_running_job_detail";
    public static String APi_update_driver_location = Utils.BaseURL + "update_driver_location";
    public static String APi_collect_fare = Utils.BaseURL + "collect_fare";
    public static String APi_driver_notificationlist = Utils.BaseURL + "driver_notificationlist";


}
