/*
 * Builds the radioisotope generator Ponder scene. It places a generator and a Z-axis shaft in
 * front of it, reveals them, shows a pellet going in and sets both blocks spinning. It then adds
 * captions on the pellet types, a radiation particle effect and finally a depleted uranium
 * enclosure. Each caption is followed by an idle slightly longer than its display time, so
 * captions never overlap.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearParticles;

/**
 * Ponders the radioisotope generator: a pellet in, a steady 16 RPM out of its front shaft, and
 * the shielding it needs.
 */
public class RtgScenes {

    /**
     * The speed given to the generator and its shaft, the same 16 RPM the first caption states.
     */
    private static final float SPEED = 16.0f;

    /**
     * Builds the scene on a 5x5 plate: the generator in the middle facing north with a shaft in
     * front of it; depleted uranium walls go up around it at the end.
     */
    public static void rtg(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("rtg", "Radioisotope Generators");
        scene.configureBasePlate(0, 0, 5);
        scene.scaleSceneView(0.9f);

        BlockPos rtg = util.grid().at(2, 1, 2);
        // The shaft cell, (2, 1, 1), is on the north side, which is the side the generator faces.
        BlockPos shaft = rtg.north();
        scene.world().setBlock(rtg, AllNuclearBlocks.RTG.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.NORTH), false);
        // Create's shaft is fetched from the block registry by id; axis Z runs it north-south, in
        // line with the generator's front.
        scene.world().setBlock(shaft, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "shaft"))
                .defaultBlockState().setValue(RotatedPillarKineticBlock.AXIS, Direction.Axis.Z), false);

        scene.showBasePlate();
        scene.idle(10);
        scene.world().showSection(util.select().position(rtg), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(shaft), Direction.DOWN);
        scene.idle(15);

        // A pellet goes in and the front shaft turns.
        scene.overlay().showControls(util.vector().topOf(rtg), Pointing.DOWN, 60)
                .rightClick()
                .withItem(new ItemStack(AllNuclearItems.PLUTONIUM_RTG_PELLET.get()));
        scene.idle(20);
        // The selection from (2, 1, 1) to (2, 1, 2) covers exactly the shaft and the generator, so
        // both start turning together after the pellet goes in.
        scene.world().setKineticSpeed(util.select().fromTo(2, 1, 1, 2, 1, 2), SPEED);
        scene.overlay().showText(110)
                .text("A Radioisotope Generator turns the decay heat of a pellet into a steady 16 RPM on its front shaft. Right-click with a pellet, or feed it by hopper.")
                .pointAt(util.vector().blockSurface(shaft, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // The same hint again, this time showing a waste pellet and no click.
        scene.overlay().showControls(util.vector().topOf(rtg), Pointing.DOWN, 60)
                .withItem(new ItemStack(AllNuclearItems.WASTE_RTG_PELLET.get()));
        scene.overlay().showText(120)
                .text("Plutonium pellets give 256 stress capacity per RPM and lose half of it every 10 in-game days; waste pellets give 64 and halve every 2. Below a quarter they come out spent.")
                .pointAt(util.vector().topOf(rtg))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);

        // Radiation streams off the generator in every direction.
        scene.effects().emitParticles(util.vector().centerOf(rtg),
                scene.effects().simpleParticleEmitter(AllNuclearParticles.RADIOACTIVE_DUST.get(), new Vec3(0, 0.03, 0)),
                3, 100);
        scene.overlay().showText(90)
                .text("It irradiates whoever stands near it...")
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(rtg))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Depleted uranium walls rise on the three free sides; the shaft side stays open.
        var walls = util.select().fromTo(1, 1, 1, 3, 2, 3)
                .substract(util.select().position(rtg))
                .substract(util.select().position(shaft))
                .substract(util.select().position(shaft.above()));
        scene.world().setBlocks(walls, AllNuclearBlocks.DEPLETED_URANIUM_BLOCK.get().defaultBlockState(), false);
        scene.world().showSection(walls, Direction.DOWN);
        scene.idle(15);
        // The caption points at the top of the wall block that now covers the generator.
        scene.overlay().showText(110)
                .text("...so wall it in. A Block of Depleted Uranium lets only a tenth of the radiation through.")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(rtg.above()))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);
    }
}
