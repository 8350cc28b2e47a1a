// Stand-in for the host: NeoForge's fluid stack (a fluid and an amount in mB).
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);

    /** Plain form: a map {"id": "ns:path", "amount": n}, or an empty map for the empty stack. */
    public static final Codec<FluidStack> OPTIONAL_CODEC = Codec.of(FluidStack::toPlain, FluidStack::fromPlain);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY) {
            throw new IllegalStateException("Can't modify the empty stack.");
        }
        this.amount = amount;
    }

    public void grow(int amount) {
        setAmount(this.amount + amount);
    }

    public void shrink(int amount) {
        setAmount(this.amount - amount);
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    public FluidStack copy() {
        return copyWithAmount(amount);
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public boolean is(Fluid fluid) {
        return getFluid() == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && fluid.is(tag);
    }

    public static boolean isSameFluid(FluidStack a, FluidStack b) {
        return a.getFluid() == b.getFluid();
    }

    /** The same as isSameFluid: this stand-in's stacks carry no data components. */
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        return isSameFluid(a, b);
    }

    public FluidType getFluidType() {
        return getFluid().getFluidType();
    }

    /** The fluid type's name. */
    public Component getHoverName() {
        return getFluidType().getDescription();
    }

    public Tag save(HolderLookup.Provider lookupProvider) {
        // An empty stack encodes to an empty compound here, while NeoForge's save throws on an
        // empty stack and only saveOptional accepts one.
        return OPTIONAL_CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    public Tag saveOptional(HolderLookup.Provider lookupProvider) {
        return save(lookupProvider);
    }

    public static FluidStack parseOptional(HolderLookup.Provider lookupProvider, CompoundTag tag) {
        return tag == null ? EMPTY : OPTIONAL_CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
    }

    private static Object toPlain(FluidStack stack) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (!stack.isEmpty()) {
            map.put("id", BuiltInRegistries.FLUID.getKey(stack.fluid).toString());
            map.put("amount", stack.amount);
        }
        return map;
    }

    private static DataResult<FluidStack> fromPlain(Object plain) {
        if (!(plain instanceof Map<?, ?> map) || !map.containsKey("id")) {
            return DataResult.success(EMPTY);
        }
        ResourceLocation id = ResourceLocation.tryParse(String.valueOf(map.get("id")));
        Fluid fluid = id == null ? null : BuiltInRegistries.FLUID.get(id);
        if (fluid == null) {
            return DataResult.error(() -> "Unknown fluid " + map.get("id"));
        }
        Object amount = map.get("amount");
        return DataResult.success(new FluidStack(fluid, amount instanceof Number n ? n.intValue() : 0));
    }

    @Override
    public String toString() {
        return getAmount() + " " + (isEmpty() ? "empty" : Objects.toString(BuiltInRegistries.FLUID.getKey(fluid)));
    }
}
