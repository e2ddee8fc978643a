// Stand-in for Baidu Mobile Statistics' SendStrategyEnum: when the statistics log is sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
