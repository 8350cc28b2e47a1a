// Stand-in for the host: Minecraft's GameTestServer (a server that runs the game tests).
package net.minecraft.gametest.framework;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.ModScanner;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Runs its test functions batch by batch in the overworld: a batch's {@code @BeforeBatch} hooks, then each test one after
 * another in a region of its own (far from the others) with its structure placed, the server ticking until the test
 * passes, fails or times out, then the batch's {@code @AfterBatch} hooks. A finished test's region is cleared.
 */
public class GameTestServer extends MinecraftServer {
    private static final int SPACING = 1024;
    private static final int ROW = 64;
    private static final int TEST_Y = 64;
    /** How far round a finished test's structure blocks and entities are cleared. */
    private static final int CLEAR_MARGIN = 8;

    private final List<TestFunction> testFunctions;
    /** The classes the tests were found in, where the batch hooks are looked up. */
    private final Set<Class<?>> holders = new LinkedHashSet<>();

    public GameTestServer(RegistryAccess registryAccess, List<TestFunction> testFunctions) {
        super(registryAccess);
        this.testFunctions = new ArrayList<>(testFunctions);
        for (TestFunction function : testFunctions) {
            if (function.function() instanceof MethodTest test) {
                holders.add(test.method().getDeclaringClass());
            }
        }
    }

    // ---- finding the tests ----

    /**
     * A test function per {@code @GameTest} method of the {@code @GameTestHolder} classes found on the classpath, as
     * NeoForge makes them: the template is the holder's namespace and the annotation's template (else the method name),
     * prefixed by the lower-cased class name unless {@code @PrefixGameTestTemplate(false)}; the test's name is the
     * lower-cased "class.method".
     */
    public static List<TestFunction> findTestFunctions() {
        List<TestFunction> found = new ArrayList<>();
        for (String name : ModScanner.findAnnotated(GameTestHolder.class)) {
            Class<?> holder;
            try {
                holder = Class.forName(name, true, GameTestServer.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Game test holder not found: " + name, e);
            }
            GameTestHolder holderAnnotation = holder.getAnnotation(GameTestHolder.class);
            if (holderAnnotation == null) {
                continue;
            }
            List<Method> methods = new ArrayList<>(List.of(holder.getDeclaredMethods()));
            methods.sort(Comparator.comparing(Method::getName));
            for (Method method : methods) {
                GameTest test = method.getAnnotation(GameTest.class);
                if (test == null) {
                    continue;
                }
                String template = test.template().isEmpty() ? method.getName().toLowerCase(Locale.ROOT) : test.template();
                PrefixGameTestTemplate prefix = method.isAnnotationPresent(PrefixGameTestTemplate.class)
                        ? method.getAnnotation(PrefixGameTestTemplate.class) : holder.getAnnotation(PrefixGameTestTemplate.class);
                if (prefix == null || prefix.value()) {
                    template = holder.getSimpleName().toLowerCase(Locale.ROOT) + "." + template;
                }
                found.add(new TestFunction(test.batch(), (holder.getSimpleName() + "." + method.getName()).toLowerCase(Locale.ROOT),
                        holderAnnotation.value() + ":" + template,
                        test.timeoutTicks(), 0, test.required(), new MethodTest(method)));
            }
        }
        return found;
    }

    /** "Class.method" of a test found in a holder class, else the test's name. */
    public static String displayName(TestFunction function) {
        return function.function() instanceof MethodTest test ? test.toString() : function.testName();
    }

    // ---- running them ----

    /**
     * Runs every test function in the overworld, printing a line per test and a summary. True when every required test
     * passed.
     */
    public boolean runTests(PrintStream out) {
        ServerLevel level = overworld();
        Map<String, List<TestFunction>> batches = new LinkedHashMap<>();
        for (TestFunction function : testFunctions) {
            batches.computeIfAbsent(function.batchName(), batch -> new ArrayList<>()).add(function);
        }
        int slot = 0;
        int passed = 0;
        int failed = 0;
        int requiredFailed = 0;
        for (Map.Entry<String, List<TestFunction>> batch : batches.entrySet()) {
            Throwable hookError = runHooks(BeforeBatch.class, batch.getKey(), level);
            for (TestFunction function : batch.getValue()) {
                GameTestInfo info;
                if (hookError != null) {
                    info = new GameTestInfo(function, level, BlockPos.ZERO, Vec3i.ZERO);
                    info.fail(new GameTestAssertException("@BeforeBatch of " + batch.getKey() + " failed: " + describe(hookError)));
                } else {
                    // Each test here runs alone to its end before the next one starts, where
                    // Minecraft's runner places a batch's tests side by side and ticks them
                    // together.
                    info = runTest(function, level, slot++);
                }
                if (info.getError() == null) {
                    passed++;
                    out.println("PASS " + displayName(function) + " (" + info.getTick() + " ticks)");
                } else {
                    failed++;
                    if (function.required()) {
                        requiredFailed++;
                    }
                    out.println("FAIL " + displayName(function) + (function.required() ? "" : " (optional)") + ": " + describe(info.getError()));
                }
                out.flush();
            }
            Throwable afterError = runHooks(AfterBatch.class, batch.getKey(), level);
            if (afterError != null) {
                out.println("FAIL @AfterBatch of " + batch.getKey() + ": " + describe(afterError));
                requiredFailed++;
            }
        }
        out.println("Game tests: " + (passed + failed) + " run, " + passed + " passed, " + failed + " failed ("
                + requiredFailed + " required)");
        return requiredFailed == 0;
    }

    /** Places the test's structure in its region, runs the test to its end and clears the region. */
    private GameTestInfo runTest(TestFunction function, ServerLevel level, int slot) {
        BlockPos origin = new BlockPos((slot % ROW) * SPACING, TEST_Y, (slot / ROW) * SPACING);
        Optional<StructureTemplate> template = getStructureManager().get(ResourceLocation.parse(function.structureName()));
        if (template.isEmpty()) {
            GameTestInfo info = new GameTestInfo(function, level, origin, Vec3i.ZERO);
            info.fail(new GameTestAssertException("Missing test structure: " + function.structureName()));
            return info;
        }
        template.get().placeInWorld(level, origin, origin, new StructurePlaceSettings(), level.getRandom(), 2);
        GameTestInfo info = new GameTestInfo(function, level, origin, template.get().getSize());
        for (long i = 0; i < function.setupTicks(); i++) {
            tickServer(() -> true);
        }
        info.startTest();
        while (!info.isDone()) {
            try {
                tickServer(() -> true);
            } catch (RuntimeException | Error e) {
                info.fail(e);
                break;
            }
            info.tick();
        }
        clear(level, origin, template.get().getSize());
        return info;
    }

    /** Removes the blocks, block entities and entities in and round a finished test's region. */
    private static void clear(ServerLevel level, BlockPos origin, Vec3i size) {
        BlockPos from = origin.offset(-CLEAR_MARGIN, -CLEAR_MARGIN, -CLEAR_MARGIN);
        BlockPos to = origin.offset(size).offset(CLEAR_MARGIN, CLEAR_MARGIN, CLEAR_MARGIN);
        AABB box = new AABB(from.getX(), from.getY(), from.getZ(), to.getX() + 1, to.getY() + 1, to.getZ() + 1);
        List<BlockPos> filled = new ArrayList<>();
        for (BlockEntity be : level.blockEntities()) {
            if (box.contains(be.getBlockPos().getCenter())) {
                filled.add(be.getBlockPos());
            }
        }
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (!level.getBlockState(pos).isAir()) {
                filled.add(pos.immutable());
            }
        }
        for (BlockPos pos : filled) {
            try {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2 | 16);
            } catch (RuntimeException e) {
                level.removeBlockEntity(pos);
            }
        }
        for (Entity entity : level.getEntities((Entity) null, box)) {
            entity.discard();
        }
    }

    private Throwable runHooks(Class<? extends java.lang.annotation.Annotation> kind, String batch, ServerLevel level) {
        for (Class<?> holder : holders) {
            for (Method method : holder.getDeclaredMethods()) {
                String hookBatch = kind == BeforeBatch.class
                        ? (method.isAnnotationPresent(BeforeBatch.class) ? method.getAnnotation(BeforeBatch.class).batch() : null)
                        : (method.isAnnotationPresent(AfterBatch.class) ? method.getAnnotation(AfterBatch.class).batch() : null);
                if (batch.equals(hookBatch)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(null, level);
                    } catch (InvocationTargetException e) {
                        return e.getCause();
                    } catch (ReflectiveOperationException e) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    /** An assertion's message; for any other throwable its class and message and where it came from (outside the JDK). */
    private static String describe(Throwable error) {
        if (error instanceof GameTestAssertException) {
            return error.getMessage();
        }
        for (StackTraceElement frame : error.getStackTrace()) {
            if (!frame.getClassName().startsWith("java.")) {
                return error + " at " + frame;
            }
        }
        return error.toString();
    }

    /** A test that calls its holder's static method with the helper. */
    private record MethodTest(Method method) implements Consumer<GameTestHelper> {
        @Override
        public void accept(GameTestHelper helper) {
            try {
                method.setAccessible(true);
                method.invoke(Modifier.isStatic(method.getModifiers()) ? null : method.getDeclaringClass().getConstructor().newInstance(), helper);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (e.getCause() instanceof Error error) {
                    throw error;
                }
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String toString() {
            return method.getDeclaringClass().getSimpleName() + "." + method.getName();
        }
    }
}
