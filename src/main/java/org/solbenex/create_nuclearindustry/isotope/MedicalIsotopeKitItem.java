/*
 * Right-clicking in the air scans the user, and right-clicking another player scans that player,
 * and both routes go through scan. scan runs only on the server. It takes the highest-activity
 * Tc-99m stack from the doctor's inventory and checks that activity against the kit parameters
 * from IsotopeConfig. It then spends one item, sends the diagnosis lines, applies the tracer
 * effect, plays a sound and starts the kit cooldown. A scan that fails on a missing or weak dose
 * sends one red action-bar message and changes nothing else.
 */
package org.solbenex.create_nuclearindustry.isotope;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.isotope.physics.MedicalKitModel;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;

/**
 * The medical isotope kit: spends one carried Tc-99m dose to scan a player (the user, or the player
 * clicked), sends the radiation readout to the user and gives the patient the tracer effect when the
 * dose is strong enough.
 */
public class MedicalIsotopeKitItem extends Item {
    /**
     * Prefix shared by every translation key of the kit; each use appends a suffix such as
     * "no_dose" or "hint".
     */
    private static final String KEY = "item.create_nuclearindustry.medical_isotope_kit.";

    public MedicalIsotopeKitItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        var stack = player.getItemInHand(hand);
        boolean worked = scan(level, player, player);
        // On the client scan always returns true, so the swing shows at once; on the server the
        // real outcome chooses success or fail.
        return worked ? InteractionResultHolder.sidedSuccess(stack, level.isClientSide) : InteractionResultHolder.fail(stack);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The game holds a cooling item back from use but not from a click on an entity, so the kit
        // waits out its own cooldown here, as a scan of the user does.
        if (!(target instanceof Player patient) || player.getCooldowns().isOnCooldown(this)) return InteractionResult.PASS;
        boolean worked = scan(player.level(), player, patient);
        return worked ? InteractionResult.sidedSuccess(player.level().isClientSide) : InteractionResult.FAIL;
    }

    /** Spends a dose and reads {@code patient}; the caller is {@code doctor}. {@code true} on a clean scan. */
    public static boolean scan(Level level, Player doctor, Player patient) {
        // Only the server spends doses, applies effects and sends messages, so the client reports
        // success without checking anything.
        if (level.isClientSide) return true; // server-authoritative
        long now = level.getGameTime();
        var dose = strongestDose(doctor, now);
        if (dose == null) {
            doctor.displayClientMessage(Component.translatable(KEY + "no_dose").withStyle(ChatFormatting.RED), true);
            return false;
        }
        double activity = Isotopes.activity(dose, now);
        var params = IsotopeConfig.kit();
        // If even the strongest carried dose is below the kit's usable floor, nothing is spent and
        // no cooldown starts.
        if (!MedicalKitModel.usable(params, activity)) {
            doctor.displayClientMessage(Component.translatable(KEY + "decayed").withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Creative players keep the dose. Otherwise shrink acts on the stack held in the inventory
        // slot, so the carried count drops by one.
        if (!doctor.getAbilities().instabuild) dose.shrink(1);
        for (var line : diagnosis(patient)) doctor.sendSystemMessage(line);
        double boost = MedicalKitModel.boost(params, activity);
        int amplifier = MedicalKitModel.effectAmplifier(boost);
        // A negative amplifier means the boost is too weak for any effect level, so the scan still
        // succeeds but no tracer is applied.
        if (amplifier >= 0) {
            patient.addEffect(new MobEffectInstance(IsotopeRegistry.TRACER, MedicalKitModel.boostTicks(params, activity), amplifier));
        }
        // A null player makes the sound play for everyone nearby, including the doctor.
        level.playSound(null, patient.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.4F, 1.8F);
        // The cooldown is put on the registered kit item: 40 ticks, or 2 seconds at 20 ticks per
        // second. interactLivingEntity checks this cooldown itself.
        doctor.getCooldowns().addCooldown(IsotopeRegistry.MEDICAL_ISOTOPE_KIT.get(), 40);
        return true;
    }

    /** The patient's radiation readout, one component per line. */
    public static List<Component> diagnosis(Player patient) {
        float dose = patient.getData(AllNuclearRadiation.DOSE);
        float total = patient.getData(AllNuclearRadiation.TOTAL_DOSE);
        float rate = patient.getData(AllNuclearRadiation.RATE);
        double carried = RadiationHandler.inventoryRate(patient);
        // The ground rate is sampled 0.9 blocks above the patient's feet, not at floor level.
        double ground = RadiationHandler.groundRate(patient, patient.position().add(0.0, 0.9, 0.0));
        return List.of(
            Component.translatable(KEY + "header", patient.getDisplayName()).withStyle(ChatFormatting.GOLD),
            line("dose", ChatFormatting.WHITE, fmt(dose)),
            line("rate", rate > 0.0F ? ChatFormatting.YELLOW : ChatFormatting.GREEN, fmt(rate)),
            line("carried", carried > 0.0 ? ChatFormatting.YELLOW : ChatFormatting.GRAY, fmt(carried)),
            line("ground", ground > 0.0 ? ChatFormatting.YELLOW : ChatFormatting.GRAY, fmt(ground)),
            line("total", ChatFormatting.GRAY, fmt(total)),
            line(patient.hasEffect(AllNuclearRadiation.RADIOPROTECTION) ? "iodide_on" : "iodide_off", ChatFormatting.AQUA),
            line(patient.hasEffect(AllNuclearRadiation.RADIATION_PURGE) ? "purge_on" : "purge_off", ChatFormatting.AQUA));
    }

    private static Component line(String key, ChatFormatting style, Object... args) {
        // Each reading is indented by two spaces under the gold header, and the style colours the
        // whole line.
        return Component.literal("  ").append(Component.translatable(KEY + key, args)).withStyle(style);
    }

    private static String fmt(double value) {
        // Locale.ROOT keeps a dot as the decimal mark whatever the system locale is; for example
        // 12.345 becomes "12.3".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /** The carried Tc-99m stack with the highest activity, or {@code null} when there is none. */
    @Nullable
    public static ItemStack strongestDose(Player player, long gameTime) {
        ItemStack best = null;
        // Starting at -1 lets the first Tc-99m stack win even at activity 0. The strict > keeps
        // the earlier slot on a tie, so for activities 0.4 and 0.4 the lower-index stack is used.
        double bestActivity = -1.0;
        var inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            var stack = inventory.getItem(i);
            if (!stack.is(IsotopeRegistry.TECHNETIUM_99M.get())) continue;
            double activity = Isotopes.activity(stack, gameTime);
            if (activity > bestActivity) {
                best = stack;
                bestActivity = activity;
            }
        }
        return best;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip is the same fixed grey hint for every stack and does not depend on the
        // stack's state.
        tooltip.add(Component.translatable(KEY + "hint").withStyle(ChatFormatting.GRAY));
    }
}
