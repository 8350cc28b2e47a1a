/*
 * Listens to block break, place, multi-place, neighbour, fluid, tool, explosion and unload events.
 * Each changed position becomes a BlockChange offered to every controller the registry says covers
 * it. Controllers that accept it are asked to revalidate, with the acting player when the event
 * has one. Chunk and level unloads drop registry entries instead of notifying. Nothing is heard
 * until register is called on a bus, and all listeners except the level-unload one skip
 * client-side levels.
 */
package org.solbenex.create_nuclearindustry.multiblock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.jetbrains.annotations.Nullable;

/** Bridges NeoForge block events to multiblock controllers registered in {@link MultiblockRegistry}. */
public final class MultiblockChangeHandler {

    private MultiblockChangeHandler() {}

    /** Register all listeners. */
    public static void register(IEventBus bus) {
        // Each listener is bound by method reference; the bus takes the event type from the
        // method's parameter.
        bus.addListener(MultiblockChangeHandler::onBlockBreak);
        bus.addListener(MultiblockChangeHandler::onBlockPlace);
        bus.addListener(MultiblockChangeHandler::onBlockMultiPlace);
        // Neighbour notifications pass as non-removals with no player.
        bus.addListener(MultiblockChangeHandler::onNeighborNotify);
        // Fluids replacing blocks are changes inside the interest box too.
        bus.addListener(MultiblockChangeHandler::onFluidPlaceBlock);
        // Tool modifications (stripping, tilling) change blocks without a break/place.
        bus.addListener(MultiblockChangeHandler::onBlockToolModification);
        // Explosions break blocks without firing BreakEvent.
        bus.addListener(MultiblockChangeHandler::onExplosionDetonate);
        // Chunk unload removes that chunk's entries from the registry rather than notifying
        // controllers.
        bus.addListener(MultiblockChangeHandler::onChunkUnload);
        bus.addListener(MultiblockChangeHandler::onLevelUnload);
    }

    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Break events carry the state being broken, reported with removed set to true.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;
        notify(level, event.getPos(), event.getState(), true, event.getPlayer());
    }

    private static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Multi-place events are handled by onBlockMultiPlace.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent) return;
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;
        // A placer that is not a player becomes a null actor.
        Player player = event.getEntity() instanceof Player p ? p : null;
        notify(level, event.getPos(), event.getPlacedBlock(), false, player);
    }

    private static void onBlockMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;
        Player player = event.getEntity() instanceof Player p ? p : null;
        // Snapshots are notified with a null state, so notify falls back to the level's current
        // state at each position.
        event.getReplacedBlockSnapshots().forEach(snapshot ->
                notify(level, snapshot.getPos(), null, false, player));
    }

    private static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;
        notify(level, event.getPos(), event.getState(), false, null);
    }

    private static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;
        notify(level, event.getPos(), event.getNewState(), false, null);
    }

    private static void onBlockToolModification(BlockEvent.BlockToolModificationEvent event) {
        // A simulated modification only asks what the tool would do, so nothing is notified.
        if (event.isSimulated()) return;
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;
        notify(level, event.getPos(), null, true, event.getPlayer());
    }

    private static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (level.isClientSide) return;
        // Each affected position is reported as a removal with no player; Detonate fires before
        // the blocks are destroyed, so notify reads the state still in the level.
        for (BlockPos pos : event.getAffectedBlocks()) {
            notify(level, pos, null, true, null);
        }
    }

    private static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;
        MultiblockRegistry.unregisterChunk(level, event.getChunk().getPos());
    }

    /** Forget everything the registry holds for the unloaded level. */
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Runs for client levels too; there is no side check here.
        MultiblockRegistry.forget(event.getLevel());
    }

    /** Notify every controller whose interest region covers {@code pos}. */
    private static void notify(Level level, BlockPos pos, @Nullable BlockState state, boolean removed,
                               @Nullable Player player) {
        // When no controller covers pos, the early return skips reading the block state.
        List<MultiblockController> affected = MultiblockRegistry.affecting(level, pos);
        if (affected.isEmpty()) return;

        // One BlockChange is shared by all affected controllers; a null state from multi-place,
        // tool or explosion events is replaced by the level's state at pos.
        BlockChange change = new BlockChange(pos, state != null ? state : level.getBlockState(pos), removed);
        for (MultiblockController controller : affected) {
            // Each controller filters the change itself, so one event can mark several overlapping
            // controllers for revalidation, each with the same player.
            if (controller.shouldReactToBlockChange(change)) {
                controller.requestStructureRevalidation(player);
            }
        }
    }
}
