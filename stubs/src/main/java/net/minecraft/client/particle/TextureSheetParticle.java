// Stand-in for the host: sprite particles.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
	protected TextureAtlasSprite sprite;

	protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed,
			double zSpeed) {
		super(level, x, y, z, xSpeed, ySpeed, zSpeed);
	}

	protected void setSprite(TextureAtlasSprite sprite) {
		this.sprite = sprite;
	}

	public void pickSprite(SpriteSet sprites) {
		setSprite(sprites.get(random));
	}

	public void setSpriteFromAge(SpriteSet sprites) {
		if (!removed)
			setSprite(sprites.get(age, lifetime));
	}

	@Override
	protected float getU0() {
		return sprite == null ? 0F : sprite.getU0();
	}

	@Override
	protected float getU1() {
		return sprite == null ? 1F : sprite.getU1();
	}

	@Override
	protected float getV0() {
		return sprite == null ? 0F : sprite.getV0();
	}

	@Override
	protected float getV1() {
		return sprite == null ? 1F : sprite.getV1();
	}
}
