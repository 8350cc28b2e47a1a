package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearParticles;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

public class WasteStorageScenes {

    /** Surface danger above an unmanaged barrel, then the underground repository score. */
    public static void storage(SceneBuilder builder, SceneBuildingUtil util) {
        // The barrel sits one block above the ten-high ground column, at y=11, so it stands on the
        // surface.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("waste_storage", "Geological Waste Storage");
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(.45f);
        scene.setSceneOffsetY(0);

        // Ground from y=0 to y=10 is needed so that the buried barrels at y=1 are really
        // underground, while the surface is at y=10.
        Selection ground = util.select().fromTo(0, 0, 0, 6, 10, 6);
        scene.world().showSection(ground, Direction.UP);
        scene.idle(20);

        // Phase 1: a barrel on the surface, its area of effect around it.
        BlockPos surfaceBarrel = util.grid().at(2, 11, 4);
        scene.world().setBlock(surfaceBarrel, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState(), false);
        scene.world().showSection(util.select().position(surfaceBarrel), Direction.DOWN);
        scene.idle(10);
        scene.effects().emitParticles(util.vector().topOf(util.grid().at(2, 10, 4)),
                scene.effects().simpleParticleEmitter(AllNuclearParticles.RADIOACTIVE_DUST.get(), new Vec3(0, 0.02, 0)),
                3, 160);
        scene.overlay().showText(90)
                .text("At the surface a Waste Barrel irradiates whoever comes close, and slowly leaks into the ground around it.")
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(surfaceBarrel))
                .placeNearTarget();
        scene.idle(100);

        // Phase 2: the underground repository, scored by depth and surroundings.
        scene.addKeyframe();
        PonderCamera.turn(scene, -30);
        // The outlined row at y=3 only shows depth below the surface. It does not mark a fixed
        // limit.
        Selection depth = util.select().fromTo(0, 3, 0, 6, 3, 0);
        scene.overlay().showOutline(PonderPalette.WHITE, "depth", depth, 90);
        scene.overlay().showText(90)
                .text("Underground, a repository score decides: depth below the surface, host rock such as deepslate around it, Bentonite backfill on its faces and the waste form. Water within 4 blocks spoils it.")
                .pointAt(util.vector().blockSurface(util.grid().at(0, 3, 0), Direction.WEST))
                .placeNearTarget();
        scene.idle(100);

        // Phase 3: barrels buried and packed in Bentonite backfill.
        scene.addKeyframe();
        // The surface barrel is hidden before burial so the same barrel is not shown in two
        // places.
        scene.world().hideSection(util.select().position(surfaceBarrel), Direction.UP);
        scene.idle(10);
        Selection stored = util.select().fromTo(1, 1, 1, 4, 1, 1)
                .add(util.select().fromTo(1, 1, 2, 2, 1, 2));
        scene.world().setBlocks(stored, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get().defaultBlockState(), false);
        scene.world().showSection(stored, Direction.DOWN);
        scene.idle(15);
        // backfill() builds a new selection each time it is called, so the set and the shown
        // selection match while being separate objects.
        Selection backfill = backfill(util);
        scene.world().setBlocks(backfill, WasteRegistry.BENTONITE.get().defaultBlockState(), false);
        scene.world().showSection(backfill(util), Direction.DOWN);
        scene.idle(15);
        // The doubled percent sign assumes the text goes through format-style processing, which
        // turns it into one percent sign.
        scene.overlay().showText(100)
                .text("From a score of 80%% a package neither irradiates nor leaks. Raw barrels score lowest: bury them "
                        + "deep in host rock, pack them in Bentonite, or treat the waste first. The old Y=0 rule is a config option.")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(util.grid().at(2, 1, 1)))
                .placeNearTarget();
        scene.idle(110);
        PonderCamera.turn(scene, 30);
    }

    /** The backfill around the barrels. */
    private static Selection backfill(SceneBuildingUtil util) {
        // The backfill fills a 5x2x3 box around the six barrels, less the barrel cells themselves,
        // so Bentonite borders every barrel face that is inside the box. Any change to the barrel
        // positions in storage() must be made here too.
        Selection ring = util.select().fromTo(1, 1, 1, 5, 2, 3);
        Selection packages = util.select().fromTo(1, 1, 1, 4, 1, 1);
        return ring.substract(packages).substract(util.select().fromTo(1, 1, 2, 2, 1, 2));
    }
}
