/*
 * Checks, under Robolectric, three AppUtils helpers: which links count as supported, how a file
 * extension is read from a URL, and how a quality label maps to an extension.
 */
package com.david.downloadvideo.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void supportedLinksAreThoseOfTheSitesThatTheAppOpens() {
        assertTrue(AppUtils.checkSupportUrl("http://m.tv.zing.vn/video/abc.html"));
        assertFalse(AppUtils.checkSupportUrl("http://news.zing.vn/abc.html"));
        // A host that only ends in or merely contains a supported site's name is rejected, as is a
        // link with no scheme.
        assertFalse(AppUtils.checkSupportUrl("http://notyoutube.com/watch?v=abc"));
        assertFalse(AppUtils.checkSupportUrl("http://youtube.com.example/watch?v=abc"));
        assertFalse(AppUtils.checkSupportUrl("youtube.com/watch?v=abc"));
    }

    @Test
    public void extensionComesFromThePathThenTheMimeValue() {
        // The ".mp3" in the path wins over the mime query value.
        assertEquals("mp3", AppUtils.getMimeType("http://media.example/a/song.mp3?mime=video%2Fmp4"));
        assertEquals("", AppUtils.getMimeType("http://media.example/get?id=1"));
        assertEquals("", AppUtils.getMimeType("http://media.example/"));
    }

    @Test
    public void labelNamesTheExtensionElseMp3() {
        assertEquals("mp4", AppUtils.getMimeTypeMp3("MP4 480p"));
        // A label naming no known extension falls back to "mp3".
        assertEquals("mp3", AppUtils.getMimeTypeMp3("320kbps"));
    }
}
