/*
 * Specialises the shared heater block entity for the RF antenna. It takes its curve and stress
 * from the radio-frequency config values and reports its power to the tokamak supply as
 * radio-frequency heating. Its tooltip shows either the plasma coupling or a too-thin warning.
 */
package org.solbenex.create_nuclearindustry.fusion.heating;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.FusionConfig;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;
import org.solbenex.create_nuclearindustry.fusion.physics.PlasmaModel;

/**
 * The RF antenna: its power goes to the tokamak as radio-frequency heating, and its tooltip shows
 * the density coupling ({@link PlasmaModel#rfCoupling}) or warns that the plasma is too thin.
 */
public class RfAntennaBlockEntity extends PlasmaHeaterBlockEntity {

    public RfAntennaBlockEntity(BlockPos pos, BlockState state) {
        super(PlasmaHeatingRegistry.RF_ANTENNA_ENTITY.get(), pos, state);
    }

    @Override
    protected HeatingDrive.Params drive() {
        return PlasmaHeatingConfig.radioFrequency();
    }

    @Override
    protected double stressImpact() {
        return PlasmaHeatingConfig.radioFrequencyStress;
    }

    @Override
    protected String langPrefix() {
        // Ends in a dot because each key suffix, such as "too_thin" or "coupling", is appended
        // directly.
        return "create_nuclearindustry.plasma_heating.rf_antenna.";
    }

    @Override
    public void contribute(TokamakSupply.Builder supply) {
        // Hands over the drive's current power; how much of it the plasma absorbs is not decided
        // here.
        supply.radioFrequency(power());
    }

    @Override
    protected void addPlasmaLines(List<Component> tooltip) {
        // The density is shown as a percentage, so a density of 0.25 appears as 25.
        double density = plasmaDensity();
        double coupling = PlasmaModel.rfCoupling(FusionConfig.plasmaParams(), density);
        // Zero or negative coupling means the antenna heats nothing; the 15 shown as the threshold
        // is a fixed number in the text, not read from config.
        if (coupling <= 0.0) {
            tooltip.add(line(Component.translatable(langPrefix() + "too_thin",
                    fmt(density * 100.0), fmt(15.0)), ChatFormatting.YELLOW));
        } else {
            // The line turns green only when the coupling reaches 99% or more; anything below that
            // stays yellow.
            tooltip.add(line(Component.translatable(langPrefix() + "coupling",
                    fmt(coupling * 100.0), fmt(density * 100.0)),
                    coupling >= 0.99 ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        }
    }
}
