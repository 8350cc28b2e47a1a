/*
 * Turns a tokamak readings snapshot into a flat compound tag with one key per field, and builds it
 * back again. Doubles are narrowed to floats, so a round trip keeps only float precision. read
 * mirrors write key for key. The phase and trip enums are stored by constant name and decoded
 * through fallbacks, so a name with no matching constant gives OFFLINE or NONE instead of
 * throwing.
 */
package org.solbenex.create_nuclearindustry.fusion.blockentity;

import net.minecraft.nbt.CompoundTag;

import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;

/** Converts {@link TokamakReadings} to and from NBT. */
final class TokamakReadingsNbt {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TokamakReadingsNbt() {
    }

    static CompoundTag write(TokamakReadings r) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("formed", r.formed());
        tag.putBoolean("suspended", r.suspended());
        tag.putInt("radius", r.majorRadius());
        // Stored by constant name, so renaming a TokamakPhase constant makes older tags decode to
        // OFFLINE through phase().
        tag.putString("phase", r.phase().name());
        tag.putString("trip", r.tripCause().name());
        // Each double is cast to float here and widened back on read, so digits beyond float
        // precision are lost.
        tag.putFloat("temperature", (float) r.temperature());
        tag.putFloat("instability", (float) r.instability());
        tag.putFloat("confinement", (float) r.confinement());
        tag.putFloat("density", (float) r.density());
        tag.putFloat("ash", (float) r.ashFraction());
        tag.putFloat("fusionPower", (float) r.fusionPower());
        tag.putFloat("heatingPower", (float) r.heatingPower());
        // An infinite gain is stored as -1; read turns any negative value back into infinity.
        tag.putFloat("gain", Double.isInfinite(r.gain()) ? -1f : (float) r.gain());
        tag.putFloat("burnRate", (float) r.burnRate());
        tag.putFloat("tbr", (float) r.tritiumBreeding());
        tag.putBoolean("dt", r.dtMode());
        tag.putFloat("field", (float) r.field());
        tag.putFloat("fieldTarget", (float) r.fieldTarget());
        tag.putFloat("magnetTemperature", (float) r.magnetTemperature());
        tag.putFloat("vacuum", (float) r.vacuum());
        tag.putFloat("fuelRate", (float) r.fuelRate());
        tag.putFloat("dtRatio", (float) r.dtRatio());
        tag.putBoolean("heatingEnabled", r.heatingEnabled());
        tag.putFloat("heatingLevel", (float) r.heatingLevel());
        // Fluid amounts and the radius are stored as ints with no conversion, so they round-trip
        // exactly.
        tag.putInt("deuterium", r.deuterium());
        tag.putInt("tritium", r.tritium());
        tag.putInt("coolant", r.coolant());
        tag.putInt("plasmaSteam", r.plasmaSteam());
        tag.putInt("liquidHelium", r.liquidHelium());
        tag.putInt("warmHelium", r.warmHelium());
        tag.putBoolean("tritiumOverflow", r.tritiumOverflow());
        return tag;
    }

    /**
     * An empty tag yields NONE. An unformed one is decoded too, as the screen shows and steps the
     * setpoints an unformed tokamak holds.
     */
    static TokamakReadings read(CompoundTag tag) {
        // With no keys at all, the getters below would only return their zero and false defaults,
        // so the shared NONE snapshot is returned instead.
        if (tag.isEmpty()) {
            return TokamakReadings.NONE;
        }
        // Read once into a local so it can be tested against the sign and passed to the
        // constructor in one pass.
        float gain = tag.getFloat("gain");
        // The arguments are positional and must follow the record's component order exactly,
        // matching the keys written above.
        return new TokamakReadings(
            tag.getBoolean("formed"),
            tag.getBoolean("suspended"),
            tag.getInt("radius"),
            phase(tag.getString("phase")),
            trip(tag.getString("trip")),
            tag.getFloat("temperature"),
            tag.getFloat("instability"),
            tag.getFloat("confinement"),
            tag.getFloat("density"),
            tag.getFloat("ash"),
            tag.getFloat("fusionPower"),
            tag.getFloat("heatingPower"),
            gain < 0f ? Double.POSITIVE_INFINITY : gain,
            tag.getFloat("burnRate"),
            tag.getFloat("tbr"),
            tag.getBoolean("dt"),
            tag.getFloat("field"),
            tag.getFloat("fieldTarget"),
            tag.getFloat("magnetTemperature"),
            tag.getFloat("vacuum"),
            tag.getFloat("fuelRate"),
            tag.getFloat("dtRatio"),
            tag.getBoolean("heatingEnabled"),
            tag.getFloat("heatingLevel"),
            tag.getInt("deuterium"),
            tag.getInt("tritium"),
            tag.getInt("coolant"),
            tag.getInt("plasmaSteam"),
            tag.getInt("liquidHelium"),
            tag.getInt("warmHelium"),
            tag.getBoolean("tritiumOverflow"));
    }

    /**
     * valueOf throws IllegalArgumentException for a name with no matching constant, and that case
     * falls back to OFFLINE.
     */
    static TokamakPhase phase(String name) {
        try {
            return TokamakPhase.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return TokamakPhase.OFFLINE;
        }
    }

    /**
     * Same fallback as phase(): an unmatched name yields TripCause.NONE rather than an exception.
     */
    static TripCause trip(String name) {
        try {
            return TripCause.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return TripCause.NONE;
        }
    }
}
