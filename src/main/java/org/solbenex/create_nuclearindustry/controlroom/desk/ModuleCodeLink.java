package org.solbenex.create_nuclearindustry.controlroom.desk;

import net.minecraft.core.BlockPos;

import org.solbenex.create_nuclearindustry.controlroom.link.CodeLinkable;

/**
 * A module's membership in the wireless-code network.
 *
 * <p>It transmits its strength while the desk is alive and never listens.
 */
public final class ModuleCodeLink implements CodeLinkable {

    private final ControlDeskBlockEntity desk;
    private final String code;
    private int strength;

    public ModuleCodeLink(ControlDeskBlockEntity desk, String code, int strength) {
        this.desk = desk;
        this.code = code;
        this.strength = strength;
    }

    /** Posts a new strength; {@code true} if it changed. */
    public boolean setStrength(int strength) {
        // An unchanged strength reports false, so the caller can skip a network update.
        if (this.strength == strength) return false;
        this.strength = strength;
        return true;
    }

    /**
     * Once the desk is removed, it transmits 0 whatever strength was last posted.
     */
    @Override public int transmittedStrength() { return isAlive() ? strength : 0; }

    /** Transmit-only: received strength is ignored. */
    @Override public void setReceivedStrength(int power) {}

    @Override public boolean isListening() { return false; }

    /**
     * Alive only while the desk has not been removed; the level is not checked.
     */
    @Override public boolean isAlive() { return !desk.isRemoved(); }

    @Override public String code() { return code; }

    @Override public BlockPos location() { return desk.getBlockPos(); }
}
