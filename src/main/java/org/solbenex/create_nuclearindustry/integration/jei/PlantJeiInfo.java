/*
 * Builds the ordered list of JEI information pages for the mod's plant equipment. Each page pairs
 * a translation key suffix with the item and fluid stacks it is shown for. pages() fills a new
 * list through the items, stacks and fluids helpers. It then appends the pages from FuelCycleInfo,
 * GuideJeiInfo, AcceleratorInfo, AntimatterInfo, IsotopeInfo and PropulsionInfo, in that order.
 * Every helper calls get() on the suppliers it receives, so the registered objects must be
 * available whenever pages() runs.
 */
package org.solbenex.create_nuclearindustry.integration.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorInfo;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterInfo;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.enrichment.EnrichmentTier;
import org.solbenex.create_nuclearindustry.enrichment.item.UraniumItem;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleInfo;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingRegistry;
import org.solbenex.create_nuclearindustry.isotope.IsotopeInfo;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionInfo;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class PlantJeiInfo {
        /**
         * Shared prefix that Page.key() puts in front of every page id.
         */
        public static final String PREFIX = "jei.create_nuclearindustry.info.";

        private PlantJeiInfo() {
        }

        /**
         * Returns a new mutable ArrayList on each call, so a caller can change it without
         * affecting later calls. Page order is the order of the add calls below, followed by the
         * appended module lists.
         */
        public static List<Page> pages() {
                List<Page> pages = new ArrayList<>();

                // Pages that show fluids call the Page constructor directly so the fluid list can
                // be filled. Item-only pages go through items(), which always passes an empty
                // fluid list.
                pages.add(new Page("pressurizer",
                                stacks(PwrRegistry.PRESSURIZER_ITEM, PwrRegistry.PRESSURIZER_HEATER_PORT_ITEM,
                                                PwrRegistry.RELIEF_VALVE_ITEM, AllNuclearFluids.PRIMARY_COOLANT_BUCKET),
                                fluids(AllNuclearFluids.PRIMARY_COOLANT, AllNuclearFluids.HOT_PRIMARY_COOLANT)));
                pages.add(items("steam_generator", PwrRegistry.STEAM_GENERATOR_CONTROLLER_ITEM,
                                PwrRegistry.STEAM_GENERATOR_CASING_ITEM, PwrRegistry.STEAM_GENERATOR_TUBE_BUNDLE_ITEM,
                                PwrRegistry.STEAM_GENERATOR_PORT_ITEM));

                pages.add(items("containment", PwrRegistry.CONTAINMENT_MONITOR_ITEM, PwrRegistry.CONTAINMENT_CONCRETE_ITEM,
                                PwrRegistry.STEEL_LINER_ITEM, PwrRegistry.CONTAINMENT_PENETRATION_ITEM,
                                PwrRegistry.RECOMBINER_ITEM, PwrRegistry.FILTERED_VENT_ITEM));
                pages.add(items("containment_door", PwrRegistry.CONTAINMENT_DOOR_ITEM));

                pages.add(items("corium", PwrRegistry.CORE_CATCHER_ITEM, PwrRegistry.CORIUM_ITEM,
                                PwrRegistry.SOLIDIFIED_CORIUM_ITEM));
                pages.add(new Page("safe_shutdown", stacks(AllNuclearItems.CONTROL_ROD, AllNuclearItems.BORON),
                                fluids(AllNuclearFluids.BORIC_ACID, AllNuclearFluids.HOT_WATER,
                                                AllNuclearFluids.HOT_HEAVY_WATER)));
                // The recombiner also appears on the containment page; an item may sit on several
                // pages, and each page gets its own freshly created stack.
                pages.add(items("reactor_building_hydrogen", PwrRegistry.RECOMBINER_ITEM,
                                AllNuclearItems.REACTOR_CASING));

                pages.add(items("neutral_beam_injector", PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR_ITEM));
                pages.add(items("rf_antenna", PlasmaHeatingRegistry.RF_ANTENNA_ITEM));
                pages.add(items("tokamak_viewport", PlasmaHeatingRegistry.VIEWPORT_ITEM));

                // Copied into an ArrayList because the list from stacks() comes from
                // Stream.toList() and cannot be added to, while more fuel variants are appended
                // below.
                List<ItemStack> spent = new ArrayList<>(stacks(SpentFuelRegistry.SPENT_FUEL_RACK_ITEM,
                                SpentFuelRegistry.POOL_COOLER_ITEM, SpentFuelRegistry.DRY_CASK_ITEM,
                                AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL));
                // Adds one depleted uranium stack per tier, with enrichment set through
                // UraniumItem.withEnrichment to that tier's nominal value. The page therefore
                // lists the plain depleted fuel and its LOW and HIGH variants. Counting the four
                // registry stacks, these two and the two plain stacks below, the page holds eight
                // stacks.
                for (EnrichmentTier tier : List.of(EnrichmentTier.LOW, EnrichmentTier.HIGH)) {
                        spent.add(UraniumItem.withEnrichment(new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()),
                                        tier.nominal()));
                }
                // Depleted MOX and thorium fuel are added as plain stacks with no enrichment data.
                spent.add(new ItemStack(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get()));
                spent.add(new ItemStack(FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get()));
                // Spent fuel has no fluids, so an empty immutable list is passed.
                pages.add(new Page("spent_fuel", spent, List.of()));
                pages.add(items("waste_classes", WasteRegistry.LOW_LEVEL_WASTE, AllNuclearItems.RADIOACTIVE_WASTE,
                                WasteRegistry.HIGH_LEVEL_WASTE));
                pages.add(items("vitrification_melter", WasteRegistry.VITRIFICATION_MELTER_ITEM));
                        pages.add(items("waste_storage", AllNuclearItems.RADIOACTIVE_WASTE_BARREL,
                                        WasteRegistry.COMPACTED_WASTE_DRUM_ITEM, WasteRegistry.CEMENTED_WASTE_DRUM_ITEM,
                                        WasteRegistry.VITRIFIED_WASTE_CANISTER_ITEM, WasteRegistry.BENTONITE_ITEM,
                                        WasteRegistry.REPOSITORY_INSPECTOR_ITEM));
                        pages.add(items("radioactive_waste_cistern", WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN_ITEM));
                        pages.add(items("shielded_waste_cask", WasteTransportRegistry.SHIELDED_WASTE_CASK_ITEM));

                pages.add(items("chart_recorder", ControlRoom2Registry.CHART_RECORDER_ITEM,
                                ControlRoom2Registry.CHART_ROLL));
                pages.add(items("annunciator_panel", ControlRoom2Registry.ANNUNCIATOR_PANEL_ITEM));
                // Control modules are looked up in CONTROL_MODULES by ModuleType, and the result
                // goes to items() like any other supplier.
                pages.add(items("controller_module",
                                AllNuclearItems.CONTROL_MODULES.get(ModuleType.CONTROLLER)));
                pages.add(items("advanced_redstone_link", ControlRoom2Registry.ADVANCED_REDSTONE_LINK_ITEM));
                pages.add(items("servo_gearbox", ControlRoom2Registry.SERVO_GEARBOX_ITEM));
                pages.add(items("control_table", ControlRoom2Registry.CONTROL_TABLE_ITEM));
                pages.add(items("wall_control_panel", ControlRoom2Registry.WALL_CONTROL_PANEL_ITEM));
                pages.add(items("led_display_module",
                                AllNuclearItems.CONTROL_MODULES.get(ModuleType.LED_DISPLAY)));
                pages.add(items("guarded_button_module",
                                AllNuclearItems.CONTROL_MODULES.get(ModuleType.GUARDED_BUTTON)));
                // Four module types share this single page and its one translation key.
                pages.add(items("screen_modules",
                                AllNuclearItems.CONTROL_MODULES.get(ModuleType.BAR_GRAPH),
                                AllNuclearItems.CONTROL_MODULES.get(ModuleType.TREND_RECORDER),
                                AllNuclearItems.CONTROL_MODULES.get(ModuleType.CORE_MAP),
                                AllNuclearItems.CONTROL_MODULES.get(ModuleType.PLASMA_SECTION)));
                pages.add(items("sirens", CivilDefenseRegistry.AIR_RAID_SIREN_ITEM,
                                CivilDefenseRegistry.HAND_CRANK_SIREN_ITEM));
                pages.add(items("seismic_detector", CivilDefenseRegistry.SEISMIC_DETECTOR_ITEM));
                pages.add(items("blast_door", CivilDefenseRegistry.BLAST_DOOR_CONTROLLER_ITEM,
                                CivilDefenseRegistry.BLAST_DOOR_FRAME_ITEM,
                                CivilDefenseRegistry.STEEL_BLAST_DOOR_ITEM,
                                CivilDefenseRegistry.LEAD_BLAST_DOOR_ITEM));
                pages.add(items("shelter", CivilDefenseRegistry.SHELTER_FILTRATION_UNIT_ITEM));
                pages.add(items("nuclear_aftermath",
                                ExplosiveRegistry.TRINITITE_ITEM, ExplosiveRegistry.CHARRED_LOG_ITEM));
                pages.add(new Page("helium_well",
                                stacks(CryoRegistry.HELIUM_WELL_ITEM, AllNuclearItems.LIQUID_HELIUM_CELL),
                                fluids(AllNuclearFluids.HELIUM, AllNuclearFluids.LIQUID_HELIUM)));
                pages.add(new Page("cryoplant",
                                stacks(CryoRegistry.CRYOPLANT_CONTROLLER_ITEM, CryoRegistry.CRYOPLANT_CASING_ITEM,
                                                CryoRegistry.CRYOPLANT_PORT_ITEM, CryoRegistry.CRYOPLANT_COMPRESSOR_ITEM),
                                fluids(AllNuclearFluids.LIQUID_AIR, AllNuclearFluids.LIQUID_NITROGEN)));
                pages.add(new Page("tokamak_cryo_port",
                                stacks(CryoRegistry.FUSION_CRYO_PORT_ITEM),
                                fluids(AllNuclearFluids.LIQUID_HELIUM, AllNuclearFluids.HELIUM)));
                pages.add(items("tokamak_vacuum_pump", CryoRegistry.FUSION_VACUUM_PUMP_ITEM));
                // Module pages come after all plant pages, keeping this fixed order in the
                // returned list.
                pages.addAll(FuelCycleInfo.pages());
                pages.addAll(GuideJeiInfo.pages());
                pages.addAll(AcceleratorInfo.pages());
                pages.addAll(AntimatterInfo.pages());
                pages.addAll(IsotopeInfo.pages());
                pages.addAll(PropulsionInfo.pages());
                return pages;
        }

        @SafeVarargs
        static Page items(String id, Supplier<? extends Item>... items) {
                return new Page(id, stacks(items), List.of());
        }

        @SafeVarargs
        static List<ItemStack> stacks(Supplier<? extends Item>... items) {
                // Each supplier is resolved at call time, and new ItemStack(Item) has a count of
                // 1. The list from toList() is unmodifiable.
                return Stream.of(items).map(item -> new ItemStack(item.get())).toList();
        }

        @SafeVarargs
        static List<FluidStack> fluids(Supplier<? extends Fluid>... fluids) {
                // Every fluid is shown as 1000 units, one bucket in NeoForge's millibucket
                // amounts, whatever quantity the related machine uses.
                return Stream.of(fluids).map(fluid -> new FluidStack(fluid.get(), 1000)).toList();
        }

        /**
         * One JEI info page: id is the translation key suffix, and items and fluids are the stacks
         * the info text is attached to.
         */
        public record Page(String id, List<ItemStack> items, List<FluidStack> fluids) {
                public String key() {
                        // For example, the id "corium" gives
                        // "jei.create_nuclearindustry.info.corium".
                        return PREFIX + id;
                }
        }
}
