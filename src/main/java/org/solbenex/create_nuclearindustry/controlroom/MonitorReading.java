package org.solbenex.create_nuclearindustry.controlroom;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerDisplay;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ReactivityModel;
import org.solbenex.create_nuclearindustry.reactor.pwr.PlantReadings;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineDisplay;

/**
 * One sampled reading of a linked target: a status, raw values indexed by the constants below,
 * and two 0..1 gauge series.
 */
public record MonitorReading(TargetKind kind, String status, float[] values,
                             float seriesA, float seriesB) {
    /**
     * Empty values array, so every value(index) read on NONE returns 0 and every flag reads false.
     */
    public static final MonitorReading NONE =
            new MonitorReading(TargetKind.NONE, "none", new float[0], 0, 0);

    // --- values index, REACTOR ---
    public static final int R_TEMPERATURE = 0, R_POWER = 1, R_NEUTRONS = 2, R_REACTIVITY = 3,
            R_XENON = 4, R_DECAY_HEAT = 5, R_RODS = 6, R_ROD_TARGET = 7, R_COOLANT = 8,
            R_STEAM = 9, R_FUEL = 10, R_SCRAM = 11, R_FORMED = 12, R_STRESS = 13,
            R_PRESSURE = 14, R_T_HOT = 15, R_T_COLD = 16, R_SUBCOOLING = 17,
            R_PZR_LEVEL = 18, R_FLOW = 19, R_VESSEL_LEVEL = 20, R_CONT_PRESSURE = 21,
            R_H2 = 22, R_PWR = 23, R_RELIEF = 24, R_RATED_POWER = 25, R_NET_REACTIVITY = 26,
            R_COOLANT_TEMP = 27, R_CORE_DAMAGE = 28, R_PERIOD = 29, R_SHUTDOWN_MARGIN = 30,
            R_REACTIVITY_FUEL = 31, R_REACTIVITY_RODS = 32, R_REACTIVITY_TEMPERATURE = 33,
            R_REACTIVITY_VOIDS = 34, R_WEAR = 35, R_OUTAGE = 36, R_COLD_MARGIN = 37,
            R_SHUTDOWN_STATE = 38, R_BORON_PPM = 39, R_CORE_COVERAGE = 40,
            R_HEAT_REMOVED = 41, R_REACTIVITY_BORON = 42, R_RODS_EFFECTIVE = 43,
            /** Fuel rod count. */
            R_FUEL_RODS = 44,
            /** Building hydrogen fraction, from {@link #buildingHydrogen}. */
            R_BUILDING_H2 = 45;

    /**
     * Must stay one past the highest R_ index (R_BUILDING_H2 = 45). Adding an index without
     * raising this throws ArrayIndexOutOfBoundsException in reactor().
     */
    private static final int REACTOR_VALUES = 46;

    // --- values index, STEAM GENERATOR ---
    public static final int S_LEVEL = 0, S_STEAM = 1, S_PRIMARY_DT = 2,
            S_FORMED = 3, S_HEAT = 4;

    // --- values index, CONTAINMENT ---
    public static final int N_PRESSURE = 0, N_H2 = 1, N_SEALED = 2, N_VENT = 3,
            N_ACTIVITY = 4, N_VOLUME = 5;

    // --- values index, TURBINE ---
    public static final int T_SPEED = 0, T_USE = 1, T_LIMIT = 2, T_STEAM = 3,
            T_EXHAUST = 4, T_FORMED = 5, T_CAPACITY = 6, T_BLADES = 7;

    // --- values index, COOLING TOWER ---
    public static final int C_USE = 0, C_CAPACITY = 1, C_WATER = 2, C_STEAM = 3, C_FANS = 4, C_FORMED = 5;

    // --- values index, AREA ---
    public static final int A_GROUND = 0, A_EXPOSURE = 1;

    // --- values index, TOKAMAK ---
    public static final int K_TEMPERATURE = 0, K_POWER = 1, K_CONFINEMENT = 2, K_INSTABILITY = 3,
            K_DEUTERIUM = 4, K_TRITIUM = 5, K_FORMED = 6, K_FUEL = 7, K_PHASE = 8, K_TRIP = 9,
            K_DENSITY = 10, K_ASH = 11, K_GAIN = 12, K_FIELD = 13, K_MAGNET_TEMPERATURE = 14, K_VACUUM = 15,
            K_HEATING = 16, K_FUEL_RATE = 17, K_FUEL_RATE_MAX = 18, K_LIQUID_HELIUM = 19,
            K_HEATING_ON = 20, K_HEATING_LEVEL = 21,
            /** 1.0 while the machine is tripped. */
            K_TRIPPED = 22;

    /**
     * Must stay one past K_TRIPPED. tokamak() sizes its array from this.
     */
    private static final int TOKAMAK_VALUES = 23;

    // --- values index, PLASMA TRAP ---
    public static final int P_STORED = 0, P_CAPACITY = 1, P_FILL = 2, P_FIELD = 3,
            P_BUFFER = 4, P_STATE = 5, P_DEMAND = 6, P_QUENCH = 7;
    /**
     * Array length for plasma-trap readings, one past P_QUENCH.
     */
    public static final int TRAP_VALUES = 8;

    // --- values index, DT GENERATOR ---
    public static final int G_STORED = 0, G_CHAMBER_FILL = 1, G_THROTTLE = 2, G_OUTPUT = 3,
            G_MODE = 4, G_FE = 5, G_STRESS = 6, G_BURN = 7, G_LIT = 8, G_BUFFER = 9, G_STATE = 10,
            /** Rated output of the generator. */
            G_RATED_FE = 11;
    /**
     * Array length for generator readings, one past G_RATED_FE.
     */
    public static final int GENERATOR_VALUES = 12;

    // --- values index, DRIVE ASSEMBLY ---
    public static final int E_THRUST = 0, E_THROTTLE = 1, E_TEMPERATURE = 2, E_LIMIT = 3,
            E_WEAR = 4, E_FUEL = 5, E_FLOW = 6, E_FAILED = 7, E_STORED = 8, E_ENERGY = 9;
    /**
     * Array length for drive-assembly readings, one past E_ENERGY.
     */
    public static final int ENGINE_VALUES = 10;

    // --- values index, RADAR ---
    public static final int D_TRACKS = 0, D_THREATS = 1, D_ETA = 2, D_ONLINE = 3,
            D_UNACKED = 4, D_RANGE = 5;
    /**
     * Array length for radar readings, one past D_RANGE.
     */
    public static final int RADAR_VALUES = 6;

    // --- display headroom: full scales for graphs and gauges ----
    /** Tokamak fusion power full scale for the B gauge. */
    public static final float TOKAMAK_GRAPH_POWER = 1_000F;
    /** PWR primary pressure full scale. */
    public static final float PRESSURE_MAX = 250F;
    /** PWR leg temperature full scale. */
    public static final float LEG_TEMPERATURE_MAX = 375F;
    /** Subcooling full scale. */
    public static final float SUBCOOLING_MAX = 50F;
    /** Reactor flow full scale. */
    public static final float FLOW_MAX = 256F;
    /** Containment pressure full scale. */
    public static final float CONTAINMENT_PRESSURE_MAX = 10F;
    /** Hydrogen fraction full scale. */
    public static final float HYDROGEN_MAX = 0.1F;
    /** Shutdown margin full scale. */
    public static final float SHUTDOWN_MARGIN_MAX = 5_000F;
    /** Boron concentration full scale (ppm). */
    public static final float BORON_MAX = 2_500F;

    /** Steam-generator steam full scale. */
    public static final float SG_STEAM_MAX = 256F;
    /** Steam-generator heat full scale. */
    public static final float SG_HEAT_MAX = 300F;
    /** Steam-generator primary temperature drop full scale. */
    public static final float SG_DT_MAX = 50F;

    /** Area exposure full scale for the A gauge. */
    public static final float AREA_GRAPH_MAX = 10F;

    /** How many decades of activity the log scale covers. */
    public static final int ACTIVITY_DECADES = 5;

    /** Maps an activity onto 0..1 on a log scale reaching full at 100 and spanning {@link #ACTIVITY_DECADES} decades. */
    public static float activityFraction(float activity) {
        // Written as !(activity > 0) so that NaN, zero and negatives all read 0. A plain activity
        // <= 0 test would let NaN through.
        if (!(activity > 0)) return 0;
        // log10(a/100) is 0 at 100, giving full scale, and -5 at 0.001, giving empty. For example,
        // 1.0 gives (-2 + 5) / 5 = 0.6. Values above 100 clamp to 1.
        return clamp01((float) ((Math.log10(activity / 100.0)
                + ACTIVITY_DECADES) / ACTIVITY_DECADES));
    }

    /**
     * Prefix of translation-key statuses. MonitorStatus matches on their suffixes (".running",
     * ".tripped", ...), so renaming a suffix changes the status colour.
     */
    private static final String STATUS =
            "create_nuclearindustry.control_room.status.";

    /**
     * Out-of-range indices read 0 instead of throwing. This lets readings of another kind, or
     * shorter arrays read back from NBT, be queried with any index.
     */
    public float value(int index) {
        return index >= 0 && index < values.length ? values[index] : 0;
    }

    public boolean flag(int index) {
        return value(index) != 0;
    }

    /**
     * The A series scaled to a comparator signal of 0-15; NONE and NO_SIGNAL readings give 0.
     */
    public int comparatorSignal() {
        if (kind == TargetKind.NONE || kind == TargetKind.NO_SIGNAL) return 0;
        // seriesA of 0.5 gives round(7.5) = 8. The clamp guards against series values outside
        // 0..1.
        return Mth.clamp(Math.round(seriesA * 15F), 0, 15);
    }

    /** Samples the resolved target. */
    public static MonitorReading sample(LinkedTarget.Resolved target) {
        return switch (target) {
            case LinkedTarget.Reactor reactor -> reactor(reactor.reactor());
            case LinkedTarget.Turbine turbine -> turbine(turbine.turbine());
            case LinkedTarget.Tower tower -> tower(tower.tower());
            case LinkedTarget.Tokamak tokamak -> tokamak(tokamak.tokamak());
            // Plant machines build their own reading, so the sizes and indices for those kinds are
            // defined in the plant code.
            case LinkedTarget.Plant plant -> plant.machine().plantSample();
            case LinkedTarget.Area area -> area(area);
            // The reason text becomes the status, and the values are empty, so every value reads
            // 0.
            case LinkedTarget.NoSignal noSignal -> new MonitorReading(noSignal.kind(), noSignal.reason(),
                    new float[0], 0, 0);
        };
    }

    private static MonitorReading reactor(ReactorBlockEntity reactor) {
        float[] v = new float[REACTOR_VALUES];
        v[R_TEMPERATURE] = (float) reactor.getCoreTemperature();
        v[R_POWER] = (float) reactor.getPowerOutput();
        v[R_NEUTRONS] = (float) reactor.getNeutronLevel();
        v[R_REACTIVITY] = (float) reactor.getReactivity();
        v[R_XENON] = (float) reactor.getXenonPenalty();
        v[R_DECAY_HEAT] = (float) reactor.getDecayHeatPower();
        v[R_RODS] = reactor.getControlRodInsertionRatio();
        v[R_ROD_TARGET] = reactor.getEffectiveRodTarget();
        v[R_COOLANT] = fraction(reactor.getCoolantAmount(), reactor.getTankCapacity());
        // Steam on hand as a fraction of the tank capacity.
        v[R_STEAM] = fraction(reactor.getSteamAmount(), reactor.getTankCapacity());
        v[R_FUEL] = fraction(reactor.getFuelRemaining(), reactor.getFuelCapacity());
        v[R_SCRAM] = reactor.isScramRequested() ? 1 : 0;
        v[R_FORMED] = reactor.isFormed() ? 1 : 0;
        v[R_STRESS] = (float) reactor.getThermalStress();
        PlantReadings plant = reactor.plantReadings();
        v[R_PRESSURE] = plant.pressure();
        v[R_T_HOT] = plant.hotLeg();
        v[R_T_COLD] = plant.coldLeg();
        v[R_SUBCOOLING] = plant.subcooling();
        v[R_PZR_LEVEL] = plant.pressurizerLevel();
        v[R_FLOW] = plant.flow();
        v[R_VESSEL_LEVEL] = plant.vesselLevel();
        v[R_CONT_PRESSURE] = plant.containmentPressure();
        v[R_H2] = plant.hydrogen();
        v[R_PWR] = plant.pwr() ? 1 : 0;
        // Relief only counts on a PWR plant, so a non-PWR reactor always reports 0 here.
        v[R_RELIEF] = plant.pwr() && reactor.getPrimaryLoop().reliefOpen() ? 1 : 0;
        v[R_RATED_POWER] = (float) reactor.getRatedPower();
        v[R_NET_REACTIVITY] = (float) reactor.getNetReactivity();
        v[R_COOLANT_TEMP] = (float) reactor.getCoolantTemperature();
        v[R_CORE_DAMAGE] = (float) reactor.getCoreDamage();
        // Period clamped to +/-1e6; a non-finite period reads 0.
        double period = reactor.getPeriod();
        // Clamping keeps huge periods finite in the float. Infinity or NaN would otherwise show on
        // the gauge, and NaN would also break equals on the values array.
        v[R_PERIOD] = Double.isFinite(period)
                ? (float) Math.max(-1e6, Math.min(1e6, period)) : 0;
        v[R_SHUTDOWN_MARGIN] = (float) reactor.getShutdownMargin();
        ReactivityModel.Parts parts = reactor.getReactivityParts();
        v[R_REACTIVITY_FUEL] = (float) parts.fuel();
        v[R_REACTIVITY_RODS] = (float) parts.rods();
        v[R_REACTIVITY_TEMPERATURE] = (float) parts.temperature();
        v[R_REACTIVITY_VOIDS] = (float) parts.voids();
        // Worst component health.
        v[R_WEAR] = (float) reactor.getMaintenance().worstHealth();
        // Whether the reactor is in an outage.
        v[R_OUTAGE] = reactor.inOutage() ? 1 : 0;
        // Shutdown margin at cold-shutdown conditions.
        v[R_COLD_MARGIN] = (float) reactor.getColdShutdownMargin(true);
        // Stored as an ordinal, so reordering the shutdown-state enum changes what saved and
        // displayed readings mean.
        v[R_SHUTDOWN_STATE] = reactor.getShutdownState().ordinal();
        // Soluble boron concentration.
        v[R_BORON_PPM] = (float) reactor.getBoronPpm();
        v[R_CORE_COVERAGE] = (float) reactor.getCoreCoverage();
        v[R_HEAT_REMOVED] = (float) reactor.getHeatRemovedMw();
        v[R_REACTIVITY_BORON] = (float) parts.boron();
        v[R_RODS_EFFECTIVE] = (float) reactor.getEffectiveRods();
        v[R_FUEL_RODS] = reactor.getFuelRodCount();
        v[R_BUILDING_H2] = (float) buildingHydrogen(reactor);
        String status = ReactorReadout.STATUS.read(reactor).getString();
        // Gauges: core temperature against 4000, output against the rated power (at least 1).
        float rated = Math.max(1, v[R_RATED_POWER]);
        return new MonitorReading(TargetKind.REACTOR, status, v,
                clamp01(v[R_TEMPERATURE] / 4_000F),
                clamp01(v[R_POWER] / rated));
    }

    /** Building hydrogen fraction reported by the reactor. */
    public static double buildingHydrogen(ReactorBlockEntity reactor) {
        return reactor.getBuildingHydrogen();
    }

    private static MonitorReading turbine(AbstractTurbineControllerBlockEntity turbine) {
        TurbineDisplay display = turbine.getDisplay();
        float[] v = new float[T_BLADES + 1];
        // Speed is taken as an absolute value so reverse rotation reads the same. The gauge
        // reaches full at 256.
        float speed = Math.abs(turbine.getSpeed());
        v[T_SPEED] = speed;
        v[T_USE] = turbine.getCurrentUse();
        v[T_LIMIT] = display.limit();
        v[T_STEAM] = fraction(turbine.getSteamTank().getFluidAmount(), turbine.getSteamTank().getCapacity());
        v[T_EXHAUST] = display.exhausting() ? 1 : 0;
        v[T_FORMED] = display.formed() ? 1 : 0;
        // Stress capacity at the current speed.
        v[T_CAPACITY] = turbine.calculateAddedStressCapacity() * speed;
        // Blade health; 0 once the blades have failed.
        v[T_BLADES] = turbine.bladeWear().failed() ? 0 : (float) turbine.bladeWear().health();
        // The checks run in order: unformed, then suspended, then running. A suspended turbine
        // with current use still reads suspended.
        String status = !display.formed() ? STATUS + "unformed"
                : turbine.isSuspended() ? STATUS + "suspended"
                : turbine.getCurrentUse() > 0 ? STATUS + "running" : STATUS + "idle";
        return new MonitorReading(TargetKind.TURBINE, status, v, display.load(), clamp01(speed / 256F));
    }

    private static MonitorReading tower(CoolingTowerControllerBlockEntity tower) {
        CoolingTowerDisplay display = tower.getDisplay();
        float[] v = new float[C_FORMED + 1];
        v[C_USE] = tower.getRecentUse();
        v[C_CAPACITY] = tower.getCapacity();
        v[C_WATER] = fraction(tower.getWaterTank().getFluidAmount(), tower.getWaterTank().getCapacity());
        v[C_STEAM] = fraction(tower.getSteamTank().getFluidAmount(), tower.getSteamTank().getCapacity());
        v[C_FANS] = display.fans();
        v[C_FORMED] = tower.getStructure().isPresent() ? 1 : 0;
        String status = tower.getStructure().isEmpty() ? STATUS + "unformed"
                : v[C_USE] > 0 ? STATUS + "running" : STATUS + "idle";
        // The A gauge is recent use against capacity, which is 0 when capacity is 0. The B gauge
        // is the water fill.
        return new MonitorReading(TargetKind.COOLING_TOWER, status, v, fraction(v[C_USE], v[C_CAPACITY]), v[C_WATER]);
    }

    private static MonitorReading tokamak(FusionReactorBlockEntity tokamak) {
        TokamakReadings k = tokamak.readings();
        float[] v = new float[TOKAMAK_VALUES];
        v[K_TEMPERATURE] = (float) k.temperature();
        v[K_POWER] = (float) k.fusionPower();
        v[K_CONFINEMENT] = (float) k.confinement();
        v[K_INSTABILITY] = (float) k.instability();
        v[K_DEUTERIUM] = fraction(k.deuterium(), tokamak.getDeuteriumTank().getCapacity());
        v[K_TRITIUM] = fraction(k.tritium(), tokamak.getTritiumTank().getCapacity());
        v[K_FORMED] = k.formed() ? 1 : 0;
        v[K_FUEL] = tokamak.isFuelEnabled() ? 1 : 0;
        // The phase and trip cause are stored as ordinals, so reordering either enum changes saved
        // readings.
        v[K_PHASE] = k.phase().ordinal();
        v[K_TRIP] = k.tripCause().ordinal();
        // Plasma density.
        v[K_DENSITY] = (float) k.density();
        // Helium ash fraction and the stored fusion gain.
        v[K_ASH] = (float) k.ashFraction();
        v[K_GAIN] = TokamakScales.storedGain(k.gain());
        // Confinement field and magnet temperature.
        v[K_FIELD] = (float) k.field();
        v[K_MAGNET_TEMPERATURE] = (float) k.magnetTemperature();
        // Vacuum quality and auxiliary heating power.
        v[K_VACUUM] = (float) k.vacuum();
        v[K_HEATING] = (float) k.heatingPower();
        // Fuel rate against the maximum (0 on an unformed machine), and the liquid-helium fill.
        v[K_FUEL_RATE] = (float) k.fuelRate();
        v[K_FUEL_RATE_MAX] = k.formed() ? (float) tokamak.maxFuelRate() : 0;
        v[K_LIQUID_HELIUM] = fraction(k.liquidHelium(), tokamak.cryoTanks().liquidHelium().getCapacity());
        // Heating on/off and its level.
        v[K_HEATING_ON] = k.heatingEnabled() ? 1 : 0;
        v[K_HEATING_LEVEL] = (float) k.heatingLevel();
        // Only a formed machine can count as tripped.
        boolean tripped = k.formed() && TokamakScales.tripped(k.phase(), k.tripCause());
        v[K_TRIPPED] = tripped ? 1 : 0;
        // The first match wins. Unformed and suspended hide a trip, and any other phase falls back
        // to its own language key.
        String status = !k.formed() ? STATUS + "unformed"
                : k.suspended() ? STATUS + "suspended"
                : tripped ? STATUS + "tripped"
                : k.phase() == TokamakPhase.BURN ? STATUS + "burning"
                : k.phase() == TokamakPhase.OFFLINE ? STATUS + "cold"
                : k.phase().langKey();
        // Gauges: core temperature against 6000, fusion power against TOKAMAK_GRAPH_POWER.
        return new MonitorReading(TargetKind.TOKAMAK, status, v, clamp01(v[K_TEMPERATURE] / TokamakScales.MAX_TEMPERATURE),
                clamp01(v[K_POWER] / TOKAMAK_GRAPH_POWER));
    }

    private static MonitorReading area(LinkedTarget.Area area) {
        // Samples at half a block above the block centre.
        Vec3 body = Vec3.atCenterOf(area.pos()).add(0, 0.5, 0);
        float[] v = new float[A_EXPOSURE + 1];
        // When contamination is disabled the ground reading is 0 rather than whatever is left over
        // in the chunk.
        v[A_GROUND] = Config.contaminationEnabled ? Contamination.get(area.level(), new ChunkPos(area.pos())) : 0;
        v[A_EXPOSURE] = (float) RadiationHandler.cachedAmbientRate(area.level(), body);
        String status = v[A_EXPOSURE] >= Config.radiationBackgroundRate ? STATUS + "radiation" : STATUS + "clear";
        // Gauges: exposure against AREA_GRAPH_MAX, ground contamination against the configured maximum.
        float groundMax = (float) Math.max(0.001D, Config.contaminationMax);
        return new MonitorReading(TargetKind.AREA, status, v, clamp01(v[A_EXPOSURE] / AREA_GRAPH_MAX), clamp01(v[A_GROUND] / groundMax));
    }

    private static float fraction(double amount, double capacity) {
        // Zero or negative capacity gives 0. For example, 500 of 1000 gives 0.5.
        return capacity <= 0 ? 0 : clamp01((float) (amount / capacity));
    }

    private static float clamp01(float value) {
        return Mth.clamp(value, 0, 1);
    }

    /**
     * Writes the reading to NBT; values are stored as raw float bits so they round-trip exactly.
     */
    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Kind", kind.name());
        tag.putString("Status", status);
        int[] bits = new int[values.length];
        // Float bits keep NaN and -0.0 exactly, so a reading read back compares equal to the one
        // that was written.
        for (int i = 0; i < values.length; i++) bits[i] = Float.floatToIntBits(values[i]);
        tag.putIntArray("Values", bits);
        tag.putFloat("A", seriesA);
        tag.putFloat("B", seriesB);
        return tag;
    }

    /** Inverse of {@link #write()}; a tag without a Kind reads as {@link #NONE}. */
    public static MonitorReading read(CompoundTag tag) {
        // Missing Values reads back as an empty array, so every value returns 0.
        if (!tag.contains("Kind")) return NONE;
        int[] bits = tag.getIntArray("Values");
        float[] values = new float[bits.length];
        for (int i = 0; i < bits.length; i++) values[i] = Float.intBitsToFloat(bits[i]);
        return new MonitorReading(TargetKind.byName(tag.getString("Kind")),
                tag.getString("Status"), values, tag.getFloat("A"), tag.getFloat("B"));
    }

    @Override
    public boolean equals(Object other) {
        // Arrays are compared by content, because record equality would compare the array
        // references. seriesA and seriesB use ==, so NaN series are never equal.
        return other instanceof MonitorReading reading
                && kind == reading.kind && status.equals(reading.status)
                && Arrays.equals(values, reading.values)
                && seriesA == reading.seriesA && seriesB == reading.seriesB;
    }

    @Override
    public int hashCode() {
        // The series values are left out of the hash. That stays consistent with equals, because
        // equal readings have equal kind, status and values.
        return 31 * (31 * kind.hashCode() + status.hashCode()) + Arrays.hashCode(values);
    }
}
