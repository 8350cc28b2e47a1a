/*
 * Adds spent-fuel rows to item hover tooltips on the client. init hooks a static listener onto the
 * game event bus, and that listener appends a cooling-grade row for any spent-fuel stack, then a
 * days-since-discharge row when the stack has dated data and a level is available.
 */
package org.solbenex.create_nuclearindustry.spentfuel.client;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelData;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelText;

/** Client extras: the spent-fuel hover tooltip. */
public final class SpentFuelClient implements NuclearFeatureClient {

	public static final SpentFuelClient INSTANCE = new SpentFuelClient();

	private SpentFuelClient() {
	}

	@Override
	public void init(IEventBus modEventBus) {
		// Registers on NeoForge.EVENT_BUS rather than the passed mod bus, because item tooltip
		// events are posted on the game bus.
		NeoForge.EVENT_BUS.addListener(SpentFuelClient::onItemTooltip);
	}

	private static void onItemTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		if (!SpentFuel.isSpentFuel(stack)) return;
		event.getToolTip().add(Component.translatable("create_nuclearindustry.spent_fuel.tooltip.grade",
				SpentFuelText.grade(SpentFuel.gradeOf(stack))).withStyle(ChatFormatting.GRAY));
		SpentFuelData data = SpentFuel.data(stack);
		Level level = event.getContext().level();
		// The days row is skipped when data is missing, is not dated, or the tooltip context has
		// no level.
		if (data != null && data.dated() && level != null) {
			// Clamped at zero, so a discharge day ahead of the current day shows 0. For example,
			// discharge day 12 on day 10 gives 0, not -2.
			long days = Math.max(0L, SpentFuel.day(level.getGameTime()) - data.dischargeDay());
			event.getToolTip().add(Component.translatable("create_nuclearindustry.spent_fuel.tooltip.days",
					days).withStyle(ChatFormatting.DARK_GRAY));
		}
	}
}
