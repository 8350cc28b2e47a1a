/*
 * Builds the two Ponder scenes for fan treatments on one shared rig. Each public scene wraps the
 * builder in a CreateSceneBuilder and takes its entry and caption script from GuidePonderText. It
 * then calls begin to reveal the rig and spin the fan before any caption appears. Captions come
 * from the script's next() in a fixed order, and the call inside treat counts, so every scene
 * consumes its script in sequence. treat animates the air current onto the depot and, when given a
 * result item, replaces the depot's item with it.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;

/**
 * Ponder scenes for the two fan treatments of the fuel cycle, acid leaching and irradiation.
 *
 * <p>Both schematics share one layout: a motor and an Encased Fan blowing east along z = 2, the
 * catalyst in front of the fan at (2, 1, 2) and a depot behind it at (3, 1, 2).</p>
 */
public final class FanTreatmentScenes {

    /**
     * Speed given to both the motor and the fan on row z = 2, so the pair turns together.
     */
    private static final float SPEED = 64.0f;

    private FanTreatmentScenes() {
    }

    /**
     * script.next() hands out the acid leaching captions in order, so the showText calls must match
     * the script line by line.
     */
    public static void acidLeaching(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene entry = GuidePonderText.ACID_LEACHING;
        PlantPonderText.Script script = entry.script();
        BlockPos acid = util.grid().at(2, 1, 2);
        BlockPos depot = util.grid().at(3, 1, 2);
        // begin sets the title, reveals the rig and spins the fan, so the captions below point at
        // blocks that are already shown.
        begin(scene, util, entry);

        // The fan, its air current and the acid it passes through.
        scene.overlay().showText(100)
                .text(script.next())
                .pointAt(util.vector().topOf(acid))
                .placeNearTarget()
                .attachKeyFrame();
        // Idling 110 ticks after a 100-tick caption lets it clear before the next one appears; the
        // same pattern repeats through both scenes.
        scene.idle(110);

        // Shows a right click with a Sulfuric Acid bucket on the catalyst block at (2, 1, 2).
        scene.overlay().showControls(util.vector().topOf(acid), Pointing.DOWN, 60)
                .rightClick()
                .withItem(new ItemStack(AllNuclearFluids.SULFURIC_ACID_BUCKET.get()));
        // The column x = 2, z = 1 to 3 minus the acid block leaves only (2, 1, 1) and (2, 1, 3),
        // the two blocks on either side of the acid.
        scene.overlay().showOutline(PonderPalette.GREEN, "walls", util.select().fromTo(2, 1, 1, 2, 1, 3)
                .substract(util.select().position(acid)), 100);
        scene.overlay().showText(100)
                .text(script.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(acid))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // Fines wait on the depot in the acid-laden air current.
        scene.world().createItemOnBeltLike(depot, Direction.UP, new ItemStack(FuelCycleRegistry.GRANITE_FINES.get()));
        // A null result makes treat leave the fines in place; treat consumes the third caption and
        // the fourth follows it.
        treat(scene, util, depot, null, script.next(), ParticleTypes.FALLING_WATER);
        scene.overlay().showText(100)
                .text(script.next())
                .pointAt(util.vector().topOf(depot))
                .placeNearTarget();
        scene.idle(110);
    }

    /**
     * script.next() hands out the irradiation captions in order, so the showText calls must match
     * the script line by line.
     */
    public static void irradiation(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene entry = GuidePonderText.IRRADIATION;
        PlantPonderText.Script script = entry.script();
        BlockPos source = util.grid().at(2, 1, 2);
        BlockPos depot = util.grid().at(3, 1, 2);
        begin(scene, util, entry);

        scene.overlay().showText(100)
                .text(script.next())
                .pointAt(util.vector().topOf(source))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.overlay().showOutline(PonderPalette.GREEN, "source", util.select().position(source), 100);
        scene.overlay().showText(100)
                .text(script.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().blockSurface(source, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // The item changes on the depot as the irradiated air reaches it.
        scene.world().createItemOnBeltLike(depot, Direction.UP, new ItemStack(FuelCycleRegistry.THORIUM_DIOXIDE.get()));
        // Here treat swaps the thorium dioxide for irradiated thorium once the 40-tick particle
        // run has finished.
        treat(scene, util, depot, FuelCycleRegistry.IRRADIATED_THORIUM.get(), script.next(), ParticleTypes.END_ROD);

        // The same source block is outlined again, now in red, alongside the closing warning
        // caption.
        scene.overlay().showOutline(PonderPalette.RED, "danger", util.select().position(source), 100);
        scene.overlay().showText(100)
                .text(script.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(source))
                .placeNearTarget();
        scene.idle(110);
    }

    /** Base plate, the fan and the rest of the rig, with the fan turned on. */
    private static void begin(CreateSceneBuilder scene, SceneBuildingUtil util, PlantPonderText.Scene entry) {
        scene.title(entry.id(), entry.title().english());
        // A 5x5 plate at (0, 0); the rig revealed next spans x and z from 0 to 4 on layers 1 to 3,
        // so it sits entirely on the plate.
        scene.configureBasePlate(0, 0, 5);
        scene.scaleSceneView(0.9f);
        scene.showBasePlate();
        scene.idle(10);
        scene.world().showSection(util.select().fromTo(0, 1, 0, 4, 3, 4), Direction.DOWN);
        scene.idle(15);
        // Only x = 0 to 1 on z = 2 is driven, which is the motor and the fan; the catalyst and the
        // depot further east get no speed.
        scene.world().setKineticSpeed(util.select().fromTo(0, 1, 2, 1, 1, 2), SPEED);
        scene.idle(10);
    }

    /**
     * Blows the treatment's particles along the air current and, given a result, swaps the depot's
     * item for it, with the caption on the depot.
     */
    private static void treat(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos depot,
                              @Nullable ItemLike result, String text, SimpleParticleType particle) {
        // Particles start at the centre of the block west of the depot, the catalyst at (2, 1, 2),
        // with motion (0.1, 0, 0), so they drift east onto the depot. 4 and 40 are the emitter's
        // amount and duration, and the 40-tick idle that follows covers them.
        scene.effects().emitParticles(util.vector().centerOf(depot.west()),
                scene.effects().simpleParticleEmitter(particle, new Vec3(0.1, 0, 0)), 4, 40);
        scene.idle(40);
        if (result != null) {
            // The item on the depot is removed before the result is put down, or the two stack.
            scene.world().removeItemsFromBelt(depot);
            scene.world().createItemOnBeltLike(depot, Direction.UP, new ItemStack(result));
        }
        scene.overlay().showText(100)
                .text(text)
                .pointAt(util.vector().topOf(depot))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
    }
}
