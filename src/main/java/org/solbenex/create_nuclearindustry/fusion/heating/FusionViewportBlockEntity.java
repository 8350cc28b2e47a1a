package org.solbenex.create_nuclearindustry.fusion.heating;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.fusion.api.TokamakAuxiliary;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;

/**
 * The viewport's state: its glow follows the tokamak's readings, and drops to dark once no readings
 * from a formed tokamak arrived within {@link #OBSERVE_TIMEOUT} ticks.
 */
public class FusionViewportBlockEntity extends BlockEntity implements TokamakAuxiliary {

    /** Silence (ticks) after which a viewport drops to dark. */
    static final int OBSERVE_TIMEOUT = 60;

    /** Game time of the last readings from a formed tokamak; MIN_VALUE otherwise. */
    private long lastObserved = Long.MIN_VALUE;

    public FusionViewportBlockEntity(BlockPos pos, BlockState state) {
        super(PlasmaHeatingRegistry.VIEWPORT_ENTITY.get(), pos, state);
    }

    @Override
    public void contribute(TokamakSupply.Builder supply) {
        // A viewport contributes nothing.
    }

    @Override
    public void observe(TokamakReadings readings) {
        if (level == null || level.isClientSide) return;
        // A non-formed reading resets the marker, so the next server tick darkens the viewport
        // straight away instead of waiting out the timeout.
        lastObserved = readings.formed() ? level.getGameTime() : Long.MIN_VALUE;
        // Dark when the viewport light is disabled in the config.
        setGlow(PlasmaHeatingConfig.viewportLight ? ViewportGlow.level(readings) : 0);
    }

    /**
     * Checked once every 20 ticks, and only while lit, so the timeout takes effect within 60 to 80
     * ticks of the last formed reading.
     */
    void serverTick() {
        // MIN_VALUE means no formed readings since load; subtracting it would overflow.
        if (level != null && level.getGameTime() % 20 == 0
                && getBlockState().getValue(FusionViewportBlock.GLOW) > 0
                && (lastObserved == Long.MIN_VALUE || level.getGameTime() - lastObserved > OBSERVE_TIMEOUT)) {
            setGlow(0);
        }
    }

    /** The glow level currently in the block state. */
    public int glow() {
        return getBlockState().getValue(FusionViewportBlock.GLOW);
    }

    /**
     * Writes only on an actual change and with UPDATE_CLIENTS alone, so repeated readings cause no
     * block updates; the property check covers a state that has been swapped for another block.
     */
    private void setGlow(int level) {
        BlockState state = getBlockState();
        if (this.level != null && state.hasProperty(FusionViewportBlock.GLOW)
                && state.getValue(FusionViewportBlock.GLOW) != level) {
            this.level.setBlock(getBlockPos(), state.setValue(FusionViewportBlock.GLOW, level), Block.UPDATE_CLIENTS);
        }
    }
}
