package org.solbenex.create_nuclearindustry.reactor.visual.client;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.chemistry.electrolyzer.ElectrolyzerBlockEntity;
import org.solbenex.create_nuclearindustry.client.sound.MachineLoopSound;
import org.solbenex.create_nuclearindustry.enrichment.blockentity.CentrifugeBlockEntity;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorSoundModel;
import org.solbenex.create_nuclearindustry.rtg.RtgBlockEntity;
import org.solbenex.create_nuclearindustry.waste.vitrification.VitrificationMelterBlockEntity;

/**
 * Client-side running loops for the processing machines. One
 * {@link MachineSound} per block entity, started from the machine's
 * client tick, with volume and pitch read from the block entity's state.
 */
public final class MachineSounds {
    /**
     * Squared against the camera's distance below, so 24 blocks compares as 576 without taking a
     * square root.
     */
    private static final double EFFECT_RANGE = 24.0;

    /**
     * One entry per machine, replaced when its loop has stopped. A loop holds its machine, so the
     * weak keys alone never let go: machines removed or in a level the client has left are dropped
     * on each tick.
     */
    private static final Map<BlockEntity, MachineSound> PLAYING = new WeakHashMap<>();

    private MachineSounds() {}

    /** One level tick of this machine's loop, called from the machine's own client tick hook. */
    public static void tick(BlockEntity machine) {
        Minecraft minecraft = Minecraft.getInstance();
        Level level = machine.getLevel();
        // Skips machines in a level other than the one being rendered, and runs nothing before a
        // player exists.
        if (level == null || level != minecraft.level || minecraft.player == null) return;
        PLAYING.keySet().removeIf(held -> held.isRemoved() || held.getLevel() != level);
        // Distance is judged in world space so a machine aboard a ship
        // is heard where it appears to be.
        if (ShipSpace.toWorld(level, machine.getBlockPos())
                .distanceToSqr(minecraft.gameRenderer.getMainCamera().getPosition()) > EFFECT_RANGE * EFFECT_RANGE) return;

        SoundEvent sound = soundOf(machine);
        // A machine type with no sound, or one that is idle, starts nothing; a loop already
        // playing is left to stop itself through wanted().
        if (sound == null || !wants(machine)) return;
        // A new loop is made only when there is none or the last one stopped, so each machine
        // never has two loops at once.
        if (!ReactorClientEffects.playing(PLAYING.get(machine))) {
            MachineSound loop = new MachineSound(sound, machine);
            PLAYING.put(machine, loop);
            minecraft.getSoundManager().play(loop);
        }
    }

    /**
     * Returns null for any block entity that is not one of the four sounding machines.
     */
    private static @Nullable SoundEvent soundOf(BlockEntity machine) {
        if (machine instanceof CentrifugeBlockEntity) return AllNuclearSounds.CENTRIFUGE_WHINE.get();
        if (machine instanceof ElectrolyzerBlockEntity) return AllNuclearSounds.ELECTROLYZER_BUZZ.get();
        if (machine instanceof VitrificationMelterBlockEntity) return AllNuclearSounds.MELTER_ROAR.get();
        if (machine instanceof RtgBlockEntity) return AllNuclearSounds.RTG_HUM.get();
        return null;
    }

    /**
     * Also polled by each running loop every tick, so the start check and the keep-playing check
     * always agree.
     */
    static boolean wants(BlockEntity machine) {
        if (machine instanceof CentrifugeBlockEntity centrifuge) return centrifuge.looksBusy();
        if (machine instanceof ElectrolyzerBlockEntity electrolyzer) return electrolyzer.looksBusy();
        if (machine instanceof VitrificationMelterBlockEntity melter) return melter.isMelting();
        // An RTG hums whenever it holds fuel, regardless of charge.
        if (machine instanceof RtgBlockEntity rtg) return rtg.getFuel() != null;
        return false;
    }

    /** Machine loop whose volume and pitch follow the machine's state. */
    private static final class MachineSound extends MachineLoopSound<BlockEntity> {
        MachineSound(SoundEvent sound, BlockEntity machine) {
            super(sound, machine);
        }

        @Override
        protected boolean wanted() {
            return MachineSounds.wants(machine);
        }

        @Override
        protected float targetVolume() {
            if (machine instanceof CentrifugeBlockEntity centrifuge)
                return ReactorSoundModel.centrifugeVolume(centrifuge.getSpeed());
            if (machine instanceof ElectrolyzerBlockEntity electrolyzer)
                return ReactorSoundModel.electrolyzerVolume(electrolyzer.getSpeed());
            if (machine instanceof VitrificationMelterBlockEntity melter)
                return ReactorSoundModel.melterVolume(melter.heatLevel() == BlazeBurnerBlock.HeatLevel.SEETHING);
            if (machine instanceof RtgBlockEntity rtg)
                return ReactorSoundModel.rtgVolume(rtg.getCharge());
            // Unreached for the four known machines, since soundOf gives no loop to any other
            // type.
            return 0.5f;
        }

        @Override
        protected float targetPitch() {
            if (machine instanceof CentrifugeBlockEntity centrifuge)
                return ReactorSoundModel.centrifugePitch(centrifuge.getSpeed());
            if (machine instanceof ElectrolyzerBlockEntity electrolyzer)
                return ReactorSoundModel.electrolyzerPitch(electrolyzer.getSpeed());
            if (machine instanceof VitrificationMelterBlockEntity melter)
                return ReactorSoundModel.melterPitch(melter.heatLevel() == BlazeBurnerBlock.HeatLevel.SEETHING);
            if (machine instanceof RtgBlockEntity rtg)
                return ReactorSoundModel.rtgPitch(rtg.getCharge());
            return 1f;
        }
    }
}
