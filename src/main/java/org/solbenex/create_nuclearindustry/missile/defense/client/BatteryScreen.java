/*
 * A client screen for InterceptorBatteryMenu that reads the battery entity the menu carries (which
 * may be null) and redraws it each frame. It draws the texture, a link-code box, the auto,
 * doctrine and zone controls, a yaw scope with tube dots, tube lines and a status panel. Edits and
 * clicks are turned into BatteryConfigurePayload messages keyed by menu.pos; the screen itself
 * changes no battery state, so a control shows its new value only once the entity reports it.
 * init() must have run before mouseClicked or keyPressed, which both dereference the code box.
 */
package org.solbenex.create_nuclearindustry.missile.defense.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseSettings;
import org.solbenex.create_nuclearindustry.missile.defense.Doctrine;
import org.solbenex.create_nuclearindustry.missile.defense.battery.BatteryConfigurePayload;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryMenu;
import org.solbenex.create_nuclearindustry.missile.gui.BatteryLayout;
import org.solbenex.create_nuclearindustry.missile.gui.LayoutRect;

/**
 * The battery's console: link code, auto-fire, doctrine and zone controls, a top-down scope
 * of the turret's yaw, and readouts for the tubes and the battery's status.
 */
public class BatteryScreen extends AbstractContainerScreen<InterceptorBatteryMenu> {

    /**
     * The blit in renderBg passes the layout size as the texture size too, so the image is drawn
     * 1:1 and must match BatteryLayout's width and height.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "textures/gui/interceptor_battery_screen.png");
    /**
     * drawStatus strips "screen." from this prefix to reach status keys under
     * "battery.create_nuclearindustry.".
     */
    private static final String KEY = "battery.create_nuclearindustry.screen.";

    /**
     * Colours are ARGB with full alpha; without the 0xFF byte fills and text would be invisible.
     */
    private static final int GREEN = 0xFF7DFF9A;
    private static final int GREEN_FAINT = 0xFF3E7A4C;
    private static final int AMBER = 0xFFFFB347;
    private static final int RED = 0xFFFF5A4A;
    private static final int TEXT = 0xFFE8FFEC;

    /** The scope's origin inside the texture, and its reach. */
    private static final int SCOPE_X = 56;
    /**
     * Scope coordinates are relative to the GUI, because drawScope runs from renderLabels, where
     * the pose is already shifted by leftPos and topPos.
     */
    private static final int SCOPE_Y = 81;
    /**
     * The amber target ray reaches SCOPE_R - 2 and the green gun ray SCOPE_R - 10, so the target
     * line sticks out past the gun line.
     */
    private static final int SCOPE_R = 44;
    /** The blocks one click of +/- changes the zone radius by. */
    private static final int ZONE_STEP = 50;

    /**
     * Null until the first init(); a resize replaces it with a new box.
     */
    private EditBox code;

    public BatteryScreen(InterceptorBatteryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These sizes feed super.init(), which centres the panel by setting leftPos and topPos
        // from them.
        this.imageWidth = BatteryLayout.WIDTH;
        this.imageHeight = BatteryLayout.HEIGHT;
    }

    /**
     * May be null; every user below checks before reading settings or tubes.
     */
    private InterceptorBatteryEntity battery() {
        return menu.battery;
    }

    @Override
    protected void init() {
        // A resize runs init() again; a code half typed (sent only once complete) is kept.
        String typed = code == null ? null : code.getValue();
        // super.init() clears widgets and recomputes leftPos and topPos, so the box is built after
        // it from the fresh origin.
        super.init();
        code = new EditBox(font, leftPos + BatteryLayout.CODE.x() + 4, topPos + BatteryLayout.CODE.y() + 3,
                BatteryLayout.CODE.w() - 6, 10, Component.translatable(KEY + "code"));
        code.setBordered(false);
        // A link code is at most four characters.
        code.setMaxLength(4);
        code.setTextColor(GREEN);
        // Only characters a link code can contain.
        code.setFilter(text -> text.chars().allMatch(c -> LinkCode.allowed((char) c)));
        // The value is set before the responder is attached, so filling the box on open or resize
        // sends nothing.
        if (typed != null) code.setValue(typed);
        else if (battery() != null) code.setValue(battery().code());
        code.setResponder(text -> {
            // Sanitising first means a code that differs from the stored one only in characters
            // sanitize changes is not resent.
            String clean = LinkCode.sanitize(text);
            // Send only a complete code or an empty one, and only when it changed.
            if (battery() != null
                    && (clean.isEmpty() || LinkCode.complete(clean))
                    && !clean.equals(battery().code()))
                send((byte) 0, 0, clean);
        });
        addRenderableWidget(code);
    }

    /**
     * Action bytes used here: 0 link code in text, 1 auto with value 0 or 1, 2 doctrine ordinal, 3
     * zone radius in blocks, 4 zone centred here with no value.
     */
    private void send(byte action, int value, String text) {
        PacketDistributor.sendToServer(new BatteryConfigurePayload(menu.pos, action, value, text));
    }

    /**
     * Layout rectangles are GUI-local, so the screen-space mouse is shifted back by the panel
     * origin before the test.
     */
    private boolean over(LayoutRect r, double mx, double my) {
        return r.contains(mx - leftPos, my - topPos);
    }

    private static void click() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Any click outside the box drops focus, which hands keys back to the screen in
        // keyPressed.
        if (code.isMouseOver(mx, my) || over(BatteryLayout.CODE, mx, my)) {
            setFocused(code);
            return true;
        }
        setFocused(null);
        InterceptorBatteryEntity battery = battery();
        // Only the left button works the controls; other buttons and a missing battery fall
        // through to the container's slot handling.
        if (button != 0 || battery == null) return super.mouseClicked(mx, my, button);
        DefenseSettings settings = battery.settings();

        // The new value is computed from the entity's current settings and sent as an absolute
        // value: with auto on, 0 is sent.
        if (over(BatteryLayout.AUTO, mx, my))
            send((byte) 1, settings.auto() ? 0 : 1, "");
        else if (over(BatteryLayout.DOCTRINE, mx, my)) {
            // Doctrine cycles by ordinal and wraps: with three doctrines, ordinal 2 sends 0.
            int next = (settings.doctrine().ordinal() + 1) % Doctrine.values().length;
            send((byte) 2, next, "");
        } else if (over(BatteryLayout.ZONE_DOWN, mx, my))
            send((byte) 3, Math.max(0, settings.zoneRadius() - ZONE_STEP), "");
        else if (over(BatteryLayout.ZONE_UP, mx, my))
            send((byte) 3, settings.zoneRadius() + ZONE_STEP, "");
        else if (over(BatteryLayout.ZONE_HERE, mx, my))
            send((byte) 4, 0, "");
        else return super.mouseClicked(mx, my, button);
        // The sound plays only when one of the controls above took the click.
        click();
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (code.isFocused()) {
            // GLFW codes 256 and 257; handling Esc here unfocuses the box instead of closing the
            // screen.
            if (key == 256 || key == 257) { // Esc and Enter leave the code box
                setFocused(null);
                return true;
            }
            code.keyPressed(key, scan, modifiers);
            // Swallow every other key so typing a code does not trigger screen shortcuts.
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The custom tooltip is drawn after the base render and slot tooltips so it sits on top.
        super.render(g, mouseX, mouseY, partial);
        renderTooltip(g, mouseX, mouseY);
        InterceptorBatteryEntity battery = battery();
        if (battery == null) return;

        Component tip = null;
        if (over(BatteryLayout.AUTO, mouseX, mouseY)) tip = Component.translatable(KEY + "auto.tooltip");
        else if (over(BatteryLayout.DOCTRINE, mouseX, mouseY)) tip = Component.translatable(KEY + "doctrine.tooltip");
        else if (over(BatteryLayout.ZONE, mouseX, mouseY) || over(BatteryLayout.ZONE_DOWN, mouseX, mouseY)
                || over(BatteryLayout.ZONE_UP, mouseX, mouseY)) tip = Component.translatable(KEY + "zone.tooltip");
        else if (over(BatteryLayout.ZONE_HERE, mouseX, mouseY)) tip = Component.translatable(KEY + "zone_here.tooltip");
        else if (over(BatteryLayout.CODE, mouseX, mouseY) || over(BatteryLayout.CODE_LAMP, mouseX, mouseY))
            tip = Component.translatable(KEY + "code.tooltip");
        // Tooltip text wraps at 200 pixels.
        if (tip != null) g.renderTooltip(font, font.split(tip, 200), mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, imageWidth, imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, BatteryLayout.TITLE.x() + 2, BatteryLayout.TITLE.y() + 2, TEXT, false);
        InterceptorBatteryEntity battery = battery();
        if (battery == null) return;
        // renderLabels gets no partial tick, so it is read from the client timer to interpolate
        // the yaw smoothly between ticks.
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);

        drawScope(g, battery, partial);
        drawTubes(g, battery);
        drawStatus(g, battery);

        DefenseSettings settings = battery.settings();

        // Placeholder while the code box is empty and not being edited.
        if (code.getValue().isEmpty() && !code.isFocused())
            g.drawString(font, Component.translatable(KEY + "code"), BatteryLayout.CODE.x() + 4,
                    BatteryLayout.CODE.y() + 3, GREEN_FAINT, false);
        // The lamp lights when the battery has a complete link code.
        if (LinkCode.complete(battery.code()))
            g.fill(BatteryLayout.CODE_LAMP.x() + 3, BatteryLayout.CODE_LAMP.y() + 3,
                    BatteryLayout.CODE_LAMP.x() + 11, BatteryLayout.CODE_LAMP.y() + 11, GREEN);

        centred(g, Component.translatable(KEY + (settings.auto() ? "auto.on" : "auto.off")),
                BatteryLayout.AUTO, settings.auto() ? GREEN : GREEN_FAINT);
        centred(g, Component.translatable("battery.create_nuclearindustry"
                        + ".doctrine." + settings.doctrine().name().toLowerCase(Locale.ROOT)),
                BatteryLayout.DOCTRINE, TEXT);
        // A radius of 0 means no custom zone, so the configured battery range is shown, rounded to
        // whole blocks.
        centred(g, settings.zoneRadius() == 0
                        ? Component.translatable(KEY + "zone.default", Math.round(DefenseConfig.batteryRange))
                        : Component.translatable(KEY + "zone.blocks", settings.zoneRadius()),
                BatteryLayout.ZONE, TEXT);
    }

    /** The target line in amber while slewing or tracking, then the gun line over it. */
    private void drawScope(GuiGraphics g, InterceptorBatteryEntity battery, float partial) {
        float yaw = battery.yaw(partial);
        // The target ray is drawn first so the gun ray overdraws it where they overlap.
        if (battery.status() == InterceptorBatteryEntity.Status.SLEWING
                || battery.status() == InterceptorBatteryEntity.Status.TRACKING)
            ray(g, battery.targetYaw(), SCOPE_R - 2, AMBER);
        ray(g, yaw, SCOPE_R - 10, GREEN);

        // sin and cos of the yaw rotate each dot's offset, so the four dots turn with the turret.
        float sx = Mth.sin(yaw * Mth.DEG_TO_RAD);
        float cz = Mth.cos(yaw * Mth.DEG_TO_RAD);
        // One dot per tube, turned with the turret: green ready, amber loading, red empty.
        for (int i = 0; i < 4; i++) {
            // Bit 1 of the index picks the row (tubes 0 and 1 at -4, tubes 2 and 3 at 0) and bit 0
            // the side (-4 or +4). At yaw 0 tube 0 sits at (52, 77); at yaw 90 it moves to (60,
            // 77).
            float along = (i >> 1) == 0 ? -4 : 0;
            float across = (i & 1) == 0 ? -4 : 4;
            int x = Math.round(SCOPE_X + across * cz - along * sx);
            int y = Math.round(SCOPE_Y + across * sx + along * cz);
            // A 3x3 pixel dot centred on the rounded point.
            g.fill(x - 1, y - 1, x + 2, y + 2, tubeColour(battery, i));
        }
    }

    private static void ray(GuiGraphics g, float yaw, int length, int colour) {
        float sx = Mth.sin(yaw * Mth.DEG_TO_RAD);
        // Screen y grows downward, so the cosine is negated: yaw 0 (north) draws upward and yaw 90
        // (east) draws to the right.
        float cz = -Mth.cos(yaw * Mth.DEG_TO_RAD);
        // The ray starts 3 pixels out, leaving the centre pixel bare.
        for (int r = 3; r <= length; r++) {
            int x = Math.round(SCOPE_X + sx * r);
            int y = Math.round(SCOPE_Y + cz * r);
            g.fill(x, y, x + 1, y + 1, colour);
        }
    }

    private static int tubeColour(InterceptorBatteryEntity battery, int tube) {
        // Empty is checked first, so an empty tube is red whatever its loading counter says.
        if (battery.tubeInventory().getStackInSlot(tube).isEmpty()) return RED;
        return battery.loadingTicks(tube) > 0 ? AMBER : GREEN;
    }

    private void drawTubes(GuiGraphics g, InterceptorBatteryEntity battery) {
        for (int i = 0; i < 4; i++) {
            Component state;
            if (battery.tubeInventory().getStackInSlot(i).isEmpty())
                state = Component.translatable(KEY + "tube.empty");
            else if (battery.loadingTicks(i) > 0)
                state = Component.translatable(KEY + "tube.loading", (battery.loadingTicks(i) + 19) / 20);
            else
                state = Component.translatable(KEY + "tube.ready");
            // Rows are 10 pixels apart, numbered 1 to 4, and coloured like the scope dots.
            g.drawString(font, Component.literal((i + 1) + " ").append(state),
                    BatteryLayout.TUBE_STATUS.x() + 3, BatteryLayout.TUBE_STATUS.y() + 1 + i * 10,
                    tubeColour(battery, i), false);
        }
    }

    private void drawStatus(GuiGraphics g, InterceptorBatteryEntity battery) {
        InterceptorBatteryEntity.Status status = battery.status();
        int colour = switch (status) {
            // Red for states that stop the battery outright, amber for waiting states, green for
            // the rest.
            case UNPOWERED, EMPTY, ON_SHIP -> RED;
            case HOLD, RELOADING, SLEWING -> AMBER;
            default -> GREEN;
        };
        // Status keys drop the "screen." part: UNPOWERED reads
        // "battery.create_nuclearindustry.unpowered".
        g.drawString(font, Component.translatable(KEY.replace("screen.", "") + status.name().toLowerCase(Locale.ROOT)),
                BatteryLayout.STATUS.x() + 4, BatteryLayout.STATUS.y() + 3, colour, false);

        // The second line explains the status or shows the link code.
        Component reason = switch (status) {
            case UNPOWERED -> Component.translatable(KEY + "needs_rpm");
            case HOLD -> Component.translatable(KEY + "held");
            default -> LinkCode.complete(battery.code())
                    ? Component.translatable(KEY + "on_network", battery.code())
                    : Component.translatable(KEY + "no_code");
        };
        // The second line is cut to the panel width less an 8 pixel margin rather than wrapped.
        g.drawString(font, font.plainSubstrByWidth(reason.getString(), BatteryLayout.STATUS.w() - 8),
                BatteryLayout.STATUS.x() + 4, BatteryLayout.STATUS.y() + 13, GREEN_FAINT, false);
    }

    private void centred(GuiGraphics g, Component text, LayoutRect r, int colour) {
        // Text is cut to the rectangle width less 4, then centred horizontally; vertically it
        // assumes an 8 pixel line height.
        String fitted = font.plainSubstrByWidth(text.getString(), r.w() - 4);
        g.drawString(font, fitted, r.x() + (r.w() - font.width(fitted)) / 2,
                r.y() + (r.h() - 8) / 2, colour, false);
    }
}
