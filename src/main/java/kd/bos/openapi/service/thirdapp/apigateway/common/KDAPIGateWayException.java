/*
 * Gateway failure carrying an error code, two message texts and an optional API path, with the CN
 * text preferred as the Throwable message.
 */
package kd.bos.openapi.service.thirdapp.apigateway.common;

public class KDAPIGateWayException extends Exception {
    private static final long serialVersionUID = 1L;

    public KDAPIGateWayException(int errcode, String msg, String msgCN) {
        // The exception message is fixed here. When msgCN is null or "" it is msg, otherwise it is
        // msgCN, so later setMsg or setCnMsg calls never change getMessage().
        super(msgCN == null || msgCN.isEmpty() ? msg : msgCN);
        this.errcode = errcode;
        this.msg = msg;
        this.cnMsg = msgCN;
        // The shorter constructor stores an empty path rather than null.
        this.apiPath = "";
    }

    public KDAPIGateWayException(int errcode, String msg, String msgCN, String apiPath) {
        super(msgCN == null || msgCN.isEmpty() ? msg : msgCN);
        this.errcode = errcode;
        this.msg = msg;
        this.cnMsg = msgCN;
        this.apiPath = apiPath;
    }

    private int errcode;
    private String msg;
    private String cnMsg;
    private String apiPath;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCnMsg() {
        return cnMsg;
    }

    public void setCnMsg(String cnMsg) {
        this.cnMsg = cnMsg;
    }

    public String getApiPath() {
        return apiPath;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

}
