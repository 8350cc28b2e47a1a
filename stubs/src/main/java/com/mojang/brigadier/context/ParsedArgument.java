// Stand-in for the host: Mojang Brigadier's ParsedArgument (an argument value and where it stood).
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        // This stub drops start and end, where Brigadier keeps them as a range.
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
