/*
 * Registers the mod's ponder scenes and tags with Create's ponder system through two entry points:
 * register adds storyboards and registerTags builds tags. Both hand off to GuidePonderScenes
 * first. Machine scenes are then bound to each item listed with them, on a named schematic and
 * with no tag. The seven plant scenes take their schematic and item lists from PlantPonderText and
 * are added under the nuclear_power_plant tag. registerTags creates that tag and fills it from
 * PlantPonderText.tagComponents, so the tag and the plant scenes cover the same items as long as
 * both read PlantPonderText.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.CentrifugeScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.ContainmentDoorScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.CoolingTowerScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.CryoplantScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.PlantScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.ReactorAssemblyScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.ReactorModerationScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.ReactorRedstoneScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.RtgScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.ScrubberScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.TokamakScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.TurbineScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.WasteStorageScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.WasteTransportScenes;

/**
 * Registers every ponder scene of the mod: the guide's scenes, the machine scenes and the nuclear
 * power plant scenes, and their tags.
 */
public final class AllNuclearPonderScenes {
    /**
     * One id serves both for tagging the plant storyboards and for registering and filling the tag
     * itself.
     */
    private static final ResourceLocation PLANT_TAG = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "nuclear_power_plant");

    private AllNuclearPonderScenes() {
    }

    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // The guide's own scenes go first; every component name below is passed through
        // GuidePonderScenes.item before it reaches the helper.
        GuidePonderScenes.register(helper);

        // Machine scenes; each schematic is named after its scene.
        machine(helper, "centrifuge", CentrifugeScenes::processing, "centrifuge");
        // The electrolyzer's storyboard lives in CentrifugeScenes but still has its own schematic
        // and item.
        machine(helper, "electrolyzer", CentrifugeScenes::electrolysis, "electrolyzer");
        machine(helper, "containment_door", ContainmentDoorScenes::door, "containment_door");
        // A storyboard registered for several items can be reached from each of them: the cooling
        // tower scene shows under all four of its parts.
        machine(helper, "cooling_tower", CoolingTowerScenes::tower, "cooling_tower_controller",
                "cooling_tower_casing", "cooling_tower_fan", "cooling_tower_fluid_port");
        machine(helper, "cryoplant", CryoplantScenes::plant, "cryoplant_controller", "cryoplant_compressor",
                "cryoplant_port");
        machine(helper, "reactor_controller", ReactorAssemblyScenes::reactorController, "reactor_controller",
                "reactor_casing", "uranium_rod", "control_rod", "heat_exchanger", "reactor_fluid_port",
                "reactor_fuel_port");
        machine(helper, "reactor_moderation", ReactorModerationScenes::moderation, "graphite_moderator",
                "beryllium_reflector");
        machine(helper, "reactor_redstone_port", ReactorRedstoneScenes::redstonePort, "reactor_redstone_port");
        machine(helper, "radiation_scrubber", ScrubberScenes::scrubber, "radiation_scrubber");
        machine(helper, "rtg", RtgScenes::rtg, "rtg", "plutonium_rtg_pellet", "waste_rtg_pellet");
        // fusion_controller lists both tokamak scenes, while the other tokamak parts list only the
        // assembly scene.
        machine(helper, "tokamak", TokamakScenes::assembly, "fusion_controller", "fusion_electromagnet",
                "fusion_magnet_input", "fusion_central_solenoid", "fusion_breeding_blanket",
                "fusion_cryostat_casing", "fusion_accelerator_segment", "fusion_fluid_port", "fusion_fuel_injector");
        machine(helper, "tokamak_startup", TokamakScenes::startup, "fusion_controller");
        // The steam and plasma turbine storyboards come from one class but use separate schematics
        // and item lists.
        machine(helper, "turbine", TurbineScenes::steam, "turbine_output", "turbine_casing", "turbine_rotor",
                "turbine_fluid_port", "turbine_exhaust_port", "reinforced_turbine_glass");
        machine(helper, "fusion_turbine", TurbineScenes::plasma, "fusion_plasma_turbine", "fusion_turbine_casing",
                "fusion_turbine_rotor", "fusion_turbine_fluid_port");
        // bentonite and repository_inspector are also plant WASTE components, so those items show
        // both this scene and the tagged plant scene.
        machine(helper, "waste_storage", WasteStorageScenes::storage, "radioactive_waste_barrel", "repository_inspector",
                "bentonite");
        machine(helper, "waste_transport", WasteTransportScenes::transport, "shielded_waste_cask",
                "radioactive_waste_cistern");

        // The nuclear power plant, under its own tag.
        plant(helper, PlantPonderText.OVERVIEW, PlantScenes::overview);
        // Plant scenes are listed one by one rather than by looping over PlantPonderText.SCENES,
        // so a new scene added to SCENES also needs its own line here to get a storyboard.
        plant(helper, PlantPonderText.HEAT_LOOP, PlantScenes::heatLoop);
        plant(helper, PlantPonderText.GENERATION, PlantScenes::generation);
        plant(helper, PlantPonderText.CONTROL_SAFETY, PlantScenes::controlSafety);
        plant(helper, PlantPonderText.WASTE, PlantScenes::waste);
        plant(helper, PlantPonderText.SAFE_SHUTDOWN, PlantScenes::safeShutdown);
        plant(helper, PlantPonderText.LOSS_OF_COOLING, PlantScenes::lossOfCooling);
    }

    public static void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        // The guide's tags are set up before the plant tag; the plant tag's title and description
        // use only the English halves of their Lines, and addToIndex lists the tag in the ponder
        // index.
        GuidePonderScenes.registerTags(helper);

        // The reactor controller is the tag's icon.
        helper.registerTag(PLANT_TAG)
                .title(PlantPonderText.TAG_TITLE.english())
                .description(PlantPonderText.TAG_DESCRIPTION.english())
                .item(AllNuclearItems.REACTOR_CONTROLLER.get(), true, false)
                .addToIndex()
                .register();
        // addToTag gives a builder that the plant items are added to one at a time.
        var tag = helper.addToTag(PLANT_TAG);
        // tagComponents yields each item once, so an item shown in two plant scenes is still
        // tagged only once.
        PlantPonderText.tagComponents().forEach(component -> tag.add(GuidePonderScenes.item(component)));
    }

    /**
     * Registers one untagged storyboard per component, all on the same schematic; an empty
     * component list registers nothing.
     */
    private static void machine(PonderSceneRegistrationHelper<ResourceLocation> helper, String schematic,
                                PonderStoryBoard board, String... components) {
        // e.g. the cryoplant call makes three entries, for cryoplant_controller,
        // cryoplant_compressor and cryoplant_port.
        for (String component : components) {
            helper.addStoryBoard(GuidePonderScenes.item(component), schematic, board);
        }
    }

    /**
     * Works like machine, but the schematic and the item list come from the Scene, and every entry
     * carries the plant tag.
     */
    private static void plant(PonderSceneRegistrationHelper<ResourceLocation> helper, PlantPonderText.Scene scene,
                              PonderStoryBoard board) {
        for (String component : scene.components()) {
            // e.g. HEAT_LOOP adds seven storyboards, one per component, each on the plant_heat
            // schematic and tagged with PLANT_TAG.
            helper.addStoryBoard(GuidePonderScenes.item(component), scene.schematic(), board, PLANT_TAG);
        }
    }
}
