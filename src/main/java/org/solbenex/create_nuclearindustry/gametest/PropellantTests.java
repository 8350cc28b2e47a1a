/*
 * Tests the liquid propellant path of a missile silo on a GameTest server. Silos come from
 * SiloTestBuilder, and the fuel port is reached through the block fluid capability at
 * SiloTestBuilder.PORT from its east side. The tests check how one fill spreads over stacked
 * tanks, that an armed silo locks the port, and that a stage mixing cartridges with liquids is
 * refused. They also check that a single tank holds either liquids or a cartridge, never both, and
 * that a liquid rocket out-ranges an equal solid one by MissileFlight.maxRange. All tests share
 * one batch.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.PropellantModel;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.RocketValidator;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Liquid propellants end to end on a real GameTest server: the silo's fuel port fills the
 * tanks from the bottom up, an armed rocket takes nothing, a stage of mixed propellants is
 * refused, and the two kinds of propellant change the rocket's reach.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PropellantTests {

    /**
     * Every test in this class uses this batch name, so the framework schedules them together.
     */
    private static final String BATCH = "propellant";

    private static IFluidHandler port(GameTestHelper helper) {
        // The capability can come back null if no handler is found there, and the tests assert on
        // that before using it.
        return helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                helper.absolutePos(SiloTestBuilder.PORT), Direction.EAST);
    }

    private static FluidStack fuel(int amount) {
        return new FluidStack(AllNuclearFluids.ROCKET_FUEL.get(), amount);
    }

    private static FluidStack oxygen(int amount) {
        return new FluidStack(AllNuclearFluids.LIQUID_OXYGEN.get(), amount);
    }

    /**
     * One port fills the whole train: the stack reads as a single tank, the fuel runs up the
     * tanks bottom to top, the oxidizer runs up its own side.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void thePortFillsTheTanksFromTheBottomUp(GameTestHelper helper) {
        // Two tank sections with the port. The silo is configured for a survival mock player
        // against the shared test target.
        SiloControllerEntity silo = new SiloTestBuilder().tanks(2).dry().port().build(helper);
        silo.configure(helper.makeMockPlayer(GameType.SURVIVAL), SiloTests.target(helper), false);

        // The lambda sets this one-element array. succeedWhen keeps retrying until the flag is
        // set, so the test cannot pass before the fill checks have run.
        boolean[] pumped = {false};
        helper.runAfterDelay(5, () -> {
            IFluidHandler port = port(helper);
            helper.assertTrue(port != null, "a fuel port in the silo's wall takes fluids");
            if (port == null) {
                return;
            }

            helper.assertTrue(port.fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE) == 0,
                    "but not water");
            // A capacity of 2000 for two tanks means 1000 per tank, which the following fill
            // checks rely on.
            helper.assertTrue(port.getTankCapacity(0) == 2000,
                    "two tanks' worth of fuel, got " + port.getTankCapacity(0));

            // With 1000 per tank, the 1500 mB fill puts 1000 in the bottom tank and the 500 that
            // overflows into the top one.
            int filled = port.fill(fuel(1500), FluidAction.EXECUTE);
            helper.assertTrue(filled == 1500, "it takes all 1500 mB, got " + filled);

            // The bottom tank sits two blocks above the silo floor and the top tank three blocks
            // above it.
            RocketSectionEntity bottom = (RocketSectionEntity) helper.getBlockEntity(SiloTestBuilder.FLOOR.above(2));
            RocketSectionEntity top = (RocketSectionEntity) helper.getBlockEntity(SiloTestBuilder.FLOOR.above(3));
            helper.assertTrue(bottom.fuel().getFluidAmount() == 1000,
                    "the bottom tank fills first, got " + bottom.fuel().getFluidAmount());
            helper.assertTrue(top.fuel().getFluidAmount() == 500,
                    "then the one above, got " + top.fuel().getFluidAmount());

            // Oxygen fills its own tank side, apart from the 1500 mB of fuel already loaded. Of
            // 5000 offered, only the 2000 of capacity is taken.
            helper.assertTrue(port.fill(oxygen(5000), FluidAction.EXECUTE) == 2000,
                    "oxygen fills its own side, up to two tanks");
            // 1500 of the 2000 fuel capacity is used, so 500 of the 600 offered goes in.
            helper.assertTrue(port.fill(fuel(600), FluidAction.EXECUTE) == 500, "and fuel only what is left");
            helper.assertTrue(port.getFluidInTank(0).getAmount() == 2000, "the port reports the rocket's fuel");
            pumped[0] = true;
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(pumped[0], "not pumped yet");
            helper.assertTrue(silo.state() == SiloControllerEntity.State.READY,
                    "a liquid-fuelled rocket is ready, got " + silo.state() + " " + silo.error());
        });
    }

    /**
     * A ready silo can be defuelled through its port; while the silo is armed the port neither
     * drains nor fills.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void anArmedSiloTakesNoPropellant(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        SiloControllerEntity silo = new SiloTestBuilder().tanks(2).liquid().port().build(helper);
        silo.configure(player, SiloTests.target(helper), false);

        helper.runAfterDelay(10, () -> {
            IFluidHandler port = port(helper);
            helper.assertTrue(port != null, "the port is there");
            if (port == null) {
                return;
            }

            // ready: the fuel comes back out too
            helper.assertTrue(port.drain(fuel(100), FluidAction.EXECUTE).getAmount() == 100,
                    "a ready silo can be defuelled");
            // The 100 mB goes back in so the rocket is full again before it is validated and
            // armed.
            port.fill(fuel(100), FluidAction.EXECUTE);

            // validate() runs before arm(), and the following assertion requires the state to be
            // ARMED afterwards.
            silo.validate();
            silo.arm(player);
            helper.assertTrue(silo.state() == SiloControllerEntity.State.ARMED,
                    "it arms, got " + silo.state() + " " + silo.error());

            // While armed, a drain returns an empty stack and a fill returns 0.
            helper.assertTrue(port.drain(fuel(100), FluidAction.EXECUTE).isEmpty(), "armed, nothing drains");
            helper.assertTrue(port.fill(oxygen(100), FluidAction.EXECUTE) == 0, "nor fills");
            // The silo is disarmed before the test succeeds.
            silo.disarm();
            helper.succeed();
        });
    }

    /**
     * Propellant is a property of the stage: a cartridge next to loaded tanks is refused,
     * pointing at the tank that differs.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aStageOfMixedPropellantIsRefused(GameTestHelper helper) {
        SiloControllerEntity silo = new SiloTestBuilder().tanks(2).build(helper);
        silo.configure(helper.makeMockPlayer(GameType.SURVIVAL), SiloTests.target(helper), false);

        BlockPos upper = SiloTestBuilder.FLOOR.above(3);
        RocketSectionEntity tank = (RocketSectionEntity) helper.getBlockEntity(upper);
        // The upper tank's item slot is emptied first, because a tank holding a cartridge refuses
        // liquids, as the last tank test asserts. The fill that follows then loads it with
        // liquids.
        tank.contents().setStackInSlot(0, ItemStack.EMPTY);
        SiloTestBuilder.fill(tank);

        helper.succeedWhen(() -> {
            helper.assertTrue("mixed_propellant".equals(silo.error()),
                    "a cartridge under liquids in one stage is refused, got " + silo.error());
            // The error position must be the absolute position of the upper tank, the one whose
            // contents differ.
            helper.assertTrue(silo.errorPos().equals(helper.absolutePos(upper)),
                    "at the tank that differs, got " + silo.errorPos());
            // The silo drops back to UNPREPARED rather than staying ready.
            helper.assertTrue(silo.state() == SiloControllerEntity.State.UNPREPARED, "it can be fixed by refuelling");
        });
    }

    /**
     * The tank invariant from the other side: a cartridge cannot be slipped into a tank that
     * holds liquids, and loaded liquids cannot displace a cartridge.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aCartridgeCannotGoIntoAFuelledTank(GameTestHelper helper) {
        BlockPos pos = new BlockPos(3, 2, 3);
        helper.setBlock(pos, SiloRegistry.TANK.get());
        RocketSectionEntity tank = (RocketSectionEntity) helper.getBlockEntity(pos);
        tank.fuel().fill(fuel(100), FluidAction.EXECUTE);

        // insertItem hands back what it could not place. A remaining count of 1 means the
        // cartridge was refused.
        ItemStack rest = tank.contents().insertItem(0, new ItemStack(SiloRegistry.PROPELLANT.get()), false);
        helper.assertTrue(rest.getCount() == 1, "a tank with fuel in it takes no cartridge");

        // The tank is emptied so the cartridge can go in. That insert is not asserted, and the
        // simulated oxidizer fill that follows only checks the result and changes nothing.
        tank.fuel().drain(100, FluidAction.EXECUTE);
        tank.contents().insertItem(0, new ItemStack(SiloRegistry.PROPELLANT.get()), false);
        helper.assertTrue(tank.oxidizer().fill(oxygen(100), FluidAction.SIMULATE) == 0,
                "nor a tank with a cartridge any liquid");
        helper.succeed();
    }

    /**
     * The propellants do what their model says: two rockets of the same shape, the one fuelled
     * with liquids reaching further than the one loaded with cartridges.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void aLiquidRocketReachesFurther(GameTestHelper helper) {
        // Two separate columns, five blocks apart on both axes, so the validator reads each rocket
        // on its own.
        BlockPos solidBase = new BlockPos(3, 1, 3);
        BlockPos liquidBase = new BlockPos(8, 1, 8);
        column(helper, solidBase, false);
        column(helper, liquidBase, true);

        RocketValidator.Result solid = RocketValidator.validate(helper.getLevel(), helper.absolutePos(solidBase));
        RocketValidator.Result liquid = RocketValidator.validate(helper.getLevel(), helper.absolutePos(liquidBase));
        helper.assertTrue(solid.valid() && liquid.valid(),
                "both rockets are valid, got " + solid.error() + " / " + liquid.error());
        if (solid.valid() && liquid.valid()) {
            // The liquid rocket's propellant list must be exactly one entry, LIQUID.
            helper.assertTrue(liquid.rocket().propellants().equals(
                            List.of(PropellantModel.Kind.LIQUID)), "the second burns liquids");
            // Both ranges use the same flight parameters, so only the design, and with it the
            // propellant, differs between them.
            double solidRange = MissileFlight.maxRange(solid.rocket().design(), MissileConfig.flightParams());
            double liquidRange = MissileFlight.maxRange(liquid.rocket().design(), MissileConfig.flightParams());
            helper.assertTrue(liquidRange > solidRange,
                    "liquid reaches " + liquidRange + ", solid " + solidRange);
            helper.succeed();
        }
    }

    private static void column(GameTestHelper helper, BlockPos base, boolean liquid) {
        // Sections from the bottom up are engine, two tanks, guidance and warhead, which puts the
        // base at index 0 and the warhead at base plus 4.
        List<Block> blocks = List.of(SiloRegistry.ENGINE.get(), SiloRegistry.TANK.get(), SiloRegistry.TANK.get(),
                SiloRegistry.GUIDANCE.get(), SiloRegistry.WARHEAD.get());
        for (int i = 0; i < blocks.size(); i++) {
            helper.setBlock(base.above(i), blocks.get(i));
            // Only the tank sections are loaded, with liquids through SiloTestBuilder.fill or with
            // a cartridge in slot 0.
            if (blocks.get(i) == SiloRegistry.TANK.get()) {
                RocketSectionEntity tank = (RocketSectionEntity) helper.getBlockEntity(base.above(i));
                if (liquid) {
                    SiloTestBuilder.fill(tank);
                } else {
                    tank.contents().setStackInSlot(0, new ItemStack(SiloRegistry.PROPELLANT.get()));
                }
            }
        }
        // The block above the warhead is set to air so the column ends at the warhead.
        helper.setBlock(base.above(blocks.size()), Blocks.AIR);
    }
}
