// Stand-in for the host: Minecraft's WorldCoordinate (one absolute or "~" relative coordinate).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record WorldCoordinate(boolean relative, double value) {
    public double get(double origin) {
        return relative ? value + origin : value;
    }

    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) throw CommandSyntaxException.at(reader, reader.getCursor(), "Expected a block position");
        if (reader.peek() == '^') throw CommandSyntaxException.at(reader, reader.getCursor(), "Cannot mix world & local coordinates (everything must either use ^ or not)");
        boolean relative = reader.peek() == '~';
        if (relative) reader.skip();
        double value = reader.canRead() && reader.peek() != ' ' ? (relative ? reader.readDouble() : reader.readInt()) : 0.0;
        return new WorldCoordinate(relative, value);
    }
}
