/*
 * Checks SolarTimeCalculator and SereneSeasonsCompat directly, in London's zone at latitude 51.5
 * and longitude 0.0.
 */
package dev.caldafen.realtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

/** The rules that the clock and the seasons rest on. */
class RulesTest {
    private static final ZoneId LONDON = ZoneId.of("Europe/London");

    /**
     * Parsed as London wall-clock time, so June dates get the summer offset and March 10 the
     * winter one.
     */
    private static ZonedDateTime at(String time) {
        return LocalDateTime.parse(time).atZone(LONDON);
    }

    private static SolarTimeCalculator.SolarSnapshot snapshot(String time) {
        return SolarTimeCalculator.calculate(at(time).toInstant(), LONDON, 51.5, 0.0, 0);
    }

    @Test
    void dayIsTheFirstHalfAndTheNightBeforeSunriseBelongsToTheDayBefore() {
        assertTrue(snapshot("2026-06-21T12:00").tickWithinDay() < 12_000);
        assertTrue(snapshot("2026-06-21T23:00").tickWithinDay() >= 12_000);
        var early = snapshot("2026-06-21T02:00");
        assertTrue(early.tickWithinDay() >= 12_000);
        // 02:00 falls before sunrise, so its day count is June 20.
        assertEquals(LocalDate.of(2026, 6, 20).toEpochDay(), early.totalTicks() / SolarTimeCalculator.TICKS_PER_DAY);
    }

    @Test
    void localTimeForTickGivesBackTheTimeThatCalculateMapped() {
        for (String time : new String[] {"2026-03-10T09:30", "2026-03-10T21:00", "2026-03-10T02:00"}) {
            var snapshot = snapshot(time);
            // The day comes from the snapshot, so for 02:00 it is March 9, yet the round trip must
            // land within 6 seconds of the input.
            var day = LocalDate.ofEpochDay(snapshot.totalTicks() / SolarTimeCalculator.TICKS_PER_DAY);
            var back = SolarTimeCalculator.localTimeForTick(snapshot.tickWithinDay(), day, LONDON, 51.5, 0.0);
            assertEquals(at(time).toEpochSecond(), back.toEpochSecond(), 6, time);
        }
    }

    @Test
    void polarDaylightIsClamped() {
        assertEquals(23.0, SolarTimeCalculator.daylightHours(LocalDate.of(2026, 6, 21), 80.0));
        assertEquals(1.0, SolarTimeCalculator.daylightHours(LocalDate.of(2026, 12, 21), 80.0));
    }

    @Test
    void seasonCycleStartsOnTheFirstOfMarchAndIsShiftedSouth() {
        assertEquals(0, SereneSeasonsCompat.targetCycleTick(at("2026-03-01T00:00"), false, 1_000));
        // With a 1000-tick cycle, noon on February 28 lands at 998, just before the restart.
        assertEquals(998, SereneSeasonsCompat.targetCycleTick(at("2026-02-28T12:00"), false, 1_000));
        // true shifts the cycle by half, to 500 of 1000.
        assertEquals(500, SereneSeasonsCompat.targetCycleTick(at("2026-03-01T00:00"), true, 1_000));
    }
}
