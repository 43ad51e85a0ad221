/*
 * Integer codes shared by the controller flow: three action codes passed to onActionSelected, and
 * paired step codes numbered from 2001.
 */
package com.tencent.mobileqq.sb.handlecorrecte;

/**
 * CorrectePromptFragment casts its hosting activity to this type, so any host of that fragment
 * must implement it.
 */
public abstract interface CorrecteListener {
    /**
     * Equals the number of action codes below, 0 to 2.
     */
    static final int ACTION_COUNT = 3;

    static final int ACTION_CLOSE = 0;
    static final int ACTION_BLUETOOTH_SETTINGS = 1;
    static final int ACTION_START_HANDLE = 2;

    /**
     * Receives one of ACTION_CLOSE, ACTION_BLUETOOTH_SETTINGS or ACTION_START_HANDLE.
     */
    public void onActionSelected(int selected);

    /**
     * Each of the 14 inputs has two codes: an odd one for the step and the next even one for its
     * done state, e.g. STEP_KEY_A 2021 and STEP_KEY_A_DONE 2022, covering 2001 to 2028.
     */
    static final int STEP_LEFT_ROCKER = 2001;
    static final int STEP_LEFT_ROCKER_DONE = 2002;
    static final int STEP_RIGHT_ROCKER = 2003;
    static final int STEP_RIGHT_ROCKER_DONE = 2004;
    static final int STEP_KEY_LT = 2005;
    static final int STEP_KEY_LT_DONE = 2006;
    static final int STEP_KEY_RT = 2007;
    static final int STEP_KEY_RT_DONE = 2008;
    static final int STEP_KEY_LB = 2009;
    static final int STEP_KEY_LB_DONE = 2010;
    static final int STEP_KEY_RB = 2011;
    static final int STEP_KEY_RB_DONE = 2012;
    static final int STEP_KEY_THUMB_L = 2013;
    static final int STEP_KEY_THUMB_L_DONE = 2014;
    static final int STEP_KEY_THUMB_R = 2015;
    static final int STEP_KEY_THUMB_R_DONE = 2016;
    static final int STEP_KEY_SELECT = 2017;
    static final int STEP_KEY_SELECT_DONE = 2018;
    static final int STEP_KEY_START = 2019;
    static final int STEP_KEY_START_DONE = 2020;
    static final int STEP_KEY_A = 2021;
    static final int STEP_KEY_A_DONE = 2022;
    static final int STEP_KEY_B = 2023;
    static final int STEP_KEY_B_DONE = 2024;
    static final int STEP_KEY_X = 2025;
    static final int STEP_KEY_X_DONE = 2026;
    static final int STEP_KEY_Y = 2027;
    static final int STEP_KEY_Y_DONE = 2028;
}
