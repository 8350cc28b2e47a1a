/*
 * Game tests that build a glass-walled lane in which a creative motor drives an encased fan east
 * over one or more catalyst blocks, then check what the current does to items on a depot, a belt
 * or the ground, and to a pig. Each fan test calls lane first, then blowEast, then places its
 * target, and finally polls with succeedWhen until its assertions hold or TIMEOUT ticks pass.
 * Every helper works from the shared coordinates FAN, UNDER, LANE_Z and LAST_X, all relative to
 * the test structure.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.item.BeltConnectorItem;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.fuelcycle.fan.NuclearFanTypes;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

// Fan processing, end to end in a real world.
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class FanTreatmentTests {
    // The lane runs along z = LANE_Z, floored with stone and walled and roofed with glass.
    private static final int LANE_Z = 6;
    /**
     * Height of the lane's open air, one block above the stone floor at y = 1.
     */
    private static final int Y = 2;
    // The fan blows east, at the start of the lane.
    private static final BlockPos FAN = new BlockPos(2, Y, LANE_Z);
    // The last open block of the lane; the far wall stands just past it.
    private static final int LAST_X = 9;
    // A floor block under the lane, replaced by a depot or a belt.
    private static final BlockPos UNDER = new BlockPos(6, 1, LANE_Z);
    /**
     * Ticks each fan test gets; succeedWhen retries its check every tick until then, and the test
     * fails if it never passes.
     */
    private static final int TIMEOUT = 500;

    /**
     * Looks up a block of the create namespace by its path in the block registry, so these tests
     * need that mod's blocks registered.
     */
    private static Block create(String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", id));
    }

    /**
     * A lane east of a creative motor and an encased fan, blowing east over the {@code catalysts},
     * placed one by one right in front of it.
     */
    private static void lane(GameTestHelper helper, BlockState... catalysts) {
        // With FAN at x = 2 and LAST_X = 9, x runs from 1 (under the motor) to 10 (the far wall),
        // and z covers the lane row plus one row on each side.
        for (int x = FAN.getX() - 1; x <= LAST_X + 1; x++) {
            for (int z = LANE_Z - 1; z <= LANE_Z + 1; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE.defaultBlockState());
                // Glass at both heights fills the side rows at every x, and the lane row only at x
                // = 10, which closes the east end; the lane row from x = 1 to 9 stays open at
                // height Y.
                if (z != LANE_Z || x > LAST_X) {
                    helper.setBlock(new BlockPos(x, Y, z), Blocks.GLASS.defaultBlockState());
                    helper.setBlock(new BlockPos(x, Y + 1, z), Blocks.GLASS.defaultBlockState());
                }
            }
            // Roofs the lane row at every x; at x = 10 this repeats a block already set above.
            helper.setBlock(new BlockPos(x, Y + 1, LANE_Z), Blocks.GLASS.defaultBlockState());
        }
        // Catalyst i goes to x = 3 + i, so two catalysts sit at x = 3 and x = 4, and the last one
        // given is the one nearest the depot at x = 6.
        for (int i = 0; i < catalysts.length; i++) {
            helper.setBlock(FAN.east(i + 1), catalysts[i]);
        }
        helper.setBlock(FAN, create("encased_fan").defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.EAST));
        // The motor sits at x = 1, facing east into the back of the fan.
        BlockPos motorPos = FAN.west();
        helper.setBlock(motorPos, create("creative_motor").defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.EAST));
        // The cast assumes setBlock has already created a creative motor block entity here;
        // anything else throws a ClassCastException and fails the test.
        CreativeMotorBlockEntity motor = (CreativeMotorBlockEntity) helper.getBlockEntity(motorPos);
        motor.generatedSpeed.setValue(128);
    }

    // Flips the motor if the fan turns out to blow the wrong way.
    private static void blowEast(GameTestHelper helper) {
        // Waits three ticks so the fan can report an airflow direction; if it is still null then,
        // nothing is flipped and the check does not run again.
        helper.runAfterDelay(3, () -> {
            EncasedFanBlockEntity fan = fan(helper);
            if (fan != null && fan.getAirFlowDirection() != null && fan.getAirFlowDirection() != Direction.EAST) {
                CreativeMotorBlockEntity motor = (CreativeMotorBlockEntity) helper.getBlockEntity(FAN.west());
                // Negating the speed reverses the rotation and with it the fan's airflow.
                motor.generatedSpeed.setValue(-128);
            }
        });
    }

    /**
     * Converts FAN to world coordinates and returns null when no encased fan block entity stands
     * there.
     */
    private static EncasedFanBlockEntity fan(GameTestHelper helper) {
        return helper.getLevel().getBlockEntity(helper.absolutePos(FAN)) instanceof EncasedFanBlockEntity fan
                ? fan : null;
    }

    private static BlockState acid() {
        return AllNuclearFluids.SULFURIC_ACID_BLOCK.get().defaultBlockState();
    }

    private static BlockState source() {
        return FuelCycleRegistry.IRRADIATION_SOURCE.get().defaultBlockState();
    }

    /** Puts a depot under the lane and, shortly after, the {@code stack} on it. */
    private static void depot(GameTestHelper helper, ItemStack stack) {
        // The depot replaces the floor stone at x = 6, four blocks east of the fan, so whatever it
        // holds sits in the lane's air.
        helper.setBlock(UNDER, create("depot").defaultBlockState());
        // The insert runs two ticks later; insertItem with simulate false returns whatever it
        // refused, so a non-empty remainder fails the test.
        helper.runAfterDelay(2, () -> {
            IItemHandler depot = handler(helper, UNDER);
            helper.assertTrue(depot != null, "the depot should take items");
            if (depot != null) {
                helper.assertTrue(depot.insertItem(0, stack, false).isEmpty(),
                        "the depot should take " + stack);
            }
        });
    }

    /**
     * Asks for the item handler capability on the upper face; null when the block there exposes
     * none.
     */
    private static IItemHandler handler(GameTestHelper helper, BlockPos pos) {
        return helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(pos),
                Direction.UP);
    }

    /**
     * A null handler gives false rather than throwing, so a succeedWhen check keeps polling until
     * the block appears.
     */
    private static boolean holds(IItemHandler handler, Item item) {
        if (handler == null) {
            return false;
        }
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            if (handler.getStackInSlot(slot).is(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any item entity the helper finds holds the given item, whatever its count.
     */
    private static boolean onTheGround(GameTestHelper helper, Item item) {
        List<ItemEntity> items = helper.getEntities(EntityType.ITEM);
        return items.stream().anyMatch(entity -> entity.getItem().is(item));
    }

    /**
     * The offset is a distance from the fan along the current; in these tests offset 3 lies past
     * both catalyst slots and offset 4 is the depot's x. Null while there is no fan or no current
     * yet.
     */
    private static FanProcessingType typeAt(GameTestHelper helper, int offset) {
        EncasedFanBlockEntity fan = fan(helper);
        return fan == null || fan.airCurrent == null ? null : fan.airCurrent.getTypeAt(offset);
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = TIMEOUT)
    public static void acidLeachesItemsOnADepot(GameTestHelper helper) {
        // A single acid block at x = 3 is the only catalyst, so the depot at x = 6 sits downstream
        // of it.
        lane(helper, acid());
        blowEast(helper);
        depot(helper, new ItemStack(FuelCycleRegistry.HEAVY_MINERAL_SAND.get()));
        helper.succeedWhen(() -> {
            IItemHandler depot = handler(helper, UNDER);
            // Passes only once all the sand is gone and thorium dioxide is on the depot; a partly
            // treated stack keeps the check failing.
            helper.assertTrue(holds(depot, FuelCycleRegistry.THORIUM_DIOXIDE.get()),
                    "heavy mineral sand on the depot should be leached into thorium dioxide");
            helper.assertFalse(holds(depot, FuelCycleRegistry.HEAVY_MINERAL_SAND.get()),
                    "no sand should be left");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = TIMEOUT)
    public static void acidLeachesItemsOnTheGround(GameTestHelper helper) {
        lane(helper, acid());
        blowEast(helper);
        // Dropped into the lane once the fan is running.
        helper.runAfterDelay(10, () -> helper.spawnItem(WasteRegistry.LOW_LEVEL_WASTE.get(), 7.5f, Y + 0.2f, 6.5f));
        // The item is dropped at x = 7, in the middle of the lane row, five blocks east of the
        // fan; both the iron nuggets and the sludge must be on the ground before the test passes.
        helper.succeedWhen(() -> {
            helper.assertTrue(onTheGround(helper, Items.IRON_NUGGET),
                    "low-level waste blown through acid should come out as clean iron nuggets");
            helper.assertTrue(onTheGround(helper, FuelCycleRegistry.RADIOACTIVE_SLUDGE.get()),
                    "and its activity as sludge");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = TIMEOUT)
    public static void acidLeachesItemsOnABelt(GameTestHelper helper) {
        lane(helper, acid());
        blowEast(helper);
        // The belt runs from x = 5 to x = 7 through UNDER, so it lies in the lane's floor below
        // the current; createBelts takes world positions, hence absolutePos.
        BlockPos start = UNDER.west();
        BlockPos end = UNDER.east();
        BeltConnectorItem.createBelts(helper.getLevel(), helper.absolutePos(start), helper.absolutePos(end));
        // Inserts through the capability at the belt's middle segment five ticks after the belt is
        // made.
        helper.runAfterDelay(5, () -> {
            IItemHandler belt = handler(helper, UNDER);
            helper.assertTrue(belt != null, "the belt should take items");
            if (belt != null) {
                helper.assertTrue(belt.insertItem(0, new ItemStack(FuelCycleRegistry.HEAVY_MINERAL_SAND.get()), false).isEmpty(),
                        "the belt should take heavy mineral sand");
            }
        });
        helper.succeedWhen(() -> {
            // Reads the items through the belt's controller, whose inventory lists what lies on
            // the belt, and passes once any of them is thorium dioxide.
            boolean leached = helper.getLevel().getBlockEntity(helper.absolutePos(start)) instanceof BeltBlockEntity belt
                    && belt.getControllerBE() != null
                    && belt.getControllerBE().getInventory().getTransportedItems().stream()
                    .anyMatch(item -> item.stack.is(FuelCycleRegistry.THORIUM_DIOXIDE.get()));
            helper.assertTrue(leached, "heavy mineral sand on the belt should be leached into thorium dioxide");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = TIMEOUT)
    public static void acidSprayBurnsCreatures(GameTestHelper helper) {
        lane(helper, acid());
        blowEast(helper);
        // The pig has no AI and stands at x = 7 in the lane row, so it stays inside the current.
        Pig pig = helper.spawnWithNoFreeWill(EntityType.PIG, 7.5f, Y, LANE_Z + 0.5f);
        // Any lost health counts, so a single hit from the spray is enough.
        helper.succeedWhen(() -> helper.assertTrue(pig.getHealth() < pig.getMaxHealth(),
                "the acid spray should hurt the pig"));
    }

    // Water, then acid: the last catalyst decides the treatment.
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = TIMEOUT)
    public static void acidAfterWaterLeaches(GameTestHelper helper) {
        // Water goes to x = 3 and acid to x = 4, so acid is the catalyst nearest the depot.
        lane(helper, Blocks.WATER.defaultBlockState(), acid());
        blowEast(helper);
        depot(helper, new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get()));
        helper.succeedWhen(() -> {
            // Offset 3 lies past both catalysts, where the current should already have taken the
            // acid's type.
            helper.assertTrue(typeAt(helper, 3) == NuclearFanTypes.ACID_LEACHING.get(),
                    "past the acid the current should leach");
            helper.assertTrue(holds(handler(helper, UNDER), Items.IRON_NUGGET),
                    "the last catalyst, the acid, should treat the waste");
        });
    }

    // Acid, then water: the water, being last, washes.
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = TIMEOUT)
    public static void waterAfterAcidWashes(GameTestHelper helper) {
        // Acid at x = 3, water at x = 4: the order of the previous test reversed.
        lane(helper, acid(), Blocks.WATER.defaultBlockState());
        blowEast(helper);
        depot(helper, new ItemStack(AllNuclearItems.CRUSHED_RAW_URANIUM.get()));
        helper.succeedWhen(() -> {
            // Only rules out leaching; it does not say which other type the current has, and the
            // washed output on the depot is the real proof.
            helper.assertTrue(typeAt(helper, 3) != NuclearFanTypes.ACID_LEACHING.get(),
                    "past the water the current should not leach");
            helper.assertTrue(holds(handler(helper, UNDER), AllNuclearItems.URANIUM_CONCENTRATE.get()),
                    "the last catalyst, the water, should wash the ore");
        });
    }

    // The irradiation source must not stop the current: the air flies through it and irradiates
    // what lies beyond.
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = TIMEOUT)
    public static void airBlowsThroughTheIrradiationSource(GameTestHelper helper) {
        // The source is the single catalyst, at x = 3 directly in front of the fan.
        lane(helper, source());
        blowEast(helper);
        helper.succeedWhen(() -> {
            EncasedFanBlockEntity fan = fan(helper);
            helper.assertTrue(fan != null && fan.airCurrent != null, "the fan should have a current");
            if (fan != null && fan.airCurrent != null) {
                // LAST_X - FAN.getX() - 0.5 = 9 - 2 - 0.5 = 6.5, so the current must reach into
                // the last open block at x = 9 rather than stopping at the source one block out.
                helper.assertTrue(fan.airCurrent.maxDistance >= LAST_X - FAN.getX() - 0.5f,
                        "the source should let the air through, current ends after " + fan.airCurrent.maxDistance);
            }
            // Offset 4 is the depot's x, three blocks past the source.
            helper.assertTrue(typeAt(helper, 4) == NuclearFanTypes.IRRADIATION.get(),
                    "past the source the current should irradiate");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = TIMEOUT)
    public static void irradiationSourceIrradiatesItemsOnADepot(GameTestHelper helper) {
        lane(helper, source());
        blowEast(helper);
        // Thorium dioxide on the depot four blocks from the fan should turn into irradiated
        // thorium.
        depot(helper, new ItemStack(FuelCycleRegistry.THORIUM_DIOXIDE.get()));
        helper.succeedWhen(() -> helper.assertTrue(
                holds(handler(helper, UNDER), FuelCycleRegistry.IRRADIATED_THORIUM.get()),
                "thorium dioxide past the source should come out irradiated"));
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = TIMEOUT)
    public static void irradiationTreatsItemsOnTheGround(GameTestHelper helper) {
        lane(helper, source());
        blowEast(helper);
        // Dropped ten ticks in, at the same spot as in the acid ground test.
        helper.runAfterDelay(10, () -> helper.spawnItem(FuelCycleRegistry.THORIUM_DIOXIDE.get(), 7.5f, Y + 0.2f, 6.5f));
        helper.succeedWhen(() -> helper.assertTrue(
                onTheGround(helper, FuelCycleRegistry.IRRADIATED_THORIUM.get()),
                "thorium dioxide blown past the source should come out irradiated"));
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = TIMEOUT)
    public static void irradiationDosesCreatures(GameTestHelper helper) {
        lane(helper, source());
        blowEast(helper);
        Pig pig = helper.spawnWithNoFreeWill(EntityType.PIG, 7.5f, Y, LANE_Z + 0.5f);
        // The pig's attached dose must rise above 1; the message reports the current dose so a
        // failure shows how far it got.
        helper.succeedWhen(() -> helper.assertTrue(pig.getData(AllNuclearRadiation.DOSE) > 1,
                "the pig in the current should take a dose, has " + pig.getData(AllNuclearRadiation.DOSE)));
    }

    /**
     * Builds no lane or fan and uses the default timeout, because it only asks the catalyst checks
     * directly.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void onlyRadioactiveBlocksAreIrradiationCatalysts(GameTestHelper helper) {
        // Only the irradiation source should count; stone and air are checked as blocks that must
        // not.
        helper.assertTrue(NuclearFanTypes.isIrradiationCatalyst(source()), "the irradiation source is a catalyst");
        helper.assertFalse(NuclearFanTypes.isIrradiationCatalyst(Blocks.STONE.defaultBlockState()), "stone is not");
        helper.assertFalse(NuclearFanTypes.isIrradiationCatalyst(Blocks.AIR.defaultBlockState()), "air is not");

        // placeAcid runs inside the argument list, so the acid block is placed before isValidAt
        // looks at that world position.
        helper.assertTrue(NuclearFanTypes.ACID_LEACHING.get().isValidAt(helper.getLevel(),
                        helper.absolutePos(placeAcid(helper))),
                "a pool of sulfuric acid is the acid leaching catalyst");
        // Reached only when every assertion above has passed, since a failed assertion throws
        // first.
        helper.succeed();
    }
    // Places a single acid block on a stone base, to check that acid leaching is valid at it
    private static BlockPos placeAcid(GameTestHelper helper) {
        // The acid goes at (3, 1, 3), a spot of its own since this test builds no lane.
        BlockPos pos = new BlockPos(3, 1, 3);
        // Stone goes under the acid at y = 0, giving it a solid floor.
        helper.setBlock(pos.below(), Blocks.STONE.defaultBlockState());
        helper.setBlock(pos, acid());
        return pos;
    }
}
