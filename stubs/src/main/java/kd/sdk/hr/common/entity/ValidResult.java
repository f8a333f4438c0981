/* Stand-in for the host platform SDK: the result of a check (success, tip type, message). */
package kd.sdk.hr.common.entity;

public class ValidResult {
    private boolean success;
    private String tipType;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTipType() {
        return tipType;
    }

    public void setTipType(String tipType) {
        this.tipType = tipType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
