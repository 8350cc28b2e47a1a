/*
 * GameTests that load the guide's Ponder scene schematics as structures and check that blocks,
 * block states and Block Entities sit at the positions each scene relies on, all given relative to
 * the structure. Some tests check at once and call succeed; others poll with succeedWhen until
 * every assertion holds or the timeout passes, and the acid test waits once with runAfterDelay.
 * The rocket tests read the rocket's column bottom to top and run the sections through
 * RocketComposition.parse. Two tests use an empty template only as a place to run, and cross-check
 * guide data against the item registry and language table. The helpers at and createBlock are
 * shared by all of them.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.shelter.ShelterFiltrationUnitBlockEntity;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleInfo;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.fuelcycle.fan.NuclearFanTypes;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.integration.jei.GuideJeiInfo;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryBlock;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryPartBlock;
import org.solbenex.create_nuclearindustry.missile.holo.HoloPart;
import org.solbenex.create_nuclearindustry.missile.holo.HoloRegistry;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTable;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlock;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.RocketComposition;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualsRegistry;

/**
 * The guide's Ponder scenes, opened for real.
 *
 * <p>Each test loads a scene's schematic as its structure and checks that it holds
 * what the scene shows, including the Block Entities some scenes depend on.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class GuidePonderSchematicTests {

    /**
     * Every test in this class runs in this one batch.
     */
    private static final String BATCH = "guide_ponder";

    /**
     * succeedWhen runs the lambda again on each tick, so the controller has up to 100 ticks to
     * find and form the door before the test times out.
     */
    @GameTest(template = "gametest/civil_defense_blast_door_ponder", batch = BATCH,
            timeoutTicks = 100)
    public static void blastDoorSchematicForms(GameTestHelper helper) {
        // The controller in the schematic has to form the framed door on its own.
        helper.succeedWhen(() -> {
            // at gives null both when there is no Block Entity and when it is of another type, so
            // one null check covers both cases.
            var controller = at(helper, new BlockPos(2, 3, 2),
                    BlastDoorControllerBlockEntity.class);
            helper.assertTrue(controller != null, "the controller is there");
            var layout = controller == null ? null : controller.getLayout();
            helper.assertTrue(layout != null, "the scene's framed door forms");
            // The message shows the layout, or null when the door did not form.
            helper.assertTrue(layout != null && layout.width() == 3 && layout.height() == 3,
                    "as a 3x3 door: " + layout);
        });
    }

    /**
     * The shelter gets a longer 200-tick window, since certification is polled until it holds.
     */
    @GameTest(template = "gametest/civil_defense_shelter_ponder", batch = BATCH,
            timeoutTicks = 200)
    public static void shelterSchematicIsCertified(GameTestHelper helper) {
        // The scene shows a sealed room that the filtration unit certifies.
        helper.succeedWhen(() -> {
            var unit = at(helper, new BlockPos(4, 3, 4),
                    ShelterFiltrationUnitBlockEntity.class);
            helper.assertTrue(unit != null, "the filtration unit is there");
            // The failure message names the status that was reported, so a room that stays
            // uncertified shows why.
            helper.assertTrue(unit != null && unit.getStatus().certified(),
                    "the scene's room is a certified shelter, got "
                            + (unit == null ? "nothing" : unit.getStatus()));
            // The detector check sits inside the poll, so it is retried along with the
            // certification instead of being checked once.
            helper.assertBlockPresent(CivilDefenseRegistry.SEISMIC_DETECTOR.get(),
                    new BlockPos(2, 3, 4));
        });
    }

    /**
     * The static scenes are checked on the first tick; assertBlockPresent throws on a mismatch, so
     * succeed is reached only when every block is present.
     */
    @GameTest(template = "gametest/civil_defense_sirens_ponder", batch = BATCH)
    public static void sirensSchematicLoads(GameTestHelper helper) {
        helper.assertBlockPresent(CivilDefenseRegistry.AIR_RAID_SIREN.get(), new BlockPos(1, 3, 2));
        helper.assertBlockPresent(CivilDefenseRegistry.HAND_CRANK_SIREN.get(), new BlockPos(4, 3, 2));
        helper.succeed();
    }

    @GameTest(template = "gametest/weapons_bombs_ponder", batch = BATCH)
    public static void bombsSchematicLoads(GameTestHelper helper) {
        helper.assertBlockPresent(AllNuclearBlocks.NUCLEAR_BOMB.get(), new BlockPos(2, 2, 2));
        helper.assertBlockPresent(AllNuclearBlocks.DIRTY_BOMB.get(), new BlockPos(4, 2, 2));
        helper.succeed();
    }

    @GameTest(template = "gametest/weapons_thermonuclear_ponder", batch = BATCH)
    public static void thermonuclearSchematicLoads(GameTestHelper helper) {
        helper.assertBlockPresent(ExplosiveRegistry.THERMONUCLEAR_BOMB.get(), new BlockPos(2, 2, 2));
        helper.succeed();
    }

    @GameTest(template = "gametest/weapons_missile_ponder", batch = BATCH)
    public static void missileSchematicLoads(GameTestHelper helper) {
        helper.assertBlockPresent(SiloRegistry.ENGINE.get(), new BlockPos(2, 2, 2));
        helper.assertBlockPresent(SiloRegistry.WARHEAD.get(), new BlockPos(2, 5, 2));
        helper.succeed();
    }

    @GameTest(template = "gametest/weapons_launch_base_ponder", batch = BATCH)
    public static void launchBaseSchematicLoads(GameTestHelper helper) {
        var launchBase = SiloRegistry.LAUNCH_BASE.get();
        // The pad is a 3x3 square of launch bases at y=1, x and z from 2 to 4; the controller at
        // x=5 and the fuel port at z=1 sit one block outside it.
        for (int x = 2; x <= 4; x++) {
            for (int z = 2; z <= 4; z++) {
                helper.assertBlockPresent(launchBase, new BlockPos(x, 1, z));
            }
        }
        helper.assertBlockPresent(SiloRegistry.CONTROLLER.get(), new BlockPos(5, 1, 3));
        helper.assertBlockPresent(SiloRegistry.FUEL_PORT.get(), new BlockPos(3, 1, 1));

        // Engines at y=2 and y=4 with the warhead at y=7 only pin three points of the column; the
        // full column is parsed below.
        helper.assertBlockPresent(SiloRegistry.ENGINE.get(), new BlockPos(3, 2, 3));
        helper.assertBlockPresent(SiloRegistry.ENGINE.get(), new BlockPos(3, 4, 3));
        helper.assertBlockPresent(SiloRegistry.WARHEAD.get(), new BlockPos(3, 7, 3));

        // The scene's rocket must also parse as a valid two-stage rocket, which
        // presence checks alone cannot tell.
        var column = new ArrayList<RocketComposition.Section>();
        // Only blocks that are RocketSectionBlocks are added, so gaps are skipped, and the list
        // keeps the bottom-to-top order that parse reads.
        for (int y = 2; y <= 7; y++) {
            if (helper.getBlockState(new BlockPos(3, y, 3)).getBlock()
                    instanceof RocketSectionBlock section) {
                column.add(section.section);
            }
        }
        // parse throws Invalid for a column it cannot read as a rocket; catching it turns that
        // into a false result, so the failure is reported with the column's sections.
        boolean valid;
        try {
            // Two stage starts mean the column splits into exactly two stages; a one-stage or
            // three-stage rocket also fails.
            valid = RocketComposition.parse(column).stageStarts().size() == 2;
        } catch (RocketComposition.Invalid invalid) {
            valid = false;
        }
        helper.assertTrue(valid,
                "the scene's rocket is a valid two-stage rocket: " + column);
        helper.succeed();
    }

    @GameTest(template = "gametest/defense_interceptor_battery_ponder", batch = BATCH)
    public static void interceptorBatterySchematicLoads(GameTestHelper helper) {
        // The master block is at (2,3,2); the parts below are placed relative to it.
        var master = new BlockPos(2, 3, 2);
        helper.assertBlockPresent(DefenseRegistry.BATTERY.get(), master);
        // FACING is read from the master's state, so the scene's turret must point north.
        helper.assertTrue(helper.getBlockState(master).getValue(InterceptorBatteryBlock.FACING)
                == Direction.NORTH, "the battery faces the camera");
        helper.assertTrue(at(helper, master, InterceptorBatteryEntity.class) != null,
                "the schematic retains the master BE that renders the turret");
        // Each offset from 1 to 7 is a 3-bit code for one corner of a 2x2x2 cube: bit 0 moves x,
        // bit 1 moves y, bit 2 moves z. Offset 5 (binary 101) gives (+1,0,+1), so (3,3,3). Offset
        // 0 is the master itself, so the loop starts at 1.
        for (int offset = 1; offset < 8; offset++) {
            var pos = master.offset(offset & 1, (offset >> 1) & 1, (offset >> 2) & 1);
            helper.assertBlockPresent(DefenseRegistry.BATTERY_PART.get(), pos);
            var state = helper.getBlockState(pos);
            // A part passes only if its OFFSET property matches its corner code and master
            // resolves from its position and state back to (2,3,2).
            helper.assertTrue(state.getValue(InterceptorBatteryPartBlock.OFFSET) == offset
                            && InterceptorBatteryPartBlock.master(pos, state).equals(master),
                    "part " + offset + " points back to the master");
        }
        // The Create blocks are looked up by id through createBlock: a shaft under the battery and
        // a creative motor under that shaft.
        helper.assertBlockPresent(createBlock("shaft"), new BlockPos(2, 2, 2));
        helper.assertBlockPresent(createBlock("creative_motor"), new BlockPos(2, 1, 2));
        helper.assertBlockPresent(createBlock("andesite_funnel"), new BlockPos(1, 3, 2));
        helper.assertBlockPresent(Blocks.LEVER, new BlockPos(1, 3, 3));
        helper.assertBlockPresent(Blocks.COMPARATOR, new BlockPos(3, 3, 1));
        helper.assertBlockPresent(RadarRegistry.RADAR.get(), new BlockPos(5, 2, 4));
        helper.succeed();
    }

    @GameTest(template = "gametest/defense_interceptor_silo_ponder", batch = BATCH)
    public static void interceptorSiloSchematicLoads(GameTestHelper helper) {
        // This scene reuses the launch-base layout of the missile scene, with a lever beside the
        // controller.
        for (int x = 2; x <= 4; x++) {
            for (int z = 2; z <= 4; z++) {
                helper.assertBlockPresent(SiloRegistry.LAUNCH_BASE.get(), new BlockPos(x, 1, z));
            }
        }
        helper.assertBlockPresent(SiloRegistry.CONTROLLER.get(), new BlockPos(5, 1, 3));
        helper.assertBlockPresent(SiloRegistry.FUEL_PORT.get(), new BlockPos(3, 1, 1));
        helper.assertBlockPresent(Blocks.LEVER, new BlockPos(5, 2, 3));
        // Engine and tank alternate twice, then guidance and the kill vehicle; parsing below
        // decides whether that makes an interceptor.
        helper.assertBlockPresent(SiloRegistry.ENGINE.get(), new BlockPos(3, 2, 3));
        helper.assertBlockPresent(SiloRegistry.TANK.get(), new BlockPos(3, 3, 3));
        helper.assertBlockPresent(SiloRegistry.ENGINE.get(), new BlockPos(3, 4, 3));
        helper.assertBlockPresent(SiloRegistry.TANK.get(), new BlockPos(3, 5, 3));
        helper.assertBlockPresent(SiloRegistry.GUIDANCE.get(), new BlockPos(3, 6, 3));
        helper.assertBlockPresent(SiloRegistry.KILL_VEHICLE.get(), new BlockPos(3, 7, 3));

        var column = new ArrayList<RocketComposition.Section>();
        for (int y = 2; y <= 7; y++) {
            if (helper.getBlockState(new BlockPos(3, y, 3)).getBlock()
                    instanceof RocketSectionBlock section) {
                column.add(section.section);
            }
        }
        // Here the assertion is inside the try, so a column that parses but is not an interceptor
        // fails through assertTrue, and an unparsable one fails through helper.fail.
        try {
            var composition = RocketComposition.parse(column);
            helper.assertTrue(composition.interceptor() && composition.stageStarts().size() == 2,
                    "the scene's rocket is a valid two-stage interceptor: " + column);
        } catch (RocketComposition.Invalid invalid) {
            helper.fail("the scene's rocket is a valid two-stage interceptor: " + column);
        }
        // Index i from 0 to 8 walks a 3x3 grid row by row: x = 1 + i % 3 and z = 6 + i / 3. For
        // example, i = 5 gives (3,2,7). The PART property must equal HoloPart.of(i), so each piece
        // must be in its formed place and not just present.
        for (int i = 0; i < 9; i++) {
            var pos = new BlockPos(1 + i % 3, 2, 6 + i / 3);
            helper.assertBlockPresent(HoloRegistry.TABLE.get(), pos);
            helper.assertTrue(helper.getBlockState(pos).getValue(HoloTableBlock.PART)
                    == HoloPart.of(i), "command table part " + i + " is formed");
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/orbit_ground_station_ponder", batch = BATCH)
    public static void groundStationSchematicLoads(GameTestHelper helper) {
        helper.assertBlockPresent(OrbitRegistry.GROUND_STATION.get(), new BlockPos(2, 2, 2));
        helper.assertBlockPresent(createBlock("creative_motor"), new BlockPos(2, 1, 2));
        // The command table here sits at x and z from 3 to 5, next to the ground station at
        // (2,2,2).
        for (int i = 0; i < 9; i++) {
            var pos = new BlockPos(3 + i % 3, 2, 3 + i / 3);
            helper.assertBlockPresent(HoloRegistry.TABLE.get(), pos);
            helper.assertTrue(helper.getBlockState(pos).getValue(HoloTableBlock.PART)
                    == HoloPart.of(i), "command table part " + i + " is formed");
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/orbit_satellite_launch_ponder", batch = BATCH)
    public static void satelliteLaunchSchematicLoads(GameTestHelper helper) {
        for (int x = 2; x <= 4; x++) {
            for (int z = 2; z <= 4; z++) {
                helper.assertBlockPresent(SiloRegistry.LAUNCH_BASE.get(), new BlockPos(x, 1, z));
            }
        }
        helper.assertBlockPresent(SiloRegistry.CONTROLLER.get(), new BlockPos(5, 1, 3));
        helper.assertBlockPresent(SiloRegistry.SATELLITE_FAIRING.get(), new BlockPos(3, 9, 3));
        helper.assertBlockPresent(OrbitRegistry.GROUND_STATION.get(), new BlockPos(5, 2, 7));

        var column = new ArrayList<RocketComposition.Section>();
        // The column is read up to y=9, so the satellite fairing at the top is included in the
        // parse.
        for (int y = 2; y <= 9; y++) {
            if (helper.getBlockState(new BlockPos(3, y, 3)).getBlock()
                    instanceof RocketSectionBlock section) {
                column.add(section.section);
            }
        }
        try {
            var composition = RocketComposition.parse(column);
            // satellite() must hold as well as the two stages; a rocket topped by a warhead
            // parses, but it fails here.
            helper.assertTrue(composition.satellite() && composition.stageStarts().size() == 2,
                    "the scene's rocket is a valid two-stage launch vehicle: " + column);
        } catch (RocketComposition.Invalid invalid) {
            helper.fail("the scene's rocket is a valid two-stage launch vehicle: " + column);
        }

        // Unlike the other scenes, only the presence of the table pieces is checked here, not
        // their PART values.
        for (int i = 0; i < 9; i++) {
            helper.assertBlockPresent(HoloRegistry.TABLE.get(), new BlockPos(1 + i % 3, 2, 6 + i / 3));
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/weapons_holo_table_ponder", batch = BATCH)
    public static void holoTableSchematicLoads(GameTestHelper helper) {
        // Checking the state directly catches a table block that is there but not formed as the
        // centre.
        var centre = helper.getBlockState(new BlockPos(2, 2, 2));
        helper.assertTrue(centre.is(HoloRegistry.TABLE.get())
                        && centre.getValue(HoloTableBlock.PART) == HoloPart.CENTER,
                "the table's centre piece is in the middle, formed");
        // HoloTable.intact works on world positions, so the relative centre is first turned into
        // an absolute one.
        helper.assertTrue(HoloTable.intact(helper.getLevel(),
                        helper.absolutePos(new BlockPos(2, 2, 2))),
                "and the nine pieces make a whole table");

        // The radar stands next to the table.
        helper.assertBlockPresent(RadarRegistry.RADAR.get(), new BlockPos(4, 2, 0));
        helper.succeed();
    }

    @GameTest(template = "gametest/fan_acid_leaching_ponder", batch = BATCH)
    public static void acidLeachingSchematicLeaches(GameTestHelper helper) {
        // The acid is checked once it has had a second to settle.
        var acid = new BlockPos(2, 2, 2);
        // The lambda runs once after 20 ticks and is not polled; if the acid has not settled by
        // then, the test fails.
        helper.runAfterDelay(20, () -> {
            // isValidAt takes the level and an absolute position, like the other fan checks in
            // this class.
            helper.assertTrue(NuclearFanTypes.ACID_LEACHING.get()
                            .isValidAt(helper.getLevel(), helper.absolutePos(acid)),
                    "the fan's air current passes through sulfuric acid");
            helper.assertFalse(NuclearFanTypes.IRRADIATION.get()
                            .isValidAt(helper.getLevel(), helper.absolutePos(acid)),
                    "acid does not irradiate");
            // Walled in, the acid stays in front of the fan and does not reach past the depot.
            helper.assertTrue(helper.getLevel()
                            .getFluidState(helper.absolutePos(new BlockPos(4, 2, 2))).isEmpty(),
                    "the walled-in acid does not run off past the depot");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/fan_irradiation_ponder", batch = BATCH)
    public static void irradiationSchematicIrradiates(GameTestHelper helper) {
        // No delay is needed here: the source is a block, checked on the first tick.
        var source = new BlockPos(2, 2, 2);
        helper.assertBlockPresent(FuelCycleRegistry.IRRADIATION_SOURCE.get(), source);
        helper.assertTrue(NuclearFanTypes.IRRADIATION.get()
                        .isValidAt(helper.getLevel(), helper.absolutePos(source)),
                "the irradiation source irradiates");
        // The source must match exactly one treatment; failing leaching shows the two fan types
        // tell their blocks apart.
        helper.assertFalse(NuclearFanTypes.ACID_LEACHING.get()
                        .isValidAt(helper.getLevel(), helper.absolutePos(source)),
                "and does not leach");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void guidePonderItemsExist(GameTestHelper helper) {
        // Every component of every scene is checked, and the first missing item fails the test
        // with the scene's id.
        for (var scene : GuidePonderText.SCENES) {
            for (var component : scene.components()) {
                // Components are written bare, "nuclear_bomb", or with their
                // namespace, "create:andesite_alloy"; both forms are accepted.
                var id = component.contains(":") ? component
                        : "create_nuclearindustry:" + component;
                helper.assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(id)),
                        "no item " + id + " for the " + scene.id() + " scene");
            }
        }
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void guideJeiPagesCoverTheirParts(GameTestHelper helper) {
        // Each id in IDS must have its text key in the loaded language table.
        var language = Language.getInstance();
        for (var id : GuideJeiInfo.IDS) {
            var key = "jei.create_nuclearindustry.info." + id;
            helper.assertTrue(language.has(key), "no text for the guide page " + id);
        }

        // covered gathers the item of every stack on every guide page, and ids gathers the page
        // ids, for the checks that follow.
        var covered = new HashSet<Item>();
        var ids = new HashSet<String>();
        for (var page : GuideJeiInfo.pages()) {
            // The check also runs the other way: a page whose id is not in IDS fails.
            helper.assertTrue(GuideJeiInfo.IDS.contains(page.id()),
                    "page " + page.id() + " is not among the guide's ids");
            ids.add(page.id());
            page.items().forEach(stack -> covered.add(stack.getItem()));
        }

        // The cannon shell pages must appear exactly when their shells are registered.
        helper.assertTrue(ids.contains("nuclear_cannon_shell")
                        == BuiltInRegistries.ITEM.containsKey(GuideJeiInfo.NUCLEAR_CANNON_SHELL),
                "the cannon shell page shows exactly when the shell exists");
        helper.assertTrue(ids.contains("thermonuclear_cannon_shell")
                        == BuiltInRegistries.ITEM.containsKey(GuideJeiInfo.THERMONUCLEAR_CANNON_SHELL),
                "the thermonuclear shell page shows exactly when the shell exists");

        // The silo controller and engine are blocks, so their suppliers wrap asItem; the other
        // entries already supply items.
        for (var part : List.<Supplier<? extends Item>>of(
                AllNuclearItems.NUCLEAR_BOMB,
                () -> SiloRegistry.CONTROLLER.get().asItem(),
                () -> SiloRegistry.ENGINE.get().asItem(),
                MissileRegistry.TARGET_DESIGNATOR,
                AllNuclearItems.REACTOR_FUEL_PORT,
                AllNuclearItems.REACTOR_FLUID_PORT,
                AllNuclearItems.CONTROL_ROD,
                AllNuclearItems.REACTOR_TEMPERATURE_SENSOR,
                AllNuclearItems.FUSION_ACCELERATOR_SEGMENT,
                AllNuclearItems.FUSION_ELECTROMAGNET,
                AllNuclearItems.FUSION_CENTRAL_SOLENOID,
                AllNuclearItems.FUSION_CRYOSTAT_CASING,
                AllNuclearItems.FUSION_BREEDING_BLANKET,
                AllNuclearItems.FUSION_MAGNET_INPUT,
                AllNuclearItems.FUSION_FLUID_PORT,
                AllNuclearItems.FUSION_FUEL_INJECTOR,
                AllNuclearItems.FUSION_TURBINE_CASING,
                AllNuclearItems.FUSION_TURBINE_ROTOR,
                AllNuclearItems.FUSION_TURBINE_FLUID_PORT,
                ReactorVisualsRegistry.REACTOR_VIEWPORT_ITEM,
                ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM,
                ExplosiveRegistry.LITHIUM_DEUTERIDE,
                ExplosiveRegistry.EXPLOSIVE_LENS,
                ExplosiveRegistry.IMPLOSION_ASSEMBLY,
                ExplosiveRegistry.FIRING_SET,
                ExplosiveRegistry.NEUTRON_INITIATOR,
                ExplosiveRegistry.BOMB_CASING,
                ExplosiveRegistry.THERMONUCLEAR_CASING)) {
            // A part with no stack on any page fails, and the message names it by its registry
            // key.
            helper.assertTrue(covered.contains(part.get()),
                    BuiltInRegistries.ITEM.getKey(part.get()) + " has no guide page");
        }

        // treatments collects the ids of fuel-cycle pages that list the Encased Fan among their
        // items.
        var treatments = new HashSet<String>();
        // The fan is looked up by its id in the create namespace.
        var fan = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("create", "encased_fan"));
        for (var page : FuelCycleInfo.pages()) {
            // item.is compares the stack's item with the fan, so one fan stack on a page is enough
            // to count it.
            if (page.items().stream().anyMatch(item -> item.is(fan))) {
                treatments.add(page.id());
            }
        }
        // Both fan treatments must have a page that shows the Encased Fan.
        helper.assertTrue(treatments.contains("acid_leaching")
                        && treatments.contains("irradiation"),
                "both fan treatments have a page on the Encased Fan, " + treatments);
        helper.succeed();
    }

    /**
     * Turns the relative position into an absolute one, reads the Block Entity there, and casts it
     * only when it is an instance of type; isInstance is false for null, so an empty spot also
     * gives null.
     */
    private static <T> T at(GameTestHelper helper, BlockPos pos, Class<T> type) {
        var blockEntity = helper.getLevel().getBlockEntity(helper.absolutePos(pos));
        return type.isInstance(blockEntity) ? type.cast(blockEntity) : null;
    }

    /**
     * Looks up a block from the create namespace by path, e.g. "shaft" becomes create:shaft.
     */
    private static Block createBlock(String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", id));
    }
}
