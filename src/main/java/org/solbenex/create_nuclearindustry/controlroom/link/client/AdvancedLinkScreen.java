package org.solbenex.create_nuclearindustry.controlroom.link.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;
import org.solbenex.create_nuclearindustry.controlroom.ConfigureDevicePayload;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;

/**
 * Assigns a code: four characters in a plain box.
 *
 * <p>The value is sent to the server only when it actually changed.
 * {@code isPauseScreen} keeps a single-player world running under the
 * dialog.</p>
 */
public class AdvancedLinkScreen extends Screen {

    private static final String KEY = "create_nuclearindustry.advanced_link.";

    private final BlockPos pos;
    private final String initial;
    private EditBox codeBox;

    public AdvancedLinkScreen(BlockPos pos, String code) {
        super(Component.translatable("block.create_nuclearindustry.advanced_redstone_link"));
        this.pos = pos;
        this.initial = code;
    }

    /** Opened by a click on the link; only the code is edited, so no menu is involved. */
    public static void open(BlockPos pos, String code) {
        Minecraft.getInstance().setScreen(new AdvancedLinkScreen(pos, code));
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int y = height / 2 - 20;
        // A resize runs init() again; the code typed so far is kept, as it is sent only on close.
        String typed = codeBox == null ? initial : codeBox.getValue();

        codeBox = new EditBox(font, cx - 30, y, 60, 20,
                Component.translatable(KEY + "code_box"));
        // Codes are four characters, the same length LinkCode treats as complete.
        codeBox.setMaxLength(4);
        codeBox.setValue(typed);
        // The allowed alphabet is enforced, not merely advised
        codeBox.setFilter(text -> text.chars().allMatch(c -> LinkCode.allowed((char) c)));
        codeBox.setResponder(text -> {
            // Typed text is rewritten into its sanitised form so the box always shows what the
            // server will store.
            String upper = LinkCode.sanitize(text);
            if (!upper.equals(text))
                codeBox.setValue(upper);
        });
        codeBox.setHint(Component.literal("----"));
        addRenderableWidget(codeBox);
        setInitialFocus(codeBox);

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(cx - 50, y + 30, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, height / 2 - 52, 0xFFFFFF);
        g.drawCenteredString(font, Component.translatable(KEY + "hint"),
                width / 2, height / 2 - 36, 0xA0A0A0);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are the GLFW codes for Enter and numpad Enter; both close and thereby
        // submit.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { // enter / numpad enter
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        String code = LinkCode.sanitize(codeBox.getValue());
        // An unchanged code sends nothing, so closing without editing costs no packet.
        if (!code.equals(initial)) {
            CompoundTag config = new CompoundTag();
            config.putString("Code", code);
            // Part 0 is passed; the device's configure ignores the part and reads only the Code
            // key.
            PacketDistributor.sendToServer(new ConfigureDevicePayload(pos, 0, config));
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
