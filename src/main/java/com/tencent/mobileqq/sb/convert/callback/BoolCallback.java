package com.tencent.mobileqq.sb.convert.callback;

public interface BoolCallback {
    void setInvertYLeft(boolean flag);

    void setInvertYRight(boolean flag);
}
