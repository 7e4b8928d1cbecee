// Stand-in for the app's backend server (the API under Utils.BaseURL) and for the distance look-up
// that ending a ride calls (under Utils.DistanceMatrixURL). It keeps drivers, rides,
// notifications and fares in memory and answers on this machine's loopback.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    private static final String API = "/TaxiOnline/api/";
    private static final String IMAGES = "/TaxiOnline/images/";
    private static final String DISTANCE = "/maps/api/distancematrix/json";
    private static final String[] RIDE_FIELDS = {"job_id", "first_name", "last_name", "phone_number", "user_image",
            "pick_location", "destination_location", "hire_date_time", "fair_estimate", "job_status"};
    private static final String[] DRIVER_FIELDS = {"driver_first_name", "driver_last_name", "email_address",
            "phone_number", "country_name", "dialing_code", "driver_car_registration_number", "driver_latitude",
            "driver_lognituide", "driver_status", "token_id", "device_type"};

    /** Drivers by id, each with the form fields it was registered and updated with. */
    public final Map<String, Map<String, String>> drivers = new LinkedHashMap<>();
    /** Rides by job id. */
    public final Map<String, Map<String, String>> rides = new LinkedHashMap<>();
    public final List<Map<String, String>> notifications = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://localhost:" + backend.getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith(IMAGES) && images.containsKey(path.substring(IMAGES.length()))) {
            body = images.get(path.substring(IMAGES.length()));
            type = "image/png";
        } else {
            Object answer;
            if (path.equals(DISTANCE)) {
                answer = distance(form);
            } else if (path.startsWith(API)) {
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                answer = api(path.substring(API.length()).split("/"), form, host);
            } else {
                answer = error("Not found");
            }
            body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private Object api(String[] path, Map<String, String> form, String host) {
        Map<String, String> driver = drivers.get(form.getOrDefault("driver_id", form.get("user_id")));
        switch (path[0]) {
            case "driver_registration":
                return register(form);
            case "driver_login":
                return login(form);
            case "forget_password_driver":
                return forgetPassword(form.get("email_address"));
            case "get_driver":
                return driver == null ? error("Driver not found") : success("result", profile(driver));
            case "driver_update":
                return driver == null ? error("Driver not found") : update(driver, form, host);
            case "update_driver_location":
                return driver == null ? error("Driver not found") : updateLocation(driver, form);
            case "user_hire_driver":
                return driver == null ? error("Driver not found") : hire(form);
            case "driver_notificationlist":
                return notificationList(form.get("driver_id"));
            case "jobDetailDriver":
                Map<String, String> ride = rides.get(form.get("job_id"));
                return ride == null ? error("Job not found") : success("result", pick(ride, RIDE_FIELDS));
            case "driver_running_job_detail":
                return runningRide(form.get("driver_id"));
            case "accept_job":
                return move(form, "pending", "job_assigned");
            case "driver_reject_job":
                return move(form, "pending", "rejected");
            case "driver_start_job":
                return move(form, "job_assigned", "Running");
            case "driver_end_job":
                return endRide(form);
            case "collect_fare":
                return move(form, "ended", "completed");
            case "getDriverHistory":
                return history(path.length > 1 ? path[1] : "");
            default:
                return error("Not found");
        }
    }

    private Map<String, Object> register(Map<String, String> form) {
        if (findByEmail(form.get("email_address")) != null) {
            return error("Driver is already registered");
        }
        Map<String, String> driver = pick(form, DRIVER_FIELDS);
        driver.put("id", String.valueOf(drivers.size() + 1));
        driver.put("driver_password", form.get("driver_password"));
        driver.put("driver_image", "");
        drivers.put(driver.get("id"), driver);
        return success("result", pick(driver, "id", "driver_image", "driver_first_name", "driver_last_name"));
    }

    private Map<String, Object> login(Map<String, String> form) {
        Map<String, String> driver = findByEmail(form.get("email_address"));
        if (driver == null || !driver.get("driver_password").equals(form.get("password"))) {
            return error("Email or Password is incorrect");
        }
        if (!form.getOrDefault("driver_token_id", "").isEmpty()) {
            driver.put("token_id", form.get("driver_token_id"));
        }
        return success("data", pick(driver, "id", "driver_image", "driver_first_name", "driver_last_name"));
    }

    /** A known e-mail gets a new password; the server prints the mail that it would send. */
    private Map<String, Object> forgetPassword(String email) {
        Map<String, String> driver = findByEmail(email);
        if (driver == null) {
            return error("User Not Found");
        }
        String password = UUID.randomUUID().toString().substring(0, 8);
        driver.put("driver_password", password);
        System.out.println("Mail to " + email + ": your new password is " + password);
        return success("message", "A new password has been sent");
    }

    private Map<String, String> findByEmail(String email) {
        for (Map<String, String> driver : drivers.values()) {
            if (driver.get("email_address").equalsIgnoreCase(email)) {
                return driver;
            }
        }
        return null;
    }

    private static Map<String, String> profile(Map<String, String> driver) {
        Map<String, String> profile = pick(driver, "driver_image", "driver_first_name", "driver_last_name",
                "dialing_code", "phone_number", "driver_status");
        profile.put("driver_email", driver.get("email_address"));
        return profile;
    }

    /** Saves the fields; a Base64 picture is stored and served, and its address returned. */
    private Map<String, Object> update(Map<String, String> driver, Map<String, String> form, String host) {
        driver.putAll(pick(form, DRIVER_FIELDS));
        String image = form.getOrDefault("driver_image", "");
        if (!image.isEmpty()) {
            String name = driver.get("id") + "_" + System.currentTimeMillis() + ".png";
            images.put(name, Base64.getMimeDecoder().decode(image));
            driver.put("driver_image", host + IMAGES + name);
        }
        return success("result", pick(driver, "driver_image", "driver_first_name", "driver_last_name"));
    }

    /** Stores the location and token, and answers the sum of the fares collected. */
    private Map<String, Object> updateLocation(Map<String, String> driver, Map<String, String> form) {
        driver.putAll(pick(form, "driver_latitude", "driver_lognituide", "token_id", "device_type"));
        BigDecimal amount = BigDecimal.ZERO;
        for (Map<String, String> ride : rides.values()) {
            if (ride.get("driver_id").equals(driver.get("id")) && ride.get("job_status").equals("completed")) {
                amount = amount.add(new BigDecimal(ride.get("job_fare")));
            }
        }
        return success("dirver_amount", amount.stripTrailingZeros().toPlainString());
    }

    /** What a rider's app calls to hire a driver: a ride, and a request for that driver. */
    private Map<String, Object> hire(Map<String, String> form) {
        Map<String, String> ride = new LinkedHashMap<>();
        for (String key : new String[] {"driver_id", "first_name", "last_name", "phone_number", "user_image",
                "pick_location", "destination_location", "pick_latitude", "pick_langitude", "fair_estimate"}) {
            ride.put(key, form.getOrDefault(key, "")); // a field the rider's app left out is an empty text, as in a row
        }
        ride.put("job_id", String.valueOf(rides.size() + 1));
        ride.put("hire_date_time", form.getOrDefault("hire_date_time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())));
        ride.put("job_status", "pending");
        rides.put(ride.get("job_id"), ride);
        Map<String, String> notification = pick(ride, "driver_id", "job_id");
        notification.put("notification_type", "taxi_hire");
        notification.put("notification_message", "Ride request from " + ride.get("first_name") + " "
                + ride.get("last_name") + ": " + ride.get("pick_location") + " to " + ride.get("destination_location"));
        notifications.add(notification);
        return success("result", pick(ride, "job_id"));
    }

    private Map<String, Object> notificationList(String driverId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> notification : notifications) {
            if (notification.get("driver_id").equals(driverId)) {
                list.add(0, pick(notification, "notification_type", "notification_message", "job_id"));
            }
        }
        return list.isEmpty() ? error("No record found") : success("notifications", list);
    }

    private Map<String, Object> runningRide(String driverId) {
        for (Map<String, String> ride : rides.values()) {
            if (ride.get("driver_id").equals(driverId)
                    && (ride.get("job_status").equals("job_assigned") || ride.get("job_status").equals("Running"))) {
                return success("result", pick(ride, RIDE_FIELDS));
            }
        }
        return error("No Job Found");
    }

    /** Moves the ride from one state to the next, recording the fare and distance sent with it. */
    private Map<String, Object> move(Map<String, String> form, String from, String to) {
        Map<String, String> ride = rides.get(form.get("job_id"));
        if (ride == null || !ride.get("job_status").equals(from)) {
            return error("The job is not " + from);
        }
        ride.put("job_status", to);
        ride.put("changed", String.valueOf(System.currentTimeMillis()));
        ride.putAll(pick(form, "job_fare", "distance"));
        return success("message", to);
    }

    /** Ends a running ride: the minutes begun since its start, and its pick-up point. */
    private Map<String, Object> endRide(Map<String, String> form) {
        Map<String, String> ride = rides.get(form.get("job_id"));
        if (ride == null || !ride.get("job_status").equals("Running")) {
            return error("The job is not Running");
        }
        long minutes = (System.currentTimeMillis() - Long.parseLong(ride.get("changed"))) / 60000 + 1;
        move(form, "Running", "ended");
        Map<String, String> result = pick(ride, "pick_latitude", "pick_langitude");
        result.put("number_of_minutes", String.valueOf(minutes));
        return success("result", result);
    }

    private Map<String, Object> history(String driverId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> ride : rides.values()) {
            if (ride.get("driver_id").equals(driverId) && ride.get("job_status").equals("completed")) {
                list.add(0, pick(ride, "pick_location", "destination_location", "hire_date_time", "fair_estimate",
                        "user_image", "phone_number", "first_name", "last_name"));
            }
        }
        return success("history_driver", list);
    }

    /** The road distance as the great-circle distance, driven at 30 km/h. */
    private static Object distance(Map<String, String> form) {
        try {
            // Only lat,lng pairs are read here; the Distance Matrix service also takes addresses
            // and place ids, which in this stub fail to parse and give INVALID_REQUEST.
            String[] from = form.get("origins").split(",");
            String[] to = form.get("destinations").split(",");
            double lat1 = Math.toRadians(Double.parseDouble(from[0]));
            double lat2 = Math.toRadians(Double.parseDouble(to[0]));
            double dLng = Math.toRadians(Double.parseDouble(to[1]) - Double.parseDouble(from[1]));
            double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            double km = 6371 * 2 * Math.asin(Math.sqrt(a));
            Map<String, Object> element = new LinkedHashMap<>();
            // The Distance Matrix service also gives each distance and duration a numeric value
            // and sets an OK status at the top and on each element; this stub answers only the
            // text fields and no status on success.
            element.put("distance", Collections.singletonMap("text", String.format(Locale.US, "%.1f km", km)));
            element.put("duration", Collections.singletonMap("text", Math.round(km * 2) + " mins"));
            return Collections.singletonMap("rows", Collections.singletonList(
                    Collections.singletonMap("elements", Collections.singletonList(element))));
        } catch (RuntimeException e) {
            // The Distance Matrix service turns away a request without an API key, which this stub
            // never checks.
            return Collections.singletonMap("status", "INVALID_REQUEST");
        }
    }

    private static Map<String, String> pick(Map<String, String> from, String... keys) {
        Map<String, String> picked = new LinkedHashMap<>();
        for (String key : keys) {
            if (from.containsKey(key)) {
                picked.put(key, from.get(key));
            }
        }
        return picked;
    }

    private static Map<String, Object> success(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "error");
        answer.put("message", message);
        return answer;
    }
}
