package org.solbenex.create_nuclearindustry.fusion.cryo.tokamak;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.api.TokamakAuxiliary;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoConfig;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.physics.CryoplantModel;
import org.solbenex.create_nuclearindustry.fusion.physics.VacuumModel;

/**
 * Vacuum pump on the tokamak shell.
 *
 * <p>It owns its rotation (extends {@link KineticBlockEntity}), so it computes its
 * own effective speed (over-stress zeroes it) and pushes a {@link TokamakSupply}
 * fragment; and it reads its own torus from {@link #observe} for the goggle pressure.
 *
 * <p><b>Stress:</b> {@link #calculateStressApplied} supplies a fixed base consumption.
 * Its goggle is the rotation readout plus the chamber pressure it reads back.
 */
public class FusionVacuumPumpBlockEntity extends KineticBlockEntity implements TokamakAuxiliary {
	private boolean tokamakFormed;
	/** Last chamber pressure read from the tokamak (Pa, log10). */
	private double chamberPressure = VacuumModel.ATMOSPHERE;

	public FusionVacuumPumpBlockEntity(BlockPos pos, BlockState state) {
		super(CryoRegistry.FUSION_VACUUM_PUMP_ENTITY.get(), pos, state);
	}

	/** Effective pumping factor derived from shaft speed, 0 when over-stressed. */
	public double pumpSpeed() {
		if (isOverStressed())
			return 0;
		// Speed maps to a factor through the configured min and rated speeds; over-stress wins
		// over any shaft speed.
		return CryoplantModel.speedFactor(getSpeed(), CryoConfig.pumpMinSpeed, CryoConfig.pumpRatedSpeed);
	}

	/** Each pump contributes its own factor to the supply. */
	@Override
	public void contribute(TokamakSupply.Builder supply) {
		supply.pump(pumpSpeed());
	}

	@Override
	public void observe(TokamakReadings r) {
		boolean formed = r.formed();
		double pressure = r.vacuum();
		// Client sync happens only when formed state flips or log10 pressure moves by more than
		// 0.05, about a 12% change in pascals, which keeps packets down while pressure drifts.
		if (formed != tokamakFormed || Math.abs(pressure - chamberPressure) > 0.05) {
			tokamakFormed = formed;
			chamberPressure = pressure;
			setChanged();
			sendData();
		}
	}

	@Override
	public float calculateStressApplied() {
		// A flat config value regardless of speed; lastStressApplied is updated too so the network
		// sees the current impact.
		float impact = (float) CryoConfig.pumpStress;
		this.lastStressApplied = impact;
		return impact;
	}

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		// Only clients are sent the torus's state; it is not saved, and is read from the tokamak again after a load.
		if (!clientPacket) return;
		tag.putBoolean("TokamakFormed", tokamakFormed);
		tag.putDouble("ChamberPressure", chamberPressure);
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		if (!clientPacket) return;
		tokamakFormed = tag.getBoolean("TokamakFormed");
		chamberPressure = tag.contains("ChamberPressure") ? tag.getDouble("ChamberPressure") : VacuumModel.ATMOSPHERE;
	}

	/** Formats a log10 pressure in pascals in scientific notation. */
	public static String formatPressure(double log10Pascals) {
		// Converts back from log10, e.g. 5.0 gives "1.0e+05" and -3.0 gives "1.0e-03"; Locale.ROOT
		// keeps the dot decimal separator.
		return String.format(Locale.ROOT, "%.1e", Math.pow(10, log10Pascals));
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		super.addToGoggleTooltip(tooltip, isPlayerSneaking); // rotation stress / speed lines
		String k = "create_nuclearindustry.vacuum_pump.";
		tooltip.add(Component.literal("    ")
			.append(Component.translatable("block.create_nuclearindustry.fusion_vacuum_pump"))
			.withStyle(ChatFormatting.GOLD));

		double speed = pumpSpeed();
		if (speed <= 0) {
			tooltip.add(line(Component.translatable(k + "spin_up", Math.round(CryoConfig.pumpMinSpeed)), ChatFormatting.RED));
		} else {
			// The factor is shown as a percentage, e.g. 0.75 reads as 75.
			tooltip.add(line(Component.translatable(k + "pumping", Math.round(speed * 100)), ChatFormatting.GREEN));
		}
		// Pressure is shown only while the last reading said the torus is formed; otherwise the
		// stored value may be stale.
		if (tokamakFormed) {
			tooltip.add(line(Component.translatable(k + "chamber",
				formatPressure(chamberPressure)), ChatFormatting.AQUA));
		} else {
			tooltip.add(line(Component.translatable(k + "unlinked"), ChatFormatting.RED));
		}
		return true;
	}

	private static Component line(Component text, ChatFormatting style) {
		return Component.literal("     ").append(text).withStyle(style);
	}
}
