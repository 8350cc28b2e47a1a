package org.solbenex.create_nuclearindustry.accelerator.multiblock;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The service functions a machine flanking the beamline can provide. Machines join the
 * accelerator by implementing {@link Block}.
 */
public enum AttachmentRole {
    /** RF power for the cavities. */
    KLYSTRON,
    /** Magnet power supplies. */
    MAGNET_POWER,
    /** Vacuum pumps. */
    VACUUM_PUMP,
    /** Cryogenic cooling, needed by SC_RF_CAVITY / SC_DIPOLE. */
    CRYO,
    /** Shielding interlocks. */
    INTERLOCK;

    /**
     * The role is read per block state, so one block may report different roles in different
     * states.
     */
    public interface Block {
        AttachmentRole attachmentRole(BlockState state);
    }
}
