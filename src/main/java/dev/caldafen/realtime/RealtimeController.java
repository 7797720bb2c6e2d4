/*
 * Keeps the overworld clock locked to real solar time at a configured location by hooking server
 * start, end-of-tick and stopping events. On start, reload or a config change, applyConfiguration
 * clears the cached sync state, saves and then turns off the advance-time game rule, optionally
 * starts the Serene Seasons adapter, and runs a forced sync. While the config is active, the tick
 * handler counts down ticksUntilSync and calls synchronize every checkIntervalSeconds × 20 ticks.
 * All state is static and shared by these handlers. restoreManagedRules has to run before
 * applyConfiguration runs again, or the saved rule value would be captured as the already-disabled
 * false.
 */
package dev.caldafen.realtime;

import com.mojang.brigadier.tree.CommandNode;

import java.time.Instant;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.level.gamerules.GameRules;

public final class RealtimeController {
    /**
     * Set on server start and cleared on stopping; configurationChangedFromClient uses it to reach
     * the running server and does nothing while it is null.
     */
    private static MinecraftServer activeServer;
    /**
     * Advance-time rule value from before the controller disabled it; null means there is nothing
     * to restore.
     */
    private static Boolean previousAdvanceTime;

    /**
     * Ticks left before the next periodic sync; applyConfiguration sets it to 1 so the very next
     * active tick syncs.
     */
    private static int ticksUntilSync;
    /**
     * Long.MIN_VALUE marks "not synced yet"; status reports it as the last target.
     */
    private static long lastTarget = Long.MIN_VALUE;
    /**
     * Local minute (epoch seconds / 60) last pushed to the seasons adapter; the sentinel makes the
     * first comparison always differ.
     */
    private static long lastSeasonMinute = Long.MIN_VALUE;
    private static SolarTimeCalculator.SolarSnapshot lastSnapshot;
    /**
     * Replaced on reload and config change so installation detection and reflective setup start
     * fresh.
     */
    private static SereneSeasonsCompat sereneCompat = new SereneSeasonsCompat();

    private RealtimeController() {
    }

    static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            activeServer = server;
            applyConfiguration(server, true);

            // Runtime self-check: verifies that the command tree has been
            // assembled in the live server.
            CommandNode<CommandSourceStack> command = server.getCommands().getDispatcher().getRoot()
                .getChild("mokurealtime");
            // The null check on the root child comes first so the child lookups never run on a
            // missing node.
            boolean commandLoaded = command != null
                && command.getChild("locations") != null
                && command.getChild("convert") != null;

            if (commandLoaded) {
                MokuRealtime.LOGGER.info(
                    "Moku Realtime runtime self-check passed: "
                        + "/mokurealtime, locations and convert are available"
                );
            } else {
                MokuRealtime.LOGGER.error(
                    "Moku Realtime runtime self-check failed: "
                        + "one or more commands are missing"
                );
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            var config = RealtimeConfig.get();
            // While inactive the countdown is frozen, not decremented.
            if (!config.active()) {
                return;
            }

            // Decrement then compare: with a 5 second interval the counter resets to 100 and syncs
            // every 100 ticks. A zero interval resets it to 0, so each following tick drops it to
            // -1 and syncs.
            ticksUntilSync--;
            if (ticksUntilSync <= 0) {
                synchronize(server, false);
                ticksUntilSync = config.checkIntervalSeconds * 20;
            }
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Rules are put back while the server can still apply them, and clearing activeServer
            // makes later client-side change requests no-ops.
            restoreManagedRules(server);
            activeServer = null;
        });
    }

    /**
     * Restores the rules first so the next capture sees the original values, then rereads the
     * config from disk before reapplying with force.
     */
    public static void reload(MinecraftServer server) {
        restoreManagedRules(server);
        RealtimeConfig.load();
        sereneCompat = new SereneSeasonsCompat();
        applyConfiguration(server, true);
    }

    /**
     * Same sequence as reload but uses the config already held in memory.
     */
    public static void configurationChanged(MinecraftServer server) {
        restoreManagedRules(server);
        sereneCompat = new SereneSeasonsCompat();
        applyConfiguration(server, true);
    }

    public static void configurationChangedFromClient() {
        MinecraftServer server = activeServer;
        if (server != null) {
            // The change is queued onto the server's own task queue, and the local copy pins the
            // server even if activeServer is cleared before the task runs.
            server.execute(() -> configurationChanged(server));
        }
    }

    public static boolean synchronizeNow(MinecraftServer server) {
        return synchronize(server, true);
    }

    /**
     * Location is null until configured; targetTicks is Long.MIN_VALUE and snapshot null until the
     * first sync.
     */
    public static Status status() {
        var config = RealtimeConfig.get();
        var location = config.configured ? config.locationPreset() : null;
        return new Status(
            config.active(),
            config.configured,
            location,
            config.timeOffsetMinutes,
            config.checkIntervalSeconds,
            lastTarget,
            lastSnapshot,
            sereneCompat.isAvailable(),
            config.path().toString()
        );
    }

    private static void applyConfiguration(
        MinecraftServer server,
        boolean force
    ) {
        var config = RealtimeConfig.get();
        // Resetting here means the next tick syncs even when setup returns early below. In those
        // early returns the game rule and previousAdvanceTime are left untouched.
        ticksUntilSync = 1;
        lastTarget = Long.MIN_VALUE;
        lastSeasonMinute = Long.MIN_VALUE;
        lastSnapshot = null;

        if (!config.configured) {
            MokuRealtime.LOGGER.warn(
                "Moku Realtime is waiting for setup. Configure {} or use the "
                    + "first-run singleplayer screen",
                config.path()
            );
            return;
        }

        if (!config.enabled) {
            MokuRealtime.LOGGER.info(
                "Moku Realtime is disabled in {}",
                config.path()
            );
            return;
        }

        ServerLevel overworld = server.overworld();
        // Captured before the set below, so restoreManagedRules can return the rule to its
        // pre-controller value.
        previousAdvanceTime = overworld.getGameRules().get(
            GameRules.ADVANCE_TIME
        );

        // The previous value is kept so it can be restored when the
        // controller stops managing the rule.
        overworld.getGameRules().set(GameRules.ADVANCE_TIME, false, server);

        if (config.syncSereneSeasons) {
            sereneCompat.initialize(server);
        }
        // Forced so the clock and seasons are written even if they already match.
        synchronize(server, force);

        MokuRealtime.LOGGER.info(
            "Realtime clock active for {} ({} second checks)",
            config.locationPreset().displayName(),
            config.checkIntervalSeconds
        );
    }

    /**
     * Computes the solar snapshot for the current instant and writes its total ticks to the
     * overworld clock only when they differ or force is set. Seasons are pushed at most once per
     * local minute unless forced. Returns whether the clock was written, so a forced call reports
     * true even when the value was unchanged.
     */
    private static boolean synchronize(
        MinecraftServer server,
        boolean force
    ) {
        var config = RealtimeConfig.get();
        if (!config.active()) {
            return false;
        }

        var location = config.locationPreset();
        var snapshot = SolarTimeCalculator.calculate(
            Instant.now(),
            location.timezone(),
            location.latitude(),
            location.longitude(),
            config.timeOffsetMinutes
        );

        ServerLevel overworld = server.overworld();
        Holder<WorldClock> overworldClock = overworld.registryAccess()
            .lookupOrThrow(Registries.WORLD_CLOCK)
            .getOrThrow(WorldClocks.OVERWORLD);
        long currentTotalTicks = overworld.clockManager()
            .getTotalTicks(overworldClock);
        long targetTotalTicks = snapshot.totalTicks();

        // The overworld clock is set through the clock manager.
        if (force || targetTotalTicks != currentTotalTicks) {
            overworld.clockManager().setTotalTicks(
                overworldClock,
                targetTotalTicks
            );
        }

        // Local times 12:00:05 and 12:00:50 give the same minute, so the seasons adapter is called
        // only once in that span.
        long seasonMinute = snapshot.localTime().toEpochSecond() / 60L;
        if (
            config.syncSereneSeasons
                && (force || seasonMinute != lastSeasonMinute)
        ) {
            sereneCompat.synchronize(
                overworld,
                snapshot.localTime(),
                location.latitude(),
                force
            );
            lastSeasonMinute = seasonMinute;
        }

        // Cached only after the writes, for status to report.
        lastSnapshot = snapshot;
        lastTarget = targetTotalTicks;
        return force || targetTotalTicks != currentTotalTicks;
    }

    /**
     * The seasons rule is restored in both branches, so it is put back even when no advance-time
     * value was captured.
     */
    private static void restoreManagedRules(MinecraftServer server) {
        if (previousAdvanceTime == null) {
            sereneCompat.restore(server);
            return;
        }

        server.overworld().getGameRules().set(
            GameRules.ADVANCE_TIME,
            previousAdvanceTime,
            server
        );
        // Cleared so a second restore does not overwrite a rule changed since.
        previousAdvanceTime = null;
        sereneCompat.restore(server);
    }

    /**
     * Read-only view of config and last sync results returned by status.
     */
    public record Status(
        boolean active,
        boolean configured,
        LocationPresets.LocationPreset location,
        int offsetMinutes,
        int intervalSeconds,
        long targetTicks,
        SolarTimeCalculator.SolarSnapshot snapshot,
        boolean sereneSeasonsActive,
        String configPath
    ) {
    }
}
