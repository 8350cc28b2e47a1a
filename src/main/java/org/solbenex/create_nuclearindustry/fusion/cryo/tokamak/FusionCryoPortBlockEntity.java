package org.solbenex.create_nuclearindustry.fusion.cryo.tokamak;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.blockentity.TokamakPortBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakStructure;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * Port that exchanges helium with a linked reactor's
 * {@link FusionReactorBlockEntity#cryoTanks()}: liquid helium goes in, warm
 * helium comes out, depending on the port mode.
 */
public class FusionCryoPortBlockEntity extends TokamakPortBlockEntity {

	/** Accepts liquid helium into the reactor's cold store. */
	private final IFluidHandler liquidHeliumIn =
		new CryoHandler(FusionReactorBlockEntity.CryoTanks::liquidHelium, true);
	/** Exposes the reactor's warm helium for draining. */
	private final IFluidHandler warmHeliumOut =
		new CryoHandler(FusionReactorBlockEntity.CryoTanks::warmHelium, false);

	public FusionCryoPortBlockEntity(BlockPos pos, BlockState state) {
		// Only positions that TokamakStructure::containsPart accepts count as part of the
		// structure for linking.
		super(CryoRegistry.FUSION_CRYO_PORT_ENTITY.get(), pos, state, TokamakStructure::containsPart);
	}

	/** Translation key describing the given port mode. */
	static String modeKey(ReactorFluidPortMode mode) {
		// Any mode other than INPUT, not just OUTPUT, gets the output key.
		return mode == ReactorFluidPortMode.INPUT ? "create_nuclearindustry.cryo_port.input"
			: "create_nuclearindustry.cryo_port.output";
	}

	@Override
	protected ReactorFluidPortMode getMode() {
		// Mode lives in the block state, so changing it on the block switches which handler is in
		// use.
		return getBlockState().getValue(FusionCryoPortBlock.MODE);
	}

	@Override
	protected IFluidHandler inputHandler() { return liquidHeliumIn; }

	@Override
	protected IFluidHandler outputHandler() { return warmHeliumOut; }

	@Override
	protected Component portName() { return Component.translatable("block.create_nuclearindustry.fusion_cryo_port"); }

	@Override
	protected Component modeDescription(ReactorFluidPortMode mode) {
		return Component.translatable(modeKey(mode));
	}

	/** Goggle readout: the port name + mode, and whether it is linked to a reactor. */
	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		ReactorFluidPortMode mode = getMode();
		tooltip.add(Component.literal("    ").append(portName()).withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.literal("     ").append(modeDescription(mode))
			.withStyle(mode == ReactorFluidPortMode.INPUT ? ChatFormatting.AQUA : ChatFormatting.GOLD));
		tooltip.add(Component.literal("     ")
			.append(Component.translatable("create_nuclearindustry.cryo_port.hint"))
			.withStyle(ChatFormatting.GRAY));
		boolean linked = hasLinkedReactor();
		tooltip.add(Component.literal("     ")
			.append(Component.translatable(linked
				? "create_nuclearindustry.cryo_port.linked"
				: "create_nuclearindustry.cryo_port.unlinked"))
			.withStyle(linked ? ChatFormatting.GREEN : ChatFormatting.RED));
		return true;
	}

	/**
	 * Live, read-through handler over one of the reactor's cryo tanks. {@code input}
	 * marks the intake, which only fills; the return side only drains. Unlinked it
	 * stores nothing. Draining is targeted at this tank specifically so a pipe never
	 * pulls cold helium instead of the warm return.
	 */
	private final class CryoHandler implements IFluidHandler {
		private final Function<FusionReactorBlockEntity.CryoTanks, FluidTank> tank;
		private final boolean input;

		private CryoHandler(Function<FusionReactorBlockEntity.CryoTanks, FluidTank> tank, boolean input) {
			this.tank = tank;
			this.input = input;
		}

		private Optional<FluidTank> target() {
			// Resolved on every call rather than cached, so the handler follows the controller as
			// it links, unlinks or changes.
			return controller().map(c -> tank.apply(c.cryoTanks()));
		}

		/**
		 * Always one tank, even unlinked; that tank then reads as empty with capacity 0.
		 */
		@Override public int getTanks() { return 1; }

		@Override
		public FluidStack getFluidInTank(int i) {
			// A copy is returned so callers that mutate the stack cannot change the reactor's tank
			// contents.
			return target().map(t -> t.getFluid().copy()).orElse(FluidStack.EMPTY);
		}

		@Override
		public int getTankCapacity(int i) {
			return target().map(FluidTank::getCapacity).orElse(0);
		}

		@Override
		public boolean isFluidValid(int i, FluidStack stack) {
			// Always false on the return side, so pipes see it as accepting nothing.
			return input && NuclearFluidHelper.isLiquidHelium(stack);
		}

		@Override
		public int fill(FluidStack resource, FluidAction action) {
			// Non-helium fluid, any fill on the return side, or an unlinked port accepts 0 mB;
			// FluidAction is passed through so a simulated fill leaves the tank untouched.
			return input && NuclearFluidHelper.isLiquidHelium(resource)
				? target().map(t -> t.fill(resource, action)).orElse(0)
				: 0;
		}

		@Override
		public FluidStack drain(FluidStack resource, FluidAction action) {
			// Only a stack matching the fluid and components now held is drained, so a request for
			// cold helium, or any other fluid, gets EMPTY instead of the warm return.
			FluidStack have = getFluidInTank(0);
			return have.isEmpty() || !FluidStack.isSameFluidSameComponents(have, resource)
				? FluidStack.EMPTY
				: drain(resource.getAmount(), action);
		}

		@Override
		public FluidStack drain(int amount, FluidAction action) {
			// The intake never drains, whatever is in the tank; with no linked controller both
			// sides report EMPTY.
			return input ? FluidStack.EMPTY : target().map(t -> t.drain(amount, action)).orElse(FluidStack.EMPTY);
		}
	}
}
