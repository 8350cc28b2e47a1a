/*
 * Tests how the controller's torus multiblock unforms when a block of its vessel is removed, and
 * how it re-forms by itself once that block is put back. It also checks how wide an area
 * MultiblockRegistry indexes for the controller to hear block changes, and how rarely a formed,
 * idle tokamak syncs to clients or looks up its parts. Tokamaks come from TokamakTest.spawn, and
 * time passes through NuclearTestHost.tick.
 */
package org.solbenex.create_nuclearindustry.fusion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;

import static org.junit.jupiter.api.Assertions.*;

/** How the torus forms, breaks and mends, and how sparingly a formed one works at rest. */
class TokamakFormationTest {

    @Test
    void aBrokenTorusUnformsKeepsListeningToItsWholeRingAndReformsWhenMended() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(170);
        // The preset tokamak has major radius 4; the other assertions rest on this spawned shape.
        assertEquals(4, tokamak.getMajorRadius());
        assertTrue(tokamak.getCoilCount() > 0 && tokamak.getBlanketCount() > 0, "coils and blankets are counted");
        // The formed torus's bounds are taken before the break so the index can be checked against
        // the whole ring afterwards.
        BoundingBox torus = tokamak.getStructure().get().bounds();
        BlockPos wall = tokamak.getCenter().offset(-2, 0, 0);
        // The removed block's state is kept so the exact same block can be put back.
        var kept = level.getBlockState(wall);
        level.setBlock(wall, Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertFalse(tokamak.isFormed(), "a hole unforms it");
        // Even unformed, the indexed area must cover the old torus's centre and both corners;
        // otherwise putting the block back would never reach the controller, and it could not
        // re-form.
        BoundingBox bounds = MultiblockRegistry.indexedBounds(tokamak);
        assertTrue(bounds.isInside(torus.getCenter()) && bounds.isInside(new BlockPos(torus.minX(), torus.minY(), torus.minZ()))
                && bounds.isInside(new BlockPos(torus.maxX(), torus.maxY(), torus.maxZ())), "it still listens to the whole torus");
        level.setBlock(wall, kept, 3);
        NuclearTestHost.tick(5);
        assertTrue(tokamak.isFormed(), "mended, it re-forms by itself: " + tokamak.getValidationMessage());
    }

    @Test
    void aLoneControllerListensOnlyWhereATorusCanBeAndSaysWhatIsWrong() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(171).offset(20, 4, 20);
        level.setBlock(pos, AllNuclearBlocks.FUSION_CONTROLLER.get().defaultBlockState(), 3);
        NuclearTestHost.tick(3);
        FusionReactorBlockEntity tokamak = (FusionReactorBlockEntity) level.getBlockEntity(pos);
        // A formation attempt is forced at once, instead of waiting for the controller to try by
        // itself.
        tokamak.attemptFormation(null);
        assertFalse(tokamak.isFormed());
        assertTrue(MultiblockText.key(tokamak.getValidationMessage()).startsWith("create_nuclearindustry.tokamak."),
                "the problem is one of the tokamak's messages: " + tokamak.getValidationMessage());
        // reach comes from the larger of 4 and the configured maximum major radius, so the indexed
        // area may be at most 2·reach+1 blocks wide in X and Z.
        int reach = TokamakGeometry.controllerToAxis(Math.max(4, FusionConfig.maxMajorRadius));
        BoundingBox bounds = MultiblockRegistry.indexedBounds(tokamak);
        assertTrue(bounds.getXSpan() <= 2 * reach + 1 && bounds.getZSpan() <= 2 * reach + 1, "listens within reach: " + bounds);
    }

    @Test
    void atRestItSyncsAndLooksUpItsPartsSparingly() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(172);
        // Twenty ticks let the spawn settle before the baseline counts are taken.
        NuclearTestHost.tick(20);
        int sent = tokamak.clientSyncCount(), lookups = tokamak.partLookups();
        NuclearTestHost.tick(200);
        // Over 200 ticks, at most three syncs may go out.
        assertTrue(tokamak.clientSyncCount() - sent <= 3, "no sync every tick at rest");
        int looked = tokamak.partLookups() - lookups;
        // 200 ticks is ten seconds at Minecraft's 20 ticks per second, so about one lookup a
        // second gives 10; the range 5..11 allows for timing slack.
        assertTrue(looked >= 5 && looked <= 11, "parts looked up about once a second: " + looked);
    }
}
