/*
 * Holds a Count, a Sum and a list of NormalInfo items; neither counter is derived from the list,
 * and getList returns the stored list itself, so changes made through it show in this object.
 */
package cn.zaltaren.android.ims.model;

import java.util.List;

public class NormalInfoResult {
    private int Count;
    private int Sum;
    private List<NormalInfo> List;
    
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
	public List<NormalInfo> getList() {
		return List;
	}
	public void setList(List<NormalInfo> list) {
		List = list;
	}
	@Override
	public String toString() {
		return "NormalInfoResult [Count=" + Count + ", Sum=" + Sum + ", List="
				+ List + "]";
	}

	public NormalInfoResult(int count, int sum, List<NormalInfo> list) {
		super();
		Count = count;
		Sum = sum;
		List = list;
	}
	
	public NormalInfoResult() {
		super();
	}

}
