package org.solbenex.create_nuclearindustry.controlroom.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.solbenex.create_nuclearindustry.controlroom.ConfigureDevicePayload;
import org.solbenex.create_nuclearindustry.controlroom.DeviceMenu;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;

/**
 * The chart recorder's configuration panel: one button per pen to pick the
 * reading it traces, and one for the paper speed. Every change is sent to the
 * server at once.
 */
public class ChartRecorderScreen extends AbstractContainerScreen<DeviceMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "textures/gui/chart_recorder.png");

    private static final int WIDTH = 200;
    private static final int HEIGHT = 124;

    private static final int PEN_Y = 22;
    private static final int ROW = 24;
    private static final int SPEED_Y = 96;

    private static final String KEY = "create_nuclearindustry.chart_recorder.";

    private final GaugeReading[] pens = new GaugeReading[3];
    private final Button[] penButtons = new Button[3];
    private Button speedButton;
    private int speed;
    private List<GaugeReading> choices = List.of();
    /** The recorder's kind as last read, so a link made elsewhere is followed. */
    private TargetKind kind = TargetKind.NONE;

    public ChartRecorderScreen(DeviceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = WIDTH;
        imageHeight = HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        // A menu whose block entity is no longer a chart recorder closes the screen before any
        // widget exists, so refresh and send never run on null buttons.
        if (!(menu.blockEntity() instanceof ChartRecorderBlockEntity recorder)) {
            onClose();
            return;
        }
        for (int i = 0; i < pens.length; i++) pens[i] = recorder.pen(i);
        speed = recorder.speed();

        // Only the readings of the kind actually being watched are worth
        // offering; an unlinked recorder offers the whole catalogue.
        kind = recorder.kind();
        // Both NONE and NO_SIGNAL count as unlinked here, so a recorder that lost its target still
        // lets every reading be picked.
        choices = kind == TargetKind.NONE || kind == TargetKind.NO_SIGNAL
                ? Arrays.asList(GaugeReading.values())
                : GaugeReading.forKind(kind);

        for (int i = 0; i < pens.length; i++) {
            final int pen = i;
            penButtons[i] = addRenderableWidget(Button.builder(Component.empty(), b -> cyclePen(pen))
                    .bounds(leftPos + 24, topPos + PEN_Y + i * ROW, 166, 20).build());
        }
        // The speed button wraps both ways: with three speeds, shift-clicking from 0 gives
        // floorMod(-1, 3) = 2.
        speedButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
            int count = ChartRecorderBlockEntity.SPEEDS.length;
            speed = Math.floorMod(speed + (hasShiftDown() ? -1 : 1), count);
            send();
        }).bounds(leftPos + 10, topPos + SPEED_Y, 180, 20).build());
        // Buttons are built with empty text; this call fills in their labels from the loaded
        // state.
        refresh();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // A recorder linked to another machine meanwhile (by another player) has new pens, so the
        // pens and the readings offered are read again; every change here is sent at once, so
        // nothing unsent is lost.
        if (menu.blockEntity() instanceof ChartRecorderBlockEntity recorder && recorder.kind() != kind) {
            rebuildWidgets();
        }
    }

    private void cyclePen(int pen) {
        // null is "off"; shift steps backwards, and both directions wrap.
        List<GaugeReading> order = new ArrayList<>();
        // The leading null makes "off" the first stop of the cycle, so the list always holds at
        // least one entry and the modulo never divides by zero.
        order.add(null);
        order.addAll(choices);
        // A pen whose reading is not among the choices gives -1, so a forward click lands on off
        // (index 0) and a backward click on the entry before off.
        int index = order.indexOf(pens[pen]);
        pens[pen] = order.get(Math.floorMod(index + (hasShiftDown() ? -1 : 1), order.size()));
        send();
    }

    /**
     * The labels are refreshed before the packet goes out, so the screen shows the change even if
     * the server answer comes later.
     */
    private void send() {
        refresh();
        CompoundTag tag = new CompoundTag();
        for (int pen = 0; pen < pens.length; pen++) {
            // An off pen is sent as an empty name rather than left out, so every pen key is always
            // present.
            tag.putString("Pen" + pen, pens[pen] == null ? "" : pens[pen].name());
        }
        tag.putInt("Speed", speed);
        // The whole configuration goes in every packet, not just the changed field.
        PacketDistributor.sendToServer(new ConfigureDevicePayload(
                menu.pos(), 0, tag));
    }

    /**
     * speed indexes SPEEDS directly, so it must stay within 0 to SPEEDS.length - 1 as the speed
     * button keeps it.
     */
    private void refresh() {
        for (int pen = 0; pen < pens.length; pen++) {
            Component reading = pens[pen] == null
                    ? Component.translatable(KEY + "pen.off")
                    : Component.translatable(pens[pen].translationKey());
            penButtons[pen].setMessage(Component.translatable(KEY + "pen", pen + 1, reading));
        }
        speedButton.setMessage(Component.translatable(
                KEY + "speed", ChartRecorderBlockEntity.SPEEDS[speed]));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0.0F, 0.0F, WIDTH, HEIGHT, WIDTH, HEIGHT);
        // The pen colours painted over the gutter swatches.
        for (int pen = 0; pen < pens.length; pen++) {
            // The swatch sits 4 px below each pen button's top; pen 1 swatch starts at topPos + 22
            // + 24 + 4 = topPos + 50.
            int swatchY = topPos + PEN_Y + pen * ROW + 4;
            // An off pen gets a neutral dark swatch instead of its pen colour.
            int colour = pens[pen] == null ? 0xFF3A403C : ChartRecorderBlockEntity.PEN_COLORS[pen];
            graphics.fill(leftPos + 11, swatchY + 1, leftPos + 19, swatchY + 11, colour);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel's top-left corner, not the window.
        graphics.drawString(font, title, 10, 7, 0xFFE8C26A, false);
    }
}
