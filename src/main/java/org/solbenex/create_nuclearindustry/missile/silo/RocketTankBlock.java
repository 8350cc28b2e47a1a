/*
 * Propellant tank block for the TANK section, whose block state carries a propellant kind and a
 * 0..4 fill frame on top of the parent section's properties. look() derives both from the section
 * entity's bay slot and its two liquid tanks; the entity compares the result with the current
 * state and schedules a block tick when they differ.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.solbenex.create_nuclearindustry.missile.physics.PropellantModel;

/**
 * <p>Propellant tank. The block state shows the propellant kind (empty / solid cartridge /
 * liquid) and, for liquid, a fill level of 0..4.</p>
 */
public class RocketTankBlock extends RocketSectionBlock {
    public static final EnumProperty<Propellant> PROPELLANT =
            EnumProperty.create("propellant", Propellant.class);
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 4);

    public enum Propellant implements StringRepresentable {
        EMPTY, SOLID, LIQUID;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public RocketTankBlock(BlockBehaviour.Properties properties) {
        super(properties, RocketComposition.Section.TANK);
        // The default state matches a fresh entity with no cartridge and no liquid.
        registerDefaultState(defaultBlockState().setValue(PROPELLANT, Propellant.EMPTY).setValue(FILL, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(RocketTankBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps the parent section's properties in the state definition.
        super.createBlockStateDefinition(builder);
        builder.add(PROPELLANT, FILL);
    }

    @Override
    public BlockState look(BlockState state, RocketSectionEntity part) {
        PropellantModel.Tank p = part.propellant();
        // The combined liquid amount of both tanks drives the fill frame.
        int total = part.fuel().getFluidAmount() + part.oxidizer().getFluidAmount();
        // A cartridge takes precedence over any liquid amount when choosing the kind.
        Propellant kind = p.cartridge() ? Propellant.SOLID
                : total > 0 ? Propellant.LIQUID : Propellant.EMPTY;
        // 2000 is the combined capacity of the entity's two 1000 mB tanks; for example 750 mB in
        // total gives ceil(4 * 750 / 2000) = 2.
        int fill = kind == Propellant.LIQUID ? quarters(total, 2000) : 0;
        return state.setValue(PROPELLANT, kind).setValue(FILL, fill);
    }

    /** Amount → quarter frames (0..4) over the given capacity, rounded up. */
    static int quarters(int amount, int capacity) {
        // Zero or negative amounts map to frame 0.
        if (amount <= 0) return 0;
        // Rounding up means even 1 mB shows one frame; the min caps amounts above capacity at 4.
        return Math.min(4, (int) Math.ceil(4.0d * amount / capacity));
    }
}
