package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker;

/**
 * 选择器的图片加载引擎（Glide 4）。
 * 本选择器用的是系统相册和相机，缩略图由系统界面自己显示，没有要它加载的图片。
 */
public class Glide4Engine {
}
