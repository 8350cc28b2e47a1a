// Stand-in for the host: Mojang Brigadier's ParseResults (the outcome of parsing a command).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;
    /**
     * This holds one error, where Brigadier's ParseResults keeps a map of exceptions per node.
     */
    private final CommandSyntaxException error;

    public ParseResults(CommandContextBuilder<S> context, StringReader reader, CommandSyntaxException error) {
        this.context = context;
        this.reader = reader;
        this.error = error;
    }

    public CommandContextBuilder<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }

    /** The error that stopped the parse, or null when the input was read to its end. */
    public CommandSyntaxException getError() {
        return error;
    }
}
