/* Stand-in for the HR base's stream utilities: reads a stream to its end. */
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.io.InputStream;

public final class HRStreamUtils {
    private HRStreamUtils() {
    }

    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        return inputStream.readAllBytes();
    }
}
