/*
 * Wraps a message-list reply as Code, Desc and a MessageResultList in Result; toString uses the
 * nested object's toString, so printing this shows every message in the list.
 */
package cn.zaltaren.android.ims.model;

/**
 *
 * 获取消息列表返回的结果
 *
 */
public class MessageRespResult {
    private int Code;
    private String Desc;
    /**
     * Null when the empty constructor is used and setResult is not called, so callers reading
     * getResult().getList() need a null check first.
     */
    private MessageResultList Result;

    public MessageRespResult(int code, String desc, MessageResultList result) {
        super();
        Code = code;
        Desc = desc;
        Result = result;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public MessageResultList getResult() {
        return Result;
    }

    public void setResult(MessageResultList result) {
        Result = result;
    }

    public MessageRespResult() {
        super();
    }

    @Override
    public String toString() {
        return "MessageRespResult [Code=" + Code + ", Desc=" + Desc
                + ", Result=" + Result + "]";
    }

}
