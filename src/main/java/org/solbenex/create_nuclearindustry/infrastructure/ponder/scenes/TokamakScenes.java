/*
 * Builds two guided tutorial scenes for a tokamak multiblock on a 15 by 15 base plate: one on how
 * it is built and one on how it starts up. Both scenes reveal a prebuilt structure, place text,
 * outlines and control hints in timed steps, and split them with keyframes. Each then lifts the
 * roof layer three blocks to show the plasma ring and lowers it again before it ends. The startup
 * scene walks the controller's block entity through three preview phases: plasma builds the
 * readings and showPlasma pushes them to the controller and draws particles. RADIUS is shared by
 * the particle rings, the preview readings and the chamber outline, so all three describe the same
 * ring.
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.block.FusionReactorControllerBlock;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.heating.FusionViewportBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;

public class TokamakScenes {

    /**
     * Ring radius used for the particle circles, the preview readings and the TokamakGeometry
     * lookup, so the drawn ring, the outline and the preview stay the same size. Its value is the
     * smallest size the scene's own text allows.
     */
    private static final int RADIUS = 4;

    /**
     * Reveals the structure in build order: the solenoid column, the floor layer, the walls, the
     * roof and then the magnet drives that were held back. Each idle runs 10 ticks longer than the
     * text shown before it, so one caption fades before the next appears.
     */
    public static void assembly(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("tokamak", "Building a Tokamak");
        // A 15-wide plate covers x and z from 0 to 14, which puts x=7, z=7 at its centre and makes
        // that the axis.
        scene.configureBasePlate(0, 0, 15);
        scene.scaleSceneView(0.55f);
        scene.setSceneOffsetY(-1);

        // The axis sits at the plate centre on the equator layer y=3. nearPlasma is 4 blocks north
        // of it (z 7−4=3), which is RADIUS along −z, so it points into the chamber. The controller
        // and ports are on the west wall at x=1, the injector is on the east wall at x=13 and the
        // magnet drive is on the north wall.
        BlockPos axis = util.grid().at(7, 3, 7);
        BlockPos nearPlasma = util.grid().at(7, 3, 3);
        BlockPos controller = util.grid().at(1, 3, 7);
        BlockPos coolantPort = util.grid().at(1, 4, 7);
        BlockPos steamPort = util.grid().at(1, 2, 7);
        BlockPos injector = util.grid().at(13, 3, 7);
        BlockPos magnet = util.grid().at(7, 3, 1);
        // Built once up front so the outline step can show exactly the cells TokamakGeometry
        // counts as plasma.
        Selection chamber = plasmaChamber(util, axis);

        scene.showBasePlate();
        scene.idle(10);

        // The column from y=1 to y=5 at x=7, z=7 is five blocks tall, which matches the caption.
        scene.world().showSection(util.select().fromTo(7, 1, 7, 7, 5, 7), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(80)
                .text("A tokamak holds a ring of plasma with magnets. Start with a Central Solenoid column, five blocks tall, at its axis.")
                .pointAt(util.vector().topOf(axis.above(2)))
                .placeNearTarget();
        scene.idle(90);
        scene.addKeyframe();

        // The column's base cell is excluded because the previous step already showed it.
        scene.world().showSection(util.select().layer(1).substract(util.select().position(7, 1, 7)), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(90)
                .text("The torus has a 5x5 cross-section. Its floor and roof can hold Breeding Blankets, which turn fusion neutrons into tritium.")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(util.grid().at(7, 1, 3)))
                .placeNearTarget();
        scene.idle(100);
        scene.addKeyframe();

        // Layers 2 to 4 are shown without the column segment, which is already visible, and
        // without the cells (7,3,0) and (7,3,1). Those two cells are held back so the magnet drive
        // can appear on its own later.
        scene.world().showSection(util.select()
                .fromTo(0, 2, 0, 14, 4, 14)
                .substract(util.select().fromTo(7, 2, 7, 7, 4, 7))
                .substract(util.select().fromTo(7, 3, 0, 7, 3, 1)), Direction.DOWN);
        scene.idle(15);
        // The outline lasts 100 ticks, as long as the idle below, so it disappears with the
        // caption.
        scene.overlay().showOutline(PonderPalette.WHITE, "chamber", chamber, 100);
        scene.overlay().showText(90)
                .text("Toroidal Field Coils line the walls. The 3x3 core of the ring must stay empty: it is the plasma chamber.")
                .pointAt(util.vector().centerOf(nearPlasma))
                .placeNearTarget();
        scene.idle(100);

        // The roof layer, minus the top of the column, which was shown in the first step.
        scene.world().showSection(util.select().layer(5).substract(util.select().position(7, 5, 7)), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(90)
                .text("The ring may be 4 to 16 blocks from the solenoid to the plasma. A bigger ring holds more plasma and makes more power.")
                .pointAt(util.vector().topOf(util.grid().at(7, 5, 3)))
                .placeNearTarget();
        scene.idle(100);
        scene.addKeyframe();

        scene.overlay().showControls(util.vector().blockSurface(controller, Direction.WEST), Pointing.RIGHT, 60)
                .rightClick();
        scene.overlay().showText(90)
                .text("The Tokamak Controller sits on the outer equator. Right-click it to form the tokamak and open its control panel.")
                .pointAt(util.vector().blockSurface(controller, Direction.WEST))
                .placeNearTarget();
        scene.idle(100);

        scene.overlay().showOutline(PonderPalette.INPUT, "coolant", util.select().position(coolantPort), 90);
        scene.overlay().showText(90)
                .text("A Fluid Port on INPUT takes water as coolant...")
                .colored(PonderPalette.INPUT)
                .pointAt(util.vector().blockSurface(coolantPort, Direction.WEST))
                .placeNearTarget();
        scene.idle(100);
        scene.overlay().showOutline(PonderPalette.OUTPUT, "steam", util.select().position(steamPort), 90);
        scene.overlay().showText(90)
                .text("...and one on OUTPUT gives plasma steam for a Plasma Turbine.")
                .colored(PonderPalette.OUTPUT)
                .pointAt(util.vector().blockSurface(steamPort, Direction.WEST))
                .placeNearTarget();
        scene.idle(100);
        scene.addKeyframe();

        // This call and backFromEast below bracket the injector step, which is on the east side at
        // x=13.
        PonderCamera.showEast(scene);
        scene.overlay().showControls(util.vector().blockSurface(injector, Direction.EAST), Pointing.LEFT, 60)
                .rightClick()
                .withItem(new ItemStack(AllNuclearItems.DEUTERIUM_CELL.get()));
        scene.overlay().showText(100)
                .text("The Fuel Injector takes deuterium and tritium, by pipe or by hand with gas cells. On deuterium alone the plasma runs slowly and breeds its first tritium.")
                .colored(PonderPalette.INPUT)
                .pointAt(util.vector().blockSurface(injector, Direction.EAST))
                .placeNearTarget();
        scene.idle(110);
        PonderCamera.backFromEast(scene);
        scene.addKeyframe();

        // Reveals the two held-back north-wall cells, sliding in from the south. Their speed of
        // 128 is above the 64 RPM the caption gives as the minimum.
        scene.world().showSection(util.select().fromTo(7, 3, 0, 7, 3, 1), Direction.SOUTH);
        scene.idle(10);
        scene.world().setKineticSpeed(util.select().fromTo(7, 3, 0, 7, 3, 1), 128);
        scene.overlay().showText(90)
                .text("Magnet Drives turn rotation into the confining field: one for every 4 blocks of radius, at 64 RPM or more.")
                .pointAt(util.vector().blockSurface(magnet, Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);
        scene.addKeyframe();

        // Making the roof its own section lets it move without the rest of the structure. It rises
        // 3 blocks over 20 ticks, and the idle waits out that motion before the controller state
        // changes. It is later lowered by the same vector, so the scene ends with the ring closed.
        ElementLink<WorldSectionElement> roof = scene.world().makeSectionIndependent(
                util.select().layer(5).substract(util.select().position(7, 5, 7)));
        scene.world().moveSection(roof, util.vector().of(0, 3, 0), 20);
        scene.idle(20);
        // Sets both ON and IGNITED at once, because this scene skips the startup phases that the
        // second scene shows.
        scene.world().modifyBlock(controller, state -> state
                .setValue(FusionReactorControllerBlock.ON, true)
                .setValue(FusionReactorControllerBlock.IGNITED, true), false);

        Vec3 centre = util.vector().centerOf(axis);
        // Sixteen steps of π/8 go once round the circle in the horizontal plane through the axis
        // centre. Step 0 lands at centre + (4, 0, 0), and step 4 (angle π/2) lands at about centre
        // + (0, 0, 4).
        for (int step = 0; step < 16; step++) {
            double angle = step * Math.PI / 8;
            Vec3 point = centre.add(Math.cos(angle) * RADIUS, 0, Math.sin(angle) * RADIUS);
            scene.effects().emitParticles(point, scene.effects().simpleParticleEmitter(ParticleTypes.END_ROD, Vec3.ZERO), 1, 8);
        }
        scene.overlay().showText(110)
                .text("Keep the coolant flowing. A tokamak without coolant overheats and disrupts, blowing holes in its vessel.")
                .colored(PonderPalette.RED)
                .pointAt(util.vector().centerOf(nearPlasma))
                .placeNearTarget();
        scene.idle(120);
        scene.world().moveSection(roof, util.vector().of(0, -3, 0), 20);
        scene.idle(25);
    }

    /**
     * Shows the finished structure at once and spins the pumps, magnet drives and heaters. It then
     * steps the controller preview through BREAKDOWN, HEATING and BURN, raising the viewport glow
     * at each step.
     */
    public static void startup(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("tokamak_startup", "Starting a Tokamak");
        scene.configureBasePlate(0, 0, 15);
        scene.scaleSceneView(0.45f);
        scene.setSceneOffsetY(0);

        BlockPos axis = util.grid().at(7, 3, 7);
        BlockPos controller = util.grid().at(1, 3, 7);
        BlockPos pump = util.grid().at(5, 3, 1);
        BlockPos cryoIn = util.grid().at(9, 4, 1);
        BlockPos cryoOut = util.grid().at(9, 2, 1);
        BlockPos beam = util.grid().at(1, 3, 9);
        BlockPos antenna = util.grid().at(1, 3, 5);
        // Two viewport cells on the north wall, either side of the magnet drive column. The same
        // selection has its GLOW set to 4, then 9, then 14 as the phases advance.
        Selection viewports = util.select().position(6, 4, 1).add(util.select().position(8, 4, 1));

        scene.showBasePlate();
        scene.idle(10);
        // The whole 15 by 15 by 5 volume is shown in one step, since building it was covered in
        // the other scene.
        scene.world().showSection(util.select().fromTo(0, 1, 0, 14, 5, 14), Direction.DOWN);
        scene.idle(20);
        scene.overlay().showText(90)
                .text("A tokamak does not start by itself. Before its plasma can burn it needs a vacuum, cold magnets, a field and heating.")
                .pointAt(util.vector().blockSurface(controller, Direction.WEST))
                .placeNearTarget();
        scene.idle(100);
        scene.addKeyframe();

        // The pump shaft at x=5 and the magnet drive at x=7 on the north wall both turn at 128.
        scene.world().setKineticSpeed(util.select().fromTo(5, 3, 0, 5, 3, 1), 128);
        scene.world().setKineticSpeed(util.select().fromTo(7, 3, 0, 7, 3, 1), 128);
        scene.overlay().showOutline(PonderPalette.WHITE, "pump", util.select().position(pump), 90);
        scene.overlay().showText(90)
                .text("Vacuum Pumps in the shell empty the plasma chamber: one for every 4 blocks of radius, turning at 128 RPM.")
                .pointAt(util.vector().blockSurface(pump, Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);
        scene.addKeyframe();

        scene.overlay().showOutline(PonderPalette.INPUT, "cryo_in", util.select().position(cryoIn), 100);
        scene.overlay().showOutline(PonderPalette.OUTPUT, "cryo_out", util.select().position(cryoOut), 100);
        scene.overlay().showText(100)
                .text("Cryogenic Ports feed the coils liquid helium from a Cryogenic Plant: INPUT takes it in, OUTPUT sends the boiled-off helium back.")
                .colored(PonderPalette.INPUT)
                .pointAt(util.vector().blockSurface(cryoIn, Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);
        scene.overlay().showText(90)
                .text("Superconducting coils must stay below 20 K. If the helium runs out they warm up and the tokamak shuts down safely.")
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector().blockSurface(cryoOut, Direction.NORTH))
                .placeNearTarget();
        scene.idle(100);
        scene.addKeyframe();

        // The beam injector shaft (z=9) turns at 128 and the antenna shaft (z=5) at 64, both on
        // the west wall beside the controller.
        scene.world().setKineticSpeed(util.select().fromTo(0, 3, 9, 1, 3, 9), 128);
        scene.world().setKineticSpeed(util.select().fromTo(0, 3, 5, 1, 3, 5), 64);
        scene.overlay().showOutline(PonderPalette.RED, "heaters",
                util.select().position(beam).add(util.select().position(antenna)), 100);
        scene.overlay().showText(100)
                .text("Neutral Beam Injectors and RF Antennas heat the plasma. Antennas only couple to a dense enough plasma; beams burn a little deuterium.")
                .pointAt(util.vector().blockSurface(beam, Direction.WEST))
                .placeNearTarget();
        scene.idle(110);
        scene.overlay().showText(100)
                .text("Heating takes a lot of rotation. Fusion gives back Q times the heating: below a Q of about 3 the plant spends more than it makes.")
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(antenna, Direction.WEST))
                .placeNearTarget();
        scene.idle(110);
        scene.addKeyframe();

        scene.overlay().showControls(util.vector().blockSurface(controller, Direction.WEST), Pointing.RIGHT, 60)
                .rightClick();
        scene.overlay().showText(100)
                .text("Press Start in the controller's screen, give it a redstone pulse or throw a desk lever. The screen shows each phase and what is missing.")
                .pointAt(util.vector().blockSurface(controller, Direction.WEST))
                .placeNearTarget();
        scene.idle(110);
        scene.addKeyframe();

        ElementLink<WorldSectionElement> roof = scene.world().makeSectionIndependent(
                util.select().layer(5).substract(util.select().position(7, 5, 7)));
        scene.world().moveSection(roof, util.vector().of(0, 3, 0), 20);
        scene.idle(20);
        // Only ON is set here. IGNITED is set later, when the preview reaches BURN.
        scene.world().modifyBlock(controller, state -> state.setValue(FusionReactorControllerBlock.ON, true), false);

        // Breakdown preview: temperature 300, density 0.2 and instability 0.
        showPlasma(scene, controller, axis, plasma(TokamakPhase.BREAKDOWN, 300.0, 0.2, 0.0));
        scene.world().modifyBlocks(viewports, state -> state.setValue(FusionViewportBlock.GLOW, 4), false);
        scene.overlay().showText(100)
                .text("It pumps down, cools the coils and ramps up the field; then a solenoid pulse breaks a puff of deuterium down into plasma.")
                .colored(PonderPalette.MEDIUM)
                .pointAt(util.vector().blockSurface(util.grid().at(6, 4, 1), Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);

        // Heating preview: temperature 2400, density 0.6 and instability 5, with the viewport glow
        // raised to 9.
        showPlasma(scene, controller, axis, plasma(TokamakPhase.HEATING, 2400.0, 0.6, 5.0));
        scene.world().modifyBlocks(viewports, state -> state.setValue(FusionViewportBlock.GLOW, 9), false);
        scene.overlay().showText(100)
                .text("Viewports let you watch it: the plasma glows from red to white as it heats, and the windows light up the hall.")
                .pointAt(util.vector().blockSurface(util.grid().at(8, 4, 1), Direction.NORTH))
                .placeNearTarget();
        scene.idle(110);
        scene.addKeyframe();

        // IGNITED is switched on in the same step as the BURN readings and the brightest glow, 14.
        scene.world().modifyBlock(controller, state -> state.setValue(FusionReactorControllerBlock.IGNITED, true), false);
        showPlasma(scene, controller, axis, plasma(TokamakPhase.BURN, 4200.0, 0.85, 10.0));
        scene.world().modifyBlocks(viewports, state -> state.setValue(FusionViewportBlock.GLOW, 14), false);
        scene.overlay().showText(110)
                .text("Burning, a dense and well confined plasma can ignite: turn the heating down and it keeps itself hot.")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().centerOf(util.grid().at(7, 3, 3)))
                .placeNearTarget();
        scene.idle(120);
        scene.world().moveSection(roof, util.vector().of(0, -3, 0), 20);
        scene.idle(25);
    }

    /**
     * Hands the axis and the readings to the controller's block entity through previewPlasma, then
     * draws a particle ring whose type follows the phase.
     */
    static void showPlasma(CreateSceneBuilder scene, BlockPos controller, BlockPos axis, TokamakReadings readings) {
        scene.world().modifyBlockEntity(controller, FusionReactorBlockEntity.class,
                tokamak -> tokamak.previewPlasma(axis, readings));
        // BREAKDOWN gives WITCH particles and HEATING gives FLAME. Every other phase, BURN
        // included, falls through to END_ROD.
        SimpleParticleType particle = readings.phase() == TokamakPhase.BREAKDOWN ? ParticleTypes.WITCH
                : readings.phase() == TokamakPhase.HEATING ? ParticleTypes.FLAME
                : ParticleTypes.END_ROD;
        Vec3 centre = Vec3.atCenterOf(axis);
        // Twenty-four steps of π/12 also close a full circle, which is denser than the 16-point
        // ring in assembly. Step 6 (angle π/2) lands at about centre + (0, 0, 4). The last
        // argument is 60 here, against 8 in assembly.
        for (int step = 0; step < 24; step++) {
            double angle = step * Math.PI / 12;
            Vec3 point = centre.add(Math.cos(angle) * RADIUS, 0, Math.sin(angle) * RADIUS);
            scene.effects().emitParticles(point, scene.effects().simpleParticleEmitter(particle, Vec3.ZERO), 1, 60);
        }
    }

    /** Preview readings for a formed ring of the scene's radius in the given phase. */
    static TokamakReadings plasma(TokamakPhase phase, double temp, double density, double instability) {
        // Only phase, temperature, density and instability come from the caller. Every other
        // argument is fixed, and burn picks between fixed pairs of values. For example,
        // plasma(BURN, 4200, 0.85, 10) passes 220.0, 0.0, positive infinity, 0.22, true and, for
        // the !burn slot, false. Any other phase passes 0.0, 40.0, 0.0, 0.0, false and true in
        // those slots. The trip cause is always NONE.
        boolean burn = phase == TokamakPhase.BURN;
        return new TokamakReadings(true, false, RADIUS, phase, TripCause.NONE,
                temp, instability, 1.0, density,
                0.02,
                burn ? 220.0 : 0.0, burn ? 0.0 : 40.0,
                burn ? Double.POSITIVE_INFINITY : 0.0,
                burn ? 0.22 : 0.0, 1.0,
                burn, 1.0, 1.0,
                4.5,
                -4.0,
                0.3, 0.5, !burn,
                1.0, 8000, 8000, 16000, 0, 8000, 0, false);
    }

    /** Selects every plasma cell of the ring around the given axis. */
    private static Selection plasmaChamber(SceneBuildingUtil util, BlockPos axis) {
        // The geometry is looked up for RADIUS, so the outline matches the ring used for the
        // particles and the preview. Cell 0 seeds the selection, which is why the loop starts at
        // 1. Each later cell is added as an offset from the axis, and the loop runs through
        // plasmaCount − 1.
        TokamakGeometry geometry = TokamakGeometry.of(RADIUS);
        Selection chamber = util.select().position(axis.offset(
                geometry.plasmaX(0), geometry.plasmaY(0), geometry.plasmaZ(0)));
        for (int i = 1; i < geometry.plasmaCount(); i++) {
            chamber = chamber.add(util.select().position(axis.offset(
                    geometry.plasmaX(i), geometry.plasmaY(i), geometry.plasmaZ(i))));
        }
        return chamber;
    }
}
