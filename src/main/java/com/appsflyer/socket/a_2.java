package com.appsflyer.socket;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 mM() {
        return instance;
    }

    public void init() {
    }
}
