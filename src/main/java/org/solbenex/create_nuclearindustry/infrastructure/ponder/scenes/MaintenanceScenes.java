/*
 * Builds one Ponder scene around a small reactor at x 1–5, revealed all at once, then walks
 * through an outage with fuel loading, a maintenance kit, a radiography camera and a redstone
 * detector. The player actions are hints drawn on the west face of the port column: fuel at the
 * port itself, the kit one block above and the camera one block below. Apart from revealing
 * sections, nothing in the world changes, and the detector's signal is only a visual effect. Text
 * comes from script.next() in call order.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceRegistry;

/**
 * Ponder scene for reactor maintenance.
 *
 * <p>Shows a small reactor: loading fuel through the port during an outage, using a
 * maintenance kit and a radiography camera, and a detector giving a redstone signal.</p>
 */
public final class MaintenanceScenes {

    /**
     * The class holds only static scene code, so no instances are made.
     */
    private MaintenanceScenes() {
    }

    public static void maintenance(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene entry = GuidePonderText.MAINTENANCE;
        PlantPonderText.Script script = entry.script();
        scene.title(entry.id(), entry.title().english());
        // A 9-wide plate at 0.85 scale.
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.85f);

        // The port is on the reactor's west side at y=3. The hatch sits two blocks higher in the
        // top layer and serves only as the target for the first text. The detector stands outside
        // the reactor at x=7.
        BlockPos port = util.grid().at(1, 3, 3);
        BlockPos hatch = util.grid().at(3, 5, 3);
        BlockPos detector = util.grid().at(7, 1, 2);

        scene.showBasePlate();
        scene.idle(10);
        scene.world().showSection(util.select().fromTo(1, 1, 1, 5, 5, 5), Direction.DOWN);
        scene.idle(15);

        // Introduce the reactor from its top.
        scene.overlay().showText(100)
                .text(script.next())
                .pointAt(util.vector().blockSurface(hatch, Direction.UP))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // Outage: load fuel through the port.
        scene.overlay().showOutline(PonderPalette.GREEN, "outage", util.select().fromTo(1, 1, 1, 5, 5, 5), 100);
        scene.overlay().showText(100)
                .text(script.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().blockSurface(port, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        // The fuel hint arrives 60 ticks into the 100-tick text, so both are on screen together.
        scene.idle(60);
        scene.overlay().showControls(util.vector().blockSurface(port, Direction.WEST), Pointing.RIGHT, 40)
                .rightClick()
                .withItem(new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get()));
        scene.idle(50);

        // Use a maintenance kit and a radiography camera on the reactor.
        scene.overlay().showControls(util.vector().blockSurface(port.above(), Direction.WEST), Pointing.RIGHT, 40)
                .rightClick()
                .withItem(new ItemStack(MaintenanceRegistry.MAINTENANCE_KIT.get()));
        scene.overlay().showText(100)
                .text(script.next())
                .pointAt(util.vector().blockSurface(port.above(), Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
        scene.overlay().showControls(util.vector().blockSurface(port.below(), Direction.WEST), Pointing.RIGHT, 40)
                .rightClick()
                .withItem(new ItemStack(IsotopeRegistry.RADIOGRAPHY_CAMERA.get()));
        scene.overlay().showText(90)
                .text(script.next())
                .pointAt(util.vector().blockSurface(port.below(), Direction.WEST))
                .placeNearTarget();
        scene.idle(100);

        // A detector gives a redstone signal.
        scene.world().showSection(util.select().position(detector), Direction.DOWN);
        scene.idle(15);
        // Only a visual pulse; the detector's block state is left untouched.
        scene.effects().indicateRedstone(detector);
        scene.overlay().showText(100)
                .text(script.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(detector))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
    }
}
