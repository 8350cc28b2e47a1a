// Stand-in for the host: catnip's buffer source used by Ponder; drawing does nothing here.
package net.createmod.catnip.render;

import net.minecraft.client.renderer.MultiBufferSource;

public interface SuperRenderTypeBuffer extends MultiBufferSource {
}
