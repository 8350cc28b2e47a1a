/*
 * Exposes a cryoplant controller's tank as a fluid handler, choosing the tank by the block's port
 * mode. On the server, each tick re-checks the controller link and, while linked, moves fluid
 * between the port and the fluid handler on each side, up to CryoConfig.portTransfer per side.
 * Input modes pull fluid from neighbours into the controller tank, and output modes push it out.
 * Only a linked flag reaches clients: sync() marks the link as sent, invalidates the port's
 * capabilities and sends a block update whose tag carries that flag.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.plant;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoConfig;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.NeighbourFluidHandlers;

/**
 * Block entity shared by the four valve modes. Each exposes the controller
 * tank matching its mode through a single {@link IFluidHandler} and pushes
 * or pulls fluid from neighbouring handlers while linked.
 */
public class CryoplantPortBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /**
     * A controller is accepted only while its current structure lists this port's position; a
     * controller without a structure never owns it.
     */
    private final ControllerLink<CryoplantControllerBlockEntity> link =
        new ControllerLink<>(this, CryoplantControllerBlockEntity.class,
            (controller, pos) -> controller.getStructure().map(s -> s.ownsPort(pos)).orElse(false));
    /**
     * One handler instance serves every side.
     */
    private final IFluidHandler handler = new PortHandler();
    /**
     * Client-side copy of the link flag, written only by handleUpdateTag; the server never reads
     * it.
     */
    private boolean clientLinked;
    private final NeighbourFluidHandlers neighbours =
        new NeighbourFluidHandlers(this, be -> be instanceof CryoplantPortBlockEntity);

    public CryoplantPortBlockEntity(BlockPos pos, BlockState state) {
        super(CryoRegistry.CRYOPLANT_PORT_ENTITY.get(), pos, state);
    }

    public CryoplantPortMode mode() {
        return getBlockState().getValue(CryoplantPortBlock.MODE);
    }

    public void tick() {
        if (level == null || level.isClientSide) return;
        // A sync is sent only when the linked controller differs from the one last sent, not on
        // every re-check; a link dropped between ticks (a pipe reading the port of a broken
        // controller) is sent at the next re-check.
        if (link.tick() && link.unsent()) sync();
        // Exchange runs only while linked; PortHandler also reports empty contents and zero
        // capacity when no controller is found.
        if (link.linkedPos().isPresent()) exchangeWithNeighbours();
    }

    private void exchangeWithNeighbours() {
        // A transfer limit of zero or below turns the exchange off entirely.
        if (level == null || CryoConfig.portTransfer <= 0) return;
        boolean input = mode().input();
        for (Direction side : Direction.values()) {
            IFluidHandler neighbour = neighbours.get(side);
            if (neighbour == null) continue;
            // tryFluidTransfer takes the destination first, so input ports fill from the neighbour
            // and output ports drain into it; each side moves at most portTransfer, so one tick
            // can move up to six times that.
            if (input) {
                FluidUtil.tryFluidTransfer(handler, neighbour, CryoConfig.portTransfer, true);
            } else {
                FluidUtil.tryFluidTransfer(neighbour, handler, CryoConfig.portTransfer, true);
            }
        }
    }

    /**
     * The direction is ignored, so every face sees the same handler.
     */
    public IFluidHandler getFluidHandler(@Nullable Direction direction) {
        return handler;
    }

    /**
     * Asks the currently linked controller and every controller the registry reports as affecting
     * this position to revalidate, then syncs whether or not the link changed.
     */
    public void refreshLink(@Nullable Player player) {
        if (level == null) return;
        link.linkedPos().ifPresent(pos -> {
            if (level.getBlockEntity(pos) instanceof CryoplantControllerBlockEntity controllerEntity) {
                controllerEntity.requestStructureRevalidation(player);
            }
        });
        for (CryoplantControllerBlockEntity controller : MultiblockRegistry.affecting(
            level, getBlockPos(), CryoplantControllerBlockEntity.class)) {
            controller.requestStructureRevalidation(player);
        }
        sync();
    }

    /**
     * Package-private entry points for the controller; a sync is sent only when the link reports a
     * change.
     */
    void link(BlockPos controllerPos) {
        if (link.link(controllerPos)) sync();
    }

    void unlink(BlockPos controllerPos) {
        if (link.unlink(controllerPos)) sync();
    }

    /**
     * Resolved through the link on every call, so each PortHandler method looks the controller up
     * afresh.
     */
    private Optional<CryoplantControllerBlockEntity> controller() {
        return link.find();
    }

    public int neighbourLookups() {
        return neighbours.lookups();
    }

    public int controllerLookups() {
        return link.levelLookups();
    }

    /**
     * On the client this reflects the last synced link state.
     */
    public boolean isLinked() {
        // Clients cannot see the link itself, so they fall back to the synced flag.
        return level != null && level.isClientSide ? clientLinked : link.linkedPos().isPresent();
    }

    private void sync() {
        // Marking the link sent first keeps tick() from sending the same link state again.
        link.markSent();
        setChanged();
        if (level != null && !level.isClientSide) {
            // Capabilities are invalidated so cached neighbour handlers query this port again
            // after a link change; the block state is passed as both old and new so only block
            // entity data is resent.
            level.invalidateCapabilities(getBlockPos());
            BlockState state = getBlockState();
            level.sendBlockUpdated(getBlockPos(), state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public boolean addToGoggleTooltip(java.util.List<Component> tooltip, boolean isPlayerSneaking) {
        String k = "create_nuclearindustry.cryoplant.";
        tooltip.add(Component.literal("    ")
            .append(Component.translatable("block.create_nuclearindustry.cryoplant_port"))
            .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("     ")
            .append(Component.translatable(mode().translationKey()))
            .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("     ")
            .append(Component.translatable(k + "port_hint"))
            .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("     ")
            .append(Component.translatable(isLinked() ? k + "linked" : k + "unlinked"))
            .withStyle(isLinked() ? ChatFormatting.GREEN : ChatFormatting.RED));
        return true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Only whether a link exists is sent, not the controller position.
        tag.putBoolean("Linked", link.linkedPos().isPresent());
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // The base implementation is not called, so only the Linked flag is read; a tag without
        // the key yields false.
        clientLinked = tag.getBoolean("Linked");
    }

    /**
     * The single-tank face of the controller tank that matches this valve's
     * mode: input valves fill it, output valves drain it.
     */
    private final class PortHandler implements IFluidHandler {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // Returns a copy so callers cannot change the controller's stack; an empty stack is
            // returned when unlinked.
            return controller().map(c -> c.tankFor(mode()).getFluid().copy()).orElse(FluidStack.EMPTY);
        }

        @Override
        public int getTankCapacity(int tank) {
            return controller().map(c -> c.tankFor(mode()).getCapacity()).orElse(0);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Output ports report every fluid as invalid, since they only drain.
            return mode().input() && controller()
                .map(c -> c.tankFor(mode()).isFluidValid(stack)).orElse(false);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Output ports refuse fills.
            if (!mode().input()) return 0;
            return controller().map(c -> c.tankFor(mode()).fill(resource, action)).orElse(0);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // The request must match the stored fluid and its components; for example, with 500
            // helium stored, a request for 200 helium becomes drain(200), while any other fluid
            // yields an empty stack.
            FluidStack stored = getFluidInTank(0);
            return FluidStack.isSameFluidSameComponents(stored, resource)
                ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Input ports refuse drains, so neighbours cannot pull fluid back out of an input
            // tank.
            if (mode().input()) return FluidStack.EMPTY;
            return controller().map(c -> c.tankFor(mode()).drain(maxDrain, action))
                .orElse(FluidStack.EMPTY);
        }
    }
}
