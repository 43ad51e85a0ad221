/*
 * Static helpers that record app usage events through Umeng's MobclickAgent.onEvent. The only
 * state is the constant event IDs. Each call fetches a Context from AppContextHolder, so the
 * holder must have a context before any report runs. Most methods pass its application context;
 * the splash-ad methods pass the holder's context itself. Some events carry one string value and
 * others carry only the ID.
 */
package com.tencent.mobileqq.shell.utils;

import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * Sends usage events to Umeng analytics.
 */
public class AnalyticsReporter {

    /**
     * Event IDs passed as the second argument of onEvent. Several later methods use string
     * literals for their IDs instead of these constants.
     */
    public static final String octopusLaunchEvent = "OCTOPUS_LAUNCH";
    public static final String octopusPackageNameEvent = "OCTOPUS_PACKAGENAME";
    public static final String addAppToHomeEvent = "ADD_APP_TO_HOME";
    public static final String connectedDeviceNameEvent = "CONNECTED_DEVICE_NAME";
    public static final String showPraiseDialogEvent = "SHOW_PRAISE_DIALOG";
    public static final String praiseDialogOkEvent = "PRAISE_DIALOG_OK";
    public static final String enterGameManageEvent = "ENTER_GAME_MANAGE";
    public static final String enterAboutPageEvent = "ENTER_ABOUT_PAGE";
    public static final String enterCommentPageEvent = "ENTER_COMMENT_PAGE";
    public static final String checkUpdateEvent = "CHECK_UPDATE";
    public static final String gameManageSwitchEvent = "GAME_MANAGE_SWITCH";
    public static final String launchAppEvent = "LAUNCH_APP";
    public static final String launchAppForShellEvent = "LAUNCH_APP_FOR_SHELL";
    public static final String octopusLaunchIsShellActiveEvent = "OCTOPUS_LAUNCH_IS_SHELL_ACTIVE";
    public static final String enterConnectStatusEvent = "ENTER_CONNECT_STATUS";
    public static final String goToBluetoothSettingsEvent = "GO_TO_BLUETOOTH_SETTINGS";
    public static final String clickNotEnoughTitleEvent = "CLICK_NOT_ENOUGH_TITLE";
    public static final String enterMePageEvent = "ENTER_ME_PAGE";
    public static final String runningOnTvEvent = "RUNNING_ON_TV";



    /**
     * readCh is passed as is, without the "" prefix the other methods use, so a null stays null
     * here.
     */
    public static void reportMultiApk(String readCh) {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), "MULTI_APK", readCh);
    }

    public static void reportOctopusLaunch(String launchCount) {
        // The "" + prefix makes the value a non-null string: a null launchCount is sent as the
        // text "null".
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), octopusLaunchEvent, "" + launchCount);
    }

    public static void reportOctopusPackageName() {
        // The value is the package name read from the holder's context, not a caller-supplied
        // argument.
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), octopusPackageNameEvent, AppContextHolder.getContext().getPackageName());
    }

    public static void reportAddAppToHome(String gameCount) {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), addAppToHomeEvent, "" + gameCount);
    }

    public static void reportConnectedDeviceName(String name) {
        // This is the only method that catches exceptions. Any Exception from fetching the context
        // or sending the event is dropped, so reporting a device name cannot fail its caller.
        // Every other method lets such errors reach the caller.
        try {
            MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), connectedDeviceNameEvent, "" + name);
        } catch (Exception ex) {
        }
    }

    public static void reportShowPraiseDialog() {
        // This two-argument overload sends the event ID with no value, as the other no-argument
        // report methods do.
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), showPraiseDialogEvent);
    }

    public static void reportPraiseDialogOk() {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), praiseDialogOkEvent);
    }

    public static void reportEnterGameManage() {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), enterGameManageEvent);
    }

    public static void reportEnterAboutPage() {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), enterAboutPageEvent);
    }

    public static void reportEnterCommentPage() {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), enterCommentPageEvent);
    }

    public static void reportCheckUpdate() {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), checkUpdateEvent);
    }

    public static void reportGameManageSwitch(String status) {
        // The "" + prefix means a null status is reported as "null".
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), gameManageSwitchEvent, "" + status);
    }

    public static void reportLaunchApp(String appName) {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), launchAppEvent, "" + appName);
    }

    public static void reportLaunchAppForShell(String appName, boolean isShellActive) {
        // The value joins appName and the shell state with an underscore; for example, ("Maps",
        // true) gives "Maps_Actived" and ("Maps", false) gives "Maps_Not active". String
        // concatenation turns a null appName into "null".
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), launchAppForShellEvent
                , appName + "_" + ((isShellActive) ? "Actived" : "Not active"));
    }

    public static void reportOctopusLaunchIsShellActive(boolean isShellActive) {
        // The value is only the state label, spelled the same way as in reportLaunchAppForShell.
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), octopusLaunchIsShellActiveEvent
                , ((isShellActive) ? "Actived" : "Not active"));
    }

    public static void reportEnterConnectStatus() {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), enterConnectStatusEvent);
    }

    public static void reportGoToBluetoothSettings() {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), goToBluetoothSettingsEvent);
    }

    public static void reportClickNotEnoughTitle() {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), clickNotEnoughTitleEvent);
    }

    public static void reportEnterMePage() {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), enterMePageEvent);
    }

    public static void reportRunningOnTv(String needWait) {
        // needWait is sent unchanged, so a null argument stays null.
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), runningOnTvEvent, needWait);
    }

    public static void reportEarnPageEnter() {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), "EARN_PAGE_ENTER");
    }

    public static void reportEarnAdNeedShow(String adMethod) {
        // adMethod is the value, so the counts of EARN_AD_NEED_SHOW and EARN_AD_SHOWN can be
        // compared per ad method.
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), "EARN_AD_NEED_SHOW", "" + adMethod);
    }

    public static void reportEarnAdShown(String adMethod) {
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), "EARN_AD_SHOWN", "" + adMethod);
    }

    public static void reportSplashAd2Shown(String source) {
        // Unlike most methods above, this passes the holder's context directly rather than calling
        // getApplicationContext() on it.
        MobclickAgent.onEvent(AppContextHolder.getContext(), "SPLASH_AD2_SHOWN", source);
    }

    public static void reportSplashAd2Click(String source) {
        MobclickAgent.onEvent(AppContextHolder.getContext(), "SPLASH_AD2_CLICK", source);
    }

    public static void reportStartAppSplashRequest(){
        // START_APP_SPLASH is shared with the method below, and the fixed value REQUEST or SHOW
        // tells the two stages apart under one event ID.
        MobclickAgent.onEvent(AppContextHolder.getContext(), "START_APP_SPLASH", "REQUEST");
    }

    public static void reportStartAppSplashShow(){
        MobclickAgent.onEvent(AppContextHolder.getContext(), "START_APP_SPLASH", "SHOW");
    }

    public static void reportInmobiSplashRequest(){
        // INMOBI_SPLASH follows the same pattern, with REQUEST here and SHOW in the next method.
        MobclickAgent.onEvent(AppContextHolder.getContext(), "INMOBI_SPLASH", "REQUEST");
    }

    public static void reportInmobiSplashShow(){
        MobclickAgent.onEvent(AppContextHolder.getContext(), "INMOBI_SPLASH", "SHOW");
    }
}
