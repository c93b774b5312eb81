package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Connection records: each connection gets a token that counts the video frames received while it
 * lasts. ActSetup's fly-log list shows them.
 */
public class StatsTracker {
    private static final StatsTracker instance = new StatsTracker();
    public final List tokenList = Collections.synchronizedList(new ArrayList<StatsToken>());
    private Context context = null;

    public static StatsTracker getInstance() {
        return instance;
    }

    public void register(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public StatsToken createToken() {
        StatsToken token = new StatsToken(System.currentTimeMillis());
        tokenList.add(token);
        return token;
    }

    /** Called for each frame on the stream thread; a null token (no connection yet) is ignored. */
    public void recordFrame(Context ctx, StatsToken token, long nowMs) {
        if (token == null) return;
        synchronized (token) {
            token.frames++;
            token.lastMs = nowMs;
        }
    }

    public static class StatsToken {
        public final long startMs;
        public long lastMs;
        public long frames = 0;

        public StatsToken(long startMs) {
            this.startMs = startMs;
            this.lastMs = startMs;
        }

        public String getTitle() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(startMs));
        }

        public synchronized String getDetail() {
            return String.format(Locale.ENGLISH, "%ds  %d", (lastMs - startMs) / 1000, frames);
        }
    }
}
