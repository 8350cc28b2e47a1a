/*
 * Wraps a desk module as a Create wireless-redstone transmitter. The frequency key is built once
 * from two items, callers post strength through setStrength, and the network reads
 * getTransmittedStrength. It never listens, so received power is dropped.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk;

import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * Wireless-redstone identity of a module: a transmitter on the frequency pair given by two items.
 */
public final class ModuleLink implements IRedstoneLinkable {

    private final ControlDeskBlockEntity desk;
    private final Couple<RedstoneLinkNetworkHandler.Frequency> key;
    private int strength;

    public ModuleLink(ControlDeskBlockEntity desk, ItemStack first, ItemStack last, int strength) {
        this.desk = desk;
        // The key is final; sameKey builds a fresh couple from two items and compares it with this
        // one to tell whether they still match.
        this.key = keyOf(first, last);
        this.strength = strength;
    }

    public static Couple<RedstoneLinkNetworkHandler.Frequency> keyOf(ItemStack first, ItemStack last) {
        return Couple.create(RedstoneLinkNetworkHandler.Frequency.of(first),
                RedstoneLinkNetworkHandler.Frequency.of(last));
    }

    public boolean sameKey(ItemStack first, ItemStack last) {
        return key.equals(keyOf(first, last));
    }

    /** Posts a new strength; {@code true} if it changed (the caller decides whether to update). */
    public boolean setStrength(int strength) {
        if (this.strength == strength) return false;
        this.strength = strength;
        return true;
    }

    // ---- IRedstoneLinkable ------------------------------------------------------------------

    @Override
    public int getTransmittedStrength() {
        // Reports zero instead of the stored strength once isAlive fails, so a dead desk stops
        // driving the frequency.
        return isAlive() ? strength : 0;
    }

    @Override
    public void setReceivedStrength(int power) {
        // The desk transmits only.
    }

    @Override
    public boolean isListening() {
        return false;
    }

    @Override
    public boolean isAlive() {
        // Alive requires the desk to be unremoved, in a level, and still the very block entity at
        // its own position; a different block entity there fails the identity check.
        return !desk.isRemoved() && desk.getLevel() != null
                && desk.getLevel().getBlockEntity(desk.getBlockPos()) == desk;
    }

    @Override
    public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
        return key;
    }

    @Override
    public BlockPos getLocation() {
        return desk.getBlockPos();
    }
}
