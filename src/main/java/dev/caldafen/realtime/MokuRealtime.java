/*
 * Registers the mod's admin command tree at start-up and turns the controller's status and the
 * saved settings into plain text replies. Initialisation hooks the tree into Fabric's command
 * registration event and then calls the controller's own registration. Each branch of
 * /mokurealtime reads RealtimeController.status() or RealtimeConfig.get() at the moment it runs,
 * so a reply shows the state the controller holds at that time. Handlers report success as 1 and
 * failure as 0 through the two shared reply helpers.
 */
package dev.caldafen.realtime;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.stream.Collectors;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MokuRealtime implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("mokurealtime");

    /**
     * Shared by status and convert output; the pattern has minute precision, so seconds are
     * dropped.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    @Override
    public void onInitialize() {
        // The tree is built whenever the event fires; the registry access and environment
        // arguments are ignored.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
        RealtimeController.register();
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Bare /mokurealtime shows the status. "locations" lists all presets, or only those
        // matching a greedy query that may contain spaces. "convert" accepts any int tick,
        // negatives included. "reload" and "sync" act on the server the command came from.
        dispatcher.register(Commands.literal("mokurealtime")
            .executes(context -> reply(context.getSource(), statusText()))
            .then(Commands.literal("locations")
                .executes(context -> locations(context.getSource(), ""))
                .then(Commands.argument("query", StringArgumentType.greedyString())
                    .executes(context -> locations(context.getSource(), StringArgumentType.getString(context, "query")))))
            .then(Commands.literal("convert")
                .then(Commands.argument("tick", IntegerArgumentType.integer())
                    .executes(context -> convert(context.getSource(), IntegerArgumentType.getInteger(context, "tick")))))
            .then(Commands.literal("reload")
                .executes(context -> {
                    // The reload runs before the reply is built, so the reply shows the state
                    // after reloading.
                    RealtimeController.reload(context.getSource().getServer());
                    return reply(context.getSource(), "Reloaded: " + stateText());
                }))
            .then(Commands.literal("sync")
                .executes(context -> RealtimeController.synchronizeNow(context.getSource().getServer())
                    ? reply(context.getSource(), "Clock synchronized to tick " + RealtimeController.status().targetTicks())
                    : fail(context.getSource(), "Not synchronized: " + stateText()))));
    }

    private static String stateText() {
        // When the status is not active, the configured flag chooses between "disabled in <path>"
        // and "waiting for setup in <path>".
        var status = RealtimeController.status();
        if (status.active()) {
            return "active for " + status.location().displayName();
        }
        return (status.configured() ? "disabled in " : "waiting for setup in ") + status.configPath();
    }

    private static String statusText() {
        var status = RealtimeController.status();
        var snapshot = status.snapshot();
        String text = "Moku Realtime is " + stateText();
        // Location, local time, sunrise, sunset and target tick need a snapshot. Without one, only
        // the state, offset, interval, Serene Seasons and config lines appear.
        if (snapshot != null) {
            text += "\nLocation: " + status.location().displayName() + " (" + status.location().id() + ")"
                + "\nLocal time: " + snapshot.localTime().format(TIME)
                + ", sunrise " + snapshot.solarDay().sunrise().format(TIME)
                + ", sunset " + snapshot.solarDay().sunset().format(TIME)
                + "\nTarget tick: " + status.targetTicks();
        }
        return text + "\nOffset: " + status.offsetMinutes() + " minutes, checks every "
            + status.intervalSeconds() + " seconds\nSerene Seasons: "
            + (status.sereneSeasonsActive() ? "synchronized" : "not synchronized")
            + "\nConfig: " + status.configPath();
    }

    private static int locations(CommandSourceStack source, String query) {
        // Integer.MAX_VALUE removes any cap. An empty query from the bare "locations" branch
        // matches every preset, while "york" lists north_england and us_east.
        var presets = LocationPresets.search(query, Integer.MAX_VALUE);
        if (presets.isEmpty()) {
            return fail(source, "No location matches \"" + query + "\"");
        }
        return reply(source, presets.stream()
            .map(preset -> preset.id() + ": " + preset.displayName())
            .collect(Collectors.joining("\n", "Locations (id: name):\n", "")));
    }

    private static int convert(CommandSourceStack source, int tick) {
        // Reads the saved settings rather than the controller status, so conversion works while
        // the mod is disabled as long as a location has been configured.
        var config = RealtimeConfig.get();
        if (!config.configured) {
            return fail(source, "No location is configured in " + config.path());
        }
        var location = config.locationPreset();
        // The current day comes from the real-time mapping: totalTicks is divided by TICKS_PER_DAY
        // with floorDiv and read as an epoch day. A negative total therefore lands on the earlier
        // day rather than rounding toward zero.
        long now = SolarTimeCalculator.calculate(Instant.now(), location.timezone(), location.latitude(),
            location.longitude(), config.timeOffsetMinutes).totalTicks();
        LocalDate minecraftDay = LocalDate.ofEpochDay(Math.floorDiv(now, SolarTimeCalculator.TICKS_PER_DAY));
        // After the tick is mapped back to local time on that day, timeOffsetMinutes is
        // subtracted. With an offset of 30, a tick that maps to 12:00 is reported as 11:30.
        var localTime = SolarTimeCalculator.localTimeForTick(tick, minecraftDay, location.timezone(),
            location.latitude(), location.longitude()).minusMinutes(config.timeOffsetMinutes);
        return reply(source, "Tick " + tick + " is " + localTime.format(TIME) + " in " + location.displayName());
    }

    /**
     * Builds the message lazily and passes false, so it is not broadcast to other operators.
     * Returning 1 marks the command as successful to the dispatcher.
     */
    private static int reply(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    private static int fail(CommandSourceStack source, String text) {
        source.sendFailure(Component.literal(text));
        return 0;
    }
}
