/*
 * Builds two Ponder scenes for engines laid out as one row along X at z=2: a controller at x=1,
 * body blocks after it and a nozzle at the east end. thermal fires the nozzle by powering a lever
 * on the controller, while antimatter places a generator there and feeds it a vial. Both switch
 * the nozzle's LIT state with modifyBlock and call jet for the exhaust, and take their texts in
 * order from a GuidePonderText script, one next() call per text box.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceRegistry;
import org.solbenex.create_nuclearindustry.propulsion.block.RocketNozzleBlock;

public final class PropulsionScenes {

    private PropulsionScenes() {
    }

    public static void thermal(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene entry = GuidePonderText.THERMAL_ENGINE;
        PlantPonderText.Script s = entry.script();
        scene.title(entry.id(), entry.title().english());
        // A 7-wide plate spans x 0 to 6, enough for the controller at x=1 through the nozzle at
        // x=5.
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(0.9f);

        BlockPos controller = util.grid().at(1, 1, 2);
        BlockPos nozzle = util.grid().at(5, 1, 2);
        BlockPos lever = util.grid().at(1, 2, 2);

        scene.showBasePlate();
        scene.idle(10);

        scene.world().showSection(util.select().position(controller), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(util.select().fromTo(2, 1, 2, 4, 1, 2), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(util.select().position(nozzle), Direction.WEST);
        scene.idle(15);
        // The outline runs from x=1 to 5 so controller, body and nozzle are framed as one engine
        // for 100 ticks.
        scene.overlay().showOutline(PonderPalette.WHITE, "engine",
            util.select().fromTo(1, 1, 2, 5, 1, 2), 100);
        scene.overlay().showText(110)
            .text(s.next()).pointAt(util.vector().blockSurface(controller, Direction.WEST))
            .placeNearTarget().attachKeyFrame();
        scene.idle(120);

        scene.overlay().showText(100)
            .text(s.next()).colored(PonderPalette.RED)
            .pointAt(util.vector().blockSurface(controller, Direction.NORTH))
            .placeNearTarget().attachKeyFrame();
        scene.idle(110);

        scene.overlay().showText(90)
            .text(s.next())
            .pointAt(util.vector().topOf(util.grid().at(3, 1, 2)))
            .placeNearTarget();
        scene.idle(100);

        scene.world().showSection(util.select().position(lever), Direction.DOWN);
        scene.idle(10);
        scene.world().toggleRedstonePower(util.select().position(lever));
        scene.effects().indicateRedstone(lever);
        // The trailing false changes the state without block-change particles; it runs with the
        // lever toggle and the jet, with no idle between, so the nozzle lights as the redstone
        // pulse shows.
        scene.world().modifyBlock(nozzle, state -> state.setValue(RocketNozzleBlock.LIT, true), false);
        jet(scene, nozzle, false);
        scene.overlay().showText(100)
            .text(s.next()).colored(PonderPalette.GREEN)
            .pointAt(util.vector().blockSurface(nozzle, Direction.EAST))
            .placeNearTarget().attachKeyFrame();
        scene.idle(110);

        scene.overlay().showText(110)
            .text(s.next()).colored(PonderPalette.RED)
            .pointAt(util.vector().topOf(nozzle))
            .placeNearTarget().attachKeyFrame();
        // Only 60 ticks pass here while this box lasts 110, so the warning stays up as the lever
        // goes off and the maintenance kit hint appears.
        scene.idle(60);

        // Toggling the same lever a second time turns it off, and LIT is cleared to match.
        scene.world().toggleRedstonePower(util.select().position(lever));
        scene.world().modifyBlock(nozzle, state -> state.setValue(RocketNozzleBlock.LIT, false), false);
        scene.overlay().showControls(util.vector().blockSurface(controller, Direction.WEST),
            Pointing.RIGHT, 40).rightClick()
            .withItem(new ItemStack(MaintenanceRegistry.MAINTENANCE_KIT.get()));
        scene.idle(60);
    }

    public static void antimatter(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene entry = GuidePonderText.ANTIMATTER_ENGINE;
        PlantPonderText.Script s = entry.script();
        scene.title(entry.id(), entry.title().english());
        // The plate grows to 8 wide (x 0 to 7) because the body now runs from x=2 to 5 and the
        // nozzle moves to x=6.
        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.85f);

        BlockPos controller = util.grid().at(1, 1, 2);
        BlockPos nozzle = util.grid().at(6, 1, 2);
        // The generator takes the spot above the controller that the lever holds in thermal.
        BlockPos generator = util.grid().at(1, 2, 2);

        scene.showBasePlate();
        scene.idle(10);

        scene.world().showSection(util.select().position(controller), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(util.select().fromTo(2, 1, 2, 5, 1, 2), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(util.select().position(nozzle), Direction.WEST);
        scene.idle(15);
        scene.overlay().showText(100)
            .text(s.next()).pointAt(util.vector().blockSurface(controller, Direction.WEST))
            .placeNearTarget().attachKeyFrame();
        scene.idle(110);

        scene.world().showSection(util.select().position(generator), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showControls(util.vector().blockSurface(controller, Direction.WEST),
            Pointing.RIGHT, 50).rightClick()
            .withItem(new ItemStack(AntimatterRegistry.ANTIMATTER_VIAL.get()));
        scene.overlay().showText(100)
            .text(s.next()).colored(PonderPalette.BLUE)
            .pointAt(util.vector().topOf(generator))
            .placeNearTarget().attachKeyFrame();
        scene.idle(110);

        scene.world().modifyBlock(nozzle, state -> state.setValue(RocketNozzleBlock.LIT, true), false);
        jet(scene, nozzle, true);
        // This outline covers only x 2 to 5, the body blocks between controller and nozzle.
        scene.overlay().showOutline(PonderPalette.GREEN, "coils",
            util.select().fromTo(2, 1, 2, 5, 1, 2), 100);
        scene.overlay().showText(100)
            .text(s.next())
            .pointAt(util.vector().topOf(util.grid().at(3, 1, 2)))
            .placeNearTarget().attachKeyFrame();
        scene.idle(110);

        scene.overlay().showText(90)
            .text(s.next()).colored(PonderPalette.RED)
            .pointAt(util.vector().blockSurface(nozzle, Direction.EAST))
            .placeNearTarget();
        scene.idle(100);

        // The generator is removed and the nozzle unlit in the same step, 10 ticks before the
        // closing text.
        scene.world().hideSection(util.select().position(generator), Direction.UP);
        scene.world().modifyBlock(nozzle, state -> state.setValue(RocketNozzleBlock.LIT, false), false);
        scene.idle(10);
        scene.overlay().showText(100)
            .text(s.next()).colored(PonderPalette.RED)
            .pointAt(util.vector().blockSurface(controller, Direction.WEST))
            .placeNearTarget().attachKeyFrame();
        scene.idle(110);
    }

    /**
     * Adding 0.6 on X to the block centre puts the source 0.1 past the east face, and particles
     * get a +X speed of 0.4; magnetic picks END_ROD over CLOUD, and the emitter runs 3 particles a
     * cycle for 60 cycles.
     */
    private static void jet(CreateSceneBuilder scene, BlockPos nozzle, boolean magnetic) {
        Vec3 mouth = Vec3.atCenterOf(nozzle).add(0.6, 0, 0);
        scene.effects().emitParticles(mouth,
                scene.effects().simpleParticleEmitter(
                        magnetic ? ParticleTypes.END_ROD : ParticleTypes.CLOUD,
                        new Vec3(0.4, 0, 0)), 3, 60);
    }
}
