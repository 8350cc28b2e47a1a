// Stand-in for the host: Distant Horizons' render parameters.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;

public class DhApiRenderParam {

	public final float partialTicks;
	public final DhApiMat4f mcProjectionMatrix;
	public final DhApiMat4f mcModelViewMatrix;
	public final DhApiMat4f dhProjectionMatrix;
	public final DhApiMat4f dhModelViewMatrix;

	public DhApiRenderParam(float partialTicks, DhApiMat4f mcProjectionMatrix, DhApiMat4f mcModelViewMatrix,
			DhApiMat4f dhProjectionMatrix, DhApiMat4f dhModelViewMatrix) {
		this.partialTicks = partialTicks;
		this.mcProjectionMatrix = mcProjectionMatrix;
		this.mcModelViewMatrix = mcModelViewMatrix;
		this.dhProjectionMatrix = dhProjectionMatrix;
		this.dhModelViewMatrix = dhModelViewMatrix;
	}
}
