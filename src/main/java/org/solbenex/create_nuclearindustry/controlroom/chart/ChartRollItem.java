/*
 * Reads the chart data component from a roll stack to open a viewing screen on use and to build
 * the stack's tooltip. A stack without the component passes on use and shows only a blank line in
 * its tooltip.
 */
package org.solbenex.create_nuclearindustry.controlroom.chart;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLEnvironment;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.client.ChartRollScreen;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;

/**
 * A torn-off chart roll produced by the recorder. Use it to view the recorded trace.
 */
public class ChartRollItem extends Item {

    private static final String KEY = "item.create_nuclearindustry.chart_roll.";

    public ChartRollItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The data is set by the recorder's tearOff; a roll made any other way may lack it.
        ChartData data = stack.get(ControlRoom2Registry.CHART_DATA.get());
        if (data == null) return InteractionResultHolder.pass(stack);

        // The screen opens only on the logical client, and the dist check guards the client-only
        // screen class.
        if (level.isClientSide && FMLEnvironment.dist.isClient()) {
            ChartRollScreen.open(data);
        }
        // The stack itself is never changed; sidedSuccess only picks the result for each side.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        ChartData data = stack.get(ControlRoom2Registry.CHART_DATA.get());
        if (data == null) {
            tooltip.add(Component.translatable(KEY + "blank").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // The span in ticks is divided by 20 and shown in whole seconds: 1200 ticks shows "60",
        // and 30 ticks (1.5) shows "2".
        tooltip.add(Component.translatable(KEY + "source",
                        Component.translatable(TargetKind.byName(data.kind()).translationKey()),
                        String.format(Locale.ROOT, "%.0f", data.spanTicks() / 20.0))
                .withStyle(ChatFormatting.GRAY));
        for (int pen = 0; pen < data.pens().size(); pen++) {
            GaugeReading reading = data.pen(pen);
            // Empty pens are skipped, but the colour follows the index, so pen 2 stays green even
            // when pen 1 is empty.
            if (reading == null) continue;
            // Red, blue and green follow the order of the recorder's PEN_COLORS.
            tooltip.add(Component.literal("  ").append(Component.translatable(reading.translationKey()))
                    .withStyle(pen == 0 ? ChatFormatting.RED : pen == 1 ? ChatFormatting.BLUE : ChatFormatting.DARK_GREEN));
        }
        tooltip.add(Component.translatable(KEY + "hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
