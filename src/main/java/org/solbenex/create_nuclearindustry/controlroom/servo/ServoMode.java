package org.solbenex.create_nuclearindustry.controlroom.servo;

import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.INamedIconOptions;
import com.simibubi.create.foundation.gui.AllIcons;

import java.util.Locale;

/** What the input redstone signal means for the actuator behind the servo. */
public enum ServoMode implements INamedIconOptions {
    /** A stronger signal extends the actuator further. */
    EXTEND_WITH_SIGNAL(AllIcons.I_PRIORITY_VERY_HIGH),
    /** A stronger signal retracts the actuator further. */
    RETRACT_WITH_SIGNAL(AllIcons.I_PRIORITY_VERY_LOW);

    private final AllIcons icon;

    ServoMode(AllIcons icon) {
        this.icon = icon;
    }

    /**
     * Any mode other than EXTEND_WITH_SIGNAL counts as retracting with the signal.
     */
    public boolean extendsWithSignal() {
        return this == EXTEND_WITH_SIGNAL;
    }

    @Override
    public AllIcons getIcon() {
        return icon;
    }

    @Override
    public String getTranslationKey() {
        // Example: RETRACT_WITH_SIGNAL gives the key ending in mode.retract_with_signal.
        return "create_nuclearindustry.servo.mode." + name().toLowerCase(Locale.ROOT);
    }
}
