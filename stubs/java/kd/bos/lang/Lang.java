/* Host stand-in: the languages of the platform; the stand-in runs in one. */
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US
}
