/*
 * Picasso transformation that shrinks the incoming bitmap to 40% of each side and runs a
 * RenderScript Gaussian blur of radius 20 over the smaller copy. It returns that reduced, blurred
 * bitmap and recycles the source. One RenderScript context is created per instance and reused by
 * every transform call.
 */
package com.elbelix.studio.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurBitmapTransform implements Transformation {

    private static final float BITMAP_SCALE = 0.4f;
    private final int radius = 20;

    private final RenderScript rs;

    public BlurBitmapTransform(Context context) {
        super();
        rs = RenderScript.create(context);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances compare equal, since all share the same scale and radius.
        return obj instanceof BlurBitmapTransform;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // For example, a 1000x600 source gives a 400x240 blurred result.
        int scaledWidth = Math.round(width * BITMAP_SCALE);
        int scaledHeight = Math.round(height * BITMAP_SCALE);

        // The ARGB_8888 copy gives four bytes per pixel, matching the U8_4 element the blur script
        // is created with.
        Bitmap alteredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(alteredBitmap,
                scaledWidth, scaledHeight, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
        final Allocation output = Allocation.createFromBitmap(rs, outputBitmap);

        intrinsicBlur.setRadius(radius);
        intrinsicBlur.setInput(input);
        intrinsicBlur.forEach(output);

        // The pixels must be copied back before the allocations are destroyed.
        output.copyTo(outputBitmap);
        input.destroy();
        output.destroy();
        intrinsicBlur.destroy();

        // Picasso requires a transformation that returns a new bitmap to recycle the one it was
        // given.
        bitmap.recycle();
        inputBitmap.recycle();
        return outputBitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache, so it must stay in step with equals.
        return "blur";
    }
}
