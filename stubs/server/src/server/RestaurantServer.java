/*
 * Replacement for the restaurant guide's backend, which can't be had: it serves the mivoro API the
 * app's request classes call (search, restaurant detail, menu card, reviews, images and uploads,
 * cuisines, ingredients, login, the user's favourites and watch list, update proposals), the app
 * update description the helper library asks for, and the placeholder image files the JSON points
 * at. Everything is computed from stubs/server/data.json and from what clients post; posted state
 * lives in memory and start() or reset() reloads the file, so each begins from the same data.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestaurantServer {

    private static final String DIR = "stubs/server/";
    private static final String APP_NAME = "Mivoro App";
    private static final double NEARBY_IMAGES_RADIUS_KM = 50;
    private static final int MAX_PER_PAGE = 100;
    private static final int MAX_INGREDIENTS = 20;
    private static final int MAX_IMAGES = 100;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static HttpServer sServer;
    private static Data sData;
    private static String sBase;
    private static final Map<String, byte[]> sUploads = new HashMap<>();
    private static final List<Map<String, Object>> sProposals = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) {
        start(8080);
        System.out.println("Restaurant server listening on http://localhost:8080/ (data from " + DIR + "data.json)");
    }

    /**
     * Starts on the given port with the state freshly loaded from data.json; a running server is
     * stopped first.
     */
    public static synchronized HttpServer start(int port) {
        stop();
        reset();
        try {
            sBase = "http://localhost:" + port;
            sServer = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sServer.createContext("/", RestaurantServer::handle);
        sServer.start();
        return sServer;
    }

    /**
     * Reloads the state from data.json and forgets uploads and proposals, without a restart.
     */
    public static synchronized void reset() {
        try (Reader reader = Files.newBufferedReader(Paths.get(DIR + "data.json"), StandardCharsets.UTF_8)) {
            sData = GSON.fromJson(reader, Data.class);
            sUploads.clear();
            sProposals.clear();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /**
     * The update proposals posted since start, for tests: no request of the API reads them back.
     */
    public static List<Map<String, Object>> proposals() {
        synchronized (sProposals) {
            return new ArrayList<>(sProposals);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Routing

    private static void handle(HttpExchange ex) {
        try {
            route(ex);
        } catch (Fail f) {
            send(ex, f.status, f.body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error(50001, String.valueOf(e), Collections.emptyList()));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        String[] p = path.split("/");
        Map<String, String> q = decodeForm(ex.getRequestURI().getRawQuery());

        // Files and pages that are fetched without the API headers.
        if (method.equals("GET") && p.length == 2 && p[0].equals("images")) {
            byte[] bytes = sUploads.get(p[1]);
            Path file = Paths.get(DIR + "images", p[1]);
            if (bytes == null && Files.isRegularFile(file)) {
                bytes = Files.readAllBytes(file);
            }
            sendBytes(ex, bytes, p[1].endsWith(".png") ? "image/png" : "image/jpeg");
            return;
        }
        if (method.equals("GET") && path.equals("update.json")) {
            send(ex, 200, map("package_name", sData.update.package_name, "version_code", sData.update.version_code,
                    "url_apk", sBase + "/" + sData.update.url_apk, "change_log", sData.update.change_log));
            return;
        }
        if (method.equals("GET") && path.equals(sData.update.url_apk)) {
            Path file = Paths.get(DIR + path);
            sendBytes(ex, Files.isRegularFile(file) ? Files.readAllBytes(file) : null, "application/vnd.android.package-archive");
            return;
        }
        if (method.equals("GET") && p.length == 2 && p[0].equals("booking")) {
            Restaurant r = restaurant(p[1]);
            sendPage(ex, "Tisch reservieren", "<p>" + r.name + "<br>" + r.address.get("street") + " " + r.address.get("streetNumber")
                    + ", " + r.address.get("zip") + " " + r.address.get("city") + "</p><form method=\"get\">"
                    + "<input type=\"date\" name=\"date\"> <input type=\"time\" name=\"time\"> <input type=\"number\" name=\"persons\" value=\"2\">"
                    + " <button>Reservieren</button></form>");
            return;
        }
        // The pages behind an uploader's name and a photo's source in the image JSON.
        if (method.equals("GET") && p.length == 2 && p[0].equals("profiles")) {
            sendPage(ex, p[1], "<p>Fotos von " + p[1] + " bei mivoro.</p>");
            return;
        }
        if (method.equals("GET") && path.equals("app")) {
            sendPage(ex, APP_NAME, "<p>Der Restaurantführer für Android.</p>");
            return;
        }

        // The API: numeric segments are matched as {}.
        String key = method + " " + path.replaceAll("(^|/)\\d+(?=/|$)", "$1{}");
        if (key.equals("POST login")) {
            send(ex, 200, login(form(ex)));
            return;
        }
        User user = user(ex);
        switch (key) {
            case "GET restaurants":
                send(ex, 200, search(q, user));
                break;
            case "GET restaurants/{}":
                send(ex, 200, detail(restaurant(p[1]), user));
                break;
            case "GET restaurants/{}/menuCard":
                send(ex, 200, menuCard(restaurant(p[1]), user));
                break;
            case "GET restaurants/{}/reviews":
                send(ex, 200, reviews(restaurant(p[1])));
                break;
            case "POST restaurants/{}/reviews":
                send(ex, 201, addReview(restaurant(p[1]), need(user), form(ex)));
                break;
            case "GET restaurants/{}/images":
                send(ex, 200, restaurantImages(restaurant(p[1]), user));
                break;
            case "POST restaurants/{}/images":
                send(ex, 201, upload(ex, restaurant(p[1]), need(user)));
                break;
            case "GET images":
                send(ex, 200, nearbyImages(q, user));
                break;
            case "GET cuisines":
                send(ex, 200, map("cuisines", sData.cuisines));
                break;
            case "GET ingredients":
                send(ex, 200, ingredients(q.get("startsWith")));
                break;
            case "GET user/favoriteRestaurants":
                send(ex, 200, restaurantList(need(user).favoriteRestaurants, user));
                break;
            case "GET user/watchedRestaurants":
                send(ex, 200, restaurantList(need(user).watchedRestaurants, user));
                break;
            case "POST user/favoriteRestaurants":
                need(user).favoriteRestaurants.add(restaurant(form(ex).get("restaurantId")).id);
                send(ex, 204, null);
                break;
            case "POST user/watchedRestaurants":
                need(user).watchedRestaurants.add(restaurant(form(ex).get("restaurantId")).id);
                send(ex, 204, null);
                break;
            case "DELETE user/favoriteRestaurants/{}":
                need(user).favoriteRestaurants.remove(Long.parseLong(p[2]));
                send(ex, 204, null);
                break;
            case "DELETE user/watchedRestaurants/{}":
                need(user).watchedRestaurants.remove(Long.parseLong(p[2]));
                send(ex, 204, null);
                break;
            case "POST user/favoriteDishes":
                need(user).favoriteDishes.add(entry(form(ex).get("menuCardEntryId")).id);
                send(ex, 204, null);
                break;
            case "DELETE user/favoriteDishes/{}":
                need(user).favoriteDishes.remove(Integer.parseInt(p[2]));
                send(ex, 204, null);
                break;
            case "POST user/favoriteImages":
                need(user).favoriteImages.add(image(form(ex).get("imageId")).id);
                send(ex, 204, null);
                break;
            case "DELETE user/favoriteImages/{}":
                need(user).favoriteImages.remove(Integer.parseInt(p[2]));
                send(ex, 204, null);
                break;
            case "GET user/favoriteIngredients":
                List<Integer> ids = need(user).favoriteIngredients;
                List<Ingredient> favorites = new ArrayList<>();
                for (Ingredient ingredient : sData.ingredients) {
                    if (ids.contains(ingredient.id)) {
                        favorites.add(ingredient);
                    }
                }
                send(ex, 200, map("ingredients", favorites));
                break;
            case "POST restaurantUpdateProposals":
                send(ex, 201, proposal(form(ex), user));
                break;
            default:
                throw new Fail(404, 40401, "No resource " + method + " /" + path);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    private static Map<String, Object> search(Map<String, String> q, User user) {
        double[] centre = point(q.get("latitude"), q.get("longitude"));
        String location = text(q.get("location"));
        String locationName = location.isEmpty() ? null : location;
        if (centre == null && !location.isEmpty()) {
            Place place = place(location);
            if (place == null) {
                return map("totalResults", 0, "locationName", locationName, "restaurants", new ArrayList<>());
            }
            centre = new double[]{place.latitude, place.longitude};
            locationName = place.name;
        }
        // The map can ask for radius 0 at high zoom: anything below 1 km counts as 1 km.
        double radius = text(q.get("radius")).isEmpty() ? Double.MAX_VALUE : Math.max(1, intParam(q.get("radius"), 1));
        String name = text(q.get("name")).toLowerCase(Locale.GERMAN);
        List<String> cuisines = terms(q.get("cuisines"));
        List<String> ingredients = terms(q.get("ingredients"));

        final Map<Restaurant, Double> found = new HashMap<>();
        for (Restaurant r : sData.restaurants) {
            double distance = centre != null ? distance(centre, r) : 0;
            List<String> cuisineNames = new ArrayList<>();
            for (Cuisine cuisine : cuisines(r)) {
                cuisineNames.add(cuisine.adjective);
                cuisineNames.add(cuisine.nominative);
            }
            List<String> ingredientNames = new ArrayList<>();
            for (Entry entry : entries(r)) {
                for (Ingredient ingredient : sData.ingredients) {
                    if (entry.ingredients != null && entry.ingredients.contains(ingredient.id)) {
                        ingredientNames.add(ingredient.name);
                    }
                }
            }
            if (distance <= radius && r.name.toLowerCase(Locale.GERMAN).contains(name)
                    && matches(cuisineNames, cuisines) && matches(ingredientNames, ingredients)) {
                found.put(r, distance);
            }
        }
        List<Restaurant> sorted = new ArrayList<>(found.keySet());
        Comparator<Restaurant> order = centre != null ? Comparator.comparing(found::get) : Comparator.comparing(r -> r.name);
        sorted.sort(order.thenComparing(r -> r.id));

        int page = Math.max(1, intParam(q.get("page"), 1));
        int perPage = Math.min(MAX_PER_PAGE, Math.max(1, intParam(q.get("perPage"), 20)));
        List<Object> restaurants = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(sorted.size(), page * perPage); i++) {
            restaurants.add(summary(sorted.get(i), user, found.get(sorted.get(i))));
        }
        return map("totalResults", sorted.size(), "locationName", locationName, "restaurants", restaurants);
    }

    private static Map<String, Object> restaurantList(Set<Long> ids, User user) {
        List<Object> restaurants = new ArrayList<>();
        for (long id : ids) {
            restaurants.add(summary(restaurant(String.valueOf(id)), user, 0));
        }
        return map("totalResults", restaurants.size(), "locationName", null, "restaurants", restaurants);
    }

    private static Map<String, Object> detail(Restaurant r, User user) {
        Map<String, Object> detail = summary(r, user, 0);
        detail.put("description", r.description);
        detail.put("website", r.website);
        detail.put("phone", r.phone);
        detail.put("address", r.address);
        detail.put("openingTimes", r.openingTimes);
        detail.put("tableBookingUrl", r.tableBooking ? sBase + "/booking/" + r.id : "");
        detail.put("menuCardId", r.id);
        return detail;
    }

    private static Map<String, Object> menuCard(Restaurant r, User user) {
        List<Object> sections = new ArrayList<>();
        if (r.menuCard != null) {
            for (Section section : r.menuCard) {
                List<Object> entries = new ArrayList<>();
                for (Entry e : section.entries) {
                    List<Object> prices = new ArrayList<>();
                    List<Double> values = new ArrayList<>(e.prices);
                    Collections.sort(values);
                    for (double value : values) {
                        prices.add(map("value", value));
                    }
                    int count = 0;
                    for (User u : sData.users) {
                        count += u.favoriteDishes.contains(e.id) ? 1 : 0;
                    }
                    entries.add(map("id", e.id, "name", e.name, "description", e.description != null ? e.description : "",
                            "favorizationsCount", count, "isFavorite", user != null && user.favoriteDishes.contains(e.id),
                            "courses", e.courses != null ? e.courses : new ArrayList<>(),
                            "image", e.image != null ? map("detailUrl", url(e.image, false), "sizes", sizes(e.image)) : null,
                            "prices", prices));
                }
                sections.add(map("name", section.name, "description", section.description != null ? section.description : "",
                        "entries", entries));
            }
        }
        return map("restaurantId", r.id, "sections", sections);
    }

    private static Map<String, Object> reviews(Restaurant r) {
        List<Review> sorted = new ArrayList<>(reviewList(r));
        sorted.sort(Comparator.comparing((Review review) -> review.updatedAt).reversed());
        List<Object> reviews = new ArrayList<>();
        for (Review review : sorted) {
            reviews.add(review(review));
        }
        return map("reviews", reviews);
    }

    private static Map<String, Object> addReview(Restaurant r, User user, Map<String, String> form) {
        List<String> fields = new ArrayList<>();
        int[] scores = new int[4];
        String[] names = {"atmosphere", "quality", "service", "price"};
        for (int i = 0; i < names.length; i++) {
            scores[i] = intParam(form.get(names[i]), 0);
            if (scores[i] < 1 || scores[i] > 5) {
                fields.add(names[i]);
            }
        }
        if (!fields.isEmpty()) {
            throw new Fail(422, 42201, "Ratings must be between 1 and 5", fields);
        }
        Review review = new Review();
        review.username = user.username;
        review.comment = form.containsKey("comment") ? form.get("comment") : "";
        review.updatedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).format(new Date());
        review.atmosphere = scores[0];
        review.quality = scores[1];
        review.service = scores[2];
        review.price = scores[3];
        // One review per user and restaurant: a repeated post replaces the earlier one.
        r.reviews = reviewList(r);
        r.reviews.removeIf(old -> user.username.equals(old.username));
        r.reviews.add(review);
        return review(review);
    }

    private static Map<String, Object> restaurantImages(Restaurant r, User user) {
        List<Img> sorted = new ArrayList<>(imageList(r));
        sorted.sort(Comparator.comparing((Img img) -> img.uploadDate).thenComparing(img -> img.id).reversed());
        List<Object> images = new ArrayList<>();
        for (Img img : sorted) {
            images.add(image(img, r, user, 0));
        }
        return map("images", images);
    }

    private static Map<String, Object> nearbyImages(Map<String, String> q, User user) {
        double[] centre = point(q.get("latitude"), q.get("longitude"));
        List<Object[]> found = new ArrayList<>();
        for (Restaurant r : sData.restaurants) {
            double distance = centre != null ? distance(centre, r) : 0;
            if (distance <= NEARBY_IMAGES_RADIUS_KM) {
                for (Img img : imageList(r)) {
                    found.add(new Object[]{img, r, distance});
                }
            }
        }
        found.sort(Comparator.comparing((Object[] o) -> (Double) o[2])
                .thenComparing(o -> ((Img) o[0]).uploadDate, Comparator.reverseOrder())
                .thenComparing(o -> ((Img) o[0]).id, Comparator.reverseOrder()));
        List<Object> images = new ArrayList<>();
        for (Object[] o : found.subList(0, Math.min(MAX_IMAGES, found.size()))) {
            images.add(image((Img) o[0], (Restaurant) o[1], user, (Double) o[2]));
        }
        return map("images", images);
    }

    private static Map<String, Object> upload(HttpExchange ex, Restaurant r, User user) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type != null ? type : "");
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> filenames = new HashMap<>();
        if (boundary.find()) {
            multipart(ex.getRequestBody().readAllBytes(), boundary.group(1), parts, filenames);
        }
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) {
            throw new Fail(422, 42201, "file must not be empty", Collections.singletonList("file"));
        }
        int id = 0;
        for (Restaurant each : sData.restaurants) {
            for (Img img : imageList(each)) {
                id = Math.max(id, img.id);
            }
        }
        Img img = new Img();
        img.id = id + 1;
        img.title = parts.containsKey("title") ? new String(parts.get("title"), StandardCharsets.UTF_8) : "";
        img.uploadDate = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY).format(new Date());
        img.file = "upload-" + img.id + (String.valueOf(filenames.get("file")).toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg");
        img.username = user.username;
        sUploads.put(img.file, file);
        r.images = imageList(r);
        r.images.add(img);
        return image(img, r, user, 0);
    }

    private static Map<String, Object> ingredients(String startsWith) {
        String prefix = text(startsWith).toLowerCase(Locale.GERMAN);
        List<Ingredient> found = new ArrayList<>();
        for (Ingredient ingredient : sData.ingredients) {
            if (ingredient.name.toLowerCase(Locale.GERMAN).startsWith(prefix)) {
                found.add(ingredient);
            }
        }
        found.sort(Comparator.comparing(ingredient -> ingredient.name.toLowerCase(Locale.GERMAN)));
        return map("ingredients", found.subList(0, Math.min(MAX_INGREDIENTS, found.size())));
    }

    private static Map<String, Object> login(Map<String, String> form) {
        for (User u : sData.users) {
            if (u.username.equalsIgnoreCase(text(form.get("username"))) && u.password.equals(form.get("password"))) {
                return map("id", u.id, "username", u.username, "email", u.email, "authenticationToken", u.authenticationToken);
            }
        }
        throw new Fail(400, 40001, "Wrong username or password", Collections.emptyList());
    }

    private static Map<String, Object> proposal(Map<String, String> form, User user) {
        Restaurant r = restaurant(form.get("restaurantId"));
        String type = text(form.get("type")).replace("\"", "").toLowerCase(Locale.ROOT);
        String notice = text(form.get("notice"));
        String email = text(form.get("sourceEmail"));
        List<String> fields = new ArrayList<>();
        if (!type.equals("update") && !type.equals("delete")) {
            fields.add("type");
        }
        if (notice.isEmpty()) {
            fields.add("notice");
        }
        if (!EMAIL.matcher(email).matches()) {
            fields.add("sourceEmail");
        }
        if (!fields.isEmpty()) {
            throw new Fail(422, 42201, "Validation failed", fields);
        }
        Map<String, Object> proposal = map("id", sProposals.size() + 1, "restaurantId", r.id, "type", type, "status", "new",
                "notice", notice, "sourceEmail", email, "sourceType", "reporterror", "sourceApp", "android",
                "createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).format(new Date()),
                "username", user != null ? user.username : null);
        sProposals.add(proposal);
        return proposal;
    }

    // ---------------------------------------------------------------------------------------------
    // JSON shapes

    private static Map<String, Object> summary(Restaurant r, User user, double distance) {
        List<Review> reviews = reviewList(r);
        double sum = 0;
        for (Review review : reviews) {
            sum += average(review);
        }
        return map("id", r.id, "name", r.name,
                "geolocation", map("latitude", r.latitude, "longitude", r.longitude),
                "distanceInKm", Math.round(distance * 1000) / 1000.0,
                "reviewsSummary", reviews.isEmpty() ? 0 : sum / reviews.size(),
                "reviewsCount", reviews.size(),
                "cuisines", cuisines(r),
                "profileImage", r.image != null ? sizes(r.image) : null,
                "isFavorite", user != null && user.favoriteRestaurants.contains(r.id),
                "isOnWatchList", user != null && user.watchedRestaurants.contains(r.id),
                "features", map("hasMenuCard", !entries(r).isEmpty(), "hasDishImages", !imageList(r).isEmpty(),
                        "hasReviews", !reviews.isEmpty(), "hasTableBookingOnline", r.tableBooking));
    }

    private static Map<String, Object> review(Review review) {
        return map("username", review.username, "comment", review.comment, "updatedAt", review.updatedAt,
                "score", map("atmosphere", review.atmosphere, "price", review.price, "quality", review.quality,
                        "service", review.service, "average", average(review)));
    }

    private static Map<String, Object> image(Img img, Restaurant r, User user, double distance) {
        int count = 0;
        for (User u : sData.users) {
            count += u.favoriteImages.contains(img.id) ? 1 : 0;
        }
        return map("id", img.id, "title", img.title, "uploadDate", img.uploadDate,
                "isFavorite", user != null && user.favoriteImages.contains(img.id), "favorizationsCount", count,
                "image", map("detailUrl", url(img.file, false), "sizes", sizes(img.file)),
                "user", map("username", img.username, "profileUrl", sBase + "/profiles/" + img.username),
                "source", map("name", APP_NAME, "url", sBase + "/app"),
                "restaurant", summary(r, user, distance));
    }

    /**
     * A seeded image is a colour name with a thumbnail file NAME_t.png beside NAME.png; an upload
     * is a single file.
     */
    private static Map<String, Object> sizes(String file) {
        Map<String, Object> thumbnail = map("lowRes", url(file, true), "highRes", url(file, true));
        Map<String, Object> small = map("lowRes", url(file, false), "highRes", url(file, false));
        return map("thumbnail", thumbnail, "small", small, "medium", small);
    }

    private static String url(String file, boolean thumbnail) {
        return sBase + "/images/" + (file.contains(".") ? file : file + (thumbnail ? "_t.png" : ".png"));
    }

    private static Map<String, Object> error(int code, String message, List<String> fields) {
        return map("error", map("code", code, "messages", Collections.singletonList(message), "fieldsWithErrors", fields,
                "description", message, "href", null));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // ---------------------------------------------------------------------------------------------
    // Lookups and helpers

    /**
     * The user of the X-AUTH-TOKEN header; a missing, empty or "null" token is anonymous, an
     * unknown one fails with 40301.
     */
    private static User user(HttpExchange ex) {
        String token = text(ex.getRequestHeaders().getFirst("X-AUTH-TOKEN"));
        if (token.isEmpty()) {
            return null;
        }
        for (User u : sData.users) {
            if (u.authenticationToken.equals(token)) {
                return u;
            }
        }
        throw new Fail(403, 40301, "Unknown authentication token", Collections.emptyList());
    }

    private static User need(User user) {
        if (user == null) {
            throw new Fail(403, 40301, "Login required", Collections.emptyList());
        }
        return user;
    }

    private static Restaurant restaurant(String id) {
        for (Restaurant r : sData.restaurants) {
            if (String.valueOf(r.id).equals(text(id))) {
                return r;
            }
        }
        throw new Fail(404, 40401, "Unknown restaurant " + id);
    }

    private static Entry entry(String id) {
        for (Restaurant r : sData.restaurants) {
            for (Entry e : entries(r)) {
                if (String.valueOf(e.id).equals(text(id))) {
                    return e;
                }
            }
        }
        throw new Fail(404, 40401, "Unknown menu card entry " + id);
    }

    private static Img image(String id) {
        for (Restaurant r : sData.restaurants) {
            for (Img img : imageList(r)) {
                if (String.valueOf(img.id).equals(text(id))) {
                    return img;
                }
            }
        }
        throw new Fail(404, 40401, "Unknown image " + id);
    }

    /**
     * The first place whose name's words all occur in the text: districts and postcodes come
     * before the cities in the list, so "Venloer Straße 1 50823 Köln" finds Ehrenfeld's postcode.
     */
    private static Place place(String text) {
        List<String> words = Arrays.asList(text.toLowerCase(Locale.GERMAN).split("[^\\p{L}\\p{N}]+"));
        for (Place place : sData.places) {
            if (words.containsAll(Arrays.asList(place.name.toLowerCase(Locale.GERMAN).split("[^\\p{L}\\p{N}]+")))) {
                return place;
            }
        }
        return null;
    }

    private static List<Cuisine> cuisines(Restaurant r) {
        List<Cuisine> cuisines = new ArrayList<>();
        for (String adjective : r.cuisines) {
            for (Cuisine cuisine : sData.cuisines) {
                if (cuisine.adjective.equals(adjective)) {
                    cuisines.add(cuisine);
                }
            }
        }
        return cuisines;
    }

    private static List<Entry> entries(Restaurant r) {
        List<Entry> entries = new ArrayList<>();
        if (r.menuCard != null) {
            for (Section section : r.menuCard) {
                entries.addAll(section.entries);
            }
        }
        return entries;
    }

    private static List<Review> reviewList(Restaurant r) {
        return r.reviews != null ? r.reviews : new ArrayList<>();
    }

    private static List<Img> imageList(Restaurant r) {
        return r.images != null ? r.images : new ArrayList<>();
    }

    private static double average(Review review) {
        return (review.atmosphere + review.quality + review.service + review.price) / 4.0;
    }

    /**
     * True when no term is given, or when a name equals or starts with one of the terms.
     */
    private static boolean matches(List<String> names, List<String> terms) {
        for (String term : terms) {
            for (String name : names) {
                if (name.toLowerCase(Locale.GERMAN).startsWith(term)) {
                    return true;
                }
            }
        }
        return terms.isEmpty();
    }

    private static List<String> terms(String joined) {
        List<String> terms = new ArrayList<>();
        for (String term : text(joined).split(",")) {
            if (!term.trim().isEmpty()) {
                terms.add(term.trim().toLowerCase(Locale.GERMAN));
            }
        }
        return terms;
    }

    private static double[] point(String latitude, String longitude) {
        try {
            return new double[]{Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Great-circle distance in km (haversine).
     */
    private static double distance(double[] from, Restaurant to) {
        double dLat = Math.toRadians(to.latitude - from[0]);
        double dLng = Math.toRadians(to.longitude - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int intParam(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Null and the text "null" count as empty.
     */
    private static String text(String value) {
        return value == null || value.trim().equals("null") ? "" : value.trim();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decodeForm(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    /**
     * Splits a multipart/form-data body into its parts by name; a missing CRLF after the closing
     * delimiter is fine.
     */
    private static void multipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> filenames) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + blank.length, Math.max(end, headersEnd + blank.length)));
                Matcher filename = FILENAME.matcher(headers);
                if (filename.find()) {
                    filenames.put(name.group(1), filename.group(1));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, Object body) {
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (body == null) {
            sendRaw(ex, status, null);
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            sendRaw(ex, status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendPage(HttpExchange ex, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        sendRaw(ex, 200, html.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, byte[] bytes, String type) {
        if (bytes == null) {
            throw new Fail(404, 40401, "No file " + ex.getRequestURI().getPath());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        sendRaw(ex, 200, bytes);
    }

    private static void sendRaw(HttpExchange ex, int status, byte[] bytes) {
        try {
            ex.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                ex.getResponseBody().write(bytes);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * An error reply in the app's error body.
     */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Map<String, Object> body;

        Fail(int status, int code, String message) {
            this(status, code, message, Collections.emptyList());
        }

        Fail(int status, int code, String message, List<String> fields) {
            super(message);
            this.status = status;
            this.body = error(code, message, fields);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // data.json

    private static class Data {
        List<Place> places;
        List<Cuisine> cuisines;
        List<Ingredient> ingredients;
        Update update;
        List<User> users;
        List<Restaurant> restaurants;
    }

    /**
     * The app update description that com.obreto.android.App fetches, with url_apk relative to
     * this server.
     */
    private static class Update {
        String package_name;
        int version_code;
        String url_apk;
        List<String> change_log;
    }

    private static class Place {
        String name;
        double latitude;
        double longitude;
    }

    private static class Cuisine {
        String adjective;
        String nominative;
    }

    private static class Ingredient {
        int id;
        String name;
    }

    private static class User {
        long id;
        String username;
        String password;
        String email;
        String authenticationToken;
        LinkedHashSet<Long> favoriteRestaurants;
        LinkedHashSet<Long> watchedRestaurants;
        LinkedHashSet<Integer> favoriteDishes;
        LinkedHashSet<Integer> favoriteImages;
        List<Integer> favoriteIngredients;
    }

    private static class Restaurant {
        long id;
        String name;
        double latitude;
        double longitude;
        List<String> cuisines;
        String image;
        String description;
        String website;
        String phone;
        Map<String, String> address;
        Map<String, List<String>> openingTimes;
        boolean tableBooking;
        List<Section> menuCard;
        List<Review> reviews;
        List<Img> images;
    }

    private static class Section {
        String name;
        String description;
        List<Entry> entries;
    }

    private static class Entry {
        int id;
        String name;
        String description;
        String image;
        List<List<String>> courses;
        List<Double> prices;
        List<Integer> ingredients;
    }

    private static class Review {
        String username;
        String comment;
        String updatedAt;
        int atmosphere;
        int quality;
        int service;
        int price;
    }

    private static class Img {
        int id;
        String title;
        String uploadDate;
        String file;
        String username;
    }
}
