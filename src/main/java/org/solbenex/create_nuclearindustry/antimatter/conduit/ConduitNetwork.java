/*
 * Flood-fills adjoining conduit blocks into one network, records the antimatter holders it
 * touches, and hands the network to each member. Each game tick the network draws its power demand
 * from the members' energy buffers. If ConduitTransfer lets it flow, it moves antimatter in three
 * stages: givers to takers, stores to sinks, then stores evening out among themselves. Members may
 * each call tick, but it acts once per game time. A network stays in use until it is invalidated,
 * directly or through invalidateAround, or until the configured segment cap changes; after that
 * build must walk it again.
 */
package org.solbenex.create_nuclearindustry.antimatter.conduit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.accelerator.physics.ConduitTransfer;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterConfig;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolder;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolders;

/**
 * One connected run of conduit blocks between antimatter holders.
 *
 * <p>The members are found by flood-filling the cable.
 */
public final class ConduitNetwork {
    /** The blocks in the run. */
    private final List<AntimatterConduitBlockEntity> members;
    /** Where the holders sit that this run touches. */
    private final List<BlockPos> holderPositions;
    /**
     * Cleared by invalidate; valid reads it together with the cap check.
     */
    private boolean valid = true;
    /**
     * Game time of the last tick that ran; starting at Long.MIN_VALUE lets the first call through.
     */
    private long lastTick = Long.MIN_VALUE;
    /**
     * Results of the latest tick, kept for the accessors and for each member's status.
     */
    private boolean powered;
    private double movedLastTick;
    /** Ran past the segment cap, so it is never powered. */
    private final boolean tooLong;
    /** The segment cap the run was walked with; a reloaded config walks it again. */
    private final int maxSegments = AntimatterConfig.conduit().maxSegments();

    private ConduitNetwork(List<AntimatterConduitBlockEntity> members, List<BlockPos> holderPositions, boolean tooLong) {
        this.members = members;
        this.holderPositions = holderPositions;
        this.tooLong = tooLong;
    }

    /** Flood-fills the network that {@code start} belongs to. */
    public static ConduitNetwork build(Level level, BlockPos start) {
        // Math.max keeps the cap at least one, so a zero or negative config value still admits the
        // start conduit.
        int max = Math.max(1, AntimatterConfig.conduit().maxSegments());
        List<AntimatterConduitBlockEntity> members = new ArrayList<>();
        Set<BlockPos> holders = new LinkedHashSet<>();
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> stack = new ArrayDeque<>();
        stack.add(start);
        seen.add(start);
        boolean tooLong = false;

        while (!stack.isEmpty()) {
            // poll takes from the head while add appends to the tail, so the walk proceeds
            // breadth-first from start.
            BlockPos pos = stack.poll();
            // Positions without a conduit block entity are dropped here without being counted.
            if (!(level.getBlockEntity(pos) instanceof AntimatterConduitBlockEntity conduit)) continue;
            // The cap is checked before adding, so a run of exactly max conduits is not flagged;
            // with a cap of 64 the flag is set only when a 65th conduit is reached, and the first
            // 64 still form the network.
            if (members.size() >= max) {
                // Too long: stop walking and flag the run.
                tooLong = true;
                break;
            }
            members.add(conduit);
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                // Unloaded neighbours are skipped before seen.add, so they are not marked;
                // seen.add returning false skips positions already queued or classified.
                if (!level.isLoaded(next) || !seen.add(next)) continue;
                if (level.getBlockState(next).getBlock() instanceof AntimatterConduitBlock) {
                    stack.add(next);
                } else if (AntimatterHolders.isHolder(level, next)) {
                    // Storing the master's position collapses a multi-block holder touched on
                    // several faces into one entry; immutable keeps the stored key from changing.
                    holders.add(AntimatterHolders.master(level, next).immutable());
                }
            }
        }

        ConduitNetwork network = new ConduitNetwork(List.copyOf(members), List.copyOf(holders), tooLong);
        members.forEach(member -> member.joinNetwork(network));
        return network;
    }

    /** Invalidates the network of the conduit at {@code pos} and of every adjoining conduit. */
    public static void invalidateAround(Level level, BlockPos pos) {
        // Covering the six neighbours as well makes the networks on every side of a placed or
        // removed conduit rebuild.
        if (level.getBlockEntity(pos) instanceof AntimatterConduitBlockEntity conduit) conduit.invalidateNetwork();
        for (Direction dir : Direction.values()) {
            if (level.getBlockEntity(pos.relative(dir)) instanceof AntimatterConduitBlockEntity conduit) {
                conduit.invalidateNetwork();
            }
        }
    }

    public void invalidate() {
        valid = false;
    }

    public boolean valid() {
        // A change to the configured cap makes an otherwise valid network report false, so it is
        // walked again with the new cap.
        return valid && maxSegments == AntimatterConfig.conduit().maxSegments();
    }

    public int size() {
        return members.size();
    }

    public List<BlockPos> holderPositions() {
        return holderPositions;
    }

    public boolean powered() {
        return powered;
    }

    public double movedLastTick() {
        return movedLastTick;
    }

    /** Runs at most once per game tick, however often it is called. */
    void tick(Level level) {
        long now = level.getGameTime();
        // Returns early when this network already ran at the current game time.
        if (lastTick == now) return;
        lastTick = now;

        ConduitTransfer.Params params = AntimatterConfig.conduit();
        // A run that is too long is never powered and draws nothing; otherwise power holds only if
        // the whole demand for this many members could be taken.
        powered = !tooLong && drawEnergy(ConduitTransfer.demand(params, members.size()));
        // move runs only when ConduitTransfer.flows allows it for this size and power state;
        // otherwise nothing moves this tick.
        movedLastTick = ConduitTransfer.flows(params, members.size(), powered) ? move(level, params.ratePerTick()) : 0;

        boolean flowing = movedLastTick > 0;
        for (AntimatterConduitBlockEntity member : members) member.setStatus(powered, flowing);
    }

    /** Takes the demand from the members' buffers, all or nothing. */
    private boolean drawEnergy(long demand) {
        // A zero or negative demand counts as met without touching any buffer.
        if (demand <= 0) return true;
        long available = 0;
        // Summed as a long so many full buffers cannot overflow an int.
        for (AntimatterConduitBlockEntity member : members) available += member.buffer().getEnergyStored();
        if (available < demand) return false;

        long left = demand;
        // Draws member by member in list order; with demand 100 and buffers 30, 50 and 40, the
        // total of 120 passes the check and the takes are 30, 50 and 20.
        for (AntimatterConduitBlockEntity member : members) {
            if (left <= 0) break;
            // take accepts an int, so each request is clamped to Integer.MAX_VALUE and the rest is
            // asked of the next member.
            left -= member.buffer().take((int) Math.min(Integer.MAX_VALUE, left));
        }
        return left <= 0;
    }

    private double move(Level level, double rate) {
        List<AntimatterHolder> sources = new ArrayList<>();
        List<AntimatterHolder> sinks = new ArrayList<>();
        List<AntimatterHolder> stores = new ArrayList<>();

        // The identity set drops a holder object reached through two positions, so it is not
        // counted twice.
        Set<AntimatterHolder> unique = Collections.newSetFromMap(new IdentityHashMap<>());
        for (BlockPos pos : holderPositions) {
            AntimatterHolder holder = level.isLoaded(pos) ? AntimatterHolders.at(level, pos) : null;
            if (holder == null || !unique.add(holder)) continue;
            boolean accepts = holder.acceptsAntimatter();
            boolean gives = holder.givesAntimatter();
            // A holder that both accepts and gives is a store; one that does neither is left out.
            if (accepts && gives) stores.add(holder);
            else if (gives) sources.add(holder);
            else if (accepts) sinks.add(holder);
        }

        double moved = 0;
        List<AntimatterHolder> headroom = new ArrayList<>(sinks);
        headroom.addAll(stores);
        // Each stage gets only what earlier stages left of the rate: with rate 10, if sources move
        // 6, stores to sinks get 4. Sources fill sinks and stores before stores feed sinks, and
        // balancing comes last.
        moved += carry(rate - moved, sources, headroom);
        moved += carry(rate - moved, stores, sinks);
        moved += balance(rate - moved, stores);
        return moved;
    }

    /** Moves up to the given rate from givers to takers, split as ConduitTransfer plans it. */
    private static double carry(double rate, List<AntimatterHolder> givers, List<AntimatterHolder> takers) {
        // Returns 0 when the remaining rate is at or below MIN_TRANSFER or either side is empty.
        if (rate <= ConduitTransfer.MIN_TRANSFER || givers.isEmpty() || takers.isEmpty()) return 0;

        double[] supply = new double[givers.size()];
        // The calls flagged true gather each giver's offer and each taker's room for the planner
        // before the calls flagged false act.
        for (int i = 0; i < givers.size(); i++) supply[i] = givers.get(i).extract(rate, true);

        double[] demand = new double[takers.size()];
        for (int i = 0; i < takers.size(); i++) demand[i] = takers.get(i).insert(rate, true);

        ConduitTransfer.Plan plan = ConduitTransfer.plan(rate, supply, demand);
        if (plan.total() <= 0) return 0;

        double drawn = 0;
        for (int i = 0; i < givers.size(); i++) drawn += givers.get(i).extract(plan.extract()[i], false);

        double deliverable = plan.total();
        double scale = deliverable > 0 ? drawn / deliverable : 0;
        // Takers receive only what was actually drawn: if the plan totals 8 but the givers yield
        // 6, every planned insert is scaled by 0.75.
        for (int i = 0; i < takers.size(); i++) takers.get(i).insert(plan.insert()[i] * scale, false);
        return drawn;
    }

    /** Evens out the contents of the stores among themselves. */
    private static double balance(double rate, List<AntimatterHolder> stores) {
        // Balancing needs at least two stores and a rate above MIN_TRANSFER.
        if (rate <= ConduitTransfer.MIN_TRANSFER || stores.size() < 2) return 0;

        double[] stored = new double[stores.size()];
        double[] capacity = new double[stores.size()];
        for (int i = 0; i < stores.size(); i++) {
            stored[i] = stores.get(i).stored();
            capacity[i] = stores.get(i).capacity();
        }

        // Negative entries are amounts a store gives, positive entries amounts it takes.
        double[] delta = ConduitTransfer.balance(rate, stored, capacity);
        double drawn = 0;
        for (int i = 0; i < stores.size(); i++) {
            if (delta[i] < 0) drawn += stores.get(i).extract(-delta[i], false);
        }
        double wanted = 0;
        for (double d : delta) wanted += Math.max(0, d);

        // Inserts are scaled to what was drawn: deltas of -3, +2 and +1 with only 1.5 drawn give
        // scale 0.5, so the takers get 1 and 0.5.
        double scale = wanted > 0 ? drawn / wanted : 0;
        for (int i = 0; i < stores.size(); i++) {
            if (delta[i] > 0) stores.get(i).insert(delta[i] * scale, false);
        }
        return drawn;
    }
}
