package com.appsflyer.events;

import strings.StringDecoder;

public class a_2 {

    public static String fm() {
        return h_2.d(j_2.getContext(), StringDecoder.decode(new byte[]{}, ""),
                "");
    }
}
