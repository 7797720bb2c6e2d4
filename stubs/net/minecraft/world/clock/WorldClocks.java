// Stand-in for Minecraft's world clock keys.
package net.minecraft.world.clock;

import net.minecraft.resources.ResourceKey;

public class WorldClocks {
    public static final ResourceKey<WorldClock> OVERWORLD = new ResourceKey<>("overworld");
}
