// Stand-in for the host: Minecraft's GameTestRunner (places test structures in a level and starts the tests).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class GameTestRunner {
    /** Space left between two tests' structures, in blocks. */
    private static final int SPACING = 5;

    private GameTestRunner() {
    }

    /**
     * Places the test's structure with its lowest corner at origin, then starts the test and hands
     * it to the ticker.
     */
    public static GameTestInfo runTest(TestFunction function, ServerLevel level, BlockPos origin, GameTestTicker ticker) {
        StructureTemplate template = level.getStructureManager().get(ResourceLocation.parse(function.structureName()))
                .orElseThrow(() -> new IllegalStateException("Missing test structure " + function.structureName()));
        template.placeInWorld(level, origin, origin, new StructurePlaceSettings(), level.getRandom(), 2);
        GameTestInfo info = new GameTestInfo(function, level, origin, template.getSize());
        ticker.add(info);
        info.startTest();
        return info;
    }

    /** Runs the tests side by side along +x from start, each structure SPACING blocks from the last. */
    public static List<GameTestInfo> runTests(Collection<TestFunction> functions, ServerLevel level, BlockPos start, GameTestTicker ticker) {
        List<GameTestInfo> infos = new ArrayList<>();
        BlockPos origin = start;
        for (TestFunction function : functions) {
            GameTestInfo info = runTest(function, level, origin, ticker);
            infos.add(info);
            Vec3i size = info.getStructureSize();
            origin = origin.offset(size.getX() + SPACING, 0, 0);
        }
        return infos;
    }
}
