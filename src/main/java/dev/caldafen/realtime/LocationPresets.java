/*
 * Holds a fixed, ordered table of regional presets, each with an id, a display name, a time zone
 * and one latitude and longitude, and looks them up either by exact id or by substring search. The
 * static block fills a LinkedHashMap whose value for each preset is a lowercase search text made
 * of the display name and nearby city names. Insertion order therefore sets the order of search
 * results, and an empty query matches every entry in that order. Both lookups scan all entries one
 * by one.
 */
package dev.caldafen.realtime;

import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/** Broad regions around the world, each with the cities near it that a search also matches. */
public final class LocationPresets {
    /**
     * Plain value data for one region; record equality compares all five components, which is what
     * lets a preset act as the map key.
     */
    public record LocationPreset(
        String id,
        String displayName,
        ZoneId timezone,
        double latitude,
        double longitude
    ) {
    }

    /**
     * Maps each preset to its lowercase search text; the insertion order decides both the order of
     * search results and which preset comes first.
     */
    private static final Map<LocationPreset, String> PRESETS = new LinkedHashMap<>();

    static {
        // This first entry is what search returns for an empty query with a limit of one, so
        // reordering these lines changes that result.
        add("north_england", "North England", "Europe/London", 54.0, -1.8, "Yorkshire York Leeds Manchester");
        add("south_england", "South England", "Europe/London", 51.4, -0.9, "London Bristol Oxford");
        add("ireland", "Ireland", "Europe/Dublin", 53.3, -7.5, "Dublin Cork Belfast");
        add("france", "France", "Europe/Paris", 46.6, 2.4, "Paris Lyon Marseille");
        add("germany", "Germany", "Europe/Berlin", 51.2, 10.4, "Berlin Munich Hamburg");
        add("spain", "Spain", "Europe/Madrid", 40.4, -3.7, "Madrid Barcelona Seville");
        add("scandinavia", "Scandinavia", "Europe/Stockholm", 60.0, 14.0, "Stockholm Oslo Copenhagen");
        add("us_east", "US East Coast", "America/New_York", 40.0, -75.5, "New York Boston Washington");
        add("us_central", "US Central", "America/Chicago", 38.0, -92.0, "Chicago Texas Dallas");
        add("california", "California", "America/Los_Angeles", 36.8, -119.4, "Los Angeles San Francisco");
        add("brazil", "Southeast Brazil", "America/Sao_Paulo", -23.0, -45.5, "Sao Paulo Rio de Janeiro");
        add("south_africa", "South Africa", "Africa/Johannesburg", -29.0, 25.0, "Johannesburg Cape Town");
        add("japan", "Japan", "Asia/Tokyo", 35.7, 138.5, "Tokyo Osaka");
        add("east_australia", "Eastern Australia", "Australia/Sydney", -33.9, 150.0, "Sydney Melbourne");
        add("new_zealand", "New Zealand", "Pacific/Auckland", -40.0, 174.5, "Auckland Wellington");
    }

    private LocationPresets() {
    }

    /**
     * ZoneId.of throws for an unknown zone name, and during class initialisation that would leave
     * the whole class unusable. For example, the North England entry is stored with the text
     * "north england yorkshire york leeds manchester".
     */
    private static void add(String id, String name, String zone, double latitude, double longitude, String cities) {
        PRESETS.put(
            new LocationPreset(id, name, ZoneId.of(zone), latitude, longitude),
            (name + " " + cities).toLowerCase(Locale.ROOT)
        );
    }

    public static Optional<LocationPreset> byId(String id) {
        // The id must match exactly, including case. A null id matches nothing, because
        // equals(null) is false.
        return PRESETS.keySet().stream().filter(preset -> preset.id().equals(id)).findFirst();
    }

    public static List<LocationPreset> search(String query, int limit) {
        // Trimming and lowercasing with Locale.ROOT let " Leeds " find North England. The query is
        // matched as one substring, so "york leeds" matches but "leeds york" does not, and "york"
        // matches both North England and US East Coast. A blank query matches everything, a null
        // query throws, and a negative limit makes Stream.limit throw.
        String text = query.trim().toLowerCase(Locale.ROOT);
        return PRESETS.entrySet().stream()
            .filter(entry -> entry.getValue().contains(text))
            .map(Map.Entry::getKey)
            .limit(limit)
            .toList();
    }
}
