/*
 * Declares a pluggable recording contract: prepare, start, stop, read amplitude, and manage the
 * output file.
 */
package com.cn.telnoza.szdt_v2.view;

/**
 * 提供公用方法,开发人员也可以实现该接口来自定义自己的录音方式
 *
 */
public interface RecordStrategy {

	public void ready();
	
	public void start();

	public void stop();

	public double getAmplitude();

	public String getFilePath();
	
	public void deleteOldFile();

}
