/*
 * Draws the face of a multi-block annunciator board from its origin block. It moves the pose onto
 * the block's front face and scales it so one block spans 160 drawing units, then paints the
 * backing plate, each panel's windows, labels and nameplate, and finally the button row. Colours
 * come from a per-theme Look picked by look(), and detail() decides from camera distance whether
 * the fine touches are drawn. Geometry comes from AnnunciatorBoardLayout and is multiplied by UNIT
 * in scaled(). All drawing goes through one Painter, which is finished in a finally block before
 * the pose is popped.
 */
package org.solbenex.create_nuclearindustry.controlroom.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.controlroom.MonitorTheme;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorBoardLayout;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorLogic;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorSeverity;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * The annunciator board face, drawn from the origin block: a grid of alarm windows with
 * their labels, a nameplate per panel where the layout has one (screw-capped on the
 * MIMIC_BOARD theme), and the four buttons along the bottom. Colours follow the board's
 * {@link MonitorTheme}; fine details are only drawn when the camera is close.
 */
public class AnnunciatorPanelRenderer implements BlockEntityRenderer<AnnunciatorPanelBlockEntity> {

    /**
     * Layout coordinates are multiplied by this; with the 1/160 pose scale, one layout unit
     * becomes 10 drawing units, which is 1/16 of a block.
     */
    private static final float UNIT = 10.0F;
    /**
     * Distance in blocks from the camera to the board centre below which details are drawn;
     * detail() compares it squared (576).
     */
    private static final double DETAIL_DISTANCE = 24.0;

    /** Sentinel first-out slot — "no alarm has come in yet". */
    private static final int FIRST_OUT = -1;

    /**
     * Prefix shared by the per-metric short window labels and the button captions.
     */
    private static final String KEY = "create_nuclearindustry.annunciator.";

    /** Colours per {@link MonitorTheme}. */
    private record Look(
            int plate, int bezel,
            int off, int offText,
            int alarm, int alarmText,
            int warning, int warningText,
            int status, int statusText,
            int nameplate, int nameplateEdge, int nameplateText,
            int buttonDarkText, int buttonLightText,
            int[] buttons, // [test, silence, ack, reset]
            int frostLit,  // non-ALARM lit window gets this top-edge acrylic band (0 = none)
            boolean screws) {
        /**
         * The switch names every severity and has no default, so adding an AnnunciatorSeverity
         * constant stops this compiling until the constant is handled here and in litText.
         */
        int lit(AnnunciatorSeverity severity) {
            return switch (severity) {
                case ALARM -> alarm;
                case WARNING -> warning;
                case STATUS -> status;
            };
        }

        int litText(AnnunciatorSeverity severity) {
            return switch (severity) {
                case ALARM -> alarmText;
                case WARNING -> warningText;
                case STATUS -> statusText;
            };
        }
    }

    private static final Look STANDARD = new Look(
            0xFF2A3033, 0xFF141719,
            0xFF3C423F, 0xFF838B85,
            0xFFE8442E, 0xFF2A0804,
            0xFFF2B33D, 0xFF2A1A04,
            0xFFEDEBDF, 0xFF1E1E1E,
            0xFF111416, 0xFF4A5256, 0xFFE6E6DA,
            0xFF1E1E1E, 0xFFF2F0E6,
            new int[] {0xFFE6E6DA, 0xFFF0C040, 0xFF3A4044, 0xFFC8301F},
            0, false);

    private static final Look PROCESS_COMPUTER = new Look(
            0xFF05080C, 0xFF05080C,
            0xFF0E1620, 0xFF2F5A66,
            0xFFFF5555, 0xFF05080C,
            0xFFFFFF55, 0xFF05080C,
            0xFF55FFFF, 0xFF05080C,
            0xFF0F2C82, 0xFF0F2C82, 0xFFE8F0F2,
            0xFF05080C, 0xFFE8F0F2,
            new int[] {0xFFE8F0F2, 0xFFFFFF55, 0xFF55FFFF, 0xFFFF5555},
            0, false);

    /**
     * Of the three themes, only this one sets a non-zero frostLit and turns screws on.
     */
    private static final Look MIMIC_BOARD = new Look(
            0xFFB4C5B8, 0xFF2B302D,
            0xFF6E7872, 0xFF2E3431,
            0xFFC8301F, 0xFFFFF6EC,
            0xFFF3B23A, 0xFF1A1200,
            0xFF9BE38F, 0xFF0E2A10,
            0xFF1C201E, 0xFF4E5852, 0xFFF3F1E7,
            0xFF1A1200, 0xFFF3F1E7,
            new int[] {0xFFE9E6D8, 0xFFF3B23A, 0xFF2B302D, 0xFFC8301F},
            0xFFCAD7CD, true);

    private static Look look(MonitorTheme theme) {
        return switch (theme) {
            case STANDARD -> STANDARD;
            case PROCESS_COMPUTER -> PROCESS_COMPUTER;
            case MIMIC_BOARD -> MIMIC_BOARD;
        };
    }

    private final Font font;

    public AnnunciatorPanelRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(AnnunciatorPanelBlockEntity board, float partialTick, PoseStack ms,
            MultiBufferSource buffers, int light, int overlay) {
        // Only the origin block draws, which paints the whole board once; every other block of the
        // board returns here.
        if (!board.isOrigin() || board.getLevel() == null) {
            return;
        }
        int width = board.boardWidth();
        int height = board.boardHeight();
        // Animation tick count passed to AnnunciatorLogic.lit, which decides from it whether a
        // window's state shows lit on this frame.
        long time = AnimationTickHolder.getTicks(board.getLevel());
        Look look = look(board.theme());
        boolean detail = detail(board);
        AnnunciatorBoardLayout layout = new AnnunciatorBoardLayout(width, height);

        ms.pushPose();
        ScreenDraw.onFrontFace(ms, board.facing());
        // After onFrontFace, this moves to the board's top edge and steps off the face along z;
        // the negative Y scale then makes y grow downward from the top.
        ms.translate(0, height, -0.8115F);
        ms.scale(1 / 160F, -1 / 160F, 1 / 160F);

        // The last argument is true when the board's level is not the client's main level.
        Painter p = new Painter(ms, buffers, font,
                board.getLevel() != Minecraft.getInstance().level);
        // The try/finally makes finish() run even if drawing a panel throws.
        try {
            p.rect(0, 0, width * 16 * UNIT, height * 16 * UNIT, look.plate());
            // While the lamp test is on, every window lights, linked or not.
            boolean test = board.lampTest();
            for (int bx = 0; bx < width; bx++) {
                for (int by = 0; by < height; by++) {
                    AnnunciatorPanelBlockEntity panel = board.panelAt(bx, by);
                    // panelAt can return null, and such cells show only the plate colour.
                    if (panel != null) {
                        panel(p, layout, look, panel, bx, by, time, test, detail);
                    }
                }
            }
            buttons(p, layout, look, board, detail);
        } finally {
            p.finish();
        }
        ms.popPose();
    }

    private void panel(Painter p, AnnunciatorBoardLayout layout, Look look,
            AnnunciatorPanelBlockEntity panel, int bx, int by, long time,
            boolean test, boolean detail) {
        AnnunciatorLogic logic = panel.logic();
        for (int i = 0; i < AnnunciatorPanelBlockEntity.WINDOWS; i++) {
            AnnunciatorPanelBlockEntity.Window window = panel.window(i);
            AnnunciatorBoardLayout.Box box = scaled(layout.window(bx, by, i));
            boolean linked = window.target() != null;
            // An unlinked window stays dark unless the lamp test is on.
            boolean lit = test || (linked && AnnunciatorLogic.lit(logic.state(i), time));
            // The bezel is the window rectangle grown by 3 units on each side, drawn before the
            // face so the face covers its middle.
            p.rect(box.x0() - 3, box.y0() - 3, box.x1() + 3, box.y1() + 3, look.bezel());
            p.rect(box.x0(), box.y0(), box.x1(), box.y1(),
                    lit ? look.lit(window.severity()) : look.off());
            // The frost band is a 3-unit strip along the top, drawn only on lit WARNING or STATUS
            // windows when detail is on and the theme sets frostLit.
            if (lit && look.frostLit() != 0 && detail
                    && window.severity() != AnnunciatorSeverity.ALARM) {
                p.rect(box.x0(), box.y0(), box.x1(), box.y0() + 3, look.frostLit());
            }
            // A white frame around the bezel marks the first-out window.
            if (panel.isFirstOut(i)) {
                p.frame(box.x0() - 3, box.y0() - 3, box.x1() + 3, box.y1() + 3, 1.5F,
                        0xFFFFFFFF);
            }
            // Unlinked windows show "-". A linked window with an empty label falls back to the
            // translated key KEY + "short." + the lower-cased metric name.
            String label = !linked
                    ? "-"
                    : (window.label().isEmpty()
                            ? Component.translatable(KEY + "short." + window.metric().name()
                                    .toLowerCase(Locale.ROOT)).getString()
                            : window.label());
            label(p, label.toUpperCase(Locale.ROOT), box, lit ? look.litText(window.severity())
                    : look.offText());
        }
        // The layout returns null where a panel has no nameplate, and then nothing is drawn.
        AnnunciatorBoardLayout.Box plate = layout.nameplate(bx, by);
        if (plate != null) {
            AnnunciatorBoardLayout.Box box = scaled(plate);
            p.rect(box.x0(), box.y0(), box.x1(), box.y1(), look.nameplateEdge());
            // Insetting the fill by 1.5 leaves a nameplateEdge border around it.
            p.rect(box.x0() + 1.5F, box.y0() + 1.5F, box.x1() - 1.5F, box.y1() - 1.5F,
                    look.nameplate());
            float textLeft = box.x0() + 3;
            float textRight = box.x1() - 3;
            // The screws take 5 more units from each side of the text area, so the name never
            // overlaps them.
            if (look.screws() && detail) {
                screw(p, box.x0() + 4, (box.y0() + box.y1()) / 2);
                screw(p, box.x1() - 4, (box.y0() + box.y1()) / 2);
                textLeft += 5;
                textRight -= 5;
            }
            String name = panel.nameplate();
            if (!name.isEmpty()) {
                // The offset centres a 7.2-unit text height (8 × 0.9) in the plate.
                p.fitted(name.toUpperCase(Locale.ROOT), (textLeft + textRight) / 2,
                        box.y0() + (box.height() - 7.2F) / 2 + 0.5F, textRight - textLeft,
                        look.nameplateText(), 0.9F, Painter.Align.CENTER);
            }
        }
    }

    private static void screw(Painter p, float cx, float cy) {
        // A 4×4 head with a one-unit dark slot across its middle.
        p.rect(cx - 2, cy - 2, cx + 2, cy + 2, 0xFF9AA39D);
        p.rect(cx - 2, cy - 0.5F, cx + 2, cy + 0.5F, 0xFF3A403C);
    }

    /**
     * Label text centred in the window: one line if it fits at 0.85 scale or has no
     * space, otherwise two balanced lines split at the space nearest the middle.
     */
    private void label(Painter p, String text, AnnunciatorBoardLayout.Box box, int color) {
        // Leaves 3 units of padding on each side. Example: room 100 and text width 110 gives 93.5
        // ≤ 100, so one line at scale min(1, max(0.6, 0.909)) = 0.909.
        float room = box.width() - 6;
        float width = font.width(text);
        float cx = (box.x0() + box.x1()) / 2;
        float cy = (box.y0() + box.y1()) / 2;
        int split = text.indexOf(' ');
        if (width * 0.85F <= room || split < 0) {
            // Single line, capped at font size.
            float scale = Math.min(1.0F, Math.max(0.6F, room / Math.max(1, width)));
            // cy - 4·scale centres an 8-unit glyph line at the window's middle.
            p.fitted(text, cx, cy - 4 * scale, room, color, scale, Painter.Align.CENTER);
            return;
        }
        // Balance the two lines for the most equal widths.
        split = splitAt(text);
        String top = text.substring(0, split).trim();
        String bottom = text.substring(split).trim();
        // Both lines share one scale, at most 0.85, chosen so the wider line fits the room.
        float scale = Math.min(0.85F, room / Math.max(1, Math.max(font.width(top), font.width(bottom))));
        // Cap the line height so both lines fit inside the window.
        scale = Math.max(0.6F, Math.min(scale, (box.height() - 2) / 17.0F));
        p.fitted(top, cx, cy - 8.5F * scale, room, color, scale, Painter.Align.CENTER);
        p.fitted(bottom, cx, cy + 0.5F * scale, room, color, scale, Painter.Align.CENTER);
    }

    /** The space index closest to the text's middle, for a balanced two-line split. */
    private static int splitAt(String text) {
        int middle = text.length() / 2;
        int best = -1;
        for (int i = 0; i < text.length(); i++) {
            // The strict comparison keeps the earlier of two equally distant spaces. Example:
            // "HIGH PRESSURE LOW" has middle 8 and spaces at 4 and 13, so the split is at 4,
            // giving "HIGH" and "PRESSURE LOW".
            if (text.charAt(i) == ' ' && (best < 0 || Math.abs(i - middle) < Math.abs(best - middle))) {
                best = i;
            }
        }
        return best;
    }

    private void buttons(Painter p, AnnunciatorBoardLayout layout, Look look,
            AnnunciatorPanelBlockEntity board, boolean detail) {
        // Captions and look.buttons() are indexed by Button ordinal, so both rely on the enum
        // declaring test, silence, ack and reset in that order.
        String[] captions = {"test", "silence", "ack", "reset"};
        for (AnnunciatorBoardLayout.Button button : AnnunciatorBoardLayout.Button.values()) {
            AnnunciatorBoardLayout.Box box = scaled(layout.button(button));
            int color = look.buttons()[button.ordinal()];
            // Only TEST and SILENCE show a latched pressed state; ACK and RESET always draw
            // raised.
            boolean pressed = (button == AnnunciatorBoardLayout.Button.TEST && board.lampTest())
                    || (button == AnnunciatorBoardLayout.Button.SILENCE && board.silenced());
            // Bezel and body; pressed buttons lose their top highlight.
            p.rect(box.x0() - 1.5F, box.y0() - 1.5F, box.x1() + 1.5F, box.y1() + 1.5F,
                    look.bezel());
            p.rect(box.x0(), box.y0(), box.x1(), box.y1(), color);
            // The highlight is a 2-unit band 30% of the way toward white.
            if (detail && !pressed) {
                p.rect(box.x0(), box.y0(), box.x1(), box.y0() + 2,
                        mix(color, 0xFFFFFFFF, 0.3F));
            }
            // Dark caption on light fills, light caption on dark ones.
            int text = luminance(color) > 0.5 ? look.buttonDarkText() : look.buttonLightText();
            float room = box.width() - 3;
            String caption = Component.translatable(KEY + captions[button.ordinal()]).getString();
            // The scale is held between 0.6 and 0.8, so long translations can overflow the room at
            // the floor.
            float scale = Math.min(0.8F, Math.max(0.6F, room / Math.max(1, font.width(caption))));
            p.fitted(caption, (box.x0() + box.x1()) / 2, (box.y0() + box.y1()) / 2 - 4 * scale,
                    room, text, scale, Painter.Align.CENTER);
        }
    }

    // ---------- helpers ----------

    private static AnnunciatorBoardLayout.Box scaled(AnnunciatorBoardLayout.Box box) {
        return new AnnunciatorBoardLayout.Box(box.x0() * UNIT, box.y0() * UNIT,
                box.x1() * UNIT, box.y1() * UNIT);
    }

    /** Perceived luminance 0..1 – fill → readable caption colour. */
    private static double luminance(int argb) {
        // Rec. 709 weights applied straight to the 0–255 channel bytes, ignoring alpha and gamma.
        return (0.2126 * ((argb >> 16) & 0xFF) + 0.7152 * ((argb >> 8) & 0xFF)
                + 0.0722 * (argb & 0xFF)) / 255;
    }

    /**
     * Per-channel linear blend where t=0 gives a and t=1 gives b, with alpha forced opaque.
     * Example: red 0x3A toward white at 0.3 gives 58 + 197 × 0.3 ≈ 117.
     */
    private static int mix(int a, int b, float t) {
        int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    private static boolean detail(AnnunciatorPanelBlockEntity board) {
        Minecraft mc = Minecraft.getInstance();
        // Boards outside the client's main level always get full detail.
        if (board.getLevel() != mc.level) {
            return true;
        }
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        Direction right = board.right();
        // Shifts the origin block's centre by half the board's extent along right and up; a 3×2
        // board moves 1 block right and 0.5 up.
        Vec3 centre = Vec3.atCenterOf(board.getBlockPos()).add(
                right.getStepX() * (board.boardWidth() - 1) / 2.0,
                (board.boardHeight() - 1) / 2.0,
                right.getStepZ() * (board.boardWidth() - 1) / 2.0);
        // The camera position is passed through ShipSpace.localView with the board's level and
        // position before its distance to the centre is measured.
        return ShipSpace.localView(board.getLevel(), board.getBlockPos(), camera)
                .distanceToSqr(centre) < DETAIL_DISTANCE * DETAIL_DISTANCE;
    }

    @Override
    public AABB getRenderBoundingBox(AnnunciatorPanelBlockEntity board) {
        BlockPos pos = board.getBlockPos();
        // Spans from the origin to the far top corner so the whole board is culled as one unit,
        // not just its origin block.
        BlockPos far = pos.relative(board.right(), board.boardWidth() - 1).above(board.boardHeight() - 1);
        return new AABB(pos).minmax(new AABB(far));
    }

    @Override
    public int getViewDistance() {
        // Maximum distance in blocks at which the board is rendered.
        return 64;
    }
}
