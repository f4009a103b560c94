/*
 * Builds vertex and texture-coordinate buffers for a sphere mesh whose latitude span comes from
 * the bitmap's height-to-width ratio, so a wide panorama covers a band around the equator rather
 * than the whole sphere. The constructor derives the half-span once. makeVertexBuffer and
 * makeUvBuffer then walk the same latitude bands and 30-degree columns in the same order, emitting
 * twelve vertices per cell, so the two buffers line up entry for entry. getCameraYdegree scales
 * the same half-span.
 */
package me.rxt.sphere;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class PanoRenderer extends GLRendererBase {
	private static final String TAG = PanoRenderer.class.getSimpleName();
	
	/**
	 * Half the latitude span in degrees, set only in the constructor and read by all three
	 * overrides. It stays 0 when the interface returns no bitmap; then both band loops run zero
	 * times and both buffers come out empty.
	 */
	private float mLatitudeAngleHarf;

	public PanoRenderer(GLRendererInterface rendererInterface) {
		super(rendererInterface);
		Bitmap bitmap = rendererInterface.getBitmap();
		if (bitmap != null) {
			// The span scales 360 degrees of longitude by height over width. A 2:1 bitmap gives
			// aspect 0.5, span 180 and half-span 90, the full sphere; a 4:1 bitmap gives 90 and
			// 45.
			float mBmpAspect = (float)bitmap.getHeight() / bitmap.getWidth();
			float mLatitudeAngle = 360 * mBmpAspect;
			mLatitudeAngleHarf = mLatitudeAngle / 2;
			Log.d(TAG, "*** mBmpAspect = " + mBmpAspect);
			Log.d(TAG, "*** mLatitudeAngle = " + mLatitudeAngle);
		}
	}
	
	@Override
	public float getCameraYdegree() {
		// A half-span of 90 yields 135; a half-span of 45 yields 67.5.
		return mLatitudeAngleHarf * 1.5f;
	}

	@Override
	public FloatBuffer makeUvBuffer() {
		// Twelve 30-degree columns cover 360 degrees of longitude; this must match uStep in
		// makeVertexBuffer.
		float uStep = 30.0f;
		// There are always six bands per hemisphere, whatever the span. For example, 90 / 6 = 15
		// degrees. The loops stop half a step short of the span, so a sum of steps that falls just
		// short of it adds no seventh band.
		float vStep = mLatitudeAngleHarf / 6;
		// Each cell adds 12 (U, V) pairs, six for the northern quad and six for its southern
		// mirror; a half-span of 90 gives 6 bands × 12 columns × 24 floats = 1728 floats.
		List<Float> mUvsList = new ArrayList<Float>();
		/* 以下每组为一个顶点的纹理坐标(U-横坐标,V-纵坐标)，北半球和南半球各两个三角形，共12个顶点 */
		for (float v = 0.0f; v < mLatitudeAngleHarf - vStep / 2; v += vStep) {
			for (float u = 0; u < 360; u += uStep) {
				// Northern V falls from 0.5 at the equator to 0 where v + vStep reaches the
				// half-span, so the top texture row lands on the northernmost ring. These six
				// pairs follow the northern vertex order in makeVertexBuffer exactly.
				mUvsList.add(u / 360.0f);
				mUvsList.add(0.5f - ((v + vStep)/mLatitudeAngleHarf) * 0.5f);
				
				mUvsList.add(u / 360.0f);
				mUvsList.add(0.5f - ((v + 0.0f)/mLatitudeAngleHarf) * 0.5f);
				
				// At the last column U reaches exactly 1.0 (330 + 30), so the seam at 0/360 gets
				// its own vertices rather than wrapping.
				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f - ((v + 0.0f)/mLatitudeAngleHarf) * 0.5f);

				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f - ((v + 0.0f)/mLatitudeAngleHarf) * 0.5f);

				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f - ((v + vStep)/mLatitudeAngleHarf) * 0.5f);
				
				mUvsList.add(u / 360.0f);
				mUvsList.add(0.5f - ((v + vStep)/mLatitudeAngleHarf) * 0.5f);

				
				// Southern V mirrors the north, rising from 0.5 to 1, with rows in the swapped
				// order that the southern triangles use.
				mUvsList.add(u / 360.0f);
				mUvsList.add(0.5f + ((v + 0.0f)/mLatitudeAngleHarf) * 0.5f);

				mUvsList.add(u / 360.0f);
				mUvsList.add(0.5f + ((v + vStep)/mLatitudeAngleHarf) * 0.5f);
				
				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f + ((v + vStep)/mLatitudeAngleHarf) * 0.5f);

				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f + ((v + vStep)/mLatitudeAngleHarf) * 0.5f);
				
				mUvsList.add((u + uStep) / 360.0f);
				mUvsList.add(0.5f + ((v + 0.0f)/mLatitudeAngleHarf) * 0.5f);

				mUvsList.add(u / 360.0f);
				mUvsList.add(0.5f + ((v + 0.0f)/mLatitudeAngleHarf) * 0.5f);
			}
		}
		
		float[] uvs = new float[mUvsList.size()];
		for (int i=0; i<uvs.length; ++i) {
			uvs[i] = mUvsList.get(i);
		}
		
		return makeFloatBuffer(uvs);	
	}

	@Override
	public FloatBuffer makeVertexBuffer() {
		float uStep = 30.0f;
		// Same steps and loop bound as makeUvBuffer, so each vertex pairs with the UV at the same
		// index.
		float vStep = mLatitudeAngleHarf / 6;
		List<Double> mVerticesList = new ArrayList<Double>();
		
		for (double v = 0.0; v < mLatitudeAngleHarf - vStep / 2; v += vStep) {
			// 半径(南北两极为0，赤道半径为1)
			double rOffset = Math.sin(Math.toRadians(90 + v));
			// The ring radius at latitude v is cos(v), written as sin(90 + v); this is the
			// poleward ring. For v = 75 and vStep = 15 the radii are about 0.259 and 0.
			double rDegreeOffset = Math.sin(Math.toRadians(90 + v + vStep));
			
			// Y轴(左右为赤道，上下为南北极)
			double yOffset1 = Math.cos(Math.toRadians(-90 + v + vStep));	// 北极
			// The heights sin(v + vStep) and sin(v) put both rings on the unit sphere; the negated
			// copies give the mirrored southern rings.
			double yOffset2 = Math.cos(Math.toRadians(-90 + v));
			double yOffset3 = -yOffset2;
			double yOffset4 = -yOffset1;									// 南极
			
			for (int u = 0; u < 360; u += uStep) {
				// U0-底面圆环的顶点
				double x01 = -Math.sin(Math.toRadians(180 + u)) * rOffset;
				// Since -sin(180 + u) = sin(u) and cos(180 + u) = -cos(u), column u = 0 sits at
				// negative z, and u = 90 sits at positive x.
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
				// The triangles run (u, poleward), (u, equatorward), (u+1, equatorward) and then
				// (u+1, equatorward), (u+1, poleward), (u, poleward).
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
				// The southern pair negates y and swaps which ring leads in each triangle. Because
				// mirroring reverses winding, the swap keeps these triangles winding the same way
				// as the northern ones.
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
			
		// The doubles are narrowed to float here; a half-span of 90 gives 864 vertices × 3 = 2592
		// floats.
		float[] vertexs = new float[mVerticesList.size()];
		for (int i=0; i<vertexs.length; ++i) {
			vertexs[i] = mVerticesList.get(i).floatValue();
		}
		
		Log.d(TAG, "*** vertexs.length = " + vertexs.length);
		return makeFloatBuffer(vertexs); 
	}
}
