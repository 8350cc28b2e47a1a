package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The structure diagram a build attempt shows: the column of cells, the stages,
 * the warhead, the error and where it sits, and the advice for fixing it.
 */
public record LaunchDiagram(
        List<Cell> column,
        List<StageInfo> stages,
        WarheadInfo warhead,
        int errorCell,
        /** A {@code WHERE_*} id: where the error sits. */
        byte errorWhere,
        String error,
        List<Advice> advice,
        float reach,
        float cep,
        byte guidance,
        /** A {@code SITE_*} id. */
        byte site,
        /** Launch delay in ticks. */
        int launchDelay) {

    /** Largest number of cells read from the wire. */
    public static final int MAX_CELLS = 18;
    /** Largest number of advice entries read from the wire. */
    public static final int MAX_ADVICE = 4;
    /**
     * Largest number of stages read from the wire.
     */
    public static final int MAX_STAGES = 3;
    /** Longest string written to or read from the wire. */
    public static final int MAX_TEXT = 64;

    public static final byte WHERE_NONE = 0;
    public static final byte WHERE_CELL = 1;
    public static final byte WHERE_BASE = 2;
    public static final byte WHERE_CLEARANCE = 3;
    public static final byte WHERE_EXIT = 4;
    public static final byte WHERE_CONTROLLER = 5;

    /**
     * The flag bits are ERROR, LIQUID, LOADED and GHOST, and several can be set on one cell.
     */
    public record Cell(byte section, byte stage, byte fill, byte flags) {

        /**
         * FOREIGN and PAYLOAD are section ids, not flag bits.
         */
        public static final byte FOREIGN = 15;
        public static final byte PAYLOAD = 3;
        /** Flag bits tested by {@link #has(byte)}. */
        public static final byte ERROR = 1;
        public static final byte LIQUID = 2;
        public static final byte LOADED = 4;
        public static final byte GHOST = 8;

        public boolean has(byte flag) {
            return (flags & flag) != 0;
        }
    }

    public record StageInfo(byte tanks, byte propellant, byte fill, float twr, float deltaV, float burnSeconds,
            float reachUpTo) {
    }

    public record WarheadInfo(byte kind, float power, int radius, int fallout, float mass) {

        public static final WarheadInfo NONE = new WarheadInfo((byte) 0, 0, 0, 0, 0);
    }

    /**
     * One line of advice on one cell: {@code index} is the cell, {@code action} one of
     * the constants below, {@code key} the text key and {@code arg} its argument.
     */

    public record Advice(byte index, byte action, byte expectedMask, String key, int arg) {

        public static final byte ADD = 0;
        public static final byte REPLACE = 1;
        public static final byte REMOVE = 2;
        public static final byte INFO = 3;
    }

    /**
     * The write order must match read field for field; any reorder here must be repeated there.
     */
    public void write(FriendlyByteBuf buf) {
        // The list sizes are written without checking them against the MAX bounds, so a larger
        // list will be rejected when it is read.
        buf.writeVarInt(column.size());
        for (Cell c : column) {
            buf.writeByte(c.section).writeByte(c.stage).writeByte(c.fill).writeByte(c.flags);
        }
        buf.writeVarInt(stages.size());
        for (StageInfo s : stages) {
            buf.writeByte(s.tanks).writeByte(s.propellant).writeByte(s.fill);
            buf.writeFloat(s.twr).writeFloat(s.deltaV).writeFloat(s.burnSeconds).writeFloat(s.reachUpTo);
        }
        buf.writeByte(warhead.kind).writeFloat(warhead.power).writeVarInt(warhead.radius)
                .writeVarInt(warhead.fallout).writeFloat(warhead.mass);
        // errorCell is shifted by one because a VarInt of -1 would take five bytes, so -1 is
        // written as 0.
        buf.writeVarInt(errorCell + 1); // -1 means none; 0 is a real cell
        buf.writeByte(errorWhere);
        // A string longer than MAX_TEXT makes writeUtf throw, so error and advice keys must fit.
        buf.writeUtf(error, MAX_TEXT);
        buf.writeVarInt(advice.size());
        for (Advice a : advice) {
            buf.writeByte(a.index).writeByte(a.action).writeByte(a.expectedMask).writeUtf(a.key, MAX_TEXT).writeVarInt(a.arg);
        }
        buf.writeFloat(reach).writeFloat(cep).writeByte(guidance).writeByte(site).writeVarInt(launchDelay);
    }

    /**
     * The count is checked before any list is allocated, so a bad length cannot force a large
     * allocation.
     */
    private static int bounded(net.minecraft.network.FriendlyByteBuf buf, int max) {
        int n = buf.readVarInt();
        if (n < 0 || n > max) throw new IllegalArgumentException("launch diagram list of " + n + " (max " + max + ")");
        return n;
    }

    /**
     * Reads a diagram; a list length outside its bound rejects the whole diagram.
     */
    public static LaunchDiagram read(FriendlyByteBuf buf) {
        int cells = bounded(buf, MAX_CELLS);
        List<Cell> column = new ArrayList<>(cells);
        for (int i = 0; i < cells; i++) {
            column.add(new Cell(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte()));
        }
        int stageCount = bounded(buf, MAX_STAGES);
        List<StageInfo> stages = new ArrayList<>(stageCount);
        for (int i = 0; i < stageCount; i++) {
            stages.add(new StageInfo(buf.readByte(), buf.readByte(), buf.readByte(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));
        }
        WarheadInfo warhead = new WarheadInfo(buf.readByte(), buf.readFloat(), buf.readVarInt(),
                buf.readVarInt(), buf.readFloat());
        // Undoes the +1 shift from write, so a written 0 reads back as -1, meaning no error cell.
        int errorCell = buf.readVarInt() - 1;
        byte errorWhere = buf.readByte();
        String error = buf.readUtf(MAX_TEXT);
        int adviceCount = bounded(buf, MAX_ADVICE);
        List<Advice> advice = new ArrayList<>(adviceCount);
        for (int i = 0; i < adviceCount; i++) {
            advice.add(new Advice(
                    buf.readByte(), buf.readByte(), buf.readByte(), buf.readUtf(MAX_TEXT), buf.readVarInt()));
        }
        // The trailing fields are read inline in argument order, which Java evaluates left to
        // right and which matches the order in write.
        return new LaunchDiagram(List.copyOf(column), List.copyOf(stages), warhead,
                errorCell, errorWhere, error, List.copyOf(advice),
                buf.readFloat(), buf.readFloat(), buf.readByte(), buf.readByte(), buf.readVarInt());
    }

    /**
     * EMPTY uses errorCell -1 and WHERE_NONE, meaning no error is placed.
     */
    public static final LaunchDiagram EMPTY =
            new LaunchDiagram(List.of(), List.of(), WarheadInfo.NONE, -1, WHERE_NONE, "", List.of(), 0, 0, (byte) 0, (byte) 0, 0);

    public static final byte SITE_NONE = 0;
    public static final byte SITE_PLATFORM = 1;
    public static final byte SITE_SILO = 2;

}
