/*
 * Exposes a steam generator controller's tank for this port's role as a fluid capability. Every
 * handler call goes through a ControllerLink that accepts a controller only when its validated
 * structure owns this port's position. Changes to the link lead to sync, which marks the entity
 * dirty, invalidates capabilities and sends a client update. The update tag carries only a Linked
 * flag, which the client keeps in clientLinked for goggle tooltips. refreshLink asks the linked
 * controller and every controller whose structure affects this position to revalidate.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.steamgen;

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
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * Fluid port in the shell of a steam generator.
 *
 * <p>The port doesn't keep its own tank: it links to the owning
 * {@link SteamGeneratorControllerBlockEntity} and exposes that controller's tank for
 * this port's role.</p>
 */
public class SteamGeneratorPortBlockEntity extends BlockEntity implements IHaveGoggleInformation {

    /**
     * A controller whose getStructure() is empty makes this predicate return false, so a
     * controller without a validated structure never owns the port.
     */
    private final ControllerLink<SteamGeneratorControllerBlockEntity> link = new ControllerLink<>(this,
        SteamGeneratorControllerBlockEntity.class,
        (controller, portPos) -> controller.getStructure()
            .map(structure -> structure.ownsPort(portPos))
            .orElse(false));

    /** Client-side mirror of whether {@link ControllerLink#linkedPos()} is present (pushed in the update tag). */
    private boolean clientLinked;

    /**
     * One handler serves every side and stores no fluid; it looks up the controller on each call,
     * so a relink takes effect without replacing it.
     */
    private final IFluidHandler handler = new PortHandler();

    public SteamGeneratorPortBlockEntity(BlockPos pos, BlockState state) {
        super(PwrRegistry.STEAM_GENERATOR_PORT_ENTITY.get(), pos, state);
    }

    public SteamGeneratorPortRole role() {
        // The role is read from block state, so changing the ROLE property changes which
        // controller tank every handler call addresses.
        return getBlockState().getValue(SteamGeneratorPortBlock.ROLE);
    }

    /** Re-checks the link and syncs when the linked controller changed. */
    public void tick() {
        // The earlier position is kept so that sync runs only when link.tick() returns true and
        // the linked position actually differs afterwards.
        Optional<BlockPos> before = link.linkedPos();
        if (link.tick() && !link.linkedPos().equals(before)) {
            sync();
        }
    }

    /**
     * The direction is ignored, so every face exposes the same handler.
     */
    public IFluidHandler getFluidHandler(Direction direction) {
        return handler;
    }

    /**
     * Re-evaluates who owns this port: re-validates the linked controller (if any) and
     * every controller whose structure affects this position.
     */
    public void refreshLink() {
        // Without a level there are no block entities to look up, so nothing is revalidated.
        if (level == null) {
            return;
        }
        link.linkedPos().ifPresent(pos -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof SteamGeneratorControllerBlockEntity controllerEntity) {
                controllerEntity.requestStructureRevalidation(null);
            }
        });
        // This also reaches controllers that are not yet linked but whose structure now covers
        // this position and may claim the port.
        for (SteamGeneratorControllerBlockEntity controller : MultiblockRegistry.affecting(
            level,
            getBlockPos(),
            SteamGeneratorControllerBlockEntity.class
        )) {
            controller.requestStructureRevalidation(null);
        }
        // Sync runs unconditionally so clients receive a fresh Linked flag even when nothing
        // changed.
        sync();
    }

    /** Links this port to the controller at {@code controllerPos}. */
    void link(BlockPos controllerPos) {
        // Sync runs only when the link reports a change.
        if (link.link(controllerPos)) {
            sync();
        }
    }

    /** Unlinks this port from the controller at {@code controllerPos}. */
    void unlink(BlockPos controllerPos) {
        // Sync runs only when the unlink reports a change.
        if (link.unlink(controllerPos)) {
            sync();
        }
    }

    private Optional<SteamGeneratorControllerBlockEntity> controller() {
        return link.find();
    }

    /** Whether this port is currently linked to a controller (goggle info). */
    public boolean isLinked() {
        // Clients read the flag pushed in the update tag, while the server asks the link directly.
        return level != null && level.isClientSide ? clientLinked : link.linkedPos().isPresent();
    }

    private void sync() {
        setChanged();
        // Capability invalidation makes neighbours re-query the handler, and UPDATE_CLIENTS sends
        // the block update that carries the update packet.
        if (level != null && !level.isClientSide) {
            level.invalidateCapabilities(getBlockPos());
            BlockState state = getBlockState();
            level.sendBlockUpdated(getBlockPos(), state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("block.create_nuclearindustry.steam_generator_port").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("  ")
            .append(Component.translatable(role().translationKey()))
            .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("  ")
            .append(Component.translatable("create_nuclearindustry.steam_generator.port_hint"))
            .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("  ")
            .append(Component.translatable(isLinked()
                ? "create_nuclearindustry.steam_generator.linked"
                : "create_nuclearindustry.steam_generator.unlinked"))
            .withStyle(isLinked() ? ChatFormatting.GREEN : ChatFormatting.RED));
        return true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Only the link state is added to the base tag; no fluid or controller position reaches
        // the client.
        tag.putBoolean("Linked", link.linkedPos().isPresent());
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        // Packets go through handleUpdateTag so chunk loads and block updates set clientLinked the
        // same way.
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // A tag without the key reads as false, so the client shows the port as unlinked.
        clientLinked = tag.getBoolean("Linked");
    }

    /** The port's exposed capability: the linked controller's tank for this role. */
    private final class PortHandler implements IFluidHandler {
        @Override
        public int getTanks() {
            // There is always one tank; the other methods ignore the tank index.
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // The copy keeps callers that mutate the returned stack from changing the controller's
            // tank.
            return controller()
                .map(controller -> controller.tankFor(role()).getFluid().copy())
                .orElse(FluidStack.EMPTY);
        }

        @Override
        public int getTankCapacity(int tank) {
            return controller().map(controller -> controller.tankFor(role()).getCapacity()).orElse(0);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return controller().map(controller -> controller.accepts(role(), stack)).orElse(false);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // An unlinked port accepts nothing and reports 0 filled.
            return controller().map(controller -> controller.fill(role(), resource, action)).orElse(0);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Draining by stack first compares fluid and components with the current contents:
            // asking for a fluid the tank doesn't hold returns EMPTY, while a match drains
            // resource.getAmount() through the amount-based drain.
            FluidStack stored = getFluidInTank(0);
            return FluidStack.isSameFluidSameComponents(stored, resource)
                ? drain(resource.getAmount(), action)
                : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return controller().map(controller -> controller.drain(role(), maxDrain, action)).orElse(FluidStack.EMPTY);
        }
    }
}
