/*
 * Connects to the Serene Seasons mod purely through reflection, so no compile-time dependency on
 * it exists. initialize looks up the season handler methods, the saved-data cycle field, the cycle
 * length and the season-cycle game rule, saves and then disables that rule, and marks the adapter
 * available when the cycle length is positive. synchronize maps the local calendar date to a
 * position in the cycle and writes it into the mod's saved data, marking it dirty and invoking the
 * mod's update method. restore puts the saved rule value back. Any reflective or linkage failure
 * disables the adapter and is logged at most once per instance.
 */
package dev.caldafen.realtime;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.saveddata.SavedData;

final class SereneSeasonsCompat {
    /**
     * Fixed at construction; the controller builds a new instance to detect it again.
     */
    private final boolean installed;
    /**
     * False until initialize succeeds, and set back to false after any failure during a sync.
     */
    private boolean available;
    private boolean failureLogged;

    private GameRule<Boolean> cycleRule;
    private Boolean previousCycleRule;
    private Method getSeasonSavedData;
    private Method sendSeasonUpdate;
    private Field seasonCycleTicks;
    /**
     * Length of one full season cycle in ticks, read from the mod's ZERO season time.
     */
    private int cycleDuration;

    SereneSeasonsCompat() {
        this.installed = FabricLoader.getInstance().isModLoaded(
            "sereneseasons"
        );
    }

    boolean initialize(MinecraftServer server) {
        if (!installed) {
            return false;
        }

        try {
            Class<?> handlerType = Class.forName(
                "sereneseasons.season.SeasonHandler"
            );
            Class<?> savedDataType = Class.forName(
                "sereneseasons.season.SeasonSavedData"
            );
            Class<?> seasonTimeType = Class.forName(
                "sereneseasons.season.SeasonTime"
            );
            Class<?> ruleHolderType = Class.forName(
                "sereneseasons.api.SSGameRules"
            );

            getSeasonSavedData = handlerType.getMethod(
                "getSeasonSavedData",
                Level.class
            );
            sendSeasonUpdate = handlerType.getMethod(
                "sendSeasonUpdate",
                Level.class
            );
            seasonCycleTicks = savedDataType.getField("seasonCycleTicks");

            // Static field, hence the null receiver.
            Object zeroSeasonTime = seasonTimeType.getField("ZERO").get(null);
            cycleDuration = (Integer) seasonTimeType
                .getMethod("getCycleDuration")
                .invoke(zeroSeasonTime);

            cycleRule = (GameRule<Boolean>) ruleHolderType
                .getField("RULE_DOSEASONCYCLE")
                .get(null);

            ServerLevel overworld = server.overworld();
            // Captured before disabling so restore can put it back; if the cycle length turns out
            // not to be positive, the rule stays disabled and the captured value is kept.
            previousCycleRule = overworld.getGameRules().get(cycleRule);
            overworld.getGameRules().set(cycleRule, false, server);
            available = cycleDuration > 0;

            if (available) {
                MokuRealtime.LOGGER.info(
                    "Serene Seasons compatibility active; the real calendar "
                        + "now controls its season cycle"
                );
            }
            return available;
        } catch (ReflectiveOperationException | LinkageError exception) {
            logFailure(exception);
            available = false;
            return false;
        }
    }

    void synchronize(
        ServerLevel level,
        ZonedDateTime localNow,
        double latitude,
        boolean force
    ) {
        if (!available) {
            return;
        }

        try {
            // In the southern hemisphere the season cycle is shifted by
            // half a year.
            int targetCycleTick = targetCycleTick(
                localNow,
                latitude < 0.0,
                cycleDuration
            );
            // Static method, so the receiver is null.
            Object seasonData = getSeasonSavedData.invoke(null, level);
            int currentCycleTick = seasonCycleTicks.getInt(seasonData);
            // Unchanged positions are skipped unless forced, avoiding needless saves and updates.
            if (!force && currentCycleTick == targetCycleTick) {
                return;
            }

            // The saved data is marked dirty after the write so the new position is persisted.
            seasonCycleTicks.setInt(seasonData, targetCycleTick);
            ((SavedData) seasonData).setDirty();
            sendSeasonUpdate.invoke(null, level);
        } catch (ReflectiveOperationException | LinkageError exception) {
            logFailure(exception);
            // Stops further syncs after a failure; initialize must run on a new or the same
            // instance to re-enable.
            available = false;
        }
    }

    void restore(MinecraftServer server) {
        // Restores only if initialize reached both the rule and its captured value. The captured
        // value is not cleared, so repeated calls set the same value again.
        if (!installed || cycleRule == null || previousCycleRule == null) {
            return;
        }

        server.overworld().getGameRules().set(
            cycleRule,
            previousCycleRule,
            server
        );
    }

    boolean isAvailable() {
        return available;
    }

    /**
     * Treats the cycle year as running from 1 March to the next 1 March and scales elapsed time
     * into the cycle. With cycleDuration 1000, progress 0.25 gives tick 250, and in the southern
     * hemisphere it shifts to 0.75, giving tick 750.
     */
    static int targetCycleTick(
        ZonedDateTime now,
        boolean southernHemisphere,
        int cycleDuration
    ) {
        LocalDate date = now.toLocalDate();
        // January and February belong to the cycle that started the previous March.
        int seasonYear = date.isBefore(LocalDate.of(date.getYear(), 3, 1))
            ? date.getYear() - 1
            : date.getYear();
        ZonedDateTime seasonStart = LocalDate.of(seasonYear, 3, 1)
            .atStartOfDay(now.getZone());
        ZonedDateTime nextSeasonStart = LocalDate.of(
            seasonYear + 1,
            3,
            1
        ).atStartOfDay(now.getZone());

        // Duration between zoned times measures real elapsed seconds, so a clock shift within the
        // year does not distort progress.
        double yearProgress = (double) Duration
            .between(seasonStart, now)
            .toSeconds()
            / Duration.between(seasonStart, nextSeasonStart).toSeconds();
        // Clamped to [0, 1) so the computed tick never leaves the cycle.
        if (yearProgress < 0.0) {
            yearProgress = 0.0;
        }
        if (yearProgress >= 1.0) {
            yearProgress = Math.nextDown(1.0);
        }

        if (southernHemisphere) {
            yearProgress = (yearProgress + 0.5) % 1.0;
        }

        // The min guards against floating rounding reaching cycleDuration itself.
        return Math.min(
            cycleDuration - 1,
            (int) Math.floor(yearProgress * cycleDuration)
        );
    }

    /**
     * Only the first failure per instance is logged; a new instance after reload logs again.
     */
    private void logFailure(Throwable exception) {
        if (failureLogged) {
            return;
        }
        failureLogged = true;
        MokuRealtime.LOGGER.error(
            "Serene Seasons was detected, but its compatibility adapter "
                + "could not initialize: {}",
            exception.toString()
        );
    }
}
