package kd.swc.hcdm.business.helper;

/**
 * Constants shared by the hcdm business helpers.
 */
public class CommonHcdmBizHelper {

    /**
     * Data statuses of versions that count as valid: 0, 1 and 2; the negative ones are dropped.
     */
    public static final String[] VALIDATE_DATA_STATUS = new String[]{"0", "1", "2"};

    /**
     * Bill statuses of adjustment files that count as valid: C (audited) and D, the statuses the
     * file picker accepts.
     */
    public static final String[] VALIDATE_STATUS = new String[]{"C", "D"};
}
