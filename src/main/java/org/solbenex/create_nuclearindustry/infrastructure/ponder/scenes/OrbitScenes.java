/*
 * Builds two Ponder scenes for orbit equipment as fixed timelines: blocks are revealed, kinetic
 * speeds set, and text boxes and click hints shown, with idle calls spacing each step in ticks.
 * Each scene takes its title and texts from a GuidePonderText entry and calls next() on that
 * entry's script once per text box, so the order of the showText calls decides which script text
 * goes with which step. groundStation powers a station and links it to a table with the tactical
 * linker. satelliteLaunch stacks a rocket column, loads a satellite, links controller, station and
 * table, then hides the column with smoke at its base.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

public final class OrbitScenes {

    /**
     * Text boxes outlast the idles that follow them: the first box lasts 100 ticks while the scene
     * idles 30 and then 80, so it is still up as the station starts turning.
     */
    public static void groundStation(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene entry = GuidePonderText.GROUND_STATION;
        PlantPonderText.Script s = entry.script();
        scene.title(entry.id(), entry.title().english());
        // A 7-wide plate from the origin covers grid 0 to 6 on X and Z, which holds the station,
        // motor, table and the 3..5 square shown later.
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(0.9f);

        BlockPos station = util.grid().at(2, 1, 2);
        BlockPos motor = util.grid().at(2, 0, 2);
        BlockPos table = util.grid().at(4, 1, 4);

        scene.showBasePlate();
        scene.idle(10);
        scene.world().showSection(util.select().position(station), Direction.DOWN);
        scene.overlay().showText(100)
            .text(s.next()).pointAt(util.vector().topOf(station))
            .placeNearTarget().attachKeyFrame();
        scene.idle(30);

        // The motor below and the station are both set to 32 so they turn at the same speed;
        // setting only one would leave the other still.
        scene.world().setKineticSpeed(util.select().position(motor), 32.0f);
        scene.world().setKineticSpeed(util.select().position(station), 32.0f);
        scene.effects().indicateSuccess(station);
        scene.idle(80);

        scene.overlay().showControls(util.vector().blockSurface(station, Direction.WEST),
            Pointing.RIGHT, 70).rightClick();
        scene.overlay().showText(110)
            .text(s.next()).pointAt(util.vector().blockSurface(station, Direction.WEST))
            .placeNearTarget().attachKeyFrame();
        scene.idle(120);

        scene.overlay().showText(110)
            .text(s.next()).pointAt(util.vector().topOf(station).add(0, 0.5, 0))
            .placeNearTarget().attachKeyFrame();
        scene.idle(120);

        scene.world().showSection(util.select().fromTo(3, 1, 3, 5, 1, 5), Direction.DOWN);
        scene.idle(15);
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        // The linker is clicked on the station first and on the table 55 ticks later, and both
        // blocks then flash success together.
        scene.overlay().showControls(util.vector().topOf(station), Pointing.DOWN, 50)
            .withItem(linker).rightClick();
        scene.idle(55);
        scene.overlay().showControls(util.vector().topOf(table), Pointing.DOWN, 50)
            .withItem(linker).rightClick();
        scene.effects().indicateSuccess(station);
        scene.effects().indicateSuccess(table);
        scene.overlay().showText(120)
            .text(s.next()).pointAt(util.vector().topOf(table))
            .placeNearTarget().attachKeyFrame();
        scene.idle(130);

        scene.overlay().showText(100)
            .text(s.next()).pointAt(util.vector().topOf(station))
            .placeNearTarget().attachKeyFrame();
        scene.idle(110);
    }

    public static void satelliteLaunch(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene entry = GuidePonderText.SATELLITE_LAUNCH;
        PlantPonderText.Script script = entry.script();
        scene.title(entry.id(), entry.title().english());
        scene.configureBasePlate(0, 0, 7);
        // A 0.55 scale, well below groundStation's 0.9, fits the eight-block column and the far
        // row at z=7 in view.
        scene.scaleSceneView(0.55f);

        BlockPos controller = util.grid().at(5, 0, 3);
        BlockPos lever = util.grid().at(5, 1, 3);
        BlockPos engine = util.grid().at(3, 1, 3);
        BlockPos fairing = util.grid().at(3, 8, 3);
        BlockPos table = util.grid().at(2, 1, 7);
        BlockPos station = util.grid().at(5, 1, 7);

        scene.showBasePlate();
        scene.idle(10);

        scene.world().showSection(util.select().fromTo(2, 0, 2, 4, 0, 4), Direction.DOWN);
        scene.world().showSection(util.select().fromTo(5, 0, 3, 6, 0, 3), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().fromTo(5, 0, 3, 6, 0, 3), 32.0f);
        // Reveals the column one block per 10 ticks from y=1 to y=8, 80 ticks in all, so the
        // fairing at (3,8,3) is the last block to appear.
        for (int y = 1; y <= 8; y++) {
            scene.world().showSection(util.select().position(3, y, 3), Direction.DOWN);
            scene.idle(10);
        }
        ItemStack satellite = new ItemStack(OrbitRegistry.COMMS_SATELLITE.get());
        scene.overlay().showControls(util.vector().blockSurface(fairing, Direction.WEST),
                Pointing.RIGHT, 70).withItem(satellite).rightClick();
        // The satellite starts 0.8 blocks west of the fairing's west face and drifts east at 0.1 a
        // tick with gravity off; after the 8-tick idle it has covered about that gap and is
        // discarded, so it seems to enter the fairing.
        ElementLink<EntityElement> incoming = scene.world().createItemEntity(
                util.vector().blockSurface(fairing, Direction.WEST).add(-0.8, 0, 0),
                new Vec3(0.1, 0, 0), satellite);
        scene.world().modifyEntity(incoming, e -> e.setNoGravity(true));
        scene.idle(8);
        scene.world().modifyEntity(incoming, Entity::discard);
        scene.effects().indicateSuccess(fairing);
        scene.overlay().showText(110)
            .text(script.next()).pointAt(util.vector().topOf(fairing))
            .placeNearTarget().attachKeyFrame();
        scene.idle(120);

        scene.overlay().showControls(util.vector().topOf(controller), Pointing.DOWN, 70)
            .rightClick();
        scene.overlay().showText(110)
            .text(script.next()).pointAt(util.vector().topOf(controller))
            .placeNearTarget().attachKeyFrame();
        scene.idle(120);

        // Turns the camera a quarter to bring the controller's east face into view and waits 20
        // ticks for the turn; after 120 ticks the lever is toggled off again and the camera turned
        // back by -90, restoring both.
        scene.rotateCameraY(90);
        scene.idle(20);
        scene.world().showSection(util.select().position(lever), Direction.DOWN);
        scene.world().toggleRedstonePower(util.select().position(lever));
        scene.effects().indicateRedstone(lever);
        scene.overlay().showText(110)
            .text(script.next()).pointAt(util.vector().blockSurface(controller, Direction.EAST))
            .placeNearTarget().attachKeyFrame();
        scene.idle(120);
        scene.world().toggleRedstonePower(util.select().position(lever));
        scene.rotateCameraY(-90);
        scene.idle(20);

        scene.world().showSection(util.select().fromTo(1, 0, 6, 3, 1, 8), Direction.DOWN);
        scene.world().showSection(util.select().fromTo(5, 0, 7, 5, 1, 7), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().fromTo(5, 0, 7, 5, 1, 7), 32.0f);
        scene.idle(15);
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        // A single linker click on the table flashes success on controller, station and table at
        // once.
        scene.overlay().showControls(util.vector().topOf(table), Pointing.DOWN, 70)
            .withItem(linker).rightClick();
        scene.effects().indicateSuccess(controller);
        scene.effects().indicateSuccess(station);
        scene.effects().indicateSuccess(table);
        scene.overlay().showText(120)
            .text(script.next()).pointAt(util.vector().topOf(table))
            .placeNearTarget().attachKeyFrame();
        scene.idle(130);

        // Hiding the column from y=1 to 8 removes the engine too, so the smoke rises from the
        // empty engine spot (8 particles a cycle for 25 cycles) and the last text points at the
        // pad block (3,0,3) beneath it.
        scene.world().hideSection(util.select().fromTo(3, 1, 3, 3, 8, 3), Direction.UP);
        scene.effects().emitParticles(util.vector().centerOf(engine),
                scene.effects().simpleParticleEmitter(ParticleTypes.LARGE_SMOKE,
                        new Vec3(0, 0.25, 0)), 8, 25);
        scene.overlay().showText(120)
            .text(script.next()).pointAt(util.vector().topOf(3, 0, 3))
            .placeNearTarget().attachKeyFrame();
        scene.idle(130);
    }

    private OrbitScenes() {
    }
}
