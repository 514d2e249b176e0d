/*
 * Shared report settings: two request paths decoded when the class initializes, and 1 as the
 * default report type.
 */
package com.appsflyer.events;

import strings.StringDecoder;

public class ReportConstants {
    /*
     客户端上报数据
    */
    public static final String REPORT_CLIENT_EVENTS_PATH = StringDecoder.decode(new byte[]{}, "");

    /*
     获取 Report 的唯一标识符（msg_id）
    */
    public static final String GET_REPORT_MSGID_PATH = StringDecoder.decode(new byte[]{}, "");

    /**
     * 默认上报类型
     */
    public final static int DEFAULT_REPORT_TYPE = 1;
}
