package org.solbenex.create_nuclearindustry.controlroom.desk.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.DeskGeometry;
import org.solbenex.create_nuclearindustry.controlroom.desk.LedGroups;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurface;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.SurfaceGeometry;

/**
 * Draws every on-surface {@link ControlModule} on the unit's surface. Each module is its own model
 * part, drawn on its slot and driven by the module's {@linkplain ControlModule#shown shown value}.
 * Parts come from {@link DeskPartials}; animations are rotations and translations.
 */
public class ControlDeskRenderer implements BlockEntityRenderer<ControlDeskBlockEntity> {

    private final Font font;

    public ControlDeskRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(ControlDeskBlockEntity desk, float partialTick, PoseStack ms,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = desk.getBlockState();
        ModuleSurface surface = ModuleSurface.of(state);
        if (surface == null) return;
        // With no level the time stays at 0, so animations freeze rather than fail.
        float time = desk.getLevel() == null ? 0f : AnimationTickHolder.getRenderTime(desk.getLevel());
        // Module geometry first; LED segments, screen pictures and their text after.
        for (int slot = 0; slot < ControlDeskBlockEntity.SLOTS; slot++) {
            ControlModule module = desk.module(slot);
            if (module == null || !surface.hasSlot(state, slot)) continue;
            ms.pushPose();
            DeskGeometry.toSurfaceSlot(ms, state, slot);
            // After toSurfaceSlot the origin is at the slot; the shift makes the part's
            // whole-surface coordinates land on that quadrant.
            ms.translate(-0.5, 0.0, -0.5);  // module parts author about the whole surface, not its quadrant
            renderModule(desk, slot, module, state, surface.vertical(), time, ms, buffers, light);
            ms.popPose();
        }
        // The LED rows headed at this block: segments now, their text after the screen pictures.
        List<LedGroups.Group> displays = desk.getLevel() == null
                ? List.of() : LedGroups.headedAt(desk.getLevel(), desk.getBlockPos());
        // Only groups headed at this block draw; cells in neighbouring blocks are drawn by the
        // head's renderer.
        for (LedGroups.Group group : displays) {
            ms.pushPose();
            DeskGeometry.toSurfaceSlot(ms, state, group.head().slot());
            LedDisplayDraw.segments(desk.module(group.head().slot()), group.length(), ms, buffers);
            ms.popPose();
        }
        // Screens are collected once and drawn in two passes, so all pictures land before any
        // text.
        List<Screen> screens = screens(desk, state, surface);
        for (Screen screen : screens) {
            ms.pushPose();
            DeskGeometry.toSurfaceSlot(ms, state, screen.slot());
            ModuleScreenDraw.picture(screen.module(), screen.window(),
                    screen.merged(), time, ms, buffers);
            ms.popPose();
        }
        // LED text is drawn after the screen pictures so a picture does not cover it.
        for (LedGroups.Group group : displays) {
            ms.pushPose();
            DeskGeometry.toSurfaceSlot(ms, state, group.head().slot());
            LedDisplayDraw.text(desk.module(group.head().slot()), group.length(), font, ms, buffers);
            ms.popPose();
        }
        // The screen text last, over the pictures already drawn.
        for (Screen screen : screens) {
            ms.pushPose();
            DeskGeometry.toSurfaceSlot(ms, state, screen.slot());
            ModuleScreenDraw.text(screen.module(), screen.window(), font, ms, buffers);
            ms.popPose();
        }
    }

    /** A drawn screen: which slot, which module, and the window it shows of the page. */
    private record Screen(int slot, ControlModule module,
                          ModuleScreenDraw.Window window, boolean merged) {}

    /**
     * The screens on this surface as their windows of the page — one per screen slot, or one merged pane.
     */
    private static List<Screen> screens(
            ControlDeskBlockEntity desk, BlockState state, ModuleSurface surface) {
        List<Screen> out = new ArrayList<>();
        // A merged screen is drawn once from slot 0 across the whole surface; the per-slot screens
        // are then skipped.
        if (desk.mergedScreen()) {
            // The desk rows are diagonal, so their pitch is the slanted distance; the flat
            // surfaces use 8 pixels.
            float pitch = surface == ModuleSurface.DESK ? SurfaceGeometry.DESK_ROW_PITCH : SurfaceGeometry.FLAT_ROW_PITCH;
            out.add(new Screen(0, desk.module(0), ModuleScreenDraw.Window.merged(pitch), true));
            return out;
        }
        for (int slot = 0; slot < ControlDeskBlockEntity.SLOTS; slot++) {
            ControlModule module = desk.module(slot);
            if (module == null || !surface.hasSlot(state, slot) || !isScreen(module.type())) continue;
            out.add(new Screen(slot, module, ModuleScreenDraw.Window.single(module.type()), false));
        }
        return out;
    }

    /** The modules that show a picture rather than one reading. */
    private static boolean isScreen(ModuleType type) {
        return type == ModuleType.BAR_GRAPH || type == ModuleType.TREND_RECORDER
                || type == ModuleType.CORE_MAP || type == ModuleType.PLASMA_SECTION;
    }

    /**
     * The block raised by half a block, plus the blocks an LED row headed here spills into to its
     * right.
     */
    @Override
    public AABB getRenderBoundingBox(ControlDeskBlockEntity desk) {
        BlockPos pos = desk.getBlockPos();
        // Raised by half a block so parts sticking up above the block still count as on screen.
        AABB box = new AABB(pos).expandTowards(0, 0.5, 0);
        if (desk.getLevel() == null) return box;
        ModuleSurface surface = ModuleSurface.of(desk.getBlockState());
        if (surface == null) return box;
        for (LedGroups.Group group : LedGroups.headedAt(desk.getLevel(), pos)) {
            // Cells past the head block, two per block rounded up: 5 cells with 2 in the head
            // block give (5 - 2 + 1) / 2 = 2 blocks.
            int beyond = (group.length() - group.cellsInHeadBlock() + 1) / 2;
            if (beyond > 0) {
                box = box.minmax(new AABB(pos.relative(ModuleSurface.rightOf(desk.getBlockState()), beyond)));
            }
        }
        return box;
    }

    /** Draws one module on its slot, by type, at its shown value. */
    private static void renderModule(ControlDeskBlockEntity desk, int slot, ControlModule module,
                                     BlockState state, boolean vertical, float time, PoseStack ms,
                                     MultiBufferSource buffers, int light) {
        // The base is drawn for every type, including LED displays and screens, whose overlays
        // come later.
        CachedBuffers.partial(DeskPartials.base(module.type(), vertical), state)
                .light(light).renderInto(ms, buffers.getBuffer(RenderType.solid()));
        if (module.type() == ModuleType.LED_DISPLAY || isScreen(module.type())) return; // text/picture overlays drawn separately
        if (module.type() == ModuleType.GUARDED_BUTTON) {
            // Cap then cover.
            boolean pressed = module.shown() > 0.5f;
            // The cap sinks 0.75 pixel when pressed.
            CachedBuffers.partial(DeskPartials.BUTTON_CAP, state)
                    .translate(0, -0.75f * PX * (pressed ? 1 : 0), 0)
                    .light(light).renderInto(ms, buffers.getBuffer(RenderType.solid()));
            float angle = CoverSwing.angle(desk, slot, module.coverOpen(), time);
            // The cover hinges at pixel (8, 4.75, 11.25): moved onto the pivot, rotated, then
            // moved back. The x shift of -0.5 is 8 pixels.
            pivot(CachedBuffers.partial(DeskPartials.GUARDED_BUTTON_COVER, state), 8f, 4.75f, 11.25f)
                    .rotateXDegrees(angle).translate(-0.5f, -4.75f * PX, -11.25f * PX)
                    .light(light).renderInto(ms, buffers.getBuffer(RenderType.solid()));
            return;
        }
        float value = module.shown();
        boolean on = value > 0.5f;
        SuperByteBuffer part = switch (module.type()) {
            case PUSH_BUTTON -> CachedBuffers.partial(DeskPartials.BUTTON_CAP, state)
                    .translate(0, -0.75f * PX * (on ? 1 : 0), 0);
            case LEVER -> pivot(CachedBuffers.partial(DeskPartials.LEVER_HANDLE, state), 8f, 1f, 8f)
                    .rotateXDegrees(on ? 30f : -30f)
                    .translate(-0.5f, -1f * PX, -0.5f);
            // Shown values 0..1 turn the knob from +135° to -135°, and 0.5 points straight ahead.
            case DIAL -> pivot(CachedBuffers.partial(DeskPartials.DIAL_KNOB, state), 8f, 0f, 8f)
                    .rotateYDegrees(-(value - 0.5f) * 270f)
                    .translate(-0.5f, 0, -0.5f);
            // Wall gauges use their own needle part, swung about Y; desk gauges about Z.
            case GAUGE -> vertical
                    ? pivot(CachedBuffers.partial(DeskPartials.GAUGE_WALL_NEEDLE, state), 8f, 1.05f, 6.5f)
                            .rotateYDegrees(-(value - 0.5f) * 90f)
                            .translate(-0.5f, -1.05f * PX, -6.5f * PX)
                    : pivot(CachedBuffers.partial(DeskPartials.GAUGE_NEEDLE, state), 8f, 1.5f, 5.85f)
                            .rotateZDegrees((value - 0.5f) * 90f)
                            .translate(-0.5f, -1.5f * PX, -5.85f * PX);
            case KEY_SWITCH -> pivot(CachedBuffers.partial(DeskPartials.KEY_SWITCH_BAT, state), 8f, 1.5f, 8f)
                    .rotateXDegrees(on ? 25f : -25f)
                    .translate(-0.5f, -1.5f * PX, -0.5f);
            // Lamps swap the dark/lit lens part and tint it by function.
            case LAMP -> CachedBuffers.partial(on ? DeskPartials.LAMP_LENS_LIT : DeskPartials.LAMP_LENS, state)
                    .color(lampColor(module.function()));
            // The controller has its own knob, pivoting off the slot centre.
            case CONTROLLER -> pivot(CachedBuffers.partial(DeskPartials.CONTROLLER_KNOB, state), 8f, 0f, 6.75f)
                    .rotateYDegrees(-(value - 0.5f) * 270f)
                    .translate(-0.5f, 0, -6.75f * PX);
            // These types have already returned above; the cases are listed so the switch covers
            // every type.
            case LED_DISPLAY, GUARDED_BUTTON, BAR_GRAPH, TREND_RECORDER, CORE_MAP, PLASMA_SECTION -> throw new IllegalStateException("drawn above");
        };
        // A lit lamp uses full brightness (0xF000F0) so it glows whatever the block light.
        part.light(module.type() == ModuleType.LAMP && on ? 0xF000F0 : light)
                .renderInto(ms, buffers.getBuffer(RenderType.solid()));
        if (module.type() == ModuleType.CONTROLLER) {
            // Its drive light: lit at full brightness while the controller is active, engaged and
            // has a non-negative demand.
            boolean driving = module.active() && module.engaged() && module.demand() >= 0f;
            CachedBuffers.partial(
                            driving ? DeskPartials.CONTROLLER_LAMP_LIT : DeskPartials.CONTROLLER_LAMP, state)
                    .color(0xFF5BE05B).light(driving ? 0xF000F0 : light)
                    .renderInto(ms, buffers.getBuffer(RenderType.solid()));
        }
    }

    /** Pixels to model units. */
    private static final float PX = 1f / 16f;

    /** Moves a part's pivot into place, named in block-pixels like the rest of its geometry. */
    private static SuperByteBuffer pivot(SuperByteBuffer part, float x, float y, float z) {
        // Units are block-pixels, so 8 is the block's centre (0.5).
        return part.translate(x * PX, y * PX, z * PX);
    }

    /** The lamp's tint by function. */
    private static int lampColor(ModuleFunction function) {
        return switch (function) {
            case LAMP_RUNNING -> 0xFF5BE05B;   // green
            case LAMP_NO_SIGNAL -> 0xFFF0B030; // amber
            // Every other lamp function is red.
            default -> 0xFFFF4A3A;             // red
        };
    }
}
