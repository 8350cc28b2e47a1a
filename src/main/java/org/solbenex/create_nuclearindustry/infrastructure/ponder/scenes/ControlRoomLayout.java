/*
 * Builds the fixed data for the Control Room ponder scenes: where the screens and consoles sit,
 * which module faces go in each console slot, and what the monitors, annunciators and chart
 * recorder show. fits() runs four wall builders in turn, and each adds Fit entries made of Face
 * values; Fit.write and Face.write then turn those into NBT slot lists. The three reading
 * factories feed screen(), which writes geometry, target, reading and a rising history into a
 * caller-supplied tag. annunciator(), boardFirstOut() and chart() fill tags the same way. Every
 * value is computed from fixed numbers, seeds and sine terms, so each call yields the same data.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.controlroom.AlarmMetric;
import org.solbenex.create_nuclearindustry.controlroom.MonitorConfig;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartBuffer;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.CoreMap;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.PlasmaSection;
import org.solbenex.create_nuclearindustry.controlroom.desk.TrendRing;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;

/**
 * The Control Room set-piece: screen geometry, the module placements on every console, and deterministic demo
 * readings, annunciator and chart data for the ponder scenes.
 */
public final class ControlRoomLayout {

    /**
     * The class has only static members, so the private constructor stops it from being
     * instantiated.
     */
    private ControlRoomLayout() {
    }

    /**
     * One Monitor screen: the origin corner plus its size in panels.
     */
    public record Screen(BlockPos origin, int width, int height) {
    }

    /**
     * The reactor screen on the back wall.
     */
    public static final Screen REACTOR_SCREEN = new Screen(new BlockPos(11, 2, 17), 6, 3);
    /**
     * The tokamak screen on the east wall.
     */
    public static final Screen TOKAMAK_SCREEN = new Screen(new BlockPos(17, 2, 8), 3, 2);
    /**
     * The turbine screen on the east wall.
     */
    public static final Screen TURBINE_SCREEN = new Screen(new BlockPos(17, 2, 13), 3, 2);

    /**
     * Every Monitor screen.
     */
    public static final List<Screen> SCREENS = List.of(REACTOR_SCREEN, TOKAMAK_SCREEN, TURBINE_SCREEN);

    // ---------------- Operators' console ---------------

    public static final BlockPos SCRAM_DESK = new BlockPos(9, 1, 13);
    /**
     * The operators' console runs along z=13 from x=4 to x=14. The desk at x=13 has no constant
     * and is placed by coordinates in operatorsConsole.
     */
    public static final BlockPos CORE_MAP_DESK = new BlockPos(8, 1, 13);
    public static final BlockPos CONTROLLER_DESK = new BlockPos(7, 1, 13);
    public static final BlockPos SCREEN_DESK = new BlockPos(6, 1, 13);
    public static final BlockPos LED_DESK = new BlockPos(10, 1, 13);
    public static final BlockPos SWITCH_DESK = new BlockPos(11, 1, 13);
    public static final BlockPos BAR_DESK = new BlockPos(12, 1, 13);
    public static final BlockPos PRESSURIZER_DESK = new BlockPos(5, 1, 13);
    public static final BlockPos WEST_CORNER = new BlockPos(4, 1, 13);
    public static final BlockPos EAST_CORNER = new BlockPos(14, 1, 13);
    /**
     * The two arms running back from the console corners.
     */
    public static final BlockPos WEST_ARM = new BlockPos(4, 1, 12);
    /**
     * Each arm continues one block further back, ending at z=11.
     */
    public static final BlockPos WEST_ARM_END = new BlockPos(4, 1, 11);
    public static final BlockPos EAST_ARM = new BlockPos(14, 1, 12);
    public static final BlockPos EAST_ARM_END = new BlockPos(14, 1, 11);

    /**
     * The supervisor's tables.
     */
    public static final BlockPos SUPERVISOR_LEDS = new BlockPos(9, 1, 6);
    /**
     * The supervisor tables sit in a row at z=6. Their neighbours at x=7, 8 and 11 are placed by
     * literal coordinates in supervisorTables.
     */
    public static final BlockPos SUPERVISOR_SWITCHES = new BlockPos(10, 1, 6);
    /**
     * This plasma panel sits on the east wall at x=17, one row above TOKAMAK_CONTROLS.
     */
    public static final BlockPos PLASMA_PANEL = new BlockPos(17, 3, 11);
    // ---------------- East wall ---------------

    public static final BlockPos TOKAMAK_CONTROLS = new BlockPos(17, 2, 12);
    // ---------------- Back wall ---------------

    public static final BlockPos BACK_CORE_MAP = new BlockPos(13, 3, 17);
    /**
     * The back wall is the plane z=17. backWall places trend panels at x=4 and x=14 and bar panels
     * at x=1, so these two constants name one position of each kind.
     */
    public static final BlockPos BACK_TRENDS = new BlockPos(4, 3, 17);

    /**
     * This matches the bar column at x=1 in backWall.
     */
    public static final BlockPos BACK_BARS = new BlockPos(1, 3, 17);
    /**
     * It lies inside the back-wall LED row, which backLeds fills from x=6 to x=11.
     */
    public static final BlockPos BACK_LEDS = new BlockPos(9, 1, 17);
    /**
     * A back-wall position five blocks up, separate from the wider ANNUNCIATOR_BOARD.
     */
    public static final BlockPos ANNUNCIATOR = new BlockPos(8, 5, 17);
    /**
     * The reactor annunciator board on the back wall.
     */
    public static final BlockPos ANNUNCIATOR_BOARD = new BlockPos(16, 5, 17);
    /**
     * annunciator() writes this as the board's Width with a Height of 1.
     */
    public static final int ANNUNCIATOR_BOARD_WIDTH = 16;
    /**
     * The tokamak annunciator board on the east wall.
     */
    public static final BlockPos TOKAMAK_BOARD = new BlockPos(17, 4, 7);
    /**
     * annunciator() writes this width for tokamak panels, in place of the reactor board's 16.
     */
    public static final int TOKAMAK_BOARD_WIDTH = 10;
    /**
     * Fixed back-wall spots for the chart recorder and the two alarms; chart() writes recorder
     * data without taking a position.
     */
    public static final BlockPos CHART_RECORDER = new BlockPos(2, 1, 17);
    public static final BlockPos ALARM = new BlockPos(6, 6, 17);
    public static final BlockPos ALARM_EAST = new BlockPos(11, 6, 17);

    /**
     * The reactor the demo content points at.
     */
    public static final GlobalPos REACTOR = GlobalPos.of(Level.OVERWORLD, new BlockPos(9, 1, -40));
    /**
     * The tokamak the demo content points at.
     */
    public static final GlobalPos TOKAMAK = GlobalPos.of(Level.OVERWORLD, new BlockPos(60, 1, 9));
    /**
     * The turbine the Turbine Monitor screen points at.
     */
    public static final GlobalPos TURBINE = GlobalPos.of(Level.OVERWORLD, new BlockPos(40, 1, -20));

    // =====================================================================================
    // Modules
    // =====================================================================================

    private static final String STATUS = "create_nuclearindustry.control_room.status.";

    /**
     * One module to place: the module, its demo state, and its display data.
     */
    public record Face(ControlModule module, float shown, float value, byte[] display, boolean coverOpen, float demand) {
        /**
         * Delegates to the wrapped module, so the type is never stored twice.
         */
        public ModuleType type() {
            return module.type();
        }

        /**
         * Returns a copy with a new shown fraction; the display array is passed on to the copy,
         * not cloned.
         */
        public Face withShown(float newShown) {
            return new Face(module, newShown, value, display, coverOpen, demand);
        }

        /**
         * Returns a copy whose only change is the cover state; Face.write turns this into the
         * Cover entry.
         */
        public Face withCover(boolean open) {
            return new Face(module, shown, value, display, open, demand);
        }

        /**
         * The module's tag together with its demo state.
         */
        CompoundTag write(HolderLookup.Provider registries) {
            // Starts from the module's own tag and layers the demo state on top, so keys written
            // below override any of the same name.
            CompoundTag tag = module.write(registries);
            // Every placed face is written as active, whatever its function.
            tag.putBoolean("Active", true);
            tag.putFloat("Shown", shown);
            // Scales the 0..1 shown fraction onto a 0..15 signal, e.g. shown 0.62 gives round(9.3)
            // = 9.
            tag.putInt("Signal", Math.round(shown * 15));
            // Only READING modules carry Value. Other faces keep NaN, which is never written.
            if (module.function() == ModuleFunction.READING) {
                tag.putFloat("Value", value);
            }
            // A closed cover writes nothing; an open one writes a fixed 100.
            if (coverOpen) {
                tag.putInt("Cover", 100);
            }
            // Trend recorders keep their samples under Trend. Other faces write Display only when
            // the array is non-empty, so faces built with NONE store no display data.
            if (type() == ModuleType.TREND_RECORDER) {
                tag.putByteArray("Trend", display);
            } else if (display.length > 0) {
                tag.putByteArray("Display", display);
            }
            // Demand is written only for controllers, which are the only faces built with a
            // non-zero demand.
            if (module.isController()) {
                tag.putFloat("Demand", demand);
            }
            return tag;
        }
    }

    /**
     * The faces placed at one position, by slot.
     */
    public record Fit(BlockPos pos, Face[] faces) {
        /**
         * The placed faces, each tagged with its slot; empty slots and slots past the fourth are skipped.
         */
        public ListTag write(HolderLookup.Provider registries) {
            // Builds one entry per occupied slot. The Slot key lets a reader put faces back in
            // place even when earlier slots are empty.
            ListTag list = new ListTag();
            // The loop caps slots at four, so any extra varargs faces are ignored.
            for (int slot = 0; slot < faces.length && slot < 4; slot++) {
                // A null face leaves a gap. For example, the console corners store only slots 2
                // and 3.
                if (faces[slot] != null) {
                    CompoundTag entry = faces[slot].write(registries);
                    entry.putInt("Slot", slot);
                    list.add(entry);
                }
            }
            return list;
        }
    }

    /**
     * A shared empty array that means "no display data". Face.write skips it because its length is
     * zero.
     */
    private static final byte[] NONE = new byte[0];

    /**
     * The common builder for discrete modules: no reading value (NaN), no display, cover closed
     * and zero demand; only the shown fraction varies.
     */
    private static Face face(ModuleType type, ModuleFunction function, float shown) {
        return new Face(new ControlModule(type).withFunction(function), shown, Float.NaN, NONE, false, 0F);
    }

    // -- discrete surfaces -------------------------------------------------------------

    static Face lamp(ModuleFunction function, boolean lit) {
        // A lit lamp is shown at 1, giving Signal 15; an unlit one gives 0.
        return face(ModuleType.LAMP, function, lit ? 1F : 0F);
    }

    /**
     * The lever position maps to 1 or 0 in the same way as a lamp.
     */
    static Face lever(ModuleFunction function, boolean on) {
        return face(ModuleType.LEVER, function, on ? 1F : 0F);
    }

    /**
     * Key switches are always bound to TOGGLE; only their on state varies.
     */
    static Face key(boolean on) {
        return face(ModuleType.KEY_SWITCH, ModuleFunction.TOGGLE, on ? 1F : 0F);
    }

    /**
     * A PUSH BUTTON with its bound function.
     */
    static Face button(ModuleFunction function) {
        // Buttons are shown unpressed, with signal 0.
        return face(ModuleType.PUSH_BUTTON, function, 0F);
    }

    /**
     * A GUARDED BUTTON with its bound function, cover closed.
     */
    static Face guarded(ModuleFunction function) {
        return face(ModuleType.GUARDED_BUTTON, function, 0F);
    }

    /**
     * A DIAL at the given position.
     */
    static Face dial(ModuleFunction function, float position) {
        // The position is written as the shown fraction, e.g. 0.35 gives Signal round(5.25) = 5.
        return face(ModuleType.DIAL, function, position);
    }

    /**
     * A CONTROLLER at the given setpoint (percent), showing the given demand.
     */
    static Face controller(ModuleFunction function, int setpoint, float demand) {
        // The setpoint is stored on the module and also turned into the shown fraction: 88 gives
        // 0.88 and Signal round(13.2) = 13.
        ControlModule module = new ControlModule(ModuleType.CONTROLLER).withFunction(function).withSetting(setpoint);
        return new Face(module, setpoint / 100F, Float.NaN, NONE, false, demand);
    }

    // -- analogue surfaces: the reading bound, the fraction the demo value --------

    private static Face reading(ModuleType type, GaugeReading reading, String label, float fraction, float value, byte[] display) {
        // Every analogue face is a READING module bound to one gauge reading. The fraction drives
        // the needle or bar, while value is the number Face.write stores.
        ControlModule module = new ControlModule(type).withFunction(ModuleFunction.READING)
                .withReading(reading).withLabel(label);
        return new Face(module, fraction, value, display, false, 0F);
    }

    /**
     * A gauge has no label and no number; it shows only its fraction.
     */
    static Face gauge(GaugeReading reading, float fraction) {
        return reading(ModuleType.GAUGE, reading, "", fraction, Float.NaN, NONE);
    }

    /**
     * An LED face's number comes from value. Its shown fraction is fixed at 0.5, so its Signal is
     * always round(7.5) = 8.
     */
    static Face led(GaugeReading reading, String label, float value) {
        return reading(ModuleType.LED_DISPLAY, reading, label, 0.5F, value, NONE);
    }

    /**
     * A bar is built like a gauge: an unlabelled fraction with no number.
     */
    static Face bar(GaugeReading reading, float fraction) {
        return reading(ModuleType.BAR_GRAPH, reading, "", fraction, Float.NaN, NONE);
    }

    /**
     * A trend module: 48 samples rising toward {@code level} with a small deterministic ripple. The ripple is
     * seeded by the caller so neighbouring recorders do not draw identical traces.
     */
    static Face trend(GaugeReading reading, float level, float slope, int seed) {
        // The sample count is fixed at 48 for every trend face.
        byte[] samples = new byte[48];
        for (int i = 0; i < samples.length; i++) {
            // t runs from 0 at the first sample to 1 at the last.
            float t = (float) i / (samples.length - 1);
            // Two sine terms give a ripple of at most 0.045. The seed shifts their phase, so equal
            // levels still draw different traces.
            float wave = 0.03F * (float) Math.sin(i * 0.55 + seed) + 0.015F * (float) Math.sin(i * 1.7 + 2 * seed);
            // The base line rises linearly from level - slope to level, and the sum is clamped to
            // 0..1 before quantizing. For example, level 0.88 with slope 0.35 starts near 0.53 and
            // ends near 0.88.
            samples[i] = TrendRing.quantize(Math.max(0F, Math.min(1F, level + slope * (t - 1F) + wave)));
        }
        // The trend's shown fraction is its end level, so Signal follows where the trace finishes.
        return reading(ModuleType.TREND_RECORDER, reading, "", level, Float.NaN, samples);
    }

    /**
     * A CORE MAP showing the demo core.
     */
    static Face coreMap() {
        // Each call builds a fresh core array through core(), so the four core-map faces on a desk
        // do not share data.
        return new Face(new ControlModule(ModuleType.CORE_MAP).withFunction(ModuleFunction.CORE_VIEW),
                0F, Float.NaN, core(), false, 0F);
    }

    /**
     * A plasma section showing the tokamak in its burn phase.
     */
    static Face plasma() {
        // Each call encodes a new picture, so the four plasma faces on PLASMA_PANEL get separate
        // byte arrays.
        byte[] picture = PlasmaSection.encode(TokamakPhase.BURN, 0.78F, 0.7F, 0.12F, 0.95F, 0.92F, false);
        return new Face(new ControlModule(ModuleType.PLASMA_SECTION).withFunction(ModuleFunction.PLASMA_VIEW),
                0F, Float.NaN, picture, false, 0F);
    }

    /**
     * A symmetric 7x7 core: reflector rim with empty corners, a control-rod cross with a lit centre, and fuel
     * and moderator cells between.
     */
    private static byte[] core() {
        // With size 7 the centre index is size / 2 = 3. dx and dz are distances from that centre,
        // ranging 0..3.
        int size = 7;
        byte[] data = CoreMap.blank(size);
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                int dx = Math.abs(column - size / 2);
                int dz = Math.abs(row - size / 2);
                // The rim is any cell at distance 3 on either axis. The four cells at distance 3
                // on both axes are left EMPTY, which rounds the corners.
                if (dx == size / 2 || dz == size / 2) {
                    CoreMap.set(data, column, row,
                            (dx == size / 2 && dz == size / 2) ? CoreMap.Kind.EMPTY : CoreMap.Kind.REFLECTOR, 0F);
                } else if ((dx == 0 || dz == 0) && (dx + dz) % 2 == 0) {
                    // Control cells lie on the two axes at even distance: the centre (0,0) at 0.6,
                    // and (0,2) and (2,0) at 0.32.
                    CoreMap.set(data, column, row, CoreMap.Kind.CONTROL, dx + dz == 0 ? 0.6F : 0.32F);
                } else if ((dx + dz) % 2 == 1 && dx != 0 && dz != 0) {
                    // Moderator cells lie off both axes at odd total distance, e.g. dx=1 with
                    // dz=2.
                    CoreMap.set(data, column, row, CoreMap.Kind.MODERATOR, 0F);
                } else {
                    // Everything else is fuel, dimmer farther out: dx=1, dz=1 gives 0.55 - 0.12 =
                    // 0.43, and dx=2, dz=2 gives 0.31. Odd on-axis cells such as (1,0) land here
                    // too, at 0.43.
                    CoreMap.set(data, column, row, CoreMap.Kind.FUEL, 0.55F - 0.12F * Math.max(dx, dz));
                }
            }
        }
        return data;
    }

    // =====================================================================================
    // The console bank
    // =====================================================================================

    /**
     * Every placement in the room.
     */
    public static List<Fit> fits() {
        // The builders run in a fixed order: console, supervisor tables, back wall, then east
        // wall. The returned list is new on every call.
        List<Fit> fits = new ArrayList<>();
        operatorsConsole(fits);
        supervisorTables(fits);
        backWall(fits);
        eastWall(fits);
        return fits;
    }

    /**
     * Faces go in as given, so a null argument becomes an empty slot that Fit.write skips.
     */
    private static void fit(List<Fit> fits, BlockPos pos, Face... faces) {
        fits.add(new Fit(pos, faces));
    }

    /**
     * A coordinate form for positions that have no named constant.
     */
    private static void fit(List<Fit> fits, int x, int y, int z, Face... faces) {
        fit(fits, new BlockPos(x, y, z), faces);
    }

    /**
     * Fills z=13 desk by desk, then the two arms at z=12 and z=11. Where a desk repeats a reading,
     * it uses the same demo numbers, e.g. rods at 0.35 on both the dial and the gauge.
     */
    private static void operatorsConsole(List<Fit> fits) {
        fit(fits, PRESSURIZER_DESK,
                gauge(GaugeReading.REACTOR_PRESSURE, 0.62F),
                gauge(GaugeReading.PRESSURIZER_LEVEL, 0.55F),
                lever(ModuleFunction.PZR_HEATERS, true),
                lever(ModuleFunction.PZR_SPRAY, false));

        fit(fits, SCREEN_DESK,
                trend(GaugeReading.REACTOR_POWER, 0.88F, 0.35F, 1),
                trend(GaugeReading.REACTOR_TEMPERATURE, 0.60F, 0.20F, 2),
                bar(GaugeReading.PRIMARY_FLOW, 0.94F),
                bar(GaugeReading.REACTOR_COOLANT, 0.80F));
        fit(fits, CONTROLLER_DESK,
                controller(ModuleFunction.AUTO_POWER, 88, 0.35F),
                lamp(ModuleFunction.LAMP_RUNNING, true),
                dial(ModuleFunction.ROD_TARGET, 0.35F),
                gauge(GaugeReading.REACTOR_RODS, 0.35F));
        // Four separate core maps fill every slot of this desk.
        fit(fits, CORE_MAP_DESK,
                coreMap(), coreMap(), coreMap(), coreMap());
        fit(fits, SCRAM_DESK,
                guarded(ModuleFunction.SCRAM),
                lamp(ModuleFunction.LAMP_SCRAM, false),
                button(ModuleFunction.SCRAM),
                lever(ModuleFunction.AUTO_SCRAM, true));
        fit(fits, LED_DESK,
                led(GaugeReading.REACTOR_POWER, "POWER", 880),
                led(GaugeReading.REACTOR_POWER, "POWER", 880),
                led(GaugeReading.REACTOR_TEMPERATURE, "CORE TEMP", 870),
                led(GaugeReading.REACTOR_TEMPERATURE, "CORE TEMP", 870));
        fit(fits, SWITCH_DESK,
                dial(ModuleFunction.SCRAM_THRESHOLD, 0.35F),
                key(true),
                lamp(ModuleFunction.LAMP_ALARM, false),
                gauge(GaugeReading.REACTOR_TEMPERATURE, 0.22F));
        fit(fits, BAR_DESK,
                bar(GaugeReading.REACTOR_TEMPERATURE, 0.22F),
                bar(GaugeReading.REACTOR_PRESSURE, 0.62F),
                bar(GaugeReading.VESSEL_LEVEL, 1.00F),
                bar(GaugeReading.PRESSURIZER_LEVEL, 0.55F));
        // The desk at x=13 between BAR_DESK and EAST_CORNER, placed by coordinates.
        fit(fits, 13, 1, 13,
                button(ModuleFunction.PULSE),
                lamp(ModuleFunction.LAMP_RELIEF_OPEN, false),
                gauge(GaugeReading.REACTOR_HOT_LEG, 0.87F),
                gauge(GaugeReading.REACTOR_COLD_LEG, 0.77F));
        // The corners only use their upper two slots.
        fit(fits, WEST_CORNER, null, null,
                lamp(ModuleFunction.LAMP_NO_SIGNAL, false),
                lamp(ModuleFunction.LAMP_RUNNING, true));
        fit(fits, EAST_CORNER, null, null,
                key(false),
                lamp(ModuleFunction.LAMP_ALARM, false));

        // The LED pairs use one number in both slots, so each pair shows the same value twice.
        fit(fits, WEST_ARM,
                led(GaugeReading.REACTOR_SUBCOOLING, "SUBCOOL", 20.4F),
                led(GaugeReading.REACTOR_SUBCOOLING, "SUBCOOL", 20.4F),
                gauge(GaugeReading.PRIMARY_FLOW, 0.94F),
                gauge(GaugeReading.REACTOR_STEAM, 0.40F));
        fit(fits, WEST_ARM_END,
                bar(GaugeReading.REACTOR_HOT_LEG, 0.87F),
                bar(GaugeReading.REACTOR_COLD_LEG, 0.77F),
                lamp(ModuleFunction.LAMP_RUNNING, true),
                button(ModuleFunction.PULSE));
        fit(fits, EAST_ARM,
                led(GaugeReading.REACTOR_FUEL, "FUEL", 72),
                led(GaugeReading.REACTOR_FUEL, "FUEL", 72),
                gauge(GaugeReading.REACTOR_XENON, 0.24F),
                dial(ModuleFunction.SIGNAL_LEVEL, 0.60F));
        fit(fits, EAST_ARM_END,
                trend(GaugeReading.REACTOR_XENON, 0.24F, 0.10F, 3),
                gauge(GaugeReading.REACTOR_FUEL, 0.72F),
                key(true),
                lamp(ModuleFunction.LAMP_ALARM, false));
    }

    private static void supervisorTables(List<Fit> fits) {
        // The supervisor row at z=6 runs from x=7 to x=11; this table holds only lamps.
        fit(fits, 7, 1, 6, lamp(ModuleFunction.LAMP_SCRAM, false), lamp(ModuleFunction.LAMP_ALARM, false), lamp(ModuleFunction.LAMP_RUNNING, true), lamp(ModuleFunction.LAMP_NO_SIGNAL, false));

        fit(fits, 8, 1, 6,
                led(GaugeReading.REACTOR_POWER, "UNIT POWER", 880),
                led(GaugeReading.REACTOR_POWER, "UNIT POWER", 880),
                led(GaugeReading.REACTOR_PRESSURE, "PRIMARY", 155.2F),
                led(GaugeReading.REACTOR_PRESSURE, "PRIMARY", 155.2F));
        // This repeats the x=8 table's LED set, so both tables show the same unit figures.
        fit(fits, SUPERVISOR_LEDS, led(GaugeReading.REACTOR_POWER, "UNIT POWER", 880), led(GaugeReading.REACTOR_POWER, "UNIT POWER", 880), led(GaugeReading.REACTOR_PRESSURE, "PRIMARY", 155.2F), led(GaugeReading.REACTOR_PRESSURE, "PRIMARY", 155.2F));
        // One key switch is on and one is off, beside power and temperature gauges at their demo
        // fractions.
        fit(fits, SUPERVISOR_SWITCHES, key(true), key(false), gauge(GaugeReading.REACTOR_POWER, 0.88F), gauge(GaugeReading.REACTOR_TEMPERATURE, 0.22F));
        // Mixes a guarded scram, a power trend with seed 4, a dark relief lamp and a pressure
        // gauge.
        fit(fits, 11, 1, 6, guarded(ModuleFunction.SCRAM), trend(GaugeReading.REACTOR_POWER, 0.88F, 0.25F, 4), lamp(ModuleFunction.LAMP_RELIEF_OPEN, false), gauge(GaugeReading.REACTOR_PRESSURE, 0.62F));
    }

    private static void backWall(List<Fit> fits) {
        // Each position picks its readings from the primary loop by a position-derived index.
        GaugeReading[] loop = {GaugeReading.REACTOR_HOT_LEG, GaugeReading.REACTOR_COLD_LEG, GaugeReading.PRIMARY_FLOW, GaugeReading.REACTOR_PRESSURE, GaugeReading.PRESSURIZER_LEVEL, GaugeReading.REACTOR_SUBCOOLING};
        float[] loopLevels = {0.87F, 0.77F, 0.94F, 0.62F, 0.55F, 0.40F};
        // Visits every back-wall position with x from 1 to 16 and y from 1 to 4.
        for (int x = 1; x <= 16; x++) {
            for (int y = 1; y <= 4; y++) {
                // This excludes the 6-by-3 block starting at x=6, y=2, which matches
                // REACTOR_SCREEN's origin and size.
                if (x >= 6 && x <= 11 && y >= 2) {
                    continue; // behind the reactor screen
                }
                if (y == 1 && (x < 3 || x > 14)) {
                    continue; // row 1 ends stay free
                }
                // Mixes x and y into one index that picks readings and lamp states. For example,
                // x=3, y=1 gives i=24, and 24 % 6 = 0 selects the hot leg.
                int i = x * 7 + y * 3;
                BlockPos pos = new BlockPos(x, y, 17);
                // The core-map position is handled before the other branches. Without this check,
                // (13,3) would fall through to the gauge panel.
                if (pos.equals(BACK_CORE_MAP)) {
                    fit(fits, pos, coreMap(), coreMap(), coreMap(), coreMap());
                    continue;
                }
                // Row 1 from x=6 to x=11 is handed to backLeds, which builds its own position from
                // x.
                if (y == 1 && x >= 6 && x <= 11) {
                    backLeds(fits, x);
                } else if (x == 1 || x == 2 || x == 16 || (x == 12 && y >= 2)) {
                    fit(fits, pos, bar(loop[i % 6], loopLevels[i % 6]), bar(loop[(i + 1) % 6], loopLevels[(i + 1) % 6]), bar(loop[(i + 2) % 6], loopLevels[(i + 2) % 6]), bar(loop[(i + 3) % 6], loopLevels[(i + 3) % 6]));
                } else if ((x == 4 || x == 14) && y >= 2) {
                    // Trend columns x=4 and x=14 above row 1. For example, x=4, y=2 gives i=34: a
                    // pressurizer-level trend seeded 34 and another trend seeded 35.
                    fit(fits, pos, trend(loop[i % 6], loopLevels[i % 6], 0.15F, i), trend(loop[(i + 2) % 6], loopLevels[(i + 2) % 6], 0.10F, i + 1), gauge(loop[(i + 1) % 6], loopLevels[(i + 1) % 6]), gauge(loop[(i + 3) % 6], loopLevels[(i + 3) % 6]));
                } else if (y == 1) {
                    // The remaining row-1 positions get switches driven by i. At i=24 the lamp is
                    // dark (24 % 3 == 0), the key is on (even), and the lever is off (24 % 4 ==
                    // 0).
                    fit(fits, pos, lamp(ModuleFunction.LAMP_RUNNING, i % 3 != 0), key(i % 2 == 0), lever(ModuleFunction.TOGGLE, i % 4 == 1), button(ModuleFunction.PULSE));
                } else {
                    // All other positions get two loop gauges and two lamps whose states come from
                    // i.
                    fit(fits, pos, gauge(loop[i % 6], loopLevels[i % 6]), gauge(loop[(i + 1) % 6], loopLevels[(i + 1) % 6]),
                            // Every fifth index shows a dark alarm lamp, the rest running lamps.
                            lamp(i % 5 == 0 ? ModuleFunction.LAMP_ALARM : ModuleFunction.LAMP_RUNNING, (i % 5 != 0) && i % 2 == 0),
                            lamp(ModuleFunction.LAMP_RUNNING, i % 3 == 1));
                }
            }
        }
    }

    /**
     * The back-wall LED row (x=6..11): core temperature at x=8..9, power to the east, primary pressure to the west.
     */
    private static void backLeds(List<Fit> fits, int x) {
        // The two centre positions share one CORE TEMP face in both LED slots, with running and
        // scram lamps beside it.
        if (x == 8 || x == 9) {
            Face temp = led(GaugeReading.REACTOR_TEMPERATURE, "CORE TEMP", 870);
            fit(fits, x, 1, 17, lamp(ModuleFunction.LAMP_RUNNING, true), lamp(ModuleFunction.LAMP_SCRAM, false),
                    temp, temp);
            return;
        }
        // x=10 and x=11 show power; x=6 and x=7 show primary pressure. The same face object fills
        // both top slots.
        Face top = x >= 10 ? led(GaugeReading.REACTOR_POWER, "POWER", 880)
                : led(GaugeReading.REACTOR_PRESSURE, "PRIMARY", 155.2F);
        fit(fits, x, 1, 17, top, top, lamp(ModuleFunction.LAMP_RUNNING, true), lamp(ModuleFunction.LAMP_SCRAM, false));
    }

    // =====================================================================================
    // East wall — tokamak control block
    // =====================================================================================

    private static void eastWall(List<Fit> fits) {
        // All four slots of the plasma panel show the burn-phase picture.
        fit(fits, PLASMA_PANEL,
                plasma(),
                plasma(),
                plasma(),
                plasma());
        // Tokamak start, a guarded shutdown, and fuel and heating levers, both on.
        fit(fits, TOKAMAK_CONTROLS,
                button(ModuleFunction.TOKAMAK_START),
                guarded(ModuleFunction.TOKAMAK_SHUTDOWN),
                lever(ModuleFunction.TOKAMAK_FUEL, true),
                lever(ModuleFunction.TOKAMAK_HEATING, true));
        // Plasma state bars at y=2 next to the controls. The upper rows of this wall use only z=7,
        // 11, 12 and 16.
        fit(fits, 17, 2, 11,
                bar(GaugeReading.CONFINEMENT, 0.92F),
                bar(GaugeReading.INSTABILITY, 0.12F),
                bar(GaugeReading.PLASMA_DENSITY, 0.70F),
                bar(GaugeReading.MAGNETIC_FIELD, 0.95F));

        // Fusion power and gain LEDs, each shown twice; the numbers match the 610 and 12.4 set in
        // tokamakReading.
        fit(fits, 17, 3, 12,
                led(GaugeReading.FUSION_POWER, "FUSION MW", 610),
                led(GaugeReading.FUSION_POWER, "FUSION MW", 610),
                led(GaugeReading.FUSION_GAIN, "GAIN", 12.4F),
                led(GaugeReading.FUSION_GAIN, "GAIN", 12.4F));

        // Matching panel pairs at both ends of the wall.
        for (int z : new int[]{7, 16}) {
            // Trend seeds come from z, so the two ends draw different ripples: z and z+1 at 7 and
            // 16.
            fit(fits, 17, 3, z,
                    trend(GaugeReading.PLASMA_TEMPERATURE, 0.78F, 0.3F, z),
                    trend(GaugeReading.FUSION_POWER, 0.6F, 0.35F, z + 1),
                    gauge(GaugeReading.MAGNET_TEMPERATURE, 0.30F),
                    gauge(GaugeReading.LIQUID_HELIUM, 0.80F));
            // Only the z=16 panel shows its alarm lamp lit; the z=7 panel's stays dark.
            fit(fits, 17, 2, z,
                    gauge(GaugeReading.PLASMA_DENSITY, 0.70F),
                    gauge(GaugeReading.HEATING_POWER, 0.45F),
                    lamp(ModuleFunction.LAMP_RUNNING, true),
                    lamp(ModuleFunction.LAMP_ALARM, z == 16));
        }
        // The bottom row along the whole wall.
        for (int z = 7; z <= 16; z++) {
            // Even z shows tritium at 0.66 and odd z shows fuel rate at 0.50. The dial is 0.2 +
            // 0.07z capped at 1, e.g. z=7 gives 0.69, and z=12 or beyond gives 1. The lamp is dark
            // at z=9, 12 and 15, and the key is on for odd z.
            fit(fits, 17, 1, z,
                    gauge(z % 2 == 0 ? GaugeReading.TRITIUM : GaugeReading.FUEL_RATE, z % 2 == 0 ? 0.66F : 0.50F),
                    lamp(ModuleFunction.LAMP_RUNNING, z % 3 != 0),
                    dial(ModuleFunction.SIGNAL_LEVEL, Math.min(1F, 0.20F + 0.07F * z)),
                    key(z % 2 == 1));
        }
    }

    // =====================================================================================
    // Demo readings
    // =====================================================================================

    /**
     * The demo reading shown for the reactor.
     */
    public static MonitorReading reactorReading() {
        // Each value has a fixed index in a 35-entry array. Indexes not assigned below keep Java's
        // default 0F.
        float[] values = new float[35];
        values[0] = 870F;
        values[1] = 880F;
        values[2] = 0.88F;
        values[3] = 0F;
        values[4] = 0.12F;
        values[5] = 55F;
        values[6] = 0.35F;
        values[7] = 0.35F;
        values[8] = 0.8F;
        values[9] = 0.4F;
        values[10] = 0.72F;
        values[12] = 1F;
        values[13] = 0.2F;
        values[14] = 155.2F;
        values[15] = 325F;
        values[16] = 290F;
        values[17] = 20.4F;
        values[18] = 0.55F;
        values[19] = 240F;
        values[20] = 1F;
        values[21] = 1.01F;
        values[23] = 1F;
        values[25] = 1000F;
        values[26] = 2F;
        values[27] = 307F;
        values[29] = 0F;
        values[30] = 4200F;
        // The status string is the shared key prefix plus "running".
        return new MonitorReading(TargetKind.REACTOR, STATUS + "running", values, 0.2175F, 0.88F);
    }

    /**
     * The demo reading shown for the tokamak, burning.
     */
    public static MonitorReading tokamakReading() {
        // 23 entries; the unset indexes 9, 11, 17, 18 and 22 stay 0F.
        float[] values = new float[23];
        values[0] = 150F;
        values[1] = 610F;
        values[2] = 0.92F;
        values[3] = 12F;
        values[4] = 0.7F;
        values[5] = 0.66F;
        values[6] = 1F;
        values[7] = 1F;
        // The phase is stored as its enum ordinal converted to float.
        values[8] = TokamakPhase.BURN.ordinal();
        values[10] = 0.7F;
        values[12] = 12.4F;
        values[13] = 0.95F;
        values[14] = 4.5F;
        values[15] = -4F;
        values[16] = 30F;
        values[19] = 0.8F;
        values[20] = 1F;
        values[21] = 0.45F;
        return new MonitorReading(TargetKind.TOKAMAK, STATUS + "burning", values, 0.78F, 0.6F);
    }

    /**
     * The demo reading shown for the turbine.
     */
    public static MonitorReading turbineReading() {
        // Seven entries; index 4 stays 0F.
        float[] values = new float[7];
        values[0] = 230F;
        values[1] = 1F;
        values[2] = 1F;
        values[3] = 0.65F;
        values[5] = 1F;
        values[6] = 2048F;
        return new MonitorReading(TargetKind.TURBINE, STATUS + "running", values, 0.78F, 0.9F);
    }

    /**
     * Writes a screen bound to {@code target}, showing {@code reading} with a synthetic history that rises
     * toward the reading's values.
     */
    static void screen(CompoundTag nbt, Screen screen, GlobalPos target, MonitorReading reading, MonitorConfig config) {
        // The target is written first, through the same helper the annunciator windows use.
        target(nbt, target);
        nbt.putLong("Origin", screen.origin().asLong());
        nbt.putInt("Width", screen.width());
        nbt.putInt("Height", screen.height());
        // The reading is stored whole, alongside the history built below.
        nbt.put("Reading", reading.write());
        // The history is fixed at 120 samples for every screen.
        int samples = 120;
        int[] historyA = new int[samples];
        int[] historyB = new int[samples];
        int[] historyC = new int[samples];
        // The third series has no field on the reading itself. Its level is asked from the
        // configured series, and is 0 when none is set.
        float third = config.seriesC() == null ? 0F : config.seriesC().fraction(reading);
        for (int i = 0; i < samples; i++) {
            float t = (float) i / (samples - 1);
            // rise goes from 0 at the first sample to 1 - e^-4, about 0.98, at the last, so the
            // curve climbs fast and then flattens.
            float rise = 1F - (float) Math.exp(-4F * t);
            // Series A starts at 55% of the reading's value and ends near 99%, with a 0.01 ripple.
            // Float bits are kept in an int array because NBT has int arrays but no float arrays.
            historyA[i] = Float.floatToIntBits(reading.seriesA() * (0.55F + 0.45F * rise) + 0.01F * (float) Math.sin(i * 0.4));
            // Series B starts lower, at 30%, and has a slightly larger ripple.
            historyB[i] = Float.floatToIntBits(reading.seriesB() * (0.3F + 0.7F * rise) + 0.015F * (float) Math.sin(i * 0.23));
            historyC[i] = Float.floatToIntBits(third * (0.4F + 0.6F * rise) + 0.02F * (float) Math.sin(i * 0.31));
        }
        nbt.putIntArray("HistoryA", historyA);
        nbt.putIntArray("HistoryB", historyB);
        // HistoryC is written only when a third series is configured.
        if (config.seriesC() != null) {
            nbt.putIntArray("HistoryC", historyC);
        }
        // The sequence counter equals the number of samples written.
        nbt.putLong("HistorySeq", samples);
        // A default config is left out of the tag; only a changed one is stored.
        if (!config.isDefault()) {
            nbt.put("Config", config.write());
        }
    }

    /**
     * Writes only the geometry of a screen, for its member panels.
     */
    static void screenMember(CompoundTag nbt, Screen screen) {
        // Member panels carry only the shared origin and size, not the reading or history, which
        // screen() writes to the main panel.
        nbt.putLong("Origin", screen.origin().asLong());
        nbt.putInt("Width", screen.width());
        nbt.putInt("Height", screen.height());
    }

    static CompoundTag target(CompoundTag tag, GlobalPos target) {
        // The position is encoded with GlobalPos.CODEC. If encoding yields no result, no Target
        // key is written. The same tag is returned so callers can chain.
        GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, target).result().ifPresent(encoded -> tag.put("Target", encoded));
        return tag;
    }

    // =====================================================================================
    // Annunciators and chart recorder
    // =====================================================================================

    /**
     * Annunciator windows: alarm metric and label.
     */
    private static final String[][] REACTOR_WINDOWS = {{"TEMPERATURE", "CORE TEMP"}, {"POWER", "POWER HI"},
            {"PRESSURE_HIGH", "PRESS HI"}, {"PRESSURE_LOW", "PRESS LO"}, {"SUBCOOLING_LOW", "SUBCOOL LO"},
            {"PZR_LEVEL", "PZR LEVEL"}, {"LOSS_OF_FLOW", "FLOW LO"}, {"SCRAM", "SCRAM"}, {"XENON", "XENON"},
            {"COOLANT_LOW", "COOLANT LO"}, {"RELIEF_OPEN", "RELIEF OPEN"}, {"CORE_DAMAGE", "CORE DAMAGE"}};
    /**
     * Nameplates for the reactor board, chosen per panel in annunciator().
     */
    private static final String[] REACTOR_GROUPS = {"CORE", "PRIMARY", "STEAM GEN", "CONTAINMENT", "FEEDWATER",
            "TURBINE", "ELECTRICAL", "RADIATION", "AUX SYSTEMS"};
    /**
     * Tokamak nameplates, chosen the same way.
     */
    private static final String[] TOKAMAK_GROUPS = {"PLASMA", "MAGNETS", "VACUUM", "FUEL", "HEATING", "CRYO"};
    /**
     * Each first element must match an AlarmMetric constant name, because annunciator() passes it
     * to AlarmMetric.valueOf.
     */
    private static final String[][] TOKAMAK_WINDOWS = {{"PLASMA_TEMPERATURE", "PLASMA TEMP"},
            {"PLASMA_INSTABILITY", "INSTABILITY"}, {"VACUUM_POOR", "VACUUM"}, {"MAGNET_TEMPERATURE", "MAGNET TEMP"},
            {"FUSION_GAIN_LOW", "GAIN LO"}, {"PLASMA_DENSITY", "DENSITY"}, {"TRITIUM_LOW", "TRITIUM LO"},
            {"TOKAMAK_TRIP", "TRIP"}};

    /**
     * Writes one six-window annunciator panel of the reactor or tokamak board, with {@code lit} windows in alarm.
     */
    static void annunciator(CompoundTag nbt, GlobalPos target, boolean tokamak, int index, int lit) {
        // One panel of six windows; index picks which part of the window and group tables the
        // panel shows.
        String[][] windows = tokamak ? TOKAMAK_WINDOWS : REACTOR_WINDOWS;
        BlockPos board = tokamak ? TOKAMAK_BOARD : ANNUNCIATOR_BOARD;
        nbt.putLong("Origin", board.asLong());
        nbt.putInt("Width", tokamak ? TOKAMAK_BOARD_WIDTH : ANNUNCIATOR_BOARD_WIDTH);
        nbt.putInt("Height", 1);
        String[] groups = tokamak ? TOKAMAK_GROUPS : REACTOR_GROUPS;
        // The nameplate changes every two panels and wraps around: reactor panels 0 and 1 read
        // CORE, panels 2 and 3 read PRIMARY.
        nbt.putString("Nameplate", groups[index / 2 % groups.length]);
        ListTag list = new ListTag();
        int[] states = new int[6];
        // Windows are taken in order and wrap around the table. With 12 reactor windows, panel 1
        // shows windows 6-11. With 8 tokamak windows, panel 1 shows 6, 7 and then 0-3.
        for (int slot = 0; slot < 6; slot++) {
            String[] window = windows[(index * 6 + slot) % windows.length];
            CompoundTag tag = target(new CompoundTag(), target);
            tag.putString("Kind", tokamak ? "TOKAMAK" : "REACTOR");
            // valueOf throws if the string is not an AlarmMetric constant, so a misspelt table
            // entry fails here rather than being written.
            tag.putString("Metric", AlarmMetric.valueOf(window[0]).name());
            // Every window gets the same setting of 80.
            tag.putInt("Setting", 80);
            tag.putString("Label", window[1]);
            list.add(tag);
        }
        int[] litStates = {258, 257, 3};
        // At most three windows can light, whatever lit asks for. Each takes the next value from
        // litStates.
        for (int i = 0; i < lit && i < litStates.length; i++) {
            // Lit slots are spaced two apart starting from index * 5 % 6. For example, panel 1
            // lights slots 5, 1 and 3, and panel 0 lights slots 0, 2 and 4.
            states[(index * 5 + 2 * i) % 6] = litStates[i];
        }
        nbt.put("Windows", list);
        nbt.put("States", new IntArrayTag(states));
        // The first-out slot is the first one lit above. A panel with nothing lit writes -1.
        nbt.putInt("FirstOut", lit > 0 ? index * 5 % 6 : -1);
    }

    static void boardFirstOut(CompoundTag nbt, BlockPos panel, int window) {
        // Records which board panel, and which window on it, is flagged as the board's first-out.
        nbt.putLong("BoardFirstOut", panel.asLong());
        nbt.putInt("BoardFirstOutWindow", window);
    }

    /**
     * Writes a reactor chart recorder with three pens and 60 drawn samples.
     */
    static void chart(CompoundTag nbt, GlobalPos target, int seed) {
        // The recorder gets the same target encoding as screens and annunciators, plus a fixed
        // reactor kind.
        target(nbt, target);
        nbt.putString("Kind", "REACTOR");
        ListTag pens = new ListTag();
        // The pen order fixes which trace belongs to which pen: Trace0 is power, Trace1
        // temperature and Trace2 pressure.
        for (String pen : new String[]{"REACTOR_POWER", "REACTOR_TEMPERATURE", "REACTOR_PRESSURE"}) {
            pens.add(StringTag.valueOf(pen));
        }
        nbt.put("Pens", pens);
        nbt.putInt("Paper", 32);
        int samples = 60;
        // The drawn count matches the 60 samples in each trace.
        nbt.putLong("Drawn", samples);
        byte[][] traces = new byte[3][samples];
        for (int i = 0; i < samples; i++) {
            float t = (float) i / (samples - 1);
            // Power climbs from 0.2 at a slope of 1.2 and levels off at 0.88 from about t=0.57.
            // The seeded ripple is added after the cap, so the trace can sit slightly above 0.88.
            traces[0][i] = ChartBuffer.quantize(Math.min(0.88F, 0.2F + t * 1.2F)
                    + 0.02F * (float) Math.sin(i * 0.9 + seed));
            // Temperature rises smoothly from 0.25 toward about 0.63, with no ripple and no seed.
            traces[1][i] = ChartBuffer.quantize(0.25F + 0.4F * (1F - (float) Math.exp(-3F * t)));
            // Pressure stays near 0.62 with a seeded 0.03 ripple.
            traces[2][i] = ChartBuffer.quantize(0.62F + 0.03F * (float) Math.sin(i * 0.35 + seed));
        }
        for (int pen = 0; pen < 3; pen++) {
            // Each pen's trace is stored under its own numbered key, from Trace0 to Trace2.
            nbt.putByteArray("Trace" + pen, traces[pen]);
        }
    }

}
