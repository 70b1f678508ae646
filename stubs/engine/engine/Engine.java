// Engine stand-in: the native engine is not rebuilt here. The shadows beside this file implement
// the project's native methods; each call that reaches the engine is recorded in this one
// in-memory log, and the engine's getters answer from the values that a run sets here. The log
// lives as long as the process: each test starts with reset().
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Engine {
    /** One call that reached the engine: the native method's name and its arguments. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    private static final List<Call> s_log = new ArrayList<>();
    private static final Map<Long, byte[]> s_streams = new HashMap<>();
    private static final Map<Long, Integer> s_stream_positions = new HashMap<>();

    // What the engine's text input getters answer.
    public static String textInputText = "";
    public static String textInputPlaceholder = "";
    public static long textInputAcceptButton = 0;
    public static long textInputMaxLength = 0;

    private Engine() {}

    public static synchronized void record(String name, Object... args) {
        s_log.add(new Call(name, args));
        Engine.class.notifyAll();
    }

    public static synchronized List<Call> log() {
        return new ArrayList<>(s_log);
    }

    /** The calls of that name, in order. */
    public static synchronized List<Call> calls(String name) {
        List<Call> res = new ArrayList<>();
        for (Call call : s_log)
            if (call.name.equals(name))
                res.add(call);
        return res;
    }

    /** The data of each nativeResponse(action, data), in order. */
    public static synchronized List<String> responses(String action) {
        List<String> res = new ArrayList<>();
        for (Call call : calls("nativeResponse"))
            if (action.equals(call.args[0]))
                res.add((String) call.args[1]);
        return res;
    }

    /** Waits up to timeoutMs until count calls of that name have reached the engine. */
    public static synchronized List<Call> await(String name, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (calls(name).size() < count && System.currentTimeMillis() < end)
            Engine.class.wait(Math.max(1, end - System.currentTimeMillis()));
        return calls(name);
    }

    /** The engine's upload stream of that handle holds these bytes. */
    public static synchronized void setStream(long stream, byte[] data) {
        s_streams.put(stream, data);
        s_stream_positions.put(stream, 0);
    }

    static synchronized int readStream(long stream, byte[] buffer, int size) {
        byte[] data = s_streams.get(stream);
        if (data == null)
            return 0;
        int pos = s_stream_positions.get(stream);
        int n = Math.min(size, data.length - pos);
        System.arraycopy(data, pos, buffer, 0, n);
        s_stream_positions.put(stream, pos + n);
        return n;
    }

    public static synchronized void reset() {
        s_log.clear();
        s_streams.clear();
        s_stream_positions.clear();
        textInputText = "";
        textInputPlaceholder = "";
        textInputAcceptButton = 0;
        textInputMaxLength = 0;
    }
}
