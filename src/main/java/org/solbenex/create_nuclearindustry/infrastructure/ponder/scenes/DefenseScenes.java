/*
 * Builds two guide scenes for missile defence, one for the interceptor battery and one for the
 * interceptor silo. Each scene takes its id, title and caption sequence from an entry in
 * GuidePonderText. Every caption comes from the next call on that entry's script, so the order of
 * the showText calls decides which line goes with which step. Captions attach their own keyframes
 * instead of using addKeyframe. Loading, linking and launching are shown through block entity
 * edits, control overlays, section moves and effects. The class holds only static methods and
 * cannot be instantiated.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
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
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

public final class DefenseScenes
{
	public static void interceptorBattery(SceneBuilder builder, SceneBuildingUtil util)
	{
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		PlantPonderText.Scene text = GuidePonderText.INTERCEPTOR_BATTERY;
		PlantPonderText.Script lines = text.script();
		scene.title(text.id(), text.title().english());
		scene.configureBasePlate(0, 0, 7);
		scene.scaleSceneView(.8f);

		BlockPos battery = util.grid().at(2, 2, 2);
		BlockPos shaft = util.grid().at(2, 1, 2);
		BlockPos funnel = util.grid().at(1, 2, 2);
		BlockPos radar = util.grid().at(5, 1, 4);
		BlockPos lever = util.grid().at(1, 2, 3);
		BlockPos comparator = util.grid().at(3, 2, 1);

		scene.showBasePlate();
		scene.idle(10);

		// The 2x2x2 box from (2,2,2) to (3,3,3) has the battery position at its lower corner.
		scene.world().showSection(util.select().fromTo(2, 2, 2, 3, 3, 3), Direction.DOWN);
		scene.overlay().showControls(util.vector().blockSurface(battery, Direction.WEST), Pointing.RIGHT, 70)
			.withItem(new ItemStack(DefenseRegistry.BATTERY_ITEM.get()))
			.rightClick();
		scene.overlay().showText(100)
			.text(lines.next())
			.pointAt(util.vector().topOf(battery))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(110);

		scene.world().showSection(util.select().position(shaft), Direction.DOWN);
		// The speed range runs from y=0 below the shaft up to the battery at y=2, so the base
		// block, the shaft and the battery all turn at 32.
		scene.world().setKineticSpeed(util.select().fromTo(2, 0, 2, 2, 2, 2), 32);
		scene.overlay().showText(100)
			.text(lines.next())
			.pointAt(util.vector().blockSurface(shaft, Direction.WEST))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(110);

		scene.world().showSection(util.select().position(funnel), Direction.EAST);
		ItemStack round = new ItemStack(DefenseRegistry.INTERCEPTOR.get());
		scene.overlay().showControls(util.vector().blockSurface(battery, Direction.NORTH),
			Pointing.RIGHT, 70).withItem(round).rightClick();
		// The item entity starts 0.6 west of the funnel centre and moves east 0.12 per tick, with
		// gravity off so it stays level. Over the 8-tick idle it travels about 0.96, ending about
		// 0.36 past the centre, and is then discarded.
		ElementLink<EntityElement> incoming = scene.world().createItemEntity(util.vector().centerOf(funnel).add(-.6, .1, 0),
			new Vec3(.12, 0, 0), round);
		scene.world().modifyEntity(incoming, entity -> entity.setNoGravity(true));
		scene.idle(8);
		scene.world().modifyEntity(incoming, Entity::discard);
		// The discard followed by loadOne forms the hand-off: the round vanishes at the funnel and
		// one interceptor is added to the battery's block entity with a success effect. loadOne is
		// given a new stack, not the stack used for the item entity.
		scene.world().modifyBlockEntity(battery, InterceptorBatteryEntity.class,
			batteryEntity -> batteryEntity.loadOne(new ItemStack(DefenseRegistry.INTERCEPTOR.get())));
		scene.effects().indicateSuccess(battery);
		scene.overlay().showText(110)
			.text(lines.next())
			.pointAt(util.vector().blockSurface(funnel, Direction.WEST))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(120);

		scene.world().showSection(util.select().position(radar), Direction.DOWN);
		scene.world().setKineticSpeed(util.select().position(radar), 32);
		scene.overlay().showText(110)
			.text(lines.next())
			.pointAt(util.vector().topOf(radar))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(120);

		scene.overlay().showControls(util.vector().blockSurface(battery, Direction.NORTH),
			Pointing.RIGHT, 70).rightClick();
		scene.overlay().showText(110)
			.text(lines.next())
			.pointAt(util.vector().topOf(battery))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(120);
		// The camera turns -25 for one caption, then +25 after it, which restores the earlier view
		// for the lever stage.
		scene.rotateCameraY(-25);
		scene.idle(20);
		scene.overlay().showText(110)
			.text(lines.next())
			.pointAt(util.vector().topOf(battery))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(120);
		scene.rotateCameraY(25);
		scene.idle(20);

		scene.world().showSection(util.select().position(lever), Direction.EAST);
		// The lever is toggled on here and off again after the caption's idle, so power is present
		// during this step only.
		scene.world().toggleRedstonePower(util.select().position(lever));
		scene.effects().indicateRedstone(lever);
		scene.overlay().showText(100)
			.text(lines.next())
			.colored(PonderPalette.RED)
			.pointAt(util.vector().blockSurface(lever, Direction.WEST))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(110);
		scene.world().toggleRedstonePower(util.select().position(lever));

		// The section from (3,1,1) to (3,2,1) shows the comparator together with the block beneath
		// it.
		scene.world().showSection(util.select().fromTo(3, 1, 1, 3, 2, 1), Direction.DOWN);
		scene.overlay().showText(100)
			.text(lines.next())
			.pointAt(util.vector().topOf(comparator))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(110);
	}

	public static void interceptorSilo(SceneBuilder builder, SceneBuildingUtil util)
	{
		CreateSceneBuilder scene = new CreateSceneBuilder(builder);
		PlantPonderText.Scene text = GuidePonderText.INTERCEPTOR_SILO;
		PlantPonderText.Script lines = text.script();
		scene.title(text.id(), text.title().english());
		scene.configureBasePlate(0, 0, 7);
		scene.scaleSceneView(.65f);

		// The controller sits in the base layer at y=0 with the lever directly above it. The
		// engine is the bottom of the column at x=3, z=3, and the vehicle is its top at y=6.
		BlockPos controller = util.grid().at(5, 0, 3);
		BlockPos lever = util.grid().at(5, 1, 3);
		BlockPos engine = util.grid().at(3, 1, 3);
		BlockPos vehicle = util.grid().at(3, 6, 3);
		BlockPos table = util.grid().at(2, 1, 7);

		scene.showBasePlate();
		scene.idle(10);

		// The base layer appears in three parts: the 3x3 pad under the column, the controller
		// strip out to x=6, and the strip at z=0..1. Only the controller strip gets a speed.
		scene.world().showSection(util.select().fromTo(2, 0, 2, 4, 0, 4), Direction.DOWN);
		scene.world().showSection(util.select().fromTo(5, 0, 3, 6, 0, 3), Direction.DOWN);
		scene.world().showSection(util.select().fromTo(3, 0, 0, 3, 0, 1), Direction.DOWN);
		scene.world().setKineticSpeed(util.select().fromTo(5, 0, 3, 6, 0, 3), 32);
		// The column appears one block every 15 ticks from y=1 to y=6, taking 90 ticks, so the
		// vehicle at the top appears last.
		for (int y = 1; y <= 6; y++)
		{
			scene.world().showSection(util.select().position(3, y, 3), Direction.DOWN);
			scene.idle(15);
		}
		scene.overlay().showControls(util.vector().topOf(vehicle), Pointing.DOWN, 70)
			.withItem(new ItemStack(SiloRegistry.KILL_VEHICLE.get()));
		scene.overlay().showText(110)
			.text(lines.next())
			.pointAt(util.vector().topOf(vehicle))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(120);

		// The camera turns 90 to face the controller and lever for this stage, and the later -90
		// turn restores the earlier view.
		scene.rotateCameraY(90);
		scene.idle(20);
		scene.world().showSection(util.select().position(lever), Direction.DOWN);
		scene.world().toggleRedstonePower(util.select().position(lever));
		scene.effects().indicateRedstone(lever);
		scene.overlay().showText(110)
			.text(lines.next())
			.pointAt(util.vector().blockSurface(controller, Direction.EAST))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(120);
		scene.world().toggleRedstonePower(util.select().position(lever));
		scene.rotateCameraY(-90);
		scene.idle(20);

		// This section reaches z=8 so that it includes the table at (2,1,7).
		scene.world().showSection(util.select().fromTo(1, 0, 6, 3, 1, 8), Direction.DOWN);
		// Linking is shown as two right-clicks with the linker, first on the controller and then
		// on the table, after which both show a success effect.
		scene.overlay().showControls(util.vector().topOf(controller), Pointing.DOWN, 70)
			.withItem(new ItemStack(SiloRegistry.TACTICAL_LINKER.get()))
			.rightClick();
		scene.overlay().showText(110)
			.text(lines.next())
			.pointAt(util.vector().topOf(table))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(120);
		scene.overlay().showControls(util.vector().topOf(table), Pointing.DOWN, 70)
			.withItem(new ItemStack(SiloRegistry.TACTICAL_LINKER.get()))
			.rightClick();
		scene.effects().indicateSuccess(controller);
		scene.effects().indicateSuccess(table);
		scene.overlay().showText(110)
			.text(lines.next())
			.pointAt(util.vector().topOf(table))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(120);
		scene.overlay().showControls(util.vector().topOf(table), Pointing.DOWN, 70)
			.rightClick();
		scene.overlay().showText(110)
			.text(lines.next())
			.pointAt(util.vector().topOf(table))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(120);

		// At launch the column from y=1 to y=6 is hidden upward while large smoke rises from the
		// engine position, 8 per cycle for 25 cycles. Only the base layer is left below.
		scene.world().hideSection(util.select().fromTo(3, 1, 3, 3, 6, 3), Direction.UP);
		scene.effects().emitParticles(util.vector().centerOf(engine),
			scene.effects().simpleParticleEmitter(ParticleTypes.LARGE_SMOKE, new Vec3(0, .25, 0)), 8, 25);
		scene.overlay().showText(110)
			.text(lines.next())
			.pointAt(util.vector().topOf(3, 0, 3))
			.placeNearTarget()
			.attachKeyFrame();
		scene.idle(120);
	}

	/**
	 * The private constructor blocks instantiation, since the class is used only through its
	 * static scene methods.
	 */
	private DefenseScenes()
	{
	}
}
