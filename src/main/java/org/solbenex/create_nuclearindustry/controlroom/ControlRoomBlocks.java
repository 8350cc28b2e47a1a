package org.solbenex.create_nuclearindustry.controlroom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.isotope.RadiographyCameraItem;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceKitItem;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLinkerItem;

/**
 * Helpers shared by the control room blocks.
 */
public final class ControlRoomBlocks {
    private ControlRoomBlocks() {}

    /**
     * Items tagged as wrenches ({@code c:tools/wrench}).
     */
    public static final TagKey<Item> WRENCHES = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "tools/wrench"));

    /**
     * Where on the front face the hit landed, in pixels from 0 to 16 (u across the face, v up from
     * the bottom), or {@code null} when the hit is not on the front face.
     */
    @Nullable
    public static float[] frontFacePixel(Direction facing, BlockPos pos, Vec3 hit) {
        return facePixel(facing, pos, hit, 0);
    }

    /**
     * Like {@link #frontFacePixel}, for a face sunk {@code depth} pixels into the block.
     */
    @Nullable
    public static float[] facePixel(Direction facing, BlockPos pos, Vec3 hit, float depth) {
        // ux and uz are the hit's offset from the block centre, each from -0.5 to 0.5.
        double ux = hit.x - pos.getX() - 0.5;
        double uz = hit.z - pos.getZ() - 0.5;
        // The offset along the facing direction reaches 0.5 at the front face. With depth 2 the
        // threshold is 0.49 - 0.125 = 0.365, which admits a face sunk 2 pixels. The 0.01 of slack
        // absorbs rounding in the hit position.
        if (ux * facing.getStepX() + uz * facing.getStepZ() < 0.49 - depth / 16.0) {
            return null;
        }

        Direction right = facing.getCounterClockWise();
        // The counter-clockwise neighbour of the facing direction is taken as the u axis. Adding
        // 0.5 shifts u into 0 to 1, so a hit at the centre of the face gives u = 8 pixels.
        double u = ux * right.getStepX() + uz * right.getStepZ() + 0.5;

        // v comes from the height within the block, so it is not checked against the face's
        // extent.
        return new float[] {(float) (u * 16), (float) ((hit.y - pos.getY()) * 16)};
    }

    /**
     * Skips the block's own interaction while a linker is held, so the linker's use runs instead.
     */
    public static ItemInteractionResult linkerFirst(ItemStack stack) {
        // Any other item falls through to the block's default interaction.
        return stack.getItem() instanceof ControlRoomLinkerItem
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Skips a machine controller's own interaction while a tool that is used on the machine is held:
     * the linker, the maintenance kit or the radiography camera, which work on any block of the machine.
     */
    public static ItemInteractionResult machineToolsFirst(ItemStack stack) {
        return stack.getItem() instanceof MaintenanceKitItem || stack.getItem() instanceof RadiographyCameraItem
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : linkerFirst(stack);
    }

    /**
     * Skips a missile device's own interaction while the tactical linker is held, so the linker stores
     * the radar, launch controller, ground station or battery instead.
     */
    public static ItemInteractionResult tacticalLinkerFirst(ItemStack stack) {
        return stack.getItem() instanceof TacticalLinkerItem
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
