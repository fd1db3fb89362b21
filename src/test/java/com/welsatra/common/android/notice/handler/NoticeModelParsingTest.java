/*
 * Feeds JSON strings through NoticeJsonHandler with DocumentListParser and
 * UnifiedNoticesDataParser and checks how fields land in the models. This covers the "result"
 * wrapper around a page, missing fields that become empty strings, an unrecognised target type,
 * and sections that carry an "error" object instead of data.
 */
package com.welsatra.common.android.notice.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welsatra.common.android.notice.board.model.DocumentList;
import com.welsatra.common.android.notice.notification.model.NotificationList;
import com.welsatra.common.android.notice.notification.model.NotificationTarget;
import com.welsatra.common.android.notice.notification.model.NotificationTargetType;
import com.welsatra.common.android.notice.notification.model.UnifiedNoticesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeModelParsingTest {

    @Test
    public void documentListFromServerPage() throws Exception {
        // The page sits under a "result" object. The document has no body key, and getBody then
        // gives "" rather than null.
        DocumentList list = new NoticeJsonHandler<DocumentList>(new DocumentListParser()).fromJson(
                "{\"result\":{\"nextSeq\":7,\"count\":1,\"documents\":[{\"id\":\"d1\",\"revision\":2,"
                        + "\"registered\":100,\"fmtRegistered\":\"2017.01.01\",\"updated\":200,\"newBadge\":true,"
                        + "\"title\":\"Hello\"}]}}");
        assertEquals(7, list.getNextSeq());
        assertEquals(1, list.getCount());
        assertEquals("d1", list.getDocuments().get(0).getId());
        assertTrue(list.getDocuments().get(0).isNewBadge());
        assertEquals("", list.getDocuments().get(0).getBody());
    }

    @Test
    public void unifiedDataKeepsErrorsAndUnknownTargetTypes() throws Exception {
        // Each of the three sections holds either a "result" or an "error". Here notifications has
        // data while noticeNewCount and app have only errors.
        UnifiedNoticesData data = new NoticeJsonHandler<UnifiedNoticesData>(new UnifiedNoticesDataParser()).fromJson(
                "{\"notifications\":{\"result\":{\"lastRv\":3,\"count\":1,\"timestamp\":9,\"notifications\":["
                        + "{\"id\":1,\"revision\":3,\"status\":\"open\",\"open\":0,\"close\":99,\"type\":\"banner\",\"format\":1,"
                        + "\"targets\":[{\"type\":\"appVer\",\"value\":\"1.0\",\"condition\":\"ge\"},"
                        + "{\"type\":\"osName\",\"value\":\"x\",\"condition\":\"eq\"}]}]}},"
                        + "\"noticeNewCount\":{\"error\":{\"errorCode\":\"E1\",\"errorMessage\":\"no board\",\"timestamp\":5}},"
                        + "\"app\":{\"error\":{\"errorCode\":\"E2\",\"timestamp\":6}}}");
        NotificationList notifications = data.notifications;
        assertEquals(3, notifications.getLastRv());
        assertFalse(notifications.isInternal());
        NotificationTarget appVer = notifications.getNotifications().get(0).getTargets().get(0);
        assertEquals(NotificationTargetType.appVer, appVer.getType());
        assertEquals("ge", appVer.getCondition());
        // The second target's "osName" comes back as NotificationTargetType.undefined instead of
        // failing the parse.
        assertEquals(NotificationTargetType.undefined,
                notifications.getNotifications().get(0).getTargets().get(1).getType());
        // A section that has only an error leaves its data field null and fills the matching error
        // with code and message.
        assertNull(data.newCount);
        assertEquals("E1", data.newCountError.getErrorCode());
        assertEquals("no board", data.newCountError.getErrorMessage());
        // The app error has no errorMessage key, and the parser gives "" instead of null.
        assertEquals("", data.appInfoError.getErrorMessage());
    }
}
