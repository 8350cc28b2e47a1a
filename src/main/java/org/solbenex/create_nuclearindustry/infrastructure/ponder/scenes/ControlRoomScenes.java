/*
 * Builds the control-room Ponder scenes by scripting a fixed room: every public scene wraps the
 * SceneBuilder in a CreateSceneBuilder and pulls its texts one at a time from a PlantPonderText
 * script, so the order of lines.next() calls must match the order of the script's lines. The four
 * room scenes first call begin, which sets the title, the 19-block plate and the starting view,
 * and writes NBT into every desk, monitor, annunciator panel and chart recorder while nothing is
 * visible yet. Animation is done by rewriting that NBT or the block states and then idling. Desk
 * changes go through the refit overloads, which all end in one writer that serializes a
 * ControlRoomLayout.Fit. The servo scene is separate: it builds a small kinetic setup on a 7-block
 * plate.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.content.redstone.analogLever.AnalogLeverBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.Arrays;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.MonitorConfig;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.MonitorTheme;
import org.solbenex.create_nuclearindustry.controlroom.NuclearAlarmBlock;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModuleItem;
import org.solbenex.create_nuclearindustry.controlroom.desk.CoreMap;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlock;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorRedstonePortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.RedstonePortMode;

/**
 * The control-room ponders, played in the room laid out by {@link ControlRoomLayout}:
 *
 *  - {@link #controlRoom} — a walk around the room: console, back board, screen, corners and east wall.
 *  - {@link #modules}     — fitting, removing and using desk modules: the guarded button, buttons,
 *    the pressurizer spray and the controller.
 *  - {@link #instruments} — the instruments: LEDs, bargraph, core map, annunciator and its lamp test,
 *    the chart recorder and its roll, and the alarms.
 *  - {@link #signals}     — cabling a desk out: a lamp, a redstone link, an advanced redstone link and
 *    the reactor's redstone ports.
 *  - {@link #servo}       — the servo on its own, driving a pulley.
 */
public class ControlRoomScenes {
    /** Base plate size of the room scenes. */
    private static final int PLATE = 19;

    /**
     * Passed as the duration of every PonderZoom.to call in this class, so all view changes in the
     * room scenes take the same number of ticks.
     */
    private static final int ZOOM_TICKS = 25;

    /**
     * begin reads this view's first component back through scale() to set the initial scene scale,
     * and it is also the view each room scene starts from and returns to at its end.
     */
    private static final PonderZoom.View WHOLE = new PonderZoom.View(
            0.7F, 9.0F, 11.0F, -1.0F);
    /**
     * Used in controlRoom while the linker is shown on the SCRAM desk and again for the two corner
     * desks.
     */
    private static final PonderZoom.View CONSOLE = new PonderZoom.View(
            1.1F, 9.0F, 12.0F, -1.0F);
    /**
     * The three desk views differ only in their second component, which steps 6, 9 and 12 for the
     * west, centre and east desks; their first component, 3.0, is the largest of all the views.
     */
    private static final PonderZoom.View CENTRE_DESKS = new PonderZoom.View(
            3.0F, 9.0F, 13.0F, -1.0F);
    private static final PonderZoom.View WEST_DESKS = new PonderZoom.View(
            3.0F, 6.0F, 13.0F, -1.0F);
    private static final PonderZoom.View EAST_DESKS = new PonderZoom.View(
            3.0F, 12.0F, 13.0F, -1.0F);
    /**
     * Used in controlRoom while the back board's lower panels are outlined.
     */
    private static final PonderZoom.View BOARD = new PonderZoom.View(
            1.0F, 9.0F, 16.0F, -4.0F);
    /**
     * Used in controlRoom while the monitor bank is outlined and the wrench is shown on it.
     */
    private static final PonderZoom.View SCREEN = new PonderZoom.View(
            1.6F, 9.0F, 16.0F, -3.5F);
    /**
     * Used in instruments for loading paper into the chart recorder and taking the roll out.
     */
    private static final PonderZoom.View BOARD_WEST = new PonderZoom.View(
            2.4F, 2.0F, 16.0F, -2.5F);
    /**
     * Used in instruments for the annunciator sequence, its lamp test and the alarms.
     */
    private static final PonderZoom.View BOARD_TOP = new PonderZoom.View(
            2.0F, 8.0F, 16.0F, -6.5F);
    /**
     * Each time this view is used, it comes after a turn by FACE_EAST_WALL and before a turn by
     * -FACE_EAST_WALL.
     */
    private static final PonderZoom.View EAST_WALL = new PonderZoom.View(
            2.2F, 16.0F, 11.0F, -3.5F);
    /**
     * Used once, in controlRoom, while the text points at the supervisor LEDs.
     */
    private static final PonderZoom.View TABLES = new PonderZoom.View(
            2.4F, 9.0F, 6.0F, -1.0F);
    /**
     * Used in signals for the desk at the west arm's end, where the lamp and the two kinds of link
     * are placed.
     */
    private static final PonderZoom.View WEST_ARM_VIEW = new PonderZoom.View(
            2.4F, 3.0F, 9.0F, -1.0F);

    /** Close view of the stand-in reactor built in the room's corner. */
    private static final PonderZoom.View STAND_IN = new PonderZoom.View(
            2.0F, 1.0F, 1.0F, 0.0F);

    /** Yaw that points the camera square at the east-wall board. */
    private static final float FACE_EAST_WALL = -45.0F;

    // --- controlRoom ----------------------------------------------------------------------

    public static void controlRoom(SceneBuilder builder, SceneBuildingUtil util) {
        // Walks through the room. The sections are dropped in one by one rather than through
        // showRoom, and the texts then follow the script order across the room's views.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.CONTROL_ROOM;
        PlantPonderText.Script lines = text.script();
        // This has to run before showBasePlate: it sets the plate size and the starting view and
        // dresses every block entity, so the sections appear already configured.
        begin(scene, util, text);

        scene.showBasePlate();
        scene.idle(10);
        // The sections come in as walls, back board, east board, console and supervisor tables,
        // with the idles staggering them 8 to 15 ticks apart.
        scene.world().showSection(walls(util), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(backBoard(util), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(eastBoard(util), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(console(util), Direction.DOWN);
        scene.idle(8);
        scene.world().showSection(supervisor(util), Direction.DOWN);
        scene.idle(15);

        // Each text in this scene is followed by an idle ten ticks longer than its duration, e.g.
        // 120 shown and then 130 idled, so one box is gone before the next appears.
        scene.overlay().showText(120)
            .text(lines.next())
            .pointAt(util.vector().topOf(ControlRoomLayout.SCRAM_DESK))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(130);

        // Linking the console with the linker, then clearing the link while sneaking.
        PonderZoom.to(scene, CONSOLE, ZOOM_TICKS);
        // linker() builds a fresh stack for each use; this right-click hint and the sneaking one
        // below point at the same spot on top of the SCRAM desk.
        scene.overlay().showControls(util.vector().topOf(ControlRoomLayout.SCRAM_DESK),
            Pointing.DOWN, 80).rightClick().withItem(linker());
        scene.overlay().showText(130)
            .text(lines.next())
            .pointAt(util.vector().topOf(ControlRoomLayout.SCRAM_DESK))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(140);
        // The same spot with whileSneaking and a shorter 50-tick hint; it goes with the text about
        // clearing the link.
        scene.overlay().showControls(util.vector().topOf(ControlRoomLayout.SCRAM_DESK),
            Pointing.DOWN, 50).rightClick().whileSneaking().withItem(linker());
        scene.overlay().showText(100)
            .text(lines.next())
            .pointAt(util.vector().topOf(ControlRoomLayout.SCRAM_DESK))
            .placeNearTarget();
        scene.idle(110);

        // desks(util) picks only the front row and the two arms, not the whole console rectangle,
        // and the text points at the east arm.
        scene.overlay().showOutline(PonderPalette.GREEN, "console", desks(util), 130);
        scene.overlay().showText(130)
            .text(lines.next())
            .colored(PonderPalette.GREEN)
            .pointAt(util.vector().topOf(ControlRoomLayout.EAST_ARM))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(140);

        // The back board's panels.
        PonderZoom.to(scene, BOARD, ZOOM_TICKS);
        // wallPanels leaves out the monitor bank and the four chart-recorder blocks, so the
        // outline covers only the remaining lower panels.
        scene.overlay().showOutline(PonderPalette.GREEN, "board", wallPanels(util), 120);
        scene.overlay().showText(120)
            .text(lines.next())
            .colored(PonderPalette.GREEN)
            .pointAt(util.vector().blockSurface(ControlRoomLayout.BACK_TRENDS, Direction.NORTH))
            .placeNearTarget();
        scene.idle(130);

        // The screen, pointed at in the middle of the bank.
        PonderZoom.to(scene, SCREEN, ZOOM_TICKS);
        // The north face of (9, 3, 17) lies inside the outlined bank, which runs x 6 to 11 and y 2
        // to 4 at z 17; it is reused for both the wrench hint and the following text.
        Vec3 screen = util.vector().blockSurface(new BlockPos(9, 3, 17), Direction.NORTH);
        scene.overlay().showOutline(PonderPalette.WHITE, "screen",
            util.select().fromTo(6, 2, 17, 11, 4, 17), 120);
        scene.overlay().showText(120)
            .text(lines.next())
            .pointAt(screen)
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(130);

        // Configuring the screen with the wrench.
        scene.overlay().showControls(screen, Pointing.DOWN, 60).rightClick().withItem(wrench());
        scene.overlay().showText(100)
            .text(lines.next())
            .pointAt(screen)
            .placeNearTarget();
        scene.idle(110);

        // The two corner desks.
        PonderZoom.to(scene, CONSOLE, ZOOM_TICKS);
        // add() joins the two single-block selections, so one outline under the key "corners"
        // covers both corner desks.
        scene.overlay().showOutline(PonderPalette.BLUE, "corners",
            util.select().position(ControlRoomLayout.WEST_CORNER).add(
                util.select().position(ControlRoomLayout.EAST_CORNER)), 110);
        scene.overlay().showText(120)
            .text(lines.next())
            .colored(PonderPalette.BLUE)
            .pointAt(util.vector().topOf(ControlRoomLayout.EAST_CORNER))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(130);

        // Turn to the east wall's tokamak panels.
        PonderCamera.turn(scene, FACE_EAST_WALL);
        PonderZoom.to(scene, EAST_WALL, ZOOM_TICKS);
        scene.overlay().showOutline(PonderPalette.GREEN, "tokamak", eastPanels(util), 120);
        scene.overlay().showText(120)
            .text(lines.next())
            .pointAt(util.vector().blockSurface(ControlRoomLayout.PLASMA_PANEL, Direction.WEST))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(130);

        PonderCamera.turn(scene, -FACE_EAST_WALL);
        PonderZoom.to(scene, TABLES, ZOOM_TICKS);
        scene.overlay().showText(120)
            .text(lines.next())
            .pointAt(util.vector().topOf(ControlRoomLayout.SUPERVISOR_LEDS))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(130);

        // The last text points back at the SCRAM desk from the centre view before zooming out to
        // WHOLE.
        PonderZoom.to(scene, CENTRE_DESKS, ZOOM_TICKS);
        scene.overlay().showText(120)
            .text(lines.next())
            .pointAt(util.vector().topOf(ControlRoomLayout.SCRAM_DESK))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(130);

        PonderZoom.to(scene, WHOLE, ZOOM_TICKS);
        scene.idle(20);
    }

    // --- modules --------------------------------------------------------------------------

    public static void modules(SceneBuilder builder, SceneBuildingUtil util) {
        // Shows fitting, removing and pressing desk modules by rewriting the desks' module lists
        // with refit, with short idles between states so each change can be seen.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.CONTROL_MODULES;
        PlantPonderText.Script lines = text.script();
        begin(scene, util, text);

        // fitAt throws IllegalStateException when the layout has no fit at the position, so a
        // layout change that drops this desk fails when the scene is built.
        ControlRoomLayout.Fit scram = fitAt(ControlRoomLayout.SCRAM_DESK);

        // Start with the SCRAM desk's first slot empty, so the guarded button can be fitted.
        refit(scene, util, scram, 0, null);
        // The refit runs before showRoom, so slot 0 is already empty when the room drops in.
        showRoom(scene, util);
        PonderZoom.to(scene, CENTRE_DESKS, ZOOM_TICKS);

        // slot() puts slot 0 at the desk's front right: the SCRAM desk's block position plus
        // (0.75, 0.8, 0.35).
        Vec3 guardedSlot = slot(ControlRoomLayout.SCRAM_DESK, 0);
        scene.overlay().showControls(guardedSlot, Pointing.DOWN, 50).rightClick()
            .withItem(ControlModuleItem.stackOf(ModuleType.GUARDED_BUTTON));
        scene.idle(20);
        // The layout's own face 0 is put back, so the guarded button appears in the slot that was
        // emptied.
        refit(scene, util, scram, 0, scram.faces()[0]);
        scene.overlay().showText(110)
            .text(lines.next())
            .pointAt(guardedSlot)
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(120);

        Vec3 controllerSlot = slot(ControlRoomLayout.CONTROLLER_DESK, 0);
        scene.overlay().showControls(controllerSlot, Pointing.DOWN, 60).rightClick()
            .withItem(wrench());
        scene.overlay().showText(110)
            .text(lines.next())
            .pointAt(controllerSlot)
            .placeNearTarget();
        scene.idle(120);

        // Taking a module out with the wrench drops it as an item.
        BlockPos pulseDesk = new BlockPos(13, 1, 13);
        // The pulse desk is given by a literal coordinate instead of a layout constant, but fitAt
        // still needs the layout to have a fit at (13, 1, 13).
        ControlRoomLayout.Fit pulse = fitAt(pulseDesk);
        Vec3 pulseSlot = slot(pulseDesk, 0);
        scene.overlay().showControls(pulseSlot, Pointing.DOWN, 50).rightClick()
            .whileSneaking().withItem(wrench());
        scene.idle(20);
        // The slot is emptied first, and then an item entity with the push-button module spawns
        // 0.3 above the slot, moving up and slightly north (negative z).
        refit(scene, util, pulse, 0, null);
        ElementLink<EntityElement> dropped = scene.world().createItemEntity(
            pulseSlot.add(0, 0.3, 0), new Vec3(0, 0.15, -0.05),
            ControlModuleItem.stackOf(ModuleType.PUSH_BUTTON));
        scene.overlay().showText(110).text(lines.next()).pointAt(pulseSlot).placeNearTarget();
        scene.idle(120);
        // The dropped item is discarded before the module is refitted, so it does not stay on
        // screen through the following steps.
        scene.world().modifyEntity(dropped, Entity::discard);
        refit(scene, util, pulse, 0, pulse.faces()[0]);

        // A button press: the button shows pressed, then springs back.
        Vec3 buttonSlot = slot(ControlRoomLayout.SCRAM_DESK, 2);
        // No item is shown on this hint, unlike the fitting and wrench steps above.
        scene.overlay().showControls(buttonSlot, Pointing.DOWN, 40).rightClick();
        scene.overlay().showText(110)
            .text(lines.next())
            .pointAt(buttonSlot)
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(10);
        // withShown(1.0F) shows slot 2 pressed for 8 ticks, and then the layout's face springs it
        // back.
        refit(scene, util, scram, 2, scram.faces()[2].withShown(1.0F));
        scene.idle(8);
        refit(scene, util, scram, 2, scram.faces()[2]);
        // 102 makes the button step total 10 + 8 + 102 = 120 ticks, ten more than the 110-tick
        // text.
        scene.idle(102);

        // The guard: lift the cover, press, then close it again while sneaking.
        scene.overlay().showControls(guardedSlot, Pointing.DOWN, 40).rightClick();
        scene.idle(10);
        // withCover(true) on the layout face opens the guard without pressing it.
        refit(scene, util, scram, 0, scram.faces()[0].withCover(true));
        scene.overlay().showText(120)
            .text(lines.next())
            .colored(PonderPalette.RED)
            .pointAt(guardedSlot)
            .placeNearTarget();
        scene.idle(50);
        scene.overlay().showControls(guardedSlot, Pointing.DOWN, 30).rightClick();
        scene.idle(10);
        // The single-slot refit always copies the layout's faces, so it cannot keep an earlier
        // change in another slot; the four-face form is used here because slot 0 and slot 1 change
        // together.
        refit(scene, util, scram, scram.faces()[0].withCover(true).withShown(1.0F),
            scram.faces()[1].withShown(1.0F), scram.faces()[2], scram.faces()[3]);
        scene.idle(10);
        // Slot 0 is released but keeps its cover open, while slot 1 stays at 1.0 until the full
        // reset.
        refit(scene, util, scram, scram.faces()[0].withCover(true), scram.faces()[1].withShown(1.0F),
            scram.faces()[2], scram.faces()[3]);
        scene.idle(60);
        scene.overlay().showControls(guardedSlot, Pointing.DOWN, 40).rightClick().whileSneaking();
        scene.idle(10);
        // Closing the guard while sneaking returns face 0 to the layout's state, and slot 1 still
        // keeps its 1.0.
        refit(scene, util, scram, scram.faces()[0], scram.faces()[1].withShown(1.0F),
            scram.faces()[2], scram.faces()[3]);
        scene.overlay().showText(90)
            .text(lines.next())
            .pointAt(guardedSlot)
            .placeNearTarget();
        scene.idle(100);
        // Passing the layout's own array resets all four slots at once, including slot 1.
        refit(scene, util, scram, scram.faces());

        // The pressurizer desk's spray control.
        PonderZoom.to(scene, WEST_DESKS, ZOOM_TICKS);
        ControlRoomLayout.Fit pressurizer = fitAt(ControlRoomLayout.PRESSURIZER_DESK);
        // Slot 3 is the back-left position: desk position plus (0.25, 0.8, 0.7).
        Vec3 spray = slot(ControlRoomLayout.PRESSURIZER_DESK, 3);
        scene.overlay().showControls(spray, Pointing.DOWN, 40).rightClick();
        scene.idle(10);
        refit(scene, util, pressurizer, 3, pressurizer.faces()[3].withShown(1.0F));
        scene.overlay().showText(130)
            .text(lines.next())
            .pointAt(spray)
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(140);
        // After the 140-tick idle, slot 3 goes back to the layout's face.
        refit(scene, util, pressurizer, 3, pressurizer.faces()[3]);

        ControlRoomLayout.Fit controls = fitAt(ControlRoomLayout.CONTROLLER_DESK);
        Vec3 rodDial = slot(ControlRoomLayout.CONTROLLER_DESK, 2);
        scene.overlay().showControls(rodDial, Pointing.DOWN, 40).rightClick();
        scene.idle(10);
        // Slots 2 and 3 both change to 0.5 after a single click, so the four-face form is used
        // instead of the single-slot refit.
        refit(scene, util, controls, controls.faces()[0], controls.faces()[1],
            controls.faces()[2].withShown(0.5F), controls.faces()[3].withShown(0.5F));
        scene.overlay().showText(110)
            .text(lines.next())
            .pointAt(rodDial)
            .placeNearTarget();
        scene.idle(120);
        refit(scene, util, controls, controls.faces());

        // The controller module.
        Vec3 controller = slot(ControlRoomLayout.CONTROLLER_DESK, 0);
        scene.overlay().showText(120)
            .text(lines.next())
            .colored(PonderPalette.GREEN)
            .pointAt(controller)
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(130);
        scene.overlay().showControls(controller, Pointing.DOWN, 40).rightClick();
        scene.idle(10);
        // The controller in slot 0 is shown at 0.95 rather than 1.0 and is reset after 110 ticks.
        refit(scene, util, controls, 0, controls.faces()[0].withShown(0.95F));
        scene.overlay().showText(100)
            .text(lines.next())
            .pointAt(controller)
            .placeNearTarget();
        scene.idle(110);
        refit(scene, util, controls, controls.faces());

        PonderZoom.to(scene, EAST_DESKS, ZOOM_TICKS);
        // Slot 2 of the same (13, 1, 13) desk used for the pulse example: block position plus
        // (0.75, 0.8, 0.7).
        scene.overlay().showText(100)
            .text(lines.next())
            .pointAt(slot(new BlockPos(13, 1, 13), 2))
            .placeNearTarget();
        scene.idle(110);

        PonderZoom.to(scene, WHOLE, ZOOM_TICKS);
    }

    // --- instruments ----------------------------------------------------------------------

    public static void instruments(SceneBuilder builder, SceneBuildingUtil util) {
        // Steps through the instruments: LEDs, bargraph, core map and east-wall panels as desk
        // refits, then the annunciator, chart recorder and alarms as NBT and block-state writes.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.CONTROL_INSTRUMENTS;
        PlantPonderText.Script lines = text.script();
        begin(scene, util, text);

        showRoom(scene, util);
        PonderZoom.to(scene, EAST_DESKS, ZOOM_TICKS);

        ControlRoomLayout.Fit leds = fitAt(ControlRoomLayout.LED_DESK);
        scene.overlay().showOutline(PonderPalette.RED, "leds",
            util.select().position(ControlRoomLayout.LED_DESK), 110);
        scene.overlay().showText(130)
            .text(lines.next())
            .pointAt(slot(ControlRoomLayout.LED_DESK, 2))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(140);

        // Two LEDs driven far out of range, two with no reading at all.
        refit(scene, util, leds, led(leds.faces()[0], 1_000_000_000F),
            led(leds.faces()[1], 1_000_000_000F), led(leds.faces()[2], Float.NaN),
            led(leds.faces()[3], Float.NaN));
        scene.overlay().showText(80)
            .text(lines.next())
            .pointAt(slot(ControlRoomLayout.LED_DESK, 0))
            .placeNearTarget();
        scene.idle(90);
        // The layout's faces restore all four LEDs after 90 ticks.
        refit(scene, util, leds, leds.faces());

        ControlRoomLayout.Fit bars = fitAt(ControlRoomLayout.BAR_DESK);
        scene.overlay().showText(130)
            .text(lines.next())
            .pointAt(slot(ControlRoomLayout.BAR_DESK, 1))
            .placeNearTarget()
            .attachKeyFrame();
        // Slot 1 steps through five values 12 ticks apart, which takes 60 ticks; with the 80 idle
        // after it the step lasts 140 ticks against a 130-tick text.
        for (float shown : new float[] { 0.70F, 0.80F, 0.86F, 0.92F, 0.97F }) {
            scene.idle(12);
            refit(scene, util, bars, 1, bars.faces()[1].withShown(shown));
        }
        scene.idle(80);
        // The bargraph returns to the layout's face once the ramp ends.
        refit(scene, util, bars, bars.faces());

        PonderZoom.to(scene, WEST_DESKS, ZOOM_TICKS);
        scene.overlay().showText(90)
            .text(lines.next())
            .pointAt(slot(ControlRoomLayout.SCREEN_DESK, 0))
            .placeNearTarget();
        scene.idle(100);

        // The core map...
        PonderZoom.to(scene, CENTRE_DESKS, ZOOM_TICKS);
        ControlRoomLayout.Fit core = fitAt(ControlRoomLayout.CORE_MAP_DESK);
        scene.overlay().showText(140)
            .text(lines.next())
            .pointAt(util.vector().topOf(ControlRoomLayout.CORE_MAP_DESK))
            .placeNearTarget()
            .attachKeyFrame();
        // The 140-tick text is split into two 70-tick halves: first the map as laid out, then with
        // the rods changed.
        scene.idle(70);

        // ...and with every control rod fully inserted.
        ControlRoomLayout.Face inserted = coreWithRods(core.faces()[0], 1.0F);
        // The same derived face goes into all four slots, built from face 0 only. coreWithRods
        // clones the display, so the layout's face 0 is left unchanged for the restore below.
        refit(scene, util, core, inserted, inserted, inserted, inserted);
        scene.idle(70);
        refit(scene, util, core, core.faces());

        // The tokamak's east-wall panels.
        PonderCamera.turn(scene, FACE_EAST_WALL);
        PonderZoom.to(scene, EAST_WALL, ZOOM_TICKS);
        scene.overlay().showText(130)
            .text(lines.next())
            .pointAt(util.vector().blockSurface(ControlRoomLayout.PLASMA_PANEL, Direction.WEST))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(140);

        // The annunciator: alarm, acknowledge, then reset.
        PonderCamera.turn(scene, -FACE_EAST_WALL);
        PonderZoom.to(scene, BOARD_TOP, ZOOM_TICKS);
        // The annunciator's north face is both the linker target and the spot for the clicks that
        // follow.
        Vec3 window = util.vector().blockSurface(ControlRoomLayout.ANNUNCIATOR, Direction.NORTH);
        scene.overlay().showControls(window, Pointing.DOWN, 50).rightClick().withItem(linker());
        scene.overlay().showText(130)
            .text(lines.next())
            .pointAt(window)
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(140);

        // The window's state goes 1, then 2 ten ticks after the first click, then 3 after 45 more
        // ticks, and finally 0 with firstOut -1 after the second click; 50+10+45+35+10+20 = 170
        // ticks covers the 160-tick text.
        annunciatorState(scene, util, ControlRoomLayout.ANNUNCIATOR, 1, 0);
        scene.overlay().showText(160)
            .text(lines.next())
            .colored(PonderPalette.RED)
            .pointAt(window)
            .placeNearTarget();
        scene.idle(50);
        scene.overlay().showControls(window, Pointing.DOWN, 30).rightClick();
        scene.idle(10);
        annunciatorState(scene, util, ControlRoomLayout.ANNUNCIATOR, 2, 0);
        scene.idle(45);
        annunciatorState(scene, util, ControlRoomLayout.ANNUNCIATOR, 3, 0);
        scene.idle(35);
        scene.overlay().showControls(window, Pointing.DOWN, 30).rightClick();
        scene.idle(10);
        annunciatorState(scene, util, ControlRoomLayout.ANNUNCIATOR, 0, -1);
        scene.idle(20);

        // The lamp test on the annunciator board.
        Vec3 buttons = util.vector().of(1.30, 5.12, 17 + 13 / 16.0);
        scene.overlay().showControls(buttons, Pointing.DOWN, 30).rightClick();
        // The lamp test is set on the annunciator board, not the panel, and cleared 40 ticks
        // later, while the text stays for 120.
        lampTest(scene, util, true);
        // The redstone indicator is placed on the block above the panel.
        scene.effects().indicateRedstone(ControlRoomLayout.ANNUNCIATOR.above());
        scene.overlay().showText(120)
            .text(lines.next())
            .pointAt(buttons)
            .placeNearTarget();
        scene.idle(40);
        lampTest(scene, util, false);
        scene.idle(90);

        // Loading the chart recorder with paper.
        PonderZoom.to(scene, BOARD_WEST, ZOOM_TICKS);
        // The chart recorder's north face is used for both the paper hint and the sneak-click that
        // takes the roll out.
        Vec3 chart = util.vector().blockSurface(ControlRoomLayout.CHART_RECORDER, Direction.NORTH);
        scene.overlay().showControls(chart, Pointing.DOWN, 50).rightClick()
            .withItem(new ItemStack(Items.PAPER));
        scene.overlay().showText(110)
            .text(lines.next())
            .pointAt(chart)
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(120);

        // Taking the chart roll out.
        scene.overlay().showControls(chart, Pointing.DOWN, 40).rightClick().whileSneaking();
        scene.idle(10);
        // The roll spawns 0.2 north of the chart face, moving up and north, and is discarded after
        // 110 ticks so it is gone before the alarms step.
        ElementLink<EntityElement> roll = scene.world().createItemEntity(
            chart.add(0, 0, -0.2), new Vec3(0, 0.15, -0.08),
            new ItemStack(ControlRoom2Registry.CHART_ROLL.get()));
        scene.overlay().showText(100)
            .text(lines.next())
            .pointAt(chart)
            .placeNearTarget();
        scene.idle(110);
        scene.world().modifyEntity(roll, Entity::discard);

        // The alarms light up, then go dark again.
        PonderZoom.to(scene, BOARD_TOP, ZOOM_TICKS);
        // Both alarms are lit by setting LIT directly on their block states, and after 130 ticks
        // both are set back to false the same way.
        scene.world().modifyBlock(ControlRoomLayout.ALARM,
            state -> state.setValue(NuclearAlarmBlock.LIT, true), false);
        scene.world().modifyBlock(ControlRoomLayout.ALARM_EAST,
            state -> state.setValue(NuclearAlarmBlock.LIT, true), false);
        scene.effects().indicateRedstone(ControlRoomLayout.ALARM);
        scene.overlay().showText(120)
            .text(lines.next())
            .colored(PonderPalette.RED)
            .pointAt(util.vector().topOf(ControlRoomLayout.ALARM))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(130);
        scene.world().modifyBlock(ControlRoomLayout.ALARM,
            state -> state.setValue(NuclearAlarmBlock.LIT, false), false);
        scene.world().modifyBlock(ControlRoomLayout.ALARM_EAST,
            state -> state.setValue(NuclearAlarmBlock.LIT, false), false);

        PonderZoom.to(scene, WHOLE, ZOOM_TICKS);
    }

    // --- signals --------------------------------------------------------------------------

    public static void signals(SceneBuilder builder, SceneBuildingUtil util) {
        // Shows a desk button driving outputs. Each output is placed with setBlock and lit
        // directly through block-state changes, while the button press itself is a desk refit.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.CONTROL_SIGNALS;
        PlantPonderText.Script lines = text.script();
        begin(scene, util, text);

        showRoom(scene, util);
        PonderZoom.to(scene, WEST_ARM_VIEW, ZOOM_TICKS);

        ControlRoomLayout.Fit arm = fitAt(ControlRoomLayout.WEST_ARM_END);
        // Slot 3 of the west-arm end desk is the button used for all three outputs below.
        Vec3 button = slot(ControlRoomLayout.WEST_ARM_END, 3);
        scene.overlay().showControls(button, Pointing.DOWN, 60).rightClick().withItem(wrench());
        scene.overlay().showText(120)
            .text(lines.next())
            .pointAt(button)
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(130);

        // The button powering a lamp placed right beside the desk.
        BlockPos lamp = ControlRoomLayout.WEST_ARM_END.west();
        // The lamp is placed directly west of the desk; the final false argument is the same one
        // used for every other world change in this class.
        scene.world().setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), false);
        scene.idle(15);
        scene.overlay().showControls(button, Pointing.DOWN, 30).rightClick();
        scene.idle(10);
        // The press and the lit lamp are set in the same tick, and both are undone 20 ticks later.
        // The lamp's LIT is written directly, not reached through redstone.
        refit(scene, util, arm, 3, arm.faces()[3].withShown(1.0F));
        scene.world().modifyBlock(lamp, state -> state.setValue(RedstoneLampBlock.LIT, true), false);
        scene.effects().indicateRedstone(lamp);
        scene.overlay().showText(90)
            .text(lines.next())
            .pointAt(util.vector().topOf(lamp))
            .placeNearTarget();
        scene.idle(20);
        refit(scene, util, arm, arm.faces());
        scene.world().modifyBlock(lamp, state -> state.setValue(RedstoneLampBlock.LIT, false), false);
        scene.idle(80);

        // The same button through a Create redstone link receiver.
        BlockPos link = new BlockPos(2, 1, 9);
        // The receiver's lamp goes one block north of it, at (2, 1, 8).
        BlockPos linkLamp = link.north();
        // FACING and POWERED are set on the looked-up create:redstone_link state before receiver()
        // tries to switch its "receiver" property.
        BlockState linkBlock = receiver(createBlock("redstone_link")
            .defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP)
            .setValue(BlockStateProperties.POWERED, false));
        scene.world().setBlock(link, linkBlock, false);
        scene.world().setBlock(linkLamp, Blocks.REDSTONE_LAMP.defaultBlockState(), false);
        scene.idle(15);
        scene.overlay().showControls(button, Pointing.DOWN, 30).rightClick();
        scene.idle(10);
        refit(scene, util, arm, 3, arm.faces()[3].withShown(1.0F));
        // Powering the link and lighting its lamp happen in the same tick as the desk press, and
        // all three are undone 20 ticks later.
        scene.world().modifyBlock(link, state -> state.setValue(
            BlockStateProperties.POWERED, true), false);
        scene.world().modifyBlock(linkLamp, state -> state.setValue(RedstoneLampBlock.LIT, true), false);
        scene.effects().indicateRedstone(link);
        scene.overlay().showText(110)
            .text(lines.next())
            .pointAt(util.vector().topOf(link))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(20);
        refit(scene, util, arm, arm.faces());
        scene.world().modifyBlock(link, state -> state.setValue(
            BlockStateProperties.POWERED, false), false);
        scene.world().modifyBlock(linkLamp, state -> state.setValue(RedstoneLampBlock.LIT, false), false);
        scene.idle(100);

        // And through an advanced redstone link set up as a receiver.
        BlockPos code = new BlockPos(2, 1, 6);
        // The advanced link's lamp goes one block north of it, at (2, 1, 5).
        BlockPos codeLamp = code.north();
        AdvancedRedstoneLinkBlock advanced =
            ControlRoom2Registry.ADVANCED_REDSTONE_LINK.get();
        // This block's RECEIVER property is set directly, without the name lookup that receiver()
        // needs for Create's link.
        scene.world().setBlock(code, advanced.defaultBlockState()
            .setValue(AdvancedRedstoneLinkBlock.FACING, Direction.UP)
            .setValue(AdvancedRedstoneLinkBlock.RECEIVER, true), false);
        scene.world().setBlock(codeLamp, Blocks.REDSTONE_LAMP.defaultBlockState(), false);
        scene.idle(15);
        // The hint sits on the link itself with no item; the button press comes 40 ticks into the
        // 130-tick text.
        scene.overlay().showControls(util.vector().topOf(code), Pointing.DOWN, 50).rightClick();
        scene.overlay().showText(130)
            .text(lines.next())
            .pointAt(util.vector().topOf(code))
            .placeNearTarget();
        scene.idle(40);
        refit(scene, util, arm, 3, arm.faces()[3].withShown(1.0F));
        scene.world().modifyBlock(code, state -> state.setValue(
            AdvancedRedstoneLinkBlock.POWERED, true), false);
        scene.world().modifyBlock(codeLamp, state -> state.setValue(RedstoneLampBlock.LIT, true), false);
        scene.effects().indicateRedstone(code);
        scene.idle(20);
        refit(scene, util, arm, arm.faces());
        scene.world().modifyBlock(code, state -> state.setValue(
            AdvancedRedstoneLinkBlock.POWERED, false), false);
        scene.world().modifyBlock(codeLamp, state -> state.setValue(RedstoneLampBlock.LIT, false), false);
        scene.idle(80);

        // A stand-in reactor in the corner with withdraw, insert and scram redstone ports.
        Selection reactor = util.select().fromTo(0, 1, 0, 2, 3, 2);
        // The casing fills the 3x3x3 box from (0,1,0) to (2,3,2). Then the controller replaces the
        // top centre at (1,3,1), and three ports replace casing on the z 0 side: withdraw at
        // (2,1,0), insert at (0,1,0) and scram at (1,2,0).
        scene.world().setBlocks(reactor, AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState(), false);
        scene.world().setBlock(new BlockPos(1, 3, 1),
            AllNuclearBlocks.REACTOR_CONTROLLER.get().defaultBlockState(), false);
        BlockPos withdraw = new BlockPos(2, 1, 0);
        BlockPos insert = new BlockPos(0, 1, 0);
        BlockPos scramPort = new BlockPos(1, 2, 0);
        // Only the withdraw port starts at power 15; insert and scram start at 0.
        scene.world().setBlock(withdraw, port(RedstonePortMode.ROD_WITHDRAW, 15), false);
        scene.world().setBlock(insert, port(RedstonePortMode.ROD_INSERT, 0), false);
        scene.world().setBlock(scramPort, port(RedstonePortMode.SCRAM, 0), false);
        PonderZoom.to(scene, STAND_IN, ZOOM_TICKS);
        scene.effects().indicateRedstone(withdraw);
        scene.overlay().showText(150)
            .text(lines.next())
            .colored(PonderPalette.RED)
            .pointAt(util.vector().blockSurface(withdraw, Direction.NORTH))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(160);

        // Power changes over in one step: withdraw drops to 0 while scram and insert both go to
        // 15, and the indicator marks the scram port.
        scene.world().modifyBlock(withdraw, state -> state.setValue(
            ReactorRedstonePortBlock.POWER, 0), false);
        scene.world().modifyBlock(scramPort, state -> state.setValue(
            ReactorRedstonePortBlock.POWER, 15), false);
        scene.world().modifyBlock(insert, state -> state.setValue(
            ReactorRedstonePortBlock.POWER, 15), false);
        scene.effects().indicateRedstone(scramPort);
        scene.overlay().showText(120)
            .text(lines.next())
            .colored(PonderPalette.RED)
            .pointAt(util.vector().blockSurface(scramPort, Direction.NORTH))
            .placeNearTarget();
        scene.idle(130);

        PonderZoom.to(scene, WHOLE, ZOOM_TICKS);
    }

    // --- servo ----------------------------------------------------------------------------

    public static void servo(SceneBuilder builder, SceneBuildingUtil util) {
        // Does not call begin, so it sets its own title, uses a 7-block plate and does no desk or
        // monitor dressing.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.CONTROL_SERVO;
        PlantPonderText.Script lines = text.script();
        // The title comes from the script's id and the English title, the same way begin does it.
        scene.title(text.id(), text.title().english());
        scene.configureBasePlate(0, 0, 7);

        // Zoomed out and lowered so the tall build fits.
        scene.scaleSceneView(0.6F);
        // The scale is fixed here, not taken from a PonderZoom view, and none of the room views is
        // used in this scene.
        scene.setSceneOffsetY(-2.5F);

        BlockPos servo = util.grid().at(3, 7, 3);
        BlockPos pulley = util.grid().at(4, 7, 3);
        BlockPos lever = util.grid().at(3, 6, 3);
        BlockPos comparator = util.grid().at(3, 7, 2);
        BlockPos lamp = util.grid().at(3, 7, 1);
        // The drive selection covers (2,7,3) and the servo at (3,7,3), so one speed call turns
        // both.
        Selection drive = util.select().fromTo(2, 7, 3, 3, 7, 3);

        scene.showBasePlate();
        scene.idle(10);
        // The lower block from (3,1,2) to (5,3,4) is shown first, then the column at x 2 together
        // with the servo and the pulley.
        scene.world().showSection(util.select().fromTo(3, 1, 2, 5, 3, 4), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().fromTo(2, 1, 3, 2, 7, 3)
            .add(util.select().position(servo)).add(util.select().position(pulley)), Direction.DOWN);
        scene.idle(5);
        // The rods from (4,4,3) to (4,6,3), directly below the pulley at (4,7,3), are shown as an
        // independent section, so movePulley can move them on their own through the returned link.
        ElementLink<WorldSectionElement> rods = scene.world().showIndependentSection(
            util.select().fromTo(4, 4, 3, 4, 6, 3), Direction.DOWN);
        scene.idle(10);
        // Power the drive shaft into the servo.
        scene.world().setKineticSpeed(drive, 32.0F);

        // The servo's drive shaft is already turning when this first text appears.
        scene.overlay().showText(110)
            .text(lines.next())
            .pointAt(util.vector().topOf(servo))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(120);

        // A full lever signal: the pulley lowers the rods three blocks.
        scene.world().showSection(util.select().position(lever), Direction.DOWN);
        scene.idle(10);
        // leverTo writes level 15 into the lever's NBT and idles 10 ticks itself, so the text
        // appears after the lever change.
        leverTo(scene, util, lever, 15);
        scene.overlay().showText(120)
            .text(lines.next())
            .pointAt(util.vector().blockSurface(lever, Direction.WEST))
            .placeNearTarget()
            .attachKeyFrame();
        // Three blocks at 15 ticks each gives 45 ticks of movement; with the 80 idle after it,
        // this step covers the 120-tick text.
        movePulley(scene, util, pulley, rods, 3);
        scene.idle(80);

        // The servo's scroll input, then a lower signal raises the rods one block.
        scene.overlay().showScrollInput(util.vector().blockSurface(servo, Direction.UP), Direction.UP, 70);
        // The scroll hint on the servo's top lasts 70 ticks, and the text lasts 100.
        scene.overlay().showText(100)
            .text(lines.next())
            .pointAt(util.vector().blockSurface(servo, Direction.UP))
            .placeNearTarget()
            .attachKeyFrame();
        // 100 + 10 follows the pattern of text duration plus ten.
        scene.idle(100 + 10);
        leverTo(scene, util, lever, 8);
        scene.overlay().showText(110)
            .text(lines.next())
            .pointAt(util.vector().blockSurface(lever, Direction.WEST))
            .placeNearTarget();
        // -1 spins the pulley at -32 for 15 ticks and moves the rod section up one block, for a
        // net drop of two blocks from where they started.
        movePulley(scene, util, pulley, rods, -1);
        scene.idle(90);
        // A second scroll hint, this time on the servo's north face.
        scene.overlay().showScrollInput(util.vector().blockSurface(servo, Direction.NORTH),
            Direction.NORTH, 70);
        scene.overlay().showText(90)
            .text(lines.next())
            .pointAt(util.vector().blockSurface(servo, Direction.NORTH))
            .placeNearTarget()
            .attachKeyFrame();
        // 70 + 30 makes the scroll hint's duration plus a pause equal to ten more than the 90-tick
        // text.
        scene.idle(70 + 30);

        // After moving down 3 and up 1, the rods that started at y 4 to 6 are shown at y 2 to 4,
        // which includes (4, 3, 3).
        scene.overlay().showText(130)
            .text(lines.next())
            .pointAt(util.vector().topOf(util.grid().at(4, 3, 3)))
            .placeNearTarget();
        scene.idle(140);

        // A comparator reading the servo, lighting a lamp.
        scene.world().showSection(util.select().fromTo(3, 6, 1, 3, 7, 2), Direction.DOWN);
        // The section from (3,6,1) to (3,7,2) holds the comparator at (3,7,2) and the lamp at
        // (3,7,1).
        scene.idle(10);
        // The comparator's POWERED and the lamp's LIT are both set directly, in the same tick.
        scene.world().modifyBlock(comparator, state -> state.setValue(
            BlockStateProperties.POWERED, true), false);
        scene.world().modifyBlock(lamp, state -> state.setValue(RedstoneLampBlock.LIT, true), false);
        scene.effects().indicateRedstone(comparator);
        scene.overlay().showText(90)
            .text(lines.next())
            .pointAt(util.vector().topOf(comparator))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(100);

        // The last text points back at the servo and is followed by a 130-tick idle, ten ticks
        // longer than the text.
        scene.overlay().showText(120)
            .text(lines.next())
            .pointAt(util.vector().topOf(servo))
            .placeNearTarget()
            .attachKeyFrame();
        scene.idle(130);
    }

    // --- building -------------------------------------------------------------------------

    private static void leverTo(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos lever, int level) {
        // Writes the level into the analog lever's "State" NBT entry instead of simulating a
        // click. The 10-tick idle at the end lets callers show text right after the lever has
        // changed.
        scene.world().modifyBlockEntityNBT(util.select().position(lever), AnalogLeverBlockEntity.class,
            nbt -> nbt.putInt("State", level));
        scene.effects().indicateRedstone(lever);
        scene.idle(10);
    }

    /**
     * Moves the pulley and its rods by the given number of blocks (positive lowers them),
     * spinning the pulley while it moves.
     */
    private static void movePulley(CreateSceneBuilder scene, SceneBuildingUtil util,
                                   BlockPos pulley, ElementLink<WorldSectionElement> rods, int blocks) {
        // 15 ticks per block, so 3 blocks take 45 ticks and -1 block takes 15.
        int ticks = Math.abs(blocks) * 15;
        // The sign of blocks picks the spin direction, positive being +32.
        scene.world().setKineticSpeed(util.select().position(pulley), blocks > 0 ? 32.0F : -32.0F);
        scene.world().movePulley(pulley, blocks, ticks);
        // The section moves by -blocks on y, so a positive count lowers the rods along with the
        // pulley's rope.
        scene.world().moveSection(rods, util.vector().of(0, -blocks, 0), ticks);
        // The speed is set back to zero only after the move's ticks have passed, so the pulley
        // spins exactly as long as it moves.
        scene.idle(ticks);
        scene.world().setKineticSpeed(util.select().position(pulley), 0.0F);
    }

    /**
     * Shared setup for the four room scenes. It must run before anything is shown, because it
     * fixes the plate, the scale and the starting view and then writes every block entity's NBT.
     */
    private static void begin(CreateSceneBuilder scene, SceneBuildingUtil util, PlantPonderText.Scene text) {
        scene.title(text.id(), text.title().english());
        // The plate is PLATE blocks wide, which with origin 0,0 covers x and z from 0 to 18, the
        // same range that showRoom and walls use.
        scene.configureBasePlate(0, 0, PLATE);
        scene.scaleSceneView(WHOLE.scale());
        // The scale set on the previous line and the start view both come from WHOLE, so they
        // match.
        PonderZoom.start(scene, WHOLE);

        // Dress every desk, screen, annunciator and chart recorder before the room is shown.
        HolderLookup.Provider registries = scene.world().getHolderLookupProvider();
        // The registry lookup is fetched once and passed to the five-argument refit for every fit,
        // instead of once per call through the varargs overload.
        for (ControlRoomLayout.Fit fit : ControlRoomLayout.fits()) {
            refit(scene, util, fit, fit.faces(), registries);
        }
        // Every panel of every screen.
        for (ControlRoomLayout.Screen screen : ControlRoomLayout.SCREENS) {
            dressScreen(scene, util, screen);
        }
        // Goes over the back-row annunciator windows at x 1 to 16, y 5, z 17. index is a final
        // copy of the loop variable because the NBT lambda needs one.
        for (int x = 1; x <= 16; x++) {
            final int index = x;
            // Windows 4 and 13 in state 1, window 10 in state 2, the rest dark.
            int state = x == 4 || x == 13 ? 1 : x == 10 ? 2 : 0;
            // The window's index and state go into ControlRoomLayout.annunciator with the REACTOR
            // target and false, unlike the east-wall loop below, which passes TOKAMAK and true.
            scene.world().modifyBlockEntityNBT(util.select().position(x, 5, 17),
                AnnunciatorPanelBlockEntity.class,
                nbt -> ControlRoomLayout.annunciator(nbt, ControlRoomLayout.REACTOR, false, index, state),
                false);
        }
        // East-wall windows at x 17, y 4, z 7 to 16; only the window at z 9 starts in state 1.
        for (int z = 7; z <= 16; z++) {
            final int index = z;
            int state = z == 9 ? 1 : 0;
            scene.world().modifyBlockEntityNBT(util.select().position(17, 4, z),
                AnnunciatorPanelBlockEntity.class,
                nbt -> ControlRoomLayout.annunciator(nbt, ControlRoomLayout.TOKAMAK, true, index, state),
                false);
        }
        // The boards show their first-out, each pointing at one panel window.
        scene.world().modifyBlockEntityNBT(util.select().position(ControlRoomLayout.ANNUNCIATOR_BOARD),
            AnnunciatorPanelBlockEntity.class,
            nbt -> ControlRoomLayout.boardFirstOut(nbt, new BlockPos(10, 5, 17), 2), false);
        // (10, 5, 17) is the back-row window dressed in state 2 by the loop above, and (17, 4, 9)
        // is the east window dressed in state 1.
        scene.world().modifyBlockEntityNBT(util.select().position(ControlRoomLayout.TOKAMAK_BOARD),
            AnnunciatorPanelBlockEntity.class,
            nbt -> ControlRoomLayout.boardFirstOut(nbt, new BlockPos(17, 4, 9), 3), false);
        // The four chart recorders at y 1, z 17 are the same blocks that wallPanels subtracts.
        // Each one's x is passed as its seed, so the four charts get different seeds.
        for (int x : new int[] { 1, 2, 15, 16 }) {
            final int seed = x;
            scene.world().modifyBlockEntityNBT(util.select().position(x, 1, 17),
                ChartRecorderBlockEntity.class,
                nbt -> ControlRoomLayout.chart(nbt, ControlRoomLayout.REACTOR, seed), false);
        }
    }

    private static void showRoom(CreateSceneBuilder scene, SceneBuildingUtil util) {
        // Unlike controlRoom's staggered reveal, the whole 19x6x19 volume from (0,1,0) to
        // (18,6,18) drops in as one section.
        scene.showBasePlate();
        scene.idle(5);
        scene.world().showSection(util.select().fromTo(0, 1, 0, 18, 6, 18), Direction.DOWN);
        // The 20-tick idle lets the drop finish before the caller's first zoom.
        scene.idle(20);
    }

    /**
     * Dresses every panel of a screen: the origin panel gets the target, reading and config,
     * the other panels are set up as its members.
     */
    private static void dressScreen(CreateSceneBuilder scene, SceneBuildingUtil util,
                                    ControlRoomLayout.Screen screen) {
        // A screen counts as east-wall only if its origin is at x 17. Its panels then run toward
        // south, and the back-board screens' panels run toward west.
        boolean east = screen.origin().getX() == 17;
        Direction right = east ? Direction.SOUTH : Direction.WEST;
        // Screens are told apart by identity: the reactor and tokamak screens are matched
        // explicitly, and any other screen gets the turbine reading, target and MIMIC_BOARD
        // config.
        MonitorReading reading = screen == ControlRoomLayout.REACTOR_SCREEN
            ? ControlRoomLayout.reactorReading()
            : screen == ControlRoomLayout.TOKAMAK_SCREEN
                ? ControlRoomLayout.tokamakReading()
                : ControlRoomLayout.turbineReading();
        GlobalPos target = screen == ControlRoomLayout.REACTOR_SCREEN
            ? ControlRoomLayout.REACTOR
            : screen == ControlRoomLayout.TOKAMAK_SCREEN ? ControlRoomLayout.TOKAMAK : ControlRoomLayout.TURBINE;
        // The tokamak screen uses the process-computer theme with confinement as its third series.
        MonitorConfig config = screen == ControlRoomLayout.REACTOR_SCREEN
            ? MonitorConfig.DEFAULT
            : screen == ControlRoomLayout.TOKAMAK_SCREEN
                ? MonitorConfig.DEFAULT.withTheme(MonitorTheme.PROCESS_COMPUTER)
                    .withSeriesC(GaugeReading.CONFINEMENT)
                : MonitorConfig.DEFAULT.withTheme(MonitorTheme.MIMIC_BOARD);
        // Goes over width × height panels, each placed i blocks along the right direction and j
        // blocks up from the origin; a 3-wide back-board screen thus spans origin, origin.west(1)
        // and origin.west(2) on each row.
        for (int i = 0; i < screen.width(); i++) {
            for (int j = 0; j < screen.height(); j++) {
                BlockPos member = screen.origin().relative(right, i).above(j);
                // Only the (0, 0) panel, the origin, gets the target, reading and config; the
                // others get only member data pointing at the screen.
                boolean origin = i == 0 && j == 0;
                scene.world().modifyBlockEntityNBT(util.select().position(member),
                    ControlMonitorBlockEntity.class, nbt -> {
                        if (origin) {
                            ControlRoomLayout.screen(nbt, screen, target, reading, config);
                        } else {
                            ControlRoomLayout.screenMember(nbt, screen);
                        }
                    }, false);
            }
        }
    }

    /**
     * Re-seat a desk with the given modules; every refit also writes the desk's target plant.
     */
    private static void refit(CreateSceneBuilder scene, SceneBuildingUtil util, ControlRoomLayout.Fit fit,
                              ControlRoomLayout.Face[] faces, HolderLookup.Provider registries) {
        // A new Fit with the desk's position and the given faces is written to a ListTag once per
        // call, and the NBT lambda then copies it.
        ListTag modules = new ControlRoomLayout.Fit(fit.pos(), faces).write(registries);
        // Any desk at x 17 targets the tokamak and every other desk the reactor, so the target is
        // rewritten on every refit.
        GlobalPos target = fit.pos().getX() == 17 ? ControlRoomLayout.TOKAMAK : ControlRoomLayout.REACTOR;
        scene.world().modifyBlockEntityNBT(util.select().position(fit.pos()),
            ControlDeskBlockEntity.class, nbt -> {
                // ListTag.copy() gives each application a fresh tag, so the block entity never
                // holds the same tag instance that the lambda keeps.
                nbt.put("Modules", modules.copy());
                ControlRoomLayout.target(nbt, target);
            }, false);
    }

    private static void refit(CreateSceneBuilder scene, SceneBuildingUtil util, ControlRoomLayout.Fit fit,
                              ControlRoomLayout.Face... faces) {
        // The varargs form looks up the registry provider on every call; begin avoids this by
        // fetching it once.
        refit(scene, util, fit, faces, scene.world().getHolderLookupProvider());
    }

    private static void refit(CreateSceneBuilder scene, SceneBuildingUtil util, ControlRoomLayout.Fit fit,
                              int slot, ControlRoomLayout.Face face) {
        // Copies the layout's faces so the shared array is not changed, then replaces one slot.
        // Callers pass null to show the slot empty, and any earlier change to another slot is
        // lost.
        ControlRoomLayout.Face[] faces = Arrays.copyOf(fit.faces(), fit.faces().length);
        faces[slot] = face;
        refit(scene, util, fit, faces);
    }

    private static ControlRoomLayout.Fit fitAt(BlockPos pos) {
        // Linear search over the layout's fits; the first fit whose position equals pos wins.
        return ControlRoomLayout.fits().stream()
            .filter(fit -> fit.pos().equals(pos))
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("no modules at " + pos));
    }

    private static Vec3 slot(BlockPos desk, int slot) {
        // Even slots are on the 0.75 side in x and odd ones on the 0.25 side; slots 0 and 1 sit at
        // z 0.35, slots 2 and 3 at 0.7. For example, slot 3 of (13,1,13) is (13.25, 1.8, 13.7).
        double x = slot % 2 == 0 ? 0.75 : 0.25;
        double z = slot < 2 ? 0.35 : 0.7;
        return new Vec3(desk.getX() + x, desk.getY() + 0.8, desk.getZ() + z);
    }

    private static ControlRoomLayout.Face led(ControlRoomLayout.Face source, float value) {
        // Rebuilds the face with only the value replaced; the display array is passed on as is,
        // not cloned.
        return new ControlRoomLayout.Face(source.module(), source.shown(), value,
            source.display(), source.coverOpen(), source.demand());
    }

    private static ControlRoomLayout.Face coreWithRods(ControlRoomLayout.Face source, float insertion) {
        // The display bytes are cloned, so the layout's face keeps its original core map when this
        // one changes.
        byte[] display = source.display().clone();
        // CoreMap reads the grid's side from the bytes themselves, and the loops cover side × side
        // cells.
        int side = CoreMap.side(display);
        for (int z = 0; z < side; z++) {
            for (int x = 0; x < side; x++) {
                // Only cells of kind CONTROL are rewritten with the new insertion, so every other
                // cell stays as laid out.
                if (CoreMap.kind(display, x, z) == CoreMap.Kind.CONTROL) {
                    CoreMap.set(display, x, z, CoreMap.Kind.CONTROL, insertion);
                }
            }
        }
        return new ControlRoomLayout.Face(source.module(), source.shown(), source.value(),
            display, source.coverOpen(), source.demand());
    }

    private static void lampTest(CreateSceneBuilder scene, SceneBuildingUtil util, boolean on) {
        // Writes "LampTest" as 60 or 0 on the annunciator board block entity, not on the panel
        // that annunciatorState changes.
        scene.world().modifyBlockEntityNBT(util.select().position(ControlRoomLayout.ANNUNCIATOR_BOARD),
            AnnunciatorPanelBlockEntity.class, nbt -> nbt.putInt("LampTest", on ? 60 : 0), false);
    }

    private static void annunciatorState(CreateSceneBuilder scene, SceneBuildingUtil util,
                                         BlockPos pos, int state, int firstOut) {
        scene.world().modifyBlockEntityNBT(util.select().position(pos),
            AnnunciatorPanelBlockEntity.class, nbt -> {
                // A fresh six-element array is written each time, so only entry 0 can be non-zero
                // and the other five are always cleared.
                int[] states = new int[6];
                // Any non-zero state gets bit 0x100 added, e.g. state 2 becomes 0x102 = 258, and
                // state 0 stays 0.
                states[0] = state == 0 ? 0 : (state | 0x100);
                nbt.putIntArray("States", states);
                // firstOut is stored as given; -1 here makes the board fall back to window 10
                // below.
                nbt.putInt("FirstOut", firstOut);
            }, false);
        // The board follows the panel's first-out, or falls back to window 10 when there is none.
        scene.world().modifyBlockEntityNBT(util.select().position(ControlRoomLayout.ANNUNCIATOR_BOARD),
            AnnunciatorPanelBlockEntity.class,
            nbt -> ControlRoomLayout.boardFirstOut(nbt,
                firstOut >= 0 ? pos : new BlockPos(10, 5, 17),
                firstOut >= 0 ? firstOut : 2), false);
    }

    /**
     * Ports face north, the side at z 0 of the corner reactor, where they are placed and where the
     * texts point.
     */
    private static net.minecraft.world.level.block.state.BlockState port(RedstonePortMode mode, int power) {
        return AllNuclearBlocks.REACTOR_REDSTONE_PORT.get().defaultBlockState()
            .setValue(ReactorRedstonePortBlock.FACING, Direction.NORTH)
            .setValue(ReactorRedstonePortBlock.MODE, mode)
            .setValue(ReactorRedstonePortBlock.POWER, power);
    }

    /** Turns a redstone link into a receiver, if its block has a "receiver" property. */
    private static BlockState receiver(BlockState sender) {
        // Looks up the property by name and uses it only if it is a BooleanProperty; otherwise the
        // state passed in is returned unchanged.
        return sender.getBlock().getStateDefinition().getProperty("receiver") instanceof BooleanProperty receiver
            ? sender.setValue(receiver, Boolean.valueOf(true))
            : sender;
    }

    private static Block createBlock(String path) {
        // Builds the id in Create's namespace from the given path, e.g. "redstone_link" gives
        // create:redstone_link.
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", path));
    }

    private static ItemStack linker() {
        // A new one-item stack each call, so no stack is shared between hints.
        return new ItemStack(AllNuclearItems.CONTROL_ROOM_LINKER.get());
    }

    private static ItemStack wrench() {
        // A new stack of create:wrench on each call, looked up by id in the item registry.
        return new ItemStack(BuiltInRegistries.ITEM.get(
            ResourceLocation.fromNamespaceAndPath("create", "wrench")));
    }

    // --- selections -----------------------------------------------------------------------

    /** The room's back wall and east wall. */
    private static Selection walls(SceneBuildingUtil util) {
        // Back wall at z 18 (x 0 to 18) and east wall at x 18 (z 0 to 17). It also takes the
        // corner column (17, 1..6, 17), which neither board selection covers.
        return util.select().fromTo(0, 1, 18, 18, 6, 18)
            .add(util.select().fromTo(18, 1, 0, 18, 6, 17))
            .add(util.select().fromTo(17, 1, 17, 17, 6, 17));
    }

    private static Selection backBoard(SceneBuildingUtil util) {
        // The whole back board, y 1 to 6, across x 1 to 16 at z 17.
        return util.select().fromTo(1, 1, 17, 16, 6, 17);
    }

    private static Selection eastBoard(SceneBuildingUtil util) {
        // The east board at x 17, y 1 to 4, z 7 to 16; it stops short of the corner column at z
        // 17, which walls takes.
        return util.select().fromTo(17, 1, 7, 17, 4, 16);
    }

    private static Selection console(SceneBuildingUtil util) {
        // The full console rectangle, x 4 to 14 and z 10 to 13 at y 1, including the row at z 10
        // and the cells inside it.
        return util.select().fromTo(4, 1, 10, 14, 1, 13);
    }

    private static Selection supervisor(SceneBuildingUtil util) {
        // The supervisor tables, x 7 to 11 and z 5 to 6 at y 1, in front of the console.
        return util.select().fromTo(7, 1, 5, 11, 1, 6);
    }

    private static Selection desks(SceneBuildingUtil util) {
        // Front row at z 13 plus the arm blocks at x 4 and x 14, z 11 to 12; unlike console, this
        // leaves out z 10 and the interior.
        return util.select().fromTo(4, 1, 13, 14, 1, 13)
            .add(util.select().fromTo(4, 1, 11, 4, 1, 12))
            .add(util.select().fromTo(14, 1, 11, 14, 1, 12));
    }

    /** The back board's lower panels, without the screen and the chart recorders. */
    private static Selection wallPanels(SceneBuildingUtil util) {
        // Back board y 1 to 4, minus the monitor bank box (x 6 to 11, y 2 to 4) and the chart
        // recorders at x 1 to 2 and 15 to 16 on y 1.
        return util.select().fromTo(1, 1, 17, 16, 4, 17)
            .substract(util.select().fromTo(6, 2, 17, 11, 4, 17))
            .substract(util.select().fromTo(1, 1, 17, 2, 1, 17))
            .substract(util.select().fromTo(15, 1, 17, 16, 1, 17));
    }

    private static Selection eastPanels(SceneBuildingUtil util) {
        // East board y 1 to 3, minus two 3-by-2 blocks at z 8 to 10 and z 13 to 15, both on y 2 to
        // 3.
        return util.select().fromTo(17, 1, 7, 17, 3, 16)
            .substract(util.select().fromTo(17, 2, 8, 17, 3, 10))
            .substract(util.select().fromTo(17, 2, 13, 17, 3, 15));
    }
}
