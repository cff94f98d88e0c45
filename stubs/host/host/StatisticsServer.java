package host;

import com.evrevio.sdk.utils.JsonFileUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the statistics server (evrevio.statistics.url) on loopback: the form's one field is
 * the device uuid with the run's JSON document; {"Status":1} when that parses with its
 * CalberioStatistics root, else {"Status":0}.
 */
public class StatisticsServer extends FormServer {

    private final Map<String, JSONObject> uploads = new HashMap<String, JSONObject>();

    public StatisticsServer() throws IOException {
        super(System.getProperty("evrevio.statistics.url"));
    }

    @Override
    protected synchronized Answer answer(Map<String, String> form) {
        int status = 0;
        if (form.size() == 1) {
            Map.Entry<String, String> field = form.entrySet().iterator().next();
            try {
                JSONObject document = new JSONObject(field.getValue());
                document.getJSONObject(JsonFileUtils.KEY_ROOT);
                uploads.put(field.getKey(), document);
                status = 1;
            } catch (Exception e) {
                status = 0;
            }
        }
        return new Answer(200, "{\"Status\":" + status + "}");
    }

    /** The document uploaded last for that device uuid, or null. */
    public synchronized JSONObject uploadOf(String uuid) {
        return uploads.get(uuid);
    }
}
