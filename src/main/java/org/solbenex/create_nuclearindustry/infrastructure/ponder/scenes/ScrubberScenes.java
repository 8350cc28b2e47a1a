/*
 * Builds a Ponder scene for the radiation scrubber in three keyframed parts. Grass ground emits
 * radioactive dust, a creative motor and the scrubber appear and spin at 256 RPM, and an overlay
 * shows Low-Level Waste coming out of the scrubber. Motor and scrubber are set while hidden and
 * are revealed only in the second part.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearParticles;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;

/**
 * Ponders the radiation scrubber: how contamination shows up in the ground,
 * what a motor under it does, and where Low-Level Waste comes from.
 */
public class ScrubberScenes {

    public static void scrubber(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("radiation_scrubber", "Radiation Scrubbers");
        scene.configureBasePlate(0, 0, 5);
        scene.scaleSceneView(0.8f);
        scene.setSceneOffsetY(-1f);

        BlockPos motor = util.grid().at(2, 1, 2);
        BlockPos scrubber = util.grid().at(2, 2, 2);

        // The whole 5×5 ground layer becomes grass, and motor and scrubber are placed now; they
        // stay hidden until their showSection calls.
        scene.world().setBlocks(util.select().fromTo(0, 0, 0, 4, 0, 4),
                Blocks.GRASS_BLOCK.defaultBlockState(), false);
        // The creative motor is looked up by Create registry id and faces up to drive the scrubber
        // directly above it.
        scene.world().setBlock(motor,
                BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "creative_motor"))
                        .defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP), false);
        scene.world().setBlock(scrubber, AllNuclearBlocks.RADIATION_SCRUBBER.get().defaultBlockState(), false);

        scene.showBasePlate();
        scene.idle(5);

        // Fallout on the contaminated ground: dust rises from a few spots.
        for (int[] spot : new int[][]{{0, 0}, {4, 1}, {1, 4}, {3, 3}, {0, 3}, {4, 4}}) {
            scene.effects().emitParticles(util.vector().topOf(util.grid().at(spot[0], 0, spot[1])),
                    scene.effects().simpleParticleEmitter(
                            AllNuclearParticles.RADIOACTIVE_DUST.get(), new Vec3(0, 0.02, 0)), 1f, 150);
        }

        scene.overlay().showText(70)
                .text("Fallout leaves the ground contaminated: green dust rises from it, and standing on it irradiates.")
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(util.grid().at(3, 0, 3)))
                .placeNearTarget();
        scene.idle(80);

        // The scrubber gets its turn: driven from below, it cleans its chunk
        // and the eight around it.
        scene.addKeyframe();
        // The motor shows before the scrubber, 10 ticks apart, so the scrubber appears resting on
        // its driver.
        scene.world().showSection(util.select().position(motor), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(scrubber), Direction.DOWN);
        scene.idle(10);
        // The selection spans both the motor and the scrubber at 256, the speed the caption names
        // as the upper limit.
        scene.world().setKineticSpeed(util.select().fromTo(2, 1, 2, 2, 2, 2), 256f);

        scene.overlay().showText(100)
                .text("A Radiation Scrubber draws it out of the ground of its chunk and the eight around it, the worst first. Drive it from below: it cleans faster up to 256 RPM.")
                .pointAt(util.vector().topOf(scrubber))
                .placeNearTarget();
        scene.idle(110);

        // The absorbed contamination leaves as Low-Level Waste; a full
        // scrubber stops cleaning.
        scene.addKeyframe();
        // No click is shown; the waste item icon at the west face stands for output leaving the
        // block.
        scene.overlay().showControls(util.vector().blockSurface(scrubber, Direction.WEST), Pointing.LEFT, 60)
                .withItem(new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get()));
        scene.overlay().showText(100)
                .text("What it absorbs comes out as Low-Level Waste, for a Compacted Waste Drum. Take it out with a funnel or hopper: full, it stops, and the waste inside irradiates.")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().blockSurface(scrubber, Direction.WEST))
                .placeNearTarget();
        scene.idle(110);
    }
}
