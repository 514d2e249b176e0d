package testing;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

// the report server that the manifest names, on loopback: records each report and answers with the queued codes, else 200
public class ReportServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public final BlockingQueue<JSONObject> reports = new LinkedBlockingQueue<>();
    public final BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();

    public ReportServer() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 18901);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!request.getPath().startsWith("/report")) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            reports.add(new JSONObject(request.getBody().readUtf8()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Integer code = answers.poll();
        return new MockResponse().setResponseCode(code == null ? 200 : code);
    }
}
