// Stand-in for the app's backend server, which can't be had here: the catalogue loaded from
// seed.json (categories, items, files, vitrine rows, plans, cities, the release record) and the JSON
// shapes the app's models read for them.
package uk.garralix.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Catalogue {
    static final String PUBLISHED = "PUBLISHED_ACCEPT";

    final JsonObject seed;
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final Map<String, JsonObject> files = new LinkedHashMap<>();
    final Map<String, JsonObject> cities = new LinkedHashMap<>();
    final Map<String, JsonObject> provinces = new LinkedHashMap<>();
    final double cityRadiusKm;
    private final Map<String, Integer> views = new HashMap<>();
    private final Map<String, byte[]> bytes = new HashMap<>();

    /** The release record the update host answers from; test code may change it. */
    String applicationId;
    int lastVersionCode;
    int minVersionCode;
    String appFile;

    Catalogue() {
        this(load());
    }

    private Catalogue(JsonObject seed) {
        this.seed = seed;
        index("categories", categories);
        index("items", items);
        index("files", files);
        index("cities", cities);
        index("provinces", provinces);
        cityRadiusKm = seed.get("cityRadiusKm").getAsDouble();
        JsonObject release = seed.getAsJsonObject("release");
        applicationId = Json.str(release, "applicationId");
        lastVersionCode = release.get("lastVersionCode").getAsInt();
        minVersionCode = release.get("minVersionCode").getAsInt();
        appFile = Json.str(release, "appFile");
    }

    private static JsonObject load() {
        InputStream in = Catalogue.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the classpath");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    private void index(String key, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.put(Json.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    // ---- categories

    /** A category is shown to a user type its record lists; with no user type asked, to everyone. */
    boolean visible(JsonObject category, String userType) {
        return category != null && (userType == null || Json.strings(category, "userTypes").contains(userType));
    }

    List<JsonObject> children(String parentId, String userType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : categories.values()) {
            String parent = Json.str(c, "parent");
            boolean same = parentId == null ? parent == null : parentId.equals(parent);
            if (same && visible(c, userType)) {
                out.add(c);
            }
        }
        return out;
    }

    /** CategoryModel: id, name, pictureId, parent, and the visible children under it. */
    JsonObject categoryJson(JsonObject c, String userType) {
        JsonArray children = new JsonArray();
        for (JsonObject child : children(Json.str(c, "id"), userType)) {
            children.add(categoryJson(child, userType));
        }
        return Json.obj("id", Json.str(c, "id"), "name", Json.str(c, "name"),
                "pictureId", Json.str(c, "pictureId"), "parent", Json.str(c, "parent"), "children", children);
    }

    // ---- items

    boolean published(String itemId) {
        JsonObject item = itemId == null ? null : items.get(itemId);
        return item != null && PUBLISHED.equals(Json.str(item, "status"));
    }

    void countView(String itemId) {
        Integer n = views.get(itemId);
        views.put(itemId, n == null ? 1 : n + 1);
    }

    /** ItemModel of a published item, or null. Every list field is present, empty when there is nothing. */
    JsonObject itemJson(String itemId) {
        if (!published(itemId)) {
            return null;
        }
        JsonObject s = items.get(itemId);
        JsonArray cats = new JsonArray();
        for (String id : Json.strings(s, "categories")) {
            JsonObject c = categories.get(id);
            if (c != null) {
                cats.add(Json.obj("id", id, "name", Json.str(c, "name"), "pictureId", Json.str(c, "pictureId"),
                        "parent", Json.str(c, "parent"), "children", new JsonArray()));
            }
        }
        JsonArray previews = new JsonArray();
        for (String id : Json.strings(s, "previewFiles")) {
            JsonObject f = files.get(id);
            if (f != null) {
                previews.add(Json.obj("id", id, "name", Json.str(f, "title"), "title", Json.str(f, "title"),
                        "description", Json.str(f, "description"), "contentType", contentType(id)));
            }
        }
        JsonArray subItems = new JsonArray();
        for (String id : Json.strings(s, "subItems")) {
            JsonObject sub = itemJson(id);
            if (sub != null) {
                subItems.add(sub);
            }
        }
        Integer viewCount = views.get(itemId);
        return Json.obj(
                "id", itemId, "name", Json.str(s, "name"), "subject", Json.str(s, "subject"),
                "itemIcon", Json.str(s, "itemIcon"), "version", Json.str(s, "version"),
                "packageName", Json.str(s, "packageName"), "contentURL", Json.str(s, "contentURL"),
                "briefIntroduction", Json.str(s, "briefIntroduction"), "description", Json.str(s, "description"),
                "file", Json.str(s, "file"), "fileType", contentType(Json.str(s, "file")),
                "mainPreviewFile", Json.str(s, "mainPreviewFile"),
                "mainPreviewFileType", contentType(Json.str(s, "mainPreviewFile")),
                "viewCount", viewCount == null ? 0 : viewCount, "rank", s.get("rank").getAsInt(),
                "price", s.get("price").getAsLong(), "categories", cats,
                "labels", Json.array(Json.strings(s, "labels")), "pictures", Json.array(Json.strings(s, "pictures")),
                "previewFiles", previews, "subItems", subItems,
                "contentOwnerModel", s.has("contentOwnerModel") ? s.get("contentOwnerModel") : new JsonObject(),
                "baseType", Json.str(s, "baseType"),
                "metadata", s.has("metadata") ? s.getAsJsonObject("metadata") : new JsonObject());
    }

    /** ItemModels of the published items the test accepts, best ranked first. */
    List<JsonObject> publishedItems(Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : items.keySet()) {
            if (published(id) && test.test(items.get(id))) {
                out.add(itemJson(id));
            }
        }
        out.sort((a, b) -> b.get("rank").getAsInt() - a.get("rank").getAsInt());
        return out;
    }

    /** Other published items sharing a category with this one. */
    List<JsonObject> related(String itemId) {
        List<String> mine = Json.strings(items.get(itemId), "categories");
        return publishedItems(s -> !Json.str(s, "id").equals(itemId)
                && !Collections.disjoint(mine, Json.strings(s, "categories")));
    }

    // ---- vitrine

    /**
     * VitrinModel for a parent: "" is the root. A category with visible children (and the root)
     * gives rows: its banners, sliders and tags, then a row of its child categories. A category
     * with no children is a leaf and gives its items. Null when the category is unknown or not
     * shown to the user type.
     */
    JsonObject vitrin(String parentId, String userType) {
        JsonObject category = parentId.isEmpty() ? null : categories.get(parentId);
        if (!parentId.isEmpty() && !visible(category, userType)) {
            return null;
        }
        String owner = parentId.isEmpty() ? null : parentId;
        List<JsonObject> children = children(owner, userType);
        JsonObject out = Json.obj("id", owner, "name", category == null ? null : Json.str(category, "name"));
        if (category != null && children.isEmpty()) {
            out.add("items", Json.array(publishedItems(s -> Json.strings(s, "categories").contains(parentId))));
            return out;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (ownedBy(b, owner) && linkOk(Json.str(b, "link"), userType)) {
                rows.add(Json.obj("id", "ROW-" + Json.str(b, "id"), "name", Json.str(b, "title"), "banner", Json.obj(
                        "id", Json.str(b, "id"), "name", Json.str(b, "title"), "title", Json.str(b, "title"),
                        "category", category == null ? null : categoryJson(category, userType),
                        "description", Json.str(b, "description"), "image", Json.str(b, "image"),
                        "link", Json.str(b, "link"), "baseType", linkType(Json.str(b, "link")))));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("sliders")) {
            JsonObject s = e.getAsJsonObject();
            if (!ownedBy(s, owner)) {
                continue;
            }
            JsonArray slides = new JsonArray();
            for (JsonElement se : s.getAsJsonArray("items")) {
                JsonObject si = se.getAsJsonObject();
                if (linkOk(Json.str(si, "link"), userType)) {
                    slides.add(Json.obj("id", Json.str(si, "id"), "name", Json.str(si, "description"),
                            "baseType", linkType(Json.str(si, "link")), "image", Json.str(si, "image"),
                            "description", Json.str(si, "description"), "link", Json.str(si, "link")));
                }
            }
            if (slides.size() > 0) {
                rows.add(Json.obj("id", "ROW-" + Json.str(s, "id"), "name", Json.str(s, "title"), "slider", Json.obj(
                        "id", Json.str(s, "id"), "name", Json.str(s, "title"), "title", Json.str(s, "title"),
                        "category", category == null ? null : categoryJson(category, userType), "sliderItems", slides)));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject();
            if (!ownedBy(t, owner)) {
                continue;
            }
            JsonArray tagItems = new JsonArray();
            for (String id : Json.strings(t, "items")) {
                JsonObject item = itemJson(id);
                if (item != null) {
                    tagItems.add(item);
                }
            }
            if (tagItems.size() > 0) {
                rows.add(Json.obj("id", "ROW-" + Json.str(t, "id"), "name", Json.str(t, "title"), "tag", Json.obj(
                        "id", Json.str(t, "id"), "name", Json.str(t, "title"), "title", Json.str(t, "title"),
                        "items", tagItems)));
            }
        }
        if (!children.isEmpty()) {
            JsonArray cats = new JsonArray();
            for (JsonObject c : children) {
                cats.add(categoryJson(c, userType));
            }
            rows.add(Json.obj("id", "ROW-CATEGORIES-" + (owner == null ? "ROOT" : owner), "name", "Categories",
                    "category", cats));
        }
        out.add("vitrine", rows);
        return out;
    }

    private static boolean ownedBy(JsonObject row, String owner) {
        String c = Json.str(row, "category");
        return owner == null ? c == null : owner.equals(c);
    }

    /** A row linking to an item or category the user can't open is left out. */
    private boolean linkOk(String link, String userType) {
        if (link == null) {
            return true;
        }
        if (link.startsWith("item:")) {
            return published(link.substring(5));
        }
        if (link.startsWith("cat:")) {
            return visible(categories.get(link.substring(4)), userType);
        }
        return true;
    }

    /** The base type the app branches on for an "item:" link is the linked item's own. */
    private String linkType(String link) {
        return link != null && link.startsWith("item:") ? Json.str(items.get(link.substring(5)), "baseType") : null;
    }

    // ---- files

    String contentType(String fileId) {
        JsonObject f = fileId == null ? null : files.get(fileId);
        return f == null ? null : Media.contentType(Json.str(f, "kind"));
    }

    byte[] fileBytes(String fileId) throws IOException {
        byte[] b = bytes.get(fileId);
        if (b == null) {
            JsonObject f = files.get(fileId);
            if (f == null) {
                return null;
            }
            b = Media.bytes(f, this);
            bytes.put(fileId, b);
        }
        return b;
    }

    /** FileModel: LOCAL files point at static/public; VIMEO files carry an embed html. Null when unknown. */
    JsonObject fileJson(String fileId, String host) throws IOException {
        JsonObject f = fileId == null ? null : files.get(fileId);
        if (f == null) {
            return null;
        }
        String url = host + "static/public/" + fileId;
        JsonObject metadata = new JsonObject();
        if ("VIMEO".equals(Json.str(f, "storeType"))) {
            metadata.addProperty("embedHtml", "<iframe src=\"" + url + "\" width=\"640\" height=\"360\" "
                    + "frameborder=\"0\" allowfullscreen></iframe>");
        }
        return Json.obj("id", fileId, "name", Json.str(f, "title"), "title", Json.str(f, "title"),
                "description", Json.str(f, "description"), "contentType", contentType(fileId),
                "size", fileBytes(fileId).length, "storeType", Json.str(f, "storeType"),
                "metadata", metadata, "url", url);
    }

    // ---- places

    /** The seeded city nearest to the point, if one lies within the radius; else null. */
    JsonObject nearestCity(double lat, double lng) {
        JsonObject best = null;
        double bestKm = cityRadiusKm;
        for (JsonObject c : cities.values()) {
            double km = distanceKm(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble());
            if (km <= bestKm) {
                best = c;
                bestKm = km;
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** CityModel: id, name and its provinceModel. */
    JsonObject cityJson(JsonObject city) {
        JsonObject p = provinces.get(Json.str(city, "province"));
        return Json.obj("id", Json.str(city, "id"), "name", Json.str(city, "name"),
                "provinceModel", p == null ? null : Json.obj("id", Json.str(p, "id"), "name", Json.str(p, "name")));
    }
}
