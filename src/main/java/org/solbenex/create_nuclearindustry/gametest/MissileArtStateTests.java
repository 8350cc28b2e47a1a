/*
 * Game tests that place rocket and silo blocks in an empty 13x16x13 structure and check the
 * block-state properties those blocks expose: launch base pad parts, joints between stacked
 * sections, tank propellant and fill level, warhead charge, and whether the controller turns.
 * Tests that must change something partway through assert the first state in runAfterDelay, make
 * the change there, and set a one-element boolean flag. The succeedWhen check then requires that
 * flag, so it cannot pass on the starting state before the change has happened. The other tests
 * simply poll with succeedWhen until the expected state shows up or the timeout runs out.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchBaseBlock;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchSiteGeometry;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionBlock;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.RocketTankBlock;
import org.solbenex.create_nuclearindustry.missile.silo.RocketWarheadBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.WarheadBay;

/**
 * The rocket's blocks show their state: a formed launch base, how sections join,
 * which propellant a tank holds and how full it is, and what charge a warhead carries.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class MissileArtStateTests {
    /**
     * Every test here shares this batch name, so the framework schedules them together.
     */
    private static final String BATCH = "missile_art";

    /** The pads form around the controller and go loose again once it is broken. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void controllerFormsAndClearsItsBase(GameTestHelper helper) {
        // A builder for a platform with one tank; SiloTests.aimed turns it into a controller
        // entity using a survival-mode mock player.
        SiloTestBuilder build = new SiloTestBuilder().platform().tanks(1);
        SiloControllerEntity silo = SiloTests.aimed(helper, build, helper.makeMockPlayer(GameType.SURVIVAL));

        // Lambdas can only capture effectively final locals, so the flag lives in a one-element
        // array. The final check wants NONE pads, and the pads may already read NONE before the
        // base forms, so without this flag the test could pass straight away.
        boolean[] broken = {false};
        helper.runAfterDelay(5, () -> {
            silo.validate();
            // Walks the 3x3 pads centred on FLOOR, with x and z each running from -1 to 1.
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockState state = helper.getBlockState(SiloTestBuilder.FLOOR.offset(x, 0, z));
                    // Each pad's PART must match the part that LaunchSiteGeometry gives for its
                    // offset. For example, x=0, z=0 is the centre pad, which the next assertion
                    // also pins to Part.C.
                    helper.assertTrue(state.getValue(LaunchBaseBlock.PART) == LaunchBaseBlock.Part.of(LaunchSiteGeometry.part(x, z)),
                            "pad " + x + "," + z + " formed, got " + state.getValue(LaunchBaseBlock.PART));
                }
            }
            helper.assertTrue(helper.getBlockState(SiloTestBuilder.FLOOR).getValue(LaunchBaseBlock.PART) == LaunchBaseBlock.Part.C,
                    "centre pad");

            // Replacing the controller with air is the break; succeedWhen then polls until all
            // nine pads read NONE again.
            helper.setBlock(build.controllerPos(), Blocks.AIR);
            broken[0] = true;
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(broken[0], "controller broken");
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    helper.assertTrue(helper.getBlockState(SiloTestBuilder.FLOOR.offset(x, 0, z))
                            .getValue(LaunchBaseBlock.PART) == LaunchBaseBlock.Part.NONE,
                            "pad " + x + "," + z + " loose again");
                }
            }
        });
    }

    /** Every stacked section knows whether the section above and below it is of the same kind. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void stackedSectionsKnowTheirJoints(GameTestHelper helper) {
        new SiloTestBuilder().platform().tanks(2).build(helper);

        // Row i describes the block at FLOOR.above(i + 1), giving the expected BOTTOM joint and
        // then the TOP joint. The lowest section has nothing below it, the highest has nothing
        // above it, and only the pair formed by the second and third sections joins as SAME.
        RocketSectionBlock.Joint[][] expected = {
                {RocketSectionBlock.Joint.NONE, RocketSectionBlock.Joint.OTHER},
                {RocketSectionBlock.Joint.OTHER, RocketSectionBlock.Joint.SAME},
                {RocketSectionBlock.Joint.SAME, RocketSectionBlock.Joint.OTHER},
                {RocketSectionBlock.Joint.OTHER, RocketSectionBlock.Joint.OTHER},
                {RocketSectionBlock.Joint.OTHER, RocketSectionBlock.Joint.NONE},
        };
        helper.succeedWhen(() -> {
            for (int i = 0; i < expected.length; i++) {
                // i = 0 reads the block directly on top of the floor pad.
                BlockState state = helper.getBlockState(SiloTestBuilder.FLOOR.above(i + 1));
                helper.assertTrue(state.getBlock() instanceof RocketSectionBlock, "section " + i);
                helper.assertTrue(state.getValue(RocketSectionBlock.BOTTOM) == expected[i][0],
                        "section " + i + " bottom " + state.getValue(RocketSectionBlock.BOTTOM));
                helper.assertTrue(state.getValue(RocketSectionBlock.TOP) == expected[i][1],
                        "section " + i + " top " + state.getValue(RocketSectionBlock.TOP));
            }
        });
    }

    /** Tanks show which propellant they hold and how full they are. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void tanksShowTheirPropellant(GameTestHelper helper) {
        // The three tanks sit two blocks apart along x (2, 4, 6), so none touches another.
        BlockPos solid = new BlockPos(2, 2, 2);
        BlockPos liquid = new BlockPos(4, 2, 2);
        BlockPos half = new BlockPos(6, 2, 2);
        for (BlockPos pos : new BlockPos[] {solid, liquid, half}) helper.setBlock(pos, SiloRegistry.TANK.get());

        RocketSectionEntity cartridge = (RocketSectionEntity) helper.getBlockEntity(solid);
        // The solid tank gets one propellant item in slot 0 of its inventory.
        cartridge.contents().setStackInSlot(0, new ItemStack(SiloRegistry.PROPELLANT.get()));
        // This tank is filled by the builder helper; the assertion later expects it to show fill
        // 4.
        SiloTestBuilder.fill((RocketSectionEntity) helper.getBlockEntity(liquid));
        RocketSectionEntity halfFull = (RocketSectionEntity) helper.getBlockEntity(half);
        // This tank receives 1000 units of rocket fuel, which the assertion expects to show as
        // fill 2.
        halfFull.fuel().fill(new FluidStack(AllNuclearFluids.ROCKET_FUEL.get(), 1000), IFluidHandler.FluidAction.EXECUTE);

        // Right after placement, the solid tank may still read EMPTY, the same state checked at
        // the end. The flag keeps the final check from passing until the cartridge has actually
        // been taken out.
        boolean[] emptied = {false};
        helper.runAfterDelay(5, () -> {
            // A solid cartridge is expected to show fill 0 whatever it holds; only the liquid
            // tanks report a level.
            assertTank(helper, solid, RocketTankBlock.Propellant.SOLID, 0);
            assertTank(helper, liquid, RocketTankBlock.Propellant.LIQUID, 4);
            assertTank(helper, half, RocketTankBlock.Propellant.LIQUID, 2);

            // Emptying must be noticed too, not just filling.
            cartridge.contents().setStackInSlot(0, ItemStack.EMPTY);
            emptied[0] = true;
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(emptied[0], "cartridge taken out");
            assertTank(helper, solid, RocketTankBlock.Propellant.EMPTY, 0);
        });
    }

    /**
     * Both properties are checked in a single condition, and the message reports the expected pair
     * next to the actual one.
     */
    private static void assertTank(GameTestHelper helper, BlockPos pos, RocketTankBlock.Propellant propellant, int fill) {
        BlockState state = helper.getBlockState(pos);
        helper.assertTrue(state.getValue(RocketTankBlock.PROPELLANT) == propellant
                        && state.getValue(RocketTankBlock.FILL) == fill,
                "tank at " + pos + " shows " + propellant + " " + fill + ", got "
                        + state.getValue(RocketTankBlock.PROPELLANT) + " " + state.getValue(RocketTankBlock.FILL));
    }

    /** A warhead shows the kind of charge it is loaded with. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void warheadShowsItsCharge(GameTestHelper helper) {
        BlockPos pos = new BlockPos(3, 2, 3);
        helper.setBlock(pos, SiloRegistry.WARHEAD.get());
        RocketSectionEntity warhead = (RocketSectionEntity) helper.getBlockEntity(pos);
        // Checked at once, with no delay: a freshly placed warhead reads EMPTY.
        helper.assertTrue(helper.getBlockState(pos).getValue(RocketWarheadBlock.CHARGE) == RocketWarheadBlock.Charge.EMPTY,
                "empty warhead");

        // Four TNT go into the first slot index listed in WarheadBay.CHARGE; succeedWhen then
        // polls until the state changes to CONVENTIONAL.
        warhead.contents().setStackInSlot(WarheadBay.CHARGE[0], new ItemStack(Items.TNT, 4));
        helper.succeedWhen(() -> helper.assertTrue(
                helper.getBlockState(pos).getValue(RocketWarheadBlock.CHARGE) == RocketWarheadBlock.Charge.CONVENTIONAL,
                "TNT shows conventional, got " + helper.getBlockState(pos).getValue(RocketWarheadBlock.CHARGE)));
    }

    /** The controller turns only when driven from below, not by a shaft at its side. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 100)
    public static void controllerIsDrivenFromBelow(GameTestHelper helper) {
        SiloTestBuilder build = new SiloTestBuilder().platform().tanks(1);
        // The built silo includes a motor at build.motorPos(), which the first check expects to be
        // driving the controller.
        SiloControllerEntity silo = build.build(helper);

        boolean[] moved = {false};
        helper.runAfterDelay(10, () -> {
            // Ten ticks gives the motor time to spin the controller up before its speed is read.
            helper.assertTrue(silo.getSpeed() != 0, "turns from below");

            // Move the motor to the north side of the controller.
            Block motor = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
            helper.setBlock(build.motorPos(), Blocks.AIR);
            BlockPos side = build.controllerPos().north();
            // The new spot is north of the controller, so FACING SOUTH points the motor's shaft at
            // it.
            helper.setBlock(side, motor.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.SOUTH));
            CreativeMotorBlockEntity motorEntity = (CreativeMotorBlockEntity) helper.getBlockEntity(side);
            motorEntity.generatedSpeed.setValue(64);
            moved[0] = true;
        });

        helper.succeedWhen(() -> {
            // Requiring tick > 20 leaves at least ten ticks after the move at tick 10 for the
            // speed to drop, and the flag rules out passing before the motor has moved.
            helper.assertTrue(moved[0] && helper.getTick() > 20, "motor moved to the side");
            helper.assertTrue(silo.getSpeed() == 0,
                    "a side shaft does not drive it, got " + silo.getSpeed());
        });
    }
}
