package org.solbenex.create_nuclearindustry.controlroom;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakControl;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.integration.sable.BlockMoves;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.multiblock.MasterProxy;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;

/**
 * One place that answers "what does this control drive?": whether a linked target can be reached from a
 * control, and what kind of machine stands there.
 *
 * <p>The answer is a {@link Resolved} rather than a yes or no, so a lost link carries the reason why.
 */
public final class LinkedTarget {
    private LinkedTarget() {}

    /** No target was bound to the control yet. */
    public static final String NO_LINK = "none";

    /** Outside {@link Config#controlRoomLinkRange} around the control. */
    public static final String OUT_OF_RANGE = "range";

    /** Inside the radius, but its chunk isn't loaded at this moment. */
    public static final String UNLOADED = "unloaded";

    /** Bound in another dimension. */
    public static final String OTHER_DIMENSION = "dimension";

    /** What a link resolved to, together with the kind of panel it calls for. */
    public sealed interface Resolved permits Reactor, Turbine, Tower, Tokamak, Plant, Area, NoSignal {
        TargetKind kind();
    }

    public record Reactor(ReactorBlockEntity reactor) implements Resolved {
        @Override public TargetKind kind() { return TargetKind.REACTOR; }
    }

    public record Turbine(AbstractTurbineControllerBlockEntity turbine) implements Resolved {
        @Override public TargetKind kind() { return TargetKind.TURBINE; }
    }

    public record Tower(CoolingTowerControllerBlockEntity tower) implements Resolved {
        @Override public TargetKind kind() { return TargetKind.COOLING_TOWER; }
    }

    /** The tokamak, also exposed through {@link TokamakControl}. */
    public record Tokamak(FusionReactorBlockEntity tokamak) implements Resolved {
        @Override public TargetKind kind() { return TargetKind.TOKAMAK; }

        public TokamakControl control() { return tokamak; }
    }

    public record Plant(PlantReadable machine) implements Resolved {
        @Override public TargetKind kind() { return machine.plantKind(); }
    }

    /** A reachable position on the server with no known machine at it. */
    public record Area(ServerLevel level, BlockPos pos) implements Resolved {
        @Override public TargetKind kind() { return TargetKind.AREA; }
    }

    /** Nothing reachable to read; {@code reason} is one of the constants above. */
    public record NoSignal(String reason) implements Resolved {
        @Override public TargetKind kind() {
            // Only a missing link counts as no panel at all; the other reasons show a no-signal
            // panel.
            return NO_LINK.equals(reason) ? TargetKind.NONE : TargetKind.NO_SIGNAL;
        }
    }

    /**
     * What to store when a link is made to whatever is at {@code clicked}.
     *
     * <p>A proxy resolves to its master; a block read by a reactor gauge resolves to that reactor.
     */
    public static BlockPos linkPosFor(Level level, BlockPos clicked) {
        BlockState state = level.getBlockState(clicked);
        // The proxy is swapped for its master first, so every later check looks at the master's
        // position.
        if (state.getBlock() instanceof MasterProxy proxy) clicked = proxy.masterPos(state, clicked);
        BlockEntity entity = level.getBlockEntity(clicked);
        if (isLinkTarget(entity)) return clicked;
        if (entity != null) {
            // Checked only when the clicked entity is not itself a link target, so a controller is
            // never redirected to a reactor.
            Optional<ReactorBlockEntity> viaGauge = ReactorReadout.reactorOf(entity);
            if (viaGauge.isPresent()) return viaGauge.get().getBlockPos();
        }
        // A block that belongs to a formed machine links to that machine's controller; a
        // containment encloses the machines inside it, and a reactor watches the zone above its lid
        // for a pressurizer, so either takes the block only when no other machine does.
        BlockPos containment = null;
        for (MultiblockController controller : MultiblockRegistry.affecting(level, clicked)) {
            if (!isFormedMachine(controller)) continue;
            if (!(controller instanceof PlantReadable plant && plant.plantKind() == TargetKind.CONTAINMENT)
                    && !(controller instanceof ReactorBlockEntity reactor && aboveLid(reactor, clicked)))
                return controller.getBlockPos();
            if (containment == null) containment = controller.getBlockPos();
        }
        return containment != null ? containment : clicked;
    }

    /** Whether {@code pos} lies above the reactor's lid and is not a block of its pressurizer. */
    private static boolean aboveLid(ReactorBlockEntity reactor, BlockPos pos) {
        return reactor.getStructure().map(s -> pos.getY() > s.topY
                && (s.pressurizer == null || !s.pressurizer.blocks().contains(pos))).orElse(false);
    }

    /** What kind of panel to present for a stored link; {@link TargetKind#AREA} when no machine stands there. */
    public static TargetKind kindAt(Level level, BlockPos pos) {
        BlockEntity entity = level.getBlockEntity(pos);
        if (entity instanceof ReactorBlockEntity) return TargetKind.REACTOR;
        if (entity instanceof AbstractTurbineControllerBlockEntity) return TargetKind.TURBINE;
        if (entity instanceof CoolingTowerControllerBlockEntity) return TargetKind.COOLING_TOWER;
        if (entity instanceof FusionReactorBlockEntity) return TargetKind.TOKAMAK;
        if (entity instanceof PlantReadable machine) return machine.plantKind();
        return TargetKind.AREA;
    }

    /** Null when the target is reachable right now; otherwise the constant that says why not. */
    public static @Nullable String reachProblem(Level level, BlockPos from, @Nullable GlobalPos target) {
        if (target == null) return NO_LINK;
        // Dimension is checked before range, so a link in another dimension reads as such rather
        // than as out of range.
        if (!level.dimension().equals(target.dimension())) return OTHER_DIMENSION;
        // Follow the stored position to where the block is now, in case it has been moved.
        BlockPos at = BlockMoves.follow(level, target.pos());
        // Range is tested before loading, so a far target reports range even when its chunk is
        // also unloaded.
        if (!ShipSpace.closerThan(level, from, at, Config.controlRoomLinkRange)) return OUT_OF_RANGE;
        if (!level.isLoaded(at)) return UNLOADED; // in range, but not loaded
        return null;
    }

    /** Whatever is at a reachable target, classified; a {@link NoSignal} when it cannot be reached. */
    public static Resolved resolve(Level level, BlockPos from, @Nullable GlobalPos target) {
        String problem = reachProblem(level, from, target);
        if (problem != null) return new NoSignal(problem);
        // The move is followed again because reachProblem does not return the position it checked;
        // target is non-null here since a null target returns NO_LINK above.
        BlockPos at = BlockMoves.follow(level, target.pos());
        BlockEntity entity = level.getBlockEntity(at);
        // The order of these checks must match kindAt, so a panel's kind and its resolved reading
        // agree.
        if (entity instanceof ReactorBlockEntity reactor) return new Reactor(reactor);
        if (entity instanceof AbstractTurbineControllerBlockEntity turbine) return new Turbine(turbine);
        if (entity instanceof CoolingTowerControllerBlockEntity tower) return new Tower(tower);
        if (entity instanceof FusionReactorBlockEntity tokamak) return new Tokamak(tokamak);
        if (entity instanceof PlantReadable machine) return new Plant(machine);
        // A client level with no known machine reports unloaded rather than an area.
        if (level instanceof ServerLevel server) return new Area(server, at);
        // an area reading is only available on the server
        return new NoSignal(UNLOADED);
    }

    /** The reactor the device's link resolves to, if it is one. */
    public static Optional<ReactorBlockEntity> reactorOf(BlockEntity device, @Nullable GlobalPos target) {
        // A block entity not yet placed in a level has no link to follow.
        if (device.getLevel() == null) return Optional.empty();
        return resolve(device.getLevel(), device.getBlockPos(), target) instanceof Reactor reactor
            ? Optional.of(reactor.reactor())
            : Optional.empty();
    }

    /** Whether a block entity is something the control system can bind. */
    public static boolean isLinkTarget(@Nullable BlockEntity entity) {
        return isMachineController(entity);
    }

    /** Whether the block entity is a machine controller. */
    private static boolean isMachineController(@Nullable BlockEntity entity) {
        return entity instanceof ReactorBlockEntity
            || entity instanceof AbstractTurbineControllerBlockEntity
            || entity instanceof CoolingTowerControllerBlockEntity
            || entity instanceof FusionReactorBlockEntity
            || entity instanceof PlantReadable;
    }

    /** Whether the controller belongs to a known machine whose structure is formed. */
    private static boolean isFormedMachine(MultiblockController controller) {
        // Turbines and towers count as formed when a structure is present; any other controller
        // type is never formed.
        if (controller instanceof ReactorBlockEntity reactor) return reactor.isFormed();
        if (controller instanceof AbstractTurbineControllerBlockEntity turbine) return turbine.getStructure().isPresent();
        if (controller instanceof CoolingTowerControllerBlockEntity tower) return tower.getStructure().isPresent();
        if (controller instanceof FusionReactorBlockEntity tokamak) return tokamak.isFormed();
        if (controller instanceof PlantReadable machine) return machine.plantFormed();
        return false;
    }
}
