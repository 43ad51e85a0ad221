package com.tencent.mobileqq.sb;

/** EventBus event holders. */
public class Holders {

    /** An event without data. */
    public static class EmptyHolder {
    }
}
