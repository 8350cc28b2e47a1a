package org.solbenex.create_nuclearindustry.fusion.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.block.FusionFuelInjectorBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakStructure;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * One of the tokamak's ports. Its mode picks the job:
 * <ul>
 *   <li>INPUT — feeds deuterium/tritium into the controller, from neighbouring fluid handlers,
 *       buckets, or filled gas cells (1 cell = 250 mB).</li>
 *   <li>OUTPUT — gives out the controller's surplus tritium, to neighbouring fluid handlers or
 *       into empty gas cells.</li>
 * </ul>
 * The tanks live on {@link FusionReactorBlockEntity}.
 */
public class FusionFuelInjectorBlockEntity extends TokamakPortBlockEntity {

    /** Amount moved per gas-cell interaction. */
    public static final int CELL_AMOUNT = 250;

    /**
     * Tank 0 is deuterium and tank 1 is tritium; getFluidInTank and isFluidValid both rely on that
     * order.
     */
    private final IFluidHandler fuelIn = new ControllerFluidHandler() {
        @Override
        public int getTanks() {
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // Any index other than 0 reads the tritium tank.
            return controller().map(c -> (tank == 0 ? c.getDeuteriumTank() : c.getTritiumTank())
                    .getFluid().copy()).orElse(FluidStack.EMPTY);
        }

        @Override
        public int getTankCapacity(int tank) {
            // Reports a fixed 8000 while linked and 0 when unlinked, so that neighbours see no
            // room while no controller is linked.
            return controller().map(c -> FusionReactorBlockEntity.FUEL_CAPACITY).orElse(0);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return tank == 0 ? NuclearFluidHelper.isDeuterium(stack) : NuclearFluidHelper.isTritium(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // fillFuel on the controller picks the tank by fluid, so one fill call serves both
            // tanks.
            return controller().map(c -> c.fillFuel(resource, action)).orElse(0);
        }
    };

    /** Only the surplus tritium the reactor gives back. */
    private final IFluidHandler tritiumOut = new ControllerFluidHandler() {
        @Override
        public FluidStack getFluidInTank(int tank) {
            // A SIMULATE drain of Integer.MAX_VALUE reports everything that is currently drainable
            // as surplus, without removing any of it.
            return controller()
                    .map(c -> c.drainSurplusTritium(Integer.MAX_VALUE, FluidAction.SIMULATE))
                    .orElse(FluidStack.EMPTY);
        }

        @Override
        public int getTankCapacity(int tank) {
            return controller().map(c -> FusionReactorBlockEntity.FUEL_CAPACITY).orElse(0);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return false; // never accepts
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Only the surplus is drained, so the tritium the reactor still needs as fuel stays in
            // its tank.
            return controller().map(c -> c.drainSurplusTritium(maxDrain, action)).orElse(FluidStack.EMPTY);
        }
    };

    public FusionFuelInjectorBlockEntity(BlockPos pos, BlockState state) {
        // Ownership is checked with TokamakStructure::containsInjector instead of the fluid-port
        // test.
        super(AllNuclearEntities.FUSION_FUEL_INJECTOR.get(), pos, state, TokamakStructure::containsInjector);
    }

    @Override
    protected ReactorFluidPortMode getMode() {
        return getBlockState().getValue(FusionFuelInjectorBlock.MODE);
    }

    @Override
    protected IFluidHandler inputHandler() {
        return fuelIn;
    }

    @Override
    protected IFluidHandler outputHandler() {
        return tritiumOut;
    }

    @Override
    protected Component portName() {
        return Component.translatable("block.create_nuclearindustry.fusion_fuel_injector");
    }

    @Override
    protected Component modeDescription(ReactorFluidPortMode mode) {
        return mode == ReactorFluidPortMode.INPUT
                ? Component.translatable("create_nuclearindustry.tokamak.port.fuel_input")
                : Component.translatable("create_nuclearindustry.tokamak.port.tritium_output",
                        FusionReactorBlockEntity.TRITIUM_RESERVE);
    }

    /**
     * Empty the held fuel cell into the controller (INPUT) or fill the held empty cell with
     * surplus tritium (OUTPUT). Returns the resulting stack, or null when the interaction is
     * impossible (wrong cell, tank full/empty, or no controller linked).
     */
    public ItemStack useCell(ItemStack held) {
        // With no controller both modes fail at once, so the caller keeps the held cell unchanged.
        if (controller().isEmpty()) return null;

        if (getMode() == ReactorFluidPortMode.INPUT) {
            // Only deuterium or tritium cells yield contents; any other item becomes EMPTY and is
            // rejected.
            FluidStack contents = held.is(AllNuclearItems.DEUTERIUM_CELL.get())
                    ? new FluidStack(AllNuclearFluids.DEUTERIUM.get(), CELL_AMOUNT)
                    : held.is(AllNuclearItems.TRITIUM_CELL.get())
                    ? new FluidStack(AllNuclearFluids.TRITIUM.get(), CELL_AMOUNT)
                    : FluidStack.EMPTY;
            // All or nothing: if the tanks would take less than 250 mB, for example 100 mB of room
            // left, nothing moves and the full cell is kept.
            if (contents.isEmpty() || fuelIn.fill(contents, FluidAction.SIMULATE) < CELL_AMOUNT) return null;
            fuelIn.fill(contents, FluidAction.EXECUTE);
            // Returns one empty cell per use, whatever the held stack's count; shrinking the held
            // stack is left to the caller.
            return new ItemStack(AllNuclearItems.EMPTY_GAS_CELL.get());
        }

        // OUTPUT: fill an empty cell only when a full cell's worth of surplus tritium is available
        if (held.is(AllNuclearItems.EMPTY_GAS_CELL.get())
                && tritiumOut.drain(CELL_AMOUNT, FluidAction.SIMULATE).getAmount() >= CELL_AMOUNT) {
            // The simulate above guaranteed 250 mB, so the executed drain yields exactly one
            // cell's worth.
            tritiumOut.drain(CELL_AMOUNT, FluidAction.EXECUTE);
            return new ItemStack(AllNuclearItems.TRITIUM_CELL.get());
        }
        return null;
    }
}
