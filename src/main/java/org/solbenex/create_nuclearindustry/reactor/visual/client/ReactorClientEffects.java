package org.solbenex.create_nuclearindustry.reactor.visual.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.client.sound.MachineLoopSound;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.block.ReliefValveBlock;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorSoundModel;

/**
 * Client-side sound bookkeeping for the reactor: the hum, the SCRAM
 * klaxon and the over-temperature alarm for the core, and one loop
 * per output port - steam hissing from a water-cooled core, coolant
 * bubbling from a PWR, and the relief valve venting. Each loop plays
 * only while {@link ReactorSoundModel} and the reactor's state want it.
 */
public final class ReactorClientEffects {
    /**
     * Twice the machine range, so the core is heard from 48 blocks, compared squared as 2304.
     */
    static final double EFFECT_RANGE = 48.0;

    /**
     * A state's loops hold their reactor, so the weak keys alone never let go: reactors removed or
     * in a level the client has left are dropped on each reactor's tick.
     */
    private static final Map<ReactorBlockEntity, State> STATES = new WeakHashMap<>();

    private ReactorClientEffects() {}

    private static final class State {
        /**
         * At most one loop per core-wide kind; the same key is overwritten when a stopped loop is
         * replaced.
         */
        final Map<ReactorLoopSound.Kind, ReactorLoopSound> core = new HashMap<>();
        /**
         * Keyed by port position, so each port holds one loop even if its kind changes between
         * ticks.
         */
        final Map<BlockPos, ReactorLoopSound> ports = new HashMap<>();
    }

    /** One level tick of this reactor's loops, called from the reactor's own client tick hook. */
    public static void tick(ReactorBlockEntity reactor) {
        Minecraft minecraft = Minecraft.getInstance();
        Level level = reactor.getLevel();
        if (level == null || level != minecraft.level || minecraft.player == null) return;
        STATES.keySet().removeIf(held -> held.isRemoved() || held.getLevel() != level);
        // Distance is judged in world space so a core aboard a ship
        // is heard where it appears to be.
        if (ShipSpace.toWorld(level, reactor.getBlockPos())
                .distanceToSqr(minecraft.gameRenderer.getMainCamera().getPosition()) > EFFECT_RANGE * EFFECT_RANGE) return;

        State state = STATES.computeIfAbsent(reactor, r -> new State());

        // Only the three core-wide kinds; port kinds need a position and are handled below.
        for (ReactorLoopSound.Kind kind : List.of(
                ReactorLoopSound.Kind.HUM, ReactorLoopSound.Kind.KLAXON, ReactorLoopSound.Kind.ALARM)) {
            // An unwanted kind starts nothing here; a loop already running notices through
            // wanted() and stops itself.
            if (!wants(reactor, kind, null)) continue;
            if (!playing(state.core.get(kind))) {
                ReactorLoopSound sound = new ReactorLoopSound(kind, reactor, null);
                state.core.put(kind, sound);
                minecraft.getSoundManager().play(sound);
            }
        }

        // Forget port loops that have stopped.
        state.ports.values().removeIf(sound -> !playing(sound));
        for (Port port : ports(reactor)) {
            if (!wants(reactor, port.kind(), port.pos())) continue;
            if (!playing(state.ports.get(port.pos()))) {
                ReactorLoopSound sound = new ReactorLoopSound(port.kind(), reactor, port.pos());
                state.ports.put(port.pos(), sound);
                minecraft.getSoundManager().play(sound);
            }
        }
    }

    /** A sounding port: where it is, and what it plays. */
    private record Port(BlockPos pos, ReactorLoopSound.Kind kind) {}

    /**
     * The reactor's sounding ports: output fluid ports (bubbling for a
     * PWR, hissing otherwise) and the pressurizer's relief valve -
     * empty while there is no structure.
     */
    private static List<Port> ports(ReactorBlockEntity reactor) {
        List<Port> ports = new ArrayList<>();
        // No formed structure means no ports, so only the core loops can play.
        ReactorStructureValidator.ReactorStructure structure = reactor.getStructure().orElse(null);
        if (structure == null) return ports;
        // The whole reactor is either PWR or not, so every output port gets the same kind for this
        // tick.
        boolean pwr = reactor.getPrimaryLoop().readings().pwr();
        for (BlockPos pos : structure.fluidPorts) {
            if (!isOutputPort(reactor.getLevel(), pos)) continue;
            ports.add(new Port(pos, pwr ? ReactorLoopSound.Kind.BUBBLING : ReactorLoopSound.Kind.HISS));
        }
        // The relief valve is listed whenever a pressurizer exists; whether it sounds depends on
        // the valve being open.
        if (structure.pressurizer != null) ports.add(new Port(
                structure.pressurizer.reliefValve(), ReactorLoopSound.Kind.RELIEF));
        return ports;
    }

    /**
     * A null level, a different block, or a port in any mode other than output, all count as not
     * an output port.
     */
    private static boolean isOutputPort(@Nullable Level level, BlockPos pos) {
        if (level == null) return false;
        BlockState state = level.getBlockState(pos);
        return state.is(AllNuclearBlocks.REACTOR_FLUID_PORT.get())
                && state.getValue(ReactorFluidPortBlock.MODE) == ReactorFluidPortMode.OUTPUT;
    }

    /** Whether a loop of this kind makes sense for the reactor's current state. */
    static boolean wants(ReactorBlockEntity reactor, ReactorLoopSound.Kind kind, @Nullable BlockPos at) {
        ReactorBlockEntity.ReactorDisplaySnapshot snapshot = reactor.getDisplaySnapshot();
        // Both the synced flag and a client-side structure are required, so a snapshot arriving
        // before the structure stays silent.
        boolean formed = snapshot.formed() && reactor.getStructure().isPresent();
        return switch (kind) {
            case HUM -> ReactorSoundModel.humWanted(formed, snapshot.powerFraction());
            case KLAXON -> formed && ReactorSoundModel.klaxonWanted(
                    reactor.isScramActive(), snapshot.coreTemperature());
            case ALARM -> ReactorSoundModel.alarmWanted(
                    formed, snapshot.coreTemperature(), FissionConfig.warningTemperature());
            // The port is re-checked here because the block may change mode or be removed while
            // its loop is running.
            case HISS -> formed && at != null && isOutputPort(reactor.getLevel(), at)
                    && !reactor.getPrimaryLoop().readings().pwr()
                    && ReactorSoundModel.flowWanted(steamFlowPerPort(reactor));
            case BUBBLING -> formed && at != null && isOutputPort(reactor.getLevel(), at)
                    && reactor.getPrimaryLoop().readings().pwr()
                    && ReactorSoundModel.flowWanted(primaryFlowPerPort(reactor));
            case RELIEF -> formed && at != null && reliefOpen(reactor.getLevel(), at);
        };
    }

    private static boolean reliefOpen(@Nullable Level level, BlockPos pos) {
        if (level == null) return false;
        BlockState state = level.getBlockState(pos);
        return state.is(PwrRegistry.RELIEF_VALVE.get()) && state.getValue(ReliefValveBlock.OPEN);
    }

    /** Steam a single output port carries, from the synced generation rate. */
    static double steamFlowPerPort(ReactorBlockEntity reactor) {
        ReactorBlockEntity.ReactorDisplaySnapshot snapshot = reactor.getDisplaySnapshot();
        // Only a core above boiling, with steam in the tank and a fluid that leaves
        // through the output ports, pushes anything out.
        if (snapshot.coreTemperature() <= 100.0 || snapshot.steamAmount() <= 0
                || !NuclearFluidHelper.isReactorOutput(reactor.getSteamFluid())) {
            return 0.0;
        }
        // Split evenly across ports, and a count of zero is treated as one: 40 per tick over 0
        // ports gives 40, over 4 ports gives 10.
        return snapshot.steamGenerationRate()
                / Math.max(1, snapshot.steamOutputPortCount());
    }

    /** Primary coolant a single PWR output port carries, from the primary loop's outflow. */
    static double primaryFlowPerPort(ReactorBlockEntity reactor) {
        int ports = reactor.getDisplaySnapshot().steamOutputPortCount();
        // The same zero guard: an outflow of 30 with no counted ports gives 30 for the single
        // port.
        return reactor.getPrimaryLoop().flowOut() / Math.max(1, ports);
    }

    /**
     * A loop counts only if not flagged stopped and the sound manager still reports it active, so
     * a loop the engine dropped gets restarted.
     */
    static boolean playing(@Nullable MachineLoopSound<?> sound) {
        return sound != null && !sound.isStopped()
                && Minecraft.getInstance().getSoundManager().isActive(sound);
    }
}
