package com.mivelio.www;

import com.bumptech.glide.request.RequestOptions;

/** The request options that ImageRequestManager keeps. */
public class ImageRequestOptions extends RequestOptions {}
