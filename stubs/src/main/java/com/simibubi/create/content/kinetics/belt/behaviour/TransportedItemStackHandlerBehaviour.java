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

		private static final TransportedResult DO_NOTHING = new TransportedResult(null, null);

		private final List<TransportedItemStack> outputs;
		private final TransportedItemStack heldOutput;

		/**
		 * This stub builds results only through doNothing and convertTo, so heldOutput is always
		 * null. Create also offers removeItem and convertToAndLeaveHeld.
		 */
		private TransportedResult(List<TransportedItemStack> outputs, TransportedItemStack heldOutput) {
			this.outputs = outputs;
			this.heldOutput = heldOutput;
		}

		public boolean doesNothing() {
			return outputs == null;
		}

		public List<TransportedItemStack> getOutputs() {
			return outputs;
		}

		public TransportedItemStack getHeldOutput() {
			return heldOutput;
		}

		public static TransportedResult doNothing() {
			return DO_NOTHING;
		}

		public static TransportedResult convertTo(TransportedItemStack output) {
			List<TransportedItemStack> list = new ArrayList<>();
			list.add(output);
			return new TransportedResult(list, null);
		}

		public static TransportedResult convertTo(List<TransportedItemStack> outputs) {
			return new TransportedResult(new ArrayList<>(outputs), null);
		}
	}
}
