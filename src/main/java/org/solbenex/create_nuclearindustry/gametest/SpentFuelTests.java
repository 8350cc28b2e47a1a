package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FuelKind;
import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelData;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelHooks;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;
import org.solbenex.create_nuclearindustry.spentfuel.block.DryCaskBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.block.PoolCoolerBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.PoolCoolerBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.block.RackLoad;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlock;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelRackBlockEntity;
import org.solbenex.create_nuclearindustry.spentfuel.block.SpentFuelStorageBlockEntity;

/**
 * Spent fuel cooling: the discharge stamp, grading over time, the radiation and heat of
 * each grade, stackability rules, reprocessing recipes that pay off better with cooled
 * fuel, and the shielding of cooling water on real blocks.
 *
 * <p>Each test lays its own floor, water and racks.</p>
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SpentFuelTests {

    private static final String BATCH = "spentfuel";

    // ---- discharge stamping ----

    /**
     * A reactor's discharged fuel comes out Hot, dated today, and keeps its enrichment.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void reactorDischargesHotDatedFuel(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity core = FissionTestBuilder.controller(helper);

        // Queues one spent uranium assembly through the reactor's saved state.
        helper.runAfterDelay(5, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            // The reactor only picks up pending spent fuel through its saved state, so the tag is
            // saved, edited and loaded back rather than set directly.
            CompoundTag tag = core.saveWithoutMetadata(registries);
            ListTag pending = new ListTag();
            CompoundTag depleted = new CompoundTag();
            depleted.putString("type", FuelKind.URANIUM.id());
            depleted.putFloat("enrichment", 5f);
            pending.add(depleted);
            tag.put("pendingSpent", pending);
            core.loadWithComponents(tag, registries);
        });
        helper.succeedWhen(() -> {
            // Slot 4 is where the reactor's fuel inventory puts discharged fuel.
            ItemStack out = core.getFuelInventory().getStackInSlot(4);
            helper.assertTrue(out.is(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()),
                    "spent fuel should come out, got " + out);
            SpentFuelData data = SpentFuel.data(out);
            helper.assertTrue(data != null, "discharged fuel should carry its cooling history");
            if (data != null) {
                helper.assertTrue(data.grade() == CoolingGrade.HOT,
                        "fresh out of the core it is Hot, got " + data.grade());
                // The discharge day must come from the same day conversion the grading uses, or
                // this comparison breaks on a day boundary.
                helper.assertTrue(data.dischargeDay() == SpentFuel.day(helper.getLevel().getGameTime()),
                        "dated today, got day " + data.dischargeDay());
            }
            // Exact float comparison holds because 5 is written and read back without arithmetic.
            helper.assertTrue(UraniumItem.getEnrichment(out) == 5f, "the tier is kept");
        });
    }

    /**
     * Same day, same grade, inside a stack; another day stays apart. Only spent assemblies
     * carry a history at all.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void sameDayAssembliesStack(GameTestHelper helper) {
        long now = helper.getLevel().getGameTime();

        ItemStack first = new ItemStack(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get());
        ItemStack second = new ItemStack(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get());
        SpentFuelHooks.onDischarge(first, helper.getLevel());
        SpentFuelHooks.onDischarge(second, helper.getLevel());
        helper.assertTrue(SpentFuel.gradeOf(first) == CoolingGrade.HOT, "spent MOX is stamped Hot too");
        // Stacking requires equal components, so the spent fuel data of two same-day discharges
        // must be equal.
        helper.assertTrue(ItemStack.isSameItemSameComponents(first, second),
                "assemblies discharged the same day stack");

        ItemStack older = new ItemStack(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get());
        older.set(SpentFuelRegistry.SPENT_FUEL.get(),
                new SpentFuelData(SpentFuel.day(now) - 1, CoolingGrade.HOT));
        helper.assertTrue(!ItemStack.isSameItemSameComponents(first, older),
                "another day's assemblies do not");

        // Discharging fresh uranium leaves it untouched: it was never spent fuel.
        ItemStack uranium = new ItemStack(AllNuclearItems.URANIUM.get());
        SpentFuelHooks.onDischarge(uranium, helper.getLevel());
        helper.assertTrue(SpentFuel.data(uranium) == null, "only spent assemblies get a history");

        helper.succeed();
    }

    // ---- grading over time ----

    /** Grades follow the clock from the discharge day, wherever the fuel is kept. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void gradesCatchUpWithTime(GameTestHelper helper) {
        long now = helper.getLevel().getGameTime();

        // A month after discharge an assembly is Aged.
        ItemStack old = dated(SpentFuel.day(now) - 30, CoolingGrade.HOT);
        // refresh returns true here because the grade changed from Hot to Aged.
        helper.assertTrue(SpentFuel.refresh(old, now) && SpentFuel.gradeOf(old) == CoolingGrade.AGED,
                "a month after discharge it is Aged, got " + SpentFuel.gradeOf(old));

        // Ten days on it is Cooled.
        ItemStack week = dated(SpentFuel.day(now) - 10, CoolingGrade.HOT);
        SpentFuel.refresh(week, now);
        helper.assertTrue(SpentFuel.gradeOf(week) == CoolingGrade.COOLED,
                "ten days on it is Cooled, got " + SpentFuel.gradeOf(week));

        // Fuel without a history counts as Warm, and stays Warm once it gets one.
        ItemStack legacy = new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get());
        helper.assertTrue(SpentFuel.gradeOf(legacy) == CoolingGrade.WARM,
                "fuel from before cooling counts as Warm");
        // A stack without history gets data on refresh and still reads as Warm.
        SpentFuel.refresh(legacy, now);
        helper.assertTrue(SpentFuel.data(legacy) != null && SpentFuel.gradeOf(legacy) == CoolingGrade.WARM,
                "and gets a history that keeps it Warm today");

        // An undated history gets dated without losing its grade.
        ItemStack example = new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get());
        example.set(SpentFuelRegistry.SPENT_FUEL.get(), SpentFuelData.undated(CoolingGrade.COOLED));
        // An undated grade is dated back to the start of its grade, so it keeps Cooled rather than
        // restarting at Hot.
        SpentFuel.refresh(example, now);
        SpentFuelData exampleData = SpentFuel.data(example);
        helper.assertTrue(exampleData != null && exampleData.dated()
                        && exampleData.grade() == CoolingGrade.COOLED,
                "an undated example from a recipe viewer is dated back to the start of its grade, got " + exampleData);

        // An Aged stamp dated today stays Aged.
        ItemStack aged = dated(SpentFuel.day(now), CoolingGrade.AGED);
        // The grade stays Aged even though dating it today would give Hot by the clock alone.
        SpentFuel.refresh(aged, now);
        helper.assertTrue(SpentFuel.gradeOf(aged) == CoolingGrade.AGED, "grades never go back");

        // The inventory hook refreshes everything it carries.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(dated(SpentFuel.day(now) - 30, CoolingGrade.HOT));
        SpentFuelHooks.refreshInventory(player.getInventory(), now);
        helper.assertTrue(SpentFuel.gradeOf(player.getInventory().getItem(0)) == CoolingGrade.AGED,
                "carried fuel cools too");

        helper.succeed();
    }

    // ---- the health effect ----

    /**
     * Fresh fuel from the core is several times harsher than the same fuel cooled.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void hotFuelIsHarsherThanCooledFuel(GameTestHelper helper) {
        long today = SpentFuel.day(helper.getLevel().getGameTime());

        double hot = RadiationHandler.stackRate(dated(today, CoolingGrade.HOT));
        double legacy = RadiationHandler.stackRate(new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()));
        double cooled = RadiationHandler.stackRate(dated(today, CoolingGrade.COOLED));
        double aged = RadiationHandler.stackRate(dated(today, CoolingGrade.AGED));

        // Fuel without a history keeps the fixed rate of 4 per second.
        helper.assertTrue(Math.abs(legacy - 4.0) < 1.0e-6,
                "fuel without a history keeps its old 4/s, got " + legacy);
        // The 2.5 factor leaves room below the stated ratio of about three.
        helper.assertTrue(hot > 2.5 * cooled,
                "fresh fuel is about three times the dose of cooled fuel, " + hot + " vs " + cooled);
        helper.assertTrue(cooled > aged, "aged fuel is the mildest, " + cooled + " vs " + aged);

        // Hot fuel gives off heat and burns; cooled fuel does not.
        Player bare = helper.makeMockPlayer(GameType.SURVIVAL);
        bare.getInventory().add(dated(today, CoolingGrade.HOT));
        helper.assertTrue(RadiationHandler.inventoryHeat(bare) > 0, "Hot fuel gives off decay heat");
        float before = bare.getHealth();
        // A single update must already cost health, so the burn applies on the first tick.
        RadiationHandler.update(bare);
        helper.assertTrue(bare.getHealth() < before, "Hot fuel burns a bare hand like plutonium");

        Player careful = helper.makeMockPlayer(GameType.SURVIVAL);
        careful.getInventory().add(dated(today, CoolingGrade.COOLED));
        helper.assertTrue(RadiationHandler.inventoryHeat(careful) == 0, "Cooled fuel no longer burns");

        helper.succeed();
    }

    // ---- the barrier, on real blocks ----

    /**
     * The cooling water blocks the rays: a submerged rack and an uncovered one hold the same
     * fuel and emit the same, but the water stops over 99% of it.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void submergedRackShieldsBetterThanUncovered(GameTestHelper helper) {
        BlockPos submergedPos = new BlockPos(3, 2, 3);
        BlockPos uncoveredPos = new BlockPos(9, 2, 9);
        // The two racks stand six blocks apart in each direction, so the bare rack stays outside
        // the pool's walls.
        pool(helper, submergedPos, 3);
        helper.setBlock(uncoveredPos.below(), Blocks.STONE);
        helper.setBlock(uncoveredPos, SpentFuelRegistry.SPENT_FUEL_RACK.get().defaultBlockState());

        SpentFuelRackBlockEntity submerged =
                (SpentFuelRackBlockEntity) helper.getBlockEntity(submergedPos);
        SpentFuelRackBlockEntity uncovered =
                (SpentFuelRackBlockEntity) helper.getBlockEntity(uncoveredPos);
        long today = SpentFuel.day(helper.getLevel().getGameTime());
        // Loads the submerged rack from above, the way a hopper would.
        IItemHandler hopperSide = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                helper.absolutePos(submergedPos), Direction.UP);
        helper.assertTrue(hopperSide != null, "hoppers and funnels reach the rack");
        if (hopperSide != null) {
            ItemStack rest = ItemHandlerHelper.insertItem(hopperSide,
                    dated(today, CoolingGrade.HOT, 2), false);
            // Two assemblies go into separate cells, so nothing is left over.
            helper.assertTrue(rest.isEmpty(), "a hopper loads assemblies one per cell, left " + rest);
        }
        uncovered.insert(dated(today, CoolingGrade.HOT, 2));
        // Both racks are updated by hand so depth, emission and the block's LOAD state are current
        // before the asserts.
        submerged.update();
        uncovered.update();

        helper.assertTrue(submerged.getWaterDepth() == 3 && uncovered.getWaterDepth() == 0,
                "depths " + submerged.getWaterDepth() + " and " + uncovered.getWaterDepth());
        // Both racks hold the same fuel, so only the water accounts for the difference.
        helper.assertTrue(submerged.getBareEmission() == uncovered.getBareEmission()
                        && uncovered.getBareEmission() > 0,
                "both hold the same fuel");
        helper.assertTrue(submerged.radiationStrength() < 0.01 * uncovered.radiationStrength(),
                "three blocks of water stop over 99%, "
                        + submerged.radiationStrength() + " vs " + uncovered.radiationStrength());

        // A point five blocks above each rack: safe over the pool, not over the bare rack.
        Vec3 aboveSubmerged = helper.absoluteVec(Vec3.atCenterOf(submergedPos.above(5)));
        Vec3 aboveUncovered = helper.absoluteVec(Vec3.atCenterOf(uncoveredPos.above(5)));
        double swimmer = RadiationHandler.pointExposure(helper.getLevel(),
                submerged.radiationOrigin(), submerged.radiationStrength(), aboveSubmerged, null);
        double exposed = RadiationHandler.pointExposure(helper.getLevel(),
                uncovered.radiationOrigin(), uncovered.radiationStrength(), aboveUncovered, null);
        helper.assertTrue(swimmer < 0.05 * exposed,
                "safe over the pool, deadly over the bare rack: " + swimmer + " vs " + exposed);

        helper.assertTrue(helper.getBlockState(submergedPos).getValue(SpentFuelRackBlock.LOAD)
                        == RackLoad.GLOWING,
                "fresh fuel under water glows");
        helper.assertTrue(helper.getBlockState(uncoveredPos).getValue(SpentFuelRackBlock.LOAD)
                        == RackLoad.LOADED,
                "out of the water it does not");

        discard(helper, submergedPos);
        discard(helper, uncoveredPos);
        helper.succeed();
    }

    /**
     * A pool too small for its fuel: four Hot assemblies under three blocks of water. The
     * surplus heat boils the water off, starting at the top and working down.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void undersizedPoolBoilsOffFromTheTop(GameTestHelper helper) {
        BlockPos rackPos = new BlockPos(6, 2, 6);
        pool(helper, rackPos, 3);
        SpentFuelRackBlockEntity rack = (SpentFuelRackBlockEntity) helper.getBlockEntity(rackPos);
        long today = SpentFuel.day(helper.getLevel().getGameTime());
        rack.insert(dated(today, CoolingGrade.HOT, 4));

        // A single rack: its pool is its own cell and the water above it, sealed by the walls.
        rack.update();
        SpentFuelRackBlockEntity.Pool pool = rack.getPool();
        // A volume of 4 is the rack's waterlogged cell plus three water blocks; sealed means the
        // stone walls leave no opening.
        helper.assertTrue(pool.sealed() && pool.volume() == 4 && pool.racks() == 1,
                "the pool is the rack's cell and three blocks of water, got " + pool);
        // Four fresh assemblies give off more heat than the water can take.
        helper.assertTrue(rack.getDecayHeat() > rack.getCooling(),
                "four fresh assemblies outrun four blocks of water, "
                        + rack.getDecayHeat() + " vs " + rack.getCooling() + " kW");

        // A large dose of heat boils off one block of water at a time.
        rack.applyHeat(100);
        helper.assertTrue(rack.isBoiling(), "the surplus boils the pool");
        helper.assertTrue(helper.getBlockState(rackPos.above(3)).isAir(), "the top layer went first");
        helper.assertTrue(rack.getWaterDepth() == 2, "two blocks left, got " + rack.getWaterDepth());

        rack.applyHeat(100);
        rack.applyHeat(100);
        helper.assertTrue(rack.getWaterDepth() == 0,
                "left alone the rack ends up uncovered, depth " + rack.getWaterDepth());
        // The rack stays waterlogged after all three water blocks above it are gone, so its own
        // cell is drained last.
        helper.assertTrue(helper.getBlockState(rackPos).getValue(SpentFuelRackBlock.WATERLOGGED),
                "the water in its own cell goes last");

        discard(helper, rackPos);
        helper.succeed();
    }

    /**
     * A turning pool cooler in the rack's pool lets the cooling outrun the decay heat.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void poolCoolerKeepsUpWithTheHeat(GameTestHelper helper) {
        BlockPos rackPos = new BlockPos(4, 2, 6);
        // The cooler sits two blocks east, with one water block between it and the rack, so it is
        // part of the same pool.
        BlockPos coolerPos = rackPos.east(2);
        // Floor under the rack, the water beside it and the cooler, and stone walls around
        // the whole tank.
        helper.setBlock(rackPos.below(), Blocks.STONE);
        helper.setBlock(rackPos.east().below(), Blocks.STONE);
        helper.setBlock(coolerPos.below(), Blocks.STONE);
        // The walls run from one block west of the rack to one east of the cooler, on the north
        // and south sides, three blocks high.
        for (int dx = -1; dx <= 3; dx++)
            for (int dy = 0; dy <= 2; dy++) {
                helper.setBlock(rackPos.offset(dx, dy, -1), Blocks.STONE);
                helper.setBlock(rackPos.offset(dx, dy, 1), Blocks.STONE);
            }
        // End walls close the west and east ends, so the tank is sealed.
        for (int dy = 0; dy <= 2; dy++) {
            helper.setBlock(rackPos.offset(-1, dy, 0), Blocks.STONE);
            helper.setBlock(rackPos.offset(3, dy, 0), Blocks.STONE);
        }
        helper.setBlock(rackPos,
                SpentFuelRegistry.SPENT_FUEL_RACK.get().defaultBlockState()
                        .setValue(SpentFuelRackBlock.WATERLOGGED, true));
        // Water beside and above the rack.
        helper.setBlock(rackPos.east(), Blocks.WATER);
        helper.setBlock(rackPos.above(), Blocks.WATER);
        helper.setBlock(rackPos.east().above(), Blocks.WATER);

        helper.setBlock(coolerPos,
                SpentFuelRegistry.POOL_COOLER.get().defaultBlockState()
                        .setValue(PoolCoolerBlock.WATERLOGGED, true));
        // Create's creative motor, looked up by registry name, drives the cooler from above.
        Block motor = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        // Facing down, the motor drives the cooler through its top face.
        helper.setBlock(coolerPos.above(),
                motor.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.DOWN));
        CreativeMotorBlockEntity motorEntity = (CreativeMotorBlockEntity)
                helper.getBlockEntity(coolerPos.above());
        // The speed is set directly on the motor's block entity; the cooler only reports capacity
        // once kinetic speed reaches it, hence the retry below.
        motorEntity.generatedSpeed.setValue(64);

        SpentFuelRackBlockEntity rack = (SpentFuelRackBlockEntity) helper.getBlockEntity(rackPos);
        // Three-day-old Warm fuel gives less heat than Hot, so one turning cooler is enough to
        // outrun it.
        rack.insert(dated(SpentFuel.day(helper.getLevel().getGameTime()) - 3, CoolingGrade.WARM, 1));

        // Retried until the cooler turns and the rack counts it in its pool.
        helper.succeedWhen(() -> {
            PoolCoolerBlockEntity cooler = (PoolCoolerBlockEntity)
                    helper.getBlockEntity(coolerPos);
            helper.assertTrue(cooler.coolingCapacity() > 0,
                    "the cooler turns, at " + cooler.getSpeed() + " RPM");
            // Each retry rescans the pool so the cooler is seen once it starts turning.
            rack.update();
            rack.scanPool();
            // A small heat step is applied so isBoiling reflects the current balance of cooling
            // and decay heat.
            rack.applyHeat(1);
            helper.assertTrue(rack.getPool().coolerCapacity() > 0,
                    "the rack counts the cooler in its pool");
            helper.assertTrue(rack.getCooling() > rack.getDecayHeat() && !rack.isBoiling(),
                    "with the cooler the pool keeps up: "
                            + rack.getCooling() + " vs " + rack.getDecayHeat() + " kW");
            // The rack is cleared inside the check that passes; failed retries leave it in place
            // for the next attempt.
            discard(helper, rackPos);
        });
    }

    /** A rack brings the grades of the fuel it holds up to date. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void racksBringStoredGradesUpToDate(GameTestHelper helper) {
        BlockPos rackPos = new BlockPos(6, 2, 6);
        // Two blocks of water are enough here; this test checks grading only.
        pool(helper, rackPos, 2);
        SpentFuelRackBlockEntity rack = (SpentFuelRackBlockEntity) helper.getBlockEntity(rackPos);
        rack.insert(dated(SpentFuel.day(helper.getLevel().getGameTime()) - 30, CoolingGrade.HOT, 1));

        rack.update();

        helper.assertTrue(SpentFuel.gradeOf(rack.getInventory().getStackInSlot(0)) == CoolingGrade.AGED,
                "a month in the pool, it comes out Aged");
        helper.assertTrue(rack.getHottest() == CoolingGrade.AGED, "the rack reports it");
        discard(helper, rackPos);
        helper.succeed();
    }

    /**
     * A dry cask takes only spent fuel that is Warm or colder and lets almost nothing out.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void dryCaskRefusesHotFuel(GameTestHelper helper) {
        BlockPos caskPos = new BlockPos(6, 2, 6);
        helper.setBlock(caskPos, SpentFuelRegistry.DRY_CASK.get());
        DryCaskBlockEntity cask = (DryCaskBlockEntity) helper.getBlockEntity(caskPos);
        long today = SpentFuel.day(helper.getLevel().getGameTime());

        ItemStack hot = dated(today, CoolingGrade.HOT, 2);
        helper.assertTrue(!cask.accepts(hot), "Hot fuel is refused");
        // A copy keeps the original two assemblies for the check; the remainder of 2 shows the
        // whole stack was refused.
        helper.assertTrue(cask.insert(hot.copy()).getCount() == 2, "not even through a hopper");

        ItemStack warm = dated(today - 3, CoolingGrade.WARM, 1);
        helper.assertTrue(cask.insert(warm).isEmpty(), "Warm fuel goes in");
        // Fuel without a history counts as Warm too.
        helper.assertTrue(cask.insert(new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()))
                .isEmpty(), "so does fuel from before cooling existed");
        // Fresh uranium is refused, so the remainder keeps its count of one.
        helper.assertTrue(cask.insert(new ItemStack(AllNuclearItems.URANIUM.get())).getCount() == 1,
                "only spent fuel");

        cask.update();
        // The refused Hot stack and uranium are not counted: one Warm assembly plus one without
        // history makes two.
        helper.assertTrue(cask.getLoaded() == 2, "two assemblies inside, got " + cask.getLoaded());
        helper.assertTrue(cask.radiationStrength() <= 0.05 * cask.getBareEmission()
                        && cask.radiationStrength() > 0,
                "the cask lets almost nothing out: "
                        + cask.radiationStrength() + " of " + cask.getBareEmission());

        discard(helper, caskPos);
        helper.succeed();
    }

    // ---- reprocessing ----

    /**
     * Cooled and Aged fuel each have their own crushing recipe, with more fragments and less
     * waste than the recipe for fresher fuel.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void cooledFuelReprocessesBetter(GameTestHelper helper) {
        for (String fuel : List.of("low", "high", "mox")) {
            Item item = fuel.equals("mox") ? AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get()
                    : AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get();
            // Only the high variant uses 20% enrichment; low and MOX use 5%, and MOX ignores it.
            float enrichment = fuel.equals("high") ? 20f : 5f;
            String base = "crushing/" + fuel + "_spent_fuel_fragments";

            // Each grade matches exactly one recipe; no history, Hot and Warm share the base one.
            expectRecipe(helper, spent(item, enrichment, null), base);
            expectRecipe(helper, spent(item, enrichment, CoolingGrade.HOT), base);
            expectRecipe(helper, spent(item, enrichment, CoolingGrade.WARM), base);
            expectRecipe(helper, spent(item, enrichment, CoolingGrade.COOLED), base + "_cooled");
            expectRecipe(helper, spent(item, enrichment, CoolingGrade.AGED), base + "_aged");

            ProcessingRecipe<?, ?> fresh = processing(helper, base);
            ProcessingRecipe<?, ?> cooled = processing(helper, base + "_cooled");
            ProcessingRecipe<?, ?> aged = processing(helper, base + "_aged");
            if (fresh == null || cooled == null || aged == null) {
                // Returns at the first missing recipe, so later fuels in the list are not checked.
                return; // processing() has already reported the missing recipe.
            }

            Item fragments = AllNuclearItems.SPENT_FUEL_FRAGMENTS.get();
            Item waste = AllNuclearItems.RADIOACTIVE_WASTE.get();
            helper.assertTrue(expected(cooled, fragments) > expected(fresh, fragments)
                            && expected(aged, fragments) > expected(cooled, fragments),
                    fuel + ": cooler fuel gives more fragments");
            helper.assertTrue(expected(cooled, waste) < expected(fresh, waste)
                            && expected(aged, waste) < expected(cooled, waste),
                    fuel + ": and less waste");
        }
        helper.succeed();
    }

    /** The recipe manager must pick exactly one recipe for the stack: no overlaps. */
    private static void expectRecipe(GameTestHelper helper, ItemStack stack, String path) {
        ItemStackHandler slot = new ItemStackHandler(1);
        slot.setStackInSlot(0, stack);
        RecipeWrapper input = new RecipeWrapper(slot);
        List<ResourceLocation> matching = helper.getLevel().getRecipeManager()
                .getAllRecipesFor(AllRecipeTypes.CRUSHING.getType()).stream()
                .filter(holder -> holder.value().matches(input, helper.getLevel()))
                .map(RecipeHolder::id)
                .toList();
        // Comparing against a one-element list fails both when the stack matches nothing and when
        // two recipes overlap, and the message lists every id that did match.
        helper.assertTrue(matching.equals(List.of(id(path))),
                SpentFuel.gradeOf(stack) + " " + stack + " should only match " + path + ", matched " + matching);
    }

    /** Expected number of the given item per recipe run, counting output chances. */
    private static double expected(ProcessingRecipe<?, ?> recipe, Item item) {
        double total = 0;
        for (ProcessingOutput output : recipe.getRollableResults()) {
            if (output.getStack().is(item)) {
                // Chance times count gives the mean yield; an output of 2 at 0.5 chance adds 1.0,
                // and a stack listed twice in the results is summed.
                total += output.getChance() * output.getStack().getCount();
            }
        }
        return total;
    }

    // ---- helpers ----

    private static ItemStack dated(long day, CoolingGrade grade) {
        return dated(day, grade, 1);
    }

    private static ItemStack dated(long day, CoolingGrade grade, int count) {
        // Every dated helper builds 5% uranium, so two stacks made with the same day, grade and
        // count have equal components.
        ItemStack stack = new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get(), count);
        UraniumItem.setEnrichment(stack, 5f);
        stack.set(SpentFuelRegistry.SPENT_FUEL.get(), new SpentFuelData(day, grade));
        return stack;
    }

    /** Spent assembly of the given kind, at a grade or without history at all. */
    private static ItemStack spent(Item item, float enrichment, CoolingGrade grade) {
        ItemStack stack = new ItemStack(item);
        // Only the uranium assembly carries an enrichment tier; MOX is left without one.
        if (item == AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()) {
            UraniumItem.setEnrichment(stack, enrichment);
        }
        if (grade != null) {
            // Undated data is used so that the recipe match depends on the grade alone, not on the
            // game day.
            stack.set(SpentFuelRegistry.SPENT_FUEL.get(), SpentFuelData.undated(grade));
        }
        return stack;
    }

    /** Lays a walled pool: a waterlogged rack on a stone floor with {@code depth} blocks of water above it. */
    private static void pool(GameTestHelper helper, BlockPos rack, int depth) {
        helper.setBlock(rack.below(), Blocks.STONE);
        // The walls run from the rack's own level up to the water surface, so every water block is
        // enclosed on all four sides and none can flow out.
        for (int dy = 0; dy <= depth; dy++)
            for (Direction side : Direction.Plane.HORIZONTAL) {
                helper.setBlock(rack.above(dy).relative(side), Blocks.STONE);
            }
        helper.setBlock(rack, SpentFuelRegistry.SPENT_FUEL_RACK.get()
                .defaultBlockState().setValue(SpentFuelRackBlock.WATERLOGGED, true));
        // Water starts one above the rack because the rack's own cell is filled by waterlogging;
        // with depth 3 the pool holds four water cells.
        for (int dy = 1; dy <= depth; dy++) {
            helper.setBlock(rack.above(dy), Blocks.WATER);
        }
    }

    /** Empties a storage block's inventory and removes the block. */
    private static void discard(GameTestHelper helper, BlockPos pos) {
        if (helper.getLevel().getBlockEntity(helper.absolutePos(pos)) instanceof SpentFuelStorageBlockEntity store) {
            // Clears nine slots, which assumes every storage block entity here has at least nine;
            // emptying before removal keeps the held fuel from dropping into the test area.
            for (int slot = 0; slot < 9; slot++) {
                store.getInventory().setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
        // Removing the block after emptying it leaves the shared structure free of fuel for the
        // next test in the batch.
        helper.setBlock(pos, Blocks.AIR);
    }

    private static ProcessingRecipe<?, ?> processing(GameTestHelper helper, String path) {
        Optional<RecipeHolder<?>> holder = helper.getLevel().getRecipeManager().byKey(id(path));
        helper.assertTrue(holder.isPresent(), "missing recipe " + path);
        // A failed lookup has already failed the assertion above, so null only lets the caller
        // stop; the cast assumes the id names a processing recipe.
        return holder.map(h -> (ProcessingRecipe<?, ?>) h.value()).orElse(null);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
