/*
 * Plain JUnit checks, without Robolectric, of ServerSetting's uptime text and its average
 * partition usage.
 */
package com.alrelix.flussonicmonitor;

import static org.junit.Assert.assertEquals;

import com.alrelix.flussonicmonitor.objects.ServerSetting;

import org.junit.Test;

public class ServerSettingTest {

    @Test
    public void uptimeReadsAsDaysHoursMinutesSeconds() {
        ServerSetting server = new ServerSetting();
        // 90061 s is 86400 (1 day) + 3600 (1 hour) + 60 (1 minute) + 1 s. Hours, minutes and
        // seconds are padded to two digits.
        server.setUptime(90061);
        assertEquals("1 d 01 h 01 min 01 s", server.getHumanReadableUptime());
    }

    @Test
    public void partitionsUsageIsTheTruncatedAverageOrZero() {
        ServerSetting server = new ServerSetting();
        // An empty partitions list gives 0.
        assertEquals(0, server.getPartitionsUsage());
        for (int usage : new int[] {10, 20, 25}) {
            ServerSetting.Partition partition = new ServerSetting.Partition();
            partition.setUsage(usage);
            server.partitions.add(partition);
        }
        // (10 + 20 + 25) / 3 is 18.33, which truncates to 18.
        assertEquals(18, server.getPartitionsUsage());
    }
}
