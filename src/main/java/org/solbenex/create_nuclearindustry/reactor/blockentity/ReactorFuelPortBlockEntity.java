/*
 * Exposes a formed reactor's fuel inventory through a shell block as an item handler, with the
 * MODE property choosing input or output slots. The ControllerLink accepts the reactor whose
 * structure lists this position among its fuel ports. PortItems asks reactor() again on every
 * call, so it has zero slots while unlinked or unformed. On the server, tick() keeps the link
 * current and resends the block when the link changes. The update tag carries only whether a
 * formed reactor is present, and the client tooltip reads that flag.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFuelPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * A fuel port of a fission reactor's shell: on INPUT it takes fresh assemblies into the reactor's
 * input slots, on OUTPUT it hands out the spent fuel. It holds nothing itself; its item handler is
 * a view of the reactor's fuel inventory, and empty while it is not part of a formed reactor.
 */
public class ReactorFuelPortBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /**
     * Prefix of the port translation keys; suffixes such as "fuel_not_attached", "accepts" or
     * "side.north" are appended to it.
     */
    private static final String KEY = "create_nuclearindustry.reactor.port.";

    /**
     * A reactor counts as controller only while its current structure lists this position among
     * its fuel ports; a reactor with no structure never matches.
     */
    private final ControllerLink<ReactorBlockEntity> link = new ControllerLink<>(this, ReactorBlockEntity.class,
            (reactor, pos) -> reactor.getStructure().map(s -> s.fuelPorts.contains(pos)).orElse(false));
    /**
     * Holds no items and caches nothing, so the slots it shows follow the reactor and the mode at
     * each call.
     */
    private final PortItems items = new PortItems();
    /**
     * Client copy of the server's linked-and-formed flag; false until the first update tag
     * arrives.
     */
    private boolean clientLinked;
    public ReactorFuelPortBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.REACTOR_FUEL_PORT.get(), pos, state);
    }

    public void tick() {
        if (level == null || level.isClientSide) return;
        // Sends only when link.tick() returns true and the change is still unsent. markSent comes
        // first, so the next tick does not resend it.
        if (link.tick() && link.unsent()) {
            link.markSent();
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    /**
     * Falls back to INPUT when the current state has no MODE property.
     */
    public ReactorFluidPortMode mode() {
        BlockState state = getBlockState();
        return state.hasProperty(ReactorFuelPortBlock.MODE) ? state.getValue(ReactorFuelPortBlock.MODE) : ReactorFluidPortMode.INPUT;
    }

    /**
     * Only a formed reactor counts, so the handler is empty and the tooltip shows
     * fuel_not_attached while the shell is incomplete.
     */
    public Optional<ReactorBlockEntity> reactor() {
        return link.find().filter(ReactorBlockEntity::isFormed);
    }

    /** The same handler serves every side. */
    public IItemHandler getItemHandler(@Nullable Direction side) {
        return items;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("block.create_nuclearindustry.reactor_fuel_port").withStyle(ChatFormatting.GOLD));
        ReactorFluidPortMode mode = mode();
        tooltip.add(Component.translatable(KEY + "mode", Component.translatable(KEY + "mode." + mode.getSerializedName()))
                .withStyle(mode == ReactorFluidPortMode.INPUT ? ChatFormatting.AQUA : ChatFormatting.YELLOW));
        // Clients have no link of their own, so they use the flag the server sent.
        if (level != null && level.isClientSide ? !clientLinked : reactor().isEmpty()) {
            // The condition reads as (client) ? !clientLinked : reactor().isEmpty(). Both branches
            // mean no formed reactor, and either ends the tooltip after the mode line.
            tooltip.add(Component.translatable(KEY + "fuel_not_attached").withStyle(ChatFormatting.RED));
            return true;
        }
        tooltip.add(Component.translatable(KEY + "status", Component.translatable(KEY + "linked")).withStyle(ChatFormatting.GREEN));
        if (mode == ReactorFluidPortMode.INPUT) {
            // Shows EnrichmentTier.LOW's minimum rounded to a whole number. The port itself checks
            // no enrichment; inserts go straight to the reactor's handler.
            tooltip.add(Component.translatable(KEY + "accepts", Math.round(EnrichmentTier.LOW.min())).withStyle(ChatFormatting.GRAY));
        }
        // Falls back to NORTH when the state has no FACING property.
        Direction facing = getBlockState().hasProperty(ReactorFuelPortBlock.FACING)
                ? getBlockState().getValue(ReactorFuelPortBlock.FACING) : Direction.NORTH;
        tooltip.add(Component.translatable(KEY + "connect_inventory", Component.translatable(KEY + "side." + facing.getName()))
                .withStyle(ChatFormatting.GRAY));
        return true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Uses reactor(), so an unformed reactor is sent as unlinked; clients see nothing more
        // than this flag.
        tag.putBoolean("Linked", reactor().isPresent());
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
        // getBoolean gives false for a missing key, so a tag without Linked reads as unlinked.
        clientLinked = tag.getBoolean("Linked");
    }

    /** The reactor's input or output slots, as the port's mode says. */
    private final class PortItems implements IItemHandler {
        /**
         * Resolved on every call: null without a formed reactor, otherwise the reactor's fuel
         * handler for the current mode.
         */
        private IItemHandler target() {
            return reactor().map(r -> r.getFuelItemHandler(mode())).orElse(null);
        }

        @Override
        public int getSlots() {
            IItemHandler target = target();
            return target == null ? 0 : target.getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            IItemHandler target = target();
            // The bound is checked here because the target's slot count can change between a
            // caller's getSlots() and this call, for instance after a mode change.
            return target == null || slot >= target.getSlots() ? ItemStack.EMPTY : target.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            IItemHandler target = target();
            // A missing reactor, the wrong mode or an out-of-range slot returns the whole stack,
            // meaning nothing was inserted.
            if (target == null || mode() != ReactorFluidPortMode.INPUT || slot >= target.getSlots()) return stack;
            return target.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            IItemHandler target = target();
            // Extraction only works on OUTPUT; in every other case it returns empty, meaning
            // nothing was taken.
            if (target == null || mode() != ReactorFluidPortMode.OUTPUT || slot >= target.getSlots()) return ItemStack.EMPTY;
            return target.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            IItemHandler target = target();
            // Reports 0 for a slot the reactor lacks and when there is no formed reactor.
            return target == null || slot >= target.getSlots() ? 0 : target.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            IItemHandler target = target();
            // Valid only on INPUT, for a slot that exists, and only if the reactor's handler
            // itself accepts the stack.
            return target != null && mode() == ReactorFluidPortMode.INPUT && slot < target.getSlots()
                    && target.isItemValid(slot, stack);
        }
    }
}
