/*
 * Scripts three Ponder tutorial scenes, for antimatter containment, the annihilation generator and
 * the antiproton injector, as timed sequences of world edits, overlays and idle waits. Each public
 * method wraps the raw builder in a CreateSceneBuilder and takes its title and text lines from a
 * GuidePonderText topic. It then alternates showing or hiding sections, showing text boxes and
 * outlines, and idling so that each step has time on screen. Block entities do not run their own
 * logic here; private helpers push fixed numbers and states into each one's preview method through
 * modifyBlockEntity. Other helpers emit particle bursts for the injector beam and the trap
 * explosions.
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.InjectorModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlock;
import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.injector.AntiprotonInjectorBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.block.FusionReactorControllerBlock;
import org.solbenex.create_nuclearindustry.fusion.heating.FusionViewportBlock;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.GuidePonderText;
import org.solbenex.create_nuclearindustry.infrastructure.ponder.PlantPonderText;

/**
 * Only static members; the three PonderZoom views are read-only constants shared by the generator
 * and injector scenes, while the containment scene sets its own fixed scale instead.
 */
public class AntimatterScenes {

    /** The whole tokamak on the 15x15 base plate. */
    private static final PonderZoom.View WHOLE_TOKAMAK =
            new PonderZoom.View(0.5f, 7f, 7f, -1f);

    /** Squared up on the injector. */
    private static final PonderZoom.View INJECTOR_CLOSE =
            new PonderZoom.View(1.5f, 2.0f, 3.0f, -4.5f);

    /** Squared up on the generator against the base plate. */
    private static final PonderZoom.View GENERATOR_VIEW =
            new PonderZoom.View(1.25f, 2.0f, 2.0f, -0.5f);

    /**
     * Containment: the three trap sizes, a conduit junction, and what
     * happens when the traps lose power.
     */
    public static void containment(SceneBuilder builder,
            SceneBuildingUtil util) {
        // All later calls go through this Create wrapper, which adds Create-specific calls such as
        // setKineticSpeed and rotationSpeedIndicator; the plain builder is not touched again.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene topic = GuidePonderText.ANTIMATTER_CONTAINMENT;
        // Every text box below takes its words from s.next() with no argument, so the boxes
        // consume the script in call order; adding, removing or reordering a showText shifts every
        // later line of text.
        PlantPonderText.Script s = topic.script();
        scene.title(topic.id(), topic.title().english());
        // An 8-wide base plate; every position used below lies in x 0..6 and z 3..4, so it all
        // fits on the plate.
        scene.configureBasePlate(0, 0, 8);
        scene.scaleSceneView(0.9f);

        /* small trap, conduit, medium trap, the large trap's first
         * column, and the two generators between them */
        BlockPos small = util.grid().at(1, 1, 3);
        // The tee sits at x=2 between the small trap (x=1) and the medium trap (x=3), so its EAST
        // side is the one facing the medium trap, which is the side cleared after the medium trap
        // blows.
        BlockPos tee = util.grid().at(2, 1, 3);
        BlockPos medium = util.grid().at(3, 1, 3);
        // The large trap is addressed by its lowest north-west block; its full body is the 2x3x2
        // box from (5,1,3) to (6,3,4), 12 positions in all, used for the outline, the show and the
        // destruction loop.
        BlockPos large = util.grid().at(5, 1, 3);
        BlockPos genWest = util.grid().at(0, 1, 3);
        BlockPos genEast = util.grid().at(4, 1, 3);

        scene.showBasePlate();
        scene.idle(10);
        // Traps drop in smallest first, 5 ticks apart, with a 15-tick pause after the large one so
        // it lands before the first text box appears.
        scene.world().showSection(util.select().position(small),
                Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(
                util.select().fromTo(3, 1, 3, 3, 2, 3), Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(
                util.select().fromTo(5, 1, 3, 6, 3, 4), Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(90)
                .text(s.next())
                .pointAt(util.vector()
                        .blockSurface(medium.above(), Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        // Each text box here is followed by an idle about 10 ticks longer than its display time,
        // so one box ends before the next one starts.
        scene.idle(100);

        /* the three sizes side by side */
        scene.overlay().showOutline(PonderPalette.WHITE, "small",
                util.select().position(small), 80);
        // Each outline has its own key ("small", "medium", "large"), so all three stay visible
        // together for the same 80 ticks as the text box that follows.
        scene.overlay().showOutline(PonderPalette.WHITE, "medium",
                util.select().fromTo(3, 1, 3, 3, 2, 3), 80);
        scene.overlay().showOutline(PonderPalette.WHITE, "large",
                util.select().fromTo(5, 1, 3, 6, 3, 4), 80);
        scene.overlay().showText(80)
                .text(s.next())
                .pointAt(util.vector().topOf(large.above(2)))
                .placeNearTarget();
        scene.idle(90);

        /* the generators join */
        scene.world().showSection(util.select().position(genWest),
                Direction.DOWN);
        // Both generators appear in the same tick; they are shown only now, after the sizes were
        // compared without them.
        scene.world().showSection(util.select().position(genEast),
                Direction.DOWN);
        scene.idle(15);

        /* fill the traps */
        preview(scene, small, 12, TrapState.STABLE);
        // All three traps switch to STABLE in the same tick, with stored amounts of 12, 110 and
        // 900 passed as the first value of preview.
        preview(scene, medium, 110, TrapState.STABLE);
        preview(scene, large, 900, TrapState.STABLE);
        scene.overlay().showText(100)
                .text(s.next())
                .pointAt(util.vector().blockSurface(genWest, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        /* the medium trap dips into low power and recovers */
        scene.overlay().showText(80)
                .text(s.next())
                .pointAt(util.vector().blockSurface(small, Direction.NORTH)
                        .add(0, 0.4, 0))
                .placeNearTarget();
        scene.idle(40);
        // Only the medium trap changes; it sits in LOW_POWER for 40 ticks and is then put back to
        // STABLE with the same amount of 110.
        preview(scene, medium, 110, TrapState.LOW_POWER);
        scene.idle(40);
        preview(scene, medium, 110, TrapState.STABLE);
        scene.idle(10);
        // A filled vial stack built once and used only as the icon on the right-click control
        // below.
        ItemStack vial = AntimatterRegistry.ANTIMATTER_VIAL.get().filled(4);
        scene.overlay().showControls(
                util.vector().blockSurface(small, Direction.NORTH),
                Pointing.DOWN, 50)
                .rightClick()
                .withItem(vial);
        // The vial control started one line earlier and lasts 50 ticks, so this text appears while
        // the right-click hint is still showing.
        scene.overlay().showText(90)
                .text(s.next())
                .pointAt(util.vector().blockSurface(small, Direction.NORTH)
                        .add(0, -0.3, 0))
                .placeNearTarget()
                .attachKeyFrame();
        // Only 60 ticks of the 90-tick text pass before the wrench control appears, so the two
        // overlap on purpose.
        scene.idle(60);

        /* the wrench on the small trap */
        scene.overlay().showControls(
                util.vector().blockSurface(small, Direction.NORTH),
                Pointing.DOWN, 30)
                .withItem(new ItemStack(BuiltInRegistries.ITEM
                        .get(ResourceLocation.fromNamespaceAndPath(
                                "create", "wrench"))));
        // The wrench item is looked up by its registry name in the create namespace, and the same
        // lookup recurs in the other two scenes.
        scene.idle(40);
        scene.overlay().showText(90)
                .text(s.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(small, Direction.NORTH)
                        .add(0, -0.3, 0))
                .placeNearTarget();
        scene.idle(100);

        /* the conduit joins the traps */
        scene.world().showSection(
                util.select().fromTo(2, 1, 3, 2, 1, 4), Direction.DOWN);
        // The conduit section is two blocks, the tee at (2,1,3) and one more at (2,1,4); it
        // appears only after the trap-by-trap demonstrations, so the joining is shown on its own.
        scene.idle(15);
        scene.overlay().showText(80)
                .text(s.next())
                .pointAt(util.vector().topOf(tee))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        /* the east generator goes away; the traps it fed lose power
         * and count down to a quench */
        scene.world().hideSection(util.select().position(genEast),
                Direction.UP);
        // After the east generator is hidden, only the medium and large traps go to LOW_POWER; the
        // small trap keeps its STABLE state.
        scene.idle(10);
        preview(scene, medium, 110, TrapState.LOW_POWER);
        preview(scene, large, 900, TrapState.LOW_POWER);
        scene.idle(25);
        // Trace: t runs 60, 54, 48 … 6, which is ten passes of 10 idle ticks each, about 100 ticks
        // of countdown, and the loop stops before t reaches 0.
        for (int t = 60; t > 0; t -= 6) {
            // The loop variable t changes every pass, so it cannot be captured by the lambdas
            // below; this per-pass copy is effectively final and carries that pass's value.
            int ticks = t;
            scene.world().modifyBlockEntity(medium,
                    PenningTrapBlockEntity.class,
                    be -> be.preview(110, TrapState.QUENCHING, 0.3f,
                            ticks));
            scene.world().modifyBlockEntity(large,
                    PenningTrapBlockEntity.class,
                    be -> be.preview(900, TrapState.QUENCHING, 0.3f,
                            ticks));
            // The quench text is shown only on the first pass (t == 60), so it appears once and
            // its 100-tick display covers the whole countdown.
            if (t == 60) {
                scene.overlay().showText(100)
                        .text(s.next())
                        .colored(PonderPalette.RED)
                        .pointAt(util.vector().blockSurface(
                                medium.above(), Direction.WEST))
                        .placeNearTarget()
                        .attachKeyFrame();
            }
            scene.idle(10);
        }

        /* the medium trap goes first and cuts its conduit side */
        blast(scene, medium, 0.5, 1.0, 0.5);
        // The blast above lands at (3,1,3) + (0.5,1.0,0.5) = (3.5,2.0,3.5), the middle of the
        // two-block medium trap; both of its blocks are then removed here.
        scene.world().destroyBlock(medium);
        scene.world().destroyBlock(medium.above());
        // Only the tee's EAST side flag is cleared, so its side toward the removed medium trap
        // closes while its other sides are left as they were.
        scene.world().modifyBlock(tee,
                state -> state.setValue(
                        AntimatterConduitBlock.SIDES.get(Direction.EAST),
                        false),
                false);
        // Six ticks separate the two blasts, so the medium trap visibly goes first.
        scene.idle(6);

        /* then the large trap */
        blast(scene, large, 1.0, 1.5, 1.0);
        // This loop covers all 12 positions of the large trap; its blast came just before at
        // (5,1,3) + (1.0,1.5,1.0) = (6,2.5,4), the centre of the 2x3x2 body.
        for (BlockPos pos : util.select().fromTo(5, 1, 3, 6, 3, 4)) {
            scene.world().destroyBlock(pos);
        }
        scene.idle(15);
        // Points at (4,2,3), the space just above where the east generator stood before it was
        // hidden.
        scene.overlay().showText(90)
                .text(s.next())
                .pointAt(util.vector().centerOf(util.grid().at(4, 2, 3)))
                .placeNearTarget();
        scene.idle(100);

        /* the small trap's chain */
        scene.overlay().showOutline(PonderPalette.RED, "chain",
                util.select().fromTo(1, 1, 3, 2, 1, 3), 100);
        // The red chain outline spans (1,1,3) to (2,1,3), the small trap and the tee that now
        // stand alone, and it lasts the same 100 ticks as this keyframed text.
        scene.overlay().showText(100)
                .text(s.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(small))
                .placeNearTarget()
                .attachKeyFrame();
        // The closing idle outlasts the 100-tick text by 10 ticks so the last box finishes before
        // the scene ends.
        scene.idle(110);
    }

    /**
     * Generator: feeding it from a trap, and its three modes shown one
     * at a time - rotation, electric, split.
     */
    public static void generator(SceneBuilder builder,
            SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene topic = GuidePonderText.ANTIMATTER_GENERATOR;
        PlantPonderText.Script s = topic.script();
        scene.title(topic.id(), topic.title().english());
        scene.configureBasePlate(0, 0, 7);
        // The view's scale is applied first, then PonderZoom.start is given the same view; both
        // calls must use one view or the starting scale and the zoom would disagree.
        scene.scaleSceneView(GENERATOR_VIEW.scale());
        PonderZoom.start(scene, GENERATOR_VIEW);

        // The generator sits at (1,1,2), with the trap directly south of it at (1,1,3) and the
        // third block stacked on the trap at (1,2,3).
        BlockPos generator = util.grid().at(1, 1, 2);
        BlockPos trap = util.grid().at(1, 1, 3);
        BlockPos creative = util.grid().at(1, 2, 3);
        // Four shafts from x=2 to x=5 along the generator's row. driveTrain is built from a copy
        // of shafts plus the generator; shafts alone is what gets shown, while speeds are set on
        // driveTrain so the generator turns with the shafts.
        Selection shafts = util.select().fromTo(2, 1, 2, 5, 1, 2);
        Selection driveTrain = shafts.copy()
                .add(util.select().position(generator));

        scene.showBasePlate();
        scene.idle(10);
        scene.world().showSection(util.select().position(generator),
                Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(90)
                .text(s.next())
                .pointAt(util.vector().blockSurface(generator, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        /* the trap and the block above it */
        scene.world().showSection(util.select().position(trap),
                Direction.DOWN);
        scene.idle(10);
        scene.world().showSection(util.select().position(creative),
                Direction.DOWN);
        scene.idle(10);
        // Loads the trap with a stored amount of 20 in STABLE before any text refers to it.
        previewTrap(scene, trap, 20, TrapState.STABLE);
        scene.overlay().showText(90)
                .text(s.next())
                .pointAt(util.vector().blockSurface(trap, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        // Only 50 ticks of the 90-tick text pass, so the vial hint appears while the text is still
        // up.
        scene.idle(50);

        /* a filled vial loaded by hand */
        scene.overlay().showControls(
                util.vector().topOf(generator).add(0, 0, -0.2),
                Pointing.DOWN, 40)
                .rightClick()
                .withItem(AntimatterRegistry.ANTIMATTER_VIAL.get()
                        .filled(4));
        scene.idle(50);
        // The red outline around the generator lasts 90 ticks, matching the red text that points
        // at the block above the trap.
        scene.overlay().showOutline(PonderPalette.RED, "field",
                util.select().position(generator), 90);
        scene.overlay().showText(90)
                .text(s.next())
                .colored(PonderPalette.RED)
                .pointAt(util.vector().topOf(creative))
                .placeNearTarget();
        scene.idle(100);

        /* the three modes that follow, one at a time */
        previewGenerator(scene, generator, 0.8, 0.0,
                AnnihilationModel.Mode.ROTATION);
        // Fraction 0.0 is set before the shafts appear, so the shafts are shown at rest; they only
        // start turning once the fraction is raised to 1.0.
        scene.world().showSection(shafts, Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(90)
                .text(s.next())
                .pointAt(util.vector()
                        .blockSurface(generator, Direction.WEST)
                        .add(0, 0.1, 0))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        previewGenerator(scene, generator, 0.8, 1.0,
                AnnihilationModel.Mode.ROTATION);
        // Both shafts and generator spin at 256 in the same step as the fraction becomes 1.0 in
        // ROTATION mode, and the speed indicator is added on the generator.
        scene.world().setKineticSpeed(driveTrain, 256);
        scene.effects().rotationSpeedIndicator(generator);
        scene.overlay().showControls(
                util.vector().topOf(generator).add(0, 0, 0.2),
                Pointing.DOWN, 40)
                .withItem(new ItemStack(BuiltInRegistries.ITEM
                        .get(ResourceLocation.fromNamespaceAndPath(
                                "create", "wrench"))));
        scene.overlay().showText(100)
                .text(s.next())
                .pointAt(util.vector().topOf(generator))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        previewGenerator(scene, generator, 0.8, 1.0,
                AnnihilationModel.Mode.ELECTRIC);
        // Switching to ELECTRIC sets the drive train to 0, so the shafts stop while the green
        // outline marks the trap and generator together.
        scene.world().setKineticSpeed(driveTrain, 0);
        scene.overlay().showOutline(PonderPalette.GREEN, "terminals",
                util.select().position(trap)
                        .add(util.select().position(generator)), 90);
        scene.overlay().showText(90)
                .text(s.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().blockSurface(generator, Direction.NORTH))
                .placeNearTarget();
        // A shorter 60-tick idle hands over to split mode while the 90-tick green text is still
        // fading.
        scene.idle(60);

        /* split mode; then the block above the trap goes away */
        previewGenerator(scene, generator, 0.8, 1.0,
                AnnihilationModel.Mode.SPLIT);
        // Split mode brings the shafts back to 256, and 45 ticks pass before the block above the
        // trap is hidden.
        scene.world().setKineticSpeed(driveTrain, 256);
        scene.idle(45);
        scene.world().hideSection(util.select().position(creative),
                Direction.UP);
        // A 15-tick gap lets the hide finish before the text about the trap appears.
        scene.idle(15);
        scene.overlay().showText(100)
                .text(s.next())
                .pointAt(util.vector().blockSurface(trap, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        /* lower fraction, slower shafts */
        previewGenerator(scene, generator, 0.8, 0.3,
                AnnihilationModel.Mode.SPLIT);
        // Lowering the fraction from 1.0 to 0.3 goes with halving the shaft speed from 256 to 128,
        // so the slower shafts show the smaller share.
        scene.world().setKineticSpeed(driveTrain, 128);
        scene.overlay().showText(100)
                .text(s.next())
                .pointAt(util.vector().blockSurface(generator, Direction.WEST))
                .placeNearTarget();
        scene.idle(110);
    }

    /**
     * Injector: arming it from a trap and firing a single shot into the
     * heating plasma of a tokamak.
     */
    public static void injector(SceneBuilder builder,
            SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        PlantPonderText.Scene topic = GuidePonderText.ANTIPROTON_INJECTOR;
        PlantPonderText.Script s = topic.script();
        scene.title(topic.id(), topic.title().english());
        // A 15-wide plate; the first section shown spans x and z 0..14, the full plate.
        scene.configureBasePlate(0, 0, 15);
        scene.scaleSceneView(WHOLE_TOKAMAK.scale());
        PonderZoom.start(scene, WHOLE_TOKAMAK);

        // The injector at (2,5,3) and its trap at (2,5,2) are neighbours on the top layer;
        // controller and axis are used for the plasma display and the beam target.
        BlockPos injector = util.grid().at(2, 5, 3);
        BlockPos trap = util.grid().at(2, 5, 2);
        BlockPos controller = util.grid().at(1, 3, 7);
        BlockPos axis = util.grid().at(7, 3, 7);
        // The overhang is the injector, its trap and the two blocks above them at y=6; it is kept
        // out of both the first show and the roof so those blocks move only when shown on their
        // own.
        Selection overhang = util.select().position(injector)
                .add(util.select().position(trap))
                .add(util.select().fromTo(2, 6, 2, 2, 6, 3));
        // Two viewport positions on the z=1 face whose GLOW state is raised when the plasma starts
        // and again at ignition.
        Selection oculus = util.select().position(6, 4, 1)
                .add(util.select().position(8, 4, 1));

        scene.showBasePlate();
        scene.idle(10);
        // Everything up to layer 5 except the overhang drops in at once, so the injector and trap
        // can land on their own afterwards.
        scene.world().showSection(
                util.select().fromTo(0, 1, 0, 14, 5, 14).substract(overhang),
                Direction.DOWN);
        scene.idle(15);

        /* zoom in on the injector before labelling it */
        scene.world().showSection(util.select().position(injector),
                Direction.DOWN);
        PonderZoom.to(scene, INJECTOR_CLOSE, 25);
        scene.overlay().showOutline(PonderPalette.WHITE, "injector",
                util.select().position(injector), 90);
        scene.overlay().showText(90)
                .text(s.next())
                .pointAt(util.vector().blockSurface(injector, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        /* the trap next to the injector */
        scene.world().showSection(util.select().position(trap),
                Direction.DOWN);
        scene.idle(5);
        scene.world().showSection(
                util.select().fromTo(2, 6, 2, 2, 6, 3), Direction.DOWN);
        scene.idle(10);
        previewTrap(scene, trap, 24, TrapState.STABLE);
        // Initial injector state: stored amount 8, not armed, verdict SAFE, not fired.
        previewInjector(scene, injector, 8, false,
                InjectorModel.Verdict.SAFE, false);
        scene.overlay().showText(100)
                .text(s.next())
                .pointAt(util.vector().blockSurface(trap, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        /* the wrench arms the injector */
        scene.overlay().showControls(
                util.vector().blockSurface(injector, Direction.WEST),
                Pointing.RIGHT, 40)
                .withItem(new ItemStack(BuiltInRegistries.ITEM
                        .get(ResourceLocation.fromNamespaceAndPath(
                                "create", "wrench"))));
        scene.idle(10);
        // From here the injector stays armed and its verdict steps through NO_POWER, WAITING,
        // READY and COOLDOWN, each set before the text that explains it.
        previewInjector(scene, injector, 8, true,
                InjectorModel.Verdict.NO_POWER, false);
        scene.overlay().showText(90)
                .text(s.next())
                .colored(PonderPalette.MEDIUM)
                .pointAt(util.vector().blockSurface(injector, Direction.WEST)
                        .add(0, 0.35, 0))
                .placeNearTarget();
        scene.idle(100);
        previewInjector(scene, injector, 8, true,
                InjectorModel.Verdict.WAITING, false);
        scene.overlay().showText(90)
                .text(s.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().blockSurface(injector, Direction.WEST)
                        .add(0, 0.35, 0))
                .placeNearTarget();
        scene.idle(100);

        /* the roof lifts so the beam's destination can be read */
        PonderZoom.to(scene, WHOLE_TOKAMAK, 25);
        // Layer 5, minus the column block at (7,5,7) and minus the overhang, becomes its own
        // element so it can be moved without the rest of the structure; the injector and trap stay
        // in place.
        ElementLink<WorldSectionElement> roof =
                scene.world().makeSectionIndependent(
                        util.select().layer(5)
                                .substract(util.select()
                                        .position(7, 5, 7))
                                .substract(overhang));
        // The roof rises 3 blocks over 20 ticks and the 20-tick idle lets the move finish before
        // the plasma starts; it later moves down by the same 3 so it returns exactly.
        scene.world().moveSection(roof, util.vector().of(0, 3, 0), 20);
        scene.idle(20);

        /* start the heating plasma and light the viewports */
        scene.world().modifyBlock(controller,
                state -> state.setValue(FusionReactorControllerBlock.ON,
                        true),
                false);
        // The controller's ON state is set in the same step as the HEATING plasma is shown.
        TokamakScenes.showPlasma(scene, controller, axis,
                TokamakScenes.plasma(TokamakPhase.HEATING, 2400, 0.6, 5));
        // Both viewports glow at level 9 during heating; ignition later raises them to 14.
        scene.world().modifyBlocks(oculus,
                state -> state.setValue(FusionViewportBlock.GLOW, 9),
                false);
        // READY is set only after the plasma and viewports are lit, so the verdict change lines up
        // with the heating shown around it.
        previewInjector(scene, injector, 8, true,
                InjectorModel.Verdict.READY, false);
        scene.overlay().showText(100)
                .text(s.next())
                .pointAt(util.vector().blockSurface(injector, Direction.UP)
                        .add(0.3, 0, 0))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        /* one shot; the injector goes into cooldown */
        previewInjector(scene, injector, 6, true,
                InjectorModel.Verdict.COOLDOWN, true);
        // Just before this shot the injector's stored amount drops from 8 to 6 and it is marked
        // fired with verdict COOLDOWN, so the state change and the beam appear together.
        shot(scene, injector, axis);
        scene.idle(10);

        /* ignition: burning plasma and brighter viewports */
        scene.world().modifyBlock(controller,
                state -> state.setValue(
                        FusionReactorControllerBlock.IGNITED, true),
                false);
        // Ignition sets the controller's IGNITED state and replaces the heating plasma with a BURN
        // display before the viewports brighten.
        TokamakScenes.showPlasma(scene, controller, axis,
                TokamakScenes.plasma(TokamakPhase.BURN, 4200, 0.85, 10));
        scene.world().modifyBlocks(oculus,
                state -> state.setValue(FusionViewportBlock.GLOW, 14),
                false);
        scene.idle(10);
        scene.overlay().showText(110)
                .text(s.next())
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().centerOf(util.grid().at(3, 3, 4)))
                .placeNearTarget();
        scene.idle(120);

        /* the roof comes back down */
        scene.world().moveSection(roof, util.vector().of(0, -3, 0), 20);
        // The 25-tick idle covers the 20-tick descent of the roof with a few ticks to spare before
        // the scene ends.
        scene.idle(25);
    }

    /**
     * The third flag is derived as ng > 0; every call in this class passes 0.8, so it is always
     * true here and only the fraction and mode vary.
     */
    private static void previewGenerator(CreateSceneBuilder scene,
            BlockPos generator, double ng, double fraction,
            AnnihilationModel.Mode mode) {
        scene.world().modifyBlockEntity(generator,
                AnnihilationGeneratorBlockEntity.class,
                be -> be.preview(ng, fraction, ng > 0, mode));
    }

    /**
     * Passes all four values through unchanged; callers choose the stored amount, the armed flag,
     * the verdict and whether it has fired.
     */
    private static void previewInjector(CreateSceneBuilder scene,
            BlockPos injector, double ng, boolean armed,
            InjectorModel.Verdict verdict, boolean fired) {
        scene.world().modifyBlockEntity(injector,
                AntiprotonInjectorBlockEntity.class,
                be -> be.preview(ng, armed, verdict, fired));
    }

    /**
     * Sets the trap with fixed third and fourth arguments of 1f and 60, the same values the
     * containment scene's preview helper uses.
     */
    private static void previewTrap(CreateSceneBuilder scene,
            BlockPos trap, double ng, TrapState state) {
        scene.world().modifyBlockEntity(trap,
                PenningTrapBlockEntity.class,
                be -> be.preview(ng, state, 1f, 60));
    }

    /** A line of particles standing in for the beam from the injector toward the axis. */
    private static void shot(CreateSceneBuilder scene, BlockPos injector,
            BlockPos axis) {
        // Trace: the injector at (2,5,3) has centre (2.5,5.5,3.5), so from = (2.9,5.1,3.8); the
        // axis at (7,3,7) gives to = (7.5,3.5,7.5) + (-3.2,0,-2.4) = (4.3,3.5,5.1).
        Vec3 from = Vec3.atCenterOf(injector).add(0.4, -0.4, 0.3);
        Vec3 to = Vec3.atCenterOf(axis).add(-3.2, 0, -2.4);
        // The path is cut into eighths: (1.4,-1.6,1.3) / 8 = (0.175,-0.2,0.1625) per step.
        Vec3 step = to.subtract(from).scale(1.0 / 8);
        scene.effects().emitParticles(from,
                scene.effects().simpleParticleEmitter(ParticleTypes.FLASH,
                        Vec3.ZERO),
                1, 1);
        // i runs 0 to 8 inclusive, which gives nine points, with i=0 exactly at from and i=8
        // exactly at to; each point's particles drift along the beam at 0.15 or 0.3 of a step.
        for (int i = 0; i <= 8; i++) {
            Vec3 at = from.add(step.scale(i));
            scene.effects().emitParticles(at,
                    scene.effects().simpleParticleEmitter(
                            ParticleTypes.END_ROD, step.scale(0.15)),
                    2, 2);
            scene.effects().emitParticles(at,
                    scene.effects().simpleParticleEmitter(
                            ParticleTypes.ELECTRIC_SPARK, step.scale(0.3)),
                    2, 2);
        }
        scene.effects().emitParticles(to,
                scene.effects().simpleParticleEmitter(ParticleTypes.FLASH,
                        Vec3.ZERO),
                1, 1);
    }

    /**
     * Used only by the containment scene, with the same fixed 1f and 60 as previewTrap.
     */
    private static void preview(CreateSceneBuilder scene, BlockPos trap,
            double ng, TrapState state) {
        scene.world().modifyBlockEntity(trap,
                PenningTrapBlockEntity.class,
                be -> be.preview(ng, state, 1f, 60));
    }

    /** Explosion particles at the given offset from the master block's corner. */
    private static void blast(CreateSceneBuilder scene, BlockPos master,
            double x, double y, double z) {
        // The offset is added to the master block's lower corner, not its centre, so callers give
        // half-extents to reach a body's middle, for example (0.5,1.0,0.5) for a 1x2 column.
        Vec3 at = Vec3.atLowerCornerOf(master).add(x, y, z);
        scene.effects().emitParticles(at,
                scene.effects().simpleParticleEmitter(
                        ParticleTypes.EXPLOSION_EMITTER, Vec3.ZERO),
                1, 1);
        scene.effects().emitParticles(at,
                scene.effects().simpleParticleEmitter(ParticleTypes.FLASH,
                        Vec3.ZERO),
                1, 1);
        // The end-rod burst uses counts of 8 and 2 against 1 and 1 for the other two emitters, and
        // it spreads within the block space with a small upward drift of 0.1.
        scene.effects().emitParticles(at,
                scene.effects().particleEmitterWithinBlockSpace(
                        ParticleTypes.END_ROD, new Vec3(0, 0.1, 0)),
                8, 2);
    }
}
