/*
 * Shows vitrification recipes in JEI in Create's visual style. setRecipe lays out condensed item
 * inputs in a grid three slots wide, rollable outputs in a column, and the blaze burner and blaze
 * cake slots. draw paints the arrow, heat bar, animated melter and burner, and a processing-time
 * label. Both methods read the recipe's required heat, which decides whether the burner slot, the
 * burner animation and the lit shadow appear. The animated renderers and the slot background are
 * built once per category instance and reused for every recipe drawn.
 */
package org.solbenex.create_nuclearindustry.integration.jei;

import com.simibubi.create.compat.jei.category.animations.AnimatedBlazeBurner;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.item.ItemHelper;
import com.simibubi.create.foundation.utility.CreateLang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.createmod.catnip.data.Pair;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.apache.commons.lang3.mutable.MutableInt;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import org.solbenex.create_nuclearindustry.waste.vitrification.VitrificationRecipe;

public class VitrificationJeiCategory implements IRecipeCategory<VitrificationRecipe> {

    private static final int WIDTH = 177;
    private static final int HEIGHT = 103;
    private static final String KEY = "jei.create_nuclearindustry.vitrification.";

    /**
     * The type is supplied by the caller, so registration and lookup must use this same instance.
     */
    private final RecipeType<VitrificationRecipe> type;
    private final IDrawable icon;
    /**
     * This is Create's slot texture adapted to IDrawable by texture(), used as the background of
     * every input and output slot.
     */
    private final IDrawable slot;
    private final AnimatedMelter melter = new AnimatedMelter();
    private final AnimatedBlazeBurner heater = new AnimatedBlazeBurner();

    public VitrificationJeiCategory(IGuiHelper guiHelper, RecipeType<VitrificationRecipe> type) {
        this.type = type;
        this.icon = guiHelper.createDrawableItemLike(WasteRegistry.VITRIFICATION_MELTER.get());
        this.slot = texture(AllGuiTextures.JEI_SLOT);
    }

    @Override
    public RecipeType<VitrificationRecipe> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.create_nuclearindustry.category.vitrification");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, VitrificationRecipe recipe, IFocusGroup focuses) {
        // Each condensed entry pairs an ingredient with a count, and each entry becomes one slot.
        List<Pair<Ingredient, MutableInt>> inputs = ItemHelper.condenseIngredients(recipe.getIngredients());
        // This centres short rows under the three-slot width. One input shifts by 19 pixels; two
        // inputs shift by 9 because 19 / 2 uses integer division.
        int xOffset = inputs.size() < 3 ? (3 - inputs.size()) * 19 / 2 : 0;
        for (int i = 0; i < inputs.size(); i++) {
            int amount = inputs.get(i).getSecond().getValue();
            List<ItemStack> stacks = new ArrayList<>();
            for (ItemStack each : inputs.get(i).getFirst().getItems()) {
                // Every alternative item is copied with the condensed count, so the slot cycles
                // through them at the right quantity.
                stacks.add(each.copyWithCount(amount));
            }
            // Columns step 19 pixels right and rows step 19 pixels up from y = 51, three inputs
            // per row. The -1, -1 offset draws the background one pixel up and left of the item.
            builder.addSlot(RecipeIngredientRole.INPUT, 17 + xOffset + i % 3 * 19, 51 - i / 3 * 19)
                    .setBackground(slot, -1, -1)
                    .addItemStacks(stacks);
        }

        List<ProcessingOutput> outputs = recipe.getRollableResults();
        for (int i = 0; i < outputs.size(); i++) {
            ProcessingOutput output = outputs.get(i);
            // Outputs stack upward in one column at x = 142, starting level with the first input
            // row.
            builder.addSlot(RecipeIngredientRole.OUTPUT, 142, 51 - i * 19)
                    .setBackground(slot, -1, -1)
                    .addItemStack(output.getStack())
                    .addRichTooltipCallback((view, tooltip) -> {
                        // Guaranteed outputs get no chance line. For example, a chance of 0.25
                        // shows as 25.
                        if (output.getChance() < 1f) {
                            tooltip.add(Component.translatable("jei.create_nuclearindustry.chance",
                                    Math.round(output.getChance() * 100)).withStyle(ChatFormatting.GOLD));
                        }
                    });
        }

        HeatCondition heat = recipe.getRequiredHeat();
        // The burner appears only for heated recipes, and as RENDER_ONLY it is not listed as an
        // ingredient.
        if (heat != HeatCondition.NONE) {
            builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 134, 81)
                    .addItemStack(createStack("blaze_burner"));
        }
        // The cake slot is added at every heat level. Its tooltip picks the required message for
        // superheated recipes and the faster message for all others.
        builder.addSlot(RecipeIngredientRole.CATALYST, 153, 81)
                .addItemStack(createStack("blaze_cake"))
                .addRichTooltipCallback((view, tooltip) ->
                        tooltip.add(Component.translatable(
                                heat == HeatCondition.SUPERHEATED ? KEY + "cake_required"
                                : KEY + "cake_faster").withStyle(ChatFormatting.GOLD)));
    }

    @Override
    public void draw(VitrificationRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics,
                     double mouseX, double mouseY) {
        HeatCondition heat = recipe.getRequiredHeat();
        boolean unheated = heat == HeatCondition.NONE;

        AllGuiTextures.JEI_DOWN_ARROW.render(graphics, 136, 32);

        // The unheated shadow goes at y = 68. The lit version goes at y = 88, below the burner
        // that is drawn at y = 55.
        AllGuiTextures shadow = unheated ? AllGuiTextures.JEI_SHADOW : AllGuiTextures.JEI_LIGHT;
        shadow.render(graphics, 81, 58 + (unheated ? 10 : 30));

        AllGuiTextures heatBar = unheated ? AllGuiTextures.JEI_NO_HEAT_BAR : AllGuiTextures.JEI_HEAT_BAR;
        heatBar.render(graphics, 4, 80);
        graphics.drawString(Minecraft.getInstance().font, CreateLang.translateDirect(heat.getTranslationKey()),
                9, 86, heat.getColor(), false);

        if (!unheated) {
            // withHeat sets the burner's displayed state from the heat condition before it draws.
            heater.withHeat(heat.visualizeAsBlazeBurner()).draw(graphics, 91, 55);
        }
        melter.draw(graphics, 91, 34);

        int ticks = recipe.getProcessingDuration();
        // The key and its arguments depend on whether the recipe is superheated; seconds()
        // receives the full and halved tick counts.
        Component time = heat == HeatCondition.SUPERHEATED
                ? Component.translatable(KEY + "time", seconds(ticks / 2))
                : Component.translatable(KEY + "time_superheated", seconds(ticks), seconds(ticks / 2));
        graphics.drawString(Minecraft.getInstance().font, time, 4, 4, 0xFF808080, false);
    }

    static ItemStack createStack(String id) {
        // Looks up an item in Create's namespace by its path.
        return new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("create", id)));
    }

    private static String seconds(int ticks) {
        // Counts below one tick are treated as one tick, at 20 ticks per second. Example: 40 ticks
        // gives 2.0, printed as "2"; 30 ticks gives 1.5, printed as "1.5".
        float s = Math.max(1, ticks) / 20f;
        return s == Math.round(s) ? Integer.toString(Math.round(s))
                : String.format(Locale.ROOT, "%.1f", s);
    }

    private static IDrawable texture(AllGuiTextures texture) {
        // Adapts a Create GUI texture to JEI's IDrawable. It reports the texture's own size and
        // renders at the offset JEI passes in.
        return new IDrawable() {
            @Override
            public int getWidth() {
                return texture.getWidth();
            }

            @Override
            public int getHeight() {
                return texture.getHeight();
            }

            @Override
            public void draw(GuiGraphics graphics, int xOffset, int yOffset) {
                texture.render(graphics, xOffset, yOffset);
            }
        };
    }
}
