package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.physics.FuelKind;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;

/**
 * The core's kinetics: these tests run the reactor over many ticks and assert
 * on trends and latched states.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ReactorKineticsTests {

    /**
     * This enrichment is chosen so that pulling one rod block gives a steady part-power run.
     */
    private static final float PART_POWER_ENRICHMENT = 9.0f;

    /** A control rod block of the rod column, counted from the top. */
    private static BlockPos rod(int fromTop) {
        // The rod column stands at x+1, z+3 from the origin. fromTop 0 is the block at y+3, and
        // fromTop 2 is the block at y+1.
        return FissionTestBuilder.ORIGIN.offset(1, 3 - fromTop, 3);
    }

    // Removes the block above the rod column so the rods can be pulled.
    private static void openLid(GameTestHelper helper) {
        // This clears the block at y+4, just above the top rod block at rod(0).
        helper.setBlock(FissionTestBuilder.ORIGIN.offset(1, 4, 3), Blocks.AIR);
    }

    private static ReactorBlockEntity fedReactor(GameTestHelper helper, float enrichment) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5L, () -> {
            for (int i = 0; i < 6; i++) {
                reactor.getPhysicsSimulator().loadFuelAssembly(enrichment);
            }
        });
        // Feed water and bleed steam every tick from the load on.
        helper.onEachTick(() -> {
            // Feeding starts at tick 5, the same tick as the fuel load. 400 mB of water goes in
            // and up to 2,000 mB of steam comes out each tick.
            if (helper.getTick() >= 5L) {
                reactor.fillCoolant(new FluidStack(Fluids.WATER, 400),
                        IFluidHandler.FluidAction.EXECUTE);
                reactor.drainSteam(2_000, IFluidHandler.FluidAction.EXECUTE);
            }
        });
        return reactor;
    }

    /**
     * Pulling a rod doesn't burn the core down: the power steps to a new
     * equilibrium, and it settles there.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 3200)
    public static void pullingARodSettlesOnANewPower(GameTestHelper helper) {
        ReactorBlockEntity reactor = fedReactor(helper, PART_POWER_ENRICHMENT);
        // Out goes the top rod block.
        helper.runAfterDelay(10L, () -> {
            openLid(helper);
            helper.setBlock(rod(0), Blocks.AIR);
        });
        // Single-element arrays let the tick lambdas write to these values.
        double[] earlier = new double[1];
        double[] peak = new double[1];
        // The peak temperature is tracked on every tick, because a transient spike could be gone
        // by the time of the final check.
        helper.onEachTick(() -> peak[0] = Math.max(peak[0],
                reactor.getPhysicsSimulator().getCoreTemperature()));
        // A snapshot before the verdict, to check the power has settled.
        helper.runAfterDelay(2800L, () -> earlier[0] = reactor.getPhysicsSimulator().getRelativePower());
        helper.runAfterDelay(3000L, () -> {
            ReactorPhysicsSimulator physics = reactor.getPhysicsSimulator();
            double power = physics.getRelativePower();
            helper.assertTrue(power > 0.1 && power < 1.0,
                    "with its top rod block out the core runs at part power: " + power);
            // Settled means the power moved by less than 5% of its final value over the last 200
            // ticks.
            helper.assertTrue(Math.abs(power - earlier[0]) < 0.05 * power,
                    "and has settled: " + earlier[0] + " -> " + power);
            helper.assertTrue(peak[0] < 1500.0,
                    "without a runaway: peak fuel " + peak[0] + " °C");
            helper.assertTrue(physics.getCoreDamage() == 0.0, "and without damage");
            // Steam is drained every tick, so the amount left in the tank proves nothing. The
            // boiled heat is the real evidence that water is turning to steam.
            helper.assertTrue(reactor.getSteamAmount() >= 0
                            && physics.getBoiledHeat() > 0.0,
                    "boiling its water into steam");
            helper.succeed();
        });
    }

    /**
     * Pulling every rod out of a fresh core damages it: the fuel holds more
     * reactivity than its heat takes back. Putting the rods back in shuts it
     * down again.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 6000)
    public static void everyRodOutOfAFreshCoreDamagesIt(GameTestHelper helper) {
        ReactorBlockEntity reactor = fedReactor(helper, 5.0f);

        helper.runAfterDelay(10L, () -> {
            openLid(helper);
            for (int i = 0; i < 3; i++) {
                helper.setBlock(rod(i), Blocks.AIR);
            }
        });
        // The moment the core takes damage the rods go back in.
        boolean[] reinserted = {false};
        // This reinserts only once, on the first tick that shows damage, so the reinsertion does
        // not repeat.
        helper.onEachTick(() -> {
            if (!reinserted[0] && reactor.getPhysicsSimulator().getCoreDamage() > 0.0) {
                reinserted[0] = true;
                for (int i = 0; i < 3; i++) {
                    helper.setBlock(rod(i), AllNuclearBlocks.CONTROL_ROD.get());
                }
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(reinserted[0],
                    "fresh fuel holds far more reactivity than its heat takes back: the fuel is damaged");
            helper.assertTrue(reactor.getPhysicsSimulator().getRelativePower() < 0.01,
                    "and the rods shut it down again: "
                            + reactor.getPhysicsSimulator().getRelativePower());
        });
    }

    /**
     * The core runs on its water, boils it all away, and the dry core's chain
     * reaction stops.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 4000)
    public static void losingTheWaterStopsTheChainReaction(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5L, () -> {
            for (int i = 0; i < 6; i++) {
                reactor.getPhysicsSimulator().loadFuelAssembly(PART_POWER_ENRICHMENT);
            }
            // This one fill is the only water the core ever gets.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 6_000),
                    IFluidHandler.FluidAction.EXECUTE);
            openLid(helper);
            helper.setBlock(rod(0), Blocks.AIR);
        });

        // Steam is drained every tick, with no water fed back in.
        helper.onEachTick(() -> reactor.drainSteam(2_000, IFluidHandler.FluidAction.EXECUTE));

        // Whether it ran at all is caught on the fly.
        boolean[] ran = {false};
        // The flag latches once the power passes 5%. The final check alone could not tell a core
        // that ran and stopped from one that never started.
        helper.onEachTick(() -> ran[0] |= reactor.getPhysicsSimulator().getRelativePower() > 0.05);
        helper.succeedWhen(() -> {
            helper.assertTrue(ran[0], "it ran on its water first");
            helper.assertTrue(reactor.getCoolantAmount() == 0,
                    "until it boiled it all away");
            helper.assertTrue(reactor.getPhysicsSimulator().getRelativePower() < 0.01,
                    "then the dry core stopped its chain reaction: "
                            + reactor.getPhysicsSimulator().getRelativePower());
        });
    }

    /**
     * A hot core saved by the old model loads cooler and at no more than its
     * rated power, and saves again as it is now.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void anOldHotSaveLoadsCool(GameTestHelper helper) {
        // These tags follow the old save layout. The temperature and neutron level are far above
        // what the current model allows.
        CompoundTag old = new CompoundTag();
        old.putInt("uraniumRodCount", 6);
        old.putInt("controlRodCount", 3);
        old.putDouble("coreTemperature", 3500.0);
        old.putDouble("neutronLevel", 1800.0);
        old.putDouble("decayHeat", 2.0);
        ReactorPhysicsSimulator physics = new ReactorPhysicsSimulator(6, 3);
        physics.deserializeNBT(old);

        // Loading must bring the temperature down to at most 1500 and the power to at most rated.
        helper.assertTrue(physics.getCoreTemperature() <= 1500.0,
                "a core saved hot by the old model loads cooler: "
                        + physics.getCoreTemperature());
        helper.assertTrue(physics.getRelativePower() <= 1.0,
                "and at no more than its rated power: " + physics.getRelativePower());

        // The loaded state must survive a save round trip.
        CompoundTag saved = new CompoundTag();
        physics.serializeNBT(saved);
        // The copy is built with the same 6 fuel and 3 control rod counts, so only the saved state
        // can differ.
        ReactorPhysicsSimulator again = new ReactorPhysicsSimulator(6, 3);
        again.deserializeNBT(saved);
        helper.assertTrue(Math.abs(again.getCoreTemperature() - physics.getCoreTemperature())
                        < 1e-6,
                "and saves as it is now");
        helper.succeed();
    }

    /**
     * Rated power grows in proportion to the fuel rods, and MOX is rated
     * higher than uranium.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void ratedPowerGrowsWithTheFuel(GameTestHelper helper) {
        ReactorPhysicsSimulator small = new ReactorPhysicsSimulator(6, 3);
        // Sixty rods is ten times the small core's six, so its rated power should be exactly ten
        // times as large.
        ReactorPhysicsSimulator large = new ReactorPhysicsSimulator(60, 30);
        ReactorPhysicsSimulator mox = new ReactorPhysicsSimulator(6, 3);
        for (int i = 0; i < 6; i++) {
            small.loadFuelAssembly(5.0f);
            // MOX is loaded at 12.0, not at the 5.0 used for uranium.
            mox.loadFuelAssembly(FuelKind.MOX, 12.0f);
        }
        for (int i = 0; i < 60; i++) {
            large.loadFuelAssembly(5.0f);
        }
        helper.assertTrue(Math.abs(small.getRatedPower()
                        - 6.0 * FissionConfig.ratedPowerPerRod) < 1e-6,
                "six rods are rated " + small.getRatedPower() + " MW");
        helper.assertTrue(Math.abs(large.getRatedPower() - 10.0 * small.getRatedPower()) < 1e-6,
                "ten times the rods, ten times the power");
        helper.assertTrue(mox.getRatedPower() > small.getRatedPower(),
                "MOX runs hotter");
        helper.succeed();
    }
}
