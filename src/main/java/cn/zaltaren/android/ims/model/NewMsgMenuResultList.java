/*
 * Groups NewMsgMenu entries into three separate lists, ToTeacher, ToFamily and ToStudent, next to
 * two int counters, Count and Sum. The class does not compute the counters from the lists. They
 * hold only what the constructor or setters were given, so they can differ from the list sizes.
 */
package cn.zaltaren.android.ims.model;

import java.util.List;

public class NewMsgMenuResultList {

    private int Count;
    /**
     * Unlike MessageResultList, where Sum is a String, here it is an int and defaults to 0.
     */
    private int Sum;
    private List<NewMsgMenu> ToTeacher;
    private List<NewMsgMenu> ToFamily;
    private List<NewMsgMenu> ToStudent;

	public NewMsgMenuResultList() {
		super();
	}

	public NewMsgMenuResultList(int count, int sum,
			List<NewMsgMenu> toTeacher, List<NewMsgMenu> toFamily,
			List<NewMsgMenu> toStudent) {
		super();
		Count = count;
		Sum = sum;
		ToTeacher = toTeacher;
		ToFamily = toFamily;
		ToStudent = toStudent;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public int getSum() {
		return Sum;
	}

	public void setSum(int sum) {
		Sum = sum;
	}

	public List<NewMsgMenu> getToTeacher() {
		return ToTeacher;
	}

	public void setToTeacher(List<NewMsgMenu> toTeacher) {
		ToTeacher = toTeacher;
	}

	public List<NewMsgMenu> getToFamily() {
		return ToFamily;
	}

	public void setToFamily(List<NewMsgMenu> toFamily) {
		ToFamily = toFamily;
	}

	public List<NewMsgMenu> getToStudent() {
		return ToStudent;
	}

	public void setToStudent(List<NewMsgMenu> toStudent) {
		ToStudent = toStudent;
	}

	@Override
	public String toString() {
		return "NewMsgMenuResultList [Count=" + Count + ", Sum=" + Sum
				+ ", ToTeacher=" + ToTeacher + ", ToFamily=" + ToFamily
				+ ", ToStudent=" + ToStudent + "]";
	}


	
}
