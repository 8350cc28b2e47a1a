package org.solbenex.create_nuclearindustry.fusion.heating;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;

/**
 * The neutral beam injector: a plasma heater that contributes neutral-beam power to the tokamak and
 * draws deuterium scaled to its deposited megawatts.
 */
public class NeutralBeamInjectorBlockEntity extends PlasmaHeaterBlockEntity {

    public NeutralBeamInjectorBlockEntity(BlockPos pos, BlockState state) {
        super(PlasmaHeatingRegistry.NEUTRAL_BEAM_INJECTOR_ENTITY.get(), pos, state);
    }

    @Override
    protected HeatingDrive.Params drive() {
        return PlasmaHeatingConfig.neutralBeam();
    }

    @Override
    protected double stressImpact() {
        return PlasmaHeatingConfig.neutralBeamStress;
    }

    @Override
    protected String langPrefix() {
        return "create_nuclearindustry.plasma_heating.neutral_beam.";
    }

    /** The deuterium this beam needs at its current power (0 when it has no power). */
    public double deuteriumDemand() {
        return HeatingDrive.beamDeuterium(power(), PlasmaHeatingConfig.neutralBeamDeuteriumPerMw);
    }

    @Override
    public void contribute(TokamakSupply.Builder supply) {
        double power = power();
        // The power is read once, so the supplied megawatts and the deuterium demand always come
        // from the same speed.
        supply.neutralBeam(power, HeatingDrive.beamDeuterium(power, PlasmaHeatingConfig.neutralBeamDeuteriumPerMw));
    }

    @Override
    protected void addHeaterLines(List<Component> tooltip, double power) {
        // The deuterium line uses the current power, not the rated power.
        if (power > 0)
            tooltip.add(line(Component.translatable(langPrefix() + "deuterium",
                    fmt2(HeatingDrive.beamDeuterium(power, PlasmaHeatingConfig.neutralBeamDeuteriumPerMw))),
                    ChatFormatting.GRAY));
    }
}
