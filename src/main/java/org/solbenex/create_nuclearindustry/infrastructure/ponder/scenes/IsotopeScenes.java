/*
 * Builds one Ponder scene in three parts: a cobalt irradiation channel, a gamma irradiator over a
 * belt, and a smoke detector next to a lamp. No machine behaviour is simulated. The scene sets
 * block states and calls the irradiator's preview by hand at the moments the text describes, with
 * idle pauses in ticks between them. Texts come from script.next() in call order, so moving a
 * showText changes which script line it shows. On the 9-wide plate each part is revealed only when
 * its turn comes.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.SterileFood;
import org.solbenex.create_nuclearindustry.isotope.channel.ChannelStatus;
import org.solbenex.create_nuclearindustry.isotope.channel.IrradiationChannelBlock;
import org.solbenex.create_nuclearindustry.isotope.irradiator.GammaIrradiatorBlockEntity;
import org.solbenex.create_nuclearindustry.isotope.smoke.SmokeDetectorBlock;

/**
 * Ponder scene for the isotope machines.
 *
 * <p>Shows cobalt turned into cobalt-60 in an irradiation channel, food sterilised in the
 * gamma irradiator, and a smoke detector lighting a lamp when a campfire smokes.</p>
 */
public final class IsotopeScenes {

    /**
     * The class holds only static scene code, so no instances are made.
     */
    private IsotopeScenes() {
    }

    public static void isotopes(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene entry = GuidePonderText.ISOTOPES;
        PlantPonderText.Script script = entry.script();
        scene.title(entry.id(), entry.title().english());
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.9f);

        // The channel sits at x=1 inside the first revealed section (x 1, y 1–3, z 1–3). The
        // irradiator stands two blocks above its belt at x=4, and the lamp and campfire flank the
        // detector at x=6 and z=4.
        BlockPos channel = util.grid().at(1, 2, 2);
        BlockPos irradiatorBelt = util.grid().at(4, 1, 4);
        BlockPos irradiator = util.grid().at(4, 3, 4);
        BlockPos smokeDetector = util.grid().at(7, 1, 2);
        BlockPos lamp = util.grid().at(6, 1, 2);
        BlockPos campfire = util.grid().at(7, 1, 4);

        scene.showBasePlate();
        scene.idle(10);
        scene.world().showSection(util.select().fromTo(1, 1, 1, 1, 3, 3), Direction.DOWN);
        scene.idle(15);

        // The channel turns a cobalt ingot into cobalt-60.
        scene.overlay().showText(90)
                .text(script.next())
                .pointAt(util.vector().blockSurface(channel, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        // The 100-tick wait outlasts the 90-tick text before the player hint appears.
        scene.idle(100);
        scene.overlay().showControls(util.vector().blockSurface(channel, Direction.WEST), Pointing.RIGHT, 40)
                .rightClick()
                .withItem(new ItemStack(IsotopeRegistry.COBALT_INGOT.get()));
        scene.idle(10);
        // The status is switched directly, ten ticks after the right-click hint, so the action
        // appears to trigger it.
        scene.world().modifyBlock(channel, s -> s.setValue(IrradiationChannelBlock.STATUS, ChannelStatus.IRRADIATING), false);
        scene.overlay().showText(100)
                .text(script.next())
                .pointAt(util.vector().blockSurface(channel, Direction.WEST))
                .placeNearTarget();
        scene.idle(70);
        // After 70 ticks of IRRADIATING the status jumps to READY, and the cobalt-60 icon then
        // shows what comes out.
        scene.world().modifyBlock(channel, s -> s.setValue(IrradiationChannelBlock.STATUS, ChannelStatus.READY), false);
        scene.idle(10);
        scene.overlay().showControls(util.vector().blockSurface(channel, Direction.WEST), Pointing.RIGHT, 40)
                .withItem(new ItemStack(IsotopeRegistry.COBALT_60.get()));
        scene.idle(40);
        scene.overlay().showText(100)
                .text(script.next())
                .colored(PonderPalette.BLUE)
                .pointAt(util.vector().blockSurface(channel, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // Sterilise food in the gamma irradiator fed with cobalt-60.
        scene.world().showSection(util.select().position(irradiatorBelt), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(irradiator), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showControls(util.vector().topOf(irradiator), Pointing.DOWN, 40)
                .rightClick()
                .withItem(new ItemStack(IsotopeRegistry.COBALT_60.get()));
        // preview(2, false) is called before food arrives, preview(2, true) while the stack sits
        // on the belt, and preview(2, false) again after the swap. The running look therefore
        // lasts only the 60-tick processing wait.
        scene.world().modifyBlockEntity(irradiator, GammaIrradiatorBlockEntity.class,
                be -> be.preview(2, false));
        scene.overlay().showText(90)
                .text(script.next())
                .pointAt(util.vector().blockSurface(irradiator, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Four rotten flesh serve as the untreated food. The same stack object is later passed to
        // SterileFood.sterilise to build the output.
        ItemStack raw = new ItemStack(Items.ROTTEN_FLESH, 4);
        // The food enters from the north side; the treated result is later placed from above.
        scene.world().createItemOnBeltLike(irradiatorBelt, Direction.NORTH, raw);
        scene.idle(10);
        // Show the irradiator running.
        scene.world().modifyBlockEntity(irradiator, GammaIrradiatorBlockEntity.class,
                be -> be.preview(2, true));
        scene.overlay().showText(100)
                .text(script.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(irradiatorBelt))
                .placeNearTarget();
        scene.idle(60);
        // Clears the raw stack before adding the sterilised one, so only the output is shown.
        scene.world().removeItemsFromBelt(irradiatorBelt);
        scene.world().createItemOnBeltLike(irradiatorBelt, Direction.UP, SterileFood.sterilise(raw));
        scene.world().modifyBlockEntity(irradiator, GammaIrradiatorBlockEntity.class,
                be -> be.preview(2, false));
        scene.idle(50);

        // Light a campfire; the smoke detector powers the lamp.
        scene.world().showSection(util.select().position(smokeDetector).add(util.select().position(lamp)), Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(campfire), Direction.DOWN);
        scene.idle(15);
        // The campfire is lit first and the detector and lamp change ten ticks later, so the cause
        // comes before the effect.
        scene.world().modifyBlock(campfire, s -> s.setValue(CampfireBlock.LIT, true), false);
        scene.idle(10);
        // Detector power 12 and the lamp state are set directly; no redstone is simulated between
        // them.
        scene.world().modifyBlock(smokeDetector, s -> s.setValue(SmokeDetectorBlock.POWER, 12), false);
        scene.world().modifyBlock(lamp, s -> s.setValue(RedstoneLampBlock.LIT, true), false);
        Vec3 smokeSpot = util.vector().topOf(campfire);
        // Emits one cosy smoke particle per cycle for 30 cycles from the campfire top, drifting
        // upward at 0.05.
        scene.effects().emitParticles(
                smokeSpot,
                scene.effects().simpleParticleEmitter(ParticleTypes.CAMPFIRE_COSY_SMOKE, new Vec3(0, 0.05, 0)),
                1, 30);
        scene.overlay().showText(100)
                .text(script.next())
                .pointAt(util.vector().topOf(smokeDetector))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);
    }
}
