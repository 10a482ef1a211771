package com.mivelio.www;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.m_2;
import com.bumptech.glide.manager.l_2;
import com.bumptech.glide.manager.r_2;

public class ImageRequestManager extends m_2 {

    public ImageRequestManager(
            com.bumptech.glide.c_2 glide, l_2 lifecycle, r_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public ImageRequestBuilder l(Class resourceClass) {
        return new ImageRequestBuilder(b, this, resourceClass, c);
    }

    @Override
    public ImageRequestBuilder m() {
        return (ImageRequestBuilder) super.m();
    }

    @Override
    public ImageRequestBuilder n() {
        return (ImageRequestBuilder) super.n();
    }

    @Override
    public ImageRequestBuilder s(Uri uri) {
        return (ImageRequestBuilder) super.s(uri);
    }

    @Override
    protected void x(O0.f_2 requestOptions) {
        if (requestOptions instanceof ImageRequestOptions) {
            super.x(requestOptions);
        } else {
            super.x(new ImageRequestOptions().a(requestOptions));
        }
    }
}
