/*
 * Checks that every reactor, turbine and fusion part listed in PARTS picks the facing expected for
 * a mock player's view and sneak state when placed by a click on a top face. Each test gives
 * expectFacing a yaw, a pitch, a sneak flag and the expected direction. expectFacing builds one
 * player and one hit, then asks every part in turn for its placement state. A part that gives no
 * state or a different FACING fails the test.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;

/**
 * Coverage for the facing of reactor, turbine and fusion parts: a placed
 * part faces the player, not the clicked face, and sneaking turns it away.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PartPlacementTests {

    /**
     * Parts are held as suppliers and resolved with get() only while a test runs. Any part added
     * here is checked by all three tests.
     */
    private static final List<Supplier<? extends Block>> PARTS = List.of(
            AllNuclearBlocks.REACTOR_FLUID_PORT,
            AllNuclearBlocks.REACTOR_FUEL_PORT,
            AllNuclearBlocks.REACTOR_REDSTONE_PORT,
            AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR,
            AllNuclearBlocks.COOLING_TOWER_FLUID_PORT,
            AllNuclearBlocks.TURBINE_OUTPUT,
            AllNuclearBlocks.TURBINE_FLUID_PORT,
            AllNuclearBlocks.TURBINE_EXHAUST_PORT,
            AllNuclearBlocks.FUSION_MAGNET_INPUT,
            AllNuclearBlocks.FUSION_FLUID_PORT,
            AllNuclearBlocks.FUSION_FUEL_INJECTOR,
            AllNuclearBlocks.FUSION_TURBINE_FLUID_PORT,
            AllNuclearBlocks.FUSION_PLASMA_TURBINE);

    /**
     * Both yaw 90 tests click the top face, so EAST here can come only from the player's view, not
     * from the clicked face.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void partsFaceThePlayerNotTheClickedFace(GameTestHelper helper) {
        // Looking west, so a part facing the player faces east.
        expectFacing(helper, 90f, 0f, false, Direction.EAST);
        // The framework needs an explicit succeed; a test that never calls it runs until its
        // timeout and fails.
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void sneakingTurnsPartsAway(GameTestHelper helper) {
        // The same view as the test above, but with the sneak flag set, so each part must pick the
        // opposite of EAST.
        expectFacing(helper, 90f, 0f, true, Direction.WEST);
        helper.succeed();
    }

    // Looking steeply down at a top face.
    @GameTest(template = "gametest/empty_13x16x13")
    public static void lookingDownFacesUp(GameTestHelper helper) {
        // Yaw 0 with pitch 80 looks almost straight down. A part that faces the player, who is
        // above it, faces UP.
        expectFacing(helper, 0f, 80f, false, Direction.UP);
        helper.succeed();
    }

    /**
     * One player and one hit are shared by every part, so any difference in the results comes from
     * the part's own placement logic. A part without the six-way FACING property fails inside
     * getValue rather than with the assertion message.
     */
    private static void expectFacing(GameTestHelper helper, float yRot, float xRot, boolean sneaking,
            Direction expected) {

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setYRot(yRot);
        // Body and head yaw are set to the same value, so the player looks the same way whichever
        // of the two the placement reads.
        player.setYHeadRot(yRot);
        player.setXRot(xRot);
        player.setShiftKeyDown(sneaking);

        // The test position is relative to the structure. The hit needs level coordinates, so it
        // is converted here.
        BlockPos spot = helper.absolutePos(new BlockPos(4, 1, 4));
        // A click on the top face of the block at that spot.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(spot).add(0, 0.5, 0),
                Direction.UP, spot, false);

        for (Supplier<? extends Block> part : PARTS) {
            Block block = part.get();
            BlockState state = block.getStateForPlacement(
                    new BlockPlaceContext(player, InteractionHand.MAIN_HAND,
                            new ItemStack(block), hit));
            // This is checked first, because the FACING read below would throw on a null state.
            helper.assertTrue(state != null, block + " gave no state");
            helper.assertTrue(state.getValue(BlockStateProperties.FACING) == expected,
                    block + " should face " + expected + ", got "
                            + state.getValue(BlockStateProperties.FACING));
        }
    }
}
