/*
 * Reads a stored string from EventPrefs under a decoded key, returning an empty string when
 * nothing is stored.
 */
package com.appsflyer.events;

import strings.StringDecoder;

public class a_2 {

    public static String fm() {
        return EventPrefs.getString(EventContext.getContext(), StringDecoder.decode(new byte[]{}, ""),
                "");
    }
}
