/*
 * Builds a Ponder scene about moderating and reflecting the reactor core. A floor, two back walls
 * and a 3×3×3 core appear first. Two core columns then turn into Graphite Moderator and one into
 * Beryllium Reflector, and each change is followed by an outline and a caption. Every caption
 * lasts fewer ticks than the idle after it, so it fades before the next one starts.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.Direction;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;

/**
 * Ponder scenes explaining the reactor's use of moderators and reflectors
 * in the core.
 */
public class ReactorModerationScenes {

    public static void moderation(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("reactor_moderation", "Moderating and Reflecting the Core");
        // Coordinates below are grid positions on this 7-block plate; the structure uses x and z 1
        // to 5, with y=1 as its floor.
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(0.6f);
        scene.setSceneOffsetY(-1f);

        Selection floor = util.select().fromTo(1, 1, 1, 5, 1, 5);
        // Walls fill the x=5 face and the z=5 face for y 2 to 4, leaving the other two sides of
        // the core uncovered.
        Selection backWalls = util.select().fromTo(5, 2, 1, 5, 4, 5)
                .add(util.select().fromTo(1, 2, 5, 4, 4, 5));
        Selection core = util.select().fromTo(2, 2, 2, 4, 4, 4);
        // Both graphite columns at x=4 (z=2 and z=4) lie inside the core selection, so the
        // replacement overwrites core blocks; the z=3 column between them stays fuel.
        Selection graphite = util.select().fromTo(4, 2, 2, 4, 4, 2)
                .add(util.select().fromTo(4, 2, 4, 4, 4, 4));
        // The reflector column at x=2, z=4 is a core edge column next to the z=5 wall.
        Selection reflector = util.select().fromTo(2, 2, 4, 2, 4, 4);

        scene.showBasePlate();
        scene.idle(10);
        scene.world().showSection(floor, Direction.UP);
        scene.world().showSection(backWalls, Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(core, Direction.DOWN);
        scene.idle(20);

        // Passing true spawns block particles as the columns switch, which makes the change
        // visible.
        scene.world().replaceBlocks(graphite, AllNuclearBlocks.GRAPHITE_MODERATOR.get().defaultBlockState(), true);
        scene.idle(15);

        scene.overlay().showOutline(PonderPalette.GREEN, "graphite", graphite, 90);
        scene.overlay().showText(90)
                .text("Graphite Moderator fills whole interior columns. It slows neutrons, so the Fuel Channels sharing a face with it split more often.")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().centerOf(util.grid().at(4, 3, 2)))
                .placeNearTarget();
        scene.idle(100);

        // The x=4, z=3 column has graphite at z=2 and z=4 on both sides, which is the
        // two-neighbour case the caption calls fully moderated.
        scene.overlay().showOutline(PonderPalette.RED, "moderated", util.select().fromTo(4, 2, 3, 4, 4, 3), 90);
        // The doubled percent sign shows as a single % once the caption is formatted.
        scene.overlay().showText(90)
                .text("A fuel column with two graphite neighbours is fully moderated; one with a single neighbour, half. A fully moderated core is 35%% more reactive.")
                .colored(PonderPalette.RED)
                .pointAt(util.vector().centerOf(util.grid().at(4, 3, 3)))
                .placeNearTarget();
        scene.idle(100);

        // The keyframe lets the viewer skip straight to the reflector part.
        scene.addKeyframe();
        scene.world().replaceBlocks(reflector, AllNuclearBlocks.BERYLLIUM_REFLECTOR.get().defaultBlockState(), true);
        scene.idle(15);

        scene.overlay().showOutline(PonderPalette.WHITE, "reflector", reflector, 90);
        scene.overlay().showText(90)
                .text("Beryllium Reflector belongs in the columns that touch the shell: it bounces escaping neutrons back into the core.")
                .pointAt(util.vector().centerOf(util.grid().at(2, 3, 4)))
                .placeNearTarget();
        scene.idle(100);

        // This caption has no outline and changes no block; it points at the x=2, z=2 corner
        // column.
        scene.overlay().showText(100)
                .text("A ring lined all round adds reactivity too. Both make the same fuel more reactive, so leave room for enough Control Rods.")
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector().centerOf(util.grid().at(2, 3, 2)))
                .placeNearTarget();
        scene.idle(110);
    }
}
