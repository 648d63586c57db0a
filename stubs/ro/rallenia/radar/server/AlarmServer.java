package ro.rallenia.radar.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ro.rallenia.radar.common.data.Alarm;
import ro.rallenia.radar.common.data.AlarmType;
import ro.rallenia.radar.common.exception.AlarmException;
import ro.rallenia.radar.common.exception.ErrorCodes;

/**
 * Stand-in for the alarm server, which is not here: a small in-memory server of the protocol that
 * AndroidAlarmService speaks, on the JDK's HTTP server, listening on localhost only.
 * <ul>
 * <li>GET /alarms?latitude=..&amp;longitude=..&amp;client=.. lists the live alarms within 10 km</li>
 * <li>POST /alarms?latitude=..&amp;longitude=..&amp;type=..&amp;client=.. reports one</li>
 * <li>POST /alarms/{id}/votes?client=..&amp;vote=true|false votes on one</li>
 * </ul>
 * Errors answer 400 with {error_code, error_message}. Requests are served one at a time, on the HTTP
 * server's own thread. Start it with {@code main [port]}.
 */
public class AlarmServer implements HttpHandler {

    private static final double LIST_RADIUS_METERS = 10000;
    private static final double DUPLICATE_RADIUS_METERS = 100;
    /**
     * An alarm is removed when its dislikes reach its likes plus this.
     */
    private static final int DISLIKES_OVER_LIKES_TO_DELETE = 3;

    private static class Entry {
        Alarm alarm;
        Date expiry;
        Set<Long> voters = new HashSet<Long>();
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<Long, Entry> entries = new LinkedHashMap<Long, Entry>();
    private long nextId = 1;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        AlarmServer alarmServer = new AlarmServer();
        alarmServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Alarm server stand-in listening on http://localhost:" + alarmServer.getPort());
    }

    /**
     * Listens on the given port of localhost; 0 takes a free one.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/alarms", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Object answer;
        int status = 200;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String[] path = exchange.getRequestURI().getPath().split("/");
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && path.length == 2) {
                answer = list(Float.parseFloat(query.get("latitude")), Float.parseFloat(query.get("longitude")),
                        Long.valueOf(query.get("client")));
            } else if ("POST".equals(method) && path.length == 2) {
                answer = report(Float.parseFloat(query.get("latitude")), Float.parseFloat(query.get("longitude")),
                        AlarmType.getAlarmType(Integer.parseInt(query.get("type"))), Long.valueOf(query.get("client")));
            } else if ("POST".equals(method) && path.length == 4 && "votes".equals(path[3])) {
                answer = vote(Long.valueOf(path[2]), Long.valueOf(query.get("client")),
                        Boolean.parseBoolean(query.get("vote")));
            } else {
                throw new AlarmException(ErrorCodes.GENERAL_ERROR, "Unknown request " + method + " "
                        + exchange.getRequestURI());
            }
        } catch (AlarmException e) {
            status = 400;
            answer = error(e.getCode(), e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = error(ErrorCodes.GENERAL_ERROR, "Bad request: " + e);
        }
        byte[] body = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private List<Alarm> list(float latitude, float longitude, Long client) {
        List<Alarm> alarms = new ArrayList<Alarm>();
        for (Entry entry : liveEntries()) {
            if (distance(entry.alarm, latitude, longitude) <= LIST_RADIUS_METERS) {
                entry.alarm.setAllowVote(!entry.voters.contains(client));
                alarms.add(entry.alarm);
            }
        }
        return alarms;
    }

    private Alarm report(float latitude, float longitude, AlarmType type, Long client)
            throws AlarmException {
        for (Entry entry : liveEntries()) {
            if (entry.alarm.getType() == type
                    && distance(entry.alarm, latitude, longitude) < DUPLICATE_RADIUS_METERS) {
                throw new AlarmException(ErrorCodes.DUPLICATE_ALARM, "Alarm already reported here");
            }
        }
        Entry entry = new Entry();
        entry.alarm = new Alarm(type, client, latitude, longitude);
        entry.alarm.setId(nextId++);
        entry.alarm.setReported(new Date());
        entry.alarm.setLikes(0);
        entry.alarm.setDislikes(0);
        entry.alarm.setAllowVote(true);
        entry.expiry = type.getExpiry();
        entries.put(entry.alarm.getId(), entry);
        return entry.alarm;
    }

    private Alarm vote(Long alarmId, Long client, boolean vote) throws AlarmException {
        liveEntries();
        Entry entry = entries.get(alarmId);
        if (entry == null) {
            throw new AlarmException(ErrorCodes.ALARM_NOT_FOUND, "Alarm " + alarmId + " not found");
        }
        Alarm alarm = entry.alarm;
        if (alarm.getClient().equals(client)) {
            throw new AlarmException(ErrorCodes.CANNOT_VOTE_YOUR_ALARM, "Cannot vote your own alarm");
        }
        if (!entry.voters.add(client)) {
            throw new AlarmException(ErrorCodes.DUPLICATE_VOTE, "Already voted");
        }
        if (vote) {
            alarm.setLikes(alarm.getLikes() + 1);
            alarm.setConfirmed(new Date());
        } else {
            alarm.setDislikes(alarm.getDislikes() + 1);
            if (alarm.getDislikes() >= alarm.getLikes() + DISLIKES_OVER_LIKES_TO_DELETE) {
                entries.remove(alarmId);
                throw new AlarmException(ErrorCodes.ALARM_DELETED_TOO_MANY_DISLIKES, "Alarm deleted");
            }
        }
        alarm.setAllowVote(false);
        return alarm;
    }

    /**
     * Drops the expired alarms and gives the others.
     */
    private List<Entry> liveEntries() {
        Date now = new Date();
        entries.values().removeIf(entry -> !entry.expiry.after(now));
        return new ArrayList<Entry>(entries.values());
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new HashMap<String, Object>();
        error.put(ErrorCodes.CODE_KEY, code);
        error.put(ErrorCodes.MESSAGE_KEY, message);
        return error;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /**
     * Great-circle distance in meters between an alarm and a point.
     */
    private static double distance(Alarm alarm, double latitude, double longitude) {
        double lat1 = Math.toRadians(alarm.getLatitude());
        double lat2 = Math.toRadians(latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(longitude - alarm.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371009 * Math.asin(Math.sqrt(a));
    }
}
