package ro.rallenia.radar.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.rallenia.radar.android.data.Alarm;
import ro.rallenia.radar.android.service.AndroidAlarmService;
import ro.rallenia.radar.common.data.AlarmType;
import ro.rallenia.radar.common.exception.AlarmException;
import ro.rallenia.radar.common.exception.ErrorCodes;

/**
 * The rules of the alarm server stand-in, through the app's client.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmServerTest {

    private static final float LAT = 46.76915f;
    private static final float LNG = 23.59091f;
    /** Degrees of latitude in 1 km. */
    private static final float KM = 0.009f;

    private long minutesLater;
    private final AlarmServer server = new AlarmServer() {
        @Override
        protected Date now() {
            return new Date(System.currentTimeMillis() + minutesLater * 60000);
        }
    };
    private final AndroidAlarmService service = new AndroidAlarmService();

    @Before
    public void start() throws Exception {
        server.start(0);
        System.setProperty("radar.server.url", "http://localhost:" + server.getPort());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("radar.server.url");
    }

    private interface Call {
        void run() throws AlarmException;
    }

    private static void assertRefused(int code, Call call) {
        try {
            call.run();
            fail("expected error " + code);
        } catch (AlarmException e) {
            assertEquals(code, e.getCode());
        }
    }

    private Alarm vote(Long id, long client, boolean vote) throws AlarmException {
        return service.voteAlarm(id, client, vote);
    }

    @Test
    public void listKeepsLiveAlarmsWithin10Km() throws Exception {
        service.addAlarm(LAT, LNG, AlarmType.POLICE, 1L);
        service.addAlarm(LAT + 9 * KM, LNG, AlarmType.CAMERA, 1L);
        service.addAlarm(LAT + 11 * KM, LNG, AlarmType.ACCIDENT, 1L);
        assertEquals(2, service.getAlarms(LAT, LNG, 2L).size());

        minutesLater = 31; // police alarms last 30 minutes, cameras longer
        List<Alarm> alarms = service.getAlarms(LAT, LNG, 2L);
        assertEquals(1, alarms.size());
        assertEquals(AlarmType.CAMERA, alarms.get(0).getType());
    }

    @Test
    public void reportRefusesADuplicateWithin100M() throws Exception {
        Alarm alarm = service.addAlarm(LAT, LNG, AlarmType.POLICE, 1L);
        assertEquals(Integer.valueOf(0), alarm.getLikes());
        assertNotNull(alarm.getReported());
        assertRefused(ErrorCodes.DUPLICATE_ALARM, () -> service.addAlarm(LAT + KM / 20, LNG, AlarmType.POLICE, 2L));
        service.addAlarm(LAT + KM / 20, LNG, AlarmType.POLICE_RADAR, 2L);
        service.addAlarm(LAT + KM / 5, LNG, AlarmType.POLICE, 2L);
        assertEquals(3, service.getAlarms(LAT, LNG, 3L).size());
    }

    @Test
    public void voteAnswers() throws Exception {
        Long id = service.addAlarm(LAT, LNG, AlarmType.POLICE, 1L).getId();
        assertRefused(ErrorCodes.ALARM_NOT_FOUND, () -> vote(id + 1, 2L, true));
        assertRefused(ErrorCodes.CANNOT_VOTE_YOUR_ALARM, () -> vote(id, 1L, true));

        Alarm liked = vote(id, 2L, true);
        assertEquals(Integer.valueOf(1), liked.getLikes());
        assertNotNull(liked.getConfirmed());
        assertRefused(ErrorCodes.DUPLICATE_VOTE, () -> vote(id, 2L, false));
        assertFalse(service.getAlarms(LAT, LNG, 2L).get(0).getAllowVote());
        assertTrue(service.getAlarms(LAT, LNG, 3L).get(0).getAllowVote());

        // dislikes reaching likes + 3 remove the alarm
        assertEquals(Integer.valueOf(1), vote(id, 3L, false).getDislikes());
        vote(id, 4L, false);
        vote(id, 5L, false);
        assertRefused(ErrorCodes.ALARM_DELETED_TOO_MANY_DISLIKES, () -> vote(id, 6L, false));
        assertTrue(service.getAlarms(LAT, LNG, 2L).isEmpty());

        Long expiring = service.addAlarm(LAT, LNG, AlarmType.POLICE, 1L).getId();
        minutesLater = 31;
        assertRefused(ErrorCodes.ALARM_NOT_FOUND, () -> vote(expiring, 2L, true));
    }
}
