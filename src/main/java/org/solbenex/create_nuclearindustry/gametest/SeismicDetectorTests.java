/*
 * A GameTest that places a seismic detector and posts NuclearDetonationEvents on the NeoForge
 * event bus, checking the detector's recorded events right after each post. It checks that
 * detonations in other dimensions are ignored, the distance, power, bearing and dirty flag of
 * recorded events, and a comparator signal that must equal SeismicModel's value for the strongest
 * event rather than the newest. It also checks that eight events are kept, newest first, that they
 * are described with translated text, and that a Display Link source is registered for the
 * detector's block entity type. comparator() reads the signal from the block state at the
 * detector's absolute position.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseConfig;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicDetectorBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicEvent;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicModel;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;

/**
 * The seismic detector: detonation events in, recorded events and a comparator signal out.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class SeismicDetectorTests {

    /**
     * Relative position shared by the test and by comparator().
     */
    private static final BlockPos DETECTOR = new BlockPos(6, 3, 6);

    @GameTest(template = "gametest/empty_13x16x13", batch = "civildefense_seismic")
    public static void detectorRecordsDetonationsInItsDimension(GameTestHelper helper) {
        var level = helper.getLevel();
        helper.setBlock(DETECTOR, CivilDefenseRegistry.SEISMIC_DETECTOR.get());
        BlockPos at = helper.absolutePos(DETECTOR);
        // The centre of the detector block; detonations are placed at exact offsets from it, so
        // their expected distances and bearings are whole numbers.
        Vec3 here = Vec3.atCenterOf(at);

        // Two ticks pass before the block entity is read, and the whole scenario then runs in that
        // one callback.
        helper.runAfterDelay(2, () -> {
            SeismicDetectorBlockEntity detector =
                    (SeismicDetectorBlockEntity) helper.getBlockEntity(DETECTOR);
            helper.assertTrue(detector != null, "the detector has its block entity");

            // A detonation in another dimension is not felt.
            var nether = level.getServer().getLevel(Level.NETHER);
            // getLevel may return null for the Nether; the assertion after it still has to hold.
            if (nether != null) {
                // The third argument comes back as the event's power and the last as its dirty
                // flag.
                NeoForge.EVENT_BUS.post(
                        new NuclearDetonationEvent(nether, here.add(0, 0, -100), 100f, 80, false));
            }
            helper.assertTrue(detector.getEvents().isEmpty(),
                    "detonations in other dimensions are not felt");
            helper.assertTrue(comparator(helper) == 0, "no signal before anything happens");

            // One in this dimension, 300 blocks due north.
            NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(
                    level, here.add(0, 0, -300), 100f, 80, false));
            SeismicEvent north = detector.latest().orElse(null);
            helper.assertTrue(north != null, "a detonation in the same dimension is recorded");
            // Straight up the negative z axis, so the distance is 300 and the bearing is 0, which
            // the next assertion checks, with north at 0 degrees.
            helper.assertTrue(Math.abs(north.distance() - 300) < 0.01
                            && north.power() == 100f && !north.dirty(),
                    "with its distance and power, got " + north);
            // Bearings count from north at 0 degrees.
            helper.assertTrue(Math.abs(north.bearing()) < 0.01,
                    "300 blocks north is a bearing of 0, got " + north.bearing());

            // The expected signal uses the same model and the current config values for falloff
            // and full scale.
            int strong = SeismicModel.comparatorSignal(
                    SeismicModel.groundMotion(100.0, 300.0,
                            CivilDefenseConfig.seismicFalloff), CivilDefenseConfig.seismicFullScale);
            helper.assertTrue(strong > 0 && comparator(helper) == strong,
                    "the comparator follows it: " + strong + " vs " + comparator(helper));

            // A weaker dirty bomb far to the east: it becomes the newest event, but the
            // stronger one to the north still sets the signal.
            NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(
                    level, here.add(2000, 0, 0), 5f, 30, true));
            // 2000 blocks along positive x, so the bearing must be 90 degrees, east.
            SeismicEvent east = detector.latest().orElse(null);
            helper.assertTrue(east != null && east.dirty()
                            && Math.abs(east.bearing() - 90) < 0.01,
                    "a dirty bomb to the east, newest first");
            // compassPoint turns the bearing into an index into COMPASS, and 90 degrees must give
            // "e".
            helper.assertTrue(SeismicModel.COMPASS[SeismicModel.compassPoint(east.bearing())]
                    .equals("e"), "on the east compass point");
            // The east event is now the newest, but the signal must still equal the one from the
            // 100-power event at 300 blocks.
            helper.assertTrue(comparator(helper) == strong,
                    "the strongest recent event sets the signal");

            // Ten in, eight kept, newest first — and the formatting yields translated lines.
            for (int i = 0; i < 10; i++) {
                NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(
                        level, here.add(-1000 - i, 0, 0), 10f, 20, false));
            }
            helper.assertTrue(detector.getEvents().size() == 8, "keeps the last eight");
            // The last one posted, at i = 9 and 1009 blocks, must sit first.
            helper.assertTrue(Math.abs(detector.getEvents().get(0).distance() - 1009) < 0.01,
                    "the newest first");

            // describe() gives a chat Component whose contents must be translatable.
            net.minecraft.network.chat.Component line = detector.latest().get().describe();
            helper.assertTrue(line.getContents() instanceof TranslatableContents,
                    "described with translated text");

            // Display Link sources are looked up by block entity type, so this checks the
            // registration rather than a placed link.
            var sources = DisplaySource.BY_BLOCK_ENTITY.get(CivilDefenseRegistry.SEISMIC_DETECTOR_BE.get());
            helper.assertTrue(sources.contains(AllNuclearDisplaySources.SEISMIC_DETECTOR.get()),
                    "a Display Link can read it");

            helper.succeed();
        });
    }

    /**
     * The comparator reading is the analog output the detector's block state reports at its
     * absolute position.
     */
    private static int comparator(GameTestHelper helper) {
        return helper.getBlockState(DETECTOR).getAnalogOutputSignal(helper.getLevel(),
                helper.absolutePos(DETECTOR));
    }
}
