/*
 * Captures the GPU vendor, renderer and OpenGL version strings when the GL surface is created. The
 * fields stay null until onSurfaceCreated has run on the GL thread, and the other two callbacks do
 * nothing.
 */
package com.elvano.bcore.module.collect.utils;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 读取GPU信息的Renderer: surface创建时记下厂商、渲染器和OpenGL版本, 由DeviceInfoUtil.getGlInfo取用<br>
 */
public class MRenderer implements GLSurfaceView.Renderer {

    public String gl_vendor;
    public String gl_renderer;
    public String gl_version;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl_vendor = gl.glGetString(GL10.GL_VENDOR);
        gl_renderer = gl.glGetString(GL10.GL_RENDERER);
        gl_version = gl.glGetString(GL10.GL_VERSION);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
