/*
 * Draws a sliding readout card on the HUD for whatever block entity under the crosshair implements
 * PanelSource and returns a PanelCard. render runs once per frame: it moves an open fraction
 * toward 1 or 0 by real elapsed time, records when the targeted block and slot change, and hands
 * the latest card to draw. draw lays out a chamfered frame, the header, each element and an
 * optional footer under one scaled pose. Every helper multiplies colour alpha by the eased open
 * fraction t, so the whole card fades as it slides. Animation state lives in fields of the single
 * INSTANCE and carries across frames.
 */
package org.solbenex.create_nuclearindustry.client.panel;

import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.panel.PanelSource;

/**
 * HUD layer that slides in a readout card for the panel source under the crosshair.
 * It is not a screen, so nothing is captured and the game keeps running. Whether the
 * player is sneaking is passed on to the source when the card is built.
 */
public final class PanelHud implements LayeredDraw.Layer {

    /**
     * The one layer object handed to the GUI layer registry; its mutable fields hold the animation
     * state between frames.
     */
    public static final PanelHud INSTANCE = new PanelHud();

    /**
     * Layout sizes in unscaled GUI pixels: HEADER is the height reserved above the first element,
     * and GAP is added after every element, including the last.
     */
    private static final int WIDTH = 164;
    private static final int MARGIN = 10;
    private static final int CHAMFER = 7;
    private static final int PAD = 11;
    private static final int HEADER = 42;
    private static final int GAP = 3;

    /**
     * ARGB colours whose top byte is alpha, which fade scales down while the card opens or closes.
     */
    private static final int BG_TOP = 0xE00C1A21;
    private static final int BG_BOTTOM = 0xE8050C10;
    private static final int DARK_TEXT = 0xFF061015;

    /**
     * Open and close durations: open gains step / OPEN_SECONDS each frame, so a full open takes
     * about 0.18 s of frames.
     */
    private static final float OPEN_SECONDS = 0.18f;
    private static final float CLOSE_SECONDS = 0.14f;
    /**
     * DECODE_MS is how long the title stays scrambled after the target changes; SWEEP_MS is the
     * period of the moving scan line.
     */
    private static final long DECODE_MS = 280;
    private static final long SWEEP_MS = 3200;
    /**
     * Characters that stand in for title letters that are not yet revealed.
     */
    private static final String GLYPHS = "#%&*+=?@0123456789ABCDEFX<>/\\";

    /**
     * Identity of the current target, compared with equals to detect a change; null once the card
     * has fully closed.
     */
    @Nullable
    private Object key;
    /**
     * Last card shown, kept after the crosshair leaves so the card can still be drawn while
     * sliding out.
     */
    @Nullable
    private PanelCard card;
    /**
     * Open progress in the range 0 to 1, before easing.
     */
    private float open;
    private long lastFrame = Util.getMillis();
    /**
     * Time the key last changed; decode measures the scramble from here.
     */
    private long changedAt;

    private PanelHud() {
    }

    /**
     * Adds this layer directly above the vanilla crosshair layer under the id
     * create_nuclearindustry:panel.
     */
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CROSSHAIR,
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "panel"), INSTANCE);
    }

    private record Target(Object key, PanelCard card) {
    }

    /**
     * Record equality covers both position and the card's slot key, so moving to another slot on
     * the same block counts as a new target and restarts the title scramble.
     */
    private record Key(BlockPos pos, int slot) {
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        long now = Util.getMillis();
        // Seconds since the previous frame, clamped to 0 through 0.1: a 2-second stall advances
        // the animation by only 0.1 s, and a clock that goes backwards adds nothing.
        float step = Math.min(0.1f, Math.max(0f, (now - lastFrame) / 1000f));
        lastFrame = now;

        // The card hides when the config toggle is off, there is no player or level, the GUI is
        // hidden, any screen is open or the debug overlay is showing.
        boolean visible = ClientConfig.panelHud
                && minecraft.player != null && minecraft.level != null
                && !minecraft.options.hideGui
                && minecraft.screen == null
                && !minecraft.getDebugOverlay().showDebugScreen();

        // While not visible no target is queried, so the card takes the closing path.
        Target target = visible ? target(minecraft) : null;
        if (target != null) {
            // changedAt is reset only on a key change; the card itself is replaced every frame so
            // live values refresh without restarting the scramble.
            if (!target.key().equals(key)) {
                key = target.key();
                changedAt = now;
            }
            card = target.card();
            // At 60 fps step is about 0.0167, adding roughly 0.093 per frame, so open reaches 1
            // after about 11 frames.
            open = Math.min(1f, open + step / OPEN_SECONDS);
        } else {
            open = Math.max(0f, open - step / CLOSE_SECONDS);
            // State is cleared only once fully closed, so the old card keeps drawing as it slides
            // out, and the next target always counts as changed because key is null.
            if (open == 0f) {
                key = null;
                card = null;
            }
        }

        // Skips frames where the card is almost invisible; the visible check also removes it at
        // once when a screen opens instead of letting it slide out.
        if (card != null && open > 0.02f && visible) {
            draw(graphics, minecraft.font, card, easeOut(open), now);
        }
    }

    @Nullable
    private static Target target(Minecraft minecraft) {
        HitResult hit = minecraft.hitResult;
        // Only a hit of type BLOCK counts; a BlockHitResult of type MISS is rejected by the type
        // check.
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }
        BlockPos pos = blockHit.getBlockPos();
        if (!(minecraft.level.getBlockEntity(pos) instanceof PanelSource source)) {
            return null;
        }
        // The source gets the exact hit location and the sneaking state and may return null to
        // show nothing for this spot.
        PanelCard card = source.panelCard(blockHit.getLocation(), minecraft.player.isShiftKeyDown());
        // pos.immutable() keeps the stored key stable even if the hit's position object is
        // mutable.
        return card == null ? null : new Target(new Key(pos.immutable(), card.key), card);
    }

    /**
     * Cubic ease-out 1 - (1 - t)^3: t = 0.5 gives 0.875, so most of the slide happens early and it
     * settles gently.
     */
    private static float easeOut(float t) {
        float inverse = 1f - t;
        return 1f - inverse * inverse * inverse;
    }

    private void draw(GuiGraphics g, Font font, PanelCard card, float t, long now) {
        // Card height is HEADER plus each element's height and GAP, plus a footer band of 15 when
        // footer text exists or 6 when it does not.
        int body = 0;
        for (PanelCard.Element element : card.elements) {
            body += element.height() + GAP;
        }
        int footer = card.footer != null ? 15 : 6;
        int height = HEADER + body + footer;

        // Shrinks the card when it is taller than the GUI height minus 12 and never enlarges it;
        // guiHeight 240 and height 300 give a scale of 0.76.
        float scale = Math.min(1f, (g.guiHeight() - 12f) / height);
        // Screen size divided by scale is the coordinate space after the pose scale, so anchoring
        // to its right edge still lands on the real screen edge.
        int screenWidth = Math.round(g.guiWidth() / scale);
        int screenHeight = Math.round(g.guiHeight() / scale);

        // At t = 0 the card sits 180 units right of its resting place, past the screen edge since
        // WIDTH + MARGIN is 174.
        int slide = Math.round((1f - t) * 180);
        int x0 = screenWidth - WIDTH - MARGIN + slide;
        // Vertically centred, nudged up by 8, and never closer than 6 to the top.
        int y0 = Math.max(6, (screenHeight - height) / 2 - 8);
        int x1 = x0 + WIDTH;
        int y1 = y0 + height;
        int accent = card.accent;

        // Pose pushed so the depth offset and scale apply only to this card and are undone by the
        // popPose at the end.
        g.pose().pushPose();
        g.pose().translate(0, 0, 50);
        g.pose().scale(scale, scale, 1f);

        // The frame is drawn first so the header and elements paint over it.
        frame(g, x0, y0, x1, y1, accent, t, now);
        header(g, font, card, x0, y0, x1, t, now);

        int y = y0 + HEADER;
        int inner = WIDTH - PAD * 2;
        for (PanelCard.Element element : card.elements) {
            element(g, font, element, x0 + PAD, y, inner, t, now);
            y += element.height() + GAP;
        }

        if (card.footer != null) {
            // The footer uses the bottom 12 pixels: a faint rule, the footer text, then three
            // status dots on the right.
            int fy = y1 - 12;
            g.fill(x0 + PAD, fy, x1 - PAD, fy + 1, fade(accent, 0.22f * t));
            text(g, font, card.footer.getString(), x0 + PAD, fy + 4, 0.55f,
                    fade(0xFF7F98A3, t), false, inner - 16);
            for (int i = 0; i < 3; i++) {
                // One of the three dots is lit at a time and moves one dot left every 220 ms,
                // since dot i is lit when i matches now/220 + 2 modulo 3.
                boolean lit = ((now / 220) + 2 - i) % 3 == 0;
                g.fill(x1 - PAD - 2 - i * 4, fy + 5, x1 - PAD - i * 4, fy + 7,
                        fade(accent, (lit ? 0.9f : 0.25f) * t));
            }
        }

        g.pose().popPose();
    }

    private static void frame(GuiGraphics g, int x0, int y0, int x1, int y1, int accent, float t, long now) {
        int height = y1 - y0;

        int top = fade(BG_TOP, t);
        int bottom = fade(BG_BOTTOM, t);
        // Each of the CHAMFER rows is one pixel shorter than the last, cutting the top-left and
        // bottom-right corners on a diagonal; the gradient fills the straight middle.
        for (int row = 0; row < CHAMFER; row++) {
            g.fill(x0 + CHAMFER - row, y0 + row, x1, y0 + row + 1, top);
            g.fill(x0, y1 - CHAMFER + row, x1 - row - 1, y1 - CHAMFER + row + 1, bottom);
        }
        g.fillGradient(x0, y0 + CHAMFER, x1, y1 - CHAMFER, top, bottom);

        // Faint scan lines every 3 pixels, at very low alpha.
        int scan = fade(0x0CFFFFFF, t);
        for (int y = y0 + CHAMFER; y < y1 - CHAMFER; y += 3) {
            g.fill(x0 + 1, y, x1 - 1, y + 1, scan);
        }
        // The sweep line moves down the inner height once per SWEEP_MS; with height 100, now %
        // 3200 = 1600 gives an offset of 43 below the top chamfer.
        int sweep = y0 + CHAMFER + (int) ((now % SWEEP_MS) * (height - CHAMFER * 2) / SWEEP_MS);
        g.fill(x0 + 1, sweep, x1 - 1, sweep + 1, fade(accent, 0.10f * t));
        g.fill(x0 + 1, sweep - 1, x1 - 1, sweep, fade(accent, 0.04f * t));

        // Outline: the four straight sides, then the diagonal steps along both chamfers.
        int edge = fade(accent, 0.55f * t);
        g.fill(x0 + CHAMFER, y0, x1, y0 + 1, edge);
        g.fill(x1 - 1, y0, x1, y1 - CHAMFER, edge);
        g.fill(x0, y1 - 1, x1 - CHAMFER, y1, edge);
        g.fill(x0, y0 + CHAMFER, x0 + 1, y1, edge);
        for (int i = 0; i < CHAMFER; i++) {
            g.fill(x0 + CHAMFER - 1 - i, y0 + i, x0 + CHAMFER - i, y0 + i + 1, edge);
            g.fill(x1 - CHAMFER + i, y1 - 1 - i, x1 - CHAMFER + i + 1, y1 - i, edge);
        }

        // Left accent strip: a bright 2-pixel core beside the header, then a dim strip down the
        // body.
        g.fill(x0 + 2, y0 + CHAMFER + 2, x0 + 6, y0 + HEADER - 6, fade(accent, 0.18f * t));
        g.fill(x0 + 3, y0 + CHAMFER + 2, x0 + 5, y0 + HEADER - 6, fade(accent, t));
        g.fill(x0 + 3, y0 + HEADER - 2, x0 + 5, y1 - CHAMFER - 2, fade(accent, 0.18f * t));

        // Tick marks every 6 pixels down the inside of the right edge.
        for (int y = y0 + 12; y < y1 - CHAMFER - 4; y += 6) {
            g.fill(x1 - 4, y, x1 - 2, y + 1, fade(accent, 0.35f * t));
        }

        // Corner brackets drawn slightly outside the card bounds, at top-right and bottom-left.
        int bracket = fade(accent, 0.8f * t);
        g.fill(x1 - 9, y0 - 3, x1 + 3, y0 - 2, bracket);
        g.fill(x1 + 2, y0 - 3, x1 + 3, y0 + 9, bracket);
        g.fill(x0 - 3, y1 + 2, x0 + 9, y1 + 3, bracket);
        g.fill(x0 - 3, y1 - 9, x0 - 2, y1 + 3, bracket);
    }

    private void header(GuiGraphics g, Font font, PanelCard card, int x0, int y0, int x1, float t, long now) {
        int accent = card.accent;

        // The tag width is found first because the kicker's width limit subtracts it.
        int tagWidth = 0;
        if (card.tag != null) {
            String tag = card.tag.getString().toUpperCase(Locale.ROOT);
            // Adds 7 for padding, since the tag text starts 4 pixels into its box.
            tagWidth = Math.round(spacedWidth(font, tag, 0.6f, 1)) + 7;
            int tx = x1 - CHAMFER - tagWidth;
            g.fill(tx, y0 + 5, tx + tagWidth, y0 + 14, fade(accent, 0.9f * t));
            g.fill(tx - 2, y0 + 5, tx - 1, y0 + 14, fade(accent, 0.5f * t));
            spaced(g, font, tag, tx + 4, y0 + 7, 0.6f, fade(DARK_TEXT, t), 1);
        }

        String kicker = card.kicker.getString().toUpperCase(Locale.ROOT);
        int kickerLimit = WIDTH - PAD * 2 - tagWidth - 6;
        spaced(g, font, fitSpaced(font, kicker, kickerLimit, 0.55f, 1), x0 + PAD, y0 + 7, 0.55f,
                fade(mix(accent, 0xFF7F98A3, 0.45f), t), 1);

        // Only the title is scrambled by decode; the other header text appears at once.
        String title = decode(card.title.getString(), now);
        text(g, font, title, x0 + PAD, y0 + 16, 1f, fade(0xFFE8F4F8, t), true, WIDTH - PAD * 2);

        if (card.status != null) {
            int sy = y0 + 29;
            // Blinking status pulses between 0.35 and 1 through sin(now / 160), a period of about
            // 1 s; a steady status stays at 1.
            float pulse = card.statusBlinks ? 0.35f + 0.65f * (0.5f + 0.5f * (float) Math.sin(now / 160.0)) : 1f;
            g.fill(x0 + PAD - 1, sy - 1, x0 + PAD + 5, sy + 5, fade(card.statusColor, 0.22f * pulse * t));
            g.fill(x0 + PAD, sy, x0 + PAD + 4, sy + 4, fade(card.statusColor, pulse * t));
            spaced(g, font, card.status.getString().toUpperCase(Locale.ROOT), x0 + PAD + 8, sy, 0.65f,
                    fade(card.statusColor, t), 1);
        }

        // Header rule just above the elements: a solid 14-pixel mark, then dashes every 4 pixels.
        int rule = y0 + HEADER - 4;
        g.fill(x0 + PAD, rule - 1, x0 + PAD + 14, rule + 1, fade(accent, t));
        for (int x = x0 + PAD + 17; x < x1 - PAD; x += 4) {
            g.fill(x, rule, x + 2, rule + 1, fade(accent, 0.35f * t));
        }
    }

    private String decode(String title, long now) {
        long elapsed = now - changedAt;
        // After DECODE_MS, or for an empty title, the text is returned unchanged.
        if (elapsed >= DECODE_MS || title.isEmpty()) {
            return title;
        }
        // The revealed prefix grows linearly: a 10-character title at 140 ms of 280 shows its
        // first 5 characters.
        int revealed = (int) (title.length() * elapsed / DECODE_MS);
        StringBuilder text = new StringBuilder(title.length());
        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            // Spaces are kept so word shapes stay visible; each hidden glyph changes every 45 ms
            // and differs by index, and floorMod keeps the index non-negative even if the product
            // overflows.
            if (i >= revealed && c != ' ') {
                long frame = now / 45;
                text.append(GLYPHS.charAt(Math.floorMod(frame * 31 + i * 17 + frame * i * 7L, GLYPHS.length())));
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    private static void element(GuiGraphics g, Font font, PanelCard.Element element, int x, int y, int width, float t,
                                long now) {
        // Each case draws within the height its element reports, since draw has already summed
        // those heights to size the card.
        switch (element) {
            case PanelCard.Section section -> {
                String title = section.title().getString().toUpperCase(Locale.ROOT);
                float end = spaced(g, font, title, x, y + 3, 0.55f, fade(0xFF7F98A3, t), 1);
                g.fill(Math.round(end) + 4, y + 5, x + width, y + 6, fade(0xFF7F98A3, 0.35f * t));
                g.fill(x + width - 3, y + 4, x + width, y + 7, fade(0xFF7F98A3, 0.6f * t));
            }
            case PanelCard.Field field -> field(g, font, field, x, y, width, t);
            case PanelCard.Grid grid -> {
                // Two columns with an 8-pixel gutter and 10-pixel rows filled left to right, so
                // cell 3 lands in column 1 of row 1.
                int half = (width - 8) / 2;
                for (int i = 0; i < grid.cells().size(); i++) {
                    int cx = x + (i % 2) * (half + 8);
                    int cy = y + (i / 2) * 10;
                    field(g, font, grid.cells().get(i), cx, cy, half, t);
                }
                g.fill(x + half + 3, y + 1, x + half + 4, y + grid.height() - 2, fade(0xFF7F98A3, 0.18f * t));
            }
            case PanelCard.BigValue big -> {
                String unit = big.unit();
                float unitWidth = unit.isEmpty() ? 0 : font.width(unit) + 3f;
                String value = big.value().getString();
                // Value drawn at double size if it and its unit fit at that size, otherwise at 1.5
                // and truncated to the remaining width.
                float scale = font.width(value) * 2f + unitWidth <= width ? 2f : 1.5f;
                value = fit(font, value, (width - unitWidth) / scale);
                // A dim copy offset by one pixel acts as a soft shadow under the main value.
                text(g, font, value, x + 1, y + 4, scale, fade(big.color(), 0.25f * t), false, width);
                text(g, font, value, x, y + 3, scale, fade(big.color(), t), true, width);
                if (!unit.isEmpty()) {
                    // The unit sits right after the scaled value and moves down by 9 * (scale -
                    // 1), lining its bottom up with the enlarged text of 9-pixel line height.
                    text(g, font, unit, x + font.width(value) * scale + 3f, y + 3 + 9f * scale - 9f,
                            1f, fade(mix(big.color(), 0xFFE8F4F8, 0.4f), t), false, width);
                }
            }
            case PanelCard.Bar bar -> {
                spaced(g, font, bar.label().getString().toUpperCase(Locale.ROOT), x, y + 1, 0.55f,
                        fade(0xFF7F98A3, t), 1);
                String right = bar.right().getString();
                // Right-hand text right-aligned at 0.6 scale.
                text(g, font, right, x + width - font.width(right) * 0.6f, y, 0.6f,
                        fade(bar.color(), t), false, width);
                segments(g, x, y + 8, width, 5, 26, bar.fraction(), bar.color(), t);
            }
            case PanelCard.Signal signal -> {
                spaced(g, font, signal.label().getString().toUpperCase(Locale.ROOT), x, y + 4, 0.55f,
                        fade(0xFF7F98A3, t), 1);
                // Level clamped to 0 through 15 to match the 15 bars; the number turns red above
                // 0.
                int level = Math.max(0, Math.min(15, signal.level()));
                // The bars take the last 60 pixels, 15 bars 4 pixels apart.
                int barsLeft = x + width - 60 + 1;
                String number = Integer.toString(level);
                text(g, font, number, barsLeft - 5 - font.width(number), y + 3, 1f,
                        fade(level > 0 ? 0xFFFF5A4A : 0xFF7F98A3, t), true, width);
                for (int i = 0; i < 15; i++) {
                    // Bar height grows from 3 for i = 0 to 10 for i = 14.
                    int barHeight = 3 + i * 7 / 14;
                    int bx = barsLeft + i * 4;
                    boolean lit = i < level;
                    int color = lit ? mix(0xFF9A1C12, 0xFFFF5A4A, i / 14f) : 0xFFFFFFFF;
                    g.fill(bx, y + 12 - barHeight, bx + 3, y + 12, fade(color, (lit ? 1f : 0.12f) * t));
                }
            }
            case PanelCard.Code code -> {
                spaced(g, font, code.label().getString().toUpperCase(Locale.ROOT), x, y + 1, 0.55f,
                        fade(0xFF7F98A3, t), 1);
                // Four boxes always appear; missing characters leave them empty, and the first
                // empty box shows a cursor blinking every 400 ms.
                String chars = LinkCode.sanitize(code.code());
                for (int i = 0; i < 4; i++) {
                    int cx = x + i * 18;
                    int cy = y + 7;
                    g.fill(cx, cy, cx + 15, cy + 13, fade(0xFF000000, 0.45f * t));
                    outline(g, cx, cy, 15, 13, fade(code.color(), 0.75f * t));
                    g.fill(cx + 2, cy + 11, cx + 13, cy + 12, fade(code.color(), 0.25f * t));
                    if (i < chars.length()) {
                        String c = String.valueOf(chars.charAt(i));
                        text(g, font, c, cx + 8 - font.width(c) / 2f, cy + 3, 1f,
                                fade(code.color(), t), true, 15f);
                    } else if (i == chars.length() && (now / 400) % 2 == 0) {
                        g.fill(cx + 5, cy + 9, cx + 10, cy + 10, fade(code.color(), t));
                    }
                }
            }
            case PanelCard.Items items -> {
                spaced(g, font, items.label().getString().toUpperCase(Locale.ROOT), x, y + 6, 0.55f,
                        fade(0xFF7F98A3, t), 1);
                for (int i = 0; i < items.stacks().size(); i++) {
                    // Slots are right-aligned, 20 pixels apart, so the last stack touches the
                    // right edge.
                    int ix = x + width - (items.stacks().size() - i) * 20;
                    g.fill(ix, y, ix + 18, y + 18, fade(0xFF000000, 0.45f * t));
                    outline(g, ix, y, 18, 18, fade(0xFF46E8FF, 0.45f * t));
                    ItemStack stack = items.stacks().get(i);
                    // renderItem takes no colour and cannot fade, so icons appear only once the
                    // card is almost fully open.
                    if (!stack.isEmpty() && t > 0.9f) {
                        g.renderItem(stack, ix + 1, y + 1);
                    }
                }
            }
            case PanelCard.Note note -> text(g, font, "› " + note.text().getString(), x, y + 1, 0.6f,
                    fade(0xFF7F98A3, t), false, width);
            case PanelCard.Alert alert -> {
                // Flash swings between 0.55 and 1 with a period of about 880 ms.
                float flash = 0.55f + 0.45f * (0.5f + 0.5f * (float) Math.sin(now / 140.0));
                g.fill(x, y, x + width, y + 11, fade(alert.color(), 0.16f * flash * t));
                g.fill(x, y, x + 2, y + 11, fade(alert.color(), flash * t));
                for (int i = 0; i < 3; i++) {
                    int nx = x + width - 4 - i * 5;
                    g.fill(nx, y + 2, nx + 2, y + 9, fade(alert.color(), 0.5f * flash * t));
                }
                text(g, font, alert.text().getString().toUpperCase(Locale.ROOT), x + 6, y + 2, 0.75f,
                        fade(alert.color(), t), true, width - 22);
            }
        }
    }

    private static void field(GuiGraphics g, Font font, PanelCard.Field field, int x, int y, int width,
                              float t) {
        // The value is measured at 0.75 scale, and the label gets what remains less 4 pixels.
        String value = fit(font, field.value().getString(), width * 0.75f / 0.75f);
        float valueWidth = font.width(value) * 0.75f;
        String label = fitSpaced(font, field.label().getString().toUpperCase(Locale.ROOT),
                width - valueWidth - 4f, 0.55f, 1);
        spaced(g, font, label, x, y + 2, 0.55f, fade(0xFF7F98A3, t), 1);
        text(g, font, value, x + width - valueWidth, y + 1, 0.75f, fade(field.color(), t), false, width);
    }

    private static void segments(GuiGraphics g, int x, int y, int width, int height, int count, float fraction,
                                 int color, float t) {
        // Lit segments rounded from the clamped fraction: 0.5 of 26 lights 13.
        int lit = Math.round(Math.max(0f, Math.min(1f, fraction)) * count);
        for (int i = 0; i < count; i++) {
            int sx = x + i * width / count;
            int ex = x + (i + 1) * width / count - 1;
            boolean on = i < lit;
            // Lit segments ramp from a 35% darker shade to the full colour; Math.max avoids
            // dividing by zero when count is 1.
            int c = on ? mix(mix(color, 0xFF000000, 0.35f), color, i / (float) Math.max(1, count - 1)) : color;
            g.fill(sx, y, ex, y + height, fade(c, (on ? 1f : 0.13f) * t));
            // Ticks mark every count/4-th segment, so 26 segments get ticks at 0, 6, 12, 18 and
            // 24, plus the end tick drawn below.
            if (i % (count / 4) == 0) {
                g.fill(sx, y + height + 1, sx + 1, y + height + 3, fade(0xFF7F98A3, 0.6f * t));
            }
        }
        g.fill(x + width - 1, y + height + 1, x + width, y + height + 3, fade(0xFF7F98A3, 0.6f * t));
    }

    /**
     * One-pixel border; the side strokes skip the corner pixels the top and bottom strokes already
     * cover.
     */
    private static void outline(GuiGraphics g, int x, int y, int width, int height, int color) {
        g.fill(x, y, x + width, y + 1, color);
        g.fill(x, y + height - 1, x + width, y + height, color);
        g.fill(x, y + 1, x + 1, y + height - 1, color);
        g.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    private static void text(GuiGraphics g, Font font, String text, float x, float y, float scale, int color,
                             boolean shadow, float maxWidth) {
        // Almost transparent text is skipped entirely.
        if (alpha(color) < 8) {
            return;
        }
        // maxWidth is in outer units, so it is divided by scale to compare against unscaled font
        // widths.
        String shown = fit(font, text, maxWidth / scale);
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, shown, 0, 0, color, shadow);
        g.pose().popPose();
    }

    /**
     * Draws each character on its own with extra spacing and returns the x after the last one,
     * which Section uses to start its rule; the advance must match spacedWidth.
     */
    private static float spaced(GuiGraphics g, Font font, String text, float x, float y, float scale, int color,
                                int spacing) {
        float cursor = x;
        boolean draw = alpha(color) >= 8;
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            if (draw) {
                g.pose().pushPose();
                g.pose().translate(cursor, y, 0);
                g.pose().scale(scale, scale, 1f);
                g.drawString(font, c, 0, 0, color, false);
                g.pose().popPose();
            }
            cursor += (font.width(c) + spacing) * scale;
        }
        return cursor;
    }

    /**
     * Same per-character advance as spaced, without drawing, so fitting and layout agree with the
     * drawn width.
     */
    private static float spacedWidth(Font font, String text, float scale, int spacing) {
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += (font.width(String.valueOf(text.charAt(i))) + spacing) * scale;
        }
        return width;
    }

    /**
     * Drops one character at a time until the text plus "..." fits; if nothing fits, only "..." is
     * returned.
     */
    private static String fitSpaced(Font font, String text, float maxWidth, float scale, int spacing) {
        if (spacedWidth(font, text, scale, spacing) <= maxWidth) {
            return text;
        }
        String cut = text;
        while (!cut.isEmpty() && spacedWidth(font, cut + "...", scale, spacing) > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }

    private static String fit(Font font, String text, float maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // Keeps the widest prefix that leaves room for "...", with the width clamped at 0.
        return font.plainSubstrByWidth(text, Math.max(0, (int) maxWidth - font.width("..."))) + "...";
    }

    private static int alpha(int argb) {
        return argb >>> 24;
    }

    /**
     * Scales only the alpha byte by the clamped factor and leaves RGB unchanged: alpha 0xE0 (224)
     * at 0.5 becomes 112.
     */
    private static int fade(int argb, float factor) {
        int alpha = Math.round(alpha(argb) * Math.max(0f, Math.min(1f, factor)));
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Linear blend of every channel, alpha included, with amount clamped to 0 through 1; 0 returns
     * from and 1 returns to.
     */
    private static int mix(int from, int to, float amount) {
        float a = Math.max(0f, Math.min(1f, amount));
        int r = Math.round(((from >> 16) & 0xFF) * (1f - a) + ((to >> 16) & 0xFF) * a);
        int gr = Math.round(((from >> 8) & 0xFF) * (1f - a) + ((to >> 8) & 0xFF) * a);
        int b = Math.round((from & 0xFF) * (1f - a) + (to & 0xFF) * a);
        int al = Math.round(alpha(from) * (1f - a) + alpha(to) * a);
        return (al << 24) | (r << 16) | (gr << 8) | b;
    }
}
