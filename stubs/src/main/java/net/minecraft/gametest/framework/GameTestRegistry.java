// Stand-in for the host: Minecraft's GameTestRegistry (turns @GameTest methods into test functions).
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;

public final class GameTestRegistry {
    private static final List<TestFunction> TEST_FUNCTIONS = new ArrayList<>();
    private static final Map<String, Consumer<ServerLevel>> BEFORE_BATCH = new LinkedHashMap<>();
    private static final Map<String, Consumer<ServerLevel>> AFTER_BATCH = new LinkedHashMap<>();

    private GameTestRegistry() {
    }

    /**
     * Registers the tests of a class. The structure of a test is namespace:template, with the
     * lower-cased class name and a dot in front of the template when prefixed; a test without a
     * template uses the lower-cased method name.
     */
    public static void register(Class<?> holder, String namespace, boolean prefixTemplate) {
        for (Method method : holder.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers())) continue;
            GameTest test = method.getAnnotation(GameTest.class);
            if (test != null) TEST_FUNCTIONS.add(turnMethodIntoTestFunction(method, test, namespace, prefixTemplate));
            if (method.isAnnotationPresent(GameTestGenerator.class)) TEST_FUNCTIONS.addAll(generate(method));
            BeforeBatch before = method.getAnnotation(BeforeBatch.class);
            if (before != null) BEFORE_BATCH.put(before.batch(), level -> invoke(method, level));
            AfterBatch after = method.getAnnotation(AfterBatch.class);
            if (after != null) AFTER_BATCH.put(after.batch(), level -> invoke(method, level));
        }
    }

    public static void register(TestFunction function) {
        TEST_FUNCTIONS.add(function);
    }

    public static Collection<TestFunction> getAllTestFunctions() {
        return Collections.unmodifiableList(TEST_FUNCTIONS);
    }

    public static Consumer<ServerLevel> getBeforeBatchFunction(String batch) {
        return BEFORE_BATCH.getOrDefault(batch, level -> {
        });
    }

    public static Consumer<ServerLevel> getAfterBatchFunction(String batch) {
        return AFTER_BATCH.getOrDefault(batch, level -> {
        });
    }

    private static TestFunction turnMethodIntoTestFunction(Method method, GameTest test, String namespace, boolean prefixTemplate) {
        String className = method.getDeclaringClass().getSimpleName().toLowerCase(Locale.ROOT);
        String testName = method.getName().toLowerCase(Locale.ROOT);
        String template = test.template().isEmpty() ? testName : test.template();
        String ns = test.templateNamespace().isEmpty() ? namespace : test.templateNamespace();
        String structure = ns + ":" + (prefixTemplate ? className + "." : "") + template;
        return new TestFunction(test.batch(), testName, structure, test.timeoutTicks(), test.setupTicks(), test.required(),
                helper -> invoke(method, helper));
    }

    @SuppressWarnings("unchecked")
    private static Collection<TestFunction> generate(Method method) {
        try {
            return (Collection<TestFunction>) method.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to generate tests from " + method, e);
        }
    }

    private static void invoke(Method method, Object argument) {
        try {
            method.setAccessible(true);
            method.invoke(null, argument);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
