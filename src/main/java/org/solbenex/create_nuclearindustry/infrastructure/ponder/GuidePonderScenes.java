/*
 * Connects the guide's Ponder scenes to the Ponder registration helpers. Each scene descriptor
 * supplies its item components and a schematic path, and a storyboard method from one of the scene
 * classes draws the scene. register adds one storyboard per component of every mapped scene, and
 * it also files the five control room scenes under a dedicated tag. registerTags creates that tag
 * with its title, description and icon, then fills it with every item shown in those scenes.
 * Component strings are turned into item ids by item, which defaults to the mod's own namespace.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.AcceleratorScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.AntimatterScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.CivilDefenseScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.ControlRoomScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.DefenseScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.FanTreatmentScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.FuelCycleScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.IsotopeScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.MaintenanceScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.OrbitScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.PropulsionScenes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes.WeaponsScenes;

public final class GuidePonderScenes {
    /**
     * register attaches scenes to this tag and registerTags defines and fills it, so both methods
     * must use this same id.
     */
    private static final ResourceLocation CONTROL_ROOM_TAG = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "control_room");
    /**
     * This list decides both which scenes register tags and which components go into the tag, so a
     * new control room scene has to be added here as well as in storyBoards.
     */
    private static final List<PlantPonderText.Scene> CONTROL_ROOM_SCENES = List.of(
            GuidePonderText.CONTROL_ROOM,
            GuidePonderText.CONTROL_MODULES,
            GuidePonderText.CONTROL_INSTRUMENTS,
            GuidePonderText.CONTROL_SIGNALS,
            GuidePonderText.CONTROL_SERVO);

    private GuidePonderScenes() {
    }

    /**
     * A new map is built on every call, and LinkedHashMap keeps scenes registering in the order
     * listed. A scene left out of this map is never registered, and putting the same key twice
     * replaces the earlier storyboard.
     */
    private static Map<PlantPonderText.Scene, PonderStoryBoard> storyBoards() {
        Map<PlantPonderText.Scene, PonderStoryBoard> boards = new LinkedHashMap<>();
        boards.put(GuidePonderText.SIRENS, CivilDefenseScenes::sirens);
        boards.put(GuidePonderText.BLAST_DOOR, CivilDefenseScenes::blastDoor);
        boards.put(GuidePonderText.SHELTER, CivilDefenseScenes::shelter);
        boards.put(GuidePonderText.BOMBS, WeaponsScenes::bombs);
        boards.put(GuidePonderText.THERMONUCLEAR, WeaponsScenes::thermonuclear);
        boards.put(GuidePonderText.LAUNCH_BASE, WeaponsScenes::launchBase);
        boards.put(GuidePonderText.MISSILE, WeaponsScenes::missile);
        boards.put(GuidePonderText.SILO_LAUNCH, WeaponsScenes::siloLaunch);
        boards.put(GuidePonderText.RADAR, WeaponsScenes::radar);
        boards.put(GuidePonderText.HOLO_TABLE, WeaponsScenes::holoTable);
        boards.put(GuidePonderText.INTERCEPTOR_BATTERY, DefenseScenes::interceptorBattery);
        boards.put(GuidePonderText.INTERCEPTOR_SILO, DefenseScenes::interceptorSilo);
        boards.put(GuidePonderText.GROUND_STATION, OrbitScenes::groundStation);
        boards.put(GuidePonderText.SATELLITE_LAUNCH, OrbitScenes::satelliteLaunch);
        boards.put(GuidePonderText.FUEL_CYCLE, FuelCycleScenes::oreToFuel);
        boards.put(GuidePonderText.ACID_LEACHING, FanTreatmentScenes::acidLeaching);
        boards.put(GuidePonderText.IRRADIATION, FanTreatmentScenes::irradiation);
        boards.put(GuidePonderText.ACCELERATOR_LINAC, AcceleratorScenes::linac);
        boards.put(GuidePonderText.ACCELERATOR_SYNCHROTRON, AcceleratorScenes::synchrotron);
        boards.put(GuidePonderText.ANTIMATTER_CONTAINMENT, AntimatterScenes::containment);
        boards.put(GuidePonderText.ANTIMATTER_GENERATOR, AntimatterScenes::generator);
        boards.put(GuidePonderText.ANTIPROTON_INJECTOR, AntimatterScenes::injector);
        boards.put(GuidePonderText.ISOTOPES, IsotopeScenes::isotopes);
        boards.put(GuidePonderText.MAINTENANCE, MaintenanceScenes::maintenance);
        boards.put(GuidePonderText.CONTROL_ROOM, ControlRoomScenes::controlRoom);
        boards.put(GuidePonderText.CONTROL_MODULES, ControlRoomScenes::modules);
        boards.put(GuidePonderText.CONTROL_INSTRUMENTS, ControlRoomScenes::instruments);
        boards.put(GuidePonderText.CONTROL_SIGNALS, ControlRoomScenes::signals);
        boards.put(GuidePonderText.CONTROL_SERVO, ControlRoomScenes::servo);
        boards.put(GuidePonderText.THERMAL_ENGINE, PropulsionScenes::thermal);
        boards.put(GuidePonderText.ANTIMATTER_ENGINE, PropulsionScenes::antimatter);
        return boards;
    }

    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        storyBoards().forEach((scene, board) -> {
            // A scene that lists several components is registered once per item, and every
            // registration shares the same schematic and storyboard.
            for (String component : scene.components()) {
                if (CONTROL_ROOM_SCENES.contains(scene)) {
                    // Passing the tag id here is what places the scene under the control room tag
                    // as well as under its item.
                    helper.addStoryBoard(item(component), scene.schematic(), board, CONTROL_ROOM_TAG);
                } else {
                    helper.addStoryBoard(item(component), scene.schematic(), board);
                }
            }
        });
    }

    public static void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        // The title and description come from the English text of the descriptor constants, the
        // wall control panel item is used as the tag's icon, and addToIndex lists the tag in the
        // Ponder index.
        helper.registerTag(CONTROL_ROOM_TAG)
                .title(GuidePonderText.CONTROL_ROOM_TAG_TITLE.english())
                .description(GuidePonderText.CONTROL_ROOM_TAG_DESCRIPTION.english())
                .item(ControlRoom2Registry.WALL_CONTROL_PANEL_ITEM.get(), true, false)
                .addToIndex()
                .register();
        var tag = helper.addToTag(CONTROL_ROOM_TAG);
        // The LinkedHashSet removes components shared between control room scenes, so each item
        // joins the tag once, in the order it is first seen.
        Set<String> components = new LinkedHashSet<>();
        for (PlantPonderText.Scene scene : CONTROL_ROOM_SCENES) {
            components.addAll(scene.components());
        }
        components.forEach(component -> tag.add(item(component)));
    }

    /**
     * A component containing a colon is parsed as a full id, so "create:cogwheel" stays in the
     * create namespace, while a bare "launch_base" becomes create_nuclearindustry:launch_base.
     */
    static ResourceLocation item(String component) {
        return component.contains(":")
                ? ResourceLocation.parse(component)
                : ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", component);
    }
}
