package org.solbenex.create_nuclearindustry.fusion.heating;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.api.TokamakAuxiliary;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;

/**
 * Shared block entity of the plasma heaters: a kinetic block entity whose power follows its shaft
 * speed through {@link #drive}.
 *
 * <p>Readings arrive through {@link #observe} and are cached and synced to the client for the goggle
 * tooltip. The cache clears after {@link #OBSERVE_TIMEOUT} ticks without readings from a formed
 * tokamak.
 */
public abstract class PlasmaHeaterBlockEntity extends KineticBlockEntity implements TokamakAuxiliary {

    /** Silence (ticks) after which cached plasma readings are dropped. */
    static final int OBSERVE_TIMEOUT = 60;

    /** Plasma state cache mirrored from the controller's readings (goggle syncing). */
    private boolean inTokamak;
    private TokamakPhase plasmaPhase = TokamakPhase.OFFLINE;
    private double plasmaTemperature;
    /** Plasma density last observed. */
    private double plasmaDensity;

    /** Whether heating was enabled in the last observed readings. */
    private boolean heatingEnabled = true;
    /** Heating level from the last observed readings. */
    private double heatingLevel = 1.0;
    /** Game time of the last readings from a formed tokamak; MIN_VALUE otherwise. */
    private long lastObserved = Long.MIN_VALUE;
    /** Plasma temperature, density and heating level as last sent to clients, which their drift is measured from. */
    private double syncedTemperature, syncedDensity, syncedHeatingLevel = 1.0;

    protected PlasmaHeaterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** This heater's speed curve. */
    protected abstract HeatingDrive.Params drive();

    protected abstract String langPrefix();

    /** The power at the current shaft speed; 0 when too slow. */
    public double power() {
        return HeatingDrive.power(getSpeed(), drive());
    }

    @Override
    public void tick() {
        super.tick();
        // A heater that is not in a tokamak already holds the reset values, so expiry is needed
        // only while inTokamak is set.
        if (level == null || level.isClientSide || !inTokamak) return;
        // Expire cached plasma readings when the controller stopped pushing.
        if (level.getGameTime() - lastObserved > OBSERVE_TIMEOUT)
            observe(TokamakReadings.NONE);
    }

    @Override
    public void observe(TokamakReadings readings) {
        if (level == null || level.isClientSide) return;
        boolean formed = readings.formed();
        // All fields are overwritten below, whether formed or not; when not formed they get the
        // standalone defaults that the tooltip expects.
        lastObserved = formed ? level.getGameTime() : Long.MIN_VALUE;
        // Only noticeable changes trigger a client sync.
        boolean changed = formed != inTokamak
                || readings.phase() != plasmaPhase
                || readings.heatingEnabled() != heatingEnabled
                || Math.abs(readings.heatingLevel() - syncedHeatingLevel) > 0.005
                || Math.abs(readings.temperature() - syncedTemperature) > Math.max(5.0, 0.02 * syncedTemperature)
                || Math.abs(readings.density() - syncedDensity) > 0.01;
        inTokamak = formed;
        plasmaPhase = formed ? readings.phase() : TokamakPhase.OFFLINE;
        plasmaTemperature = formed ? readings.temperature() : 0;
        plasmaDensity = formed ? readings.density() : 0;
        // Outside a tokamak heating counts as enabled at full level.
        heatingEnabled = !formed || readings.heatingEnabled();
        heatingLevel = formed ? readings.heatingLevel() : 1.0;
        if (changed) {
            syncedTemperature = plasmaTemperature;
            syncedDensity = plasmaDensity;
            syncedHeatingLevel = heatingLevel;
            sendData();
        }
    }

    public boolean isInTokamak() {
        return inTokamak;
    }

    /** The plasma phase last observed in the linked tokamak, or OFFLINE standalone. */
    public TokamakPhase plasmaPhase() {
        return plasmaPhase;
    }

    /** The plasma density last observed, or 0 standalone. */
    public double plasmaDensity() {
        return plasmaDensity;
    }

    /** Constant stress impact, independent of speed. */
    @Override
    public float calculateStressApplied() {
        float impact = (float) stressImpact();
        // Kept in step with lastStressApplied so the kinetic network sees a fixed load at any
        // speed.
        lastStressApplied = impact;
        return impact;
    }

    /** This heater's constant impact, in stress units. */
    protected abstract double stressImpact();

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String k = "create_nuclearindustry.plasma_heating.goggles.";
        tooltip.add(Component.literal("    ")
                .append(getBlockState().getBlock().getName())
                .withStyle(ChatFormatting.GOLD));

        HeatingDrive.Params drive = drive();
        // The absolute speed is compared so that reverse rotation shows the same as forward, as in
        // power().
        float speed = Math.abs(getSpeed());
        double power = power();
        // This uses the same threshold as HeatingDrive.power, so "too slow" appears exactly when
        // power is 0.
        if (speed <= drive.minSpeed())
            tooltip.add(line(Component.translatable(k + "too_slow", fmt(speed), fmt(drive.minSpeed())), ChatFormatting.RED));
        else
            tooltip.add(line(Component.translatable(k + "speed", fmt(speed), fmt(drive.ratedSpeed())),
                    speed >= drive.ratedSpeed() ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        tooltip.add(line(Component.translatable(k + "power", fmt1(power), fmt1(drive.ratedPower())),
                power > 0 ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        addHeaterLines(tooltip, power);

        if (!inTokamak) {
            tooltip.add(line(Component.translatable(k + "no_tokamak"), ChatFormatting.RED));
        } else {
            tooltip.add(line(Component.translatable(k + "plasma", Component.translatable(plasmaPhase.langKey()),
                            fmt(plasmaTemperature)),
                    plasmaPhase.hasPlasma() ? ChatFormatting.GOLD : ChatFormatting.GRAY));
            if (!heatingEnabled)
                tooltip.add(line(Component.translatable(k + "heating_off"), ChatFormatting.YELLOW));
            else if (heatingLevel < 0.995)
                tooltip.add(line(Component.translatable(k + "heating_level", fmt(heatingLevel * 100)), ChatFormatting.GRAY));
            if (!plasmaPhase.hasPlasma())
                tooltip.add(line(Component.translatable(k + "waiting"), ChatFormatting.GRAY));
            else addPlasmaLines(tooltip);
        }
        tooltip.add(Component.empty());
        // Create's own kinetic lines are appended after a blank separator line.
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    /** Heater-specific lines, shown after the power line. */
    protected void addHeaterLines(List<Component> tooltip, double power) {}

    /** Heater-specific plasma lines, shown only while the phase has plasma. */
    protected void addPlasmaLines(List<Component> tooltip) {}

    protected static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    protected static String fmt(double v) {
        return String.format(Locale.ROOT, "%.0f", v);
    }

    protected static String fmt1(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    protected static String fmt2(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Plasma fields are written only in client sync packets; they are never saved to disk and
        // get rebuilt from readings after a load.
        if (clientPacket) {
            tag.putBoolean("InTokamak", inTokamak);
            tag.putString("PlasmaPhase", plasmaPhase.name());
            tag.putDouble("PlasmaTemperature", plasmaTemperature);
            tag.putDouble("PlasmaDensity", plasmaDensity);
            tag.putBoolean("HeatingEnabled", heatingEnabled);
            tag.putDouble("HeatingLevel", heatingLevel);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (clientPacket) {
            inTokamak = tag.getBoolean("InTokamak");
            try {
                // valueOf throws for an empty or unknown name, so older or foreign packets fall
                // back to OFFLINE.
                plasmaPhase = TokamakPhase.valueOf(tag.getString("PlasmaPhase"));
            } catch (IllegalArgumentException ignored) {
                plasmaPhase = TokamakPhase.OFFLINE; // unknown or missing phase
            }
            plasmaTemperature = tag.getDouble("PlasmaTemperature");
            plasmaDensity = tag.getDouble("PlasmaDensity");
            // Missing keys default to enabled at full level, the same as the standalone values in
            // observe().
            heatingEnabled = !tag.contains("HeatingEnabled") || tag.getBoolean("HeatingEnabled");
            heatingLevel = tag.contains("HeatingLevel") ? tag.getDouble("HeatingLevel") : 1.0;
        }
    }
}
