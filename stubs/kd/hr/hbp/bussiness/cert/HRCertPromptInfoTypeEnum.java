// Stand-in for the HR base platform's licence prompt types; this stand-in only ever forbids.
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {
    FORBIDDEN;

    public String getName() {
        return name();
    }
}
