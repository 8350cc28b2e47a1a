/*
 * Client-side radar console: it projects world X/Z onto a circular scope and draws terrain tiles,
 * range rings, a turning sweep and the menu's synced tracks, along with a range-height profile of
 * the selected track, a sortable track table and a detail panel. Each track position is
 * dead-reckoned from the tick the menu's sample was taken. The painted map records where and when
 * each blip was last refreshed by the sweep, and blip drawing, blip picking and designations all
 * read that map rather than live positions. Input handlers change local view state (zoom index,
 * pan centre, filter, sort, selection, scroll) and send link code, zone and acknowledge requests
 * to the server as payloads. A requested zone radius is shown until the block entity reports it
 * back, and containerTick keeps the new-track sound, the klaxon and an unpanned view centre in
 * step with the block entity.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.missile.physics.MissileFlight;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.client.RadarSounds;
import org.solbenex.create_nuclearindustry.missile.radar.client.ScopeDraw;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainTile;
import org.solbenex.create_nuclearindustry.missile.terrain.client.ClientTerrain;

/**
 * The radar console screen.
 *
 * <p><b>Horizontal</b> - the PPI scope draws {@link ClientTerrain} topography (zoom
 * picks the tile level), range rings at {@link #ringStep}, the sweep arm, and tracks
 * with trail, impact-scatter ellipse and course vector, plus the configured zone ring.</p>
 *
 * <p><b>Vertical</b> - a range-height profile of the selected track under the scope.</p>
 *
 * <p><b>Table</b> - every track, sortable on its head, with the phase in its own colour.</p>
 */
public class RadarScreen extends AbstractContainerScreen<RadarMenu> {

    /**
     * Blitted as the whole console background at exactly the layout's size, so its texture size
     * and RadarLayout's WIDTH and HEIGHT must agree.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "textures/gui/radar_screen.png");
    /**
     * Drawn over the scope after every scope layer and outside the scissor, so it frames whatever
     * the terrain, sweep and tracks left at the edge.
     */
    private static final ResourceLocation MASK = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "textures/gui/radar_scope_mask.png");
    /**
     * Scope radius in blocks for each zoom step, from the centre to the edge. rangeIndex indexes
     * it, zoom() clamps to its ends, and init picks the first entry that reaches 80% of the
     * radar's reach.
     */
    private static final double[] RANGES = {250, 500, 1000, 2000, 4000, 8000, 16000, 32000};

    /**
     * ARGB colours at full alpha. ScopeDraw.alpha is given them with a fraction wherever a fade or
     * a faint variant is drawn.
     */
    private static final int GREEN = 0xFF7DFF9A;
    private static final int GREEN_DIM = 0xFF2E8A45;
    private static final int GREEN_FAINT = 0xFF1C5A2C;
    private static final int AMBER = 0xFFFFB347;
    private static final int RED = 0xFFFF4A3A;
    private static final int WHITE = 0xFFE8FFEC;

    /**
     * Prefix of every screen translation key; suffixes such as "tip.", "filter." and "head." are
     * appended to it where used.
     */
    private static final String KEY = "radar.create_nuclearindustry.screen.";

    /**
     * Index into RANGES, so 4 starts at 4000 blocks until init picks a value from the radar's
     * reach on the first open.
     */
    private int rangeIndex = 4;

    /**
     * World X/Z at the scope centre. They start at the radar block's centre and are reset there
     * every tick while the view has not been panned.
     */
    private double viewX, viewZ;
    /**
     * Set by a drag or by a zoom about an off-centre cursor; only the centre button clears it.
     */
    private boolean panned;
    /**
     * True from a scope press that hit no blip until the next mouse release; only then does
     * dragging pan the view.
     */
    private boolean dragging;
    /**
     * While set, a scope click places the zone centre and the wheel resizes the zone instead of
     * zooming.
     */
    private boolean zoneMode;

    /**
     * May name a track that has since left the menu; selectedTrack() then returns null and the
     * profile and detail panel show nothing.
     */
    private UUID selected;
    private int sort;                          // 0 ETA 1 designation 2 range
    private int filter;                        // 0 all 1 threats 2 boost only
    /**
     * First table row shown. The wheel can push it out of range, and drawTable clamps it back
     * before drawing.
     */
    private int scroll;
    /**
     * Created anew in each init(); its text is the only state carried across a resize.
     */
    private EditBox code;

    /** Last painted fix per track: x, y, z and the tick it was painted - the phosphor model. */
    private final Map<UUID, double[]> painted = new HashMap<>();
    /**
     * IDs of every track seen while the screen is open. Nothing removes them, so a track that
     * drops out and comes back does not sound again.
     */
    private final Set<UUID> known = new HashSet<>();
    /**
     * Stays false until the first sync with a nonzero sample has been recorded into known.
     */
    private boolean primed;
    /**
     * Sweep bearing at the previous drawTracks call; NaN means there is no previous bearing to
     * detect a crossing from.
     */
    private double lastSweep = Double.NaN;
    /**
     * Tick of the last ping. Starting at -100 puts the first crossing well past the 4-tick gap.
     */
    private double lastPing = -100;

    /** Alarm sound, played while an unacknowledged alarm is up and this screen is open. */
    private RadarSounds.Klaxon klaxon;

    /**
     * Sizing the image from RadarLayout lets the container screen centre leftPos and topPos on it,
     * and every screen-space coordinate below adds those offsets.
     */
    public RadarScreen(RadarMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = RadarLayout.WIDTH;
        this.imageHeight = RadarLayout.HEIGHT;
    }

    /**
     * May be null, and every caller checks it or reaches it only after sweep() has returned a
     * bearing, which needs a radar.
     */
    private RadarBlockEntity radar() {
        return menu.radar();
    }

    @Override
    protected void init() {
        // A resize runs init() again; only the first one sets the view and fills the code box, so
        // the zoom and pan the player chose and a code half typed (sent only once complete) are
        // kept.
        boolean first = code == null;
        // The half-typed text is read from the old box before a new one replaces it.
        String typed = first ? null : code.getValue();
        // This sets leftPos and topPos, which the box position below and the first view centre
        // depend on.
        super.init();
        if (first) {
            viewX = menu.pos.getX() + 0.5;
            viewZ = menu.pos.getZ() + 0.5;
        }
        // Placed 4 pixels inside the CODE rectangle; renderLabels draws its placeholder at the
        // same offset.
        code = new EditBox(font, leftPos + RadarLayout.CODE.x() + 4,
                topPos + RadarLayout.CODE.y() + 4,
                RadarLayout.CODE.w() - 6, 10, Component.translatable(KEY + "net"));
        code.setBordered(false);
        // Codes are at most 4 characters, and the filter rejects any keystroke containing a
        // character LinkCode does not allow.
        code.setMaxLength(4);
        code.setTextColor(GREEN);
        code.setFilter(text -> text.chars().allMatch(c -> LinkCode.allowed((char) c)));
        // A resize restores the typed text; a first open shows the radar's current code.
        if (typed != null) code.setValue(typed);
        else if (radar() != null) code.setValue(radar().code());
        // The responder is attached after the value is set, so filling the box here sends nothing.
        // Afterwards only an empty code (clearing it) or a complete one that differs from the
        // radar's code is sent as action 0.
        code.setResponder(text -> {
            String clean = LinkCode.sanitize(text);
            if (radar() == null) return;
            if (clean.isEmpty() || LinkCode.complete(clean)) {
                if (!clean.equals(radar().code()))
                    send(0, clean, 0, 0, 0);
            }
        });
        // Registered as a widget so it renders and ticks; its key handling is also routed by
        // keyPressed.
        addRenderableWidget(code);
        // The empty-bodied loop stops at the first range of at least 80% of reach, or at the last
        // entry. Example: reach 3000 gives a threshold of 2400, so it stops at 4000 (index 4);
        // reach 50000 stops at 32000.
        if (first && radar() != null && radar().reach() > 0)
            for (rangeIndex = 0; rangeIndex < RANGES.length - 1
                    && RANGES[rangeIndex] < radar().reach() * 0.8; rangeIndex++) {}
    }

    /**
     * Actions used here: 0 sets the link code, 1 sets the zone centre and radius, and 2
     * acknowledges the alarm. Unused arguments are sent as empty text and zeros.
     */
    private void send(int action, String text, int x, int z, int radius) {
        PacketDistributor.sendToServer(new RadarConfigurePayload(menu.pos, action, text, x, z, radius));
    }

    // === Projection ========================================================

    private double range() {
        // Blocks from the view centre to the scope edge at the current zoom.
        return RANGES[rangeIndex];
    }

    /**
     * A linear map in which range() blocks span PPI_RADIUS pixels from the scope centre. Example:
     * at range 4000, a point 2000 blocks east of viewX lands half a radius right of centre.
     */
    private float sx(double worldX) {
        return (float)(leftPos + RadarLayout.PPI_CX + (worldX - viewX) / range() * RadarLayout.PPI_RADIUS);
    }

    /**
     * Same scale as sx, with +Z drawn downward, so north (-Z) is up on the scope.
     */
    private float sy(double worldZ) {
        return (float)(topPos + RadarLayout.PPI_CY + (worldZ - viewZ) / range() * RadarLayout.PPI_RADIUS);
    }

    /**
     * Inverse of sx. Clicks, zone placement and zoom use it to turn a cursor position back into
     * world coordinates.
     */
    private double worldX(double screenX) {
        return viewX + (screenX - leftPos - RadarLayout.PPI_CX) / RadarLayout.PPI_RADIUS * range();
    }

    /**
     * Inverse of sy.
     */
    private double worldZ(double screenY) {
        return viewZ + (screenY - topPos - RadarLayout.PPI_CY) / RadarLayout.PPI_RADIUS * range();
    }

    /**
     * Circular hit test against the scope disc in screen pixels, including its rim.
     */
    private boolean overScope(double mx, double my) {
        double dx = mx - leftPos - RadarLayout.PPI_CX, dy = my - topPos - RadarLayout.PPI_CY;
        return dx * dx + dy * dy <= RadarLayout.PPI_RADIUS * RadarLayout.PPI_RADIUS;
    }

    /**
     * Layout rectangles are relative to the GUI's top-left corner, so the mouse is shifted by
     * leftPos and topPos first.
     */
    private boolean over(RadarLayout.Rect r, double mx, double my) {
        return r.contains(mx - leftPos, my - topPos);
    }

    /** Compass bearing from the radar: 0 towards -Z, increasing clockwise. */
    private double bearing(double x, double z) {
        // atan2 takes the east offset and the negated south offset. Examples: a point due east
        // gives 90 and due south gives 180. Due west gives -90, which is lifted to 270. The
        // measurement is from the radar block, not from the view centre.
        double b = Math.toDegrees(Math.atan2(x - (menu.pos.getX() + 0.5), -(z - (menu.pos.getZ() + 0.5))));
        return b < 0 ? b + 360 : b;
    }

    /** Frame time in ticks, for interpolation and trail phosphor. */
    private double now(float partial) {
        // Returns 0 while there is no level, so every time-based fade and blink stays still then.
        return minecraft.level == null ? 0 : minecraft.level.getGameTime() + (double) partial;
    }

    /**
     * Dead-reckon a snapshot to now: its position plus velocity * elapsed, with gravity.
     * Elapsed time is capped at 40 ticks.
     */
    private V3 position(RadarTrack.Snapshot track, double now) {
        // Elapsed ticks since the menu's sample, held to 0..40. Example: sample 1000 and now
        // 1010.5 give dt 10.5, and y drops by 0.5 * gravity * 110.25 on top of the linear term.
        double dt = Math.max(0, Math.min(40.0, now - menu.sample));
        V3 p = track.position(), v = track.velocity();
        return new V3(p.x() + v.x() * dt, p.y() + v.y() * dt - 0.5 * menu.gravity * dt * dt, p.z() + v.z() * dt);
    }

    /** The sweep bearing in degrees, or NaN while the radar is not online. */
    private double sweep(double now) {
        // Status 1 is the online state, as renderLabels shows it. The arm turns 0.3 degrees per
        // tick per unit of rotation speed. Example: speed 64 gives 19.2 degrees per tick, one turn
        // in 18.75 ticks. A negative speed gives a negative angle, which is lifted into 0..360.
        if (radar() == null || menu.status != 1) return Double.NaN;
        double a = (now * radar().getSpeed() * 0.3) % 360;
        return a < 0 ? a + 360 : a;
    }

    /**
     * Table rows and table clicks both come from this list. A clicked row maps to the track drawn
     * there only while filter, sort and tracks are unchanged between frames.
     */
    private List<RadarTrack.Snapshot> shown() {
        List<RadarTrack.Snapshot> out = new ArrayList<>();
        RadarBlockEntity b = radar();
        for (RadarTrack.Snapshot track : menu.tracks()) {
            // Threat uses zoneRadius(), so a radius still waiting for the server already changes
            // the threat filter.
            boolean threat = b != null && track.threatens(b.zoneX(), b.zoneZ(), zoneRadius());
            if (filter == 1 && !threat) continue;
            if (filter == 2 && track.phaseEnum() != MissileFlight.Phase.BOOST) continue;
            out.add(track);
        }
        // Ties keep the menu's order, since List.sort is stable.
        Comparator<RadarTrack.Snapshot> order = switch (sort) {
            case 1 -> Comparator.comparing(RadarTrack.Snapshot::designation);
            // By the dead-reckoned range, as the table's range column shows it.
            case 2 -> Comparator.comparingDouble(t -> horizontal(position(t, now(0))));
            default -> Comparator.comparingInt(RadarTrack.Snapshot::eta);
        };
        out.sort(order);
        return out;
    }

    /**
     * The zone radius being displayed and hit-tested: the one just requested until the
     * radar's own {@link RadarBlockEntity#zoneRadius} matches it, otherwise the radar's.
     */
    private int zoneRadius() {
        // A zero or negative radius from the radar reads as no zone; drawGrid and the zone label
        // test for > 0.
        if (pendingZoneRadius >= 0) return pendingZoneRadius;
        return radar() == null ? 0 : radar().zoneRadius();
    }

    /** The zone radius sent to the server and not yet confirmed, or -1. */
    private int pendingZoneRadius = -1;
    /** The zone centre sent with the pending radius. */
    private int pendingZoneX, pendingZoneZ;

    /**
     * Horizontal distance from the radar block's centre, ignoring altitude; the table range, range
     * sort and detail panel use it.
     */
    private double horizontal(V3 p) {
        return Math.hypot(p.x() - menu.pos.getX() - 0.5, p.z() - menu.pos.getZ() - 0.5);
    }

    // === Tick ==============================================================

    @Override
    public void containerTick() {
        // Returns early without a radar, leaving view, sounds and pending zone untouched.
        super.containerTick();
        RadarBlockEntity radar = radar();
        if (radar == null) return;
        // The pending value is cleared once the server's radius and centre match it. A request the
        // server never applies stays pending for as long as the screen is open.
        if (pendingZoneRadius >= 0 && radar.zoneRadius() == pendingZoneRadius
                && radar.zoneX() == pendingZoneX && radar.zoneZ() == pendingZoneZ)
            pendingZoneRadius = -1;

        // The same list is read here and by the renderers within the frame.
        List<RadarTrack.Snapshot> tracks = menu.tracks();
        //* Sample 0 means no track data has arrived yet. Tracks present at the first
        //* sync are only remembered, so opening the screen does not sound a new track.
        if (menu.sample != 0L) {
            boolean fresh = false;
            // known.add is the left operand, so every ID is recorded even before primed is set.
            // Swapping the operands would let the first sync's tracks sound later.
            for (RadarTrack.Snapshot t : tracks) fresh |= known.add(t.id()) && primed;
            // One sound per tick, however many new tracks arrived together.
            if (fresh) RadarSounds.newTrack();
            primed = true;
        }

        // A new klaxon is started only when none is playing. It is given a condition that reads
        // whether this is still the current screen and the alarm is still unacknowledged.
        if (radar.alarmUnacked() && (klaxon == null || !klaxon.playing()))
            klaxon = RadarSounds.klaxon(() -> minecraft.screen == this && radar.alarmUnacked(), null, 0.6f);

        // Recentring each tick keeps an unpanned view on the radar even if menu.pos changes.
        if (!panned) { viewX = menu.pos.getX() + 0.5; viewZ = menu.pos.getZ() + 0.5; }
    }

    // === Background ========================================================

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        // Full-size blit with texture dimensions equal to the drawn size, so one texel maps to one
        // GUI pixel.
        g.blit(TEXTURE, leftPos, topPos, 0, 0, RadarLayout.WIDTH, RadarLayout.HEIGHT, RadarLayout.WIDTH, RadarLayout.HEIGHT);
        // A screen is handed the frame's length, not the partial tick, so the clock takes the
        // partial tick from the client timer.
        double now = now(minecraft.getTimer().getGameTimeDeltaPartialTick(false));
        // Tracks are read once so the scope draws one consistent list in this frame.
        List<RadarTrack.Snapshot> tracks = menu.tracks();

        // Clip one pixel inside the PPI rectangle so rings, lines and wedges that run past the
        // scope do not spill onto the frame.
        int scopeX0 = leftPos + RadarLayout.PPI.x() + 1, scopeY0 = topPos + RadarLayout.PPI.y() + 1;
        int scopeX1 = leftPos + RadarLayout.PPI.right() - 1, scopeY1 = topPos + RadarLayout.PPI.bottom() - 1;
        // Order matters: terrain at the bottom, then grid, sweep, and tracks on top, all under the
        // same clip.
        g.enableScissor(scopeX0, scopeY0, scopeX1, scopeY1);
        drawTerrain(g);
        drawGrid(g);
        drawSweep(g, now);
        drawTracks(g, tracks, now);
        g.disableScissor();
        //* The mask last, over everything on the scope.
        g.blit(MASK, leftPos + RadarLayout.PPI.x(), topPos + RadarLayout.PPI.y(), 0, 0,
                RadarLayout.PPI.w(), RadarLayout.PPI.h(), RadarLayout.PPI.w(), RadarLayout.PPI.h());
        // The profile and buttons lie outside the scope, so they come after the scissor is lifted.
        drawProfile(g, now);
        drawButtons(g, mouseX, mouseY, now);
    }

    // === Terrain ===========================================================

    /** Paints every loaded terrain tile under the scope, requesting the ones in view. */
    private void drawTerrain(GuiGraphics g) {
        //* Pick the LOD for the current zoom (about 2 blocks per texel per screen pixel)
        //* and the tiles that cover the view.
        double blocksPerPixel = range() / RadarLayout.PPI_RADIUS / Math.max(1, minecraft.getWindow().getGuiScale());
        // blocksPerPixel is world blocks per physical pixel; the GUI scale is held at least 1. The
        // LOD is picked for about twice that.
        int lod = TerrainTile.pickLod(blocksPerPixel * 2);
        // Covers a square of range() blocks around the view centre, which encloses the scope disc.
        int minX = (int) Math.floor(viewX - range()), maxX = (int) Math.ceil(viewX + range());
        int minZ = (int) Math.floor(viewZ - range()), maxZ = (int) Math.ceil(viewZ + range());
        long[] keys = TerrainTile.covering(lod, minX, minZ, maxX, maxZ);
        if (keys.length > 64) return; //* too many tiles: leave the terrain out

        // Requests every tile in view; texture() returns null until a tile has arrived, and that
        // tile is skipped this frame.
        ClientTerrain.want(menu.pos, keys);
        for (long key : keys) {
            ResourceLocation tex = ClientTerrain.texture(key);
            if (tex == null) continue; //* not loaded yet
            // Each tile is drawn from its world origin to origin + span, through the same
            // projection as the tracks.
            int span = TerrainTile.span(lod);
            double ox = TerrainTile.origin(lod, TerrainTile.tx(key));
            double oz = TerrainTile.origin(lod, TerrainTile.tz(key));
            // Full UV range with a partly transparent white tint, so the rings and tracks above
            // stay readable over the terrain.
            ScopeDraw.texture(g, tex, sx(ox), sy(oz), sx(ox + span), sy(oz + span), 0, 0, 1, 1, 0x8CFFFFFF);
        }
    }

    // === PPI ===============================================================

    private void drawGrid(GuiGraphics g) {
        // Scope centre in screen pixels; the bearing labels sit around this point, while rings
        // centre on the radar.
        float cx = leftPos + RadarLayout.PPI_CX, cy = topPos + RadarLayout.PPI_CY;
        //* Range rings at a fixed block step per zoom level, every other one brighter.
        double step = ringStep(range());
        // Closing the ScopeDraw at the end of the try ends this batch before the text labels are
        // drawn.
        try (ScopeDraw d = ScopeDraw.begin(g, true)) {
            float tx = sx(menu.pos.getX() + 0.5), ty = sy(menu.pos.getZ() + 0.5);
            // Rings run to 2.9 times the range from the radar's own point, past the scope edge,
            // since the radar need not be at the view centre.
            for (double r = step; r <= range() * 2.9; r += step) {
                // Even multiples of the step are major. Example: with step 1000, the rings at 2000
                // and 4000 are brighter than those at 1000 and 3000.
                boolean major = Math.round(r / step) % 2 == 0;
                d.circle(tx, ty, (float) (r / range() * RadarLayout.PPI_RADIUS), major ? 0.8f : 0.6f,
                        major ? 0x5552D27A : 0x3352D27A, false);
            }
            d.line(tx, ty - 99 * 2 - 400, tx, ty + 99 * 2 + 400, 0.6f, 0x2E52D27A);
            d.line(tx - 99 * 2 - 400, ty, tx + 99 * 2 + 400, ty, 0.6f, 0x2E52D27A);
            //* The configured zone in amber, with a crosshair at its centre.
            RadarBlockEntity b = radar();
            // Only a positive radius draws a zone; the ring is filled, centred on the radar's zone
            // centre.
            if (b != null && zoneRadius() > 0) {
                float zx = sx(b.zoneX() + 0.5), zy = sy(b.zoneZ() + 0.5);
                d.circle(zx, zy, (float) (zoneRadius() / range() * RadarLayout.PPI_RADIUS), 1.1f, 0xCCFFB347, true);
                d.line(zx - 3, zy, zx + 3, zy, 1f, 0xCCFFB347);
                d.line(zx, zy - 3, zx, zy + 3, 1f, 0xCCFFB347);
            }
            //* The radar's own position.
            d.rect(tx - 1.5f, ty - 1.5f, tx + 1.5f, ty + 1.5f, 0xCC9CFFB0);
        }
        //* Ring distance and bearing labels.
        float tx = sx(menu.pos.getX() + 0.5), ty = sy(menu.pos.getZ() + 0.5);
        // Labels go on every other ring out to 1.4 times the range, placed 45 degrees down-right
        // of the radar (0.7071 is cos 45).
        for (double r = step * 2; r <= range() * 1.4; r += step * 2) {
            float px = tx + (float) (r / range() * RadarLayout.PPI_RADIUS * 0.7071);
            float py = ty + (float) (r / range() * RadarLayout.PPI_RADIUS * 0.7071);
            small(g, distance(r), px + 1, py + 1, 0x9968D88A);
        }
        // Bearing labels every 30 degrees at a fixed 92 pixels from the scope centre. Angles run
        // as in bearing(): sine for x and negative cosine for y, so 000 is at the top.
        for (int deg = 0; deg < 360; deg += 30) {
            double a = Math.toRadians(deg);
            float px = cx + (float) Math.sin(a) * 92, py = cy - (float) Math.cos(a) * 92;
            String lbl = String.format(Locale.ROOT, "%03d", deg);
            // small() draws at half scale, so a quarter of the full text width centres the label.
            // The %03d format pads to three digits, for example "030".
            small(g, lbl, px - font.width(lbl) / 4f, py - 2, 0xAA9CFFB0);
        }
    }

    /**
     * Smallest step that puts at most 5 rings within the range. Examples: range 4000 gives 1000
     * (500 would give 8); range 250 gives 50; range 32000 gives 10000.
     */
    private static double ringStep(double range) {
        for (double s : new double[] {25, 50, 100, 250, 500, 1000, 2500, 5000, 10000})
            if (range / s <= 5) return s;
        // Only reached for ranges over 50000, which RANGES does not hold.
        return 10000;
    }

    /**
     * Examples: 4000 gives "4k", 2500 gives "2.5k", 1234.5 gives "1.2k", and 750.9 gives "750" by
     * truncation.
     */
    private static String distance(double blocks) {
        return blocks >= 1000 ? (blocks % 1000 == 0 ? (int) (blocks / 1000) + "k"
                : String.format(Locale.ROOT, "%.1fk", blocks / 1000)) : "" + (int) blocks;
    }

    /** The arm, one line plus a trailing fan - a sweep you can watch, not a blur. */
    private void drawSweep(GuiGraphics g, double now) {
        // Computed from the same now as drawTracks, so the drawn arm and the crossing test agree
        // within a frame.
        double sweep = sweep(now);
        if (Double.isNaN(sweep)) {
            lastSweep = Double.NaN; //* no crossing is detected across the gap
            return;
        }
        float tx = sx(menu.pos.getX() + 0.5), ty = sy(menu.pos.getZ() + 0.5);
        // Fixed arm length in pixels, longer than the scope radius; the scissor trims it.
        float reach = 99 * 3f;
        //* The fan trails the hand in the direction the shaft turns, so the wedge behind
        //* the arm is always the part it has already swept.
        boolean clockwise = radar().getSpeed() >= 0;
        // Example: turning clockwise at bearing 100, the fan spans 60 to 100.
        double lag = clockwise ? -40 : 40;
        try (ScopeDraw d = ScopeDraw.begin(g, true)) {
            // The wedge shades from transparent at its trailing edge to its strongest alpha at the
            // arm.
            d.wedge(tx, ty, reach, sweep + lag, sweep, 0x0040FF70, 0x5540FF70);
            // Same sine/negative-cosine mapping as the bearing labels, so the arm points at the
            // bearing the crossing test uses.
            double a = Math.toRadians(sweep);
            d.line(tx, ty, tx + (float) Math.sin(a) * reach, ty - (float) Math.cos(a) * reach,
                    1.4f, 0xDDB8FFC8, 0x6640FF70);
        }
    }

    /**
     * Trails, course vectors, impact ellipses, impact predictions, heads.
     *
     * <p>Drawn as a <b>phosphor</b>: a track's fix is repainted when the sweep hand crosses
     * its bearing (or every frame with phosphor off), and then fades with a time constant
     * tied to the sweep's own period. A track that was never painted is not drawn.</p>
     */
    private void drawTracks(GuiGraphics g, List<RadarTrack.Snapshot> tracks, double now) {
        // radar may be null; the period and threat checks guard it, and the crossing test reaches
        // radar.getSpeed() only when sweep is a number.
        RadarBlockEntity radar = radar();
        double sweep = sweep(now);
        boolean phosphor = ClientConfig.radarPhosphor;
        // Ticks per sweep revolution. Example: speed 32 turns 9.6 degrees per tick, so the period
        // is 37.5 ticks. A stopped shaft uses 40 so the fade still decays.
        double period = radar == null || radar.getSpeed() == 0 ? 40
                : 360.0 / (Math.abs(radar.getSpeed()) * 0.3);

        for (RadarTrack.Snapshot track : tracks) {
            V3 p = position(track, now);
            double[] old = painted.get(track.id());
            // The bearing is taken from the radar to the dead-reckoned position, in the direction
            // the shaft turns.
            boolean brushed = !Double.isNaN(sweep) && !Double.isNaN(lastSweep)
                    && between(bearing(p.x(), p.z()), lastSweep, sweep, radar.getSpeed() >= 0);
            // A track is painted at once on first sight, again on each crossing, and every frame
            // when phosphor is off.
            if (old == null || brushed || !phosphor) {
                painted.put(track.id(), new double[] {p.x(), p.y(), p.z(), now});
                //* One ping per crossing, rate-limited, only from a turning sweep.
                if (brushed && now - lastPing > 4) {
                    lastPing = now;
                    // Pitch rises with ETA, capped at 1.3 from 2400 ticks. Example: ETA 1200 gives
                    // 0.9 + 0.2 = 1.1.
                    RadarSounds.ping(0.9f + (float) Math.min(0.4, track.eta() / 6000.0));
                }
            }
        }
        // Stored after the loop so every track in this frame is tested against the same swept
        // span.
        lastSweep = sweep;
        // Fixes of tracks no longer in the list are dropped, so a returning ID starts as newly
        // painted.
        painted.keySet().removeIf(id -> tracks.stream().noneMatch(t -> t.id().equals(id)));

        try (ScopeDraw d = ScopeDraw.begin(g, true)) {
            for (RadarTrack.Snapshot track : tracks) {
                // A track is a threat when it threatens the radar's zone centre at the displayed
                // radius, which may be one still pending.
                boolean threat = radar != null && track.threatens(radar.zoneX(), radar.zoneZ(), zoneRadius());
                boolean sel = track.id().equals(selected);
                double[] old = painted.get(track.id());
                if (old == null) continue; //* never painted
                //* Phosphor fade: full on the crossing, down to a ghost by the end of a sweep.
                float fade = phosphor ? (float) (0.22 + 0.78 * Math.exp(-(now - old[3]) / (period * 0.7))) : 1f;
                // Selection outranks threat in colour.
                int col = sel ? WHITE : threat ? RED : GREEN;

                //* Trail oldest->newest, alpha by recency.
                List<V3> trail = track.history();
                for (int i = 1; i < trail.size(); i++) {
                    // k grows from 1/n to (n-1)/n along the trail, so newer segments are more
                    // opaque.
                    float k = (float) i / trail.size();
                    V3 a = trail.get(i - 1), b = trail.get(i);
                    d.line(sx(a.x()), sy(a.z()), sx(b.x()), sy(b.z()), 1f,
                            ScopeDraw.alpha(col, 0.08f + 0.4f * k * fade));
                }
                //* Course vector from the painted fix, 600 ticks ahead.
                float tx = sx(old[0]), ty = sy(old[2]);
                V3 v = track.velocity();
                // The vector is straight, velocity times 600 ticks with no gravity, fading to near
                // transparent at its tip.
                d.line(tx, ty, sx(old[0] + v.x() * 600), sy(old[2] + v.z() * 600), 1f,
                        ScopeDraw.alpha(col, 0.7f * fade), ScopeDraw.alpha(col, 0.05f));
                //* Impact-scatter ellipse and impact cross, red for a threat.
                RadarModel.Ellipse e = track.ellipse();
                // Pixels per block at this zoom, used to scale the ellipse axes from blocks.
                float kScale = (float) (RadarLayout.PPI_RADIUS / range());
                int warn = threat ? RED : AMBER;
                // Axes are floored at 2 and 1.5 pixels so a tight prediction stays visible; the
                // ellipse is filled faintly, more so for a threat.
                d.ellipse(sx(track.impact().x()), sy(track.impact().z()),
                        Math.max(2f, (float) e.along() * kScale), Math.max(1.5f, (float) e.across() * kScale),
                        e.heading(), 0.9f, ScopeDraw.alpha(warn, 0.75f), true,
                        ScopeDraw.alpha(warn, threat ? 0.12f : 0.06f));
                // Impact cross 5 pixels wide, drawn at the impact point's live position rather
                // than a painted one.
                float ix = sx(track.impact().x()), iy = sy(track.impact().z());
                d.line(ix - 2.5f, iy - 2.5f, ix + 2.5f, iy + 2.5f, 1f, ScopeDraw.alpha(warn, 0.9f));
                d.line(ix - 2.5f, iy + 2.5f, ix + 2.5f, iy - 2.5f, 1f, ScopeDraw.alpha(warn, 0.9f));
                //* Head and halo, fading with the phosphor.
                d.disc(tx, ty, 5.5f, ScopeDraw.alpha(col, 0.35f * fade), ScopeDraw.alpha(col, 0f));
                d.disc(tx, ty, 2.2f, ScopeDraw.alpha(col, fade), ScopeDraw.alpha(col, 0.6f * fade));
                // The selection ring is fixed at full strength so the chosen track stays findable
                // while it fades.
                if (sel) d.circle(tx, ty, 7, 0.8f, 0xCCFFFFFF, true);
            }
        }
        //* Designations as UI text.
        for (RadarTrack.Snapshot track : tracks) {
            double[] old = painted.get(track.id());
            if (old == null) continue;
            boolean threat = radar != null && track.threatens(radar.zoneX(), radar.zoneZ(), zoneRadius());
            // The text fades to 0.35 rather than 0.22, so a designation stays legible longer than
            // its blip.
            float bright = phosphor ? (float) (0.35 + 0.65 * Math.exp(-(now - old[3]) / (period * 0.7))) : 1f;
            // Offset up and right of the painted fix, so the label follows the blip, not the live
            // position.
            small(g, track.designation(), sx(old[0]) + 5, sy(old[2]) - 6,
                    ScopeDraw.alpha(threat ? RED : GREEN, bright));
        }
    }

    /** Did the sweep cross this bearing this frame? Handles the 359->0 wrap. */
    private static boolean between(double b, double from, double to, boolean clockwise) {
        // span is how far the sweep moved this frame in its turn direction, and off is how far the
        // bearing lies past the old position. Example, clockwise from 350 to 10: span 20; bearing
        // 5 gives off 15 (crossed), and bearing 20 gives off 30 (not crossed). A step of 180
        // degrees or more counts as no crossing.
        double span = clockwise ? Mth.positiveModulo(to - from, 360) : Mth.positiveModulo(from - to, 360);
        double off = clockwise ? Mth.positiveModulo(b - from, 360) : Mth.positiveModulo(from - b, 360);
        return span < 180 && off <= span;
    }

    // === Vertical profile ==================================================

    /**
     * Altitude against downrange: the history it has flown, and the parabola it is
     * predicted to fly from here. Axes are autoscaled to the selection.
     */
    private void drawProfile(GuiGraphics g, double now) {
        // Bounds are computed before the null check, but nothing is drawn without a selection.
        RadarTrack.Snapshot track = selectedTrack();
        int x0 = leftPos + RadarLayout.PROFILE.x() + 3, y0 = topPos + RadarLayout.PROFILE.y() + 3;
        int x1 = leftPos + RadarLayout.PROFILE.right() - 3, y1 = topPos + RadarLayout.PROFILE.bottom() - 4;
        if (track == null) return;

        // Downrange is measured horizontally from where the track was first seen, for the history
        // and the prediction alike.
        V3 start = track.firstSeen(), here = position(track, now);
        // Gravity is held above zero before it reaches timeToGround and the parabola.
        double g0 = Math.max(1e-5, menu.gravity);
        List<double[]> predicted = new ArrayList<>();
        // The ground line is the lower of 63 and the first-seen height, so a launch below 63 still
        // sits on the ground line.
        double groundY = Math.min(63, start.y());
        double tEnd = RadarModel.timeToGround(here, track.velocity(), g0, groundY);
        // A non-finite time collapses the prediction to 33 copies of the current point.
        if (!Double.isFinite(tEnd)) tEnd = 0;
        // 33 samples from now to ground contact, drawn as 16 dashes below.
        for (int i = 0; i <= 32; i++) {
            double t = tEnd * i / 32;
            V3 v = track.velocity();
            double downrange = Math.hypot(here.x() + v.x() * t - start.x(), here.z() + v.z() * t - start.z());
            predicted.add(new double[] {downrange, here.y() + v.y() * t - 0.5 * g0 * t * t});
        }
        //* Scale to the selection, padded, floored at the ground level.
        double maxX = 1, minY = groundY, maxY = groundY + 10;
        for (V3 p : track.history()) {
            maxX = Math.max(maxX, Math.hypot(p.x() - start.x(), p.z() - start.z()));
            maxY = Math.max(maxY, p.y());
        }
        for (double[] p : predicted) { maxX = Math.max(maxX, p[0]); maxY = Math.max(maxY, p[1]); }
        // 5% padding on downrange and 10% of the height span above the top.
        maxX *= 1.05; maxY += (maxY - minY) * 0.1;
        // Copies for the lambdas below, which need effectively final values.
        double fMaxX = maxX, fMinY = minY, fMaxY = maxY;
        java.util.function.DoubleUnaryOperator px = d -> x0 + d / fMaxX * (x1 - x0);
        // Screen y is inverted: the ground maps to y1 and the top of the span to y0.
        java.util.function.DoubleUnaryOperator py = h -> y1 - (h - fMinY) / (fMaxY - fMinY) * (y1 - y0);

        // Clip a little wider than the plot so lines at the edges are not cut off.
        g.enableScissor(x0 - 1, y0 - 1, x1 + 2, y1 + 2);
        try (ScopeDraw d = ScopeDraw.begin(g, true)) {
            //* Ground line.
            d.line(x0, (float) py.applyAsDouble(groundY), x1, (float) py.applyAsDouble(groundY), 1f, 0x8852D27A);
            //* The prediction, dashed.
            for (int i = 1; i < predicted.size(); i += 2) {
                double[] a = predicted.get(i - 1), b = predicted.get(i);
                d.line((float) px.applyAsDouble(a[0]), (float) py.applyAsDouble(a[1]),
                        (float) px.applyAsDouble(b[0]), (float) py.applyAsDouble(b[1]), 1f, 0xCCFFB347);
            }
            // The flown history is drawn solid over the dashed prediction.
            List<V3> trail = track.history();
            for (int i = 1; i < trail.size(); i++) {
                V3 a = trail.get(i - 1), b = trail.get(i);
                d.line((float) px.applyAsDouble(Math.hypot(a.x() - start.x(), a.z() - start.z())),
                        (float) py.applyAsDouble(a.y()),
                        (float) px.applyAsDouble(Math.hypot(b.x() - start.x(), b.z() - start.z())),
                        (float) py.applyAsDouble(b.y()), 1.2f, 0xDD7DFF9A);
            }
            //* Now, and the end of the line it will follow.
            float hx = (float) px.applyAsDouble(Math.hypot(here.x() - start.x(), here.z() - start.z()));
            float hy = (float) py.applyAsDouble(here.y());
            d.disc(hx, hy, 2.5f, WHITE, 0x447DFF9A);
            // The red cross marks the last predicted sample, ground contact at tEnd.
            double[] end = predicted.get(predicted.size() - 1);
            float exv = (float) px.applyAsDouble(end[0]), eyv = (float) py.applyAsDouble(end[1]);
            d.line(exv - 2, eyv - 2, exv + 2, eyv + 2, 1f, RED);
            d.line(exv - 2, eyv + 2, exv + 2, eyv - 2, 1f, RED);
        }
        g.disableScissor();
        // Axis labels show the scaled maxima: altitude at the top left, downrange at the bottom
        // right, both through distance().
        small(g, distance(fMaxY), x0 + 1, y0 + 1, 0x9968D88A);
        String dr = distance(fMaxX);
        small(g, dr, x1 - font.width(dr) / 2f - 1, y1 - 5, 0x9968D88A);
    }

    // === Buttons, clocks, labels ===========================================

    private void drawButtons(GuiGraphics g, int mouseX, int mouseY, double now) {
        // The radar may be null; the acknowledge blink and the lamp are guarded.
        RadarBlockEntity radar = radar();
        try (ScopeDraw d = ScopeDraw.begin(g, true)) {
            // A hover tint for the clickable rectangles. ACK and CODE are left out here, though
            // render() gives them tooltips.
            for (RadarLayout.Rect r : List.of(RadarLayout.ZOOM_OUT, RadarLayout.ZOOM_IN, RadarLayout.CENTRE,
                    RadarLayout.ZONE, RadarLayout.FILTER)) {
                if (over(r, mouseX, mouseY))
                    d.rect(leftPos + r.x(), topPos + r.y(), leftPos + r.right(), topPos + r.bottom(), 0x22FFFFFF);
            }
            // An amber tint marks zone mode as active on its button.
            if (zoneMode) d.rect(leftPos + RadarLayout.ZONE.x(), topPos + RadarLayout.ZONE.y(),
                    leftPos + RadarLayout.ZONE.right(), topPos + RadarLayout.ZONE.bottom(), 0x33FFB347);
            //* The acknowledge button blinks while an alarm is unacknowledged.
            if (radar != null && radar.alarmUnacked() && ((int) (now / 8) & 1) == 0) {
                // Lit for 8 ticks, then dark for 8.
                d.rect(leftPos + RadarLayout.ACK.x() + 2, topPos + RadarLayout.ACK.y() + 2,
                        leftPos + RadarLayout.ACK.right() - 2, topPos + RadarLayout.ACK.bottom() - 2, 0x99FF3020);
            }
            //* Status lamp: grey offline, green online, blinking red while threats are tracked.
            int lamp = radar == null || menu.status != 1 ? 0xFF404040
                    : radar.threatCount() > 0 ? (((int) (now / 6) & 1) == 0 ? RED : 0xFF601810) : 0xFF40FF70;
            // The lamp sits 6.5 pixels inside the title bar's right end, in the space the status
            // text leaves clear.
            float lx = leftPos + RadarLayout.TITLE.right() - 6.5f, ly = topPos + RadarLayout.TITLE.y() + 6.5f;
            // A solid core with a soft 6-pixel glow in the same colour.
            d.disc(lx, ly, 2.6f, lamp, ScopeDraw.alpha(lamp, 0.8f));
            d.disc(lx, ly, 6f, ScopeDraw.alpha(lamp, 0.25f), ScopeDraw.alpha(lamp, 0f));
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // The container screen translates the pose by leftPos and topPos before calling this, so
        // all label coordinates here are GUI-relative.
        RadarBlockEntity radar = radar();
        g.drawString(font, title.copy().withStyle(s -> s.withBold(true)),
                RadarLayout.TITLE.x() + 4, RadarLayout.TITLE.y() + 3, 0xFFD9F2C8, false);
        // Status 1 shows the track count and the threat count; 2 and any other value have their
        // own keys.
        Component status = switch (menu.status) {
            case 1 -> Component.translatable(KEY + "online",
                    menu.tracks().size(), radar == null ? 0 : radar.threatCount());
            case 2 -> Component.translatable(KEY + "static");
            default -> Component.translatable(KEY + "offline");
        };
        // Right-aligned 14 pixels short of the title bar's end, leaving room for the lamp.
        g.drawString(font, status, RadarLayout.TITLE.right() - 14 - font.width(status),
                RadarLayout.TITLE.y() + 3, menu.status == 1 ? 0xFF9CFFB0 : 0xFFFF8A70, false);

        g.drawString(font, Component.translatable(KEY + "range", distance(range())),
                RadarLayout.RANGE.x() + 4, RadarLayout.RANGE.y() + 4, GREEN, false);
        // Zone mode wins over the radius label; a radius of 0 reads as no zone.
        Component zone = zoneMode ? Component.translatable(KEY + "zone_edit")
                : zoneRadius() > 0 ? Component.translatable(KEY + "zone", distance(zoneRadius()))
                : Component.translatable(KEY + "zone_any");
        g.drawString(font, zone, RadarLayout.ZONE.x() + 16, RadarLayout.ZONE.y() + 4,
                zoneMode ? AMBER : 0xFFD9F2C8, false);
        Component filterLbl = Component.translatable(KEY + "filter."
                + (filter == 1 ? "threat" : filter == 2 ? "boost" : "all"));
        g.drawCenteredString(font, filterLbl, RadarLayout.FILTER.x() + RadarLayout.FILTER.w() / 2,
                RadarLayout.FILTER.y() + 4, 0xFFD9F2C8);
        g.drawCenteredString(font, Component.translatable(KEY + "ack"),
                RadarLayout.ACK.x() + RadarLayout.ACK.w() / 2, RadarLayout.ACK.y() + 4, 0xFFFFF0E0);
        // A placeholder in a faint colour shows only while the box is empty and unfocused.
        if (code.getValue().isEmpty() && !code.isFocused())
            g.drawString(font, Component.translatable(KEY + "net"), RadarLayout.CODE.x() + 4,
                    RadarLayout.CODE.y() + 4, GREEN_FAINT, false);
        //* Blinking status banner over the scope while not online.
        if (menu.status != 1) {
            // Drawn at a fixed point over the scope, alternating colours every 10 ticks.
            Component msg = Component.translatable(KEY + (menu.status == 2 ? "static" : "offline"));
            g.drawCenteredString(font, msg, 112, 122, ((int) (now(0) / 10) & 1) == 0 ? 0xFFFF8A70 : 0xFF803020);
        }
        // The table and detail panel are drawn in this translated pass, so they also use
        // GUI-relative coordinates.
        drawTable(g, mouseX, mouseY);
        drawDetail(g);
    }

    private void drawTable(GuiGraphics g, int mouseX, int mouseY) {
        int x = RadarLayout.TABLE.x() + 2, y = RadarLayout.TABLE.y() + 2;
        String[] heads = {"head.track", "head.phase", "head.range", "head.eta"};
        int[] cols = {RadarLayout.COL_NAME, RadarLayout.COL_PHASE, RadarLayout.COL_RANGE, RadarLayout.COL_ETA};
        // Sort value for each column. The phase column's -1 never matches sort, so it is never
        // marked and never sorts; mouseClicked uses the same column edges.
        int[] sortOf = {1, -1, 2, 0};
        for (int i = 0; i < heads.length; i++) {
            String text = Component.translatable(KEY + heads[i]).getString()
                    + (sortOf[i] == sort ? "\u25be" : "");
            g.drawString(font, text, x + cols[i], y + 1,
                    sortOf[i] == sort ? WHITE : 0xFF9CFFB0, false);
        }

        List<RadarTrack.Snapshot> tracks = shown();
        // The min is taken first and the max last, so a list shorter than the table pins scroll at
        // 0. Example: 12 tracks in 8 rows allows 0 to 4.
        scroll = Math.max(0, Math.min(scroll, tracks.size() - RadarLayout.TABLE_ROWS));
        RadarBlockEntity radar = radar();
        double now = now(0);
        // Stops at the visible row count or at the end of the list, whichever comes first.
        for (int row = 0; row < RadarLayout.TABLE_ROWS && scroll + row < tracks.size(); row++) {
            RadarTrack.Snapshot track = tracks.get(scroll + row);
            // Rows start one pixel below the header; the click handler reverses the same formula.
            int ry = RadarLayout.TABLE.y() + RadarLayout.HEADER + 1 + row * RadarLayout.ROW;
            boolean threat = radar != null && track.threatens(radar.zoneX(), radar.zoneZ(), zoneRadius());
            boolean sel = track.id().equals(selected);
            if (sel) g.fill(RadarLayout.TABLE.x() + 2, ry, RadarLayout.TABLE.right() - 2,
                    ry + RadarLayout.ROW - 1, 0x5540FF70);
            // Table threat red is lighter than the scope's RED; selection overrides it.
            int c = sel ? WHITE : threat ? 0xFFFF7A60 : GREEN;
            g.drawString(font, track.designation(), x + RadarLayout.COL_NAME, ry + 1, c, false);
            //* Phase in its own colour.
            g.drawString(font, Component.translatable("radar.create_nuclearindustry.phase_short."
                            + track.phaseEnum().name().toLowerCase(Locale.ROOT)),
                    x + RadarLayout.COL_PHASE, ry + 1, phaseColour(track.phaseEnum()), false);
            // Range is dead-reckoned at the whole tick, matching the range sort order.
            g.drawString(font, distance(horizontal(position(track, now))), x + RadarLayout.COL_RANGE, ry + 1, c, false);
            g.drawString(font, clock(etaSeconds(track, now)), x + RadarLayout.COL_ETA, ry + 1, c, false);
            // The threat flag blinks with a 12-tick cycle.
            if (threat) g.drawString(font, "!", x + RadarLayout.COL_FLAG, ry + 1,
                    ((int) (now / 6) & 1) == 0 ? RED : 0xFF802018, false);
        }
        if (tracks.isEmpty())
            g.drawCenteredString(font, Component.translatable(KEY + "no_tracks"),
                    RadarLayout.TABLE.x() + RadarLayout.TABLE.w() / 2, RadarLayout.TABLE.y() + 44, GREEN_FAINT);
    }

    /**
     * The switch expression has no default, so a new Phase constant must be given a colour here
     * before this compiles.
     */
    private static int phaseColour(MissileFlight.Phase phase) {
        return switch (phase) {
            case BOOST -> 0xFFFFD27A;
            case MIDCOURSE -> 0xFF8CE8FF;
            case REENTRY, TERMINAL -> 0xFFFF9A6A;
            case IMPACT -> 0xFF808080;
        };
    }

    /** Seconds to impact, counted down from the tick the sample was taken. */
    private double etaSeconds(RadarTrack.Snapshot track, double now) {
        // Example: an ETA of 600 ticks sampled at tick 1000, viewed at tick 1100, gives (600 -
        // 100) / 20 = 25 seconds. It is held at 0 once past.
        return Math.max(0, (track.eta() - (now - menu.sample)) / 20.0);
    }

    /**
     * Rounded up, so 0.1 s shows "0:01" and 125.2 s shows "2:06".
     */
    private static String clock(double seconds) {
        int s = (int) Math.ceil(seconds);
        return String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }

    /**
     * Linear search of the menu's current tracks each call; null when nothing is selected or the
     * track has gone.
     */
    private RadarTrack.Snapshot selectedTrack() {
        if (selected == null) return null;
        for (RadarTrack.Snapshot t : menu.tracks()) if (t.id().equals(selected)) return t;
        return null;
    }

    /**
     * The text lines sit 9 pixels apart below the heading.
     */
    private void drawDetail(GuiGraphics g) {
        int x = RadarLayout.DETAIL.x() + 5, y = RadarLayout.DETAIL.y() + 4;
        RadarTrack.Snapshot track = selectedTrack();
        if (track == null) {
            g.drawCenteredString(font, Component.translatable(KEY + "no_track"),
                    RadarLayout.DETAIL.x() + RadarLayout.DETAIL.w() / 2,
                    RadarLayout.DETAIL.y() + 26, GREEN_FAINT);
            return;
        }
        double now = now(0);
        V3 p = position(track, now);
        RadarBlockEntity radar = radar();
        // Same threat test as the scope and table, using the displayed radius.
        boolean threat = radar != null && track.threatens(radar.zoneX(), radar.zoneZ(), zoneRadius());
        g.drawString(font, track.designation(), x, y, WHITE, false);
        g.drawString(font, Component.translatable("radar.create_nuclearindustry.phase."
                + track.phaseEnum().name().toLowerCase(Locale.ROOT)), x + 42, y,
                phaseColour(track.phaseEnum()), false);
        if (threat) {
            g.drawString(font, Component.translatable(KEY + "threat"),
                    RadarLayout.DETAIL.right() - 6 - font.width(Component.translatable(KEY + "threat")), y,
                    ((int) (now / 6) & 1) == 0 ? RED : 0xFF902818, false);
        }
        // Velocity is in blocks per tick, so times 20 gives blocks per second.
        double speed = track.velocity().length() * 20;
        line(g, x, y + 10, "alt", String.format(Locale.ROOT, "%.0f", p.y()),
                "spd", String.format(Locale.ROOT, "%.0f", speed));
        // Apogee is shown as at least the current altitude, so it never reads lower than alt.
        line(g, x, y + 19, "apo", String.format(Locale.ROOT, "%.0f", Math.max(track.apogee(), p.y())),
                "eta", clock(etaSeconds(track, now)));
        // Impact coordinates are floored to block coordinates.
        g.drawString(font, Component.translatable(KEY + "impact",
                (int) Math.floor(track.impact().x()), (int) Math.floor(track.impact().z())), x, y + 28, AMBER, false);
        // Bearing is truncated to whole degrees; range is the horizontal distance from the radar.
        g.drawString(font, Component.translatable(KEY + "bearing",
                        (int) bearing(p.x(), p.z()), distance(horizontal(p))), x, y + 37, GREEN, false);
        // Shows the menu's sensor count and the link code, or "-" when no radar or code is
        // present.
        g.drawString(font, Component.translatable(KEY + "sensors", menu.sensors,
                        radar == null || radar.code().isEmpty() ? "-" : radar.code()),
                x, y + 46, GREEN_DIM, false);
    }

    /**
     * Two key/value pairs on one line, the second 74 pixels to the right.
     */
    private void line(GuiGraphics g, int x, int y, String a, String av, String b, String bv) {
        g.drawString(font, Component.translatable(KEY + a, av), x, y, GREEN, false);
        g.drawString(font, Component.translatable(KEY + b, bv), x + 74, y, GREEN, false);
    }

    /**
     * Text at half scale with its top-left corner at (x, y); push and pop confine the scale to
     * this call.
     */
    private void small(GuiGraphics g, String text, float x, float y, int argb) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(0.5f, 0.5f, 1f);
        g.drawString(font, text, 0, 0, argb, false);
        g.pose().popPose();
    }

    // === Rendering =========================================================

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Draws the background, widgets and labels, in that order.
        super.render(g, mouseX, mouseY, partial);
        // Item tooltips from the container first, then this screen's button tips over them.
        renderTooltip(g, mouseX, mouseY);
        // The first rectangle under the cursor wins. The table only counts over its header strip,
        // which gives the sort tip.
        String tip = over(RadarLayout.ZOOM_OUT, mouseX, mouseY) ? "zoom_out"
                : over(RadarLayout.ZOOM_IN, mouseX, mouseY) ? "zoom_in"
                : over(RadarLayout.CENTRE, mouseX, mouseY) ? "centre"
                : over(RadarLayout.ZONE, mouseX, mouseY) ? "zone"
                : over(RadarLayout.FILTER, mouseX, mouseY) ? "filter"
                : over(RadarLayout.ACK, mouseX, mouseY) ? "ack"
                : over(RadarLayout.CODE, mouseX, mouseY) ? "code"
                : mouseY - topPos < RadarLayout.TABLE.y() + RadarLayout.HEADER && over(RadarLayout.TABLE, mouseX, mouseY) ? "sort" : null;
        // Tips wrap at 200 pixels.
        if (tip != null) g.renderTooltip(font, font.split(
                Component.translatable(KEY + "tip." + tip), 200), mouseX, mouseY);

        //* Zone-mode cursor readout: distance from the view centre.
        if (zoneMode && overScope(mouseX, mouseY))
            g.drawString(font, distance(Math.hypot(worldX(mouseX) - viewX, worldZ(mouseY) - viewZ)),
                    mouseX + 6, mouseY - 10, AMBER, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // A click inside the box or its frame focuses it. Any other click clears focus first, so
        // typing ends when the player clicks elsewhere.
        if (code.isMouseOver(mx, my) || over(RadarLayout.CODE, mx, my)) {
            setFocused(code);
            return true;
        }
        setFocused(null);
        if (button == 0) {
            // The buttons zoom about the scope centre, so the view stays put and zoom() does not
            // mark it panned.
            if (over(RadarLayout.ZOOM_OUT, mx, my)) return zoom(1, leftPos + RadarLayout.PPI_CX, topPos + RadarLayout.PPI_CY);
            if (over(RadarLayout.ZOOM_IN, mx, my)) return zoom(-1, leftPos + RadarLayout.PPI_CX, topPos + RadarLayout.PPI_CY);
            if (over(RadarLayout.CENTRE, mx, my)) {
                // Clearing panned also lets containerTick keep the view on the radar from now on.
                panned = false;
                viewX = menu.pos.getX() + 0.5; viewZ = menu.pos.getZ() + 0.5;
                return true;
            }
            // Toggling zone mode leaves any pending radius alone.
            if (over(RadarLayout.ZONE, mx, my)) { zoneMode = !zoneMode; return true; }
            // The filter cycles all, threats, boost; scroll resets since the row count changes.
            if (over(RadarLayout.FILTER, mx, my)) { filter = (filter + 1) % 3; scroll = 0; return true; }
            if (over(RadarLayout.ACK, mx, my)) {
                // Action 2 acknowledges; the sound plays at once, without waiting for the server.
                send(2, "", 0, 0, 0);
                RadarSounds.acknowledged();
                return true;
            }
            if (over(RadarLayout.TABLE, mx, my)) {
                // Clicks in the header strip change the sort; clicks below select a row.
                double ly = my - topPos - RadarLayout.TABLE.y();
                if (ly < RadarLayout.HEADER) {
                    double lx = mx - leftPos - RadarLayout.TABLE.x() - 2;
                    // Left of the phase column sorts by designation, the range column by range,
                    // and from the ETA column on by ETA; the phase column keeps the current sort.
                    sort = lx < RadarLayout.COL_PHASE ? 1 : lx >= RadarLayout.COL_RANGE && lx < RadarLayout.COL_ETA ? 2 : lx >= RadarLayout.COL_ETA ? 0 : sort;
                    return true;
                }
                // The inverse of drawTable's row formula.
                int row = (int) ((ly - RadarLayout.HEADER - 1) / RadarLayout.ROW);
                List<RadarTrack.Snapshot> tracks = shown();
                // Clicks past the last row or below the visible rows select nothing but still
                // consume the click.
                if (row >= 0 && row < RadarLayout.TABLE_ROWS && scroll + row < tracks.size())
                    selected = tracks.get(scroll + row).id();
                return true;
            }
            if (overScope(mx, my)) {
                if (zoneMode) {
                    //* Keep the current radius or pick one from the zoom; the wheel
                    //* adjusts it afterwards.
                    int radius = zoneRadius() > 0 ? zoneRadius() : (int) Math.max(50, range() / 8);
                    pendingZoneRadius = radius;
                    // The centre is the clicked world point floored to block coordinates, saved so
                    // containerTick can match the server's reply.
                    pendingZoneX = (int) Math.floor(worldX(mx));
                    pendingZoneZ = (int) Math.floor(worldZ(my));
                    send(1, "", pendingZoneX, pendingZoneZ, radius);
                    return true;
                }
                //* Nearest painted blip within 8 pixels of the cursor, else start a pan.
                RadarTrack.Snapshot hit = null;
                // The squared distance limit: the closest painted blip strictly under 8 pixels
                // wins.
                double best = 8 * 8;
                for (RadarTrack.Snapshot track : menu.tracks()) {
                    // Only painted blips are hit-tested, at their drawn positions, so a track not
                    // yet drawn cannot be clicked.
                    double[] old = painted.get(track.id());
                    if (old == null) continue;
                    double dx = sx(old[0]) - mx, dy = sy(old[2]) - my;
                    if (dx * dx + dy * dy < best) { best = dx * dx + dy * dy; hit = track; }
                }
                if (hit != null) selected = hit.id();
                else dragging = true;
                return true;
            }
        }
        // Right clicks and clicks outside every region go to the container screen.
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Any button's release ends a pan.
        dragging = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging && button == 0) {
            // Mouse pixels convert to blocks at the current zoom. The view moves against the drag,
            // so the world follows the cursor.
            viewX -= dx / RadarLayout.PPI_RADIUS * range();
            viewZ -= dy / RadarLayout.PPI_RADIUS * range();
            panned = true;
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (overScope(mx, my)) {
            //* In zone mode the wheel resizes the zone around its current centre.
            if (zoneMode && radar() != null) {
                // The wheel step is a fortieth of the range, at least 10 blocks. Example: range
                // 4000 gives 100.
                int step = (int) Math.max(10, range() / 40);
                // The radius is clamped to 0..20000; reaching 0 makes the label read as no zone.
                int radius = Math.max(0, Math.min(20000,
                        zoneRadius() + (int) Math.signum(scrollY) * step));
                // A centre just clicked and not yet confirmed is kept, not the radar's old one.
                if (pendingZoneRadius < 0) {
                    pendingZoneX = radar().zoneX();
                    pendingZoneZ = radar().zoneZ();
                }
                pendingZoneRadius = radius;
                send(1, "", pendingZoneX, pendingZoneZ, radius);
                return true;
            }
            // Zooming about the cursor keeps the point under it fixed.
            return zoom(-(int) Math.signum(scrollY), mx, my); //* wheel up = in
        }
        if (over(RadarLayout.TABLE, mx, my)) {
            // Wheel up scrolls toward the top; drawTable clamps the result.
            scroll -= (int) Math.signum(scrollY);
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    /** Zoom about the cursor: the spot under the cursor stays under the cursor. */
    private boolean zoom(int direction, double mx, double my) {
        // At either end the index stays put, but the event is still consumed.
        int next = Mth.clamp(rangeIndex + direction, 0, RANGES.length - 1);
        if (next == rangeIndex) return true;
        // The world point under the cursor is taken before the index changes, and the new centre
        // is solved to keep it there. Example: going from 4000 to 2000 with the cursor half a
        // radius east, the point sits 2000 east of the centre, so the new centre moves 1000 toward
        // it.
        double wx = worldX(mx), wz = worldZ(my);
        rangeIndex = next;
        viewX = wx - (mx - leftPos - RadarLayout.PPI_CX) / RadarLayout.PPI_RADIUS * range();
        viewZ = wz - (my - topPos - RadarLayout.PPI_CY) / RadarLayout.PPI_RADIUS * range();
        // Zooming about a point more than a pixel off centre counts as a pan, so the next tick
        // does not snap back to the radar.
        panned = panned || Math.abs(mx - leftPos - RadarLayout.PPI_CX) > 1 || Math.abs(my - topPos - RadarLayout.PPI_CY) > 1;
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // While the box has focus it takes every key. GLFW keys 256 and 257 (escape and enter)
        // only end editing; the rest go to the box. Returning true keeps keys such as the
        // inventory key from closing the screen.
        if (code.isFocused()) {
            if (key == 256 || key == 257) setFocused(null);
            else if (!code.keyPressed(key, scan, modifiers)) {}
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void removed() {
        // Stops the klaxon when the screen closes, if one was started.
        super.removed();
        if (klaxon != null) Minecraft().getSoundManager().stop(klaxon);
    }

    /**
     * Shorthand for the client singleton, used in removed().
     */
    private static net.minecraft.client.Minecraft Minecraft() {
        return net.minecraft.client.Minecraft.getInstance();
    }
}
