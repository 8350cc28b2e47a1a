// Stand-in for the host: Minecraft's ByteTag (an NBT byte).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    public static ByteTag valueOf(boolean value) {
        return valueOf((byte) (value ? 1 : 0));
    }

    private ByteTag(byte data) {
        this.data = data;
    }

    /**
     * Allocates on each call; Minecraft hands out cached instances for all byte values.
     */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(data);
    }
}
