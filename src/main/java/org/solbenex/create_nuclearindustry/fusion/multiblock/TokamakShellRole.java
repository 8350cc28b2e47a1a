package org.solbenex.create_nuclearindustry.fusion.multiblock;

/**
 * What a tokamak shell block is for.
 */
public enum TokamakShellRole {
    /**
     * VESSEL is the only role that TokamakStructure does not record as a part.
     */
    VESSEL, COIL, BLANKET, MAGNET_DRIVE, COOLANT_PORT, STEAM_PORT,
    FUEL_IN, FUEL_OUT, VACUUM_PUMP, CRYO_IN, CRYO_OUT, NBI, RF_ANTENNA,
    VIEWPORT, ANTIPROTON_INJECTOR
}
