// Stand-in for the host: Mojang Brigadier's CommandDispatcher (registers, parses and runs commands).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // This stub returns the node held in the tree, which for a repeated name is the earlier
        // node that the new one merged into; Brigadier returns the newly built node.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // This stub throws the single error kept by the parse, where Brigadier checks for unread
        // input and picks from its map of per-node exceptions; it also runs one command with no
        // redirects, forks or result consumer.
        if (parse.getError() != null) throw parse.getError();
        CommandContextBuilder<S> context = parse.getContext();
        if (context.getCommand() == null)
            throw CommandSyntaxException.at(parse.getReader(), parse.getReader().getCursor(), "Unknown or incomplete command");
        return context.getCommand().run(context.build(parse.getReader().getString()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        Attempt<S> result = parseNodes(root, new StringReader(command), context);
        return new ParseResults<>(result.context, result.reader, result.error);
    }

    private record Attempt<S>(CommandContextBuilder<S> context, StringReader reader, CommandSyntaxException error) {
    }

    private Attempt<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        S source = context.getSource();
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren())
            if (child instanceof LiteralCommandNode<S> literal && literal.matches(reader)) {
                candidates.add(child);
                break;
            }
        if (candidates.isEmpty())
            for (CommandNode<S> child : node.getChildren())
                if (!(child instanceof LiteralCommandNode)) candidates.add(child);
        Attempt<S> firstFailure = null;
        for (CommandNode<S> child : candidates) {
            StringReader r = new StringReader(reader);
            CommandContextBuilder<S> c = context.copy();
            if (!child.canUse(source)) {
                // A node the source may not use is recorded as a failure here, where Brigadier
                // skips it silently.
                if (firstFailure == null) firstFailure = new Attempt<>(c, r, CommandSyntaxException.at(r, r.getCursor(), "Unknown or incomplete command"));
                continue;
            }
            try {
                child.parse(r, c);
                if (r.canRead() && r.peek() != ARGUMENT_SEPARATOR_CHAR)
                    throw CommandSyntaxException.at(r, r.getCursor(), "Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                if (firstFailure == null) firstFailure = new Attempt<>(c, r, e);
                continue;
            }
            c.withNode(child).withCommand(child.getCommand());
            if (!r.canRead()) return new Attempt<>(c, r, null);
            r.skip();
            Attempt<S> deeper = parseNodes(child, r, c);
            // This stub returns the first candidate that parses without error, where Brigadier
            // parses every candidate and ranks the outcomes.
            if (deeper.error == null) return deeper;
            if (firstFailure == null) firstFailure = deeper;
        }
        if (firstFailure != null) return firstFailure;
        return new Attempt<>(context, reader, CommandSyntaxException.at(reader, reader.getCursor(),
                reader.canRead() && node != root ? "Incorrect argument for command" : "Unknown or incomplete command"));
    }
}
