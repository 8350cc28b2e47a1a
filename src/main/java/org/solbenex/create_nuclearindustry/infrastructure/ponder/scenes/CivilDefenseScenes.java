/*
 * Builds three Ponder scenes: sirens, the blast door and the shelter. None of them places its main
 * blocks. Each reveals sections of the scene world it is given, then changes block states in place
 * (siren sounding, door leaves, redstone levels) to act out what happens. The narration comes from
 * a GuidePonderText script: every lines.next() takes the following line, so the order of showText
 * calls must match the order of the script. Each idle after a text usually runs 10 ticks past the
 * text's duration.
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
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.LeafState;
import org.solbenex.create_nuclearindustry.civildefense.siren.AirRaidSirenBlock;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;

/**
 * The civil-defense scenes: sirens, the blast door and the shelter.
 */
public class CivilDefenseScenes {

    /**
     * Uses five script lines: three for the lever-driven air-raid siren and two for the
     * hand-cranked siren.
     */
    public static void sirens(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.SIRENS;
        // A cursor over the scene's lines; each next() call below moves it on by one.
        PlantPonderText.Script lines = text.script();
        // The English title is the one shown in this scene.
        scene.title(text.id(), text.title().english());
        scene.configureBasePlate(0, 0, 6);
        scene.scaleSceneView(0.9f);

        // Positions within the scene world: the air-raid siren and its lever on the left, the
        // crank siren and its crank on the right.
        BlockPos airRaid = util.grid().at(1, 2, 2);
        BlockPos lever = util.grid().at(0, 1, 2);
        BlockPos crankSiren = util.grid().at(4, 2, 2);
        BlockPos crank = util.grid().at(4, 1, 1);

        scene.showBasePlate();
        scene.idle(10);
        // Reveals the lever and the air-raid siren together (x 0..1, y 1..2, z 2).
        scene.world().showSection(util.select().fromTo(0, 1, 2, 1, 2, 2), Direction.DOWN);
        scene.idle(20);

        // A lever powers the air-raid siren
        scene.world().toggleRedstonePower(util.select().position(lever));
        scene.effects().indicateRedstone(lever);
        // The siren's SOUNDING state is set by hand in step with the lever, rather than left to
        // follow the redstone.
        sound(scene, airRaid, true);
        scene.overlay().showText(80).text(lines.next())
                .pointAt(util.vector().blockSurface(airRaid, Direction.WEST)).placeNearTarget().attachKeyFrame();
        scene.idle(90);

        // Lever off and siren silenced together, so the next text starts from a quiet siren.
        scene.world().toggleRedstonePower(util.select().position(lever));
        sound(scene, airRaid, false);
        scene.idle(10);

        // Red text; the siren starts again 20 ticks into it and keeps sounding for the following
        // text.
        scene.overlay().showText(110).colored(PonderPalette.RED).text(lines.next())
                .pointAt(util.vector().topOf(airRaid)).placeNearTarget().attachKeyFrame();
        scene.idle(20);
        sound(scene, airRaid, true);
        scene.idle(100);

        scene.overlay().showText(80).text(lines.next())
                .pointAt(util.vector().blockSurface(airRaid, Direction.NORTH)).placeNearTarget();
        scene.idle(90);
        sound(scene, airRaid, false);
        scene.idle(10);

        // The hand-cranked siren sounds while it turns
        scene.world().showSection(util.select().fromTo(4, 1, 1, 4, 2, 2), Direction.DOWN);
        scene.idle(20);
        // Shows a right-click on the north face of the crank at (4, 1, 1).
        scene.overlay().showControls(util.vector().blockSurface(crank, Direction.NORTH), Pointing.DOWN, 40).rightClick();
        // The selection (x 4, y 1..2, z 1..2) covers both the crank and the siren, so they turn
        // together at 48.
        scene.world().setKineticSpeed(util.select().fromTo(4, 1, 1, 4, 2, 2), 48f);
        sound(scene, crankSiren, true);
        scene.overlay().showText(90).text(lines.next())
                .pointAt(util.vector().blockSurface(crankSiren, Direction.WEST)).placeNearTarget().attachKeyFrame();
        scene.idle(100);

        // Only the speed rises to 128; SOUNDING stays true from before.
        scene.world().setKineticSpeed(util.select().fromTo(4, 1, 1, 4, 2, 2), 128f);
        scene.overlay().showText(80).text(lines.next())
                .pointAt(util.vector().topOf(crankSiren)).placeNearTarget();
        scene.idle(90);
        // Stops the rotation first, then silences the siren.
        scene.world().setKineticSpeed(util.select().fromTo(4, 1, 1, 4, 2, 2), 0f);
        sound(scene, crankSiren, false);
        scene.idle(20);
    }

    /**
     * The blast door: its leaves and controller, then a lever opening and
     * closing it one column of leaves at a time.
     */
    public static void blastDoor(SceneBuilder builder, SceneBuildingUtil util) {
        // Uses six script lines.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.BLAST_DOOR;
        PlantPonderText.Script lines = text.script();
        scene.title(text.id(), text.title().english());
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.8f);

        BlockPos controller = util.grid().at(2, 2, 2);
        BlockPos lever = util.grid().at(2, 2, 1);

        scene.showBasePlate();
        scene.idle(10);
        // The 3x3 leaves (x 3..5, y 2..4) drop first. The frame around them follows 10 ticks
        // later.
        scene.world().showSection(util.select().fromTo(3, 2, 2, 5, 4, 2), Direction.DOWN);
        scene.idle(10);
        // The frame selection minus the leaves, so the leaves are not shown a second time.
        scene.world().showSection(
                util.select().fromTo(2, 1, 2, 6, 5, 2).substract(util.select().fromTo(3, 2, 2, 5, 4, 2)),
                Direction.DOWN);
        scene.idle(20);

        scene.overlay().showOutline(PonderPalette.WHITE, "leaves", util.select().fromTo(3, 2, 2, 5, 4, 2), 90);
        scene.overlay().showText(90).text(lines.next())
                .pointAt(util.vector().blockSurface(util.grid().at(4, 3, 2), Direction.NORTH)).placeNearTarget().attachKeyFrame();
        scene.idle(100);

        scene.overlay().showOutline(PonderPalette.GREEN, "controller", util.select().position(controller), 80);
        scene.overlay().showText(80).text(lines.next())
                .pointAt(util.vector().blockSurface(controller, Direction.NORTH)).placeNearTarget();
        scene.idle(90);

        // End frames and the lever
        scene.world().showSection(util.select().fromTo(0, 1, 2, 1, 5, 2), Direction.EAST);
        scene.world().showSection(util.select().fromTo(7, 1, 2, 8, 5, 2), Direction.WEST);
        // The lever at (2, 2, 1) is placed against the controller at (2, 2, 2).
        scene.world().showSection(util.select().position(lever), Direction.SOUTH);
        scene.idle(20);

        scene.world().toggleRedstonePower(util.select().position(lever));
        scene.effects().indicateRedstone(lever);
        scene.overlay().showText(90).text(lines.next())
                .pointAt(util.vector().blockSurface(controller, Direction.NORTH)).placeNearTarget().attachKeyFrame();
        // Opens the columns from x = 5 down to x = 3, 12 ticks apart: 36 ticks. With the 64 after
        // the loop that makes 100 ticks, the 90-tick text plus 10.
        for (int x = 5; x >= 3; x--) {
            leaves(scene, util, x, LeafState.OPEN);
            scene.idle(12);
        }
        scene.idle(64);

        scene.world().toggleRedstonePower(util.select().position(lever));
        scene.effects().indicateRedstone(lever);
        scene.overlay().showText(100).text(lines.next())
                .pointAt(util.vector().blockSurface(controller, Direction.NORTH)).placeNearTarget();
        // Closes them in the reverse order, x = 3 to 5. Here 36 + 74 = 110 ticks, the 100-tick
        // text plus 10.
        for (int x = 3; x <= 5; x++) {
            leaves(scene, util, x, LeafState.CLOSED);
            scene.idle(12);
        }
        scene.idle(74);

        scene.overlay().showText(90).colored(PonderPalette.BLUE).text(lines.next())
                .pointAt(util.vector().blockSurface(util.grid().at(4, 3, 2), Direction.NORTH)).placeNearTarget().attachKeyFrame();
        scene.idle(100);
        scene.overlay().showText(80).colored(PonderPalette.RED).text(lines.next())
                .pointAt(util.vector().blockSurface(util.grid().at(6, 3, 2), Direction.NORTH)).placeNearTarget();
        scene.idle(90);
    }

    /**
     * The shelter: a rotating unit inside a walled room, and a detector whose
     * reading reaches redstone through a comparator.
     */
    public static void shelter(SceneBuilder builder, SceneBuildingUtil util) {
        // Uses six script lines.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.SHELTER;
        PlantPonderText.Script lines = text.script();
        scene.title(text.id(), text.title().english());
        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.8f);

        BlockPos unit = util.grid().at(4, 2, 4);
        BlockPos detector = util.grid().at(2, 2, 4);
        BlockPos comparator = util.grid().at(2, 2, 3);
        BlockPos dust = util.grid().at(2, 2, 2);

        scene.showBasePlate();
        scene.idle(10);
        // The 6x6 floor at y 1, then the south wall (z 6) and east wall (x 6), each two blocks
        // high.
        scene.world().showSection(util.select().fromTo(1, 1, 1, 6, 1, 6), Direction.UP);
        scene.world().showSection(util.select().fromTo(2, 2, 6, 6, 3, 6), Direction.NORTH);
        scene.world().showSection(util.select().fromTo(6, 2, 2, 6, 3, 5), Direction.WEST);
        scene.idle(20);

        // The unit covers two blocks (x 4..5), revealed and spun at 32.
        scene.world().showSection(util.select().fromTo(4, 2, 4, 5, 2, 4), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().fromTo(4, 2, 4, 5, 2, 4), 32f);
        scene.idle(20);
        scene.overlay().showText(80).text(lines.next())
                .pointAt(util.vector().blockSurface(unit, Direction.WEST)).placeNearTarget().attachKeyFrame();
        scene.idle(90);

        // One outline spanning both walls, joined with add().
        scene.overlay().showOutline(PonderPalette.WHITE, "walls", util.select().fromTo(2, 2, 6, 6, 3, 6)
                .add(util.select().fromTo(6, 2, 2, 6, 3, 5)), 100);
        scene.overlay().showText(100).text(lines.next())
                .pointAt(util.vector().blockSurface(util.grid().at(5, 3, 6), Direction.NORTH)).placeNearTarget();
        scene.idle(110);

        scene.overlay().showText(90).colored(PonderPalette.BLUE).text(lines.next())
                .pointAt(util.vector().topOf(util.grid().at(3, 1, 3))).placeNearTarget();
        scene.idle(100);
        scene.overlay().showText(100).colored(PonderPalette.GREEN).text(lines.next())
                .pointAt(util.vector().topOf(unit)).placeNearTarget().attachKeyFrame();
        scene.idle(110);

        scene.world().showSection(util.select().position(detector), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(90).text(lines.next())
                .pointAt(util.vector().blockSurface(detector, Direction.WEST)).placeNearTarget().attachKeyFrame();
        scene.idle(100);

        // The detector's reading is read out by a comparator into redstone dust,
        // which then fades out
        scene.world().showSection(util.select().fromTo(2, 2, 2, 2, 2, 3), Direction.DOWN);
        scene.idle(15);
        scene.effects().emitParticles(util.vector().topOf(detector),
                scene.effects().simpleParticleEmitter(ParticleTypes.POOF,
                        new Vec3(0, 0.05, 0)), 2, 6);
        // The comparator and dust states are set by hand, dust at power 12.
        scene.world().modifyBlock(comparator, s -> s.setValue(ComparatorBlock.POWERED, true), false);
        scene.world().modifyBlock(dust, s -> s.setValue(RedStoneWireBlock.POWER, 12), false);
        scene.effects().indicateRedstone(dust);
        scene.overlay().showText(90).text(lines.next())
                .pointAt(util.vector().topOf(comparator)).placeNearTarget();
        scene.idle(60);
        // Steps the dust from 9 down to 0 (9, 6, 3, 0), 10 ticks each: 40 ticks. With the 60
        // before, that gives 100 ticks for the 90-tick text.
        for (int off = 9; off >= 0; off -= 3) {
            // A lambda can only capture an effectively final local, and off changes on each pass,
            // so its value is copied here.
            int level = off;
            scene.world().modifyBlock(dust, s -> s.setValue(RedStoneWireBlock.POWER, level), false);
            scene.idle(10);
        }
        // The comparator is unpowered only after the dust has reached 0.
        scene.world().modifyBlock(comparator, s -> s.setValue(ComparatorBlock.POWERED, false), false);
        scene.idle(20);
    }

    /** Sets whether the siren is sounding. */
    private static void sound(CreateSceneBuilder scene, BlockPos siren, boolean sounding) {
        // Also used on the crank siren, so that block's state must have this same SOUNDING
        // property, or setValue throws.
        scene.world().modifyBlock(siren, state -> state.setValue(AirRaidSirenBlock.SOUNDING, sounding), false);
    }

    /**
     * Sets LEAF on the three blocks of column x (y 2..4, z 2). Any block that is not a
     * BlastDoorBlock is returned unchanged, so setValue never runs on a state without LEAF.
     */
    private static void leaves(CreateSceneBuilder scene, SceneBuildingUtil util, int x, LeafState state) {
        for (int y = 2; y <= 4; y++) {
            scene.world().modifyBlock(util.grid().at(x, y, 2),
                    s -> s.getBlock() instanceof BlastDoorBlock ? s.setValue(BlastDoorBlock.LEAF, state) : s, false);
        }
    }

    /**
     * Only static scene methods; the class is never instantiated.
     */
    private CivilDefenseScenes() {}
}
