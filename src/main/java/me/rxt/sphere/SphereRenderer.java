/*
 * Builds a full unit-sphere mesh from fixed steps of 15 degrees of latitude and 30 of longitude,
 * with texture coordinates that stretch the whole texture from pole to pole. makeVertexBuffer and
 * makeUvBuffer walk the same 6 × 12 grid of cells in the same order. Each cell gives a northern
 * quad and its southern mirror, so entry n of one buffer belongs with entry n of the other. The
 * renderer interface is only passed on to the base class.
 */
package me.rxt.sphere;

import android.util.Log;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class SphereRenderer extends GLRendererBase {
	private static final String TAG = SphereRenderer.class.getSimpleName();
	
	public SphereRenderer(GLRendererInterface rendererInterface) {
		super(rendererInterface);
	}

	@Override
	public float getCameraYdegree() {
		// A fixed camera angle that does not depend on any bitmap.
		return 60.0f;
	}

	@Override
	public FloatBuffer makeUvBuffer() {
		float uStep = 30.0f;
		// Fifteen is exact in float, so v hits 90 exactly and stops after six bands per
		// hemisphere; likewise u stops after twelve columns.
		float vStep = 15.0f;
		List<Float> mUvsList = new ArrayList<Float>();
		/* 以下每组为一个顶点的纹理坐标(U-横坐标,V-纵坐标)，北半球和南半球各两个三角形，共12个顶点 */
		for (float v = 0.0f; v < 90.0f; v += vStep) {
			for (float u = 0; u < 360; u += uStep) {
				mUvsList.add(u / 360.0f);
				// V maps latitude linearly, from 0.5 at the equator to 0 at the north pole; the
				// band 75..90 spans V from about 0.0833 to 0.
				mUvsList.add(0.5f - ((v + vStep)/90.0f) * 0.5f);
				
				mUvsList.add(u / 360.0f);
				mUvsList.add(0.5f - ((v + 0.0f)/90.0f) * 0.5f);
				
				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f - ((v + 0.0f)/90.0f) * 0.5f);

				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f - ((v + 0.0f)/90.0f) * 0.5f);

				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f - ((v + vStep)/90.0f) * 0.5f);
				
				mUvsList.add(u / 360.0f);
				mUvsList.add(0.5f - ((v + vStep)/90.0f) * 0.5f);

				
				mUvsList.add(u / 360.0f);
				// Southern V runs from 0.5 at the equator to 1 at the south pole, in the row order
				// the southern triangles use in makeVertexBuffer.
				mUvsList.add(0.5f + ((v + 0.0f)/90.0f) * 0.5f);

				mUvsList.add(u / 360.0f);
				mUvsList.add(0.5f + ((v + vStep)/90.0f) * 0.5f);
				
				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f + ((v + vStep)/90.0f) * 0.5f);

				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f + ((v + vStep)/90.0f) * 0.5f);
				
				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f + ((v + 0.0f)/90.0f) * 0.5f);

				mUvsList.add(u / 360.0f);
				mUvsList.add(0.5f + ((v + 0.0f)/90.0f) * 0.5f);
			}
		}
		
		// That is 6 bands × 12 columns × 12 vertices × 2 = 1728 floats.
		float[] uvs = new float[mUvsList.size()];
		for (int i=0; i<uvs.length; ++i) {
			uvs[i] = mUvsList.get(i);
		}
		
		return makeFloatBuffer(uvs);	
	}

	@Override
	public FloatBuffer makeVertexBuffer() {
		float uStep = 30.0f;
		// These steps must equal those in makeUvBuffer, or vertices and texture coordinates stop
		// lining up.
		float vStep = 15.0f;
		List<Double> mVerticesList = new ArrayList<Double>();
		
		for (double v = 0.0f; v < 90.0f; v += vStep) {
			// 半径(南北两极为0，赤道半径为1)
			double rOffset = Math.sin(Math.toRadians(90 + v));
			// Radii cos(v) and cos(v + 15); the last band ends at cos 90, zero up to rounding,
			// which closes the mesh at each pole.
			double rDegreeOffset = Math.sin(Math.toRadians(90 + v + vStep));
			
			// Y轴(左右为赤道，上下为南北极)
			double yOffset1 = Math.cos(Math.toRadians(-90 + v + vStep));	// 北极
			// Heights sin(v + 15) and sin(v); since cos² + sin² = 1, every vertex lies on the unit
			// sphere.
			double yOffset2 = Math.cos(Math.toRadians(-90 + v));
			double yOffset3 = -yOffset2;
			double yOffset4 = -yOffset1;										// 南极
			
			for (int u = 0; u < 360; u += uStep) {
				// U0-底面圆环的顶点
				double x01 = -Math.sin(Math.toRadians(180 + u)) * rOffset;
				// Column u lands at (r·sin u, −r·cos u) in the x–z plane.
				double z01 = Math.cos(Math.toRadians(180 + u)) * rOffset;
				
				// U1-中间圆环的顶点
				double x11 = -Math.sin(Math.toRadians(180 + u)) * rDegreeOffset;
				double z11 = Math.cos(Math.toRadians(180 + u)) * rDegreeOffset;
				double x10 = -Math.sin(Math.toRadians(180 + u + uStep)) * rDegreeOffset;
				double z10 = Math.cos(Math.toRadians(180 + u + uStep)) * rDegreeOffset;
				
				double x00 = -Math.sin(Math.toRadians(180 + u + uStep)) * rOffset;
				double z00 = Math.cos(Math.toRadians(180 + u + uStep)) * rOffset;
				
				// First half sphere  (北极一半)
				mVerticesList.add((x11) * 1.0f);
				// The two northern triangles split the cell along the diagonal from (u+1,
				// equatorward) to (u, poleward).
				mVerticesList.add(yOffset1 * 1.0f);
				mVerticesList.add((z11) * 1.0f);
				
				mVerticesList.add((x01) * 1.0f);
				mVerticesList.add(yOffset2 * 1.0f);
				mVerticesList.add((z01) * 1.0f);
				
				mVerticesList.add((x00) * 1.0f);
				mVerticesList.add(yOffset2 * 1.0f);
				mVerticesList.add((z00) * 1.0f);
				
				mVerticesList.add((x00) * 1.0f);
				mVerticesList.add(yOffset2 * 1.0f);
				mVerticesList.add((z00) * 1.0f);
				
				mVerticesList.add((x10) * 1.0f);
				mVerticesList.add(yOffset1 * 1.0f);
				mVerticesList.add((z10) * 1.0f);
				
				mVerticesList.add((x11) * 1.0f);
				mVerticesList.add(yOffset1 * 1.0f);
				mVerticesList.add((z11) * 1.0f);		
				
				// Second half sphere  (南极一半)
				mVerticesList.add((x01) * 1.0f);
				// The mirrored cell sits below the equator with y negated and the ring order
				// swapped, so its winding matches the north.
				mVerticesList.add(yOffset3 * 1.0f);
				mVerticesList.add((z01) * 1.0f);

				mVerticesList.add((x11) * 1.0f);
				mVerticesList.add(yOffset4 * 1.0f);
				mVerticesList.add((z11) * 1.0f);
			
				mVerticesList.add((x10) * 1.0f);
				mVerticesList.add(yOffset4 * 1.0f);
				mVerticesList.add((z10) * 1.0f);

				mVerticesList.add((x10) * 1.0f);
				mVerticesList.add(yOffset4 * 1.0f);
				mVerticesList.add((z10) * 1.0f);

				mVerticesList.add((x00) * 1.0f);
				mVerticesList.add(yOffset3 * 1.0f);
				mVerticesList.add((z00) * 1.0f);

				mVerticesList.add((x01) * 1.0f);
				mVerticesList.add(yOffset3 * 1.0f);
				mVerticesList.add((z01) * 1.0f);	
			}
		}
			
		// The array holds 2592 floats: 864 vertices of three coordinates each.
		float[] vertexs = new float[mVerticesList.size()];
		for (int i=0; i<vertexs.length; ++i) {
			vertexs[i] = mVerticesList.get(i).floatValue();
		}
		
		Log.d(TAG, "*** vertexs.length = " + vertexs.length);
		return makeFloatBuffer(vertexs); 
	}
}
