package com.mivelio.www;

import G0.o_2;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.h_2;
import com.bumptech.glide.l_2;
import com.bumptech.glide.m_2;

import z0.j_2;

public class ImageRequestBuilder extends l_2 implements Cloneable {

    ImageRequestBuilder(com.bumptech.glide.c_2 glide, m_2 requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder a(O0.a_2 requestOptions) {
        return (ImageRequestBuilder) super.a(requestOptions);
    }

    @Override
    public ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public ImageRequestBuilder h(Class to) {
        return (ImageRequestBuilder) super.h(to);
    }

    @Override
    public ImageRequestBuilder i(j_2 transcoder) {
        return (ImageRequestBuilder) super.i(transcoder);
    }

    @Override
    public ImageRequestBuilder j(o_2 encoder) {
        return (ImageRequestBuilder) super.j(encoder);
    }

    @Override
    public ImageRequestBuilder u0(O0.e_2 requestListener) {
        return (ImageRequestBuilder) super.u0(requestListener);
    }

    @Override
    public ImageRequestBuilder v0(Uri uri) {
        return (ImageRequestBuilder) super.v0(uri);
    }

    @Override
    public ImageRequestBuilder w0(Object model) {
        return (ImageRequestBuilder) super.w0(model);
    }

    @Override
    public ImageRequestBuilder N() {
        return (ImageRequestBuilder) super.N();
    }

    @Override
    public ImageRequestBuilder O() {
        return (ImageRequestBuilder) super.O();
    }

    @Override
    public ImageRequestBuilder P() {
        return (ImageRequestBuilder) super.P();
    }

    @Override
    public ImageRequestBuilder Q() {
        return (ImageRequestBuilder) super.Q();
    }

    @Override
    public ImageRequestBuilder T(int overrideWidth, int overrideHeight) {
        return (ImageRequestBuilder) super.T(overrideWidth, overrideHeight);
    }

    @Override
    public ImageRequestBuilder U(h_2 priority) {
        return (ImageRequestBuilder) super.U(priority);
    }

    @Override
    public ImageRequestBuilder Y(x0.g_2 option, Object value) {
        return (ImageRequestBuilder) super.Y(option, value);
    }

    @Override
    public ImageRequestBuilder Z(x0.f_2 key) {
        return (ImageRequestBuilder) super.Z(key);
    }

    @Override
    public ImageRequestBuilder a0(float sizeMultiplier) {
        return (ImageRequestBuilder) super.a0(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder b0(boolean skipMemoryCache) {
        return (ImageRequestBuilder) super.b0(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder e0(x0.l_2 transformation) {
        return (ImageRequestBuilder) super.e0(transformation);
    }

    @Override
    public ImageRequestBuilder g0(boolean isRequired) {
        return (ImageRequestBuilder) super.g0(isRequired);
    }

    @Override
    public ImageRequestBuilder h0(O0.e_2 requestListener) {
        return (ImageRequestBuilder) super.h0(requestListener);
    }
}
