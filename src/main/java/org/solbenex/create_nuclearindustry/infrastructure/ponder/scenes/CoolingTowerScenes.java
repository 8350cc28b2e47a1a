/*
 * Builds the animated guide scene for the cooling tower multiblock. It reveals a prebuilt
 * structure 11 blocks wide in stages while captions explain the building rules. Each stage shows a
 * world section, waits with idle, shows text and ends with a keyframe, so the viewer can jump
 * between stages. The five special blocks (controller, input and output ports, fan, shaft) are
 * gathered into one selection and held out of the early reveals, then shown one by one in their
 * own stages. The scene closes with cloud particles over the open top and a camera swing to the
 * east and back.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

public class CoolingTowerScenes
{
	public static void tower(SceneBuilder builder, SceneBuildingUtil util)
	{
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);

		scene.title("cooling_tower", "Cooling Towers");
		scene.configureBasePlate(0, 0, 11);
		scene.scaleSceneView(0.5f);
		scene.setSceneOffsetY(-1.f);

		// All five positions lie in layers 1 to 3, so subtracting them from the floor and the
		// lowest wall band is enough to hold them back; the higher bands need no subtract.
		BlockPos controller = util.grid().at(1, 2, 5);
		BlockPos input = util.grid().at(2, 1, 2);
		BlockPos output = util.grid().at(3, 3, 3);
		BlockPos fan = util.grid().at(5, 2, 1);
		BlockPos shaft = util.grid().at(5, 2, 0);

		// This selection is subtracted from the floor and lower wall reveals so these blocks stay
		// hidden until their own stage; without it they would appear together with the casing.
		Selection parts = util.select().position(controller)
			.add(util.select().position(input))
			.add(util.select().position(output))
			.add(util.select().position(fan))
			.add(util.select().position(shaft));

		scene.showBasePlate();
		scene.idle(10);

		// Stage 1 — Floor
		scene.world().showSection(util.select().layer(1).substract(parts), Direction.UP);
		scene.idle(15);
		scene.overlay().showText(80)
			.text("A Cooling Tower stands on a full round floor of Cooling Tower Casing, "
				+ "4 to 16 blocks in radius.")
			.pointAt(util.vector().topOf(util.grid().at(5, 1, 5)))
			.placeNearTarget();
		// The idle runs 10 ticks longer than the 80-tick caption so the caption clears before the
		// next step; most captions below keep the same 10-tick margin.
		scene.idle(90);

		scene.addKeyframe();

		// Stage 2 — Walls
		scene.world().showSection(util.select().fromTo(0, 2, 0, 10, 4, 10).substract(parts), Direction.DOWN);
		scene.idle(10);
		scene.world().showSection(util.select().fromTo(0, 5, 0, 10, 8, 10), Direction.DOWN);
		scene.idle(10);
		scene.world().showSection(util.select().fromTo(0, 9, 0, 10, 12, 10), Direction.DOWN);
		scene.idle(15);
		scene.overlay().showText(100)
			.text("Ring by ring, the wall narrows to a waist about three quarters of the way up, "
				+ "then flares out again. The top stays open.")
			.pointAt(util.vector().blockSurface(util.grid().at(3, 9, 5), Direction.WEST))
			.placeNearTarget();
		scene.idle(110);
		scene.overlay().showText(90)
			.text("Its height may be from twice the radius plus 4 up to five times the radius. "
				+ "A bigger tower condenses more.")
			.pointAt(util.vector().topOf(util.grid().at(5, 12, 3)))
			.placeNearTarget();
		scene.idle(100);

		scene.addKeyframe();

		// Lift the upper part to show the empty inside
		ElementLink<WorldSectionElement> top = scene.world().makeSectionIndependent(
			util.select().fromTo(0, 7, 0, 10, 12, 10));
		scene.world().moveSection(top, util.vector().of(0, 5, 0), 20);
		scene.idle(20);
		scene.overlay().showOutline(PonderPalette.WHITE, "inside",
			util.select().fromTo(4, 2, 4, 6, 6, 6), 80);
		scene.overlay().showText(80)
			.text("The inside must stay empty.")
			.pointAt(util.vector().centerOf(util.grid().at(5, 4, 5)))
			.placeNearTarget();
		scene.idle(90);
		// Moving back by the same 5 blocks puts the top where it was; any other amount would leave
		// it floating or sunk for the rest of the scene.
		scene.world().moveSection(top, util.vector().of(0, -5, 0), 20);
		scene.idle(25);

		scene.addKeyframe();

		// Stage 3 — Controller
		scene.world().showSection(util.select().position(controller), Direction.EAST);
		scene.idle(10);
		scene.overlay().showControls(util.vector().blockSurface(controller, Direction.WEST),
			Pointing.RIGHT, 60).rightClick();
		scene.overlay().showText(90)
			.text("The Cooling Tower Controller goes in the bottom wall layer, centred on a side "
				+ "and facing out. Right-click it to form the tower.")
			.pointAt(util.vector().blockSurface(controller, Direction.WEST))
			.placeNearTarget();
		scene.idle(100);

		scene.addKeyframe();

		// Fluid Ports
		scene.world().showSection(util.select().position(input), Direction.DOWN);
		scene.idle(10);
		scene.overlay().showText(90)
			.text("Fluid Ports go in the floor or the two wall layers above it. One on INPUT takes "
				+ "steam or heavy steam...")
			.colored(PonderPalette.INPUT)
			.pointAt(util.vector().blockSurface(input, Direction.NORTH))
			.placeNearTarget();
		scene.idle(100);
		scene.world().showSection(util.select().position(output), Direction.SOUTH);
		scene.idle(10);
		scene.overlay().showText(80)
			.text("...and one on OUTPUT gives back the same amount of water or heavy water.")
			.colored(PonderPalette.OUTPUT)
			.pointAt(util.vector().blockSurface(output, Direction.NORTH))
			.placeNearTarget();
		scene.idle(90);

		scene.addKeyframe();

		// Fans
		scene.world().showSection(
			util.select().position(fan).add(util.select().position(shaft)), Direction.SOUTH);
		scene.idle(10);
		// Speed 128 applies to both the fan and the shaft revealed together above. The 256 RPM in
		// the caption is only text and is not tied to this value.
		scene.world().setKineticSpeed(
			util.select().position(fan).add(util.select().position(shaft)), 128);
		scene.overlay().showText(100)
			.text("Fans in the three bottom wall layers, facing out, add up to a quarter more each "
				+ "at 256 RPM, at most doubling the tower.")
			.pointAt(util.vector().blockSurface(fan, Direction.NORTH))
			.placeNearTarget();
		scene.idle(110);

		scene.addKeyframe();

		// What comes out
		Vec3 crown = util.vector().of(5.5, 12.6, 5.5);
		// Six emitters spaced 60 degrees apart (i·π/3) sit on a circle of radius 1.2 around the
		// crown: i=0 gives an offset of (1.2, 0, 0), and i=1 gives about (0.6, 0, 1.04). Each
		// emits one cloud particle per cycle moving up at 0.12, for 140 cycles.
		for (int i = 0; i < 6; i++)
		{
			Vec3 offset = new Vec3(Math.cos(i * Math.PI / 3) * 1.2, 0, Math.sin(i * Math.PI / 3) * 1.2);
			scene.effects().emitParticles(crown.add(offset),
				scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD,
					new Vec3(0, .12, 0)), 1, 140);
		}
		scene.overlay().showText(110)
			.text("It condenses half its base radius times its height in mB/t, 24 here. A turbine "
				+ "with an Exhaust Port sends it its spent steam instead of condensing it, and makes "
				+ "twice the power.")
			.pointAt(util.vector().topOf(util.grid().at(5, 12, 5)))
			.placeNearTarget();
		// Only 30 ticks pass before the camera moves, so the 110-tick caption stays up through the
		// east view; the idles of 30, 60 and 30 add up to 120 ticks.
		scene.idle(30);

		PonderCamera.showEast(scene);

		scene.idle(60);

		PonderCamera.backFromEast(scene);

		scene.idle(30);
	}
}
