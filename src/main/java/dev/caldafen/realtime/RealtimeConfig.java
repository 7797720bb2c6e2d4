/*
 * Keeps one cached settings object read from mokurealtime.json in Fabric's config directory, and
 * writes the file with defaults on first use. get() loads on the first call and afterwards returns
 * the cache; load() rereads the file and replaces the cache. configure() sets a location on the
 * cached object and writes it back. Read errors are only logged, leaving the defaults in effect.
 */
package dev.caldafen.realtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** The settings in {@code <config dir>/mokurealtime.json}. */
public final class RealtimeConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get or load; each load replaces it.
     */
    private static RealtimeConfig current;

    /**
     * Gson builds the object through the implicit no-argument constructor, so any key missing from
     * the file keeps the default given here.
     */
    public boolean configured = false;
    public boolean enabled = true;
    public String location = "";
    public int timeOffsetMinutes = 0;
    public int checkIntervalSeconds = 5;
    public boolean syncSereneSeasons = true;

    public static RealtimeConfig get() {
        return current != null ? current : load();
    }

    public static RealtimeConfig load() {
        RealtimeConfig config = new RealtimeConfig();
        Path path = config.path();
        try {
            if (Files.exists(path)) {
                RealtimeConfig read = GSON.fromJson(Files.readString(path), RealtimeConfig.class);
                // An empty file parses to null, and then the defaults are kept.
                config = read != null ? read : config;
            } else {
                // On first run the defaults are written so there is a file to edit; with
                // configured false, the mod stays inactive until a location is chosen.
                config.save();
            }
        } catch (IOException | JsonParseException exception) {
            MokuRealtime.LOGGER.error("Could not read {}: {}", path, exception.toString());
        }
        // An unknown id stays in the file, but locationPreset falls back to the first preset, and
        // the warning names that fallback.
        if (config.configured && LocationPresets.byId(config.location).isEmpty()) {
            MokuRealtime.LOGGER.warn("Unknown location \"{}\" in {}, using {}", config.location, path,
                config.locationPreset().id());
        }
        current = config;
        return config;
    }

    /**
     * Changes the cached object in place before saving, so later get calls see the new location
     * without a reload.
     */
    public static void configure(String id) {
        RealtimeConfig config = get();
        config.location = id;
        config.configured = true;
        config.save();
    }

    public boolean active() {
        return configured && enabled;
    }

    public LocationPresets.LocationPreset locationPreset() {
        // A search with an empty query and a limit of one returns the first preset in table order,
        // North England.
        return LocationPresets.byId(location).orElseGet(() -> LocationPresets.search("", 1).get(0));
    }

    public Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("mokurealtime.json");
    }

    private void save() {
        try {
            Files.createDirectories(path().getParent());
            // Writes every public field, pretty printed. If the write fails it is only logged, and
            // the change remains in memory.
            Files.writeString(path(), GSON.toJson(this));
        } catch (IOException exception) {
            MokuRealtime.LOGGER.error("Could not write {}: {}", path(), exception.toString());
        }
    }
}
