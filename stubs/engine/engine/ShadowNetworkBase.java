// Engine stand-in for com.DRATATIA.net.NetworkBase's natives: the engine's upload stream reads
// the bytes that the run set in Engine.setStream.
package engine;

import com.DRATATIA.net.NetworkBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetworkBase.class)
public class ShadowNetworkBase {
    @Implementation
    protected static int readFromStream(long stream, byte[] buffer, int size) {
        int read = Engine.readStream(stream, buffer, size);
        Engine.record("readFromStream", stream, read);
        return read;
    }

    @Implementation
    protected static void closeStream(long stream) {
        Engine.record("closeStream", stream);
    }
}
