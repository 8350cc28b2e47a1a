package org.solbenex.create_nuclearindustry.gametest;

import java.nio.file.Path;
import net.neoforged.fml.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.NuclearTestHost;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The mod's own game tests, as a game-test run does it: the host starts with --gametest in a JVM of its own, and
 * {@link GameTestFilter} keeps the named classes' tests (the reactor's radiation, breach, door, controller, viewport, alarm and
 * update tests), which all pass.
 */
class GameTestSuiteTest {

    static final String CLASSES = "RadiationShieldingTests,VesselBreachTests,ContainmentDoorTests,PidModuleTests,"
            + "ReactorVisualsTests,PerformanceTests,PlantAlarmTests";

    /** A game-test run with the filter set, as {@code -Dcreate_nuclearindustry.gametests=...} sets it. */
    public static class Run {
        public static void main(String[] args) throws Exception {
            System.setProperty(GameTestFilter.PROPERTY, CLASSES);
            HostLauncher.main(new String[] {"--gameDir", args[0], "--gametest"});
        }
    }

    @Test
    void theFilteredGameTestsRunAndPass(@TempDir Path dir) throws Exception {
        String log = NuclearTestHost.fork(dir.resolve("gametest.log"), Run.class.getName(), dir.resolve("game").toString());
        assertTrue(log.contains("PASS RadiationShieldingTests.runningReactorIrradiatesThroughItsShell"), log);
        assertTrue(log.contains("PASS ReactorVisualsTests.viewportCannotMarkOutTheFloor"), log);
        assertTrue(!log.contains("FAIL ") && !log.contains("SiloTests"), "only the named classes run, and pass: " + log);
    }
}
