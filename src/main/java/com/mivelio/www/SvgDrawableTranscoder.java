/*
 * Converts the SVG resource from SvgStreamDecoder into a displayable drawable: the SVG is rendered
 * once into a Picture, wrapped in a PictureDrawable and returned as a SimpleResource. A resource
 * that is not an SVG fails the cast.
 */
package com.mivelio.www;

import com.bumptech.glide.load.resource.SimpleResource;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;

public class SvgDrawableTranscoder implements com.bumptech.glide.load.resource.transcode.ResourceTranscoder {

  @Override
  public com.bumptech.glide.load.engine.Resource transcode(com.bumptech.glide.load.engine.Resource toTranscode, Options options) {
    com.caverock.androidsvg.SVG svg = (com.caverock.androidsvg.SVG) toTranscode.get();
    Picture picture = svg.renderToPicture();
    PictureDrawable drawable = new PictureDrawable(picture);
    return new SimpleResource(drawable);
  }
}
