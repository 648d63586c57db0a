/*
 * Checks the id round trip of every AlarmType and the one-day expiry of camera alarms.
 */
package ro.rallenia.radar.common.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AlarmTypeTest {

    @Test
    public void idsReadBack() {
        for (AlarmType type : AlarmType.values()) {
            assertEquals(type, AlarmType.getAlarmType(type.getId()));
        }
        assertEquals(2, AlarmType.CAMERA.getId());
    }

    @Test
    public void cameraAlarmsStayOneDay() {
        long minutes = (AlarmType.CAMERA.getExpiry().getTime() - System.currentTimeMillis()) / 60000;
        // Division truncates, so a difference a few milliseconds under a day gives 1439, which the
        // delta of 1 still accepts.
        assertEquals(24 * 60, minutes, 1);
    }
}
