// Stand-in for Minecraft's server level, which is here also its own registry access and clock manager (one clock).
package net.minecraft.server.level;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerLevel extends Level {
    private final GameRules gameRules = new GameRules();
    private long totalTicks;

    public GameRules getGameRules() {
        return gameRules;
    }

    public ServerLevel registryAccess() {
        return this;
    }

    public ServerLevel lookupOrThrow(ResourceKey<?> registry) {
        return this;
    }

    /**
     * Never throws; Minecraft's lookup throws for a missing key.
     */
    public <T> Holder<T> getOrThrow(ResourceKey<T> key) {
        return new Holder<>(key);
    }

    public ServerLevel clockManager() {
        return this;
    }

    public long getTotalTicks(Holder<WorldClock> clock) {
        return totalTicks;
    }

    public void setTotalTicks(Holder<WorldClock> clock, long ticks) {
        totalTicks = ticks;
    }

    /**
     * Only advances time; Minecraft's level tick does much more.
     */
    public void tick() {
        if (gameRules.get(GameRules.ADVANCE_TIME)) {
            totalTicks++;
        }
    }
}
