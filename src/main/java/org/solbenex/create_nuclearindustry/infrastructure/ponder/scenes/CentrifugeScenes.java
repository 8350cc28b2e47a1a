/*
 * Builds two Ponder scenes, one for the Centrifuge and one for the Electrolyzer, on one shared
 * rig. machine() creates the scene builder, lays a 5x5 andesite plate and places the machine at
 * (2, MACHINE_Y, 2) facing north, with a shaft and cogwheel behind it. It reveals the rig, spins
 * it at 64 and returns the builder, so each public scene picks up its timeline from there. Each
 * scene then adds pipes with showPipe() and narrates with text overlays separated by idle pauses.
 * Both scenes rely on the machine sitting where machine() put it.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.processing.KineticProcessingBlock;

/**
 * Ponder scenes for the Centrifuge and the Electrolyzer, two machines driven by
 * a shaft into their back and fed through pipes.
 */
public class CentrifugeScenes {

    /** The machine sits here; everything else is built around it. */
    private static final int MACHINE_Y = 2;

    /**
     * The Centrifuge: the UF6 input, both outputs, the required speed, and how
     * centrifuges chain into a cascade.
     */
    public static void processing(SceneBuilder builder, SceneBuildingUtil util) {
        // machine() has already played the intro (base plate, rig, spin, 25 ticks of idle), so
        // everything below follows on once the machine is visible and turning.
        CreateSceneBuilder scene = machine(builder, util, "centrifuge", "Enriching uranium with Centrifuges",
                AllNuclearBlocks.CENTRIFUGE.get());
        // Must stay equal to the position machine() uses, or the overlays below would point at
        // empty space.
        BlockPos machine = util.grid().at(2, MACHINE_Y, 2);

        // Points at the shaft at (2, MACHINE_Y, 3), which is the machine's back since it faces
        // north. Each idle runs 10 ticks longer than its text, so one box fades before the next
        // one opens.
        scene.overlay().showText(80).text(
                        "The Centrifuge separates uranium hexafluoride by enrichment. It turns through its back, at 32 RPM or more.")
                .pointAt(util.vector().topOf(util.grid().at(2, MACHINE_Y, 3))).placeNearTarget();
        scene.idle(90);
        // Marks a point in the timeline that the viewer can jump to.
        scene.addKeyframe();

        // The input: UF6, piped in from over the top
        showPipe(scene, util, util.grid().at(2, 3, 2), Direction.DOWN);
        // The input pipe is at (2, 3, 2), straight above the machine; passing DOWN makes it a
        // vertical pipe, open only on its up and down sides.
        scene.overlay().showText(70)
                .text("Pipe UF6 into the top or the sides.")
                .colored(PonderPalette.INPUT)
                .pointAt(util.vector().topOf(util.grid().at(2, 3, 2))).placeNearTarget();
        scene.idle(80);

        // The two outputs: product through the front, tails through the bottom
        showPipe(scene, util, util.grid().at(2, MACHINE_Y, 1), Direction.SOUTH);
        // The product pipe at (2, MACHINE_Y, 1) is north of the machine, which is its front.
        // Passing SOUTH gives it a north-south axis, so it points away from the front face.
        scene.overlay().showText(70)
                .text("The enriched product leaves through the front...")
                .colored(PonderPalette.OUTPUT)
                .pointAt(util.vector().blockSurface(util.grid().at(2, MACHINE_Y, 1), Direction.WEST))
                .placeNearTarget();
        scene.idle(80);
        // (2, 1, 2) is under the machine, at the same height as the casing under the shaft.
        // machine() leaves this block free so the tails pipe fits here.
        showPipe(scene, util, util.grid().at(2, 1, 2), Direction.UP);
        scene.overlay().showText(70)
                .text("...and the depleted tails through the bottom.")
                .colored(PonderPalette.OUTPUT)
                .pointAt(util.vector().blockSurface(util.grid().at(2, 1, 2), Direction.WEST))
                .placeNearTarget();
        scene.idle(80);
        scene.addKeyframe();

        // The longest text in the scene, 110 ticks, so the idle is 120 ticks.
        scene.overlay().showText(110)
                .text("Chain centrifuges into a cascade: natural to LEU, LEU to HEU, HEU to weapons grade. "
                        + "Pipe each stage's tails back into the stage before it.")
                .pointAt(util.vector().centerOf(machine)).placeNearTarget();
        scene.idle(120);

        scene.overlay().showText(70)
                .text("It also separates Lithium-6 from lithium.")
                .pointAt(util.vector().centerOf(machine)).placeNearTarget();
        scene.idle(80);
    }

    /**
     * The Electrolyzer: the required speed, what it makes from water and lithium
     * carbonate, and where fluids and items leave it.
     */
    public static void electrolysis(SceneBuilder builder, SceneBuildingUtil util) {
        // Same rig and same machine position as processing(); only the block and the title change.
        CreateSceneBuilder scene = machine(builder, util, "electrolyzer", "Electrolysis",
                AllNuclearBlocks.ELECTROLYZER.get());
        BlockPos machine = util.grid().at(2, MACHINE_Y, 2);

        scene.overlay().showText(80)
                .text("The Electrolyzer uses rotation in place of electric current, at 32 RPM or more.")
                .pointAt(util.vector().topOf(util.grid().at(2, MACHINE_Y, 3))).placeNearTarget();
        scene.idle(90);
        scene.addKeyframe();

        showPipe(scene, util, util.grid().at(2, 3, 2), Direction.DOWN);
        scene.overlay().showText(100)
                .text("Fed water, it slowly concentrates heavy water. Heavy water then splits into deuterium gas.")
                .colored(PonderPalette.INPUT)
                .pointAt(util.vector().topOf(util.grid().at(2, 3, 2))).placeNearTarget();
        scene.idle(110);

        scene.overlay().showText(80)
                .text("It also reduces lithium carbonate to lithium metal.")
                .pointAt(util.vector().centerOf(machine)).placeNearTarget();
        scene.idle(90);
        scene.addKeyframe();

        // The two output pipes go in one after the other. Each showPipe() idles 15 ticks, so the
        // bottom pipe appears 15 ticks after the front one.
        showPipe(scene, util, util.grid().at(2, MACHINE_Y, 1), Direction.SOUTH);
        showPipe(scene, util, util.grid().at(2, 1, 2), Direction.UP);
        scene.overlay().showText(80)
                .text("Fluids leave through the front, items through the bottom.")
                .colored(PonderPalette.OUTPUT)
                .pointAt(util.vector().blockSurface(util.grid().at(2, MACHINE_Y, 1), Direction.WEST))
                .placeNearTarget();
        scene.idle(90);
    }

    /**
     * The shared rig: a machine facing north on andesite, driven from its back
     * by a shaft and cogwheel spinning at 64 RPM.
     */
    private static CreateSceneBuilder machine(SceneBuilder builder, SceneBuildingUtil util, String id, String title,
                                              Block machine) {
        // Wraps the plain builder so the Create-specific calls below are available.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title(id, title);
        // A 5x5 plate from the origin, which matches the andesite filled over x and z 0..4 at y 0.
        scene.configureBasePlate(0, 0, 5);
        scene.scaleSceneView(0.8f);
        scene.setSceneOffsetY(-1);

        BlockPos pos = util.grid().at(2, MACHINE_Y, 2);
        scene.world().setBlocks(util.select().fromTo(0, 0, 0, 4, 0, 4),
                Blocks.ANDESITE.defaultBlockState(), false);
        // FACING north puts the front toward z = 1 and the back toward z = 3, where the shaft
        // goes.
        scene.world().setBlock(pos,
                machine.defaultBlockState().setValue(KineticProcessingBlock.FACING, Direction.NORTH), false);

        // Shaft into the back, with a cogwheel behind it
        scene.world().setBlock(util.grid().at(2, MACHINE_Y, 3),
                create("shaft").defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z), false);
        // The cogwheel sits one block further back, at z = 4, on the same Z axis as the shaft.
        scene.world().setBlock(util.grid().at(2, MACHINE_Y, 4),
                create("cogwheel").defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z), false);
        // Casing under the shaft and cogwheel only, at z 3..4. This leaves (2, 1, 2) open for the
        // bottom output pipe.
        scene.world().setBlocks(util.select().fromTo(2, 1, 3, 2, 1, 4),
                create("andesite_casing").defaultBlockState(), false);

        // The blocks set above only appear once their section is shown; the casing rises first,
        // then the machine row drops onto it.
        scene.showBasePlate();
        scene.idle(5);
        scene.world().showSection(util.select().fromTo(2, 1, 3, 2, 1, 4), Direction.UP);
        scene.world().showSection(util.select().fromTo(2, MACHINE_Y, 2, 2, MACHINE_Y, 4), Direction.DOWN);
        // The selection spans z 2..4, so the machine, shaft and cogwheel all turn at 64 RPM. That
        // is above the 32 RPM the narration calls for.
        scene.world().setKineticSpeed(util.select().fromTo(2, MACHINE_Y, 2, 2, MACHINE_Y, 4), 64);
        scene.idle(20);
        return scene;
    }

    /**
     * Places a fluid pipe running along the axis of {@code fromSide}, and shows
     * it sliding in from the opposite direction.
     */
    private static void showPipe(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos onto, Direction fromSide) {
        // Starts from the default pipe state and sets every connection flag in the loop below.
        BlockState pipe = create("fluid_pipe").defaultBlockState();
        // All six directions are visited. For DOWN the axis is Y, so UP and DOWN become true and
        // the four horizontal sides false.
        for (Direction side : Direction.values()) {
            // Only the two sides along the given axis are connected
            pipe = pipe.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side),
                    side.getAxis() == fromSide.getAxis());
        }
        scene.world().setBlock(onto, pipe, false);
        // Reveals just this one block, moving in the direction opposite to fromSide.
        scene.world().showSection(util.select().position(onto), fromSide.getOpposite());
        // The 15-tick pause after each pipe adds to every scene's timeline, so scenes that place
        // pipes run longer by that much.
        scene.idle(15);
    }

    /**
     * Looks up a block from the Create namespace by its registry path, such as "shaft" or
     * "fluid_pipe".
     */
    private static Block create(String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", path));
    }
}
