/*
 * Passes the mod's three setup hooks on to a fixed, ordered list of feature modules, calling every
 * module in turn for each hook. register and registerCapabilities hand the bus or event straight
 * to each module. fillCreativeTab shares one SectionedOutput among all modules and clears its
 * current section around each module's turn. The two registration helpers are package-private, so
 * only code in this package can start them, while fillCreativeTab is public.
 */
package org.solbenex.create_nuclearindustry;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.fusion.FusionRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingRegistry;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceRegistry;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.fx.RocketFxRegistry;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualsRegistry;
import org.solbenex.create_nuclearindustry.ruins.RuinsRegistry;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;

/**
 * Registers every {@link NuclearFeature} module. Within each creative-tab section, their
 * entries appear in this order.
 */
public final class NuclearFeatures {
    /**
     * Every module's register, registerCapabilities and fillCreativeTab run in this list order, so
     * moving an entry moves its items within their creative-tab sections; the sections themselves
     * keep their declared order. List.of makes the list immutable and rejects a null entry when the
     * class loads.
     */
    public static final List<NuclearFeature> ALL = List.of(
            PwrRegistry.INSTANCE,
            SpentFuelRegistry.INSTANCE,
            WasteRegistry.INSTANCE,
            WasteTransportRegistry.INSTANCE,
            ControlRoom2Registry.INSTANCE,
            CivilDefenseRegistry.INSTANCE,
            FusionRegistry.INSTANCE,
            CryoRegistry.INSTANCE,
            PlasmaHeatingRegistry.INSTANCE,
            ReactorVisualsRegistry.INSTANCE,
            FuelCycleRegistry.INSTANCE,
            AcceleratorRegistry.INSTANCE,
            AntimatterRegistry.INSTANCE,
            EnergyRegistry.INSTANCE,
            IsotopeRegistry.INSTANCE,
            MaintenanceRegistry.INSTANCE,
            RuinsRegistry.INSTANCE,
            MissileRegistry.INSTANCE,
            ExplosiveRegistry.INSTANCE,
            PropulsionRegistry.INSTANCE,
            RocketFxRegistry.INSTANCE
    );

    /**
     * Holder of static members only; the private constructor keeps it from being instantiated.
     */
    private NuclearFeatures() {
    }

    /**
     * Runs each module's register on the same bus in ALL order; modules that keep the interface
     * default do nothing here. An exception from one module ends forEach, so the modules after it
     * in the list are not registered.
     */
    static void register(IEventBus modEventBus) {
        ALL.forEach(feature -> feature.register(modEventBus));
    }

    /**
     * Same order and failure behaviour as register: every module sees the same event object, and a
     * throwing module stops the modules after it.
     */
    static void registerCapabilities(RegisterCapabilitiesEvent event) {
        ALL.forEach(feature -> feature.registerCapabilities(event));
    }

    public static void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
        ALL.forEach(feature -> {
            // Cleared before every module, not only once at the start, so the section left current
            // by the previous module does not carry over into this module's entries.
            output.clearSection();
            feature.fillCreativeTab(parameters, output);
        });
        // One more clear after the loop, so the section set by the last module in ALL is not left
        // current on the output once this method returns.
        output.clearSection();
    }
}
