package org.solbenex.create_nuclearindustry.accelerator.blockentity;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorAttachment;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorSupply;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;

/**
 * The cryo feed: an accelerator attachment that exposes the controller's
 * helium tanks as a fluid handler.
 * <p>
 * Pure plumbing—no physics. Piped liquid helium is filled into the controller's
 * liquid-helium tank, and the controller's warm-helium tank is drained back out.
 * The multiblock and the {@link AttachmentRole#CRYO} role decide where this may
 * sit.
 */
public class AcceleratorCryoFeedBlockEntity extends SmartBlockEntity implements AcceleratorAttachment, IHaveGoggleInformation {

    /** The linked controller, or {@code null} until a structure accepts the
     *  join. */
    @Nullable
    private BlockPos controller;

    /** The fluid handler this block exposes. */
    private final IFluidHandler handler = new Handler();

    public AcceleratorCryoFeedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /** The exposed cryogen handler—the liquid-helium inlet and warm-helium
     *  outlet. */
    public IFluidHandler fluidHandler() {
        return handler;
    }

    /** The cryo feed supplies nothing to the beam; it only routes helium. */
    @Override
    public void contribute(AcceleratorSupply.Builder supply) {
    }

    @Override
    public void bind(@Nullable BlockPos controller) {
        // Positions are stored immutable, so a mutable position passed in cannot change the bond
        // later.
        BlockPos next = controller == null ? null : controller.immutable();
        // Rebinding to the same position is a no-op, so repeated joins cause no save or sync
        // traffic.
        if (!Objects.equals(next, this.controller)) {
            this.controller = next;
            this.setChanged();
            // The bond is synced because the client's linkedController() trusts the bind alone.
            this.sendData();
        }
    }

    /** The linked controller, present only when the bound position holds a
     *  loaded accelerator controller. On a server this also confirms the live
     *  structure still lists this block as a cryo attachment, so a stale bond
     *  carries no cryogen loop; on the client the bind alone suffices. */
    public Optional<AcceleratorControllerBlockEntity> linkedController() {
        // An unloaded controller chunk counts as unlinked, so this never forces a chunk load.
        if (level == null || controller == null || !level.isLoaded(controller)) return Optional.empty();
        if (!(level.getBlockEntity(controller) instanceof AcceleratorControllerBlockEntity c)) return Optional.empty();
        if (level.isClientSide) return Optional.of(c);  // bind-only mirror on the client
        // A structure that no longer lists this position as CRYO yields empty, so a bond left over
        // from an old formation moves no helium.
        return c.getStructure()
            .filter(s -> s.attachments(AttachmentRole.CRYO).contains(worldPosition))
            .map(s -> c);
    }

    /** The controller's liquid-helium tank (the fill target), or empty when
     *  unlinked. */
    private Optional<FluidTank> liquid() {
        // Each call re-resolves the controller, so a tank reference is never held across ticks.
        return linkedController().map(AcceleratorControllerBlockEntity::liquidHeliumTank);
    }

    /** The controller's warm-helium tank (the drain source), or empty when
     *  unlinked. */
    private Optional<FluidTank> warm() {
        return linkedController().map(AcceleratorControllerBlockEntity::warmHeliumTank);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String k = "create_nuclearindustry.accelerator.cryo_feed.goggles.";
        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName()).withStyle(ChatFormatting.GOLD));
        Optional<AcceleratorControllerBlockEntity> linked = linkedController();
        if (linked.isEmpty()) {
            tooltip.add(Component.literal("     ").append(Component.translatable(k + "not_linked")).withStyle(ChatFormatting.RED));
            return true;
        }
        AcceleratorControllerBlockEntity c = linked.get();
        tooltip.add(Component.literal("     ").append(Component.translatable(k + "linked")).withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.literal("     ")
            .append(Component.translatable(k + "helium",
                c.readings().liquidHelium(), AcceleratorControllerBlockEntity.HELIUM_TANK_CAPACITY))
            .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("     ").append(Component.translatable(k + "hint")).withStyle(ChatFormatting.DARK_GRAY));
        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // An unbound feed writes no key, which read() turns back into null.
        if (controller != null) tag.putLong("Controller", controller.asLong());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // The missing key is checked first, so an unbound feed is not read back as position 0.
        controller = tag.contains("Controller") ? BlockPos.of(tag.getLong("Controller")) : null;
    }

    /**
     * Two tanks presented through the fluid-handler interface.
     * <p>
     * Tank 0 is the controller's liquid-helium tank, which accepts only liquid
     * helium. Tank 1 is the controller's warm-helium tank. Draining always takes
     * from tank 1, and a drain by fluid only succeeds for helium matching what
     * tank 1 holds.
     */
    private final class Handler implements IFluidHandler {

        @Override
        public int getTanks() {
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // Any index other than 0 maps to the warm tank, and a copy is returned so callers
            // can't alter the controller's stack.
            return (tank == 0 ? liquid() : warm()).map(t -> t.getFluid().copy()).orElse(FluidStack.EMPTY);
        }

        @Override
        public int getTankCapacity(int tank) {
            // Capacity is 0 while unlinked, so pipes see no room.
            return (tank == 0 ? liquid() : warm()).map(FluidTank::getCapacity).orElse(0);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Only the front (liquid) tank accepts anything, and only liquid helium.
            return tank == 0 && NuclearFluidHelper.isLiquidHelium(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // The helium check comes before the tank lookup, so other fluids are refused even when
            // linked.
            if (!NuclearFluidHelper.isLiquidHelium(resource)) return 0;
            return liquid().map(t -> t.fill(resource, action)).orElse(0);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Empty or non-helium requests are rejected before the warm tank is looked up.
            if (resource.isEmpty() || !NuclearFluidHelper.isHelium(resource)) return FluidStack.EMPTY;
            FluidStack stored = getFluidInTank(1);
            // The request must match the stored fluid and its components, so a drain by type never
            // returns a different fluid.
            if (stored.isEmpty() || !FluidStack.isSameFluidSameComponents(stored, resource)) return FluidStack.EMPTY;
            // The match is already checked, so the amount-based drain finishes the job from the
            // warm tank.
            return drain(resource.getAmount(), action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Drains the warm-helium tank; liquid helium is never handed out this way.
            return warm().map(t -> t.drain(maxDrain, action)).orElse(FluidStack.EMPTY);
        }
    }
}
