// Stand-in for Serene Seasons' season time: a cycle of twelve sub-seasons of eight 24000-tick days.
package sereneseasons.season;

public class SeasonTime {
    public static final SeasonTime ZERO = new SeasonTime();

    public int getCycleDuration() {
        // Fixed here; Serene Seasons derives it from its configured sub-season length.
        return 24_000 * 8 * 12;
    }
}
