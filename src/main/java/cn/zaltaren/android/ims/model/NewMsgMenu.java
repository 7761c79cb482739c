package cn.zaltaren.android.ims.model;

/**
 * 新消息菜单项
 */
public class NewMsgMenu {
}
