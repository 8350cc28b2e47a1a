package org.solbenex.create_nuclearindustry.gametest;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.gametest.framework.TestFunction;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;

/**
 * Runs only the game tests named in a system property, so a long battery can be broken into
 * bounded runs.
 *
 * <p>Set {@code -Dcreate_nuclearindustry.gametests=TestClassA,TestClassB} in the dev-run JVM and this
 * server keeps only the {@code @GameTest}s declared in those classes, and runs nothing else. With the
 * property absent this is a no-op and the suite runs whole. Nothing here changes which tests exist.
 */
@EventBusSubscriber(modid = "create_nuclearindustry")
public final class GameTestFilter {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The JVM property naming the test classes to run, comma-separated, in this package. */
    public static final String PROPERTY = "create_nuclearindustry.gametests";

    private GameTestFilter() {}

  /**
   * Drops every game test not declared in a named class, once the server knows what to run but
   * before it starts any.
   *
   * <p>Class names are simple names in this package. A class name that matches no class is logged
   * as a warning.
   */
  @SubscribeEvent
  public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Missing and blank properties both trim to empty, which leaves the suite whole.
        String property = System.getProperty(PROPERTY, "").trim();
        // Only a GameTestServer carries the test list; on any other server this does nothing.
        if (property.isEmpty() || !(event.getServer() instanceof GameTestServer server)) {
            return;
        }

        Set<String> wanted = new HashSet<>();
        for (String name : property.split(",")) {
            try {
                // Names are simple class names resolved in this package; spaces around the commas
                // are trimmed.
                Class<?> holder = Class.forName(GameTestFilter.class.getPackageName() + "." + name.trim());
                // Test names are matched case-insensitively against "class.method", as the server
                // names its tests.
                for (Method method : holder.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(GameTest.class)) {
                        wanted.add((holder.getSimpleName() + "." + method.getName()).toLowerCase(Locale.ROOT));
                    }
                }
            } catch (ClassNotFoundException e) {
                LOGGER.warn("Game test filter: no test class {}", name.trim());
            }
        }

        // GameTestServer keeps its tests in a private field; trimming that list limits the run.
        try {
            // The private field is looked up by name; if it is renamed, the lookup throws and the
            // whole suite runs instead.
            Field field = GameTestServer.class.getDeclaredField("testFunctions");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<TestFunction> functions = (List<TestFunction>) field.get(server);
            int before = functions.size();
            // If no named class resolves, wanted is empty and every test is removed.
            functions.removeIf(test -> !wanted.contains(test.testName().toLowerCase(Locale.ROOT)));
            LOGGER.info("Game test filter {}: running {} of {} tests",
                    property, functions.size(), before);
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Could not filter the game tests; running them all", e);
        }
    }
}
