package com.mivelio.www;

import com.bumptech.glide.request.RequestOptions;

/** The app's own request options, which ImageRequestManager keeps every request's options as. */
public class ImageRequestOptions extends RequestOptions {}
