package com.mivelio.www;

import F0.i_2;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import x0.h_2;

public class SvgDrawableTranscoder implements L0.e_2 {

  @Override
  public z0.v_2 a(z0.v_2 toTranscode, h_2 options) {
    U0.g_2 svg = (U0.g_2) toTranscode.get();
    Picture picture = svg.k();
    PictureDrawable drawable = new PictureDrawable(picture);
    return new i_2(drawable);
  }
}
