/* Stand-in for the HR web extension's short ("safe") link: the link made for a long URL and when it expires. */
package kd.bos.ext.hr.web.dto;

import java.util.Date;

public class SafeUrlDTO {
    private String safeUrl;
    private Date expiryTime;

    public SafeUrlDTO() {
    }

    public SafeUrlDTO(String safeUrl, Date expiryTime) {
        this.safeUrl = safeUrl;
        this.expiryTime = expiryTime;
    }

    public String getSafeUrl() {
        return safeUrl;
    }

    public void setSafeUrl(String safeUrl) {
        this.safeUrl = safeUrl;
    }

    public Date getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(Date expiryTime) {
        this.expiryTime = expiryTime;
    }
}
