/*
 * Game tests that give chosen blocks a random tick by hand, instead of waiting for the level to
 * pick them, and then check the block's state. The turbine test builds a steam turbine, waits for
 * its controller to form, then ticks each inner rotor along the axis and checks that its FORMED
 * property stays true. The two blast-door tests compare two cases: an open leaf with no controller
 * should close, and a leaf held open by a redstone-powered controller should stay open. Assertions
 * use test-relative positions, and level calls use absolute ones taken from helper.absolutePos.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.LeafState;
import org.solbenex.create_nuclearindustry.reactor.block.TurbineRotorBlock;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class RandomTickPerformanceTests {

    /**
     * Test-relative position of the turbine controller. It is also checked later as a position the
     * turbine must not own as a rotor.
     */
    private static final BlockPos CONTROLLER = new BlockPos(6, 6, 1);

    /** A random tick on a rotor the formed turbine owns leaves it formed. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void formedRotorsStayFormedOnRandomTicks(GameTestHelper helper) {
        // The returned structure is used only for its length and its at() mapping. Rotor ownership
        // is read from the controller's own structure once it has formed.
        TurbineStructure structure =
                TurbineTestBuilder.build(helper, TurbineTier.STEAM, CONTROLLER, 3, 3, 5);

        // Five ticks give the controller time to form before its structure is read.
        helper.runAfterDelay(5, () -> {
            AbstractTurbineControllerBlockEntity controller =
                    (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(CONTROLLER);
            // orElse(null) makes a missing structure fail through the assertion below, not through
            // an exception.
            TurbineStructure turbine = controller.getStructure().orElse(null);
            helper.assertTrue(turbine != null, "the turbine forms");

            // Skips the first and last axial index, so only inner positions are tested as rotors;
            // for a length of 5, a takes 1, 2 and 3.
            for (int a = 1; a < structure.length - 1; a++) {
                BlockPos rotor = structure.at(a, 0, 0);
                BlockPos absolute = helper.absolutePos(rotor);
                // ownsRotor takes absolute coordinates, unlike the helper's own methods.
                helper.assertTrue(turbine.ownsRotor(absolute),
                        "the turbine owns its rotor at " + rotor);

                BlockState state = helper.getBlockState(rotor);
                // Calling randomTick directly makes the tick certain, and it uses the level's own
                // random source.
                state.randomTick(helper.getLevel(), absolute, helper.getLevel().random);

                helper.assertBlockProperty(rotor, TurbineRotorBlock.FORMED, true);
            }
            // Negative check, so the test cannot pass just because ownsRotor returns true for
            // every position.
            helper.assertTrue(!turbine.ownsRotor(helper.absolutePos(CONTROLLER)),
                    "the controller is no rotor");
            helper.succeed();
        });
    }

    /** A leaf left open with no controller around shuts itself on a random tick. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void looseOpenLeafShutsOnARandomTick(GameTestHelper helper) {
        // The leaf is placed on its own, with no door frame or controller around it.
        BlockPos leaf = new BlockPos(6, 2, 6);
        helper.setBlock(leaf, CivilDefenseRegistry.STEEL_BLAST_DOOR.get().defaultBlockState()
                .setValue(BlastDoorBlock.LEAF, LeafState.OPEN));

        helper.runAfterDelay(1, () -> {
            BlockPos absolute = helper.absolutePos(leaf);
            // Precondition: if a controller covered this leaf, the test would not exercise the
            // loose-leaf case.
            helper.assertTrue(!BlastDoorBlock.hasControllerFor(helper.getLevel(), absolute),
                    "no controller around");

            helper.getBlockState(leaf).randomTick(helper.getLevel(), absolute,
                    helper.getLevel().random);

            // The state is read again because randomTick puts a new state into the level; the
            // state object read before the tick is immutable.
            helper.assertTrue(helper.getBlockState(leaf).getValue(BlastDoorBlock.LEAF)
                            == LeafState.CLOSED,
                    "a leaf left open with no controller shuts itself");
            helper.succeed();
        });
    }

    /** ...but a leaf its controller holds open stays open. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void heldOpenLeafStaysOpenOnARandomTick(GameTestHelper helper) {
        BlockPos controllerPos = BlastDoorTests.buildDoor(helper,
                CivilDefenseRegistry.STEEL_BLAST_DOOR.get(), 5, 3, 6, 2, 2);
        BlockPos leaf = new BlockPos(6, 4, 6);

        // Steps run in order: wait for the door to form, power the controller from its north
        // neighbour, wait for the leaf to open, then tick it. Each wait step retries until its
        // assertion passes or the 200-tick timeout runs out.
        helper.startSequence()
                .thenWaitUntil(() -> {
                    BlastDoorControllerBlockEntity controller = (BlastDoorControllerBlockEntity)
                            helper.getBlockEntity(controllerPos);
                    // The block entity or its layout can still be null before the door forms, so
                    // both are checked to keep the wait retrying.
                    helper.assertTrue(controller != null && controller.getLayout() != null,
                            "the door forms");
                })
                .thenExecute(() -> helper.setBlock(controllerPos.north(), Blocks.REDSTONE_BLOCK))
                .thenWaitUntil(() -> helper.assertTrue(
                        helper.getBlockState(leaf).getBlock() instanceof BlastDoorBlock
                                && helper.getBlockState(leaf).getValue(BlastDoorBlock.LEAF)
                                        == LeafState.OPEN,
                        "the door opens"))
                .thenExecute(() -> {
                    BlockPos absolute = helper.absolutePos(leaf);
                    // Confirms the leaf is covered before ticking it, which is the opposite of the
                    // loose-leaf test.
                    helper.assertTrue(BlastDoorBlock.hasControllerFor(helper.getLevel(), absolute),
                            "its controller covers the leaf");

                    helper.getBlockState(leaf).randomTick(helper.getLevel(), absolute,
                            helper.getLevel().random);

                    // The leaf must still be OPEN after the tick, because its controller holds it
                    // open.
                    helper.assertTrue(helper.getBlockState(leaf).getValue(BlastDoorBlock.LEAF)
                                    == LeafState.OPEN,
                            "a leaf its controller holds open stays open");
                })
                .thenSucceed();
    }
}
