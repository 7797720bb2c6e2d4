/*
 * Runs the launcher in its own Java process for each test, in server or singleplayer mode, with a
 * fresh temporary game folder, and checks what it prints. play writes the optional config and
 * starts the process. It waits for the word Started, types the given lines into standard input and
 * returns all printed text once the process exits. Expected clock and season values are recomputed
 * in this test JVM and compared with small tolerances.
 */
package dev.caldafen.realtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each feature through the stand-in game, started as a user starts it. */
class GameTest {
    /**
     * JSON members without braces: play wraps the config in {}, and tests append further members
     * after a comma.
     */
    private static final String YORK = "\"configured\": true, \"location\": \"north_england\"";
    private static final LocationPresets.LocationPreset NORTH = LocationPresets.byId("north_england").get();

    /**
     * JUnit gives each test its own empty folder, so a config file written by one test never
     * reaches another.
     */
    @TempDir
    Path game;

    // Types the lines into the game; "sleep N" waits and "{...}" rewrites the config file.
    private String play(String mode, String config, String... lines) throws Exception {
        Path file = game.resolve("config/mokurealtime.json");
        Path out = game.resolve("out");
        // With null no file is written, and the game starts with no config at all.
        if (config != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, "{" + config + "}");
        }
        String classpath = "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath"));
        // Standard error goes into the same file, so stack traces appear in the returned text and
        // in assertion messages.
        Process process = new ProcessBuilder("java", "-cp", classpath, "launcher.Launcher", mode, game.toString())
            .redirectErrorStream(true).redirectOutput(out.toFile()).start();
        // Polls the output file every 50 ms until Started appears or the process has exited.
        while (process.isAlive() && !Files.readString(out).contains("Started")) {
            Thread.sleep(50);
        }
        // Closing the writer at the end of this block ends the child's standard input, and the
        // waitFor below expects the game to exit within 30 seconds.
        try (Writer input = process.outputWriter()) {
            for (String line : lines) {
                // A line starting with { replaces the whole config file exactly as given, without
                // the braces added above.
                if (line.startsWith("{")) {
                    Files.writeString(file, line);
                } else if (line.startsWith("sleep ")) {
                    Thread.sleep(Long.parseLong(line.substring(6)));
                } else {
                    input.write(line + "\n");
                    input.flush();
                    Thread.sleep(200);
                }
            }
        }
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        return Files.readString(out);
    }

    private static void has(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), part + " in:\n" + output);
        }
    }

    /**
     * before is put into the regex unescaped, so it must hold no pattern characters; "The time is
     * 100 … The time is 5432" gives [100, 5432].
     */
    private static long[] numbers(String output, String before) {
        return Pattern.compile(before + "(\\d+)").matcher(output).results()
            .mapToLong(result -> Long.parseLong(result.group(1))).toArray();
    }

    /**
     * Recomputed when the assertion runs, after the game's own calculation, so callers allow 3
     * ticks of difference.
     */
    private static long solarTicks() {
        return SolarTimeCalculator.calculate(Instant.now(), NORTH.timezone(), NORTH.latitude(), NORTH.longitude(), 0)
            .totalTicks();
    }

    @Test
    void serverStartSetsTheClockAndHoldsItStill() throws Exception {
        String output = play("server", YORK, "time query", "sleep 1000", "time query");
        has(output, "Realtime clock active for North England (5 second checks)", "self-check passed");
        long[] times = numbers(output, "The time is ");
        assertEquals(times[0], times[1]);
        assertEquals(solarTicks(), times[1], 3);
    }

    @Test
    void clockIsSetAgainEveryCheck() throws Exception {
        // The stub's time set prints "The time is 100" first, so index 1 is the later query, which
        // a one-second check must have set back to solar time.
        String output = play("server", YORK + ", \"checkIntervalSeconds\": 1", "time set 100", "sleep 1500", "time query");
        assertEquals(solarTicks(), numbers(output, "The time is ")[1], 3);
    }

    @Test
    void stopGivesTheRulesBack() throws Exception {
        has(play("server", YORK), "game rules {advance_time=true, do_season_cycle=true}");
    }

    @Test
    void configFileIsWrittenWithDefaultsAndRead() throws Exception {
        Path file = game.resolve("config/mokurealtime.json");
        has(play("server", null), "waiting for setup. Configure " + file);
        has(Files.readString(file), "\"configured\": false", "\"checkIntervalSeconds\": 5");
        has(play("server", YORK + ", \"enabled\": false"), "Moku Realtime is disabled in");
        String output = play("server", "\"configured\": true, \"location\": \"mars\", \"syncSereneSeasons\": false");
        has(output, "Unknown location \"mars\"", "Realtime clock active for North England");
        assertTrue(!output.contains("Serene") && !output.contains("Season update"), output);
    }

    @Test
    void sereneSeasonsFollowsTheCalendar() throws Exception {
        String output = play("server", YORK, "mokurealtime");
        // 2_304_000 is 24000 × 8 × 12, the cycle length that SeasonTime gives.
        int tick = SereneSeasonsCompat.targetCycleTick(ZonedDateTime.now(NORTH.timezone()), false, 2_304_000);
        assertEquals(tick, numbers(output, "cycle tick ")[0], 2);
        has(output, "Serene Seasons compatibility active", "Serene Seasons: synchronized", "do_season_cycle=true");
    }

    @Test
    void statusAndLocationsCommands() throws Exception {
        has(play("server", null, "mokurealtime", "mokurealtime locations", "/mokurealtime locations YORK",
                "mokurealtime locations narnia"),
            "Moku Realtime is waiting for setup", "new_zealand: New Zealand",
            "(id: name):\nnorth_england: North England\nus_east: US East Coast\n", "No location matches \"narnia\"");
    }

    @Test
    void convertReloadAndSyncCommands() throws Exception {
        // Convert and sync first run with no config; the { line then writes a full config, which
        // reload picks up for the later commands.
        String output = play("server", null, "mokurealtime convert 0", "mokurealtime sync", "{" + YORK + "}",
            "mokurealtime reload", "mokurealtime convert 0", "mokurealtime convert noon", "mokurealtime sync");
        var day = LocalDate.ofEpochDay(Math.floorDiv(solarTicks(), SolarTimeCalculator.TICKS_PER_DAY));
        var sunrise = SolarTimeCalculator.solarDay(day, NORTH.timezone(), NORTH.latitude(), NORTH.longitude()).sunrise();
        has(output, "No location is configured in", "Not synchronized: waiting for setup",
            "Reloaded: active for North England", "Invalid integer 'noon'",
            "Tick 0 is " + sunrise.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        // The sync before setup prints no such text, so index 0 is the later sync.
        assertEquals(solarTicks(), numbers(output, "synchronized to tick ")[0], 3);
    }

    @Test
    void setupScreenSearchesPicksAndSaves() throws Exception {
        // After 2500 ms for the screen: 6 presses an inactive button, york searches, zzz finds
        // nothing, 1 picks North England, 3 saves and synchronizes.
        String output = play("singleplayer", null, "sleep 2500", "6", "york", "zzz", "york", "1", "3", "sleep 500");
        has(output, "No active button 6", "1) North England\n2) US East Coast\nSelect the closest",
            "[zzz] Try North England, Yorkshire, France, California...\nSelect the closest broad region.\n1) Save",
            "Selected: North England\n3) Save and synchronize\n", "Realtime clock active for North England");
        has(Files.readString(game.resolve("config/mokurealtime.json")), "\"configured\": true", "\"north_england\"");
    }

    @Test
    void setupScreenOpensOnceAfterJoining() throws Exception {
        String output = play("singleplayer", null, "sleep 2500", "7", "sleep 2500");
        assertTrue(output.endsWith("(no screen)\nStopped; game rules {}\n"), output);
        // Splitting on the heading gives 2 pieces only when it appears once, as "a== Set upb"
        // gives [a, b].
        assertEquals(2, output.split("== Set up").length, output);
    }
}
