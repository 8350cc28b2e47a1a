// Stand-in for the host: Create's behaviour that lets machines act on items carried below them.
package com.simibubi.create.content.kinetics.belt.behaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

public class TransportedItemStackHandlerBehaviour extends BlockEntityBehaviour {

	public static final BehaviourType<TransportedItemStackHandlerBehaviour> TYPE = new BehaviourType<>("transported_item_handler");

	private final ProcessingCallback processingCallback;

	public TransportedItemStackHandlerBehaviour(SmartBlockEntity be, ProcessingCallback processingCallback) {
		super(be);
		this.processingCallback = processingCallback;
	}

	public void handleProcessingOnItem(TransportedItemStack item, TransportedResult processOutput) {
		handleCenteredProcessingOnAllItems(.51f, t -> t == item ? processOutput : TransportedResult.doNothing());
	}

	public void handleCenteredProcessingOnAllItems(float maxDistanceFromCenter, Function<TransportedItemStack, TransportedResult> processFunction) {
		processingCallback.applyToAllItems(maxDistanceFromCenter, processFunction);
	}

	@Override
	public BehaviourType<?> getType() {
		return TYPE;
	}

	@FunctionalInterface
	public interface ProcessingCallback {
		void applyToAllItems(float maxDistanceFromCenter, Function<TransportedItemStack, TransportedResult> processFunction);
	}

	/** What becomes of an item: left alone, removed, or turned into other items. */
	public static class TransportedResult {

		private final List<TransportedItemStack> outputs;
		private final TransportedItemStack heldOutput;

		private static final TransportedResult DO_NOTHING = new TransportedResult(null, null);
		private static final TransportedResult REMOVE_ITEM = new TransportedResult(new ArrayList<>(), null);

		private TransportedResult(List<TransportedItemStack> outputs, TransportedItemStack heldOutput) {
			this.outputs = outputs;
			this.heldOutput = heldOutput;
		}

		public static TransportedResult doNothing() {
			return DO_NOTHING;
		}

		public static TransportedResult removeItem() {
			return REMOVE_ITEM;
		}

		public static TransportedResult convertTo(TransportedItemStack output) {
			List<TransportedItemStack> list = new ArrayList<>();
			list.add(output);
			return new TransportedResult(list, null);
		}

		public static TransportedResult convertTo(List<TransportedItemStack> outputs) {
			return new TransportedResult(outputs, null);
		}

		public static TransportedResult convertToAndLeaveHeld(List<TransportedItemStack> outputs, TransportedItemStack heldOutput) {
			return new TransportedResult(outputs, heldOutput);
		}

		public boolean doesNothing() {
			return outputs == null;
		}

		public boolean didntChangeFrom(net.minecraft.world.item.ItemStack stackBefore) {
			return doesNothing() || outputs.size() == 1 && outputs.get(0).stack.equals(stackBefore) && !hasHeldOutput();
		}

		public List<TransportedItemStack> getOutputs() {
			if (outputs == null)
				throw new IllegalStateException("Do not call getOutputs() on a Result that doesNothing().");
			return outputs;
		}

		public boolean hasHeldOutput() {
			return heldOutput != null;
		}

		public TransportedItemStack getHeldOutput() {
			return heldOutput;
		}
	}
}
