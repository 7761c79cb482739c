/*
 * Holds a Count, a Sum kept as a String, and the List of Message objects, all stored exactly as
 * passed in.
 */
package cn.zaltaren.android.ims.model;

import java.util.List;

/**
 *
 * 消息列表
 *
 */
public class MessageResultList {

    /**
     * @Count 返回消息条数
     * @List 消息集合
     */
    private int Count;
    private String Sum;
    /**
     * A field named List does not clash with the type java.util.List, because Java keeps type
     * names and variable names apart; wherever a value is expected in this class, List means this
     * field.
     */
    private List<Message> List;

    public MessageResultList(int count, String sum, List<Message> list) {
        super();
        this.Count = count;
        this.Sum = sum;
        List = list;
    }

    public MessageResultList() {
        super();
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        this.Count = count;
    }

    public String getSum() {
        return Sum;
    }

    public void setSum(String sum) {
        Sum = sum;
    }

    public List<Message> getList() {
        return List;
    }

    public void setList(List<Message> list) {
        this.List = list;
    }

    @Override
    public String toString() {
        return "MessageResultList [Count=" + Count + ", Sum=" + Sum + ", List="
                + List + "]";
    }

}
