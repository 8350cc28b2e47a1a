/*
 * Builds the mod's single creative tab. When the game builds the tab's contents, fill wraps the
 * vanilla output in a SectionedOutput. It places the base items section by section, lets
 * NuclearFeatures add the feature modules' items, and hands the finished section list to
 * NuclearTab. SectionedTab overrides getDisplayItems to lay banner rows over whatever the vanilla
 * build produced, and keeps that layout until the tab is rebuilt or the banner setting changes.
 * TABS has to be registered on the mod event bus for NUCLEAR_TAB to resolve.
 */
package org.solbenex.create_nuclearindustry;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.creativetab.NuclearTab;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;
import org.solbenex.create_nuclearindustry.creativetab.SectionedOutput;

/**
 * The mod's creative tab. Its entries are grouped into {@link NuclearTabSection}s: the base items
 * are placed here, every feature module places its own, and the tab's display list gets a banner
 * row over each section. The search tab keeps the plain list, without banners or padding.
 */
public final class AllCreativeTabs {

    /**
     * Creative tab register under the mod's namespace; NUCLEAR_TAB is its only entry here.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "create_nuclearindustry");

    /**
     * The icon is a supplier, so the controller item is only looked up when the icon is needed,
     * after item registration. withTabFactory makes the builder construct a SectionedTab rather
     * than a plain CreativeModeTab, and that is what puts the banners into the display list.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> NUCLEAR_TAB = TABS.register("nuclear_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.create_nuclearindustry.nuclear_tab"))
                    .icon(() -> new ItemStack(AllNuclearItems.REACTOR_CONTROLLER.get()))
                    .displayItems(AllCreativeTabs::fill)
                    .withTabFactory(SectionedTab::new)
                    .build());

    /**
     * Static holder only; never instantiated.
     */
    private AllCreativeTabs() {
    }

    /**
     * Entries are buffered by section and only reach the tab in section order when finish runs,
     * which also records each item's section for the banners and tooltips.
     */
    private static void fill(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output) {
        // Every accept below goes through this wrapper rather than the vanilla output, so nothing
        // is handed to the vanilla output directly.
        var sectioned = new SectionedOutput(output);
        // Called before the feature modules, so the base items are accepted first.
        addBaseItems(sectioned);
        NuclearFeatures.fillCreativeTab(parameters, sectioned);
        // Ordered last because finish is what releases the buffered entries and yields the
        // sections; accepts placed after this call would not be part of what it returns.
        NuclearTab.setSections(sectioned.finish());
    }

    /** The items of the root registers; no feature module places them. */
    private static void addBaseItems(SectionedOutput output) {
        // Items within one call are accepted in the listed order; which section comes first in the
        // tab is decided by finish, not by the order of these calls.
        accept(output.section(NuclearTabSection.MATERIALS),
                AllNuclearItems.URANIUM_ORE, AllNuclearItems.BORAX_ORE, AllNuclearItems.SPODUMENE_ORE,
                AllNuclearItems.RAW_URANIUM, AllNuclearItems.CRUSHED_RAW_URANIUM,
                AllNuclearItems.RAW_SPODUMENE, AllNuclearItems.CRUSHED_SPODUMENE, AllNuclearItems.SPODUMENE_CONCENTRATE,
                AllNuclearItems.LITHIUM_CARBONATE, AllNuclearItems.LITHIUM, AllNuclearItems.LITHIUM_6,
                AllNuclearItems.BORAX_SALT, AllNuclearItems.BORON, AllNuclearItems.FLUORITE,
                AllNuclearItems.GRAPHITE, AllNuclearItems.BERYLLIUM, AllNuclearItems.SUPERCONDUCTOR_INGOT,
                AllNuclearItems.DEPLETED_URANIUM_BLOCK);

        accept(output.section(NuclearTabSection.FUEL_CYCLE),
                AllNuclearItems.URANIUM_CONCENTRATE, AllNuclearItems.YELLOWCAKE, AllNuclearItems.URANYL_NITRATE,
                AllNuclearItems.URANIUM_DIOXIDE, AllNuclearItems.URANIUM, AllNuclearItems.ENRICHED_URANIUM_BLEND,
                AllNuclearItems.URANIUM_FUEL_PELLET, AllNuclearItems.URANIUM_REACTOR_FUEL,
                AllNuclearItems.PLUTONIUM, AllNuclearItems.PLUTONIUM_DIOXIDE,
                AllNuclearItems.MOX_FUEL_PELLET, AllNuclearItems.MOX_REACTOR_FUEL,
                AllNuclearItems.CENTRIFUGE, AllNuclearItems.ELECTROLYZER);

        accept(output.section(NuclearTabSection.FISSION),
                AllNuclearItems.REACTOR_CONTROLLER, AllNuclearItems.REACTOR_CASING,
                AllNuclearItems.REACTOR_FLUID_PORT, AllNuclearItems.REACTOR_FUEL_PORT,
                AllNuclearItems.REACTOR_REDSTONE_PORT, AllNuclearItems.REACTOR_TEMPERATURE_SENSOR,
                AllNuclearItems.URANIUM_ROD, AllNuclearItems.CONTROL_ROD,
                AllNuclearItems.GRAPHITE_MODERATOR, AllNuclearItems.BERYLLIUM_REFLECTOR,
                AllNuclearItems.HEAT_EXCHANGER);

        // A section may hold a single item; the helper takes any number of suppliers, including
        // one.
        accept(output.section(NuclearTabSection.PRIMARY_LOOP), AllNuclearItems.DUAL_FLUID_PIPE);

        accept(output.section(NuclearTabSection.POWER),
                AllNuclearItems.TURBINE_OUTPUT, AllNuclearItems.TURBINE_CASING, AllNuclearItems.TURBINE_ROTOR,
                AllNuclearItems.TURBINE_FLUID_PORT, AllNuclearItems.TURBINE_EXHAUST_PORT,
                AllNuclearItems.REINFORCED_TURBINE_GLASS,
                AllNuclearItems.COOLING_TOWER_CONTROLLER, AllNuclearItems.COOLING_TOWER_CASING,
                AllNuclearItems.COOLING_TOWER_FAN, AllNuclearItems.COOLING_TOWER_FLUID_PORT,
                AllNuclearItems.RTG, AllNuclearItems.PLUTONIUM_RTG_PELLET, AllNuclearItems.WASTE_RTG_PELLET,
                AllNuclearItems.DEPLETED_RTG_PELLET);

        accept(output.section(NuclearTabSection.CONTROL_ROOM),
                AllNuclearItems.REACTOR_CONTROL_PANEL, AllNuclearItems.CONTROL_MONITOR,
                AllNuclearItems.NUCLEAR_ALARM, AllNuclearItems.CONTROL_ROOM_LINKER);
        // CONTROL_MODULES is a map, so the modules are accepted in its values() iteration order;
        // they go through output directly, not through a section call, right after the control
        // room items.
        AllNuclearItems.CONTROL_MODULES.values().forEach(module -> output.accept(module.get()));

        // Mixes holders from two registers: the contaminated water bucket comes from
        // AllNuclearFluids but is still a Supplier of an Item, so the same helper accepts it.
        accept(output.section(NuclearTabSection.SPENT_FUEL),
                AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL, AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL,
                AllNuclearItems.SPENT_FUEL_FRAGMENTS, AllNuclearItems.RADIOACTIVE_WASTE,
                AllNuclearItems.RADIOACTIVE_WASTE_BARREL, AllNuclearFluids.CONTAMINATED_WATER_BUCKET);

        accept(output.section(NuclearTabSection.SAFETY),
                AllNuclearItems.GEIGER_COUNTER, AllNuclearItems.RADIATION_SCRUBBER,
                AllNuclearItems.HAZMAT_HELMET, AllNuclearItems.HAZMAT_CHESTPLATE,
                AllNuclearItems.HAZMAT_LEGGINGS, AllNuclearItems.HAZMAT_BOOTS,
                AllNuclearItems.DEPLETED_URANIUM_HELMET, AllNuclearItems.DEPLETED_URANIUM_CHESTPLATE,
                AllNuclearItems.DEPLETED_URANIUM_LEGGINGS, AllNuclearItems.DEPLETED_URANIUM_BOOTS,
                AllNuclearItems.POTASSIUM_IODIDE, AllNuclearItems.PRUSSIAN_BLUE);

        accept(output.section(NuclearTabSection.FUSION),
                AllNuclearItems.FUSION_CONTROLLER, AllNuclearItems.FUSION_MAGNET_INPUT,
                AllNuclearItems.FUSION_FLUID_PORT, AllNuclearItems.FUSION_FUEL_INJECTOR,
                AllNuclearItems.FUSION_CENTRAL_SOLENOID, AllNuclearItems.FUSION_ELECTROMAGNET,
                AllNuclearItems.FUSION_BREEDING_BLANKET, AllNuclearItems.FUSION_ACCELERATOR_SEGMENT,
                AllNuclearItems.FUSION_ACCELERATOR_CORNER, AllNuclearItems.FUSION_CRYOSTAT_CASING,
                AllNuclearItems.FUSION_PLASMA_TURBINE, AllNuclearItems.FUSION_TURBINE_CASING,
                AllNuclearItems.FUSION_TURBINE_ROTOR, AllNuclearItems.FUSION_TURBINE_FLUID_PORT,
                AllNuclearItems.EMPTY_GAS_CELL, AllNuclearItems.DEUTERIUM_CELL, AllNuclearItems.TRITIUM_CELL,
                AllNuclearItems.LIQUID_HELIUM_CELL, AllNuclearItems.DT_FUEL_PELLET, AllNuclearItems.SPENT_DT_PELLET,
                AllNuclearItems.LITHIUM_6_BREEDER_ASSEMBLY);

        accept(output.section(NuclearTabSection.WEAPONS),
                AllNuclearItems.NUCLEAR_BOMB, AllNuclearItems.DIRTY_BOMB,
                AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE, AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE);
    }

    @SafeVarargs
    private static void accept(SectionedOutput output, Supplier<? extends Item>... items) {
        // An empty argument list accepts nothing. Each get() resolves a registered item, so this
        // only works once item registration is over, which holds whenever the tab builds its
        // contents.
        for (Supplier<? extends Item> item : items) {
            output.accept(item.get());
        }
    }

    /**
     * The tab whose display list carries the section banners. Vanilla's output rejects the empty
     * stacks a banner row is made of, so the banners are laid over the built contents instead,
     * once per build; the search list stays as built.
     */
    private static final class SectionedTab extends CreativeModeTab {
        /**
         * The collection the current layout was made from, compared by reference to spot a new
         * build; starts empty, matching the empty laidOut.
         */
        private Collection<ItemStack> built = List.of();
        /**
         * The banner setting in force when laidOut was made.
         */
        private boolean builtWithBanners;
        /**
         * The cached layout returned to every caller until the build or the banner setting
         * changes.
         */
        private Collection<ItemStack> laidOut = List.of();

        private SectionedTab(CreativeModeTab.Builder builder) {
            super(builder);
        }

        @Override
        public Collection<ItemStack> getDisplayItems() {
            // Compared by reference below, so an equal but newly built collection still causes a
            // fresh layout.
            Collection<ItemStack> contents = super.getDisplayItems();
            // A new build or a toggled config lays the tab out again.
            if (contents != this.built || NuclearTab.bannersEnabled != this.builtWithBanners) {
                // Both fields are updated before withBanners runs, and laidOut is only replaced
                // here, so repeated calls on an unchanged build return the same cached collection
                // without laying it out again.
                this.built = contents;
                this.builtWithBanners = NuclearTab.bannersEnabled;
                this.laidOut = NuclearTab.withBanners(contents);
            }
            return this.laidOut;
        }
    }
}
