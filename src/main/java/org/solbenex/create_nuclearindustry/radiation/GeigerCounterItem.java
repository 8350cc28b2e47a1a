/*
 * While the counter is in the selected slot or the offhand, every tenth server tick it reads the
 * player's radiation rate and dose, shows them as a colored action-bar message, and plays a number
 * of clicks that grows with the rate.
 */
package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Shows the radiation rate and dose at the player and makes it click while held. */
public class GeigerCounterItem extends Item {
    public GeigerCounterItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.isClientSide || !(entity instanceof Player player)) {
            return;
        }
        // The selected flag only covers the main-hand slot, so the offhand is matched separately
        // by stack identity.
        if (!selected && player.getOffhandItem() != stack) {
            return;
        }
        if (player.tickCount % 10 != 0) {
            return;
        }

        float rate = player.getData(AllNuclearRadiation.RATE);
        float dose = player.getData(AllNuclearRadiation.DOSE);

        // A rate of 1 or more shows red, 0.1 up to 1 gold, anything lower green.
        ChatFormatting color = rate >= 1f ? ChatFormatting.RED
                : rate >= 0.1f ? ChatFormatting.GOLD : ChatFormatting.GREEN;
        player.displayClientMessage(
                Component.translatable("item.create_nuclearindustry.geiger_counter.reading",
                                String.format("%.2f", rate), String.format("%.0f", dose))
                        .withStyle(color),
                true);

        // For example, a rate of 0.5 gives ceil(1.5) = 2 clicks, and a rate of 2.5 gives ceil(7.5)
        // = 8, capped at 6.
        int clicks = Math.min(6, (int) Math.ceil(rate * 3));
        for (int i = 0; i < clicks; i++) {
            level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(),
                    SoundSource.PLAYERS, 0.35f, 1.6f + level.random.nextFloat() * 0.4f);
        }
    }
}
