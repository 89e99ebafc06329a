package com.renvovan.mall;

import android.app.Activity;

import java.util.Map;

/**
 * 商城模块的全局上下文（商城模块的入口）。
 * <p>
 * 由宿主APP创建一个子类实例，通过以下抽象方法向商城提供当前登录用户、图片缓存目录、
 * PayPal支付配置和退出APP的实现。
 */
public abstract class MallGlobal
{
	/** 商城服务端的根地址 */
	protected final String serverRootUrl;
	/** 商品图片的下载根地址 */
	protected final String goodPicsUrlRoot;

	/**
	 * 构造方法。
	 *
	 * @param serverRootUrl 商城服务端的根地址
	 * @param goodPicsUrlRoot 商品图片的下载根地址
	 */
	public MallGlobal(String serverRootUrl, String goodPicsUrlRoot)
	{
		this.serverRootUrl = serverRootUrl;
		this.goodPicsUrlRoot = goodPicsUrlRoot;
	}

	/**
	 * 当前登录用户的uid，未登录时为null。
	 */
	public abstract String getLoginedUserUid();

	/**
	 * 当前登录用户的邮箱，未登录时为null。
	 */
	public abstract String getLoginedUserMail();

	/**
	 * 商品图片的本地缓存目录，无可用存储时为null。
	 */
	public abstract String getGoodPicsCachedDirPath();

	/**
	 * PayPal快速支付的配置（收款帐号、支付地址、支付完成后的返回地址）。
	 */
	public abstract Map<String, String> getPayPalExpressCheckOutConfig();

	/**
	 * 从商城界面中退出APP。
	 *
	 * @param ac 当前界面
	 */
	public abstract void doExit(Activity ac);

	/**
	 * 商城全局上下文的提供者（由宿主APP的Application实现）。
	 */
	public interface RobotimeMallProvider
	{
		MallGlobal getRobotimeMall();
	}
}
