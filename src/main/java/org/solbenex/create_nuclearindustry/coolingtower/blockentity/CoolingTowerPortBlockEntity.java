/*
 * Connects a formed cooling tower's controller tanks to the pipes and tanks around a port block.
 * On each server tick the port updates its ControllerLink and syncs when the link reports an
 * unsent change. If the port is linked, it moves up to 500 mB per face: INPUT ports pull from
 * neighbours into the controller's steam tank, and OUTPUT ports push from the water tank into
 * neighbours. Neither PortHandler stores fluid; each looks up the controller on every call, so
 * both read as empty once the link is gone. sync() invalidates capabilities and sends the update
 * packet, whose "Linked" flag drives the client tooltip.
 */
package org.solbenex.create_nuclearindustry.coolingtower.blockentity;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerStructure;
import org.solbenex.create_nuclearindustry.coolingtower.block.CoolingTowerFluidPortBlock;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.NeighbourFluidHandlers;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * A port block on a formed cooling tower: one handler, input or output chosen by its
 * {@link ReactorFluidPortMode}. The port only links to a controller whose structure owns it
 * (see {@link CoolingTowerStructure#ownsPort}).
 *
 * <p>INPUT ports expose the controller's steam tank and pull from neighbours; OUTPUT ports expose
 * the controller's water tank and push into neighbours. Any face works.
 */
public class CoolingTowerPortBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /** Millibuckets moved per tick and face. */
    public static final int TRANSFER_PER_TICK = 500;

    /**
     * A controller is accepted only if it has a structure that owns this port's position. With no
     * structure, the check falls back to false.
     */
    private final ControllerLink<CoolingTowerControllerBlockEntity> link = new ControllerLink<>(
            this,
            CoolingTowerControllerBlockEntity.class,
            (controller, pos) -> controller.getStructure().map(s -> s.ownsPort(pos)).orElse(false)
    );

    /**
     * Both handlers live as long as the port. getFluidHandler picks one by the block state's mode,
     * so a mode toggle switches the exposed handler without creating a new one.
     */
    private final IFluidHandler input = new PortHandler(true);
    private final IFluidHandler output = new PortHandler(false);

    /** Client mirror of the link, synced for tooltips. */
    private boolean clientLinked;
    private final NeighbourFluidHandlers neighbours = new NeighbourFluidHandlers(this,
            be -> be instanceof CoolingTowerPortBlockEntity);

    public CoolingTowerPortBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.COOLING_TOWER_FLUID_PORT.get(), pos, state);
    }

    private ReactorFluidPortMode mode() {
        // The mode lives in the block state, not in this entity, so a wrench toggle takes effect
        // on the very next call.
        return getBlockState().getValue(CoolingTowerFluidPortBlock.MODE);
    }

    public void tick() {
        // Link upkeep and fluid transfer happen only on the server. The client only mirrors the
        // linked flag.
        if (level == null || level.isClientSide) {
            return;
        }
        // Clients are synced only when the linked controller differs from the one last sent, not
        // on every re-check. A link dropped between ticks (a pipe reading the port of a broken
        // controller) is sent at the next re-check.
        if (link.tick() && link.unsent()) {
            sync();
        }
        // Without a controller both handlers would move nothing, so the whole face loop is
        // skipped.
        if (link.linkedPos().isEmpty()) {
            return;
        }

        boolean in = mode() == ReactorFluidPortMode.INPUT;
        for (Direction side : Direction.values()) {
            IFluidHandler neighbour = neighbours.get(side);
            if (neighbour == null) {
                continue;
            }
            if (in) {
                // Neighbour is the source and the steam handler is the destination. The amount
                // moved is whatever fillSteam accepts, capped at 500 mB per face, so six connected
                // faces can move up to 3000 mB per tick.
                FluidUtil.tryFluidTransfer(input, neighbour, TRANSFER_PER_TICK, true);
            } else {
                // Here the water handler is the source and the neighbour is the destination, so
                // water drained through drainWater is pushed outward.
                FluidUtil.tryFluidTransfer(neighbour, output, TRANSFER_PER_TICK, true);
            }
        }
    }

    public IFluidHandler getFluidHandler(Direction direction) {
        // The direction is ignored, so every face exposes the same handler.
        return mode() == ReactorFluidPortMode.INPUT ? input : output;
    }

    public void refreshLink() {
        link.linkedPos().ifPresent(pos -> {
            if (level.getBlockEntity(pos) instanceof CoolingTowerControllerBlockEntity controller) {
                controller.requestStructureRevalidation(null);
            }
        });
        // Besides the currently linked controller, every controller the registry lists as
        // affecting this position is asked to revalidate. The port then syncs whether or not
        // anything changed.
        if (level != null) {
            for (var controller : MultiblockRegistry.affecting(level, getBlockPos(), CoolingTowerControllerBlockEntity.class)) {
                controller.requestStructureRevalidation(null);
            }
        }
        sync();
    }

    void link(BlockPos controllerPos) {
        // A sync goes out only when ControllerLink reports that the link changed, so a repeated
        // call with the same position sends no packet.
        if (link.link(controllerPos)) {
            sync();
        }
    }

    void unlink(BlockPos controllerPos) {
        if (link.unlink(controllerPos)) {
            sync();
        }
    }

    private Optional<CoolingTowerControllerBlockEntity> controller() {
        return link.find();
    }

    public boolean isLinked() {
        // The client holds no ControllerLink state, so it answers from the flag received in the
        // last update tag.
        return level != null && level.isClientSide ? clientLinked : link.linkedPos().isPresent();
    }

    private void sync() {
        // The link is marked as sent first, so tick's unsent check stays false until the link
        // changes again.
        link.markSent();
        setChanged();
        if (level != null && !level.isClientSide) {
            // Invalidating cached capabilities makes neighbours look up the handler again, which
            // matters when the exposed handler changes.
            level.invalidateCapabilities(getBlockPos());
            BlockState state = getBlockState();
            // Old and new states are the same and only UPDATE_CLIENTS is set, so this just pushes
            // the update packet.
            level.sendBlockUpdated(getBlockPos(), state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean in = mode() == ReactorFluidPortMode.INPUT;
        tooltip.add(Component.literal("Cooling Tower Port").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal(in ? "  Steam input" : "  Water output")
                .withStyle(in ? ChatFormatting.AQUA : ChatFormatting.YELLOW));
        tooltip.add(Component.literal("  Pipes or tanks on any side; wrench toggles the mode")
                .withStyle(ChatFormatting.GRAY));
        // On the client this reads the synced flag. Both the label and its colour come from the
        // same check.
        tooltip.add(Component.literal("  Status: " + (isLinked() ? "Linked" : "No tower"))
                .withStyle(isLinked() ? ChatFormatting.GREEN : ChatFormatting.RED));
        return true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries only the link flag, with no tank contents.
        tag.putBoolean("Linked", link.linkedPos().isPresent());
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so the packet carries the same
        // "Linked" flag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the flag is read; the base class's tag handling is not called.
        clientLinked = tag.getBoolean("Linked");
    }

    /**
     * The port's single tank, read from the controller on every call. Input ports fill steam,
     * output ports drain water.
     */
    private final class PortHandler implements IFluidHandler {
        private final boolean input;

        private PortHandler(boolean input) {
            this.input = input;
        }

        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // A copy is returned so callers cannot change the controller's tank through the
            // returned stack.
            return controller()
                    .map(c -> (input ? c.getSteamTank() : c.getWaterTank()).getFluid().copy())
                    .orElse(FluidStack.EMPTY);
        }

        @Override
        public int getTankCapacity(int tank) {
            // An unlinked port reports zero capacity.
            return controller().map(c -> (input ? c.getSteamTank() : c.getWaterTank()).getCapacity()).orElse(0);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Output ports report no fluid as valid; input ports accept only condensable fluids.
            return input && NuclearFluidHelper.isCondensable(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // The accepted amount is decided by the controller's fillSteam. Output ports and
            // unlinked ports accept 0.
            return input ? controller().map(c -> c.fillSteam(resource, action)).orElse(0) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            if (input) {
                return FluidStack.EMPTY;
            }
            // The request is checked against the water currently stored. For example, asking for
            // lava while the tank holds water returns EMPTY.
            FluidStack stored = getFluidInTank(0);
            // On a match, the amount-based drain is used, so both drain paths end in drainWater.
            return FluidStack.isSameFluidSameComponents(stored, resource)
                    ? drain(resource.getAmount(), action)
                    : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Input ports cannot be drained.
            if (input) {
                return FluidStack.EMPTY;
            }
            return controller().map(c -> c.drainWater(maxDrain, action)).orElse(FluidStack.EMPTY);
        }
    }
}
