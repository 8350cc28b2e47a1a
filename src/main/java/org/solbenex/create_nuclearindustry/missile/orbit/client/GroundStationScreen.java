/*
 * Renders the ground station terminal: a link-code edit box, the rotation speed, two status lines,
 * the satellite count with a next-pass countdown, and a top-down sky scope of satellites. init
 * builds the edit box, and its responder sends a configure payload to the server once the code is
 * empty or complete and differs from the station's. renderBg draws the panel, the code lamp and
 * the sky with interpolated game time, renderLabels writes text in GUI-relative coordinates, and
 * render adds hover tooltips last. All state is read from menu.station, which may be null, so each
 * drawing path checks it before use.
 */
package org.solbenex.create_nuclearindustry.missile.orbit.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.gui.LayoutRect;
import org.solbenex.create_nuclearindustry.missile.gui.StationLayout;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationConfigurePayload;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationMenu;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.client.ScopeDraw;
import org.solbenex.create_nuclearindustry.missile.silo.client.ConsoleDraw;

/**
 * The ground station's terminal: link code, rotation speed, status and the
 * satellites on the station's code that are currently in range.
 *
 * <p>{@code drawSky} plots each satellite on the station's code whose
 * footprint covers the station, scaled so the footprint edge maps to the
 * edge of the sky scope.
 */
public class GroundStationScreen extends AbstractContainerScreen<GroundStationMenu> {

    /**
     * The texture is looked up on every background draw, and a flat fill is used when the resource
     * is absent.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry",
                    "textures/gui/ground_station_screen.png");
    /**
     * Prefix shared by every translation key on this screen.
     */
    private static final String KEY = "ground_station.create_nuclearindustry.";
    private static final int GREEN = 0xFF7DFF9A;
    private static final int GREEN_FAINT = 0xFF3E7A4C;
    private static final int AMBER = 0xFFFFB347;
    private static final int RED = 0xFFFF5A4A;
    private static final int TEXT = 0xFFE8FFEC;

    /**
     * Null until the first init, which lets init tell a first open from a resize.
     */
    private EditBox code;

    public GroundStationScreen(GroundStationMenu menu, Inventory inventory,
                               Component title) {
        super(menu, inventory, title);

        // Set before super.init runs, so leftPos and topPos are computed to centre this size.
        imageWidth = StationLayout.WIDTH;
        imageHeight = StationLayout.HEIGHT;
    }

    /**
     * May be null; every use below checks it before reading station state.
     */
    private GroundStationBlockEntity station() {
        return menu.station;
    }

    @Override
    protected void init() {
        // A resize runs init() again; a code half typed (sent only once complete) is kept.
        String typed = code == null ? null : code.getValue();
        super.init();

        // The box is inset inside the CODE rectangle, so it is smaller than the area that
        // mouseClicked treats as the code field.
        code = new EditBox(font, leftPos + StationLayout.CODE.x() + 4,
                topPos + StationLayout.CODE.y() + 3,
                StationLayout.CODE.w() - 6, 10,
                Component.translatable(KEY + "code_label"));
        code.setBordered(false);
        code.setMaxLength(4);
        code.setTextColor(GREEN);
        // The filter checks the whole resulting text, so an edit or paste that contains any
        // disallowed character is rejected as a whole.
        code.setFilter(text -> text.chars().allMatch(c -> LinkCode.allowed((char) c)));
        // Text typed before a resize wins over the station's stored code; otherwise the box starts
        // with the station's code.
        if (typed != null) code.setValue(typed);
        else if (station() != null) code.setValue(station().code());

        // The responder is attached after the initial setValue, so filling the box does not itself
        // send a packet.
        code.setResponder(text -> {
            // Partial codes are not sent: typing two characters sends nothing, a complete code or
            // a cleared box is sent, and re-entering the current code is skipped.
            String clean = LinkCode.sanitize(text);
            if (station() == null) return;
            if (clean.isEmpty() || LinkCode.complete(clean)) {
                if (!clean.equals(station().code())) {
                    PacketDistributor.sendToServer(
                            new GroundStationConfigurePayload(menu.pos, clean));
                }
            }
        });
        addRenderableWidget(code);
    }

    /**
     * LayoutRect coordinates are relative to the panel, so the mouse position is shifted by the
     * panel origin before the test.
     */
    private boolean over(LayoutRect r, double mx, double my) {
        return r.contains(mx - leftPos, my - topPos);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Any click inside the whole CODE rectangle, not only on the smaller box, focuses the box
        // and consumes the click.
        if (code.isMouseOver(mx, my) || over(StationLayout.CODE, mx, my)) {
            setFocused(code);
            return true;
        }

        // Clicking anywhere else drops focus from the box before normal container click handling
        // runs.
        setFocused(null);
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // While the box is focused, every key is consumed here and never reaches super.keyPressed,
        // so container key shortcuts do not fire while typing.
        if (code.isFocused()) {
            // The two listed keys only release focus from the box instead of passing through.
            if (key == 256 || key == 257) {
                setFocused(null);
                return true;
            }
            if (code.keyPressed(key, scan, modifiers)) {
                return true;
            }
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        if (minecraft.getResourceManager().getResource(TEXTURE).isPresent()) {
            g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight,
                    imageWidth, imageHeight);
        } else {
            g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF1E2418);
        }

        GroundStationBlockEntity station = station();
        if (station == null || minecraft.level == null) return;

        // ScopeDraw is opened as a resource, so its drawing batch is closed when the block ends,
        // even on an exception.
        try (ScopeDraw d = ScopeDraw.begin(g, true)) {
            if (station.operational()) {
                // Code lamp lights while the station is operational.
                d.disc(leftPos + StationLayout.CODE_LAMP.x()
                                + StationLayout.CODE_LAMP.w() / 2f,
                        topPos + StationLayout.CODE_LAMP.y()
                                + StationLayout.CODE_LAMP.h() / 2f,
                        4.5f, GREEN, ScopeDraw.alpha(GREEN, 0.2f));
            }
            // Partial ticks are added to the game time so satellite dots move smoothly between
            // ticks; a screen is handed the frame's length, so they are read from the client timer.
            drawSky(d, station, minecraft.level.getGameTime()
                    + (double) minecraft.getTimer().getGameTimeDeltaPartialTick(false));
        }
    }

    /**
     * The sky, seen <em>from above</em> the station.
     *
     * <p>Each satellite on the station's code is drawn at its position relative
     * to the station, divided by its footprint; satellites outside their
     * footprint are skipped.
     */
    private void drawSky(ScopeDraw d, GroundStationBlockEntity station, double time) {
        // Without a complete code no satellite can match, so the scope is left empty.
        if (!LinkCode.complete(station.code())) return;

        // The half-pixel offset puts the scope centre in the middle of its pixel.
        float cx = leftPos + StationLayout.SKY_CX + 0.5f;
        float cy = topPos + StationLayout.SKY_CY + 0.5f;
        float radius = StationLayout.SKY_RADIUS;

        // The block centre is used so the distances are measured from the middle of the station
        // block.
        double sx = station.getBlockPos().getX() + 0.5;
        double sz = station.getBlockPos().getZ() + 0.5;

        for (Satellite satellite : ClientSatellites.all()) {
            if (!satellite.code().equals(station.code())) continue;

            double footprint = satellite.orbit().footprint(MissileConfig.radarEarthRadius);
            // A non-finite or non-positive footprint becomes 1e9, which keeps the divisions finite
            // and plots the satellite close to the centre.
            if (!Double.isFinite(footprint) || footprint <= 0) footprint = 1e9;

            V3 at = satellite.orbit().position(time);
            // Offsets are scaled so the footprint edge is at 1. With a footprint of 1000 and a
            // satellite 500 east, fx is 0.5 and the dot lands half a radius right of centre.
            double fx = (at.x() - sx) / footprint;
            double fz = (at.z() - sz) / footprint;
            // Only horizontal distance is tested; height is ignored, and anything beyond the unit
            // circle is out of range.
            if (fx * fx + fz * fz > 1.0) continue;

            // World z maps to screen y, so north, which is negative z, is drawn upward.
            float x = cx + (float) fx * radius;
            float y = cy + (float) fz * radius;

            // Glow and core dot for a satellite in range.
            d.disc(x, y, 4f, ScopeDraw.alpha(GREEN, 0.5f),
                    ScopeDraw.alpha(GREEN, 0f));
            d.disc(x, y, 1.6f, 0xFFE7F9C1, GREEN);

            // Its heading: where it's going there.
            V3 v = satellite.orbit().velocity(time);
            // Only horizontal velocity is used. It is normalised to a 5-pixel tick, and a
            // near-zero speed is skipped to avoid dividing by almost nothing.
            double speed = Math.hypot(v.x(), v.z());
            if (speed > 1.0e-6) {
                d.line(x, y, x + (float) (v.x() / speed) * 5f,
                        y + (float) (v.z() / speed) * 5f, 0.8f, GREEN,
                        ScopeDraw.alpha(GREEN, 0.2f));
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, StationLayout.TITLE.x() + 3,
                StationLayout.TITLE.y() + 2, TEXT, false);

        GroundStationBlockEntity station = station();
        if (station == null) return;

        // A faint placeholder appears only when the box is empty and not being typed into.
        if (code.getValue().isEmpty() && !code.isFocused()) {
            g.drawString(font, "----", StationLayout.CODE.x() + 4,
                    StationLayout.CODE.y() + 3, GREEN_FAINT, false);
        }

        // The absolute value lets either spin direction count toward the minimum RPM.
        float rpm = Math.abs(station.getSpeed());
        boolean fast = rpm >= MissileConfig.minimumRpm;
        Component speed = Component.translatable(KEY + "screen.rpm", Math.round(rpm));
        ConsoleDraw.line(g, font, speed, StationLayout.RPM.x() + 4,
                StationLayout.RPM.y() + 3, StationLayout.RPM.w() - 7,
                fast ? GREEN : RED, 0.75f);

        // Status line, then the reason the station is or isn't tracking.
        boolean online = station.operational();
        ConsoleDraw.line(g, font, station.statusLine(),
                StationLayout.STATUS.x() + 5, StationLayout.STATUS.y() + 4,
                StationLayout.STATUS.w() - 10, online ? GREEN : AMBER, 0.75f);

        Component why;
        // Reasons are checked in order: a missing code first, then too little speed, then the
        // tracking or status text.
        if (!LinkCode.complete(station.code())) {
            why = Component.translatable(KEY + "screen.needs_code");
        } else if (!fast) {
            why = Component.translatable(KEY + "screen.needs_rpm",
                    Math.round(MissileConfig.minimumRpm));
        } else {
            why = online ? Component.translatable(KEY + "screen.tracking")
                    : station.statusLine();
        }
        ConsoleDraw.line(g, font, why, StationLayout.STATUS.x() + 5,
                StationLayout.STATUS.y() + 14, StationLayout.STATUS.w() - 10,
                online ? GREEN_FAINT : RED, 0.75f);

        // Satellites on this code, and the time to the next pass.
        ConsoleDraw.line(g, font,
                Component.translatable(KEY + "satellites", station.satelliteCount()),
                StationLayout.NETWORK.x() + 5, StationLayout.NETWORK.y() + 4,
                StationLayout.NETWORK.w() - 10,
                station.satelliteCount() > 0 ? GREEN : GREEN_FAINT, 0.75f);

        // nextPass is read as negative for no pass, zero for a pass now, and positive for ticks
        // remaining.
        long pass = station.nextPass();
        Component next = (pass < 0)
                ? Component.translatable(KEY + "no_pass")
                : (pass == 0)
                ? Component.translatable(KEY + "screen.pass_now")
                : Component.translatable(KEY + "screen.next_pass", clock(pass));
        ConsoleDraw.line(g, font, next, StationLayout.NETWORK.x() + 5,
                StationLayout.NETWORK.y() + 19, StationLayout.NETWORK.w() - 10,
                pass == 0 ? GREEN : pass > 0 ? TEXT : GREEN_FAINT, 0.75f);
    }

    /**
     * Time to the next pass, as minutes and seconds.
     */
    private static String clock(long ticks) {
        // Uses 20 ticks per second and clamps negative values to 0: for example, 2500 ticks gives
        // 125 seconds, shown as "2:05". The root locale keeps the digits stable.
        long seconds = Math.max(0L, ticks) / 20L;
        return String.format(java.util.Locale.ROOT, "%d:%02d",
                seconds / 60, seconds % 60);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // super.render draws the background, widgets and labels; slot tooltips come next, then the
        // panel tooltips on top.
        super.render(g, mouseX, mouseY, partial);
        renderTooltip(g, mouseX, mouseY);

        GroundStationBlockEntity station = station();
        Component tip = null;
        // Only one tooltip is shown, chosen in order code, RPM, then sky. The RPM tooltip also
        // needs a station, and text wraps at 200 pixels.
        if (over(StationLayout.CODE, mouseX, mouseY)
                || over(StationLayout.CODE_LAMP, mouseX, mouseY)) {
            tip = Component.translatable(KEY + "screen.code.tooltip");
        } else if (over(StationLayout.RPM, mouseX, mouseY) && station != null) {
            tip = Component.translatable(KEY + "screen.rpm.tooltip",
                    Math.round(Math.abs(station.getSpeed())),
                    Math.round(MissileConfig.minimumRpm));
        } else if (over(StationLayout.SKY, mouseX, mouseY)) {
            tip = Component.translatable(KEY + "screen.sky.tooltip");
        }
        if (tip != null) {
            g.renderTooltip(font, font.split(tip, 200), mouseX, mouseY);
        }
    }
}
