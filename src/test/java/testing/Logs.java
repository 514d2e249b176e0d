package testing;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

public final class Logs {

    // what was logged under the tag in this test
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
