// Stand-in for Minecraft's commands: the dispatcher, with /time query and /time set for the overworld clock.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.network.chat.Component;

/**
 * Registers only time query and set; Minecraft registers every vanilla command, with permission
 * checks.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("time")
            .then(literal("query").executes(context -> time(context.getSource(), null)))
            .then(literal("set").then(argument("time", IntegerArgumentType.integer())
                .executes(context -> time(context.getSource(), IntegerArgumentType.getInteger(context, "time"))))));
    }

    /**
     * Minecraft's literal and argument return builders; here they return finished nodes.
     */
    public static CommandNode<CommandSourceStack> literal(String name) {
        return new CommandNode<>(name, null);
    }

    public static CommandNode<CommandSourceStack> argument(String name, ArgumentType<?> type) {
        return new CommandNode<>(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    private static int time(CommandSourceStack source, Integer ticks) {
        var clock = source.getServer().overworld().clockManager();
        if (ticks != null) {
            clock.setTotalTicks(null, ticks);
        }
        source.sendSuccess(() -> Component.literal("The time is " + clock.getTotalTicks(null)), false);
        return 1;
    }
}
