/* Stand-in for the host platform: an error or validation message of an operation, per key. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
