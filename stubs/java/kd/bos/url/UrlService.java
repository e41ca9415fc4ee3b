/*
 * Host stand-in: the addresses the server is reached at. The domain is the system property
 * "kd.url.domain" (default http://localhost:8080/ierp); the mobile domain is "kd.url.mobiledomain",
 * by default the same. An attachment's address names its file service path after "path=".
 */
package kd.bos.url;

public final class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("kd.url.domain", "http://localhost:8080/ierp");
    }

    public static String getMobileDomainContextUrl() {
        return System.getProperty("kd.url.mobiledomain", getDomainContextUrl());
    }

    public static String getAttachmentFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/download.do?path=" + path;
    }
}
