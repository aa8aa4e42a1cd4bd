/*
 * Uses Robolectric's application context to check two CommonUtils rules: which reply strings count
 * as JSON, and how the search history stores, orders, limits and clears its entries.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.content.Context;

import com.ralnozo.sjtvim.sjtv.bean.HistoricBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsRulesTest {

    /** The HTTP helpers take a reply only when it is JSON-shaped (an object or an array). */
    @Test
    public void jsonCheck() {
        // Whitespace around the JSON text is accepted.
        assertTrue(CommonUtils.isJsonString(" {\"code\":10000}\n"));
        assertTrue(CommonUtils.isJsonString("[1,2]"));
        assertFalse(CommonUtils.isJsonString("<html>502 Bad Gateway</html>"));
        // A cut-off object is refused even though it starts with a brace, so more than the first
        // character decides.
        assertFalse(CommonUtils.isJsonString("{\"code\":"));
        // Empty and null input both give false.
        assertFalse(CommonUtils.isJsonString(""));
        assertFalse(CommonUtils.isJsonString(null));
    }

    /**
     * Joins the record texts with single spaces and trims the result, so a whole list compares as
     * one string.
     */
    private static String texts(List<HistoricBean> records) {
        StringBuilder s = new StringBuilder();
        for (HistoricBean record : records) {
            s.append(record.getText()).append(' ');
        }
        return s.toString().trim();
    }

    /** The search screens' history: newest first, a repeated search moves to the front, ten shown, cleared on demand. */
    @Test
    public void searchHistoryRecords() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(0, CommonUtils.getHistoryRecords(app).size());
        CommonUtils.addHistoryRecord(app, "公交");
        CommonUtils.addHistoryRecord(app, "新闻");
        // Repeating a search moves it to the front instead of adding a second entry.
        CommonUtils.addHistoryRecord(app, "公交");
        assertEquals("公交 新闻", texts(CommonUtils.getHistoryRecords(app)));
        for (int i = 1; i <= 10; i++) {
            CommonUtils.addHistoryRecord(app, "k" + i);
        }
        // Twelve distinct searches leave ten, newest first; the two oldest, 公交 and 新闻, are gone.
        assertEquals("k10 k9 k8 k7 k6 k5 k4 k3 k2 k1", texts(CommonUtils.getHistoryRecords(app)));
        CommonUtils.clearHistoryRecords(app);
        assertEquals(0, CommonUtils.getHistoryRecords(app).size());
    }
}
