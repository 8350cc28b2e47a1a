/*
 * Builds one Ponder scene that follows uranium from ore through crushing, washing, acid leaching,
 * separation and pressing to reactor fuel, and ends with lithium from the electrolyzer. oreToFuel
 * reveals the 14-wide plate one x-slab at a time, spins that slab's kinetic blocks, and alternates
 * overlay text with idle pauses counted in ticks. Every showText takes its words from
 * script.next(), so the order of those calls decides which line of the fuel-cycle script each
 * station gets. The private product helper draws an item icon over a station, and each caller
 * idles ten ticks longer than the icon's lifetime so the icon is gone before the next step.
 */
package org.solbenex.create_nuclearindustry.infrastructure.ponder.scenes;

import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;

/**
 * Ponder scene for the fuel cycle.
 *
 * <p>Follows uranium from raw ore through crushing, washing, acid leaching to yellowcake,
 * the centrifuge and the press until it becomes reactor fuel, then ends with the
 * electrolyzer producing lithium.</p>
 */
public class FuelCycleScenes {

    /**
     * Kinetic speed for every animated block; the crushing pair uses it with opposite signs.
     */
    private static final int SPEED = 64;

    /**
     * The class holds only static scene code, so no instances are made.
     */
    private FuelCycleScenes() {
    }

    /**
     * Sections are revealed in rising x order (0–4, 5–7, 8, 9–11, 12–13) so the chain reads left
     * to right. The electrolyzer at z=4 lies outside the 9–11 slab's z range of 0–3, so it appears
     * only in the last step.
     */
    public static void oreToFuel(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene entry = GuidePonderText.FUEL_CYCLE;
        PlantPonderText.Script script = entry.script();
        scene.title(entry.id(), entry.title().english());
        // The 14-block base plate is scaled to 0.6 and lowered one block so the whole row of
        // stations fits in view.
        scene.configureBasePlate(0, 0, 14);
        scene.scaleSceneView(0.6f);
        scene.setSceneOffsetY(-1);

        BlockPos crusher = util.grid().at(2, 2, 2);
        BlockPos passUpBelt = util.grid().at(6, 1, 2);
        BlockPos chemicalStation = util.grid().at(8, 2, 2);
        BlockPos separator = util.grid().at(10, 1, 2);
        BlockPos dryingBelt = util.grid().at(13, 1, 2);
        BlockPos electrolyser = util.grid().at(10, 1, 4);

        // Crushing: raw uranium goes in from above and comes out crushed.
        scene.showBasePlate();
        scene.idle(10);
        scene.world().showSection(util.select().fromTo(0, 1, 0, 4, 5, 5), Direction.DOWN);
        // The wheels beside the crusher turn at -64 and 64, opposite directions, as a crushing
        // pair needs.
        scene.world().setKineticSpeed(util.select().position(1, 2, 2), -SPEED);
        scene.world().setKineticSpeed(util.select().position(3, 2, 2), SPEED);
        scene.idle(15);
        // The hint sits two blocks above the crusher and shows raw uranium being dropped in for 35
        // ticks.
        scene.overlay().showControls(util.vector().centerOf(util.grid().at(2, 4, 2)), Pointing.DOWN, 35)
                .withItem(new ItemStack(AllNuclearItems.RAW_URANIUM.get()));
        scene.overlay().showText(110)
                .text(script.next())
                .pointAt(util.vector().topOf(crusher))
                .placeNearTarget()
                .attachKeyFrame();
        // The 110-tick text is covered by this 40-tick wait plus the 80-tick wait after the
        // product icon, 120 ticks in all.
        scene.idle(40);
        // The icon lasts 70 ticks, and the following idle of 80 lets it vanish before washing
        // starts.
        product(scene, util, crusher, AllNuclearItems.CRUSHED_RAW_URANIUM.get(), 70);
        scene.idle(80);

        // Washing: crushed ore on the depot.
        scene.world().showSection(util.select().fromTo(5, 1, 0, 7, 5, 5), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().position(6, 1, 4), SPEED);
        scene.idle(15);
        scene.world().createItemOnBeltLike(passUpBelt, Direction.UP, new ItemStack(AllNuclearItems.CRUSHED_RAW_URANIUM.get()));
        scene.overlay().showText(70)
                .text(script.next())
                .pointAt(util.vector().topOf(passUpBelt))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(40);

        // Washing leaves concentrate; sulfuric acid in the basin then yields yellowcake.
        scene.world().removeItemsFromBelt(passUpBelt);
        scene.world().createItemOnBeltLike(passUpBelt, Direction.UP, new ItemStack(AllNuclearItems.URANIUM_CONCENTRATE.get()));
        scene.idle(40);

        scene.world().showSection(util.select().fromTo(8, 1, 0, 8, 5, 5), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().position(8, 4, 2), SPEED);
        scene.idle(15);
        // The bucket icon on the station's west face stands for sulfuric acid being fed in.
        scene.overlay().showControls(util.vector().blockSurface(chemicalStation, Direction.WEST), Pointing.LEFT, 70)
                .withItem(new ItemStack(AllNuclearFluids.SULFURIC_ACID_BUCKET.get()));
        scene.overlay().showText(90)
                .text(script.next())
                .pointAt(util.vector().blockSurface(chemicalStation, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(40);
        product(scene, util, chemicalStation, AllNuclearItems.YELLOWCAKE.get(), 50);
        scene.idle(60);

        // This red text has no keyframe and points at the block under the station, so it reads as
        // a note on the leaching step rather than as a new step.
        scene.overlay().showText(80)
                .text(script.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(util.grid().at(8, 1, 2), Direction.NORTH))
                .placeNearTarget();
        scene.idle(90);

        scene.world().showSection(util.select().fromTo(9, 1, 0, 11, 5, 3), Direction.DOWN);
        // Turns both the separator and the block east of it.
        scene.world().setKineticSpeed(util.select().fromTo(10, 1, 2, 11, 1, 2), SPEED);
        scene.idle(15);
        scene.overlay().showText(90)
                .text(script.next())
                .pointAt(util.vector().topOf(separator))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Pressing: dioxide becomes pellets, then an incomplete fuel element, then finished fuel.
        scene.world().showSection(util.select().fromTo(12, 1, 0, 13, 5, 5), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().position(13, 3, 2), SPEED);
        scene.idle(15);
        // Dioxide is placed on the drying belt. Each later stage clears the belt before adding the
        // next item, so pellet, incomplete fuel and finished fuel replace each other in place.
        scene.world().createItemOnBeltLike(dryingBelt, Direction.UP, new ItemStack(AllNuclearItems.URANIUM_DIOXIDE.get()));
        scene.overlay().showText(80)
                .text(script.next())
                .pointAt(util.vector().topOf(dryingBelt))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(40);
        scene.world().removeItemsFromBelt(dryingBelt);
        scene.world().createItemOnBeltLike(dryingBelt, Direction.UP, new ItemStack(AllNuclearItems.URANIUM_FUEL_PELLET.get()));
        scene.idle(50);
        scene.world().removeItemsFromBelt(dryingBelt);
        scene.world().createItemOnBeltLike(dryingBelt, Direction.UP, new ItemStack(AllNuclearItems.INCOMPLETE_URANIUM_REACTOR_FUEL.get()));
        scene.overlay().showText(90)
                .text(script.next())
                .pointAt(util.vector().topOf(dryingBelt))
                .placeNearTarget();
        scene.idle(50);
        scene.world().removeItemsFromBelt(dryingBelt);
        scene.world().createItemOnBeltLike(dryingBelt, Direction.UP, new ItemStack(AllNuclearItems.URANIUM_REACTOR_FUEL.get()));
        // Marks the finished fuel as the end of the pressing chain.
        scene.effects().indicateSuccess(dryingBelt);
        scene.idle(50);

        // The electrolyzer yields lithium.
        scene.world().showSection(util.select().fromTo(9, 1, 4, 11, 5, 5), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().position(electrolyser), SPEED);
        scene.idle(15);
        scene.overlay().showText(100)
                .text(script.next())
                .pointAt(util.vector().topOf(electrolyser))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(40);
        // A 60-tick icon followed by a 70-tick idle keeps the same 10-tick margin as the other
        // product calls.
        product(scene, util, electrolyser, AllNuclearItems.LITHIUM.get(), 60);
        scene.idle(70);
    }

    /** Shows a product item above a station for the given number of ticks. */
    private static void product(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos station, ItemLike item, int ttl) {
        // The icon is anchored on the station's top face with the arrow pointing down, so the item
        // seems to come out of the station.
        scene.overlay().showControls(util.vector().topOf(station), Pointing.DOWN, ttl)
                .withItem(new ItemStack(item));
    }
}
