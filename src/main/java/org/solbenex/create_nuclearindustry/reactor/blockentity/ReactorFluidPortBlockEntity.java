/*
 * Exposes one reactor's coolant through a shell block as a fluid handler, with the block state's
 * MODE choosing the direction. The ControllerLink accepts the reactor whose structure lists this
 * position among its fluid ports. reactor() keeps only a formed one, and every PortHandler call
 * goes through it, so an unlinked or unformed port acts as an empty, zero-capacity tank. On the
 * server, tick() keeps the link current, sends the controller position to clients when the link
 * changes, and on OUTPUT pushes steam into neighbouring handlers. Clients keep only that position,
 * and the goggle tooltip uses it to find the reactor.
 */
package org.solbenex.create_nuclearindustry.reactor.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;
import org.solbenex.create_nuclearindustry.multiblock.NeighbourFluidHandlers;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * A coolant port of a fission reactor's shell. An INPUT port passes coolant into the core; an
 * OUTPUT port gives the steam (or the hot primary coolant) out, and once there is no steam it
 * bleeds hot water from the core without ever uncovering it. Output ports push into the pipes and
 * tanks on their sides; pumps can pull from either kind.
 */
public class ReactorFluidPortBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /** Most a port pushes out per tick and side. */
    private static final int PUSH_PER_TICK = 1000;
    /**
     * Prefix of the port translation keys; suffixes such as "mode", "status", "side.north" or
     * "bleed.active" are appended to it.
     */
    private static final String KEY = "create_nuclearindustry.reactor.port.";

    /**
     * A reactor counts as this port's controller only while its current structure lists this
     * position among its fluid ports; a reactor with no structure never matches.
     */
    private final ControllerLink<ReactorBlockEntity> link = new ControllerLink<>(this, ReactorBlockEntity.class,
            (reactor, pos) -> reactor.getStructure().map(s -> s.fluidPorts.contains(pos)).orElse(false));
    /**
     * Gives tick() the fluid handler on each side, or null where there is none; the predicate
     * tests for other reactor fluid port block entities.
     */
    private final NeighbourFluidHandlers neighbours =
            new NeighbourFluidHandlers(this, be -> be instanceof ReactorFluidPortBlockEntity);
    /**
     * One instance serves every side and reads the mode and reactor on each call, so a mode change
     * or relink takes effect without rebuilding it.
     */
    private final PortHandler handler = new PortHandler();
    /**
     * Client copy of the controller position from the update tag; null when the server had no
     * linked reactor. The server never sets it.
     */
    @Nullable
    private BlockPos clientController;
    public ReactorFluidPortBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.REACTOR_FLUID_PORT.get(), pos, state);
    }

    public void tick() {
        if (level == null || level.isClientSide) return;
        // Resyncs only when link.tick() returns true and that change has not been sent yet, so
        // steady ticks send no packets.
        if (link.tick() && link.unsent()) sync();
        // Output ports push only steam by themselves; the hot primary and bleeding are left to pumps.
        if (mode() != ReactorFluidPortMode.OUTPUT || reactor().map(r -> r.getSteamAmount() <= 0
                || NuclearFluidHelper.isHotPrimary(r.getSteamFluid())).orElse(true)) return;
        // Each side may take up to PUSH_PER_TICK, so six receiving neighbours could move 6 × 1000
        // = 6000 in one tick; the port's own handler is the source and the neighbour is the
        // destination.
        for (Direction side : Direction.values()) {
            IFluidHandler neighbour = neighbours.get(side);
            if (neighbour == null) continue;
            FluidUtil.tryFluidTransfer(neighbour, handler, PUSH_PER_TICK, true);
        }
    }

    /**
     * Falls back to INPUT when the current state has no MODE property.
     */
    public ReactorFluidPortMode mode() {
        BlockState state = getBlockState();
        return state.hasProperty(ReactorFluidPortBlock.MODE) ? state.getValue(ReactorFluidPortBlock.MODE) : ReactorFluidPortMode.INPUT;
    }

    /** The reactor this port belongs to. */
    public Optional<ReactorBlockEntity> reactor() {
        // Unformed reactors are filtered out here, so all fluid I/O stops while the shell is
        // incomplete. The tooltip calls link.find() directly instead, so it can report
        // structure_incomplete.
        return link.find().filter(ReactorBlockEntity::isFormed);
    }

    /** The same handler serves every side. */
    public IFluidHandler getFluidHandler(@Nullable Direction direction) {
        return handler;
    }

    /** Bleeding is turned off while the port is powered. */
    private boolean bleedEnabled() {
        // With no level the port counts as unpowered, so bleeding stays enabled.
        return level == null || !level.hasNeighborSignal(worldPosition);
    }

    private void sync() {
        // Marks the link sent first, so the next tick does not see the same change as unsent.
        link.markSent();
        setChanged();
        if (level != null && !level.isClientSide) {
            // Through getUpdatePacket, this sends getUpdateTag's controller position to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("block.create_nuclearindustry.reactor_fluid_port").withStyle(ChatFormatting.GOLD));
        ReactorFluidPortMode mode = mode();
        tooltip.add(Component.translatable(KEY + "mode", Component.translatable(KEY + "mode." + mode.getSerializedName()))
                .withStyle(mode == ReactorFluidPortMode.INPUT ? ChatFormatting.AQUA : ChatFormatting.YELLOW));
        boolean client = level != null && level.isClientSide;
        // A client has no link of its own: it finds the reactor the server named.
        Optional<ReactorBlockEntity> reactor = client ? Optional.ofNullable(clientController).map(level::getBlockEntity)
                .filter(ReactorBlockEntity.class::isInstance).map(ReactorBlockEntity.class::cast) : link.find();
        // On a client, linked only means the server named a controller. If that block entity is
        // not loaded there, the lookup is empty and orElse(true) still gives "linked".
        boolean linked = client ? clientController != null : reactor.isPresent();
        String status = linked ? (reactor.map(ReactorBlockEntity::isFormed).orElse(true) ? "linked" : "structure_incomplete")
                : "no_reactor";
        tooltip.add(Component.translatable(KEY + "status", Component.translatable(KEY + status))
                .withStyle(linked ? ChatFormatting.GREEN : ChatFormatting.RED));
        // Falls back to NORTH when the state has no FACING property.
        Direction facing = getBlockState().hasProperty(ReactorFluidPortBlock.FACING)
                ? getBlockState().getValue(ReactorFluidPortBlock.FACING) : Direction.NORTH;
        tooltip.add(Component.translatable(KEY + "connect_pump", Component.translatable(KEY + "side." + facing.getName()))
                .withStyle(ChatFormatting.GRAY));
        // The checks run in the same order as canBleed: power first, then a running simulator.
        // Only after that does it check whether the reactor reports bleeding, and whether the bled
        // water is contaminated.
        if (mode == ReactorFluidPortMode.OUTPUT) {
            String bleed;
            if (!bleedEnabled()) bleed = "bleed.disabled";
            else if (reactor.map(r -> r.getPhysicsSimulator().isRunning()).orElse(false)) bleed = "bleed.running";
            else if (reactor.map(ReactorBlockEntity::isBleeding).orElse(false)) {
                bleed = reactor.map(r -> NuclearFluidHelper.isContaminatedWater(r.bleedFluid())).orElse(false)
                        ? "bleed.contaminated" : "bleed.active";
            } else bleed = "bleed.ready";
            tooltip.add(Component.translatable(KEY + "bleed", Component.translatable(KEY + bleed)).withStyle(ChatFormatting.GRAY));
        }
        return true;
    }

    /**
     * Uses link.find() rather than reactor(), so clients learn the controller even while the
     * structure is unformed.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        link.find().ifPresent(reactor -> tag.putLong("Controller", reactor.getBlockPos().asLong()));
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // A tag without Controller clears the client's copy, so an unlinked server state reaches
        // clients too.
        clientController = tag.contains("Controller") ? BlockPos.of(tag.getLong("Controller")) : null;
    }

    /** Coolant in through an input port; steam, hot coolant or bled water out of an output port. */
    private final class PortHandler implements IFluidHandler {
        private boolean input() {
            return mode() == ReactorFluidPortMode.INPUT;
        }

        @Override
        public int getTanks() {
            // A single tank whose content depends on the mode and the reactor's current state.
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // Steam comes before bleed water. For example, with 0 steam, an unpowered port and a
            // stopped simulator, the tank shows bleedFluid(); if the port is powered instead, it
            // shows empty.
            return reactor().map(r -> {
                if (input()) return r.getCoolantFluid();
                if (r.getSteamAmount() > 0) return r.getSteamFluid();
                return canBleed(r) ? r.bleedFluid() : FluidStack.EMPTY;
            }).orElse(FluidStack.EMPTY);
        }

        @Override
        public int getTankCapacity(int tank) {
            // Reports the reactor's tank capacity in either mode, and 0 without a formed reactor.
            return reactor().map(ReactorBlockEntity::getTankCapacity).orElse(0);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Only input ports accept fluid, and only what the reactor's coolant check accepts.
            return input() && reactor().map(r -> r.acceptsCoolant(stack)).orElse(false);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Output ports and ports without a formed reactor fill nothing and return 0.
            return input() ? reactor().map(r -> r.fillCoolant(resource, action)).orElse(0) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // A typed drain serves only a matching fluid: steam while any is present, then bleed
            // water if bleeding is allowed. A request for any other fluid gets an empty stack.
            if (input() || resource.isEmpty()) return FluidStack.EMPTY;
            return reactor().map(r -> {
                if (r.getSteamAmount() > 0 && FluidStack.isSameFluid(r.getSteamFluid(), resource)) {
                    return r.drainSteam(resource.getAmount(), action);
                }
                if (canBleed(r) && FluidStack.isSameFluid(r.bleedFluid(), resource)) {
                    return r.bleed(resource.getAmount(), action);
                }
                return FluidStack.EMPTY;
            }).orElse(FluidStack.EMPTY);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // The untyped drain takes whatever is available first: steam if any, otherwise bleed
            // water if allowed. Input ports give nothing.
            if (input()) return FluidStack.EMPTY;
            return reactor().map(r -> {
                if (r.getSteamAmount() > 0) return r.drainSteam(maxDrain, action);
                return canBleed(r) ? r.bleed(maxDrain, action) : FluidStack.EMPTY;
            }).orElse(FluidStack.EMPTY);
        }

        private boolean canBleed(ReactorBlockEntity reactor) {
            // Bleeding needs both an unpowered port and a stopped physics simulator; the tooltip
            // repeats these tests to choose its bleed line.
            return bleedEnabled() && !reactor.getPhysicsSimulator().isRunning();
        }
    }
}
