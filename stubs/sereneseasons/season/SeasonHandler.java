// Stand-in for Serene Seasons' season handler: each level's season data, and the update sent to players.
package sereneseasons.season;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public class SeasonHandler {
    private static final Map<Level, SeasonSavedData> DATA = new WeakHashMap<>();

    public static SeasonSavedData getSeasonSavedData(Level level) {
        return DATA.computeIfAbsent(level, key -> new SeasonSavedData());
    }

    public static void sendSeasonUpdate(Level level) {
        // Prints the tick here instead of sending it to players.
        System.out.println("Season update: cycle tick " + getSeasonSavedData(level).seasonCycleTicks);
    }
}
