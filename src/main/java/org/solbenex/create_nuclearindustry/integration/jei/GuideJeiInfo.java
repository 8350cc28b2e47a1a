/*
 * Builds the linked JEI information pages for guide topics, each pairing a string id with the item
 * stacks shown on that page. pages() assembles them in a fixed order from three sources: registry
 * suppliers passed through items(), raw item paths looked up in the built-in item registry, and
 * the two cannon shell ids looked up through item(), which drops them when they are absent. No
 * state is kept between calls, and every call rebuilds a fresh list, resolving the items at that
 * moment.
 */
package org.solbenex.create_nuclearindustry.integration.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualsRegistry;

/**
 * Linked JEI information pages for structures documented in the guide.
 */
public final class GuideJeiInfo {

    /**
     * Looked up through item() rather than a supplier, so the shell pages appear only when an item
     * is registered under this id.
     */
    public static final ResourceLocation NUCLEAR_CANNON_SHELL =
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "nuclear_cannon_shell");
    public static final ResourceLocation THERMONUCLEAR_CANNON_SHELL =
            ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "thermonuclear_cannon_shell");

    /**
     * The 19 page ids pages() can produce; pages() emits 17 of them on every call, and the two
     * cannon shell ids only when those items exist.
     */
    public static final List<String> IDS = List.of(
            "nuclear_bomb",
            "thermonuclear_bomb",
            "warhead_parts",
            "missile_launch",
            "rocket_stages",
            "missile_defense",
            "satellites",
            "nuclear_cannon_shell",
            "thermonuclear_cannon_shell",
            "reactor_fuel_port",
            "reactor_fluid_port",
            "control_rod",
            "reactor_temperature_sensor",
            "tokamak_structure",
            "tokamak_magnet_drive",
            "tokamak_fluid_port",
            "tokamak_fuel_injector",
            "fusion_turbine",
            "reactor_viewport");

    private GuideJeiInfo() {}

    /**
     * Returns a new ArrayList on each call, so callers may append to it. Every page gets an empty
     * List.of() as its third argument. The order of the adds sets the page order, so
     * reactor_viewport comes right after reactor_temperature_sensor here.
     */
    public static List<PlantJeiInfo.Page> pages() {
        List<PlantJeiInfo.Page> pages = new ArrayList<>();
        pages.add(items("nuclear_bomb", AllNuclearItems.NUCLEAR_BOMB));
        pages.add(items("thermonuclear_bomb", ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM, ExplosiveRegistry.LITHIUM_DEUTERIDE));
        pages.add(items("warhead_parts", ExplosiveRegistry.EXPLOSIVE_LENS, ExplosiveRegistry.IMPLOSION_ASSEMBLY,
                ExplosiveRegistry.FIRING_SET, ExplosiveRegistry.NEUTRON_INITIATOR,
                ExplosiveRegistry.BOMB_CASING, ExplosiveRegistry.THERMONUCLEAR_CASING));
        // These pages name items by path in the mod namespace instead of by supplier. The paths
        // are not filtered the way item() filters the shells, so an unregistered path is still
        // mapped to an ItemStack rather than skipped.
        pages.add(new PlantJeiInfo.Page("missile_launch", Stream.of(
                "silo_controller", "launch_base", "silo_wall", "rocket_engine", "rocket_tank",
                "rocket_guidance", "rocket_warhead", "propellant_cartridge", "silo_fuel_port",
                "star_tracker", "target_designator", "missile_radar", "radar_scope", "holo_table",
                "tactical_linker").map(path -> BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path))).map(ItemStack::new).toList(), List.of()));
        // rocket_stages repeats four of the missile_launch items, so those items appear on both
        // pages.
        pages.add(new PlantJeiInfo.Page("rocket_stages", Stream.of(
                "rocket_engine", "rocket_tank", "rocket_guidance", "rocket_warhead").map(path ->
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path))).map(ItemStack::new).toList(), List.of()));
        pages.add(new PlantJeiInfo.Page("missile_defense", Stream.of(
                "interceptor_battery", "interceptor", "rocket_kill_vehicle").map(path ->
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path))).map(ItemStack::new).toList(), List.of()));
        pages.add(new PlantJeiInfo.Page("satellites", Stream.of(
                "ground_station", "rocket_satellite_fairing", "early_warning_satellite", "comms_satellite").map(path ->
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path))).map(ItemStack::new).toList(), List.of()));

        // With ifPresent, a missing shell removes its page entirely instead of adding a page with
        // an empty stack.
        item(NUCLEAR_CANNON_SHELL).ifPresent(shell -> pages.add(new PlantJeiInfo.Page(
                "nuclear_cannon_shell", List.of(new ItemStack(shell)), List.of())));
        item(THERMONUCLEAR_CANNON_SHELL).ifPresent(shell -> pages.add(new PlantJeiInfo.Page(
                "thermonuclear_cannon_shell", List.of(new ItemStack(shell)), List.of())));

        pages.add(items("reactor_fuel_port", AllNuclearItems.REACTOR_FUEL_PORT));
        pages.add(items("reactor_fluid_port", AllNuclearItems.REACTOR_FLUID_PORT));
        pages.add(items("control_rod", AllNuclearItems.CONTROL_ROD));
        pages.add(items("reactor_temperature_sensor", AllNuclearItems.REACTOR_TEMPERATURE_SENSOR));
        pages.add(items("reactor_viewport", ReactorVisualsRegistry.REACTOR_VIEWPORT_ITEM));

        pages.add(items("tokamak_structure", AllNuclearItems.FUSION_ACCELERATOR_SEGMENT,
                AllNuclearItems.FUSION_ELECTROMAGNET,
                AllNuclearItems.FUSION_CENTRAL_SOLENOID,
                AllNuclearItems.FUSION_CRYOSTAT_CASING,
                AllNuclearItems.FUSION_BREEDING_BLANKET));
        pages.add(items("tokamak_magnet_drive", AllNuclearItems.FUSION_MAGNET_INPUT));
        pages.add(items("tokamak_fluid_port", AllNuclearItems.FUSION_FLUID_PORT));
        pages.add(items("tokamak_fuel_injector", AllNuclearItems.FUSION_FUEL_INJECTOR));

        pages.add(items("fusion_turbine", AllNuclearItems.FUSION_TURBINE_CASING,
                AllNuclearItems.FUSION_TURBINE_ROTOR,
                AllNuclearItems.FUSION_TURBINE_FLUID_PORT));
        return pages;
    }

    /**
     * getOptional is empty for an unknown id, and the filter also rejects air, so callers get a
     * value only for a real registered item.
     */
    private static Optional<Item> item(ResourceLocation id) {
        return BuiltInRegistries.ITEM.getOptional(id)
                .filter(item -> item != Items.AIR);
    }

    /**
     * Each supplier is called here, while pages() runs, so every deferred item must already be
     * resolvable at that point. The stacks keep the argument order and each has a count of one.
     */
    @SafeVarargs
    private static PlantJeiInfo.Page items(String id, Supplier<? extends Item>... items) {
        return new PlantJeiInfo.Page(id, Stream.of(items)
                .map(item -> new ItemStack(item.get())).toList(), List.of());
    }
}
