package com.ixrenix.enginesdk.camera.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import org.opencv.core.Mat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws a fixed translucent quad over the top-left quarter width and quarter height of the
 * viewport. It needs the GL context that built it to be current.
 */
public class MosaicPreview {
    private FloatBuffer mVertexBuffer;
    private ShortBuffer mDrawListBuffer;
    private int mProgram;

    static final int COORDS_PER_VERTEX = 3;
    /**
     * Clip-space corners: x from -1 to -0.5 and y from 0.5 to 1.
     */
    static float squareCoords[] = {
            -1f, 1.0f, 0.0f,
            -0.5f, 1f, 0.0f,
            -0.5f, 0.5f, 0.0f,
            -1f, 0.5f, 0.0f
    };
    /**
     * Two triangles sharing the diagonal from corner 0 to corner 2.
     */
    private short drawOrder[] = {0, 3, 2, 0, 2, 1};

    private final String vertexShaderCode =
            "attribute vec4 vPosition;" +
                    "void main() {" +
                    "  gl_Position = vPosition;" +
                    "}";

    private final String fragmentShaderCode =
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";

    /**
     * With alpha 0.5 and additive blending, each channel adds half its value. For example, red
     * adds about 0.32.
     */
    float color[] = {0.63671875f, 0.36953124f, 0.22265625f, 0.5f};
    private String TAG = "Square2";


    /**
     * 12 bytes: three floats of 4 bytes.
     */
    private int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per coordinate


    public MosaicPreview() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        // create empty OpenGL ES Program
        mProgram = GLES20.glCreateProgram();

        // add the vertex shader to program
        GLES20.glAttachShader(mProgram, vertexShader);

        // add the fragment shader to program
        GLES20.glAttachShader(mProgram, fragmentShader);

        // creates OpenGL ES program executables
        GLES20.glLinkProgram(mProgram);
    }

    int loadShader(int type, String shaderCode) {
        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    public void draw(int textureId, Mat mat) {
        if (mat == null) return;
        // The frame only decides whether the quad is drawn. A null or empty Mat skips the draw.
        // The caller keeps the Mat and frees it; no wrapper of its address is made here.
        if (mat.empty()) return;

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                squareCoords.length * 4);
        // GL reads these from native memory, so the buffers must be direct and in native byte
        // order.
        bb.order(ByteOrder.nativeOrder());
        mVertexBuffer = bb.asFloatBuffer();
        mVertexBuffer.put(squareCoords);
        ((Buffer) mVertexBuffer).position(0);

        ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        mDrawListBuffer = dlb.asShortBuffer();
        mDrawListBuffer.put(drawOrder);
        ((Buffer) mDrawListBuffer).position(0);

        // Add program to OpenGL ES environment
        GLES20.glUseProgram(mProgram);

        // Blending stays enabled and depth testing disabled after this returns, so later draws in
        // this context inherit them.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        // get handle to vertex shader's vPosition member
        int mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, mVertexBuffer);

        // get handle to fragment shader's vColor member
        int mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");

        // Set color for drawing the triangle
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        // Draw the square
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, drawOrder.length,
                GLES20.GL_UNSIGNED_SHORT, mDrawListBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
    }
}
