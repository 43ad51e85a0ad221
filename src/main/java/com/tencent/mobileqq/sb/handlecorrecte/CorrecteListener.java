package com.tencent.mobileqq.sb.handlecorrecte;

/**
 * Implemented by the activity hosting the correction fragments. Actions arrive as the ACTION_
 * values through onActionSelected.
 */
public abstract interface CorrecteListener {
    /**
     * Equals the number of ACTION_ values (0 to 2). Keep it in step when adding one.
     */
    static final int ACTION_COUNT = 3;

    static final int ACTION_CLOSE = 0;
    static final int ACTION_BLUETOOTH_SETTINGS = 1;
    static final int ACTION_START_HANDLE = 2;

    public void onActionSelected(int selected);

    static final int CODE_2001 = 2001;
    static final int CODE_2002 = 2002;
    static final int CODE_2003 = 2003;
    static final int CODE_2004 = 2004;
    static final int CODE_2005 = 2005;
    static final int CODE_2006 = 2006;
    static final int CODE_2007 = 2007;
    static final int CODE_2008 = 2008;
    static final int CODE_2009 = 2009;
    static final int CODE_2010 = 2010;
    static final int CODE_2011 = 2011;
    static final int CODE_2012 = 2012;
    static final int CODE_2013 = 2013;
    static final int CODE_2014 = 2014;
    static final int CODE_2015 = 2015;
    static final int CODE_2016 = 2016;
    static final int CODE_2017 = 2017;
    static final int CODE_2018 = 2018;
    static final int CODE_2019 = 2019;
    static final int CODE_2020 = 2020;
    static final int CODE_2021 = 2021;
    static final int CODE_2022 = 2022;
    static final int CODE_2023 = 2023;
    static final int CODE_2024 = 2024;
    static final int CODE_2025 = 2025;
    static final int CODE_2026 = 2026;
    static final int CODE_2027 = 2027;
    static final int CODE_2028 = 2028;
}
