/*
 * Builds the Ponder tutorial scenes for the weapons. Each public method wraps the given builder in
 * a CreateSceneBuilder, calls begin first, then reveals blocks, overlays and effects along one
 * timeline of idle ticks. Captions come from a Script cursor that advances on every lines.next().
 * The shared helpers column and liftOff reveal a rocket bottom up and later hide it upward, so a
 * scene that calls both must pass them the same top. Most steps idle ten ticks longer than their
 * caption lasts, so each caption closes before the next one opens.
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
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Ponder scenes for the weapons: the bombs, the thermonuclear bomb, the launch platform, the
 * modular rocket, arming and launching, the radar and the holographic command table.
 *
 * <p>Each scene reads its captions in order from its GuidePonderText script, so the showText
 * calls must match the script line by line. The rocket scenes stand on a 3x3 Launch Base at
 * y = 0, with the Launch Controller east of it at (5, 0, 3).</p>
 */
public final class WeaponsScenes {

    /**
     * Only static scene methods live here, so the class is never instantiated.
     */
    private WeaponsScenes() {
    }

    /**
     * Shows the nuclear bomb at (2,1,2) and, later, the dirty bomb at (4,1,2), using six captions:
     * four for the first bomb and two for the second.
     */
    public static void bombs(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.BOMBS;
        PlantPonderText.Script lines = text.script();
        // A 7-wide plate at 0.9 scale leaves room for both bomb positions, at x = 2 and x = 4.
        begin(scene, text, 7, 0.9f);
        BlockPos nuclear = util.grid().at(2, 1, 2);
        BlockPos dirty = util.grid().at(4, 1, 2);

        // Only the nuclear bomb is revealed here; the dirty bomb stays hidden until its own
        // captions begin.
        scene.world().showSection(util.select().position(nuclear), Direction.DOWN);
        scene.idle(15);
        // The 60-tick click prompt is shorter than the 110-tick caption, so it fades while the
        // text is still up.
        scene.overlay().showControls(util.vector().topOf(nuclear), Pointing.DOWN, 60)
                .rightClick()
                .withItem(new ItemStack(AllNuclearItems.WEAPONS_GRADE_URANIUM_CORE.get()));
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(nuclear))
                .placeNearTarget()
                .attachKeyFrame();
        // The idle is 120 ticks against a 110-tick caption, which leaves a 10-tick gap before the
        // next caption.
        scene.idle(120);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(nuclear))
                .placeNearTarget();
        scene.idle(110);

        // The redstone pulse is on the block west of the bomb, and the caption points at the
        // bomb's west face, where the two blocks touch.
        scene.effects().indicateRedstone(nuclear.west());
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(nuclear, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);
        // One FLASH particle per cycle for a single cycle, with zero motion, gives a one-off flash
        // on top of the bomb.
        scene.effects().emitParticles(util.vector().topOf(nuclear),
                scene.effects().simpleParticleEmitter(ParticleTypes.FLASH, Vec3.ZERO), 1, 1);
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(nuclear))
                .placeNearTarget();
        scene.idle(120);

        // The second bomb appears only after all four nuclear captions have run.
        scene.world().showSection(util.select().position(dirty), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showControls(util.vector().topOf(dirty), Pointing.DOWN, 60)
                .rightClick()
                .withItem(new ItemStack(AllNuclearItems.RADIOACTIVE_WASTE.get()));
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(dirty))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);
        // Six CLOUD particles per cycle over 40 cycles, drifting at (0.05, 0.05, 0), leave a
        // lingering cloud over the dirty bomb.
        scene.effects().emitParticles(util.vector().topOf(dirty),
                scene.effects().simpleParticleEmitter(ParticleTypes.CLOUD, new Vec3(0.05, 0.05, 0)), 6, 40);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(dirty))
                .placeNearTarget();
        scene.idle(120);
    }

    /**
     * One bomb at (2,1,2) on a 5-wide plate at full scale, using five captions: three for the
     * loading steps, one for the redstone trigger and one for the result.
     */
    public static void thermonuclear(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.THERMONUCLEAR;
        PlantPonderText.Script lines = text.script();
        begin(scene, text, 5, 1.0f);
        BlockPos bomb = util.grid().at(2, 1, 2);

        scene.world().showSection(util.select().position(bomb), Direction.DOWN);
        scene.idle(15);
        // One step per stage: the primary, the secondary and the tamper.
        scene.overlay().showControls(util.vector().topOf(bomb), Pointing.DOWN, 60)
                .rightClick()
                .withItem(new ItemStack(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get()));
        // This caption lasts 120 ticks, so the idle after it is 130.
        scene.overlay().showText(120)
                .text(lines.next())
                .pointAt(util.vector().topOf(bomb))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);
        scene.overlay().showControls(util.vector().topOf(bomb), Pointing.DOWN, 60)
                .rightClick()
                .withItem(new ItemStack(ExplosiveRegistry.LITHIUM_DEUTERIDE.get()));
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(bomb))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);
        scene.overlay().showControls(util.vector().topOf(bomb), Pointing.DOWN, 60)
                .rightClick()
                .withItem(new ItemStack(AllNuclearItems.DEPLETED_URANIUM_BLOCK.get()));
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(bomb))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // As in the bombs scene, the pulse sits west of the bomb and the caption points at its
        // west face.
        scene.effects().indicateRedstone(bomb.west());
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(bomb, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);
        // Eight LARGE_SMOKE particles per cycle over 30 cycles, each rising at 0.2, replace a real
        // detonation.
        scene.effects().emitParticles(util.vector().topOf(bomb),
                scene.effects().simpleParticleEmitter(ParticleTypes.LARGE_SMOKE, new Vec3(0, 0.2, 0)), 8, 30);
        scene.overlay().showText(100)
                .text(lines.next())
                .pointAt(util.vector().topOf(bomb))
                .placeNearTarget();
        scene.idle(110);
    }

    /**
     * Walks through the base, the controller, the fuel port, the rocket column from y 1 to 6,
     * arming, the redstone launch and lift-off, using six captions.
     */
    public static void launchBase(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.LAUNCH_BASE;
        PlantPonderText.Script lines = text.script();
        // The scene scale drops to 0.65 because the six-high rocket on top of the base must still
        // fit in view.
        begin(scene, text, 7, 0.65f);
        BlockPos controller = util.grid().at(5, 0, 3);
        BlockPos fuelPort = util.grid().at(3, 0, 1);
        BlockPos engine = util.grid().at(3, 1, 3);
        BlockPos warhead = util.grid().at(3, 6, 3);

        // The selection from (2,0,2) to (4,0,4) is the 3x3 base, centred on (3,0,3), which is
        // where the first caption points.
        scene.world().showSection(util.select().fromTo(2, 0, 2, 4, 0, 4), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showOutline(PonderPalette.GREEN, "base", util.select().fromTo(2, 0, 2, 4, 0, 4), 100);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(3, 0, 3))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // This reveals the controller together with the block east of it, then spins both at speed
        // 32.
        scene.world().showSection(util.select().fromTo(5, 0, 3, 6, 0, 3), Direction.DOWN);
        // This reveals the fuel port at (3,0,1) and the block north of it at (3,0,0).
        scene.world().showSection(util.select().fromTo(3, 0, 0, 3, 0, 1), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().fromTo(5, 0, 3, 6, 0, 3), 32.0f);
        scene.idle(15);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(controller))
                .placeNearTarget()
                .attachKeyFrame();
        // The 60-tick idle, the 50-tick fuel port outline and the next 60-tick idle add up to 120,
        // so the outline appears halfway through the 110-tick caption.
        scene.idle(60);
        scene.overlay().showOutline(PonderPalette.BLUE, "fuel_port", util.select().position(fuelPort), 50);
        scene.idle(60);

        // The rocket grows one section at a time, from the first engine to the warhead.
        column(scene, util, 3, 6);
        // The column call just before this took 6 × 10 = 60 ticks, so this caption opens only
        // after the warhead at y 6 is in place.
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(engine, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        scene.overlay().showControls(util.vector().topOf(controller), Pointing.DOWN, 70)
                .rightClick();
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(warhead))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // The pulse is shown on the block above the controller, at (5,1,3), while the caption
        // points at the controller's east face.
        scene.effects().indicateRedstone(controller.above());
        scene.overlay().showText(120)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(controller, Direction.EAST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);

        // A top of 6 matches the earlier column call, so every section from the engine at y 1 to
        // the warhead at y 6 is hidden.
        liftOff(scene, util, engine, 6);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(3, 0, 3))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);
    }

    /**
     * Builds a four-section rocket at (2, 1..4, 2) and shows how to fill the tank, the guidance
     * section and the warhead, using five captions.
     */
    public static void missile(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.MISSILE;
        PlantPonderText.Script lines = text.script();
        begin(scene, text, 5, 0.75f);
        BlockPos engine = util.grid().at(2, 1, 2);
        BlockPos tank = util.grid().at(2, 2, 2);
        BlockPos guidance = util.grid().at(2, 3, 2);
        BlockPos warhead = util.grid().at(2, 4, 2);

        // Layer 0 rises from below into place, because Direction.UP is given where the single
        // blocks use DOWN.
        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(15);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(2, 0, 2))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // The column call spends 4 × 10 = 40 ticks revealing the engine, the tank, the guidance
        // section and the warhead.
        column(scene, util, 2, 4);
        scene.overlay().showText(120)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(engine, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);

        // The prompt sits on the tank's west face with a right-pointing hand, because that side
        // faces the viewer.
        scene.overlay().showControls(util.vector().blockSurface(tank, Direction.WEST), Pointing.RIGHT, 60)
                .rightClick()
                .withItem(new ItemStack(SiloRegistry.PROPELLANT.get()));
        scene.overlay().showText(120)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(tank, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);

        scene.overlay().showControls(util.vector().blockSurface(guidance, Direction.WEST), Pointing.RIGHT, 60)
                .rightClick()
                .withItem(new ItemStack(SiloRegistry.STAR_TRACKER.get()));
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(guidance, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // There is no rightClick here, so only the designator's icon is shown above the warhead.
        scene.overlay().showControls(util.vector().topOf(warhead), Pointing.DOWN, 60)
                .withItem(new ItemStack(MissileRegistry.TARGET_DESIGNATOR.get()));
        scene.overlay().showText(120)
                .text(lines.next())
                .pointAt(util.vector().topOf(warhead))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);
    }

    /**
     * Uses the same four-section rocket as the missile scene, with a redstone launch, a red
     * outline of the column and lift-off, over four captions.
     */
    public static void siloLaunch(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.SILO_LAUNCH;
        PlantPonderText.Script lines = text.script();
        begin(scene, text, 5, 0.75f);
        BlockPos engine = util.grid().at(2, 1, 2);
        BlockPos guidance = util.grid().at(2, 3, 2);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);
        column(scene, util, 2, 4);
        // Layer 0 is set spinning only after the column is in place.
        scene.world().setKineticSpeed(util.select().layer(0), 32.0f);
        scene.overlay().showText(120)
                .text(lines.next())
                .pointAt(util.vector().blockSurface(guidance, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);

        // The pulse sits at (1,0,2), on the block west of and below the engine.
        scene.effects().indicateRedstone(engine.west().below());
        scene.overlay().showText(120)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(engine, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);

        // The outline covers (2,1,2) through (2,4,2), which is exactly the column that the later
        // liftOff call hides.
        scene.overlay().showOutline(PonderPalette.RED, "rocket", util.select().fromTo(2, 1, 2, 2, 4, 2), 110);
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(2, 4, 2))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        // A top of 4 matches this scene's column call, so no section is left standing.
        liftOff(scene, util, engine, 4);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(2, 0, 2))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);
    }

    /**
     * The radar is placed into the rocket's schematic, at its south-east corner, so the scene
     * needs no schematic of its own.
     */
    public static void radar(SceneBuilder builder, SceneBuildingUtil util) {
        // Uses four captions: the radar on its own, a second caption on it, a red caption on a
        // right-click with a redstone pulse, and a caption on linking it with the tactical linker.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.RADAR;
        PlantPonderText.Script lines = text.script();
        begin(scene, text, 5, 0.75f);
        BlockPos radar = util.grid().at(4, 1, 4);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);
        column(scene, util, 2, 4);
        // The block is set while still hidden, and the next line then drops it in; false
        // suppresses the particles the change would otherwise spawn.
        scene.world().setBlock(radar, RadarRegistry.RADAR.get().defaultBlockState(), false);
        scene.world().showSection(util.select().position(radar), Direction.DOWN);
        // Only the radar spins, since the rocket blocks received no kinetic speed in this scene.
        scene.world().setKineticSpeed(util.select().position(radar), 32.0f);
        scene.idle(15);
        scene.overlay().showText(120)
                .text(lines.next())
                .pointAt(util.vector().topOf(radar))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);

        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(radar))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        scene.overlay().showControls(util.vector().topOf(radar), Pointing.DOWN, 60)
                .rightClick();
        scene.effects().indicateRedstone(radar);
        scene.overlay().showText(110)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(radar))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        scene.overlay().showControls(util.vector().topOf(radar), Pointing.DOWN, 60)
                .rightClick()
                .withItem(new ItemStack(SiloRegistry.TACTICAL_LINKER.get()));
        scene.overlay().showText(120)
                .text(lines.next())
                .pointAt(util.vector().topOf(radar))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);
    }

    /**
     * Builds the table from nine pieces around its centre at (2,1,2), links it to a radar at
     * (4,1,0), then shows the table in use, over four captions.
     */
    public static void holoTable(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene text = GuidePonderText.HOLO_TABLE;
        PlantPonderText.Script lines = text.script();
        begin(scene, text, 5, 0.9f);
        BlockPos centre = util.grid().at(2, 1, 2);
        BlockPos radar = util.grid().at(4, 1, 0);

        scene.world().showSection(util.select().layer(0), Direction.UP);
        scene.idle(10);
        // The nine pieces appear one by one, then fuse.
        for (int i = 0; i < 9; i++) {
            // The expressions i % 3 and i / 3 map i = 0..8 onto x and z values from 1 to 3, row by
            // row. For example, i = 0 gives (1,1,1), i = 4 gives the centre (2,1,2) and i = 8
            // gives (3,1,3). The nine pieces take 36 ticks in all.
            scene.world().showSection(util.select().position(1 + i % 3, 1, 1 + i / 3), Direction.DOWN);
            scene.idle(4);
        }
        // The success effect fires once, on the centre, after the last piece has appeared.
        scene.effects().indicateSuccess(centre);
        scene.overlay().showText(110)
                .text(lines.next())
                .pointAt(util.vector().topOf(centre))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(120);

        scene.world().showSection(util.select().position(radar), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().position(radar), 32.0f);
        scene.idle(15);
        // The linker is shown on the radar first. After a 55-tick wait, which is the 50-tick
        // prompt plus a gap, it is shown on the table centre, and then both flash success
        // together.
        scene.overlay().showControls(util.vector().topOf(radar), Pointing.DOWN, 50)
                .rightClick()
                .withItem(new ItemStack(SiloRegistry.TACTICAL_LINKER.get()));
        scene.idle(55);
        scene.overlay().showControls(util.vector().topOf(centre), Pointing.DOWN, 50)
                .rightClick()
                .withItem(new ItemStack(SiloRegistry.TACTICAL_LINKER.get()));
        scene.effects().indicateSuccess(radar);
        scene.effects().indicateSuccess(centre);
        scene.overlay().showText(120)
                .text(lines.next())
                .pointAt(util.vector().topOf(centre))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);

        scene.overlay().showControls(util.vector().topOf(centre), Pointing.DOWN, 60)
                .rightClick();
        scene.overlay().showText(120)
                .text(lines.next())
                .pointAt(util.vector().topOf(centre))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);

        // The last caption is red and is followed by nothing but its idle, so the scene ends once
        // this text closes.
        scene.overlay().showText(120)
                .text(lines.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(centre))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(130);
    }

    /**
     * Sets the title from the script's id and English title, then lays a size × size plate from
     * the origin. For example, size 5 covers x and z from 0 to 4. Every scene calls this before it
     * reveals anything.
     */
    private static void begin(CreateSceneBuilder scene, PlantPonderText.Scene text, int size, float scale) {
        scene.title(text.id(), text.title().english());
        scene.configureBasePlate(0, 0, size);
        scene.scaleSceneView(scale);
        scene.showBasePlate();
        scene.idle(10);
    }

    /** Shows the rocket column at (x, 1..top, x) one section at a time, bottom up. */
    private static void column(CreateSceneBuilder scene, SceneBuildingUtil util, int x, int top) {
        // The column stands at (x, y, x), so the same value is used for both x and z. It shows one
        // section per 10 ticks, so a top of 4 takes 40 ticks, and a top below 1 shows nothing.
        for (int y = 1; y <= top; y++) {
            scene.world().showSection(util.select().position(x, y, x), Direction.DOWN);
            scene.idle(10);
        }
    }

    /**
     * Hiding the whole column upwards, with smoke left at the engine, stands in for the launch.
     */
    private static void liftOff(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos engine, int top) {
        // Here top is an absolute y, not a height. With the engine at y 1 and a top of 6, the
        // selection covers six blocks.
        scene.world().hideSection(util.select().fromTo(engine.getX(), engine.getY(), engine.getZ(),
                engine.getX(), top, engine.getZ()), Direction.UP);
        // Eight LARGE_SMOKE particles per cycle over 25 cycles, rising at 0.25, start from the
        // engine's centre, where the column began.
        scene.effects().emitParticles(util.vector().centerOf(engine),
                scene.effects().simpleParticleEmitter(ParticleTypes.LARGE_SMOKE, new Vec3(0, 0.25, 0)), 8, 25);
        // These 20 ticks let the hide and the smoke start before the caller shows its next
        // caption.
        scene.idle(20);
    }
}
