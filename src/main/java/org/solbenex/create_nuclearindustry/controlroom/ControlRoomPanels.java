/*
 * Turns the state of control-room block entities into PanelCard readouts built from translation
 * keys, fields, bars and notes. For a desk, surface resolves the slot under the cursor and falls
 * back to the console card when nothing is fitted there. Otherwise it prefers the module stored at
 * the slot group's head cell. module then assembles the card in a fixed order: header and status,
 * a function-specific body, the redstone output section, and the footer. One accent colour is
 * computed per module and reused by the body's value and bars. All methods are static and share
 * only the two key prefixes.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.CoreMap;
import org.solbenex.create_nuclearindustry.controlroom.desk.LedGroups;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurface;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurfaceBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.OutputMode;
import org.solbenex.create_nuclearindustry.controlroom.desk.PlasmaSection;
import org.solbenex.create_nuclearindustry.controlroom.desk.ReadingValue;
import org.solbenex.create_nuclearindustry.controlroom.desk.TrendRing;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoGearboxBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoPlan;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.panel.PanelCard;

/**
 * Builds the {@link PanelCard}s shown for the control-room blocks: control desk
 * modules and consoles, advanced redstone links and servo gearboxes.
 */
public final class ControlRoomPanels {

    /**
     * Prefix for the panel translation keys; each key is built by concatenation, for example P +
     * "status.online".
     */
    private static final String P = "create_nuclearindustry.panel.";
    /**
     * Prefix for the control-module keys used for controller modes and output labels.
     */
    private static final String M = "create_nuclearindustry.control_module.";

    /**
     * Static helpers only, so no instances are made.
     */
    private ControlRoomPanels() {
    }

    /** The card for the slot under {@code hit}, or the console card if no module is fitted there. */
    public static PanelCard surface(ControlDeskBlockEntity desk, Vec3 hit) {
        BlockState state = desk.getBlockState();
        ModuleSurface surface = ModuleSurface.of(state);
        // Maps the hit vector, relative to this desk block, to a slot index on the surface.
        int slot = ModuleSurfaceBlock.slotAt(state, desk.getBlockPos(), hit);
        // A module is looked up only when the block state has a surface and that surface has the
        // slot; in every other case the console card is shown.
        ControlModule module = surface != null && surface.hasSlot(state, slot) ? desk.module(slot) : null;
        if (module == null) {
            // The console card is keyed -1, while module cards are keyed by their slot index
            // below.
            return console(desk).key(-1);
        }
        // Prefer the module stored at the head cell of the slot's group, if there is one.
        if (desk.getLevel() != null) {
            LedGroups.Cell head = ModuleSurfaceBlock.headOf(desk.getLevel(), desk.getBlockPos(), slot);
            // Falls back to the local module unless the head position holds a desk that actually
            // has a module in the head slot.
            if (desk.getLevel().getBlockEntity(head.pos()) instanceof ControlDeskBlockEntity headDesk
                    && headDesk.module(head.slot()) != null) {
                module = headDesk.module(head.slot());
            }
        }
        // The key and kicker use the slot that was hit, even when the module came from the head
        // cell.
        return module(desk, slot, module).key(slot);
    }

    /** The readout card for one fitted module. */
    public static PanelCard module(ControlDeskBlockEntity desk, int slot, ControlModule module) {
        boolean linked = desk.getTarget() != null;
        // Computed once and passed to body, so the big value and bars match the header colour.
        int accent = accent(module, linked);
        // Title preference is the user label, then the reading's name for READING modules, then
        // the function's name.
        Component title = !module.label().isEmpty()
                ? Component.literal(module.label())
                : module.function() == ModuleFunction.READING
                        ? Component.translatable(module.reading().translationKey())
                        : Component.translatable(module.function().translationKey());
        PanelCard card = new PanelCard(kicker(desk, slot), title,
                Component.translatable(module.type().translationKey()), accent);
        // The status checks run in order: no target gives amber, a target the module cannot use
        // gives red, otherwise green. The flag is true only in the first two cases.
        if (!linked) {
            card.status(Component.translatable(P + "status.unlinked"), PanelCard.AMBER, true);
        } else if (!module.active()) {
            card.status(Component.translatable(P + "status.wrong_target"), PanelCard.RED, true);
        } else {
            card.status(Component.translatable(P + "status.online"), PanelCard.GREEN, false);
        }
        body(card, module, accent);
        output(card, module);
        card.footer(footer(desk));
        return card;
    }

    private static int accent(ControlModule module, boolean linked) {
        // Fault colours come first and mirror the status line: amber when unlinked, red when
        // linked but inactive.
        if (!linked || !module.active()) {
            return linked ? PanelCard.RED : PanelCard.AMBER;
        }
        // LED displays stay amber whenever they are online, whatever their function.
        if (module.type() == ModuleType.LED_DISPLAY) {
            return PanelCard.AMBER;
        }
        if (module.isController()) {
            // Controllers are green only when engaged with non-negative demand; engaged with
            // demand -0.2 gives amber.
            return module.engaged() && module.demand() >= 0.0f ? PanelCard.GREEN : PanelCard.AMBER;
        }
        if (module.type() == ModuleType.LAMP) {
            // A lamp counts as lit above 0.5 and takes its function colour; an unlit lamp is cyan.
            return module.shown() > 0.5f ? lampColor(module.function()) : PanelCard.CYAN;
        }
        return PanelCard.CYAN;
    }

    /** The lamp's high-state color. */
    private static int lampColor(ModuleFunction function) {
        // Running lamps are green and no-signal lamps amber; every other lamp function lights red.
        return switch (function) {
            case LAMP_RUNNING -> PanelCard.GREEN;
            case LAMP_NO_SIGNAL -> PanelCard.AMBER;
            default -> PanelCard.RED;
        };
    }

    private static void body(PanelCard card, ControlModule module, int accent) {
        // The checks go by function, except that controllers are matched by isController before
        // the remaining specific functions. The last branch treats everything else as an on/off
        // switch.
        ModuleFunction function = module.function();
        // Same 0.5 threshold as the lamp accent, so the on/off text agrees with the lamp colour.
        boolean on = module.shown() > 0.5f;
        if (function == ModuleFunction.READING) {
            // When a label replaces the title, the reading's name would otherwise be lost, so it
            // is repeated as a field.
            if (!module.label().isEmpty()) {
                card.add(new PanelCard.Field(Component.translatable(P + "reading"),
                        Component.translatable(module.reading().translationKey()), PanelCard.TEXT));
            }
            card.add(new PanelCard.BigValue(Component.literal(number(module)),
                    ReadingValue.unit(module.reading()), accent));
            card.add(new PanelCard.Bar(Component.translatable(P + "scale"), module.shown(),
                    percent(module.shown()), accent));
            if (module.type() == ModuleType.BAR_GRAPH) {
                // setting is the alarm level in percent. The field turns red when the module is
                // active and the scaled reading reaches it: shown 0.82 and setting 80 gives 82 ≥
                // 80, so red.
                card.add(new PanelCard.Field(Component.translatable(P + "alarm_level"),
                        Component.literal(module.setting() + "%"),
                        module.active() && module.shown() * 100.0f >= module.setting()
                                ? PanelCard.RED : PanelCard.TEXT));
            } else if (module.type() == ModuleType.TREND_RECORDER) {
                // The span shown is 48 times the seconds that TrendRing.secondsFor gives for the
                // setting.
                card.add(new PanelCard.Field(Component.translatable(P + "trend_span"),
                        Component.translatable(P + "trend_span_value",
                                48 * TrendRing.secondsFor(module.setting())),
                        PanelCard.TEXT));
            }
        } else if (function == ModuleFunction.CORE_VIEW) {
            coreMap(card, module.display(), accent);
        } else if (function == ModuleFunction.PLASMA_VIEW) {
            plasma(card, module.display(), accent);
        } else if (module.isController()) {
            card.add(new PanelCard.Field(Component.translatable(P + "mode"),
                    Component.translatable(M + (module.engaged() ? "mode.auto" : "mode.standby")),
                    module.engaged() ? PanelCard.GREEN : PanelCard.AMBER));
            card.add(new PanelCard.BigValue(Component.literal(module.formatSetpoint()), "", accent));
            card.add(new PanelCard.Field(Component.translatable(P + "demand"),
                    module.describeDemand(), PanelCard.TEXT));
            // setting holds a percentage here; 35 becomes a 0.35 bar labelled "35%".
            card.add(new PanelCard.Bar(Component.translatable(P + "setpoint"),
                    module.setting() / 100.0f, percent(module.setting() / 100.0f), accent));
        } else if (function == ModuleFunction.ROD_TARGET) {
            // The rod position fraction is rounded to a whole percent: 0.374 shows as 37.
            card.add(new PanelCard.BigValue(
                    Component.literal(Integer.toString(Math.round(module.shown() * 100.0f))), "%", accent));
            card.add(new PanelCard.Bar(Component.translatable(P + "rods_in"),
                    module.shown(), percent(module.shown()), accent));
        } else if (function == ModuleFunction.SCRAM_THRESHOLD) {
            // Maps the 0..1 fraction linearly to 500..3900 °C; shown 0.5 gives 500 + 1700 = 2200.
            int threshold = Math.round(500.0f + module.shown() * 3400.0f);
            card.add(new PanelCard.BigValue(Component.literal(Integer.toString(threshold)), "°C", accent));
            card.add(new PanelCard.Bar(Component.translatable(P + "threshold"),
                    module.shown(), percent(module.shown()), accent));
        } else if (function == ModuleFunction.SIGNAL_LEVEL) {
            // setting is a redstone level out of 15; 12 shows as "12/15" with a 0.8 bar.
            card.add(new PanelCard.BigValue(Component.literal(Integer.toString(module.setting())), "/15", accent));
            card.add(new PanelCard.Bar(Component.translatable(P + "level"),
                    module.setting() / 15.0f, Component.literal(module.setting() + "/15"), accent));
        } else if (function == ModuleFunction.LAMP_ALARM) {
            card.add(new PanelCard.Field(Component.translatable(P + "alarm"),
                    Component.translatable(module.metric().getTranslationKey()), PanelCard.TEXT));
            // Flag metrics have no numeric threshold, so only other metrics show one, formatted by
            // the metric itself.
            if (!module.metric().isFlag()) {
                card.add(new PanelCard.Field(Component.translatable(P + "threshold"),
                        Component.literal(module.metric().format(module.setting())), PanelCard.TEXT));
            }
            // A lit alarm is always red, unlike other switches, which use the accent.
            card.add(new PanelCard.BigValue(onOff(on), "", on ? PanelCard.RED : PanelCard.DIM));
        } else {
            card.add(new PanelCard.BigValue(onOff(on), "", on ? accent : PanelCard.DIM));
            // Only guarded buttons add the cover state, and an open cover is highlighted amber.
            if (module.type() == ModuleType.GUARDED_BUTTON) {
                card.add(new PanelCard.Field(Component.translatable(P + "cover"),
                        Component.translatable(P + (module.coverOpen() ? "cover.open" : "cover.closed")),
                        module.coverOpen() ? PanelCard.AMBER : PanelCard.TEXT));
            }
        }
    }

    private static void coreMap(PanelCard card, byte[] map, int accent) {
        int side = CoreMap.side(map);
        // A side of 0 means there is no map to read, so a dim dash replaces the grid and bars.
        if (side == 0) {
            card.add(new PanelCard.BigValue(Component.literal("-"), "", PanelCard.DIM));
            return;
        }
        // Both averages are NaN when the map has no cell of that kind, and the matching bar is
        // then left out.
        float rods = average(map, CoreMap.Kind.CONTROL);
        float burn = average(map, CoreMap.Kind.FUEL);
        card.add(new PanelCard.Grid(List.of(
                new PanelCard.Field(Component.translatable(P + "core.fuel"),
                        Component.literal(Integer.toString(CoreMap.count(map, CoreMap.Kind.FUEL))), PanelCard.TEXT),
                new PanelCard.Field(Component.translatable(P + "core.channels"),
                        Component.literal(Integer.toString(CoreMap.count(map, CoreMap.Kind.CONTROL))), PanelCard.TEXT),
                new PanelCard.Field(Component.translatable(P + "core.moderator"),
                        Component.literal(Integer.toString(CoreMap.count(map, CoreMap.Kind.MODERATOR))), PanelCard.TEXT),
                new PanelCard.Field(Component.translatable(P + "core.reflector"),
                        Component.literal(Integer.toString(CoreMap.count(map, CoreMap.Kind.REFLECTOR))), PanelCard.TEXT))));
        if (!Float.isNaN(rods)) {
            card.add(new PanelCard.Bar(Component.translatable(P + "rods_in"),
                    rods, percent(rods), accent));
        }
        if (!Float.isNaN(burn)) {
            card.add(new PanelCard.Bar(Component.translatable(P + "core.burnup"),
                    burn, percent(burn), burn > 0.75f ? PanelCard.AMBER : accent));
        }
    }

    /** Mean value over the cells of the given kind, or NaN if there are none. */
    private static float average(byte[] map, CoreMap.Kind kind) {
        // Walks every cell of the square map and averages only cells of the requested kind. NaN
        // cell values are skipped, so they neither count nor poison the sum.
        int side = CoreMap.side(map);
        float sum = 0.0f;
        int count = 0;
        for (int row = 0; row < side; row++) {
            for (int column = 0; column < side; column++) {
                float value = CoreMap.value(map, column, row);
                if (CoreMap.kind(map, column, row) == kind && !Float.isNaN(value)) {
                    sum += value;
                    count++;
                }
            }
        }
        // With no matching cells this returns NaN rather than dividing by zero.
        return count == 0 ? Float.NaN : sum / count;
    }

    private static void plasma(PanelCard card, byte[] data, int accent) {
        PlasmaSection.Look look = PlasmaSection.decode(data);
        // A null decode means the data cannot be shown, so a dim dash replaces the plasma details.
        if (look == null) {
            card.add(new PanelCard.BigValue(Component.literal("-"), "", PanelCard.DIM));
            return;
        }
        // The phase byte is read unsigned and clamped, so an index past the last phase shows the
        // last phase.
        TokamakPhase phase = TokamakPhase.values()[
                Math.min(TokamakPhase.values().length - 1, data[0] & 0xFF)];
        card.add(new PanelCard.Field(Component.translatable(P + "plasma.phase"),
                Component.translatable(phase.langKey()),
                look.tripped() ? PanelCard.RED : look.plasma() ? PanelCard.GREEN : PanelCard.TEXT));
        // Bytes are read unsigned and scaled to 0..1; 0x80 gives 128/255, about 0.50.
        float temperature = (data[1] & 0xFF) / 255.0f;
        float instability = (data[3] & 0xFF) / 255.0f;
        card.add(new PanelCard.Bar(Component.translatable(P + "plasma.temperature"),
                temperature, percent(temperature), accent));
        card.add(new PanelCard.Bar(Component.translatable(P + "plasma.instability"),
                instability, percent(instability),
                instability > 0.6f ? PanelCard.RED : instability > 0.3f ? PanelCard.AMBER : PanelCard.GREEN));
        card.add(new PanelCard.Field(Component.translatable(P + "plasma.field_lines"),
                Component.literal(Integer.toString(look.fieldLines())), PanelCard.TEXT));
    }

    private static void output(PanelCard card, ControlModule module) {
        card.add(new PanelCard.Section(Component.translatable(P + "redstone")));
        OutputMode output = module.output();
        if (output == OutputMode.ADVANCED_LINK) {
            // The advanced link code shows amber once LinkCode.complete accepts it, and red while
            // it is incomplete.
            card.add(new PanelCard.Code(Component.translatable(M + "output.advanced_link"),
                    module.linkCode(), LinkCode.complete(module.linkCode()) ? PanelCard.AMBER : PanelCard.RED));
        } else if (output == OutputMode.LINK) {
            // Plain links show their two frequency items in order, first then last.
            card.add(new PanelCard.Items(Component.translatable(M + "output.link"),
                    List.of(module.frequencyFirst(), module.frequencyLast())));
        } else {
            // Any other output mode shows only its translated name.
            card.add(new PanelCard.Field(Component.translatable(P + "output"),
                    Component.translatable(output.translationKey()), PanelCard.TEXT));
        }
        // The current signal is added after every output variant.
        card.add(new PanelCard.Signal(Component.translatable(P + "signal"), module.signal()));
    }

    /** The card for a control desk without a module under the cursor. */
    public static PanelCard console(ControlDeskBlockEntity desk) {
        var target = desk.getTarget();
        int fitted = 0;
        int slots = 0;
        ModuleSurface surface = ModuleSurface.of(desk.getBlockState());
        // Counts only the slots this block state's surface offers. If there is no surface, both
        // counts stay 0.
        for (int slot = 0; slot < ControlDeskBlockEntity.SLOTS; slot++) {
            if (surface != null && surface.hasSlot(desk.getBlockState(), slot)) {
                slots++;
                if (desk.module(slot) != null) {
                    fitted++;
                }
            }
        }
        // The subtitle "fitted/slots" reads, for example, "3/4" for three modules in four slots.
        PanelCard card = new PanelCard(desk.getBlockState().getBlock().getName(),
                Component.translatable(P + "console"), Component.literal(fitted + "/" + slots),
                target == null ? PanelCard.AMBER : PanelCard.CYAN);
        if (target == null) {
            card.status(Component.translatable(P + "status.unlinked"), PanelCard.AMBER, true);
        } else {
            card.status(Component.translatable(P + "status.linked"), PanelCard.GREEN, false);
        }
        card.add(new PanelCard.Field(Component.translatable(P + "target"),
                target == null ? Component.literal("-")
                        : Component.literal(target.pos().getX() + " " + target.pos().getY() + " " + target.pos().getZ()),
                PanelCard.TEXT));
        card.add(new PanelCard.Field(Component.translatable(P + "console_blocks"),
                Component.literal(Integer.toString(desk.consoleSize())), PanelCard.TEXT));
        card.add(new PanelCard.Field(Component.translatable(P + "modules"),
                Component.literal(fitted + " / " + slots), PanelCard.TEXT));
        card.add(new PanelCard.Bar(Component.translatable(P + "slots_used"),
                slots == 0 ? 0.0f : (float) fitted / slots,
                Component.literal(fitted + "/" + slots), target == null ? PanelCard.AMBER : PanelCard.CYAN));
        // The hint tells the player to link the desk first, and once it is linked to fit a module.
        card.add(new PanelCard.Note(Component.translatable(
                target == null ? P + "hint.link" : P + "hint.module")));
        return card;
    }

    /** The card for an Advanced Redstone Link. */
    public static PanelCard link(AdvancedRedstoneLinkBlockEntity link) {
        boolean receiver = link.isReceiver();
        boolean complete = LinkCode.complete(link.getCode());
        int accent = receiver ? PanelCard.CYAN : PanelCard.AMBER;
        PanelCard card = new PanelCard(link.getBlockState().getBlock().getName(),
                Component.translatable(P + (receiver ? "receiver" : "transmitter")),
                Component.literal(receiver ? "RX" : "TX"), accent);
        // A missing or incomplete code outranks the signal state, so an incomplete link never
        // reports transmitting or receiving.
        if (!complete) {
            card.status(Component.translatable(P + "status.no_code"), PanelCard.RED, true);
        } else if (link.signal() > 0) {
            card.status(Component.translatable(P + (receiver ? "status.receiving" : "status.transmitting")),
                    PanelCard.GREEN, false);
        } else {
            card.status(Component.translatable(P + "status.idle"), PanelCard.DIM, false);
        }
        card.add(new PanelCard.Code(Component.translatable(P + "code"), link.getCode(),
                complete ? accent : PanelCard.RED));
        card.add(new PanelCard.Signal(Component.translatable(P + "signal"), link.signal()));
        card.add(new PanelCard.Field(Component.translatable(P + "range"),
                Component.translatable(P + "blocks", linkRange()), PanelCard.TEXT));
        card.add(new PanelCard.Note(Component.translatable(P + "hint.code")));
        card.add(new PanelCard.Note(Component.translatable(
                P + (receiver ? "hint.to_transmitter" : "hint.to_receiver"))));
        return card;
    }

    /** The card for a Servo Gearbox. */
    public static PanelCard servo(ServoGearboxBlockEntity servo) {
        String s = P + "servo.";
        ServoGearboxBlockEntity.Status status = servo.status();
        PanelCard card = new PanelCard(Component.translatable(s + "kicker"),
                servo.getBlockState().getBlock().getName(), Component.literal("SERVO"), PanelCard.CYAN);
        // The switch expression has no default, so a new Status constant needs a case here before
        // this compiles.
        int color = switch (status) {
            case HOLDING -> PanelCard.GREEN;
            case EXTENDING, RETRACTING -> PanelCard.AMBER;
            case NO_ROTATION -> PanelCard.DIM;
            case NO_ACTUATOR, STALLED -> PanelCard.RED;
        };
        // The key comes from the lowercased constant name, so NO_ROTATION becomes
        // "servo.status.no_rotation". Only STALLED sets the status flag.
        card.status(Component.translatable(s + "status." + status.name().toLowerCase(Locale.ROOT)),
                color, status == ServoGearboxBlockEntity.Status.STALLED);
        card.add(new PanelCard.Signal(Component.translatable(P + "signal"), servo.signal()));
        // Position and target are shown only when at least one actuator is attached.
        if (servo.actuators() > 0) {
            // Normalize against the usable stroke.
            int usable = ServoPlan.usableStroke(servo.stroke(), servo.range());
            // A usable stroke of 0 or less gives an empty bar instead of a division by zero.
            // Otherwise the fraction is clamped to 0..1, so position 3.5 with usable 7 gives 0.5.
            float fraction = usable <= 0 ? 0.0f
                    : Math.max(0.0f, Math.min(1.0f, servo.position() / usable));
            card.add(new PanelCard.Bar(Component.translatable(s + "position"), fraction,
                    Component.translatable(P + "unit.of",
                            String.format(Locale.ROOT, "%.1f", servo.position()), usable),
                    PanelCard.CYAN));
            card.add(new PanelCard.Field(Component.translatable(P + "target"),
                    Component.translatable(P + "blocks", servo.target()), PanelCard.TEXT));
            // The actuator count is shown only when there is more than one.
            if (servo.actuators() > 1) {
                card.add(new PanelCard.Field(Component.translatable(s + "actuators"),
                        Component.literal(Integer.toString(servo.actuators())), PanelCard.TEXT));
            }
        }
        // With actuators attached and a range shorter than the stroke, both are shown (stroke 10,
        // range 6); otherwise the stroke is shown alone.
        Component stroke = servo.actuators() > 0 && servo.range() < servo.stroke()
                ? Component.translatable(s + "stroke_reach", servo.stroke(), servo.range())
                : Component.translatable(P + "blocks", servo.stroke());
        card.add(new PanelCard.Field(Component.translatable(s + "stroke"), stroke, PanelCard.TEXT));
        card.add(new PanelCard.Field(Component.translatable(P + "mode"),
                Component.translatable(servo.mode().getTranslationKey()), PanelCard.TEXT));
        card.add(new PanelCard.Note(Component.translatable(s + "hint.sides")));
        card.footer(Component.translatable(s + "footer", servo.comparatorSignal()));
        return card;
    }

    private static String linkRange() {
        try {
            // Reading the server config can throw a RuntimeException; the card then shows "?"
            // instead of failing.
            return Integer.toString(AllConfigs.server().logistics.linkRange.get());
        } catch (RuntimeException notLoaded) {
            return "?";
        }
    }

    private static Component kicker(ControlDeskBlockEntity desk, int slot) {
        // Copies the block name before appending so the shared name component is not modified. The
        // slot is shown 1-based, so slot 0 reads as slot 1.
        return desk.getBlockState().getBlock().getName().copy()
                .append(" \u00b7 ")
                .append(Component.translatable(P + "slot", slot + 1));
    }

    private static Component footer(ControlDeskBlockEntity desk) {
        GlobalPos target = desk.getTarget();
        // Linked desks show the target's x, y and z; unlinked desks show a fixed key. Both then
        // get the console size appended.
        MutableComponent link = target == null
                ? Component.translatable(P + "footer.unlinked")
                : Component.translatable(P + "footer.linked",
                        target.pos().getX(), target.pos().getY(), target.pos().getZ());
        return link.append(" \u00b7 ")
                .append(Component.translatable(P + "footer.console", desk.consoleSize()));
    }

    private static String number(ControlModule module) {
        float value = module.value();
        // A NaN value shows "---". Otherwise the decimals come from the reading, so 2 decimals
        // turns 3.14159 into "3.14".
        return Float.isNaN(value) ? "---"
                : String.format(Locale.ROOT,
                        "%." + ReadingValue.decimals(module.reading()) + "f", value);
    }

    private static Component percent(float fraction) {
        // Clamps before rounding: 1.3 shows "100%", -0.2 shows "0%" and 0.456 shows "46%".
        return Component.literal(Math.round(Math.max(0.0f, Math.min(1.0f, fraction)) * 100.0f) + "%");
    }

    private static Component onOff(boolean on) {
        return Component.translatable(P + (on ? "on" : "off"));
    }
}
