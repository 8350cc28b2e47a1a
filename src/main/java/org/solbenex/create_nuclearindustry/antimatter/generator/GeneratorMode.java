package org.solbenex.create_nuclearindustry.antimatter.generator;

import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.INamedIconOptions;
import com.simibubi.create.foundation.gui.AllIcons;

import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel;

/**
 * The scroll option on the generator: which annihilation model it runs.
 *
 * <p>The enum order matches {@link AnnihilationModel.Mode}, so the two map onto each other by
 * ordinal.
 */
public enum GeneratorMode implements INamedIconOptions {
    /**
     * Constant order and count must match AnnihilationModel.Mode. model() and of() index by
     * ordinal, and a mismatch maps to the wrong mode or throws.
     */
    ROTATION(AllIcons.I_REFRESH),
    ELECTRIC(AllIcons.I_FX_FIELD_ON),
    SPLIT(AllIcons.I_TUNNEL_SPLIT);

    private final AllIcons icon;

    GeneratorMode(AllIcons icon) {
        this.icon = icon;
    }

    public AnnihilationModel.Mode model() {
        return AnnihilationModel.Mode.values()[ordinal()];
    }

    public static GeneratorMode of(AnnihilationModel.Mode mode) {
        return values()[mode.ordinal()];
    }

    @Override
    public AllIcons getIcon() {
        return icon;
    }

    @Override
    public String getTranslationKey() {
        return langKey(model());
    }

    public static String langKey(AnnihilationModel.Mode mode) {
        return "create_nuclearindustry.annihilation_generator.mode." + mode.id();
    }
}
