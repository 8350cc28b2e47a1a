/*
 * Client screen for programming one module of a control desk. It keeps a local ControlModule built
 * from the menu's module and lets the player pick a function, an alarm metric or gauge reading, a
 * label, a numeric setting, an output mode, and a redstone-link frequency pair or channel code.
 * Every edit callback changes the local module and calls changed(), which runs refresh() to resync
 * the widgets and then sends the whole config for the menu's desk position and slot. The menu's
 * console summary decides which options are offered or greyed; containerTick replaces it every
 * tick and rebuilds the lists only when the machine kind or pressurizer flag changes. Painting is
 * split across renderBg (texture, link column, signal bar), renderLabels (header, captions, about
 * text) and renderForeground (hover tooltips), and all of them skip module-dependent work while
 * module is null, as it stays when init closes the screen early.
 */
package org.solbenex.create_nuclearindustry.controlroom.desk.client;

import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;
import com.simibubi.create.foundation.gui.widget.Label;
import com.simibubi.create.foundation.gui.widget.ScrollInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;
import org.solbenex.create_nuclearindustry.controlroom.AlarmMetric;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.client.widget.OptionList;
import org.solbenex.create_nuclearindustry.controlroom.desk.ConfigureModulePayload;
import org.solbenex.create_nuclearindustry.controlroom.desk.ConsoleSummary;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModuleMenu;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleChoices;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.OutputMode;
import org.solbenex.create_nuclearindustry.controlroom.desk.TrendRing;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;

/**
 * The module programming screen: a two-line console header, a function list,
 * the option list for the chosen function, the label and setting controls, the
 * output buttons, the link column with its frequency slots or channel code, and
 * the live signal meter.
 */
public class ControlModuleScreen extends AbstractSimiContainerScreen<ControlModuleMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "textures/gui/control_module.png");

    /**
     * Window size, matching the full size of the background texture that renderBg blits in one
     * piece.
     */
    private static final int WIDTH = 256;
    private static final int HEIGHT = 240;

    /**
     * Layout positions in GUI-local pixels: widgets add leftPos/topPos to them, while renderLabels
     * uses them as they are because its drawing origin is already the window's top-left.
     */
    private static final int HEADER_LEFT = 9;
    private static final int HEADER_RIGHT = 246;
    private static final int HEADER_LINE_1 = 7;
    private static final int HEADER_LINE_2 = 17;
    private static final int CAPTION_Y = 30;
    private static final int LIST_Y = 40;
    private static final int LIST_HEIGHT = 84;
    private static final int FUNCTIONS_X = 7;
    private static final int FUNCTIONS_WIDTH = 98;
    private static final int OPTIONS_X = 110;
    private static final int OPTIONS_WIDTH = 139;
    private static final int CONTROLS_Y = 128;
    private static final int LABEL_BOX_X = 7;
    private static final int LABEL_BOX_WIDTH = 80;
    private static final int SETTING_X = 91;
    private static final int SETTING_Y = 129;
    private static final int SETTING_WIDTH = 81;
    private static final int SETTING_HEIGHT = 16;
    private static final int OUTPUT_X = 177;
    private static final int OUTPUT_STEP = 18;
    private static final int LINK_ICON_X = 14;
    private static final int LINK_ICON_Y = 156;
    private static final int FREQUENCY_X = 14;
    private static final int FREQUENCY_FIRST_Y = 178;
    private static final int FREQUENCY_LAST_Y = 200;
    private static final int CODE_X = 11;
    private static final int CODE_Y = 182;
    private static final int CODE_WIDTH = 24;
    private static final int CODE_HEIGHT = 12;
    private static final int COLUMN_LEFT = 9;
    private static final int COLUMN_RIGHT = 36;
    private static final int WELLS_TOP = 174;
    private static final int WELLS_BOTTOM = 220;
    /**
     * The signal bar grows upward from METER_BOTTOM by METER_STEP pixels per signal level, inside
     * the METER_AREA box that also serves as its tooltip hot zone.
     */
    private static final int METER_LEFT = 231;
    private static final int METER_RIGHT = 239;
    private static final int METER_BOTTOM = 228;
    private static final int METER_STEP = 4;
    private static final int METER_AREA_LEFT = 221;
    private static final int METER_AREA_RIGHT = 249;
    private static final int METER_AREA_TOP = 151;
    private static final int METER_AREA_BOTTOM = 235;
    private static final int METER_TEXT_Y = 155;

    /**
     * ARGB text colours: GOOD/WARN/BAD mark status and verdicts, DIM marks secondary text.
     */
    private static final int COLOR_TEXT = 0xFFE6EAE2;
    private static final int COLOR_CAPTION = 0xFFF2F4EE;
    private static final int COLOR_DIM = 0xFF9AA59C;
    private static final int COLOR_TITLE = 0xFFE8C26A;
    private static final int COLOR_GOOD = 0xFF7FD46A;
    private static final int COLOR_WARN = 0xFFF0C050;
    private static final int COLOR_BAD = 0xFFFF6B5B;

    /**
     * Translation key prefixes; SCREEN holds the strings used only by this screen.
     */
    private static final String KEY = "create_nuclearindustry.control_module.";
    private static final String SCREEN = KEY + "screen.";

    /** The local, not-yet-sent shape of the module; every edit sends it. */
    private ControlModule module;
    /** Live console facts from the menu. */
    private ConsoleSummary summary = ConsoleSummary.NONE;

    /** Icons for the link column, created in {@link #init()}. */
    private ItemStack linkIcon = ItemStack.EMPTY;
    private ItemStack advancedLinkIcon = ItemStack.EMPTY;

    private OptionList<ModuleFunction> functionList;
    private OptionList<AlarmMetric> metricList;
    private OptionList<GaugeReading> readingList;
    private IconButton modeButton;
    private EditBox labelBox;
    private EditBox codeBox;
    private SettingInput settingInput;
    private Label settingLabel;
    /**
     * One button per OutputMode, indexed in values() order so that refresh can match button i to
     * modes[i].
     */
    private final IconButton[] outputButtons = new IconButton[OutputMode.values().length];

    public ControlModuleScreen(ControlModuleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The window size is set before super.init() so that leftPos/topPos, which every widget
        // position below depends on, are computed from it.
        setWindowSize(WIDTH, HEIGHT);
        super.init();
        ControlModule live = menu.module();
        // Without a live module or a client level there is nothing to edit, so the screen closes
        // and module stays null; the later module == null guards cover this case.
        if (live == null || minecraft == null || minecraft.level == null) {
            onClose();
            return;
        }
        // The local module is built only once, by writing the live module and reading it back.
        // init runs again whenever the window is resized, and this guard keeps the existing local
        // module, and any edits in it, across those runs.
        if (module == null) {
            module = ControlModule.read(live.write(minecraft.level.registryAccess()), minecraft.level.registryAccess());
        }
        summary = menu.consoleSummary();
        linkIcon = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "redstone_link")));
        advancedLinkIcon = new ItemStack(ControlRoom2Registry.ADVANCED_REDSTONE_LINK_ITEM.get());

        // The function list and both option lists share one rectangle; refresh makes at most one
        // option list visible, depending on the chosen function.
        functionList = new OptionList<ModuleFunction>(leftPos + FUNCTIONS_X, topPos + LIST_Y, FUNCTIONS_WIDTH, LIST_HEIGHT)
                .onSelect(this::pickFunction);
        metricList = new OptionList<AlarmMetric>(leftPos + OPTIONS_X, topPos + LIST_Y, OPTIONS_WIDTH, LIST_HEIGHT)
                .onSelect(metric -> {
                    module.withMetric(metric);
                    changed();
                }).withEmptyText(Component.translatable(SCREEN + "no_metrics"));
        readingList = new OptionList<GaugeReading>(leftPos + OPTIONS_X, topPos + LIST_Y, OPTIONS_WIDTH, LIST_HEIGHT)
                .onSelect(reading -> {
                    module.withReading(reading);
                    changed();
                }).withEmptyText(Component.translatable(SCREEN + "no_readings"));

        // The mode button sits inside the options area and toggles engaged for controller modules;
        // refresh hides it for other module types and swaps its icon and tooltip.
        modeButton = new IconButton(leftPos + OPTIONS_X + 3, topPos + LIST_Y + 3, AllIcons.I_PLAY);
        modeButton.withCallback(() -> {
            module.withEngaged(!module.engaged());
            changed();
        });

        labelBox = new EditBox(font, leftPos + LABEL_BOX_X, topPos + CONTROLS_Y, LABEL_BOX_WIDTH, 18,
                Component.translatable(KEY + "label"));
        labelBox.setMaxLength(ControlModule.LABEL_MAX);
        labelBox.setValue(module.label());
        labelBox.setHint(Component.translatable(KEY + "label.hint"));
        // The responder only stores and sends when the text really differs from the module's
        // label, so setting the initial value above does not trigger a send.
        labelBox.setResponder(text -> {
            if (!text.equals(module.label())) {
                module.withLabel(text);
                changed();
            }
        });

        codeBox = new EditBox(font, leftPos + CODE_X, topPos + CODE_Y, CODE_WIDTH, CODE_HEIGHT,
                Component.translatable(KEY + "link_code"));
        codeBox.setBordered(false);
        codeBox.setMaxLength(4);
        codeBox.setTextColor(0xFFFFB347);
        // The filter rejects any typed or pasted text that contains a character LinkCode does not
        // allow, and the length cap keeps the code at no more than four characters.
        codeBox.setFilter(text -> text.chars().allMatch(c -> LinkCode.allowed((char) c)));
        codeBox.setValue(module.linkCode());
        codeBox.setResponder(text -> {
            // If sanitize changes the text, the box is given the sanitized value and this pass
            // stops; the module is only updated with a text that sanitize leaves unchanged, and
            // only when it differs from the stored code.
            String code = LinkCode.sanitize(text);
            if (!code.equals(text)) {
                codeBox.setValue(code);
                return;
            }
            if (!code.equals(module.linkCode())) {
                module.withLinkCode(code);
                changed();
            }
        });

        // The value label is right-aligned inside the setting box; its x is recomputed on every
        // value change in refresh and SettingInput.onChanged.
        settingLabel = new Label(leftPos + SETTING_X, topPos + SETTING_Y + 4, CommonComponents.EMPTY)
                .colored(0xffffff).withShadow();
        settingLabel.text = CommonComponents.EMPTY;
        settingInput = new SettingInput(leftPos + SETTING_X, topPos + SETTING_Y, SETTING_WIDTH, SETTING_HEIGHT);
        // Coarse settings step by 5 and fine ones by 1, and shift always steps by 1. For example,
        // a coarse setting at 20 scrolls to 25, or to 21 with shift held.
        settingInput.withShiftStep(1)
                .withStepFunction(context -> ModuleChoices.coarseSetting(module.type(), module.function())
                        && !context.shift ? 5 : 1)
                .calling(value -> {
                    module.withSetting(value);
                    changed();
                });

        OutputMode[] modes = OutputMode.values();
        // The buttons sit in a row 18 px apart from x 177; the switch in outputIcon shows there
        // are four modes, so they land at 177, 195, 213 and 231.
        for (int i = 0; i < modes.length; i++) {
            OutputMode mode = modes[i];
            IconButton button = new IconButton(leftPos + OUTPUT_X + i * OUTPUT_STEP, topPos + CONTROLS_Y, outputIcon(mode));
            // Clicking the mode that is already selected sends nothing.
            button.withCallback(() -> {
                if (module.output() != mode) {
                    module.withOutput(mode);
                    changed();
                }
            });
            button.getToolTip().add(Component.translatable(KEY + "output", Component.translatable(mode.translationKey()))
                    .withStyle(s -> s.withColor(AbstractSimiWidget.HEADER_RGB.getRGB())));
            // The mode name is lowercased with Locale.ROOT so that the hint key, e.g.
            // output_hint.advanced_link, does not depend on the player's system locale.
            button.getToolTip().add(Component.translatable(SCREEN + "output_hint." + mode.name().toLowerCase(Locale.ROOT))
                    .withStyle(ChatFormatting.GRAY));
            outputButtons[i] = button;
        }

        addRenderableWidgets(functionList, metricList, readingList);
        addRenderableWidget(modeButton);
        addRenderableWidget(labelBox);
        addRenderableWidget(codeBox);
        addRenderableWidgets(settingInput, settingLabel);
        addRenderableWidgets(outputButtons);

        // Lists must be filled before refresh() selects entries and sets visibility; true starts
        // every list scrolled to the top.
        rebuildOptions(true);
        refresh();
    }

    // ------------------------------------------------------------------ data

    private void pickFunction(ModuleFunction function) {
        // The function is applied first, so the metric and reading checks below and the rebuilt
        // lists all see the new function.
        module.withFunction(function);
        // When switching to an alarm lamp while linked, a metric the machine cannot report is
        // swapped for the first one it can; if no metric fits, the old one stays and warning()
        // flags it.
        if (summary.linked() && function == ModuleFunction.LAMP_ALARM && !module.metric().watches(summary.kind())) {
            // Pick a metric that exists on the linked machine.
            metricsFor(summary.kind()).stream().findFirst().ifPresent(module::withMetric);
        }
        // The same repair for gauge readings: if the stored reading belongs to another machine
        // kind, the first reading for the linked kind replaces it, when one exists.
        if (summary.linked() && function == ModuleFunction.READING && module.reading().kind() != summary.kind()) {
            GaugeReading.forKind(summary.kind()).stream().findFirst().ifPresent(module::withReading);
        }
        changed();
        rebuildOptions(true);
    }

    /** Rebuilds every option list from the live summary. */
    private void rebuildOptions(boolean resetScroll) {
        // Unlinked, every metric and reading is offered and available; linked, only those for the
        // summary's kind are offered, and a stored pick that does not fit is still listed but
        // greyed.
        TargetKind kind = summary.kind();
        boolean linked = summary.linked();

        List<OptionList.Entry<ModuleFunction>> functions = new ArrayList<>();
        // A function is selectable only when ModuleChoices reports OK for the current machine and
        // pressurizer; otherwise it is greyed, and its tooltip adds a red line naming what is
        // missing.
        for (ModuleFunction function : module.type().functions()) {
            ModuleChoices.Fit fit = ModuleChoices.fit(function, kind, summary.pressurizer());
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.translatable(function.translationKey() + ".desc").withStyle(ChatFormatting.GRAY));
            Component needs = needsText(function, fit);
            if (needs != null) {
                tooltip.add(needs.copy().withStyle(ChatFormatting.RED));
            }
            functions.add(OptionList.Entry.of(function, Component.translatable(function.translationKey()))
                    .withIcon(functionIcon(function))
                    .withAvailable(fit == ModuleChoices.Fit.OK)
                    .withTooltip(tooltip));
        }
        // The function list is rebuilt without the resetScroll flag, unlike the two option lists.
        functionList.setEntries(functions);
        functionList.setSelected(module.function());

        List<OptionList.Entry<AlarmMetric>> metrics = new ArrayList<>();
        List<AlarmMetric> offered = new ArrayList<>(linked ? metricsFor(kind) : Arrays.asList(AlarmMetric.values()));
        // Prepending the stored metric keeps the selection visible even when the filtered list
        // would drop it; it then shows as unavailable.
        if (!offered.contains(module.metric())) { // keep the current pick shown
            offered.add(0, module.metric());
        }
        for (AlarmMetric metric : offered) {
            boolean available = !linked || metric.watches(kind);
            OptionList.Entry<AlarmMetric> entry = OptionList.Entry.of(metric, Component.translatable(metric.getTranslationKey()))
                    .withIcon(metric.getIcon())
                    .withValueText(() -> metricValue(metric))
                    .withAvailable(available);
            if (!available) {
                entry = entry.withTooltip(needsKind(metric.watches()).copy().withStyle(ChatFormatting.RED));
            }
            metrics.add(entry);
        }
        metricList.setEntries(metrics, resetScroll);
        metricList.setSelected(module.metric());

        List<OptionList.Entry<GaugeReading>> readings = new ArrayList<>();
        List<GaugeReading> shown = new ArrayList<>(linked ? GaugeReading.forKind(kind) : Arrays.asList(GaugeReading.values()));
        if (!shown.contains(module.reading())) {
            shown.add(0, module.reading());
        }
        for (GaugeReading reading : shown) {
            boolean available = !linked || reading.kind() == kind;
            OptionList.Entry<GaugeReading> entry = OptionList.Entry.of(reading, Component.translatable(reading.translationKey()))
                    .withValueText(() -> readingValue(reading))
                    .withAvailable(available);
            // Available readings name their machine kind in grey; unavailable ones say in red
            // which machine they need.
            entry = available
                    ? entry.withTooltip(Component.translatable(reading.kind().translationKey()).withStyle(ChatFormatting.GRAY))
                    : entry.withTooltip(needsKind(reading.kind()).copy().withStyle(ChatFormatting.RED));
            readings.add(entry);
        }
        readingList.setEntries(readings, resetScroll);
        readingList.setSelected(module.reading());
    }

    private static List<AlarmMetric> metricsFor(TargetKind kind) {
        // Metrics are kept in AlarmMetric declaration order, so the first one that fits is what
        // pickFunction falls back to.
        return Arrays.stream(AlarmMetric.values()).filter(metric -> metric.watches(kind)).toList();
    }

    /** The line telling what a greyed function is waiting for, or null. */
    private static @org.jetbrains.annotations.Nullable Component needsText(ModuleFunction function,
                                                                          ModuleChoices.Fit fit) {
        // The switch covers OK, NO_PRESSURIZER and WRONG_MACHINE with no default, so a new Fit
        // value needs a case here. A wrong machine gives a specific needed kind when ModuleChoices
        // names one, and a generic line otherwise.
        return switch (fit) {
            case OK -> null;
            case NO_PRESSURIZER -> Component.translatable(SCREEN + "needs_pressurizer");
            case WRONG_MACHINE -> {
                TargetKind needs = ModuleChoices.needs(function);
                yield needs != null ? needsKind(needs) : Component.translatable(SCREEN + "needs_machine");
            }
        };
    }

    private static Component needsKind(TargetKind kind) {
        return Component.translatable(SCREEN + "needs", Component.translatable(kind.translationKey()));
    }

    /** The live value trailing an alarm metric, or null when unlinked. */
    private @org.jetbrains.annotations.Nullable Component metricValue(AlarmMetric metric) {
        if (!summary.linked()) {
            return null;
        }
        // A NaN live value means the sample has no such quantity, shown as a dash. Flag metrics
        // read on when the value is above zero.
        MonitorReading sample = summary.sample();
        float value = metric.liveValue(sample);
        if (Float.isNaN(value)) {
            return Component.literal("-");
        }
        MutableComponent text = metric.isFlag()
                ? Component.translatable(SCREEN + (value > 0 ? "flag_on" : "flag_off"))
                : Component.literal(metric.formatValue(value));
        // Only the selected metric is checked against the module's own setting, and it turns red
        // while that threshold is tripped.
        if (metric == module.metric() && metric.tripped(sample, module.setting())) {
            text = text.withStyle(ChatFormatting.RED);
        }
        return text;
    }

    /** A reading's live value for the summary's machine, or null. */
    private @org.jetbrains.annotations.Nullable Component readingValue(GaugeReading reading) {
        // A reading only shows a value when the sampled machine is of the reading's kind.
        if (!summary.linked() || summary.sample().kind() != reading.kind()) {
            return null;
        }
        // The fraction is shown as a rounded percentage, e.g. 0.456 becomes 46%.
        return Component.literal(Math.round(reading.fraction(summary.sample()) * 100) + "%");
    }

    /** Every edit lands on our copy and is sent whole on the spot. */
    private void changed() {
        // The widgets are refreshed before the send, so the UI reflects the edit even when no
        // level is present and nothing is sent.
        refresh();
        if (minecraft != null && minecraft.level != null) {
            // The whole config goes out on every edit, never a delta, addressed by the desk
            // position and module slot from the menu.
            PacketDistributor.sendToServer(new ConfigureModulePayload(menu.deskPos(), menu.slot(),
                    module.writeConfig(minecraft.level.registryAccess())));
        }
    }

    /** Syncs widget visibility and state to the local module. */
    private void refresh() {
        ModuleFunction function = module.function();
        boolean alarm = function == ModuleFunction.LAMP_ALARM;
        // At most one option list is visible: the metric list for alarm lamps, the reading list
        // for gauge readings, neither otherwise. renderLabels then draws the about text in their
        // place.
        metricList.visible = alarm;
        readingList.visible = function == ModuleFunction.READING;
        modeButton.visible = module.isController();
        modeButton.setIcon(module.engaged() ? AllIcons.I_PLAY : AllIcons.I_PAUSE);
        modeButton.green = module.engaged();
        modeButton.setToolTip(Component.translatable(KEY + (module.engaged() ? "mode.auto" : "mode.standby"))
                .withStyle(s -> s.withColor(AbstractSimiWidget.HEADER_RGB.getRGB())));
        modeButton.getToolTip().add(Component.translatable(SCREEN + "mode_hint").withStyle(ChatFormatting.GRAY));

        metricList.setSelected(module.metric());
        readingList.setSelected(module.reading());

        boolean setting = ModuleChoices.hasSetting(module.type(), function);
        settingInput.visible = setting;
        // Flag metrics have no numeric threshold, so the setting stays visible but inactive for
        // them; settingText shows a dash in that case.
        settingInput.active = setting && !(alarm && module.metric().isFlag());
        settingLabel.visible = setting;
        // ScrollInput's upper bound is exclusive, so the +1 makes maxSetting() the last reachable
        // value.
        settingInput.withRange(0, module.maxSetting() + 1);
        settingInput.setState(module.setting());
        settingLabel.text = Component.literal(settingText());
        // The value is right-aligned 4 px inside the box. For example, text 20 px wide sits at
        // leftPos + 91 + 81 − 4 − 20 = leftPos + 148.
        settingLabel.setX(leftPos + SETTING_X + SETTING_WIDTH - 4 - font.width(settingLabel.text));

        OutputMode[] modes = OutputMode.values();
        for (int i = 0; i < modes.length; i++) {
            outputButtons[i].green = module.output() == modes[i];
        }
        codeBox.visible = module.output() == OutputMode.ADVANCED_LINK;
        // Focus is dropped once the code box hides, because keyPressed routes keys to any focused
        // box, even one that is not visible.
        if (!codeBox.visible && codeBox.isFocused()) {
            codeBox.setFocused(false);
        }
    }

    /** The setting's value as shown for the current function. */
    private String settingText() {
        // The checks run in priority order: function-specific formats first, then module type,
        // then controller setpoints. Modules matching none of them show an empty value.
        ModuleFunction function = module.function();
        if (function == ModuleFunction.LAMP_ALARM) {
            return module.metric().isFlag() ? "-" : module.metric().format(module.setting());
        }
        if (function == ModuleFunction.SIGNAL_LEVEL) {
            return Integer.toString(module.setting());
        }
        if (module.type() == ModuleType.BAR_GRAPH) {
            return module.setting() + "%";
        }
        if (module.type() == ModuleType.TREND_RECORDER) {
            // A trend recorder's setting is shown as the seconds TrendRing derives from it, not
            // the raw number.
            return TrendRing.secondsFor(module.setting()) + " s";
        }
        return module.isController() ? module.formatSetpoint() : "";
    }

    private Component settingCaption() {
        ModuleFunction function = module.function();
        // The caption follows the same precedence as settingText, so the caption and the value
        // always describe the same quantity.
        return Component.translatable(SCREEN + (switch (function) {
            case LAMP_ALARM -> "threshold";
            case SIGNAL_LEVEL -> "level";
            default -> module.type() == ModuleType.BAR_GRAPH ? "alarm_level"
                    : module.type() == ModuleType.TREND_RECORDER ? "trend_speed" : "setpoint";
        }));
    }

    // ------------------------------------------------------------------ live

    @Override
    protected void containerTick() {
        super.containerTick();
        if (module == null) {
            return;
        }
        ConsoleSummary now = menu.consoleSummary();
        // Only a change of machine kind or pressurizer changes which options fit. Status and
        // sample changes need no rebuild, since value suppliers and the header read the summary
        // when they are called.
        boolean machineChanged = now.kind() != summary.kind() || now.pressurizer() != summary.pressurizer();
        summary = now;
        if (machineChanged) {
            // false keeps the lists' scroll position while the player is browsing.
            rebuildOptions(false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Frequency slots are clickable only in plain link mode. The clicked slot takes the cursor
        // stack, and an empty cursor clears it, while the other slot keeps its item.
        if (module != null && module.output() == OutputMode.LINK) {
            boolean first = inBox(mouseX, mouseY, FREQUENCY_X, FREQUENCY_FIRST_Y, 16, 16);
            boolean last = inBox(mouseX, mouseY, FREQUENCY_X, FREQUENCY_LAST_Y, 16, 16);
            if (first || last) {
                ItemStack carried = menu.getCarried();
                module.withFrequencies(first ? carried : module.frequencyFirst(),
                        last ? carried : module.frequencyLast());
                changed();
                // Returning true consumes the click, so it does not also reach the container
                // behind the slot area.
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // A focused box keeps the keys typed into it, so a digit or letter over the inventory
        // moves no item; Escape (256) still goes to the screen and closes it.
        for (EditBox box : new EditBox[]{labelBox, codeBox}) {
            // Only the first focused box gets the key; null checks cover key events that come
            // before init has built the boxes.
            if (box != null && box.isFocused() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
                return box.keyPressed(keyCode, scanCode, modifiers) || box.canConsumeInput();
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private boolean inBox(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The hit test is relative to the window origin and half-open. For example, with leftPos
        // 100 and x 14, mouse x 114 is inside and 130 is just outside a 16-wide box.
        double localX = mouseX - leftPos - x;
        double localY = mouseY - topPos - y;
        return localX >= 0 && localX < width && localY >= 0 && localY < height;
    }

    // ----------------------------------------------------------------- paint

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0f, 0f, WIDTH, HEIGHT, WIDTH, HEIGHT);
        if (module == null) {
            return;
        }
        boolean link = module.output() == OutputMode.LINK;
        boolean advanced = module.output() == OutputMode.ADVANCED_LINK;
        // The column icon shows the advanced link item in advanced mode and the plain link item in
        // the other modes.
        graphics.renderItem(advanced ? advancedLinkIcon : linkIcon, leftPos + LINK_ICON_X, topPos + LINK_ICON_Y);
        if (advanced) {
            // The code well covers the frequency slots.
            graphics.fill(leftPos + COLUMN_LEFT, topPos + WELLS_TOP,
                    leftPos + COLUMN_RIGHT, topPos + WELLS_BOTTOM, 0xFF30383A);
            graphics.fill(leftPos + CODE_X - 2, topPos + CODE_Y - 3,
                    leftPos + CODE_X + CODE_WIDTH, topPos + CODE_Y + CODE_HEIGHT - 1, 0xFF202629);
            graphics.renderOutline(leftPos + CODE_X - 2, topPos + CODE_Y - 3,
                    CODE_WIDTH + 2, CODE_HEIGHT + 2, 0xFF55605E);
        } else if (link) {
            graphics.renderItem(module.frequencyFirst(), leftPos + FREQUENCY_X, topPos + FREQUENCY_FIRST_Y);
            graphics.renderItem(module.frequencyLast(), leftPos + FREQUENCY_X, topPos + FREQUENCY_LAST_Y);
        } else {
            // Dim the unused link column above its items.
            graphics.pose().pushPose();
            graphics.pose().translate(0f, 0f, 200f);
            graphics.fill(leftPos + COLUMN_LEFT, topPos + 151,
                    leftPos + COLUMN_RIGHT, topPos + 235, 0xA0101614);
            graphics.pose().popPose();
        }
        ControlModule live = menu.module();
        // The meter shows the server-side module's signal, not the local copy's.
        int signal = live != null ? live.signal() : 0;
        if (signal > 0) {
            // The bar's top is METER_BOTTOM minus 4 px per level; for example, signal 5 gives a
            // top of 228 − 20 = 208, a 20 px bar.
            int top = METER_BOTTOM - signal * METER_STEP;
            graphics.fillGradient(leftPos + METER_LEFT, topPos + top, leftPos + METER_RIGHT, topPos + METER_BOTTOM,
                    0xFFFF4A3A, 0xFF8E1A12);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        if (module == null) {
            return;
        }
        renderHeader(graphics);

        graphics.drawString(font, Component.translatable(SCREEN + "functions"),
                FUNCTIONS_X + 1, CAPTION_Y, COLOR_CAPTION, true);
        graphics.drawString(font, optionsCaption(), OPTIONS_X + 1, CAPTION_Y, COLOR_CAPTION, true);

        if (!metricList.visible && !readingList.visible) {
            renderAbout(graphics);
        }

        if (settingInput.visible) {
            Component caption = settingCaption();
            // The caption shares the box with the right-aligned value and is drawn only if it fits
            // in the space left after the value and 8 px of padding; otherwise only the value
            // shows.
            int room = SETTING_WIDTH - 8 - font.width(settingLabel.text);
            if (font.width(caption) <= room) {
                graphics.drawString(font, caption, SETTING_X + 3, SETTING_Y + 4,
                        settingInput.active ? COLOR_DIM : 0xFF5E6660, false);
            }
        } else {
            graphics.drawCenteredString(font, Component.translatable(SCREEN + "no_setting"),
                    SETTING_X + SETTING_WIDTH / 2, SETTING_Y + 4, 0xFF5E6660);
        }

        ControlModule live = menu.module();
        String signal = Integer.toString(live != null ? live.signal() : 0);
        // The signal number is centred over the meter area at x (221 + 249) / 2 = 235.
        graphics.drawCenteredString(font, signal,
                (METER_AREA_LEFT + METER_AREA_RIGHT) / 2,
                METER_TEXT_Y, COLOR_BAD);
    }

    private void renderHeader(GuiGraphics graphics) {
        // Each header line has 237 px of space. The right-hand text is capped at half of it and
        // right-aligned; the left-hand text gets the rest minus a 6 px gap. A console label 80 px
        // wide leaves 237 − 80 − 6 = 151 px for the module type.
        int room = HEADER_RIGHT - HEADER_LEFT;
        // Line one: console identity (right) and device type (left).
        Component console = Component.translatable(SCREEN + "console", Component.translatable(summary.kind().translationKey()));
        int consoleWidth = Math.min(font.width(console), room / 2);
        graphics.drawString(font, fit(console, consoleWidth), HEADER_RIGHT - consoleWidth, HEADER_LINE_1, COLOR_TEXT, false);
        graphics.drawString(font, fit(Component.translatable(module.type().translationKey()), room - consoleWidth - 6),
                HEADER_LEFT, HEADER_LINE_1, COLOR_TITLE, false);

        // Line two: the console status (right) and the verdict (left).
        Component status = statusText();
        // With no status, as on an unlinked console, the verdict gets the whole line minus the
        // gap.
        int statusWidth = status == null ? 0 : Math.min(font.width(status), room / 2);
        if (status != null) {
            graphics.drawString(font, fit(status, statusWidth), HEADER_RIGHT - statusWidth, HEADER_LINE_2, statusColor(), false);
        }
        Component warning = warning();
        // A warning, when present, replaces the plain works or unlinked verdict and turns red.
        Component verdict = warning != null ? warning
                : Component.translatable(SCREEN + (summary.linked() ? "works" : "unlinked"));
        int verdictColor = warning != null ? COLOR_BAD : (summary.linked() ? COLOR_GOOD : COLOR_DIM);
        graphics.drawString(font, fit(verdict, room - statusWidth - 6), HEADER_LEFT, HEADER_LINE_2, verdictColor, false);
    }

    /** Why the selected function does not fit the linked machine, or null. */
    private @org.jetbrains.annotations.Nullable Component warning() {
        if (!summary.linked()) {
            return null;
        }
        ModuleFunction function = module.function();
        ModuleChoices.Fit fit = ModuleChoices.fit(function, summary.kind(), summary.pressurizer());
        // A missing pressurizer takes priority over any machine mismatch.
        if (fit == ModuleChoices.Fit.NO_PRESSURIZER) {
            return Component.translatable(SCREEN + "warning.pressurizer");
        }
        // The needed kind comes from the function itself when the machine is wrong; otherwise from
        // a stored metric or reading that does not match the linked kind, in that order.
        TargetKind needs = fit == ModuleChoices.Fit.WRONG_MACHINE ? ModuleChoices.needs(function)
                : function == ModuleFunction.LAMP_ALARM && !module.metric().watches(summary.kind()) ? module.metric().watches()
                : function == ModuleFunction.READING && module.reading().kind() != summary.kind() ? module.reading().kind()
                : null;
        // A wrong machine with no specific need reported gets its own generic warning.
        if (fit == ModuleChoices.Fit.WRONG_MACHINE && needs == null) {
            return Component.translatable(SCREEN + "warning.running");
        }
        return needs == null ? null : Component.translatable(SCREEN + "warning.machine",
                Component.translatable(needs.translationKey()));
    }

    private @org.jetbrains.annotations.Nullable Component statusText() {
        String status = summary.status();
        return switch (summary.kind()) {
            // An unlinked console shows no status. On no signal the status string is used as a
            // suffix of a fixed key, and other statuses with the mod's namespace are translated
            // while any other string is shown literally.
            case NONE -> null;
            case NO_SIGNAL -> Component.translatable("create_nuclearindustry.monitor.no_signal." + status);
            default -> status.startsWith("create_nuclearindustry.")
                    ? Component.translatable(status) : Component.literal(status);
        };
    }

    /** Colours the status by its words: alarms red, running green, the rest amber. */
    private int statusColor() {
        String status = summary.status();
        // Checks run in order, so a status matching both an alarm word and a running word is red;
        // anything unmatched falls through to amber.
        if (summary.kind() == TargetKind.NO_SIGNAL || status.contains("SCRAM") || status.equals("MELTING")
                || status.equals("Critical") || status.endsWith(".radiation") || status.endsWith(".tripped")) {
            return COLOR_BAD;
        }
        if (status.equals("Running") || status.endsWith(".running") || status.endsWith(".clear") || status.endsWith(".burning")) {
            return COLOR_GOOD;
        }
        return COLOR_WARN;
    }

    private Component optionsCaption() {
        ModuleFunction function = module.function();
        // The options caption follows the same function test as the list visibility in refresh.
        String key = function == ModuleFunction.LAMP_ALARM ? "metrics"
                : function == ModuleFunction.READING ? "readings"
                : module.isController() ? "controller" : "about";
        return Component.translatable(SCREEN + key);
    }

    /** Body text when no option list is shown: controller mode and the function description. */
    private void renderAbout(GuiGraphics graphics) {
        int x = OPTIONS_X + 3;
        int y = LIST_Y + 4;
        int width = OPTIONS_WIDTH - 6;
        int bottom = 122;
        // The mode text starts 22 px in, past the mode button drawn at the same corner, and the
        // body then starts 24 px lower.
        if (module.isController()) {
            Component mode = Component.translatable(KEY + (module.engaged() ? "mode.auto" : "mode.standby"));
            graphics.drawString(font, fit(mode, width - 22), x + 22, y + 5,
                    module.engaged() ? COLOR_GOOD : COLOR_WARN, false);
            y += 24;
            // For controllers the bottom is lowered by 12 px to reserve the line at y 113 for the
            // setpoint status.
            bottom -= 12; // room for the setpoint status line
        }
        Component description = Component.translatable(module.function().translationKey() + ".desc");
        for (FormattedCharSequence line : font.split(description, width)) {
            // Wrapped lines stop before one would cross the bottom, so long descriptions are cut
            // at a whole line.
            if (y + font.lineHeight > bottom) {
                break;
            }
            graphics.drawString(font, line, x, y, COLOR_DIM, false);
            y += font.lineHeight + 1;
        }
        if (module.isController()) {
            ControlModule live = menu.module();
            // The live demand is shown only when the module is engaged and the live module runs
            // the same function as the local one; in every other case the standby text is shown.
            Component state = live != null && module.engaged() && live.function() == module.function()
                    ? live.describeDemand()
                    : Component.translatable(KEY + "standby");
            Component line = Component.translatable(KEY + "setpoint", module.formatSetpoint(), state);
            graphics.drawString(font, fit(line, width), x, 113, COLOR_TEXT, false);
        }
    }

    @Override
    protected void renderForeground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderForeground(graphics, mouseX, mouseY, partialTicks);
        // Custom tooltips are skipped while an item is held on the cursor.
        if (module == null || !menu.getCarried().isEmpty()) {
            return;
        }
        List<Component> tooltip = hoverTooltip(mouseX, mouseY);
        if (!tooltip.isEmpty()) {
            graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
        }
    }

    private List<Component> hoverTooltip(int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        // The branches are exclusive and checked in order: header target, link code, frequency
        // slots, signal meter. The first match decides the tooltip.
        if (inBox(mouseX, mouseY, FOOTPRINT_X, FOOTPRINT_Y, FOOTPRINT_WIDTH, FOOTPRINT_HEIGHT) && summary.target() != null) {
            BlockPos pos = summary.target().pos();
            lines.add(Component.translatable("item.create_nuclearindustry.control_room_linker.target",
                    pos.getX(), pos.getY(), pos.getZ()));
        } else if (module.output() == OutputMode.ADVANCED_LINK
                && (inBox(mouseX, mouseY, FREQUENCY_X, LINK_ICON_Y, 16, 16) || inBox(mouseX, mouseY, CODE_X - 2, CODE_Y - 3, 26, 14))) {
            lines.add(Component.translatable(KEY + "link_code")
                    .withStyle(s -> s.withColor(AbstractSimiWidget.HEADER_RGB.getRGB())));
            lines.add(Component.translatable(SCREEN + "link_code_hint").withStyle(ChatFormatting.GRAY));
        } else if (inBox(mouseX, mouseY, FREQUENCY_X, LINK_ICON_Y, 16, 16)
                || inBox(mouseX, mouseY, FREQUENCY_X, FREQUENCY_FIRST_Y, 16, 16)
                || inBox(mouseX, mouseY, FREQUENCY_X, FREQUENCY_LAST_Y, 16, 16)) {
            lines.add(Component.translatable(KEY + "frequency")
                    .withStyle(s -> s.withColor(AbstractSimiWidget.HEADER_RGB.getRGB())));
            // Outside plain link mode the slots are inactive, so the hint says so instead of
            // telling the player how to set them.
            lines.add(Component.translatable(SCREEN + (module.output() == OutputMode.LINK
                    ? "frequency_hint" : "frequency_off")).withStyle(ChatFormatting.GRAY));
        } else if (inBox(mouseX, mouseY, METER_AREA_LEFT, METER_AREA_TOP, METER_AREA_RIGHT - METER_AREA_LEFT,
                METER_AREA_BOTTOM - METER_AREA_TOP)) {
            ControlModule live = menu.module();
            lines.add(Component.translatable(SCREEN + "signal", live != null ? live.signal() : 0)
                    .withStyle(s -> s.withColor(AbstractSimiWidget.HEADER_RGB.getRGB())));
            lines.add(Component.translatable(SCREEN + "signal_hint").withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /**
     * The hover zone over the right part of header line one, where the console label is drawn;
     * hovering it shows the linked target's block position.
     */
    private static final int FOOTPRINT_X = 146;
    private static final int FOOTPRINT_Y = 6;
    private static final int FOOTPRINT_WIDTH = 100;
    private static final int FOOTPRINT_HEIGHT = 10;

    /** Visual order, clipped with '...' to the given width. */
    private FormattedCharSequence fit(Component text, int maxWidth) {
        // The dots are measured and subtracted from the width first, clamped at zero, so the
        // clipped text plus the dots stays within maxWidth whenever maxWidth is at least the width
        // of the dots.
        if (font.width(text) <= maxWidth) {
            return text.getVisualOrderText();
        }
        String dots = "...";
        FormattedText cut = font.substrByWidth(text, Math.max(0, maxWidth - font.width(dots)));
        // The dots take the text's outer style, and the result is reordered for display like an
        // unclipped line.
        return Language.getInstance().getVisualOrder(FormattedText.composite(cut, FormattedText.of(dots, text.getStyle())));
    }

    /** One glyph per function -- enough to tell them apart at a glance. */
    private static AllIcons functionIcon(ModuleFunction function) {
        // The switch has no default, so a new ModuleFunction constant needs a case here.
        return switch (function) {
            case SCRAM, LAMP_SCRAM, TOKAMAK_SHUTDOWN -> AllIcons.I_STOP;
            case LAMP_RUNNING, TOKAMAK_START, TOKAMAK_FUEL -> AllIcons.I_PLAY;
            case TOGGLE -> AllIcons.I_ACTIVE;
            case PULSE -> AllIcons.I_SEND_ONLY;
            case AUTO_POWER, AUTO_TEMPERATURE, AUTO_PRESSURE, AUTO_FUSION_POWER -> AllIcons.I_REFRESH;
            case AUTO_SCRAM -> AllIcons.I_CONFIG_LOCKED;
            case ROD_TARGET, READING -> AllIcons.I_MOVE_GAUGE;
            case PZR_HEATERS, TOKAMAK_HEATING -> AllIcons.I_FX_SURFACE_ON;
            case PZR_SPRAY -> AllIcons.I_FX_BLEND;
            case SCRAM_THRESHOLD -> AllIcons.I_PRIORITY_HIGH;
            case SIGNAL_LEVEL -> AllIcons.I_SCROLL;
            case LAMP_ALARM -> AllIcons.I_PRIORITY_VERY_HIGH;
            case LAMP_NO_SIGNAL -> AllIcons.I_NONE;
            case LAMP_RELIEF_OPEN -> AllIcons.I_SEND_AND_RECEIVE;
            case CORE_VIEW -> AllIcons.I_VIEW_SCHEDULE;
            case PLASMA_VIEW -> AllIcons.I_FX_FIELD_ON;
            case LAMP_COLD_SHUTDOWN -> AllIcons.I_FX_FIELD_OFF;
        };
    }

    private static AllIcons outputIcon(OutputMode mode) {
        // This switch also has no default and covers all four output modes.
        return switch (mode) {
            case NONE -> AllIcons.I_DISABLE;
            case BELOW -> AllIcons.I_PRIORITY_VERY_LOW;
            case LINK -> AllIcons.I_SEND_ONLY;
            case ADVANCED_LINK -> AllIcons.I_CONFIG_LOCKED;
        };
    }

    /**
     * The scroll input for the module setting; coarse settings step by five
     * unless shift is held.
     */
    private final class SettingInput extends ScrollInput {

        SettingInput(int x, int y, int width, int height) {
            super(x, y, width, height);
        }

        @Override
        protected void updateTooltip() {
            // The tooltip is rebuilt from the current module on each update rather than being
            // appended to.
            toolTip.clear();
            if (module == null) {
                return;
            }
            toolTip.add(settingCaption().copy().withStyle(s -> s.withColor(HEADER_RGB.getRGB())));
            toolTip.add(Component.translatable(SCREEN + "scroll")
                    .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY));
            // The fine-step hint is added only when the plain scroll steps by five.
            if (ModuleChoices.coarseSetting(module.type(), module.function())) {
                toolTip.add(Component.translatable(SCREEN + "scroll_fine")
                        .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY));
            }
        }

        @Override
        public void onChanged() {
            super.onChanged();
            // Uses the same right-alignment formula as refresh, so the label stays flush right as
            // its width changes while scrolling.
            settingLabel.text = Component.literal(settingText());
            settingLabel.setX(leftPos + SETTING_X + SETTING_WIDTH - 4 - font.width(settingLabel.text));
        }
    }
}
