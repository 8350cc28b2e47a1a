/*
 * Builds namespaced loot-table keys for each ruin room by joining a structure folder with a room
 * name. TABLES collects every key, and PIECES lists the template piece paths alongside them.
 * template turns one of those paths into a full template id. All of these constants are computed
 * during class initialisation, top to bottom, from the three folder names declared first.
 */
package org.solbenex.create_nuclearindustry.ruins;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Names the ruins' chest loot tables and their template pieces, so the name
 * strings have one home.
 */
public final class RuinsLoot {

    /**
     * Folder names shared by the chest keys. PIECES spells the same folders out as literals, so a
     * rename has to change both places.
     */
    public static final String PLANT = "abandoned_power_plant";
    public static final String SHELTER = "civil_shelter";
    public static final String BUNKER = "military_bunker";

    /**
     * chest(PLANT, "reactor_hall") yields the key
     * create_nuclearindustry:chests/abandoned_power_plant/reactor_hall in the loot table registry.
     */
    public static final ResourceKey<LootTable> PLANT_REACTOR = chest(PLANT, "reactor_hall");
    public static final ResourceKey<LootTable> PLANT_TURBINE = chest(PLANT, "turbine_hall");
    public static final ResourceKey<LootTable> PLANT_CONTROL = chest(PLANT, "control_building");
    public static final ResourceKey<LootTable> PLANT_WASTE = chest(PLANT, "waste_yard");

    /**
     * Shelters and bunkers both have a dormitory room, but the structure folder keeps their two
     * keys distinct.
     */
    public static final ResourceKey<LootTable> SHELTER_DORMITORY = chest(SHELTER, "dormitory");
    public static final ResourceKey<LootTable> SHELTER_SUPPLIES = chest(SHELTER, "supplies");

    public static final ResourceKey<LootTable> BUNKER_GUARD = chest(BUNKER, "guard_house");
    public static final ResourceKey<LootTable> BUNKER_COMMAND = chest(BUNKER, "command");
    public static final ResourceKey<LootTable> BUNKER_DORMITORY = chest(BUNKER, "dormitory");
    public static final ResourceKey<LootTable> BUNKER_ARMORY = chest(BUNKER, "armory");
    public static final ResourceKey<LootTable> BUNKER_LAB = chest(BUNKER, "lab");
    public static final ResourceKey<LootTable> BUNKER_WASTE = chest(BUNKER, "waste_store");

    /**
     * Declared after the twelve keys because static fields initialise in order. Placed earlier, it
     * would see null constants, and List.of rejects nulls, so class initialisation would fail.
     */
    public static final List<ResourceKey<LootTable>> TABLES = List.of(
            PLANT_REACTOR, PLANT_TURBINE, PLANT_CONTROL, PLANT_WASTE,
            SHELTER_DORMITORY, SHELTER_SUPPLIES,
            BUNKER_GUARD, BUNKER_COMMAND, BUNKER_DORMITORY, BUNKER_ARMORY, BUNKER_LAB, BUNKER_WASTE);

    /** Template piece names, relative to the {@code ruins/} template folder. */
    public static final List<String> PIECES = List.of(
            // power plant
            "abandoned_power_plant/reactor_hall",
            "abandoned_power_plant/turbine_hall",
            "abandoned_power_plant/control_building",
            "abandoned_power_plant/waste_yard",
            "abandoned_power_plant/cooling_tower_stub",
            "abandoned_power_plant/road_straight",
            "abandoned_power_plant/road_checkpoint",
            "abandoned_power_plant/road_end",
            // civil shelter
            "civil_shelter/entrance",
            "civil_shelter/stair_corridor",
            "civil_shelter/dormitory",
            "civil_shelter/supplies",
            "civil_shelter/vent_room",
            "civil_shelter/end_wall",
            // military bunker
            "military_bunker/guard_house",
            "military_bunker/shaft_segment",
            "military_bunker/shaft_bottom",
            "military_bunker/corridor_straight",
            "military_bunker/corridor_cross",
            "military_bunker/corridor_tee",
            "military_bunker/corridor_corner",
            "military_bunker/corridor_blast_door",
            "military_bunker/command",
            "military_bunker/dormitory",
            "military_bunker/armory",
            "military_bunker/filtration",
            "military_bunker/waste_store",
            "military_bunker/lab",
            "military_bunker/collapsed_end");

    /**
     * Only static constants and helpers, so no instance is ever made.
     */
    private RuinsLoot() {
    }

    /** The template id a piece name stands for. */
    public static ResourceLocation template(String piece) {
        // template("civil_shelter/entrance") gives
        // create_nuclearindustry:ruins/civil_shelter/entrance; the piece name is used as given
        // after the ruins/ prefix.
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "ruins/" + piece);
    }

    /**
     * Every key lands under chests/<structure>/<room> in the mod's namespace, so the loot JSON
     * files must follow that path layout.
     */
    private static ResourceKey<LootTable> chest(String structure, String room) {
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "chests/" + structure + "/" + room));
    }
}
