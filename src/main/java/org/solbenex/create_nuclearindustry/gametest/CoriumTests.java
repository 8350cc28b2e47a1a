package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.CoriumBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.CoriumModel;

/**
 * Gates for corium: what it becomes, how far it melts down, and what stops it.
 *
 * <p>The test without block destruction turns {@code blockDestruction} off and sets the previous
 * value back when it is done.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class CoriumTests {

    /**
     * Tests sharing a batch run together; the test that changes the global config gets its own
     * batch so the others never see it switched off.
     */
    private static final String BATCH = "contamination_corium";
    /** Energy of the corium dropped in these tests. */
    private static final int ENERGY = 7;
    /** Base of the stone column. */
    private static final BlockPos COLUMN = new BlockPos(6, 1, 6);
    /**
     * The stone fills y=1 to 10, and the corium sits at y=11 on top.
     */
    private static final int TOP = 11;

    private static BlockState corium(int energy) {
        // Heat and step both come from the one energy value, so every test drops corium with the
        // same state.
        return PwrRegistry.CORIUM.get().defaultBlockState()
                .setValue(CoriumBlock.HEAT, CoriumModel.heat(energy))
                .setValue(CoriumBlock.STEP, CoriumModel.step(energy));
    }

    private static void stoneColumnWithCorium(GameTestHelper helper) {
        for (int y = COLUMN.getY(); y < TOP; y++) {
            helper.setBlock(COLUMN.atY(y), Blocks.STONE);
        }
        helper.setBlock(COLUMN.atY(TOP), corium(ENERGY));
    }

    private static int countCorium(GameTestHelper helper) {
        int count = 0;
        // Scans the whole 13x16x13 template, 0..12 by 0..15 by 0..12.
        for (int x = 0; x <= 12; x++) {
            for (int y = 0; y <= 15; y++) {
                for (int z = 0; z <= 12; z++) {
                    if (helper.getBlockState(new BlockPos(x, y, z)).getBlock() instanceof CoriumBlock) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 700)
    public static void aMeltdownTurnsTheFuelIntoCorium(GameTestHelper helper) {
        // Fallout events are counted before the run so the check below counts only the ones this
        // meltdown adds.
        int events = ContainmentTestBuilder.falloutEvents(helper);
        FissionTestBuilder.build(helper, false);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        helper.runAfterDelay(5, () -> {
            reactor.getPhysicsSimulator().loadFuelAssembly(20.0F);
            reactor.getPhysicsSimulator().loadFuelAssembly(20.0F);
            // A large burst of external heat.
            reactor.getPhysicsSimulator().applyExternalHeat(4200.0);
            PwrModeTests.heat(reactor, 60.0);
        });
        helper.succeedWhen(() -> {
            helper.assertFalse(reactor.isFormed(), "the core melted");
            int corium = countCorium(helper);
            // The core of this build holds six fuel rods, one corium block each.
            helper.assertTrue(corium == 6,
                    "each of the six fuel rods became corium, found " + corium);
            // A lump lies just above the floor in the middle of the core.
            helper.assertBlockPresent(PwrRegistry.CORIUM.get(),
                    FissionTestBuilder.ORIGIN.offset(1, 1, 1));
            // And the structure around it is left standing.
            helper.assertBlockPresent(AllNuclearBlocks.REACTOR_CASING.get(),
                    FissionTestBuilder.WALL_CASING);
            helper.assertBlockPresent(AllNuclearBlocks.REACTOR_CASING.get(),
                    FissionTestBuilder.ORIGIN.offset(1, 0, 1));
            helper.assertBlockPresent(AllNuclearBlocks.REACTOR_CONTROLLER.get(),
                    FissionTestBuilder.CONTROLLER);
            // No containment here, so the release falls out.
            helper.assertTrue(ContainmentTestBuilder.falloutEvents(helper) > events,
                    "with no containment the release falls out");
            ContainmentTestBuilder.clearArena(helper);
            // Cleanup runs inside the success check so the shared world is reset before other
            // tests in the batch run.
            ContainmentTestBuilder.cleanFallout(helper, events, 3);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 400)
    public static void coriumMeltsABoundedDepthThenFreezes(GameTestHelper helper) {
        stoneColumnWithCorium(helper);
        // It melts down to y=7 and freezes there.
        BlockPos frozen = COLUMN.atY(7);
        helper.succeedWhen(() -> {
            helper.assertBlockPresent(PwrRegistry.SOLIDIFIED_CORIUM.get(), frozen);
            // Everything above it that was stone is now air.
            for (int y = frozen.getY() + 1; y <= TOP; y++) {
                helper.assertBlockPresent(Blocks.AIR, COLUMN.atY(y));
            }
            // And nothing below was touched.
            for (int y = COLUMN.getY(); y < frozen.getY(); y++) {
                helper.assertBlockPresent(Blocks.STONE, COLUMN.atY(y));
            }
            // Zero means the moving corium has frozen solid and none is still melting.
            helper.assertTrue(countCorium(helper) == 0, "no molten corium is left");
            ContainmentTestBuilder.clearArena(helper);
            ContaminationTests.clean(helper, 0);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 400)
    public static void aCoreCatcherStopsIt(GameTestHelper helper) {
        for (int x = 5; x <= 7; x++) {
            for (int z = 5; z <= 7; z++) {
                helper.setBlock(new BlockPos(x, 1, z), PwrRegistry.CORE_CATCHER.get());
            }
        }
        // Dropped onto the catcher, it freezes there.
        helper.setBlock(new BlockPos(6, 2, 6), corium(ENERGY));
        helper.succeedWhen(() -> {
            helper.assertTrue(countCorium(helper) == 0, "it froze");
            // And it froze on top of the catcher, not through it.
            for (int x = 5; x <= 7; x++) {
                for (int z = 5; z <= 7; z++) {
                    helper.assertBlockPresent(PwrRegistry.CORE_CATCHER.get(), new BlockPos(x, 1, z));
                }
            }
            int slag = 0;
            for (int x = 5; x <= 7; x++) {
                for (int z = 5; z <= 7; z++) {
                    if (helper.getBlockState(new BlockPos(x, 2, z))
                            .is(PwrRegistry.SOLIDIFIED_CORIUM.get())) {
                        slag++;
                    }
                }
            }
            // Exactly one block of slag lies on top of the catcher.
            helper.assertTrue(slag == 1, "the slag lies on the catcher, found " + slag);
            ContainmentTestBuilder.clearArena(helper);
            ContaminationTests.clean(helper, 0);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH + "_safe", timeoutTicks = 400)
    public static void withoutBlockDestructionItMeltsNothing(GameTestHelper helper) {
        // The global setting is saved here and put back only in the success check, so a failure or
        // timeout leaves it off.
        boolean destruction = PwrConfig.blockDestruction;
        PwrConfig.blockDestruction = false;
        stoneColumnWithCorium(helper);
        helper.succeedWhen(() -> {
            // It still freezes...
            helper.assertBlockPresent(PwrRegistry.SOLIDIFIED_CORIUM.get(), COLUMN.atY(TOP));
            // ...but the stone under it is untouched.
            for (int y = COLUMN.getY(); y < TOP; y++) {
                helper.assertBlockPresent(Blocks.STONE, COLUMN.atY(y));
            }
            PwrConfig.blockDestruction = destruction;
            ContainmentTestBuilder.clearArena(helper);
            ContaminationTests.clean(helper, 0);
        });
    }
}
