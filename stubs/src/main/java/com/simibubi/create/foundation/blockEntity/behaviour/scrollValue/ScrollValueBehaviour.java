// Stand-in for the host: Create's behaviour that holds an integer setting of a block entity.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import java.util.function.Consumer;
import java.util.function.Function;

import com.google.common.collect.ImmutableList;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class ScrollValueBehaviour extends BlockEntityBehaviour implements ValueSettingsBehaviour {

	public static final BehaviourType<ScrollValueBehaviour> TYPE = new BehaviourType<>("scroll_value");

	protected Component label;
	protected Consumer<Integer> callback;
	protected int min = 0;
	protected int max = 1;
	public int value;

	/**
	 * The slot argument is dropped here. Create's version keeps it to place the value box on the
	 * block.
	 */
	public ScrollValueBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot) {
		super(be);
		this.label = label;
		this.callback = i -> {
		};
		this.value = 0;
	}

	public ScrollValueBehaviour between(int min, int max) {
		this.min = min;
		this.max = max;
		return this;
	}

	public ScrollValueBehaviour withCallback(Consumer<Integer> valueCallback) {
		this.callback = valueCallback;
		return this;
	}

	/**
	 * Ignores the formatter and returns itself. Create's version stores it to show the value as
	 * text.
	 */
	public ScrollValueBehaviour withFormatter(Function<Integer, String> formatter) {
		return this;
	}

	public void setValue(int value) {
		value = Mth.clamp(value, min, max);
		if (value == this.value)
			return;
		this.value = value;
		callback.accept(value);
		blockEntity.setChanged();
		// sendData is empty here, so no client is told. Create's version sends a block update.
		blockEntity.sendData();
	}

	public int getValue() {
		return value;
	}

	@Override
	public BehaviourType<?> getType() {
		return TYPE;
	}

	@Override
	public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
		nbt.putInt("ScrollValue", value);
		super.write(nbt, registries, clientPacket);
	}

	@Override
	public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
		value = nbt.contains("ScrollValue") ? nbt.getInt("ScrollValue") : 0;
		super.read(nbt, registries, clientPacket);
	}

	@Override
	public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
		return new ValueSettingsBoard(label, max, 10, ImmutableList.of(Component.literal("Value")),
				new ValueSettingsFormatter(vs -> Component.literal(String.valueOf(vs.value()))));
	}

	@Override
	public void setValueSettings(Player player, ValueSettings valueSetting, boolean ctrlDown) {
		if (!valueSetting.equals(getValueSettings()))
			playFeedbackSound(this);
		setValue(valueSetting.value());
	}

	@Override
	public ValueSettings getValueSettings() {
		return new ValueSettings(0, value);
	}
}
