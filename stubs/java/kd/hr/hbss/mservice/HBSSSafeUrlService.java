/*
 * Stand-in for the HR base-data application's safe link service (IHBSSSafeUrlService): makes one
 * short link per long URL, the long URL's origin followed by /s/ and a code, and keeps every link it
 * made so that a run can resolve it.
 */
package kd.hr.hbss.mservice;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.ext.hr.web.dto.SafeUrlDTO;

public class HBSSSafeUrlService {
    private static final Map<String, String> LINKS = new ConcurrentHashMap<>();
    private static final AtomicLong CODES = new AtomicLong(1000L);

    /** Each long URL mapped to its short link (no expiry kept); the link setting and the entity are not read. */
    public Map<String, SafeUrlDTO> batchLongToShortByConfig(Set<String> longUrls, String configNumber, String entity) {
        Map<String, SafeUrlDTO> result = new HashMap<>(16);
        for (String longUrl : longUrls) {
            URI uri = URI.create(longUrl);
            String origin = uri.getScheme() == null ? "" : uri.getScheme() + "://" + uri.getRawAuthority();
            String shortUrl = origin + "/s/" + Long.toString(CODES.incrementAndGet(), 36);
            LINKS.put(shortUrl, longUrl);
            result.put(longUrl, new SafeUrlDTO(shortUrl, null));
        }
        return result;
    }

    /** Stand-in: the long URL a short link was made for, or null. */
    public static String longUrlOf(String shortUrl) {
        return LINKS.get(shortUrl);
    }
}
