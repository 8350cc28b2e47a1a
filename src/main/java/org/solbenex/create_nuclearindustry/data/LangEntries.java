/*
 * Builds, once at class initialization, an ordered in-memory table that pairs each translation key
 * of the mod with an English and a Spanish text. The table covers item, block, fluid and entity
 * names, GUI and monitor labels, JEI info pages, Ponder scene lines, command feedback and HUD
 * readouts. The static block runs the section methods in a fixed order. Every row passes through
 * add, either directly or through the item, block and fluid prefix helpers. add appends to a list
 * and keeps a parallel key set that throws on any repeated key. Callers read the finished table
 * through all(), as a read-only view in insertion order.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * English and Spanish text for every translation key of the mod.
 */
public final class LangEntries {

    /**
     * One row of the table: a translation key plus its text in each language. Only the key has to
     * be unique, and add enforces that. Different keys may carry identical texts, as the block and
     * item rows of the same shell do further down. Two rows with the same key are rejected even
     * when their texts differ.
     */
    public record Entry(String key, String english, String spanish) {}

    /**
     * Holds the rows in the order add was called: first the order of the calls in the static
     * block, then the order within each section method. It must be declared before the static
     * block. Java runs static field initializers and static blocks top to bottom, so if the block
     * came first this field would still be null and the first add would throw a
     * NullPointerException.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();
    /**
     * Holds every key added so far, used only to detect repeats in constant time. HashSet.add
     * returns false when the key is already present. It always holds exactly the keys of ENTRIES,
     * because add updates both together and neither field is touched anywhere else. The same
     * declaration-order rule as the list applies.
     */
    private static final Set<String> KEYS = new HashSet<>();

    /**
     * The class only has static members and cannot be instantiated from outside.
     */
    private LangEntries() {}

    /**
     * Returns the whole table. The first use of the class runs the static block and fills the
     * table. If any section throws there, for example on a duplicate key, that first use fails
     * with an ExceptionInInitializerError, and every later use of the class fails with a
     * NoClassDefFoundError. There is no partially filled table to fall back on.
     */
    public static List<Entry> all() {
        // Collections.unmodifiableList wraps the list rather than copying it. Callers cannot add,
        // remove or replace rows; any such attempt throws UnsupportedOperationException. The view
        // still shows rows appended later through the package-private add, and the underlying list
        // has no locking, so it is best read once the table is complete.
        return Collections.unmodifiableList(ENTRIES);
    }

    /**
     * Every row enters the table here; item, block and fluid only build a prefixed key and
     * delegate to this method. It is package-private, so other classes in this package can add
     * rows as well. The key is used exactly as given: a misspelt key becomes a new, distinct key
     * rather than an error.
     */
    static void add(String key, String english, String spanish) {
        // The key is claimed before the row is built. If the key is already present, the set is
        // unchanged and the exception fires before ENTRIES is touched, so the list and the set
        // stay matched. Example: item("uranium", ...) would build
        // item.create_nuclearindustry.uranium, which content() already adds directly, so that call
        // would throw here.
        if (!KEYS.add(key)) {
            // Because this is thrown from inside the static initializer, it aborts initialization
            // of the whole class. One repeated key in any section, including rows from the
            // advancement entries or the AreaDataGen hooks, therefore stops every row from being
            // served. The message names the key so the clash can be found.
            throw new IllegalStateException("Duplicate lang key " + key);
        }
        // The row is appended only after the key check passes. This keeps list order equal to
        // first-call order and keeps ENTRIES.size() equal to KEYS.size().
        ENTRIES.add(new Entry(key, english, spanish));
    }

    static {
        // The sections run in this fixed order, which is the order their rows appear in all().
        // Order only affects that output order. Each section's keys must differ from every other
        // section's keys whatever the order, or add throws on the second occurrence.
        content();
        materials();
        moderation();
        // controlRoom calls controlModules partway through, which is why controlModules does not
        // appear in this list. Calling it here as well would add its keys a second time and throw.
        controlRoom();
        medicine();
        dirtyBomb();
        // Adds two rows per NuclearAdvancementProvider entry. These keys come from that provider's
        // data rather than from literals in this class, yet they share the same key set. A
        // provider key that matches a key written in this class still makes add throw.
        advancements();
        jei();
        ponder();
        commands();
        // Runs last: lang is called once for each element of AreaDataGen.ALL, in that collection's
        // iteration order. Any rows those calls contribute through add come after all the rows
        // above and go through the same duplicate check.
        AreaDataGen.ALL.forEach(AreaDataGen::lang);
    }

    /**
     * Holds names and labels for the core content, mostly written as full keys through add rather
     * than through the item and block helpers. Both styles produce the same key for the same id,
     * so a row can be switched from one style to the other without changing its key. The groups
     * run from uranium and reactor parts through reprocessing, RTGs, armour, cooling towers,
     * turbines, weapons, display sources and creative-tab sections, to fusion items and fluids.
     */
    private static void content() {
        add("item.create_nuclearindustry.raw_uranium", "Raw Uranium", "Uranio en bruto");
        add("item.create_nuclearindustry.uranium", "Uranium", "Uranio");
        // A format string with one argument: %s takes the enrichment value, and %% prints a single
        // literal percent sign when the translation is formatted. An argument formatted as 3.5
        // shows as Enrichment: 3.5%. The Spanish text keeps the same single placeholder and the
        // same doubled sign.
        add("item.create_nuclearindustry.uranium.enrichment", "Enrichment: %s%%", "Enriquecimiento: %s%%");
        add("item.create_nuclearindustry.uranium_reactor_fuel", "Uranium Reactor Fuel", "Combustible de uranio para reactor");
        add("item.create_nuclearindustry.depleted_uranium_reactor_fuel", "Depleted Uranium Reactor Fuel", "Combustible de uranio gastado");
        add("item.create_nuclearindustry.enriched_uranium_blend", "Enriched Uranium Blend", "Mezcla de uranio enriquecido");
        // Non-ASCII letters in the Spanish texts are written as Java Unicode escapes: a backslash,
        // the letter u and four hex digits. Java turns them into the actual characters at compile
        // time, so the stored strings hold real accented letters while the source file stays plain
        // ASCII. New Spanish text should use the same form.
        add("item.create_nuclearindustry.weapons_grade_uranium_core", "Weapons-Grade Uranium Core", "N\u00facleo de uranio militar");
        add("item.create_nuclearindustry.borax_salt", "Borax Salt", "Sal de b\u00f3rax");
        add("item.create_nuclearindustry.boron", "Boron", "Boro");

        add("block.create_nuclearindustry.uranium_ore", "Uranium Ore", "Mena de uranio");
        add("block.create_nuclearindustry.control_rod", "Control Rod", "Barra de control");
        // The key segment is uranium_rod, but the displayed text is Fuel Channel. Only the text is
        // shown to players; the key is what lookups use. The visible name can change freely, but a
        // changed key only here would leave any reference to the old key without a row.
        add("block.create_nuclearindustry.uranium_rod", "Fuel Channel", "Canal de combustible");
        add("block.create_nuclearindustry.heat_exchanger", "Heat Exchanger", "Intercambiador de calor");
        add("block.create_nuclearindustry.reactor_casing", "Reactor Casing", "Carcasa de reactor");
        add("block.create_nuclearindustry.reactor_controller", "Reactor Controller", "Controlador de reactor");
        add("block.create_nuclearindustry.reactor_fluid_port", "Reactor Fluid Port", "Puerto de fluido de reactor");
        add("block.create_nuclearindustry.reactor_fuel_port", "Reactor Fuel Port", "Puerto de combustible de reactor");
        add("block.create_nuclearindustry.reactor_temperature_sensor", "Temperature Sensor", "Sensor de temperatura");

        // item prepends item.create_nuclearindustry. to the id. It yields exactly the key shape of
        // the full-key add lines above, so the two styles can sit side by side in one section.
        item("spent_fuel_fragments", "Spent Fuel Fragments", "Fragmentos de combustible gastado");
        item("uranyl_nitrate", "Uranyl Nitrate", "Nitrato de uranilo");
        item("plutonium_dioxide", "Plutonium Dioxide", "Di\u00f3xido de plutonio");
        item("plutonium", "Plutonium", "Plutonio");
        add("block.create_nuclearindustry.rtg", "Radioisotope Generator", "Generador de radiois\u00f3topos");
        item("plutonium_rtg_pellet", "Plutonium RTG Pellet", "Pastilla RTG de plutonio");
        item("waste_rtg_pellet", "Waste RTG Pellet", "Pastilla RTG de residuos");
        item("depleted_rtg_pellet", "Spent RTG Pellet", "Pastilla RTG agotada");
        // A single key under rtg_pellet with one argument for the charge, separate from the
        // per-pellet name keys around it. The %% prints a literal percent sign, so an argument of
        // 40 reads Charge: 40%.
        add("item.create_nuclearindustry.rtg_pellet.charge", "Charge: %s%%", "Carga: %s%%");
        item("mox_fuel_pellet", "MOX Fuel Pellet", "Pastilla de combustible MOX");
        item("incomplete_mox_reactor_fuel", "Incomplete MOX Fuel Assembly", "Elemento combustible MOX incompleto");
        item("mox_reactor_fuel", "MOX Fuel Assembly", "Elemento combustible MOX");
        item("depleted_mox_reactor_fuel", "Spent MOX Fuel Assembly", "Elemento combustible MOX gastado");
        item("weapons_grade_plutonium_core", "Weapons-Grade Plutonium Core", "N\u00facleo de plutonio de grado militar");
        add("block.create_nuclearindustry.depleted_uranium_block", "Block of Depleted Uranium", "Bloque de uranio empobrecido");
        add("item.create_nuclearindustry.depleted_uranium_helmet", "Depleted Uranium Helmet", "Casco de uranio empobrecido");
        add("item.create_nuclearindustry.depleted_uranium_chestplate", "Depleted Uranium Chestplate", "Peto de uranio empobrecido");
        add("item.create_nuclearindustry.depleted_uranium_leggings", "Depleted Uranium Leggings", "Grebas de uranio empobrecido");
        add("item.create_nuclearindustry.depleted_uranium_boots", "Depleted Uranium Boots", "Botas de uranio empobrecido");
        add("block.create_nuclearindustry.turbine_exhaust_port", "Turbine Exhaust Port", "Puerto de escape de turbina");
        add("block.create_nuclearindustry.cooling_tower_casing", "Cooling Tower Casing", "Carcasa de torre de refrigeraci\u00f3n");
        add("block.create_nuclearindustry.cooling_tower_controller", "Cooling Tower Controller", "Controlador de torre de refrigeraci\u00f3n");
        add("block.create_nuclearindustry.cooling_tower_fluid_port", "Cooling Tower Fluid Port", "Puerto de fluidos de torre de refrigeraci\u00f3n");
        add("block.create_nuclearindustry.cooling_tower_fan", "Cooling Tower Fan", "Ventilador de torre de refrigeraci\u00f3n");
        // Display source keys have no item or block prefix. They sit directly under the mod
        // namespace with a display_source segment, and the reactor, tokamak and turbine sources
        // further down use the same pattern.
        add("create_nuclearindustry.display_source.cooling_tower", "Steam Condensed", "Vapor condensado");
        add("block.create_nuclearindustry.reactor_redstone_port", "Reactor Redstone Port", "Puerto de redstone de reactor");
        // A mode label with one %s. The keys that follow name each mode under redstone_port.mode,
        // from temperature to rod_withdraw. Any new mode needs its own key here, in both
        // languages.
        add("create_nuclearindustry.redstone_port.mode", "Mode: %s", "Modo: %s");
        add("create_nuclearindustry.redstone_port.mode.temperature", "Temperature", "Temperatura");
        add("create_nuclearindustry.redstone_port.mode.power", "Power", "Potencia");
        add("create_nuclearindustry.redstone_port.mode.fuel", "Fuel", "Combustible");
        add("create_nuclearindustry.redstone_port.mode.coolant", "Coolant", "Refrigerante");
        add("create_nuclearindustry.redstone_port.mode.steam", "Steam", "Vapor");
        add("create_nuclearindustry.redstone_port.mode.scram", "SCRAM signal", "Se\u00f1al de SCRAM");
        add("create_nuclearindustry.redstone_port.mode.rod_insert", "Insert rods", "Insertar barras");
        add("create_nuclearindustry.redstone_port.mode.rod_withdraw", "Withdraw rods", "Extraer barras");
        add("block.create_nuclearindustry.dual_fluid_pipe", "Dual Fluid Pipe", "Tuber\u00eda dual de fluidos");
        add("block.create_nuclearindustry.centrifuge", "Centrifuge", "Centrifugadora");
        add("block.create_nuclearindustry.turbine_casing", "Turbine Casing", "Carcasa de turbina");
        add("block.create_nuclearindustry.turbine_rotor", "Turbine Rotor", "Rotor de turbina");
        add("block.create_nuclearindustry.turbine_output", "Turbine Output", "Salida de turbina");
        add("block.create_nuclearindustry.turbine_fluid_port", "Turbine Fluid Port", "Puerto de fluido de turbina");
        add("block.create_nuclearindustry.nuclear_bomb", "Nuclear Bomb", "Bomba nuclear");
        add("block.create_nuclearindustry.launch_pad", "Missile Launch Pad", "Plataforma de lanzamiento");
        // The AP shot and the cannon shell each get a block key and an item key with identical
        // texts. These are different keys, so the duplicate check in add does not fire; it reacts
        // only to an identical key, never to identical texts.
        add("block.create_nuclearindustry.depleted_uranium_ap_shot", "Depleted Uranium AP Shot", "Proyectil perforante de uranio empobrecido");
        add("item.create_nuclearindustry.depleted_uranium_ap_shot", "Depleted Uranium AP Shot", "Proyectil perforante de uranio empobrecido");
        add("block.create_nuclearindustry.nuclear_cannon_shell", "Nuclear Cannon Shell", "Proyectil nuclear de ca\u00f1\u00f3n");
        add("item.create_nuclearindustry.nuclear_cannon_shell", "Nuclear Cannon Shell", "Proyectil nuclear de ca\u00f1\u00f3n");
        // The fired shot and shell are entities of their own, named as their items.
        add("entity.create_nuclearindustry.depleted_uranium_ap_shot", "Depleted Uranium AP Shot", "Proyectil perforante de uranio empobrecido");
        add("entity.create_nuclearindustry.nuclear_cannon_shell", "Nuclear Cannon Shell", "Proyectil nuclear de ca\u00f1\u00f3n");
        add("item.create_nuclearindustry.missile", "Nuclear Missile", "Misil nuclear");
        add("item.create_nuclearindustry.target_designator", "Target Designator", "Designador de objetivo");
        // Three %s are filled left to right. The Spanish text keeps the same count and order,
        // because plain %s placeholders take arguments in sequence. A translation can reorder them
        // only with indexed forms such as %1$s, as the death messages do.
        add("item.create_nuclearindustry.target_designator.set", "Target set to %s, %s, %s", "Objetivo fijado en %s, %s, %s");
        add("item.create_nuclearindustry.target_designator.target", "Target: %s, %s, %s", "Objetivo: %s, %s, %s");
        add("item.create_nuclearindustry.target_designator.empty", "No target set (right-click a block)", "Sin objetivo (click derecho en un bloque)");
        add("entity.create_nuclearindustry.missile", "Nuclear Missile", "Misil nuclear");
        add("entity.create_nuclearindustry.rocket", "Rocket", "Cohete");
        add("entity.create_nuclearindustry.rocket_debris", "Rocket Debris", "Restos de cohete");
        // This is Minecraft's subtitle key form: it names the caption shown for the explosion
        // sound when subtitles are on.
        add("subtitle.create_nuclearindustry.nuclear_explosion", "Nuclear explosion", "Explosi\u00f3n nuclear");
        add("block.create_nuclearindustry.borax_ore", "Borax Ore", "Mena de b\u00f3rax");

        add("fluid.create_nuclearindustry.steam", "Steam", "Vapor");
        add("fluid.create_nuclearindustry.heavy_water", "Heavy Water", "Agua pesada");
        add("fluid.create_nuclearindustry.heavy_steam", "Heavy Steam", "Vapor pesado");
        add("create_nuclearindustry.display_source.reactor_temperature_sensor", "Reactor Sensor", "Sensor de reactor");
        add("create_nuclearindustry.display_source.reactor_temperature", "Reactor Temperature", "Temperatura del reactor");
        add("create_nuclearindustry.display_source.reactor_power", "Reactor Power", "Potencia del reactor");
        add("create_nuclearindustry.display_source.reactor_fuel", "Reactor Fuel", "Combustible del reactor");
        add("create_nuclearindustry.display_source.reactor_control_rods", "Control Rod Insertion", "Inserci\u00f3n de las barras de control");
        add("create_nuclearindustry.display_source.reactor_coolant", "Reactor Coolant", "Refrigerante del reactor");
        add("create_nuclearindustry.display_source.reactor_steam", "Reactor Steam", "Vapor del reactor");
        add("create_nuclearindustry.display_source.reactor_status", "Reactor Status", "Estado del reactor");
        add("create_nuclearindustry.display_source.reactor_xenon", "Reactor Xenon Poisoning", "Envenenamiento por xen\u00f3n del reactor");
        add("create_nuclearindustry.display_source.reactor_decay_heat", "Reactor Decay Heat", "Calor residual del reactor");
        add("create_nuclearindustry.display_source.reactor_reactivity", "Reactor Reactivity", "Reactividad del reactor");
        add("create_nuclearindustry.display_source.reactor_power_level", "Reactor Power (% of rated)", "Potencia del reactor (% nominal)");
        add("create_nuclearindustry.display_source.reactor_net_reactivity", "Reactor Net Reactivity (pcm)", "Reactividad neta del reactor (pcm)");
        add("create_nuclearindustry.display_source.reactor_coolant_temperature", "Reactor Coolant Temperature", "Temperatura del refrigerante del reactor");
        add("create_nuclearindustry.display_source.reactor_core_damage", "Reactor Fuel Damage", "Da\u00f1o del combustible del reactor");
        add("create_nuclearindustry.display_source.reactor_reactivity_parts", "Reactor Reactivity Breakdown (pcm)", "Desglose de la reactividad del reactor (pcm)");
        // The tab title is the same in both languages. add takes both texts in every case, so the
        // same string is passed twice rather than leaving the Spanish empty.
        add("itemGroup.create_nuclearindustry.nuclear_tab", "Create: Nuclear industry", "Create: Nuclear industry");

        // These are the creative-tab section headers, one key per section id under
        // itemGroup.create_nuclearindustry.section. The fusion, cryogenics and later section ids
        // follow the same form a few rows down.
        add("itemGroup.create_nuclearindustry.section.materials", "Mining & Materials", "Miner\u00eda y materiales");
        add("itemGroup.create_nuclearindustry.section.fuel_cycle", "Fuel Cycle", "Ciclo del combustible");
        add("itemGroup.create_nuclearindustry.section.fission", "Fission", "Fisi\u00f3n");
        add("itemGroup.create_nuclearindustry.section.primary_loop", "PWR & Containment", "PWR y contenci\u00f3n");
        add("itemGroup.create_nuclearindustry.section.power", "Power Generation", "Generaci\u00f3n el\u00e9ctrica");
        add("itemGroup.create_nuclearindustry.section.control_room", "Control Room", "Sala de control");
        add("itemGroup.create_nuclearindustry.section.spent_fuel", "Spent Fuel & Waste", "Gastado y residuos");
        add("itemGroup.create_nuclearindustry.section.isotopes", "Isotopes & Medicine", "Is\u00f3topos y medicina");
        add("itemGroup.create_nuclearindustry.section.safety", "Safety & Maintenance", "Mantenimiento y EPI");

        add("itemGroup.create_nuclearindustry.section.fusion", "Fusion", "Fusi\u00f3n");
        add("itemGroup.create_nuclearindustry.section.cryogenics", "Cryogenics", "Criogenia");
        add("itemGroup.create_nuclearindustry.section.accelerator", "Accelerators", "Aceleradores");
        add("itemGroup.create_nuclearindustry.section.antimatter", "Antimatter", "Antimateria");
        add("itemGroup.create_nuclearindustry.section.civil_defense", "Civil Defense", "Defensa civil");
        add("itemGroup.create_nuclearindustry.section.weapons", "Weapons", "Armamento");
        add("itemGroup.create_nuclearindustry.section.other", "Other", "Otros");
        add("block.create_nuclearindustry.fusion_controller", "Tokamak Controller", "Controlador del tokamak");
        add("block.create_nuclearindustry.fusion_accelerator_segment", "Tokamak Vacuum Vessel", "C\u00e1mara de vac\u00edo del tokamak");
        add("block.create_nuclearindustry.fusion_accelerator_corner", "Vacuum Vessel Corner (Legacy)", "Esquina de c\u00e1mara de vac\u00edo (antigua)");
        add("block.create_nuclearindustry.fusion_electromagnet", "Toroidal Field Coil", "Bobina de campo toroidal");
        add("block.create_nuclearindustry.fusion_cryostat_casing", "Cryostat Casing", "Carcasa Criostato");
        add("block.create_nuclearindustry.fusion_magnet_input", "Magnet Drive", "Toma de imanes");
        add("block.create_nuclearindustry.fusion_fluid_port", "Tokamak Fluid Port", "Puerto de fluidos del tokamak");
        add("block.create_nuclearindustry.fusion_fuel_injector", "Tokamak Fuel Injector", "Inyector de combustible del tokamak");
        add("block.create_nuclearindustry.fusion_turbine_casing", "Fusion Turbine Casing", "Carcasa de Turbina de Fusi\u00f3n");
        add("block.create_nuclearindustry.fusion_turbine_rotor", "Fusion Turbine Rotor", "Rotor de Turbina de Fusi\u00f3n");
        add("block.create_nuclearindustry.fusion_turbine_fluid_port", "Fusion Turbine Fluid Port", "Puerto de Turbina de Fusi\u00f3n");
        add("block.create_nuclearindustry.fusion_plasma_turbine", "Plasma Turbine", "Turbina de Plasma");

        add("item.create_nuclearindustry.lithium", "Lithium", "Litio");
        add("item.create_nuclearindustry.lithium_6", "Lithium-6", "Litio-6");
        add("item.create_nuclearindustry.beryllium", "Beryllium", "Berilio");
        add("item.create_nuclearindustry.superconductor_ingot", "Superconductor Ingot", "Lingote Superconductor");
        add("item.create_nuclearindustry.lithium_6_breeder_assembly", "Lithium-6 Breeder Assembly", "Ensamblaje Criador de Litio-6");
        add("item.create_nuclearindustry.deuterium_cell", "Deuterium Cell", "C\u00e9lula de Deuterio");
        add("item.create_nuclearindustry.tritium_cell", "Tritium Cell", "C\u00e9lula de Tritio");
        add("item.create_nuclearindustry.liquid_helium_cell", "Liquid Helium Cell", "Celda de helio l\u00edquido");
        add("item.create_nuclearindustry.dt_fuel_pellet", "D-T Fuel Pellet (Legacy)", "Pellet de combustible D-T (antiguo)");
        add("item.create_nuclearindustry.spent_dt_pellet", "Spent D-T Pellet", "Pellet D-T Gastado");

        add("fluid.create_nuclearindustry.deuterium", "Deuterium", "Deuterio");
        add("fluid.create_nuclearindustry.tritium", "Tritium", "Tritio");
        add("fluid.create_nuclearindustry.plasma_steam", "Plasma Steam", "Vapor de Plasma");
    }

    /**
     * Mixes the item, block and fluid helpers with full-key add calls for rows that are not plain
     * names: readings, effects, death messages, machine and reactor GUI labels, and the long JEI
     * info pages. Which section method holds a row only changes where the row appears in all(),
     * never its key.
     */
    private static void materials() {
        item("crushed_raw_uranium", "Crushed Raw Uranium", "Uranio en bruto triturado");
        item("uranium_concentrate", "Uranium Concentrate", "Concentrado de uranio");
        item("yellowcake", "Yellowcake", "Torta amarilla");
        item("uranium_dioxide", "Uranium Dioxide", "Di\u00f3xido de uranio");
        item("uranium_fuel_pellet", "Uranium Fuel Pellet", "Pastilla de combustible de uranio");
        item("incomplete_uranium_reactor_fuel", "Incomplete Uranium Reactor Fuel", "Combustible de uranio incompleto");
        item("radioactive_waste", "Intermediate-Level Waste", "Residuo de media actividad");
        item("fluorite", "Fluorite", "Fluorita");
        item("raw_spodumene", "Raw Spodumene", "Espodumena en bruto");
        item("crushed_spodumene", "Crushed Spodumene", "Espodumena triturada");
        item("spodumene_concentrate", "Spodumene Concentrate", "Concentrado de espodumena");
        item("lithium_carbonate", "Lithium Carbonate", "Carbonato de litio");
        item("empty_gas_cell", "Empty Gas Cell", "C\u00e9lula de gas vac\u00eda");

        block("spodumene_ore", "Spodumene Ore", "Mena de espodumena");
        block("electrolyzer", "Electrolyzer", "Electrolizador");
        block("radioactive_waste_barrel", "Radioactive Waste Barrel", "Barril de residuos radiactivos");
        block("radiation_scrubber", "Radiation Scrubber", "Absorbedor de radiaci\u00f3n");
        block("reinforced_turbine_glass", "Reinforced Turbine Glass", "Vidrio reforzado de turbina");
        block("fusion_central_solenoid", "Central Solenoid", "Solenoide central");

        item("geiger_counter", "Geiger Counter", "Contador Geiger");
        // Two %s, in order: the current rate, then the accumulated dose. The leading symbol is a
        // Unicode escape and is the same in both languages.
        add("item.create_nuclearindustry.geiger_counter.reading", "\u2622 %s rad/s   dose %s rad", "\u2622 %s rad/s   dosis %s rad");

        item("hazmat_helmet", "Hazmat Hood", "Capucha antirradiaci\u00f3n");
        item("hazmat_chestplate", "Hazmat Suit", "Traje antirradiaci\u00f3n");
        item("hazmat_leggings", "Hazmat Trousers", "Pantalones antirradiaci\u00f3n");
        item("hazmat_boots", "Hazmat Boots", "Botas antirradiaci\u00f3n");
        add("effect.create_nuclearindustry.radiation_sickness", "Radiation Sickness", "S\u00edndrome de irradiaci\u00f3n");
        // In death message keys, %1$s is the name of the entity that died. Minecraft's
        // damage-source convention looks up the .player variant when the death has a credited
        // attacker and fills %2$s with that attacker's name. Each cause therefore has both keys,
        // here for radiation and for plutonium burns.
        add("death.attack.create_nuclearindustry.radiation", "%1$s died of radiation sickness", "%1$s muri\u00f3 por irradiaci\u00f3n");
        add("death.attack.create_nuclearindustry.plutonium_burn", "%1$s was burnt by the plutonium they carried", "%1$s se quem\u00f3 con el plutonio que llevaba");
        add("death.attack.create_nuclearindustry.plutonium_burn.player", "%1$s was burnt by plutonium while fighting %2$s", "%1$s se quem\u00f3 con plutonio mientras luchaba contra %2$s");
        add("death.attack.create_nuclearindustry.radiation.player", "%1$s died of radiation sickness while fighting %2$s", "%1$s muri\u00f3 por irradiaci\u00f3n mientras luchaba contra %2$s");
        block("fusion_breeding_blanket", "Breeding Blanket", "Manto regenerador");
        add("create_nuclearindustry.display_source.tokamak", "Tokamak Status", "Estado del tokamak");
        add("gui.create_nuclearindustry.tokamak.title", "Tokamak Control", "Control del tokamak");
        add("gui.create_nuclearindustry.tokamak.unformed", "Tokamak not formed", "Tokamak sin formar");

        add("gui.create_nuclearindustry.machine.input", "Input", "Entrada");
        add("gui.create_nuclearindustry.machine.output", "Output", "Salida");
        add("gui.create_nuclearindustry.machine.feed", "Feed", "Alimentaci\u00f3n");
        add("gui.create_nuclearindustry.machine.product", "Product", "Producto");
        add("gui.create_nuclearindustry.machine.tails", "Tails", "Colas");
        // The only machine status row that takes an argument: %s is the minimum speed. The other
        // status and slot labels around it are fixed words.
        add("gui.create_nuclearindustry.machine.status.too_slow", "Needs at least %s RPM", "Necesita al menos %s RPM");
        add("gui.create_nuclearindustry.machine.status.overstressed", "Overstressed", "Sobrecargada");
        add("gui.create_nuclearindustry.machine.status.output_full", "Output full", "Salida llena");
        add("gui.create_nuclearindustry.machine.status.idle", "Idle", "En espera");
        add("gui.create_nuclearindustry.machine.status.working", "Working", "Procesando");

        add("gui.create_nuclearindustry.reactor.title", "Reactor Control Panel", "Panel de control del reactor");
        add("gui.create_nuclearindustry.reactor.missing", "Reactor not found", "Reactor no encontrado");
        add("gui.create_nuclearindustry.reactor.unformed", "Reactor not formed", "Reactor sin formar");
        // Two %s, in order: fuel temperature, then coolant temperature. The degree sign is a
        // Unicode escape, and the Spanish text shortens the coolant label but keeps both
        // placeholders in place.
        add("gui.create_nuclearindustry.reactor.temperature", "Fuel: %s \u00b0C  Coolant: %s \u00b0C", "Combustible: %s \u00b0C  Refrig.: %s \u00b0C");
        // The first %s is followed by %%, so it prints as a percentage; the second %s is the rated
        // megawatts. The JEI fuel page gives 50 MW per fuel rod block. By that figure, four blocks
        // are rated 200 MW, and a reactor at 150 MW reads Power: 75% of 200 MW rated.
        add("gui.create_nuclearindustry.reactor.power_level", "Power: %s%% of %s MW rated", "Potencia: %s%% de %s MW nominales");
        // Three arguments, in order: current units, capacity, and their ratio as a percentage with
        // a literal percent sign. For example, 30 of 120 units prints as 30 / 120 units (25%).
        add("gui.create_nuclearindustry.reactor.fuel", "Fuel: %s / %s units (%s%%)", "Combustible: %s / %s unidades (%s%%)");
        add("gui.create_nuclearindustry.reactor.power", "Fission: %s MW  Steam: %s mB/t", "Fisi\u00f3n: %s MW  Vapor: %s mB/t");
        add("gui.create_nuclearindustry.reactor.state", "State: %s", "Estado: %s");
        add("gui.create_nuclearindustry.reactor.stress", "Fuel stress: %s%%  Damage: %s%%", "Tensi\u00f3n del comb.: %s%%  Da\u00f1o: %s%%");
        add("gui.create_nuclearindustry.reactor.core", "Reactivity %s pcm  Xe -%s%%  Decay %s MW", "Reactividad %s pcm  Xe -%s%%  Residual %s MW");
        add("gui.create_nuclearindustry.reactor.excursion", "MELTING", "FUNDI\u00c9NDOSE");
        // The long and short forms of the same four reactivity parts. The short one cuts each
        // label to one letter, with different letters in each language, but both forms keep four
        // %s in the same order, so one argument list serves both.
        add("gui.create_nuclearindustry.reactor.reactivity_parts", "Fuel %s  Rods %s  Heat %s  Steam %s", "Comb. %s  Barras %s  Calor %s  Vapor %s");
        add("gui.create_nuclearindustry.reactor.reactivity_parts_short", "F %s  R %s  T %s  V %s", "C %s  B %s  T %s  V %s");
        add("gui.create_nuclearindustry.reactor.rods", "Rods: %s/%s inserted (%s%%)", "Barras: %s/%s insertadas (%s%%)");
        add("gui.create_nuclearindustry.reactor.scram_engaged", "SCRAM signal on: Redstone Ports in SCRAM mode emit", "Se\u00f1al de SCRAM activa: los Puertos de redstone en modo SCRAM emiten");
        add("gui.create_nuclearindustry.reactor.fuel_in", "Fuel in", "Combustible");
        add("gui.create_nuclearindustry.reactor.auto_scram", "Auto SCRAM", "SCRAM auto.");
        // The same text in both languages: only a number and the escaped degree sign.
        add("gui.create_nuclearindustry.reactor.auto_scram.threshold", "%s\u00b0C", "%s\u00b0C");
        add("gui.create_nuclearindustry.reactor.auto_scram.off", "OFF", "NO");
        add("gui.create_nuclearindustry.reactor.auto_scram.tripped", "AUTO SCRAM tripped at %s \u00b0C: SCRAM signal on", "SCRAM AUTOM\u00c1TICO disparado a %s \u00b0C: se\u00f1al de SCRAM activa");
        // The tooltip describes a reset band 200 degrees below the threshold. With the threshold
        // at 1200 degrees, the latch can only be reset once the core is at 1000 degrees or less.
        // These figures are text only; nothing in this class computes them.
        add("gui.create_nuclearindustry.reactor.auto_scram.tooltip",
                "Automatic SCRAM: when the core reaches this temperature the SCRAM signal turns on and stays on until reset, which only works 200 \u00b0C below it. Click to turn it on or off.",
                "SCRAM autom\u00e1tico: cuando el n\u00facleo llega a esta temperatura se enciende la se\u00f1al de SCRAM y se queda encendida hasta rearmar, lo que solo funciona 200 \u00b0C por debajo. Haz clic para activarlo o desactivarlo.");
        // With a 100-degree step, five plain clicks move the threshold as far as one Shift-click
        // does: 500 degrees.
        add("gui.create_nuclearindustry.reactor.auto_scram.step.tooltip", "Change the threshold by 100 \u00b0C (Shift: 500 \u00b0C)", "Cambia el umbral en 100 \u00b0C (May\u00fas: 500 \u00b0C)");
        add("gui.create_nuclearindustry.reactor.spent", "Spent", "Gastado");
        add("gui.create_nuclearindustry.reactor.scram", "SCRAM", "SCRAM");
        add("gui.create_nuclearindustry.reactor.reset", "Reset", "Rearmar");
        add("gui.create_nuclearindustry.reactor.scram.tooltip",
                "Emergency shutdown: turns on the SCRAM signal of every Redstone Port in SCRAM mode until reset. Wire it to the pistons that drive your control rods.",
                "Parada de emergencia: enciende la se\u00f1al de SCRAM de todos los Puertos de redstone en modo SCRAM hasta rearmar. Con\u00e9ctala a los pistones que mueven tus barras de control.");

        // The figures in the JEI info pages, such as 50 MW per fuel rod block, are plain text.
        // Nothing here ties them to the mechanics they describe, so any change to those mechanics
        // needs both language strings edited by hand, with matching numbers.
        add("jei.create_nuclearindustry.info.reactor_fuel",
                "Fuel assemblies are pressed from uranium dioxide pellets. Each Fuel Channel in a reactor holds one assembly. Richer fuel lasts longer and is more reactive. Each fuel rod block is rated 50 MW of heat, and the reactor's power is shown as a share of that rating; spent fuel keeps its enrichment and can be reprocessed for plutonium.",
                "Los elementos combustibles se montan con pastillas de di\u00f3xido de uranio. Cada Canal de combustible de un reactor aloja uno. El combustible m\u00e1s enriquecido dura m\u00e1s y es m\u00e1s reactivo. Cada bloque de barra de combustible tiene una potencia nominal de 50 MW de calor, y la potencia del reactor se muestra como fracci\u00f3n de ella; el gastado conserva su enriquecimiento y se puede reprocesar para sacar plutonio.");
        add("jei.create_nuclearindustry.info.tokamak",
                "A ring-shaped fusion reactor around a Central Solenoid. Feed it deuterium and tritium, water as coolant, rotation for its Magnet Drives, vacuum pumps and liquid helium for its coils, then press Start: it pumps down, cools its coils, ramps the field, lights the plasma and heats it to a burn, making plasma steam for a Plasma Turbine. See its Ponder scene.",
                "Un reactor de fusi\u00f3n en forma de anillo alrededor de un Solenoide central. Necesita deuterio y tritio, agua como refrigerante, rotaci\u00f3n para sus Tomas de imanes, bombas de vac\u00edo y helio l\u00edquido para sus bobinas; despu\u00e9s pulsa Arrancar: hace el vac\u00edo, enfr\u00eda las bobinas, sube el campo, enciende el plasma y lo calienta hasta la combusti\u00f3n, y produce vapor de plasma para una Turbina de plasma. Consulta su escena de Ponder.");
        add("jei.create_nuclearindustry.info.radiation",
                "Enriched uranium, spent fuel and radioactive waste irradiate whoever carries them. A Geiger counter shows the dose; a full hazmat suit stops 95% of it.",
                "El uranio enriquecido, el combustible gastado y los residuos irradian a quien los lleva. Un contador Geiger muestra la dosis; un traje antirradiaci\u00f3n completo detiene el 95%.");
        add("jei.create_nuclearindustry.info.radiation_scrubber",
                "Draws ground contamination out of its chunk and the chunks around it, the worst first. Drive it with a shaft from below; it cleans faster up to 256 RPM. What it absorbs comes out as Low-Level Waste for a funnel or hopper; when full it stops. Contamination comes from fallout, meltdowns and waste stored outside a proper repository.",
                "Saca la contaminaci\u00f3n del suelo de su chunk y de los de alrededor, empezando por el peor. Acci\u00f3nalo con un eje desde abajo; limpia m\u00e1s r\u00e1pido hasta 256 RPM. Lo que absorbe sale como Residuos de baja actividad para un embudo o una tolva; lleno se detiene. La contaminaci\u00f3n viene de la lluvia radiactiva, las fusiones del n\u00facleo y los residuos guardados fuera de un buen repositorio.");
        // The page names the config option waste.repository.legacyDepthRule word for word in both
        // languages. Here it is only text, so renaming that option would leave the page out of
        // step. The page gives an 80% score as the stored threshold and full depth credit at 64
        // blocks.
        add("jei.create_nuclearindustry.info.waste_storage",
                "A placed waste package (barrel, drum or canister) irradiates whoever comes close and slowly leaks into the ground of its chunk unless it sits in a good geological repository. Its score adds up four barriers: depth below the surface (full at 64 blocks), host rock such as deepslate, tuff or basalt within 3 blocks, backfill covering its faces (Bentonite or other packages) and the waste form (a raw barrel counts least, a vitrified canister most). A fluid source within 4 blocks takes a large share off. From 80% it counts as stored and neither irradiates nor leaks; below that it does less the higher the score. A Repository Inspector shows the packages within 8 blocks and what the weakest one lacks, by goggles, Display Link or comparator. waste.repository.legacyDepthRule in the config brings back the old rule: stored at Y=0 or lower. See its Ponder scene.",
                "Un bulto de residuos colocado (barril, bid\u00f3n o contenedor) irradia a quien se acerca y se filtra poco a poco en el suelo de su chunk, salvo que est\u00e9 en un buen repositorio geol\u00f3gico. Su puntuaci\u00f3n suma cuatro barreras: la profundidad bajo la superficie (completa a 64 bloques), la roca hu\u00e9sped como pizarra profunda, toba o basalto a menos de 3 bloques, el relleno que cubre sus caras (Bentonita u otros bultos) y la forma del residuo (un barril sin tratar cuenta lo m\u00ednimo y un contenedor vitrificado lo m\u00e1ximo). Una fuente de fluido a menos de 4 bloques le quita buena parte. Desde el 80% cuenta como almacenado y ni irradia ni se filtra; por debajo, lo hace menos cuanto m\u00e1s alta es la puntuaci\u00f3n. Un Inspector de repositorio muestra los bultos a menos de 8 bloques y qu\u00e9 le falta al peor, con las gafas, un Display Link o un comparador. waste.repository.legacyDepthRule en la configuraci\u00f3n recupera la regla antigua: almacenado en Y=0 o m\u00e1s abajo. Mira su escena de Ponder.");
        add("jei.create_nuclearindustry.info.contaminated_water",
                "Heavy fallout turns the surface of lakes and rivers into Contaminated Water. It irradiates; a centrifuge separates it into clean water and low-level waste.",
                "La lluvia radiactiva intensa convierte la superficie de lagos y r\u00edos en Agua contaminada. Irradia; una centr\u00edfuga la separa en agua limpia y residuos de baja actividad.");
        // Worked from the stated limits: 5 rotors allow 5 × 40 = 200 mB/t of steam. One port pair
        // passes only 160, so the turbine takes the smaller figure, 160. For plasma steam both
        // figures halve, to 100 and 80, so the pair limit of 80 wins.
        add("jei.create_nuclearindustry.info.turbine",
                "A box multiblock 3-7 blocks wide and high and 3-16 long, with a rotor column on its axis and this block at the centre of one end. Each rotor expands 40 mB/t of steam (20 of plasma steam); each input/output port pair passes 160 (80). Reinforced Turbine Glass shows the rotor and steam inside.",
                "Un multibloque en forma de caja de 3 a 7 bloques de ancho y alto y de 3 a 16 de largo, con una columna de rotores en su eje y este bloque en el centro de un extremo. Cada rotor expande 40 mB/t de vapor (20 de vapor de plasma); cada par de puertos entrada/salida deja pasar 160 (80). El Vidrio reforzado de turbina deja ver el rotor y el vapor.");
        add("jei.create_nuclearindustry.info.reactor_redstone_port",
                "Part of a reactor's shell. It puts out a 0-15 signal on its panel side: temperature, power, fuel, coolant or steam, or the SCRAM signal, which turns on when SCRAM is pressed or the automatic SCRAM trips. Control rods only move with pistons, so wire the SCRAM signal to them. Wrench to change the mode, sneak-wrench to turn it.",
                "Forma parte de la carcasa de un reactor. Da una se\u00f1al de 0 a 15 por la cara del panel: temperatura, potencia, combustible, refrigerante o vapor, o la se\u00f1al de SCRAM, que se enciende al pulsar SCRAM o al dispararse el SCRAM autom\u00e1tico. Las barras de control solo se mueven con pistones, as\u00ed que conecta a ellos la se\u00f1al de SCRAM. Llave para cambiar el modo; agachado con la llave para girarlo.");
        // Worked from the stated formula, half the base radius times the height: a tower of radius
        // 6 and height 20 condenses 6 / 2 × 20 = 60 mB/t. Fans can raise that to at most twice as
        // much, 120.
        add("jei.create_nuclearindustry.info.cooling_tower",
                "A hyperboloid of Cooling Tower Casing that turns steam or turbine exhaust back into water (heavy into heavy water). A turbine with an Exhaust Port sends its spent steam here and makes twice the power. Base radius 4 to 16, on a full floor; the walls narrow to a waist and flare out at the open top. It condenses half its base radius times its height in mB/t, and Fans in the bottom wall layers add up to double that. Ports go in the floor or the two wall layers above it; the controller sits in the bottom wall layer facing out. See its Ponder scene.",
                "Un hiperboloide de Carcasa de torre de refrigeraci\u00f3n que vuelve a convertir en agua el vapor o el escape de las turbinas (el pesado, en agua pesada). Una turbina con Puerto de escape le manda su vapor gastado y genera el doble de potencia. Radio de base de 4 a 16, sobre un suelo completo; las paredes se estrechan hasta una cintura y se abren en la cima, que queda abierta. Condensa la mitad de su radio de base por su altura en mB/t, y los Ventiladores de las capas bajas de la pared a\u00f1aden hasta el doble. Los puertos van en el suelo o en las dos capas de pared sobre \u00e9l; el controlador va en la capa m\u00e1s baja de la pared, mirando hacia fuera. Consulta su escena de Ponder.");
        // A full set of this armour stops 98%, so 2% of the dose gets through. The radiation page
        // gives 95% for a full hazmat suit, so 5% gets through there.
        add("jei.create_nuclearindustry.info.depleted_uranium",
                "Depleted uranium (under 0.7%) is dense: a block of it lets only 10% of radiation through, the best shield there is. Its heavy plate armour protects better than diamond and, as a full set, stops 98% of radiation, but slows you by about a sixth. A crusher turns the block back into metal.",
                "El uranio empobrecido (menos del 0,7%) es muy denso: un bloque deja pasar solo el 10% de la radiaci\u00f3n, el mejor blindaje que hay. Su armadura de placas protege m\u00e1s que el diamante y, completa, detiene el 98% de la radiaci\u00f3n, pero te ralentiza m\u00e1s o menos una sexta parte. Una trituradora devuelve el bloque a metal.");
        add("jei.create_nuclearindustry.info.reprocessing",
                "Spent fuel is reprocessed for plutonium: crush it into fragments, dissolve them in nitric acid in a heated mixer (uranium comes back as uranyl nitrate one tier lower), separate the solution in a centrifuge into plutonium nitrate, recovered acid and high-level waste, then make plutonium dioxide and reduce it to metal. Leaner fuel breeds more plutonium. Plutonium is far more radioactive than uranium and burns whoever carries it without a hazmat suit.",
                "El combustible gastado se reprocesa para sacar plutonio: trit\u00faralo en fragmentos, disu\u00e9lvelos en \u00e1cido n\u00edtrico en una mezcladora calentada (el uranio vuelve como nitrato de uranilo un nivel por debajo), separa la disoluci\u00f3n en una centrifugadora en nitrato de plutonio, \u00e1cido recuperado y residuos de alta actividad, luego obt\u00e9n di\u00f3xido de plutonio y red\u00facelo a metal. El combustible menos enriquecido cr\u00eda m\u00e1s plutonio. El plutonio es mucho m\u00e1s radiactivo que el uranio y quema a quien lo lleve sin traje antirradiaci\u00f3n.");
        add("jei.create_nuclearindustry.info.mox",
                "MOX fuel mixes plutonium dioxide into depleted uranium dioxide. In a reactor it burns like 12% uranium, a little more reactive and hotter, and control rods hold it back less, so it needs more of them. Spent MOX is reprocessed like spent fuel but gives back less plutonium than went in.",
                "El combustible MOX mezcla di\u00f3xido de plutonio con di\u00f3xido de uranio empobrecido. En un reactor arde como uranio al 12%, algo m\u00e1s reactivo y m\u00e1s caliente, y las barras de control lo frenan menos, as\u00ed que necesita m\u00e1s. El MOX gastado se reprocesa como el combustible gastado, pero devuelve menos plutonio del que llevaba.");
        // At the fixed 16 RPM, a fresh plutonium pellet's 256 per RPM comes to 4096 stress
        // capacity, and a waste pellet's 64 per RPM to 1024. A quarter charge is two halvings, so
        // a plutonium pellet comes out spent after about 20 in-game days and a waste pellet after
        // about 4.
        add("jei.create_nuclearindustry.info.rtg",
                "A small generator that turns decay heat into a steady 16 RPM, with no fuel to pump. Load it with RTG pellets by hand or by hopper: plutonium pellets give 256 stress capacity per RPM and halve in strength every 10 in-game days, waste pellets 64 and every 2 days. Below a quarter of their charge they come out spent. It irradiates its surroundings; wall it in with depleted uranium.",
                "Un generador peque\u00f1o que convierte el calor de desintegraci\u00f3n en 16 RPM constantes, sin combustible que bombear. Se carga con pastillas RTG a mano o por tolva: las de plutonio dan 256 de capacidad de stress por RPM y pierden la mitad de fuerza cada 10 d\u00edas de juego; las de residuos, 64 y cada 2 d\u00edas. Por debajo de una cuarta parte de su carga salen agotadas. Irradia a su alrededor: rod\u00e9alo de uranio empobrecido.");
        add("jei.create_nuclearindustry.info.turbine_exhaust_port",
                "Goes on a turbine's face like a fluid port. A turbine with one stops condensing its steam inside: it lets it out here as exhaust steam and makes twice the power from the same steam. Only a Cooling Tower turns exhaust steam back into water; if it backs up, the turbine stops. Works on steam and plasma turbines.",
                "Va en una cara de la turbina, como un puerto de fluidos. Una turbina con uno deja de condensar el vapor dentro: lo saca por aqu\u00ed como vapor de escape y genera el doble de potencia con el mismo vapor. Solo una Torre de refrigeraci\u00f3n vuelve a convertir el vapor de escape en agua; si se acumula, la turbina se para. Funciona en turbinas de vapor y de plasma.");

        // JEI category titles and labels. With %s%%, an argument of 25 prints as 25% chance.
        add("jei.create_nuclearindustry.category.electrolysis", "Electrolysis", "Electr\u00f3lisis");
        add("jei.create_nuclearindustry.chance", "%s%% chance", "%s%% de probabilidad");
        add("jei.create_nuclearindustry.product", "Product: front face", "Producto: cara frontal");
        add("jei.create_nuclearindustry.tails", "Tails: bottom face", "Colas: cara inferior");
        // %ss is a placeholder followed by a literal s for seconds, so an argument of 2.5 prints
        // as 2.5s. The second %s is the reference speed the time applies to.
        add("jei.create_nuclearindustry.processing_time", "%ss at %s RPM, faster when spun faster", "%ss a %s RPM, m\u00e1s r\u00e1pido a m\u00e1s velocidad");

        fluid("sulfuric_acid", "Sulfuric Acid", "\u00c1cido sulf\u00farico");
        fluid("hydrofluoric_acid", "Hydrofluoric Acid", "\u00c1cido fluorh\u00eddrico");
        fluid("nitric_acid", "Nitric Acid", "\u00c1cido n\u00edtrico");
        // Contaminated water gets three rows: the fluid, its placed block and its bucket item each
        // have their own key. The fluid and block texts are identical, which add allows because
        // the keys differ.
        fluid("contaminated_water", "Contaminated Water", "Agua contaminada");
        block("contaminated_water", "Contaminated Water", "Agua contaminada");
        item("contaminated_water_bucket", "Contaminated Water Bucket", "Cubo de agua contaminada");
        fluid("exhaust_steam", "Exhaust Steam", "Vapor de escape");
        fluid("heavy_exhaust_steam", "Heavy Exhaust Steam", "Vapor de escape pesado");
        fluid("spent_fuel_solution", "Dissolved Spent Fuel", "Combustible gastado disuelto");
        fluid("plutonium_nitrate", "Plutonium Nitrate", "Nitrato de plutonio");

        // One fluid key per grade of the hexafluoride, from the plain form through depleted, low,
        // high and weapons grade. Each grade added here needs both language texts.
        fluid("uranium_hexafluoride", "Uranium Hexafluoride", "Hexafluoruro de uranio");
        fluid("depleted_uranium_hexafluoride", "Depleted Uranium Hexafluoride", "Hexafluoruro de uranio empobrecido");
        fluid("low_enriched_uranium_hexafluoride", "Low-Enriched Uranium Hexafluoride", "Hexafluoruro de uranio poco enriquecido");
        fluid("high_enriched_uranium_hexafluoride", "High-Enriched Uranium Hexafluoride", "Hexafluoruro de uranio altamente enriquecido");
        fluid("weapons_grade_uranium_hexafluoride", "Weapons-Grade Uranium Hexafluoride", "Hexafluoruro de uranio de grado militar");
    }

    /**
     * Each provider entry supplies a title key and a description key, each with both texts, so n
     * entries add 2n rows. A title key equal to any description key, in the same entry or another,
     * makes the second add throw.
     */
    private static void advancements() {
        for (NuclearAdvancementProvider.Entry entry : NuclearAdvancementProvider.ENTRIES) {
            add(entry.titleKey(), entry.title(), entry.titleEs());
            add(entry.descriptionKey(), entry.description(), entry.descriptionEs());
        }
    }

    /**
     * The block name, three GUI readouts with one %s each, and the JEI page. The page's 10 seconds
     * and 128-block cap are text only.
     */
    private static void dirtyBomb() {
        block("dirty_bomb", "Dirty Bomb", "Bomba sucia");
        add("gui.create_nuclearindustry.dirty_bomb.load", "Radioactive load: %s rad/s", "Carga radiactiva: %s rad/s");
        add("gui.create_nuclearindustry.dirty_bomb.radius", "Fallout radius: %s", "Radio de lluvia radiactiva: %s");
        add("gui.create_nuclearindustry.dirty_bomb.intensity", "Ground zero: %s rad/s", "Zona cero: %s rad/s");
        // The Spanish text contains escaped double quotes around one word. These are ordinary Java
        // string escapes and print as plain quotes.
        add("jei.create_nuclearindustry.info.dirty_bomb",
                "A radiological weapon. Load it with anything radioactive that is not weapons-grade (waste, spent fuel, fragments, RTG pellets) and power it with redstone: after 10 seconds a small blast scatters the load. No crater, but the more radioactive the load, the wider the fallout (up to 128 blocks) and the hotter the spot left at ground zero. A launch pad also takes radioactive material: on its own it makes a dirty warhead, packed with fissile material it salts a nuclear one for dirtier fallout.",
                "Un arma radiol\u00f3gica. C\u00e1rgala con cualquier cosa radiactiva que no sea de grado militar (residuos, combustible gastado, fragmentos, pastillas RTG) y dale se\u00f1al de redstone: a los 10 segundos una peque\u00f1a explosi\u00f3n dispersa la carga. No deja cr\u00e1ter, pero cuanto m\u00e1s radiactiva es la carga, m\u00e1s lejos llega la lluvia radiactiva (hasta 128 bloques) y m\u00e1s caliente queda la zona cero. La plataforma de lanzamiento tambi\u00e9n acepta material radiactivo: solo, forma una cabeza sucia; junto a material fisible, \"sala\" una cabeza nuclear y su lluvia radiactiva es m\u00e1s sucia.");
    }

    /**
     * Per its tooltip, Prussian Blue removes 15 rad a second for 30 seconds, up to 15 × 30 = 450
     * rad of dose. As the JEI page says, the lifetime total stays as it was.
     */
    private static void medicine() {
        item("potassium_iodide", "Potassium Iodide", "Yoduro pot\u00e1sico");
        item("prussian_blue", "Prussian Blue", "Azul de Prusia");
        add("item.create_nuclearindustry.potassium_iodide.tooltip", "Halves the radiation you take up for 3 minutes", "Reduce a la mitad la radiaci\u00f3n que absorbes durante 3 minutos");
        add("item.create_nuclearindustry.prussian_blue.tooltip", "Flushes 15 rad of dose a second for 30 seconds", "Elimina 15 rad de dosis por segundo durante 30 segundos");
        add("effect.create_nuclearindustry.radioprotection", "Radioprotection", "Radioprotecci\u00f3n");
        add("effect.create_nuclearindustry.radiation_purge", "Radiation Purge", "Purga de radiaci\u00f3n");
        add("jei.create_nuclearindustry.info.medicine",
                "Potassium Iodide (dried kelp and bone meal, mixed hot in water) halves the radiation you take up for 3 minutes: take it before going near a hot core. Prussian Blue (iron nuggets and blue dye in sulfuric acid) flushes 15 rad of dose a second for 30 seconds, curing radiation sickness. Neither lowers the lifetime total. Both are eaten whatever your hunger, then wait 5 seconds.",
                "El Yoduro pot\u00e1sico (algas secas y polvo de hueso, mezclados en caliente con agua) reduce a la mitad la radiaci\u00f3n que absorbes durante 3 minutos: t\u00f3malo antes de acercarte a un n\u00facleo caliente. El Azul de Prusia (pepitas de hierro y tinte azul en \u00e1cido sulf\u00farico) elimina 15 rad de dosis por segundo durante 30 segundos y cura el s\u00edndrome de irradiaci\u00f3n. Ninguno baja el total acumulado. Ambos se toman aunque no tengas hambre; despu\u00e9s hay que esperar 5 segundos.");
    }

    /**
     * Names, settings and readings of the control room modules.
     */
    private static void controlModules() {
        // Six module item names come first, then the shared control_module keys built from the
        // prefix m.
        item("push_button_module", "Push Button Module", "M\u00f3dulo de pulsador");
        item("lever_module", "Lever Module", "M\u00f3dulo de palanca");
        item("dial_module", "Dial Module", "M\u00f3dulo de rueda");
        item("lamp_module", "Indicator Lamp Module", "M\u00f3dulo de piloto");
        item("gauge_module", "Gauge Module", "M\u00f3dulo de medidor");
        item("key_switch_module", "Key Switch Module", "M\u00f3dulo de interruptor de llave");

        // m ends in a dot, so m + "title" yields create_nuclearindustry.control_module.title. A
        // prefix without that dot would join the segments into a different key, and the duplicate
        // check would not notice, because the result is still unique.
        String m = "create_nuclearindustry.control_module.";
        add(m + "title", "Control Module", "M\u00f3dulo de control");
        add(m + "tooltip", "Fits a slot of a Control Desk, Control Table or Wall Control Panel. Wrench it to set it up.",
                "Va en un hueco de un Pupitre de control, una Mesa de control o un Panel de control de pared. Config\u00faralo con la llave inglesa.");
        add(m + "inactive", "This module does nothing with what the console is linked to", "Este m\u00f3dulo no hace nada con lo que tiene enlazado la consola");
        add(m + "label", "Label", "Etiqueta");
        add(m + "label.hint", "Label (optional)", "Etiqueta (opcional)");
        add(m + "output", "Redstone: %s", "Redstone: %s");
        add(m + "frequency", "Link frequency", "Frecuencia de enlace");
        // type.* names the six module kinds; the function.* keys name the roles a module can be
        // given, and the output.* keys name where its redstone goes: nowhere, below the desk, or a
        // Redstone Link.
        add(m + "type.push_button", "Push Button", "Pulsador");
        add(m + "type.lever", "Lever", "Palanca");
        add(m + "type.dial", "Dial", "Rueda");
        add(m + "type.lamp", "Indicator Lamp", "Piloto");
        add(m + "type.gauge", "Gauge", "Medidor");
        add(m + "type.key_switch", "Key Switch", "Interruptor de llave");
        add(m + "function.scram", "SCRAM / reset", "SCRAM / rearmar");
        add(m + "function.pulse", "Redstone pulse", "Pulso de redstone");
        add(m + "function.auto_scram", "Automatic SCRAM", "SCRAM autom\u00e1tico");
        add(m + "function.tokamak_fuel", "Tokamak on/off", "Tokamak encendido/apagado");
        add(m + "function.toggle", "Redstone on/off", "Redstone s\u00ed/no");
        add(m + "function.rod_target", "Control rod target", "Objetivo de las barras");
        add(m + "function.scram_threshold", "Auto SCRAM threshold", "Umbral del SCRAM autom\u00e1tico");
        add(m + "function.signal_level", "Redstone level", "Nivel de redstone");
        add(m + "function.lamp_scram", "SCRAM signal", "Se\u00f1al de SCRAM");
        add(m + "function.lamp_running", "Running", "En marcha");
        add(m + "function.lamp_no_signal", "No signal", "Sin se\u00f1al");
        add(m + "function.lamp_alarm", "Alarm", "Alarma");
        add(m + "function.reading", "Reading", "Lectura");
        add(m + "output.none", "none", "ninguna");
        add(m + "output.below", "below the desk", "bajo el pupitre");
        add(m + "output.link", "Redstone Link", "Redstone Link");

        // r builds on m, so these keys read create_nuclearindustry.control_module.reading.<name>.
        // They span reactor, turbine, cooling tower, plasma and area readings.
        String r = m + "reading.";
        add(r + "reactor_temperature", "Reactor temperature", "Temperatura del reactor");
        add(r + "reactor_power", "Reactor power", "Potencia del reactor");
        add(r + "reactor_rods", "Control rod insertion", "Inserci\u00f3n de las barras");
        add(r + "reactor_xenon", "Xenon poisoning", "Envenenamiento por xen\u00f3n");
        add(r + "reactor_coolant", "Reactor coolant", "Refrigerante del reactor");
        add(r + "reactor_steam", "Reactor steam", "Vapor del reactor");
        add(r + "reactor_fuel", "Reactor fuel", "Combustible del reactor");
        add(r + "turbine_speed", "Turbine speed", "Velocidad de la turbina");
        add(r + "turbine_load", "Turbine load", "Carga de la turbina");
        add(r + "tower_load", "Cooling tower load", "Carga de la torre");
        add(r + "tower_water", "Cooling tower water", "Agua de la torre");
        add(r + "plasma_temperature", "Plasma temperature", "Temperatura del plasma");
        add(r + "fusion_power", "Fusion power", "Potencia de fusi\u00f3n");
        add(r + "confinement", "Plasma confinement", "Confinamiento del plasma");
        add(r + "instability", "Plasma instability", "Inestabilidad del plasma");
        add(r + "area_exposure", "Radiation exposure", "Exposici\u00f3n a la radiaci\u00f3n");
        add(r + "area_ground", "Ground contamination", "Contaminaci\u00f3n del suelo");

        // The page gives four modules per straight desk and two per corner. By those figures, a
        // console of three straight desks and one corner holds 3 × 4 + 2 = 14 modules.
        add("jei.create_nuclearindustry.info.control_desk",
                "Control Desks placed side by side, or meeting at a corner, join into one console; link any of them with the Control Room Linker to link the whole console. Each straight desk holds four control modules and each corner two, one on each arm (high up on an inner corner, low down on an outer one): click a slot with a module to fit it, wrench the module to choose what it does and where its redstone goes, sneak-wrench to take it out, and click it with an empty hand to work it (sneak to turn a dial down). Push buttons SCRAM and reset the reactor, send a pulse or start and shut down a tokamak; levers switch the automatic SCRAM, a tokamak's start, shutdown or heating or a redstone output; dials set the rod target, the SCRAM threshold or a redstone level; lamps light on SCRAM, running, no signal or an alarm; gauges show any reading, LED displays show it in digits, bar graphs as a column of lights and trend recorders as a line over the last minutes; core maps and plasma sections picture a reactor's core or a tokamak's plasma, and a guarded button keeps a SCRAM under a cover. Any module can put its state out as redstone below the desk or on a Create Redstone Link frequency.",
                "Los Pupitres de control colocados uno junto a otro, o en esquina, se unen en una consola; enlaza cualquiera de ellos con el Enlazador de sala de control para enlazar la consola entera. Cada pupitre recto lleva cuatro m\u00f3dulos de control y cada esquina dos, uno en cada brazo (arriba en una esquina interior, abajo en una exterior): haz clic en un hueco con un m\u00f3dulo para colocarlo, usa la llave inglesa sobre \u00e9l para elegir qu\u00e9 hace y ad\u00f3nde va su redstone, agachado con la llave para quitarlo, y haz clic con la mano vac\u00eda para accionarlo (agachado baja una rueda). Los pulsadores hacen SCRAM y rearman el reactor, mandan un pulso o arrancan y paran un tokamak; las palancas activan el SCRAM autom\u00e1tico, el arranque, la parada o el calentamiento de un tokamak o una salida de redstone; las ruedas fijan el objetivo de barras, el umbral del SCRAM o un nivel de redstone; los pilotos se encienden con SCRAM, en marcha, sin se\u00f1al o una alarma; los medidores muestran cualquier lectura, los displays LED la muestran en cifras, las barras gr\u00e1ficas como una columna de luces y los registradores de tendencia como una l\u00ednea de los \u00faltimos minutos; los mapas del n\u00facleo y las secciones del plasma dibujan el n\u00facleo de un reactor o el plasma de un tokamak, y un pulsador con tapa guarda un SCRAM bajo una tapa. Cualquier m\u00f3dulo puede sacar su estado como redstone bajo el pupitre o por una frecuencia de Redstone Link de Create.");
    }

    /**
     * Builds keys from local prefixes, linker, kind, status, monitor and alarm, each ending in a
     * dot. controlModules is called between the monitor labels and the alarm labels, so its rows
     * sit there in all(). Later rows reuse the kind, status and monitor prefixes for the tokamak
     * additions.
     */
    private static void controlRoom() {
        block("control_monitor", "Control Room Monitor", "Monitor de sala de control");
        block("reactor_control_panel", "Control Desk", "Pupitre de control");
        block("nuclear_alarm", "Nuclear Alarm", "Alarma nuclear");
        item("control_room_linker", "Control Room Linker", "Enlazador de sala de control");
        String linker = "item.create_nuclearindustry.control_room_linker.";
        add(linker + "stored", "Linker set to %s", "Enlazador apuntando a %s");
        add(linker + "applied", "Linked to %s", "Enlazado a %s");
        add(linker + "unlinked", "Device unlinked", "Dispositivo desenlazado");
        add(linker + "cleared", "Linker cleared", "Enlazador borrado");
        add(linker + "empty", "Click a reactor, turbine, cooling tower or any block first", "Primero haz clic en un reactor, turbina, torre de refrigeraci\u00f3n o cualquier bloque");
        // %s is the device reach in blocks; the control room JEI page at the end of this method
        // gives 128. The text also says the target must be in the same dimension.
        add(linker + "out_of_range", "Too far: devices reach %s blocks, in the same dimension", "Demasiado lejos: los dispositivos llegan a %s bloques, en la misma dimensi\u00f3n");
        // Four %s: a description of the device, then its three coordinates. The target row after
        // it takes only the three coordinates.
        add(linker + "describe", "%s at %s %s %s", "%s en %s %s %s");
        add(linker + "target", "Target: %s %s %s", "Objetivo: %s %s %s");
        add(linker + "none", "No target: click a machine or any block", "Sin objetivo: haz clic en una m\u00e1quina o en cualquier bloque");
        String kind = "create_nuclearindustry.control_room.kind.";
        add(kind + "none", "Unlinked", "Sin enlazar");
        add(kind + "no_signal", "No signal", "Sin se\u00f1al");
        add(kind + "reactor", "Reactor", "Reactor");
        add(kind + "turbine", "Turbine", "Turbina");
        add(kind + "cooling_tower", "Cooling Tower", "Torre de refrigeraci\u00f3n");
        add(kind + "area", "Radiation", "Radiaci\u00f3n");
        String status = "create_nuclearindustry.control_room.status.";
        add(status + "unformed", "Unformed", "Sin formar");
        add(status + "suspended", "Paused", "En pausa");
        add(status + "running", "Running", "En marcha");
        add(status + "idle", "Idle", "En espera");
        add(status + "radiation", "RADIATION", "RADIACI\u00d3N");
        add(status + "clear", "Clear", "Limpio");
        String monitor = "create_nuclearindustry.monitor.";
        add(monitor + "unlinked", "Unlinked", "Sin enlazar");
        add(monitor + "unlinked.hint", "Use a Control Room Linker", "Usa un Enlazador de sala de control");
        add(monitor + "no_signal", "NO SIGNAL", "SIN SE\u00d1AL");
        add(monitor + "no_signal.range", "Target out of range", "Objetivo fuera de alcance");
        add(monitor + "no_signal.unloaded", "Target not loaded", "Objetivo sin cargar");
        add(monitor + "no_signal.dimension", "Target in another dimension", "Objetivo en otra dimensi\u00f3n");
        add(monitor + "temperature", "Temp.", "Temp.");
        add(monitor + "power", "Power", "Potencia");
        add(monitor + "rods", "Rods", "Barras");
        add(monitor + "xenon", "Xenon", "Xen\u00f3n");
        add(monitor + "coolant", "Coolant", "Refrig.");
        add(monitor + "reactivity", "Reactivity", "Reactividad");
        add(monitor + "decay_heat", "Decay heat", "Calor resid.");
        add(monitor + "steam", "Steam", "Vapor");
        add(monitor + "fuel", "Fuel", "Combust.");
        add(monitor + "neutrons", "Neutrons", "Neutrones");
        add(monitor + "stress", "Fuel stress", "Tensi\u00f3n comb.");
        add(monitor + "damage", "Fuel damage", "Da\u00f1o comb.");
        add(monitor + "coolant_temperature", "Coolant T", "T refrig.");
        add(monitor + "speed", "Speed", "Velocidad");
        add(monitor + "steam_use", "Steam use", "Consumo");
        add(monitor + "capacity", "Capacity", "Capacidad");
        add(monitor + "steam_tank", "Steam tank", "Dep\u00f3sito");
        add(monitor + "exhaust", "Exhaust", "Escape");
        add(monitor + "yes", "Yes", "S\u00ed");
        add(monitor + "no", "No", "No");
        add(monitor + "condensing", "Condensing", "Condensa");
        add(monitor + "water", "Water", "Agua");
        add(monitor + "fans", "Fans", "Ventiladores");
        add(monitor + "exposure", "Exposure", "Exposici\u00f3n");
        add(monitor + "ground", "Ground", "Suelo");
        // The module rows are added here, inside controlRoom. The static block must not call
        // controlModules as well, or every one of its keys would be repeated and add would throw.
        controlModules();
        // Most alarm metric labels end in above or below, which tells the reader which side of the
        // threshold sets off the alarm. coolant_low is the only below case, and scram has no
        // comparison word at all.
        String alarm = "create_nuclearindustry.alarm.";
        add(alarm + "metric", "Watch", "Vigilar");
        add(alarm + "threshold", "Threshold", "Umbral");
        add(alarm + "metric.temperature", "Reactor temperature above", "Temperatura del reactor por encima de");
        add(alarm + "metric.power", "Reactor power, share of rated, above", "Potencia del reactor, fracci\u00f3n de la nominal, por encima de");
        add(alarm + "metric.xenon", "Xenon poisoning above", "Envenenamiento por xen\u00f3n por encima de");
        add(alarm + "metric.coolant_low", "Reactor coolant below", "Refrigerante del reactor por debajo de");
        add(alarm + "metric.scram", "Reactor SCRAM signal", "Se\u00f1al de SCRAM del reactor");
        add(alarm + "metric.turbine_load", "Turbine load above", "Carga de la turbina por encima de");
        add(alarm + "metric.tower_load", "Cooling tower load above", "Carga de la torre por encima de");
        add(alarm + "metric.area_radiation", "Radiation above", "Radiaci\u00f3n por encima de");
        // The tokamak additions reuse the kind, status and monitor prefixes declared above. By key
        // they belong to those groups, even though they come later in the list.
        add(kind + "tokamak", "Tokamak", "Tokamak");
        add(status + "burning", "Burning", "En fusi\u00f3n");
        add(status + "cold", "Cold", "Fr\u00edo");
        add(monitor + "plasma", "Plasma", "Plasma");
        add(monitor + "confinement", "Confinement", "Confinamiento");
        add(monitor + "instability", "Instability", "Inestabilidad");
        add(monitor + "deuterium", "Deuterium", "Deuterio");
        add(monitor + "tritium", "Tritium", "Tritio");
        add(alarm + "metric.plasma_temperature", "Plasma temperature above", "Temperatura del plasma por encima de");
        add(alarm + "metric.plasma_instability", "Plasma instability above", "Inestabilidad del plasma por encima de");
        add("create_nuclearindustry.display_source.turbine", "Turbine Status", "Estado de la turbina");
        // The page says monitors join into screens of up to 8x8, so one screen spans at most 64
        // monitor blocks. It also gives the device reach as 128 blocks.
        add("jei.create_nuclearindustry.info.control_room",
                "Build a control room. Click a reactor, turbine or cooling tower (any of their blocks) with the Control Room Linker, or any other block to watch the radiation there, then click a Monitor, Control Desk or Nuclear Alarm to link it; sneak-click a device to unlink it. Monitors side by side join into one screen up to 8x8 that shows the readings and two minutes of history; click it to change page. Control Desks carry modules that SCRAM the reactor, switch its automatic SCRAM and set a rod target: Redstone Ports in Insert rods or Withdraw rods mode light up until the rods reach it, to drive the clutch and gearshift of the pistons. The alarm rings and powers every side past the threshold set on its sides, for the reading chosen on its top. Devices reach 128 blocks.",
                "Monta una sala de control. Haz clic con el Enlazador de sala de control en un reactor, turbina o torre de refrigeraci\u00f3n (en cualquiera de sus bloques), o en cualquier otro bloque para vigilar la radiaci\u00f3n all\u00ed, y luego en un Monitor, Pupitre de control o Alarma nuclear para enlazarlo; agachado sobre un dispositivo lo desenlaza. Los monitores juntos forman una pantalla de hasta 8x8 que muestra las lecturas y dos minutos de historial; haz clic para cambiar de p\u00e1gina. Los Pupitres de control llevan m\u00f3dulos que hacen SCRAM al reactor, activan su SCRAM autom\u00e1tico y fijan un objetivo de barras: los Puertos de redstone en modo Insertar barras o Extraer barras se encienden hasta que las barras llegan a \u00e9l, para mover el embrague y la caja de cambios de los pistones. La alarma suena y da se\u00f1al por todos sus lados al pasar el umbral fijado en sus caras, para la lectura elegida en su cara superior. Los dispositivos llegan a 128 bloques.");
    }

    /**
     * Graphite and beryllium names, their Ponder scene and two JEI pages. This scene's lines are
     * kept here rather than in ponder(); that affects only where they appear in all().
     */
    private static void moderation() {
        item("graphite", "Graphite", "Grafito");
        block("graphite_moderator", "Graphite Moderator", "Moderador de grafito");
        block("beryllium_reflector", "Beryllium Reflector", "Reflector de berilio");
        add("create_nuclearindustry.ponder.reactor_moderation.header", "Moderating and Reflecting the Core", "Moderar y reflejar el n\u00facleo");
        add("create_nuclearindustry.ponder.reactor_moderation.text_1",
                "Graphite Moderator fills whole interior columns. It slows neutrons, so the Fuel Channels sharing a face with it split more often.",
                "El Moderador de grafito llena columnas interiores enteras. Frena los neutrones, as\u00ed que los Canales de combustible pegados a sus caras se fisionan m\u00e1s.");
        // The doubled percent sign prints as one literal percent when the string is formatted, so
        // the line shows 35%. The JEI moderation page below gives the same gain as about 1500 pcm.
        add("create_nuclearindustry.ponder.reactor_moderation.text_2",
                "A fuel column with two graphite neighbours is fully moderated; one with a single neighbour, half. A fully moderated core is 35%% more reactive.",
                "Una columna de combustible con dos vecinas de grafito est\u00e1 totalmente moderada; con una sola, a medias. Un n\u00facleo totalmente moderado es un 35%% m\u00e1s reactivo.");
        add("create_nuclearindustry.ponder.reactor_moderation.text_3",
                "Beryllium Reflector belongs in the columns that touch the shell: it bounces escaping neutrons back into the core.",
                "El Reflector de berilio va en las columnas que tocan la carcasa: devuelve al n\u00facleo los neutrones que escapan.");
        add("create_nuclearindustry.ponder.reactor_moderation.text_4",
                "A ring lined all round adds reactivity too. Both make the same fuel more reactive, so leave room for enough Control Rods.",
                "Un anillo revestido por completo tambi\u00e9n suma reactividad. Ambos hacen m\u00e1s reactivo el mismo combustible, as\u00ed que deja sitio para suficientes Barras de control.");
        // The page puts decay heat at about 7% of the fission heat. By that figure, a core running
        // at 200 MW keeps producing about 14 MW after a SCRAM, fading over a few minutes.
        add("jei.create_nuclearindustry.info.reactor_poisons",
                "A running core makes iodine, which decays into xenon, a neutron poison. At steady power it holds the reactor back a little; after power drops it keeps building for a few minutes before it decays, so a reactor just shut down needs more rods out to restart. Fission products also keep heating the core after a SCRAM, about 7% of the fission heat, fading over a few minutes: keep the coolant flowing. The control panel, the panel that shows while looking at the controller and Display Links show reactivity, xenon and decay heat.",
                "Un n\u00facleo en marcha produce yodo, que se desintegra en xen\u00f3n, un veneno de neutrones. A potencia constante frena un poco el reactor; cuando la potencia baja sigue acumul\u00e1ndose unos minutos antes de desaparecer, as\u00ed que un reactor reci\u00e9n parado necesita sacar m\u00e1s barras para volver a arrancar. Los productos de fisi\u00f3n tambi\u00e9n siguen calentando el n\u00facleo tras un SCRAM, cerca del 7% del calor de fisi\u00f3n, que se apaga en unos minutos: no cortes el refrigerante. El panel de control, el panel que sale al mirar el controlador y los Display Links muestran la reactividad, el xen\u00f3n y el calor residual.");
        add("jei.create_nuclearindustry.info.moderation",
                "Graphite Moderator and Beryllium Reflector fill whole interior columns of a fission reactor, like Fuel Channels. Graphite slows neutrons so the fuel beside it splits more: a Fuel Channel with two graphite columns sharing a face with it is fully moderated, and a fully moderated core gains about 1500 pcm of reactivity, but graphite keeps moderating when the water boils, so steam in its core adds reactivity instead of taking it away. Beryllium lining the columns that touch the shell bounces escaping neutrons back: a complete ring adds about 1000 pcm. Both make the same fuel more reactive, so they also need more control rods.",
                "El Moderador de grafito y el Reflector de berilio llenan columnas interiores enteras de un reactor de fisi\u00f3n, como los Canales de combustible. El grafito frena los neutrones para que el combustible de al lado se fisione m\u00e1s: un Canal de combustible con dos columnas de grafito pegadas a sus caras est\u00e1 totalmente moderado, y un n\u00facleo totalmente moderado gana unos 1500 pcm de reactividad, pero el grafito sigue moderando cuando el agua hierve, as\u00ed que el vapor del n\u00facleo le suma reactividad en vez de quit\u00e1rsela. El berilio que reviste las columnas que tocan la carcasa devuelve los neutrones que escapan: un anillo completo suma unos 1000 pcm. Ambos hacen m\u00e1s reactivo el mismo combustible, as\u00ed que tambi\u00e9n necesitan m\u00e1s barras de control.");
    }

    /**
     * The prefix helpers each build the standard key for their kind under the mod namespace and
     * pass both texts through unchanged, so the duplicate check and ordering of add apply as
     * usual. They are package-private, like add.
     */
    static void item(String id, String english, String spanish) {
        add("item.create_nuclearindustry." + id, english, spanish);
    }

    /**
     * Same pattern as item, with the block prefix. The same id may appear under both prefixes, as
     * contaminated_water does under block and fluid, because the resulting keys differ.
     */
    static void block(String id, String english, String spanish) {
        add("block.create_nuclearindustry." + id, english, spanish);
    }

    /**
     * Same pattern as item, with the fluid prefix.
     */
    static void fluid(String id, String english, String spanish) {
        add("fluid.create_nuclearindustry." + id, english, spanish);
    }

    /**
     * Only the centrifuge category title is kept here; the other JEI keys are placed next to the
     * content they describe.
     */
    private static void jei() {
        add("jei.create_nuclearindustry.category.centrifuging", "Centrifuging", "Centrifugado");
    }

    /**
     * Each Ponder scene has a header key and lines text_1, text_2 and so on. The numbers are
     * written into the keys rather than derived from call order, so moving an add call changes
     * only the list order, not which key a line has.
     */
    private static void ponder() {
        add("create_nuclearindustry.ponder.reactor_redstone_port.header", "Reactor Redstone Ports and SCRAM", "Puertos de redstone del reactor y SCRAM");
        add("create_nuclearindustry.ponder.reactor_redstone_port.text_1",
                "A Reactor Redstone Port takes the place of a casing block in the shell and puts out a 0-15 signal on its panel side.",
                "Un Puerto de redstone de reactor ocupa el lugar de un bloque de carcasa y da una se\u00f1al de 0 a 15 por la cara del panel.");
        add("create_nuclearindustry.ponder.reactor_redstone_port.text_2",
                "Use a Wrench to pick what it reads: temperature, power, fuel, coolant or steam. Like a comparator, any content gives at least 1.",
                "Con una Llave eliges qu\u00e9 lee: temperatura, potencia, combustible, refrigerante o vapor. Como un comparador, cualquier contenido da al menos 1.");
        add("create_nuclearindustry.ponder.reactor_redstone_port.text_3",
                "Its last mode is SCRAM. It lights up when SCRAM is pressed on the control panel or the automatic SCRAM trips, and stays on until reset.",
                "Su \u00faltimo modo es SCRAM. Se enciende al pulsar SCRAM en el panel de control o cuando salta el SCRAM autom\u00e1tico, y sigue encendido hasta rearmar.");
        add("create_nuclearindustry.ponder.reactor_redstone_port.text_4",
                "Control Rods only move with pistons. Carry the signal to whatever drives them, here a Redstone Link pair and a Gearshift on the piston's shaft.",
                "Las Barras de control solo se mueven con pistones. Lleva la se\u00f1al a lo que las mueva; aqu\u00ed, un par de Enlaces de redstone y una Caja de cambios en el eje del pist\u00f3n.");
        add("create_nuclearindustry.ponder.reactor_redstone_port.text_5",
                "On SCRAM the Gearshift reverses the piston and the rods go all the way in. Without such wiring, SCRAM only lights the port.",
                "Con el SCRAM, la Caja de cambios invierte el pist\u00f3n y las barras entran del todo. Sin ese cableado, el SCRAM solo enciende el puerto.");
        add("create_nuclearindustry.ponder.rtg.header", "Radioisotope Generators", "Generadores de radiois\u00f3topos");
        add("create_nuclearindustry.ponder.rtg.text_1",
                "A Radioisotope Generator turns the decay heat of a pellet into a steady 16 RPM on its front shaft. Right-click with a pellet, or feed it by hopper.",
                "Un Generador de radiois\u00f3topos convierte el calor de desintegraci\u00f3n de una pastilla en 16 RPM constantes en su eje frontal. Haz clic derecho con una pastilla o alim\u00e9ntalo con una tolva.");
        add("create_nuclearindustry.ponder.rtg.text_2",
                "Plutonium pellets give 256 stress capacity per RPM and lose half of it every 10 in-game days; waste pellets give 64 and halve every 2. Below a quarter they come out spent.",
                "Las pastillas de plutonio dan 256 de capacidad de stress por RPM y pierden la mitad cada 10 d\u00edas de juego; las de residuos dan 64 y se reducen a la mitad cada 2. Por debajo de una cuarta parte salen agotadas.");
        add("create_nuclearindustry.ponder.rtg.text_3",
                "It irradiates whoever stands near it...",
                "Irradia a quien est\u00e9 cerca...");
        add("create_nuclearindustry.ponder.rtg.text_4",
                "...so wall it in. A Block of Depleted Uranium lets only a tenth of the radiation through.",
                "...as\u00ed que rod\u00e9alo. Un Bloque de uranio empobrecido solo deja pasar una d\u00e9cima parte de la radiaci\u00f3n.");
        add("create_nuclearindustry.ponder.radiation_scrubber.header", "Radiation Scrubbers", "Absorbedores de radiaci\u00f3n");
        add("create_nuclearindustry.ponder.radiation_scrubber.text_1",
                "Fallout leaves the ground contaminated: green dust rises from it, and standing on it irradiates.",
                "La lluvia radiactiva deja el suelo contaminado: de \u00e9l sube un polvo verde y estar encima irradia.");
        // The chunk plus the eight around it make a 3 by 3 block of chunks. At 16 blocks per chunk
        // side, that covers 48 by 48 blocks.
        add("create_nuclearindustry.ponder.radiation_scrubber.text_2",
                "A Radiation Scrubber draws it out of the ground of its chunk and the eight around it, the worst first. Drive it from below: it cleans faster up to 256 RPM.",
                "Un Absorbedor de radiaci\u00f3n la saca del suelo de su chunk y de los ocho de alrededor, empezando por el peor. Acci\u00f3nalo desde abajo: limpia m\u00e1s r\u00e1pido hasta 256 RPM.");
        add("create_nuclearindustry.ponder.radiation_scrubber.text_3",
                "What it absorbs comes out as Low-Level Waste, for a Compacted Waste Drum. Take it out with a funnel or hopper: full, it stops, and the waste inside irradiates.",
                "Lo que absorbe sale como Residuo de baja actividad, para un Bid\u00f3n de residuos compactados. S\u00e1calo con un embudo o una tolva: lleno se detiene, y los residuos de dentro irradian.");
        add("create_nuclearindustry.ponder.waste_storage.header", "Geological Waste Storage", "Almacenamiento geol\u00f3gico de residuos");
        add("create_nuclearindustry.ponder.waste_storage.text_1",
                "At the surface a Waste Barrel irradiates whoever comes close, and slowly leaks into the ground around it.",
                "En la superficie, un Barril de residuos irradia a quien se acerca y va filtr\u00e1ndose poco a poco en el suelo de alrededor.");
        add("create_nuclearindustry.ponder.waste_storage.text_2",
                "Underground, a repository score decides: depth below the surface, host rock such as deepslate around it, Bentonite backfill on its faces and the waste form. Water within 4 blocks spoils it.",
                "Bajo tierra decide una puntuaci\u00f3n de repositorio: la profundidad bajo la superficie, la roca que lo rodea, como la pizarra profunda, el relleno de Bentonita en sus caras y la forma del residuo. El agua a menos de 4 bloques la arruina.");
        add("create_nuclearindustry.ponder.waste_storage.text_3",
                "From a score of 80%% a package neither irradiates nor leaks. Raw barrels score lowest: bury them deep in host rock, pack them in Bentonite, or treat the waste first. The old Y=0 rule is a config option.",
                "Desde una puntuaci\u00f3n del 80%% un bulto ni irradia ni se filtra. Los barriles sin tratar punt\u00faan lo m\u00e1s bajo: enti\u00e9rralos hondo en roca firme, rod\u00e9alos de Bentonita o trata antes los residuos. La antigua regla de Y=0 es una opci\u00f3n de configuraci\u00f3n.");
        add("create_nuclearindustry.ponder.cooling_tower.header", "Cooling Towers", "Torres de refrigeraci\u00f3n");
        add("create_nuclearindustry.ponder.cooling_tower.text_1",
                "A Cooling Tower stands on a full round floor of Cooling Tower Casing, 4 to 16 blocks in radius.",
                "Una torre de refrigeraci\u00f3n se levanta sobre un suelo redondo y completo de Carcasa de torre de refrigeraci\u00f3n, de 4 a 16 bloques de radio.");
        add("create_nuclearindustry.ponder.cooling_tower.text_2",
                "Ring by ring, the wall narrows to a waist about three quarters of the way up, then flares out again. The top stays open.",
                "Anillo a anillo, la pared se estrecha hasta una cintura a unos tres cuartos de la altura y luego vuelve a abrirse. La cima queda abierta.");
        // For radius 4, the allowed height runs from 2 × 4 + 4 = 12 to 5 × 4 = 20. For the largest
        // radius, 16, it runs from 36 to 80.
        add("create_nuclearindustry.ponder.cooling_tower.text_3",
                "Its height may be from twice the radius plus 4 up to five times the radius. A bigger tower condenses more.",
                "Su altura puede ir del doble del radio m\u00e1s 4 hasta cinco veces el radio. Una torre m\u00e1s grande condensa m\u00e1s.");
        add("create_nuclearindustry.ponder.cooling_tower.text_4",
                "The inside must stay empty.",
                "El interior debe quedar vac\u00edo.");
        add("create_nuclearindustry.ponder.cooling_tower.text_5",
                "The Cooling Tower Controller goes in the bottom wall layer, centred on a side and facing out. Right-click it to form the tower.",
                "El Controlador de la torre va en la capa m\u00e1s baja de la pared, centrado en un lado y mirando hacia fuera. Haz clic derecho para formar la torre.");
        add("create_nuclearindustry.ponder.cooling_tower.text_6",
                "Fluid Ports go in the floor or the two wall layers above it. One on INPUT takes steam or heavy steam...",
                "Los Puertos de fluidos van en el suelo o en las dos capas de pared sobre \u00e9l. Uno en ENTRADA recibe vapor o vapor pesado...");
        add("create_nuclearindustry.ponder.cooling_tower.text_7",
                "...and one on OUTPUT gives back the same amount of water or heavy water.",
                "...y otro en SALIDA devuelve la misma cantidad de agua o agua pesada.");
        // Each fan adds up to a quarter, with a cap at double. Four fans at 256 RPM reach the cap,
        // since 4 × 0.25 = 1 extra, and a fifth adds nothing.
        add("create_nuclearindustry.ponder.cooling_tower.text_8",
                "Fans in the three bottom wall layers, facing out, add up to a quarter more each at 256 RPM, at most doubling the tower.",
                "Los Ventiladores en las tres capas bajas de la pared, mirando hacia fuera, a\u00f1aden hasta una cuarta parte m\u00e1s cada uno a 256 RPM, como mucho el doble de la torre.");
        // The 24 in this line matches a radius-4 tower at its minimum height of 12: 4 / 2 × 12 =
        // 24. The commands section also describes the spawned tower as radius 4.
        add("create_nuclearindustry.ponder.cooling_tower.text_9",
                "It condenses half its base radius times its height in mB/t, 24 here. A turbine with an Exhaust Port sends it its spent steam instead of condensing it, and makes twice the power.",
                "Condensa la mitad de su radio de base por su altura en mB/t, 24 aqu\u00ed. Una turbina con Puerto de escape le manda su vapor gastado en lugar de condensarlo, y genera el doble de potencia.");
        add("create_nuclearindustry.ponder.turbine.header", "Building a Steam Turbine", "Construir una turbina de vapor");
        // Each steam turbine line fits on one source line. The plasma turbine scene that follows
        // repeats them, with the flow figures halved to 20 per rotor and 80 per port pair.
        add("create_nuclearindustry.ponder.turbine.text_1","A turbine is a box of casing: 3 to 7 blocks wide and high, and 3 to 16 blocks long.","Una turbina es una caja de carcasa: de 3 a 7 bloques de ancho y alto, y de 3 a 16 de largo.");
        add("create_nuclearindustry.ponder.turbine.text_2","A column of rotors runs down its axis. Every rotor stage expands 40 mB/t of steam.","Una columna de rotores recorre su eje. Cada etapa de rotor expande 40 mB/t de vapor.");
        add("create_nuclearindustry.ponder.turbine.text_3","Reinforced Turbine Glass can replace casing anywhere on a face, but not on edges or corners.","El Vidrio reforzado de turbina puede sustituir la carcasa en cualquier punto de una cara, pero no en aristas ni esquinas.");
        add("create_nuclearindustry.ponder.turbine.text_4","Fluid Ports go on the faces. One set to INPUT takes the steam...","Los Puertos de fluido van en las caras. Uno en ENTRADA recibe el vapor...");
        add("create_nuclearindustry.ponder.turbine.text_5","...and one set to OUTPUT returns the condensed water. Each pair passes 160 mB/t.","...y otro en SALIDA devuelve el agua condensada. Cada par deja pasar 160 mB/t.");
        add("create_nuclearindustry.ponder.turbine.text_6","The Turbine Output sits at the centre of one end, its shaft pointing out. Right-click it to form the turbine.","La Salida de turbina va en el centro de un extremo, con el eje hacia fuera. Haz clic derecho para formar la turbina.");
        add("create_nuclearindustry.ponder.turbine.text_7","Once formed, the rotor spins up while steam flows, and the glass shows how full the turbine is.","Una vez formada, el rotor gira mientras fluye el vapor, y el vidrio muestra lo llena que est\u00e1 la turbina.");
        add("create_nuclearindustry.ponder.turbine.text_8","Rotors and port pairs both cap the flow; the smaller limit wins. Longer turbines with more ports make more power.","Los rotores y los pares de puertos limitan el caudal; manda el l\u00edmite menor. Las turbinas m\u00e1s largas y con m\u00e1s puertos dan m\u00e1s potencia.");
        add("create_nuclearindustry.ponder.fusion_plasma_turbine.header", "Building a Plasma Turbine", "Construir una turbina de plasma");
        add("create_nuclearindustry.ponder.fusion_plasma_turbine.text_1","A turbine is a box of casing: 3 to 7 blocks wide and high, and 3 to 16 blocks long.","Una turbina es una caja de carcasa: de 3 a 7 bloques de ancho y alto, y de 3 a 16 de largo.");
        add("create_nuclearindustry.ponder.fusion_plasma_turbine.text_2","A column of rotors runs down its axis. Every rotor stage expands 20 mB/t of plasma steam.","Una columna de rotores recorre su eje. Cada etapa de rotor expande 20 mB/t de vapor de plasma.");
        add("create_nuclearindustry.ponder.fusion_plasma_turbine.text_3","Reinforced Turbine Glass can replace casing anywhere on a face, but not on edges or corners.","El Vidrio reforzado de turbina puede sustituir la carcasa en cualquier punto de una cara, pero no en aristas ni esquinas.");
        add("create_nuclearindustry.ponder.fusion_plasma_turbine.text_4","Fluid Ports go on the faces. One set to INPUT takes the plasma steam...","Los Puertos de fluido van en las caras. Uno en ENTRADA recibe el vapor de plasma...");
        add("create_nuclearindustry.ponder.fusion_plasma_turbine.text_5","...and one set to OUTPUT returns the condensed water. Each pair passes 80 mB/t.","...y otro en SALIDA devuelve el agua condensada. Cada par deja pasar 80 mB/t.");
        add("create_nuclearindustry.ponder.fusion_plasma_turbine.text_6","The Plasma Turbine sits at the centre of one end, its shaft pointing out. Right-click it to form the turbine.","La Turbina de plasma va en el centro de un extremo, con el eje hacia fuera. Haz clic derecho para formar la turbina.");
        add("create_nuclearindustry.ponder.fusion_plasma_turbine.text_7","Once formed, the rotor spins up while plasma steam flows, and the glass shows how full the turbine is.","Una vez formada, el rotor gira mientras fluye el vapor de plasma, y el vidrio muestra lo llena que est\u00e1 la turbina.");
        add("create_nuclearindustry.ponder.fusion_plasma_turbine.text_8","Rotors and port pairs both cap the flow; the smaller limit wins. Longer turbines with more ports make more power.","Los rotores y los pares de puertos limitan el caudal; manda el l\u00edmite menor. Las turbinas m\u00e1s largas y con m\u00e1s puertos dan m\u00e1s potencia.");
        add("create_nuclearindustry.ponder.tokamak.header", "Building a Tokamak", "Construir un tokamak");
        add("create_nuclearindustry.ponder.tokamak.text_1",
                "A tokamak holds a ring of plasma with magnets. Start with a Central Solenoid column, five blocks tall, at its axis.",
                "Un tokamak sujeta un anillo de plasma con imanes. Empieza por una columna de Solenoide central, de cinco bloques de alto, en su eje.");
        add("create_nuclearindustry.ponder.tokamak.text_2",
                "The torus has a 5x5 cross-section. Its floor and roof can hold Breeding Blankets, which turn fusion neutrons into tritium.",
                "El toro tiene una secci\u00f3n de 5x5. Su suelo y su techo pueden llevar Mantos regeneradores, que convierten los neutrones de fusi\u00f3n en tritio.");
        add("create_nuclearindustry.ponder.tokamak.text_3",
                "Toroidal Field Coils line the walls. The 3x3 core of the ring must stay empty: it is the plasma chamber.",
                "Las Bobinas de campo toroidal forran las paredes. El n\u00facleo de 3x3 del anillo debe quedar vac\u00edo: es la c\u00e1mara de plasma.");
        // The ring radius ranges from 4 to 16 blocks. With one Magnet Drive per 4 blocks of
        // radius, a radius-4 ring needs one drive and a radius-16 ring needs four.
        add("create_nuclearindustry.ponder.tokamak.text_4",
                "The ring may be 4 to 16 blocks from the solenoid to the plasma. A bigger ring holds more plasma and makes more power.",
                "El anillo puede estar a entre 4 y 16 bloques del solenoide al plasma. Un anillo mayor contiene m\u00e1s plasma y da m\u00e1s potencia.");
        add("create_nuclearindustry.ponder.tokamak.text_5",
                "The Tokamak Controller sits on the outer equator. Right-click it to form the tokamak and open its control panel.",
                "El Controlador del tokamak va en el ecuador exterior. Haz clic derecho para formar el tokamak y abrir su panel de control.");
        add("create_nuclearindustry.ponder.tokamak.text_6",
                "A Fluid Port on INPUT takes water as coolant...",
                "Un Puerto de fluidos en ENTRADA recibe agua como refrigerante...");
        add("create_nuclearindustry.ponder.tokamak.text_7",
                "...and one on OUTPUT gives plasma steam for a Plasma Turbine.",
                "...y otro en SALIDA entrega vapor de plasma para una Turbina de plasma.");
        add("create_nuclearindustry.ponder.tokamak.text_8",
                "The Fuel Injector takes deuterium and tritium, by pipe or by hand with gas cells. On deuterium alone the plasma runs slowly and breeds its first tritium.",
                "El Inyector de combustible recibe deuterio y tritio, por tuber\u00eda o a mano con c\u00e9lulas de gas. Solo con deuterio el plasma funciona despacio y cr\u00eda su primer tritio.");
        // Per this text, a radius of 12 needs 12 / 4 = 3 Magnet Drives, each turning at 64 RPM or
        // more.
        add("create_nuclearindustry.ponder.tokamak.text_9",
                "Magnet Drives turn rotation into the confining field: one for every 4 blocks of radius, at 64 RPM or more.",
                "Las Tomas de imanes convierten la rotaci\u00f3n en el campo de confinamiento: una por cada 4 bloques de radio, a 64 RPM o m\u00e1s.");
        add("create_nuclearindustry.ponder.tokamak.text_10",
                "Keep the coolant flowing. A tokamak without coolant overheats and disrupts, blowing holes in its vessel.",
                "Mant\u00e9n el refrigerante fluyendo. Un tokamak sin refrigerante se sobrecalienta y sufre una disrupci\u00f3n que agujerea su c\u00e1mara.");
        add("create_nuclearindustry.ponder.centrifuge.header", "Enriching uranium with Centrifuges", "Enriquecer uranio con centrifugadoras");
        add("create_nuclearindustry.ponder.centrifuge.text_1",
                "The Centrifuge separates uranium hexafluoride by enrichment. It turns through its back, at 32 RPM or more.",
                "La centrifugadora separa el hexafluoruro de uranio por enriquecimiento. Gira por su parte trasera, a 32 RPM o m\u00e1s.");
        add("create_nuclearindustry.ponder.centrifuge.text_2",
                "Pipe UF6 into the top or the sides.",
                "Introduce el UF6 por arriba o por los lados.");
        add("create_nuclearindustry.ponder.centrifuge.text_3",
                "The enriched product leaves through the front...",
                "El producto enriquecido sale por el frente...");
        add("create_nuclearindustry.ponder.centrifuge.text_4",
                "...and the depleted tails through the bottom.",
                "...y las colas empobrecidas por abajo.");
        add("create_nuclearindustry.ponder.centrifuge.text_5",
                "Chain centrifuges into a cascade: natural to LEU, LEU to HEU, HEU to weapons grade. Pipe each stage's tails back into the stage before it.",
                "Encadena centrifugadoras en cascada: natural a LEU, LEU a HEU, HEU a grado militar. Devuelve las colas de cada etapa a la etapa anterior.");
        add("create_nuclearindustry.ponder.centrifuge.text_6",
                "It also separates Lithium-6 from lithium.",
                "Tambi\u00e9n separa litio-6 del litio.");
        add("create_nuclearindustry.ponder.electrolyzer.header", "Electrolysis", "Electr\u00f3lisis");
        add("create_nuclearindustry.ponder.electrolyzer.text_1",
                "The Electrolyzer uses rotation in place of electric current, at 32 RPM or more.",
                "El electrolizador usa la rotaci\u00f3n en lugar de corriente el\u00e9ctrica, a 32 RPM o m\u00e1s.");
        add("create_nuclearindustry.ponder.electrolyzer.text_2",
                "Fed water, it slowly concentrates heavy water. Heavy water then splits into deuterium gas.",
                "Con agua, concentra lentamente agua pesada. Luego el agua pesada se descompone en gas deuterio.");
        add("create_nuclearindustry.ponder.electrolyzer.text_3",
                "It also reduces lithium carbonate to lithium metal.",
                "Tambi\u00e9n reduce el carbonato de litio a litio met\u00e1lico.");
        add("create_nuclearindustry.ponder.electrolyzer.text_4",
                "Fluids leave through the front, items through the bottom.",
                "Los fluidos salen por el frente y los objetos por abajo.");
        add("create_nuclearindustry.ponder.reactor_controller.header", "Assembling a Nuclear Reactor", "Ensamblando un reactor nuclear");
        add("create_nuclearindustry.ponder.reactor_controller.text_1",
                "The reactor is a multiblock: raise a hollow shell of Reactor Casing.",
                "El reactor es un multibloque: levanta una carcasa hueca de Carcasa de Reactor.");
        // Odd widths from 3 to 9 allow four sizes: 3, 5, 7 and 9. Heights run from 4 to 12.
        add("create_nuclearindustry.ponder.reactor_controller.text_2",
                "The width must be odd (3-9) and the height 4-12.",
                "La anchura debe ser impar (3-9) y la altura 4-12.");
        add("create_nuclearindustry.ponder.reactor_controller.text_3",
                "Inside, raise columns of Fuel Channels: each block holds one fuel assembly.",
                "Dentro, levanta columnas de Canales de combustible: cada bloque aloja un elemento combustible.");
        add("create_nuclearindustry.ponder.reactor_controller.text_4",
                "A central column of Heat Exchangers carries the heat into the coolant.",
                "Una columna central de Intercambiadores de Calor lleva el calor al refrigerante.");
        add("create_nuclearindustry.ponder.reactor_controller.text_5",
                "Control Rods on the corners absorb neutrons: they are the reactor's brakes.",
                "Las Barras de Control de las esquinas absorben neutrones: son los frenos del reactor.");
        add("create_nuclearindustry.ponder.reactor_controller.text_6",
                "Swap wall casing for a Reactor Fluid Port set to INPUT for coolant...",
                "Sustituye carcasa de la pared por un Puerto de Fluido en modo ENTRADA para el refrigerante...");
        add("create_nuclearindustry.ponder.reactor_controller.text_7",
                "...and another set to OUTPUT for steam.",
                "...y otro en modo SALIDA para el vapor.");
        add("create_nuclearindustry.ponder.reactor_controller.text_8",
                "A Reactor Fuel Port loads fuel assemblies and ejects spent fuel.",
                "Un Puerto de combustible carga elementos combustibles y expulsa el combustible gastado.");
        add("create_nuclearindustry.ponder.reactor_controller.text_9",
                "Cap the reactor and place the Reactor Controller at the centre of the top face.",
                "Corona el reactor y coloca el Controlador de Reactor en el centro de la cara superior.");
        add("create_nuclearindustry.ponder.reactor_controller.text_10",
                "Leave the casing OPEN above every Control Rod column: rods are moved from up here.",
                "Deja ABIERTA la carcasa sobre cada columna de Barras de Control: las barras se mueven desde arriba.");
        add("create_nuclearindustry.ponder.reactor_controller.text_11",
                "Right-click the controller to form the reactor.",
                "Haz clic derecho en el controlador para formar el reactor.");
        add("create_nuclearindustry.ponder.reactor_controller.text_12",
                "A Mechanical Piston above an open channel raises and lowers the Control Rods.",
                "Un Piston Mecanico sobre un canal abierto sube y baja las Barras de Control.");
        add("create_nuclearindustry.ponder.reactor_controller.text_13",
                "Super Glue the rods to each other and to the piston head so they move as one.",
                "Pega las barras entre si y al cabezal del piston con Super Glue para que se muevan como una sola.");
        add("create_nuclearindustry.ponder.reactor_controller.text_14",
                "Withdrawn rods absorb fewer neutrons: the power rises until the hotter fuel and water hold it at a new level.",
                "Con las barras fuera se absorben menos neutrones: la potencia sube hasta que el combustible y el agua, m\u00e1s calientes, la frenan en un nivel nuevo.");
        add("create_nuclearindustry.ponder.reactor_controller.text_15",
                "Inserted rods soak up neutrons: the deeper they sit, the more the reaction is throttled. Fully inserted means shutdown.",
                "Las barras insertadas absorben neutrones: cuanto mas dentro esten, mas se frena la reaccion. Totalmente insertadas, el reactor se apaga.");
    }

    /**
     * Command feedback sits under commands.create_nuclearindustry., and HUD lines under
     * hud.create_nuclearindustry. Plain %s placeholders are filled in sequence wherever the
     * message is formatted, so each Spanish text keeps every placeholder in the same order as the
     * English.
     */
    private static void commands() {
        String p = "commands.create_nuclearindustry.";
        // Five arguments: two chunk coordinates, the rate, then severity written as value/maximum.
        // The Spanish text keeps all five in the same positions.
        add(p + "contamination.query", "Chunk %s, %s: %s rad/s, severity %s/%s", "Chunk %s, %s: %s rad/s, gravedad %s/%s");
        add(p + "contamination.add", "Added up to %s rad/s of contamination to %s loaded chunks", "A\u00f1adidos hasta %s rad/s de contaminaci\u00f3n a %s chunks cargados");
        add(p + "contamination.set", "Chunk %s, %s set to %s rad/s", "Chunk %s, %s fijado a %s rad/s");
        add(p + "contamination.clear", "Cleared %s chunks", "Limpiados %s chunks");
        add(p + "contamination.clear_all", "Cleared %s loaded chunks; unloaded chunks will be clean when they load", "Limpiados %s chunks cargados; los no cargados estar\u00e1n limpios al cargarse");
        add(p + "contamination.expand", "Spread contamination over %s chunks in %s steps", "Contaminaci\u00f3n extendida por %s chunks en %s pasos");
        add(p + "contamination.fallout", "Fallout of radius %s blocks and %s rad/s at the centre", "Lluvia radiactiva de radio %s bloques y %s rad/s en el centro");
        add(p + "dose.get", "%s: dose %s rad, rate %s rad/s, lifetime total %s rad", "%s: dosis %s rad, tasa %s rad/s, total acumulado %s rad");
        add(p + "dose.set", "%s: dose set to %s rad", "%s: dosis fijada a %s rad");
        add(p + "dose.reset.current", "%s: dose reset", "%s: dosis a cero");
        add(p + "dose.reset.total", "%s: lifetime total reset", "%s: total acumulado a cero");
        add(p + "dose.reset.all", "%s: dose and lifetime total reset", "%s: dosis y total acumulado a cero");
        add(p + "spawn.done", "Placed %s with its corner at %s (controller at %s): %s", "Colocado %s con su esquina en %s (controlador en %s): %s");
        add(p + "spawn.formed", "formed", "formado");
        add(p + "spawn.unformed", "not formed: %s", "sin formar: %s");
        add(p + "spawn.measuring", "the monitor is still measuring the room", "el monitor a\u00fan est\u00e1 midiendo la sala");
        // This size fits the reactor rules from the Ponder texts: width 5 is odd and within 3 to
        // 9, and height 5 is within 4 to 12.
        add(p + "spawn.name.reactor", "a 5x5x5 fission reactor", "un reactor de fisi\u00f3n de 5x5x5");
        add(p + "spawn.name.turbine", "a 5x5x8 steam turbine", "una turbina de vapor de 5x5x8");
        add(p + "spawn.name.fusion_turbine", "a 5x5x8 plasma steam turbine", "una turbina de vapor de plasma de 5x5x8");
        // The spawned cooling tower and tokamak both use radius 4, the smallest radius the Ponder
        // texts allow for each.
        add(p + "spawn.name.cooling_tower", "a cooling tower of radius 4", "una torre de refrigeraci\u00f3n de radio 4");
        add(p + "spawn.name.tokamak", "a tokamak of major radius 4", "un tokamak de radio mayor 4");
        add(p + "spawn.name.accelerator", "a linac with eight cavities", "un linac con ocho cavidades");
        add(p + "spawn.name.steam_generator", "a 3x3x4 steam generator", "un generador de vapor de 3x3x4");
        add(p + "spawn.name.cryoplant", "a 3x3x4 cryogenic plant", "una planta criog\u00e9nica de 3x3x4");
        add(p + "spawn.name.containment", "a 7x6x7 containment room", "una sala de contenci\u00f3n de 7x6x7");
        // h ends in a dot like the other prefixes, giving keys such as
        // hud.create_nuclearindustry.rate. The rate line's leading symbol is a Unicode escape and
        // is the same in both languages.
        String h = "hud.create_nuclearindustry.";
        add(h + "rate", "\u2622 %s rad/s", "\u2622 %s rad/s");
        add(h + "dose", "Dose %s rad", "Dosis %s rad");
        add(h + "total", "Total %s rad", "Total %s rad");
    }
}
