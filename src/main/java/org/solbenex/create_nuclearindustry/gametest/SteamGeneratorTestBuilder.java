/*
 * Places a steam generator for tests: a three-by-three column, tallness blocks high and centred on
 * feet, with a tube bundle in the middle column between the bottom and top layers. The controller
 * and the four ports are set after the column, so each replaces one casing block. The position
 * helpers give tests the same coordinates the builder uses, and the GameTestHelper overloads wrap
 * the helper in a BlockPlacer and forward to the BlockPlacer versions.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorPortBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorPortRole;

/** Builds a test steam generator: a 3x3 casing column with a tube bundle core, a controller and four ports. */
public final class SteamGeneratorTestBuilder {

    private SteamGeneratorTestBuilder() {}

    public static void build(GameTestHelper helper, BlockPos feet, int tallness) {
        build(BlockPlacer.of(helper), feet, tallness);
    }

    public static void build(BlockPlacer helper, BlockPos feet, int tallness) {
        for (int y = 0; y < tallness; y++)
            for (int x = -1; x <= 1; x++)
                for (int z = -1; z <= 1; z++) {
                    // Only the centre column, leaving out its bottom and top layers, becomes
                    // bundle: with tallness 4 that is layers 1 and 2, and a tallness of 2 or less
                    // gives no bundle at all.
                    boolean bundle = x == 0 && z == 0 && y > 0 && y < tallness - 1;
                    helper.set(feet.offset(x, y, z), bundle
                            ? PwrRegistry.STEAM_GENERATOR_TUBE_BUNDLE.get()
                            : PwrRegistry.STEAM_GENERATOR_CASING.get());
                }

        // The controller faces north, which is the wall it sits in at z minus one.
        helper.set(controller(feet), PwrRegistry.STEAM_GENERATOR_CONTROLLER.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        port(helper, primaryIn(feet), SteamGeneratorPortRole.PRIMARY_IN);
        port(helper, primaryOut(feet), SteamGeneratorPortRole.PRIMARY_OUT);
        port(helper, feedIn(feet), SteamGeneratorPortRole.FEED_IN);
        port(helper, steamOut(feet, tallness), SteamGeneratorPortRole.STEAM_OUT);
    }

    public static void port(GameTestHelper helper, BlockPos at, SteamGeneratorPortRole role) {
        port(BlockPlacer.of(helper), at, role);
    }

    public static void port(BlockPlacer helper, BlockPos at, SteamGeneratorPortRole role) {
        // Every port is the same block, and only its ROLE property tells them apart.
        helper.set(at, PwrRegistry.STEAM_GENERATOR_PORT.get().defaultBlockState()
                .setValue(SteamGeneratorPortBlock.ROLE, role));
    }

    /** On the north wall, one block above the bottom layer. */
    public static BlockPos controller(BlockPos feet) {
        return feet.offset(0, 1, -1);
    }

    /**
     * Primary in sits on the west wall two layers up, primary out on the south wall and feed in on
     * the east wall one layer up; primary in falls inside the column only when tallness is at
     * least 3.
     */
    public static BlockPos primaryIn(BlockPos feet)  { return feet.offset(-1, 2, 0); }
    public static BlockPos primaryOut(BlockPos feet) { return feet.offset(0, 1, 1); }
    public static BlockPos feedIn(BlockPos feet)     { return feet.offset(1, 1, 0); }
    /**
     * The steam outlet replaces the top centre block: with tallness 4 it is at layer 3.
     */
    public static BlockPos steamOut(BlockPos feet, int tallness) { return feet.offset(0, tallness - 1, 0); }
}
