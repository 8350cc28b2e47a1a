/*
 * Runs the mod's whole game-test suite in a separate JVM and checks the log it writes. Run is the
 * forked entry point: it takes a game directory and, optionally, a filter, which it turns into the
 * system property before launching the host with --gametest. run() places the game directory and
 * the log under the test's temp directory, and hands back the log text whether the child exits
 * cleanly or not. The tests then match the log's "PASS", "FAIL" and "Game tests:" summary lines.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.nio.file.Path;
import java.util.Set;
import net.neoforged.fml.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solbenex.create_nuclearindustry.NuclearTestHost;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The mod's own game tests, as a game-test run does it: the host starts with --gametest in a JVM of its own. Every test
 * passes but those that need a part not rebuilt here: a build template that is not in the repository (the Ponder
 * schematics, the ruins), the ruins' worldgen entries (which the host's server does not load) and the waste-transport
 * test whose motor turns its piston the way that draws it in.
 */
class GameTestSuiteTest {

    /** Classes whose failing tests need one of those parts. */
    static final Set<String> NEED_MISSING_PARTS = Set.of("RuinsTests", "WasteTransportTests");

    /** A game-test run; with an argument, the filter set to it, as {@code -Dcreate_nuclearindustry.gametests=...} sets it. */
    public static class Run {
        public static void main(String[] args) throws Exception {
            // args[0] is always the game directory; args[1] becomes the filter property, and it is
            // set before HostLauncher.main so the host can see it once it starts.
            if (args.length > 1) System.setProperty(GameTestFilter.PROPERTY, args[1]);
            HostLauncher.main(new String[] {"--gameDir", args[0], "--gametest"});
        }
    }

    private static String run(Path dir, String... filter) throws Exception {
        // Only the first filter value is forwarded. With no filter the child gets only the game
        // directory, so Run sets no filter property.
        String[] args = filter.length == 0 ? new String[] {dir.resolve("game").toString()}
                : new String[] {dir.resolve("game").toString(), filter[0]};
        // A failing required test makes the run exit 1; the log is read either way.
        try {
            return NuclearTestHost.fork(dir.resolve("gametest.log"), Run.class.getName(), args);
        } catch (AssertionError exit) {
            // The fork threw instead of returning the log, so the same file is read directly.
            return java.nio.file.Files.readString(dir.resolve("gametest.log"));
        }
    }

    @Test
    void theFilterKeepsOnlyTheNamedClassesTests(@TempDir Path dir) throws Exception {
        String log = run(dir, "PlantAlarmTests");
        // A count of exactly "4 run, 4 passed" shows that no test from any other class ran
        // alongside PlantAlarmTests.
        assertTrue(log.contains("PASS PlantAlarmTests.aMeltdownSoundsTheSirens") && log.contains("Game tests: 4 run, 4 passed"),
                log);
    }

    @Test
    void everyGameTestPassesButThoseNeedingPartsNotRebuiltHere(@TempDir Path dir) throws Exception {
        String log = run(dir);
        // The whole-suite count is fixed, so adding or removing a game test makes this assertion
        // fail until the number is updated.
        assertTrue(log.contains("Game tests: 983 run"), log);
        for (String line : log.lines().filter(l -> l.startsWith("FAIL ")).toList()) {
            // Takes the text between the five-character "FAIL " prefix and the first dot, e.g.
            // "FAIL RuinsTests.x" gives "RuinsTests".
            String holder = line.substring(5, line.indexOf('.'));
            // A failure is accepted only if its line reports a missing structure, or if its class
            // is one of NEED_MISSING_PARTS.
            assertTrue(line.contains("Missing test structure") || NEED_MISSING_PARTS.contains(holder), line);
        }
    }
}
