/*
 * Builds the Ponder scenes for a whole power plant and its procedures: the plant overview, heat
 * loop, generation, control room and safety, waste handling, shutdown, and loss of cooling. Each
 * public scene method wraps the SceneBuilder in a CreateSceneBuilder and takes its title and
 * script from a PlantPonderText entry. Every lines.next() call takes the next line of that script,
 * so the text calls must stay in the script's order. Scenes reveal blocks as sections, animate
 * them with kinetic speeds, block swaps and particles, and narrate with overlays. Private helpers
 * build shared Selections, counter-rotate pumps, set block-state properties and write NBT that
 * preloads the control-room block entities.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartBuffer;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;
import org.solbenex.create_nuclearindustry.reactor.block.NuclearReactorControllerBlock;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.CoriumBlock;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * The long-form whole-plant scenes and their supporting operating-procedure scenes.
 */
public class PlantScenes {

    /**
     * Base rotation speed for motors, cogs and pumps. Scenes use it unchanged, halved to 32 for
     * the rod drive, doubled to 128 for the turbine output shaft, and negated by spin() for pumps.
     */
    private static final int KINETIC = 64;
    /**
     * Width of the overview's square base plate. The overview's plant selection spans x and z from
     * 0 to 25, which is exactly these 26 columns.
     */
    private static final int PLANT_SIZE = 26;
    /**
     * Framing for the overview's first and last shots. Its scale() is also passed to
     * scaleSceneView before PonderZoom.start, so the initial scene scale agrees with the view the
     * zoom sequence starts from.
     */
    private static final PonderZoom.View WHOLE_PLANT =
            new PonderZoom.View(0.22f, 13, 13, 0);
    /**
     * The overview zooms through the views declared here in turn: containment, turbine, exhaust,
     * feed, control room, then fuel pool. It then returns to WHOLE_PLANT for the closing shot.
     */
    private static final PonderZoom.View CONTAINMENT_VIEW =
            new PonderZoom.View(0.65f, 8, 7, 0);
    private static final PonderZoom.View TURBINE_VIEW =
            new PonderZoom.View(0.85f, 19, 7, 0);
    /**
     * The only view with a nonzero last argument. The overview uses it between
     * PonderCamera.showEast and backFromEast.
     */
    private static final PonderZoom.View EXHAUST_VIEW =
            new PonderZoom.View(0.60f, 18, 12, -1f);
    private static final PonderZoom.View FEED_VIEW =
            new PonderZoom.View(0.60f, 13, 13, 0);
    private static final PonderZoom.View CONTROL_VIEW =
            new PonderZoom.View(1.10f, 19, 2, 0);
    private static final PonderZoom.View POOL_VIEW =
            new PonderZoom.View(0.80f, 6, 19, 0);

    /**
     * Duration handed to every PonderZoom.to call in the overview, so all camera moves in that
     * scene take the same time.
     */
    private static final int ZOOM_TICKS = 30;
    /**
     * Base plate size shared by the shutdown and loss-of-cooling scenes, which build the same
     * reactor, feed and bleed layout from shutdownReactor, feedLine and bleedLine. The bleed line
     * reaches x = 14, the last column of a 15-wide plate.
     */
    private static final int SHUTDOWN_SIZE = 15;

    // ----------------------------------------------------------------------
    // Overview -- the whole plant
    // ----------------------------------------------------------------------

    public static void overview(SceneBuilder builder, SceneBuildingUtil util) {
        // Every instruction in this scene goes through this wrapper, which adds Create's scene
        // calls on top of the plain builder.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        // The script works as a cursor: each lines.next() takes the following line. This scene
        // makes 13 showText calls, and their order must match the OVERVIEW script, or every later
        // bubble shows the wrong text.
        PlantPonderText.Scene text = PlantPonderText.OVERVIEW;
        PlantPonderText.Script lines = text.script();
        scene.title(text.id(), text.title().english());
        scene.configureBasePlate(0, 0, PLANT_SIZE);
        scene.scaleSceneView(WHOLE_PLANT.scale());
        scene.removeShadow();
        // Starts the zoom sequence from WHOLE_PLANT. The scene's final PonderZoom.to returns to
        // this same view, so the tour ends where it began.
        PonderZoom.start(scene, WHOLE_PLANT);

        // Containment shell: the hollow box minus its two pipe penetrations.
        Selection shell = util.select().fromTo(1, 1, 1, 15, 10, 13)
                .substract(util.select().fromTo(2, 1, 2, 14, 9, 12))
                .substract(util.select().position(15, 5, 7))
                .substract(util.select().position(10, 2, 13));
        // Everything from y 1 to 13 across the 26 by 26 plate, minus the shell. The shell box runs
        // from y 1 and so does its subtracted interior, so the shell has side walls and a roof at
        // y 10 but no floor. Because the shell drops the two penetration blocks, those blocks land
        // in plant. For example, (15, 5, 7) sits on the shell's outer face but stays in place when
        // the walls lift away.
        Selection plant = util.select().fromTo(0, 1, 0, 25, 13, 25).substract(shell);
        // Fixed positions in the overview structure that bubbles, outlines and item icons point
        // at. If a block moves in the structure, the matching coordinate here has to move with it.
        BlockPos reactorController = util.grid().at(5, 5, 8);
        BlockPos hotPort = util.grid().at(6, 3, 6);
        BlockPos coldPort = util.grid().at(4, 2, 6);
        BlockPos pressurizer = util.grid().at(3, 7, 6);
        BlockPos steamOut = util.grid().at(12, 4, 7);
        BlockPos steamPenetration = util.grid().at(15, 5, 7);
        BlockPos feedPenetration = util.grid().at(10, 2, 13);
        BlockPos turbineInput = util.grid().at(20, 3, 7);
        BlockPos turbineOutput = util.grid().at(22, 2, 7);
        BlockPos exhaust = util.grid().at(20, 2, 8);
        BlockPos towerInput = util.grid().at(17, 2, 13);
        BlockPos towerOutput = util.grid().at(16, 2, 16);
        BlockPos desk = util.grid().at(18, 1, 1);
        BlockPos rack = util.grid().at(4, 1, 18);
        BlockPos cask = util.grid().at(9, 1, 18);

        // The stored pipe selections are only used for outlines. Each outline call adds its port
        // or end blocks to a copy(), which keeps those extra blocks out of the stored selections.
        Selection hotLeg = util.select().fromTo(6, 3, 5, 11, 3, 5);
        // The cold leg forms a U: a long run along z 3 from x 4 to 13, plus short risers at x 4
        // and x 13 covering z 4 to 5 that connect it back to the core side.
        Selection coldLeg = util.select().fromTo(4, 2, 3, 13, 2, 3)
                .add(util.select().fromTo(4, 2, 4, 4, 2, 5))
                .add(util.select().fromTo(13, 2, 4, 13, 2, 5));
        // Runs east along y 5 from the steam outlet column at x 12 to x 20. It then drops one
        // block at (20, 4, 7) toward the turbine input at (20, 3, 7).
        Selection steamLine = util.select().fromTo(12, 5, 7, 20, 5, 7)
                .add(util.select().position(20, 4, 7));
        // Leaves the turbine exhaust south along x 20 to z 11, turns west along z 11 to x 17, then
        // steps to (17, 2, 12), which is next to the tower input at (17, 2, 13).
        Selection exhaustLine = util.select().fromTo(20, 2, 9, 20, 2, 11)
                .add(util.select().fromTo(17, 2, 11, 19, 2, 11))
                .add(util.select().position(17, 2, 12));
        // Return path for tower water: from (10, 2, 7) south to z 14, east to x 15, then south to
        // z 16, next to the tower output at (16, 2, 16). This local is separate from the static
        // feedLine(util) helper used by the shutdown scenes.
        Selection feedLine = util.select().fromTo(10, 2, 7, 10, 2, 14)
                .add(util.select().fromTo(11, 2, 14, 15, 2, 14))
                .add(util.select().fromTo(15, 2, 15, 15, 2, 16));

        // Show the plant first, then the containment shell as its own section so it can be lifted off later.
        scene.showBasePlate();
        scene.idle(10);
        // The plant goes in as an ordinary section. The shell then comes in as an independent
        // section, because the returned ElementLink is what lets hideIndependentSection remove
        // just the walls later.
        scene.world().showSection(plant, Direction.DOWN);
        scene.idle(10);
        ElementLink<WorldSectionElement> walls = scene.world().showIndependentSection(shell, Direction.DOWN);
        scene.idle(20);
        // Throughout the file, a bubble shown for N ticks is usually followed by an idle of N +
        // 10, so each bubble fades before the next appears. The point here is the tower crown,
        // which both plume bursts also use.
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(20, 12, 16)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        PonderZoom.to(scene, CONTAINMENT_VIEW, ZOOM_TICKS);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(8, 10, 7)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
        // Lifts the containment walls off after the containment text, opening the view onto the
        // loops inside. The two penetration blocks stay put because they belong to plant.
        scene.world().hideIndependentSection(walls, Direction.UP);
        scene.idle(25);

        // Starts the two pump assemblies inside containment: one on the hot side at z 5, matching
        // the hot-leg row, and one on the cold side at z 3, matching the cold-leg run.
        scene.world().setKineticSpeed(util.select().fromTo(8, 3, 5, 9, 4, 5), KINETIC);
        scene.world().setKineticSpeed(util.select().fromTo(9, 2, 3, 10, 3, 3), KINETIC);
        scene.overlay().showOutline(PonderPalette.RED, "hot_leg",
                hotLeg.copy().add(util.select().position(hotPort)), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(hotPort, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
        // The cold leg and pressurizer outlines appear together and share one text bubble, unlike
        // the hot leg, which got its own bubble and keyframe.
        scene.overlay().showOutline(PonderPalette.BLUE, "cold_leg",
                coldLeg.copy().add(util.select().position(coldPort)), 100);
        scene.overlay().showOutline(PonderPalette.WHITE, "pressurizer",
                util.select().fromTo(3, 6, 6, 3, 8, 6), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector().blockSurface(pressurizer, Direction.WEST))
                .placeNearTarget();
        scene.idle(110);
        // Both penetrations get a single outline, built by adding the two single-block selections.
        scene.overlay().showOutline(PonderPalette.GREEN, "penetrations",
                util.select().position(steamPenetration).add(util.select().position(feedPenetration)), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(steamPenetration, Direction.UP))
                .placeNearTarget();
        scene.idle(110);

        PonderZoom.to(scene, TURBINE_VIEW, ZOOM_TICKS);
        // Runs the drive on the steam line between containment and turbine, at (16..17, 5..6, 7),
        // while the steam path is outlined.
        scene.world().setKineticSpeed(util.select().fromTo(16, 5, 7, 17, 6, 7), KINETIC);
        scene.overlay().showOutline(PonderPalette.WHITE, "steam",
                steamLine.copy().add(util.select().position(steamOut)).add(util.select().position(turbineInput)), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(18, 5, 7)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
        // The turbine output shaft from x 22 to 24 turns at KINETIC * 2, or 128, the fastest speed
        // in the scene.
        scene.world().setKineticSpeed(util.select().fromTo(22, 2, 7, 24, 2, 7), KINETIC * 2f);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(turbineOutput, Direction.UP))
                .placeNearTarget();
        scene.idle(100);

        PonderZoom.to(scene, EXHAUST_VIEW, ZOOM_TICKS);
        // Paired with the backFromEast call after the plume, so the camera change applies only to
        // the exhaust and tower segment.
        PonderCamera.showEast(scene);
        scene.world().setKineticSpeed(util.select().fromTo(20, 2, 9, 20, 3, 10), KINETIC);
        scene.overlay().showOutline(PonderPalette.OUTPUT, "exhaust",
                exhaustLine.copy().add(util.select().position(exhaust)).add(util.select().position(towerInput)), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(towerInput, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
        // Top of the cooling tower column at (20, 12, 16). It is kept in a variable because the
        // same point anchors the cloud burst here and the closing one.
        Vec3 top = util.vector().topOf(util.grid().at(20, 12, 16));
        // Clouds rise at 0.08 per tick with no sideways drift, so the plume goes straight up from
        // the crown.
        scene.effects().emitParticles(top,
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, 0.08, 0)), 2, 100);
        // Ends the east camera change before the feed zoom; every showEast in this file is
        // followed by backFromEast in the same scene.
        PonderCamera.backFromEast(scene);

        PonderZoom.to(scene, FEED_VIEW, ZOOM_TICKS);
        // Spins the feed pump assembly at (12..13, 2..3, 14), which sits on the feed line's
        // eastward run along z 14.
        scene.world().setKineticSpeed(util.select().fromTo(12, 2, 14, 13, 3, 14), KINETIC);
        scene.overlay().showOutline(PonderPalette.BLUE, "feed",
                feedLine.copy().add(util.select().position(towerOutput)), 110);
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector().blockSurface(towerOutput, Direction.WEST))
                .placeNearTarget();
        scene.idle(120);

        PonderZoom.to(scene, CONTROL_VIEW, ZOOM_TICKS);
        scene.overlay().showOutline(PonderPalette.WHITE, "control",
                util.select().fromTo(18, 1, 1, 19, 1, 3), 90);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(desk, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        PonderZoom.to(scene, POOL_VIEW, ZOOM_TICKS);
        // The column at (6, 1..6, 21) near the fuel racks turns while the pool is discussed.
        scene.world().setKineticSpeed(util.select().fromTo(6, 1, 21, 6, 6, 21), KINETIC);
        // Shows a pointer holding depleted fuel above the rack for 60 ticks, ahead of the bubble
        // that explains it.
        scene.overlay().showControls(util.vector().topOf(rack), Pointing.DOWN, 60)
                .withItem(new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()));
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(rack))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
        scene.overlay().showOutline(PonderPalette.WHITE, "casks",
                util.select().fromTo(9, 1, 18, 9, 1, 20), 80);
        scene.overlay().showText(80)
                .text(lines.next())
                .pointAt(util.vector().topOf(cask))
                .placeNearTarget();
        scene.idle(90);

        // Closing: back to the whole plant with the reactor switched on.
        PonderZoom.to(scene, WHOLE_PLANT, ZOOM_TICKS);
        // Switches the reactor controller on for the closing shot, but only if the block there has
        // the ON property. Any other state is returned unchanged, so a different block at that
        // position is left as it is.
        scene.world().modifyBlock(reactorController,
                state -> state.hasProperty(NuclearReactorControllerBlock.ON)
                        ? state.setValue(NuclearReactorControllerBlock.ON, true) : state,
                false);
        // A second cloud burst at the same tower crown, as the tour returns to WHOLE_PLANT.
        scene.effects().emitParticles(top,
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, 0.08, 0)), 2, 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(reactorController))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
    }

    // ----------------------------------------------------------------------
    // Heat loop
    // ----------------------------------------------------------------------

    public static void heatLoop(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = PlantPonderText.HEAT_LOOP;
        PlantPonderText.Script lines = text.script();
        scene.title(text.id(), text.title().english());
        // A 13-wide plate scaled to 0.55 and moved down one block. This scene builds its own small
        // loop instead of reusing the overview structure.
        scene.configureBasePlate(0, 0, 13);
        scene.scaleSceneView(0.55f);
        scene.setSceneOffsetY(-1);

        // Positions in the heat-loop structure. The heater sits at the bottom and the valve at the
        // top of the pressurizer column (1, 6..8, 5), and brokenPipe lies on the hot leg that is
        // broken at the end of the scene.
        BlockPos controller = util.grid().at(3, 5, 7);
        BlockPos heater = util.grid().at(1, 6, 5);
        BlockPos valve = util.grid().at(1, 8, 5);
        BlockPos coldPort = util.grid().at(2, 2, 5);
        BlockPos hotPort = util.grid().at(4, 3, 5);
        BlockPos sgController = util.grid().at(10, 2, 5);
        BlockPos primaryIn = util.grid().at(9, 3, 5);
        BlockPos hotPump = util.grid().at(7, 3, 4);
        BlockPos coldPump = util.grid().at(7, 2, 2);
        BlockPos brokenPipe = util.grid().at(8, 3, 4);

        scene.showBasePlate();
        scene.idle(10);

        // Shows the reactor block range first; its controller at (3, 5, 7) is the target of the
        // first text.
        scene.world().showSection(util.select().fromTo(1, 1, 5, 5, 5, 9), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().topOf(controller))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Adds the pressurizer column on top of the reactor. Its outline covers all three blocks,
        // and the first bubble points at the middle block (1, 7, 5).
        scene.world().showSection(util.select().fromTo(1, 6, 5, 1, 8, 5), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showOutline(PonderPalette.WHITE, "pressurizer",
                util.select().fromTo(1, 6, 5, 1, 8, 5), 90);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(util.grid().at(1, 7, 5), Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(heater, Direction.WEST))
                .placeNearTarget();
        scene.idle(110);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().topOf(valve))
                .placeNearTarget();
        scene.idle(100);

        // Outlines the hot and cold ports together, in red and blue, so both nozzles are marked
        // while one text points at the hot port.
        scene.overlay().showOutline(PonderPalette.RED, "hot", util.select().position(hotPort), 90);
        scene.overlay().showOutline(PonderPalette.BLUE, "cold", util.select().position(coldPort), 90);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(hotPort, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Steam generator: base first, then the tube bundle, then the shell around it.
        scene.world().showSection(util.select().fromTo(9, 1, 5, 11, 1, 7), Direction.UP);
        scene.idle(5);
        // Shows only the tube column (10, 2..3, 6) after the base, so the tubes can be outlined
        // before the shell hides them.
        scene.world().showSection(util.select().fromTo(10, 2, 6, 10, 3, 6), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showOutline(PonderPalette.WHITE, "tubes",
                util.select().fromTo(10, 2, 6, 10, 3, 6), 90);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().centerOf(util.grid().at(10, 3, 6)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);
        // The generator shell is the 3 by 3 by 3 box minus the tube column already shown.
        // Subtracting the column keeps those blocks from being shown a second time.
        scene.world().showSection(util.select().fromTo(9, 2, 5, 11, 4, 7)
                .substract(util.select().fromTo(10, 2, 6, 10, 3, 6)), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(sgController, Direction.NORTH))
                .placeNearTarget();
        scene.idle(90);
        // Marks the primary inlet at (9, 3, 5) as input and the outlet at (11, 2, 5) as output, on
        // opposite sides of the generator.
        scene.overlay().showOutline(PonderPalette.INPUT, "primary_in", util.select().position(primaryIn), 100);
        scene.overlay().showOutline(PonderPalette.OUTPUT, "primary_out", util.select().position(11, 2, 5), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(primaryIn, Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);

        // Hot leg and its pump.
        scene.world().showSection(util.select().fromTo(4, 3, 4, 9, 3, 4)
                .add(util.select().fromTo(6, 4, 4, 7, 4, 4)), Direction.DOWN);
        scene.idle(10);
        // The motor and cog at (6..7, 4, 4) turn at KINETIC while spin() drives the hot-leg pump
        // below them at -KINETIC.
        spin(scene, util.select().fromTo(6, 4, 4, 7, 4, 4), util.select().position(hotPump), KINETIC);
        scene.overlay().showText(90)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(util.grid().at(5, 3, 4)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Cold leg and its pump.
        scene.world().showSection(util.select().fromTo(2, 2, 2, 11, 2, 2)
                .add(util.select().fromTo(2, 2, 3, 2, 2, 4))
                .add(util.select().fromTo(11, 2, 3, 11, 2, 4))
                .add(util.select().fromTo(7, 3, 2, 8, 3, 2)), Direction.DOWN);
        scene.idle(10);
        // Same pattern on the cold leg: the drive at (7..8, 3, 2) turns, and the pump at (7, 2, 2)
        // counter-rotates.
        spin(scene, util.select().fromTo(7, 3, 2, 8, 3, 2), util.select().position(coldPump), KINETIC);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector().topOf(util.grid().at(4, 2, 2)))
                .placeNearTarget();
        scene.idle(110);

        // Adds the steam outlet above the generator at (10, 5, 5..6) and a short run at (7..8, 2,
        // 6).
        scene.world().showSection(util.select().fromTo(10, 5, 5, 10, 5, 6)
                .add(util.select().fromTo(7, 2, 6, 8, 2, 6)), Direction.DOWN);
        scene.idle(10);
        // Clouds leave the outlet's north face drifting up and toward negative z, away from the
        // generator.
        scene.effects().emitParticles(util.vector().blockSurface(util.grid().at(10, 5, 5), Direction.NORTH),
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, 0.03, -0.04)), 1, 90);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(10, 4, 6)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Hot pump stops: the relief valve lifts, then the pump restarts.
        spin(scene, util.select().fromTo(6, 4, 4, 7, 4, 4), util.select().position(hotPump), 0);
        // Twenty ticks pass with the hot pump stopped before the valve lifts, so the pump stop is
        // visible first.
        scene.idle(20);
        // withOpen changes only blocks that have the OPEN property. If the valve's state lacks it,
        // the state is kept, and only the particles and text show the lift.
        scene.world().modifyBlock(valve, state -> withOpen(state, true), false);
        scene.effects().emitParticles(util.vector().topOf(valve),
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, 0.12, 0)), 2, 80);
        scene.overlay().showText(90)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(valve))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);
        // Closes the valve and then restarts the hot pump at KINETIC, undoing the two earlier
        // steps in reverse order.
        scene.world().modifyBlock(valve, state -> withOpen(state, false), false);
        spin(scene, util.select().fromTo(6, 4, 4, 7, 4, 4), util.select().position(hotPump), KINETIC);
        scene.idle(20);

        // Removes one hot-leg block to show a pipe break. Water falls from the gap while steam
        // rises.
        scene.world().destroyBlock(brokenPipe);
        scene.effects().emitParticles(util.vector().centerOf(brokenPipe),
                scene.effects().simpleParticleEmitter(ParticleTypes.FALLING_WATER, new Vec3(0, -0.05, 0)), 4, 80);
        scene.effects().emitParticles(util.vector().centerOf(brokenPipe),
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, 0.05, 0)), 1, 80);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().centerOf(brokenPipe))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
        // restoreBlocks puts back the block from the scene's structure, so the loop is whole again
        // when the scene ends.
        scene.world().restoreBlocks(util.select().position(brokenPipe));
        scene.idle(20);
    }

    // ----------------------------------------------------------------------
    // Generation
    // ----------------------------------------------------------------------

    public static void generation(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = PlantPonderText.GENERATION;
        PlantPonderText.Script lines = text.script();
        scene.title(text.id(), text.title().english());
        // A 15-wide plate shown at 0.30 scale and moved down two blocks, so the 12-high cooling
        // tower fits in view.
        scene.configureBasePlate(0, 0, 15);
        scene.scaleSceneView(0.30f);
        scene.setSceneOffsetY(-2);

        // Positions along the secondary loop in flow order: steam pump, turbine exhaust, exhaust
        // pump, tower input, tower output and feed pump.
        BlockPos steamPump = util.grid().at(4, 5, 2);
        BlockPos exhaust = util.grid().at(7, 2, 3);
        BlockPos exhaustPump = util.grid().at(7, 2, 5);
        BlockPos towerInput = util.grid().at(7, 2, 7);
        BlockPos towerOutput = util.grid().at(6, 2, 10);
        BlockPos feedPump = util.grid().at(2, 2, 7);

        scene.showBasePlate();
        scene.idle(10);

        // The generator block range, plus the two blocks at (0, 2..3, 2) on its west side, shown
        // as one section.
        scene.world().showSection(util.select().fromTo(1, 1, 1, 3, 4, 3)
                .add(util.select().fromTo(0, 2, 2, 0, 3, 2)), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(2, 4, 2)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Steam line with its pump.
        scene.world().showSection(util.select().fromTo(2, 5, 2, 7, 5, 2)
                .add(util.select().position(7, 4, 2))
                .add(util.select().fromTo(3, 6, 2, 4, 6, 2)), Direction.DOWN);
        scene.idle(10);
        // The steam-line drive at (3..4, 6, 2) turns while the pump below it at (4, 5, 2)
        // counter-rotates.
        spin(scene, util.select().fromTo(3, 6, 2, 4, 6, 2), util.select().position(steamPump), KINETIC);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(5, 5, 2)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Turbine and its output shaft.
        scene.world().showSection(util.select().fromTo(5, 1, 1, 9, 3, 3)
                .add(util.select().position(4, 2, 2)), Direction.DOWN);
        scene.idle(15);
        // The turbine's output shaft from x 4 to 5 turns at a fixed 32, half of KINETIC.
        scene.world().setKineticSpeed(util.select().fromTo(4, 2, 2, 5, 2, 2), 32);
        // A light downward cloud over the turbine top at (7, 3, 2) for 40 ticks, while the turbine
        // appears.
        scene.effects().emitParticles(util.vector().topOf(util.grid().at(7, 3, 2)),
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, -0.04, 0)), 1, 40);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(util.grid().at(7, 2, 1), Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);

        // Outlines only the exhaust block (7, 2, 3). The pipe from it into the tower is not shown
        // until after the tower.
        scene.overlay().showOutline(PonderPalette.OUTPUT, "exhaust", util.select().position(exhaust), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(7, 3, 3)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // The cooling tower goes up in three courses.
        Selection tower = util.select().fromTo(6, 1, 6, 14, 4, 14)
                .substract(util.select().position(7, 2, 6));
        // The tower bottom course leaves out (7, 2, 6) because that block belongs to the exhaust
        // line shown afterwards. The bottom course (y 1 to 4) rises from below, and the two upper
        // courses of four layers each drop into place.
        scene.world().showSection(tower, Direction.UP);
        scene.idle(8);
        scene.world().showSection(util.select().fromTo(6, 5, 6, 14, 8, 14), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(util.select().fromTo(6, 9, 6, 14, 12, 14), Direction.DOWN);
        scene.idle(10);

        // Exhaust line into the tower with its pump.
        scene.world().showSection(util.select().fromTo(7, 2, 4, 7, 2, 6)
                .add(util.select().fromTo(7, 3, 4, 7, 3, 5)), Direction.DOWN);
        scene.idle(10);
        // The exhaust drive at (7, 3, 4..5) turns, and the pump at (7, 2, 5) under it
        // counter-rotates.
        spin(scene, util.select().fromTo(7, 3, 4, 7, 3, 5), util.select().position(exhaustPump), KINETIC);
        scene.overlay().showText(90)
                .text(lines.next())
                .colored(PonderPalette.INPUT)
                .pointAt(util.vector().blockSurface(towerInput, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Six cloud emitters around the tower crown; see plume for how they are placed.
        plume(scene, util);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(10, 12, 7)))
                .placeNearTarget();
        scene.idle(110);

        // Cooled water back to the feed pump.
        scene.world().showSection(util.select().fromTo(2, 2, 10, 5, 2, 10)
                .add(util.select().fromTo(2, 2, 4, 2, 2, 9))
                .add(util.select().fromTo(2, 3, 7, 2, 3, 8)), Direction.DOWN);
        scene.idle(10);
        // The feed-pump drive at (2, 3, 7..8) turns while the pump at (2, 2, 7) counter-rotates,
        // closing the loop back to the generator.
        spin(scene, util.select().fromTo(2, 3, 7, 2, 3, 8), util.select().position(feedPump), KINETIC);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.OUTPUT)
                .pointAt(util.vector().blockSurface(towerOutput, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.overlay().showText(90)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(util.grid().at(2, 2, 5)))
                .placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(2, 5, 2)))
                .placeNearTarget();
        scene.idle(100);

        // This last bubble lasts 110 ticks, and the three idles that follow total 30 + 50 + 30 =
        // 110. The text therefore stays up for the whole camera swing to the east and back.
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(2, 4, 2)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(30);

        PonderCamera.showEast(scene);
        scene.idle(50);
        PonderCamera.backFromEast(scene);
        scene.idle(30);
    }

    // ----------------------------------------------------------------------
    // Control room and safety systems
    // ----------------------------------------------------------------------

    public static void controlSafety(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = PlantPonderText.CONTROL_SAFETY;
        PlantPonderText.Script lines = text.script();
        scene.title(text.id(), text.title().english());
        scene.configureBasePlate(0, 0, 15);
        scene.scaleSceneView(0.36f);
        scene.setSceneOffsetY(1);

        // Positions in the control-room structure. The rod ports sit on the reactor's west side at
        // z 8 and z 10, and the vent is high on the east side.
        BlockPos controller = util.grid().at(9, 6, 9);
        BlockPos leftDesk = util.grid().at(1, 1, 1);
        BlockPos rightDesk = util.grid().at(2, 1, 1);
        BlockPos annunciator = util.grid().at(1, 1, 3);
        BlockPos recorder = util.grid().at(2, 1, 3);
        BlockPos withdrawPort = util.grid().at(7, 4, 8);
        BlockPos insertPort = util.grid().at(7, 4, 10);
        BlockPos gearshift = util.grid().at(11, 8, 8);
        BlockPos penetration = util.grid().at(9, 3, 5);
        BlockPos window = util.grid().at(5, 4, 9);
        BlockPos monitor = util.grid().at(6, 1, 12);
        BlockPos vent = util.grid().at(13, 7, 9);
        // A single linker stack is reused for both the controller and the annunciator pointer
        // icons.
        ItemStack linker = new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get());
        // Panels and recorder target the scene's reactor controller in the overworld.
        GlobalPos reactorTarget = GlobalPos.of(Level.OVERWORLD, controller);

        // Both desks come preloaded with four modules, each with its function assigned.
        scene.world().modifyBlockEntityNBT(util.select().position(leftDesk),
                ControlDeskBlockEntity.class,
                nbt -> modules(nbt,
                        new ControlModule(ModuleType.PUSH_BUTTON).withFunction(ModuleFunction.SCRAM),
                        new ControlModule(ModuleType.DIAL).withFunction(ModuleFunction.ROD_TARGET),
                        new ControlModule(ModuleType.LAMP).withFunction(ModuleFunction.LAMP_SCRAM),
                        new ControlModule(ModuleType.LEVER).withFunction(ModuleFunction.AUTO_SCRAM)), true);
        // Same layout for the right desk. modules() writes these in order as Slot 0 to 3, so
        // reordering the arguments changes which slot each function occupies.
        scene.world().modifyBlockEntityNBT(util.select().position(rightDesk),
                ControlDeskBlockEntity.class,
                nbt -> modules(nbt,
                        new ControlModule(ModuleType.CONTROLLER).withFunction(ModuleFunction.AUTO_POWER),
                        new ControlModule(ModuleType.GAUGE).withFunction(ModuleFunction.READING),
                        new ControlModule(ModuleType.LAMP).withFunction(ModuleFunction.LAMP_RUNNING),
                        new ControlModule(ModuleType.DIAL).withFunction(ModuleFunction.SCRAM_THRESHOLD)), true);
        // Annunciator windows already linked to the reactor.
        scene.world().modifyBlockEntityNBT(util.select().position(annunciator),
                AnnunciatorPanelBlockEntity.class,
                nbt -> annunciatorWindows(nbt, reactorTarget), true);
        // Recorder with three pens and pre-drawn traces.
        scene.world().modifyBlockEntityNBT(util.select().position(recorder),
                ChartRecorderBlockEntity.class,
                nbt -> chart(nbt, reactorTarget), true);

        // All block-entity NBT is written before the base plate appears, so the desks, panel and
        // recorder come in already configured when their sections are shown.
        scene.showBasePlate();
        scene.idle(10);

        // Reactor with its rod drive first, then the desks.
        scene.world().showSection(util.select().fromTo(7, 1, 7, 11, 6, 11)
                .add(util.select().fromTo(8, 7, 8, 12, 8, 8))
                .add(util.select().fromTo(9, 3, 6, 9, 4, 6))
                .add(util.select().fromTo(9, 3, 3, 9, 4, 4)), Direction.DOWN);
        scene.idle(10);
        // Both desks, (1..2, 1, 1), are shown together after the reactor and its rod drive.
        scene.world().showSection(util.select().fromTo(1, 1, 1, 2, 1, 1), Direction.DOWN);
        scene.idle(15);
        // The linker right-click icon is on the controller, but the bubble points at the left
        // desk, tying the two ends of the link together.
        scene.overlay().showControls(util.vector().topOf(controller), Pointing.DOWN, 60)
                .rightClick()
                .withItem(linker);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(leftDesk))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.overlay().showText(80)
                .text(lines.next())
                .pointAt(util.vector().topOf(leftDesk))
                .placeNearTarget();
        scene.idle(90);
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(rightDesk))
                .placeNearTarget();
        scene.idle(120);

        // Redstone on the rod ports moves the rods.
        scene.overlay().showOutline(PonderPalette.RED, "ports",
                util.select().position(withdrawPort).add(util.select().position(insertPort)), 100);
        // withPower sets level 15 only if the port has the POWER property; otherwise the state is
        // kept and only the redstone indicator shows.
        scene.world().modifyBlock(withdrawPort, state -> withPower(state, 15), false);
        scene.effects().indicateRedstone(withdrawPort);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(withdrawPort, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // Withdraw: run the drive and lift the rods.
        ElementLink<WorldSectionElement> rods =
                scene.world().makeSectionIndependent(util.select().fromTo(8, 3, 8, 8, 6, 8));
        // The rod drive along y 8 from x 8 to 12. Later calls rebuild this same range inline
        // rather than reusing the variable.
        Selection drive = util.select().fromTo(8, 8, 8, 12, 8, 8);
        // KINETIC / 2f gives 32 as a float for withdrawal. Insertion later uses the negative
        // value, so the drive reverses.
        scene.world().setKineticSpeed(drive, KINETIC / 2f);
        scene.idle(10);
        // Hides the block directly above the rod column, at y 7, so the rods rising one block have
        // room.
        scene.world().hideSection(util.select().position(8, 7, 8), Direction.UP);
        scene.idle(5);
        // The rods move up one block over 25 ticks. The 30-tick idle that follows lets the motion
        // finish before the drive stops.
        scene.world().moveSection(rods, util.vector().of(0, 1, 0), 25);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(gearshift))
                .placeNearTarget();
        // Stops the drive and drops the withdraw port to power 0 once the rods are up.
        scene.idle(30);
        scene.world().setKineticSpeed(util.select().fromTo(8, 8, 8, 12, 8, 8), 0);
        scene.world().modifyBlock(withdrawPort, state -> withPower(state, 0), false);
        scene.idle(80);

        // Insert: reverse the drive and lower the rods.
        scene.world().modifyBlock(insertPort, state -> withPower(state, 15), false);
        // Insertion mirrors withdrawal: the insert port is powered, the drive reverses, and the
        // rods move back down by the same one block, so their net offset returns to zero.
        scene.effects().indicateRedstone(insertPort);
        scene.world().setKineticSpeed(util.select().fromTo(8, 8, 8, 12, 8, 8), -KINETIC / 2f);
        scene.world().moveSection(rods, util.vector().of(0, -1, 0), 25);
        scene.overlay().showText(90)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(leftDesk))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(30);
        // Brings back the block above the rods after the 30-tick idle, once the 25-tick downward
        // move has finished.
        scene.world().showSection(util.select().position(8, 7, 8), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().fromTo(8, 8, 8, 12, 8, 8), 0);
        scene.world().modifyBlock(insertPort, state -> withPower(state, 0), false);
        scene.idle(70);

        // Annunciator and chart recorder.
        scene.world().showSection(util.select().fromTo(1, 1, 3, 2, 1, 4), Direction.DOWN);
        scene.idle(15);
        // Right-click with the linker on the annunciator's north face, the same linking action
        // shown earlier on the controller.
        scene.overlay().showControls(util.vector().blockSurface(annunciator, Direction.NORTH),
                        Pointing.DOWN, 50)
                .rightClick()
                .withItem(linker);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(annunciator, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // Paper over the recorder's face, with no click shown.
        scene.overlay().showControls(util.vector().blockSurface(recorder, Direction.NORTH),
                        Pointing.DOWN, 50)
                .withItem(new ItemStack(Items.PAPER));
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(recorder, Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);

        // Cutaway of the engineered containment.
        scene.world().showSection(containmentWalls(util), Direction.DOWN);
        scene.idle(10);
        // containmentWalls has no roof, so the roof layer at y 9 over the same 5 to 13 footprint
        // is shown as a separate step.
        scene.world().showSection(util.select().fromTo(5, 9, 5, 13, 9, 13), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(9, 9, 9)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
        // The penetrations at (9, 3..4, 5) are part of the south containment wall facing the pipe
        // run shown earlier at z 3 to 6.
        scene.overlay().showOutline(PonderPalette.GREEN, "penetrations",
                util.select().fromTo(9, 3, 5, 9, 4, 5), 80);
        scene.overlay().showText(80)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(penetration, Direction.NORTH))
                .placeNearTarget();
        scene.idle(90);
        // The window at (5, 4, 9) lies in the west containment wall, which is hidden next.
        scene.overlay().showOutline(PonderPalette.RED, "window",
                util.select().position(window), 110);
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(window, Direction.WEST))
                .placeNearTarget();
        scene.idle(120);

        // Open the near walls before showing the monitor inside.
        scene.world().hideSection(util.select().fromTo(5, 1, 5, 5, 8, 13), Direction.WEST);
        // Hides the north wall from x 6 to 13. The corner column at x 5 already went with the west
        // wall, and the penetration blocks at z 5 leave with this wall.
        scene.world().hideSection(util.select().fromTo(6, 1, 5, 13, 8, 5), Direction.NORTH);
        scene.idle(20);
        // Shows the monitor inside together with the blocks at (6, 1, 6) and (12, 1, 6); the next
        // bubble points at the first of those.
        scene.world().showSection(util.select().position(monitor)
                .add(util.select().position(6, 1, 6))
                .add(util.select().position(12, 1, 6)), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(monitor, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(6, 1, 6)))
                .placeNearTarget();
        scene.idle(110);
        // Pressure relief vent opens briefly.
        scene.world().modifyBlock(vent, state -> withOpen(state, true), false);
        // The vent opens through withOpen, which works only if its state has OPEN, and the
        // redstone indicator marks it. It closes again after the bubble's 100-tick idle.
        scene.effects().indicateRedstone(vent);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(vent, Direction.WEST))
                .placeNearTarget();
        scene.idle(100);
        scene.world().modifyBlock(vent, state -> withOpen(state, false), false);

        // Meltdown: the core turns to corium, burns down and solidifies on the catcher.
        scene.world().hideSection(util.select().fromTo(7, 3, 7, 11, 5, 7), Direction.NORTH);
        // Together with the previous hide, this opens the north face (z 7) and the west face (x 7)
        // of the reactor, exposing the 3 by 3 core at x and z 8 to 10.
        scene.world().hideSection(util.select().fromTo(7, 3, 8, 7, 5, 11), Direction.WEST);
        scene.idle(20);
        // The default corium state is reused for every corium step below, with HEAT set only for
        // the spread.
        BlockState corium = PwrRegistry.CORIUM.get().defaultBlockState();
        // Turns the whole 3 by 3 by 3 core, y 3 to 5, into corium, with smoke from above the
        // reactor top.
        scene.world().setBlocks(util.select().fromTo(8, 3, 8, 10, 5, 10), corium, true);
        scene.effects().emitParticles(util.vector().topOf(util.grid().at(9, 6, 9)),
                scene.effects().simpleParticleEmitter(ParticleTypes.LARGE_SMOKE, new Vec3(0, 0.05, 0)), 1, 80);
        scene.overlay().showText(90)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().centerOf(util.grid().at(9, 4, 9)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);
        // The mass slumps down layer by layer.
        scene.world().setBlocks(util.select().fromTo(8, 4, 8, 10, 5, 10),
                Blocks.AIR.defaultBlockState(), false);
        scene.idle(10);
        // The slump runs in three steps. Layers y 4 to 5 are cleared, then layer y 3 is cleared,
        // and a 3 by 3 corium layer is placed at y 2, so the mass appears to sink to the floor.
        scene.world().setBlocks(util.select().fromTo(8, 3, 8, 10, 3, 10),
                Blocks.AIR.defaultBlockState(), false);
        // The corium now rests at y 2, directly on the core catcher layer at y 1 that is outlined
        // below.
        scene.world().setBlocks(util.select().fromTo(8, 2, 8, 10, 2, 10), corium, true);
        scene.idle(15);
        // Spreads over the floor at heat 3.
        scene.world().setBlocks(util.select().fromTo(7, 2, 7, 11, 2, 11),
                corium.trySetValue(CoriumBlock.HEAT, 3), false);
        // trySetValue returns the state unchanged if corium has no HEAT property, so the spread
        // still places plain corium over the 5 by 5 floor.
        scene.idle(15);
        // And solidifies on the core catcher below.
        scene.world().setBlocks(util.select().fromTo(7, 2, 7, 11, 2, 11),
                PwrRegistry.SOLIDIFIED_CORIUM.get().defaultBlockState(), true);
        // The outline covers y 1 under the 5 by 5 spread, marking the catcher that the solidified
        // corium now sits on.
        scene.overlay().showOutline(PonderPalette.GREEN, "catcher",
                util.select().fromTo(7, 1, 7, 11, 1, 11), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(util.grid().at(9, 2, 9)))
                .placeNearTarget();
        scene.idle(110);
    }

    // ----------------------------------------------------------------------
    // Waste
    // ----------------------------------------------------------------------

    public static void waste(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = PlantPonderText.WASTE;
        PlantPonderText.Script lines = text.script();
        scene.title(text.id(), text.title().english());
        scene.configureBasePlate(0, 0, 15);
        scene.scaleSceneView(0.34f);
        scene.setSceneOffsetY(0);

        // Positions across the waste site. The cask station and melter are on the y 9 to 10 upper
        // level, while the repository blocks (stored, bentonite, inspector) are at y 1 to 2, with
        // the water block at z 0.
        BlockPos glowingRack = util.grid().at(2, 5, 2);
        BlockPos cooler = util.grid().at(5, 5, 5);
        BlockPos cask = util.grid().at(8, 9, 1);
        BlockPos compacted = util.grid().at(8, 9, 5);
        BlockPos cemented = util.grid().at(10, 9, 5);
        BlockPos canister = util.grid().at(12, 9, 5);
        BlockPos melter = util.grid().at(12, 10, 1);
        BlockPos stored = util.grid().at(10, 1, 1);
        BlockPos bentonite = util.grid().at(9, 1, 1);
        BlockPos water = util.grid().at(7, 2, 0);
        BlockPos inspector = util.grid().at(7, 1, 1);

        // The whole site except the cask station and the repository.
        scene.world().showSection(ground(util), Direction.UP);
        // The cask station and repository are excluded from ground(), so they can be revealed
        // stage by stage below.
        scene.idle(20);

        // Stage 1: spent fuel goes into the pool racks, then the cooler runs.
        scene.overlay().showControls(util.vector().topOf(util.grid().at(3, 8, 2)), Pointing.DOWN, 60)
                .withItem(new ItemStack(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get()));
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(3, 8, 3)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // The racks form two rows at z 2 and z 4 along x 2 to 4. The glowing rack at (2, 5, 2)
        // used next is the west end of the first row.
        scene.overlay().showOutline(PonderPalette.WHITE, "racks",
                util.select().fromTo(2, 5, 2, 4, 5, 2).add(util.select().fromTo(2, 5, 4, 4, 5, 4)), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().centerOf(util.grid().at(3, 5, 4)))
                .placeNearTarget();
        scene.idle(110);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector().centerOf(glowingRack))
                .placeNearTarget();
        scene.idle(110);

        // Spins the cooler column from (5, 5, 5) up to y 10 while the cooling bubble is shown.
        scene.world().setKineticSpeed(util.select().fromTo(5, 5, 5, 5, 10, 5), KINETIC);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().centerOf(cooler))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // Stage 2: the cask station.
        scene.world().showSection(util.select().fromTo(8, 9, 1, 9, 9, 1), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(cask))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // Spent fuel fragments are shown over (9, 9, 1), the second block of the cask station
        // shown above.
        scene.overlay().showControls(util.vector().topOf(util.grid().at(9, 9, 1)), Pointing.DOWN, 60)
                .withItem(new ItemStack(AllNuclearItems.SPENT_FUEL_FRAGMENTS.get()));
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(9, 9, 1)))
                .placeNearTarget();
        scene.idle(120);

        // Stage 3: low-level waste is compacted.
        scene.world().showSection(util.select().position(compacted), Direction.DOWN);
        scene.idle(10);
        // Each processing stage repeats one pattern: show one block, wait 10 ticks, then show an
        // input item over it and a bubble.
        scene.overlay().showControls(util.vector().topOf(compacted), Pointing.DOWN, 60)
                .withItem(new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get()));
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(compacted))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // Stage 4: radioactive waste is cemented.
        scene.world().showSection(util.select().position(cemented), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showControls(util.vector().topOf(cemented), Pointing.DOWN, 60)
                .withItem(new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get()));
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(cemented))
                .placeNearTarget();
        scene.idle(110);

        // Stage 5: the melter vitrifies high-level waste into a canister.
        scene.world().showSection(util.select().fromTo(12, 9, 1, 12, 10, 1), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(canister), Direction.DOWN);
        scene.idle(10);
        // The flame is placed 0.4 below the top of the melter's lower block at (12, 9, 1) and
        // rises slowly at 0.02 per tick for 100 ticks.
        scene.effects().emitParticles(util.vector().topOf(util.grid().at(12, 9, 1)).add(0, -0.4, 0),
                scene.effects().simpleParticleEmitter(ParticleTypes.FLAME, new Vec3(0, 0.02, 0)), 1, 100);
        scene.overlay().showControls(util.vector().topOf(melter), Pointing.DOWN, 60)
                .withItem(new ItemStack(WasteRegistry.HIGH_LEVEL_WASTE.get()));
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(melter, Direction.WEST))
                .placeNearTarget();
        scene.idle(120);

        // Stage 6: the deep repository.
        scene.world().showSection(util.select().position(8, 1, 1)
                .add(util.select().position(stored)).add(util.select().position(12, 1, 1)), Direction.SOUTH);
        // The three stored canisters at (8, 1, 1), (10, 1, 1) and (12, 1, 1) come in from the
        // south, leaving gaps that the bentonite fill later closes.
        scene.idle(15);
        // Draws the descent from the surface above (10, 8, 0) down to the top of the stored
        // canister at (10, 1, 1).
        scene.overlay().showBigLine(PonderPalette.WHITE,
                util.vector().blockSurface(util.grid().at(10, 8, 0), Direction.UP),
                util.vector().blockSurface(stored, Direction.UP), 100);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(stored, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // The host rock is marked in the z 0 layer at y 3 to 4 from x 7 to 13, in front of the
        // repository.
        scene.overlay().showOutline(PonderPalette.WHITE, "host_rock",
                util.select().fromTo(7, 3, 0, 13, 4, 0), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(util.grid().at(10, 3, 0), Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);

        // Bentonite backfill around the stored canisters.
        scene.world().showSection(bentoniteFill(util), Direction.SOUTH);
        // The fill is the rest of the repository volume around the shown canisters; bentoniteFill
        // leaves those positions out.
        scene.idle(15);
        scene.overlay().showText(90)
                .text(lines.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().blockSurface(bentonite, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // The water block is set first and then shown from above. It later slides away and is set
        // back to air.
        scene.world().setBlock(water, Blocks.WATER.defaultBlockState(), false);
        scene.world().showSection(util.select().position(water), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showOutline(PonderPalette.RED, "water",
                util.select().position(water), 90);
        scene.overlay().showText(90)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(water, Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);
        scene.world().hideSection(util.select().position(water), Direction.UP);
        scene.idle(15);
        // Resets the position to air after the hide, so no water is left at (7, 2, 0) once its
        // section is gone.
        scene.world().setBlock(water, Blocks.AIR.defaultBlockState(), false);

        // The inspector at (7, 1, 1) is the last repository block bentoniteFill leaves out, and it
        // is revealed last.
        scene.world().showSection(util.select().position(inspector), Direction.SOUTH);
        scene.idle(15);
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().blockSurface(inspector, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);
    }

    // ----------------------------------------------------------------------
    // Safe shutdown and loss of cooling
    // ----------------------------------------------------------------------

    private static Selection shutdownReactor(SceneBuildingUtil util) {
        // A 5 by 5 by 5 box that holds the core (5..7, 2..4, 6..8), its west wall at x 4, and the
        // controller at (6, 5, 7). Both shutdown scenes show it first.
        return util.select().fromTo(4, 1, 5, 8, 5, 9);
    }

    /**
     * The borax feed path: the tank column at (3, 1..2, 1), a y 2 slab over x 4 to 5 and z 1 to 4,
     * the pump drive at (5, 3, 1..2), and (5, 1..2, 0). The block (5, 2, 3) crosses the opening in
     * buildingWalls.
     */
    private static Selection feedLine(SceneBuildingUtil util) {
        return util.select().fromTo(5, 1, 0, 5, 2, 0)
                .add(util.select().fromTo(3, 1, 1, 3, 2, 1))
                .add(util.select().fromTo(4, 2, 1, 5, 2, 4))
                .add(util.select().fromTo(5, 3, 1, 5, 3, 2));
    }

    /**
     * The bleed path: from the reactor at (7, 3, 2..4) through the wall opening at (7, 3, 3), east
     * along z 2 to x 14, with the pump drive at (8..9, 4, 2).
     */
    private static Selection bleedLine(SceneBuildingUtil util) {
        return util.select().fromTo(7, 3, 2, 7, 3, 4)
                .add(util.select().fromTo(8, 3, 2, 14, 3, 2))
                .add(util.select().fromTo(8, 4, 2, 9, 4, 2));
    }

    /**
     * Control rods fill the four corner columns of the 3 by 3 core at y 2 to 4.
     */
    private static Selection controlRods(SceneBuildingUtil util) {
        return util.select().fromTo(5, 2, 6, 5, 4, 6)
                .add(util.select().fromTo(7, 2, 6, 7, 4, 6))
                .add(util.select().fromTo(5, 2, 8, 5, 4, 8))
                .add(util.select().fromTo(7, 2, 8, 7, 4, 8));
    }

    /**
     * Fuel rods fill the four edge-centre columns, so with controlRods the 3 by 3 core is covered
     * except the centre column (6, 2..4, 7).
     */
    private static Selection fuelRods(SceneBuildingUtil util) {
        return util.select().fromTo(6, 2, 6, 6, 4, 6)
                .add(util.select().fromTo(5, 2, 7, 5, 4, 7))
                .add(util.select().fromTo(7, 2, 7, 7, 4, 7))
                .add(util.select().fromTo(6, 2, 8, 6, 4, 8));
    }

    /**
     * The walls of a 9 by 9 building from x 2 to 10 and z 3 to 11. The subtracted interior spans
     * the full height y 1 to 7, so there is no floor or roof. Two single blocks are left open
     * where the feed line (5, 2, 3) and bleed line (7, 3, 3) pass through.
     */
    private static Selection buildingWalls(SceneBuildingUtil util) {
        return util.select().fromTo(2, 1, 3, 10, 7, 11)
                .substract(util.select().fromTo(3, 1, 4, 9, 7, 10))
                .substract(util.select().position(5, 2, 3))
                .substract(util.select().position(7, 3, 3));
    }

    /**
     * The roof sits one layer above the walls' top at y 7 and covers the same footprint, so it can
     * be shown and removed apart from them.
     */
    private static Selection buildingRoof(SceneBuildingUtil util) {
        return util.select().fromTo(2, 8, 3, 10, 8, 11);
    }

    public static void safeShutdown(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = PlantPonderText.SAFE_SHUTDOWN;
        PlantPonderText.Script lines = text.script();
        scene.title(text.id(), text.title().english());
        // The same plate, scale and offset as lossOfCooling. Both build their layouts from the
        // shared selection helpers.
        scene.configureBasePlate(0, 0, SHUTDOWN_SIZE);
        scene.scaleSceneView(0.50f);
        scene.setSceneOffsetY(1);

        // Positions in the shared shutdown layout. The controller sits on top of the core box, and
        // bleedEnd is the far east end of the bleed line.
        BlockPos controller = util.grid().at(6, 5, 7);
        BlockPos outputPort = util.grid().at(7, 3, 5);
        BlockPos acidTank = util.grid().at(3, 2, 1);
        BlockPos feedPump = util.grid().at(5, 2, 2);
        BlockPos bleedPump = util.grid().at(8, 3, 2);
        BlockPos bleedEnd = util.grid().at(14, 3, 2);
        // West wall of the core, hidden to show the rods inside.
        Selection westWall = util.select().fromTo(4, 2, 6, 4, 4, 8);

        scene.showBasePlate();
        scene.idle(10);

        scene.world().showSection(shutdownReactor(util), Direction.DOWN);
        scene.idle(15);
        // A light cloud above the controller for 90 ticks, while the first bubble introduces the
        // running reactor.
        scene.effects().emitParticles(util.vector().topOf(controller),
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, 0.04, 0)), 1, 90);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(controller))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // Hiding the west wall exposes the core columns behind it; the wall is shown again before
        // the tank appears.
        scene.world().hideSection(westWall, Direction.WEST);
        scene.idle(15);
        // Green marks the corner control rods and red the edge fuel rods, both outlined for 110
        // ticks to match the bubble.
        scene.overlay().showOutline(PonderPalette.GREEN, "rods", controlRods(util), 110);
        scene.overlay().showOutline(PonderPalette.RED, "fuel", fuelRods(util), 110);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(util.grid().at(5, 3, 6), Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // Borax tank.
        scene.world().showSection(westWall, Direction.WEST);
        scene.idle(10);
        // The tank column is shown on its own here, so the feed path shown next subtracts it to
        // avoid showing the same blocks twice.
        scene.world().showSection(util.select().fromTo(3, 1, 1, 3, 2, 1), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showControls(util.vector().topOf(acidTank), Pointing.DOWN, 60)
                .withItem(new ItemStack(AllNuclearItems.BORAX_SALT.get()));
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(acidTank))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // Feed path.
        scene.world().showSection(feedLine(util).substract(util.select().fromTo(3, 1, 1, 3, 2, 1)), Direction.DOWN);
        scene.idle(10);
        // The feed drive at (5, 3, 1..2) turns, and the pump under it counter-rotates.
        spin(scene, util.select().fromTo(5, 3, 1, 5, 3, 2), util.select().position(feedPump), KINETIC);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector().blockSurface(feedPump, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // Bleed path.
        scene.world().showSection(bleedLine(util), Direction.DOWN);
        scene.idle(10);
        // Runs the bleed drive while the bleed path is described.
        spin(scene, util.select().fromTo(8, 4, 2, 9, 4, 2), util.select().position(bleedPump), KINETIC);
        // Clouds drift east and up from the bleed line's far end for 200 ticks, covering both
        // bleed bubbles.
        scene.effects().emitParticles(util.vector().blockSurface(bleedEnd, Direction.EAST),
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0.03, 0.04, 0)), 1, 200);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(outputPort, Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(bleedEnd))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // Goggles on the controller.
        scene.overlay().showControls(util.vector().topOf(controller), Pointing.DOWN, 90)
                .withItem(new ItemStack(BuiltInRegistries.ITEM.get(
                        ResourceLocation.fromNamespaceAndPath("create", "goggles"))));
        // The pointer holds Create's goggles item, looked up by id in the item registry, over the
        // controller.
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(controller))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);
    }

    public static void lossOfCooling(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = PlantPonderText.LOSS_OF_COOLING;
        PlantPonderText.Script lines = text.script();
        scene.title(text.id(), text.title().english());
        // Same plate and view setup as the shutdown scene, so both show one layout from the same
        // angle.
        scene.configureBasePlate(0, 0, SHUTDOWN_SIZE);
        scene.scaleSceneView(0.50f);
        scene.setSceneOffsetY(1);

        BlockPos controller = util.grid().at(6, 5, 7);
        BlockPos feedPump = util.grid().at(5, 2, 2);
        BlockPos feedMotor = util.grid().at(5, 3, 1);
        BlockPos bleedPump = util.grid().at(8, 3, 2);
        BlockPos westRecombiner = util.grid().at(2, 4, 7);
        BlockPos northRecombiner = util.grid().at(9, 5, 3);
        // The drive selections and the west wall match ranges from the shutdown scene. core is the
        // full 3 by 3 by 3 rod block used for the cladding outline.
        Selection feedDrive = util.select().fromTo(5, 3, 1, 5, 3, 2);
        Selection bleedDrive = util.select().fromTo(8, 4, 2, 9, 4, 2);
        Selection westWall = util.select().fromTo(4, 2, 6, 4, 4, 8);
        Selection core = util.select().fromTo(5, 2, 6, 7, 4, 8);

        // The feed pump runs briefly, then stops.
        scene.showBasePlate();
        scene.idle(10);
        // All three shared sections appear together. Here feedLine is shown whole, tank included,
        // since nothing from it was shown before.
        scene.world().showSection(shutdownReactor(util), Direction.DOWN);
        scene.world().showSection(feedLine(util), Direction.DOWN);
        scene.world().showSection(bleedLine(util), Direction.DOWN);
        scene.idle(10);
        // The feed pump runs for only 20 ticks before stopping, which starts the loss-of-cooling
        // sequence.
        spin(scene, feedDrive, util.select().position(feedPump), KINETIC);
        scene.idle(20);
        spin(scene, feedDrive, util.select().position(feedPump), 0);
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(feedPump, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        scene.world().hideSection(westWall, Direction.WEST);
        scene.idle(15);
        // Thicker, faster steam than the shutdown scene: three particles per burst rising at 0.10.
        scene.effects().emitParticles(util.vector().topOf(controller),
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, 0.10, 0)), 3, 90);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().centerOf(util.grid().at(5, 3, 7)))
                .placeNearTarget();
        scene.idle(100);
        // Outlines the whole core in red while smoke rises from its centre at (6, 3, 7).
        scene.overlay().showOutline(PonderPalette.RED, "cladding", core, 100);
        scene.effects().emitParticles(
                util.vector().centerOf(util.grid().at(6, 3, 7)),
                scene.effects().simpleParticleEmitter(ParticleTypes.LARGE_SMOKE, new Vec3(0, 0.05, 0)), 1, 90);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(util.grid().at(5, 3, 7), Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
        // Closes the core's west side again before the building goes up around it.
        scene.world().showSection(westWall, Direction.WEST);
        scene.idle(10);

        // The building around the reactor, with its roof as a separate section.
        scene.world().showSection(buildingWalls(util), Direction.DOWN);
        scene.idle(10);
        // The roof is its own independent section, so the explosion can lift it off while the
        // walls stay.
        ElementLink<WorldSectionElement> roof = scene.world().showIndependentSection(buildingRoof(util), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(6, 8, 7)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // Explosion blows the roof off.
        scene.effects().emitParticles(util.vector().topOf(util.grid().at(6, 8, 7)),
                scene.effects().simpleParticleEmitter(ParticleTypes.EXPLOSION_EMITTER, Vec3.ZERO), 1, 2);
        scene.effects().emitParticles(util.vector().topOf(util.grid().at(6, 8, 7)),
                scene.effects().simpleParticleEmitter(ParticleTypes.LARGE_SMOKE, new Vec3(0, 0.10, 0)), 4, 60);
        // The explosion particles last only 2 ticks and the smoke 60. The roof leaves upward in
        // the same tick.
        scene.world().hideIndependentSection(roof, Direction.UP);
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(util.grid().at(6, 7, 7)))
                .placeNearTarget();
        scene.idle(120);

        // Rebuilds the building in containment concrete. The walls are swapped in place while
        // visible, and the roof blocks are set while hidden.
        BlockState concrete = PwrRegistry.CONTAINMENT_CONCRETE.get().defaultBlockState();
        scene.world().setBlocks(buildingWalls(util), concrete, true);
        scene.world().setBlocks(buildingRoof(util), concrete, false);
        // Both recombiner positions lie inside the wall selection, at x 2 and z 3. They must be
        // placed after the concrete setBlocks, or the wall fill would overwrite them.
        scene.world().setBlock(westRecombiner, PwrRegistry.RECOMBINER.get().defaultBlockState(), false);
        scene.world().setBlock(northRecombiner, PwrRegistry.RECOMBINER.get().defaultBlockState(), false);
        scene.idle(10);
        // Shows the concrete roof again as an ordinary section; the earlier roof link is not
        // reused.
        scene.world().showSection(buildingRoof(util), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showOutline(PonderPalette.GREEN, "recombiners",
                util.select().position(westRecombiner).add(util.select().position(northRecombiner)), 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().blockSurface(westRecombiner, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // Runs the bleed pump while its line from x 9 to 14 is outlined, then stops it before the
        // feed restarts.
        spin(scene, bleedDrive, util.select().position(bleedPump), KINETIC);
        scene.overlay().showOutline(PonderPalette.RED, "bleed",
                util.select().fromTo(9, 3, 2, 14, 3, 2), 90);
        scene.overlay().showText(90)
                .text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(12, 3, 2)))
                .placeNearTarget();
        scene.idle(100);

        // Stops the bleed and restarts the feed drive, so only one of the two pumps runs at a
        // time.
        spin(scene, bleedDrive, util.select().position(bleedPump), 0);
        spin(scene, feedDrive, util.select().position(feedPump), KINETIC);
        scene.overlay().showOutline(PonderPalette.GREEN, "drive", feedDrive, 100);
        scene.overlay().showText(100)
                .text(lines.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().blockSurface(feedMotor, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
    }

    // ----------------------------------------------------------------------
    // Shared helpers
    // ----------------------------------------------------------------------

    /** Drives the motor and cog at the given speed and counter-rotates the pump. */
    private static void spin(CreateSceneBuilder scene, Selection motorAndCog, Selection pump, int speed) {
        // Negating the speed turns the pump against its drive. Passing 0 stops both, which the
        // scenes use to halt a pump.
        scene.world().setKineticSpeed(motorAndCog, speed);
        scene.world().setKineticSpeed(pump, -speed);
    }

    /**
     * Places six cloud emitters evenly on a ring around the tower crown to form a plume.
     */
    private static void plume(CreateSceneBuilder scene, SceneBuildingUtil util) {
        // (10.5, 12.6, 10.5) is the centre of the tower's 6 to 14 footprint, near the top of its
        // highest course.
        Vec3 crown = util.vector().of(10.5, 12.6, 10.5);
        // Six emitters, 60 degrees (PI / 3) apart on a ring of radius 1.2. For example, i = 0
        // gives offset (1.2, 0, 0), and i = 1 gives about (0.6, 0, 1.04).
        for (int i = 0; i < 6; i++) {
            Vec3 offset = new Vec3(Math.cos(i * Math.PI / 3) * 1.2, 0, Math.sin(i * Math.PI / 3) * 1.2);
            scene.effects().emitParticles(crown.add(offset),
                    scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0, 0.12, 0)), 1, 120);
        }
    }

    /**
     * Returns the state unchanged when it has no OPEN property, so scenes can call this on any
     * block without an exception from setValue.
     */
    private static BlockState withOpen(BlockState state, boolean open) {
        return state.hasProperty(BlockStateProperties.OPEN)
                ? state.setValue(BlockStateProperties.OPEN, open) : state;
    }

    /**
     * Same guard for POWER. The scenes pass only 15 and 0, the ends of the vanilla redstone power
     * range.
     */
    private static BlockState withPower(BlockState state, int power) {
        return state.hasProperty(BlockStateProperties.POWER)
                ? state.setValue(BlockStateProperties.POWER, power) : state;
    }

    /**
     * A ring of walls around a 7 by 7 interior from y 1 to 8. Because the interior spans every
     * wall layer, there is no floor or roof; controlSafety shows its roof at y 9 separately.
     */
    private static Selection containmentWalls(SceneBuildingUtil util) {
        return util.select().fromTo(5, 1, 5, 13, 8, 13)
                .substract(util.select().fromTo(6, 1, 6, 12, 8, 12));
    }

    /**
     * Starts from every block in the scene and removes the cask and melter level (8..12, 9..10,
     * 1..5) and the repository volume (7..13, 1..2, 1..3). The waste scene reveals both later.
     */
    private static Selection ground(SceneBuildingUtil util) {
        return util.select().everywhere()
                .substract(util.select().fromTo(8, 9, 1, 12, 10, 5))
                .substract(util.select().fromTo(7, 1, 1, 13, 2, 3));
    }

    /**
     * The repository volume minus the four blocks shown on their own: the inspector at x 7 and the
     * three stored canisters at x 8, 10 and 12. The bentonite position (9, 1, 1) stays in the
     * fill.
     */
    private static Selection bentoniteFill(SceneBuildingUtil util) {
        return util.select().fromTo(7, 1, 1, 13, 2, 3)
                .substract(util.select().position(7, 1, 1))
                .substract(util.select().position(8, 1, 1))
                .substract(util.select().position(10, 1, 1))
                .substract(util.select().position(12, 1, 1));
    }

    /** Registry access of the client level, or an empty one when no level is loaded. */
    private static HolderLookup.Provider registries() {
        // Uses the loaded client level's registry access. When no level is loaded it falls back to
        // RegistryAccess.EMPTY, so module writing always gets a provider.
        Level level = Minecraft.getInstance().level;
        return level != null ? level.registryAccess() : RegistryAccess.EMPTY;
    }

    /** Writes up to four modules into the desk's slots. */
    private static void modules(CompoundTag nbt, ControlModule... modules) {
        HolderLookup.Provider registries = registries();
        ListTag list = new ListTag();
        // Stops at four slots. Extra modules are ignored, and an empty argument list writes an
        // empty Modules list.
        for (int slot = 0; slot < modules.length && slot < 4; slot++) {
            // Each module writes its own tag, and the loop index is added as Slot, so argument
            // order decides slot position.
            CompoundTag entry = modules[slot].write(registries);
            entry.putInt("Slot", slot);
            list.add(entry);
        }
        // put replaces any Modules list the desk NBT already had, so the desk shows only these
        // modules.
        nbt.put("Modules", list);
    }

    /** Stores the encoded target position under "Target". */
    private static CompoundTag target(CompoundTag tag, GlobalPos target) {
        // If encoding fails, result() is empty and no Target key is written. The tag is still
        // returned, so callers can chain on it either way.
        GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, target).result().ifPresent(encoded ->
                tag.put("Target", encoded));
        return tag;
    }

    /** Fills the annunciator with six reactor windows. */
    private static void annunciatorWindows(CompoundTag nbt, GlobalPos reactor) {
        // {metric, short label} per window.
        String[][] windows = {
                {"PRESSURE_HIGH", "PRESS HI"}, {"SUBCOOLING_LOW", "SUBCOOL LO"},
                {"PZR_LEVEL", "PZR LEVEL"}, {"LOSS_OF_FLOW", "FLOW LO"},
                {"TEMPERATURE", "CORE TEMP"}, {"SCRAM", "SCRAM"}};
        // One window tag per row of the table, in table order, each pointing at the same reactor
        // target.
        ListTag list = new ListTag();
        for (String[] window : windows) {
            // target() returns the tag it was given, so each new window tag gets its Target
            // written in place.
            CompoundTag tag = target(new CompoundTag(), reactor);
            tag.putString("Kind", "REACTOR");
            tag.putString("Metric", window[0]);
            // Every window gets the same Setting of 50; only Metric and Label differ between
            // windows.
            tag.putInt("Setting", 50);
            tag.putString("Label", window[1]);
            list.add(tag);
        }
        nbt.put("Windows", list);
        // Six State entries, one per window in the same order as the table, so the array length
        // must match the windows list.
        nbt.put("States", new IntArrayTag(new int[]{0x101, 0x102, 0, 3, 0, 0}));
        nbt.putInt("FirstOut", 0);
        // The first-out record is the block at (1, 1, 3), the annunciator's own grid position,
        // stored as a long. Moving the panel means changing this literal as well.
        nbt.putLong("BoardFirstOut", new BlockPos(1, 1, 3).asLong());
        nbt.putInt("BoardFirstOutWindow", 0);
    }

    /** A pre-filled recorder: reactor target, three pens and 60 samples of each trace. */
    private static void chart(CompoundTag nbt, GlobalPos reactor) {
        // The recorder tag itself carries the Target, unlike the annunciator, where each window
        // has its own.
        target(nbt, reactor);
        nbt.putString("Kind", "REACTOR");
        ListTag pens = new ListTag();
        for (String pen : new String[]{"REACTOR_POWER", "REACTOR_TEMPERATURE", "REACTOR_PRESSURE"}) {
            pens.add(StringTag.valueOf(pen));
        }
        nbt.put("Pens", pens);
        nbt.putInt("Paper", 32);
        // 60 samples per pen. Drawn is set to the same count, so it agrees with the trace length.
        int n = 60;
        nbt.putLong("Drawn", n);
        // One byte array per pen, in the same order as Pens: power, temperature, pressure.
        byte[][] traces = new byte[3][n];
        for (int i = 0; i < n; i++) {
            // t runs from 0 at i = 0 to exactly 1 at i = 59, because the divisor is n - 1.
            float t = (float) i / (n - 1);
            // Power ramps linearly from 0.10 and is capped at 0.75. At i = 34 it is about 0.734,
            // and from i = 35 (about 0.752 before the cap) it holds at 0.75. A small sine ripple
            // of amplitude 0.02 is added on top.
            float power = Math.min(0.75f, 0.10f + t * 1.10f);
            traces[0][i] = ChartBuffer.quantize(power + 0.02f * (float) Math.sin(i * 0.9));
            // Temperature rises toward a plateau: 0.20 at t = 0, about 0.487 at i = 20, and about
            // 0.628 at t = 1.
            traces[1][i] = ChartBuffer.quantize(0.20f + 0.45f * (1 - (float) Math.exp(-3f * t)));
            // Pressure stays near 0.60 with a slow ripple of amplitude 0.03.
            traces[2][i] = ChartBuffer.quantize(0.60f + 0.03f * (float) Math.sin(i * 0.35));
        }
        // Pens are stored as Trace0, Trace1 and Trace2, matching their order in the Pens list.
        for (int pen = 0; pen < 3; pen++) nbt.putByteArray("Trace" + pen, traces[pen]);
    }

}
