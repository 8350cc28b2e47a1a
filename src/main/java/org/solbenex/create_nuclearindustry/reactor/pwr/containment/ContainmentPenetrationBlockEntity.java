package org.solbenex.create_nuclearindustry.reactor.pwr.containment;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.multiblock.NeighbourFluidHandlers;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * A fluid pipe routed across the vessel shell.
 *
 * The two ends are separate capabilities — one on each side of the axis —
 * and each buffer holds ONE STREAM, the one entering at the OPPOSITE end. So
 * fluid flowing in one direction is never mixed with fluid flowing the other
 * way, just like two concentric pipes.
 */
public class ContainmentPenetrationBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    /** Capacity of each stream buffer, in mB. */
    public static final int BUFFER = 1000;
    /** Flow per tick and direction, in mB. */
    private static final int PUSH_PER_TICK = 250;

    /** Toward the positive-axis side (south/east/up): what enters at the
     *  negative end goes on. */
    private final FluidTank towardPositive = tank();
    /** Toward the negative-axis side: receives from the positive end. */
    private final FluidTank towardNegative = tank();

    /**
     * The negative end fills the positive-bound stream and drains the negative-bound one; the
     * positive end is the mirror image.
     */
    private final IFluidHandler negativeEnd = new End(towardPositive, towardNegative);
    private final IFluidHandler positiveEnd = new End(towardNegative, towardPositive);
    /**
     * Neighbour handlers for pushing outward; what the null argument does is not settled here.
     */
    private final NeighbourFluidHandlers outlets = new NeighbourFluidHandlers(this, null);
    /** The buffers changed since clients were last sent them. */
    private boolean contentsUnsent;

    public ContainmentPenetrationBlockEntity(BlockPos pos, BlockState state) {
        super(PwrRegistry.CONTAINMENT_PENETRATION_ENTITY.get(), pos, state);
    }

    private FluidTank tank() {
        return new FluidTank(BUFFER) {
            @Override
            protected void onContentsChanged() {
                setChanged();
                contentsUnsent = true;
            }
        };
    }

    /** No behaviours: the flow is self-managed. */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    private Direction.Axis axis() {
        BlockState state = getBlockState();
        // Defaults to Y when the state has no AXIS property.
        return state.hasProperty(RotatedPillarBlock.AXIS)
                ? state.getValue(RotatedPillarBlock.AXIS) : Direction.Axis.Y;
    }

    public @Nullable IFluidHandler getFluidHandler(@Nullable Direction side) {
        // Only the two faces on the pipe's axis expose a handler; side faces and null get none.
        if (side == null || side.getAxis() != axis()) return null;
        return side.getAxisDirection() == Direction.AxisDirection.NEGATIVE
                ? negativeEnd : positiveEnd;
    }

    @Override
    public void tick() {
        super.tick();
        // Fluid moves only on the server.
        if (level == null || level.isClientSide) return;

        Direction.Axis axis = axis();
        Direction towardPosEnd = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        Direction towardNegEnd = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE);

        // Each buffer heads for ITS end: what entered from the negative end
        // (towardPositive) goes out through the positive one, and vice versa.
        push(towardPositive, towardPosEnd);
        push(towardNegative, towardNegEnd);
    }

    /** Push what this stream buffers toward its out-end, if something receives it. */
    private void push(FluidTank buffer, Direction outlet) {
        if (buffer.isEmpty()) return;
        // An outlet whose chunk isn't loaded is skipped.
        if (!level.isLoaded(worldPosition.relative(outlet))) return;
        // A null handler means nothing on that side can receive, so the fluid stays buffered.
        IFluidHandler handler = outlets.get(outlet);
        if (handler == null) return;
        // The stack is only simulated first, then just the amount the neighbour actually accepted
        // is drained, so no fluid is lost.
        FluidStack offer = buffer.drain(PUSH_PER_TICK, IFluidHandler.FluidAction.SIMULATE);
        int accepted = handler.fill(offer, IFluidHandler.FluidAction.EXECUTE);
        if (accepted > 0) buffer.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        // The goggles show the buffers: their changes go out at most once per lazy tick.
        if (level != null && !level.isClientSide && contentsUnsent) {
            contentsUnsent = false;
            sendData();
        }
    }

    public FluidTank getTowardPositive() {
        return towardPositive;
    }

    public FluidTank getTowardNegative() {
        return towardNegative;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.containment_penetration"))
                .withStyle(ChatFormatting.GOLD));
        Direction.Axis axis = axis();
        line(tooltip, towardPositive, Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE));
        line(tooltip, towardNegative, Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE));
        return true;
    }

    private static void line(List<Component> tooltip, FluidTank buffer, Direction outlet) {
        Component fluid = buffer.isEmpty()
                ? Component.translatable("create_nuclearindustry.containment.penetration.empty")
                : buffer.getFluid().getHoverName();
        tooltip.add(Component.literal("     ")
                .append(Component.translatable("create_nuclearindustry.containment.penetration.buffer",
                        Component.translatable("create_nuclearindustry.containment.direction."
                                + outlet.getSerializedName()),
                        fluid, buffer.getFluidAmount(), BUFFER))
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("TowardPositive", towardPositive.writeToNBT(registries, new CompoundTag()));
        tag.put("TowardNegative", towardNegative.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        towardPositive.readFromNBT(registries, tag.getCompound("TowardPositive"));
        towardNegative.readFromNBT(registries, tag.getCompound("TowardNegative"));
    }

    /**
     * One end: fills the stream heading for the opposite end and drains the
     * stream heading for this one.
     */
    private record End(FluidTank in, FluidTank out) implements IFluidHandler {
        @Override
        public int getTanks() {
            // Tank 0 is the incoming stream and tank 1 the outgoing stream, seen from this end.
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tank == 0 ? in.getFluid() : out.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return BUFFER;
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Only the incoming tank reports fluids as valid; the outgoing one is drain-only.
            return tank == 0;
        }

        @Override
        public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
            // Fill accepts any fluid the incoming tank takes, ignoring which tank index was asked
            // for.
            return in.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, IFluidHandler.FluidAction action) {
            return out.drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, IFluidHandler.FluidAction action) {
            return out.drain(maxDrain, action);
        }
    }
}
