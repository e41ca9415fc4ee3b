/*
 * A verification code given to a confirmation person: its id, the code itself and the message
 * that carries it (the SMS text, or the image of an image code as a data URL).
 */
package kd.swc.hcdm.business.adjapplication.interfaces.dto;

import java.io.Serializable;

/**
 * 验证码
 */
public class VerifyCodeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;

    private final String code;

    private final String message;

    public VerifyCodeDto(Long id, String code, String message) {
        this.id = id;
        this.code = code;
        this.message = message;
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
