package host;

import com.calberio.lajoinadapter.Secret;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the driver server (calberio.driver.url) on loopback. A report's data is encrypted
 * with the key of its time; a device report (response_type 1) is answered, encrypted the same
 * way, with where this server serves the middleware package and a new session id; a result report
 * (2) records that session's status; data that does not decrypt gets an error answer.
 */
public class DriverServer extends FormServer {

    private final String base;
    private final List<JSONObject> deviceReports = new ArrayList<JSONObject>();
    private final Map<String, String> sessionStatus = new HashMap<String, String>();

    public DriverServer() throws IOException {
        this(System.getProperty("calberio.driver.url"));
    }

    private DriverServer(String url) throws IOException {
        super(url);
        base = url.substring(0, url.lastIndexOf('/'));
    }

    @Override
    protected synchronized Answer answer(Map<String, String> form) {
        try {
            String key = Secret.createKey(new Date(Long.parseLong(form.get("time"))));
            JSONObject report = new JSONObject(Secret.DESDecrypt(form.get("data"), key));
            JSONObject answer = new JSONObject();
            if ("1".equals(form.get("response_type"))) {
                deviceReports.add(report);
                String session = UUID.randomUUID().toString();
                sessionStatus.put(session, "");
                answer.put("SessionID", session);
                answer.put("APKPackage", "com.renmevex.tv");
                answer.put("APKUrl", base + "/apk/com.renmevex.tv.apk");
                answer.put("SensorsLibURL", base + "/lib/libsensors.so");
                answer.put("RenmeVexLibURL", base + "/lib/librenmevex.so");
            } else {
                String session = report.getString("SessionID");
                if (!sessionStatus.containsKey(session)) {
                    return new Answer(404, "{\"error\":\"unknown session\"}");
                }
                sessionStatus.put(session, report.getString("Status"));
                answer.put("SessionID", session);
            }
            return new Answer(200, Secret.DESEncrypt(answer.toString(), key));
        } catch (Exception e) {
            return new Answer(400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    public synchronized List<JSONObject> deviceReports() {
        return new ArrayList<JSONObject>(deviceReports);
    }

    /** The status the game reported for that session, "" before any. */
    public synchronized String statusOf(String session) {
        return sessionStatus.get(session);
    }
}
