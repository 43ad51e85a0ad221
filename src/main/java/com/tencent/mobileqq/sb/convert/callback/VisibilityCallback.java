/*
 * Single-method interface; the boolean carries the new pass-through state.
 */
package com.tencent.mobileqq.sb.convert.callback;

/**
 * Hears the typing pass-through state flip (true: conversion stopped).
 */
public interface VisibilityCallback {
    void onStateChange(boolean state);
}
