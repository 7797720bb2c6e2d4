// Stand-in for Brigadier's dispatcher: parses a command line word by word along the node tree and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public CommandNode<S> register(CommandNode<S> command) {
        root.then(command);
        return command;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String rest = input.strip(); !rest.isEmpty(); ) {
            String word = rest.split(" ", 2)[0];
            CommandNode<S> next = node.getChild(word);
            if (next == null || next.type != null) {
                // Only the first argument child is tried here, whereas Brigadier parses every
                // argument child and keeps the best result.
                next = node.argumentChild();
                if (next == null) {
                    throw new CommandSyntaxException("Unknown or incomplete command at '" + rest + "'");
                }
                word = next.type.greedy() ? rest : word;
                arguments.put(next.name, next.type.parse(word));
            }
            rest = rest.substring(word.length()).strip();
            node = next;
        }
        if (node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command.applyAsInt(new CommandContext<>(source, arguments));
    }
}
