package org.solbenex.create_nuclearindustry.missile.silo.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.missile.silo.LaunchBaseBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;

/**
 * Draws the controller's half shaft and flywheel, its status lamp and one
 * clamp on each of the four horizontal launch-base blocks around the floor
 * centre. The clamps swing about {@link SiloPartials#CLAMP_HINGE} by an
 * opening fraction eased here on the client.
 */
public class SiloControllerRenderer extends KineticBlockEntityRenderer<SiloControllerEntity> {

	public SiloControllerRenderer(BlockEntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	protected void renderSafe(SiloControllerEntity be, float partialTicks,
	                          PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
		Level level = be.getLevel();
		if (level == null) {
			return;
		}
		BlockState state = be.getBlockState();
		VertexConsumer vc = buffer.getBuffer(RenderType.solid());

		// Rotating half shaft facing down, then the flywheel.
		standardKineticRotationTransform(
				CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, Direction.DOWN),
				be, light).renderInto(ms, vc);
		standardKineticRotationTransform(
				CachedBuffers.partial(SiloPartials.FLYWHEEL, state), be, light)
				.renderInto(ms, vc);

		// Status lamp, turned to the block's facing and drawn full bright.
		float front = -yRotation(state.getValue(SiloControllerBlock.FACING));
		// Game time without partial ticks, so the countdown lamp is on for 5 ticks and off for 5;
		// the lamp is also turned to the block's facing.
		PartialModel lamp = lamp(be, level.getGameTime());
		if (lamp != null) {
			CachedBuffers.partial(lamp, state)
					.center().rotateYDegrees(front).uncenter()
					.light(LightTexture.FULL_BRIGHT)
					.renderInto(ms, vc);
		}

		// The clamps: each one is moved onto its base block, turned to face the
		// centre, then tilted about the hinge by the eased opening fraction.
		float open = clampOpening(be, level.getGameTime() + (double) partialTicks);
		BlockPos floor = be.floor();
		BlockPos controller = be.getBlockPos();
		float[] hinge = SiloPartials.CLAMP_HINGE;
		float angle = SiloPartials.CLAMP_OPEN_ANGLE * open;
		// Only the four horizontal neighbours of the floor centre can carry a clamp; each is
		// checked independently, so a partial base draws only its present clamps.
		for (Direction side : Direction.Plane.HORIZONTAL) {
			BlockPos cube = floor.relative(side);
			BlockState cs = level.getBlockState(cube);
			if (!cs.hasProperty(LaunchBaseBlock.PART)
					|| cs.getValue(LaunchBaseBlock.PART) == LaunchBaseBlock.Part.NONE) {
				continue; // no launch-base part here
			}
			// Offset from the controller to the base block.
			float lx = cube.getX() - controller.getX();
			float ly = cube.getY() - controller.getY();
			float lz = cube.getZ() - controller.getZ();
			CachedBuffers.partial(SiloPartials.CLAMP, cs)
					.translate(lx, ly, lz)
					.center()
					.rotateYDegrees(-yRotation(side.getOpposite()) + 180f)
					.uncenter()
					.translate(hinge[0], hinge[1], hinge[2])
					.rotateXDegrees(-angle)
					.translate(-hinge[0], -hinge[1], -hinge[2])
					.light(LevelRenderer.getLightColor(level, cube.above()))
					.renderInto(ms, vc);
		}
	}

	/**
	 * Degrees clockwise from north; NORTH and the vertical directions all give 0.
	 */
	private static float yRotation(Direction facing) {
		return switch (facing) {
			case EAST -> 90;
			case SOUTH -> 180;
			case WEST -> 270;
			default -> 0;
		};
	}

	/** The lamp for the current sequence; null draws no lamp, which makes the countdown amber blink. */
	private static PartialModel lamp(SiloControllerEntity be, long time) {
		return switch (be.state()) {
			case READY -> SiloPartials.LAMP_GREEN;
			case ARMED -> SiloPartials.LAMP_AMBER;
			case COUNTDOWN -> (time / 5L) % 2L == 0L ? SiloPartials.LAMP_AMBER : null;
			case INCOMPLETE, UNPREPARED -> SiloPartials.LAMP_RED;
			case LAUNCHED -> null;
		};
	}

	private static final float SWING_TICKS = 12f;

	private static final class Clamps {
		float open;
		double time = Double.NaN;
	}

	/**
	 * Weak keys let a removed controller's easing state be collected without explicit cleanup.
	 */
	private static final Map<SiloControllerEntity, Clamps> CLAMPS = new WeakHashMap<>();

	/**
	 * The clamps' open fraction: closed while the controller reports a rocket
	 * height, open otherwise. Eased toward the target by elapsed render time,
	 * taking {@link #SWING_TICKS} ticks for a full swing; gaps longer than 20
	 * ticks count as 20.
	 */
	private static float clampOpening(SiloControllerEntity be, double time) {
		float target = be.rocketHeight() > 0 ? 0f : 1f;
		// A new entry starts at the target, so a clamp first seen mid-flight or after a reload
		// does not animate in from the wrong side.
		Clamps c = CLAMPS.computeIfAbsent(be, b -> {
			Clamps fresh = new Clamps();
			fresh.open = target;
			return fresh;
		});
		// The first call moves nothing; backward time counts as 0 and long pauses count as 20,
		// which is more than a full swing.
		double dt = Double.isNaN(c.time) ? 0 : Mth.clamp(time - c.time, 0, 20);
		c.time = time;
		// Example: after 3 ticks, open moves 3 / 12 = 0.25 toward the target and never overshoots
		// it.
		c.open = Mth.approach(c.open, target, (float) (dt / SWING_TICKS));
		return c.open;
	}
}
