package com.mivelio.www;

import F0.i_2;

import java.io.IOException;
import java.io.InputStream;

import x0.h_2;
import x0.j_2;

public class SvgStreamDecoder implements j_2 {

    @Override
    public z0.v_2 a(Object source, int width, int height, h_2 options)
            throws IOException {
        return decode((InputStream) source, width, height, options);
    }

    public z0.v_2 decode(InputStream source, int width, int height, h_2 options) throws IOException {
        try {
            U0.g_2 svg = U0.g_2.h(source);
            if (width != Integer.MIN_VALUE) svg.q(width);
            if (height != Integer.MIN_VALUE) svg.p(height);
            return new i_2((svg));
        } catch (U0.j_2 ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean b(Object source, h_2 options) {
       return isStreamDecodable((InputStream) source, options);
    }

    public boolean isStreamDecodable(InputStream source, h_2 options) {
        return true;
    }
}
