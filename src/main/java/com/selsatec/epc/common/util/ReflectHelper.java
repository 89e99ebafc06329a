package com.selsatec.epc.common.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * 反射工具方法。
 */
public class ReflectHelper
{
	private final static String TAG = ReflectHelper.class.getSimpleName();

	/**
	 * 通过反射调用一个方法（可以是非public的方法，比如ArrayList的protected方法removeRange）。
	 *
	 * @param clazz 声明该方法的类
	 * @param obj 调用该方法的对象（静态方法时为null）
	 * @param methodName 方法名
	 * @param parameterTypes 方法的参数类型
	 * @param args 调用参数
	 * @param setAccessible true表示调用前先取消Java语言访问检查（调用非public方法时需要）
	 * @return 方法的返回值，调用出错时返回null（错误将被记录到日志中）
	 */
	public static Object invokeMethod(Class clazz, Object obj, String methodName
			, Class[] parameterTypes, Object[] args, boolean setAccessible)
	{
		try
		{
			Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
			if(setAccessible)
				method.setAccessible(true);
			return method.invoke(obj, args);
		}
		catch (Exception e)
		{
			Log.w(TAG, "反射调用" + clazz.getName() + "." + methodName + "()时出错了：" + e.getMessage(), e);
			return null;
		}
	}
}
