package org.solbenex.create_nuclearindustry.accelerator.energy;

import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * An FE buffer that accepts insertion but no external extraction, and reports
 * every change to {@code onChange}. Energy is withdrawn internally through {@link #take}.
 */
public class FeBuffer extends EnergyStorage {

    private final Runnable onChange;

    public FeBuffer(int capacity, Runnable onChange) {
        // Capacity and max receive are floored at 1, so a zero or negative size still gives a
        // working buffer; max extract is 0, so external callers can never pull energy out.
        super(Math.max(1, capacity), Math.max(1, capacity), 0);
        this.onChange = onChange;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        // Negative requests are treated as 0, so the parent never sees a negative insert. Only a
        // real, non-simulated gain fires onChange.
        int received = super.receiveEnergy(Math.max(0, toReceive), simulate);
        if (received > 0 && !simulate) onChange.run();
        return received;
    }

    /** Withdraws up to {@code amount} regardless of {@code canExtract}; returns the taken amount. */
    public int take(int amount) {
        // The amount is clamped between 0 and the stored energy, so take never drives energy below
        // zero. For example, take(500) with 120 stored returns 120.
        int taken = Math.min(energy, Math.max(0, amount));
        if (taken > 0) {
            energy -= taken;
            onChange.run();
        }
        return taken;
    }

    /** Resizes the buffer, clamping the stored energy down if it now exceeds the cap. */
    public void resize(int newCapacity) {
        // Unlike take, resize and set do not run onChange, so callers must mark the change
        // themselves.
        this.capacity = Math.max(1, newCapacity);
        this.maxReceive = this.capacity;
        this.energy = Math.min(this.energy, this.capacity);
    }

    /** Sets the stored amount, clamped to the capacity, bypassing insertion limits. */
    public void set(int amount) {
        this.energy = Math.max(0, Math.min(this.capacity, amount));
    }
}
