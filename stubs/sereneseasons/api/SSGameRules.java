// Stand-in for Serene Seasons' game rules.
package sereneseasons.api;

import net.minecraft.world.level.gamerules.GameRule;

public class SSGameRules {
    public static final GameRule<Boolean> RULE_DOSEASONCYCLE = new GameRule<>("do_season_cycle", true);
}
