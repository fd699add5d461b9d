/*
 * Tests the parser for video and platform config answers. A JSON object whose result array holds
 * entries becomes one VideoInfoBean per entry, and absent title or url fields read as empty
 * strings. Input that is not JSON, is not an object, or lacks a result array gives an empty list.
 * Config that is an object or an empty array gives null.
 */
package com.prilevio.plat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilevio.plat.support.Video.bean.VideoInfoBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpReponseDataParserTest {

    @Test
    public void videosAreReadFromResultWithMissingFieldsEmpty() {
        // The second entry holds only an id, so it checks the defaults used for a missing title
        // and url.
        ArrayList<VideoInfoBean> videos = HttpReponseDataParser.parserVideoInfo(
                "{\"code\":\"1000\",\"result\":[{\"title\":\"A\",\"pic\":\"https://h/a.png\",\"url\":\"https://h/a.mp4\"},{\"id\":\"2\"}]}");
        assertEquals(2, videos.size());
        assertEquals("A", videos.get(0).getVideoTitle());
        assertEquals("https://h/a.png", videos.get(0).getVideoImagePath());
        assertEquals("https://h/a.mp4", videos.get(0).getVideoUrl());
        assertEquals("", videos.get(1).getVideoTitle());
        assertEquals("", videos.get(1).getVideoUrl());
    }

    @Test
    public void malformedOrResultlessVideoAnswersGiveAnEmptyList() {
        // The inputs cover non-JSON text, an empty string, a top-level array, an object without
        // result, an empty result array, and a result that is a string rather than an array.
        for (String body : new String[]{"not json", "", "[]", "{}", "{\"result\":[]}", "{\"result\":\"x\"}"}) {
            assertTrue(body, HttpReponseDataParser.parserVideoInfo(body).isEmpty());
        }
    }

    @Test
    public void malformedOrEmptyConfigGivesNull() {
        // Config must be a non-empty JSON array; an object fails here and an empty array fails on
        // the next line.
        assertNull(HttpReponseDataParser.parserPlatformConfigData("{\"not\":\"an array\"}"));
        assertNull(HttpReponseDataParser.parserPlatformConfigData("[]"));
    }
}
