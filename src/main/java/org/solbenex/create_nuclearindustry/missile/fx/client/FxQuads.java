package org.solbenex.create_nuclearindustry.missile.fx.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Arrays;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.solbenex.create_nuclearindustry.missile.fx.FxBudget;

/**
 * A growable batch of camera-relative quads for one render type per pass.
 * Every vertex is written as a float offset from the eye, pulled in by
 * {@link FxBudget#pullIn}; the batch can be sorted far to near and is
 * then drawn through the tesselator.
 */
final class FxQuads {

	/** Segments of the unshaded disc fan. */
	private static final int FAN = 10;

	/**
	 * Sized for 1024 quads: 12 position floats, 8 uv floats and 4 colours per quad, matching
	 * depth's length.
	 */
	private float[] xyz = new float[12288];
	private float[] uv = new float[8192];
	private int[] argb = new int[4096];
	/** Per-quad eye distance: the sort keys. */
	private double[] depth = new double[1024];
	private int count;
	private int vertex;
	private double ex;
	private double ey;
	private double ez;
	private double limit;
	private boolean shaded;
	private Vector3f left = new Vector3f(1, 0, 0);
	private Vector3f up = new Vector3f(0, 1, 0);

	// === Per-pass lifecycle ================================================

	void begin(Vec3 eye, double limit, boolean shaded, Vector3f left, Vector3f up) {
		this.ex = eye.x;
		this.ey = eye.y;
		this.ez = eye.z;
		this.limit = limit;
		this.shaded = shaded;
		this.left = left;
		this.up = up;
		this.count = 0;
		this.vertex = 0;
	}

	/** Quads written this pass. */
	int size() {
		return count;
	}

	boolean shaded() {
		return shaded;
	}

	Vector3f left() {
		return left;
	}

	Vector3f up() {
		return up;
	}

	/** The eye position as a Vec3. */
	Vec3 eye() {
		return new Vec3(ex, ey, ez);
	}

	// === Vertex writing =====================================================

	private void grow() {
		// Only the quad count is checked because the four arrays always grow together, keeping
		// their per-quad strides in step.
		if (count < depth.length) return;
		int n = depth.length * 2;
		xyz = Arrays.copyOf(xyz, n * 12);
		uv = Arrays.copyOf(uv, n * 8);
		argb = Arrays.copyOf(argb, n * 4);
		depth = Arrays.copyOf(depth, n);
	}

	/**
	 * Emit one camera-relative, pulled-in vertex; every fourth vertex
	 * completes a quad.
	 */
	private void put(double x, double y, double z, float u, float v, int colour) {
		// Growing only at the first vertex of a quad means a quad is never split across a resize.
		if (vertex == 0) grow();
		double rx = x - ex;
		double ry = y - ey;
		double rz = z - ez;
		double d = Math.sqrt(rx * rx + ry * ry + rz * rz);
		// Positions are scaled toward the eye by this factor, while the unscaled distance is kept
		// as the sort key.
		double s = FxBudget.pullIn(d, limit);
		int q = count;
		xyz[q * 12 + vertex * 3] = (float) (rx * s);
		xyz[q * 12 + vertex * 3 + 1] = (float) (ry * s);
		xyz[q * 12 + vertex * 3 + 2] = (float) (rz * s);
		uv[q * 8 + vertex * 2] = u;
		uv[q * 8 + vertex * 2 + 1] = v;
		argb[q * 4 + vertex] = colour;
		if (++vertex == 4) {
			vertex = 0;
			// The depth of a quad is the distance of its fourth vertex, not its centre.
			depth[q] = d;
			count++;
		}
	}

	/**
	 * Sort the batch's quads far to near by the eye distance of their
	 * last vertex.
	 */
	void sortFarToNear() {
		// Zero or one quad is already in order.
		if (count < 2) return;
		java.lang.Integer[] order = new java.lang.Integer[count];
		for (int i = 0; i < count; i++)
			order[i] = i;
		// Reversed comparison puts the largest distance first so translucent quads blend far to
		// near.
		Arrays.sort(order, (a, b) -> Double.compare(depth[b], depth[a]));
		// Fresh arrays of the current capacity are filled and swapped in, so the data of quads
		// beyond count is not carried over.
		float[] nx = new float[xyz.length];
		float[] nu = new float[uv.length];
		int[] nc = new int[argb.length];
		double[] nd = new double[depth.length];
		for (int i = 0; i < count; i++) {
			int o = order[i];
			System.arraycopy(xyz, o * 12, nx, i * 12, 12);
			System.arraycopy(uv, o * 8, nu, i * 8, 8);
			System.arraycopy(argb, o * 4, nc, i * 4, 4);
			nd[i] = depth[o];
		}
		xyz = nx;
		uv = nu;
		argb = nc;
		depth = nd;
	}

	/** Draws the batch under {@code type}. */
	void draw(RenderType type) {
		if (count == 0) return;
		// Shaded batches carry texture coordinates; unshaded ones use position and colour only, so
		// uv is not written to the mesh.
		BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
			shaded ? DefaultVertexFormat.POSITION_TEX_COLOR : DefaultVertexFormat.POSITION_COLOR);
		for (int i = 0; i < count * 4; i++) {
			VertexConsumer v = builder.addVertex(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2]);
			if (shaded) v.setUv(uv[i * 2], uv[i * 2 + 1]);
			v.setColor(argb[i]);
		}
		MeshData mesh = builder.build();
		// An empty build yields no mesh, so nothing is drawn then.
		if (mesh != null) type.draw(mesh);
	}

	// === Primitives =========================================================

	/** Two-quad ribbon from a to b, widened across the view direction. */
	void strip(double ax, double ay, double az, double bx, double by, double bz,
	           double ra, double rb, int ca, int cb, float va, float vb) {
		strip(ax, ay, az, bx, by, bz, ra, rb, ca, cb, va, vb, false);
	}

	/** Ribbon with u offset 8 and edges that keep their alpha. */
	void solidStrip(double ax, double ay, double az, double bx, double by, double bz,
	                double ra, double rb, int ca, int cb) {
		strip(ax, ay, az, bx, by, bz, ra, rb, ca, cb, 0, 0, true);
	}

	private void strip(double ax, double ay, double az, double bx, double by, double bz,
	                   double ra, double rb, int ca, int cb, float va, float vb,
	                   boolean solid) {
		double dx = bx - ax;
		double dy = by - ay;
		double dz = bz - az;
		double mx = (ax + bx) * 0.5 - ex;
		double my = (ay + by) * 0.5 - ey;
		double mz = (az + bz) * 0.5 - ez;
		// The cross product of the segment with the eye-to-midpoint ray gives a side vector
		// perpendicular to both, so the ribbon faces the camera.
		double sx = dy * mz - dz * my;
		double sy = dz * mx - dx * mz;
		double sz = dx * my - dy * mx;
		double len = Math.sqrt(sx * sx + sy * sy + sz * sz);
		// A segment of zero length or one pointing straight at the eye has no side direction, so
		// nothing is emitted.
		if (len < 1e-9) return;
		sx /= len;
		sy /= len;
		sz /= len;
		// The v range is shifted by 4, which keeps it apart from the disc's range of -1 to 1 and
		// the ring's of -9 to -7.
		float v0 = 4 + va;
		float v1 = 4 + vb;
		float u = solid ? 8 : 0;
		// Unshaded, non-solid strips fade to zero alpha at their edges.
		int ea = !shaded && !solid ? ca & 0xffffff : ca;
		int eb = !shaded && !solid ? cb & 0xffffff : cb;
		// Two quads share the centre line: the first spans the minus side, the second the plus
		// side, with u running from u - 1 through u to u + 1.
		put(ax - sx * ra, ay - sy * ra, az - sz * ra, u - 1, v0, ea);
		put(ax, ay, az, u, v0, ca);
		put(bx, by, bz, u, v1, cb);
		put(bx - sx * rb, by - sy * rb, bz - sz * rb, u - 1, v1, eb);
		put(ax, ay, az, u, v0, ca);
		put(ax + sx * ra, ay + sy * ra, az + sz * ra, u + 1, v0, ea);
		put(bx + sx * rb, by + sy * rb, bz + sz * rb, u + 1, v1, eb);
		put(bx, by, bz, u, v1, cb);
	}

	/** Camera-facing disc turned by {@code spin} radians in the camera's left/up plane. */
	void disc(double x, double y, double z, double radius, int colour, double spin) {
		disc(x, y, z, radius, radius, null, colour, spin, 0);
	}

	/**
	 * Disc stretched {@code along} the given axis into an ellipse,
	 * {@code across} wide.
	 */
	void ellipse(double x, double y, double z, double along, double across, Vec3 axis, int colour) {
		disc(x, y, z, along, across, axis, colour, 0, 0f);
	}

	/** Camera-facing annulus with a transparent centre. */
	void ring(double x, double y, double z, double radius, int colour) {
		disc(x, y, z, radius, radius, null, colour, 0, -8f);
	}

	/**
	 * The shared disc body: ellipse when {@code axis} is given (along =
	 * half-length, across = half-width), annulus when {@code vShift} is
	 * non-zero, plain disc otherwise.
	 */
	private void disc(double x, double y, double z, double along, double across, Vec3 axis,
	                  int colour, double spin, float vShift) {
		double ux;
		double uy;
		double uz;
		double wx;
		double wy;
		double wz;
		if (axis != null) {
			// In-plane basis from the axis; falls back to the camera frame
			// when the axis nearly lines up with the view ray.
			double tx = x - ex;
			double ty = y - ey;
			double tz = z - ez;
			double sx = axis.y * tz - axis.z * ty;
			double sy = axis.z * tx - axis.x * tz;
			double sz = axis.x * ty - axis.y * tx;
			double len = Math.sqrt(sx * sx + sy * sy + sz * sz);
			double dist = Math.sqrt(tx * tx + ty * ty + tz * tz);
			// When the axis is within about 8.6 degrees of the view ray, its ellipse would
			// collapse to a line, so a round disc of the across radius is drawn instead.
			if (len < 0.15 * dist * axis.length()) {
				// The across radius replaces along, so the fallback is round.
				along = across;
				ux = left.x();
				uy = left.y();
				uz = left.z();
				wx = up.x();
				wy = up.y();
				wz = up.z();
			} else {
				// This side vector is perpendicular to both the axis and the view ray, so the
				// ellipse's width stays visible.
				wx = sx / len;
				wy = sy / len;
				wz = sz / len;
				double al = axis.length();
				ux = axis.x / al;
				uy = axis.y / al;
				uz = axis.z / al;
			}
		} else {
			// Camera frame rotated by spin.
			double c = Math.cos(spin);
			double s = Math.sin(spin);
			ux = c * left.x() + s * up.x();
			uy = c * left.y() + s * up.y();
			uz = c * left.z() + s * up.z();
			wx = -s * left.x() + c * up.x();
			wy = -s * left.y() + c * up.y();
			wz = -s * left.z() + c * up.z();
		}
		if (shaded) {
			// One textured quad with corners at u/v of ±1.
			put(x - ux * along - wx * across, y - uy * along - wy * across, z - uz * along - wz * across,
				-1, -1 + vShift, colour);
			put(x + ux * along - wx * across, y + uy * along - wy * across, z + uz * along - wz * across,
				1, -1 + vShift, colour);
			put(x + ux * along + wx * across, y + uy * along + wy * across, z + uz * along + wz * across,
				1, 1 + vShift, colour);
			put(x - ux * along + wx * across, y - uy * along + wy * across, z - uz * along + wz * across,
				-1, 1 + vShift, colour);
			return;
		}
		// Untextured: a fan of FAN quads. A non-zero vShift selects ring
		// mode, transparent inside 60% of the radius; otherwise the disc
		// fades from an opaque centre to a clear rim.
		boolean ring = vShift != 0;
		int clear = colour & 0xffffff;
		for (int k = 0; k < FAN; k++) {
			double a0 = 2 * Math.PI * k / FAN;
			double a1 = 2 * Math.PI * (k + 1) / FAN;
			double c0 = Math.cos(a0);
			double s0 = Math.sin(a0);
			double c1 = Math.cos(a1);
			double s1 = Math.sin(a1);
			// Ring quads start at 60% of the radius, leaving the centre empty; plain disc quads
			// start at the centre.
			double inner = ring ? 0.6 : 0.0;
			double ix0 = c0 * inner;
			double iy0 = s0 * inner;
			double ix1 = c1 * inner;
			double iy1 = s1 * inner;
			// Each fan segment is a quad whose inner edge and outer arc carry opposite alphas,
			// giving a soft edge on the side that fades out.
			put(x + ux * along * ix0 + wx * across * iy0, y + uy * along * ix0 + wy * across * iy0,
				z + uz * along * ix0 + wz * across * iy0, 0, 0, ring ? clear : colour);
			put(x + ux * along * c0 + wx * across * s0, y + uy * along * c0 + wy * across * s0,
				z + uz * along * c0 + wz * across * s0, 0, 0, ring ? colour : clear);
			put(x + ux * along * c1 + wx * across * s1, y + uy * along * c1 + wy * across * s1,
				z + uz * along * c1 + wz * across * s1, 0, 0, ring ? colour : clear);
			put(x + ux * along * ix1 + wx * across * iy1, y + uy * along * ix1 + wy * across * iy1,
				z + uz * along * ix1 + wz * across * iy1, 0, 0, ring ? clear : colour);
		}
	}
}
