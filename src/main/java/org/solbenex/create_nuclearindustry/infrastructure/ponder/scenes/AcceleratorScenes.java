/*
 * Builds two Ponder scenes as timed scripts of steps. Each method wraps the builder in a
 * CreateSceneBuilder, sets the title from the scene's text entry, and lays out a base plate. It
 * then reveals block sections one at a time, outlines groups of blocks and shows text, pausing
 * with idle calls so each step plays out before the next. Each text box takes the next line of the
 * script with lines.next(), so the order of these calls decides which line appears at each step.
 * Both scenes end by calling preview methods on block entities so the finished machine is shown
 * running.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.TargetStationBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.interlock.BeamInterlockBlock;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;

/**
 * Ponder scenes for the linear accelerator and the synchrotron.
 */
public class AcceleratorScenes {

	// The linear accelerator: source, cavities, quadrupoles and dump.

	public static void linac(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		// The title and every text box come from this one entry, so the scene's id and its wording
		// stay together.
		PlantPonderText.Scene text = GuidePonderText.ACCELERATOR_LINAC;
		PlantPonderText.Script lines = text.script();

		scene.title(text.id(), text.title().english());
		// Makes a 9-block-wide plate starting at x=0, z=0, so x runs from 0 to 8 and the dump at
		// x=8 sits on the last column.
		scene.configureBasePlate(0, 0, 9);
		scene.scaleSceneView(.8f);

		BlockPos controller = util.grid().at(0, 1, 2);
		BlockPos source = util.grid().at(1, 1, 2);
		BlockPos cavity = util.grid().at(3, 1, 2);
		BlockPos quadrupole = util.grid().at(6, 1, 2);
		BlockPos dump = util.grid().at(8, 1, 2);

		scene.showBasePlate();
		scene.idle(10);

		// The controller comes first.
		scene.world().showSection(util.select().position(controller), Direction.DOWN);
		scene.idle(15);
		// Text durations and idle calls are in ticks. Each step waits ten ticks longer than its
		// text stays up, so here the 80-tick text is gone before the 90-tick idle ends and the
		// next block appears.
		scene.overlay().showText(80).text(lines.next())
				.pointAt(util.vector().blockSurface(controller, Direction.WEST)).placeNearTarget()
				.attachKeyFrame();
		scene.idle(90);

		scene.world().showSection(util.select().position(source), Direction.DOWN);
		scene.idle(15);
		scene.overlay().showText(90).text(lines.next()).pointAt(util.vector().topOf(source)).placeNearTarget()
				.attachKeyFrame();
		scene.idle(100);

		// The run takes form: source → cavities → quadrupoles → dump.
		scene.world().showSection(util.select().fromTo(2, 1, 2, 5, 1, 2), Direction.DOWN);
		scene.idle(15);
		scene.overlay().showOutline(PonderPalette.OUTPUT, "cavities", util.select()
				.fromTo(3, 1, 2, 4, 1, 2), 90);
		scene.overlay().showText(90).text(lines.next()).pointAt(util.vector().topOf(cavity))
				.placeNearTarget().attachKeyFrame();
		scene.idle(100);

		scene.world().showSection(util.select().fromTo(6, 1, 2, 7, 1, 2), Direction.DOWN);
		scene.idle(15);
		// Outlines the quadrupole at x=2, shown in the earlier range, together with the one at
		// x=6, so both ends of the cavity run are marked at the same time.
		scene.overlay().showOutline(PonderPalette.RED, "quadrupoles", util.select()
				.position(2, 1, 2).add(util.select().position(quadrupole)), 90);
		scene.overlay().showText(90).text(lines.next()).pointAt(util.vector().topOf(quadrupole))
				.placeNearTarget();
		scene.idle(100);

		scene.world().showSection(util.select().position(dump), Direction.DOWN);
		scene.idle(15);
		scene.overlay().showText(90).text(lines.next()).pointAt(util.vector().topOf(dump))
				.placeNearTarget().attachKeyFrame();
		scene.idle(100);

		// The row beside the beam line.
		scene.world().showSection(util.select().fromTo(2, 1, 1, 6, 1, 1), Direction.SOUTH);
		scene.idle(15);
		scene.overlay().showText(90).text(lines.next()).pointAt(
				util.vector().blockSurface(util.grid().at(3, 1, 1), Direction.NORTH))
				.placeNearTarget().attachKeyFrame();
		scene.idle(100);

		// Closing with a preview run of the beam.
		scene.overlay().showControls(util.vector().blockSurface(controller, Direction.WEST), Pointing.LEFT, 40)
				.rightClick();
		scene.idle(20);
		// Only the client-side preview of the beam is triggered. This happens after the
		// right-click hint has been shown for 20 ticks.
		scene.world().modifyBlockEntity(controller, AcceleratorControllerBlockEntity.class,
				be -> be.previewBeam(25.0, 180.0));
		scene.overlay().showText(100).text(lines.next()).colored(PonderPalette.GREEN)
				.pointAt(util.vector().topOf(util.grid().at(5, 1, 2))).placeNearTarget();
		scene.idle(110);
	}

	// The synchrotron: the ring, acceleration, the target station
	// and the trap.

	public static void synchrotron(SceneBuilder builder, SceneBuildingUtil util) {
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		PlantPonderText.Scene text = GuidePonderText.ACCELERATOR_SYNCHROTRON;
		PlantPonderText.Script lines = text.script();

		scene.title(text.id(), text.title().english());
		// Uses a 16-block plate, so x and z run from 0 to 15, which leaves room for the station at
		// x=15.
		scene.configureBasePlate(0, 0, 16);
		// This scale is smaller than the linac's 0.8, because the plate here is 16 blocks wide
		// instead of 9.
		scene.scaleSceneView(.55f);

		BlockPos controller = util.grid().at(0, 1, 8);
		BlockPos injection = util.grid().at(2, 1, 8);
		BlockPos extraction = util.grid().at(14, 1, 8);
		BlockPos station = util.grid().at(15, 1, 8);
		BlockPos trap = util.grid().at(15, 1, 7);
		BlockPos cryo = util.grid().at(1, 1, 10);
		BlockPos interlock = util.grid().at(1, 1, 6);
		BlockPos cavity = util.grid().at(7, 1, 2);

		scene.showBasePlate();
		scene.idle(10);

		// Controller and injection point.
		scene.world().showSection(util.select().fromTo(0, 1, 8, 2, 1, 8), Direction.DOWN);
		scene.idle(15);
		scene.overlay().showText(90).text(lines.next()).pointAt(util.vector().topOf(injection))
				.placeNearTarget().attachKeyFrame();
		scene.idle(100);

		// The ring itself.
		scene.world().showSection(util.select().fromTo(2, 1, 2, 14, 1, 14)
				.substract(util.select().position(injection)), Direction.DOWN);
		// The ring section just shown spans 2..14 on both axes but leaves out the injection block,
		// which was already revealed with the controller.
		scene.idle(20);
		scene.overlay().showText(90).text(lines.next()).pointAt(util.vector().topOf(util.grid().at(8, 1, 14)))
				.placeNearTarget().attachKeyFrame();
		scene.idle(100);

		// This outline has no idle after it, so it stays up alongside the cavity outline and the
		// text that follow. All three last about 90 ticks.
		scene.overlay().showOutline(PonderPalette.RED, "quadrupoles", util.select().position(4, 1, 4)
				.add(util.select().position(9, 1, 2)).add(util.select().position(14, 1, 10))
				.add(util.select().position(8, 1, 14)).add(util.select().position(4, 1, 12)), 90);

		// The RF cavity on one straight.
		scene.overlay().showOutline(PonderPalette.OUTPUT, "cavity",
				util.select().position(cavity), 90);
		scene.overlay().showText(90).text(lines.next()).pointAt(util.vector().topOf(util.grid().at(9, 1, 2)))
				.placeNearTarget();
		scene.idle(100);

		// The cryogenics and the superconducting sections.
		scene.world().showSection(util.select().position(cryo), Direction.EAST);
		scene.idle(15);

		// Marks the blocks on x=2 on either side of the injection point at z=8 (z=6..7 and
		// z=9..10), and also the RF cavity.
		scene.overlay().showOutline(PonderPalette.BLUE, "superconducting",
				util.select().fromTo(2, 1, 6, 2, 1, 7).add(util.select().fromTo(2, 1, 9, 2, 1, 10))
						.add(util.select().position(cavity)),
				100);
		scene.overlay().showText(100).text(lines.next())
				.pointAt(util.vector().blockSurface(cryo, Direction.WEST)).placeNearTarget()
				.attachKeyFrame();
		scene.idle(110);

		scene.world().showSection(util.select().fromTo(7, 1, 1, 10, 1, 1), Direction.SOUTH);
		scene.idle(15);

		scene.overlay().showText(80).text(lines.next()).pointAt(
				util.vector().blockSurface(util.grid().at(8, 1, 1), Direction.NORTH))
				.placeNearTarget();
		scene.idle(90);

		scene.overlay().showOutline(PonderPalette.GREEN, "extraction",
				util.select().position(extraction), 80);
		scene.overlay().showText(80).text(lines.next())
				.pointAt(util.vector().topOf(extraction))
				.placeNearTarget().attachKeyFrame();
		scene.idle(90);

		scene.world().showSection(util.select().position(station), Direction.WEST);
		scene.idle(15);
		scene.overlay().showText(80).text(lines.next()).pointAt(util.vector().topOf(station))
				.placeNearTarget().attachKeyFrame();
		scene.idle(90);

		// The trap next to the station, still empty.
		scene.world().showSection(util.select().fromTo(15, 1, 6, 15, 1, 7), Direction.DOWN);
		scene.idle(10);
		// The first argument starts at 0.0 here. The loop at the end raises the same argument, so
		// the trap starts empty.
		scene.world().modifyBlockEntity(trap, PenningTrapBlockEntity.class,
				be -> be.preview(0.0, TrapState.STABLE, 1.0f, 60));
		scene.idle(10);
		scene.overlay().showText(100).text(lines.next()).colored(PonderPalette.GREEN)
				.pointAt(util.vector().topOf(trap)).placeNearTarget();
		scene.idle(110);

		// The beam interlock gets secured.
		scene.world().showSection(util.select().position(interlock), Direction.EAST);
		scene.idle(15);
		scene.overlay().showText(90).text(lines.next())
				.pointAt(util.vector().blockSurface(interlock, Direction.WEST)).placeNearTarget()
				.attachKeyFrame();
		// This idle is shorter than the 90-tick text. The right-click hint then appears while the
		// text is still up. The next text starts 110 ticks after this one, so the two never
		// overlap.
		scene.idle(50);

		scene.overlay().showControls(util.vector().blockSurface(interlock, Direction.WEST), Pointing.LEFT, 30)
				.rightClick();
		scene.idle(10);
		// Flips the interlock block state to secured. This plays as the result of the right-click
		// hint shown ten ticks earlier.
		scene.world().modifyBlock(interlock, state -> state.setValue(BeamInterlockBlock.SECURED, true),
				false);
		scene.idle(50);
		scene.overlay().showText(90).text(lines.next()).colored(PonderPalette.RED)
				.pointAt(util.vector().blockSurface(interlock, Direction.WEST)).placeNearTarget();
		scene.idle(100);

		// With the interlock secured: run the beam and fill the trap.
		scene.overlay().showControls(util.vector().blockSurface(controller, Direction.WEST), Pointing.LEFT, 40)
				.rightClick();
		scene.idle(20);
		// The beam preview and the station below get the same first two values, 30000.0 and 2.0,
		// so what the controller shows agrees with what the station receives.
		scene.world()
				.modifyBlockEntity(controller, AcceleratorControllerBlockEntity.class,
						be -> be.previewBeam(30000.0, 2.0));
		scene.world().modifyBlockEntity(station, TargetStationBlockEntity.class,
				be -> be.receiveBeam(30000.0, 2.0, 60.0));
		scene.overlay().showText(110).text(lines.next()).colored(PonderPalette.GREEN)
				.pointAt(util.vector().topOf(util.grid().at(8, 1, 2))).placeNearTarget();
		// Fills the trap in ten steps of 12 ticks, 120 ticks in total. The steps go 0.6, 1.2, and
		// so on up to 6.0 at i=10. This runs ten ticks past the 110-tick text above it.
		for (int i = 1; i <= 10; i++) {
			// A fresh local is needed here because the lambda can only capture effectively final
			// variables, and the loop counter i changes on each pass.
			double ng = 0.6 * i;
			scene.world().modifyBlockEntity(trap, PenningTrapBlockEntity.class,
					be -> be.preview(ng, TrapState.STABLE, 1.0f, 60));
			scene.idle(12);
		}
	}
}
