/*
 * Drives an alarm lamp and bell from a linked plant's readings on the server. Two scroll
 * behaviours hold the watched metric and a 0 to 100 threshold, and changing either runs a fresh
 * check. Every CHECK_INTERVAL ticks, tick runs a shared check. The check samples the target, asks
 * the metric whether the threshold is crossed, and writes the result into the block's LIT state.
 * While LIT is set, tick rings a bell every RING_INTERVAL ticks. The linked target is saved and
 * loaded with the block entity's data.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * The alarm block. Watches the linked facility and trips when its {@link #getMetric()} crosses
 * {@link #getSetting()}: the lamp lights and a bell rings while it stays tripped.
 */
public class NuclearAlarmBlockEntity extends SmartBlockEntity implements ControlRoomDevice {
	private static final int CHECK_INTERVAL = 10;
	private static final int RING_INTERVAL = 40;
	private static final int DEFAULT_SETTING = 35;

	@Nullable
	private GlobalPos target;

	public static final BehaviourType<KeyedScrollOptionBehaviour<AlarmMetric>> METRIC = new BehaviourType<>("alarm_metric");
	private KeyedScrollOptionBehaviour<AlarmMetric> metric;
	private ScrollValueBehaviour threshold;
	private int ringCounter;

	public NuclearAlarmBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		metric = new KeyedScrollOptionBehaviour<>(METRIC, "AlarmMetric", AlarmMetric.class,
				Component.translatable("create_nuclearindustry.alarm.metric"), this,
				new CenteredSideValueBoxTransform((state, facing) -> facing == Direction.UP));
		metric.withCallback(value -> check());

		threshold = new ScrollValueBehaviour(Component.translatable("create_nuclearindustry.alarm.threshold"), this,
				new CenteredSideValueBoxTransform((state, facing) -> facing.getAxis().isHorizontal()))
				.between(0, 100)
				.withFormatter(setting -> metric.get().format(setting))
				.withCallback(value -> check());
		// Starting value on the 0 to 100 scale set by between above.
		threshold.value = DEFAULT_SETTING;

		behaviours.add(metric);
		behaviours.add(threshold);
	}

	@Override
	public void tick() {
		super.tick();
		// Only the server decides the trip and plays sound; clients just see the synced block
		// state.
		if (level == null || level.isClientSide) {
			return;
		}
		// The due tick is phased by the target's position, or this block's own position when
		// unlinked, so alarms watching one plant poll together and reuse one cached sample.
		if (SharedReadings.due(level, getBlockPos(), target, CHECK_INTERVAL)) {
			check(true);
		}
		// Short-circuit means the counter only advances while tripped and stays put otherwise.
		if (isTripped() && ++ringCounter >= RING_INTERVAL) {
			ringCounter = 0;
			level.playSound(null, getBlockPos(), SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1F, 1.4F);
		}
	}

	/**
	 * The lamp's LIT property is the only record of the trip; nothing else is stored.
	 */
	public boolean isTripped() {
		return getBlockState().getValue(NuclearAlarmBlock.LIT);
	}

	public AlarmMetric getMetric() {
		return metric.get();
	}

	public void setMetric(AlarmMetric value) {
		metric.setValue(value.ordinal());
	}

	/** 0 to 100. Mapped onto the metric's own range, so the editor shows the real unit. */
	public int getSetting() {
		return threshold.getValue();
	}

	public void setSetting(int value) {
		threshold.setValue(value);
	}

	/** Re-read the plant and set the lamp. The block state is only changed when the trip changes. */
	public void check() {
		check(false);
	}

	/**
	 * @param shared whether to read through {@link SharedReadings}, coalesced with the other devices
	 *               watching the same plant this tick. Only the 10-tick poll passes {@code true}; the
	 *               other paths read directly and fresh.
	 */
	public void check(boolean shared) {
		if (level == null || level.isClientSide) {
			return;
		}
		MonitorReading reading = shared
				? SharedReadings.sample(level, getBlockPos(), target)
				: MonitorReading.sample(LinkedTarget.resolve(level, getBlockPos(), target));
		// The metric compares the sample against the raw 0 to 100 setting, not a converted value.
		boolean tripped = metric.get().tripped(reading, threshold.getValue());
		BlockState state = getBlockState();
		// Writing only on change avoids a block update and client sync every poll.
		if (state.getValue(NuclearAlarmBlock.LIT) != tripped) {
			level.setBlock(getBlockPos(), state.setValue(NuclearAlarmBlock.LIT, tripped), 3);
			// Priming the counter at 40 makes the next tripped tick reach 41, which is at least
			// 40, so the bell rings at once and then every 40 ticks.
			ringCounter = RING_INTERVAL;
		}
	}

	@Nullable
	@Override
	public GlobalPos getTarget() {
		return target;
	}

	@Override
	public void setTarget(@Nullable GlobalPos target) {
		this.target = target;
		// A direct, unshared read so the lamp reflects the new link immediately, before the next
		// poll.
		check();
		notifyUpdate();
	}

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		ControlRoomDevice.writeTarget(tag, target);
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		// Loading does not re-run check; the lamp keeps its saved state until the next poll or
		// setting change.
		target = ControlRoomDevice.readTarget(tag);
	}
}
