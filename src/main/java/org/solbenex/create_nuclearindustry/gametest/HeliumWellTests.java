package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoConfig;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.well.HeliumWellBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.well.HeliumWellBlockEntity;

/**
 * The helium well behaviour: driven by a Create motor, what speed it needs, how much helium it
 * pushes out, and when it stops.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class HeliumWellTests {

    private static final BlockPos WELL = new BlockPos(4, 1, 4);

    /** The rotation input of a north-facing well. */
    private static final BlockPos MOTOR = WELL.south();

    /** Where a Create fluid tank goes beside the well. */
    private static final BlockPos TANK = WELL.east();

    // Places a north-facing well driven by a motor at the given speed.
    private static HeliumWellBlockEntity well(GameTestHelper helper, int rpm) {
        helper.setBlock(WELL, CryoRegistry.HELIUM_WELL.get().defaultBlockState()
            .setValue(HeliumWellBlock.FACING, Direction.NORTH));
        // The motor sits on the south side and faces north, into the back of the north-facing
        // well, which is its rotation input.
        CryoplantTestBuilder.motor(helper, MOTOR, Direction.NORTH, rpm);
        return (HeliumWellBlockEntity) helper.getBlockEntity(WELL);
    }

    private static void tank(GameTestHelper helper) {
        helper.setBlock(TANK, BuiltInRegistries.BLOCK.get(
            ResourceLocation.fromNamespaceAndPath("create", "fluid_tank")));
    }

    private static @Nullable IFluidHandler handler(GameTestHelper helper, BlockPos pos) {
        // Queries the UP face; a Create tank gives the same handler on every side, and the well
        // check below relies on it answering off its output face.
        return helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
            helper.absolutePos(pos), Direction.UP);
    }

    private static int tankAmount(GameTestHelper helper) {
        IFluidHandler tank = handler(helper, TANK);
        // A missing handler counts as empty, so the slow-well test reads 0 rather than throwing
        // when the tank has no capability.
        return tank == null ? 0 : tank.getFluidInTank(0).getAmount();
    }

    /** Helium the well has made, by any route: given out, waiting in its tank, or owed. */
    private static double drawn(GameTestHelper helper, HeliumWellBlockEntity well) {
        // Counts the neighbour tank, the well's own tank and the fractional balance together, so
        // the total stays right however the well splits its output between them.
        return tankAmount(helper) + well.tank().getFluidAmount() + well.balance();
    }

    // Without something beside it to take the gas, a well fills its own tank instead (see the
    // last test).
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void aHeliumWellTricklesHeliumIntoANeighbouringTank(GameTestHelper helper) {
        HeliumWellBlockEntity well = well(helper, 128);
        tank(helper);

        // A one-element array so the first delayed lambda can hand its reading to the second;
        // lambdas can only capture effectively final locals.
        double[] start = new double[1];

        // The motor takes a moment to spin up, and until then there is nothing to measure.
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(well != null, "the helium well has its block entity");
            start[0] = drawn(helper, well);
        });

        helper.runAfterDelay(320, () -> {
            helper.assertTrue(well != null, "the helium well has its block entity");

            // The outer abs accepts either spin direction, since the sign of getSpeed depends on
            // how the rotation reaches the well.
            helper.assertTrue(Math.abs(Math.abs(well.getSpeed()) - 128) < 0.01,
                "the motor turns the well at 128 RPM, got " + well.getSpeed());
            helper.assertTrue(!well.isOverStressed(), "a creative motor carries the well");

            IFluidHandler outside = handler(helper, TANK);
            helper.assertTrue(outside != null, "the Create tank has a fluid handler");
            FluidStack inTank = outside.getFluidInTank(0);
            helper.assertTrue(NuclearFluidHelper.isHelium(inTank) && inTank.getAmount() > 0,
                "the well pushes helium gas into the tank beside it, got "
                + inTank.getAmount() + " of " + inTank.getFluid());

            // Every drop made in the 300 ticks after spin-up is accounted for somewhere.
            double made = drawn(helper, well) - start[0];
            // Measured from tick 20 to tick 320, so 300 ticks at the configured per-tick rate; a
            // rate of 0.5 mB would give 150 mB, with a one mB tolerance for partial drops still
            // held as balance.
            double expected = CryoConfig.heliumWellRate * 300.0;
            helper.assertTrue(Math.abs(made - expected) <= 1,
                "300 ticks at rated speed draw " + expected + " mB, drew " + made);

            // Piping keeps almost nothing back: at most one mB waiting to be accepted.
            helper.assertTrue(well.tank().getFluidAmount() <= 1,
                "the well keeps almost nothing while a tank takes it, has " + well.tank().getFluidAmount());

            helper.succeed();
        });
    }

    // Below 32 RPM a well turns but produces no gas.
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aSlowHeliumWellMakesNothing(GameTestHelper helper) {
        HeliumWellBlockEntity well = well(helper, 16);
        tank(helper);

        helper.runAfterDelay(200, () -> {
            helper.assertTrue(well != null, "the helium well has its block entity");
            helper.assertTrue(Math.abs(Math.abs(well.getSpeed()) - 16) < 0.01,
                "the motor turns the well at 16 RPM, got " + well.getSpeed());
            // 16 RPM is below the 32 RPM threshold, so the factor must be exactly zero, not merely
            // small.
            helper.assertTrue(well.speedFactor() == 0, "below 32 RPM the well is too slow");

            helper.assertTrue(well.balance() == 0 && well.tank().isEmpty(),
                "and it draws nothing: balance " + well.balance() + ", tank " + well.tank().getFluidAmount());
            helper.assertTrue(tankAmount(helper) == 0, "the tank beside it stays empty, has " + tankAmount(helper));

            helper.succeed();
        });
    }

    // With nothing beside it to take the gas, a well stops drawing once its own tank is full.
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void theWellStopsWhenItsTankIsFullAndNothingTakesIt(GameTestHelper helper) {
        HeliumWellBlockEntity well = well(helper, 128);

        double[] balance = new double[1];

        // Fill the well's tank to one mB short of full.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(well != null, "the helium well has its block entity");
            // 999 rather than 1000 leaves room for exactly one more mB, so the test sees the well
            // fill the last of it and then stop.
            well.tank().fill(new FluidStack(AllNuclearFluids.HELIUM.get(), 999),
                IFluidHandler.FluidAction.EXECUTE);
        });

        helper.runAfterDelay(200, () -> {
            helper.assertTrue(well != null, "the helium well has its block entity");
            // A bound just under 1 allows for floating error in the speed factor at 128 RPM.
            helper.assertTrue(well.speedFactor() > 0.99, "the well runs at rated speed, got "
                + well.speedFactor());

            helper.assertTrue(well.tank().getFluidAmount() == 1000,
                "the last mB tops the tank up, has " + well.tank().getFluidAmount());

            // Recorded so the later check can require the balance to stay exactly unchanged while
            // the tank is full.
            balance[0] = well.balance();
            helper.assertTrue(balance[0] >= 0 && balance[0] <= 1,
                "the balance stays within one mB, got " + balance[0]);
        });

        // While the tank stays full, the well holds its balance instead of drawing more.
        helper.runAfterDelay(350, () -> {
            helper.assertTrue(well != null, "the helium well has its block entity");
            helper.assertTrue(well.tank().getFluidAmount() == 1000, "the tank stays full");
            // Exact equality is intended: a full well must not accrue any fraction at all, not
            // just less than one mB.
            helper.assertTrue(well.balance() == balance[0],
                "a full well draws nothing more: balance went from " + balance[0]
                    + " to " + well.balance());

            // Nothing can go into the well: it gives gas out, it does not take it in.
            IFluidHandler face = handler(helper, WELL);
            helper.assertTrue(face != null, "the well has a fluid handler on its other sides");
            // SIMULATE so the probe cannot change the tank state that the earlier assertions
            // checked.
            helper.assertTrue(face.fill(new FluidStack(AllNuclearFluids.HELIUM.get(), 100),
                IFluidHandler.FluidAction.SIMULATE) == 0, "nothing can be piped into a well");
            // Draining 250 of the 1000 mB held must succeed in full; SIMULATE leaves the tank
            // untouched.
            helper.assertTrue(face.drain(250, IFluidHandler.FluidAction.SIMULATE).getAmount() == 250,
                "but its helium can be drained");

            helper.succeed();
        });
    }

}
