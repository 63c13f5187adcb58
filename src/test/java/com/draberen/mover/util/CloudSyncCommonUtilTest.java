package com.draberen.mover.util;

import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncCommonUtilTest {
    @Test
    public void httpDateNamesTheWeekdayOfItsGmtDate() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // At any moment one of these zones is on another day than GMT.
            for (String id : new String[]{"Etc/GMT+12", "Pacific/Kiritimati"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                // Parsing checks that the weekday is the date's own.
                DateTimeFormatter.RFC_1123_DATE_TIME.parse(CloudSyncCommonUtil.getHttpDate());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
