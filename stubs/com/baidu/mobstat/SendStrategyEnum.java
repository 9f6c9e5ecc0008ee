/* Stand-in for Baidu's mobile statistics SDK (served by no registry here; it reports to Baidu's servers). */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START,
    ONCE_A_DAY,
    SET_TIME_INTERVAL
}
