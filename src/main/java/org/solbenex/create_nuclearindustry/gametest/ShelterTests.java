/*
 * Game tests that build a stone-brick room around a shelter filtration unit in the empty 13x16x13
 * template, then check what the shelter code reports 20 ticks later. The shelter helper lays the
 * room and, for a positive speed, a creative motor in the floor under the unit; status reads the
 * unit's certification. The main test reads the ambient rate at one interior point before and
 * after the unit runs. It uses contamination laid by ContaminationTests and removes it in a
 * finally block. The other tests open or weaken one wall block, or leave the unit unpowered, and
 * check certification, registration, filtering and the blast factor inside and outside.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterCertification;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterFiltrationUnitBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterRegistry;
import org.solbenex.create_nuclearindustry.radiation.ExposureModifiers;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;

/**
 * The whole shelter chain, physically. A room walled in real blocks,
 * a creative motor under its floor spinning the unit, the unit's
 * certification, its volume, and what it does to an exposure query
 * inside the room. Outside the shell, the same query gives nothing.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ShelterTests {

    /**
     * Batch shared by the three certification tests; the main test runs under its own batch name.
     */
    private static final String BATCH = "civildefense_shelter";

    /**
     * On the first interior layer above the y=1 floor, in the middle of the 5x5 interior, so the
     * motor at (6,1,6) takes the place of a floor brick.
     */
    private static final BlockPos UNIT = new BlockPos(6, 2, 6);
    /**
     * Air cell x=4, y=2, z=6, between the west wall and the unit; OUTSIDE is at x=11, two blocks
     * past the east wall at x=9, at the same height.
     */
    private static final Vec3 INSIDE = new Vec3(4.5, 2.9, 6.5);
    private static final Vec3 OUTSIDE = new Vec3(11.5, 2.9, 6.5);

    /** A 7x7x5 stone shell with its interior emptied, the unit on its floor. */
    private static void shelter(GameTestHelper helper, int rpm) {
        // x and z run 3..9 and y runs 1..5, giving 7 by 5 by 7; a cell on any face is brick and
        // the rest is air: 5x3x5 = 75 cells, of which the unit takes one, leaving the 74 the main
        // test expects.
        for (int x = 3; x <= 9; x++) {
            for (int y = 1; y <= 5; y++) {
                for (int z = 3; z <= 9; z++) {
                    boolean shell = x == 3 || x == 9 || y == 1 || y == 5 || z == 3 || z == 9;
                    helper.setBlock(new BlockPos(x, y, z), shell ? Blocks.STONE_BRICKS : Blocks.AIR);
                }
            }
        }
        // At rpm 0 no motor is placed, so the brick under the unit stays and the room is still
        // closed.
        if (rpm > 0) {
            Block motor = BuiltInRegistries.BLOCK.get(
                    ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
            // The motor faces up into the unit, whose axis is set to Y below so the two line up
            // vertically.
            helper.setBlock(UNIT.below(), motor.defaultBlockState()
                    .setValue(BlockStateProperties.FACING, Direction.UP));
            CreativeMotorBlockEntity motorEntity =
                    (CreativeMotorBlockEntity) helper.getBlockEntity(UNIT.below());
            // The speed is written straight into the motor's block entity, so the unit is driven
            // from its first tick.
            motorEntity.generatedSpeed.setValue(rpm);
        }
        helper.setBlock(UNIT, CivilDefenseRegistry.SHELTER_FILTRATION_UNIT.get()
                .defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Y));
    }

    private static ShelterCertification.Status status(GameTestHelper helper) {
        ShelterFiltrationUnitBlockEntity unit =
                (ShelterFiltrationUnitBlockEntity) helper.getBlockEntity(UNIT);
        // Null when no block entity stands at UNIT; callers compare with ==, so a null status only
        // fails the assertion with "got null".
        return unit == null ? null : unit.getStatus();
    }

    // ----- the main test --------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13",
            batch = "contamination_shelterFiltersGroundDose", timeoutTicks = 100)
    public static void runningShelterFiltersGroundDose(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Vec3 inside = helper.absoluteVec(INSIDE);
        Vec3 outside = helper.absoluteVec(OUTSIDE);

        shelter(helper, 64);
        ContaminationTests.contaminate(helper, 1, 4.0F);

        // Read in the same call that builds the room, before the 20-tick wait, so it is the rate
        // under the bare roof before the unit has run.
        double before = RadiationHandler.ambientRate(level, inside);
        helper.runAfterDelay(20, () -> {
            // The finally block runs clean even when an assertion throws; succeed is reached only
            // if every assertion passed.
            try {
                helper.assertTrue(before > 1.0,
                        "the roof alone lets most of the ground dose in, got " + before);
                helper.assertTrue(status(helper) == ShelterCertification.Status.CERTIFIED,
                        "a sealed stone room is certified, got " + status(helper));

                ShelterFiltrationUnitBlockEntity unit =
                        (ShelterFiltrationUnitBlockEntity) helper.getBlockEntity(UNIT);
                helper.assertTrue(unit != null && unit.isRunning(), "the motor runs the unit");
                helper.assertTrue(unit.getVolume() == 74,
                        "the room holds 74 blocks of air, got " + unit.getVolume());

                double after = RadiationHandler.ambientRate(level, inside);
                // The tolerance is relative, a thousandth of before: with before 2.0 and factor f,
                // after must lie within 0.002 of 2.0 times f.
                helper.assertTrue(Math.abs(after - before * CivilDefenseConfig.shelterFilterFactor)
                                < before * 1.0E-3,
                        "the filter lets " + CivilDefenseConfig.shelterFilterFactor
                                + " of " + before + " in, got " + after);

                // A point outside the shell gets nothing.
                helper.assertTrue(ExposureModifiers.shelter(level, outside) == 1.0,
                        "outside the room nothing is filtered");
            } finally {
                ContaminationTests.clean(helper, 1);
            }
            helper.succeed();
        });
    }

    // ----- what breaks the certification ----------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void roomWithAHoleIsNotCertified(GameTestHelper helper) {
        shelter(helper, 64);
        // (9,3,6) is in the east wall (x=9) at mid-height; air there joins the interior to the
        // outside.
        helper.setBlock(new BlockPos(9, 3, 6), Blocks.AIR);

        Vec3 inside = helper.absoluteVec(INSIDE);
        helper.runAfterDelay(20, () -> {
            ShelterCertification.Status status = status(helper);
            // Either status passes, so the test holds for whichever one the certification reports
            // for this leak.
            helper.assertTrue(status == ShelterCertification.Status.OPEN
                            || status == ShelterCertification.Status.TOO_BIG,
                    "air gets out through the hole, got " + status);
            // BlockPos.containing floors the absolute INSIDE vector to its block, the cell the
            // registry is asked about.
            helper.assertTrue(ShelterRegistry.at(helper.getLevel(), BlockPos.containing(inside)) == null,
                    "no shelter is registered");
            helper.assertTrue(ExposureModifiers.shelter(helper.getLevel(), inside) == 1.0,
                    "and nothing is filtered");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void glassWallIsTooWeak(GameTestHelper helper) {
        shelter(helper, 64);
        // The same wall block as in the hole test, now glass, so the room stays closed and only
        // the wall material differs.
        helper.setBlock(new BlockPos(9, 3, 6), Blocks.GLASS);

        helper.runAfterDelay(20, () -> {
            helper.assertTrue(status(helper) == ShelterCertification.Status.WEAK_WALL,
                    "glass gives way to blasts, got " + status(helper));
            helper.succeed();
        });
    }

    // ----- the same room with the unit off --------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void stoppedShelterStillCutsBlastsButDoesNotFilter(GameTestHelper helper) {
        // Speed 0 places no motor, so the unit stands on brick with nothing turning it.
        shelter(helper, 0);

        Vec3 inside = helper.absoluteVec(INSIDE);
        Vec3 outside = helper.absoluteVec(OUTSIDE);
        helper.runAfterDelay(20, () -> {
            ServerLevel level = helper.getLevel();
            helper.assertTrue(status(helper) == ShelterCertification.Status.CERTIFIED,
                    "the room is certified without power, got " + status(helper));
            // 1.0 means the exposure is left unchanged.
            helper.assertTrue(ExposureModifiers.shelter(level, inside) == 1.0,
                    "but a stopped unit filters nothing");
            // Exact equality: the blast factor inside must be the configured value itself.
            helper.assertTrue(ShelterRegistry.blastFactor(level, inside)
                            == CivilDefenseConfig.shelterBlastFactor,
                    "blast waves are cut inside");
            helper.assertTrue(ShelterRegistry.blastFactor(level, outside) == 1.0,
                    "and not outside");

            // Breaking the unit ends the certification right away.
            helper.setBlock(UNIT, Blocks.AIR);
            // Checked in the same callback without waiting a tick, so the shelter must be dropped
            // as soon as the unit block is replaced.
            helper.assertTrue(ShelterRegistry.blastFactor(level, inside) == 1.0,
                    "breaking the unit ends the shelter");
            helper.succeed();
        });
    }
}
