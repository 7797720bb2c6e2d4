// Stand-in for Minecraft's game rules: the values set, by rule name; the rest keep their defaults.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>("advance_time", true);

    public final Map<String, Object> values = new HashMap<>();

    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule.id(), rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value, MinecraftServer server) {
        values.put(rule.id(), value);
    }
}
