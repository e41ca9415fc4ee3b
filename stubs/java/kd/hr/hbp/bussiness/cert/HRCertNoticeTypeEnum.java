/* Stand-in for the HR base's licence notice types: how a licence notice is shown. */
package kd.hr.hbp.bussiness.cert;

public enum HRCertNoticeTypeEnum {
    ENCODE("encode");

    private final String name;

    HRCertNoticeTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
