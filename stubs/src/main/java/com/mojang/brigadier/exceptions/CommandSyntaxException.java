// Stand-in for the host: Mojang Brigadier's CommandSyntaxException (a command that cannot be parsed or run).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException at(StringReader reader, int cursor, String text) {
        return new CommandSyntaxException(new LiteralMessage(text), reader.getString(), cursor);
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        // This stub shows the whole input up to the cursor, where Brigadier shows at most ten
        // characters before it, with a leading ellipsis.
        if (input != null && cursor >= 0) text += " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
        return text;
    }
}
