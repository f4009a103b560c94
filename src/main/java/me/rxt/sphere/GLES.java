package me.rxt.sphere;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * The GLES 2.0 program that draws a textured mesh: each position is placed by pMatrix * mMatrix
 * and coloured from the texture unit at its texture coordinate.
 */
public class GLES {
    private static final String VERTEX_SHADER =
            "uniform mat4 pMatrix;\n" +
            "uniform mat4 mMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec2 uv;\n" +
            "varying vec2 vUv;\n" +
            "void main() {\n" +
            "    gl_Position = pMatrix * mMatrix * position;\n" +
            "    vUv = uv;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D texture;\n" +
            "varying vec2 vUv;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(texture, vUv);\n" +
            "}\n";

    public static int positionHandle;
    public static int uvHandle;
    public static int texHandle;
    public static int pMatrixHandle;
    public static int mMatrixHandle;

    public static float[] pMatrix = new float[16];
    public static float[] mMatrix = new float[16];

    public static void makeProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);

        positionHandle = GLES20.glGetAttribLocation(program, "position");
        uvHandle = GLES20.glGetAttribLocation(program, "uv");
        texHandle = GLES20.glGetUniformLocation(program, "texture");
        pMatrixHandle = GLES20.glGetUniformLocation(program, "pMatrix");
        mMatrixHandle = GLES20.glGetUniformLocation(program, "mMatrix");
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Multiplies m by a perspective projection, as GLU's gluPerspective does.
     */
    public static void gluPerspective(float[] m, float fovy, float aspect, float zNear, float zFar) {
        float[] projection = new float[16];
        Matrix.perspectiveM(projection, 0, fovy, aspect, zNear, zFar);
        multiply(m, projection);
    }

    /**
     * Multiplies m by a viewing transformation, as GLU's gluLookAt does.
     */
    public static void gluLookAt(float[] m, float eyeX, float eyeY, float eyeZ,
                                 float centerX, float centerY, float centerZ,
                                 float upX, float upY, float upZ) {
        float[] lookAt = new float[16];
        Matrix.setLookAtM(lookAt, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
        multiply(m, lookAt);
    }

    // m = m * r; multiplyMM's result must not overlap its operands, so m is copied first.
    private static void multiply(float[] m, float[] r) {
        Matrix.multiplyMM(m, 0, m.clone(), 0, r, 0);
    }
}
