/*
 * Collects the mod's sound events in one deferred register, each built as a variable-range event
 * whose location uses the create_nuclearindustry namespace and the same path as its registry name.
 * Two entries spell that construction out inline, and the rest pass their name to the
 * variableRange helper, which builds an identical supplier. The SOUNDS register is public and
 * nothing in this class attaches it to an event bus, so the holders bind only once other code does
 * that before registry events fire. init() has no body; calling it only forces this class to
 * initialise, which adds every entry to SOUNDS.
 */
package org.solbenex.create_nuclearindustry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Our sound events. They are all variable-range events, so the caller's volume scales the
 * audible distance.
 */
public class AllNuclearSounds {

    /**
     * Unlike the particle register, this one is public and has no register(IEventBus) wrapper
     * here.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "create_nuclearindustry");

    /**
     * Built inline but equivalent to variableRange("nuclear_explosion"): the registry name and the
     * sound location path are the same string.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> NUCLEAR_EXPLOSION =
            SOUNDS.register("nuclear_explosion",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "nuclear_explosion")));

    /**
     * Same inline form as the entry above; the name is written twice, so a rename must change both
     * strings to keep them matching.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AIR_RAID_SIREN =
            SOUNDS.register("air_raid_siren",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "air_raid_siren")));

    /**
     * From here on each entry passes its name once to variableRange, so the registry name and the
     * sound id cannot drift apart.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MAGNET_HUM =
            variableRange("magnet_hum");

    public static final DeferredHolder<SoundEvent, SoundEvent> PLASMA_RUMBLE =
            variableRange("plasma_rumble");

    public static final DeferredHolder<SoundEvent, SoundEvent> PLASMA_BREAKDOWN =
            variableRange("plasma_breakdown");

    public static final DeferredHolder<SoundEvent, SoundEvent> CRYOPLANT_HUM =
            variableRange("cryoplant_hum");

    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_HUM =
            variableRange("reactor_hum");

    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_SCRAM =
            variableRange("reactor_scram");

    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_KLAXON =
            variableRange("reactor_klaxon");

    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_OVERTEMP_ALARM =
            variableRange("reactor_overtemp_alarm");

    public static final DeferredHolder<SoundEvent, SoundEvent> STEAM_HISS =
            variableRange("steam_hiss");

    public static final DeferredHolder<SoundEvent, SoundEvent> COOLANT_BUBBLING =
            variableRange("coolant_bubbling");

    public static final DeferredHolder<SoundEvent, SoundEvent> RELIEF_VALVE_LIFT =
            variableRange("relief_valve_lift");

    public static final DeferredHolder<SoundEvent, SoundEvent> CENTRIFUGE_WHINE =
            variableRange("centrifuge_whine");

    public static final DeferredHolder<SoundEvent, SoundEvent> ELECTROLYZER_BUZZ =
            variableRange("electrolyzer_buzz");

    public static final DeferredHolder<SoundEvent, SoundEvent> MELTER_ROAR =
            variableRange("melter_roar");

    public static final DeferredHolder<SoundEvent, SoundEvent> RTG_HUM =
            variableRange("rtg_hum");

    public static final DeferredHolder<SoundEvent, SoundEvent> ACID_SIZZLE =
            variableRange("acid_sizzle");

    public static final DeferredHolder<SoundEvent, SoundEvent> IRRADIATION_CRACKLE =
            variableRange("irradiation_crackle");

    public static final DeferredHolder<SoundEvent, SoundEvent> ACCELERATOR_RF_HUM =
            variableRange("accelerator_rf_hum");

    /**
     * Each entry is a separate registration; a name repeated anywhere in this class would be
     * rejected by the deferred register when the class initialises.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MAGNET_RAMP =
            variableRange("magnet_ramp");

    public static final DeferredHolder<SoundEvent, SoundEvent> MAGNET_QUENCH =
            variableRange("magnet_quench");

    public static final DeferredHolder<SoundEvent, SoundEvent> BEAM_DUMP =
            variableRange("beam_dump");

    public static final DeferredHolder<SoundEvent, SoundEvent> INTERLOCK_BUZZER =
            variableRange("interlock_buzzer");

    public static final DeferredHolder<SoundEvent, SoundEvent> CONFINEMENT_HUM =
            variableRange("confinement_hum");

    public static final DeferredHolder<SoundEvent, SoundEvent> ANNIHILATION_DRONE =
            variableRange("annihilation_drone");

    public static final DeferredHolder<SoundEvent, SoundEvent> TRAP_HUM =
            variableRange("trap_hum");

    public static final DeferredHolder<SoundEvent, SoundEvent> TRAP_QUENCH =
            variableRange("trap_quench");

    public static final DeferredHolder<SoundEvent, SoundEvent> ANNIHILATION_BLAST =
            variableRange("annihilation_blast");

    public static final DeferredHolder<SoundEvent, SoundEvent> ANTIPROTON_SHOT =
            variableRange("antiproton_shot");

    /**
     * The annunciator entries differ only in their suffix; each still becomes its own SoundEvent
     * with its own id.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ANNUNCIATOR_ALARM =
            variableRange("annunciator_alarm");

    public static final DeferredHolder<SoundEvent, SoundEvent> ANNUNCIATOR_WARNING =
            variableRange("annunciator_warning");

    public static final DeferredHolder<SoundEvent, SoundEvent> ANNUNCIATOR_RINGBACK =
            variableRange("annunciator_ringback");

    /** Registers a variable-range sound event whose id and registry name are both {@code name}. */
    private static DeferredHolder<SoundEvent, SoundEvent> variableRange(String name) {
        // The lambda captures name and is only invoked when the register fires, so no SoundEvent
        // object exists during static initialisation, only the holder returned here.
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(
                        ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", name)));
    }

    /**
     * A call has no effect beyond triggering class initialisation, which runs every field
     * initializer above and so queues all entries in SOUNDS before the register is attached.
     */
    public static void init() {}
}
