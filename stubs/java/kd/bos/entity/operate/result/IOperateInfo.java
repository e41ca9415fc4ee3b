/* Host stand-in: one error or validation message of an operation, about one data object. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
