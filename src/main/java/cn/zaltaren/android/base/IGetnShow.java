/*
 * BackTask calls getData in the background and passes its result to showData.
 */
package cn.zaltaren.android.base;

public interface IGetnShow {
	public Object getData(Object... objs);
	public void showData(Object _obj);
}
