// Stand-in for the DatePicker library (cn.aigestudio.datepicker), which no registry serves: only the members this app calls.
package cn.aigestudio.datepicker.cons;

/**
 * 日期选择器的选择方式。
 */
public enum DPMode
{
	/** 单选一天 */
	SINGLE
}
