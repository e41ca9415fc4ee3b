/* Stand-in for the payroll base's message: a text with an HTTP-like status (2xx is success). */
package kd.swc.hsbp.common.model;

public class Message {
    private final String msg;
    private final int status;

    public Message(String msg, int status) {
        this.msg = msg;
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }

    @Override
    public String toString() {
        return status + ":" + msg;
    }
}
