// Stand-in for the host: Distant Horizons' render parameters.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;

public class DhApiRenderParam {

	public final DhApiMat4f mcModelViewMatrix;
	public final DhApiMat4f dhProjectionMatrix;

	/**
	 * partialTicks and two of the matrices are dropped here, while Distant Horizons keeps all
	 * five.
	 */
	public DhApiRenderParam(float partialTicks, DhApiMat4f mcProjectionMatrix, DhApiMat4f mcModelViewMatrix,
			DhApiMat4f dhProjectionMatrix, DhApiMat4f dhModelViewMatrix) {
		this.mcModelViewMatrix = mcModelViewMatrix;
		this.dhProjectionMatrix = dhProjectionMatrix;
	}
}
