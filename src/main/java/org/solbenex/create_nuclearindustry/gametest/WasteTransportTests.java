/*
 * Game tests that place waste cisterns and shielded casks in an empty arena and check them through
 * their public handlers: fluid and item capabilities, radiation dose, chunk contamination,
 * Create's mounted-storage codecs, a piston push and a hand-built carriage storage. Each test
 * builds its blocks by local position with the shared helpers at the bottom. cisternAt and caskAt
 * resolve block entities or return null, and empty clears and fully repairs containers afterwards.
 * Checks that need blocks to form use succeedWhen, which reruns the lambda each tick until no
 * assertion throws; the others use runAfterDelay callbacks that run once at fixed ticks. Tests
 * that leave contamination run in their own named batch and clean it through
 * ContaminationTests.clean, usually in a final callback or a finally block.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceKitItem;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelData;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.WasteCargo;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportConfig;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.breach.BreachEffects;
import org.solbenex.create_nuclearindustry.wastetransport.breach.MountedWasteStorage;
import org.solbenex.create_nuclearindustry.wastetransport.breach.TrainBreachMonitor;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlock;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlockEntity;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskMountedStorage;
import org.solbenex.create_nuclearindustry.wastetransport.cistern.WasteCisternBlockEntity;
import org.solbenex.create_nuclearindustry.wastetransport.cistern.WasteCisternMountedStorage;

// Game tests for the waste cask and cistern: blocks sharing a controller, the tank taking only
// spent-fuel solution, the cask's slots filtering and shielding until breached, spills leaving
// contamination, and the containers keeping their contents when mounted and moved.
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class WasteTransportTests {

    /**
     * Prefix for the contamination batches; each such test appends its own suffix. Tests in
     * different batches do not run together, so one test's chunk contamination cannot show up in
     * another's readings.
     */
    private static final String BATCH = "contamination_waste_";

    /**
     * Four cisterns in a 2x2 square on one layer must join into one tank. succeedWhen is used
     * because they join over the next ticks rather than on placement.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void wasteCisternFormsLikeATank(GameTestHelper helper) {
        // Local coordinates; helper.setBlock and cisternAt turn them into world positions relative
        // to the template.
        BlockPos origin = new BlockPos(3, 1, 3);
        List<BlockPos> cells = List.of(origin, origin.east(), origin.south(), origin.south().east());
        for (BlockPos cell : cells) {
            helper.setBlock(cell, cistern());
        }

        helper.succeedWhen(() -> {
            // The diagonal corner is read, not the origin, so the test sees that a block other
            // than the first one placed also found the controller.
            WasteCisternBlockEntity any = cisternAt(helper, origin.south().east());
            helper.assertTrue(any != null, "the cistern block entity should be there");
            // assertTrue throws when the condition is false, so this return only keeps the null
            // dereference below out of reach; the lambda is retried next tick.
            if (any == null) return;

            WasteCisternBlockEntity controller = any.controllerCistern();
            helper.assertTrue(controller != null, "the four blocks should share a controller");
            if (controller == null) return;

            // Four blocks, each holding one capacity multiplier.
            int expected = 4 * FluidTankBlockEntity.getCapacityMultiplier();
            // Capacity grows with block count: with a multiplier of m mB per block, the 2x2
            // cistern must report 4m.
            helper.assertTrue(controller.getTankInventory().getCapacity() == expected,
                    "a 2x2 cistern should hold " + expected + " mB, got "
                            + controller.getTankInventory().getCapacity());
            // Reference equality: each block must hand out the controller's own tank object, not a
            // separate handler of the same size.
            helper.assertTrue(any.fluidHandler() == controller.getTankInventory(),
                    "every block should expose the shared tank");
        });
    }

    /**
     * One block needs no forming, so the capability is checked straight away and the test succeeds
     * at once.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void wasteCisternTakesOnlyRadioactiveFluids(GameTestHelper helper) {
        BlockPos local = new BlockPos(4, 1, 4);
        helper.setBlock(local, cistern());
        BlockPos pos = helper.absolutePos(local);
        // The null side asks for the block's unsided fluid handler.
        IFluidHandler tank = helper.getLevel()
                .getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        helper.assertTrue(tank != null, "the cistern should expose a fluid handler");
        if (tank == null) {
            helper.succeed();
            return;
        }

        // EXECUTE is used rather than SIMULATE. If water were wrongly taken in, the tank would
        // hold it and the solution fill below would then fail as well.
        helper.assertTrue(tank.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE) == 0,
                "water is refused");
        helper.assertTrue(tank.fill(new FluidStack(Fluids.LAVA, 1000), IFluidHandler.FluidAction.EXECUTE) == 0,
                "lava is refused");
        // fill returns the amount accepted, so 1000 means the whole stack went in.
        helper.assertTrue(tank.fill(solution(1000), IFluidHandler.FluidAction.EXECUTE) == 1000,
                "spent fuel solution goes in");
        // Once it holds one fluid, another is refused.
        helper.assertTrue(tank.fill(new FluidStack(AllNuclearFluids.PLUTONIUM_NITRATE.get(), 1000),
                        IFluidHandler.FluidAction.EXECUTE) == 0,
                "a second fluid does not mix in");
        // Reached only if every assertion passed, since each failed assertTrue throws first.
        helper.succeed();
    }

    /**
     * Two casks along the Z axis, front and its south neighbour, must act as one inventory that
     * only takes waste.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void wasteCaskSharesAndFiltersItsSlots(GameTestHelper helper) {
        BlockPos front = new BlockPos(4, 1, 4);
        BlockPos back = front.south();
        helper.setBlock(front, cask(Direction.Axis.Z));
        helper.setBlock(back, cask(Direction.Axis.Z));
        // Game time read once at setup and passed to WasteCargo.acceptsItem, which takes the
        // current time as an argument.
        long now = helper.getLevel().getGameTime();

        helper.succeedWhen(() -> {
            IItemHandler frontSide = helper.getLevel()
                    .getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(front), null);
            IItemHandler backSide = helper.getLevel()
                    .getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(back), null);
            // The capability is looked up through each block separately, so both blocks are shown
            // to expose a handler.
            helper.assertTrue(frontSide != null && backSide != null, "both blocks should expose an inventory");
            if (frontSide == null || backSide == null) return;

            // Slot count doubles with two blocks: with, say, 9 slots per block, the shared handler
            // must show 18.
            helper.assertTrue(frontSide.getSlots() == 2 * WasteTransportConfig.caskSlotsPerBlock,
                    "two blocks should share " + 2 * WasteTransportConfig.caskSlotsPerBlock + " slots, got "
                            + frontSide.getSlots());

            // Not waste at all, so it is refused.
            ItemStack rubble = new ItemStack(Items.DIRT, 4);
            // The last argument true makes insertItem a simulation, so nothing is stored across
            // retries. The returned stack is the remainder, so a count of 4 means none of the dirt
            // was taken.
            helper.assertTrue(ItemHandlerHelper.insertItem(frontSide, rubble, true).getCount() == 4,
                    "dirt is refused");

            // High-level waste is accepted.
            ItemStack highLevel = new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 3);
            // An empty remainder means the whole stack of 3 would fit.
            helper.assertTrue(ItemHandlerHelper.insertItem(frontSide, highLevel, true).isEmpty(),
                    "high-level waste goes in");

            // Spent fuel goes in only once it has cooled.
            ItemStack hot = spentFuel(CoolingGrade.HOT);
            // Both stacks hold one item each, carrying spent-fuel data of a set cooling grade; see
            // spentFuel.
            ItemStack cooled = spentFuel(CoolingGrade.COOLED);
            // The filter is checked directly and through the handler. A remainder of 1 is the
            // whole single-item stack refused.
            helper.assertTrue(!WasteCargo.acceptsItem(hot, now)
                            && ItemHandlerHelper.insertItem(frontSide, hot, true).getCount() == 1,
                    "hot spent fuel is refused");
            // Same item as the hot stack, differing only in cooling grade, so the grade alone
            // decides acceptance.
            helper.assertTrue(ItemHandlerHelper.insertItem(frontSide, cooled, true).isEmpty(),
                    "cooled spent fuel goes in");

            // The two blocks are one container, so what the front accepts the back holds too.
            ItemHandlerHelper.insertItem(frontSide, new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get(), 5), false);
            // Summed over every slot of the back block, because the inserted stack may land in any
            // shared slot.
            int held = 0;
            for (int slot = 0; slot < backSide.getSlots(); slot++) {
                ItemStack stack = backSide.getStackInSlot(slot);
                if (stack.is(WasteRegistry.LOW_LEVEL_WASTE.get())) {
                    held += stack.getCount();
                }
            }
            // 5 is the count inserted for real through the front block just above.
            helper.assertTrue(held == 5, "what goes in through one block shows through the other, saw " + held);
        });
    }

    /**
     * Loads a cask, reads a mock player's dose while sealed, then breaches it and reads again. The
     * 100-tick timeout leaves room for the callbacks at 5 and 10 ticks.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "dose", timeoutTicks = 100)
    public static void wasteCaskShieldsUntilBreached(GameTestHelper helper) {
        // Placed one layer up, at local y 2.
        BlockPos local = new BlockPos(6, 2, 4);
        helper.setBlock(local, cask(Direction.Axis.X));

        // A player three blocks south of the cask, where the dose is read.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Three blocks south of the cask on the same layer; the player is centred on that block in
        // x and z and lowered 0.4.
        BlockPos target = helper.absolutePos(local.south(3));
        player.setPos(target.getX() + 0.5, target.getY() - 0.4, target.getZ() + 0.5);

        // One-element array so the lambda can store the sealed reading. -1 means not measured,
        // which the later callback checks.
        double[] sealed = {-1};
        // Runs once after 5 ticks, giving the cask block entity time to appear.
        helper.runAfterDelay(5, () -> {
            WasteCaskBlockEntity cask = caskAt(helper, local);
            helper.assertTrue(cask != null, "the cask block entity should be there");
            if (cask == null) return;

            // Load the cask and let the emitters pick up its new activity before reading the dose.
            cask.getInventoryOfBlock().setStackInSlot(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16));
            // Order matters: the cask recomputes its activity first, then the emitter index is
            // rebuilt, so RadiationHandler.update sees the new source.
            cask.refreshActivity();
            RadiationEmitters.reindex(helper.getLevel());

            // Computes the player's dose rate now and stores it in the player's RATE attachment,
            // read on the next line.
            RadiationHandler.update(player);
            sealed[0] = player.getData(AllNuclearRadiation.RATE);
            helper.assertTrue(cask.bareActivity() > 200.0,
                    "16 high-level waste should be over 200 rad/s bare, got " + cask.bareActivity());
            // The shield must pass under 0.5% of the bare activity: with 300 rad/s bare, the
            // sealed reading must stay below 1.5.
            helper.assertTrue(sealed[0] < cask.bareActivity() * 0.005,
                    "sealed, 3 blocks away should take almost nothing of " + cask.bareActivity()
                            + " rad/s, got " + sealed[0]);

            // Breaching is the only change between the two readings; no reindex happens in
            // between.
            cask.markBreached();
            RadiationHandler.update(player);
            float breached = player.getData(AllNuclearRadiation.RATE);
            // breached > 0 is needed because a sealed reading of 0 would make the 50x test pass
            // for any value. With sealed at 0.8, breached must reach at least 40.
            helper.assertTrue(breached > 0 && breached >= 50.0 * sealed[0],
                    "breached it should give at least 50 times more than sealed (" + sealed[0]
                            + "), got " + breached);
        });

        // Runs after the dose callback. It empties and repairs the cask, clears contamination and
        // only then succeeds, so a failed dose check still leaves the arena clean.
        helper.runAfterDelay(10, () -> {
            empty(helper, local);
            ContaminationTests.clean(helper, 1);
            // Fails if the first callback returned early without measuring, leaving the -1 marker.
            helper.assertTrue(sealed[0] >= 0, "the dose should have been measured");
            helper.succeed();
        });
    }

    /**
     * Spills two activities into the same chunk and checks that contamination doubles.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "spill")
    public static void wasteSpillScalesWithActivity(GameTestHelper helper) {
        // ServerLevel is needed by BreachEffects.spill and Contamination.get.
        ServerLevel level = helper.getLevel();
        // The chunk holding the arena centre; all readings are taken for this chunk.
        net.minecraft.world.level.ChunkPos arena = new net.minecraft.world.level.ChunkPos(
                helper.absolutePos(new BlockPos(6, 1, 6)));
        // Spill point at the middle block of that chunk, one above the template's base, so the
        // spill falls well inside the chunk it is measured in.
        BlockPos at = new BlockPos(arena.getMiddleBlockX(),
                helper.absolutePos(BlockPos.ZERO).getY() + 1, arena.getMiddleBlockZ());

        try {
            // The third argument is the activity; it is doubled for the second spill.
            BreachEffects.spill(level, at, 100);
            float small = org.solbenex.create_nuclearindustry.radiation.contamination.Contamination.get(level, arena);

            // Cleared between spills so that large measures only the second spill, not the sum of
            // both.
            ContaminationTests.clean(helper, 1);
            BreachEffects.spill(level, at, 200);
            float large = org.solbenex.create_nuclearindustry.radiation.contamination.Contamination.get(level, arena);

            helper.assertTrue(small > 0, "a spill should contaminate the chunk it falls in");
            // Only the proportion between the two spills is checked.
            helper.assertTrue(Math.abs(large - 2 * small) < 0.05 * large,
                    "twice the activity should leave twice the contamination: " + small + " then " + large);
        } finally {
            // finally clears the chunk even when an assertion throws.
            ContaminationTests.clean(helper, 1);
        }
        // Reached only when no assertion threw.
        helper.succeed();
    }

    /**
     * Fills a single cistern, breaks it and expects the chunk to become contaminated.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "break")
    public static void brokenFullCisternContaminates(GameTestHelper helper) {
        net.minecraft.world.level.ChunkPos arena = new net.minecraft.world.level.ChunkPos(
                helper.absolutePos(new BlockPos(6, 1, 6)));
        // World position of the template origin, used to turn the chunk middle back into local
        // coordinates.
        BlockPos base = helper.absolutePos(BlockPos.ZERO);
        // Chunk middle minus template origin gives the local x and z that put the cistern in the
        // centre of the measured chunk, at local y 1.
        BlockPos local = new BlockPos(arena.getMiddleBlockX() - base.getX(), 1,
                arena.getMiddleBlockZ() - base.getZ());
        helper.setBlock(local, cistern());
        // Read right after setBlock, without waiting a tick.
        WasteCisternBlockEntity any = cisternAt(helper, local);
        helper.assertTrue(any != null, "the cistern block entity should be there");

        try {
            if (any != null) {
                // One block's capacity multiplier is the whole capacity of a lone cistern, so the
                // tank is full.
                any.getTankInventory().fill(solution(FluidTankBlockEntity.getCapacityMultiplier()),
                        IFluidHandler.FluidAction.EXECUTE);
                // Checked before breaking so that a positive reading afterwards can only come from
                // the break.
                helper.assertTrue(org.solbenex.create_nuclearindustry.radiation.contamination.Contamination
                        .get(helper.getLevel(), arena) == 0.0f, "the arena should start clean");

                // Breaking a full cistern spills its contents.
                helper.destroyBlock(local);

                // Read straight after destroyBlock, so the spill must happen during the break
                // itself.
                helper.assertTrue(org.solbenex.create_nuclearindustry.radiation.contamination.Contamination
                        .get(helper.getLevel(), arena) > 0f,
                        "a full cistern broken should contaminate the ground");
            }
        } finally {
            // Cleanup runs even when an assertion above threw.
            ContaminationTests.clean(helper, 1);
        }
        helper.succeed();
    }

    // The kit is used on the other block of a two-block cask; two uses at half each seal a breach.
    @GameTest(template = "gametest/empty_13x16x13")
    public static void maintenanceKitPatchesABreachInTwoUses(GameTestHelper helper) {
        // Two casks along Z, the second one south of the first.
        BlockPos local = new BlockPos(4, 1, 4);
        helper.setBlock(local, cask(Direction.Axis.Z));
        helper.setBlock(local.south(), cask(Direction.Axis.Z));

        // The cask has to have formed before anything is serviced.
        helper.succeedWhen(() -> {
            // The block entity is read at the south block while the kit is used on the north one,
            // so a breach set through one block must be mended through the other.
            WasteCaskBlockEntity cask = caskAt(helper, local.south());
            helper.assertTrue(cask != null && cask.controllerCask() != null, "the cask should have formed");
            if (cask == null) return;

            // service takes a world position and a repair amount of 0.5 per use, and reports an
            // Outcome.
            helper.assertTrue(MaintenanceKitItem.service(helper.getLevel(), helper.absolutePos(local), 0.5)
                            == MaintenanceKitItem.Outcome.NOTHING_TO_DO,
                    "a sealed cask needs nothing");

            // succeedWhen may rerun this lambda; markBreached puts the cask back into a breached
            // state before each run of checks.
            cask.markBreached();
            helper.assertTrue(cask.isBreached(), "the breach belongs to the whole cask");

            BlockPos world = helper.absolutePos(local);
            helper.assertTrue(MaintenanceKitItem.service(helper.getLevel(), world, 0.5)
                            == MaintenanceKitItem.Outcome.MENDED, "the first use mends");
            // After one half-strength use the cask is still breached.
            helper.assertTrue(cask.isBreached(), "half mended is still breached");
            helper.assertTrue(MaintenanceKitItem.service(helper.getLevel(), world, 0.5)
                            == MaintenanceKitItem.Outcome.MENDED, "the second use mends");
            helper.assertTrue(!cask.isBreached(), "two uses seal it");
            // Once sealed, a further use reports nothing to do rather than mending again.
            helper.assertTrue(MaintenanceKitItem.service(helper.getLevel(), world, 0.5)
                            == MaintenanceKitItem.Outcome.NOTHING_TO_DO, "then there is nothing left to do");
        });
    }

    // A blast too small to destroy the cask still breaches it and spills its waste.
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "explosion", timeoutTicks = 100)
    public static void explosionBreachesASurvivingCask(GameTestHelper helper) {
        // Cask one layer up, at local y 2.
        BlockPos local = new BlockPos(6, 2, 6);
        helper.setBlock(local, cask(Direction.Axis.Z));

        // Runs once after 3 ticks, when the cask block entity exists.
        helper.runAfterDelay(3, () -> {
            WasteCaskBlockEntity cask = caskAt(helper, local);
            helper.assertTrue(cask != null, "the cask block entity should be there");
            if (cask == null) return;

            // Enough waste to leave a measurable spill behind.
            cask.getInventoryOfBlock().setStackInSlot(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16));

            // A blast two blocks away that breaks no blocks.
            Vec3 blast = Vec3.atCenterOf(helper.absolutePos(local.east(2)));
            // Power 3 with ExplosionInteraction.NONE and no source entity, two blocks east of the
            // cask: the blast breaks no blocks but still reaches the cask.
            helper.getLevel().explode(null, blast.x, blast.y, blast.z, 3.0f, Level.ExplosionInteraction.NONE);

            // The explosion is resolved inside explode, so its effects can be asserted straight
            // after the call.
            helper.assertTrue(helper.getBlockState(local).getBlock() instanceof WasteCaskBlock,
                    "the cask survives a blast that breaks no blocks");
            helper.assertTrue(cask.isBreached(), "but the blast breaches it");
            // Read for the chunk holding the cask, where its contents spill.
            helper.assertTrue(org.solbenex.create_nuclearindustry.radiation.contamination.Contamination
                            .get(helper.getLevel(), new net.minecraft.world.level.ChunkPos(helper.absolutePos(local))) > 0f,
                    "and its waste spills");
        });
        // Cleanup three ticks after the blast check: the cask is emptied and repaired, then
        // contamination is cleared.
        helper.runAfterDelay(6, () -> {
            empty(helper, local);
            ContaminationTests.clean(helper, 1);
            helper.succeed();
        });
    }

    // The mounted storages must survive their codec and put their contents back when unmounted.
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "codec")
    public static void wasteMountedStoragesRoundTrip(GameTestHelper helper) {
        // Source containers in the row at z 3; targets at z 7 receive the decoded storages.
        BlockPos cisternAt = new BlockPos(3, 1, 3);
        BlockPos caskAt = new BlockPos(6, 1, 3);
        // A second of each, for the decoded storages to unmount into.
        BlockPos cisternTo = new BlockPos(3, 1, 7);
        BlockPos caskTo = new BlockPos(6, 1, 7);
        helper.setBlock(cisternAt, cistern());
        helper.setBlock(caskAt, cask(Direction.Axis.Z));
        helper.setBlock(cisternTo, cistern());
        helper.setBlock(caskTo, cask(Direction.Axis.Z));

        // succeedWhen waits until all four block entities exist.
        helper.succeedWhen(() -> {
            net.minecraft.server.level.ServerLevel level = helper.getLevel();
            WasteCisternBlockEntity cistern = cisternAt(helper, cisternAt);
            WasteCaskBlockEntity cask = caskAt(helper, caskAt);
            WasteCisternBlockEntity toCistern = cisternAt(helper, cisternTo);
            WasteCaskBlockEntity toCask = caskAt(helper, caskTo);
            helper.assertTrue(cistern != null && cask != null && toCistern != null && toCask != null,
                    "all four containers should be there");
            if (cistern == null || cask == null || toCistern == null || toCask == null) return;

            // Filled only once, since this check may run more than once.
            if (cistern.getTankInventory().isEmpty()) {
                // 3000 mB with a breach, so both the amount and the flag must survive the codec.
                cistern.getTankInventory().fill(solution(3000), IFluidHandler.FluidAction.EXECUTE);
                cistern.markBreached();
                // Slot 2 is used so the check below also shows slot positions are kept, not just
                // the contents.
                cask.getInventoryOfBlock().setStackInSlot(2,
                        new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 7));
            }

            // Registry-aware NBT ops, so registry references inside item and fluid stacks can be
            // encoded and decoded.
            net.minecraft.resources.RegistryOps<net.minecraft.nbt.Tag> ops = level.registryAccess()
                    .createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE);

            // Mounts the lone cistern as Create mounted fluid storage, the same form it takes
            // inside a contraption.
            com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage mountedFluid =
                    org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry.CISTERN_STORAGE.get()
                            .mount(level, cistern.getBlockState(), helper.absolutePos(cisternAt), cistern);
            helper.assertTrue(mountedFluid != null, "the cistern's controller mounts");
            // Encode then parse through the base codec. result() yields an empty Optional on
            // either error, so a failure surfaces as a missing value, not an exception.
            var fluidBack = mountedFluid == null ? java.util.Optional.<com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage>empty()
                    : com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage.CODEC
                            .encodeStart(ops, mountedFluid).result()
                            .flatMap(tag -> com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage.CODEC
                                    .parse(ops, tag).result());
            // The decoded value must come back as the waste type, not just some mounted fluid
            // storage.
            helper.assertTrue(fluidBack.isPresent() && fluidBack.get() instanceof WasteCisternMountedStorage,
                    "the mounted cistern survives its codec");
            // Pattern variable restored is only bound when both parts of the condition hold.
            if (fluidBack.isPresent() && fluidBack.get() instanceof WasteCisternMountedStorage restored) {
                helper.assertTrue(restored.getFluid().getAmount() == 3000 && restored.isBreached(),
                        "fluid and breach survive the codec");
                // Unmounting at the second cistern places the fluid and the breach there.
                restored.unmount(level, toCistern.getBlockState(), helper.absolutePos(cisternTo), toCistern);
                // The target cistern started empty, so 3000 here can only come from the unmount.
                helper.assertTrue(toCistern.getTankInventory().getFluidAmount() == 3000,
                        "unmounting puts the fluid back");
                helper.assertTrue(toCistern.isBreached(), "and the breach");
            }

            // Mounts the single cask block with its inventory.
            com.simibubi.create.api.contraption.storage.item.MountedItemStorage mountedItems =
                    org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry.CASK_STORAGE.get()
                            .mount(level, cask.getBlockState(), helper.absolutePos(caskAt), cask);
            helper.assertTrue(mountedItems != null, "every cask block mounts");
            var itemsBack = mountedItems == null ? java.util.Optional.<com.simibubi.create.api.contraption.storage.item.MountedItemStorage>empty()
                    : com.simibubi.create.api.contraption.storage.item.MountedItemStorage.CODEC
                            .encodeStart(ops, mountedItems).result()
                            .flatMap(tag -> com.simibubi.create.api.contraption.storage.item.MountedItemStorage.CODEC
                                    .parse(ops, tag).result());
            // As with the cistern, the base codec must rebuild the waste cask's own type.
            helper.assertTrue(itemsBack.isPresent() && itemsBack.get() instanceof WasteCaskMountedStorage,
                    "the mounted cask survives its codec");
            if (itemsBack.isPresent() && itemsBack.get() instanceof WasteCaskMountedStorage restored) {
                // Slot 2 must still hold the 7 items set above.
                helper.assertTrue(restored.getStackInSlot(2).getCount() == 7, "the slots survive the codec");
                // Simulated insert into decoded slot 0: a remainder of 1 means the filter survived
                // decoding.
                helper.assertTrue(restored.insertItem(0, new ItemStack(net.minecraft.world.item.Items.DIRT), true).getCount() == 1,
                        "the decoded slots still refuse dirt");
                // Unmounting into the second cask writes the slots into that block's inventory.
                restored.unmount(level, toCask.getBlockState(), helper.absolutePos(caskTo), toCask);
                helper.assertTrue(toCask.getInventoryOfBlock().getStackInSlot(2).is(WasteRegistry.HIGH_LEVEL_WASTE.get()),
                        "unmounting puts the items back");
            }

            // Cleanup sits at the end of the lambda, so it runs only on the run where every
            // assertion passed, just before success.
            empty(helper, cisternAt, caskAt, cisternTo, caskTo);
            ContaminationTests.clean(helper, 1);
        });
    }

    // A mechanical piston pushes both containers two blocks; they arrive with their fluid, cargo
    // and breach state.
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "piston", timeoutTicks = 300)
    public static void pistonCarriesWasteContainersWithTheirCargo(GameTestHelper original) {
        // Wrapped in Create's test helper; the wrapper is used for every call below.
        com.simibubi.create.infrastructure.gametest.CreateGameTestHelper helper =
                com.simibubi.create.infrastructure.gametest.CreateGameTestHelper.of(original);
        // The cistern and cask sit in a row east of the piston, in its push direction.
        BlockPos pistonPos = new BlockPos(3, 1, 6);
        BlockPos cisternPos = pistonPos.east();
        BlockPos caskPos = pistonPos.east(2);

        // Create's blocks are looked up by registry id under the create namespace.
        Block piston = createBlock("mechanical_piston");
        Block pole = createBlock("piston_extension_pole");
        Block motor = createBlock("creative_motor");
        // Piston facing east with two extension poles behind it to the west; the test expects a
        // push of two blocks.
        helper.setBlock(pistonPos, piston.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.EAST));
        helper.setBlock(pistonPos.west(), pole.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.EAST));
        helper.setBlock(pistonPos.west(2), pole.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.EAST));
        helper.setBlock(cisternPos, cistern());
        helper.setBlock(caskPos, cask(Direction.Axis.Z));

        // The motor starts idle; the cargo is loaded and the motor started once the blocks are in place.
        boolean shaftAlongZ = isShaftAlongZ(helper.getBlockState(pistonPos));
        BlockPos motorPos = shaftAlongZ ? pistonPos.north() : pistonPos.above();
        helper.setBlock(motorPos, motor.defaultBlockState().setValue(BlockStateProperties.FACING,
                shaftAlongZ ? Direction.SOUTH : Direction.DOWN));
        // Speed set to 0 right after placing the motor, so the piston does not extend before the
        // containers are loaded.
        if (helper.getLevel().getBlockEntity(helper.absolutePos(motorPos)) instanceof CreativeMotorBlockEntity idle) {
            idle.generatedSpeed.setValue(0);
        }

        // After 3 ticks, when the containers exist, the cargo is loaded and only then is the motor
        // started.
        helper.runAfterDelay(3, () -> {
            WasteCisternBlockEntity cistern = cisternAt(helper, cisternPos);
            WasteCaskBlockEntity cask = caskAt(helper, caskPos);
            helper.assertTrue(cistern != null && cask != null, "both containers should be there before the push");
            if (cistern == null || cask == null) return;

            // 2500 mB in a still-sealed cistern, against a breached cask, so the two breach states
            // can be told apart after the move.
            cistern.getTankInventory().fill(solution(2500), IFluidHandler.FluidAction.EXECUTE);
            cask.markBreached();
            // Slot 4, checked again after the push.
            cask.getInventoryOfBlock().setStackInSlot(4, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 6));

            BlockEntity motorEntity = helper.getBlockEntity(motorPos);
            if (motorEntity instanceof CreativeMotorBlockEntity motorBase) {
                // Starting the motor at speed 64 drives the piston to extend.
                motorBase.generatedSpeed.setValue(64);
            }
        });

        // Checked once the containers have been put down at the end of the push.
        helper.succeedWhen(() -> {
            // Both containers are looked for two blocks east of where they started.
            WasteCisternBlockEntity moved = cisternAt(helper, cisternPos.east(2));
            WasteCaskBlockEntity movedCask = caskAt(helper, caskPos.east(2));
            helper.assertTrue(moved != null && movedCask != null,
                    "the piston should have pushed both containers two blocks and put them down");
            if (moved == null || movedCask == null) return;

            // Both the amount and the fluid type must arrive unchanged.
            helper.assertTrue(moved.getTankInventory().getFluidAmount() == 2500
                            && moved.getTankInventory().getFluid().is(AllNuclearFluids.SPENT_FUEL_SOLUTION.get()),
                    "the cistern keeps its fluid, got " + moved.getTankInventory().getFluid().getAmount());
            // Checks that the cask's breach did not spread to the cistern during the move.
            helper.assertTrue(!moved.isBreached(), "a sealed cistern arrives sealed");
            helper.assertTrue(movedCask.getInventoryOfBlock().getStackInSlot(4).getCount() == 6,
                    "the cask keeps its cargo");
            helper.assertTrue(movedCask.isBreached(), "and its breach");

            // The moved containers are emptied at their new positions.
            empty(helper, cisternPos.east(2), caskPos.east(2));
            ContaminationTests.clean(helper, 1);
        });
    }

    // Cargo on a carriage: shown in the contraption's storage, closed to loading from outside,
    // and breached as a whole when it derails.
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "train", timeoutTicks = 100)
    public static void wasteCargoIsExposedFilteredAndBreachedOnDerailment(GameTestHelper helper) {
        // The two containers are three blocks apart along x, matching the contraption-local offset
        // (3, 0, 0) given to the cask below.
        BlockPos cisternAt = new BlockPos(4, 1, 6);
        BlockPos caskAt = new BlockPos(7, 1, 6);
        helper.setBlock(cisternAt, cistern());
        helper.setBlock(caskAt, cask(Direction.Axis.Z));

        // Runs once after 3 ticks, when both block entities exist.
        helper.runAfterDelay(3, () -> {
            net.minecraft.server.level.ServerLevel level = helper.getLevel();
            WasteCisternBlockEntity cistern = cisternAt(helper, cisternAt);
            WasteCaskBlockEntity cask = caskAt(helper, caskAt);
            helper.assertTrue(cistern != null && cask != null, "both containers should be there");
            if (cistern == null || cask == null) return;

            cistern.getTankInventory().fill(solution(4000), IFluidHandler.FluidAction.EXECUTE);
            cask.getInventoryOfBlock().setStackInSlot(0, new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get(), 16));

            // The carriage's storage, built by hand from the two containers.
            com.simibubi.create.content.contraptions.MountedStorageManager trainCargo =
                    new com.simibubi.create.content.contraptions.MountedStorageManager();
            // Each block is added with its world position and a position local to the contraption;
            // the cistern is the local origin.
            trainCargo.addBlock(level, cistern.getBlockState(), helper.absolutePos(cisternAt),
                    net.minecraft.core.BlockPos.ZERO, cistern);
            trainCargo.addBlock(level, cask.getBlockState(), helper.absolutePos(caskAt),
                    new BlockPos(3, 0, 0), cask);
            // Called once both blocks are in, so that the combined item and fluid views read below
            // include them.
            trainCargo.initialize();

            // Exposed to the carriage...
            int exposed = 0;
            // Summed over every slot of the combined view, wherever the cask's stack ended up.
            for (int slot = 0; slot < trainCargo.getAllItems().getSlots(); slot++) {
                if (trainCargo.getAllItems().getStackInSlot(slot).is(WasteRegistry.HIGH_LEVEL_WASTE.get())) {
                    exposed += trainCargo.getAllItems().getStackInSlot(slot).getCount();
                }
            }
            helper.assertTrue(exposed == 16, "the cask's cargo should show in the contraption's items "
                    + "(not internal), saw " + exposed);
            // Tank 0 is the cistern, the only fluid storage added.
            helper.assertTrue(trainCargo.getFluids().getFluidInTank(0).getAmount() == 4000,
                    "the cistern's fluid should show in its fluids");

            // ...but not fillable from outside (a portable interface must not load a cask).
            helper.assertTrue(ItemHandlerHelper.insertItem(trainCargo.getAllItems(),
                            new ItemStack(net.minecraft.world.item.Items.DIRT, 2), false).getCount() == 2,
                    "a portable interface cannot load dirt into the cask");
            // EXECUTE, so a wrong acceptance would really change the amount checked after the
            // breach.
            helper.assertTrue(trainCargo.getFluids().fill(new FluidStack(Fluids.WATER, 1000),
                            IFluidHandler.FluidAction.EXECUTE) == 0,
                    "nor pump water into the cistern");

            // Derailment breaches them, spills in the carriage's chunk, and drains the cistern's spill share.
            Vec3 wreck = Vec3.atCenterOf(helper.absolutePos(cisternAt));
            // breachCargo returns how many containers it newly breached: both are sealed here, so
            // 2.
            helper.assertTrue(TrainBreachMonitor.breachCargo(level, wreck, trainCargo) == 2,
                    "a derailment breaches both containers");
            // Every mounted waste storage in the manager must now report itself breached.
            helper.assertTrue(MountedWasteStorage.of(trainCargo).stream()
                            .allMatch(org.solbenex.create_nuclearindustry.wastetransport.breach.MountedWasteStorage::isBreached),
                    "both are breached");
            // Read after the breach, from the same carriage storage.
            int remaining = trainCargo.getFluids().getFluidInTank(0).getAmount();
            // Expected drain is the configured fraction of 4000, rounded. A fraction of 0.25 gives
            // 1000, leaving 3000.
            int expectedLoss = (int) Math.round(4000.0
                    * WasteTransportConfig.spillFluidFraction);
            helper.assertTrue(remaining == 4000 - expectedLoss,
                    "the cistern should lose its spill share, " + (4000 - expectedLoss) + " left, got " + remaining);
            // Contamination is read for the chunk of the wreck position, not the cask's own chunk.
            helper.assertTrue(org.solbenex.create_nuclearindustry.radiation.contamination.Contamination
                            .get(level, new net.minecraft.world.level.ChunkPos(net.minecraft.core.BlockPos.containing(wreck))) > 0f,
                    "the cargo spills where the carriage is");
            // A second derailment finds both already breached: nothing more falls out.
            helper.assertTrue(TrainBreachMonitor.breachCargo(level, wreck, trainCargo) == 0,
                    "breaching them again spills nothing more");
        });
        // Cleanup three ticks after the cargo checks, then success.
        helper.runAfterDelay(6, () -> {
            empty(helper, cisternAt, caskAt);
            ContaminationTests.clean(helper, 1);
            helper.succeed();
        });
    }

    /**
     * For each local position, clears the contents of a cistern or cask and repairs it fully, so
     * no cargo or breach is left behind. Positions holding neither are skipped.
     */
    private static void empty(GameTestHelper helper, BlockPos... locals) {
        for (BlockPos local : locals) {
            // else-if: a position is checked as a cask only when it holds no cistern.
            if (cisternAt(helper, local) instanceof WasteCisternBlockEntity cistern) {
                cistern.clearContent();
                cistern.repair(1.0);
            } else if (caskAt(helper, local) instanceof WasteCaskBlockEntity cask) {
                cask.clearContent();
                cask.repair(1.0);
            }
        }
    }

    /**
     * Default state of the cistern block.
     */
    private static net.minecraft.world.level.block.state.BlockState cistern() {
        return WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get().defaultBlockState();
    }

    /**
     * Cask state with its horizontal axis set; casks that join are placed along the same axis in
     * these tests.
     */
    private static net.minecraft.world.level.block.state.BlockState cask(Direction.Axis axis) {
        return WasteTransportRegistry.SHIELDED_WASTE_CASK.get().defaultBlockState()
                .setValue(WasteCaskBlock.HORIZONTAL_AXIS, axis);
    }

    /**
     * Spent-fuel solution of the given amount in mB, the fluid the cistern accepts.
     */
    private static FluidStack solution(int amount) {
        return new FluidStack(AllNuclearFluids.SPENT_FUEL_SOLUTION.get(), amount);
    }

    /**
     * One depleted fuel item carrying spent-fuel data of the given grade. Undated data is used so
     * the grade alone sets its state.
     */
    private static ItemStack spentFuel(CoolingGrade grade) {
        ItemStack stack = new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get());
        stack.set(SpentFuelRegistry.SPENT_FUEL.get(), SpentFuelData.undated(grade));
        return stack;
    }

    /**
     * Block entity at a local position if it is a cistern, otherwise null. Callers check for null
     * before use.
     */
    private static WasteCisternBlockEntity cisternAt(GameTestHelper helper, BlockPos local) {
        return helper.getLevel().getBlockEntity(helper.absolutePos(local)) instanceof WasteCisternBlockEntity cistern
                ? cistern : null;
    }

    /**
     * Same as cisternAt, for casks.
     */
    private static WasteCaskBlockEntity caskAt(GameTestHelper helper, BlockPos local) {
        return helper.getLevel().getBlockEntity(helper.absolutePos(local)) instanceof WasteCaskBlockEntity cask
                ? cask : null;
    }

    /**
     * Looks up a block from Create's namespace by path, such as mechanical_piston.
     */
    private static Block createBlock(String path) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK
                .get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("create", path));
    }

    /**
     * Reads the piston's Boolean axis_along_first property by name: true gives false, so the motor
     * goes above the piston. With no such property, the shaft counts as running along Z.
     */
    private static boolean isShaftAlongZ(net.minecraft.world.level.block.state.BlockState piston) {
        for (net.minecraft.world.level.block.state.properties.Property<?> property : piston.getProperties()) {
            if (property.getName().equals("axis_along_first") && property.getValueClass() == Boolean.class) {
                return !(Boolean) piston.getValue(property);
            }
        }
        return true;
    }
}
