/*
 * JEI recipe category that lays out a NuclearProcessingRecipe in a fixed 170 by 62 panel. On the
 * left are an item input slot and an optional fluid input tank, in the middle a column of item
 * outputs, and on the right up to two output tanks for product and tails fluids. setRecipe places
 * the slots from the recipe's ingredients, fluid ingredient, rollable results and fluid products.
 * draw then paints a static arrow with an animated arrow over it, plus a line giving processing
 * time in seconds and the category's minimum RPM. Each instance serves one RecipeType, with its
 * icon made from the given catalyst.
 */
package org.solbenex.create_nuclearindustry.integration.jei;

import com.simibubi.create.content.processing.recipe.ProcessingOutput;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.fluids.FluidStack;

import org.solbenex.create_nuclearindustry.processing.recipe.NuclearProcessingRecipe;

public class ProcessingJeiCategory<R extends NuclearProcessingRecipe> implements IRecipeCategory<R> {
    /**
     * Every tank is TANK_HEIGHT tall from y 6, so it ends at y 46, above the info text drawn at y
     * 52.
     */
    private static final int WIDTH = 170, HEIGHT = 62, TANK_HEIGHT = 40;

    private final RecipeType<R> type;
    private final Component title;
    private final IDrawable icon, arrow;
    private final IDrawableAnimated animatedArrow;
    /**
     * Only shown in the info line; setRecipe and draw never compare it with the recipe.
     */
    private final int minimumRpm;

    public ProcessingJeiCategory(IGuiHelper guiHelper, RecipeType<R> type, Component title, ItemLike catalyst, int minimumRpm) {
        this.type = type;
        this.title = title;
        icon = guiHelper.createDrawableItemLike(catalyst);
        arrow = guiHelper.getRecipeArrow();
        // 40 is the number of ticks in one full sweep of the animated arrow.
        animatedArrow = guiHelper.createAnimatedRecipeArrow(40);
        this.minimumRpm = minimumRpm;
    }

    @Override
    public RecipeType<R> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return title;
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
    public void setRecipe(IRecipeLayoutBuilder builder, R recipe, IFocusGroup focuses) {
        List<Ingredient> ingredients = recipe.getIngredients();
        // A recipe without item ingredients gets no item slot, leaving only the fluid input tank.
        if (!ingredients.isEmpty()) {
            // Only the first ingredient's options are shown, each with its count set to the number
            // of ingredients. For example, three ingredients display one slot whose stacks have
            // count 3.
            int count = ingredients.size();
            builder.addSlot(RecipeIngredientRole.INPUT, 4, 22)
                    .setStandardSlotBackground()
                    .addItemStacks(Arrays.stream(ingredients.get(0).getItems())
                            .map(stack -> stack.copyWithCount(count))
                            .toList());
        }

        if (recipe.fluidIngredient() != null) {
            // 4000 is the amount the tank's fill height is scaled against; the tank is 16 wide and
            // TANK_HEIGHT tall, just right of the item slot.
            builder.addSlot(RecipeIngredientRole.INPUT, 26, 6)
                    .setFluidRenderer(4000L, false, 16, TANK_HEIGHT)
                    .addIngredients(NeoForgeTypes.FLUID_STACK, Arrays.asList(recipe.fluidIngredient().getFluids()));
        }

        List<ProcessingOutput> outputs = recipe.getRollableResults();
        // Outputs stack downward 20 pixels apart from y 4, so the third output sits at y 44.
        for (int i = 0; i < outputs.size(); i++) {
            ProcessingOutput output = outputs.get(i);
            builder.addSlot(RecipeIngredientRole.OUTPUT, 82, 4 + i * 20)
                    .setOutputSlotBackground()
                    .addItemStack(output.getStack())
                    .addRichTooltipCallback((view, tooltip) -> {
                        // Only outputs with a chance below 1 get a gold percentage line; 0.25
                        // rounds to 25, and guaranteed outputs get nothing extra.
                        if (output.getChance() < 1.0F) {
                            tooltip.add(Component.translatable("jei.create_nuclearindustry.chance",
                                            Math.round(output.getChance() * 100.0F))
                                    .withStyle(ChatFormatting.GOLD));
                        }
                    });
        }

        // Product and tails tanks have fixed x positions 110 and 134. Either one is skipped when
        // its stack is empty, and the other keeps its place.
        addOutputTank(builder, recipe.productFluid(), 110, "jei.create_nuclearindustry.product");
        addOutputTank(builder, recipe.tailsFluid(), 134, "jei.create_nuclearindustry.tails");
    }

    /**
     * role is a translation key, shown as a gray tooltip line that labels the tank.
     */
    private static void addOutputTank(IRecipeLayoutBuilder builder, FluidStack fluid, int x, String role) {
        if (fluid.isEmpty())
            return;

        builder.addSlot(RecipeIngredientRole.OUTPUT, x, 6)
                .setFluidRenderer(4000L, false, 16, TANK_HEIGHT)
                .addIngredient(NeoForgeTypes.FLUID_STACK, fluid)
                .addRichTooltipCallback((view, tooltip) ->
                        tooltip.add(Component.translatable(role).withStyle(ChatFormatting.GRAY)));
    }

    @Override
    public void draw(R recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        arrow.draw(graphics, 50, 22);
        animatedArrow.draw(graphics, 50, 22);

        // Ticks are turned into seconds at 20 per second and rounded, with a floor of 1. For
        // example, 30 ticks gives 1.5, which rounds to 2, and 5 ticks gives 0.25, which rounds to
        // 0 and is raised to 1.
        int seconds = Math.max(1, Math.round(recipe.getProcessingDuration() / 20.0F));
        Component info = Component.translatable("jei.create_nuclearindustry.processing_time", seconds, minimumRpm);
        // 0xFF808080 is opaque gray, and false turns off the text shadow.
        graphics.drawString(Minecraft.getInstance().font, info, 4, 52, 0xFF808080, false);
    }
}
