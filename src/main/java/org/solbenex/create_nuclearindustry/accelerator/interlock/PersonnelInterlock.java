package org.solbenex.create_nuclearindustry.accelerator.interlock;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorHooks;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorAttachment;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AcceleratorStructure;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * Personnel interlock: the beam must not run with someone in the accelerator.
 *
 * It wires into the pre-existing {@link AcceleratorHooks}:
 * <ul>
 *   <li><b>Veto on ignition</b> while players are inside (if configured):
 *       {@link AcceleratorHooks#startVeto}.</li>
 *   <li><b>Buzzer on an interlock trip</b>: {@link AcceleratorHooks#onTrip}.</li>
 *   <li><b>Door lock</b>: closed doors beside an interlock can't be opened while its beam is on.</li>
 * </ul>
 *
 * The "is someone inside?" check is cached per controller so that it is not repeated on
 * every call.
 */
public final class PersonnelInterlock {

    /** Maximum age (in ticks) of a cached "not occupied" answer. */
    public static final int OCCUPANCY_INTERVAL = 10;

    /**
     * Weak keys let a controller entity be collected without explicit removal; forget() also
     * clears entries on structure change or removal.
     */
    private static final Map<AcceleratorControllerBlockEntity, Occupancy> OCCUPANCY = new WeakHashMap<>();

    private record Occupancy(long checkedAt, boolean occupied) {
    }

    private PersonnelInterlock() {
    }

    /** Composes with whatever hooks were already registered. */
    public static void init() {
        // Each hook is chained onto the existing one, so calling init() more than once would
        // register these handlers twice.
        AcceleratorHooks.startVeto = AcceleratorHooks.startVeto.or(PersonnelInterlock::vetoesStart);
        AcceleratorHooks.onTrip = AcceleratorHooks.onTrip.andThen(PersonnelInterlock::onTrip);
        AcceleratorHooks.onStructureChanged = AcceleratorHooks.onStructureChanged.andThen(PersonnelInterlock::forget);
        AcceleratorHooks.onRemoved = AcceleratorHooks.onRemoved.andThen(PersonnelInterlock::forget);
        NeoForge.EVENT_BUS.addListener(PersonnelInterlock::onUseBlock);
    }

    // ---------------------------------------------------------------- checks

    /**
     * Is it SAFE to fire this accelerator? True when:
     * <ul>
     *   <li>every interlock is secured ({@link BeamInterlockBlockEntity#secured}) — removed
     *       interlocks do not count;</li>
     *   <li>(with the option active) the structure is free of living players.</li>
     * </ul>
     */
    public static boolean clear(AcceleratorControllerBlockEntity controller, List<AcceleratorAttachment> attachments) {
        for (AcceleratorAttachment attachment : attachments) {
            // A removed interlock is skipped, so breaking an unsecured interlock no longer blocks
            // firing.
            if (attachment instanceof BeamInterlockBlockEntity interlock
                    && !interlock.isRemoved() && !interlock.secured()) {
                return false;
            }
        }
        // Interlocks are checked first and need no player scan; the occupancy scan runs only when
        // the option is on and every interlock is secured.
        return !AcceleratorConfig.interlockRequiresPlayersOutside || !occupiedCached(controller);
    }

    /** How many interlocks are among the attachments. */
    public static int count(List<AcceleratorAttachment> attachments) {
        int count = 0;
        for (AcceleratorAttachment attachment : attachments) {
            if (attachment instanceof BeamInterlockBlockEntity) {
                count++;
            }
        }
        return count;
    }

    /**
     * Is there any living (non-spectator) player inside the bounds? Compares against
     * {@link ShipSpace#localView} so that this works on real levels and inside a Sable
     * sublevel.
     */
    public static boolean occupied(Level level, BoundingBox bounds) {
        AABB box = AABB.of(bounds);
        // The anchor is the structure's minimum corner, used to decide which space the player's
        // position is translated into.
        BlockPos anchor = new BlockPos(bounds.minX(), bounds.minY(), bounds.minZ());
        for (Player player : level.players()) {
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }
            // The player box is shifted by the difference between its local view and its world
            // position, so the comparison happens in the structure's coordinates.
            AABB body = player.getBoundingBox()
                    .move(ShipSpace.localView(level, anchor, player.position()).subtract(player.position()));
            if (body.intersects(box)) {
                return true;
            }
        }
        return false;
    }

    private static boolean occupiedCached(AcceleratorControllerBlockEntity controller) {
        Level level = controller.getLevel();
        // No level or no formed structure counts as unoccupied.
        if (level == null || controller.getStructure().isEmpty()) {
            return false;
        }
        long now = level.getGameTime();
        Occupancy last = OCCUPANCY.get(controller);
        // "Not occupied" is cached for up to the interval; "occupied" is always rechecked,
        // so leaving the structure is noticed right away.
        if (last == null || last.occupied() || now - last.checkedAt() >= OCCUPANCY_INTERVAL || now < last.checkedAt()) {
            last = new Occupancy(now, occupied(level, controller.getStructure().get().bounds()));
            OCCUPANCY.put(controller, last);
        }
        return last.occupied();
    }

    // ---------------------------------------------------------------- hooks

    private static boolean vetoesStart(AcceleratorControllerBlockEntity controller) {
        if (!AcceleratorConfig.interlockRequiresPlayersOutside || controller.getLevel() == null) {
            return false;
        }
        // Scan now rather than trusting the cache; the result seeds the cache for the ticks that follow.
        boolean occupied = controller.getStructure()
                .map(AcceleratorStructure::bounds)
                .map(bounds -> occupied(controller.getLevel(), bounds))
                .orElse(false);
        // The fresh result overwrites the cache, so clear() in the following ticks reuses it
        // instead of scanning again.
        OCCUPANCY.put(controller, new Occupancy(controller.getLevel().getGameTime(), occupied));
        return occupied;
    }

    private static void onTrip(AcceleratorControllerBlockEntity controller, BeamTripCause cause) {
        Level level = controller.getLevel();
        // Only interlock trips buzz; other trip causes are ignored here.
        if (cause != BeamTripCause.INTERLOCK || level == null) {
            return;
        }
        // Buzz at the controller, server-side so everyone nearby hears it.
        level.playSound(null, controller.getBlockPos(), AllNuclearSounds.INTERLOCK_BUZZER.get(),
                SoundSource.BLOCKS, 1f, 1f);
        // And at every interlock of the structure.
        for (AcceleratorAttachment attachment : controller.attachments()) {
            if (attachment instanceof BeamInterlockBlockEntity interlock) {
                level.playSound(null, interlock.getBlockPos(), AllNuclearSounds.INTERLOCK_BUZZER.get(),
                        SoundSource.BLOCKS, 1f, 1f);
            }
        }
    }

    private static void forget(AcceleratorControllerBlockEntity controller) {
        OCCUPANCY.remove(controller);
    }

    // ---------------------------------------------------------------- doors

    /** Doors, trapdoors and fence gates. */
    public static boolean isDoor(BlockState state) {
        return state.getBlock() instanceof DoorBlock
                || state.getBlock() instanceof TrapDoorBlock
                || state.getBlock() instanceof FenceGateBlock;
    }

    /** A door whose OPEN property is set. */
    public static boolean isOpenDoor(BlockState state) {
        // Doors without an OPEN property count as closed.
        return isDoor(state) && state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
    }

    /**
     * Interlock that "guards" this door, if any: it must be in one of the 6 adjacent
     * blocks. For double-height doors ({@code DOUBLE_BLOCK_HALF}) we also look around the
     * other half. Reuses the supplied state of the door.
     */
    @Nullable
    public static BeamInterlockBlockEntity interlockBeside(BlockGetter level, BlockPos door, BlockState state) {
        BeamInterlockBlockEntity found = interlockAround(level, door);
        // Only tried when no interlock touches the clicked half, so an interlock beside the
        // clicked half takes precedence.
        if (found == null && state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            // The other half is one block up from a lower half and one block down from an upper
            // half.
            BlockPos other = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
                    ? door.above() : door.below();
            found = interlockAround(level, other);
        }
        return found;
    }

    @Nullable
    private static BeamInterlockBlockEntity interlockAround(BlockGetter level, BlockPos pos) {
        // The first interlock found in Direction order wins when several touch the same block.
        for (Direction side : Direction.values()) {
            if (level.getBlockEntity(pos.relative(side)) instanceof BeamInterlockBlockEntity interlock) {
                return interlock;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- door locks

    /**
     * Door lock: while the beam of the interlock beside a closed door is on, clicking the
     * door does nothing.
     */
    private static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (!AcceleratorConfig.interlockLocksDoors) {
            return;
        }
        BlockState state = level.getBlockState(event.getPos());
        // Open doors are never locked, so a player can still close a door while the beam is on.
        if (!isDoor(state) || isOpenDoor(state)) {
            return;
        }
        BeamInterlockBlockEntity interlock = interlockBeside(level, event.getPos(), state);
        if (interlock == null || !interlock.beamOn()) {
            return;
        }
        // Cancelling runs on both client and server so neither side opens the door; message and
        // sound come only from the server.
        event.setCanceled(true);
        // Cancel on both sides; feedback only from the server.
        if (!level.isClientSide) {
            event.getEntity().displayClientMessage(
                    Component.translatable("create_nuclearindustry.accelerator.interlock.door_locked")
                            .withStyle(ChatFormatting.RED), true);
            level.playSound(null, event.getPos(), AllNuclearSounds.INTERLOCK_BUZZER.get(),
                    SoundSource.BLOCKS, 0.6f, 1.2f);
        }
    }
}
