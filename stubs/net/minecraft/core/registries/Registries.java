// Stand-in for Minecraft's registry keys.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;

public class Registries {
    public static final ResourceKey<Object> WORLD_CLOCK = new ResourceKey<>("world_clock");
}
