/*
 * Edits one of the six annunciator windows at a time, along with the panel-wide nameplate, theme
 * and preset. init reads the selected window from the client-side block entity and builds the edit
 * boxes and cycling selectors. Each widget callback puts one key into a CompoundTag and hands it
 * to send, which posts a ConfigureDevicePayload for the menu's position and the selected window
 * index. New values arrive only through the block entity's sync, so containerTick either counts
 * pendingRebuild down or compares the seen kind and metric, and then calls rebuildWidgets, which
 * runs init again with fresh values. renderBg draws the six preview tiles from the live logic
 * state, and mouseClicked maps clicks on those tiles to a new selection.
 */
package org.solbenex.create_nuclearindustry.controlroom.client;

import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.Label;
import com.simibubi.create.foundation.gui.widget.ScrollInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.solbenex.create_nuclearindustry.controlroom.AlarmMetric;
import org.solbenex.create_nuclearindustry.controlroom.ConfigureDevicePayload;
import org.solbenex.create_nuclearindustry.controlroom.DeviceMenu;
import org.solbenex.create_nuclearindustry.controlroom.MonitorTheme;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorLogic;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPreset;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorSeverity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;

/**
 * Configuration screen of the annunciator tableau: six windows, and the selected
 * one's settings.
 *
 * <p>Six live preview tiles show the panel at a glance. Click a tile to
 * configure that window.
 */
public class AnnunciatorScreen extends AbstractSimiContainerScreen<DeviceMenu> {

    /**
     * Blitted in renderBg with a texture size equal to WIDTH by HEIGHT, so the image maps one to
     * one onto the window.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "textures/gui/annunciator_panel.png");
    /**
     * Prefix of every translation key built here; for example, KEY + "label" names the label row.
     */
    private static final String KEY = "create_nuclearindustry.annunciator.";

    /**
     * Passed to setWindowSize before super.init, so leftPos and topPos are computed for this size.
     */
    static final int WIDTH = 220;
    static final int HEIGHT = 246;

    /**
     * Row captions are drawn at LABEL_X in renderLabels; every field and selector starts at
     * FIELD_X and insets its text by 4 pixels.
     */
    static final int LABEL_X = 10;
    static final int FIELD_X = 62;
    /**
     * Edit boxes use FIELD_WIDTH - 8, so their text area is 140 pixels wide.
     */
    static final int FIELD_WIDTH = 148;
    /** The preset row shares its line with the apply button. */
    static final int PRESET_WIDTH = 126;
    /**
     * Edit boxes are 4 pixels shorter (10) and sit 3 pixels below the row top.
     */
    static final int FIELD_HEIGHT = 14;

    /** The six preview tiles: two columns by three rows. */
    static final int PREVIEW_X = 14;
    /**
     * Both previewX/previewY and the click test in mouseClicked use these, so drawn tiles and
     * clickable tiles always match.
     */
    static final int PREVIEW_Y = 24;
    static final int PREVIEW_W = 94;
    static final int PREVIEW_H = 18;
    /**
     * A step of 98 against a width of 94 leaves a 4-pixel gap between columns; a step of 20
     * against a height of 18 leaves 2 pixels between rows.
     */
    static final int PREVIEW_STEP_X = 98;
    static final int PREVIEW_STEP_Y = 20;

    /** The selected window's settings, below the tiles. */
    static final int NAME_Y = 90;
    /**
     * The setting rows are spaced 17 pixels apart: 90, 107, 124, 141.
     */
    static final int METRIC_Y = 107;
    static final int SETTING_Y = 124;
    static final int SEVERITY_Y = 141;
    /** Target summary line, and the unlink button right of it. */
    static final int INFO_Y = 159;
    /** Station nameplate and theme, shared by all six windows. */
    static final int NAMEPLATE_Y = 191;
    static final int THEME_Y = 208;
    /** Preset selector and the apply button beside it. */
    static final int PRESET_Y = 225;
    /**
     * Shared by the unlink and apply buttons; the preset row ends at FIELD_X + PRESET_WIDTH = 188,
     * so the apply button starts 4 pixels to its right.
     */
    static final int BUTTON_X = 192;

    /**
     * All colors are ARGB with full alpha.
     */
    private static final int TITLE_COLOR = 0xFFE8C26A;
    private static final int LABEL_COLOR = 0xFFB0B8B0;
    private static final int FIELD_TEXT = 0xFFDDE4D8;
    private static final int SELECTED = 0xFFE8C26A;
    private static final int OFF = 0xFF2E3431;
    private static final int OFF_TEXT = 0xFF8A938C;

    /** Selected window, 0..5. */
    private int selected;
    /** Chosen preset; not applied until the button is clicked. */
    private AnnunciatorPreset preset = AnnunciatorPreset.REACTOR_CORE;
    /** Current metric of the selected window, for the setting unit. */
    private AlarmMetric metric = AlarmMetric.TEMPERATURE;
    /**
     * Kept in fields so keyPressed and refresh can reach them; they are null until the first init.
     */
    private EditBox labelBox;
    private EditBox nameplateBox;
    private IconButton unlinkButton;
    private IconButton applyButton;
    /**
     * Ticks left before a delayed rebuild; zero means none is pending. Both a metric change and
     * applyPreset set it to 4.
     */
    private int pendingRebuild;
    /** The selected window's kind and metric as last read, so a change made elsewhere is followed. */
    private List<Object> seen = List.of();

    /**
     * menu.part() is clamped into 0..5, so a part of 7 opens window 5 and a part of -1 opens
     * window 0.
     */
    public AnnunciatorScreen(DeviceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.selected = Math.max(0, Math.min(5, menu.part()));
    }

    /**
     * Gives null when the menu's block entity is anything other than an annunciator panel; every
     * caller checks for that.
     */
    @Nullable
    private AnnunciatorPanelBlockEntity panel() {
        return this.menu.blockEntity() instanceof AnnunciatorPanelBlockEntity p ? p : null;
    }

    /**
     * rebuildWidgets calls this again, so every value shown is re-read from the panel each time it
     * runs.
     */
    @Override
    protected void init() {
        setWindowSize(WIDTH, HEIGHT);
        super.init();

        AnnunciatorPanelBlockEntity panel = panel();
        // Without a panel, the screen closes before any widget is built.
        if (panel == null) {
            onClose();
            return;
        }

        // metric and seen are snapshotted here; containerTick later compares against this snapshot
        // to notice outside changes.
        AnnunciatorPanelBlockEntity.Window window = panel.window(this.selected);
        this.metric = window.metric();
        this.seen = seen(window);

        // field sets the value before attaching the responder, so filling in the stored label does
        // not send anything.
        this.labelBox = field(NAME_Y, "label", 16, window.label(),
                Component.translatable(KEY + "label.hint"), text -> {
                    AnnunciatorPanelBlockEntity current = panel();
                    // panel() is looked up again on each keystroke rather than captured. Text
                    // whose sanitized form already equals the stored label is not resent, but a
                    // changed label is sent raw.
                    if (current == null
                            || ControlModule.sanitizeLabel(text).equals(current.window(this.selected).label())) {
                        return;
                    }
                    CompoundTag config = new CompoundTag();
                    config.putString("Label", text);
                    send(config);
                });

        // metricsFor limits the choices to the target kind. If the current metric is not in that
        // list, indexOf gives -1 and Math.max shows option 0; nothing is sent until the player
        // cycles the selector.
        List<AlarmMetric> metrics = metricsFor(window.kind());
        List<Component> metricNames = new ArrayList<>();
        for (AlarmMetric candidate : metrics) {
            metricNames.add(Component.translatable(candidate.getTranslationKey()));
        }
        int metricIndex = Math.max(0, metrics.indexOf(this.metric));
        selector(METRIC_Y, FIELD_WIDTH, "metric", metricNames, metricIndex,
                state -> {
                    // The selector state is an index into the same metrics list captured above.
                    this.metric = metrics.get(state);
                    CompoundTag config = new CompoundTag();
                    config.putString("Metric", this.metric.name());
                    send(config);
                    // The setting row's unit and whether it is editable depend on the metric, so
                    // the widgets are rebuilt a few ticks later, once the panel has synced it.
                    this.pendingRebuild = 4;
                });

        // Shows the formatted value and is inactive, so clicks reach the scroll input beneath it.
        Label settingLabel = new Label(this.leftPos + FIELD_X + 4, this.topPos + SETTING_Y + 3,
                Component.empty()).colored(FIELD_TEXT);
        settingLabel.active = false;
        // The format lambda reads this.metric each time it formats, so it follows a metric just
        // cycled before the delayed rebuild runs.
        ScrollInput setting = new ScrollInput(this.leftPos + FIELD_X, this.topPos + SETTING_Y,
                FIELD_WIDTH, FIELD_HEIGHT)
                .withRange(0, 101)
                .format(value -> Component.literal(
                        this.metric.isFlag() ? "-" : this.metric.format(value)))
                .titled(Component.translatable(KEY + "setting"))
                .writingTo(settingLabel)
                .setState(window.setting())
                .calling(value -> {
                    CompoundTag config = new CompoundTag();
                    config.putInt("Setting", value);
                    send(config);
                });
        // For flag metrics the scroll input shows "-" and cannot be changed; the stored setting is
        // kept.
        setting.active = !this.metric.isFlag();
        addRenderableWidget(setting);
        addRenderableWidget(settingLabel);

        List<Component> severities = new ArrayList<>();
        for (AnnunciatorSeverity severity : AnnunciatorSeverity.values()) {
            severities.add(Component.translatable(severity.translationKey()));
        }
        // Options are listed in enum order, so the ordinal is the start state and values()[state]
        // maps a choice back to its constant.
        selector(SEVERITY_Y, FIELD_WIDTH, "severity", severities, window.severity().ordinal(),
                state -> {
                    CompoundTag config = new CompoundTag();
                    config.putString("Severity", AnnunciatorSeverity.values()[state].name());
                    send(config);
                });

        // Its visibility is set in refresh, not here, so it follows the target link on every tick.
        this.unlinkButton = new IconButton(this.leftPos + BUTTON_X, this.topPos + INFO_Y - 1, AllIcons.I_DISABLE);
        this.unlinkButton.withCallback(() -> {
            CompoundTag config = new CompoundTag();
            config.putBoolean("Unlink", true);
            send(config);
        });
        this.unlinkButton.setToolTip(Component.translatable(KEY + "unlink"));
        addRenderableWidget(this.unlinkButton);

        // The nameplate belongs to the whole panel, yet it travels in the same payload, tagged
        // with the selected window index.
        this.nameplateBox = field(NAMEPLATE_Y, "nameplate", 16, panel.nameplate(),
                Component.translatable(KEY + "nameplate.hint"), text -> {
                    AnnunciatorPanelBlockEntity current = panel();
                    if (current != null && !ControlModule.sanitizeLabel(text).equals(current.nameplate())) {
                        CompoundTag config = new CompoundTag();
                        config.putString("Nameplate", text);
                        send(config);
                    }
                });

        List<Component> themes = new ArrayList<>();
        for (MonitorTheme theme : MonitorTheme.values()) {
            themes.add(Component.translatable(theme.translationKey()));
        }
        // The theme uses the same ordinal mapping as severity.
        selector(THEME_Y, FIELD_WIDTH, "theme", themes, panel.theme().ordinal(),
                state -> {
                    CompoundTag config = new CompoundTag();
                    config.putString("Theme", MonitorTheme.values()[state].name());
                    send(config);
                });

        List<Component> presets = new ArrayList<>();
        for (AnnunciatorPreset option : AnnunciatorPreset.values()) {
            presets.add(Component.translatable(option.translationKey()));
        }
        // Cycling only stores the choice; the field survives rebuildWidgets, so the chosen preset
        // stays when another window is selected.
        selector(PRESET_Y, PRESET_WIDTH, "preset", presets, this.preset.ordinal(),
                state -> this.preset = AnnunciatorPreset.values()[state]);
        this.applyButton = new IconButton(this.leftPos + BUTTON_X, this.topPos + PRESET_Y - 2, AllIcons.I_CONFIRM);
        this.applyButton.withCallback(this::applyPreset);
        addRenderableWidget(this.applyButton);

        // Sets the new buttons' visibility and tooltip right away instead of waiting for the next
        // tick.
        refresh();
    }

    /**
     * The box is drawn without a border and its text is inset inside the row; it is returned after
     * being added, so the caller can keep it.
     */
    private EditBox field(int y, String name, int maxLength, String value, Component hint,
                          Consumer<String> responder) {
        EditBox box = new EditBox(this.font, this.leftPos + FIELD_X + 4, this.topPos + y + 3,
                FIELD_WIDTH - 8, FIELD_HEIGHT - 4, Component.translatable(KEY + name));
        box.setBordered(false);
        box.setMaxLength(maxLength);
        box.setTextColor(FIELD_TEXT);
        box.setValue(value);
        box.setHint(hint);
        box.setResponder(responder);
        return addRenderableWidget(box);
    }

    /** A cycling selector row with its value label. */
    private void selector(int y, int width, String name, List<Component> options, int state,
                          IntConsumer onChange) {
        Label label = new Label(this.leftPos + FIELD_X + 4, this.topPos + y + 3, Component.empty())
                .colored(FIELD_TEXT);
        label.active = false;
        // The text room is the width minus 8: 140 for full rows, 118 for the preset row.
        int room = width - 8;
        // The start state is clamped into the option range; for example, 9 with 4 options becomes
        // 3.
        ScrollInput input = new MonitorConfigScreen.CyclingInput(this.leftPos + FIELD_X, this.topPos + y,
                width, FIELD_HEIGHT)
                .forOptions(options)
                .format(index -> fit(options.get(index), room))
                .titled(Component.translatable(KEY + name))
                .writingTo(label)
                .setState(Math.max(0, Math.min(options.size() - 1, state)))
                .calling(onChange::accept);
        addRenderableWidget(input);
        addRenderableWidget(label);
    }

    /**
     * Text that fits is returned unchanged. Otherwise the plain string is cut to room minus the
     * width of "..." and the dots are appended, so styling is dropped and the result never exceeds
     * room.
     */
    private Component fit(Component text, int room) {
        if (this.font.width(text) <= room) {
            return text;
        }
        return Component.literal(this.font.plainSubstrByWidth(text.getString(), room - this.font.width("...")) + "...");
    }

    /** Metrics worth choosing for a target kind; {@code NONE} offers all of them. */
    private static List<AlarmMetric> metricsFor(TargetKind kind) {
        List<AlarmMetric> options = new ArrayList<>();
        for (AlarmMetric candidate : AlarmMetric.values()) {
            if (kind == TargetKind.NONE || candidate.watches(kind)) {
                options.add(candidate);
            }
        }
        return options.isEmpty() ? List.of(AlarmMetric.values()) : options;
    }

    /**
     * Sends the chosen preset for the selected window, together with the
     * translated labels of its six windows.
     */
    private void applyPreset() {
        // Labels are translated on the client, one for each window index from 0 to WINDOWS - 1, so
        // the panel receives text in this player's language.
        CompoundTag config = new CompoundTag();
        config.putString("Preset", this.preset.name());
        ListTag labels = new ListTag();
        for (int i = 0; i < AnnunciatorPanelBlockEntity.WINDOWS; i++) {
            labels.add(StringTag.valueOf(Component.translatable(this.preset.labelKey(i)).getString()));
        }
        config.put("Labels", labels);
        PacketDistributor.sendToServer(new ConfigureDevicePayload(this.menu.pos(),
                this.selected, config));
        // Rebuild a few ticks later, once the panel has synced the preset's values.
        this.pendingRebuild = 4;
    }

    /** Moves the editor to another window. */
    private void select(int window) {
        // Clicking the tile already selected changes nothing; any other tile rebuilds every row
        // for that window.
        if (window == this.selected) {
            return;
        }
        this.selected = window;
        rebuildWidgets();
    }

    /**
     * Each change sends one key at once; refresh updates the buttons immediately, although the
     * panel values change only after sync.
     */
    private void send(CompoundTag config) {
        PacketDistributor.sendToServer(new ConfigureDevicePayload(this.menu.pos(),
                this.selected, config));
        refresh();
    }

    /** Updates the unlink button's visibility and the apply button's tooltip. */
    private void refresh() {
        AnnunciatorPanelBlockEntity panel = panel();
        if (this.unlinkButton != null) {
            // Unlinking is offered only when the selected window has a target.
            this.unlinkButton.visible = panel != null && panel.window(this.selected).target() != null;
        }
        if (this.applyButton != null) {
            this.applyButton.setToolTip(Component.translatable(KEY + "preset.hint",
                    Component.translatable(this.preset.translationKey())));
        }
    }

    /**
     * Compared with equals, so only a change of kind or metric triggers a rebuild; a setting or
     * label change does not.
     */
    private static List<Object> seen(AnnunciatorPanelBlockEntity.Window window) {
        return List.of(window.kind(), window.metric());
    }

    /**
     * By operator precedence, a positive counter decides alone: from 4 it ticks 3, 2, 1, 0, and
     * the rebuild runs on the fourth tick. During the countdown the seen comparison is skipped.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        AnnunciatorPanelBlockEntity panel = panel();
        // The counter is decremented only while positive, so the rebuild runs once, on the tick it
        // reaches zero. With no choice of its own pending, a window linked elsewhere or given
        // another alarm meanwhile (by another player) is read again, so the alarm row offers the
        // alarms its target has.
        if (this.pendingRebuild > 0 ? --this.pendingRebuild == 0 : panel != null
                && !this.seen.equals(seen(panel.window(this.selected)))) {
            rebuildWidgets();
            return;
        }
        refresh();
    }

    /**
     * Bounds are half-open. A click at leftPos+120, topPos+50 hits tile 3 (x 112..205, y 44..61)
     * and is consumed before any widget sees it.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicking a preview tile selects that window.
        for (int i = 0; i < AnnunciatorPanelBlockEntity.WINDOWS; i++) {
            int x = this.leftPos + previewX(i);
            int y = this.topPos + previewY(i);
            if (mouseX >= x && mouseX < x + PREVIEW_W && mouseY >= y && mouseY < y + PREVIEW_H) {
                select(i);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Returning canConsumeInput claims keys the box did not handle, so keys such as the inventory
     * key do not close the screen while typing.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // A focused box keeps the keys typed into it; Escape still goes to the screen.
        for (EditBox box : new EditBox[]{this.labelBox, this.nameplateBox}) {
            if (box != null && box.isFocused()) {
                if (keyCode != GLFW.GLFW_KEY_ESCAPE) {
                    return box.keyPressed(keyCode, scanCode, modifiers) || box.canConsumeInput();
                }
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Even indices are the left column; for example, i = 3 gives column 1, so x = 14 + 98 = 112.
     */
    private static int previewX(int i) {
        return PREVIEW_X + (i % 2) * PREVIEW_STEP_X;
    }

    /**
     * Two tiles per row; i = 3 gives row 1, so y = 24 + 20 = 44.
     */
    private static int previewY(int i) {
        return PREVIEW_Y + (i / 2) * PREVIEW_STEP_Y;
    }

    /**
     * Gives the lit face color and also the severity bar color, whether or not the tile is lit.
     */
    private static int lit(AnnunciatorSeverity severity) {
        return switch (severity) {
            case ALARM -> 0xFFE8442E;
            case WARNING -> 0xFFF2B33D;
            case STATUS -> 0xFFEDEBDF;
        };
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Every tile is drawn in layers: a 2-pixel selection border, a dark 1-pixel frame, the
        // body lit or OFF, the severity bar, then a white outline for first-out.
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, WIDTH, HEIGHT, WIDTH, HEIGHT);

        AnnunciatorPanelBlockEntity panel = panel();
        if (panel == null) {
            return;
        }
        for (int i = 0; i < AnnunciatorPanelBlockEntity.WINDOWS; i++) {
            AnnunciatorPanelBlockEntity.Window window = panel.window(i);
            int x = this.leftPos + previewX(i);
            int y = this.topPos + previewY(i);
            // A window counts as lit in any logic state other than NORMAL.
            boolean lit = panel.logic().state(i) != AnnunciatorLogic.State.NORMAL;

            if (i == this.selected) {
                graphics.fill(x - 2, y - 2, x + PREVIEW_W + 2, y + PREVIEW_H + 2, SELECTED);
            }
            graphics.fill(x - 1, y - 1, x + PREVIEW_W + 1, y + PREVIEW_H + 1, 0xFF141719);
            graphics.fill(x, y, x + PREVIEW_W, y + PREVIEW_H, lit ? lit(window.severity()) : OFF);
            // The severity bar keeps the class legible when the tile is dark.
            graphics.fill(x, y, x + 2, y + PREVIEW_H, lit(window.severity()));
            if (panel.isFirstOut(i)) {
                graphics.renderOutline(x - 1, y - 1, PREVIEW_W + 2, PREVIEW_H + 2, 0xFFFFFFFF);
            }

            // An unlinked window shows "-"; a linked one shows its label, or the metric's short
            // name when the label is empty. The text is uppercased and fitted to 86 pixels.
            String text = window.target() == null ? "-"
                    : window.label().isEmpty()
                            ? Component.translatable(KEY + "short." + window.metric()
                                            .name().toLowerCase(Locale.ROOT)).getString()
                            : window.label();
            Component shown = fit(Component.literal(text.toUpperCase(Locale.ROOT)), PREVIEW_W - 8);
            // Centered in the area right of the 2-pixel bar; text 40 pixels wide starts at x + 2 +
            // (92 - 40) / 2 = x + 28.
            int textX = x + 2 + (PREVIEW_W - 2 - this.font.width(shown)) / 2;
            graphics.drawString(this.font, shown, textX, y + 5, lit ? 0xFF1E1E1E : OFF_TEXT, false);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to leftPos and topPos, unlike renderBg.
        graphics.drawString(this.font, this.title, LABEL_X, 7, TITLE_COLOR, false);

        graphics.drawString(this.font, Component.translatable(KEY + "label"), LABEL_X, NAME_Y + 3, LABEL_COLOR, false);
        graphics.drawString(this.font, Component.translatable(KEY + "metric"), LABEL_X, METRIC_Y + 3, LABEL_COLOR, false);
        graphics.drawString(this.font, Component.translatable(KEY + "setting"), LABEL_X, SETTING_Y + 3, LABEL_COLOR, false);
        graphics.drawString(this.font, Component.translatable(KEY + "severity"), LABEL_X, SEVERITY_Y + 3, LABEL_COLOR, false);
        graphics.drawString(this.font, Component.translatable(KEY + "nameplate"), LABEL_X, NAMEPLATE_Y + 3, LABEL_COLOR, false);
        graphics.drawString(this.font, Component.translatable(KEY + "theme"), LABEL_X, THEME_Y + 3, LABEL_COLOR, false);
        graphics.drawString(this.font, Component.translatable(KEY + "preset"), LABEL_X, PRESET_Y + 3, LABEL_COLOR, false);

        AnnunciatorPanelBlockEntity panel = panel();
        if (panel == null) {
            return;
        }
        AnnunciatorPanelBlockEntity.Window window = panel.window(this.selected);
        Component info;
        int color;
        // An unlinked window is reported in amber; a linked one shows its kind and the target's
        // block coordinates in green.
        if (window.target() == null) {
            info = Component.translatable(KEY + "screen.unlinked");
            color = 0xFFE8A93A;
        } else {
            BlockPos pos = window.target().pos();
            info = Component.translatable(KEY + "screen.linked",
                    Component.translatable(window.kind().translationKey()), pos.getX(), pos.getY(), pos.getZ());
            color = 0xFFB8F0C4;
        }
        // Fitted to 178 pixels, so the text ends at 188, before the unlink button at 192.
        graphics.drawString(this.font, fit(info, 178), LABEL_X, INFO_Y, color, false);

        // The live state line sits 12 pixels below the info line; first-out wraps the state text,
        // and any state other than NORMAL is drawn in red.
        AnnunciatorLogic.State state = panel.logic().state(this.selected);
        Component live = Component.translatable(KEY + "state." + state.name().toLowerCase(Locale.ROOT));
        if (panel.isFirstOut(this.selected)) {
            live = Component.translatable(KEY + "screen.first_out", live);
        }
        Component line = Component.translatable(KEY + "screen.state", live);
        graphics.drawString(this.font, fit(line, 178), LABEL_X, INFO_Y + 12,
                state == AnnunciatorLogic.State.NORMAL ? LABEL_COLOR : 0xFFFF7A5A, false);
    }
}
