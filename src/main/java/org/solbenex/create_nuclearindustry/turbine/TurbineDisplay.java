/*
 * An immutable snapshot of a turbine's state for display. It is built from a formed
 * TurbineStructure through of(), or as an unformed notice through unformed(), and it round-trips
 * through NBT with write() and read(). The fields hu and hv are half-extents of the cross section,
 * which dimensionsText expands into full widths. load() reports steam use as a fraction of the
 * throughput limit.
 */
package org.solbenex.create_nuclearindustry.turbine;

import net.minecraft.nbt.CompoundTag;

public record TurbineDisplay(boolean formed, int hu, int hv, int length,
                              int rotors, int inputPorts, int outputPorts,
                              int limit, int currentUse, int tankCapacity,
                              String message, int exhaustPorts) {

    /**
     * The eleven-argument form sets exhaustPorts to 0, so the resulting display never reports
     * exhausting.
     */
    public TurbineDisplay(boolean formed, int hu, int hv, int length, int rotors,
                           int inputPorts, int outputPorts, int limit, int currentUse,
                           int tankCapacity, String message) {
        this(formed, hu, hv, length, rotors, inputPorts, outputPorts, limit,
                currentUse, tankCapacity, message, 0);
    }

    /**
     * Unlike unformed(), this constant also reports a tank capacity of 0.
     */
    public static final TurbineDisplay EMPTY =
            new TurbineDisplay(false, 0, 0, 0, 0, 0, 0, 0, 0, 0, "Not formed", 0);

    public static TurbineDisplay of(TurbineStructure s, int currentUse, int tankCapacity) {
        // Always marked formed with an empty message. The limit is computed from the structure's
        // rotor and port counts as they are at this call.
        return new TurbineDisplay(true, s.hu, s.hv, s.length, s.rotorCount(),
                s.inputPorts, s.outputPorts, s.throughputLimit(), currentUse,
                tankCapacity, "", s.exhaustPorts);
    }

    public static TurbineDisplay unformed(String message, int tankCapacity) {
        return new TurbineDisplay(false, 0, 0, 0, 0, 0, 0, 0, 0, tankCapacity, message, 0);
    }

    public boolean exhausting() {
        return exhaustPorts > 0;
    }

    public float load() {
        // A limit of 0 or less gives 0 and avoids a division by zero. Otherwise the ratio is
        // capped at 1, so currentUse 300 against limit 200 gives 1.0 rather than 1.5.
        return limit <= 0 ? 0f : Math.min(1f, (float) currentUse / limit);
    }

    public String dimensionsText(boolean verticalFirst) {
        // A half-extent of 2 means the centre plus two blocks on each side, a width of 5. With
        // hu=1, hv=2 and length 4, the result is "5x3x4" when verticalFirst is set and "3x5x4"
        // otherwise.
        int a = 2 * hu + 1;
        int b = 2 * hv + 1;
        return verticalFirst ? b + "x" + a + "x" + length : a + "x" + b + "x" + length;
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Formed", formed);
        tag.putInt("HalfU", hu);
        tag.putInt("HalfV", hv);
        tag.putInt("Length", length);
        tag.putInt("Rotors", rotors);
        tag.putInt("InputPorts", inputPorts);
        tag.putInt("OutputPorts", outputPorts);
        tag.putInt("Limit", limit);
        tag.putInt("CurrentUse", currentUse);
        tag.putInt("TankCapacity", tankCapacity);
        tag.putString("Message", message);
        tag.putInt("ExhaustPorts", exhaustPorts);
        return tag;
    }

    /**
     * Keys must match write(). An absent key reads as false, 0 or the empty string, so a tag
     * without ExhaustPorts yields a display that is not exhausting.
     */
    public static TurbineDisplay read(CompoundTag tag) {
        return new TurbineDisplay(
                tag.getBoolean("Formed"),
                tag.getInt("HalfU"),
                tag.getInt("HalfV"),
                tag.getInt("Length"),
                tag.getInt("Rotors"),
                tag.getInt("InputPorts"),
                tag.getInt("OutputPorts"),
                tag.getInt("Limit"),
                tag.getInt("CurrentUse"),
                tag.getInt("TankCapacity"),
                tag.getString("Message"),
                tag.getInt("ExhaustPorts")
        );
    }
}
