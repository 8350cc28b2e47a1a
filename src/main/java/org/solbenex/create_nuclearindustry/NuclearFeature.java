package org.solbenex.create_nuclearindustry;

import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;

/**
 * Registration point of one feature module. {@link NuclearFeatures#ALL} is the list of
 * modules, in the order their entries appear within each creative-tab section.
 */
public interface NuclearFeature {
    /** Register objects on the mod event bus. */
    default void register(IEventBus modEventBus) {
    }

    /** Register capabilities of this module. */
    default void registerCapabilities(RegisterCapabilitiesEvent event) {
    }

    /**
     * Add the creative-tab entries of this module. {@link NuclearFeatures#fillCreativeTab}
     * clears the current section before each module.
     */
    default void fillCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, SectionedOutput output) {
    }
}
