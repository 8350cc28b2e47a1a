package org.solbenex.create_nuclearindustry.reactor.visual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.block.UraniumRodBlock;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;

/**
 * The server-side driver that decides what the reactor's interior shows —
 * each fuel channel's fuel band, glow and coolant — throttled so it changes
 * gradually and never floods the level.
 *
 * <p>The looks are recomputed every
 * {@link ReactorVisualsConfig#rodUpdateInterval} ticks and painted out at most
 * {@link ReactorVisualsConfig#rodUpdatesPerTick} channels per tick, so the look crawls through the
 * core rather than flashing. All of that is cosmetic.
 */
public final class RodVisualSync {
    /** Visuals not painted yet, and the latest look per channel. */
    private final Map<BlockPos, RodVisuals.Look> pending = new LinkedHashMap<>();
    /** Channels currently drawn lit — what {@link #reset} clears. */
    private final Set<BlockPos> lit = new HashSet<>();
    /** The structure the stable channel order was built for. */
    private ReactorStructureValidator.ReactorStructure orderedFor;
    /**
     * The stable painting order for orderedFor; rebuilt only when a different structure instance
     * is passed.
     */
    private List<BlockPos> ordered = List.of();
    /**
     * The shared glow tier, carried between plans so hysteresis can compare against the previous
     * value.
     */
    private int glow;
    /** Ticks since the last plan. */
    private int timer;
    /** Channel visuals actually written (observability). */
    private int writes;

    /**
     * One server tick: recompute the visuals every
     * {@link ReactorVisualsConfig#rodUpdateInterval} ticks, and paint at most
     * {@link ReactorVisualsConfig#rodUpdatesPerTick} channels every tick.
     */
    public void tick(
        final Level level,
        final ReactorStructureValidator.ReactorStructure structure,
        final Supplier<List<ReactorPhysicsSimulator.AssemblyView>> assemblies,
        final double powerFraction,
        final boolean coolant
    ) {
        // Only the server writes block states; clients and a missing level are ignored.
        if (level == null || level.isClientSide) {
            return;
        }
        // Recompute only every rodUpdateInterval ticks.
        if (++timer >= ReactorVisualsConfig.rodUpdateInterval) {
            timer = 0;
            plan(level, structure, assemblies.get(), powerFraction, coolant);
        }
        // ...but paint only a trickle every tick, so the change sweeps across
        // the core instead of switching all at once, and a later plan
        // simply retargets the channels still waiting.
        push(level, ReactorVisualsConfig.rodUpdatesPerTick);
    }

    /**
     * Force the plan on the next tick instead of waiting out the interval.
     */
    public void refreshSoon() {
        // One below the maximum, so the pre-increment in tick reaches MAX_VALUE without
        // overflowing and triggers a plan.
        timer = Integer.MAX_VALUE - 1;
    }

    /** The current channel glow tier (0..{@link RodVisuals#MAX_GLOW}). */
    public int glow() {
        return glow;
    }

    /**
     * Recompute the per-channel looks and queue every channel whose look
     * must change.
     */
    void plan(
        final Level level,
        final ReactorStructureValidator.ReactorStructure structure,
        final List<ReactorPhysicsSimulator.AssemblyView> assemblies,
        final double powerFraction,
        final boolean coolant
    ) {
        final List<BlockPos> rods = orderedRods(structure);
        // The previous glow is passed in so the tier only drops once power falls past the descent
        // band.
        this.glow = RodVisuals.glow(glow, powerFraction);
        final List<Double> burns = new ArrayList<>(assemblies.size());
        for (final ReactorPhysicsSimulator.AssemblyView assembly : assemblies) {
            burns.add(assembly.burnFraction());
        }
        // Burn fractions are index-aligned with the stable order; channels past the last assembly
        // read empty.
        final List<RodVisuals.Look> looks = RodVisuals.looks(rods.size(), burns, this.glow, coolant);

        // A new plan replaces the whole queue, so channels still waiting take the newest look
        // instead of a stale one.
        pending.clear();
        for (int i = 0; i < rods.size(); i++) {
            final BlockPos pos = rods.get(i);
            final BlockState state = level.getBlockState(pos);
            // A channel already carrying the target look is not queued — at
            // steady state the pending set stays empty and ticks do nothing.
            if (state.is(AllNuclearBlocks.URANIUM_ROD.get()) && !lookOf(state).equals(looks.get(i))) {
                pending.put(pos, looks.get(i));
            }
        }
    }

    /** Paint up to {@code budget} queued channels; entries that write
     *  nothing are dropped without using up the budget. */
    void push(final Level level, final int budget) {
        final Iterator<Map.Entry<BlockPos, RodVisuals.Look>> it = pending.entrySet().iterator();
        int done = 0;
        while (it.hasNext() && done < budget) {
            final Map.Entry<BlockPos, RodVisuals.Look> next = it.next();
            // Entries are removed before painting, so a failed write is dropped rather than
            // retried; the next plan queues it again.
            it.remove();
            if (show(level, next.getKey(), next.getValue())) {
                done++;
            }
        }
    }

    /**
     * Recompute and paint every change immediately, without the trickle.
     */
    public void applyNow(
        final Level level,
        final ReactorStructureValidator.ReactorStructure structure,
        final List<ReactorPhysicsSimulator.AssemblyView> assemblies,
        final double powerFraction,
        final boolean coolant
    ) {
        plan(level, structure, assemblies, powerFraction, coolant);
        // An unlimited budget paints the whole queue in this call.
        push(level, Integer.MAX_VALUE);
    }

    /** Queued visuals not yet painted (observability / tests). */
    public int pendingCount() {
        return pending.size();
    }

    /** Channel visuals actually written (observability). */
    public int writes() {
        return writes;
    }

    /** Forget all state and darken every lit channel plus the given ones. */
    public void reset(final Level level, final java.util.Collection<BlockPos> channels) {
        pending.clear();
        glow = 0;
        orderedFor = null;
        ordered = List.of();
        // On the client nothing is written; only the bookkeeping is emptied.
        if (level == null || level.isClientSide) {
            lit.clear();
            return;
        }
        // Clear everything lit OR passed in: the passed channels also cover
        // blocks painted outside our bookkeeping.
        Set<BlockPos> all = new HashSet<>(lit);
        // The set union ensures each position is darkened once even if it is both lit and passed
        // in.
        all.addAll(channels);
        lit.clear();
        for (final BlockPos pos : all) {
            show(level, pos, RodVisuals.Look.DARK);
        }
    }

    /**
     * Forget the channels outside {@code kept}, darkening any still lit, and
     * replan the kept ones on the next tick.
     */
    public void forgetOutside(final Level level, final java.util.Collection<BlockPos> kept) {
        if (level == null || level.isClientSide) {
            return;
        }
        Set<BlockPos> keep = new HashSet<>(kept);
        // Iterating a copy, because show removes entries from lit during the loop.
        for (final BlockPos pos : List.copyOf(lit)) {
            if (!keep.contains(pos)) {
                show(level, pos, RodVisuals.Look.DARK);
            }
        }
        pending.keySet().removeIf(pos -> !keep.contains(pos)); // never paint retired channels later
        refreshSoon();
    }

    /** Every fuel-channel position of the structure. */
    public static List<BlockPos> rodsOf(final ReactorStructureValidator.ReactorStructure structure) {
        final List<BlockPos> rods = new ArrayList<>();
        for (final BlockPos column : structure.fuelColumns) {
            // Exclusive of both bottomY and topY: the channel rows lie strictly between the two
            // caps, e.g. bottom 10 and top 15 yield y 11..14.
            for (int y = structure.bottomY + 1; y < structure.topY; y++) {
                rods.add(new BlockPos(column.getX(), y, column.getZ()));
            }
        }
        return rods;
    }

    /** The channels in a stable order, cached per structure instance and
     *  rebuilt only when it changes. */
    private List<BlockPos> orderedRods(final ReactorStructureValidator.ReactorStructure structure) {
        // Identity comparison: an equal but newly built structure still rebuilds the order.
        if (orderedFor != structure) {
            orderedFor = structure;
            ordered = RodVisuals.order(rodsOf(structure), Vec3i::getX, Vec3i::getY, Vec3i::getZ);
        }
        return ordered;
    }

    /** Set a uranium channel's look; false when nothing was written (chunk
     *  not loaded, no rod there, or the look is already shown). */
    private boolean show(final Level level, final BlockPos pos, final RodVisuals.Look look) {
        // Unloaded chunks are skipped rather than loaded, and such a channel stays in lit if it
        // was there.
        if (!level.isLoaded(pos)) {
            return false;
        }
        final BlockState state = level.getBlockState(pos);
        if (!state.is(AllNuclearBlocks.URANIUM_ROD.get())) {
            // A position no longer holding a rod is dropped from lit so reset never tries to
            // darken it.
            lit.remove(pos);
            return false;
        }
        if (look.equals(RodVisuals.Look.DARK)) {
            lit.remove(pos);
        } else {
            // Stored immutable, because a mutable position could change after being used as a set
            // key.
            lit.add(pos.immutable());
        }
        // Bookkeeping above still runs for an unchanged look, so lit stays accurate even when no
        // write is needed.
        if (lookOf(state).equals(look)) {
            return false;
        }
        // Flag 2: send to clients without neighbor updates.
        level.setBlock(pos, withLook(state, look), Block.UPDATE_CLIENTS);
        writes++;
        return true;
    }

    public static RodVisuals.Look lookOf(final BlockState state) {
        return new RodVisuals.Look(
            state.getValue(UraniumRodBlock.FUEL).ordinal(),
            state.getValue(UraniumRodBlock.GLOW),
            state.getValue(UraniumRodBlock.COOLANT)
        );
    }

    public static BlockState withLook(final BlockState state, final RodVisuals.Look look) {
        final UraniumRodBlock.Fuel[] fuels = UraniumRodBlock.Fuel.values();
        return state
            .setValue(UraniumRodBlock.FUEL, fuels[Math.max(0, Math.min(fuels.length - 1, look.fuel()))])
            .setValue(UraniumRodBlock.GLOW, Math.max(0, Math.min(RodVisuals.MAX_GLOW, look.glow())))
            .setValue(UraniumRodBlock.COOLANT, look.coolant());
    }
}
