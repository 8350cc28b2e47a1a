/*
 * A turbine port block entity that links to a controller only while that controller's structure
 * lists this position as a port. It exposes that controller's tanks through one single-tank fluid
 * handler, and on each server tick it moves fluid between that handler and adjacent handlers.
 * Input mode pulls fluid from neighbours into the controller's steam tank, and output mode pushes
 * out of its condensate tank. Link state lives in a ControllerLink and reaches clients only as a
 * "Linked" boolean in the update tag. The client stores that boolean for isLinked and the tooltip.
 */
package org.solbenex.create_nuclearindustry.turbine;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.NeighbourFluidHandlers;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

public abstract class TurbinePortBlockEntity extends BlockEntity implements IHaveGoggleInformation {

    /**
     * A controller is accepted only when it currently has a structure whose port set contains this
     * position, so an unformed controller never links.
     */
    private final ControllerLink<AbstractTurbineControllerBlockEntity> link =
            new ControllerLink<>(this, AbstractTurbineControllerBlockEntity.class,
                    (controller, pos) -> controller.getStructure()
                            .map(s -> s.ownsPort(pos))
                            .orElse(false));
    /**
     * A single handler serves every side; getFluidHandler ignores the direction.
     */
    private final IFluidHandler handler = new PortHandler();
    /**
     * The client-side copy of the link state, set only by handleUpdateTag.
     */
    private boolean clientLinked;

    // Other turbine ports are skipped so ports don't shuffle fluid between each other.
    private final NeighbourFluidHandlers neighbours =
            new NeighbourFluidHandlers(this, be -> be instanceof TurbinePortBlockEntity);

    protected TurbinePortBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract TurbineTier tier();

    /**
     * By default the mode comes from the tier and the block state; subclasses may override it.
     */
    protected ReactorFluidPortMode mode() {
        return tier().portMode(getBlockState());
    }

    /**
     * Server only. A resync is sent only when the linked controller position differs from the one
     * last sent, so clients are not flooded each tick; a link dropped between ticks (a pipe reading
     * the port of a broken controller) is sent at the next re-check.
     */
    public void tick() {
        if (level == null || level.isClientSide) return;
        if (link.tick() && link.unsent()) {
            sync();
        }
        // When unlinked, the transfers below are skipped entirely.
        if (link.linkedPos().isEmpty()) return;

        // The mode is read once per tick, so all six sides transfer in the same direction.
        boolean in = mode() == ReactorFluidPortMode.INPUT;
        for (Direction side : Direction.values()) {
            IFluidHandler neighbour = neighbours.get(side);
            if (neighbour == null) continue;
            if (in) {
                // The port handler is the destination and the neighbour the source, so fluid
                // enters through fillSteam. Each side moves up to perPort, so the port can take up
                // to six times perPort per tick.
                FluidUtil.tryFluidTransfer(handler, neighbour, tier().perPort, true);
            } else {
                // Here the neighbour is the destination, so condensate is drained from the
                // controller through drainCondensate.
                FluidUtil.tryFluidTransfer(neighbour, handler, tier().perPort, true);
            }
        }
    }

    public IFluidHandler getFluidHandler(Direction direction) {
        return handler;
    }

    public void refreshLink() {
        // Revalidate the old controller, the newly found one and any whose bounds cover this port.
        link.linkedPos().ifPresent(pos -> {
            if (level.getBlockEntity(pos) instanceof
                    AbstractTurbineControllerBlockEntity controller) {
                controller.requestStructureRevalidation(null);
            }
        });
        link.refresh().ifPresent(controller ->
                controller.requestStructureRevalidation(null));
        if (level != null) {
            for (AbstractTurbineControllerBlockEntity controller : MultiblockRegistry
                    .affecting(level, getBlockPos(), AbstractTurbineControllerBlockEntity.class)) {
                controller.requestStructureRevalidation(null);
            }
        }
        // Sync runs whether or not the link changed, which also marks the current link as sent.
        sync();
    }

    /**
     * Called with a controller position; a resync is sent only when the link reports a change.
     */
    void link(BlockPos controllerPos) {
        if (link.link(controllerPos)) {
            sync();
        }
    }

    void unlink(BlockPos controllerPos) {
        if (link.unlink(controllerPos)) {
            sync();
        }
    }

    protected Optional<AbstractTurbineControllerBlockEntity> controller() {
        return link.find();
    }

    public int neighbourLookups() {
        return neighbours.lookups();
    }

    public int controllerLookups() {
        return link.levelLookups();
    }

    public boolean isLinked() {
        // Clients do not resolve the link themselves, so on the client side the synced flag is
        // used instead.
        return level != null && level.isClientSide ? clientLinked
                : link.linkedPos().isPresent();
    }

    private void sync() {
        // The link is marked sent before the update goes out, so tick() does not resend the same
        // position.
        link.markSent();
        setChanged();
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            // Flag 2 sends the update to clients. Passing the same old and new state only triggers
            // a resend of block-entity data.
            level.sendBlockUpdated(getBlockPos(), state, state, 2);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        boolean in = mode() == ReactorFluidPortMode.INPUT;
        tooltip.add(Component.literal(tier().fluidName + " Turbine Port").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("  " + (in ? tier().fluidName + " input" : "Condensate output"))
                .withStyle(in ? ChatFormatting.AQUA : ChatFormatting.YELLOW));
        tooltip.add(Component.literal("  Pipes or tanks on any side; wrench toggles the mode")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("  Status: " + (isLinked() ? "Linked" : "No turbine"))
                .withStyle(isLinked() ? ChatFormatting.GREEN : ChatFormatting.RED));
        return true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Only the link flag is added, so no other port state reaches the client this way.
        tag.putBoolean("Linked", link.linkedPos().isPresent());
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                              HolderLookup.Provider registries) {
        // A data packet is handled the same way as the tag received on chunk load.
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing key reads as false, so the port then shows as unlinked.
        clientLinked = tag.getBoolean("Linked");
    }

    // Exposes the controller's steam tank in input mode and its condensate tank otherwise.
    private final class PortHandler implements IFluidHandler {

        /**
         * The mode is rechecked on every call, so a mode change applies to the next fluid
         * operation.
         */
        private boolean input() {
            return mode() == ReactorFluidPortMode.INPUT;
        }

        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // The stack is copied, so callers cannot change the tank through it. When there is no
            // controller, the result is empty.
            boolean input = input();
            return controller()
                    .map(c -> (input ? c.getSteamTank() : c.getCondensateTank()).getFluid().copy())
                    .orElse(FluidStack.EMPTY);
        }

        @Override
        public int getTankCapacity(int tank) {
            boolean input = input();
            return controller()
                    .map(c -> (input ? c.getSteamTank() : c.getCondensateTank()).getCapacity())
                    .orElse(0);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Output mode rejects every fluid; input mode accepts only the tier's working fluid.
            return input() && tier().isWorkingFluid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Acceptance and the amount filled are left to the controller's fillSteam; output mode
            // always fills 0.
            return input() ? controller().map(c -> c.fillSteam(resource, action)).orElse(0) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // A stack drain succeeds only if the requested fluid and its components match the
            // stored condensate. A matching request then delegates to the amount-based drain.
            if (input()) return FluidStack.EMPTY;
            FluidStack stored = getFluidInTank(0);
            return FluidStack.isSameFluidSameComponents(stored, resource)
                    ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return input() ? FluidStack.EMPTY
                    : controller().map(c -> c.drainCondensate(maxDrain, action)).orElse(FluidStack.EMPTY);
        }
    }
}
