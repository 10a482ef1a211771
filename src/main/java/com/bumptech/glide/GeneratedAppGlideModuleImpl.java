/*
 * Teaches Glide to load SVG files: a fetched InputStream is decoded into an SVG and then
 * transcoded into a PictureDrawable. It also makes every RequestManager that Glide creates an
 * ImageRequestManager, and excludes no other modules.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.caverock.androidsvg.SVG;
import com.mivelio.www.ImageRequestManager;
import com.mivelio.www.SvgDrawableTranscoder;
import com.mivelio.www.SvgStreamDecoder;

import java.io.InputStream;
import java.util.*;

/** The app's Glide module, found by Glide under this name: SVG loading and the app's ImageRequestManager. */
public final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  public GeneratedAppGlideModuleImpl(Context context) {}

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    // Both steps are needed for a load requested as PictureDrawable: the decoder reads the stream
    // into an SVG, and the transcoder turns that SVG into the drawable.
    registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
        .append(InputStream.class, SVG.class, new SvgStreamDecoder());
  }

  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return ImageRequestManager::new;
  }
}
