/*
 * Decides what each slot of a rocket section may hold and turns the contents of a warhead section
 * into a Warhead. In the warhead section, slots 0-2 take charges, 3-6 take secondaries, 7-8 take
 * tampers and slot 9 takes a whole bomb. Other sections expose one typed slot or none. Menus use
 * type, accepts, limit and refusal for single clicks, while validate checks the whole load.
 * warhead calls validate first and returns INERT on any error key, so its builders can assume a
 * coherent load; payloadMass counts items on its own.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.AllNuclearTags;
import org.solbenex.create_nuclearindustry.explosive.DirtyWarheadStats;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.FissileMaterial;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearLoad;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearStats;
import org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.explosive.blockentity.ThermonuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteItem;
import org.solbenex.create_nuclearindustry.missile.physics.ConventionalYield;
import org.solbenex.create_nuclearindustry.missile.physics.GuidanceTier;

/**
 * Distribución de las 10 ranuras de la bahía de ojiva de un {@link RocketComposition.Section#WARHEAD} y
 * la ojiva que forman.
 *
 * <p><b>Modos de carga:</b> la rejilla de 3×3 (ranuras 0-8) forma la carga suelta; una Bomba cargada en
 * la ranura 9 se propulsa entera y no admite carga suelta a la vez.
 */
public final class WarheadBay {

    /** Número de ranuras de la sección de ojiva. */
    public static final int SLOTS = 10;
    /** Modos de carga normales: charges, secondaries y tampers ocupan la rejilla 3×3. */
    public static final int[] CHARGE = {0, 1, 2};
    /**
     * type() checks these ranges by their first index, so the arrays must stay contiguous and
     * ascending, with SECONDARY after CHARGE and TAMPER after SECONDARY.
     */
    public static final int[] SECONDARY = {3, 4, 5, 6};
    public static final int[] TAMPER = {7, 8};
    /** Slot de bomba completa. */
    public static final int BOMB = 9;

    private WarheadBay() {
    }

    /**
     * PROPELLANT, GUIDANCE and SATELLITE belong to the single-slot sections; the other four belong
     * to the warhead section.
     */
    public enum SlotType {CHARGE, SECONDARY, TAMPER, BOMB, PROPELLANT, GUIDANCE, SATELLITE}

    /** Slots activos de una sección. */
    public static int activeSlots(RocketComposition.Section section) {
        // A count of 0 makes every slot index out of range in type(), so engine and kill-vehicle
        // sections reject everything.
        return switch (section) {
            case ENGINE, KILL_VEHICLE -> 0;
            case TANK, GUIDANCE, SATELLITE -> 1;
            case WARHEAD -> SLOTS;
        };
    }

    @Nullable
    public static SlotType type(RocketComposition.Section section, int slot) {
        if (slot < 0 || slot >= activeSlots(section)) {
            return null;
        }
        return switch (section) {
            case TANK -> SlotType.PROPELLANT;
            case GUIDANCE -> SlotType.GUIDANCE;
            case SATELLITE -> SlotType.SATELLITE;
            // The checks run from the highest range down; for example, slot 5 is not 9 and is
            // below 7, but it is at least 3, so it is SECONDARY.
            case WARHEAD -> slot == BOMB ? SlotType.BOMB
                    : slot >= TAMPER[0] ? SlotType.TAMPER
                    : slot >= SECONDARY[0] ? SlotType.SECONDARY : SlotType.CHARGE;
            // This branch is never reached, because the range check above already returns null
            // when the count is 0; the switch still needs it to be exhaustive.
            case ENGINE, KILL_VEHICLE -> null;
        };
    }

    public static boolean accepts(RocketComposition.Section section, int slot, ItemStack stack) {
        // An empty stack is refused even in a valid slot, so refusal() reports "not_for_slot" for
        // it.
        if (stack.isEmpty()) {
            return false;
        }
        var type = type(section, slot);
        if (type == null) {
            return false;
        }
        return switch (type) {
            // Núcleo fisible, material radiológico o explosivo convencional; validate resuelve las mezclas.
            case CHARGE -> FissileMaterial.isWarheadCore(stack)
                    || DirtyWarheadStats.isRadiological(stack)
                    || stack.is(SiloRegistry.CONVENTIONAL_EXPLOSIVES);
            case SECONDARY -> stack.is(ExplosiveRegistry.LITHIUM_DEUTERIDE.get());
            case TAMPER -> stack.is(AllNuclearTags.Items.THERMONUCLEAR_TAMPERS);
            case BOMB -> isBomb(stack);
            case PROPELLANT -> stack.is(SiloRegistry.PROPELLANT.get());
            case GUIDANCE -> RocketSectionEntity.tierOf(stack) != GuidanceTier.BASIC;
            case SATELLITE -> stack.getItem() instanceof SatelliteItem;
        };
    }

    private static boolean isBomb(ItemStack stack) {
        return stack.is(AllNuclearBlocks.NUCLEAR_BOMB.get().asItem())
                || stack.is(AllNuclearBlocks.DIRTY_BOMB.get().asItem())
                || stack.is(ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get());
    }

    /**
     * Per-slot caps that ignore the rest of the bay: a fissile core 2, a conventional explosive 16
     * and radiological material 64. Secondaries get 16/4 = 4 per slot and tampers 4/2 = 2 per
     * slot, giving totals of 16 and 4. Bomb, propellant, guidance and satellite slots take 1.
     */
    public static int limit(RocketComposition.Section section, int slot, ItemStack stack) {
        if (!accepts(section, slot, stack)) {
            return 0;
        }
        // type() cannot be null here, because accepts() already returned true.
        return switch (type(section, slot)) {
            case CHARGE -> FissileMaterial.isWarheadCore(stack) ? 2
                    : stack.is(SiloRegistry.CONVENTIONAL_EXPLOSIVES) ? 16 : 64;
            case SECONDARY -> 16 / SECONDARY.length;
            case TAMPER -> 4 / TAMPER.length;
            default -> 1;
        };
    }

    /**
     * Límite dependiente del contenido real: con secondaries o tamper cargados, el primario admite
     * un solo núcleo fisible en total entre todas las ranuras de carga.
     */
    public static int limit(RocketComposition.Section section, int slot, ItemStack stack, IItemHandler contents) {
        int capacity = limit(section, slot, stack);
        // Only a fissile core in a bay that already holds secondaries or tampers is limited
        // further; every other case keeps the per-slot cap.
        if (capacity == 0 || !FissileMaterial.isWarheadCore(stack) || !thermonuclear(contents)) {
            return capacity;
        }
        int otherCores = 0;
        for (int candidate : CHARGE) {
            if (candidate != slot && candidate < contents.getSlots()
                    && FissileMaterial.isWarheadCore(contents.getStackInSlot(candidate))) {
                otherCores += contents.getStackInSlot(candidate).getCount();
            }
        }
        // Example: in a thermonuclear bay with one core in slot 0, slot 1 gets min(2, 1 - 1) = 0.
        // With no other core it gets 1. With two cores elsewhere, 1 - 2 = -1 is clamped to 0.
        return Math.max(0, Math.min(capacity, 1 - otherCores));
    }

    public static boolean thermonuclear(IItemHandler contents) {
        // Any non-empty stack in slots 3 to 8 counts as thermonuclear, and a tamper alone is
        // enough; the loop stops early when the handler is smaller.
        for (int slot = SECONDARY[0]; slot <= TAMPER[TAMPER.length - 1] && slot < contents.getSlots(); slot++) {
            if (!contents.getStackInSlot(slot).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Número total de Pits fisionables cargados en la ojiva modular. */
    public static int cores(IItemHandler contents) {
        int cores = 0;
        for (int slot : CHARGE) {
            if (slot < contents.getSlots() && FissileMaterial.isWarheadCore(contents.getStackInSlot(slot))) {
                cores += contents.getStackInSlot(slot).getCount();
            }
        }
        return cores;
    }

    /**
     * Translation key de rechazo para un click concreto en la UI; {@code null} si se alberga.
     */
    @Nullable
    public static String refusal(RocketComposition.Section section, int slot, ItemStack stack) {
        // Returns a translation key suffix: "wrong_section" when the slot is not active in this
        // section, otherwise "not_for_slot" for a stack that the slot refuses.
        if (type(section, slot) == null) {
            return "wrong_section";
        }
        return accepts(section, slot, stack) ? null : "not_for_slot";
    }

    /** Compatibilidad completa de la carga actual. {@code null} si la ojiva es coherente/vacía. */
    @Nullable
    public static String validate(IItemHandler contents) {
        int cores = 0;
        int conventional = 0;
        int secondaries = 0;
        int tampers = 0;
        boolean looseCharge = false;
        boolean radiological = false;
        // Only the loose slots 0-8 are counted here; the bomb slot is checked after the loop.
        for (int slot = 0; slot < Math.min(contents.getSlots(), BOMB); slot++) {
            var stack = contents.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            looseCharge = true;
            // This uses the content-independent cap, so two cores in one slot pass here; the
            // one-core rule for thermonuclear loads is enforced later by the cores != 1 check.
            if (!accepts(RocketComposition.Section.WARHEAD, slot, stack)
                    || stack.getCount() > limit(RocketComposition.Section.WARHEAD, slot, stack)) {
                return "charge_invalid";
            }
            // An accepted charge that is neither a fissile core nor a conventional explosive is
            // counted as radiological.
            if (slot < SECONDARY[0]) {
                if (FissileMaterial.isWarheadCore(stack)) {
                    cores += stack.getCount();
                } else if (stack.is(SiloRegistry.CONVENTIONAL_EXPLOSIVES)) {
                    conventional += stack.getCount();
                } else {
                    radiological = true;
                }
            } else if (slot < TAMPER[0]) {
                secondaries += stack.getCount();
            } else {
                tampers += stack.getCount();
            }
        }
        var bomb = contents.getSlots() > BOMB ? contents.getStackInSlot(BOMB) : ItemStack.EMPTY;
        if (!bomb.isEmpty()) {
            // A bomb cannot share the bay with any loose item, including secondaries or tampers.
            if (looseCharge) {
                return "charge_bomb_and_loose";
            }
            // A bomb slot item that is not a bomb, or a stack of more than one, is rejected.
            if (!isBomb(bomb) || bomb.getCount() != 1) {
                return "charge_invalid";
            }
        }
        // The checks below run in order, and the first failure decides the key; conventional
        // explosives exclude every other kind of load.
        if (conventional > 0 && (cores > 0 || radiological || secondaries > 0 || tampers > 0)) {
            return "charge_mixed_conventional";
        }
        // Example: four secondaries with two cores give "charge_thermo_primary", because a
        // thermonuclear load needs exactly one core and no other charge.
        if ((secondaries > 0 || tampers > 0) && (cores != 1 || radiological || conventional > 0)) {
            return "charge_thermo_primary";
        }
        // Reached with tampers only when the check above has already accepted the primary, so this
        // key means that the secondaries are missing.
        if (tampers > 0 && secondaries == 0) {
            return "charge_tamper_alone";
        }
        // An empty bay also passes validation, returning null.
        return null;
    }

    /** Ojiva declarada desde la carga actual. Las combinaciones incoherentes producen dud inerte. */
    public static Warhead warhead(IItemHandler contents) {
        // Every incoherent combination becomes a dud here, so the branches below assume the rules
        // in validate() hold.
        if (validate(contents) != null) {
            return Warhead.INERT;
        }

        if (contents.getSlots() > BOMB && !contents.getStackInSlot(BOMB).isEmpty()) {
            return fromBomb(contents.getStackInSlot(BOMB));
        }
        // The three charge slots are copied into a handler of their own because
        // NuclearBombBlockEntity.charge reads a three-slot layout.
        var charges = new ItemStackHandler(3);
        int conventional = 0;
        int secondaries = 0;
        int tampers = 0;
        boolean weaponsGradePit = false;
        for (int slot : CHARGE) {
            var stack = contents.getStackInSlot(slot);
            charges.setStackInSlot(slot, stack);
            if (stack.is(SiloRegistry.CONVENTIONAL_EXPLOSIVES)) {
                conventional += stack.getCount();
            }
            // A weapons-grade plutonium core in any charge slot selects the plutonium primary;
            // otherwise the primary is uranium.
            weaponsGradePit |= stack.is(AllNuclearItems.WEAPONS_GRADE_PLUTONIUM_CORE.get());
        }
        for (int slot : SECONDARY) {
            secondaries += contents.getStackInSlot(slot).getCount();
        }
        for (int slot : TAMPER) {
            tampers += contents.getStackInSlot(slot).getCount();
        }

        // Validation guarantees that a conventional load holds nothing else, so conventional
        // explosives take priority.
        if (conventional > 0) {
            return Warhead.conventional((float) ConventionalYield.power(conventional, MissileConfig.conventionalMaxPower));
        }
        // Validation guarantees exactly one core here, with tampers counted only alongside
        // secondaries.
        if (secondaries > 0) {
            return Warhead.thermonuclear(new ThermonuclearLoad(weaponsGradePit
                    ? ThermonuclearStats.Primary.PLUTONIUM : ThermonuclearStats.Primary.URANIUM,
                    secondaries, tampers));
        }
        // Cores, radiological material or an empty bay fall through to the fission charge with the
        // dirty flag false.
        return NuclearBombBlockEntity.charge(charges, false);
    }

    /** Ojiva declarada por una Bomba cargada, a partir de su contenido almacenado. */
    public static Warhead fromBomb(ItemStack bomb) {
        if (!isBomb(bomb)) {
            return Warhead.INERT;
        }
        boolean thermonuclear = bomb.is(ExplosiveRegistry.THERMONUCLEAR_BOMB_ITEM.get());
        // A thermonuclear bomb is read through 7 inner slots and the other bombs through 3. Stored
        // slots beyond that are ignored, and missing ones are left empty.
        var inner = new ItemStackHandler(thermonuclear ? 7 : 3);
        var stored = bomb.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        for (int slot = 0; slot < inner.getSlots(); slot++) {
            inner.setStackInSlot(slot, slot < stored.getSlots() ? stored.getStackInSlot(slot) : ItemStack.EMPTY);
        }
        // The dirty flag is set only for the dirty bomb item.
        return thermonuclear ? Warhead.thermonuclear(ThermonuclearBombBlockEntity.load(inner))
                : NuclearBombBlockEntity.charge(inner, bomb.is(AllNuclearBlocks.DIRTY_BOMB.get().asItem()));
    }

    /** Masa analítica de todo lo albergado, incluido el contenido de una Bomba cargada. */
    public static double payloadMass(IItemHandler contents) {
        // Base mass 1.0 plus 0.1 per item. Example: 1 core and 4 secondaries give 1.5, and a bomb
        // holding 2 items gives 1.0 + 0.1 + 0.2 = 1.3.
        double mass = 1.0;
        for (int slot = 0; slot < contents.getSlots(); slot++) {
            var stack = contents.getStackInSlot(slot);
            mass += stack.getCount() * 0.1;
            if (slot == BOMB) {
                for (var inside : stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).nonEmptyItems()) {
                    mass += inside.getCount() * 0.1;
                }
            }
        }
        return mass;
    }
}
