package org.solbenex.create_nuclearindustry.accelerator.interlock;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorAttachment;
import org.solbenex.create_nuclearindustry.accelerator.api.AcceleratorSupply;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamReadings;

/**
 * Brain of the Beam Interlock. Two jobs:
 * <ol>
 *   <li>A <b>secure switch</b>, kept in the block state, that refuses to flip while a door
 *       beside it is open and drops by itself when one opens.</li>
 *   <li>Observer of the controlling structure: its phase is mirrored here so that
 *       {@link PersonnelInterlock} can lock the doors beside it while the beam is on.</li>
 * </ol>
 *
 * It takes no part in the acceleration chain ({@link #contribute} is a no-op).
 */
public class BeamInterlockBlockEntity extends SmartBlockEntity implements AcceleratorAttachment, IHaveGoggleInformation {

    /** Maximum age of an observed reading: after that the interlock assumes it unlinked. */
    static final int OBSERVE_TIMEOUT = 60; // 3 s @ 20 tps

    /** Cadence at which a secured interlock monitors the doors next to it. */
    static final int DOOR_INTERVAL = 5;

    private static final String K = "create_nuclearindustry.accelerator.interlock.";

    /** True while the controller it is installed in has a formed structure. */
    private boolean linked;

    /** Phase of the structure it is linked to ({@link BeamPhase#OFFLINE} while unlinked). */
    private BeamPhase phase = BeamPhase.OFFLINE;

    /** gameTime of the last reading received from the controller. */
    private long lastObserved = Long.MIN_VALUE;

    @Nullable
    private BlockPos controller;

    public BeamInterlockBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    // ---------------------------------------------------------------- secure switch

    /** Is the secure switch flipped? */
    public boolean secured() {
        BlockState state = getBlockState();
        // A block state without SECURED, such as one from another block at this position, reads as
        // not secured.
        return state.hasProperty(BeamInterlockBlock.SECURED) && state.getValue(BeamInterlockBlock.SECURED);
    }

    /** Flips the switch. Refuses while a door beside it is open. */
    public void secure(@Nullable Player player) {
        // Switching is server-only; a client call does nothing and the change reaches clients
        // through the block state.
        if (level == null || level.isClientSide) {
            return;
        }
        if (secured()) {
            tell(player, Component.translatable(K + "already_secured").withStyle(ChatFormatting.GREEN));
            return;
        }
        // Doors are read live from the world on each call, so a door opened a tick ago blocks
        // securing.
        if (openDoorBeside()) {
            tell(player, Component.translatable(K + "close_doors").withStyle(ChatFormatting.RED));
            return;
        }
        setSecured(true);
        level.playSound(null, worldPosition, SoundEvents.STONE_BUTTON_CLICK_ON, SoundSource.BLOCKS, 0.8f, 1.2f);
        tell(player, Component.translatable(K + "secured").withStyle(ChatFormatting.GREEN));
    }

    /** Pulls the switch down. */
    public void open(@Nullable Player player) {
        if (level == null || level.isClientSide || !secured()) {
            return;
        }
        setSecured(false);
        level.playSound(null, worldPosition, SoundEvents.STONE_BUTTON_CLICK_OFF, SoundSource.BLOCKS, 0.8f, 0.9f);
        tell(player, Component.translatable(K + "opened").withStyle(ChatFormatting.YELLOW));
    }

    /** Sets the switch state directly. */
    public void setSecured(boolean value) {
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        // Writing only on a real change avoids redundant block updates; a state lacking the
        // property is left untouched.
        if (state.hasProperty(BeamInterlockBlock.SECURED)
                && state.getValue(BeamInterlockBlock.SECURED) != value) {
            // Flag 3 updates neighbours and sends the change to clients, which keeps the secured
            // state visible to both sides without entity sync.
            level.setBlock(worldPosition, state.setValue(BeamInterlockBlock.SECURED, value), Block.UPDATE_ALL);
        }
    }

    private static void tell(@Nullable Player player, Component message) {
        if (player != null) {
            player.displayClientMessage(message, true);
        }
    }

    // ---------------------------------------------------------------- doors

    /* Doors are not tracked: their OPEN block state property (DoorBlock/TrapDoorBlock/
     * FenceGateBlock) is read directly whenever it matters. */

    /** Does some open door sit in a block adjacent to the interlock? */
    private boolean openDoorBeside() {
        for (Direction side : Direction.values()) {
            BlockPos next = worldPosition.relative(side);
            if (PersonnelInterlock.isOpenDoor(level.getBlockState(next))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) {
            return;
        }
        // With lastObserved set on each formed reading, this fires once more than 60 ticks pass
        // without one, e.g. last reading at 1000 unlinks at 1061.
        if (linked && level.getGameTime() - lastObserved > OBSERVE_TIMEOUT) {
            observe(BeamReadings.NONE); // the controller stopped talking to us: unlink
        }
        // Secured and a door beside opened: the switch drops, with a buzz if the beam is on
        if (level.getGameTime() % DOOR_INTERVAL == 0L && secured() && openDoorBeside()) {
            // The switch drops whether or not the beam is on; only the buzzer depends on beamOn().
            setSecured(false);
            if (beamOn()) {
                level.playSound(null, worldPosition, AllNuclearSounds.INTERLOCK_BUZZER.get(),
                        SoundSource.BLOCKS, 1f, 1f);
            }
        }
    }

    /**
     * True while linked and the controlling structure has the beam on or RF on.
     * This is the signal {@link PersonnelInterlock} uses to lock the doors beside it.
     */
    public boolean beamOn() {
        // RF_ON counts as beam-on here even if hasBeam() excludes it, so doors lock as soon as RF
        // is on.
        return linked && (phase.hasBeam() || phase == BeamPhase.RF_ON);
    }

    /** Linked to a formed structure? (otherwise the goggles show a warning) */
    public boolean linked() {
        return linked;
    }

    /** Running phase of the controlling structure (meaningless if {@link #linked} is false). */
    public BeamPhase phase() {
        return phase;
    }

    @Nullable
    public BlockPos controller() {
        return controller;
    }

    // ---------------------------------------------------------------- chain role

    /** Not a participant of the acceleration chain: it gates, it does not forge. */
    @Override
    public void contribute(AcceleratorSupply.Builder supply) {
    }

    @Override
    public void bind(@Nullable BlockPos controller) {
        // Stored as an immutable copy because callers may pass a mutable BlockPos that changes
        // after binding; null unbinds.
        this.controller = controller == null ? null : controller.immutable();
    }

    /** Mirrors the controller snapshot. */
    @Override
    public void observe(BeamReadings readings) {
        if (level == null || level.isClientSide) {
            return;
        }
        // Only refresh lastObserved when the reading says we're formed -> otherwise the timeout
        // in tick() could never fire and we would remain linked forever.
        boolean nowLinked = readings.formed();
        // When the reading is unformed, lastObserved drops to Long.MIN_VALUE, so the timeout check
        // in tick() stays false until a formed reading arrives again.
        this.lastObserved = nowLinked ? level.getGameTime() : Long.MIN_VALUE;
        // An unformed structure always maps to OFFLINE, whatever phase the reading carries, so an
        // unlinked interlock never reports a live phase.
        BeamPhase newPhase = readings.formed() ? readings.phase() : BeamPhase.OFFLINE;
        // Clients are synced only when linked or phase actually changes; a steady stream of
        // identical readings sends nothing.
        if (nowLinked != linked || newPhase != phase) {
            linked = nowLinked;
            phase = newPhase;
            sendData(); // client only needs linked + phase, on change
        }
    }

    // ---------------------------------------------------------------- goggles

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(getBlockState().getBlock().getName())
                .withStyle(ChatFormatting.GOLD));

        boolean secured = secured();
        tooltip.add(line(Component.translatable(secured ? K + "goggles.secured" : K + "goggles.open"),
                secured ? ChatFormatting.GREEN : ChatFormatting.RED));
        tooltip.add(line(Component.translatable(linked ? K + "goggles.linked" : K + "goggles.not_linked",
                Component.translatable(phase.langKey())),
                linked ? ChatFormatting.GRAY : ChatFormatting.RED));
        // Door-locked line is shown only when the config option would actually cancel door clicks.
        if (beamOn() && AcceleratorConfig.interlockLocksDoors) {
            tooltip.add(line(Component.translatable(K + "goggles.doors_locked"), ChatFormatting.YELLOW));
        }
        tooltip.add(line(Component.translatable(K + "goggles.hint"), ChatFormatting.DARK_GRAY));
        return true;
    }

    private static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    // ---------------------------------------------------------------- nbt

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Linked and phase go only into client packets; on save they are omitted and rebuilt from
        // controller readings after load.
        if (clientPacket) {
            tag.putBoolean("Linked", linked);
            tag.putString("Phase", phase.name());
        }
        // secured lives in the BlockState
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (clientPacket) {
            linked = tag.getBoolean("Linked");
            // Phase is sent by enum name and parsed back through BeamReadings.phase.
            phase = BeamReadings.phase(tag.getString("Phase"));
        }
    }
}
