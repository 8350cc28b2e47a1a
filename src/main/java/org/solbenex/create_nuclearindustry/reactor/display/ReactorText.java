package org.solbenex.create_nuclearindustry.reactor.display;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ShutdownState;

/** Localized human display names for the reactor's enum states. */
public final class ReactorText {

    /**
     * A key is the prefix plus the lowercased enum constant name, so renaming a constant changes
     * its translation key.
     */
    public static final String STATE = "create_nuclearindustry.reactor.state.";
    public static final String DISPLAY = "create_nuclearindustry.reactor.display.";
    public static final String SHUTDOWN = "create_nuclearindustry.reactor.shutdown.";

    private ReactorText() {
    }

    /** The localized display name of a {@link ReactorPhysicsSimulator.ReactorState}. */
    public static MutableComponent state(ReactorPhysicsSimulator.ReactorState state) {
        // Locale.ROOT keeps the lowercasing locale-independent, so keys stay stable on clients
        // such as Turkish.
        return Component.translatable(STATE + state.name().toLowerCase(Locale.ROOT));
    }

    /** The localized display name of a {@link ShutdownState}. */
    public static MutableComponent shutdown(ShutdownState state) {
        return Component.translatable(SHUTDOWN + state.name().toLowerCase(Locale.ROOT));
    }

    /** A localized reactor display fragment with translation args. */
    public static MutableComponent display(String key, Object... args) {
        // The args fill the translation's placeholders in the order they are given.
        return Component.translatable(DISPLAY + key, args);
    }
}
