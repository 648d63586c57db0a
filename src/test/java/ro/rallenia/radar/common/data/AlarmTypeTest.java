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
}
