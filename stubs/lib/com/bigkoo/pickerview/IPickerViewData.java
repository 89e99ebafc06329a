// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview;

/**
 * 选项对象实现它时，选择器显示 getPickerViewText()，否则显示 toString()。
 */
public interface IPickerViewData
{
	String getPickerViewText();
}
