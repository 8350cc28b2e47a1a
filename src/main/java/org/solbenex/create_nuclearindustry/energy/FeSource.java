package org.solbenex.create_nuclearindustry.energy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.accelerator.physics.FeDrive;

/**
 * Energy store that only gives FE out: it refuses input through the
 * capability and is filled from code via {@link #generate(int)}.
 */
public class FeSource extends EnergyStorage {

    /** Called whenever the stored energy changes. */
    private final Runnable onChange;

    public FeSource(int capacity, int maxExtract, Runnable onChange) {
        // Capacity is at least 1 and maxReceive is 0; negative extract limits become 0.
        super(Math.max(1, capacity), 0, Math.max(0, maxExtract));
        this.onChange = onChange;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        return 0;
    }

    @Override
    public boolean canReceive() {
        return false;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        int extracted = super.extractEnergy(Math.max(0, toExtract), simulate);
        // onChange runs only on a real, non-simulated drain that removes some energy.
        if (extracted > 0 && !simulate)
            onChange.run();
        return extracted;
    }

    /** Adds generated energy, capped at the capacity; returns what was added. */
    public int generate(int amount) {
        // The amount is limited to the free space, e.g. capacity 1,000, energy 900 and amount 500
        // adds 100.
        int added = Math.min(capacity - energy, Math.max(0, amount));
        if (added > 0) {
            energy += added;
            onChange.run();
        }
        return added;
    }

    /**
     * Sends stored energy to neighbours greedily, up to perSide per side in
     * Direction order; the first sides take what they can.
     */
    public int pushToNeighbours(Level level, BlockPos pos, int perSide) {
        int sent = 0;
        for (Direction side : Direction.values()) {
            // The offer is re-read each side from the remaining energy; once it is empty, the
            // later sides are skipped.
            int offer = Math.min(energy, Math.max(0, perSide));
            if (offer <= 0)
                break;
            int taken = push(level, pos, side, offer);
            if (taken <= 0)
                continue;
            energy -= taken;
            sent += taken;
        }
        if (sent > 0)
            onChange.run();
        return sent;
    }

    /**
     * Delivers the stored energy fairly to all the neighbours who can receive it,
     * split with FeDrive.fairShare over what each one would accept.
     */
    public int pushFairly(Level level, BlockPos pos) {
        if (energy <= 0)
            return 0;

        Direction[] sides = Direction.values();
        IEnergyStorage[] targets = new IEnergyStorage[sides.length];
        int[] accepts = new int[sides.length];
        for (int i = 0; i < sides.length; i++) {
            targets[i] = receiver(level, pos, sides[i]);
            // A simulated receive shows how much each neighbour would take of the whole store,
            // before the split.
            accepts[i] = targets[i] == null ? 0 : Math.max(0, targets[i].receiveEnergy(energy, true));
        }

        int[] shares = FeDrive.fairShare(energy, accepts);
        int sent = 0;
        for (int i = 0; i < sides.length; i++) {
            if (shares[i] <= 0 || targets[i] == null)
                continue;
            // Credits no more than the share even if the receiver reports more, so sent never
            // exceeds what fairShare allotted.
            sent += Math.max(0, Math.min(shares[i], targets[i].receiveEnergy(shares[i], false)));
        }
        if (sent > 0) {
            // Clamped at 0 in case the shares add up to more than is stored.
            energy = Math.max(0, energy - sent);
            onChange.run();
        }
        return sent;
    }

    /** Left capacity (FE). */
    public int space() {
        return Math.max(0, capacity - energy);
    }

    /**
     * Changes the capacity; the extract limit follows it and stored energy is
     * clamped to the new capacity.
     */
    public void resize(int newCapacity) {
        this.capacity = Math.max(1, newCapacity);
        // The extract limit is reset to the new capacity, overriding the constructor value.
        this.maxExtract = this.capacity;
        this.energy = Math.min(energy, this.capacity);
    }

    public void set(int amount) {
        // Sets the stored energy within 0..capacity without triggering onChange.
        this.energy = Math.max(0, Math.min(capacity, amount));
    }

    /** Push FE to the side; Return what was actually accepted. */
    public static int push(Level level, BlockPos pos, Direction side, int amount) {
        if (amount <= 0)
            return 0;
        IEnergyStorage storage = receiver(level, pos, side);
        return storage == null ? 0 : Math.max(0, storage.receiveEnergy(amount, false));
    }

    /** Neighboring energy receiving storage, if any; also don't go through unloaded chunks. */
    @Nullable
    private static IEnergyStorage receiver(Level level, BlockPos pos, Direction side) {
        BlockPos target = pos.relative(side);
        // An unloaded neighbour is never queried, so pushing does not load chunks.
        if (!level.isLoaded(target))
            return null;
        // The capability is asked for on the neighbour's face that points back at this block.
        IEnergyStorage storage = level.getCapability(Capabilities.EnergyStorage.BLOCK, target, side.getOpposite());
        return storage == null || !storage.canReceive() ? null : storage;
    }

}
