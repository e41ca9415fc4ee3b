/* Stand-in for the HR base's licence prompt types: a forbidding prompt blocks the operation. */
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {
    FORBIDDEN("forbidden");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
