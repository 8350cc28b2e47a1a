/*
 * Kinetic block entity for a compressor that a cryoplant controller can claim. A ControllerLink
 * keeps it tied to one controller, which the link accepts only while that controller's structure
 * owns this position. The controller sets a layer share that scales the stress the compressor puts
 * on its kinetic network. When the link ends, the share returns to 1. Share and link state are
 * saved and synced, and they drive the goggle tooltip along with the current speed factor.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.plant;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.cryo.CryoConfig;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.physics.CryoplantModel;
import org.solbenex.create_nuclearindustry.multiblock.ControllerLink;

public class CryoplantCompressorBlockEntity extends KineticBlockEntity {

    /**
     * Validity check for the link: a controller counts only if it has a structure and that
     * structure owns this compressor's position.
     */
    private final ControllerLink<CryoplantControllerBlockEntity> link = new ControllerLink<>(
            this, CryoplantControllerBlockEntity.class,
            (controller, pos) -> controller.getStructure()
                    .map(s -> s.ownsCompressor(pos))
                    .orElse(false));

    /**
     * Layer share used as the stress multiplier. It is 1 while unlinked and is never negative
     * after setShare.
     */
    private double share = 1;
    private boolean linked;

    public CryoplantCompressorBlockEntity(BlockPos pos, BlockState state) {
        super(CryoRegistry.CRYOPLANT_COMPRESSOR_ENTITY.get(), pos, state);
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) {
            return;
        }
        // When link.tick() returns true and no controller is left, reset once. The share and
        // linked guard keeps an already reset compressor from re-sending data every tick.
        if (link.tick()) {
            if (link.linkedPos().isEmpty() && (share != 1 || linked)) {
                linked = false;
                setShare(1);
            }
        }
    }

    public double speedFactor() {
        // An overstressed network counts as stopped, even if the shaft still reports speed.
        if (isOverStressed()) {
            return 0;
        }
        return CryoplantModel.speedFactor(getSpeed(), CryoConfig.plantMinSpeed, CryoConfig.plantRatedSpeed);
    }

    /**
     * Called by a controller: records its position, marks the compressor linked and applies the
     * controller's layer share.
     */
    void link(BlockPos controllerPos, double shareLayers) {
        link.link(controllerPos);
        linked = true;
        setShare(shareLayers);
    }

    void unlink(BlockPos controllerPos) {
        // Resets only if the link accepted this controller position, so another controller cannot
        // clear a link it does not hold.
        if (link.unlink(controllerPos)) {
            linked = false;
            setShare(1);
        }
    }

    private void setShare(double shareLayers) {
        double next = Math.max(0, shareLayers);
        // Stress is pushed to the network only when the share really changes. The block is still
        // marked changed and synced either way.
        boolean changed = next != share;
        share = next;
        if (changed && hasNetwork()) {
            getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
        }
        setChanged();
        sendData();
    }

    @Override
    public float calculateStressApplied() {
        // Stress grows linearly with share. For example, share 2.5 applies two and a half times
        // the per-layer stress, and the value is cached in lastStressApplied.
        float impact = (float) (CryoConfig.compressorStressPerLayer * share);
        this.lastStressApplied = impact;
        return impact;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putDouble("Share", share);
        tag.putBoolean("Linked", linked);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Older or empty tags without Share fall back to 1, the unlinked default.
        share = tag.contains("Share") ? tag.getDouble("Share") : 1;
        linked = tag.getBoolean("Linked");
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        String base = "create_nuclearindustry.cryoplant.compressor.";
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.cryoplant_compressor"))
                .withStyle(ChatFormatting.GOLD));

        double factor = speedFactor();
        // A zero factor covers stopped, too-slow and overstressed cases, so the tooltip asks for
        // the configured minimum speed.
        if (factor <= 0) {
            tooltip.add(line(Component.translatable(base + "spin_up",
                    Math.round(CryoConfig.plantMinSpeed)), ChatFormatting.RED));
        } else {
            // The factor becomes a whole percent, so 0.5 shows as 50.
            tooltip.add(line(Component.translatable(base + "speed", Math.round(factor * 100)), ChatFormatting.GREEN));
        }
        // A linked compressor shows its share to one decimal place in a root-locale format; an
        // unlinked one shows a red warning.
        tooltip.add(line(linked
                ? Component.translatable(base + "share", String.format(Locale.ROOT, "%.1f", share))
                : Component.translatable(base + "unlinked"),
                linked ? ChatFormatting.GRAY : ChatFormatting.RED));
        return true;
    }

    private static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }
}
