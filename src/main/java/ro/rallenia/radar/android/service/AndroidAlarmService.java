/*
 * Wraps the alarm server's HTTP interface. Each public method builds a path with query parameters
 * and passes it, with the expected answer type, to call. call adds the server address, sends the
 * request and reads the JSON answer with one shared ObjectMapper. A 200 answer becomes the
 * requested type; every other status and every I/O failure becomes an AlarmException, so callers
 * only handle that one exception. The address is read again on each call, so setting the property
 * before a call redirects it.
 */
package ro.rallenia.radar.android.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import ro.rallenia.radar.android.data.Alarm;
import ro.rallenia.radar.android.util.Logger;
import ro.rallenia.radar.common.Constants;
import ro.rallenia.radar.common.data.AlarmType;
import ro.rallenia.radar.common.exception.AlarmException;
import ro.rallenia.radar.common.exception.ErrorCodes;

/**
 * Client of the alarm server: reads, reports and votes alarms over HTTP with JSON bodies. The
 * server's address is the system property radar.server.url, {@link Constants#DEFAULT_SERVER_URL}
 * when it is not set.
 */
public class AndroidAlarmService {

    private static final Logger logger = Logger.getLogger(AndroidAlarmService.class);

    private static final String SERVER_URL_PROPERTY = "radar.server.url";

    /**
     * One mapper reads every success and error body; it keeps no per-request state between calls.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Numbers are joined in with their Java text form, e.g. latitude 46.76915f gives
     * "latitude=46.76915", and the answer is a JSON array of alarms.
     */
    public List<Alarm> getAlarms(float latitude, float longitude, Long client) throws AlarmException {
        // The anonymous TypeReference subclass keeps the generic List<Alarm> type, so Jackson
        // builds Alarm elements rather than plain maps.
        return call("GET", "/alarms?latitude=" + latitude + "&longitude=" + longitude + "&client=" + client,
                new TypeReference<List<Alarm>>() {
                });
    }

    /**
     * The type travels as its numeric id from getId(), and the answer is the alarm as the server
     * stored it.
     */
    public Alarm addAlarm(Float latitude, Float longitude, AlarmType type, Long client) throws AlarmException {
        return call("POST", "/alarms?latitude=" + latitude + "&longitude=" + longitude + "&type=" + type.getId()
                + "&client=" + client, new TypeReference<Alarm>() {
                });
    }

    /**
     * The vote is sent as the text "true" or "false".
     */
    public Alarm voteAlarm(Long alarmId, Long client, boolean vote) throws AlarmException {
        return call("POST", "/alarms/" + alarmId + "/votes?client=" + client + "&vote=" + vote,
                new TypeReference<Alarm>() {
                });
    }

    /**
     * Sends the request and reads its answer; a status other than 200 carries the error code and
     * message of the server.
     */
    private <T> T call(String method, String path, TypeReference<T> answerType) throws AlarmException {
        String url = System.getProperty(SERVER_URL_PROPERTY, Constants.DEFAULT_SERVER_URL) + path;
        logger.debug(method + " " + url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // The 10-second limits make an unanswering server end in a timeout, an IOException
            // that the catch below turns into GENERAL_ERROR.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only 200 counts as success; a 201 or 204 answer takes the error path.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return mapper.readValue(connection.getInputStream(), answerType);
            }
            // The error stream holds the body of a failed answer and is null when the server sent
            // none, which gives a bare "HTTP <status>" message.
            InputStream error = connection.getErrorStream();
            if (error == null) {
                throw new AlarmException(ErrorCodes.GENERAL_ERROR, "HTTP " + connection.getResponseCode());
            }
            Map<String, Object> body = mapper.readValue(error, new TypeReference<Map<String, Object>>() {
            });
            // A code that is missing or isn't a JSON number falls back to GENERAL_ERROR; JSON
            // integers come back as Integer or Long, hence intValue().
            Object code = body.get(ErrorCodes.CODE_KEY);
            throw new AlarmException(code instanceof Number ? ((Number) code).intValue() : ErrorCodes.GENERAL_ERROR,
                    (String) body.get(ErrorCodes.MESSAGE_KEY));
        } catch (IOException e) {
            throw new AlarmException(ErrorCodes.GENERAL_ERROR, e.getMessage());
        } finally {
            // connection stays null only when building the URL or opening the connection threw, so
            // there is nothing to release.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
