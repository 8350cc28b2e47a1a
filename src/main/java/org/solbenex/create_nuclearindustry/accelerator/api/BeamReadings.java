/*
 * Holds one snapshot of the accelerator simulation and converts it to and from an NBT CompoundTag,
 * using one key per field. write() and read() must use identical key names. read() returns NONE
 * for a null or empty tag. Through phase() and trip(), it falls back to OFFLINE and NONE for enum
 * names it does not know. beamOn() combines several fields to tell whether beam is actually
 * running.
 */
package org.solbenex.create_nuclearindustry.accelerator.api;

import net.minecraft.nbt.CompoundTag;

/** Client-safe snapshot of the simulation output, serialisable to NBT. */
public record BeamReadings(
        boolean formed, boolean suspended,
        BeamPhase phase, BeamTripCause tripCause,
        double energy, double maxEnergy,
        double current, double sourceCurrent,
        double power, double lossPower,
        double lossFraction, double vacuum, double field,
        double magnetPower, double rfDrive,
        double rfPower, double rfDemand,
        int hydrogen,
        double energySetpoint, double currentSetpoint,
        int ringRadius,
        int liquidHelium, double magnetTemperature, boolean interlocksClear,
        double activity, int cells) {

    /**
     * The default for an unformed machine. Arguments follow the record's component order, so
     * vacuum is 5, both setpoints are 1, magnetTemperature is 293 and interlocksClear is true.
     * Every other field is zero, false or the OFFLINE/NONE enum.
     */
    public static final BeamReadings NONE = new BeamReadings(
            false, false, BeamPhase.OFFLINE, BeamTripCause.NONE,
            0, 0, 0, 0, 0, 0, 0, 5, 0,
            0, 0, 0, 0,
            0, 1, 1, 0, 0, 293, true, 0, 0);

    /**
     * True only when all four conditions hold. A BEAM_ON phase with zero current, or a suspended
     * machine, reports false.
     */
    public boolean beamOn() {
        return formed && !suspended && phase == BeamPhase.BEAM_ON && current > 0;
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("formed", formed);
        tag.putBoolean("suspended", suspended);
        // Enums are stored by name(), so renaming a constant makes older tags read back as the
        // fallback value.
        tag.putString("phase", phase.name());
        tag.putString("trip", tripCause.name());
        tag.putDouble("energy", energy); tag.putDouble("maxEnergy", maxEnergy);
        tag.putDouble("current", current); tag.putDouble("sourceCurrent", sourceCurrent);
        tag.putDouble("power", power); tag.putDouble("lossPower", lossPower);
        tag.putDouble("lossFraction", lossFraction);
        tag.putDouble("vacuum", vacuum); tag.putDouble("field", field);
        tag.putDouble("magnetPower", magnetPower); tag.putDouble("rfDrive", rfDrive);
        tag.putDouble("rfPower", rfPower); tag.putDouble("rfDemand", rfDemand);
        tag.putInt("hydrogen", hydrogen);
        tag.putDouble("energySetpoint", energySetpoint); tag.putDouble("currentSetpoint", currentSetpoint);
        tag.putInt("ringRadius", ringRadius);
        tag.putInt("liquidHelium", liquidHelium);
        tag.putDouble("magnetTemperature", magnetTemperature);
        tag.putBoolean("interlocksClear", interlocksClear);
        tag.putDouble("activity", activity); tag.putInt("cells", cells);
        return tag;
    }

    public static BeamReadings read(CompoundTag tag) {
        // Returns the shared NONE instance rather than reading a record of zeros. A record of
        // zeros would differ from NONE in vacuum, the setpoints, temperature and interlocks.
        if (tag == null || tag.isEmpty()) return NONE;
        // Arguments must stay in the record's component order. A key missing from a non-empty tag
        // reads as 0 or false, not as the NONE default.
        return new BeamReadings(
                tag.getBoolean("formed"), tag.getBoolean("suspended"),
                phase(tag.getString("phase")), trip(tag.getString("trip")),
                tag.getDouble("energy"), tag.getDouble("maxEnergy"),
                tag.getDouble("current"),
                tag.getDouble("sourceCurrent"),
                tag.getDouble("power"), tag.getDouble("lossPower"),
                tag.getDouble("lossFraction"), tag.getDouble("vacuum"), tag.getDouble("field"),
                tag.getDouble("magnetPower"), tag.getDouble("rfDrive"),
                tag.getDouble("rfPower"), tag.getDouble("rfDemand"),
                tag.getInt("hydrogen"), tag.getDouble("energySetpoint"),
                tag.getDouble("currentSetpoint"),
                tag.getInt("ringRadius"),
                tag.getInt("liquidHelium"), tag.getDouble("magnetTemperature"),
                tag.getBoolean("interlocksClear"),
                tag.getDouble("activity"), tag.getInt("cells"));
    }

    /**
     * valueOf throws IllegalArgumentException for any name that is not a constant, and those names
     * map to OFFLINE.
     */
    public static BeamPhase phase(String name) {
        try { return BeamPhase.valueOf(name); } catch (IllegalArgumentException e) { return BeamPhase.OFFLINE; }
    }

    /**
     * Uses the same fallback for trip causes: an unknown name becomes NONE.
     */
    public static BeamTripCause trip(String name) {
        try { return BeamTripCause.valueOf(name); } catch (IllegalArgumentException e) { return BeamTripCause.NONE; }
    }
}
