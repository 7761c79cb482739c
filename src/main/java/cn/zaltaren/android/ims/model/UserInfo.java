/*
 * Describes one user record that ORMLite maps to a table row, with one column per annotated field,
 * plus plain accessors and a toString that prints every field. The Account column is the primary
 * key, so the table holds one row per account. Lookup columns such as School, Name, Mobile and
 * ClassName carry index = true, while contact and fee fields do not. The Menu list is stored as
 * one serialized value, not as rows of its own.
 */
package cn.zaltaren.android.ims.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

/**
 * 用户信息表UserInfo数据对象
 *
 */
public class UserInfo {

    /**
     * @UserType 登录用户类型
     * @School 所属学校
     * @Account 登录账号
     * @Name 姓名
     * @Pwd 密码
     * @ClassName 所在班级
     * @EName 英文名
     * @Mobile 手机号码
     * @TelA 电话
     * @TelB 电话
     * @Email 电子邮箱
     * @Fee 费用
     * @IFee 费用
     * @HasFee 是否已经收过费
     * @AreaId 地区id
     * @GradeId 年级id
     * @IFeeType 计费类型
     * @Menu 该账户拥有的权限列表
     */

    @DatabaseField(index = true)
    private int UserType;

    @DatabaseField(index = true)
    private String School;

    /**
     * id = true makes Account the row identifier that ORMLite's id-based operations, such as
     * queryForId, updates and deletes, use to find the record; two objects with the same Account
     * refer to one row.
     */
    @DatabaseField(id = true, index = true)
    private String Account;

    @DatabaseField(index = true)
    private String Name;

    @DatabaseField(index = true)
    private String Pwd;

    @DatabaseField(index = true)
    private String ClassName;

    @DatabaseField
    private String EName;

    @DatabaseField(index = true)
    private String Mobile;

    @DatabaseField
    private String TelA;

    @DatabaseField
    private String TelB;

    @DatabaseField
    private String Email;

    @DatabaseField
    private String Fee;

    @DatabaseField
    private String IFee;

    /**
     * The getter uses the boolean is prefix, so it is named isHasFee and not getHasFee.
     */
    @DatabaseField
    private boolean HasFee;

    @DatabaseField
    private int AreaId;

    @DatabaseField
    private int GradeId;

    @DatabaseField
    private int IFeeType;

    /**
     * DataType.SERIALIZABLE writes the whole list as one Java-serialized byte value, so its
     * entries cannot be queried by column, and the field type must be a Serializable class such as
     * ArrayList, not the List interface. Changing the element type or class can stop older stored
     * values from being read back.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> Menu;

    /**
     * ORMLite creates objects through a no-argument constructor and then fills their fields by
     * reflection, so this constructor must stay even though it sets nothing.
     */
    public UserInfo() {
        super();
    }

    /**
     * Takes all eighteen values in field order; many are adjacent Strings or ints, so a value put
     * in the wrong slot still compiles, and menu is kept as the same list reference the caller
     * passed.
     */
    public UserInfo(int userType, String school, String account, String name,
                    String pwd, String className, String eName, String mobile,
                    String telA, String telB, String email, String fee, String iFee,
                    boolean hasFee, int areaId, int gradeId, int iFeeType,
                    ArrayList<Integer> menu) {
        super();
        UserType = userType;
        School = school;
        Account = account;
        Name = name;
        Pwd = pwd;
        ClassName = className;
        EName = eName;
        Mobile = mobile;
        TelA = telA;
        TelB = telB;
        Email = email;
        Fee = fee;
        IFee = iFee;
        HasFee = hasFee;
        AreaId = areaId;
        GradeId = gradeId;
        IFeeType = iFeeType;
        Menu = menu;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public String getSchool() {
        return School;
    }

    public void setSchool(String school) {
        School = school;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public String getEName() {
        return EName;
    }

    public void setEName(String eName) {
        EName = eName;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getTelA() {
        return TelA;
    }

    public void setTelA(String telA) {
        TelA = telA;
    }

    public String getTelB() {
        return TelB;
    }

    public void setTelB(String telB) {
        TelB = telB;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getFee() {
        return Fee;
    }

    public void setFee(String fee) {
        Fee = fee;
    }

    public String getIFee() {
        return IFee;
    }

    public void setIFee(String iFee) {
        IFee = iFee;
    }

    public boolean isHasFee() {
        return HasFee;
    }

    public void setHasFee(boolean hasFee) {
        HasFee = hasFee;
    }

    public int getAreaId() {
        return AreaId;
    }

    public void setAreaId(int areaId) {
        AreaId = areaId;
    }

    public int getGradeId() {
        return GradeId;
    }

    public void setGradeId(int gradeId) {
        GradeId = gradeId;
    }

    public int getIFeeType() {
        return IFeeType;
    }

    public void setIFeeType(int iFeeType) {
        IFeeType = iFeeType;
    }

    public ArrayList<Integer> getMenu() {
        return Menu;
    }

    public void setMenu(ArrayList<Integer> menu) {
        Menu = menu;
    }

    @Override
    public String toString() {
        return "UserInfo [UserType=" + UserType + ", School=" + School
                + ", Account=" + Account + ", Name=" + Name + ", Pwd=" + Pwd
                + ", ClassName=" + ClassName + ", EName=" + EName + ", Mobile="
                + Mobile + ", TelA=" + TelA + ", TelB=" + TelB + ", Email="
                + Email + ", Fee=" + Fee + ", IFee=" + IFee + ", HasFee="
                + HasFee + ", AreaId=" + AreaId + ", GradeId=" + GradeId
                + ", IFeeType=" + IFeeType + ", Menu=" + Menu + "]";
    }

}
