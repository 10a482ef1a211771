/*
 * Glide request listener that sets the layer type of the target ImageView when a load ends:
 * software rendering after a successful load, no layer after a failure. Both callbacks return
 * false, so Glide still puts the resource or error drawable into the target itself.
 */
package com.mivelio.www;

import com.bumptech.glide.request.target.Target;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;

public class HardwareLayerListener implements com.bumptech.glide.request.RequestListener {
    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        // The cast requires a PictureDrawable resource, such as the one SvgDrawableTranscoder
        // builds; any other resource type throws ClassCastException.
        return applySoftwareLayer((PictureDrawable) resource, model, target, dataSource, isFirstResource);
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        ImageView targetImageView = (ImageView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
        targetImageView.setLayerType(View.LAYER_TYPE_NONE, null);

        return false;
    }

    public boolean applySoftwareLayer(
            PictureDrawable resource, Object model, Target target,
            com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource
    ) {
        ImageView targetImageView = (ImageView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
        targetImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return false;
    }
}
