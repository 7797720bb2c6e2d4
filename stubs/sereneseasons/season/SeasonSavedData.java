// Stand-in for Serene Seasons' saved season state.
package sereneseasons.season;

import net.minecraft.world.level.saveddata.SavedData;

public class SeasonSavedData extends SavedData {
    public int seasonCycleTicks;
}
