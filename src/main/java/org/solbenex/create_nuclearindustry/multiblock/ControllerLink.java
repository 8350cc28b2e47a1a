package org.solbenex.create_nuclearindustry.multiblock;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A reusable link between a small multiblock part and its controller.
 *
 * <p>The owner supplies the part block entity, the controller type and an ownership check. The link keeps
 * cached lookups while the known controller is still valid and periodically re-scans the registry.
 */
public final class ControllerLink<C extends MultiblockController> {
    /** Re-scan once every this many ticks rather than every tick. */
    private static final int RESCAN_INTERVAL = 20;

    private final BlockEntity part;
    private final Class<C> controllerType;
    private final BiPredicate<C, BlockPos> ownsPart;
    private Optional<BlockPos> linked = Optional.empty();
    /** The link last marked as sent to clients. */
    private Optional<BlockPos> sent = Optional.empty();
    private int rescanCounter;
    private C controller;
    private int levelLookups;

    public ControllerLink(BlockEntity part, Class<C> controllerType, BiPredicate<C, BlockPos> ownsPart) {
        this.part = part;
        this.controllerType = controllerType;
        this.ownsPart = ownsPart;
    }

    /** Advance the throttled re-scan counter. Returns true when a re-scan was done this tick. */
    public boolean tick() {
        if (++rescanCounter < RESCAN_INTERVAL) return false;
        rescanCounter = 0;
        refresh();
        return true;
    }

    /** Force an immediate re-scan. */
    public Optional<C> refresh() {
        // Cleared first so find() goes through cached() and re-resolves from linked instead of
        // trusting the old reference.
        controller = null;
        Optional<C> found = find();
        linked = found.map(MultiblockController::getBlockPos);
        controller = found.orElse(null);
        return found;
    }

    /**
     * Resolve the owning controller, first through the cached link, then through the registry. The registry
     * only answers candidates whose interest reaches this part; the ownership predicate then resolves
     * overlapping controllers. Ties use the lowest controller position so the choice is deterministic.
     */
    public Optional<C> find() {
        Level level = part.getLevel();
        if (level == null) return Optional.empty();
        Optional<C> cached = cached(level);
        if (cached.isPresent()) return cached;
        BlockPos partPos = part.getBlockPos();
        // Lowest packed BlockPos.asLong wins, so the same controller is picked no matter what
        // order the registry returns.
        return MultiblockRegistry.affecting(level, partPos, controllerType).stream()
                .filter(controller -> ownsPart.test(controller, partPos))
                .min(Comparator.comparingLong(controller -> controller.getBlockPos().asLong()));
    }

    public Optional<BlockPos> linkedPos() { return linked; }

    /**
     * Whether the link differs from the one last {@linkplain #markSent() marked sent}; a link dropped between
     * re-checks (a neighbour reading the part of a controller that is gone) counts as well.
     */
    public boolean unsent() { return !linked.equals(sent); }

    /** Records the current link as the one clients were sent. */
    public void markSent() { sent = linked; }

    /** Set the linked controller position. Returns true when the link changed. */
    public boolean link(BlockPos controllerPos) {
        // Stored immutable so a mutable position passed in cannot later move the link.
        Optional<BlockPos> next = Optional.of(controllerPos.immutable());
        boolean changed = !next.equals(linked);
        linked = next;
        if (changed) controller = null;
        return changed;
    }

    /** Remove the link only when it still points at {@code controllerPos}. */
    public boolean unlink(BlockPos controllerPos) {
        if (linked.map(controllerPos::equals).orElse(false)) {
            linked = Optional.empty();
            controller = null;
            return true;
        }
        return false;
    }

    public int levelLookups() { return levelLookups; }

    private Optional<C> cached(Level level) {
        if (linked.isEmpty()) {
            controller = null;
            return Optional.empty();
        }
        C kept = controller;
        // A removed entity, a different level or a moved position all force a fresh block-entity
        // lookup, which levelLookups counts; a controller in an unloaded chunk counts as gone, so
        // the lookup never loads it.
        if (kept == null || kept.isRemoved() || kept.getLevel() != level
                || !kept.getBlockPos().equals(linked.get())) {
            levelLookups++;
            BlockEntity blockEntity = level.isLoaded(linked.get()) ? level.getBlockEntity(linked.get()) : null;
            if (controllerType.isInstance(blockEntity)) {
                C found = controllerType.cast(blockEntity);
                if (ownsPart.test(found, part.getBlockPos())) {
                    controller = found;
                    return Optional.of(found);
                }
            }
        } else if (ownsPart.test(kept, part.getBlockPos())) {
            return Optional.of(kept);
        }
        // Reached when the lookup or the ownership check fails: the link is dropped, so find()
        // falls back to the registry.
        linked = Optional.empty();
        controller = null;
        return Optional.empty();
    }
}
