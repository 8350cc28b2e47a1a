package org.solbenex.create_nuclearindustry.maintenance;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLogDisplaySource;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;

/**
 * Wiring for the maintenance feature: the Maintenance Kit item, the Incident Log display source, the earthquake tick and the
 * detonation → incident-log hook.
 *
 * <p>The Incident Log display source is linked to the reactor Controller and the Seismic Detector in common setup.
 */
public final class MaintenanceRegistry implements NuclearFeature {

    /**
     * Single shared feature instance; the constructor is private.
     */
    public static final MaintenanceRegistry INSTANCE = new MaintenanceRegistry();

    /** The Maintenance Kit: repairs worn machine parts and waste containers. */
    public static final DeferredHolder<Item, MaintenanceKitItem> MAINTENANCE_KIT = AllNuclearItems.ITEMS.register(
            "maintenance_kit",
            () -> new MaintenanceKitItem(new Item.Properties().durability(32).rarity(Rarity.UNCOMMON)));

    /** The Incident Log Display Source; linked to the reactor Controller and the seismic detector. */
    public static final DeferredHolder<DisplaySource, IncidentLogDisplaySource> INCIDENT_LOG_DISPLAY =
            AllNuclearDisplaySources.DISPLAY_SOURCES.register("incident_log", IncidentLogDisplaySource::new);

    private MaintenanceRegistry() {}

    @Override
    public void register(final IEventBus modEventBus) {
        // Earthquakes and detonations listen on the game bus, setup on the mod bus.
        NeoForge.EVENT_BUS.addListener(Earthquakes::onLevelTick);
        NeoForge.EVENT_BUS.addListener(MaintenanceRegistry::onDetonation);
        modEventBus.addListener(MaintenanceRegistry::commonSetup);
    }

    /** Links the Incident Log display source to the reactor Controller and the seismic detector. */
    private static void commonSetup(final FMLCommonSetupEvent event) {
        // Deferred to the main thread because BY_BLOCK is a shared registry and the blocks must
        // already be registered.
        event.enqueueWork(() -> {
            DisplaySource.BY_BLOCK.add(AllNuclearBlocks.REACTOR_CONTROLLER.get(), INCIDENT_LOG_DISPLAY.get());
            DisplaySource.BY_BLOCK.add(CivilDefenseRegistry.SEISMIC_DETECTOR.get(), INCIDENT_LOG_DISPLAY.get());
        });
    }

    /**
     * Writes every nuclear detonation into the incident log, with its style and power.
     */
    private static void onDetonation(final NuclearDetonationEvent event) {
        DetonationStyle style = event.getStyle();
        // With no style the detail is just "power N"; the power is rounded to a whole number, as
        // in "surface, power 42".
        String detail = (style == null ? "" : style.name().toLowerCase(Locale.ROOT) + ", ") + "power " + Math.round(event.getPower());
        // The logged position is the block containing the blast centre; -1 matches what
        // earthquakes pass.
        IncidentLog.record(event.getLevel(), BlockPos.containing(event.getCenter()), IncidentType.DETONATION, -1, detail);
    }

    @Override
    public void fillCreativeTab(final CreativeModeTab.ItemDisplayParameters parameters, final SectionedOutput output) {
        output.section(NuclearTabSection.SAFETY);
        output.accept(MAINTENANCE_KIT.get());
    }
}
