package com.mivelio.www;

import P0.h_2;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import z0.q_2;

public class HardwareLayerListener implements O0.e_2 {
    @Override
    public boolean a(Object resource, Object model, h_2 target, x0.a_2 dataSource, boolean isFirstResource) {
        return applySoftwareLayer((PictureDrawable) resource, model, target, dataSource, isFirstResource);
    }

    @Override
    public boolean b(q_2 e, Object model, h_2 target, boolean isFirstResource) {
        ImageView targetImageView = (ImageView) ((P0.e_2) target).m();
        targetImageView.setLayerType(View.LAYER_TYPE_NONE, null);

        return false;
    }

    public boolean applySoftwareLayer(
            PictureDrawable resource, Object model, h_2 target,
            x0.a_2 dataSource, boolean isFirstResource
    ) {
        ImageView targetImageView = (ImageView) ((P0.e_2) target).m();
        targetImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return false;
    }
}
