package org.solbenex.create_nuclearindustry.controlroom.desk;

/**
 * Shared rules for the fronts of the flush-mounted console-block modules.
 */

public final class BlockScreen {

    /** Index of the cell whose type decides the merge. */
    public static final int HEAD = 0;

    private BlockScreen() {}

    /**
     * Whether four adjacent cells of one front are painted as a single picture instead of four independent plates.
     *
     * <p>Only on exactly four cells, all of the same module type, and only when that type merges as a block ({@link ModuleType#mergesBlock()}).
     */
    public static boolean merged(ModuleType... types) {
        // The length check comes first so that reading the head cell never fails on an empty
        // argument list.
        if (types.length != 4 || types[HEAD] == null || !types[HEAD].mergesBlock()) {
            return false;
        }
        for (ModuleType type : types) {
            // Identity comparison is enough because module types are enum constants.
            if (type != types[HEAD]) {
                return false;
            }
        }
        return true;
    }
}
