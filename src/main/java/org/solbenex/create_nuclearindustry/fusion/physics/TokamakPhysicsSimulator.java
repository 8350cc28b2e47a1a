package org.solbenex.create_nuclearindustry.fusion.physics;

import net.minecraft.nbt.CompoundTag;

/**
 * El Tokamak sobre un {@link PlasmaModel}: expone el estado del modelo, lo
 * persiste y recuerda si un guardado antiguo venia quemando.
 */
public class TokamakPhysicsSimulator {

    /**
     * The legacy check and the restored temperature both use this as the cold baseline.
     */
    public static final double AMBIENT_TEMP = 20.0;

    /** Temperatura de ignicion. */
    public static final double IGNITION_TEMP = 1500.0;
    /** Umbral de temperatura peligrosa. */
    public static final double DANGER_TEMP = 5000.0;
    /** Temperatura maxima del plasma. */
    public static final double MAX_TEMP = 6000.0;

    /** Confinamiento estable de referencia. */
    public static final double STABLE_CONFINEMENT = 0.55;

    /** Confinamiento minimo para sostener el burn. */
    public static final double MIN_BURN_CONFINEMENT = 0.65;

    /** Instabilidad que dispara la disrupcion. */
    public static final double DISRUPTION_INSTABILITY = 100.0;

    /**
     * This is the single model instance. Callers that hold model() see every restore.
     */
    private final PlasmaModel model = new PlasmaModel();
    /* guarda de migracion de guardados anteriores al modelo de plasma */
    private boolean legacyBurning;

    /** El modelo vivo. */
    public PlasmaModel model() {
        return model;
    }

    public void quench() {
        model.quench();
    }

    public boolean isDisrupting() {
        return model.isDisrupting();
    }

    public boolean isBurning() {
        return model.isBurning();
    }

    public double getPlasmaTemperature() {
        return model.getTemperature();
    }

    public double getInstability() {
        return model.getInstability();
    }

    public double getConfinement() {
        return model.getConfinement();
    }

    public double getFusionPower() {
        return model.getFusionPower();
    }

    public double getBurnRate() {
        return model.getBurnRate();
    }

    public double getTritiumBreedingRatio() {
        return model.getTritiumBreedingRatio();
    }

    public PlasmaModel.Mode getMode() {
        return model.getMode();
    }

    /** Si el guardado es anterior al modelo de plasma y se venia quemando. */
    public boolean wasLegacyBurning() {
        return legacyBurning;
    }

    public void clearLegacy() {
        legacyBurning = false;
    }

    // =========================================================================
    // Persistencia
    // =========================================================================

    public void serializeNBT(CompoundTag tag) {
        // These keys must match deserializeNBT. plasmaDeuterium also marks a save as non-legacy.
        tag.putDouble("plasmaTemperature", model.getTemperature());
        tag.putDouble("instability", model.getInstability());
        tag.putDouble("confinement", model.getConfinement());
        tag.putDouble("fusionPower", model.getFusionPower());
        tag.putDouble("heatingPower", model.getHeatingPower());
        tag.putDouble("burnRate", model.getBurnRate());
        tag.putDouble("density", model.getDensity());
        tag.putDouble("tbr", model.getTritiumBreedingRatio());
        tag.putString("mode", model.getMode().name());
        tag.putDouble("plasmaDeuterium", model.getDeuterium());
        tag.putDouble("plasmaTritium", model.getTritium());
        tag.putDouble("plasmaAsh", model.getAsh());
        tag.putDouble("solenoidFlux", model.getSolenoidFlux());
    }

    public void deserializeNBT(CompoundTag tag) {
        PlasmaModel.Mode mode;
        try {
            // A mode name that is not a valid Mode falls back to COLD.
            mode = PlasmaModel.Mode.valueOf(tag.getString("mode"));
        } catch (IllegalArgumentException ignored) {
            mode = PlasmaModel.Mode.COLD;
        }
        double temperature = tag.contains("plasmaTemperature")
                ? tag.getDouble("plasmaTemperature") : AMBIENT_TEMP;

        // Guardados anteriores al modelo de plasma: la camara arranca vacia y
        // fria; solo se recuerda si venia quemando.
        boolean legacy = !tag.contains("plasmaDeuterium");
        if (legacy) {
            // A 1 degree margin keeps a save at ambient from being read as burning.
            legacyBurning = mode != PlasmaModel.Mode.COLD || temperature > AMBIENT_TEMP + 1.0;
            // A legacy chamber comes back empty at ambient. Of the old values, only confinement
            // and tbr are kept.
            model.restore(AMBIENT_TEMP, 0, 0, 0, 0, 1.0);
            model.restoreResults(0, 0, 0, 0, tag.getDouble("confinement"),
                    tag.getDouble("tbr"), PlasmaModel.Mode.COLD);
            return;
        }

        /* sin la llave del flujo del solenoide se asume 1.0 */
        model.restore(temperature, tag.getDouble("plasmaDeuterium"),
                tag.getDouble("plasmaTritium"), tag.getDouble("plasmaAsh"),
                tag.getDouble("instability"),
                tag.contains("solenoidFlux") ? tag.getDouble("solenoidFlux") : 1.0);
        model.restoreResults(tag.getDouble("fusionPower"), tag.getDouble("heatingPower"),
                tag.getDouble("burnRate"), tag.getDouble("density"),
                tag.getDouble("confinement"), tag.getDouble("tbr"), mode);
    }
}
