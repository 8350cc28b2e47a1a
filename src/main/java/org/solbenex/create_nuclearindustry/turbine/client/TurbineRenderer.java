package org.solbenex.create_nuclearindustry.turbine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.platform.NeoForgeCatnipServices;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.fluids.FluidStack;

import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineDisplay;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;

/**
 * Generic, tier-aware renderer shared by the turbine controllers: the half-shaft plus, when
 * formed, a spinning rotor whose hubs/blades come from {@link NuclearPartialModels} by the
 * controller's {@code tier()}, and the steam fluid filling the interior.
 */
public class TurbineRenderer<T extends AbstractTurbineControllerBlockEntity> extends KineticBlockEntityRenderer<T> {

    /** Gap between the blade tips and the inner casing faces. */
    private static final float BLADE_CLEARANCE = 0.06f;
    /** Small inset keeping the steam fluid box off the glass faces. */
    private static final float WALL_INSET = 0.0625f;

    public TurbineRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRenderOffScreen(T be) {
        // Without this the rotor would vanish when the controller block itself leaves the view
        // frustum.
        return be.getDisplay().formed();   // the formed rotor extends beyond the controller block
    }

    @Override
    protected void renderSafe(T turbine, float partialTicks, PoseStack ms, MultiBufferSource buffers,
                              int light, int overlay) {
        BlockState state = turbine.getBlockState();

        // A half-shaft facing the block's facing direction.
        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state);
        standardKineticRotationTransform(shaft, turbine, light)
                .renderInto(ms, buffers.getBuffer(RenderType.solid()));

        TurbineDisplay display = turbine.getDisplay();
        // Only the shaft is drawn while the turbine is not formed or has no level.
        if (!display.formed() || turbine.getLevel() == null) {
            return;
        }

        Direction facing = state.getValue(BlockStateProperties.FACING);
        // The structure is rebuilt from the synced display dimensions, since the client does not
        // scan the world for it.
        TurbineStructure structure = new TurbineStructure(turbine.tier(), turbine.getBlockPos(), facing,
                display.hu(), display.hv(), display.length());

        // Light is sampled one block inward because the controller block itself is opaque and
        // would read as dark.
        int insideLight = LevelRenderer.getLightColor(turbine.getLevel(),
                turbine.getBlockPos().relative(facing));
        renderRotor(turbine, structure, state, ms, buffers.getBuffer(RenderType.solid()), insideLight);
        renderSteam(turbine, structure, partialTicks, ms, buffers, insideLight);
    }

    private void renderRotor(T turbine, TurbineStructure structure, BlockState state, PoseStack ms,
                             VertexConsumer buffer, int light) {
        Direction.Axis axis = structure.axis;
        float angle = getAngleForBe(turbine, turbine.getBlockPos(), axis);
        Direction spinDir = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        // Radial blade scale from the smaller half-extent, minus the clearance.
        float bladeScale = (Math.min(structure.hu, structure.hv) - 0.5f - BLADE_CLEARANCE) / 0.5f;
        Direction inward = structure.inward;

        // The first and last cells along the length are casing, so hubs and blades fill only the
        // cells between them.
        for (int d = 1; d < structure.length - 1; d++) {
            float ox = inward.getStepX() * d;
            float oy = inward.getStepY() * d;
            float oz = inward.getStepZ() * d;

            // The rotor hub, spun about the axis and then oriented to it.
            SuperByteBuffer hub = CachedBuffers.partial(NuclearPartialModels.hub(turbine.tier()), state);
            align(hub.translate(ox, oy, oz).center()
                    .rotate(angle, spinDir), axis)
                    .uncenter()
                    .light(light).renderInto(ms, buffer);

            // Four blades, 90 degrees apart, rotating with the hub. Every other cell is offset by
            // 45 degrees (a staggered rotor). Scaled along X (radial).
            for (int blade = 0; blade < 4; blade++) {
                SuperByteBuffer bladeBuf = CachedBuffers.partial(NuclearPartialModels.blade(turbine.tier()), state);
                align(bladeBuf.translate(ox, oy, oz).center()
                        .rotate(angle, spinDir), axis).rotateYDegrees(blade * 90 + (d % 2) * 45)
                        .scale(bladeScale, 1f, 1f)
                        .uncenter()
                        .light(light).renderInto(ms, buffer);
            }
        }
    }

    /**
     * Orients the rotor models, authored Y-up, toward the rotation axis:
     * X rotates -90 degrees about Z, Z rotates 90 degrees about X, Y is left unchanged.
     */
    private static SuperByteBuffer align(SuperByteBuffer buffer, Direction.Axis axis) {
        // The switch covers all three axes, so the model always comes out aligned with the rotor
        // axis.
        return switch (axis) {
            case X -> buffer.rotateZDegrees(-90);
            case Z -> buffer.rotateXDegrees(90);
            case Y -> buffer;
        };
    }

    private void renderSteam(T turbine, TurbineStructure structure, float partialTicks, PoseStack ms,
                             MultiBufferSource buffers, int light) {
        FluidStack fluid = turbine.getSteamTank().getFluid();
        float level = turbine.steamLevel.getValue(partialTicks);
        // A level at or below 0.001 is treated as empty, so no near-invisible sliver of fluid is
        // drawn.
        if (fluid.isEmpty() || level <= 0.001f) {
            return;
        }

        BlockPos origin = turbine.getBlockPos();
        // Interior span in structure coords, mapped to world, then rendered relative to the BE.
        BoundingBox interior = BoundingBox.fromCorners(
                structure.at(1, -(structure.hu - 1), -(structure.hv - 1)),
                structure.at(structure.length - 2, structure.hu - 1, structure.hv - 1));
        float minX = interior.minX() - origin.getX() + WALL_INSET;
        float minY = interior.minY() - origin.getY() + WALL_INSET;
        float minZ = interior.minZ() - origin.getZ() + WALL_INSET;
        // A BoundingBox max is inclusive block coordinates, so one is added to reach the far face
        // of that block.
        float maxX = interior.maxX() + 1 - origin.getX() - WALL_INSET;
        float maxY = interior.maxY() + 1 - origin.getY() - WALL_INSET;
        float maxZ = interior.maxZ() + 1 - origin.getZ() - WALL_INSET;

        // The level is clamped at 1, and the fluid box is drawn hanging down from the top by that
        // fraction of the height.
        float fluidHeight = (maxY - minY) * Math.min(1.0f, level);
        NeoForgeCatnipServices.FLUID_RENDERER.renderFluidBox(fluid, minX, maxY - fluidHeight, minZ,
                maxX, maxY, maxZ, buffers, ms, light, true, true);
    }
}
