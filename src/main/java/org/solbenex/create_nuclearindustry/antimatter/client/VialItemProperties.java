package org.solbenex.create_nuclearindustry.antimatter.client;

import net.minecraft.Util;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;

import org.solbenex.create_nuclearindustry.accelerator.physics.VialBattery;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterConfig;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;

/**
 * Item-model overrides driving the vial's fill bar and the low-battery icon.
 * Polled on the client, so the displays read off the stack with no networking.
 */
public final class VialItemProperties {

    public static final ResourceLocation FILL = id("fill");
    public static final ResourceLocation LOW_BATTERY = id("low_battery");

    /** Length (ms) of each on and off phase of the low-battery blink. */
    private static final long BLINK_MS = 250L;

    private VialItemProperties() {}

    public static void register() {
        AntimatterVialItem vial = AntimatterRegistry.ANTIMATTER_VIAL.get();
        // The fill value is recomputed from the stack every time the model is queried, so no
        // synced state is needed.
        ItemProperties.register(vial, FILL, (stack, level, entity, seed) ->
                VialBattery.fillProperty(AntimatterConfig.vial(), AntimatterVialItem.antimatter(stack)));
        // The low-battery alert blinks, windowed by wall-clock time.
        ItemProperties.register(vial, LOW_BATTERY, (stack, level, entity, seed) -> {
            VialBattery.Params p = AntimatterConfig.vial();
            boolean low = VialBattery.lowBattery(p, AntimatterVialItem.charge(stack),
                    AntimatterVialItem.antimatter(stack));
            // Wall-clock time divided by 250 ms alternates even and odd, giving a 500 ms blink
            // period. Because it uses Util.getMillis, the blink runs even when game ticks are
            // paused.
            return low && ((Util.getMillis() / BLINK_MS) % 2 == 0) ? 1.0f : 0.0f;
        });
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path);
    }
}
