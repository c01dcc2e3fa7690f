/*
 * Shows video frames on a GLSurfaceView by uploading each planar YUV 4:2:0 frame as three
 * one-byte-per-pixel textures, which the shader converts to RGB per pixel. render() copies the
 * frame into a buffer the renderer owns and marks it changed under the object's lock. onDrawFrame
 * runs on the GL thread and takes the same lock to upload only a changed frame, then draws the
 * full-view strip. onSurfaceCreated builds the program, textures and vertex bindings that every
 * later draw relies on.
 */
package com.melbelio.FindCam.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the latest decoded frame (planar YUV 4:2:0: Y, then U, then V) over the whole surface,
 * converting it to RGB in the fragment shader. render is called from the decode thread, the
 * drawing runs on the GL thread.
 */
public class FrameRenderer implements GLSurfaceView.Renderer {
	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTexCoord;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_Position = aPosition;\n" +
			"  vTexCoord = aTexCoord;\n" +
			"}\n";
	// BT.601 video range
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTexCoord;\n" +
			"uniform sampler2D yTex;\n" +
			"uniform sampler2D uTex;\n" +
			"uniform sampler2D vTex;\n" +
			"void main() {\n" +
			"  float y = 1.164 * (texture2D(yTex, vTexCoord).r - 0.0625);\n" +
			"  float u = texture2D(uTex, vTexCoord).r - 0.5;\n" +
			"  float v = texture2D(vTex, vTexCoord).r - 0.5;\n" +
			"  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
			"}\n";
	// x, y, s, t of a strip covering the view; the first image row is at the top
	private static final float[] QUAD = {
			-1f, -1f, 0f, 1f,
			1f, -1f, 1f, 1f,
			-1f, 1f, 0f, 0f,
			1f, 1f, 1f, 0f,
	};

	private GLSurfaceView view;
	private FloatBuffer quad;
	private int program;
	private int[] textures = new int[3];
	private byte[] frame = null;
	private int frameWidth, frameHeight;
	private boolean frameChanged = false;
	private boolean released = false;

	public FrameRenderer(GLSurfaceView view) {
		this.view = view;
		// A direct buffer in native byte order, as GL vertex arrays need; 16 floats of 4 bytes
		// make 64 bytes.
		quad = ByteBuffer.allocateDirect(QUAD.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
	}

	/**
	 * Keeps a copy of the frame and asks the view to draw it.
	 */
	public void render(byte[] yuv, int width, int height) {
		synchronized (this) {
			if (released) return;
			// Chroma planes are half width and half height, rounded down, so 640x480 gives 307200
			// + 2 × 76800 = 460800 bytes. yuv must hold at least that many bytes or arraycopy
			// throws, and the buffer is replaced only when the size changes.
			int size = width * height + 2 * (width / 2) * (height / 2);
			if (frame == null || frame.length != size) frame = new byte[size];
			System.arraycopy(yuv, 0, frame, 0, size);
			frameWidth = width;
			frameHeight = height;
			frameChanged = true;
		}
		view.requestRender();
	}

	public void release() {
		synchronized (this) {
			released = true;
			// From here render() ignores frames and onDrawFrame only clears to black.
			frame = null;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		// glUniform1i below sets uniforms of the program in use, so this call must come first.
		GLES20.glUseProgram(program);
		GLES20.glGenTextures(3, textures, 0);
		String[] samplers = { "yTex", "uTex", "vTex" };
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			// Unit i holds plane i, so yTex reads unit 0, uTex unit 1 and vTex unit 2; upload()
			// selects the same unit for each plane.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
		}
		// Plane rows are tightly packed; with the default alignment of 4, a chroma width such as
		// 321 would be read as if each row were padded to 324.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		quad.position(0);
		// A stride of 16 bytes is one vertex of four floats; the buffer position picks the first
		// float, 0 for x, y and 2 for s, t.
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(position);
		quad.position(2);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		synchronized (this) {
			// a new context has empty textures: upload the kept frame again
			frameChanged = frame != null;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			if (frame == null) return;
			if (frameChanged) {
				int ySize = frameWidth * frameHeight;
				int chromaWidth = frameWidth / 2, chromaHeight = frameHeight / 2;
				// For 640x480 the planes start at 0, 307200 and 307200 + 76800 = 384000.
				upload(0, 0, frameWidth, frameHeight);
				upload(1, ySize, chromaWidth, chromaHeight);
				upload(2, ySize + chromaWidth * chromaHeight, chromaWidth, chromaHeight);
				frameChanged = false;
			}
		}
		// Draws outside the lock from the textures last uploaded, so render() is not held up by
		// the draw call.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private void upload(int plane, int offset, int width, int height) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + plane);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[plane]);
		// GL_LUMINANCE copies each byte into r, g and b, which is why the shader reads .r of every
		// plane.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offset, width * height));
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
