// Stand-in for the app's backend server, which can't be had here: applies a search request's
// filters, ordering and paging (the app's SearchDTO, FilterDTO and OrderByDTO) to a list of records.
package uk.garralix.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Search {
    static final int DEFAULT_SIZE = 20;

    /** Pages count from 1; a request for page 0 (the DTO's default) gets page 1. */
    final int page;
    final int size;
    private final JsonArray filters;
    private final JsonArray orders;

    Search(JsonObject dto) {
        int p = dto != null && dto.has("page") ? dto.get("page").getAsInt() : 0;
        int s = dto != null && dto.has("size") ? dto.get("size").getAsInt() : 0;
        page = Math.max(1, p);
        size = s > 0 ? s : DEFAULT_SIZE;
        filters = dto != null && dto.has("filters") && dto.get("filters").isJsonArray() ? dto.getAsJsonArray("filters") : new JsonArray();
        orders = dto != null && dto.has("orderBy") && dto.get("orderBy").isJsonArray() ? dto.getAsJsonArray("orderBy") : new JsonArray();
    }

    /** Keeps the rows every filter accepts, sorts them (by orderBy, else by fallback) and cuts out the page. */
    <T> List<T> apply(List<T> rows, final Function<T, Map<String, String>> fields, Comparator<T> fallback) {
        List<T> kept = new ArrayList<>();
        for (T row : rows) {
            if (matches(fields.apply(row))) {
                kept.add(row);
            }
        }
        Comparator<T> order = null;
        for (JsonElement e : orders) {
            final String name = Json.str(e.getAsJsonObject(), "name");
            String asc = Json.str(e.getAsJsonObject(), "isASC");
            final boolean ascending = asc == null || Boolean.parseBoolean(asc);
            Comparator<T> one = new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    int c = compareValues(fields.apply(a).get(name), fields.apply(b).get(name));
                    return ascending ? c : -c;
                }
            };
            order = order == null ? one : order.thenComparing(one);
        }
        Collections.sort(kept, order != null ? order : fallback);
        int from = (int) Math.min((long) (page - 1) * size, kept.size());
        int to = (int) Math.min((long) from + size, kept.size());
        return new ArrayList<>(kept.subList(from, to));
    }

    private boolean matches(Map<String, String> row) {
        for (JsonElement e : filters) {
            JsonObject f = e.getAsJsonObject();
            String field = Json.str(f, "field");
            String op = Json.str(f, "operator");
            String want = Json.str(f, "value");
            String have = row.get(field);
            if (op == null) {
                throw new IllegalArgumentException("filter on " + field + " has no operator");
            }
            boolean ok;
            switch (op) {
                case "IS_NULL": ok = have == null; break;
                case "IS_NOT_NULL": ok = have != null; break;
                case "EQ": ok = have != null && have.equals(want); break;
                case "NE": ok = have == null || !have.equals(want); break;
                case "GT": ok = have != null && compareValues(have, want) > 0; break;
                case "GE": ok = have != null && compareValues(have, want) >= 0; break;
                case "LT": ok = have != null && compareValues(have, want) < 0; break;
                case "LE": ok = have != null && compareValues(have, want) <= 0; break;
                case "LIKE": ok = have != null && like(want, false).matcher(have).matches(); break;
                case "ILIKE": ok = have != null && like(want, true).matcher(have).matches(); break;
                case "IN": ok = have != null && want != null && Arrays.asList(want.split("\\s*,\\s*")).contains(have); break;
                case "BETWEEN": {
                    String[] bounds = want == null ? new String[0] : want.split("\\s*,\\s*");
                    ok = have != null && bounds.length == 2
                            && compareValues(have, bounds[0]) >= 0 && compareValues(have, bounds[1]) <= 0;
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown operator " + op);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** "%" matches any run of characters; with no "%" the value matches anywhere in the field. */
    private static Pattern like(String value, boolean ignoreCase) {
        String v = value == null ? "" : value;
        if (!v.contains("%")) {
            v = "%" + v + "%";
        }
        StringBuilder regex = new StringBuilder();
        String[] parts = v.split("%", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        String r = regex.toString();
        return Pattern.compile(r, ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
    }

    /** Numbers compare as numbers, anything else as text; nulls sort first. */
    static int compareValues(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException notNumbers) {
            return a.toLowerCase(Locale.ROOT).compareTo(b.toLowerCase(Locale.ROOT));
        }
    }
}
