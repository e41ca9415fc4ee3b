/* Stand-in for the HR web extension's safe link: the short link made for a long URL. */
package kd.bos.ext.hr.web.dto;

public class SafeUrlDTO {
    private final String safeUrl;

    public SafeUrlDTO(String safeUrl) {
        this.safeUrl = safeUrl;
    }

    public String getSafeUrl() {
        return safeUrl;
    }
}
