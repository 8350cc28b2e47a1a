/*
 * Moves fluid through a pipe block that keeps two separate tanks: one for lighter-than-air fluids
 * and one for everything else. On each tick, tick() first reloads the cached neighbour handlers if
 * a block change or a capability invalidation marked them stale. It then lets push() offer each
 * tank's fluid to every neighbour; between two pipes, the amount is limited to half the difference
 * in level. Any tank change marks the block entity dirty and rewrites a block-state property that
 * picks the shown fluid. One PipeHandler serves every side and routes each fill by the gas tank's
 * fluid test.
 */
package org.solbenex.create_nuclearindustry.fluids.blockentity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.ICapabilityInvalidationListener;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fluids.block.DualFluidPipeBlock;

/**
 * The two channels of a dual fluid pipe: tank 0 carries gases, tank 1 liquids. Each tick every
 * channel pushes into the neighbours that take its fluid; between two pipes a channel evens out,
 * so fluid spreads along a line without being lost or made. Neighbour handlers are looked up once
 * and kept until a neighbour changes or its capabilities are invalidated.
 */
public class DualFluidPipeBlockEntity extends BlockEntity {
    public static final int CAPACITY = 1_000;
    /** At most this much leaves a channel through one side in one tick. */
    public static final int TRANSFER = 250;

    /**
     * Accepts only fluids whose type is lighter than air; both tanks report every change through
     * contentsChanged().
     */
    private final FluidTank gas = new FluidTank(CAPACITY, stack -> stack.getFluidType().isLighterThanAir()) {
        @Override
        protected void onContentsChanged() {
            contentsChanged();
        }
    };
    /**
     * The exact complement of the gas test, so every non-empty fluid is valid in exactly one of
     * the two tanks.
     */
    private final FluidTank liquid = new FluidTank(CAPACITY, stack -> !stack.getFluidType().isLighterThanAir()) {
        @Override
        protected void onContentsChanged() {
            contentsChanged();
        }
    };
    /** One handler for every side, so a neighbour's cached handler is this very object. */
    private final IFluidHandler handler = new PipeHandler();

    /**
     * Holds entries only for sides whose block exposes a fluid handler; a missing key means
     * nothing to push into on that side.
     */
    private final Map<Direction, IFluidHandler> neighbours = new EnumMap<>(Direction.class);
    /**
     * Starts true so the first tick does a lookup; neighbourChanged() and the invalidation
     * listener set it again later.
     */
    private boolean neighboursStale = true;
    /** A neighbour's handler can change with no block change (a neighbour, or a cistern's controller, loaded again with its chunk); held here, as the level holds it weakly. */
    private final ICapabilityInvalidationListener neighbourInvalidated = () -> {
        neighboursStale = true;
        // Once the pipe is removed, returning false ends the listener's registration, so a broken
        // pipe stops being told about its neighbours.
        return !isRemoved();
    };
    /**
     * Counts every lookup for neighbourLookups(). It is never reset and is not saved, so it starts
     * at zero each time the pipe loads.
     */
    private int neighbourLookups;

    public DualFluidPipeBlockEntity(BlockPos pos, BlockState state) {
        super(AllNuclearEntities.DUAL_FLUID_PIPE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registers only on a server level, with one listener per adjacent position; the same
        // listener object is shared by all six.
        if (level instanceof ServerLevel server)
            for (Direction side : Direction.values()) server.registerCapabilityListener(worldPosition.relative(side), neighbourInvalidated);
    }

    /**
     * The side is ignored: every face, and a null side, gets the same handler.
     */
    public IFluidHandler getFluidHandler(@Nullable Direction side) {
        return handler;
    }

    /** How many times the neighbours were looked up since the pipe was loaded. */
    public int neighbourLookups() {
        return neighbourLookups;
    }

    /** The handler cached for a side, or null when nothing there takes fluid. */
    @Nullable
    public IFluidHandler neighbourHandler(Direction side) {
        return neighbours.get(side);
    }

    /**
     * Only marks the cache stale; the lookup runs on the next tick, so several updates in one tick
     * cost a single lookup.
     */
    public void neighbourChanged() {
        neighboursStale = true;
    }

    public void tick() {
        if (level == null) {
            return;
        }
        // The lookup runs before pushing, so a neighbour that just disappeared is never filled
        // from a stale handler.
        if (neighboursStale) {
            lookUpNeighbours();
        }
        // Sides are visited in Direction order and the tank level is read again for each side. A
        // full tank of 1000 with six accepting neighbours sends 250 to each of the first four and
        // is empty before the last two.
        for (Direction side : Direction.values()) {
            IFluidHandler neighbour = neighbours.get(side);
            if (neighbour != null) {
                push(gas, neighbour);
                push(liquid, neighbour);
            }
        }
    }

    private void lookUpNeighbours() {
        // Cleared before the lookup, so an invalidation that fires during it sets the flag again
        // and the next tick looks again.
        neighboursStale = false;
        neighbourLookups++;
        neighbours.clear();
        for (Direction side : Direction.values()) {
            // The handler is asked for from the neighbour's side of the shared face, hence the
            // opposite direction.
            IFluidHandler found = level.getCapability(Capabilities.FluidHandler.BLOCK,
                    worldPosition.relative(side), side.getOpposite());
            if (found != null) {
                neighbours.put(side, found);
            }
        }
    }

    /**
     * Into another pipe a channel only evens out, half the difference, so two pipes never pass the
     * same fluid back and forth; anything else gets what it accepts.
     */
    private void push(FluidTank tank, IFluidHandler neighbour) {
        if (tank.isEmpty()) {
            return;
        }
        // At most 250 per side per tick, and never more than the tank holds.
        int amount = Math.min(TRANSFER, tank.getFluidAmount());
        if (neighbour instanceof PipeHandler pipe) {
            // Compares channel with channel: gas evens out against the other pipe's gas, liquid
            // against its liquid.
            FluidTank other = tank == gas ? pipe.owner().gas : pipe.owner().liquid;
            // With 800 here and 200 there, half the difference is 300, so 250 moves. With 300 and
            // 290, 5 moves. An equal or lower level, or a difference of 1 after integer division,
            // moves nothing.
            amount = Math.min(amount, (tank.getFluidAmount() - other.getFluidAmount()) / 2);
            if (amount <= 0) {
                return;
            }
        }
        FluidStack offered = tank.getFluid().copyWithAmount(amount);
        // Simulated first so only what the neighbour will take is drained; the executed fill then
        // receives exactly the drained stack.
        int accepted = neighbour.fill(offered, IFluidHandler.FluidAction.SIMULATE);
        if (accepted > 0) {
            FluidStack drained = tank.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
            neighbour.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        }
    }

    private void contentsChanged() {
        // Marks the block entity dirty so the new tank contents are saved with the chunk.
        setChanged();
        updateVisualFluid();
    }

    /**
     * The shown fluid is a block state, changed without telling the neighbours: nothing about the
     * pipe's shape or connections changes with it.
     */
    private void updateVisualFluid() {
        // Only the server writes the block state; clients receive the change through
        // UPDATE_CLIENTS.
        if (level == null || level.isClientSide) {
            return;
        }
        DualFluidPipeBlock.VisualFluid shown = visualFluid();
        BlockState state = getBlockState();
        // Skipped when the state lacks the property or already shows this fluid, so steady flow
        // with an unchanged fluid causes no block writes.
        if (state.hasProperty(DualFluidPipeBlock.VISUAL_FLUID) && state.getValue(DualFluidPipeBlock.VISUAL_FLUID) != shown) {
            level.setBlock(worldPosition, state.setValue(DualFluidPipeBlock.VISUAL_FLUID, shown), Block.UPDATE_CLIENTS);
        }
    }

    /** The liquid channel shows first; steam shows when the pipe carries only gas. */
    private DualFluidPipeBlock.VisualFluid visualFluid() {
        // Any liquid wins over gas: a pipe holding both water and steam shows WATER.
        if (!liquid.isEmpty()) {
            return liquid.getFluid().is(Fluids.WATER)
                    ? DualFluidPipeBlock.VisualFluid.WATER : DualFluidPipeBlock.VisualFluid.OTHER;
        }
        if (!gas.isEmpty()) {
            return NuclearFluidHelper.isCondensable(gas.getFluid()) || NuclearFluidHelper.isPlasmaTurbineFluid(gas.getFluid())
                    ? DualFluidPipeBlock.VisualFluid.STEAM : DualFluidPipeBlock.VisualFluid.OTHER;
        }
        return DualFluidPipeBlock.VisualFluid.NONE;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Each channel is saved under its own key so the two tanks are restored to the right
        // channels.
        tag.put("Gas", gas.writeToNBT(registries, new CompoundTag()));
        tag.put("Liquid", liquid.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        gas.readFromNBT(registries, tag.getCompound("Gas"));
        liquid.readFromNBT(registries, tag.getCompound("Liquid"));
    }

    /** Tank 0 is the gas channel, tank 1 the liquid one; a fill goes to the channel that takes it. */
    private final class PipeHandler implements IFluidHandler {
        /**
         * Lets push() reach the other pipe's tanks directly to compare fill levels.
         */
        DualFluidPipeBlockEntity owner() {
            return DualFluidPipeBlockEntity.this;
        }

        private FluidTank tank(int index) {
            // Any index other than 0, not only 1, maps to the liquid tank.
            return index == 0 ? gas : liquid;
        }

        @Override
        public int getTanks() {
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            return tank(index).getFluid();
        }

        @Override
        public int getTankCapacity(int index) {
            // Both channels report the same capacity, whatever the index.
            return CAPACITY;
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            return tank(index).isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty()) {
                return 0;
            }
            // The gas tank's test decides where a fill goes: a lighter-than-air fluid goes to gas,
            // anything else to liquid, whose test then accepts it.
            return (gas.isFluidValid(resource) ? gas : liquid).fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Gas is tried first and liquid only when gas gives nothing, so one drain never
            // returns fluid from both channels.
            FluidStack drained = gas.drain(resource, action);
            return drained.isEmpty() ? liquid.drain(resource, action) : drained;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // An unspecified drain takes from gas before liquid; liquid is reached only when the
            // gas channel is empty.
            FluidStack drained = gas.drain(maxDrain, action);
            return drained.isEmpty() ? liquid.drain(maxDrain, action) : drained;
        }
    }
}
