// Stand-in for Minecraft's world clock type.
package net.minecraft.world.clock;

public class WorldClock {
}
