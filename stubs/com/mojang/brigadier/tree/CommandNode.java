// Stand-in for Brigadier's command node, which here is also its own builder (then, executes).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

public class CommandNode<S> {
    public final String name;
    public final ArgumentType<?> type;
    public ToIntFunction<CommandContext<S>> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public CommandNode<S> argumentChild() {
        return children.values().stream().filter(child -> child.type != null).findFirst().orElse(null);
    }

    public CommandNode<S> then(CommandNode<S> child) {
        // Here a child with an existing name replaces the old one, unlike Brigadier, which merges
        // the two nodes' children.
        children.put(child.name, child);
        return this;
    }

    public CommandNode<S> executes(ToIntFunction<CommandContext<S>> command) {
        this.command = command;
        return this;
    }
}
