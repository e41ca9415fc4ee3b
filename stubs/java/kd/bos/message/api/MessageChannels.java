/* Host stand-in: the channels a message can go by, each with its number (msg_template.msgchannel holds these). */
package kd.bos.message.api;

public enum MessageChannels {
    MC("mc"),
    SMS("sms"),
    EMAIL("email");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
