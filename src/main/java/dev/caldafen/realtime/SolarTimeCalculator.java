/*
 * Maps wall-clock time at a location onto a Minecraft day where sunrise is tick 0, sunset tick
 * 12000 and the next sunrise tick 24000, so day and night each get half the ticks whatever their
 * real lengths. solarDay estimates sunrise and sunset from the sun's declination, the equation of
 * time, longitude and the zone offset. calculate finds whether local time falls in daylight, after
 * sunset or before sunrise, scales it linearly into that half, and adds the epoch day × 24000 to
 * get an absolute tick count. localTimeForTick runs the same mapping in reverse.
 */
package dev.caldafen.realtime;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/** Calculates sunrise, sunset and Minecraft ticks for any location. */
public final class SolarTimeCalculator {
    /**
     * Ticks in one Minecraft day.
     */
    public static final long TICKS_PER_DAY = 24_000L;

    /**
     * Bounds on daylight length that keep both day and night non-empty near the poles.
     */
    private static final double MIN_DAYLIGHT_HOURS = 1.0;
    private static final double MAX_DAYLIGHT_HOURS = 23.0;

    public record SolarDay(
        LocalDate date,
        ZonedDateTime sunrise,
        ZonedDateTime sunset,
        double daylightHours
    ) {
    }

    /**
     * solarDay is always the calendar day of localTime, even when the tick was measured from the
     * previous day's sunset.
     */
    public record SolarSnapshot(
        ZonedDateTime localTime,
        SolarDay solarDay,
        long tickWithinDay,
        long totalTicks
    ) {
    }

    private SolarTimeCalculator() {
    }

    public static SolarSnapshot calculate(
        Instant instant,
        ZoneId zone,
        double latitude,
        double longitude,
        int offsetMinutes
    ) {
        // The offset shifts the clock before anything else, so it can also move the date.
        ZonedDateTime localTime = instant.atZone(zone).plusMinutes(offsetMinutes);
        LocalDate date = localTime.toLocalDate();
        SolarDay today = solarDay(date, zone, latitude, longitude);

        long tickWithinDay;
        LocalDate minecraftDay;
        if (!localTime.isBefore(today.sunrise) && localTime.isBefore(today.sunset)) {
            // Example: sunrise 06:00, sunset 18:00, local 12:00 is half the span, so 6000.
            tickWithinDay = scale(
                localTime,
                today.sunrise,
                today.sunset,
                0L,
                12_000L
            );
            minecraftDay = date;
        } else if (!localTime.isBefore(today.sunset)) {
            // After sunset the night runs to tomorrow's sunrise but still counts toward today's
            // Minecraft day.
            SolarDay tomorrow = solarDay(
                date.plusDays(1),
                zone,
                latitude,
                longitude
            );
            tickWithinDay = scale(
                localTime,
                today.sunset,
                tomorrow.sunrise,
                12_000L,
                TICKS_PER_DAY
            );
            minecraftDay = date;
        } else {
            // Before sunrise the time belongs to the previous night. Example: yesterday's sunset
            // 20:00, today's sunrise 06:00, local 03:00 is 7 of 10 hours, so 12000 + 0.7 × 12000 =
            // 20400 on yesterday's Minecraft day.
            SolarDay yesterday = solarDay(
                date.minusDays(1),
                zone,
                latitude,
                longitude
            );
            tickWithinDay = scale(
                localTime,
                yesterday.sunset,
                today.sunrise,
                12_000L,
                TICKS_PER_DAY
            );
            minecraftDay = date.minusDays(1);
        }

        // Clamping keeps the tick inside one day so the total never spills into the next day.
        tickWithinDay = Math.max(0L, Math.min(TICKS_PER_DAY - 1L, tickWithinDay));
        // Exact arithmetic throws ArithmeticException on overflow instead of wrapping. Example:
        // epoch day 1 at tick 6000 gives 30000.
        long totalTicks = Math.addExact(
            Math.multiplyExact(minecraftDay.toEpochDay(), TICKS_PER_DAY),
            tickWithinDay
        );

        return new SolarSnapshot(localTime, today, tickWithinDay, totalTicks);
    }

    public static SolarDay solarDay(
        LocalDate date,
        ZoneId zone,
        double latitude,
        double longitude
    ) {
        double daylightHours = daylightHours(date, latitude);
        ZonedDateTime localNoon = ZonedDateTime.of(
            date,
            LocalTime.NOON,
            zone
        );
        // The offset is taken at noon, so whatever daylight saving applies on that date is used.
        double zoneOffsetMinutes =
            localNoon.getOffset().getTotalSeconds() / 60.0;
        double equationOfTimeMinutes = equationOfTimeMinutes(date);

        // Solar noon in local clock time, from the longitude, the equation
        // of time and the zone's UTC offset at noon.
        double solarNoonHours = (
            720.0 - 4.0 * longitude - equationOfTimeMinutes + zoneOffsetMinutes
        ) / 60.0;
        // Sunrise and sunset are centred on solar noon. Example: longitude 0, equation of time 0,
        // offset 0 gives noon at 12.0 and, with 10 hours of daylight, 07:00 and 17:00.
        double sunriseHours = solarNoonHours - daylightHours / 2.0;
        double sunsetHours = solarNoonHours + daylightHours / 2.0;

        return new SolarDay(
            date,
            atFractionalHour(date, zone, sunriseHours),
            atFractionalHour(date, zone, sunsetHours),
            daylightHours
        );
    }

    /**
     * Inverse of calculate: ticks 0 to 12000 span sunrise to sunset and the rest span sunset to
     * the next sunrise. floorMod maps -1 to 23999.
     */
    public static ZonedDateTime localTimeForTick(
        long tickWithinDay,
        LocalDate minecraftDay,
        ZoneId zone,
        double latitude,
        double longitude
    ) {
        long normalizedTick = Math.floorMod(tickWithinDay, TICKS_PER_DAY);
        SolarDay today = solarDay(minecraftDay, zone, latitude, longitude);

        // Tick 12000 lands here and returns sunset exactly.
        if (normalizedTick <= 12_000L) {
            return interpolate(
                today.sunrise,
                today.sunset,
                normalizedTick,
                12_000L
            );
        }

        SolarDay tomorrow = solarDay(
            minecraftDay.plusDays(1),
            zone,
            latitude,
            longitude
        );
        return interpolate(
            today.sunset,
            tomorrow.sunrise,
            normalizedTick - 12_000L,
            12_000L
        );
    }

    /**
     * Estimates daylight length from the solar declination, given as a series in the fractional
     * year, and the sunrise zenith of 90.833 degrees.
     */
    public static double daylightHours(LocalDate date, double latitude) {
        // The equations break down at the poles, so the latitude is clamped
        // and the daylight length is kept between 1 and 23 hours.
        double clampedLatitude = Math.max(-89.0, Math.min(89.0, latitude));
        // Fractional year in radians, 0 on the first day of the year.
        double gamma = 2.0 * Math.PI / date.lengthOfYear() * (date.getDayOfYear() - 1.0);

        double declination =
            0.006918
                - 0.399912 * Math.cos(gamma)
                + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2.0 * gamma)
                + 0.000907 * Math.sin(2.0 * gamma)
                - 0.002697 * Math.cos(3.0 * gamma)
                + 0.00148 * Math.sin(3.0 * gamma);

        double latitudeRadians = Math.toRadians(clampedLatitude);
        double zenithRadians = Math.toRadians(90.833);
        double cosineHourAngle = Math.cos(zenithRadians) / (
            Math.cos(latitudeRadians) * Math.cos(declination)
        )
            - Math.tan(latitudeRadians) * Math.tan(declination);

        double daylightHours;
        // A value of 1 or more means the sun never rises (polar night); -1 or less means it never
        // sets.
        if (cosineHourAngle >= 1.0) {
            daylightHours = MIN_DAYLIGHT_HOURS;
        } else if (cosineHourAngle <= -1.0) {
            daylightHours = MAX_DAYLIGHT_HOURS;
        } else {
            // The hour angle in degrees divided by 15 gives hours, doubled for morning and
            // afternoon. Example: cosine 0 gives 90 degrees, so 12 hours.
            daylightHours =
                2.0
                    * Math.toDegrees(Math.acos(cosineHourAngle))
                    / 15.0;
        }

        // Also clamps formula results such as 23.5 hours that fall outside the bounds without
        // hitting the branches above.
        return Math.max(
            MIN_DAYLIGHT_HOURS,
            Math.min(MAX_DAYLIGHT_HOURS, daylightHours)
        );
    }

    /**
     * 229.18 converts radians to minutes, since 1440 minutes / 2π ≈ 229.18.
     */
    private static double equationOfTimeMinutes(LocalDate date) {
        double gamma = 2.0 * Math.PI / date.lengthOfYear() * (
            date.getDayOfYear() - 1.0
        );
        return 229.18 * (
            0.000075
                + 0.001868 * Math.cos(gamma)
                - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2.0 * gamma)
                - 0.040849 * Math.sin(2.0 * gamma)
        );
    }

    /**
     * Clamped to the given date: 24.5 hours becomes 23:59:59 and negative hours become 00:00:00.
     */
    private static ZonedDateTime atFractionalHour(
        LocalDate date,
        ZoneId zone,
        double hours
    ) {
        long seconds = Math.round(hours * 3_600.0);
        seconds = Math.max(
            0L,
            Math.min(LocalTime.MAX.toSecondOfDay(), seconds)
        );
        return ZonedDateTime.of(
            date,
            LocalTime.ofSecondOfDay(seconds),
            zone
        );
    }

    /**
     * Linear map of value's position between start and end onto [startTicks, endTicks], floored. A
     * zero or negative span returns startTicks, and progress is clamped to [0, 1].
     */
    private static long scale(
        ZonedDateTime value,
        ZonedDateTime start,
        ZonedDateTime end,
        long startTicks,
        long endTicks
    ) {
        long durationMillis = Duration.between(start, end).toMillis();
        long elapsedMillis = Duration.between(start, value).toMillis();
        if (durationMillis <= 0L) {
            return startTicks;
        }
        double progress = Math.max(
            0.0,
            Math.min(1.0, elapsedMillis / (double) durationMillis)
        );
        return startTicks + (long) Math.floor(
            progress * (endTicks - startTicks)
        );
    }

    private static ZonedDateTime interpolate(
        ZonedDateTime start,
        ZonedDateTime end,
        long elapsedTicks,
        long totalTicks
    ) {
        // Elapsed ticks are clamped to [0, totalTicks], so the result always lies between start
        // and end.
        long durationMillis = Duration.between(start, end).toMillis();
        long boundedTicks = Math.max(0L, Math.min(totalTicks, elapsedTicks));
        long elapsedMillis = Math.round(
            (double) durationMillis * boundedTicks / totalTicks
        );
        return start.plus(Duration.ofMillis(elapsedMillis));
    }
}
