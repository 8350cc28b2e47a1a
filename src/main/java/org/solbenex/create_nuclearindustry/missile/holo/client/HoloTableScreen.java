/*
 * Client screen for a holographic command table: it draws a top-down map around the table block
 * (menu.centre) from the latest HoloTracksPayload that ClientHolo holds for that table, plus a
 * five-tab list panel for silos, radars, tracks, defense and satellites, and it turns clicks into
 * HoloCommandPayload packets sent to the server. Map positions are block offsets from the table;
 * sx/sy and dx/dz convert between those offsets and screen pixels using the current view width and
 * pan centre (cx, cz). Each frame renderBg draws the map layers inside a scissor, renderLabels
 * draws the panel and buttons in panel-local coordinates, and render adds tooltips on top.
 * Selections live in fields (selected track, shooter, satellite, launcher, salvo set, anchor
 * progress). They are checked again against every new picture, because rows can shift or vanish
 * between updates.
 */
package org.solbenex.create_nuclearindustry.missile.holo.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.gui.HoloLayout;
import org.solbenex.create_nuclearindustry.missile.gui.LayoutRect;
import org.solbenex.create_nuclearindustry.missile.holo.HoloCommandPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableMenu;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTracksPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloView;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.RadarModel;
import org.solbenex.create_nuclearindustry.missile.radar.client.ScopeDraw;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.client.ConsoleDraw;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainTile;
import org.solbenex.create_nuclearindustry.missile.terrain.client.ClientTerrain;

/** Holographic table board screen. */
public class HoloTableScreen
extends AbstractContainerScreen<HoloTableMenu> {
    /**
     * Panel size in pixels. The constructor copies it into imageWidth/imageHeight, which
     * AbstractContainerScreen uses to centre the panel and to set leftPos/topPos.
     */
    private static final int W = 444;
    private static final int H = 256;
    /**
     * The map is treated as a square: only the layout rectangle's width is read, and both axes are
     * scaled by it.
     */
    private static final int MAP_SIZE = HoloLayout.MAP.w();
    private static final int MX = HoloLayout.MAP.x();
    private static final int MY = HoloLayout.MAP.y();
    /**
     * Both textures are optional. Every draw from them first checks hasTexture and falls back to
     * plain fills and outlines when the resource is absent.
     */
    private static final ResourceLocation SCREEN = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "textures/gui/holo_table_screen.png");
    private static final ResourceLocation WIDGETS = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "textures/gui/holo_table_widgets.png");
    /**
     * Colours are packed ARGB ints, written in signed form.
     */
    private static final int CYAN = -9440001;
    private static final int DIM = -13861752;
    private static final int FAINT = -15054768;
    private static final int RED = -46534;
    private static final int AMBER = -19641;
    private static final int GREEN = -8519782;
    private static final int WHITE = -1507329;
    private static final String KEY = "holo_table.create_nuclearindustry.screen.";
    /**
     * Width of the visible map in blocks, spread across MAP_SIZE pixels. Zoom steps through
     * HoloView.VIEWS by looking up the current value's index, and a value not found in the array
     * is treated as index 0.
     */
    private int view = HoloView.VIEWS[0];
    /**
     * While true, renderBg copies the view and centre from the picture's board every frame. Any
     * manual zoom or pan clears it, and only the AUTO button sets it again.
     */
    private boolean auto = true;
    /**
     * Map-click mode. On the silo, radar and track tabs the next map click sends a target; on the
     * satellite tab map clicks place the launch anchor and heading instead.
     */
    private boolean designate;
    /**
     * Sent as argument 1 or 0 with the target command when a map point is designated.
     */
    private boolean airburst;
    /**
     * Set when a map click is not taken by anything else. Cleared on any mouse release, whatever
     * the button, so a drag always ends with the release.
     */
    private boolean dragging;
    /**
     * Pan centre as a block offset from the table. Dragging clamps it to plus or minus half the
     * widest view in HoloView.VIEWS.
     */
    private double cx;
    private double cz;
    /**
     * Id of the chosen track, or of an interceptor picked on the defense tab. When null,
     * renderLabels adopts the board's own selection from the picture.
     */
    private UUID selected;
    /**
     * Index into the tab order silos, radars, tracks, defense, satellites (0 to 4). The defense
     * tab is tested with the literal 3 throughout.
     */
    private int tab;
    /**
     * First visible list row. Every render clamps it to the current row count, so scrolling may
     * push it out of range for a moment.
     */
    private int scroll;
    /**
     * Index into the picture's radar list chosen on the radar tab, or -1. It is kept as a plain
     * index, so it points at whatever radar sits in that row.
     */
    private int radarRow = -1;
    /**
     * Copy of the chosen defense shooter. It is found again in each picture by type and position
     * (shooterRow), not by row or link.
     */
    private HoloTracksPayload.Shooter shooter;
    /**
     * Seconds between launches in sequence mode, clamped to 0 through
     * MissileConfig.salvoMaxSpacingSeconds and sent as ticks (times 20).
     */
    private int spacing;
    /**
     * Salvo mode: true for sequenced launches spaced by spacing, false for time on target (spacing
     * sent as 0).
     */
    private boolean sequence;
    /**
     * Controller positions ticked for a salvo. The LinkedHashSet drops duplicates and keeps tick
     * order, which List.copyOf passes on to the command. renderLabels prunes positions no longer
     * linked to the table in the current dimension.
     */
    private final Set<BlockPos> salvo = new LinkedHashSet<BlockPos>();
    /**
     * Id of the satellite chosen on the satellite tab. Choosing one clears launcher, and choosing
     * a launcher clears this.
     */
    private UUID satellite;
    /**
     * Chosen launcher, stored as its silo's (dx, 0, dz) offset from place() rather than as a link
     * index, so it survives unlinking of earlier silos.
     */
    private BlockPos launcher;
    /**
     * Requested orbit for launch. True asks for geo, which needs only an anchor; false needs an
     * anchor plus a heading.
     */
    private boolean geo;
    /**
     * Launch aim progress: 0 means no anchor, 1 means an anchor is placed and a LEO heading is
     * still missing, 2 means ready (geo anchor placed, or LEO anchor plus heading). canLaunch
     * requires 2.
     */
    private int anchorStep;
    /**
     * Anchor in world block coordinates, not offsets; drawing subtracts the table position again.
     */
    private int anchorX;
    private int anchorZ;
    /**
     * LEO heading in whole degrees 0 to 359, where 0 points toward +z and 90 toward +x; -1 means
     * none chosen.
     */
    private int heading = -1;
    /**
     * Index of the satellites tab in the tab order.
     */
    private static final int TAB_SAT = 4;
    /**
     * Degrees added or removed by each press of the heading buttons.
     */
    private static final int HEADING_STEP = 15;
    /**
     * Row kinds stored as the first element of each int[] from satRows. The three header kinds are
     * 0 to 2, so a test for a value of at most ROW_LAUNCHERS picks out headers.
     */
    private static final int ROW_OWN = 0;
    private static final int ROW_FOREIGN = 1;
    private static final int ROW_LAUNCHERS = 2;
    private static final int ROW_SAT = 3;
    private static final int ROW_LAUNCHER = 4;

    /**
     * The image size must be set here, before init runs, so leftPos and topPos are computed for
     * this panel and not for the default container size.
     */
    public HoloTableScreen(HoloTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = W;
        this.imageHeight = H;
    }

    /**
     * The latest tracks payload for this table, or null before one has arrived; every caller
     * checks for null.
     */
    private HoloTracksPayload picture() {
        return ClientHolo.picture(this.menu.centre);
    }

    /**
     * Client clock in game ticks with a fractional part, used to fly tracks, intercepts and
     * satellites forward from the picture's sample time. It returns 0 without a level.
     */
    private double now(float partial) {
        return this.minecraft.level == null ? 0.0 : (double)this.minecraft.level.getGameTime() + (double)partial;
    }

    /**
     * Block offset to screen x: the offset from the pan centre, as a fraction of view, times
     * MAP_SIZE, added to the map's centre pixel. With a 1000-block view and cx 0, an offset of 250
     * lands a quarter of MAP_SIZE right of centre.
     */
    private float sx(double dx) {
        return (float)((double)this.leftPos + (double)MX + (double)MAP_SIZE / 2.0 + (dx - this.cx) / (double)this.view * (double)MAP_SIZE);
    }

    private float sy(double dz) {
        return (float)((double)this.topPos + (double)MY + (double)MAP_SIZE / 2.0 + (dz - this.cz) / (double)this.view * (double)MAP_SIZE);
    }

    /**
     * Inverse of sx: a screen x back to a block offset. The map's centre pixel gives cx, and each
     * pixel adds view / MAP_SIZE blocks.
     */
    private double dx(double screenX) {
        return this.cx + (screenX - (double)this.leftPos - (double)MX - (double)MAP_SIZE / 2.0) / (double)MAP_SIZE * (double)this.view;
    }

    private double dz(double screenY) {
        return this.cz + (screenY - (double)this.topPos - (double)MY - (double)MAP_SIZE / 2.0) / (double)MAP_SIZE * (double)this.view;
    }

    /**
     * Half-open test against the map square in absolute screen coordinates, so the right and
     * bottom edge pixels fall outside.
     */
    private boolean overMap(double mx, double my) {
        return mx >= (double)(this.leftPos + MX) && mx < (double)(this.leftPos + MX + MAP_SIZE) && my >= (double)(this.topPos + MY) && my < (double)(this.topPos + MY + MAP_SIZE);
    }

    /**
     * Layout rectangles are panel-local, so the absolute mouse position is moved into panel space
     * before the test.
     */
    private boolean over(LayoutRect rect, double mx, double my) {
        return rect.contains(mx - (double)this.leftPos, my - (double)this.topPos);
    }

    /**
     * Asks the resource manager on every call, so a resource pack that adds or removes the texture
     * is seen on the next frame.
     */
    private boolean hasTexture(ResourceLocation texture) {
        return this.minecraft.getResourceManager().getResource(texture).isPresent();
    }

    /**
     * Blits a region of the widget sheet, starting at the rectangle's origin plus the given
     * offset, scaled into the target box. When the sheet is absent nothing is drawn, so callers
     * fill a fallback shape first.
     */
    private void sprite(GuiGraphics g, LayoutRect source, int offsetX, int offsetY, int x, int y, int w, int h, int sourceW, int sourceH) {
        if (!this.hasTexture(WIDGETS)) {
            return;
        }
        g.blit(WIDGETS, x, y, w, h, (float)(source.x() + offsetX), (float)(source.y() + offsetY), sourceW, sourceH, HoloLayout.WIDGETS_W, HoloLayout.WIDGETS_H);
    }

    /**
     * Resolves a payload silo to the controller position that commands are addressed to, through
     * the table block entity's linked-silo list. It returns null when the silo or level is
     * missing, the block entity is not a table, the index is outside the list, or the link is in
     * another dimension.
     */
    private BlockPos controller(HoloTracksPayload.Silo silo) {
        GlobalPos link;
        if (silo == null || this.minecraft.level == null) {
            return null;
        }
        if (this.minecraft.level.getBlockEntity(this.menu.centre) instanceof HoloTableBlockEntity table && silo.index() >= 0 && silo.index() < table.silos().size() && (link = table.silos().get(silo.index())).dimension().equals(this.minecraft.level.dimension())) {
            return link.pos();
        }
        return null;
    }

    /**
     * Sends one table command to the server. A null pos goes out as BlockPos.ZERO, and the
     * trailing empty array fills the sender's varargs.
     */
    private void command(byte action, BlockPos pos, int x, int z, int arg, UUID flight, List<BlockPos> silos) {
        PacketDistributor.sendToServer(new HoloCommandPayload(this.menu.centre, action, pos == null ? BlockPos.ZERO : pos, x, z, arg, flight, silos), new CustomPacketPayload[0]);
    }

    /**
     * Looks the selected id up among the current tracks, so a track that has left the picture
     * yields null.
     */
    private HoloTracksPayload.Track selectedTrack() {
        HoloTracksPayload p = this.picture();
        return p == null ? null : p.tracks().stream().filter(t -> t.id().equals(this.selected)).findFirst().orElse(null);
    }

    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        HoloTracksPayload picture = this.picture();
        // Auto mode follows the view size and centre the server board chose, overwriting any pan
        // on every frame.
        if (this.auto && picture != null) {
            this.view = ClientHolo.view(picture);
            this.cx = picture.board().ox();
            this.cz = picture.board().oz();
        }
        // A dark backing fill goes under the panel texture, so translucent areas of the texture,
        // or a missing texture, still show a background.
        g.fill(this.leftPos, this.topPos, this.leftPos + W, this.topPos + H, -267906024);
        if (this.hasTexture(SCREEN)) {
            g.blit(SCREEN, this.leftPos, this.topPos, 0.0f, 0.0f, W, H, W, H);
        } else {
            // Without the screen texture, each layout rectangle gets a dark fill and a dim outline
            // so the panel stays readable.
            for (LayoutRect rect : HoloLayout.ALL) {
                g.fill(this.leftPos + rect.x(), this.topPos + rect.y(), this.leftPos + rect.right(), this.topPos + rect.bottom(), -15718352);
                g.renderOutline(this.leftPos + rect.x(), this.topPos + rect.y(), rect.w(), rect.h(), DIM);
            }
        }
        // A one-pixel faint frame is drawn by filling a slightly larger square, then the map
        // background is filled over its inside.
        g.fill(this.leftPos + MX - 1, this.topPos + MY - 1, this.leftPos + MX + MAP_SIZE + 1, this.topPos + MY + MAP_SIZE + 1, FAINT);
        g.fill(this.leftPos + MX, this.topPos + MY, this.leftPos + MX + MAP_SIZE, this.topPos + MY + MAP_SIZE, -16577520);
        // Everything drawn from here to disableScissor is clipped to the map square, so off-map
        // tracks, rings and icons are cut at the edge.
        g.enableScissor(this.leftPos + MX, this.topPos + MY, this.leftPos + MX + MAP_SIZE, this.topPos + MY + MAP_SIZE);
        // Terrain goes first so every other layer draws over it.
        this.terrain(g);
        // A screen is handed the frame's length, not the partial tick, so the clock takes the
        // partial tick from the client timer.
        double now = this.now(this.minecraft.getTimer().getGameTimeDeltaPartialTick(false));
        // The ScopeDraw batch is closed by try-with-resources before satelliteIcons, which draws
        // straight through GuiGraphics.
        try (ScopeDraw d = ScopeDraw.begin(g, true);){
            // Seven grid lines on each axis, at eighths of the map (i from 1 to 7), so the edges
            // are not drawn twice.
            for (int i = 1; i < 8; ++i) {
                float t = (float)(this.leftPos + MX) + (float)MAP_SIZE * (float)i / 8.0f;
                float u = (float)(this.topPos + MY) + (float)MAP_SIZE * (float)i / 8.0f;
                d.line(t, this.topPos + MY, t, this.topPos + MY + MAP_SIZE, 0.5f, 574677247);
                d.line(this.leftPos + MX, u, this.leftPos + MX + MAP_SIZE, u, 0.5f, 574677247);
            }
            // The white ring at offset 0 marks the table itself.
            d.circle(this.sx(0.0), this.sy(0.0), 2.5f, 1.0f, WHITE, false);
            if (picture != null) {
                this.draw(d, picture, now);
            }
            // Designate cursor. On the satellite tab it is always cyan; elsewhere it is green when
            // the point is within the selected silo's reach and red otherwise.
            if (this.designate && this.overMap(mouseX, mouseY)) {
                boolean ok = this.tab == TAB_SAT || this.inReach(picture, this.dx(mouseX), this.dz(mouseY));
                int c = this.tab == TAB_SAT ? CYAN : (ok ? GREEN : RED);
                // While a LEO anchor waits for its heading, a line from the anchor to the cursor
                // previews the direction the next click will set.
                if (this.tab == TAB_SAT && this.anchorStep == 1 && !this.geo) {
                    d.line(this.sx((double)this.anchorX - (double)this.menu.centre.getX() - 0.5), this.sy((double)this.anchorZ - (double)this.menu.centre.getZ() - 0.5), mouseX, mouseY, 0.8f, ScopeDraw.alpha(CYAN, 0.7f));
                }
                d.line((float)(mouseX - 6), (float)mouseY, (float)(mouseX + 6), (float)mouseY, 1.0f, c);
                d.line((float)mouseX, (float)(mouseY - 6), (float)mouseX, (float)(mouseY + 6), 1.0f, c);
                d.circle((float)mouseX, (float)mouseY, 4.0f, 1.0f, c, false);
            }
        }
        if (picture != null) {
            this.satelliteIcons(g, picture, now);
        }
        g.disableScissor();
    }

    /**
     * Draws cached terrain tiles under the map. The visible block range is turned into world
     * coordinates, the tile keys covering it are listed at the view's level of detail, and those
     * tiles are requested from ClientTerrain. Tiles with a texture ready are drawn; tiles still
     * loading are skipped.
     */
    private void terrain(GuiGraphics g) {
        int lod = HoloView.lod(this.view);
        double half = (double)this.view / 2.0;
        int bx = this.menu.centre.getX();
        int bz = this.menu.centre.getZ();
        // Floor and ceiling widen the world rectangle outward, so a tile that is only partly
        // visible is still covered.
        long[] keys = TerrainTile.covering(lod, (int)Math.floor(bx + this.cx - half), (int)Math.floor(bz + this.cz - half), (int)Math.ceil(bx + this.cx + half), (int)Math.ceil(bz + this.cz + half));
        // With more than 36 covering tiles, nothing is requested or drawn for this frame.
        if (keys.length > 36) {
            return;
        }
        ClientTerrain.want(this.menu.centre, keys);
        int span = TerrainTile.span(lod);
        for (long key : keys) {
            ResourceLocation texture = ClientTerrain.texture(key);
            if (texture == null) continue;
            // A tile's world origin is turned into a map offset with the same minus-0.5 shift used
            // for anchors and flashes.
            double ox = (double)TerrainTile.origin(lod, TerrainTile.tx(key)) - (double)bx - 0.5;
            double oz = (double)TerrainTile.origin(lod, TerrainTile.tz(key)) - (double)bz - 0.5;
            ScopeDraw.texture(g, texture, this.sx(ox), this.sy(oz), this.sx(ox + (double)span), this.sy(oz + (double)span), 0.0f, 0.0f, 1.0f, 1.0f, -1258291201);
        }
    }

    /**
     * Draws the map's live layers in order: radars, silos, batteries, the defense zone,
     * intercepts, tracks, explosion flashes, then satellites. Layers drawn later sit on top.
     * Tracks and intercepts are flown forward from the picture's sample time so they move smoothly
     * between updates.
     */
    private void draw(ScopeDraw d, HoloTracksPayload picture, double now) {
        // Pixels per block, used to turn block radii into screen radii. If MAP_SIZE were 200 with
        // a 1000-block view, a 500-block reach would draw as a 100-pixel circle.
        float scale = (float)MAP_SIZE / (float)this.view;
        for (HoloTracksPayload.Radar radar : picture.radars()) {
            float x = this.sx((double)radar.dx() + 0.5);
            float y = this.sy((double)radar.dz() + 0.5);
            int c = radar.online() ? GREEN : -10456992;
            d.rect(x - 1.5f, y - 1.5f, x + 1.5f, y + 1.5f, c);
            // Written as a negated comparison so that a NaN reach, as well as zero or a negative
            // one, skips the ring.
            if (!(radar.reach() > 0.0f)) continue;
            d.circle(x, y, radar.reach() * scale, 0.7f, ScopeDraw.alpha(c, 0.45f), true);
        }
        for (HoloTracksPayload.Silo silo : picture.silos()) {
            if (!silo.loaded()) continue;
            float x = this.sx((double)silo.dx() + 0.5);
            float y = this.sy((double)silo.dz() + 0.5);
            d.circle(x, y, 3.0f, 1.2f, AMBER, false);
            // Only the silo the board has selected shows its reach ring, which keeps several
            // overlapping rings off the map.
            if (silo.index() == picture.board().selectedSilo() && silo.reach() > 0.0f) {
                d.circle(x, y, silo.reach() * scale, 0.9f, ScopeDraw.alpha(AMBER, 0.6f), false);
            }
            if (!silo.targeted()) continue;
            float tx = this.sx((double)silo.tx() + 0.5);
            float ty = this.sy((double)silo.tz() + 0.5);
            d.line(x, y, tx, ty, 0.7f, ScopeDraw.alpha(RED, 0.6f));
            d.line(tx - 4.0f, ty - 4.0f, tx + 4.0f, ty + 4.0f, 1.2f, RED);
            d.line(tx - 4.0f, ty + 4.0f, tx + 4.0f, ty - 4.0f, 1.2f, RED);
            // The CEP disc is drawn at least 1.5 pixels wide, so a small error still shows at wide
            // views.
            if (!(silo.cep() > 0.0f)) continue;
            d.circle(tx, ty, Math.max(1.5f, silo.cep() * scale), 0.7f, ScopeDraw.alpha(RED, 0.7f), true);
        }
        for (HoloTracksPayload.Shooter shooter : picture.shooters()) {
            // Only type-0 shooters (listed as BAT- on the defense tab) are drawn here; other
            // shooters already appear as silos.
            if (shooter.type() != 0) continue;
            float x = this.sx((double)shooter.dx() + 0.5);
            float y = this.sy((double)shooter.dz() + 0.5);
            d.rect(x - 3.0f, y - 2.0f, x + 3.0f, y + 2.0f, shooter.loaded() ? GREEN : DIM);
            d.circle(x, y, shooter.range() * scale, 0.7f, ScopeDraw.alpha(GREEN, 0.25f), true);
        }
        if (this.tab == 3) {
            // On the defense tab the defense zone ring is drawn, and a zero radius is drawn as
            // 2000 blocks.
            d.circle(this.sx(picture.defense().zoneDx()), this.sy(picture.defense().zoneDz()), (float)(picture.defense().zoneRadius() == 0 ? 2000 : picture.defense().zoneRadius()) * scale, 0.8f, ScopeDraw.alpha(CYAN, 0.6f), true);
        }
        // Ticks since the sample, clamped to 0 through 20: a sample stamped ahead of the clock is
        // not run backward, and a stale picture stops extrapolating after 20 ticks.
        double since = Math.max(0.0, Math.min(20.0, now - (double)picture.sample()));
        for (HoloTracksPayload.Intercept intercept : picture.intercepts()) {
            float x = this.sx(intercept.x() + intercept.vx() * since);
            float y = this.sy(intercept.z() + intercept.vz() * since);
            float px = this.sx(intercept.px());
            float py = this.sy(intercept.pz());
            int colour = intercept.interceptor().equals(this.selected) ? WHITE : GREEN;
            d.disc(x, y, 2.5f, colour, colour);
            // Sixteen steps with only the even ones drawn give eight dashes from the interceptor
            // to its predicted intercept point, which is marked with an amber cross.
            for (int i = 0; i < 16; i += 2) {
                d.line(x + (px - x) * (float)i / 16.0f, y + (py - y) * (float)i / 16.0f, x + (px - x) * (float)(i + 1) / 16.0f, y + (py - y) * (float)(i + 1) / 16.0f, 0.8f, colour);
            }
            d.line(px - 3.0f, py - 3.0f, px + 3.0f, py + 3.0f, 1.0f, AMBER);
            d.line(px - 3.0f, py + 3.0f, px + 3.0f, py - 3.0f, 1.0f, AMBER);
        }
        // Gravity is floored just above zero so the fall-time solve never runs with zero gravity.
        float g = Math.max(1.0E-5f, picture.gravity());
        for (HoloTracksPayload.Track t : picture.tracks()) {
            // Colour priority: the selected track is white; a track some intercept targets is
            // amber; otherwise own tracks are green, threats red and the rest cyan.
            int c = t.id().equals(this.selected) ? WHITE : (picture.intercepts().stream().anyMatch(i -> i.target().equals(t.id())) ? AMBER : (t.own() ? GREEN : (t.threat() ? RED : CYAN)));
            float[] h = t.history();
            // History holds x, y, z triples. Each step joins the previous point's x and z to the
            // current point's, and alpha rises with the index so later points are brighter. A
            // 9-float history draws two segments (i = 3 and 6).
            for (int i = 3; i + 2 < h.length; i += 3) {
                d.line(this.sx(h[i - 3]), this.sy(h[i - 1]), this.sx(h[i]), this.sy(h[i + 2]), 1.0f, ScopeDraw.alpha(c, 0.3f + 0.6f * (float)i / (float)h.length));
            }
            // The vertical position and speed follow a ballistic arc under gravity g, while x and
            // z move in straight lines. This gives the track's drawn position at the current
            // moment.
            double py = t.y() + t.vy() * since - 0.5 * (double)g * since * since;
            double vy = t.vy() - (double)g * since;
            double px = t.x() + t.vx() * since;
            double pz = t.z() + t.vz() * since;
            // Time until the extrapolated track falls to its floor height, which is capped at 63.
            // A non-finite result becomes 0, so the impact line collapses onto the track dot.
            double fall = RadarModel.timeToGround(new V3(px, py, pz), new V3(t.vx(), vy, t.vz()), g, Math.min(63.0, t.fy()));
            if (!Double.isFinite(fall)) {
                fall = 0.0;
            }
            // The predicted impact carries the current horizontal velocity forward for the fall
            // time. It is joined to the track by eight dashes, red for threats and amber
            // otherwise.
            float ix = this.sx(px + t.vx() * fall);
            float iz = this.sy(pz + t.vz() * fall);
            int dashes = 16;
            for (int i = 0; i < dashes; i += 2) {
                float a = (float)i / (float)dashes;
                float b = (float)(i + 1) / (float)dashes;
                d.line(this.sx(px) + (ix - this.sx(px)) * a, this.sy(pz) + (iz - this.sy(pz)) * a, this.sx(px) + (ix - this.sx(px)) * b, this.sy(pz) + (iz - this.sy(pz)) * b, 0.8f, ScopeDraw.alpha(t.threat() ? RED : AMBER, 0.75f));
            }
            int ring = t.threat() ? RED : AMBER;
            // The impact ellipse is centred on the payload's impact point and rotated by its
            // heading, with minimum radii of 2 and 1.5 pixels so it stays visible when zoomed out.
            d.ellipse(this.sx(t.ix()), this.sy(t.iz()), Math.max(2.0f, t.along() * scale), Math.max(1.5f, t.across() * scale), t.heading(), 0.8f, ScopeDraw.alpha(ring, 0.85f), true, ScopeDraw.alpha(ring, 0.12f));
            d.circle(this.sx(t.fx()), this.sy(t.fz()), 2.5f, 0.8f, ScopeDraw.alpha(GREEN, 0.7f), false);
            // A soft wide halo is drawn first, then a solid core on top of it, at the track's
            // extrapolated position.
            d.disc(this.sx(px), this.sy(pz), 5.0f, ScopeDraw.alpha(c, 0.35f), ScopeDraw.alpha(c, 0.0f));
            d.disc(this.sx(px), this.sy(pz), 2.0f, c, ScopeDraw.alpha(c, 0.7f));
        }
        for (ClientHolo.Flash flash : ClientHolo.flashes()) {
            // Flash age as a fraction of 6000 wall-clock milliseconds. For example, 3000 ms after
            // the flash the age is 0.5.
            float age = (float)(Util.getMillis() - flash.at()) / 6000.0f;
            float x = this.sx(flash.x() - (double)this.menu.centre.getX() - 0.5);
            float y = this.sy(flash.z() - (double)this.menu.centre.getZ() - 0.5);
            for (int k = 0; k < 3; ++k) {
                // Three rings, phase-shifted by 0.33, each grow from 0.3 to 2.5 times the base
                // radius and fade as they grow and as the flash ages. At age 0.5 the rings sit at
                // phases 0.5, 0.83 and 0.16.
                float wave = (age * 3.0f + (float)k * 0.33f) % 1.0f;
                d.circle(x, y, Math.max(3.0f, flash.radius() * scale) * (0.3f + wave * 2.2f), 1.2f, ScopeDraw.alpha(-3904, (1.0f - wave) * (1.0f - age)), false);
            }
        }
        this.satellites(d, picture, now);
    }

    /**
     * Same 0-to-20 tick clamp as in draw, shared by the satellite layers and the hit tests.
     */
    private double since(HoloTracksPayload picture, double now) {
        return Math.max(0.0, Math.min(20.0, now - (double)picture.sample()));
    }

    /**
     * Draws satellite overlays from positions given by SatelliteViews. Footprints and 48-segment
     * ground tracks appear for all satellites on the satellite tab but only for the chosen one
     * elsewhere. A ring marks the chosen satellite, a red disc marks any satellite with an
     * engagement estimate (pk of 0 or more), and on the satellite tab the launch anchor and
     * heading arrow are added.
     */
    private void satellites(ScopeDraw d, HoloTracksPayload picture, double now) {
        float scale = (float)MAP_SIZE / (float)this.view;
        double since = this.since(picture, now);
        for (HoloTracksPayload.Sat sat : picture.orbital().satellites()) {
            int c = sat.own() ? CYAN : AMBER;
            boolean chosen = sat.id().equals(this.satellite);
            double[] at = SatelliteViews.offset(sat, this.menu.centre, now, since);
            float x = this.sx(at[0]);
            float y = this.sy(at[1]);
            if (this.tab == TAB_SAT || chosen) {
                // A footprint wider than eight map widths is skipped, since its circle would lie
                // far outside the clipped map.
                if (SatelliteViews.hasFootprint(sat) && sat.footprint() * scale < (float)(MAP_SIZE * 8)) {
                    d.circle(x, y, sat.footprint() * scale, chosen ? 1.0f : 0.7f, ScopeDraw.alpha(c, chosen ? 0.75f : 0.35f), true);
                }
                for (double[] seg : SatelliteViews.track(sat, this.menu.centre, now, since, 48)) {
                    d.line(this.sx(seg[0]), this.sy(seg[1]), this.sx(seg[2]), this.sy(seg[3]), chosen ? 1.0f : 0.7f, ScopeDraw.alpha(c, chosen ? 0.85f : 0.45f));
                }
            }
            if (chosen) {
                d.circle(x, y, 7.0f, 1.0f, WHITE, false);
            }
            if (!(sat.pk() >= 0.0f)) continue;
            d.circle(x, y, 9.0f, 0.8f, ScopeDraw.alpha(RED, 0.85f), true);
        }
        // The anchor marker shows only on the satellite tab, with a launcher chosen and an anchor
        // placed.
        if (this.tab != TAB_SAT || this.launcher == null || this.anchorStep == 0) {
            return;
        }
        float ax = this.sx((double)this.anchorX - (double)this.menu.centre.getX() - 0.5);
        float ay = this.sy((double)this.anchorZ - (double)this.menu.centre.getZ() - 0.5);
        d.circle(ax, ay, 4.0f, 1.2f, GREEN, false);
        d.line(ax - 6.0f, ay, ax - 2.0f, ay, 1.0f, GREEN);
        d.line(ax + 2.0f, ay, ax + 6.0f, ay, 1.0f, GREEN);
        d.line(ax, ay - 6.0f, ax, ay - 2.0f, 1.0f, GREEN);
        d.line(ax, ay + 2.0f, ax, ay + 6.0f, 1.0f, GREEN);
        // Geo launches have no heading, and a LEO heading of -1 is not chosen yet, so both stop
        // before the arrow.
        if (this.geo || this.heading < 0) {
            return;
        }
        // sin feeds x and cos feeds y, so heading 0 points down the screen (+z) and 90 points
        // right (+x), matching the atan2 order in anchorClick. For 90, ux is 1 and uy is 0.
        double r = Math.toRadians(this.heading);
        float ux = (float)Math.sin(r);
        float uy = (float)Math.cos(r);
        float len = (float)MAP_SIZE * 0.45f;
        for (int i = 0; i < 16; i += 2) {
            d.line(ax + ux * len * (float)i / 16.0f, ay + uy * len * (float)i / 16.0f, ax + ux * len * (float)(i + 1) / 16.0f, ay + uy * len * (float)(i + 1) / 16.0f, 1.0f, ScopeDraw.alpha(GREEN, 0.85f));
        }
        float ex = ax + ux * len;
        float ey = ay + uy * len;
        // The arrowhead's two strokes run 6 pixels back along the heading and 4 pixels to either
        // side.
        d.line(ex, ey, ex - ux * 6.0f - uy * 4.0f, ey - uy * 6.0f + ux * 4.0f, 1.2f, GREEN);
        d.line(ex, ey, ex - ux * 6.0f + uy * 4.0f, ey - uy * 6.0f - ux * 4.0f, 1.2f, GREEN);
    }

    /**
     * Draws station and satellite icons straight through GuiGraphics once the ScopeDraw batch is
     * closed; the map scissor is still active. Each sprite cell is 8 pixels: stations pick a
     * column by online state, and satellites pick a column by kind and a row by ownership. The
     * chosen satellite also gets its designation to the right of its icon.
     */
    private void satelliteIcons(GuiGraphics g, HoloTracksPayload picture, double now) {
        double since = this.since(picture, now);
        for (HoloTracksPayload.Station station : picture.orbital().stations()) {
            this.icon(g, HoloLayout.SPRITE_STATIONS, station.online() ? 0 : 8, 0, this.sx((double)station.dx() + 0.5), this.sy((double)station.dz() + 0.5), station.online() ? GREEN : DIM);
        }
        for (HoloTracksPayload.Sat sat : picture.orbital().satellites()) {
            double[] at = SatelliteViews.offset(sat, this.menu.centre, now, since);
            float x = this.sx(at[0]);
            float y = this.sy(at[1]);
            this.icon(g, HoloLayout.SPRITE_SAT_KINDS, HoloTableScreen.kindIndex(sat.kind()) * 8, sat.own() ? 0 : 8, x, y, sat.own() ? CYAN : AMBER);
            if (!sat.id().equals(this.satellite)) continue;
            this.small(g, Component.literal(sat.designation()), Math.round(x) + 9, Math.round(y) - 3, 48, WHITE);
        }
    }

    /**
     * Centres an 8-pixel sprite on the point. Without the widget sheet, a 4-pixel fill in the
     * fallback colour marks the spot instead.
     */
    private void icon(GuiGraphics g, LayoutRect sheet, int u, int v, float x, float y, int fallback) {
        int ix = Math.round(x) - 4;
        int iy = Math.round(y) - 4;
        if (this.hasTexture(WIDGETS)) {
            this.sprite(g, sheet, u, v, ix, iy, 8, 8, 8, 8);
        } else {
            g.fill(ix + 2, iy + 2, ix + 6, iy + 6, fallback);
        }
    }

    /**
     * Sprite column for a satellite kind: kind 1 uses column 1, and every other kind uses column
     * 0.
     */
    private static int kindIndex(byte kind) {
        return kind == 1 ? 1 : 0;
    }

    /**
     * True when the block offset lies within the selected silo's reach circle, edge included. With
     * the silo at (100, 0) and reach 500, the point (400, 400) is exactly 500 away and counts as
     * in reach. Without a picture, a selected silo or a positive reach, it is false.
     */
    private boolean inReach(HoloTracksPayload picture, double dx, double dz) {
        if (picture == null || picture.silo() == null || picture.silo().reach() <= 0.0f) {
            return false;
        }
        HoloTracksPayload.Silo s = picture.silo();
        return Math.hypot(dx - (double)s.dx(), dz - (double)s.dz()) <= (double)s.reach();
    }

    /**
     * Builds a translation key under the screen's prefix.
     */
    private Component text(String suffix) {
        return Component.translatable("holo_table.create_nuclearindustry.screen." + suffix);
    }

    /**
     * An unloaded silo reads as unloaded. Otherwise the state byte is clamped into the controller
     * enum's range before naming it, so an out-of-range value shows the first or last state
     * instead of failing.
     */
    private Component state(HoloTracksPayload.Silo silo) {
        if (!silo.loaded()) {
            return this.text("unloaded");
        }
        SiloControllerEntity.State[] values = SiloControllerEntity.State.values();
        return Component.translatable("silo.create_nuclearindustry.state." + values[Mth.clamp((int)silo.state(), 0, values.length - 1)].name().toLowerCase(Locale.ROOT));
    }

    /**
     * An empty error string means no error, so the state is shown instead. Error keys receive
     * three "?" arguments because the screen has no values to fill in.
     */
    private Component error(HoloTracksPayload.Silo silo) {
        if (!silo.loaded()) {
            return this.text("unloaded");
        }
        if (silo.error().isEmpty()) {
            return this.state(silo);
        }
        return Component.translatable("silo.create_nuclearindustry.error." + silo.error(), new Object[]{"?", "?", "?"});
    }

    /**
     * Draws the text scaled down to fit width, never scaled up. Taking the max with 1 keeps an
     * empty string from dividing by zero.
     */
    private void fit(GuiGraphics g, Component text, int x, int y, int width, int colour) {
        float scale = Math.min(1.0f, (float)width / (float)Math.max(1, this.font.width(text)));
        g.pose().pushPose();
        g.pose().translate((float)x, (float)y, 0.0f);
        g.pose().scale(scale, scale, 1.0f);
        g.drawString(this.font, text, 0, 0, colour, false);
        g.pose().popPose();
    }

    /**
     * Draws at two thirds of normal size through ConsoleDraw, which is given the width to fit.
     */
    private void small(GuiGraphics g, Component text, int x, int y, int width, int colour) {
        ConsoleDraw.line(g, this.font, text, x, y, width, colour, 0.6666667f);
    }

    /**
     * Short status for a silo row, first match wins: a dash when unloaded, the error text, the
     * remaining countdown in seconds, or the target distance and flight time when targeted and
     * READY or ARMED; otherwise a dash. A 70-tick countdown shows 3.5, and a 1234-block distance
     * shows as 1.2k.
     */
    private Component rowInfo(HoloTracksPayload.Silo silo) {
        if (!silo.loaded()) {
            return Component.literal("\u2014");
        }
        if (!silo.error().isEmpty()) {
            return this.error(silo);
        }
        if (silo.state() == SiloControllerEntity.State.COUNTDOWN.ordinal()) {
            return Component.translatable("holo_table.create_nuclearindustry.screen.row.countdown", new Object[]{String.format(Locale.ROOT, "%.1f", Double.valueOf((double)Math.max(0, silo.countdown()) / 20.0))});
        }
        if (silo.targeted() && (silo.state() == SiloControllerEntity.State.READY.ordinal() || silo.state() == SiloControllerEntity.State.ARMED.ordinal())) {
            double distance = Math.hypot((double)silo.tx() - (double)silo.dx(), (double)silo.tz() - (double)silo.dz());
            String distanceText = distance >= 1000.0 ? String.format(Locale.ROOT, "%.1fk", distance / 1000.0) : Long.toString(Math.round(distance));
            return Component.translatable("holo_table.create_nuclearindustry.screen.row.flight", new Object[]{distanceText, Integer.valueOf(Math.round(silo.flightSeconds()))});
        }
        return Component.literal("\u2014");
    }

    /**
     * Called from renderLabels, so it draws in panel-local coordinates while over() tests the
     * absolute mouse. The sprite row is 0 normal, 1 hover, 2 disabled, 3 danger, with danger
     * taking precedence over hover. The label's scaled width is worked out the same way fit scales
     * it, so the text can be centred.
     */
    private void button(GuiGraphics g, LayoutRect rect, Component label, boolean active, boolean enabled, boolean danger, int mx, int my) {
        boolean hover = this.over(rect, mx, my);
        g.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), enabled ? (active ? -14393238 : -15387844) : -15720407);
        this.sprite(g, HoloLayout.SPRITE_BUTTONS, 0, (!enabled ? 2 : (danger ? 3 : (hover ? 1 : 0))) * 16, rect.x(), rect.y(), rect.w(), rect.h(), 40, 15);
        g.renderOutline(rect.x(), rect.y(), rect.w(), rect.h(), !enabled ? FAINT : (hover ? WHITE : DIM));
        float scale = Math.min(1.0f, (float)(rect.w() - 6) / (float)Math.max(1, this.font.width(label)));
        int labelWidth = (int)Math.ceil((float)this.font.width(label) * scale);
        this.fit(g, label, rect.x() + (rect.w() - labelWidth) / 2, rect.y() + 4, rect.w() - 6, enabled ? (active ? WHITE : CYAN) : DIM);
    }

    /**
     * Runs with the pose already moved to the panel corner by AbstractContainerScreen, so all
     * coordinates here are panel-local. It draws the header, the shared buttons and the tabs,
     * hands the defense and satellite tabs to their own renderers, and otherwise draws the silo,
     * radar or track list with its detail lines and the silo action buttons.
     */
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        HoloTracksPayload p = this.picture();
        // With no local choice, the board's selected track is adopted once; from then on local
        // clicks drive the selection.
        if (this.selected == null && p != null) {
            this.selected = p.board().selected();
        }
        ConsoleDraw.line(g, this.font, this.title, HoloLayout.TITLE.x() + 2, HoloLayout.TITLE.y() + 2, 290, CYAN, 1.0f);
        // Integer division drops the fraction, so a 2500-block view reads 2 km.
        String scale = this.view >= 1000 ? this.view / 1000 + " km" : this.view + " m";
        this.small(g, Component.literal(scale), HoloLayout.TITLE.right() - 92 + 14, HoloLayout.TITLE.y() + 3, 38, CYAN);
        HoloTracksPayload.Silo silo = p == null ? null : p.silo();
        // Loaded also requires the controller to resolve in this dimension, since arm, disarm and
        // designate all send to that position.
        boolean loaded = silo != null && silo.loaded() && this.controller(silo) != null;
        if (this.minecraft.level != null && this.minecraft.level.getBlockEntity(this.menu.centre) instanceof HoloTableBlockEntity table) {
            // Ticks whose silo is no longer linked to the table in this dimension are dropped
            // before the salvo button is enabled.
            this.salvo.removeIf(pos -> !table.silos().contains(GlobalPos.of(this.minecraft.level.dimension(), pos)));
        }
        this.button(g, HoloLayout.ZOOM_OUT, Component.literal("\u2212"), false, true, false, mouseX, mouseY);
        this.button(g, HoloLayout.ZOOM_IN, Component.literal("+"), false, true, false, mouseX, mouseY);
        this.button(g, HoloLayout.AUTO, this.text("auto"), this.auto, true, false, mouseX, mouseY);
        // On the satellite tab, designate places the launch anchor and needs a chosen launcher.
        // Elsewhere it needs a loaded, resolvable silo and is disabled on the defense tab.
        if (this.tab == TAB_SAT) {
            this.button(g, HoloLayout.DESIGNATE, this.text(this.designate ? "sat.anchor_on" : "sat.anchor_button"), this.designate, this.launcherRow(p) != null, false, mouseX, mouseY);
        } else {
            this.button(g, HoloLayout.DESIGNATE, this.text(this.designate ? "designate_on" : "designate"), this.designate, this.tab != 3 && loaded, false, mouseX, mouseY);
        }
        this.button(g, HoloLayout.AIRBURST, this.text(this.airburst ? "airburst" : "groundburst"), this.airburst, true, false, mouseX, mouseY);
        LayoutRect[] tabs = new LayoutRect[]{HoloLayout.TAB_SILOS, HoloLayout.TAB_RADARS, HoloLayout.TAB_TRACKS, HoloLayout.TAB_DEFENSE, HoloLayout.TAB_SATELLITES};
        String[] names = new String[]{"silos", "radars", "tracks", "defense", "satellites"};
        for (int i = 0; i < tabs.length; ++i) {
            LayoutRect rect = tabs[i];
            g.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), this.tab == i ? -14393238 : -15387844);
            this.sprite(g, HoloLayout.SPRITE_TABS, 0, this.tab == i ? 16 : 0, rect.x(), rect.y(), rect.w(), rect.h(), 41, 14);
            this.fit(g, this.text(names[i]), rect.x() + 3, rect.y() + 3, rect.w() - 6, CYAN);
        }
        this.network(g, p);
        // The defense and satellite tabs draw their own lists and relabel the lower buttons, then
        // return, so the silo buttons below are drawn only for tabs 0 to 2.
        if (this.tab == 3) {
            this.renderDefense(g, p, mouseX, mouseY);
            return;
        }
        if (this.tab == TAB_SAT) {
            this.renderSatellites(g, p, mouseX, mouseY);
            return;
        }
        if (this.tab == 0) {
            int[] columns = new int[]{HoloLayout.COL_NAME, HoloLayout.COL_STATE, HoloLayout.COL_INFO, HoloLayout.COL_DELAY};
            String[] labels = new String[]{"silo", "state", "info", "delay"};
            for (int i = 0; i < columns.length; ++i) {
                // Each header is given the room up to the next column, and the last one up to the
                // unlink column.
                this.small(g, this.text("column." + labels[i]), HoloLayout.LIST.x() + columns[i], HoloLayout.LIST.y() + 2, (i + 1 < columns.length ? columns[i + 1] : HoloLayout.COL_UNLINK) - columns[i] - 2, DIM);
            }
        } else {
            this.small(g, this.text("column." + (this.tab == 1 ? "radar" : "track")), HoloLayout.LIST.x() + 12, HoloLayout.LIST.y() + 2, 98, DIM);
            this.small(g, this.text("column." + (this.tab == 1 ? "network" : "eta")), HoloLayout.LIST.x() + 112, HoloLayout.LIST.y() + 2, 89, DIM);
        }
        if (p != null) {
            int count = this.tab == 0 ? p.silos().size() : (this.tab == 1 ? p.radars().size() : p.tracks().size());
            // Keeps the first visible row so that the last page stays full. If LIST_ROWS were 6
            // with 10 rows, scroll would be held between 0 and 4.
            this.scroll = Mth.clamp(this.scroll, 0, Math.max(0, count - HoloLayout.LIST_ROWS));
            for (int row = 0; row < Math.min(HoloLayout.LIST_ROWS, count - this.scroll); ++row) {
                int i = row + this.scroll;
                int x = HoloLayout.LIST.x();
                int y = HoloLayout.LIST.y() + HoloLayout.LIST_HEADER + row * HoloLayout.LIST_ROW;
                // Highlight rule per tab: the board's selected silo, the locally picked radar row,
                // or the selected track id.
                boolean chosen = this.tab == 0 ? p.silos().get(i).index() == p.board().selectedSilo() : (this.tab == 1 ? i == this.radarRow : p.tracks().get(i).id().equals(this.selected));
                if (chosen) {
                    g.fill(x, y, x + HoloLayout.LIST.w(), y + 9, -14464430);
                }
                if (this.tab == 0) {
                    HoloTracksPayload.Silo s = p.silos().get(i);
                    BlockPos at = this.controller(s);
                    // A row counts as ticked only when its controller resolves and that position
                    // is in the salvo set.
                    boolean checked = at != null && this.salvo.contains(at);
                    g.renderOutline(x + 2, y, 8, 8, checked ? GREEN : DIM);
                    if (checked) {
                        g.fill(x + 2 + 2, y + 2, x + 2 + 6, y + 6, GREEN);
                    }
                    this.sprite(g, HoloLayout.SPRITE_CHECKS, checked ? 8 : 0, 0, x + 2, y, 8, 8, 8, 8);
                    this.small(g, Component.literal("S" + (s.index() + 1)), x + 12, y + 1, 36, AMBER);
                    // Unloaded silos show lamp 0, and loaded ones clamp their state to the six
                    // lamp cells. States 3 and above get a green fallback fill.
                    int lamp = s.loaded() ? Mth.clamp((int)s.state(), 0, 5) : 0;
                    g.fill(x + 50, y, x + 50 + 7, y + 7, lamp >= 3 ? GREEN : AMBER);
                    this.sprite(g, HoloLayout.SPRITE_LAMPS, lamp * 8, 0, x + 50, y, 7, 7, 7, 7);
                    this.small(g, this.state(s), x + 50 + 9, y + 1, 51, WHITE);
                    this.small(g, this.rowInfo(s), x + 112, y + 1, 46, s.error().isEmpty() ? CYAN : RED);
                    // Delay is stored in ticks and shown in seconds to one decimal, so 30 ticks
                    // reads 1.5s.
                    this.small(g, Component.literal(String.format(Locale.ROOT, "%.1fs", Double.valueOf((double)s.delay() / 20.0))), x + 160, y + 1, 41, DIM);
                } else if (this.tab == 1) {
                    HoloTracksPayload.Radar r = p.radars().get(i);
                    this.small(g, Component.literal("R" + (i + 1)), x + 12, y + 1, 98, r.online() ? GREEN : RED);
                    this.small(g, Component.literal(r.code()), x + 112, y + 1, 89, CYAN);
                } else {
                    HoloTracksPayload.Track t = p.tracks().get(i);
                    this.small(g, Component.literal(t.designation()), x + 12, y + 1, 98, t.own() ? GREEN : (t.threat() ? RED : CYAN));
                    // ETA ticks are integer-divided into whole seconds, and a negative ETA shows
                    // as 0.
                    this.small(g, Component.literal(Math.max(0, t.eta() / 20) + " s"), x + 112, y + 1, 89, CYAN);
                }
                // Tracks have no unlink control; silo and radar rows get the × drawn in the unlink
                // column.
                if (this.tab >= 2) continue;
                g.drawString(this.font, "\u00d7", x + HoloLayout.COL_UNLINK, y, RED, false);
                // The hover test has no right edge: any x from the unlink column onward, within
                // the row's 9 pixels, lights the sprite.
                boolean hover = (double)mouseX - (double)this.leftPos >= (double)(x + HoloLayout.COL_UNLINK) && (double)mouseY - (double)this.topPos >= (double)y && (double)mouseY - (double)this.topPos < (double)(y + 9);
                this.sprite(g, HoloLayout.SPRITE_UNLINK, hover ? 8 : 0, 0, x + HoloLayout.COL_UNLINK, y, 8, 8, 8, 8);
            }
            // The detail area shows the board's selected silo on the silo tab, the picked radar's
            // world position and link state on the radar tab, or the selected track's designation,
            // height and ownership on the track tab.
            if (this.tab == 0 && silo != null) {
                Component target = silo.targeted() ? Component.translatable("holo_table.create_nuclearindustry.screen.target", new Object[]{this.menu.centre.getX() + silo.tx(), this.menu.centre.getZ() + silo.tz()}) : this.text("target.none");
                this.small(g, Component.translatable("holo_table.create_nuclearindustry.screen.selected_target", new Object[]{this.state(silo), target}), HoloLayout.DETAIL.x() + 2, HoloLayout.DETAIL.y() + 3, HoloLayout.DETAIL.w() - 4, silo.error().isEmpty() ? WHITE : RED);
                this.small(g, Component.translatable("holo_table.create_nuclearindustry.screen.flight_delay", new Object[]{String.format(Locale.ROOT, "%.1f", Float.valueOf(silo.flightSeconds())), String.format(Locale.ROOT, "%.1f", Double.valueOf((double)silo.delay() / 20.0))}), HoloLayout.DETAIL.x() + 2, HoloLayout.DETAIL.y() + 13, HoloLayout.DETAIL.w() - 4, DIM);
            } else if (this.tab == 1 && this.radarRow >= 0 && this.radarRow < p.radars().size()) {
                HoloTracksPayload.Radar r = p.radars().get(this.radarRow);
                this.small(g, Component.literal(this.menu.centre.getX() + r.dx() + ", " + r.dy() + ", " + (this.menu.centre.getZ() + r.dz())), HoloLayout.DETAIL.x() + 2, HoloLayout.DETAIL.y() + 3, 166, WHITE);
                this.small(g, this.text(r.online() ? "online" : "unloaded"), HoloLayout.DETAIL.x() + 2, HoloLayout.DETAIL.y() + 13, 166, CYAN);
            } else if (this.tab == 2 && this.selectedTrack() != null) {
                this.small(g, Component.translatable("holo_table.create_nuclearindustry.screen.track_detail", new Object[]{this.selectedTrack().designation(), Math.round(this.selectedTrack().y())}), HoloLayout.DETAIL.x() + 2, HoloLayout.DETAIL.y() + 3, 166, WHITE);
                this.small(g, this.text(this.selectedTrack().own() ? "own" : "foreign"), HoloLayout.DETAIL.x() + 2, HoloLayout.DETAIL.y() + 13, 166, CYAN);
            }
        }
        // These buttons are the silo tab's: the salvo mode toggle, the spacing stepper (usable
        // only in sequence mode), arm/disarm for the selected silo, salvo for the ticked set, and
        // abort for an own selected track.
        this.button(g, HoloLayout.SALVO_MODE, this.text(this.sequence ? "sequence" : "time_on_target"), this.sequence, true, false, mouseX, mouseY);
        this.button(g, HoloLayout.SPACING_DOWN, Component.literal("\u2212"), false, this.sequence, false, mouseX, mouseY);
        this.button(g, HoloLayout.SPACING, Component.literal(this.spacing + " s"), false, this.sequence, false, mouseX, mouseY);
        this.button(g, HoloLayout.SPACING_UP, Component.literal("+"), false, this.sequence, false, mouseX, mouseY);
        this.button(g, HoloLayout.ARM, this.text("arm"), false, loaded, false, mouseX, mouseY);
        this.button(g, HoloLayout.DISARM, this.text("disarm"), false, loaded, false, mouseX, mouseY);
        this.button(g, HoloLayout.SALVO, this.text("salvo"), false, !this.salvo.isEmpty(), false, mouseX, mouseY);
        this.button(g, HoloLayout.ABORT, this.text("abort"), false, this.selectedTrack() != null && this.selectedTrack().own(), true, mouseX, mouseY);
    }

    /**
     * Defense tab panel: a shooter list with type, status, rounds and auto flags, a detail line
     * for the selected track's best intercept, and the lower buttons relabelled for doctrine, zone
     * radius, engage, auto, cease and interceptor abort. A chosen shooter that has left the
     * picture is forgotten here.
     */
    private void renderDefense(GuiGraphics g, HoloTracksPayload p, int mx, int my) {
        if (p == null) {
            return;
        }
        int[] columns = new int[]{HoloLayout.COL_NAME, HoloLayout.COL_STATE, HoloLayout.COL_INFO, HoloLayout.COL_DELAY};
        String[] labels = new String[]{"shooter", "state", "info", "delay"};
        for (int i = 0; i < columns.length; ++i) {
            this.small(g, this.text("column." + labels[i]), HoloLayout.LIST.x() + columns[i], HoloLayout.LIST.y() + 2, (i + 1 < columns.length ? columns[i + 1] : HoloLayout.COL_UNLINK) - columns[i] - 2, DIM);
        }
        this.scroll = Mth.clamp(this.scroll, 0, Math.max(0, p.shooters().size() - HoloLayout.LIST_ROWS));
        int chosen = this.shooterRow(p);
        if (chosen < 0) {
            this.shooter = null;
        }
        for (int row = 0; row < Math.min(HoloLayout.LIST_ROWS, p.shooters().size() - this.scroll); ++row) {
            int i = row + this.scroll;
            int x = HoloLayout.LIST.x();
            int y = HoloLayout.LIST.y() + HoloLayout.LIST_HEADER + row * HoloLayout.LIST_ROW;
            HoloTracksPayload.Shooter shooter = p.shooters().get(i);
            boolean battery = shooter.type() == 0;
            if (i == chosen) {
                g.fill(x, y, x + HoloLayout.LIST.w(), y + 9, -14464430);
            }
            this.small(g, Component.literal((battery ? "BAT-" : "SIL-") + (shooter.link() + 1)), x + 12, y + 1, 36, AMBER);
            // Dim when unloaded, green with at least one ready round, amber otherwise.
            int colour = !shooter.loaded() ? DIM : (shooter.ready() > 0 ? GREEN : AMBER);
            g.fill(x + 50, y, x + 50 + 7, y + 7, colour);
            Component state = this.text("unloaded");
            if (shooter.loaded()) {
                // The status byte is clamped into range before naming it: battery statuses come
                // from the interceptor battery enum, silo states from the controller enum.
                String name = battery ? InterceptorBatteryEntity.Status.values()[Mth.clamp((int)shooter.state(), 0, 7)].name() : SiloControllerEntity.State.values()[Mth.clamp((int)shooter.state(), 0, SiloControllerEntity.State.values().length - 1)].name();
                state = Component.translatable((battery ? "holo_table.create_nuclearindustry.screen.defense.status." : "silo.create_nuclearindustry.state.") + name.toLowerCase(Locale.ROOT));
            }
            this.small(g, state, x + 50 + 9, y + 1, 51, colour);
            // Batteries show ready over capacity; interceptor silos show a fixed KV tag.
            this.small(g, Component.literal(battery ? shooter.ready() + "/" + shooter.capacity() : "KV"), x + 112, y + 1, 46, CYAN);
            this.small(g, Component.literal(shooter.auto() ? "AUTO" : ""), x + 160, y + 1, 41, CYAN);
            // Only batteries get the × unlink mark; defenseClick likewise unlinks only type-0
            // rows.
            if (!battery) continue;
            g.drawString(this.font, "\u00d7", x + HoloLayout.COL_UNLINK, y, RED, false);
        }
        HoloTracksPayload.Track track = this.selectedTrack();
        HoloTracksPayload.Intercept intercept = ClientHolo.bestIntercept(p, this.selected);
        // Without a selected track, a prompt is shown. With one, its designation is shown, plus
        // the best intercept's kill chance as a percentage and the time to intercept in whole
        // seconds when one is in flight.
        Component detail = track == null ? this.text("defense.pin") : (intercept == null ? Component.literal(track.designation()) : Component.translatable("holo_table.create_nuclearindustry.screen.defense.estimate", new Object[]{track.designation(), Integer.valueOf(Math.round(intercept.pk() * 100.0f)), Math.max(0, intercept.tti()) / 20}));
        this.small(g, detail, HoloLayout.DETAIL.x() + 2, HoloLayout.DETAIL.y() + 3, HoloLayout.DETAIL.w() - 4, WHITE);
        this.small(g, this.text(intercept == null ? "defense.no_estimate" : "defense.in_flight"), HoloLayout.DETAIL.x() + 2, HoloLayout.DETAIL.y() + 13, HoloLayout.DETAIL.w() - 4, DIM);
        this.button(g, HoloLayout.SALVO_MODE, this.text(p.defense().doctrine() == 0 ? "defense.shoot_look" : "defense.salvo_two"), false, true, false, mx, my);
        // The minus button is disabled at a zero radius; plus is disabled from 20000 blocks
        // upward.
        this.button(g, HoloLayout.SPACING_DOWN, Component.literal("\u2212"), false, p.defense().zoneRadius() > 0, false, mx, my);
        this.button(g, HoloLayout.SPACING, p.defense().zoneRadius() == 0 ? this.text("defense.default") : Component.literal(p.defense().zoneRadius() + " m"), false, true, false, mx, my);
        this.button(g, HoloLayout.SPACING_UP, Component.literal("+"), false, p.defense().zoneRadius() < 20000, false, mx, my);
        // With no shooter chosen, engage needs any loaded shooter with a ready round; with one
        // chosen, that shooter must qualify.
        boolean ready = chosen < 0 ? p.shooters().stream().anyMatch(sh -> sh.loaded() && sh.ready() > 0) : p.shooters().get(chosen).loaded() && p.shooters().get(chosen).ready() > 0;
        this.button(g, HoloLayout.ARM, this.text("defense.engage"), false, track != null && !track.own() && ready, false, mx, my);
        this.button(g, HoloLayout.DISARM, this.text("defense.auto"), p.defense().auto(), true, false, mx, my);
        this.button(g, HoloLayout.SALVO, this.text("defense.cease"), false, true, false, mx, my);
        // Abort is offered only when the selected id belongs to an interceptor currently in
        // flight.
        this.button(g, HoloLayout.ABORT, this.text("abort"), false, p.intercepts().stream().anyMatch(ic -> ic.interceptor().equals(this.selected)), true, mx, my);
    }

    /**
     * The chosen shooter's row in this picture, or -1. Rows and links shift as shooters are
     * linked, unlinked or leave interceptor mode, so the shooter is found by its type and place.
     */
    private int shooterRow(HoloTracksPayload p) {
        // The loop guard also checks for a null shooter, so with nothing chosen the result is -1
        // at once.
        for (int i = 0; this.shooter != null && i < p.shooters().size(); ++i) {
            HoloTracksPayload.Shooter sh = p.shooters().get(i);
            if (sh.type() == this.shooter.type() && sh.dx() == this.shooter.dx() && sh.dz() == this.shooter.dz()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles defense-tab clicks on the list and the relabelled buttons, sending defense commands.
     * It returns true when the click is used, and also when there is no picture at all, so every
     * defense click is swallowed until one arrives. A false return lets the caller try the map.
     */
    private boolean defenseClick(double mx, double my, HoloTracksPayload p) {
        if (p == null) {
            return true;
        }
        if (this.over(HoloLayout.LIST, mx, my)) {
            // Pixel offset below the list header. A click on the header gives a negative y and
            // selects nothing.
            int y = (int)(my - (double)this.topPos - (double)HoloLayout.LIST.y() - HoloLayout.LIST_HEADER);
            int row = y / HoloLayout.LIST_ROW + this.scroll;
            if (y >= 0 && row < p.shooters().size()) {
                HoloTracksPayload.Shooter shooter = p.shooters().get(row);
                // A click in the unlink column of a battery row sends the unlink command to that
                // battery's position, taken from the table's battery list by the row's link index.
                if (mx - (double)this.leftPos - (double)HoloLayout.LIST.x() >= HoloLayout.COL_UNLINK && shooter.type() == 0 && this.minecraft.level.getBlockEntity(this.menu.centre) instanceof HoloTableBlockEntity table && shooter.link() < table.batteries().size()) {
                    this.command((byte)12, table.batteries().get(shooter.link()).pos(), 0, 0, 0, null, List.of());
                } else {
                    // Clicking the row that is already chosen clears the choice; any other row
                    // becomes the choice.
                    this.shooter = this.shooterRow(p) == row ? null : shooter;
                }
            }
            return true;
        }
        if (this.over(HoloLayout.SALVO_MODE, mx, my)) {
            // Doctrine flips between 0 and 1.
            this.command((byte)10, null, 0, 0, (p.defense().doctrine() + 1) % 2, null, List.of());
            return true;
        }
        if (this.over(HoloLayout.SPACING_DOWN, mx, my) || this.over(HoloLayout.SPACING, mx, my) || this.over(HoloLayout.SPACING_UP, mx, my)) {
            // The middle button asks for radius 0 (shown as default); the steppers move 250 blocks
            // from the current radius, so 1000 becomes 1250. The zone centre is sent in world
            // coordinates.
            int radius = this.over(HoloLayout.SPACING, mx, my) ? 0 : p.defense().zoneRadius() + (this.over(HoloLayout.SPACING_UP, mx, my) ? 250 : -250);
            this.command((byte)11, null, this.menu.centre.getX() + p.defense().zoneDx(), this.menu.centre.getZ() + p.defense().zoneDz(), radius, null, List.of());
            return true;
        }
        if (this.over(HoloLayout.ARM, mx, my)) {
            HoloTracksPayload.Track track = this.selectedTrack();
            // Engage goes only at a foreign track while some shooter has a ready round. Choice -1
            // leaves the shooter open. A chosen battery sends its link, and a chosen silo sends
            // 100 plus its link, so silo link 2 becomes 102. A chosen shooter that is not ready
            // sends nothing.
            if (track != null && !track.own() && p.shooters().stream().anyMatch(sh -> sh.loaded() && sh.ready() > 0)) {
                int choice = -1;
                if (this.shooterRow(p) >= 0) {
                    HoloTracksPayload.Shooter shooter = p.shooters().get(this.shooterRow(p));
                    if (!shooter.loaded() || shooter.ready() <= 0) {
                        return true;
                    }
                    choice = shooter.type() == 0 ? (int)shooter.link() : 100 + shooter.link();
                }
                this.command((byte)8, null, 0, 0, choice, track.id(), List.of());
            }
            return true;
        }
        if (this.over(HoloLayout.DISARM, mx, my)) {
            // Sends the opposite of the current auto-defense flag.
            this.command((byte)9, null, 0, 0, p.defense().auto() ? 0 : 1, null, List.of());
            return true;
        }
        if (this.over(HoloLayout.SALVO, mx, my)) {
            this.command((byte)13, null, 0, 0, 0, null, List.of());
            return true;
        }
        if (this.over(HoloLayout.ABORT, mx, my)) {
            if (p.intercepts().stream().anyMatch(i -> i.interceptor().equals(this.selected))) {
                this.command((byte)5, null, 0, 0, 0, this.selected, List.of());
            }
            return true;
        }
        return false;
    }

    /**
     * Network box: a status lamp, the network code (or four dashes when none) and the count of own
     * satellites. Lamp cell 2 means uplink, 0 means stations without uplink, and 5 means no
     * stations at all; without the widget sheet a green, red or dim fill stands in.
     */
    private void network(GuiGraphics g, HoloTracksPayload p) {
        HoloTracksPayload.Orbital o = p == null ? HoloTracksPayload.Orbital.NONE : p.orbital();
        boolean up = HoloTableScreen.uplink(p);
        boolean any = !o.stations().isEmpty();
        int x = HoloLayout.NETWORK.x();
        int y = HoloLayout.NETWORK.y();
        int lamp = up ? 2 : (any ? 0 : 5);
        if (!this.hasTexture(WIDGETS)) {
            g.fill(x + 3, y + 3, x + 10, y + 10, up ? GREEN : (any ? RED : DIM));
        }
        this.sprite(g, HoloLayout.SPRITE_LAMPS, lamp * 8, 0, x + 3, y + 3, 7, 7, 7, 7);
        this.small(g, this.text("sat.uplink"), x + 12, y + 4, 18, up ? GREEN : DIM);
        Component code = Component.literal(o.code().isEmpty() ? "----" : o.code());
        g.drawString(this.font, code, x + (HoloLayout.NETWORK.w() - this.font.width(code)) / 2, y + 15, o.code().isEmpty() ? DIM : CYAN, false);
        long own = o.satellites().stream().filter(HoloTracksPayload.Sat::own).count();
        this.small(g, Component.translatable("holo_table.create_nuclearindustry.screen.sat.count", new Object[]{own}), x + 3, y + 24, HoloLayout.NETWORK.w() - 6, DIM);
    }

    /**
     * Uplink means a network code is set and at least one station is online.
     */
    private static boolean uplink(HoloTracksPayload p) {
        return p != null && !p.orbital().code().isEmpty() && p.orbital().stations().stream().anyMatch(HoloTracksPayload.Station::online);
    }

    /**
     * Station entries sit 46 pixels apart, starting 80 pixels into the list; station 1 begins at
     * LIST.x + 126.
     */
    private static int stationX(int i) {
        return HoloLayout.LIST.x() + 80 + i * 46;
    }

    /**
     * Flattens the satellite tab into rows: an own header, own satellites, a foreign header,
     * foreign satellites, a launchers header, then launchers. Each header's slot is reserved with
     * null and filled in after its group is counted. With satellites [own A, foreign B, own C] and
     * one launcher, the result is OWN 2, SAT 0, SAT 2, FOREIGN 1, SAT 1, LAUNCHERS 1, LAUNCHER 0.
     */
    private static List<int[]> satRows(HoloTracksPayload p) {
        ArrayList<int[]> rows = new ArrayList<int[]>();
        List<HoloTracksPayload.Sat> sats = p.orbital().satellites();
        for (boolean own : new boolean[]{true, false}) {
            int start = rows.size();
            rows.add(null);
            for (int i = 0; i < sats.size(); ++i) {
                if (sats.get(i).own() != own) continue;
                rows.add(new int[]{ROW_SAT, i});
            }
            rows.set(start, new int[]{own ? ROW_OWN : ROW_FOREIGN, rows.size() - start - 1});
        }
        rows.add(new int[]{ROW_LAUNCHERS, p.orbital().launchers().size()});
        for (int i = 0; i < p.orbital().launchers().size(); ++i) {
            rows.add(new int[]{ROW_LAUNCHER, i});
        }
        return rows;
    }

    /**
     * Finds the chosen launcher in this picture by its silo's offset; null when none is chosen or
     * it has gone.
     */
    private HoloTracksPayload.SatLauncher launcherRow(HoloTracksPayload p) {
        if (p == null || this.launcher == null) {
            return null;
        }
        for (HoloTracksPayload.SatLauncher l : p.orbital().launchers()) {
            if (!HoloTableScreen.place(p, l).equals(this.launcher)) continue;
            return l;
        }
        return null;
    }

    /**
     * Where a launcher's silo stands, as an offset from the table. A launcher is chosen by this
     * rather than by its link, which shifts when a silo before it is unlinked.
     */
    private static BlockPos place(HoloTracksPayload p, HoloTracksPayload.SatLauncher l) {
        HoloTracksPayload.Silo silo = p.silos().get(l.link());
        return new BlockPos(silo.dx(), 0, silo.dz());
    }

    /**
     * Finds the chosen satellite in this picture by id; null when none is chosen or it has left
     * the picture.
     */
    private HoloTracksPayload.Sat selectedSat(HoloTracksPayload p) {
        if (p == null || this.satellite == null) {
            return null;
        }
        for (HoloTracksPayload.Sat sat : p.orbital().satellites()) {
            if (!sat.id().equals(this.satellite)) continue;
            return sat;
        }
        return null;
    }

    /**
     * The controller position a launch is sent to. The link is bounds-checked against the silo
     * list before it is resolved.
     */
    private BlockPos controllerOf(HoloTracksPayload p, HoloTracksPayload.SatLauncher l) {
        if (p == null || l == null || l.link() < 0 || l.link() >= p.silos().size()) {
            return null;
        }
        return this.controller(p.silos().get(l.link()));
    }

    /**
     * Launch needs all of: a launcher, an uplink, a loaded fairing (kind 0 or above), enough reach
     * for the orbit, a READY silo, a complete aim (step 2) with geo or a heading, and a resolvable
     * controller.
     */
    private boolean canLaunch(HoloTracksPayload p, HoloTracksPayload.SatLauncher l) {
        return l != null && HoloTableScreen.uplink(p) && l.kind() >= 0 && this.reaches(l) && l.state() == SiloControllerEntity.State.READY.ordinal() && this.anchorStep == 2 && (this.geo || this.heading >= 0) && this.controllerOf(p, l) != null;
    }

    /**
     * Reach -1 reaches nothing, 0 reaches LEO only and 1 or more also reaches geo. A reach-0
     * launcher with geo chosen fails.
     */
    private boolean reaches(HoloTracksPayload.SatLauncher l) {
        return l.reach() >= (this.geo ? 1 : 0);
    }

    private static boolean canEngage(HoloTracksPayload p, HoloTracksPayload.Sat target) {
        // Geo satellites (orbit 1) cannot be engaged, and neither can the player's own satellites;
        // only an interceptor silo (type 1) with a round can engage one, a battery cannot.
        return target != null && !target.own() && target.orbit() != 1 && p.shooters().stream().anyMatch(sh -> sh.type() == 1 && sh.loaded() && sh.ready() > 0);
    }

    /**
     * Clears the aim and designate mode but keeps the chosen launcher and the orbit choice.
     */
    private void resetAnchor() {
        this.anchorStep = 0;
        this.heading = -1;
        this.designate = false;
    }

    /**
     * Kind 1 maps to comms and any other value to early warning, both here and in kindName.
     */
    private Component kindShort(byte kind) {
        return this.text("sat.kind_short." + (kind == 1 ? "comms" : "early_warning"));
    }

    private Component kindName(byte kind) {
        return Component.translatable("satellite.create_nuclearindustry.kind." + (kind == 1 ? "comms" : "early_warning"));
    }

    /**
     * Orbit 1 maps to geo and any other value to LEO, both here and in orbitName.
     */
    private Component orbitShort(byte orbit) {
        return this.text("sat.orbit_short." + (orbit == 1 ? "geo" : "leo"));
    }

    private Component orbitName(byte orbit) {
        return Component.translatable("satellite.create_nuclearindustry.orbit." + (orbit == 1 ? "geo" : "leo"));
    }

    /**
     * The state byte is clamped into the controller enum's range before naming it.
     */
    private static Component launcherState(byte state) {
        SiloControllerEntity.State[] values = SiloControllerEntity.State.values();
        return Component.translatable("silo.create_nuclearindustry.state." + values[Mth.clamp((int)state, 0, values.length - 1)].name().toLowerCase(Locale.ROOT));
    }

    /**
     * A nextPass of 0 means overhead now, a positive value is the time until the next pass shown
     * as a clock, and a negative value means no pass.
     */
    private Component pass(HoloTracksPayload.Sat sat) {
        if (sat.nextPass() == 0) {
            return this.text("sat.over_now");
        }
        if (sat.nextPass() > 0) {
            return Component.translatable("holo_table.create_nuclearindustry.screen.sat.next_pass", new Object[]{SatelliteViews.clock(sat.nextPass())});
        }
        return this.text("sat.no_pass");
    }

    /**
     * Satellite tab panel. It draws the network status line and the station entries with unlink
     * marks, then the rows from satRows, and drops a chosen satellite or launcher that is gone (a
     * vanished launcher also clears the aim). The detail lines describe the chosen satellite, or
     * else the chosen launcher's aim progress, and the lower buttons are relabelled for orbit,
     * heading, launch, engage, clear and deorbit.
     */
    private void renderSatellites(GuiGraphics g, HoloTracksPayload p, int mx, int my) {
        if (p == null) {
            return;
        }
        HoloTracksPayload.Orbital o = p.orbital();
        if (o.code().isEmpty()) {
            // Without a network code: no stations, or a station holding a 4-character code
            // (reported as offline), or stations without a code.
            this.small(g, this.text(o.stations().isEmpty() ? "sat.no_station" : (o.stations().stream().anyMatch(stn -> stn.code().length() == 4) ? "sat.station_offline" : "sat.station_no_code")), HoloLayout.LIST.x() + 3, HoloLayout.LIST.y() + 2, 74, AMBER);
        } else {
            this.small(g, Component.translatable("holo_table.create_nuclearindustry.screen.sat.network", new Object[]{o.code()}), HoloLayout.LIST.x() + 3, HoloLayout.LIST.y() + 2, 74, CYAN);
        }
        for (int i = 0; i < o.stations().size(); ++i) {
            HoloTracksPayload.Station st = o.stations().get(i);
            int x = HoloTableScreen.stationX(i);
            if (!this.hasTexture(WIDGETS)) {
                g.fill(x + 2, HoloLayout.LIST.y() + 3, x + 6, HoloLayout.LIST.y() + 7, st.online() ? GREEN : RED);
            }
            this.sprite(g, HoloLayout.SPRITE_STATIONS, st.online() ? 0 : 8, 0, x, HoloLayout.LIST.y() + 1, 8, 8, 8, 8);
            this.small(g, Component.translatable("holo_table.create_nuclearindustry.screen.sat.station", new Object[]{i + 1}), x + 10, HoloLayout.LIST.y() + 2, 16, st.online() ? GREEN : RED);
            // Hover box of the station's × mark: 8 pixels wide, starting 27 pixels into the entry.
            boolean hover = (double)mx - (double)this.leftPos >= (double)(x + 27) && (double)mx - (double)this.leftPos < (double)(x + 35) && (double)my - (double)this.topPos >= (double)HoloLayout.LIST.y() && (double)my - (double)this.topPos < (double)(HoloLayout.LIST.y() + 11);
            g.drawString(this.font, "\u00d7", x + 27, HoloLayout.LIST.y() + 1, RED, false);
            this.sprite(g, HoloLayout.SPRITE_UNLINK, hover ? 8 : 0, 0, x + 27, HoloLayout.LIST.y() + 1, 8, 8, 8, 8);
        }
        List<int[]> rows = HoloTableScreen.satRows(p);
        this.scroll = Mth.clamp(this.scroll, 0, Math.max(0, rows.size() - HoloLayout.LIST_ROWS));
        if (this.satellite != null && this.selectedSat(p) == null) {
            this.satellite = null;
        }
        if (this.launcher != null && this.launcherRow(p) == null) {
            this.launcher = null;
            this.resetAnchor();
        }
        for (int row = 0; row < Math.min(HoloLayout.LIST_ROWS, rows.size() - this.scroll); ++row) {
            int[] r = rows.get(row + this.scroll);
            int x = HoloLayout.LIST.x();
            int y = HoloLayout.LIST.y() + HoloLayout.LIST_HEADER + row * HoloLayout.LIST_ROW;
            // Header rows are drawn as bands with a coloured underline; r[1] holds the group's
            // count, and an empty group gets a trailing none label.
            if (r[0] <= ROW_LAUNCHERS) {
                g.fill(x + 1, y, x + HoloLayout.LIST.w() - 1, y + 9, 1428181082);
                g.fill(x + 1, y + 9 - 1, x + HoloLayout.LIST.w() - 1, y + 9, r[0] == ROW_FOREIGN ? ScopeDraw.alpha(AMBER, 0.5f) : ScopeDraw.alpha(CYAN, 0.5f));
                String name = r[0] == ROW_OWN ? "sat.own" : (r[0] == ROW_FOREIGN ? "sat.foreign" : "sat.launchers");
                Component label = Component.translatable("holo_table.create_nuclearindustry.screen." + name, new Object[]{r[1]});
                if (r[1] == 0) {
                    label = label.copy().append(" \u00b7 ").append(this.text("sat.none"));
                }
                this.small(g, label, x + 2 + 1, y + 1, HoloLayout.LIST.w() - 6, r[0] == ROW_FOREIGN ? AMBER : (r[0] == ROW_OWN ? CYAN : WHITE));
                continue;
            }
            if (r[0] == ROW_SAT) {
                HoloTracksPayload.Sat sat = p.orbital().satellites().get(r[1]);
                boolean chosen = sat.id().equals(this.satellite);
                int c = sat.own() ? CYAN : AMBER;
                if (chosen) {
                    g.fill(x, y, x + HoloLayout.LIST.w(), y + 9, -14464430);
                }
                this.sprite(g, HoloLayout.SPRITE_SAT_KINDS, HoloTableScreen.kindIndex(sat.kind()) * 8, sat.own() ? 0 : 8, x + 2, y, 8, 8, 8, 8);
                this.small(g, Component.literal(sat.designation()), x + 12, y + 1, 36, chosen ? WHITE : c);
                this.sprite(g, HoloLayout.SPRITE_ORBITS, sat.orbit() == 1 ? 8 : 0, 0, x + 50, y, 8, 8, 8, 8);
                this.small(g, Component.translatable("holo_table.create_nuclearindustry.screen.sat.altitude", new Object[]{this.orbitShort(sat.orbit()), SatelliteViews.altitude(sat)}), x + 50 + 10, y + 1, 50, WHITE);
                // A negative life means it stays up forever. A remaining life under 1200 is shown
                // in amber.
                this.small(g, sat.life() < 0 ? this.text("sat.forever") : Component.literal(SatelliteViews.clock(sat.life())), x + 112, y + 1, 46, sat.life() >= 0 && sat.life() < 1200 ? AMBER : DIM);
                Component pass;
                int colour;
                // Pass column priority: the kill chance when an estimate exists, then overhead
                // now, then the time to the next pass, else a dash.
                if (sat.pk() >= 0.0f) {
                    pass = Component.translatable("holo_table.create_nuclearindustry.screen.defense.pk", new Object[]{Integer.valueOf(Math.round(sat.pk() * 100.0f))});
                    colour = RED;
                } else if (sat.nextPass() == 0) {
                    pass = this.text("sat.over");
                    colour = GREEN;
                } else if (sat.nextPass() > 0) {
                    pass = Component.literal(SatelliteViews.clock(sat.nextPass()));
                    colour = CYAN;
                } else {
                    pass = Component.literal("\u2014");
                    colour = DIM;
                }
                this.small(g, pass, x + 160, y + 1, HoloLayout.LIST.w() - 160 - 3, colour);
                continue;
            }
            HoloTracksPayload.SatLauncher l = p.orbital().launchers().get(r[1]);
            boolean chosen = HoloTableScreen.place(p, l).equals(this.launcher);
            if (chosen) {
                g.fill(x, y, x + HoloLayout.LIST.w(), y + 9, -14464430);
            }
            this.sprite(g, HoloLayout.SPRITE_FAIRINGS, l.kind() >= 0 ? 0 : 8, 0, x + 2, y, 8, 8, 8, 8);
            this.small(g, Component.translatable("holo_table.create_nuclearindustry.screen.sat.launcher", new Object[]{l.link() + 1}), x + 12, y + 1, 36, chosen ? WHITE : AMBER);
            // The state is clamped to the six lamp cells; only state 2 gets the green fallback
            // fill.
            int lamp = Mth.clamp((int)l.state(), 0, 5);
            g.fill(x + 50, y, x + 50 + 7, y + 7, lamp == 2 ? GREEN : AMBER);
            this.sprite(g, HoloLayout.SPRITE_LAMPS, lamp * 8, 0, x + 50, y, 7, 7, 7, 7);
            this.small(g, HoloTableScreen.launcherState(l.state()), x + 50 + 9, y + 1, 51, WHITE);
            this.small(g, l.kind() >= 0 ? this.kindShort(l.kind()) : this.text("sat.empty"), x + 112, y + 1, 46, l.kind() >= 0 ? CYAN : RED);
            this.small(g, l.reach() >= 0 ? this.orbitShort(l.reach()) : Component.literal("\u2014"), x + 160, y + 1, HoloLayout.LIST.w() - 160 - 3, l.reach() >= 0 ? GREEN : RED);
        }
        HoloTracksPayload.Sat sat = this.selectedSat(p);
        HoloTracksPayload.SatLauncher l = this.launcherRow(p);
        int firstColour = WHITE;
        int secondColour = DIM;
        Component first;
        Component second;
        // A chosen satellite takes the detail lines; otherwise a chosen launcher shows its loadout
        // and then a hint that follows the aim steps: unreachable, place anchor, geo parked, LEO
        // heading needed, or heading set.
        if (sat != null) {
            first = Component.translatable("holo_table.create_nuclearindustry.screen.sat.detail", new Object[]{sat.designation(), this.kindName(sat.kind()), this.orbitName(sat.orbit()), SatelliteViews.altitude(sat)});
            firstColour = sat.own() ? CYAN : AMBER;
            second = this.pass(sat).copy().append(" \u00b7 ").append(sat.life() < 0 ? this.text("sat.stays") : Component.translatable("holo_table.create_nuclearindustry.screen.sat.decays", new Object[]{SatelliteViews.clock(sat.life())}));
            if (sat.pk() >= 0.0f) {
                second = second.copy().append(" \u00b7 ").append(Component.translatable("holo_table.create_nuclearindustry.screen.sat.pk", new Object[]{Integer.valueOf(Math.round(sat.pk() * 100.0f))}));
            }
            secondColour = sat.nextPass() == 0 ? GREEN : DIM;
        } else if (l != null) {
            first = Component.translatable("holo_table.create_nuclearindustry.screen.sat.launcher_detail", new Object[]{l.link() + 1, l.kind() >= 0 ? this.kindName(l.kind()) : this.text("sat.empty"), l.reach() >= 0 ? this.orbitName(l.reach()) : this.text("sat.reach_none"), HoloTableScreen.launcherState(l.state())});
            firstColour = l.kind() >= 0 && l.reach() >= 0 ? WHITE : RED;
            if (!this.reaches(l)) {
                second = this.text("sat.unreachable");
                secondColour = RED;
            } else if (this.anchorStep == 0) {
                second = this.text("sat.anchor_hint");
            } else if (this.geo) {
                second = Component.translatable("holo_table.create_nuclearindustry.screen.sat.parked", new Object[]{this.anchorX, this.anchorZ});
                secondColour = GREEN;
            } else if (this.anchorStep == 1 || this.heading < 0) {
                second = Component.translatable("holo_table.create_nuclearindustry.screen.sat.heading_hint", new Object[]{this.anchorX, this.anchorZ});
            } else {
                second = Component.translatable("holo_table.create_nuclearindustry.screen.sat.heading", new Object[]{this.anchorX, this.anchorZ, this.heading});
                secondColour = GREEN;
            }
        } else {
            first = this.text("sat.pick");
            second = this.text("sat.pick.hint");
        }
        this.small(g, first, HoloLayout.DETAIL.x() + 4, HoloLayout.DETAIL.y() + 3, HoloLayout.DETAIL.w() - 8, firstColour);
        this.small(g, second, HoloLayout.DETAIL.x() + 4, HoloLayout.DETAIL.y() + 13, HoloLayout.DETAIL.w() - 8, secondColour);
        // The heading stepper works only for a LEO launch with an anchor placed.
        boolean steer = l != null && !this.geo && this.anchorStep > 0;
        this.button(g, HoloLayout.SALVO_MODE, this.text(this.geo ? "sat.orbit_geo" : "sat.orbit_leo"), this.geo, l != null, false, mx, my);
        this.button(g, HoloLayout.SPACING_DOWN, Component.literal("\u2212"), false, steer, false, mx, my);
        this.button(g, HoloLayout.SPACING, this.heading < 0 ? this.text("sat.heading_none") : Component.translatable("holo_table.create_nuclearindustry.screen.sat.heading_value", new Object[]{this.heading}), false, steer, false, mx, my);
        this.button(g, HoloLayout.SPACING_UP, Component.literal("+"), false, steer, false, mx, my);
        this.button(g, HoloLayout.ARM, this.text("sat.launch"), false, this.canLaunch(p, l), false, mx, my);
        this.button(g, HoloLayout.DISARM, this.text("sat.engage"), false, HoloTableScreen.canEngage(p, sat), false, mx, my);
        this.button(g, HoloLayout.SALVO, this.text("sat.clear"), false, this.anchorStep > 0, false, mx, my);
        this.button(g, HoloLayout.ABORT, this.text("sat.deorbit"), false, sat != null && sat.own(), true, mx, my);
    }

    /**
     * Handles satellite-tab clicks on the station marks, the rows and the relabelled buttons.
     * Without a picture only list clicks are swallowed. Otherwise any click in the list or on a
     * lower button is used, even when nothing changes, and only clicks elsewhere return false so
     * the caller can try the map.
     */
    private boolean satelliteClick(double mx, double my, HoloTracksPayload p) {
        if (p == null) {
            return this.over(HoloLayout.LIST, mx, my);
        }
        HoloTracksPayload.Orbital o = p.orbital();
        if (this.over(HoloLayout.LIST, mx, my)) {
            int ly = (int)(my - (double)this.topPos - (double)HoloLayout.LIST.y());
            double lx = mx - (double)this.leftPos;
            // Header strip: a click inside a station's × box sends the unlink command with the
            // station's world position (dy is used as an absolute height).
            if (ly < HoloLayout.LIST_HEADER) {
                for (int i = 0; i < o.stations().size(); ++i) {
                    if (lx < (double)(HoloTableScreen.stationX(i) + 27) || lx >= (double)(HoloTableScreen.stationX(i) + 35)) continue;
                    HoloTracksPayload.Station st = o.stations().get(i);
                    this.command((byte)17, new BlockPos(this.menu.centre.getX() + st.dx(), st.dy(), this.menu.centre.getZ() + st.dz()), 0, 0, 0, null, List.of());
                }
                return true;
            }
            List<int[]> rows = HoloTableScreen.satRows(p);
            int row = (ly - HoloLayout.LIST_HEADER) / HoloLayout.LIST_ROW + this.scroll;
            if (row < rows.size()) {
                int[] r = rows.get(row);
                // Choosing a satellite drops the launcher and leaves designate mode, since anchors
                // belong to launchers.
                if (r[0] == ROW_SAT) {
                    this.satellite = o.satellites().get(r[1]).id();
                    this.launcher = null;
                    this.designate = false;
                } else if (r[0] == ROW_LAUNCHER) {
                    BlockPos place = HoloTableScreen.place(p, o.launchers().get(r[1]));
                    // Clicking the launcher already chosen keeps its aim. A new launcher resets
                    // the aim and keeps geo only if that launcher can reach geo (reach 1).
                    if (!place.equals(this.launcher)) {
                        this.launcher = place;
                        this.resetAnchor();
                        this.geo = o.launchers().get(r[1]).reach() == 1 && this.geo;
                    }
                    this.satellite = null;
                }
            }
            return true;
        }
        HoloTracksPayload.SatLauncher l = this.launcherRow(p);
        HoloTracksPayload.Sat sat = this.selectedSat(p);
        if (this.over(HoloLayout.SALVO_MODE, mx, my)) {
            if (l != null) {
                // Switching to geo completes an anchor that was waiting for a heading; switching
                // back to LEO without a heading returns the aim to step 1.
                this.geo = !this.geo;
                if (this.geo && this.anchorStep == 1) {
                    this.anchorStep = 2;
                }
                if (!this.geo && this.anchorStep == 2 && this.heading < 0) {
                    this.anchorStep = 1;
                }
            }
            return true;
        }
        if (this.over(HoloLayout.SPACING_DOWN, mx, my) || this.over(HoloLayout.SPACING_UP, mx, my)) {
            if (l != null && !this.geo && this.anchorStep > 0) {
                // A missing heading counts as 0 before stepping, so the first press gives 15 going
                // up or 345 going down; floorMod keeps the result within 0 to 359.
                this.heading = Math.floorMod(Math.max(0, this.heading) + (this.over(HoloLayout.SPACING_UP, mx, my) ? HEADING_STEP : -HEADING_STEP), 360);
                this.anchorStep = 2;
            }
            return true;
        }
        if (this.over(HoloLayout.SPACING, mx, my)) {
            return true;
        }
        if (this.over(HoloLayout.ARM, mx, my)) {
            if (this.canLaunch(p, l)) {
                // The argument packs the orbit in bit 0 and the LEO heading in the bits above it:
                // heading 90 sends 180, and geo sends 1. The aim is cleared after sending.
                this.command((byte)14, this.controllerOf(p, l), this.anchorX, this.anchorZ, (this.geo ? 1 : 0) | (this.geo ? 0 : this.heading) << 1, null, List.of());
                this.resetAnchor();
            }
            return true;
        }
        if (this.over(HoloLayout.DISARM, mx, my)) {
            if (HoloTableScreen.canEngage(p, sat)) {
                // Engage sends the target satellite's id with shooter choice -1.
                this.command((byte)16, null, 0, 0, -1, sat.id(), List.of());
            }
            return true;
        }
        if (this.over(HoloLayout.SALVO, mx, my)) {
            this.resetAnchor();
            return true;
        }
        if (this.over(HoloLayout.ABORT, mx, my)) {
            if (sat != null && sat.own()) {
                // Deorbit is sent only for an own satellite.
                this.command((byte)15, null, 0, 0, 0, sat.id(), List.of());
            }
            return true;
        }
        return false;
    }

    /**
     * Turns a map click into the launch aim. The first click (any click in geo, or a click once
     * the aim is complete) sets the anchor in world blocks and clears the heading. In LEO the next
     * click sets the heading from the anchor toward the click: with the anchor at (100, 100), a
     * click at (110, 100) gives atan2(10, 0), which is 90. A click on the anchor block itself is
     * ignored.
     */
    private void anchorClick(double mx, double my) {
        int x = (int)Math.floor((double)this.menu.centre.getX() + 0.5 + this.dx(mx));
        int z = (int)Math.floor((double)this.menu.centre.getZ() + 0.5 + this.dz(my));
        if (this.anchorStep != 1 || this.geo) {
            this.anchorX = x;
            this.anchorZ = z;
            this.heading = -1;
            this.anchorStep = this.geo ? 2 : 1;
            if (this.geo) {
                this.designate = false;
            }
            return;
        }
        if (x == this.anchorX && z == this.anchorZ) {
            return;
        }
        this.heading = Math.floorMod((int)Math.round(Math.toDegrees(Math.atan2(x - this.anchorX, z - this.anchorZ))), 360);
        this.anchorStep = 2;
        this.designate = false;
    }

    /**
     * The satellite whose drawn icon is nearest the click within 6 pixels (36 squared). The clock
     * is read without the partial tick, so the tested position can lag the drawn one by under a
     * tick.
     */
    private HoloTracksPayload.Sat satelliteNear(HoloTracksPayload p, double mx, double my) {
        double now = this.now(0.0f);
        double since = this.since(p, now);
        double best = 36.0;
        HoloTracksPayload.Sat near = null;
        for (HoloTracksPayload.Sat sat : p.orbital().satellites()) {
            double[] at = SatelliteViews.offset(sat, this.menu.centre, now, since);
            double d2 = Math.pow((double)this.sx(at[0]) - mx, 2.0) + Math.pow((double)this.sy(at[1]) - my, 2.0);
            if (!(d2 < best)) continue;
            best = d2;
            near = sat;
        }
        return near;
    }

    /**
     * Satellite-tab tooltips. Lower-button tooltips come first. Over the list header, each
     * station's whole 35-pixel entry shows its state and world position; over a satellite or
     * launcher row, its details are shown.
     */
    private void satelliteTooltip(GuiGraphics g, int mx, int my) {
        HoloTracksPayload p = this.picture();
        if (p == null) {
            return;
        }
        Component tip = null;
        if (this.over(HoloLayout.ARM, mx, my)) {
            tip = this.text("sat.launch.tooltip");
        } else if (this.over(HoloLayout.DISARM, mx, my)) {
            tip = this.text("sat.engage.tooltip");
        } else if (this.over(HoloLayout.ABORT, mx, my)) {
            tip = this.text("sat.deorbit.tooltip");
        } else if (this.over(HoloLayout.SPACING_DOWN, mx, my) || this.over(HoloLayout.SPACING, mx, my) || this.over(HoloLayout.SPACING_UP, mx, my)) {
            tip = this.text("sat.heading.tooltip");
        }
        if (tip != null) {
            g.renderTooltip(this.font, this.font.split(tip, 220), mx, my);
            return;
        }
        if (!this.over(HoloLayout.LIST, mx, my)) {
            return;
        }
        HoloTracksPayload.Orbital o = p.orbital();
        int ly = my - this.topPos - HoloLayout.LIST.y();
        ArrayList<Component> lines = new ArrayList<Component>();
        if (ly < HoloLayout.LIST_HEADER) {
            for (int i = 0; i < o.stations().size(); ++i) {
                int x = mx - this.leftPos;
                if (x < HoloTableScreen.stationX(i) || x >= HoloTableScreen.stationX(i) + 35) continue;
                HoloTracksPayload.Station st = o.stations().get(i);
                lines.add(Component.translatable("holo_table.create_nuclearindustry.screen.sat.station." + (st.online() ? "online" : "offline"), new Object[]{i + 1}));
                lines.add(Component.translatable("holo_table.create_nuclearindustry.screen.sat.station.where", new Object[]{this.menu.centre.getX() + st.dx(), st.dy(), this.menu.centre.getZ() + st.dz()}));
            }
        } else {
            List<int[]> rows = HoloTableScreen.satRows(p);
            int row = (ly - HoloLayout.LIST_HEADER) / HoloLayout.LIST_ROW + this.scroll;
            if (row < rows.size() && rows.get(row)[0] == ROW_SAT) {
                HoloTracksPayload.Sat sat = o.satellites().get(rows.get(row)[1]);
                lines.add(Component.translatable("holo_table.create_nuclearindustry.screen.sat.detail", new Object[]{sat.designation(), this.kindName(sat.kind()), this.orbitName(sat.orbit()), SatelliteViews.altitude(sat)}));
                lines.add(this.pass(sat));
                lines.add(sat.life() < 0 ? this.text("sat.stays") : Component.translatable("holo_table.create_nuclearindustry.screen.sat.decays", new Object[]{SatelliteViews.clock(sat.life())}));
                if (sat.pk() >= 0.0f) {
                    lines.add(Component.translatable("holo_table.create_nuclearindustry.screen.sat.pk", new Object[]{Integer.valueOf(Math.round(sat.pk() * 100.0f))}));
                }
            } else if (row < rows.size() && rows.get(row)[0] == ROW_LAUNCHER) {
                HoloTracksPayload.SatLauncher l = o.launchers().get(rows.get(row)[1]);
                lines.add(Component.translatable("holo_table.create_nuclearindustry.screen.sat.launcher_detail", new Object[]{l.link() + 1, l.kind() >= 0 ? this.kindName(l.kind()) : this.text("sat.empty"), l.reach() >= 0 ? this.orbitName(l.reach()) : this.text("sat.reach_none"), HoloTableScreen.launcherState(l.state())}));
            }
        }
        if (!lines.isEmpty()) {
            g.renderComponentTooltip(this.font, lines, mx, my);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The parent draws the background, slots and labels, and renderTooltip adds any slot
        // tooltip; the screen's own tooltips follow and may draw over it.
        super.render(g, mouseX, mouseY, partial);
        this.renderTooltip(g, mouseX, mouseY);
        // On tabs 0 to 2 the salvo and arm buttons also get the redstone hint.
        if (this.tab < 3 && (this.over(HoloLayout.SALVO, mouseX, mouseY) || this.over(HoloLayout.ARM, mouseX, mouseY))) {
            g.renderTooltip(this.font, this.font.split(this.text("redstone"), 240), mouseX, mouseY);
        }
        if (this.over(HoloLayout.NETWORK, mouseX, mouseY)) {
            g.renderTooltip(this.font, this.font.split(this.text("sat.network.tooltip"), 220), mouseX, mouseY);
        }
        if (this.tab == TAB_SAT) {
            this.satelliteTooltip(g, mouseX, mouseY);
        }
        // On the silo tab the list header shows the row hint, and each silo row shows its state
        // and status line.
        if (this.over(HoloLayout.LIST, mouseX, mouseY) && this.tab == 0 && this.picture() != null) {
            int localY = mouseY - this.topPos - HoloLayout.LIST.y() - HoloLayout.LIST_HEADER;
            int row = localY / HoloLayout.LIST_ROW + this.scroll;
            if (localY < 0) {
                g.renderTooltip(this.font, this.font.split(this.text("row.hint"), 220), mouseX, mouseY);
            } else if (row < this.picture().silos().size()) {
                HoloTracksPayload.Silo silo = this.picture().silos().get(row);
                g.renderComponentTooltip(this.font, List.of(this.state(silo), this.rowInfo(silo)), mouseX, mouseY);
            }
        }
        // On the silo tab, hovering the detail area lists the selected silo's error or state,
        // reach, CEP and the target in world coordinates.
        if (this.over(HoloLayout.DETAIL, mouseX, mouseY) && this.tab == 0 && this.picture() != null && this.picture().silo() != null) {
            HoloTracksPayload.Silo silo = this.picture().silo();
            ArrayList<Component> lines = new ArrayList<Component>();
            lines.add(this.error(silo));
            lines.add(Component.translatable("holo_table.create_nuclearindustry.screen.reach", new Object[]{Math.round(silo.reach())}));
            lines.add(Component.translatable("holo_table.create_nuclearindustry.screen.cep", new Object[]{Math.round(silo.cep())}));
            if (silo.targeted()) {
                lines.add(Component.translatable("holo_table.create_nuclearindustry.screen.target", new Object[]{this.menu.centre.getX() + silo.tx(), this.menu.centre.getZ() + silo.tz()}));
            }
            g.renderComponentTooltip(this.font, lines, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Left clicks are checked in a fixed order: designate, burst, auto, zoom, tabs, then the
        // satellite or defense handlers, then the silo-tab buttons, the list and finally the map.
        // The first match wins, so each tab's handler must take its relabelled buttons before the
        // silo actions below can see them.
        if (button == 0) {
            HoloTracksPayload p = this.picture();
            HoloTracksPayload.Silo s = p == null ? null : p.silo();
            BlockPos at = this.controller(s);
            if (this.over(HoloLayout.DESIGNATE, mx, my)) {
                if (this.tab == TAB_SAT) {
                    if (this.launcherRow(p) != null) {
                        this.designate = !this.designate;
                    }
                } else if (this.tab != 3 && at != null && s.loaded()) {
                    this.designate = !this.designate;
                }
                return true;
            }
            if (this.over(HoloLayout.AIRBURST, mx, my)) {
                this.airburst = !this.airburst;
                return true;
            }
            if (this.over(HoloLayout.AUTO, mx, my)) {
                this.auto = true;
                return true;
            }
            if (this.over(HoloLayout.ZOOM_IN, mx, my) || this.over(HoloLayout.ZOOM_OUT, mx, my)) {
                this.auto = false;
                int index = 0;
                for (int i = 0; i < HoloView.VIEWS.length; ++i) {
                    if (HoloView.VIEWS[i] != this.view) continue;
                    index = i;
                }
                // ZOOM_IN moves one entry down HoloView.VIEWS and ZOOM_OUT one entry up, clamped
                // to the ends.
                this.view = HoloView.VIEWS[Mth.clamp(index + (this.over(HoloLayout.ZOOM_IN, mx, my) ? -1 : 1), 0, HoloView.VIEWS.length - 1)];
                return true;
            }
            LayoutRect[] tabs = new LayoutRect[]{HoloLayout.TAB_SILOS, HoloLayout.TAB_RADARS, HoloLayout.TAB_TRACKS, HoloLayout.TAB_DEFENSE, HoloLayout.TAB_SATELLITES};
            for (int i = 0; i < tabs.length; ++i) {
                if (!this.over(tabs[i], mx, my)) continue;
                // Designate is turned off when moving to the defense or satellite tab or leaving
                // the satellite tab, because its meaning changes between those tabs.
                if (i >= 3 || this.tab == TAB_SAT) {
                    this.designate = false;
                }
                this.tab = i;
                // Scroll restarts at the top because each tab lists different rows.
                this.scroll = 0;
                return true;
            }
            if (this.tab == TAB_SAT) {
                if (this.satelliteClick(mx, my, p)) {
                    return true;
                }
                if (this.overMap(mx, my) && p != null) {
                    if (this.designate) {
                        this.anchorClick(mx, my);
                        return true;
                    }
                    // Without designate, a click near a satellite icon chooses it and drops the
                    // launcher; a click that misses falls through to track picking and dragging.
                    HoloTracksPayload.Sat near = this.satelliteNear(p, mx, my);
                    if (near != null) {
                        this.satellite = near.id();
                        this.launcher = null;
                        return true;
                    }
                }
            }
            if (this.tab == 3) {
                if (this.defenseClick(mx, my, p)) {
                    return true;
                }
                if (this.overMap(mx, my) && p != null) {
                    // Intercepts are hit-tested at the same extrapolated position draw uses.
                    double since = this.since(p, this.now(0.0f));
                    for (HoloTracksPayload.Intercept intercept : p.intercepts()) {
                        // An interceptor within 8 pixels (64 squared) of the click is selected. It
                        // is tested where its dot is drawn, flown forward from the sample.
                        if (!(Math.pow((double)this.sx(intercept.x() + intercept.vx() * since) - mx, 2.0) + Math.pow((double)this.sy(intercept.z() + intercept.vz() * since) - my, 2.0) < 64.0)) continue;
                        this.selected = intercept.interceptor();
                        return true;
                    }
                }
            }
            if (this.over(HoloLayout.SALVO_MODE, mx, my)) {
                this.sequence = !this.sequence;
                return true;
            }
            if (this.over(HoloLayout.SPACING_DOWN, mx, my) || this.over(HoloLayout.SPACING_UP, mx, my)) {
                if (this.sequence) {
                    // Spacing steps by one second only in sequence mode, within 0 and the
                    // configured maximum.
                    this.spacing = Mth.clamp(this.spacing + (this.over(HoloLayout.SPACING_UP, mx, my) ? 1 : -1), 0, MissileConfig.salvoMaxSpacingSeconds);
                }
                return true;
            }
            if (this.over(HoloLayout.ARM, mx, my) || this.over(HoloLayout.DISARM, mx, my)) {
                if (at != null && s.loaded()) {
                    // Arm sends action 2 and disarm action 3, only to a loaded silo whose
                    // controller resolves.
                    this.command(this.over(HoloLayout.ARM, mx, my) ? (byte)2 : 3, at, 0, 0, 0, null, List.of());
                }
                return true;
            }
            if (this.over(HoloLayout.SALVO, mx, my)) {
                if (!this.salvo.isEmpty()) {
                    // Sends the ticked controllers in tick order with the spacing in ticks (3
                    // seconds becomes 60); time on target sends 0.
                    this.command((byte)4, null, 0, 0, this.sequence ? this.spacing * 20 : 0, null, List.copyOf(this.salvo));
                }
                return true;
            }
            if (this.over(HoloLayout.ABORT, mx, my)) {
                HoloTracksPayload.Track track = this.selectedTrack();
                if (track != null && track.own()) {
                    // Abort is sent only for an own track.
                    this.command((byte)5, null, 0, 0, 0, track.id(), List.of());
                }
                return true;
            }
            if (this.over(HoloLayout.LIST, mx, my) && p != null) {
                // Pixel offset below the header; a header click is swallowed without selecting.
                int row = (int)(my - (double)this.topPos - (double)HoloLayout.LIST.y() - HoloLayout.LIST_HEADER);
                if (row < 0) {
                    return true;
                }
                row = row / HoloLayout.LIST_ROW + this.scroll;
                double x = mx - (double)this.leftPos - (double)HoloLayout.LIST.x();
                if (this.tab == 0 && row < p.silos().size()) {
                    BlockPos pos = this.controller(p.silos().get(row));
                    if (pos != null) {
                        // In a silo row, the unlink column drops the silo from the salvo and sends
                        // unlink, the first 12 pixels toggle the salvo tick, and anything else
                        // sends action 0 for that controller. Rows whose controller does not
                        // resolve ignore clicks.
                        if (x >= HoloLayout.COL_UNLINK) {
                            this.salvo.remove(pos);
                            this.command((byte)6, pos, 0, 0, 0, null, List.of());
                        } else if (x < 12.0) {
                            if (!this.salvo.remove(pos)) {
                                this.salvo.add(pos);
                            }
                        } else {
                            this.command((byte)0, pos, 0, 0, 0, null, List.of());
                        }
                    }
                } else if (this.tab == 1 && row < p.radars().size()) {
                    // Radar rows are always picked. A click in the unlink column also sends action
                    // 7 with the radar's world position, where dy is turned into an offset from
                    // the table's height.
                    this.radarRow = row;
                    HoloTracksPayload.Radar radar = p.radars().get(row);
                    if (x >= HoloLayout.COL_UNLINK) {
                        this.command((byte)7, this.menu.centre.offset(radar.dx(), radar.dy() - this.menu.centre.getY(), radar.dz()), 0, 0, 0, null, List.of());
                    }
                } else if (this.tab == 2 && row < p.tracks().size()) {
                    this.selected = p.tracks().get(row).id();
                }
                return true;
            }
            if (this.overMap(mx, my)) {
                if (this.designate) {
                    // The cursor offset is turned into world block coordinates, the inverse of the
                    // minus-0.5 shift used when drawing. Designate mode ends after one click even
                    // if no controller resolves and nothing is sent.
                    int x = (int)Math.floor((double)this.menu.centre.getX() + 0.5 + this.dx(mx));
                    int z = (int)Math.floor((double)this.menu.centre.getZ() + 0.5 + this.dz(my));
                    if (at != null) {
                        this.command((byte)1, at, x, z, this.airburst ? 1 : 0, null, List.of());
                    }
                    this.designate = false;
                    return true;
                }
                HoloTracksPayload picture = this.picture();
                if (picture != null) {
                    // The nearest track within 8 pixels of where its dot is drawn (flown forward
                    // from the sample) is selected. A click that hits no track still starts a drag.
                    double best = 64.0;
                    double since = this.since(picture, this.now(0.0f));
                    for (HoloTracksPayload.Track t : picture.tracks()) {
                        double d2;
                        if (!((d2 = Math.pow((double)this.sx(t.x() + t.vx() * since) - mx, 2.0) + Math.pow((double)this.sy(t.z() + t.vz() * since) - my, 2.0)) < best)) continue;
                        best = d2;
                        this.selected = t.id();
                    }
                }
                this.dragging = true;
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Cleared for any button, so a drag cannot outlive its press.
        this.dragging = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Panning is skipped in designate mode so aiming clicks do not move the map. A drag moves
        // the centre against the mouse, scaled from pixels to blocks: if MAP_SIZE were 200 with a
        // 1000-block view, dragging 50 pixels right would lower cx by 250.
        if (this.dragging && button == 0 && !this.designate) {
            this.auto = false;
            this.cx -= dx / (double)MAP_SIZE * (double)this.view;
            this.cz -= dy / (double)MAP_SIZE * (double)this.view;
            // The centre may pan at most half of the widest view away from the table.
            double limit = (double)HoloView.VIEWS[HoloView.VIEWS.length - 1] / 2.0;
            this.cx = Mth.clamp(this.cx, -limit, limit);
            this.cz = Mth.clamp(this.cz, -limit, limit);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (this.over(HoloLayout.LIST, mx, my)) {
            // One row per wheel notch in either direction; renderLabels or the tab renderer clamps
            // the result on the next frame.
            this.scroll -= (int) Math.signum(scrollY);
            return true;
        }
        if (this.overMap(mx, my)) {
            this.auto = false;
            int index = 0;
            for (int i = 0; i < HoloView.VIEWS.length; ++i) {
                if (HoloView.VIEWS[i] != this.view) continue;
                index = i;
            }
            // Scrolling up zooms in by one view entry and scrolling down zooms out, clamped to the
            // ends of VIEWS.
            int next = Mth.clamp((int)(index - Math.signum(scrollY)), 0, HoloView.VIEWS.length - 1);
            double wx = this.dx(mx);
            double wz = this.dz(my);
            this.view = HoloView.VIEWS[next];
            // keep the world point under the cursor fixed while zooming
            this.cx = wx - (mx - (double)this.leftPos - (double)MX - (double)MAP_SIZE / 2.0) / (double)MAP_SIZE * (double)this.view;
            this.cz = wz - (my - (double)this.topPos - (double)MY - (double)MAP_SIZE / 2.0) / (double)MAP_SIZE * (double)this.view;
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }
}
