/*
 * Checks that GifStyleable's index constants select the app's own gif attributes. An attribute set
 * with loopCount 3 and isOpaque true is resolved against both the GifView and GifTextureView
 * arrays. A wrong index would return the fallback instead, 0 or false, and fail the test.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.droidsonroids.gif.GifStyleable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GifStyleableTest {
    @Test
    public void indexesTheAppsGifAttributes() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.loopCount, "3").addAttribute(R.attr.isOpaque, "true").build();
        TypedArray gifView = context.obtainStyledAttributes(set, GifStyleable.GifView);
        assertEquals(3, gifView.getInt(GifStyleable.GifView_loopCount, 0));
        // Each TypedArray is recycled after its read, before the next one is obtained.
        gifView.recycle();
        TypedArray textureView = context.obtainStyledAttributes(set, GifStyleable.GifTextureView);
        assertTrue(textureView.getBoolean(GifStyleable.GifTextureView_isOpaque, false));
        textureView.recycle();
    }
}
