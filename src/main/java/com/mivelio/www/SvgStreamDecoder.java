/*
 * Glide decoder that parses an InputStream as SVG and returns the parsed document in a
 * SimpleResource for SvgDrawableTranscoder to render; the Object-typed overrides cast their source
 * to InputStream and delegate.
 */
package com.mivelio.www;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

public class SvgStreamDecoder implements ResourceDecoder {

    @Override
    public com.bumptech.glide.load.engine.Resource decode(Object source, int width, int height, Options options)
            throws IOException {
        return decode((InputStream) source, width, height, options);
    }

    public com.bumptech.glide.load.engine.Resource decode(InputStream source, int width, int height, Options options) throws IOException {
        try {
            com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromInputStream(source);
            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL; only a real size replaces the
            // document's own, e.g. width 300 sets the document width to 300.
            if (width != Integer.MIN_VALUE) svg.setDocumentWidth(width);
            if (height != Integer.MIN_VALUE) svg.setDocumentHeight(height);
            return new SimpleResource(svg);
        } catch (com.caverock.androidsvg.SVGParseException ex) {
            // Wrapping the parse error in IOException lets Glide treat it as a failed load.
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean handles(Object source, Options options) {
       return isStreamDecodable((InputStream) source, options);
    }

    public boolean isStreamDecodable(InputStream source, Options options) {
        // Any stream is accepted here; data that is not SVG fails later, in decode.
        return true;
    }
}
