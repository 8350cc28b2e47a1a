/*
 * Fuel channel block of the reactor core. Its state carries only what is drawn: the fuel band, a
 * glow level from 0 to RodVisuals.MAX_GLOW, and whether coolant shows. The block has no entity and
 * no behaviour of its own; the controller writes these properties. lightLevel maps the glow onto
 * block light for the block properties.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import java.util.Locale;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.solbenex.create_nuclearindustry.reactor.visual.RodVisuals;

/**
 * A fuel channel cell of the reactor core. The controller paints what the channel holds onto its
 * state (see RodVisualSync): the fuel band, the shared glow and whether coolant runs along it.
 */
public class UraniumRodBlock extends Block {
    public static final EnumProperty<Fuel> FUEL = EnumProperty.create("fuel", Fuel.class);
    public static final IntegerProperty GLOW = IntegerProperty.create("glow", 0, RodVisuals.MAX_GLOW);
    public static final BooleanProperty COOLANT = BooleanProperty.create("coolant");
    public static final MapCodec<UraniumRodBlock> CODEC = simpleCodec(UraniumRodBlock::new);

    /** The fuel band a channel shows; the ordinals match RodVisuals EMPTY, FRESH, HALF and SPENT. */
    public enum Fuel implements StringRepresentable {
        /**
         * Declaration order is the mapping to RodVisuals, so inserting a constant shifts every
         * ordinal after it.
         */
        EMPTY,
        FRESH,
        HALF,
        SPENT;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public UraniumRodBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A channel placed by hand starts empty, dark and dry until the controller paints it.
        registerDefaultState(stateDefinition.any()
            .setValue(FUEL, Fuel.EMPTY)
            .setValue(GLOW, 0)
            .setValue(COOLANT, false));
    }

    /** Light for the block properties: each glow notch adds a third of full light. */
    public static int lightLevel(BlockState state) {
        // Linear, with integer division rounding down: GLOW 0 gives light 0, and GLOW equal to
        // MAX_GLOW gives 15.
        return state.getValue(GLOW) * 15 / RodVisuals.MAX_GLOW;
    }

    @Override
    protected MapCodec<? extends UraniumRodBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FUEL, GLOW, COOLANT);
    }
}
