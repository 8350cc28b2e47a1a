package org.solbenex.create_nuclearindustry.controlroom.client;

import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.Label;
import com.simibubi.create.foundation.gui.widget.ScrollInput;
import com.simibubi.create.foundation.gui.widget.SelectionScrollInput;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ConfigureDevicePayload;
import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.DeviceMenu;
import org.solbenex.create_nuclearindustry.controlroom.MonitorConfig;
import org.solbenex.create_nuclearindustry.controlroom.MonitorLayout;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;
import org.solbenex.create_nuclearindustry.controlroom.MonitorTheme;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.client.widget.OptionList;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;

/**
 * The setup screen of a control monitor: title, layout, theme, the three graph series and the
 * order and visibility of the reading rows. Every change is applied at once and sent to the server.
 */
public class MonitorConfigScreen extends AbstractSimiContainerScreen<DeviceMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "textures/gui/control_monitor.png");

    private static final String KEY = "create_nuclearindustry.monitor.setup.";

    /** Size of the window and of its background texture. */
    static final int WIDTH = 220;
    static final int HEIGHT = 234;

    // Label and field share a line in every setting row.
    static final int LABEL_X = 10;
    static final int FIELD_X = 62;
    static final int FIELD_WIDTH = 148;
    static final int FIELD_HEIGHT = 14;

    // Y offsets of the setting rows, relative to the top of the window.
    static final int TITLE_Y = 21;
    static final int LAYOUT_Y = 38;
    static final int THEME_Y = 55;
    static final int SERIES_A_Y = 72;
    static final int SERIES_B_Y = 89;
    static final int SERIES_C_Y = 106;
    static final int READINGS_Y = 126;

    static final int LIST_X = 10;
    static final int LIST_Y = 138;
    static final int LIST_WIDTH = 178;
    static final int LIST_HEIGHT = 84;
    static final int BUTTON_X = 192;
    static final int BUTTON_STEP = 22;

    private static final int TITLE_COLOR = -1523094;
    private static final int LABEL_COLOR = -5195600;
    private static final int FIELD_TEXT = -2235176;

    /** Bound to the monitor on open and written back through {@link #update}. */
    @Nullable
    private MonitorConfig config;
    /** The machine the monitor is watching. */
    private TargetKind kind = TargetKind.NONE;
    /**
     * Options for the two series selectors, in GaugeReading.forKind order for the watched machine;
     * selector state 0 is the default or off entry, so state n maps to index n - 1.
     */
    private List<GaugeReading> seriesOptions = List.of();

    private EditBox titleBox;
    private OptionList<MonitorRow> rowList;

    private IconButton showButton;
    private IconButton upButton;
    private IconButton downButton;
    private IconButton resetButton;

    public MonitorConfigScreen(DeviceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Nullable
    private ControlMonitorBlockEntity screen() {
        // Resolves to the origin monitor of a multiblock screen, so every tile edits one shared
        // config; null when the block entity is not a monitor or has no origin.
        return menu.blockEntity() instanceof ControlMonitorBlockEntity monitor
                ? monitor.origin().orElse(null) : null;
    }

    @Override
    protected void init() {
        // The window size must be set before super.init(), which centres the window and computes
        // leftPos and topPos from it.
        setWindowSize(WIDTH, HEIGHT);
        super.init();
        ControlMonitorBlockEntity screen = screen();
        // With no monitor behind the menu there is nothing to edit, so the screen closes before
        // any widget reads config.
        if (screen == null) {
            onClose();
            return;
        }
        kind = screen.getReading().kind();
        // Kept across rebuildWidgets so unsent edits survive a resize; only the first init, or a
        // machine change in containerTick, reads it from the monitor.
        if (config == null) {
            config = screen.getConfig();
        }
        seriesOptions = GaugeReading.forKind(kind);

        titleBox = new EditBox(font, leftPos + FIELD_X + 4, topPos + TITLE_Y + 3,
                FIELD_WIDTH - 8, 10,
                Component.translatable("create_nuclearindustry.monitor.setup.title"));
        titleBox.setBordered(false);
        titleBox.setMaxLength(MonitorConfig.TITLE_MAX);
        titleBox.setTextColor(FIELD_TEXT);
        titleBox.setValue(config.title());
        // Written through on every edit; a blank title shows the machine's name instead.
        titleBox.setHint(Component.translatable(kind.translationKey()));
        // The comparison skips sending when sanitizing leaves the stored title unchanged, for
        // example an edit that only adds characters sanitizeTitle strips.
        titleBox.setResponder(text -> {
            String clean = MonitorConfig.sanitizeTitle(text);
            if (!clean.equals(config.title())) {
                update(config.withTitle(clean));
            }
        });
        addRenderableWidget(titleBox);

        List<Component> layouts = new ArrayList<>();
        for (MonitorLayout layout : MonitorLayout.values()) {
            layouts.add(Component.translatable(layout.translationKey()));
        }
        // The selector state is the enum ordinal, so reordering MonitorLayout or MonitorTheme
        // constants remaps the stored choice.
        selector(LAYOUT_Y, "layout", layouts, config.layout().ordinal(),
                state -> update(config.withLayout(MonitorLayout.values()[state])));

        List<Component> themes = new ArrayList<>();
        for (MonitorTheme theme : MonitorTheme.values()) {
            themes.add(Component.translatable(theme.translationKey()));
        }
        selector(THEME_Y, "theme", themes, config.theme().ordinal(),
                state -> update(config.withTheme(MonitorTheme.values()[state])));

        List<Component> series = new ArrayList<>();
        series.add(Component.translatable("create_nuclearindustry.monitor.setup.series.default"));
        for (GaugeReading reading : seriesOptions) {
            series.add(Component.translatable(reading.translationKey()));
        }
        selector(SERIES_A_Y, "series_a", series, seriesIndex(config.seriesA()),
                state -> update(config.withSeries(seriesAt(state), config.seriesB())));
        selector(SERIES_B_Y, "series_b", series, seriesIndex(config.seriesB()),
                state -> update(config.withSeries(config.seriesA(), seriesAt(state))));
        // The third series has no default line, so its first option switches it off.
        List<Component> third = new ArrayList<>(series);
        // Same indices as series, only the label of option 0 differs; seriesAt(0) is null for
        // both.
        third.set(0, Component.translatable("create_nuclearindustry.monitor.setup.series.none"));
        selector(SERIES_C_Y, "series_c", third, seriesIndex(config.seriesC()),
                state -> update(config.withSeriesC(seriesAt(state))));

        // A resize runs init() again and builds a new list; the row chosen in the old one is kept.
        OptionList<MonitorRow> old = rowList;
        rowList = new OptionList<MonitorRow>(leftPos + LIST_X, topPos + LIST_Y,
                LIST_WIDTH, LIST_HEIGHT)
                .allowUnavailableSelection(true)
                .withEmptyText(Component.translatable("create_nuclearindustry.monitor.setup.rows.unlinked"))
                .onSelect(row -> refreshButtons());
        addRenderableWidget(rowList);

        // Row actions, stacked in the column right of the list.
        int buttonY = topPos + LIST_Y;
        showButton = button(buttonY, AllIcons.I_CONFIRM, this::toggleShown);
        upButton = button(buttonY + BUTTON_STEP, AllIcons.I_PRIORITY_HIGH, () -> move(-1));
        downButton = button(buttonY + BUTTON_STEP * 2, AllIcons.I_PRIORITY_LOW, () -> move(1));
        // Empty order and empty hidden set return the rows to their default; refreshButtons
        // disables this button unless config.customRows().
        resetButton = button(buttonY + BUTTON_STEP * 3, AllIcons.I_CONFIG_RESET,
                () -> update(config.withRows(List.of(), Set.of())));

        upButton.setToolTip(Component.translatable("create_nuclearindustry.monitor.setup.rows.up"));
        downButton.setToolTip(Component.translatable("create_nuclearindustry.monitor.setup.rows.down"));
        resetButton.setToolTip(Component.translatable("create_nuclearindustry.monitor.setup.rows.default"));

        refreshRows();
        if (old != null) {
            rowList.setSelected(old.selected());
            refreshButtons();
        }
    }

    /**
     * A setting field at row {@code y}: a {@link CyclingInput} over {@code options}, with a label
     * showing the current option on its face.
     */
    private void selector(int y, String key, List<Component> options, int state,
                          IntConsumer onChange) {
        Label label = new Label(leftPos + FIELD_X + 4, topPos + y + 3, Component.empty())
                .colored(FIELD_TEXT);
        label.active = false;
        // Text room inside the field, leaving a margin on both sides.
        int room = FIELD_WIDTH - 8;

        // State 0 is the default entry and states 1 to seriesOptions.size() are the listed
        // readings; the format callback receives these same indices.
        ScrollInput input = new CyclingInput(leftPos + FIELD_X, topPos + y, FIELD_WIDTH, FIELD_HEIGHT)
                .forOptions(options)
                // Clamped to the field, because an option can be wider than the field it sits in.
                .format(index -> fit(options.get(index), room))
                .titled(Component.translatable("create_nuclearindustry.monitor.setup." + key))
                .writingTo(label)
                .setState(state)
                .calling(onChange::accept);
        addRenderableWidget(input);
        // After the input, so the read-out is drawn on top of its face.
        addRenderableWidget(label);
    }

    /** A button in the action column at height {@code y}. */
    private IconButton button(int y, AllIcons icon, Runnable action) {
        IconButton button = new IconButton(leftPos + BUTTON_X, y, icon);
        button.withCallback(action);
        return addRenderableWidget(button);
    }

    /** {@code text} cut to {@code room} pixels, with a trailing "..." where it was shortened. */
    private Component fit(Component text, int room) {
        if (font.width(text) <= room) {
            return text;
        }
        return Component.literal(font.plainSubstrByWidth(text.getString(),
                room - font.width("...")) + "...");
    }

    private int seriesIndex(@Nullable GaugeReading reading) {
        // An unset series, or one not offered for this machine, gives -1 here and so selects entry
        // 0.
        int index = reading == null ? -1 : seriesOptions.indexOf(reading);
        return index + 1;
    }

    @Nullable
    private GaugeReading seriesAt(int state) {
        // Out-of-range states, including 0, map to null, meaning the default line (or none for
        // series C).
        return state <= 0 || state > seriesOptions.size()
                ? null : seriesOptions.get(state - 1);
    }

    // ---- rows ----------------------------------------------------------------------------

    private List<MonitorRow> order() {
        return new ArrayList<>(MonitorRow.order(kind, config));
    }

    private void toggleShown() {
        MonitorRow row = rowList.selected();
        if (row == null) {
            return;
        }
        // EnumSet.copyOf throws on an empty non-EnumSet collection, so the empty case builds a
        // fresh set instead.
        EnumSet<MonitorRow> hidden = config.hidden().isEmpty()
                ? EnumSet.noneOf(MonitorRow.class)
                : EnumSet.copyOf(config.hidden());
        // remove returns false when the row was shown, so one call both unhides and, failing that,
        // hides.
        if (!hidden.remove(row)) {
            hidden.add(row);
        }
        update(config.withRows(order(), hidden));
    }

    private void move(int step) {
        MonitorRow row = rowList.selected();
        List<MonitorRow> order = order();
        // -1 when nothing is selected or the selection is no longer in the current order; both
        // cases return below.
        int from = row == null ? -1 : order.indexOf(row);
        int to = from + step;
        if (from < 0 || to < 0 || to >= order.size()) {
            return;
        }
        // Swaps with the neighbour; row is non-null here because from is at least 0.
        order.set(from, order.get(to));
        order.set(to, row);
        update(config.withRows(order, config.hidden()));
        // Keeps the moved row in view.
        rowList.ensureVisible(row);
    }

    private void refreshRows() {
        List<OptionList.Entry<MonitorRow>> entries = new ArrayList<>();
        for (MonitorRow row : MonitorRow.order(kind, config)) {
            boolean shown = !config.hidden().contains(row);
            // Each row shows its live value next to its name.
            entries.add(OptionList.Entry.of(row, Component.translatable(row.labelKey()))
                    .withIcon(shown ? AllIcons.I_CONFIRM : AllIcons.I_DISABLE)
                    .withAvailable(shown)
                    .withValueText(() -> liveValue(row))
                    .withTooltip(Component.translatable("create_nuclearindustry.monitor.setup."
                            + (shown ? "rows.shown" : "rows.hidden"))));
        }
        // Rebuilt after every update so icons, availability and order follow the new config.
        rowList.setEntries(entries);
        refreshButtons();
    }

    /** What {@code row} reads off the machine this screen is bound to. */
    private Component liveValue(MonitorRow row) {
        ControlMonitorBlockEntity screen = screen();
        MonitorReading reading = screen == null ? MonitorReading.NONE : screen.getReading();
        MonitorRow.Line line = row.line(reading);
        if (line == null) {
            return Component.empty();
        }
        return line.translated()
                ? Component.translatable(line.value())
                : Component.literal(line.value());
    }

    /** Greys out what makes no sense: nothing selected, the ends of the list, the default set. */
    private void refreshButtons() {
        MonitorRow row = rowList.selected();
        // The same order the list was built from, so index matches the entry positions.
        List<MonitorRow> order = MonitorRow.order(kind, config);
        int index = row == null ? -1 : order.indexOf(row);
        boolean hidden = row != null && config.hidden().contains(row);

        showButton.active = index >= 0;
        showButton.setIcon(hidden ? AllIcons.I_DISABLE : AllIcons.I_CONFIRM);
        showButton.setToolTip(Component.translatable("create_nuclearindustry.monitor.setup."
                + (hidden ? "rows.show" : "rows.hide")));

        upButton.active = index > 0;
        // With an empty order, index is -1 and size - 1 is -1, so both move buttons stay off.
        downButton.active = index >= 0 && index < order.size() - 1;
        resetButton.active = config.customRows();
    }

    // ---- sync ----------------------------------------------------------------------------

    /** Applies {@code next} here at once and sends it to the server. */
    private void update(MonitorConfig next) {
        config = next;
        PacketDistributor.sendToServer(
                new ConfigureDevicePayload(menu.pos(), 0, next.write()));
        refreshRows();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        ControlMonitorBlockEntity screen = screen();
        if (screen == null) {
            return;
        }
        // When the monitor starts reporting a different machine (other than losing signal),
        // the config is re-read and the widgets rebuilt for it.
        TargetKind now = screen.getReading().kind();
        // NO_SIGNAL is ignored so a brief signal loss keeps the current edits and widgets; any
        // other change discards unsent edits for the new machine's config.
        if (now != kind && now != TargetKind.NO_SIGNAL) {
            config = screen.getConfig();
            rebuildWidgets();
        }
    }

    // ---- background ----------------------------------------------------------------------

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // One blit of the whole background texture.
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Positions here are relative to leftPos and topPos, so they match the row offsets used by
        // the widgets.
        graphics.drawString(font, title, LABEL_X, 7, TITLE_COLOR, false);
        graphics.drawString(font,
                Component.translatable("create_nuclearindustry.monitor.setup.title"),
                LABEL_X, TITLE_Y + 3, LABEL_COLOR, false);
        graphics.drawString(font,
                Component.translatable("create_nuclearindustry.monitor.setup.layout"),
                LABEL_X, LAYOUT_Y + 3, LABEL_COLOR, false);
        graphics.drawString(font,
                Component.translatable("create_nuclearindustry.monitor.setup.theme"),
                LABEL_X, THEME_Y + 3, LABEL_COLOR, false);
        // The series labels are drawn in their line's colour, tying each selector to its line.
        int[] lines = MonitorPalette.of(config == null
                ? MonitorTheme.STANDARD : config.theme()).guiSeries();
        graphics.drawString(font,
                Component.translatable("create_nuclearindustry.monitor.setup.series_a"),
                LABEL_X, SERIES_A_Y + 3, lines[0], false);
        graphics.drawString(font,
                Component.translatable("create_nuclearindustry.monitor.setup.series_b"),
                LABEL_X, SERIES_B_Y + 3, lines[1], false);
        graphics.drawString(font,
                Component.translatable("create_nuclearindustry.monitor.setup.series_c"),
                LABEL_X, SERIES_C_Y + 3, lines[2], false);
        graphics.drawString(font,
                Component.translatable("create_nuclearindustry.monitor.setup.rows"),
                LABEL_X, READINGS_Y + 3, LABEL_COLOR, false);

        Component watching = Component.translatable(kind.translationKey());
        // Right-aligned to the end of the field column, on the readings heading line.
        graphics.drawString(font, watching,
                FIELD_X + FIELD_WIDTH - font.width(watching), READINGS_Y + 3,
                -9668751, false);
    }

    /**
     * Create's selector, stepping one option per click and wrapping around at the ends;
     * with shift held it steps backwards.
     */
    static final class CyclingInput extends SelectionScrollInput {
        CyclingInput(int x, int y, int width, int height) {
            super(x, y, width, height);
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // An empty option list leaves max at min or below, and floorMod by zero would throw,
            // so the click does nothing.
            if (max <= min) {
                return;
            }
            int span = max - min;
            // Wraps both ways: with min 0 and span 3, state 2 goes to 0 on a click, and state 0
            // goes to 2 with shift.
            int next = min + Math.floorMod(state - min + (Screen.hasShiftDown() ? -1 : 1), span);
            if (next != state) {
                setState(next);
                onChanged();
            }
        }
    }
}
